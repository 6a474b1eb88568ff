package evrivex.particle.videostatus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Host parts for the panel tests. Holds the background part of the AsyncTasks started meanwhile (a download from the local
 * stand-in would otherwise finish before a user could see or tap its row), then lets it run.
 */
public final class PanelHost {
    private static final List<Runnable> held = new ArrayList<>();

    private PanelHost() {
    }

    /** From now on tasks run their onPreExecute only; their background work waits for release(). */
    public static void hold() {
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the main looper's queue (the start broadcasts), still holding the background work. */
    public static void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the held background work and every later task run on real threads again. */
    public static void release() {
        ShadowPausedAsyncTask.reset();
        for (Runnable r : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
        }
        held.clear();
    }

    /** The device has no network (as seen from the given screen). */
    public static void offline(Context screen) {
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
