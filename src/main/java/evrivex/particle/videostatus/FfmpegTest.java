/*
 * Test activity whose only button muxes a fixed video file and a fixed audio file from the app's
 * storage directories into one output file. The click handler calls muxVideoAndAudio, which builds
 * the three paths from StorageUtils and hands them to FfmpegUtils.muxAudioVideo.
 */
package evrivex.particle.videostatus;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import evrivex.particle.videostatus.musicselectior.FfmpegUtils;
import evrivex.particle.videostatus.musicselectior.StorageUtils;

public class FfmpegTest extends AppCompatActivity {



    public void muxVideoAndAudio()
    {
        // Input file paths are kept in locals; the shared StorageUtils path fields are left as they are.
        String videoPath = StorageUtils.getAppDir() + File.separator + "invideo.mp4";
        String audioPath = StorageUtils.getAudioDir() + File.separator + "aud_out.m4a";

        String retFileName = StorageUtils.getAppDir() + File.separator + "tmp_vid_out.mp4";

        // The arguments go audio first, then video, then output, and the activity is passed as the
        // Context.
        FfmpegUtils.muxAudioVideo(audioPath, videoPath, retFileName, this);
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
