package evrivex.particle.videostatus.onlineTheme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.R;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import evrivex.particle.videostatus.AndroidUnityBridge;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;

/** Test helpers for the theme screens: the app's start, and waiting on the server's answers. */
final class ThemeScreens {
    private ThemeScreens() {
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The launcher screen, as the app starts, in a fresh process state. */
    static UnityPlayerChild launcher() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A fresh process: the bridge finds the new editor, as the engine's first call does.
        Field bridgeChild = AndroidUnityBridge.class.getDeclaredField("unityChild");
        bridgeChild.setAccessible(true);
        bridgeChild.set(null, null);
        AppState.downloadTask = null;
        MyApplication.downloadInProgress = false;
        OnThemeDownTaskManager.resetQueue();
        UnityPlayer.sentMessages.clear();
        return Robolectric.buildActivity(UnityPlayerChild.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** The main menu, started the way the splash starts it. */
    static MainMenuActivity mainMenu(UnityPlayerChild launcher) {
        // A returning user: the first-run tour has been seen.
        launcher.getSharedPreferences("MyTourPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("Tour_Shown", true).putBoolean("Tour_Main_Menu_Shown", true).commit();
        return Robolectric.buildActivity(MainMenuActivity.class, new Intent(launcher, MainMenuActivity.class)).setup().get();
    }

    /** Launcher, main menu, "see more": the theme list, with storage granted as the user would. */
    static OnlineThemeListActivity openThemeList() throws Exception {
        ThemeFolders.isCacheEnabled = true;
        ThemeFolders.offlineOnlyCategories.clear();
        OnlineThemeListActivity.currentPageIndex = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMenuActivity menu = mainMenu(launcher());
        menu.findViewById(R.id.tv_see_more).performClick();
        return next(menu, OnlineThemeListActivity.class);
    }

    /** Selects the tab of that category and waits for its grid. */
    static ThemeCategoryFragment showTab(OnlineThemeListActivity themes, String name) throws InterruptedException {
        TabLayout tabs = themes.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() > 0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.equals(tabs.getTabAt(i).getText().toString())) {
                tabs.getTabAt(i).select();
                ThemeCategoryFragment page = (ThemeCategoryFragment) themes.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":" + i);
                waitFor(() -> page.themeList.getAdapter() != null && page.themeList.getChildCount() > 0);
                return page;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** The shown grid row of the theme with that name. */
    static View row(RecyclerView grid, String name) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.nameTextView);
            if (text != null && name.contentEquals(text.getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static ThemeDataModel theme(List<Object> items, String name) {
        for (Object item : items) {
            if (item instanceof ThemeDataModel && name.equals(((ThemeDataModel) item).getTheme_name())) {
                return (ThemeDataModel) item;
            }
        }
        throw new AssertionError("no theme " + name);
    }

    /** Taps the row and waits until the download dialog says the download is complete. */
    static Dialog download(RecyclerView grid, String name) throws InterruptedException {
        row(grid, name).findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.download_msg);
        waitFor(() -> "Download Completed".contentEquals(message.getText()));
        return dialog;
    }

    /** Builds and shows the activity the given one started last, checking it is of the given class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError("expected " + type.getName() + " started");
    }
}
