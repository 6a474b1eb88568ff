package evrivex.particle.videostatus.videoplayer;

import static evrivex.particle.videostatus.MediaFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.MediaFixtures;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SocialVideoPlayerActivityTest {
    File folder;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppLaunch.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaFixtures.playersReadRealFiles();
        folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    /** The player as the social lists' "Watch" opens it (VideoListAdapter: vid_path, vid_name). */
    static SocialVideoPlayerActivity watch(File clip) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialVideoPlayerActivity.class)
                .putExtra("vid_path", clip.getPath()).putExtra("vid_name", clip.getName());
        SocialVideoPlayerActivity s = Robolectric.buildActivity(SocialVideoPlayerActivity.class, intent).setup().get();
        MediaFixtures.surfaceCreated(s.surfaceView);
        MediaFixtures.reportVideoSize(s.mediaPlayer, s, clip);
        return s;
    }

    /** The controls' MP3 button opens the file-name dialog; OK with the given name. */
    static void saveAs(SocialVideoPlayerActivity s, String name) {
        MediaFixtures.find(s.controls, v -> v instanceof TextView && "MP3".contentEquals(((TextView) v).getText())).performClick();
        assertTrue(s.saveDialog.isShowing());
        if (name != null) ((EditText) s.saveDialog.findViewById(R.id.et_aud_file_name)).setText(name);
        s.saveDialog.findViewById(R.id.btn_ok_vto_a).performClick();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void statusVideoPlaysAndItsSoundIsSavedAsMp3() throws Exception {
        File clip = MediaFixtures.mp4(folder, "Status-42.mp4", 240, 320, true);
        SocialVideoPlayerActivity s = watch(clip);
        assertTrue(s.isPlaying());
        assertEquals(View.VISIBLE, s.controls.getVisibility());
        // portrait video in the portrait box: full height, 3:4
        View box = s.findViewById(R.id.video_container);
        assertEquals(box.getHeight(), s.surfaceView.getLayoutParams().height);
        assertEquals(box.getHeight() * 3 / 4, s.surfaceView.getLayoutParams().width);

        saveAs(s, null);
        waitFor(() -> "Converted Successfully!".equals(ShadowToast.getTextOfLatestToast()), 20000);
        File mp3 = new File(StorageUtils.getVideoToMp3Dir(), "Status-42.mp3");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "JingleBit/VideoToMp3/Status-42.mp3"), mp3);
        assertEquals("mp3", MediaFixtures.probe(mp3, "a:0", "stream=codec_name"));
        assertFalse(s.progressDialog.isShowing());
    }

    @Test
    public void badNamesAndSilentVideosAreRefused() throws Exception {
        SocialVideoPlayerActivity s = watch(MediaFixtures.mp4(folder, "Mute.mp4", 320, 240, false));
        saveAs(s, "");
        assertEquals("File name can't be empty", ShadowToast.getTextOfLatestToast());
        s.saveDialog.dismiss();
        saveAs(s, "a?b");
        assertEquals("File name is not valid!", ShadowToast.getTextOfLatestToast());
        s.saveDialog.dismiss();

        saveAs(s, "Mute");
        waitFor(() -> "Conversion Failed!".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(new File(StorageUtils.getVideoToMp3Dir(), "Mute.mp3").exists());
    }
}
