package evrivex.socialvideo.ui;

import static evrivex.socialvideo.ui.SocialTestSupport.idle;
import static evrivex.socialvideo.ui.SocialTestSupport.openFromMainMenu;
import static evrivex.socialvideo.ui.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.musicselectior.MyApplication;

/** With the ad config on and every ad unfilled, back leaves each saver screen at once. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensExitTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SocialTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        SocialTestSupport.prepareDevice();
        SocialTestSupport.registerMediaStore();
        FirebaseAnalytics.logged.clear();
        waitFor(() -> MyApplication.getInstance().getAdConfig() != null, "the ad config");
    }

    private static Object lastEvent() {
        return FirebaseAnalytics.logged.get(FirebaseAnalytics.logged.size() - 1)[0];
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void backLeavesEachScreenWithoutAds() {
        InstaFbDownloadActivity insta = openFromMainMenu(R.id.rl_insta_saver, InstaFbDownloadActivity.class);
        idle();
        assertEquals(1, insta.socialExitAdState);
        insta.onBackPressed();
        assertTrue(insta.isFinishing());
        assertEquals(UnityPlayerChild.class.getName(), shadowOf(insta).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ExitFrom_SocialMedia", lastEvent());

        WhatsappSaverActivity saver = openFromMainMenu(R.id.rl_whatsapp_saver, WhatsappSaverActivity.class);
        idle();
        assertEquals(1, saver.socialExitAdActive);
        saver.onBackPressed();
        assertTrue(saver.isFinishing());
        assertEquals("ExitFrom_WhatsAppSaver", lastEvent());

        LocalVideoGalleryActivity gallery = openFromMainMenu(R.id.rl_vid_to_aud, LocalVideoGalleryActivity.class);
        idle();
        assertEquals(1, gallery.socialExitAdFlag);
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals("ExitFrom_VideoGallery", lastEvent());
    }
}
