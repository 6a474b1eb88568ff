package evrivex.particle.videostatus.adapter;

import static evrivex.particle.videostatus.EditorPanels.row;
import static evrivex.particle.videostatus.EditorPanels.sent;
import static evrivex.particle.videostatus.EditorPanels.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.EditorPanels;
import evrivex.particle.videostatus.PanelHost;
import evrivex.particle.videostatus.ParticleMessage;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import server.ContentServer;

/** The particle panel as Unity opens it (ParticleMessage.OpenMoreParticle), on the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class ParticlePagerPanelTest {
    private UnityPlayerChild editor;
    private ParticlePagerPanel panel;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void openEditor() throws Exception {
        EditorPanels.freshProcess();
        ParticleJsonCache.catListStale = true;
        ParticleJsonCache.savedCategoryNames.clear();
        editor = EditorPanels.editor().get();
    }

    private void openPanel() throws Exception {
        ParticleMessage.OpenMoreParticle();
        panel = ParticlePagerPanel.getInstance();
        waitFor("particle tabs", () -> panel.tabLayout.getTabCount() > 0);
    }

    private ParticleListFragment page(int i) {
        return (ParticleListFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_particle_img + ":" + i);
    }

    /** The "new" page (tab 0) with its one package, Snow, bound. */
    private View snowRow() throws Exception {
        waitFor("Snow package row", () -> page(0) != null && page(0).adapter != null && row(page(0).recyclerView, 0) != null);
        return row(page(0).recyclerView, 0);
    }

    private File snowDir() {
        return new File(StoragePaths.getParticleDir(), "snow");
    }

    private void tapSnow() throws Exception {
        snowRow().findViewById(R.id.rl_part_pkg_itm_main).performClick();
    }

    private void downloadSnow() throws Exception {
        openPanel();
        tapSnow();
        waitFor("Snow unpacked", () -> new File(snowDir(), "snow_dot.png").length() == 84 && new File(snowDir(), "snow_flake.png").length() == 84);
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void categoriesShowAsTabsAndCloseTellsUnity() throws Exception {
        openPanel();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < panel.tabLayout.getTabCount(); i++) {
            tabs.add(((TextView) panel.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.nameTextView)).getText().toString());
        }
        assertEquals(Arrays.asList("new", "Classic"), tabs);

        panel.closeButton.performClick();
        waitFor("panel hidden", () -> panel.panelRoot.getVisibility() == View.INVISIBLE);
        assertEquals(Arrays.asList(""), sent("commuBridge", "closeAndyOpenMorePanels"));
    }

    @Test
    public void packagesOfACategoryShowWithTheirReadyState() throws Exception {
        // Ready means the zip on disk has exactly package_size bytes (484): a shorter one is not.
        File zip = new File(StoragePaths.getParticleDir(), "snow.zip");
        Files.write(zip.toPath(), new byte[483]);
        openPanel();
        View row = snowRow();
        assertEquals("Snow", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(2, page(0).layoutManager.getSpanCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_row_download).getVisibility());

        Files.write(zip.toPath(), new byte[484]);
        editor = EditorPanels.editor().get();
        openPanel();
        assertEquals(View.GONE, snowRow().findViewById(R.id.iv_row_download).getVisibility());
    }

    @Test
    public void downloadMovesTheRowAndUnpacksThePackage() throws Exception {
        openPanel();
        PanelHost.hold();
        tapSnow();
        PanelHost.deliver();
        View row = snowRow();
        assertTrue(page(0).pkgList.get(0).isDownloading());
        assertEquals(View.VISIBLE, row.findViewById(R.id.dp_part_pkg_progress).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_row_cancle).getVisibility());

        PanelHost.release();
        waitFor("Snow unpacked", () -> new File(snowDir(), "snow_dot.png").length() == 84 && new File(snowDir(), "snow_flake.png").length() == 84);
        assertTrue(page(0).pkgList.get(0).isReadyToUse());
        assertEquals(View.GONE, row.findViewById(R.id.dp_part_pkg_progress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_row_download).getVisibility());
        assertEquals(484, new File(StoragePaths.getParticleDir(), "snow.zip").length());
    }

    @Test
    public void tapOnADownloadingRowCancelsAndResetsIt() throws Exception {
        openPanel();
        PanelHost.hold();
        tapSnow();
        PanelHost.deliver();
        tapSnow();
        waitFor("row reset", () -> !page(0).pkgList.get(0).isDownloading());
        PanelHost.release();
        View row = snowRow();
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_row_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_row_cancle).getVisibility());
        assertFalse(page(0).pkgList.get(0).isReadyToUse());
        assertFalse(MyApplication.downloadInProgress);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void readyPackageShowsItsParticlesAndAPickGoesToUnity() throws Exception {
        downloadSnow();
        snowRow().findViewById(R.id.rl_part_pkg_itm_main).performClick();
        waitFor("particle strip", () -> panel.partRecycler.getAdapter() != null && row(panel.partRecycler, 1) != null);
        assertEquals("Snow - 2", panel.selectedPkgText.getText().toString());
        assertEquals(2, panel.partRecycler.getAdapter().getItemCount());

        row(panel.partRecycler, 0).findViewById(R.id.image).performClick();
        waitFor("panel closed", () -> panel.panelRoot.getVisibility() == View.INVISIBLE);
        assertEquals(Arrays.asList(new File(snowDir(), "snow_flake.png") + "?0?0?0?single?1"), sent("commuBridge", "SelectParticle"));
        assertFalse(sent("commuBridge", "closeAndyOpenMorePanels").isEmpty());
    }

    @Test
    public void localTabListsDownloadedParticlesAndAPickGoesToUnity() throws Exception {
        downloadSnow();
        panel.panelRoot.findViewById(R.id.rb_local_particle).performClick();
        waitFor("local particles", () -> panel.localDownloadList.getAdapter() != null && row(panel.localDownloadList, 1) != null);
        assertEquals(2, panel.localDownloadList.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) panel.localDownloadList.getLayoutManager()).getSpanCount());

        row(panel.localDownloadList, 0).findViewById(R.id.rl_particle_itm_main).performClick();
        waitFor("panel closed", () -> panel.panelRoot.getVisibility() == View.INVISIBLE);
        assertEquals(Arrays.asList(new File(snowDir(), "snow_flake.png") + "?0?0?0?single?1"), sent("commuBridge", "SelectParticle"));
    }

    @Test
    public void offlineThePanelShowsTheCachedLists() throws Exception {
        openPanel();
        snowRow();
        // A new process (lists stale) on a device without a network.
        ParticleJsonCache.catListStale = true;
        ParticleJsonCache.savedCategoryNames.clear();
        editor = EditorPanels.editor().get();
        PanelHost.offline(editor);
        openPanel();
        assertEquals(2, panel.tabLayout.getTabCount());
        assertEquals("Data/Wifi Not Available", ShadowToast.getTextOfLatestToast());
        assertEquals("Snow", ((TextView) snowRow().findViewById(R.id.nameTextView)).getText().toString());
    }
}
