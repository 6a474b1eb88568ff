package evrivex.particle.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.videoplayer.VideoPlayerActivity;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class VideoExportTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg"; cmd[1] = "-nostdin"; cmd[2] = "-loglevel"; cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
    }

    /** Runs the main looper until the editor starts an activity, or fails after 60 s. */
    static Intent awaitStarted(UnityPlayerChild editor) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(editor).getNextStartedActivity();
            if (next != null) return next;
            idleBriefly();
        }
        throw new AssertionError("no activity started");
    }

    static void onEngineThread(Runnable call) throws Exception {
        Thread t = new Thread(call, "UnityMain");
        t.start();
        t.join();
    }

    static UnityPlayerChild launchWithStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityPlayerChild editor = Robolectric.buildActivity(UnityPlayerChild.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AndroidUnityBridge.unityChild = null;
        return editor;
    }

    static void idleBriefly() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void exportSavesVideoAndOpensPlayerTwice() throws Exception {
        UnityPlayerChild editor = launchWithStorage();
        File song = new File(StorageUtils.getAppDir(), "song.mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-b:a", "64k", song.getPath());
        MyApplication.lastAudioPath = song.getPath();
        StorageUtils.OUTPUT_VIDEO_NAME = "Love: Theme";

        // First export: the recording ends before the audio is ready, so the audio callback merges.
        // Second export: the audio is ready first, so VideoRecordingComplete merges.
        for (int run = 0; run < 2; run++) {
            onEngineThread(() -> AndroidUnityBridge.Unity_Start_Recording("/unity/cache/v.mp4"));
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2",
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", StorageUtils.getTmpVideoDir() + "/v.mp4");
            for (int i = 0; run == 1 && !MyApplication.adsEnabled && i < 400; i++) idleBriefly();
            onEngineThread(AndroidUnityBridge::VideoRecordingComplete);
            Intent next = awaitStarted(editor);
            assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("is_new", false));
            File saved = new File(next.getStringExtra("vid_path"));
            assertTrue(saved.getName(), saved.getName().matches("Love Theme-JingleBit-[0-9-]+particle\\.mp4"));
            List<String> handlers = new ArrayList<>();
            for (Track t : MovieCreator.build(saved.getPath()).getTracks()) handlers.add(t.getHandler());
            assertEquals(List.of("vide", "soun"), handlers);
            assertFalse(new File(saved.getPath().replace("particle.mp4", ".mp4")).exists());
            assertFalse(editor.progressDialog.isShowing());
            new File(StorageUtils.getTmpVideoDir() + "/v.mp4").delete();
            Thread.sleep(1000); // the saved name has whole seconds
        }
        idleBriefly();
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void recordingMissingFromTheEngineFolderIsReportedAndNoPlayerOpens() throws Exception {
        UnityPlayerChild editor = launchWithStorage();
        File song = new File(StorageUtils.getAppDir(), "song.mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=duration=1", song.getPath());
        MyApplication.lastAudioPath = song.getPath();
        FirebaseCrashlytics.recorded.clear();
        onEngineThread(() -> AndroidUnityBridge.Unity_Start_Recording("/unity/cache/none.mp4"));
        onEngineThread(AndroidUnityBridge::VideoRecordingComplete);
        long end = System.currentTimeMillis() + 20000;
        while (FirebaseCrashlytics.recorded.isEmpty() && System.currentTimeMillis() < end) idleBriefly();
        assertTrue(FirebaseCrashlytics.recorded.get(0).toString().contains("Failed_MP4_Parser_MovieCreator_LOG"));
        idleBriefly();
        assertFalse(editor.progressDialog.isShowing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
