package evrivex.particle.videostatus.editorLyric;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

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
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import server.ContentServer;

/** Lyrics: Unity opens the panel, a tap downloads lyric and song, a tap on it sends both. */
@RunWith(RobolectricTestRunner.class)
public class LyricPanelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void freshProcess() throws Exception {
        EditorPanels.freshProcess();
    }

    static LyricCategoryFragment page(UnityPlayerChild editor, int i) {
        return (LyricCategoryFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_lyric + ":" + i);
    }

    public static LyricCategoryFragment openFirstPage(UnityPlayerChild editor) throws Exception {
        AccessoriMessage.OpenMoreLyric();
        EditorPanels.waitFor("lyric rows", () -> page(editor, 0) != null && page(editor, 0).lyricAdapter != null
                && EditorPanels.row(page(editor, 0).recyclerView, 0) != null);
        return page(editor, 0);
    }

    public static int indexOf(LyricCategoryFragment page, String audFileId) {
        for (int i = 0; i < page.lyricList.size(); i++) {
            if (page.lyricList.get(i).getAud_file_id().equals(audFileId)) {
                return i;
            }
        }
        throw new AssertionError("no lyric " + audFileId);
    }

    public static void tap(LyricCategoryFragment page, int i) {
        EditorPanels.row(page.recyclerView, i).findViewById(R.id.rl_lyric_itm_main).performClick();
    }

    public static boolean ready(LyricCategoryFragment page, int i) {
        return page.lyricList.get(i).isReadyToUse();
    }

    static void assertRowOffersDownload(LyricCategoryFragment page, int i) {
        View row = EditorPanels.row(page.recyclerView, i);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_row_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.dp_lyric_progress).getVisibility());
        assertFalse(page.lyricList.get(i).isDownloading());
        assertFalse(page.lyricList.get(i).isReadyToUse());
        assertFalse(MyApplication.downloadInProgress);
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void downloadedLyricAndSongAreSentToEngine() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        LyricCategoryFragment page = openFirstPage(editor);
        TabLayout tabs = EditorPanels.panel(editor, R.id.multi_cat_viewpager_lyric).findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("new", tabs.getTabAt(0).getText().toString());
        assertEquals("Pop", tabs.getTabAt(1).getText().toString());

        int rain = indexOf(page, "1202");
        tap(page, rain);
        EditorPanels.waitFor("lyric and song download", () -> ready(page, rain));
        File lyric = new File(StoragePaths.getStorageDir(), "lyric_rain.lrc");
        File song = new File(StorageUtils.getOnlineAudioDir(), "song_calm_b.mp3");
        assertEquals(73, lyric.length());
        assertEquals(52472, song.length());
        int ms = EditorPanels.playable(editor, song);

        tap(page, rain);
        EditorPanels.waitFor("lyric sent", () -> !EditorPanels.sent("Effect_Controller", "ReceiveAudio").isEmpty());
        assertEquals(List.of(lyric.getAbsolutePath() + "?lyric_rain"), EditorPanels.sent("commuBridge", "SelectLyrics"));
        assertEquals(List.of(""), EditorPanels.sent("Effect_Controller", "musicOff"));
        assertEquals(List.of(song.getAbsolutePath() + "?" + ms / 1000), EditorPanels.sent("Effect_Controller", "ReceiveAudio"));
        assertEquals(song.getAbsolutePath(), MyApplication.lastAudioPath);
        assertEquals("Rain on the Window", StorageUtils.OUTPUT_VIDEO_NAME);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, EditorPanels.panel(editor, R.id.multi_cat_viewpager_lyric).getVisibility());
    }

    @Test
    public void noLyricsRowRemovesLyrics() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        openFirstPage(editor);
        int closes = EditorPanels.sent("commuBridge", "closeAndyOpenMorePanels").size();
        EditorPanels.panel(editor, R.id.multi_cat_viewpager_lyric).findViewById(R.id.rl_no_lyrics).performClick();
        assertEquals(List.of(""), EditorPanels.sent("commuBridge", "RemoveLyrics"));
        assertEquals(closes + 1, EditorPanels.sent("commuBridge", "closeAndyOpenMorePanels").size());
    }

    @Test
    public void shortOrCancelledDownloadResetsRow() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        LyricCategoryFragment page = openFirstPage(editor);

        // The song is served shorter than music_size: "failed" toast, row reset, file deleted.
        int shortOne = indexOf(page, "1203");
        tap(page, shortOne);
        EditorPanels.waitFor("failed download", () -> "Lyrics Download Failed!\nTry again.".equals(ShadowToast.getTextOfLatestToast()));
        assertRowOffersDownload(page, shortOne);
        assertFalse(new File(StorageUtils.getOnlineAudioDir(), "song_calm_a.mp3").exists());

        // A tap on a downloading row cancels it: row reset without the failure toast.
        ShadowToast.reset();
        int rain = indexOf(page, "1202");
        List<Runnable> held = Collections.synchronizedList(new ArrayList<>());
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            tap(page, rain);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.lyricList.get(rain).isDownloading());
            tap(page, rain);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertRowOffersDownload(page, rain);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(EditorPanels.sent("commuBridge", "SelectLyrics").isEmpty());
    }
}
