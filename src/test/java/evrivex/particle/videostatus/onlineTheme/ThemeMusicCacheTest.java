package evrivex.particle.videostatus.onlineTheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import evrivex.particle.videostatus.AndroidUnityBridge;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.musicselectior.AllMusicEntryActivity;
import evrivex.particle.videostatus.musicselectior.MusicHost;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.encBeans.ThemeSetting;
import evrivex.particle.videostatus.support.NetConstants;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.ContentServer;

/** A theme's song is put in the music caches, so the picker lists it without the network. */
@RunWith(RobolectricTestRunner.class)
public class ThemeMusicCacheTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** A theme's setting as the theme screens decode it from its detail file. */
    static ThemeSetting theme(String detailPath) throws Exception {
        NetConstants net = MyApplication.getNetConstants();
        byte[] detail = new OkHttpClient().newCall(new Request.Builder().url(net.getAdKey() + detailPath).build())
                .execute().body().bytes();
        LodTransfar transfar = new LodTransfar(net.getServerUrl(), net.getApiUrl(), net.getPolicyUrl(), net.getAppId());
        return new Gson().fromJson(transfar.decode(detail), ThemeSetting.class);
    }

    @Test
    public void themeSongsAreListedOfflineInTheirCategories() throws Exception {
        UnityPlayerChild editor = MusicHost.editor();
        // Three themes used: their songs as the theme download left them, then their caches.
        for (String song : new String[]{"song_calm_a.mp3", "song_calm_b.mp3", "song_happy.mp3"}) {
            Files.copy(new File("stubs/server/files/uploads/" + song).toPath(), new File(StorageUtils.getOnlineAudioDir(), song).toPath());
        }
        for (String detail : new String[]{"themedata/theme_101.json", "themedata/theme_103.json", "themedata/theme_102.json"}) {
            OnlineThemeConverter.cacheThemeAssets(editor, theme(detail));
        }
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AndroidUnityBridge.OpenAudio();
        AllMusicEntryActivity picker = MusicHost.next(editor, AllMusicEntryActivity.class);

        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        MusicHost.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Happy", tabs.getTabAt(0).getText());
        assertEquals("Calm", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        RecyclerView calm = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":1")
                .getView().findViewById(R.id.category_rv);
        MusicHost.waitFor(() -> calm.getAdapter() != null && calm.getAdapter().getItemCount() == 3);
        // Both Calm songs count as downloaded: file name and size match their cache entries.
        assertEquals(View.VISIBLE, MusicHost.row(calm, 0).findViewById(R.id.tv_online_use).getVisibility());
        assertEquals(View.VISIBLE, MusicHost.row(calm, 1).findViewById(R.id.tv_online_use).getVisibility());
    }
}
