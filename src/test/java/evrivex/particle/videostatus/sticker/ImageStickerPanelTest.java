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
import server.ContentServer;

/** Static stickers: Unity opens the panel, a tap downloads a sticker, a tap on it picks it. */
@RunWith(RobolectricTestRunner.class)
public class ImageStickerPanelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void freshProcess() throws Exception {
        EditorPanels.freshProcess();
    }

    static StickerFragment page(UnityPlayerChild editor, int i) {
        return (StickerFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager_img_sticker + ":" + i);
    }

    /** Opens the panel as Unity does and waits for the first page's rows. */
    static StickerFragment openFirstPage(UnityPlayerChild editor) throws Exception {
        AccessoriMessage.OpenMoreSticker(0);
        EditorPanels.waitFor("sticker rows", () -> page(editor, 0) != null && page(editor, 0).adapter != null
                && EditorPanels.row(page(editor, 0).recyclerView, 0) != null);
        return page(editor, 0);
    }

    static int indexOf(StickerFragment page, String simsId) {
        for (int i = 0; i < page.stickerList.size(); i++) {
            if (page.stickerList.get(i).getSims_id().equals(simsId)) {
                return i;
            }
        }
        throw new AssertionError("no sticker " + simsId);
    }

    static void tap(StickerFragment page, int i) {
        EditorPanels.row(page.recyclerView, i).findViewById(R.id.rl_sims_itm_main).performClick();
    }

    static void assertRowOffersDownload(StickerFragment page, int i) {
        View row = EditorPanels.row(page.recyclerView, i);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_row_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.dp_sims_progress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_row_cancle).getVisibility());
        assertFalse(page.stickerList.get(i).isDownloading());
        assertFalse(page.stickerList.get(i).isReadyToUse());
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void downloadedStickerIsSentToEngine() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        StickerFragment page = openFirstPage(editor);

        // Categories as tabs: "BetaJB" dropped, "new" first.
        TabLayout tabs = EditorPanels.panel(editor, R.id.multi_cat_viewpager_img_sticker).findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(List.of("new", "Shapes"), names);

        int moon = indexOf(page, "903");
        tap(page, moon);
        EditorPanels.waitFor("sticker download", () -> page.stickerList.get(moon).isReadyToUse());
        File file = new File(StoragePaths.getSimpleStickerDir(), "sims_moon.png");
        assertEquals(87, file.length());
        View row = EditorPanels.row(page.recyclerView, moon);
        assertEquals(View.GONE, row.findViewById(R.id.dp_sims_progress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_row_download).getVisibility());

        int closes = EditorPanels.sent("commuBridge", "closeAndyOpenMorePanels").size();
        tap(page, moon);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(file.getAbsolutePath()), EditorPanels.sent("commuBridge", "SelectStricker"));
        // Both sticker panels close, each telling the engine.
        assertEquals(closes + 2, EditorPanels.sent("commuBridge", "closeAndyOpenMorePanels").size());
        assertEquals(View.INVISIBLE, EditorPanels.panel(editor, R.id.multi_cat_viewpager_img_sticker).getVisibility());
    }

    @Test
    public void shortOrCancelledDownloadResetsRow() throws Exception {
        UnityPlayerChild editor = EditorPanels.editor().get();
        StickerFragment page = openFirstPage(editor);

        // Served file shorter than sims_file_size: the failure resets the row and deletes the file.
        int shortOne = indexOf(page, "904");
        tap(page, shortOne);
        assertTrue(MyApplication.downloadInProgress);
        EditorPanels.waitFor("failed download", () -> !MyApplication.downloadInProgress);
        shadowOf(Looper.getMainLooper()).idle();
        assertRowOffersDownload(page, shortOne);
        assertFalse(new File(StoragePaths.getSimpleStickerDir(), "sims_short.png").exists());

        // A tap on a downloading row cancels it; the row resets and nothing is picked.
        int moon = indexOf(page, "903");
        List<Runnable> held = Collections.synchronizedList(new ArrayList<>());
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            tap(page, moon);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.stickerList.get(moon).isDownloading());
            assertEquals(View.VISIBLE, EditorPanels.row(page.recyclerView, moon).findViewById(R.id.iv_row_cancle).getVisibility());
            // While it runs, a tap on another sticker only shows the busy text.
            tap(page, shortOne);
            assertEquals("Please waite Sticker download in process.", ShadowToast.getTextOfLatestToast());
            assertEquals(1, held.size());
            tap(page, moon);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertRowOffersDownload(page, moon);
        assertFalse(MyApplication.downloadInProgress);
        assertTrue(EditorPanels.sent("commuBridge", "SelectStricker").isEmpty());
    }
}
