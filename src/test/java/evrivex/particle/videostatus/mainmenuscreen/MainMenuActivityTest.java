package evrivex.particle.videostatus.mainmenuscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import evrivex.particle.network.videoTheme.ThemeContentMember;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.SettingsActivity;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.gallery.ImgGallery;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.LikedThemeListActivity;
import evrivex.particle.videostatus.onlineTheme.LyricThemeListActivity;
import evrivex.particle.videostatus.onlineTheme.OnThemeDownTaskManager;
import evrivex.particle.videostatus.onlineTheme.OnlineThemeListActivity;
import evrivex.particle.videostatus.onlineTheme.ThemeFileStore;
import evrivex.particle.videostatus.themecache.ThemeCacheStore;
import evrivex.particle.videostatus.videolist.VideoListActivity;
import evrivex.socialvideo.ui.InstaFbDownloadActivity;
import evrivex.socialvideo.ui.LocalVideoGalleryActivity;
import evrivex.socialvideo.ui.WhatsappSaverActivity;
import server.ContentServer;

/** The main menu reached from the app's start (launcher, engine splash), on the content stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void newProcess() throws Exception {
        AppLaunch.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A returning user's start: launcher, splash, menu with its rows loaded. */
    private static MainMenuActivity menu() throws Exception {
        AppLaunch.tourSeen();
        MainMenuActivity menu = AppLaunch.startToMenu();
        waitForRows(menu);
        return menu;
    }

    private static void waitForRows(MainMenuActivity menu) {
        AppLaunch.waitUntil("theme rows", () -> shown(menu.storyRecycler) > 0);
        AppLaunch.waitUntil("lyric rows", () -> shown(menu.lyricItemsRecycler) > 0);
    }

    private static int shown(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getChildCount();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        return list.getChildAt(names(list).indexOf(name));
    }

    private static ThemeDataModel theme(ThemeListHolder rows, String name) {
        for (ThemeDataModel theme : rows.adapter.getThemes()) {
            if (theme.getTheme_name().equals(name)) return theme;
        }
        throw new AssertionError("no theme " + name);
    }

    /** Taps a row and waits for the download dialog to report completion. */
    private static Dialog download(RecyclerView list, String name) {
        row(list, name).findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(name, ((TextView) dialog.findViewById(R.id.theme_name)).getText().toString());
        TextView message = dialog.findViewById(R.id.download_msg);
        AppLaunch.waitUntil("download of " + name, () -> "Download Completed".contentEquals(message.getText()));
        return dialog;
    }

    private static String message(int index) {
        return String.join("/", UnityPlayer.sentMessages.get(index));
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void categoriesAndThemeRowsFromTheServer() throws Exception {
        MainMenuActivity menu = menu();
        // The local "New" first; "BetaJB" and the server's own "new" after it dropped; New holds
        // the server's new themes.
        assertEquals("[New, Love, Lyrical]", names(menu.categoryRecycler).toString());
        assertEquals("[Pink Hearts, Sing Along]", names(menu.storyRecycler).toString());
        View pink = row(menu.storyRecycler, "Pink Hearts");
        assertEquals(View.VISIBLE, pink.findViewById(R.id.iv_row_download).getVisibility());
        assertEquals(View.GONE, pink.findViewById(R.id.iv_row_like_state).getVisibility());
        ImageView thumb = pink.findViewById(R.id.iv_row_image);
        AppLaunch.waitUntil("thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);

        menu.categoryRecycler.getChildAt(1).findViewById(R.id.cardview).performClick();
        AppLaunch.waitUntil("Love rows", () -> names(menu.storyRecycler).contains("Blue Night"));
        assertEquals("[Pink Hearts, Blue Night]", names(menu.storyRecycler).toString());
    }

    @Test
    public void lyricHighlightRows() throws Exception {
        MainMenuActivity menu = menu();
        assertEquals("[Lyrical]", names(menu.lyricCategoryRecycler).toString());
        assertEquals("[Sing Along, Next Version]", names(menu.lyricItemsRecycler).toString());
    }

    @Test
    public void noHighlightCategoryShowsTheLyricMessage() throws Exception {
        // Categories the menu cached from an answer with no "#HLT" category; it shows them next time.
        ThemeFileStore store = new ThemeFileStore();
        store.saveCategoryList(RuntimeEnvironment.getApplication(), store.parseCategoryList(
                "[{category_id:-1,category_name:New,description:MyNewCat,isdelete:'0'},"
                        + "{category_id:1,category_name:Love,description:'Love themes',isdelete:'0'}]"));
        AppLaunch.tourSeen();
        MainMenuActivity menu = AppLaunch.startToMenu();
        AppLaunch.waitUntil("theme rows", () -> shown(menu.storyRecycler) > 0);
        assertEquals("[New, Love]", names(menu.categoryRecycler).toString());
        assertEquals(View.VISIBLE, menu.noInternetLyricText.getVisibility());
        assertNull(menu.lyricCategoryRecycler.getAdapter());
    }

    @Test
    public void topSliderOpensItsLink() throws Exception {
        MainMenuActivity menu = menu();
        AppLaunch.waitUntil("slider", () -> menu.mainSlider.getChildCount() > 0);
        assertEquals(2, menu.sliderAdapter.getCount());
        menu.mainSlider.getChildAt(0).performClick();
        Intent link = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=evrivex.particle.videostatus", link.getDataString());
    }

    @Test
    public void downloadThenApplyTheme() throws Exception {
        MainMenuActivity menu = menu();
        ThemeDataModel pink = theme(menu.themeRowsHelper, "Pink Hearts");
        Dialog dialog = download(menu.storyRecycler, "Pink Hearts");
        assertEquals(100, ((SeekBar) dialog.findViewById(R.id.theme_progress_bar)).getProgress());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_download_comp_action).getVisibility());

        // Detail file and every member saved at their listed sizes; the particle zip unpacked.
        String detail = new ThemeFileStore().getVidThemeDetailsPath(menu, "theme_101.json");
        assertEquals(Long.parseLong(pink.getContent_size()), new File(detail).length());
        boolean zip = false;
        for (ThemeContentMember member : pink.getmThemeContentMemberList()) {
            assertEquals(member.getMemberPath(), member.getMemberSize(), new File(member.getMemberPath()).length());
            if (member.getMemberPath().endsWith(".zip")) {
                zip = true;
                String folder = member.getMemberPath().substring(0, member.getMemberPath().length() - 4);
                assertTrue(folder, new File(folder).isDirectory() && new File(folder).list().length > 0);
            }
        }
        assertTrue("the theme has a zip", zip);

        dialog.findViewById(R.id.btn_start_prew).performClick();
        assertEquals("Effect_Controller/musicOff/", message(0));
        assertTrue(message(1), message(1).startsWith("commuBridge/JsonReceiver/{\"rootObject\":{\"previewSetting\":{"));
        assertEquals("Pink Hearts", StorageUtils.OUTPUT_VIDEO_NAME);
        assertFalse(MyApplication.lastAudioPath.contains("?"));
        assertTrue(menu.isFinishing());
        // The editor's logo overlay covers the reloading preview and is gone 2 s later.
        View logo = (View) UnityPlayerChild.getInstance().findViewById(R.id.iv_app_logo).getParent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, logo.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.GONE, logo.getVisibility());
    }

    @Test
    public void newerThemeOpensTheUpdateDialog() throws Exception {
        MainMenuActivity menu = menu();
        row(menu.lyricItemsRecycler, "Next Version").findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_update_now));
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertEquals(0, OnThemeDownTaskManager.pendingCount);
    }

    @Test
    public void likeAndUnlikeThenStateFromDiskOnTheNextStart() throws Exception {
        MainMenuActivity menu = menu();
        download(menu.storyRecycler, "Pink Hearts").findViewById(R.id.btn_back).performClick();
        download(menu.storyRecycler, "Sing Along").findViewById(R.id.btn_back).performClick();
        View pink = row(menu.storyRecycler, "Pink Hearts");
        assertEquals(View.VISIBLE, pink.findViewById(R.id.iv_row_like_state).getVisibility());

        pink.findViewById(R.id.iv_row_like_state).performClick();
        row(menu.storyRecycler, "Sing Along").findViewById(R.id.iv_row_like_state).performClick();
        assertEquals("[103][101]", new ThemeCacheStore().likedThemeIdsString(menu));
        assertTrue(MyApplication.sessionKey.contains("[101]") && MyApplication.sessionKey.contains("[103]"));
        // Unliking one theme takes only that theme off the liked ids.
        pink.findViewById(R.id.iv_row_like_state).performClick();
        assertEquals("[103]", new ThemeCacheStore().likedThemeIdsString(menu));
        assertFalse(MyApplication.sessionKey, MyApplication.sessionKey.contains("[101]"));
        assertTrue(MyApplication.sessionKey, MyApplication.sessionKey.contains("[103]"));

        // The next start reads ready and liked state from disk; a ready row applies at once.
        menu.finish();
        MainMenuActivity again = AppLaunch.start(new Intent(UnityPlayerChild.getInstance(), MainMenuActivity.class));
        waitForRows(again);
        assertTrue(theme(again.themeRowsHelper, "Pink Hearts").isReadyToUse());
        assertFalse(theme(again.themeRowsHelper, "Pink Hearts").isLiked());
        assertTrue(theme(again.themeRowsHelper, "Sing Along").isLiked());
        UnityPlayer.sentMessages.clear();
        row(again.storyRecycler, "Sing Along").findViewById(R.id.card_view).performClick();
        assertEquals("Effect_Controller/musicOff/", message(0));
        assertEquals("Sing Along", StorageUtils.OUTPUT_VIDEO_NAME);
        assertTrue(again.isFinishing());
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        MainMenuActivity menu = menu();
        Object[][] entries = {
                {R.id.rl_my_video, VideoListActivity.class},
                {R.id.rl_whatsapp_saver, WhatsappSaverActivity.class},
                {R.id.rl_insta_saver, InstaFbDownloadActivity.class},
                {R.id.rl_vid_to_aud, LocalVideoGalleryActivity.class},
                {R.id.rl_my_settings, SettingsActivity.class},
        };
        for (Object[] entry : entries) {
            menu.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        menu.findViewById(R.id.iv_make_my_theme).performClick();
        Intent gallery = shadowOf(menu).getNextStartedActivity();
        assertEquals(ImgGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("true", gallery.getStringExtra("from_theme"));
        assertEquals("Effect_Controller/ClearStoreJsnStr/", message(0));

        menu.findViewById(R.id.rl_my_rate_us).performClick();
        assertEquals("market://details?id=evrivex.particle.videostatus", shadowOf(menu).getNextStartedActivity().getDataString());
        // Games: the Chrome custom tab when Chrome is there, else the app's own web view.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.findViewById(R.id.iv_more_games_banner).performClick();
        assertEquals(MyGamesAltActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        menu.findViewById(R.id.tv_see_more).performClick();
        assertEquals(OnlineThemeListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        menu.findViewById(R.id.tv_see_more_lyric).performClick();
        Intent lyric = shadowOf(menu).getNextStartedActivity();
        assertEquals(LyricThemeListActivity.class.getName(), lyric.getComponent().getClassName());
        assertTrue(lyric.getBooleanExtra("from_main_menu", false));
        menu.findViewById(R.id.rl_liked_video).performClick();
        assertEquals(LikedThemeListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageEntriesAskForPermissionFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMenuActivity menu = menu();
        menu.findViewById(R.id.iv_make_my_theme).performClick();
        assertEquals(123, shadowOf(menu).getLastRequestedPermission().requestCode);
        Intent next;
        while ((next = shadowOf(menu).getNextStartedActivity()) != null) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void firstRunTourThenContentAndNoTourOnTheNextStart() throws Exception {
        MainMenuActivity menu = AppLaunch.startToMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(menu.categoryRecycler.getAdapter());
        int[] targets = {R.id.iv_make_my_theme, R.id.tv_see_more, R.id.iv_liked_video, R.id.iv_tour_done};
        for (int target : targets) {
            tap(menu, menu.findViewById(target));
        }
        waitForRows(menu);
        assertEquals("[New, Love, Lyrical]", names(menu.categoryRecycler).toString());

        menu.finish();
        MainMenuActivity again = AppLaunch.start(new Intent(UnityPlayerChild.getInstance(), MainMenuActivity.class));
        waitForRows(again);
    }

    /** The user's tap on the tour step's target, through the prompt lying over it. */
    private static void tap(MainMenuActivity menu, View target) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup decor = (ViewGroup) menu.getWindow().getDecorView();
        View prompt = null; // the newest step's prompt (earlier ones stay, not auto-dismissed)
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getId() == R.id.material_target_prompt_view) prompt = decor.getChildAt(i);
        }
        // Host part: the window lays the prompt out over the whole screen.
        prompt.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        prompt.layout(0, 0, decor.getWidth(), decor.getHeight());
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        prompt.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void backOpensTheExitDialog() throws Exception {
        MainMenuActivity menu = menu();
        menu.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(exit.findViewById(R.id.btn_exit));
        exit.findViewById(R.id.btn_rate_us).performClick();
        assertFalse(exit.isShowing());
        assertEquals("market://details?id=evrivex.particle.videostatus", shadowOf(menu).getNextStartedActivity().getDataString());
    }
}
