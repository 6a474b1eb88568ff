package evrivex.particle.videostatus.onlineTheme;

import android.app.Activity;

import java.util.function.BooleanSupplier;

import evrivex.particle.videostatus.UnityPlayerChild;

/** The theme screens' test helpers, for the admin screens' tests in their own package. */
public final class AdminScreens {
    private AdminScreens() {
    }

    public static UnityPlayerChild launcher() throws Exception {
        return ThemeScreens.launcher();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ThemeScreens.waitFor(condition);
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return ThemeScreens.next(from, type);
    }
}
