package evrivex.particle.videostatus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import broadcast.download.BroadcastActions;
import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.fonts.FontPanel;
import evrivex.particle.videostatus.sticker.ImageStickerPanel;
import server.ContentServer;

/** FileDownloadTask as FontPanel and StickerFragment start it, heard with the receivers' own constants. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {
    static String base;
    final List<Intent> heard = new ArrayList<>();
    Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        base = ContentServer.start();
    }

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{BroadcastActions.ACTION_DOWNLOAD_STARTED, BroadcastActions.ACTION_DOWNLOAD_PROGRESS,
                BroadcastActions.ACTION_DOWNLOAD_FINISHED, BroadcastActions.ACTION_DOWNLOAD_CANCELLED}) filter.addAction(a);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(new Intent(intent));
            }
        }, filter);
    }

    /** Lets the download finish before the main looper runs, so its broadcasts queue up as on a busy UI thread. */
    void await(AsyncTask<?, ?, ?> task) throws Exception {
        try {
            task.get(20, TimeUnit.SECONDS);
        } catch (CancellationException cancelled) {
        }
        long end = System.currentTimeMillis() + 20000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> actions() {
        List<String> a = new ArrayList<>();
        for (Intent i : heard) if (a.isEmpty() || !a.get(a.size() - 1).equals(i.getAction())) a.add(i.getAction());
        return a;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void fontDownloadIsWrittenAndReported() throws Exception {
        File font = new File(app.getFilesDir(), "NotoMono-Regular.ttf");
        long size = new File("stubs/server/files/uploads/NotoMono-Regular.ttf").length();
        FileDownloadTask task = new FileDownloadTask("Please waite Font download in process.", app, font.getPath(), size, FontPanel.class.getName());
        task.execute(base + "uploads/NotoMono-Regular.ttf");
        await(task);
        assertEquals(size, font.length());
        assertEquals(List.of(BroadcastActions.ACTION_DOWNLOAD_STARTED, BroadcastActions.ACTION_DOWNLOAD_PROGRESS,
                BroadcastActions.ACTION_DOWNLOAD_FINISHED), actions());
        Intent done = heard.get(heard.size() - 1);
        assertEquals(FontPanel.class.getName(), done.getStringExtra(BroadcastActions.EXTRA_SENDER));
        assertEquals(font.getPath(), done.getStringExtra(BroadcastActions.EXTRA_FILE_PATH));
        assertEquals(100, done.getIntExtra(BroadcastActions.EXTRA_PROGRESS, -1));
    }

    @Test
    public void shortFileMissingFileAndCancelAreFailuresTheStickerRowHears() throws Exception {
        File sticker = new File(app.getFilesDir(), "s.png");
        long size = new File("stubs/server/files/uploads/fade_soft.png").length();
        String[] urls = {base + "uploads/fade_soft.png", base + "uploads/none.png"};
        for (String url : urls) {
            heard.clear();
            FileDownloadTask task = new FileDownloadTask(4, "Please waite Sticker download in process.", app, sticker.getPath(),
                    size + 1, ImageStickerPanel.class.getName());
            task.execute(url);
            await(task);
            Intent last = heard.get(heard.size() - 1);
            assertEquals(url, download.broadcast.BroadcastActions.ACTION_DOWNLOAD_CANCELLED, last.getAction());
            assertEquals(4, last.getIntExtra(download.broadcast.BroadcastActions.EXTRA_POSITION, -1));
            assertEquals(ImageStickerPanel.class.getName(), last.getStringExtra(download.broadcast.BroadcastActions.EXTRA_TARGET));
        }
        heard.clear();
        FileDownloadTask task = new FileDownloadTask(4, "", app, sticker.getPath(), size, ImageStickerPanel.class.getName());
        task.execute(base + "uploads/fade_soft.png");
        AppState.cancelDownload();
        await(task);
        assertEquals(download.broadcast.BroadcastActions.ACTION_DOWNLOAD_CANCELLED, heard.get(heard.size() - 1).getAction());
        assertTrue(AppState.downloadTask == null);
    }
}
