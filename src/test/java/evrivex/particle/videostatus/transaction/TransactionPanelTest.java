package evrivex.particle.videostatus.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.AccessoriMessage;
import evrivex.particle.videostatus.EditorPanels;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import server.ContentServer;

/** Transitions: Unity opens the panel, a tap downloads a transition, a tap on it picks it. */
@RunWith(RobolectricTestRunner.class)
public class TransactionPanelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void freshProcess() throws Exception {
        EditorPanels.freshProcess();
    }

    static TransactionPanel open(UnityPlayerChild editor) throws Exception {
        AccessoriMessage.OpenMoreTransaction();
        TransactionPanel panel = EditorPanels.transactionPanel(editor);
        EditorPanels.waitFor("transition rows", () -> panel.adapter != null && EditorPanels.row(panel.transactionList, 0) != null);
        return panel;
    }

    static int indexOf(TransactionPanel panel, String id) {
        for (int i = 0; i < panel.transactions.size(); i++) {
            if (panel.transactions.get(i).getTransaction_id().equals(id)) {
                return i;
            }
        }
        throw new AssertionError("no transition " + id);
    }

    static void tap(TransactionPanel panel, int i) {
        EditorPanels.row(panel.transactionList, i).findViewById(R.id.rl_trans_itm_main).performClick();
    }

    static void assertRowOffersDownload(TransactionPanel panel, int i, String fileName) {
        View row = EditorPanels.row(panel.transactionList, i);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_row_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.dp_trans_progress).getVisibility());
        assertFalse(panel.transactions.get(i).isDownloading());
        assertFalse(panel.transactions.get(i).isAvailOffline());
        assertFalse(new File(StoragePaths.getDownloadDir(), fileName).exists());
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void downloadedTransitionIsSentToEngine() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        TransactionPanel panel = open(editor);
        assertEquals(4, panel.adapter.getItemCount());

        int fade = indexOf(panel, "1301");
        tap(panel, fade);
        EditorPanels.waitFor("transition download", () -> panel.transactions.get(fade).isAvailOffline());
        File file = new File(StoragePaths.getDownloadDir(), "fade_soft.png");
        assertEquals(102, file.length());

        int closes = EditorPanels.sent("commuBridge", "closeAndyOpenMorePanels").size();
        tap(panel, fade);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(file.getAbsolutePath() + "?fade_soft?fade"), EditorPanels.sent("commuBridge", "SelectTrasaction"));
        assertEquals(closes + 1, EditorPanels.sent("commuBridge", "closeAndyOpenMorePanels").size());
        assertEquals(View.INVISIBLE, panel.rootView.getVisibility());
    }

    @Test
    public void shortOrCancelledDownloadResetsRow() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        TransactionPanel panel = open(editor);

        int shortOne = indexOf(panel, "1304");
        tap(panel, shortOne);
        assertTrue(MyApplication.downloadInProgress);
        EditorPanels.waitFor("failed download", () -> !MyApplication.downloadInProgress);
        shadowOf(Looper.getMainLooper()).idle();
        assertRowOffersDownload(panel, shortOne, "cutoff_short.png");

        int dissolve = indexOf(panel, "1302");
        List<Runnable> held = Collections.synchronizedList(new ArrayList<>());
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            tap(panel, dissolve);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(panel.transactions.get(dissolve).isDownloading());
            tap(panel, dissolve);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertRowOffersDownload(panel, dissolve, "dissolve_smooth.png");
        assertFalse(MyApplication.downloadInProgress);
        assertTrue(EditorPanels.sent("commuBridge", "SelectTrasaction").isEmpty());
    }
}
