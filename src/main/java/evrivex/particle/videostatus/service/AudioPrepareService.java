package evrivex.particle.videostatus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.io.File;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.musicselectior.StorageUtils;

/**
 * Started service that clears the previous audio output file each time it is started.
 */
public class AudioPrepareService extends Service{
    String outputFileName = "aud_out";
    String outputPath;



    /**
     * Binding gives clients no interface, because onBind always returns null.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        String startTime = intent.getStringExtra("start_time");
        String endTime = intent.getStringExtra("end_time");
        String inputPath = intent.getStringExtra("input_file_path");

        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.logDebug("SER", "Service Created");
    }

    @Override
    public void onDestroy() {
        LogUtil.logDebug("SER", "Service Stopped");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.logDebug("SER", "Service Started");

        // The path is the audio directory plus "aud_out.mp3". It is also stored in
        // StorageUtils.PREPARED_AUDIO_PATH so other code reads the same location.
        outputPath = StorageUtils.getAudioDir() + File.separator + outputFileName.toString() + ".mp3";
        StorageUtils.PREPARED_AUDIO_PATH = outputPath;
        // Remove any output left over from a previous run
        File f = new File(outputPath);
        if (f.exists()) {
            f.delete();
        }
    }



}
