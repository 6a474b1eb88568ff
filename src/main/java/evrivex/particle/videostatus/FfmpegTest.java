package evrivex.particle.videostatus;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import evrivex.particle.videostatus.musicselectior.FfmpegUtils;
import evrivex.particle.videostatus.musicselectior.StorageUtils;

/**
 * Test screen with one button that muxes fixed-name audio and video files.
 */
public class FfmpegTest extends AppCompatActivity {



    public void muxVideoAndAudio()
    {
        // Overwrites public static PathConfig fields, so later readers of CACHE_DIR_PATH and
        // EXPORT_DIR_PATH get these file paths.
        StorageUtils.CACHE_DIR_PATH = StorageUtils.getAppDir() + File.separator + "invideo.mp4";
        StorageUtils.EXPORT_DIR_PATH = StorageUtils.getAudioDir() + File.separator + "aud_out.m4a";

        String retFileName = StorageUtils.getAppDir() + File.separator + "tmp_vid_out.mp4";

        // Arguments go audio first, then video, then output.
        FfmpegUtils.muxAudioVideo(StorageUtils.EXPORT_DIR_PATH, StorageUtils.CACHE_DIR_PATH, retFileName, this);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffmpeg_test);



        findViewById(R.id.btn_mux).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                muxVideoAndAudio();

            }
        });

    }
}
