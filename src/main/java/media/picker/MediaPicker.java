package media.picker;

import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import broadcast.actions.BroadcastActions;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.gallery.ImgGallery;
import evrivex.particle.videostatus.gallery.PicturesFragment;
import evrivex.particle.videostatus.musicselectior.AllMusicEntryActivity;
import evrivex.particle.videostatus.musicselectior.AudioTypeModifier;
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.musicselectior.StorageUtils;

/**
 * The editor's photo and music pickers, reached from AndroidUnityBridge (OpenGallery, cleanGallery,
 * OpenAudio, playDefaultAud). The pickers are opened "from the editor", so their results go back to
 * Unity.
 */
public class MediaPicker {

    /**
     * Drops the photos picked so far, so the next gallery visit starts empty.
     */
    public static void clearGallery() {
        PicturesFragment.selectedPaths.clear();
        PicturesFragment.savedSelectedPaths.clear();
    }

    public static void openGalleryPicker(UnityPlayerChild unityChild) {
        Intent intent = new Intent(unityChild, ImgGallery.class);
        intent.putExtra("IsFromEditorUsrClc", true);
        unityChild.startActivity(intent);
    }

    public static void openAudioPicker(UnityPlayerChild unityChild) {
        Intent intent = new Intent(unityChild, AllMusicEntryActivity.class);
        intent.putExtra("IsFromEditorUsrClc", true);
        unityChild.startActivity(intent);
    }

    /**
     * Copies the built-in track number index from the assets into the audio folder and hands it
     * to Unity the way a cut song is handed over: musicOff, then ReceiveAudio "path?seconds".
     */
    public static void playDefaultAudio(int index, UnityPlayerChild unityChild) {
        new AudioTypeModifier().copyAssets(index, unityChild);
        String audioPath = StorageUtils.getAudioDir() + File.separator + BroadcastActions.excludedNames[index];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String sec = "0";
        try {
            retriever.setDataSource(audioPath);
            sec = AudioTypeModifier.toSeconds(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UnityPlayer.UnitySendMessage("Effect_Controller", "musicOff", "");
        UnityPlayer.UnitySendMessage("Effect_Controller", "ReceiveAudio", audioPath + "?" + sec);
        MyApplication.lastAudioPath = audioPath;
    }
}
