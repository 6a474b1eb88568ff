package evrivex.particle.videostatus.onlineTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.themecache.ThemeCacheStore;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LikedThemeListActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void heartAddsTheThemeAndTheLikedListPlaysIt() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeCategoryFragment love = ThemeScreens.showTab(themes, "Love");
        Dialog dialog = ThemeScreens.download(love.themeList, "Pink Hearts");
        dialog.findViewById(R.id.btn_back).performClick();
        ThemeScreens.row(love.themeList, "Pink Hearts").findViewById(R.id.iv_row_like_state).performClick();
        assertEquals("[101]", MyApplication.sessionKey);
        File likedFile = new File(ThemeFileStore.getThemeJsonPath(themes, "LikedVideoThemesList"));
        assertTrue(new String(Files.readAllBytes(likedFile.toPath()), "UTF-8").contains("\"vid_theme_id\":\"101\""));

        MainMenuActivity menu = ThemeScreens.mainMenu(ThemeScreens.launcher());
        menu.findViewById(R.id.rl_liked_video).performClick();
        LikedThemeListActivity liked = ThemeScreens.next(menu, LikedThemeListActivity.class);
        RecyclerView grid = liked.findViewById(R.id.category_rv);
        ThemeScreens.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        ThemeScreens.row(grid, "Pink Hearts").findViewById(R.id.card_view).performClick();
        ThemeScreens.waitFor(() -> !UnityPlayer.sentMessages.isEmpty());
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("JsonReceiver", sent[1]);
        assertTrue(sent[2].contains("song_calm_a.mp3"));
        assertTrue(liked.isFinishing());
    }

    @Test
    public void unlikingKeepsTheOtherLikedThemes() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeCategoryFragment love = ThemeScreens.showTab(themes, "Love");
        ThemeDataModel pink = ThemeScreens.theme(love.displayItems, "Pink Hearts");
        ThemeDataModel blue = ThemeScreens.theme(love.displayItems, "Blue Night");
        love.onLikeChanged(love.displayItems.indexOf(pink), true);
        love.onLikeChanged(love.displayItems.indexOf(blue), true);
        assertEquals(2, new ThemeCacheStore().parseThemeList(new ThemeCacheStore().readFile(themes, "LikedVideoThemesList")).size());
        love.onLikeChanged(love.displayItems.indexOf(pink), false);
        assertEquals("[102]", MyApplication.sessionKey);
        MyApplication.initSessionKey();
        assertEquals("[102]", MyApplication.sessionKey);
    }
}
