package evrivex.particle.videostatus.themecache;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import evrivex.particle.network.videoTheme.ThemeDataModel;
import evrivex.particle.videostatus.musicselectior.MyApplication;

/** The liked-themes list file and MyApplication.sessionKey, as the like buttons and the app start use them. */
@RunWith(RobolectricTestRunner.class)
public class ThemeCacheStoreTest {

    static ThemeDataModel theme(String id) {
        ThemeDataModel t = new ThemeDataModel();
        t.setVid_theme_id(id);
        t.setTheme_name("Theme " + id);
        return t;
    }

    static String likedIds(ArrayList<ThemeDataModel> list) {
        StringBuilder b = new StringBuilder();
        for (ThemeDataModel t : list) b.append(t.getVid_theme_id()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void likedThemesAreAddedRemovedAndTheKeyRebuiltFromTheFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        ThemeCacheStore store = new ThemeCacheStore();
        MyApplication.sessionKey = "";
        store.addLikedTheme(ctx, theme("101"));
        store.addLikedTheme(ctx, theme("102"));
        store.addLikedTheme(ctx, theme("103"));
        store.addLikedTheme(ctx, theme("101"));
        assertEquals("101 103 102", likedIds(store.parseThemeList(store.readFile(ctx, ThemeCacheStore.likedListName))));

        store.removeLikedTheme(ctx, theme("103"));
        assertEquals("101 102", likedIds(store.parseThemeList(store.readFile(ctx, ThemeCacheStore.likedListName))));
        String key = MyApplication.sessionKey;
        assertEquals(true, key.contains("[101]") && key.contains("[102]") && !key.contains("[103]"));

        MyApplication.sessionKey = null;
        MyApplication.initSessionKey();
        assertEquals("[101][102]", MyApplication.sessionKey);
    }
}
