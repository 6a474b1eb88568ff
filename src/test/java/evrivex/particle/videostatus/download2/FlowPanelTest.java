package evrivex.particle.videostatus.download2;

import static evrivex.particle.videostatus.EditorPanels.row;
import static evrivex.particle.videostatus.EditorPanels.sent;
import static evrivex.particle.videostatus.EditorPanels.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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

/** The particle flow panel as Unity opens it (ParticleMessage.OpenMoreParticleFlow). */
@RunWith(RobolectricTestRunner.class)
public class FlowPanelTest {
    private UnityPlayerChild editor;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void openEditor() throws Exception {
        EditorPanels.freshProcess();
        editor = EditorPanels.editor().get();
    }

    /** Opens the panel; the server's four flows show reversed: Newer (app 2.0), Short, Swirl, Wave. */
    private void openPanel() throws Exception {
        ParticleMessage.OpenMoreParticleFlow();
        list = editor.findViewById(R.id.rv_flow);
        waitFor("flow rows", () -> list.getAdapter() != null && row(list, 3) != null);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    private View tap(int i) {
        View row = row(list, i);
        row.findViewById(R.id.rl_flow_itm_main).performClick();
        return row;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void aDownloadedFlowIsPickedForUnity() throws Exception {
        openPanel();
        PanelHost.hold();
        View wave = tap(3);
        PanelHost.deliver();
        assertEquals(View.VISIBLE, wave.findViewById(R.id.dp_flow_progress).getVisibility());
        assertEquals(View.VISIBLE, wave.findViewById(R.id.iv_row_cancle).getVisibility());
        PanelHost.release();
        File file = new File(StoragePaths.getFlowDir(), "flow_wave.png");
        waitFor("flow downloaded", () -> wave.findViewById(R.id.dp_flow_progress).getVisibility() == View.GONE);
        assertEquals(87, file.length());
        assertEquals(View.GONE, wave.findViewById(R.id.iv_row_download).getVisibility());

        tap(3);
        waitFor("panel closed", () -> EditorPanels.panel(editor, R.id.rv_flow).getVisibility() == View.INVISIBLE);
        assertEquals(Arrays.asList(file.getAbsolutePath() + "?WaveFlow"), sent("commuBridge", "SelectParticleFlow"));
        assertEquals(Arrays.asList(""), sent("commuBridge", "closeAndyOpenMorePanels"));
    }

    @Test
    public void aShortDownloadResetsItsRow() throws Exception {
        openPanel();
        View shortRow = tap(1);
        assertEquals(View.GONE, shortRow.findViewById(R.id.iv_row_download).getVisibility());
        waitFor("row reset", () -> shortRow.findViewById(R.id.iv_row_download).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shortRow.findViewById(R.id.dp_flow_progress).getVisibility());
        assertFalse(new File(StoragePaths.getFlowDir(), "flow_short.png").exists());
        assertFalse(MyApplication.downloadInProgress);
    }

    @Test
    public void aTapIsRefusedForANewerAppOrWhileADownloadRuns() throws Exception {
        openPanel();
        tap(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(MyApplication.downloadInProgress);

        PanelHost.hold();
        tap(3);
        View swirl = tap(2);
        assertEquals("Please waite Flow Particle download in process.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, swirl.findViewById(R.id.iv_row_download).getVisibility());
    }

    @Test
    public void aSecondEditorLoadsTheListAgainAndOfflineShowsTheCachedList() throws Exception {
        openPanel();
        editor = EditorPanels.editor().get();
        openPanel();
        editor = EditorPanels.editor().get();
        PanelHost.offline(editor);
        openPanel();
        assertEquals("Data/Wifi Not Available", ShadowToast.getTextOfLatestToast());
    }
}
