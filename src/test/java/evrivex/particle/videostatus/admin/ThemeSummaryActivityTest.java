package evrivex.particle.videostatus.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.onlineTheme.AdminScreens;
import evrivex.particle.videostatus.onlineTheme.ThemeFolders;
import server.ContentServer;

/** Nothing in the app starts this admin screen; it is started with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSummaryActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void summaryListsServerCategoriesCopiesTheChosenIdAndPreviews() throws Exception {
        AdminScreens.launcher();
        ThemeFolders.isCacheEnabled = true;
        String preview = "{\"rootObject\":{\"previewSetting\":{}}}";
        Intent intent = new Intent().putExtra("live_thm", true).putExtra("theme_name", "Pink_Hearts")
                .putExtra("prw_setting", preview).putExtra("content_data", "themedata/theme_101.json");
        ThemeSummaryActivity summary = Robolectric.buildActivity(ThemeSummaryActivity.class, intent).setup().get();
        assertEquals("Pink Hearts", ((EditText) summary.findViewById(R.id.et_liv_thm_name)).getText().toString());
        Spinner categories = summary.findViewById(R.id.spn_thm_cat);
        AdminScreens.waitFor(() -> categories.getAdapter() != null);
        assertEquals("Lyrical", categories.getAdapter().getItem(1));
        categories.setSelection(1);
        AdminScreens.waitFor(() -> true);
        summary.findViewById(R.id.btn_copy_cat_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) summary.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        summary.findViewById(R.id.btn_prw).performClick();
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("commuBridge/JsonReceiver/" + preview, sent[0] + "/" + sent[1] + "/" + sent[2]);
        assertTrue(summary.isFinishing());
    }
}
