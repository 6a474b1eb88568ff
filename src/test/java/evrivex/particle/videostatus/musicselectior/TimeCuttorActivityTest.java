package evrivex.particle.videostatus.musicselectior;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.MediaStoreHost;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.cropping.BitsCropActivity;
import server.ContentServer;

/** The cutter's Next: ffmpeg trims the chosen range and the result goes to the engine. */
@RunWith(RobolectricTestRunner.class)
public class TimeCuttorActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void host() {
        MediaStoreHost.register();
        MusicHost.playersReadRealFiles();
        UnityPlayer.sentMessages.clear();
        FirebaseAnalytics.logged.clear();
    }

    /** From the crop screen's music step: the local song chosen, the cutter shown. */
    static TimeCuttorActivity cutterFromCrop() throws Exception {
        MusicHost.editor();
        BitsCropActivity crop = Robolectric.buildActivity(BitsCropActivity.class).create().get();
        crop.openMusicSelect();
        AllMusicEntryActivity picker = MusicHost.next(crop, AllMusicEntryActivity.class);
        MusicSelectFragment local = MusicHost.localTab(picker);
        MusicHost.row(local.getView().findViewById(R.id.recycler_view), 0).findViewById(R.id.rl_song_main).performClick();
        local.playerViews.selectButton.performClick();
        return MusicHost.next(picker, TimeCuttorActivity.class);
    }

    static List<String> sent() {
        List<String> calls = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) {
            calls.add(m[0] + "." + m[1] + "(" + m[2] + ")");
        }
        return calls;
    }

    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (Object[] e : FirebaseAnalytics.logged) {
            names.add(String.valueOf(e[0]));
        }
        return names;
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void nextCutsTheFirstMinuteAndHandsItToTheEditor() throws Exception {
        MusicHost.deviceSong("long_walk.mp3", "Long Walk", 75, true);
        BitsCropActivity.croppedPaths = new ArrayList<>(Arrays.asList("/crop/a.jpg", "/crop/b.jpg"));
        TimeCuttorActivity cutter = cutterFromCrop();
        assertEquals(0, cutter.rangeSeekbar.getSelectedMinValue().intValue());
        assertEquals(60, cutter.rangeSeekbar.getSelectedMaxValue().intValue());

        cutter.findViewById(R.id.tv_cut_next).performClick();
        MusicHost.waitFor(cutter::isFinishing);
        String out = StorageUtils.getAudioDir() + "/temp_aud_out.mp3";
        assertEquals(60, MusicHost.durationMs(out) / 1000);
        assertEquals(Arrays.asList("Effect_Controller.musicOff()", "Effect_Controller.ReceiveAudio(" + out + "?60)",
                "Effect_Controller.GetUsrImgsFromGallery(/crop/a.jpg?/crop/b.jpg)"), sent());
        assertEquals(out, MyApplication.lastAudioPath);
        assertEquals("long_walk", StorageUtils.OUTPUT_VIDEO_NAME);
        assertTrue(AllMusicEntryActivity.getInstance().isFinishing());
    }

    @Test
    public void songNameWithoutADotIsKeptWholeAsTheOutputName() throws Exception {
        File song = MusicHost.deviceSong("long_walk.mp3", "Long Walk", 15, true);
        ContentValues name = new ContentValues();
        name.put(MediaStore.Audio.Media.DISPLAY_NAME, "Long Walk");
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                name, MediaStore.Audio.Media.DATA + "=?", new String[]{song.getPath()});
        TimeCuttorActivity cutter = cutterFromCrop();

        cutter.findViewById(R.id.tv_cut_next).performClick();
        MusicHost.waitFor(cutter::isFinishing);
        assertEquals("Long Walk", StorageUtils.OUTPUT_VIDEO_NAME);
    }

    @Test
    public void songThatCannotBeCopiedToMp3IsCutAsWav() throws Exception {
        File song = MusicHost.deviceSong("pcm_song.mp3", "Pcm", 0, true);
        MusicHost.tone(new File(song.getParent(), "pcm_song.wav"), 15).renameTo(song);
        TimeCuttorActivity cutter = cutterFromCrop();

        cutter.findViewById(R.id.tv_cut_next).performClick();
        MusicHost.waitFor(cutter::isFinishing);
        String out = StorageUtils.getAudioDir() + "/temp_aud_out.wav";
        assertFalse(new File(StorageUtils.getAudioDir(), "temp_aud_out.mp3").exists());
        assertEquals("Effect_Controller.ReceiveAudio(" + out + "?15)", sent().get(1));
        assertEquals(out, MyApplication.lastAudioPath);
        assertEquals(Arrays.asList("Failed_Music_Cut_1st_Try", "Success_Music_Cut_2nd_Try"),
                events().subList(events().size() - 2, events().size()));
    }

    @Test
    public void songWithoutSoundIsReportedNotSupported() throws Exception {
        File song = MusicHost.deviceSong("no_sound.mp3", "Silent", 0, true);
        song.getParentFile().mkdirs();
        MusicHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=12:size=64x64", "-f", "mp4", song.getPath());
        TimeCuttorActivity cutter = cutterFromCrop();

        cutter.findViewById(R.id.tv_cut_next).performClick();
        MusicHost.waitFor(() -> events().contains("Failed_Music_Cut_All_Try"));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Audio file Not Supported.\nUse .mp3 file for batter performance.",
                ((TextView) shown.findViewById(R.id.tv_aud_err_msg)).getText().toString());
        assertFalse(cutter.isFinishing());
        assertTrue(sent().isEmpty());
        assertArrayEquals(new String[0], new File(StorageUtils.getAudioDir()).list());
    }
}
