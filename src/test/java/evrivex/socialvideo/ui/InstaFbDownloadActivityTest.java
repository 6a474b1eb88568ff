package evrivex.socialvideo.ui;

import static evrivex.socialvideo.ui.SocialTestSupport.fetch;
import static evrivex.socialvideo.ui.SocialTestSupport.idle;
import static evrivex.socialvideo.ui.SocialTestSupport.openFromMainMenu;
import static evrivex.socialvideo.ui.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.constants.Constants;
import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;

@RunWith(RobolectricTestRunner.class)
public class InstaFbDownloadActivityTest {
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = SocialTestSupport.startServer();
    }

    @Before
    public void setUp() {
        SocialTestSupport.prepareDevice();
        FirebaseAnalytics.logged.clear();
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static void download(InstaFbDownloadActivity activity, String link) {
        ((EditText) activity.findViewById(R.id.et_video_link)).setText(link);
        activity.findViewById(R.id.btn_download_video).performClick();
        idle();
    }

    private static boolean logged(String event) {
        for (Object[] e : FirebaseAnalytics.logged) {
            if (event.equals(e[0])) {
                return true;
            }
        }
        return false;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void instagramLinkIsDownloadedIntoInstaFbFolder() throws Exception {
        InstaFbDownloadActivity activity = openFromMainMenu(R.id.rl_insta_saver, InstaFbDownloadActivity.class);
        download(activity, base + "www.instagram.com/p/clip1/");
        waitFor(() -> downloads().getRequestCount() == 1, "the download request");

        DownloadManager.Request request = downloads().getRequest(0);
        Uri video = shadowOf(request).getUri();
        assertEquals(base + "www.instagram.com/v/clip1.mp4", video.toString());
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "JingleBit/SocialVideoDownload/Insta_Fb/Sunset-clip-beach.mp4");
        assertEquals(Uri.fromFile(target), shadowOf(request).getDestination());
        assertEquals("Downloading Start!", ShadowToast.getTextOfLatestToast());

        // The download provider's part: the file appears, then the completion broadcast.
        fetch(video, target);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals(new File("stubs/server/files/www.instagram.com/v/clip1.mp4").length(), target.length());
        assertTrue(logged("Insta_VideoDownload_Complete"));
    }

    @Test
    public void linkRulesAndErrors() throws Exception {
        InstaFbDownloadActivity activity = openFromMainMenu(R.id.rl_insta_saver, InstaFbDownloadActivity.class);

        // Another site is refused before any fetch.
        download(activity, "https://www.youtube.com/watch?v=x");
        assertEquals(Constants.invalidSiteMessage, ShadowToast.getTextOfLatestToast());

        // A post page without og:video, and a missing page, end in the error message.
        download(activity, base + "www.instagram.com/p/noclip/");
        assertEquals(Constants.preparingMessage, ShadowToast.getTextOfLatestToast());
        waitFor(() -> Constants.errorMessage.equals(ShadowToast.getTextOfLatestToast()), "the error message");
        ShadowToast.reset();
        download(activity, base + "www.instagram.com/p/gone/");
        waitFor(() -> Constants.errorMessage.equals(ShadowToast.getTextOfLatestToast()), "the error message");
        assertEquals(0, downloads().getRequestCount());

        // A Facebook video logs its own completion event.
        download(activity, base + "www.facebook.com/videos/watch1/");
        waitFor(() -> downloads().getRequestCount() == 1, "the download request");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertTrue(logged("FB_VideoDownload_Complete"));
        assertFalse(logged("Insta_VideoDownload_Complete"));
    }

    @Test
    public void sharedLinkFillsTheLinkField() {
        String link = base + "www.instagram.com/p/clip1/";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                .setClass(RuntimeEnvironment.getApplication(), InstaFbDownloadActivity.class);
        org.robolectric.android.controller.ActivityController<InstaFbDownloadActivity> controller =
                Robolectric.buildActivity(InstaFbDownloadActivity.class, share).setup();
        idle();
        assertEquals(link, ((EditText) controller.get().findViewById(R.id.et_video_link)).getText().toString());

        // A second share to the running screen (singleTop) replaces the link.
        String second = base + "www.facebook.com/videos/watch1/";
        controller.pause().newIntent(new Intent(share).putExtra(Intent.EXTRA_TEXT, second)).resume();
        idle();
        assertEquals(second, ((EditText) controller.get().findViewById(R.id.et_video_link)).getText().toString());
    }
}
