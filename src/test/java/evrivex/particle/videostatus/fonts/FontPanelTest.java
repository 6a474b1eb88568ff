package evrivex.particle.videostatus.fonts;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.EditorPanels;
import evrivex.particle.videostatus.ParticleMessage;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import server.ContentServer;

/** Fonts: Unity opens the text-style panel, a tap downloads a font, a tap on it picks it. */
@RunWith(RobolectricTestRunner.class)
public class FontPanelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void freshProcess() throws Exception {
        EditorPanels.freshProcess();
    }

    static FontPanel open(UnityPlayerChild editor) throws Exception {
        ParticleMessage.OpenMoreTextStyle();
        FontPanel panel = EditorPanels.fontPanel(editor);
        EditorPanels.waitFor("font rows", () -> panel.adapter != null && EditorPanels.row(panel.fontList, 0) != null);
        return panel;
    }

    static int indexOf(FontPanel panel, String fontId) {
        for (int i = 0; i < panel.fonts.size(); i++) {
            if (panel.fonts.get(i).getFont_id().equals(fontId)) {
                return i;
            }
        }
        throw new AssertionError("no font " + fontId);
    }

    static void tap(FontPanel panel, int i) {
        EditorPanels.row(panel.fontList, i).findViewById(R.id.rl_font_itm_main).performClick();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void downloadedFontIsSentToEngine() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        FontPanel panel = open(editor);
        assertEquals(4, panel.adapter.getItemCount());

        int noto = indexOf(panel, "801");
        tap(panel, noto);
        EditorPanels.waitFor("font download", () -> panel.fonts.get(noto).isReadyToUse());
        File file = new File(StoragePaths.getFontDirectory(), "NotoMono-Regular.ttf");
        assertEquals(107848, file.length());
        assertEquals(View.GONE, EditorPanels.row(panel.fontList, noto).findViewById(R.id.dp_font_progress).getVisibility());

        int closes = EditorPanels.sent("commuBridge", "closeAndyOpenMorePanels").size();
        tap(panel, noto);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(file.getAbsolutePath() + "?NotoMono-Regular"), EditorPanels.sent("commuBridge", "SelectTextStyle"));
        assertEquals(closes + 1, EditorPanels.sent("commuBridge", "closeAndyOpenMorePanels").size());
        assertEquals(View.INVISIBLE, panel.panelRoot.getVisibility());
    }

    @Test
    public void fontForNewerAppAsksForUpdate() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        FontPanel panel = open(editor);
        tap(panel, indexOf(panel, "804"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(MyApplication.downloadInProgress);
        assertFalse(new File(StoragePaths.getFontDirectory(), "FutureFont-Regular.ttf").exists());
    }

    @Test
    public void shortDownloadResetsRow() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        FontPanel panel = open(editor);

        int shortOne = indexOf(panel, "803");
        tap(panel, shortOne);
        assertTrue(MyApplication.downloadInProgress);
        EditorPanels.waitFor("failed download", () -> !MyApplication.downloadInProgress);
        shadowOf(Looper.getMainLooper()).idle();
        View row = EditorPanels.row(panel.fontList, shortOne);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_row_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.dp_font_progress).getVisibility());
        assertFalse(panel.fonts.get(shortOne).isDownloading());
        assertFalse(new File(StoragePaths.getFontDirectory(), "ShortFont-Regular.ttf").exists());
        assertTrue(EditorPanels.sent("commuBridge", "SelectTextStyle").isEmpty());
    }
}
