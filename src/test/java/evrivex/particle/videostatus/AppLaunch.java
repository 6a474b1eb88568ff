package evrivex.particle.videostatus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import evrivex.particle.network.RetrofitClient;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.onlineTheme.OnThemeDownTaskManager;
import evrivex.particle.videostatus.onlineTheme.ThemeFolders;
import evrivex.particle.videostatus.support.AdConfig;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Starts the app the way Android and the engine do; shared by the app-start tests and StartApp. */
public final class AppLaunch {
    private AppLaunch() {
    }

    /** Statics a new process would start with (tests share one JVM). */
    public static void newProcess() throws Exception {
        AndroidUnityBridge.splashClosed = false;
        AndroidUnityBridge.unityChild = null;
        UnityPlayerChild.isActive = false;
        AdConfig.initialized = false;
        MyApplication.firstLaunch = true;
        MyApplication.downloadInProgress = false;
        MyApplication.sessionKey = null;
        AppState.downloadTask = null;
        OnThemeDownTaskManager.resetQueue();
        ThemeFolders.isCacheEnabled = true;
        ThemeFolders.cachedCategories.clear();
        ThemeFolders.offlineOnlyCategories.clear();
        ThemeFolders.pendingCategories.clear();
        ThemeFolders.downloadedCategories.clear();
        MainMenuActivity.savedCategoryIndex = 0;
        MainMenuActivity.savedHighlightIndex = 0;
        UnityPlayer.sentMessages.clear();
        AppOpenAd.requested.clear();
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A user who has already been through the first-run tour. */
    public static void tourSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyTourPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("Tour_Shown", true).putBoolean("Tour_Main_Menu_Shown", true).commit();
    }

    /**
     * The manifest's launcher activity, started with the launcher's intent. First the host's part
     * of a process start that Robolectric leaves out: Android creates the providers the manifest
     * declares (ProcessLifecycleOwner's initialiser among them) before any activity.
     */
    @SuppressWarnings("unchecked")
    public static UnityPlayerChild startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity", launch);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return (UnityPlayerChild) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** The engine's splash calls CloseAndySplash; after its 2 s the editor starts the next screen. */
    public static Intent closeSplash() {
        AndroidUnityBridge.CloseAndySplash();
        Intent[] next = new Intent[1];
        waitUntil("the screen the splash opens", () -> {
            // (a storage permission request the editor made on resume is passed over)
            next[0] = shadowOf(UnityPlayerChild.getInstance()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0];
    }

    /** Starts an activity from an intent the app built, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Launcher, splash, then the screen the editor opened (the main menu). */
    public static <T extends Activity> T startToMenu() throws Exception {
        startLauncher();
        return start(closeSplash());
    }

    /**
     * Ends a test with nothing in flight: finishes the editor (its panels' release cancels their
     * server calls), then waits for the server calls and background tasks still running and
     * delivers their answers here, not in the next test.
     */
    public static void endWithNothingInFlight() throws Exception {
        if (UnityPlayerChild.getInstance() != null) UnityPlayerChild.getInstance().finish();
        Field field = RetrofitClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Retrofit retrofit = (Retrofit) field.get(null);
        Dispatcher calls = retrofit == null ? new Dispatcher() : ((OkHttpClient) retrofit.callFactory()).dispatcher();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil("the calls and tasks in flight", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network and background work run on real threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets frames (layout) run
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
