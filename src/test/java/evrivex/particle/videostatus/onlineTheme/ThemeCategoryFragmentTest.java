package evrivex.particle.videostatus.onlineTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.PanelHost;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.support.NativeAdHolder;
import android.os.Looper;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.themecache.ThemeCacheStore;
import java.io.RandomAccessFile;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeCategoryFragmentTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    private static List<String> names(List<Object> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(item instanceof NativeAdHolder ? "ad" : ((ThemeDataModel) item).getTheme_name());
        }
        return names;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void categoryTabShowsItsThemesReversedWithAnAdSlot() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeCategoryFragment love = ThemeScreens.showTab(themes, "Love");
        assertEquals("[ad, Blue Night, Pink Hearts]", names(love.displayItems).toString());
        assertNull(((NativeAdHolder) love.displayItems.get(0)).getNativeAd());
        View row = ThemeScreens.row(love.themeList, "Pink Hearts");
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_row_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_row_like_state).getVisibility());
        assertTrue(new File(ThemeFileStore.getThemeJsonPath(themes, "Love")).length() > 0);

        // The local "New" tab lists the new themes of every category, in the server's order.
        ThemeCategoryFragment newest = ThemeScreens.showTab(themes, "New");
        assertEquals("[Pink Hearts, Sing Along, ad]", names(newest.displayItems).toString());
    }

    @Test
    public void afterPullToRefreshATapOpensTheTappedTheme() throws Exception {
        ThemeScreens.showTab(ThemeScreens.openThemeList(), "Love"); // an earlier visit keeps the Love list
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ConnectivityManager net = (ConnectivityManager) themes.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = net.getActiveNetworkInfo();
        PanelHost.offline(themes);
        ThemeCategoryFragment love = ThemeScreens.showTab(themes, "Love"); // shown from the kept list
        shadowOf(net).setActiveNetworkInfo(wifi);
        love.onRefresh(); // back online, the user pulls to refresh: the list comes again from the server
        ThemeScreens.waitFor(() -> !love.swipeRefresh.isRefreshing());

        ThemeScreens.row(love.themeList, "Pink Hearts").findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog for the tapped theme", dialog != null && dialog.isShowing());
        assertEquals("Pink Hearts", ((TextView) dialog.findViewById(R.id.theme_name)).getText().toString());
        TextView message = dialog.findViewById(R.id.download_msg);
        ThemeScreens.waitFor(() -> "Download Completed".contentEquals(message.getText()));
    }

    @Test
    public void aRowIsReadyOnlyWithEveryFileAtItsListedSizeAndLikedFromTheSessionKey() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeScreens.download(ThemeScreens.showTab(themes, "Love").themeList, "Pink Hearts");
        new ThemeCacheStore().addLikedTheme(themes, ThemeScreens.theme(ThemeScreens.showTab(themes, "Love").displayItems, "Pink Hearts"));

        ThemeCategoryFragment love = ThemeScreens.showTab(ThemeScreens.openThemeList(), "Love");
        ThemeDataModel pink = ThemeScreens.theme(love.displayItems, "Pink Hearts");
        assertTrue(pink.isReadyToUse() && pink.isLiked());
        assertFalse(ThemeScreens.theme(love.displayItems, "Blue Night").isReadyToUse());
        assertEquals(View.VISIBLE, ThemeScreens.row(love.themeList, "Pink Hearts").findViewById(R.id.iv_row_like_state).getVisibility());

        // One member file one byte short: the theme has to be downloaded again.
        File member = new File(pink.getmThemeContentMemberList().get(0).getMemberPath());
        try (RandomAccessFile file = new RandomAccessFile(member, "rw")) {
            file.setLength(member.length() - 1);
        }
        love = ThemeScreens.showTab(ThemeScreens.openThemeList(), "Love");
        assertFalse(ThemeScreens.theme(love.displayItems, "Pink Hearts").isReadyToUse());
    }

    @Test
    public void tapOnANewerThemeAsksForAnUpdateAndABusyDownloaderSaysWait() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeCategoryFragment lyrical = ThemeScreens.showTab(themes, "Lyrical");
        ThemeScreens.row(lyrical.themeList, "Next Version").findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(OnThemeDownTaskManager.taskList == null || OnThemeDownTaskManager.taskList.isEmpty());

        MyApplication.downloadInProgress = true;
        MyApplication.downloadWaitMessage = OnThemeDownTaskManager.waitMessage;
        ThemeScreens.row(lyrical.themeList, "Sing Along").findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OnThemeDownTaskManager.waitMessage, ShadowToast.getTextOfLatestToast());
        assertTrue(OnThemeDownTaskManager.taskList == null || OnThemeDownTaskManager.taskList.isEmpty());
        MyApplication.downloadInProgress = false;
    }

    @Test
    public void anAdSlotFollowsEveryEightThemes() throws Exception {
        ThemeCategoryFragment love = ThemeScreens.showTab(ThemeScreens.openThemeList(), "Love");
        love.themes = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            love.themes.add(new ThemeDataModel());
        }
        love.resetState();
        assertEquals(19, love.displayItems.size());
        assertTrue(love.displayItems.get(8) instanceof NativeAdHolder && love.displayItems.get(17) instanceof NativeAdHolder);
    }
}
