package evrivex.particle.videostatus;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Host part: on a device Retrofit finds its Android platform and delivers enqueue() callbacks on
 * the main thread (the panels touch their views there). On the JVM it picks its plain platform,
 * whose callbacks run on OkHttp's threads. This shadow gives the main-thread executor back; it is
 * registered for every test in robolectric.properties.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class RetrofitOnMainThread {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        // The main looper is looked up per call: the app's Retrofit outlives a test.
        return runnable -> new Handler(Looper.getMainLooper()).post(runnable);
    }
}
