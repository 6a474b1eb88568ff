package evrivex.particle.videostatus.onlineTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import evrivex.particle.videostatus.AndroidUnityBridge;
import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.PanelHost;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.musicselectior.AllMusicEntryActivity;
import evrivex.particle.videostatus.musicselectior.MusicHost;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineThemeConverterTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    private static void play(String name) throws Exception {
        ThemeCategoryFragment love = ThemeScreens.showTab(ThemeScreens.openThemeList(), "Love");
        ThemeScreens.download(love.themeList, name).findViewById(R.id.btn_start_prew).performClick();
    }

    private static String text(File file) throws Exception {
        if (file.isDirectory()) {
            StringBuilder all = new StringBuilder();
            for (File child : file.listFiles()) {
                all.append(text(child));
            }
            return all.toString();
        }
        return new String(Files.readAllBytes(file.toPath()), "UTF-8").replace(" ", "");
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void aSecondThemeAddsItsAssetsBesideTheFirstOnesAndItsSongIsListedOffline() throws Exception {
        play("Pink Hearts");
        play("Blue Night");
        String caches = text(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Offline_Json_Dir"));
        String[] assets = {"aud_file_id\":\"201", "aud_file_id\":\"202", "flow_id\":\"1101", "flow_id\":\"1102",
                "font_id\":\"801", "font_id\":\"802", "overlay_id\":\"701", "overlay_id\":\"703",
                "package_id\":\"501", "package_id\":\"502", "part_file_name\":\"spark_gold.png", "part_file_name\":\"snow_flake.png", "sims_id\":\"901", "sims_id\":\"903",
                "transaction_id\":\"1301", "transaction_id\":\"1302", "category_name\":\"Nature", "category_name\":\"Warm"};
        for (String asset : assets) {
            assertTrue(asset, caches.contains(asset));
        }

        // Without the network the editor's music picker lists both songs from the caches, ready.
        UnityPlayerChild editor = UnityPlayerChild.getInstance();
        PanelHost.offline(editor);
        AndroidUnityBridge.OpenAudio();
        AllMusicEntryActivity picker = MusicHost.next(editor, AllMusicEntryActivity.class);
        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        MusicHost.waitFor(() -> tabs.getTabCount() == 1);
        assertEquals("Calm", tabs.getTabAt(0).getText());
        RecyclerView calm = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.multi_cat_viewpager + ":0")
                .getView().findViewById(R.id.category_rv);
        MusicHost.waitFor(() -> calm.getAdapter() != null && calm.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, MusicHost.row(calm, 0).findViewById(R.id.tv_online_use).getVisibility());
        assertEquals(View.VISIBLE, MusicHost.row(calm, 1).findViewById(R.id.tv_online_use).getVisibility());
    }
}
