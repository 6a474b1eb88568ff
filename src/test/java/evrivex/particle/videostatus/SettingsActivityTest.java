package evrivex.particle.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import server.ContentServer;

/** The settings screen, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void shareRatePrivacyFeedbackAndVersion() throws Exception {
        AppLaunch.newProcess();
        AppLaunch.tourSeen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Host part, as on a device from the start: the shared Pictures folder exists and lies in
        // external storage (Robolectric keeps the public folders apart from its external storage
        // directory).
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        android.app.Activity menu = AppLaunch.startToMenu();
        menu.findViewById(R.id.rl_my_settings).performClick();
        SettingsActivity settings = AppLaunch.start(shadowOf(menu).getNextStartedActivity());
        assertEquals("App Version : 1.9", ((TextView) settings.findViewById(R.id.tv_app_version)).getText().toString());

        settings.findViewById(R.id.rl_settings_share_app).performClick();
        Intent share = (Intent) shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://evrivex.particle.videostatus.fileprovider/pictures/SampleBitShare.png", image.toString());
        assertTrue(new File(pictures, "SampleBitShare.png").length() > 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=evrivex.particle.videostatus"));

        settings.findViewById(R.id.rl_settings_rate_us).performClick();
        assertEquals("market://details?id=evrivex.particle.videostatus", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.rl_settings_pp).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("https://docs.google.com/"));
        settings.findViewById(R.id.rl_settings_fb).performClick();
        Intent mail = (Intent) shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
