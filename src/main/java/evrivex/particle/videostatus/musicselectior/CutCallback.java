/*
 * Handles the result of one ffmpeg trim started by TimeCuttorActivity.cutAudio. It shows a loading
 * dialog when the run starts. On success it loads the trimmed file into a separate MediaPlayer
 * only to learn its length, and PreparedListener passes that length to the activity's
 * onAudioReady. A failed mp3 cut deletes the partial output and calls cutAudio(true), which starts
 * a new run with a new callback whose wav flag is set. A failed wav cut shows an error dialog
 * instead, and failures are reported to Analytics and Crashlytics.
 */
package evrivex.particle.videostatus.musicselectior;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import evrivex.particle.videostatus.LogUtil;

class CutCallback implements FFmpegExecuteResponseHandler {

    /**
     * Activity that started the cut; its dialogs, analytics, cutAudio and onAudioReady are all
     * reached through this field.
     */
    final TimeCuttorActivity timeCuttor;

    final String outputPath;
    /**
     * True when this run is the wav retry. It decides whether onFailure retries or gives up, and
     * whether a success is logged as a second-try success.
     */
    final boolean wav;
    /**
     * cutAudio passes the input file path here, and it is sent as MusicName in the analytics
     * bundles.
     */
    final String songName;

    /**
     * Guards onSuccess so the duration probe, and with it onAudioReady, runs at most once for this
     * callback.
     */
    boolean started;

    CutCallback(TimeCuttorActivity timeCuttor, String outputPath, boolean wav, String songName) {
        this.timeCuttor = timeCuttor;
        this.outputPath = outputPath;
        this.wav = wav;
        this.songName = songName;
        this.started = false;
    }

    @Override
    public void onFailure(String message) {

        LogUtil.logDebug("ACAC", "onFailure() called");
        LogUtil.logDebug("ACAC", "Message : " + message);

        // Removes any partial output at the fixed path before the retry or the error dialog.
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }

        if (!this.wav) {
            Bundle bundle = new Bundle();
            bundle.putString("MusicName", songName);
            bundle.putString("DeviceInfo", timeCuttor.getDeviceInfo());
            this.timeCuttor.analytics.logEvent("Failed_Music_Cut_1st_Try", bundle);
            FirebaseCrashlytics.getInstance().recordException(new Exception("Failed_1st_Cut_LOG: " + message));

            // Dismissed before retrying because the retry's onStart creates a new dialog into the
            // same field.
            if (timeCuttor.loadingDialog != null && timeCuttor.loadingDialog.isShowing()) {
                timeCuttor.loadingDialog.dismiss();
            }

            // retry the cut as wav
            timeCuttor.cutAudio(true);

            LogUtil.logDebug("ACAC", "onFailure() saveRingtone() attempt 2 running");

        } else {
            if (timeCuttor.loadingDialog != null)
                if (timeCuttor.loadingDialog.isShowing()) {
                    timeCuttor.loadingDialog.dismiss();
                }
            // Stored in errorDialog because the dialog's OK button dismisses through that field.
            timeCuttor.errorDialog = timeCuttor.createErrorDialog("Audio file Not Supported.\nUse .mp3 file for batter performance.", false);
            timeCuttor.errorDialog.show();

            this.timeCuttor.analytics.logEvent("Failed_Music_Cut_All_Try", null);
            FirebaseCrashlytics.getInstance().recordException(new Exception("Failed_All_Cut_LOG: " + message));

        }
    }

    @Override
    public void onProgress(String message) {

    }

    @Override
    public void onStart() {

        this.timeCuttor.loadingDialog = this.timeCuttor.createLoadingDialog("Please Wait ...", false);
        this.timeCuttor.loadingDialog.show();
    }

    @Override
    public void onSuccess(String message) {

        if (started) {
            return;
        }
        started = true;

        // This player only measures the trimmed file; PreparedListener releases it once the
        // duration is read.
        final MediaPlayer mp1 = new MediaPlayer();
        // API 21 and up takes AudioAttributes; older releases fall back to the legacy stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioattributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            mp1.setAudioAttributes(audioattributes);
        } else {
            mp1.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        try {
            mp1.setOnPreparedListener(new PreparedListener(this));
            mp1.setDataSource(this.timeCuttor, Uri.fromFile(new File(outputPath)));
            // Preparation is asynchronous, so onAudioReady is reached later from PreparedListener
            // and not from this method.
            mp1.prepareAsync();

            if (CutCallback.this.wav) {
                Bundle bundle = new Bundle();
                bundle.putString("MusicName", this.songName);
                bundle.putString("DeviceInfo", this.timeCuttor.getDeviceInfo());
                this.timeCuttor.analytics.logEvent("Success_Music_Cut_2nd_Try", bundle);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {

    }
}
