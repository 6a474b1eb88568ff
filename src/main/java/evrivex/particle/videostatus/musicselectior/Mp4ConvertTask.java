/*
 * Replaces the audio of an MP4 video with an AAC track, then runs an FFmpeg pass on the result.
 * doInBackground stores three paths and starts repairTask on a new thread. repairTask keeps the
 * video's non-sound tracks, adds the AAC track cut to the video's length by cropTrack, and writes
 * the muxed file. It then runs an FFmpeg copy-cut on the UI thread into a sibling file. The
 * activity's progress dialog is closed on failure or success, and the final file goes to
 * activity.onVideoCreated.
 */
package evrivex.particle.videostatus.musicselectior;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import evrivex.particle.videostatus.UnityPlayerChild;

public class Mp4ConvertTask extends AsyncTask<String, String, String> {
    UnityPlayerChild activity;
    /**
     * Filled from the task arguments in doInBackground and read later by repairTask on its own
     * thread: audio source, video to re-audio, intermediate output.
     */
    String sourcePath, inputPath, outputPath;

    public Mp4ConvertTask(UnityPlayerChild activity) {
        this.activity = activity;
    }

    @Override
    public String doInBackground(String... strings) {
        sourcePath = strings[0];
        inputPath = strings[1];
        outputPath = strings[2];
        if (strings.length == 4) {
            String phEd = strings[3];
        }
        Log.d("resp", sourcePath + "----" + inputPath + "-----" + outputPath);
        // The work runs on a separate thread and this method returns null at once, so
        // onPostExecute does not mark completion; dismissProgress and onVideoCreated signal it
        // instead.
        Thread thread = new Thread(repairTask);
        thread.start();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    /**
     * Trims trackAudio to the length of the video at ipPath by walking the audio sample durations
     * for the first and last sample that start within 0 to that length; on an IOException the
     * untrimmed track is returned.
     */
    public Track cropTrack(String ipPath, Track trackAudio) {
        try {
            com.coremedia.iso.IsoFile videoMp4 = new com.coremedia.iso.IsoFile(ipPath);
            // Seconds are the movie header duration over its timescale, e.g. 300000 / 30000 gives
            // 10.0.
            double lengthInSeconds = (double) (videoMp4.getMovieBox().getMovieHeaderBox().getDuration()) / videoMp4.getMovieBox().getMovieHeaderBox().getTimescale();
            double cumulatedDuration = -1.0;
            double from = 0.0;
            double to = lengthInSeconds;
            double current = 0.0;
            long audioFrom = -1;
            long audioTo = -1;
            long sampleNo = 0;
            for (int i = 0; i < trackAudio.getSampleDurations().length; i++) {
                long delta = trackAudio.getSampleDurations()[i];
                // current is the start time of sample i in seconds; because cumulatedDuration
                // starts at -1, sample 0 (start 0.0) passes the from check, so audioFrom is 0.
                // audioTo ends on the last sample starting at or before to: with 1024-tick samples
                // at timescale 44100 and a 10 s video, sample 430 starts near 9.985 s and sample
                // 431 near 10.008 s, so audioTo is 430.
                if (current > cumulatedDuration && current <= from) {
                    audioFrom = sampleNo;
                }
                if (current > cumulatedDuration && current <= to) {
                    audioTo = sampleNo;
                }
                cumulatedDuration = current;
                current += (double) delta / (double) trackAudio.getTrackMetaData().getTimescale();
                sampleNo++;
            }

            CroppedTrack at2 = new CroppedTrack(trackAudio, audioFrom, audioTo);
            videoMp4.close();
            return at2;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return trackAudio;
    }

    /** Sends the activity's keyGone message, which closes the progress dialog. */
    private void dismissProgress() {
        Bundle bundle = new Bundle();
        bundle.putString(activity.keyGone, "gone");
        Message msg = activity.uiHandler.obtainMessage();
        msg.setData(bundle);
        activity.uiHandler.sendMessage(msg);
    }

    /**
     * Closes c when present; a close failure is only printed, so one failing close in repairTask's
     * finally block does not skip the rest.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Runnable repairTask = new Runnable() {
        @Override
        public void run() {
            FileDataSourceImpl videoSource = null;
            FileDataSourceImpl audioSource = null;
            FileOutputStream fos = null;
            try {
                videoSource = new FileDataSourceImpl(inputPath);
                Movie movie = MovieCreator.build(videoSource);
                List<Track> tracks = new ArrayList<Track>();
                for (Track t : movie.getTracks()) {
                    // Tracks with handler "soun", the MP4 sound handler type, are dropped, so the
                    // original audio is replaced by the single AAC track added below.
                    if ("soun".equals(t.getHandler())) {

                    } else {
                        tracks.add(t);
                    }
                }
                audioSource = new FileDataSourceImpl(sourcePath);
                Track audioTrack = new com.googlecode.mp4parser.authoring.tracks.AACTrackImpl(audioSource);
                audioTrack = cropTrack(inputPath, audioTrack);
                tracks.add(audioTrack);
                movie.setTracks(tracks);
                Container out = new DefaultMp4Builder().build(movie);
                fos = new FileOutputStream(new File(outputPath));
                FileChannel chanl = fos.getChannel();
                out.writeContainer(chanl);
                chanl.close();

                // The FFmpeg pass reads the file just written, so it is queued only after
                // writeContainer has returned and the channel is closed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FfmpegUtils.CopyCutBuilder builder = new FfmpegUtils.CopyCutBuilder(activity);
                        builder.setInputPath(outputPath);
                        // The final name inserts "particle" before every ".mp4" in the path, e.g.
                        // /v/clip.mp4 becomes /v/clipparticle.mp4.
                        builder.setOutputPath(outputPath.replace(".mp4", "particle.mp4"));
                        builder.setCallback(new com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onProgress(String message) {
                            }

                            @Override
                            public void onFailure(String message) {
                                FirebaseCrashlytics.getInstance().
                                        recordException(new Exception("Failed_Video_Repair_LOG: " + message));
                                dismissProgress();
                            }

                            // Makes onSuccess act at most once, so the dismiss, reset, delete and
                            // onVideoCreated call are not repeated if success is reported again.
                            boolean finished = false;

                            @Override
                            public void onSuccess(String message) {
                                if(finished) return;
                                finished = true;
                                dismissProgress();

                                broadcast.BroadcastUtils.reset();

                                // The intermediate file at outputPath is removed once FFmpeg has
                                // written the renamed copy; only that copy is passed to the
                                // activity.
                                File outputVideo = new File(outputPath);
                                if (outputVideo.exists()) {
                                    outputVideo.delete();
                                }
                                activity.onVideoCreated(outputPath.replace(".mp4", "particle.mp4"));

                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                        builder.execute4();
                    }
                });

            } catch (IOException e) {
                // Only IOException is caught. It is logged and reported, and the progress dialog is
                // closed; no video is reported.
                e.printStackTrace();
                Log.d("MP4 Parser", e.toString());
                FirebaseCrashlytics.getInstance().
                        recordException(new Exception("Failed_MP4_Parser_MovieCreator_LOG: " + e.toString()));
                dismissProgress();

            } finally {
                // Runs as soon as the UI Runnable is queued; the output file is already complete,
                // and the FFmpeg pass opens it by path rather than through fos.
                closeQuietly(fos);
                closeQuietly(audioSource);
                closeQuietly(videoSource);
            }
        }
    };
}
