package evrivex.particle.videostatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.player.UnityPlayer;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.editorLyric.LyricCache;
import evrivex.particle.videostatus.editorLyric.LyricDownTaskManager;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.sticker.LiveStickerCache;
import evrivex.particle.videostatus.sticker.StickerCache;

/** Test helpers for the editor panels: the editor as the launcher starts it, waits, rows. */
public final class EditorPanels {
    private EditorPanels() {
    }

    /**
     * A fresh process for each test: Robolectric keeps static fields between tests but gives each
     * test new storage, so the process-wide cache flags and the broadcast manager start over.
     */
    public static void freshProcess() throws Exception {
        StickerCache.categoryListStale = true;
        StickerCache.savedCategories.clear();
        LiveStickerCache.categoryListPending = true;
        LiveStickerCache.savedCategories.clear();
        LyricCache.catListStale = true;
        LyricCache.savedNames.clear();
        LyricDownTaskManager.reset();
        AppState.fontsLoaded = false;
        AppState.transactionsSaved = false;
        AppState.downloadTask = null;
        MyApplication.downloadInProgress = false;
        UnityPlayer.sentMessages.clear();
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The editor as the app starts it (launcher UnityPlayerChild). */
    public static ActivityController<UnityPlayerChild> editor() {
        return Robolectric.buildActivity(UnityPlayerChild.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** Runs the main looper until the condition holds (server answers and downloads use other threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** The panel root holding the given view id (panels share inner ids such as tab_layout). */
    public static ViewGroup panel(UnityPlayerChild editor, int innerId) {
        View v = editor.findViewById(innerId);
        while (!(v.getParent() == editor.getEditorSourceLayout())) {
            v = (View) v.getParent();
        }
        return (ViewGroup) v;
    }

    public static evrivex.particle.videostatus.fonts.FontPanel fontPanel(UnityPlayerChild editor) {
        return editor.fontPanel;
    }

    public static evrivex.particle.videostatus.transaction.TransactionPanel transactionPanel(UnityPlayerChild editor) {
        return editor.transactionPanel;
    }

    /** Host part: MediaPlayer opens a real audio file with the duration ffprobe reads from it. */
    public static int playable(Context context, File audio) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", audio.getAbsolutePath()).redirectErrorStream(true).start();
        String seconds = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        probe.waitFor();
        int ms = (int) (Double.parseDouble(seconds) * 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(audio)), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return ms;
    }

    /** The row view of adapter position i, scrolled into view as a user would; null before the list is laid out. */
    public static View row(RecyclerView list, int i) {
        if (list.getAdapter() != null && i < list.getAdapter().getItemCount() && list.findViewHolderForAdapterPosition(i) == null) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    /** The messages Unity got for one method, in order. */
    public static List<String> sent(String object, String method) {
        List<String> args = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[0].equals(object) && m[1].equals(method)) {
                    args.add(m[2]);
                }
            }
        }
        return args;
    }

}
