package evrivex.particle.videostatus.onlineTheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import com.unity3d.player.UnityPlayer;
import java.io.File;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import evrivex.particle.network.videoTheme.ThemeContentMember;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.view.View;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineThemeListActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void seeMoreShowsServerCategoriesAsTabs() throws Exception {
        ThemeFolders.isCacheEnabled = true;
        UnityPlayerChild launcher = ThemeScreens.launcher();
        MainMenuActivity menu = ThemeScreens.mainMenu(launcher);
        menu.findViewById(R.id.tv_see_more).performClick();
        OnlineThemeListActivity themes = ThemeScreens.next(menu, OnlineThemeListActivity.class);
        TabLayout tabs = themes.findViewById(R.id.tab_layout);
        ThemeScreens.waitFor(() -> tabs.getTabCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.nameTextView)).getText().toString());
        }
        assertEquals("[New, Love, Lyrical]", names.toString());
    }

    @Test
    public void tappingAThemeDownloadsItsDetailFileAndMembers() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeCategoryFragment love = ThemeScreens.showTab(themes, "Love");
        ThemeDataModel pink = ThemeScreens.theme(love.displayItems, "Pink Hearts");
        ThemeScreens.download(love.themeList, "Pink Hearts");
        File detail = new File(new ThemeFileStore().getVidThemeDetailsPath(themes, "theme_101.json"));
        assertEquals(Long.parseLong(pink.getContent_size()), detail.length());
        assertFalse(pink.getmThemeContentMemberList().isEmpty());
        for (ThemeContentMember member : pink.getmThemeContentMemberList()) {
            assertEquals(member.getMemberPath(), member.getMemberSize(), new File(member.getMemberPath()).length());
        }
        assertTrue(pink.isReadyToUse());
    }

    @Test
    public void startPreviewSendsTheThemeToTheEngine() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeCategoryFragment love = ThemeScreens.showTab(themes, "Love");
        UnityPlayer.sentMessages.clear();
        ThemeScreens.download(love.themeList, "Pink Hearts").findViewById(R.id.btn_start_prew).performClick();
        assertEquals("Effect_Controller/musicOff/", message(0));
        assertTrue(message(1), message(1).startsWith("commuBridge/JsonReceiver/{\"rootObject\":{\"previewSetting\":{"));
        assertEquals("Pink Hearts", StorageUtils.OUTPUT_VIDEO_NAME);
        assertTrue(MyApplication.lastAudioPath, MyApplication.lastAudioPath.endsWith(".mp3"));
        assertTrue(themes.isFinishing());
    }

    private static String message(int i) {
        String[] m = UnityPlayer.sentMessages.get(i);
        return m[0] + "/" + m[1] + "/" + m[2];
    }

    @Test
    public void shortDownloadIsDeletedAndTheRowReset() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeCategoryFragment love = ThemeScreens.showTab(themes, "Love");
        ThemeDataModel blue = ThemeScreens.theme(love.displayItems, "Blue Night");
        // The server lists more bytes than it serves.
        blue.setContent_size(String.valueOf(Long.parseLong(blue.getContent_size()) + 100));
        ThemeScreens.row(love.themeList, "Blue Night").findViewById(R.id.card_view).performClick();
        ThemeScreens.waitFor(() -> "Theme Download Failed!\nTry again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(new ThemeFileStore().getVidThemeDetailsPath(themes, "theme_102.json")).exists());
        assertFalse(blue.isReadyToUse() || blue.isDownloading());
        assertEquals(0, OnThemeDownTaskManager.taskList.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theRowsCancelStopsTheDownloadAndResetsTheRow() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeCategoryFragment love = ThemeScreens.showTab(themes, "Love");
        ThemeDataModel blue = ThemeScreens.theme(love.displayItems, "Blue Night");
        View row = ThemeScreens.row(love.themeList, "Blue Night");
        row.findViewById(R.id.card_view).performClick();
        row.findViewById(R.id.iv_row_cancle).performClick();
        ThemeScreens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(blue.isReadyToUse() || blue.isDownloading());
        assertEquals(0, OnThemeDownTaskManager.taskList.size());
        assertEquals(View.VISIBLE, ThemeScreens.row(love.themeList, "Blue Night").findViewById(R.id.iv_row_download).getVisibility());
        assertFalse(MyApplication.downloadInProgress);
    }

    @Test
    public void emptyDetailFileIsDeletedWithAReDownloadToast() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeCategoryFragment love = ThemeScreens.showTab(themes, "Love");
        File detail = new File(new ThemeFileStore().getVidThemeDetailsPath(themes, "theme_101.json"));
        detail.createNewFile();
        themes.playTheme(ThemeScreens.theme(love.displayItems, "Pink Hearts"));
        assertEquals("Cant play theme, please re download it", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.exists());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void backReturnsToTheMainMenu() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        themes.onBackPressed();
        assertTrue(themes.isFinishing());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
    }
}
