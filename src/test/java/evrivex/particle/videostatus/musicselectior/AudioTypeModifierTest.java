package evrivex.particle.videostatus.musicselectior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.AndroidUnityBridge;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.videoplayer.VideoPlayerActivity;
import server.ContentServer;

/** Export: the cut song becomes AAC and is merged into the engine's recording. */
@RunWith(RobolectricTestRunner.class)
public class AudioTypeModifierTest {

    private UnityPlayerChild editor;
    private File song;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** The editor with a cut song handed over (as TimeCuttorActivity leaves it). */
    @Before
    public void editorWithCutSong() throws Exception {
        MusicHost.playersReadRealFiles();
        editor = MusicHost.editor();
        song = MusicHost.tone(new File(StorageUtils.getAudioDir(), "temp_aud_out.mp3"), 12);
        MyApplication.lastAudioPath = song.getPath();
        StorageUtils.OUTPUT_VIDEO_NAME = "long_walk";
    }

    /** What the engine writes while recording: 4 s of video with its own sound track. */
    static void record(String path) throws Exception {
        MusicHost.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=frequency=1000:duration=4", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", path);
    }

    /** The exported file the editor hands to the video player. */
    File exported() throws InterruptedException {
        MusicHost.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent player = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        return new File(player.getStringExtra("vid_path"));
    }

    static String streams(File file) throws Exception {
        return MusicHost.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name",
                "-of", "csv=p=0", file.getPath()).trim();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void recordingGetsTheSongAsItsOnlySoundAndReachesThePlayer() throws Exception {
        AndroidUnityBridge.Unity_Start_Recording("/engine/rec_1.mp4");
        File aac = new File(StorageUtils.getAudioDir(), "aud_out.aac");
        MusicHost.waitFor(() -> MyApplication.adsEnabled);
        assertEquals("aac,audio", streams(aac));
        assertEquals(12, Math.round(MusicHost.durationMs(aac.getPath()) / 1000.0));

        record(StorageUtils.CAPTURE_VIDEO_PATH);
        AndroidUnityBridge.VideoRecordingComplete();
        File video = exported();
        assertTrue(video.getName().matches("long_walk-JingleBit-[0-9-]+particle\\.mp4"));
        assertEquals(StorageUtils.getAppDir(), video.getParent());
        assertEquals("h264,video\naac,audio", streams(video));
        assertEquals(4, MusicHost.durationMs(video.getPath()) / 1000);
        assertFalse(new File(StorageUtils.MERGED_VIDEO_PATH).exists());
        assertTrue(FirebaseAnalytics.logged.stream().anyMatch(e -> "Video_Created".equals(e[0])));
        assertFalse(MyApplication.adsEnabled || MyApplication.launchAdEnabled || MyApplication.interstitialEnabled);
    }
}
