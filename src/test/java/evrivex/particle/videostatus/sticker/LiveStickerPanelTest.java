package evrivex.particle.videostatus.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.AccessoriMessage;
import evrivex.particle.videostatus.EditorPanels;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import server.ContentServer;

/** Live stickers: Unity opens the live panel, a tap downloads a sticker, a tap on it picks it. */
@RunWith(RobolectricTestRunner.class)
public class LiveStickerPanelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void freshProcess() throws Exception {
        EditorPanels.freshProcess();
    }

    static LiveStickerFragment page(UnityPlayerChild editor, int i) {
        return (LiveStickerFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_live_sticker + ":" + i);
    }

    static LiveStickerFragment openFirstPage(UnityPlayerChild editor) throws Exception {
        AccessoriMessage.OpenMoreSticker(1);
        EditorPanels.waitFor("live sticker rows", () -> page(editor, 0) != null && page(editor, 0).adapter != null
                && EditorPanels.row(page(editor, 0).recyclerView, 0) != null);
        return page(editor, 0);
    }

    static int indexOf(LiveStickerFragment page, String livesId) {
        for (int i = 0; i < page.stickerList.size(); i++) {
            if (page.stickerList.get(i).getLives_id().equals(livesId)) {
                return i;
            }
        }
        throw new AssertionError("no live sticker " + livesId);
    }

    static void tap(LiveStickerFragment page, int i) {
        EditorPanels.row(page.recyclerView, i).findViewById(R.id.rl_lives_itm_main).performClick();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void downloadedLiveStickerIsSentToEngine() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        LiveStickerFragment page = openFirstPage(editor);
        TabLayout tabs = EditorPanels.panel(editor, R.id.multi_cat_viewpager_live_sticker).findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("new", tabs.getTabAt(0).getText().toString());
        assertEquals("Fun", tabs.getTabAt(1).getText().toString());

        int spin = indexOf(page, "1002");
        tap(page, spin);
        EditorPanels.waitFor("live sticker download", () -> page.stickerList.get(spin).isReadyToUse());
        File file = new File(StoragePaths.getLiveStickerDir(), "lives_spin.gif");
        assertEquals(225, file.length());

        tap(page, spin);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(file.getAbsolutePath() + "?Spin"), EditorPanels.sent("commuBridge", "SelectLiveStricker"));
        assertEquals(View.INVISIBLE, EditorPanels.panel(editor, R.id.multi_cat_viewpager_live_sticker).getVisibility());
    }

    @Test
    public void shortDownloadResetsRow() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        LiveStickerFragment page = openFirstPage(editor);

        int shortOne = indexOf(page, "1003");
        tap(page, shortOne);
        assertTrue(MyApplication.downloadInProgress);
        EditorPanels.waitFor("failed download", () -> !MyApplication.downloadInProgress);
        shadowOf(Looper.getMainLooper()).idle();
        View row = EditorPanels.row(page.recyclerView, shortOne);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_row_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.dp_lives_progress).getVisibility());
        assertFalse(page.stickerList.get(shortOne).isDownloading());
        assertFalse(new File(StoragePaths.getLiveStickerDir(), "lives_short.gif").exists());
    }
}
