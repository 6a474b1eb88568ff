package evrivex.particle.videostatus.musicselectior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.network.onlineAudio.MusicDataModel;
import evrivex.particle.videostatus.R;
import server.ContentServer;

/** Search from the picker's menu: every server song, filtered by name, downloaded and chosen. */
@RunWith(RobolectricTestRunner.class)
public class SongSearchActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    static String name(SongSearchActivity search, int index) {
        return ((TextView) MusicHost.row(search.recyclerView, index).findViewById(R.id.tv_online_name)).getText().toString();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void searchFiltersAllSongsThenDownloadsAndChoosesOne() throws Exception {
        MusicHost.playersReadRealFiles();
        AllMusicEntryActivity picker = MusicHost.pickerFromEditor();
        shadowOf(picker).clickMenuItem(R.id.action_search_music);
        SongSearchActivity search = MusicHost.next(picker, SongSearchActivity.class);
        MusicHost.waitFor(() -> search.recyclerView.getAdapter() != null && search.loadingView.getVisibility() == View.GONE);

        assertEquals(3, search.songAdapter.getItemCount());
        assertEquals("Calm Sine A", name(search, 0));
        assertEquals("Happy Sine", name(search, 2));
        MusicCacheStore cache = new MusicCacheStore();
        assertEquals(3, cache.parseMusicList(cache.readMusicJson(search, "SearchSongList")).size());

        ((SearchView) search.findViewById(R.id.sv_music_search_onl)).setQuery("happy", false);
        MusicHost.waitFor(() -> search.songAdapter.getItemCount() == 1);
        assertEquals("Happy Sine", name(search, 0));

        MusicHost.row(search.recyclerView, 0).findViewById(R.id.rl_online_song_main).performClick();
        MusicHost.waitFor(() -> !MyApplication.downloadInProgress);
        MusicDataModel happy = search.songAdapter.getDisplayedSongs().get(0);
        assertEquals(Long.parseLong(happy.getMusic_size()), new File(happy.getMusicFilePath()).length());
        assertEquals(View.VISIBLE, MusicHost.row(search.recyclerView, 0).findViewById(R.id.tv_online_use).getVisibility());

        MusicHost.row(search.recyclerView, 0).findViewById(R.id.rl_online_song_main).performClick();
        assertTrue(search.mediaPlayer.isPlaying());
        search.playerViews.selectButton.performClick();
        Intent cutter = shadowOf(search).getNextStartedActivity();
        assertEquals(TimeCuttorActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(happy.getMusicFilePath(), ((Song) cutter.getSerializableExtra("song_data")).getPath());
        assertTrue(cutter.hasExtra("IsFromEditorUsrClc"));
    }
}
