package evrivex.particle.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.network.requestRoot.RequestPeraWithCat;
import evrivex.particle.network.requestRoot.RequestPeraWithNew;
import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.network.videoTheme.ThemeDataWithStatus;
import evrivex.particle.network.videoTheme.VideoCateDataWithStatus;
import evrivex.particle.network.videoTheme.VideoCategoryDataModel;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.onlineTheme.LodTransfar;
import evrivex.particle.videostatus.onlineTheme.encBeans.ThemeSetting;
import evrivex.particle.videostatus.support.NetConstants;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.ContentServer;

/**
 * The content client job against the content server stand-in (stubs/server): the app reaches it
 * through its content_server_url setting, and RetrofitClient / AccessoriDataService are called the
 * way the theme screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentClientTest {

    private static String baseUrl;

    @BeforeClass
    public static void startServer() throws IOException {
        // Before the application is created, so MyApplication.onCreate picks up the setting.
        baseUrl = ContentServer.start();
    }

    private static AccessoriDataService service(NetConstants netConstants) {
        return RetrofitClient.provideRetrofit(netConstants.getAdKey()).create(AccessoriDataService.class);
    }

    private static VideoCategoryDataModel category(NetConstants netConstants, String name) throws IOException {
        VideoCateDataWithStatus answer = service(netConstants).getVidThemeCatData(new BaseRequestPera(netConstants.getClientId(), netConstants.getSecret())).execute().body();
        assertNotNull(answer);
        assertTrue(answer.getSuccess());
        for (VideoCategoryDataModel category : answer.getCategoryList()) {
            assertNotNull(category.getDescription());
            assertNotNull(category.getIsdelete());
            if (category.getCategory_name().equals(name)) {
                return category;
            }
        }
        throw new AssertionError("no theme category " + name);
    }

    @Test
    public void themeCategoriesAndItemsComeFromTheServer() throws Exception {
        NetConstants netConstants = MyApplication.getNetConstants();
        assertEquals(baseUrl, netConstants.getAdKey());

        VideoCategoryDataModel love = category(netConstants, "Love");
        ThemeDataWithStatus items = service(netConstants).getVidThemeItemData(new RequestPeraWithCat(netConstants.getClientId(), netConstants.getSecret(), love.getCategory_id() + "")).execute().body();
        assertNotNull(items);
        assertTrue(items.getSuccess());
        assertFalse(items.getThemeDataList().isEmpty());
        for (ThemeDataModel theme : items.getThemeDataList()) {
            assertEquals(love.getCategory_id() + "", theme.getCid());
            assertTrue(Float.parseFloat(theme.getApp_version_name()) <= 1.9f);
            assertTrue(theme.getTheme_content().startsWith("<"));

            // The detail file is served at its listed size and decodes with the app's key values.
            byte[] detail = new OkHttpClient().newCall(new Request.Builder().url(netConstants.getAdKey() + theme.getContent_data()).build()).execute().body().bytes();
            assertEquals(theme.getContent_size(), String.valueOf(detail.length));
            LodTransfar transfar = new LodTransfar(netConstants.getServerUrl(), netConstants.getApiUrl(), netConstants.getPolicyUrl(), netConstants.getAppId());
            ThemeSetting setting = new Gson().fromJson(transfar.decode(new String(detail, "UTF-8").getBytes()), ThemeSetting.class);
            assertFalse(setting.getBgImage().getBgItemList().isEmpty());
        }

        ThemeDataWithStatus newThemes = service(netConstants).getVidThemeNewItemData(new RequestPeraWithNew(netConstants.getClientId(), netConstants.getSecret(), "1")).execute().body();
        assertNotNull(newThemes);
        assertFalse(newThemes.getThemeDataList().isEmpty());
    }

    @Test
    public void categoryWithoutItemsComesBackEmpty() throws Exception {
        NetConstants netConstants = MyApplication.getNetConstants();
        VideoCategoryDataModel beta = category(netConstants, "BetaJB");
        ThemeDataWithStatus items = service(netConstants).getVidThemeItemData(new RequestPeraWithCat(netConstants.getClientId(), netConstants.getSecret(), beta.getCategory_id() + "")).execute().body();
        assertNotNull(items);
        assertTrue(items.getSuccess());
        assertNotNull(items.getThemeDataList());
        assertTrue(items.getThemeDataList().isEmpty());
    }
}
