package evrivex.particle.videostatus.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;
import server.ContentServer;

/** The app-open ad: the process coming to the foreground (ProcessLifecycleOwner's ON_START) asks for one. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void processStartAsksForTheAppOpenAdAndNoFillHoldsNone() throws Exception {
        AppLaunch.newProcess();
        AppLaunch.tourSeen();
        AppLaunch.startLauncher();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(List.of(app.getString(R.string.ads_app_open_uid)), AppOpenAd.requested);

        shadowOf(Looper.getMainLooper()).idle(); // the no-fill answer
        AppOpenManager manager = null;
        for (Object callbacks : ReflectionHelpers.<List<?>>getField(app, "mActivityLifecycleCallbacks")) {
            if (callbacks instanceof AppOpenManager) manager = (AppOpenManager) callbacks;
        }
        assertFalse(manager.isAdAvailable());
    }
}
