package evrivex.particle.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.editorLyric.LyricCategoryFragment;
import evrivex.particle.videostatus.editorLyric.LyricDownTaskManager;
import evrivex.particle.videostatus.editorLyric.LyricPanelTest;
import server.ContentServer;

/** The editor host's side of the panels: the close button, and a second editor in the same process. */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsHostTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void freshProcess() throws Exception {
        EditorPanels.freshProcess();
    }

    private static int closes() {
        return EditorPanels.sent("commuBridge", "closeAndyOpenMorePanels").size();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void closeButtonHidesThePanelAndTellsUnity() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        ParticleMessage.OpenMoreTextStyle();
        shadowOf(Looper.getMainLooper()).idle();
        View fonts = EditorPanels.panel(editor, R.id.rv_fonts);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        int before = closes();
        fonts.findViewById(R.id.iv_close_more_fonts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, fonts.getVisibility());
        assertEquals(before + 1, closes());
    }

    @Test
    public void secondEditorStillDownloadsAndPicks() throws Exception {
        ActivityController<UnityPlayerChild> first = EditorPanels.editor();
        LyricPanelTest.openFirstPage(first.get());
        ParticleMessage.OpenMoreTextStyle();
        RecyclerView firstFonts = first.get().findViewById(R.id.rv_fonts);
        EditorPanels.waitFor("font rows", () -> EditorPanels.row(firstFonts, 0) != null);
        first.get().finish();
        first.pause().stop().destroy();

        UnityPlayerChild second = EditorPanels.editor().get();
        // Fonts come from the cache now; a download and a pick still work.
        ParticleMessage.OpenMoreTextStyle();
        RecyclerView fonts = second.findViewById(R.id.rv_fonts);
        EditorPanels.waitFor("font rows", () -> EditorPanels.row(fonts, 3) != null);
        File noto = new File(StoragePaths.getFontDirectory(), "NotoMono-Regular.ttf");
        EditorPanels.row(fonts, 3).findViewById(R.id.rl_font_itm_main).performClick();
        EditorPanels.waitFor("font download", () -> noto.length() == 107848
                && EditorPanels.row(fonts, 3).findViewById(R.id.dp_font_progress).getVisibility() == View.GONE);
        EditorPanels.row(fonts, 3).findViewById(R.id.rl_font_itm_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(noto.getAbsolutePath() + "?NotoMono-Regular"), EditorPanels.sent("commuBridge", "SelectTextStyle"));

        // Lyric and song download one after the other, each once: the first editor's lyric panel
        // no longer handles the broadcasts, and the queue ends empty and reset.
        LyricCategoryFragment page = LyricPanelTest.openFirstPage(second);
        int rain = LyricPanelTest.indexOf(page, "1202");
        LyricPanelTest.tap(page, rain);
        EditorPanels.waitFor("lyric download", () -> LyricPanelTest.ready(page, rain) && !MyApplication.downloadInProgress);
        assertEquals(73, new File(StoragePaths.getStorageDir(), "lyric_rain.lrc").length());
        assertEquals(52472, new File(StorageUtils.getOnlineAudioDir(), "song_calm_b.mp3").length());
        assertEquals(0, LyricDownTaskManager.taskCount);
        assertTrue(LyricDownTaskManager.tasks.isEmpty());
    }
}
