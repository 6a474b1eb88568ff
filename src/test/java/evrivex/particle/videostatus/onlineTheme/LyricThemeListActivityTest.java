package evrivex.particle.videostatus.onlineTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LyricThemeListActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void lyricThemesFromTheMenuDownloadAndApply() throws Exception {
        ThemeScreens.openThemeList();
        ThemeFolders.isLoggingEnabled = true;
        ThemeFolders.downloadedCategories.clear();
        MainMenuActivity menu = ThemeScreens.mainMenu(ThemeScreens.launcher());
        menu.findViewById(R.id.tv_see_more_lyric).performClick();
        LyricThemeListActivity lyrics = ThemeScreens.next(menu, LyricThemeListActivity.class);
        TabLayout tabs = lyrics.findViewById(R.id.tab_layout);
        ThemeScreens.waitFor(() -> tabs.getTabCount() > 0);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Lyrical", tabs.getTabAt(0).getText().toString());
        OnlineThemeFragment page = (OnlineThemeFragment) lyrics.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":0");
        ThemeScreens.waitFor(() -> page.recyclerView.getAdapter() != null && page.recyclerView.getChildCount() > 0);
        assertTrue(ThemeScreens.theme(page.displayItems, "Sing Along").getTheme_content().contains("lyrics_main"));

        UnityPlayer.sentMessages.clear();
        ThemeScreens.download(page.recyclerView, "Sing Along").findViewById(R.id.btn_start_prew).performClick();
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("JsonReceiver", sent[1]);
        assertTrue(sent[2].contains("lyric_sunny.lrc"));
        assertTrue(MyApplication.lastAudioPath.endsWith("song_happy.mp3"));
        assertTrue(lyrics.isFinishing());
    }

    @Test
    public void lyricalTitleOpensLyricsAndItsRequestMenuOpensTheForm() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        FirebaseAnalytics.logged.clear();
        themes.findViewById(R.id.tv_lyrical).performClick();
        assertEquals("Enter_Lyrical_Video_List", FirebaseAnalytics.logged.get(0)[0]);
        LyricThemeListActivity lyrics = ThemeScreens.next(themes, LyricThemeListActivity.class);
        shadowOf(lyrics).clickMenuItem(R.id.action_request);
        Intent form = shadowOf(lyrics).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        assertTrue(form.getDataString().startsWith("https://docs.google.com/forms/"));
    }
}
