package evrivex.particle.videostatus.musicselectior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.MediaStoreHost;
import evrivex.particle.videostatus.R;
import server.ContentServer;

/** The picker's local tab: the device's MP3 music from the media store, filtered by name. */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void mediaStore() {
        MediaStoreHost.register();
    }

    static String name(RecyclerView list, int index) {
        return ((TextView) MusicHost.row(list, index).findViewById(R.id.tv_name)).getText().toString();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void deviceMp3MusicIsListedByTitleAndFilteredByName() throws Exception {
        MusicHost.deviceSong("walk_in_rain.mp3", "Walk", 0, true);
        MusicHost.deviceSong("sunny day.MP3", "Sunny", 0, true);
        MusicHost.deviceSong("voice.wav", "Voice", 0, true);
        MusicHost.deviceSong("ring.mp3", "Ring", 0, false);
        MusicSelectFragment local = MusicHost.localTab(MusicHost.pickerFromEditor());

        RecyclerView list = local.getView().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("sunny day.MP3", name(list, 0));
        assertEquals("walk_in_rain.mp3", name(list, 1));

        ((SearchView) local.getView().findViewById(R.id.sv_music_search)).setQuery("RAIN", false);
        MusicHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("walk_in_rain.mp3", name(list, 0));
    }

    @Test
    public void songShorterThanTenSecondsIsRefused() throws Exception {
        MusicHost.playersReadRealFiles();
        MusicHost.deviceSong("jingle.mp3", "Jingle", 9, true);
        AllMusicEntryActivity picker = MusicHost.pickerFromEditor();
        MusicSelectFragment local = MusicHost.localTab(picker);

        MusicHost.row(local.getView().findViewById(R.id.recycler_view), 0).findViewById(R.id.rl_song_main).performClick();
        local.playerViews.selectButton.performClick();
        assertEquals("Too sort audio!\nSelect minimum 10 SECOND long audio", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}
