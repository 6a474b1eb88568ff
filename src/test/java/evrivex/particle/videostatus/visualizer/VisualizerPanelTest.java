package evrivex.particle.videostatus.visualizer;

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

/** The overlay panel as Unity opens it (ParticleMessage.OpenMoreVisulizer). */
@RunWith(RobolectricTestRunner.class)
public class VisualizerPanelTest {
    private UnityPlayerChild editor;
    private TabLayout tabs;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void openEditor() throws Exception {
        EditorPanels.freshProcess();
        VizCacheFiles.catListNeedsRefresh = true;
        VizCacheFiles.savedNames.clear();
        editor = EditorPanels.editor().get();
    }

    private void openPanel() throws Exception {
        ParticleMessage.OpenMoreVisulizer();
        tabs = EditorPanels.panel(editor, R.id.multi_cat_viewpager_visualizer).findViewById(R.id.tab_layout);
        waitFor("visualizer tabs", () -> tabs.getTabCount() > 0);
    }

    /** Page i of the pager once its rows are bound. */
    private VizListFragment page(int i, int rows) throws Exception {
        VizListFragment[] page = new VizListFragment[1];
        waitFor("visualizer rows", () -> (page[0] = (VizListFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_visualizer + ":" + i)) != null
                && page[0].adapter != null && row(page[0].recyclerView, rows - 1) != null);
        assertEquals(rows, page[0].recyclerView.getAdapter().getItemCount());
        return page[0];
    }

    private static View tap(VizListFragment page, int i) {
        View row = row(page.recyclerView, i);
        row.findViewById(R.id.rl_viz_itm_main).performClick();
        return row;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void aDownloadedVisualizerOfACategoryIsPickedForUnity() throws Exception {
        openPanel();
        assertEquals("Bars", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Rings", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.nameTextView)).getText().toString());
        VizListFragment bars = page(0, 1);
        PanelHost.hold();
        View row = tap(bars, 0);
        PanelHost.deliver();
        assertTrue(bars.vizList.get(0).isDownloading());
        assertEquals(View.VISIBLE, row.findViewById(R.id.dp_viz_progress).getVisibility());
        PanelHost.release();
        File file = new File(StoragePaths.getVisualizerDir(), "viz_bars.png");
        waitFor("visualizer downloaded", () -> bars.vizList.get(0).isReadyToUse());
        assertEquals(87, file.length());
        assertEquals(View.GONE, row.findViewById(R.id.dp_viz_progress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_row_download).getVisibility());

        tap(bars, 0);
        waitFor("panel closed", () -> EditorPanels.panel(editor, R.id.multi_cat_viewpager_visualizer).getVisibility() == View.INVISIBLE);
        assertEquals(Arrays.asList(file.getAbsolutePath() + "?BarsViz?1"), sent("commuBridge", "SelectVisulizer"));
        assertEquals(Arrays.asList(""), sent("commuBridge", "closeAndyOpenMorePanels"));
    }

    @Test
    public void aShortDownloadResetsItsRow() throws Exception {
        openPanel();
        tabs.getTabAt(1).view.performClick();
        VizListFragment rings = page(1, 2);
        View row = tap(rings, 0);
        assertEquals(View.GONE, row.findViewById(R.id.iv_row_download).getVisibility());
        waitFor("row reset", () -> !MyApplication.downloadInProgress && row.findViewById(R.id.iv_row_download).getVisibility() == View.VISIBLE);
        assertFalse(rings.vizList.get(0).isDownloading());
        assertEquals(View.GONE, row.findViewById(R.id.dp_viz_progress).getVisibility());
        assertFalse(rings.vizList.get(0).isReadyToUse());
        assertFalse(new File(StoragePaths.getVisualizerDir(), "viz_short.png").exists());
    }

    @Test
    public void offlineThePanelShowsTheCachedLists() throws Exception {
        openPanel();
        page(0, 1);
        VizCacheFiles.catListNeedsRefresh = true;
        VizCacheFiles.savedNames.clear();
        editor = EditorPanels.editor().get();
        PanelHost.offline(editor);
        openPanel();
        assertEquals(2, tabs.getTabCount());
        assertEquals("Data/Wifi Not Available", ShadowToast.getTextOfLatestToast());
        page(0, 1);
    }
}
