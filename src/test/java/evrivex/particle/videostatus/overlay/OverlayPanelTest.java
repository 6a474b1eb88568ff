package evrivex.particle.videostatus.overlay;

import static evrivex.particle.videostatus.EditorPanels.row;
import static evrivex.particle.videostatus.EditorPanels.sent;
import static evrivex.particle.videostatus.EditorPanels.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.EditorPanels;
import evrivex.particle.videostatus.PanelHost;
import evrivex.particle.videostatus.ParticleMessage;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import server.ContentServer;

/** The overlay panel as Unity opens it (ParticleMessage.OpenMoreGlowPanel). */
@RunWith(RobolectricTestRunner.class)
public class OverlayPanelTest {
    private UnityPlayerChild editor;
    private TabLayout tabs;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void openEditor() throws Exception {
        EditorPanels.freshProcess();
        OverlayCache.catListDirty = true;
        OverlayCache.savedNames.clear();
        editor = EditorPanels.editor().get();
    }

    private void openPanel() throws Exception {
        ParticleMessage.OpenMoreGlowPanel();
        tabs = EditorPanels.panel(editor, R.id.multi_cat_viewpager_overlay).findViewById(R.id.tab_layout);
        waitFor("overlay tabs", () -> tabs.getTabCount() > 0);
    }

    /** Page i of the pager once its rows are bound. */
    private OverlayListFragment page(int i, int rows) throws Exception {
        OverlayListFragment[] page = new OverlayListFragment[1];
        waitFor("overlay rows", () -> (page[0] = (OverlayListFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_overlay + ":" + i)) != null
                && page[0].adapter != null && row(page[0].overlayList, rows - 1) != null);
        assertEquals(rows, page[0].overlayList.getAdapter().getItemCount());
        return page[0];
    }

    private static View tap(OverlayListFragment page, int i) {
        View row = row(page.overlayList, i);
        row.findViewById(R.id.rl_overlay_itm_main).performClick();
        return row;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void aDownloadedOverlayOfACategoryIsPickedForUnity() throws Exception {
        openPanel();
        assertEquals("Light", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Dark", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.nameTextView)).getText().toString());
        OverlayListFragment light = page(0, 2);
        PanelHost.hold();
        View row = tap(light, 1);
        PanelHost.deliver();
        assertTrue(light.overlays.get(1).isDownloading());
        assertEquals(View.VISIBLE, row.findViewById(R.id.dp_overlay_progress).getVisibility());
        PanelHost.release();
        File file = new File(StoragePaths.getOverlayDir(), "ov_light.png");
        waitFor("overlay downloaded", () -> light.overlays.get(1).isAvailOffline());
        assertEquals(87, file.length());
        assertEquals(View.GONE, row.findViewById(R.id.dp_overlay_progress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_row_download).getVisibility());

        tap(light, 1);
        waitFor("panel closed", () -> EditorPanels.panel(editor, R.id.multi_cat_viewpager_overlay).getVisibility() == View.INVISIBLE);
        assertEquals(Arrays.asList(file.getAbsolutePath() + "?1"), sent("commuBridge", "SelectPanel"));
        assertEquals(Arrays.asList(""), sent("commuBridge", "closeAndyOpenMorePanels"));
    }

    @Test
    public void aShortDownloadResetsItsRow() throws Exception {
        openPanel();
        tabs.getTabAt(1).view.performClick();
        OverlayListFragment dark = page(1, 2);
        View row = tap(dark, 0);
        assertEquals(View.GONE, row.findViewById(R.id.iv_row_download).getVisibility());
        waitFor("row reset", () -> !MyApplication.downloadInProgress && row.findViewById(R.id.iv_row_download).getVisibility() == View.VISIBLE);
        assertFalse(dark.overlays.get(0).isDownloading());
        assertEquals(View.GONE, row.findViewById(R.id.dp_overlay_progress).getVisibility());
        assertFalse(dark.overlays.get(0).isAvailOffline());
        assertFalse(new File(StoragePaths.getOverlayDir(), "ov_short.png").exists());
    }

    @Test
    public void offlineThePanelShowsTheCachedLists() throws Exception {
        openPanel();
        page(0, 2);
        OverlayCache.catListDirty = true;
        OverlayCache.savedNames.clear();
        editor = EditorPanels.editor().get();
        PanelHost.offline(editor);
        openPanel();
        assertEquals(2, tabs.getTabCount());
        assertEquals("Data/Wifi Not Available", ShadowToast.getTextOfLatestToast());
        page(0, 2);
    }
}
