package evrivex.particle.videostatus.onlineTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SearchOnlineThemeListActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void searchFiltersAllThemesByNameThenDownloadsAndPlays() throws Exception {
        OnlineThemeListActivity themes = ThemeScreens.openThemeList();
        ThemeScreens.showTab(themes, "New");
        themes.findViewById(R.id.iv_search_video_theme).performClick();
        SearchOnlineThemeListActivity search = ThemeScreens.next(themes, SearchOnlineThemeListActivity.class);
        RecyclerView grid = search.findViewById(R.id.category_rv);
        ThemeScreens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        assertTrue(grid.getAdapter().getItemCount() >= 3);

        ((SearchView) search.findViewById(R.id.sv_music_search_onl)).setQuery("blue", false);
        ThemeScreens.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        ThemeScreens.download(grid, "Blue Night").findViewById(R.id.btn_start_prew).performClick();
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("JsonReceiver", sent[1]);
        assertTrue(sent[2].contains("song_calm_b.mp3"));
        assertTrue(search.isFinishing());
    }
}
