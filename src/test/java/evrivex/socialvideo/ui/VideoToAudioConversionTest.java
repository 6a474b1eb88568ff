package evrivex.socialvideo.ui;

import static evrivex.socialvideo.ui.SocialTestSupport.chooseOption;
import static evrivex.socialvideo.ui.SocialTestSupport.clickFirstCard;
import static evrivex.socialvideo.ui.SocialTestSupport.idle;
import static evrivex.socialvideo.ui.SocialTestSupport.indexVideo;
import static evrivex.socialvideo.ui.SocialTestSupport.openFromMainMenu;
import static evrivex.socialvideo.ui.SocialTestSupport.video;
import static evrivex.socialvideo.ui.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.R;

/** "Video to Audio" from the saver lists: the file-name dialog, then ffmpeg writes the mp3. */
@RunWith(RobolectricTestRunner.class)
public class VideoToAudioConversionTest {
    private File mp3Dir;

    @BeforeClass
    public static void startServer() throws Exception {
        SocialTestSupport.startServer();
    }

    @Before
    public void setUp() {
        SocialTestSupport.prepareDevice();
        SocialTestSupport.registerMediaStore();
        FirebaseAnalytics.logged.clear();
        mp3Dir = new File(Environment.getExternalStorageDirectory(), "JingleBit/VideoToMp3");
    }

    private static void saveAs(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_aud_file_name)).setText(name);
        dialog.findViewById(R.id.btn_ok_vto_a).performClick();
        idle();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void savedStatusVideoBecomesMp3() throws Exception {
        video(new File(Environment.getExternalStorageDirectory(), "JingleBit/SocialVideoDownload/WappVideo/clip2.mp4"));
        WhatsappSaverActivity saver = openFromMainMenu(R.id.rl_whatsapp_saver, WhatsappSaverActivity.class);
        saver.findViewById(R.id.rb_videos).performClick();
        idle();
        saver.videosFragment.tabLayout.getTabAt(1).select();
        idle();
        clickFirstCard(WhatsappSaverActivityTest.page(saver, WappMediaListFragment.class).recyclerView);
        chooseOption("Video to Audio");
        assertEquals("clip2", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_aud_file_name)).getText().toString());
        saveAs("clip2");

        waitFor(() -> "Converted Successfully!".equals(ShadowToast.getTextOfLatestToast()), "the conversion");
        File mp3 = new File(mp3Dir, "clip2.mp3");
        assertTrue(mp3.length() > 1000);
        byte[] head = Files.readAllBytes(mp3.toPath());
        assertEquals("ID3", new String(head, 0, 3, "ISO-8859-1"));
        assertEquals("ConvertVidToAud_FromList", FirebaseAnalytics.logged.get(FirebaseAnalytics.logged.size() - 1)[0]);
    }

    @Test
    public void fileNameRules() throws Exception {
        indexVideo(video(new File(Environment.getExternalStorageDirectory(), "DCIM/sunset.mp4")), 1000, 1000);
        RecyclerView list = LocalVideoGalleryActivityTest.openGallery();
        clickFirstCard(list);
        chooseOption("Video to Audio");
        Dialog dialog = ShadowDialog.getLatestDialog();

        saveAs("");
        assertEquals("File name can't be empty", ShadowToast.getTextOfLatestToast());
        saveAs("a?b");
        assertEquals("File name is not valid!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // An existing file of that name is replaced.
        mp3Dir.mkdirs();
        Files.write(new File(mp3Dir, "sun.mp3").toPath(), new byte[]{1, 2, 3});
        saveAs("sun");
        assertFalse(dialog.isShowing());
        waitFor(() -> "Converted Successfully!".equals(ShadowToast.getTextOfLatestToast()), "the conversion");
        assertTrue(new File(mp3Dir, "sun.mp3").length() > 1000);
    }

    @Test
    public void unreadableVideoFails() throws Exception {
        File bad = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "JingleBit/SocialVideoDownload/Insta_Fb/bad.mp4");
        bad.getParentFile().mkdirs();
        Files.write(bad.toPath(), "not a video".getBytes("UTF-8"));
        indexVideo(bad, 1000, 1000);
        InstaFbDownloadActivity activity = openFromMainMenu(R.id.rl_insta_saver, InstaFbDownloadActivity.class);
        activity.mainFragment.tabLayout.getTabAt(1).select();
        idle();
        RecyclerView list = null;
        for (androidx.fragment.app.Fragment f : activity.mainFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof InstaVideoListFragment) {
                list = ((InstaVideoListFragment) f).recyclerView;
            }
        }
        clickFirstCard(list);
        chooseOption("Video to Audio");
        saveAs("bad");
        waitFor(() -> "Conversion Failed!".equals(ShadowToast.getTextOfLatestToast()), "the failure message");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
