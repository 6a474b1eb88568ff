package media.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.AndroidUnityBridge;
import evrivex.particle.videostatus.musicselectior.MusicHost;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import server.ContentServer;

/** The engine's built-in tracks: playDefaultAud copies the asset once and hands it over. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void defaultTrackIsCopiedOnceAndSentToTheEngine() throws Exception {
        MusicHost.editor();
        File asset = new File("src/main/assets/default_music_1.mp3");
        File copy = new File(StorageUtils.getAudioDir(), "default_music_1.mp3");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(copy.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(MusicHost.durationMs(asset.getPath())));
        UnityPlayer.sentMessages.clear();

        AndroidUnityBridge.playDefaultAud(1);
        assertArrayEquals(Files.readAllBytes(asset.toPath()), Files.readAllBytes(copy.toPath()));
        assertArrayEquals(new String[]{"Effect_Controller", "musicOff", ""}, UnityPlayer.sentMessages.get(0));
        assertArrayEquals(new String[]{"Effect_Controller", "ReceiveAudio", copy.getPath() + "?2"}, UnityPlayer.sentMessages.get(1));
        assertEquals(copy.getPath(), MyApplication.lastAudioPath);

        // A copy already there is kept.
        Files.write(copy.toPath(), new byte[]{1, 2, 3});
        AndroidUnityBridge.playDefaultAud(1);
        assertEquals(3, copy.length());
    }
}
