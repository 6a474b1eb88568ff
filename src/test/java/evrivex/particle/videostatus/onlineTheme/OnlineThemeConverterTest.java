package evrivex.particle.videostatus.onlineTheme;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import evrivex.particle.videostatus.R;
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

    @Test
    public void aSecondThemeAddsItsAssetsBesideTheFirstOnes() throws Exception {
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
    }
}
