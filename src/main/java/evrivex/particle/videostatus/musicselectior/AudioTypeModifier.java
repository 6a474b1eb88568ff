/*
 * Converts a chosen audio file to AAC with FFmpeg and reports the conversion's progress to the
 * Unity player activity through messages on its uiHandler. modifyAudioType sets the output path,
 * stores it in StorageUtils.PREPARED_AUDIO_PATH, and starts the job with a callback. onStart reads
 * the input's duration, onProgress turns FFmpeg's "time=" into a percentage of that duration, and
 * onSuccess may go on to merge the prepared audio with the captured video. The other methods are
 * standalone helpers for millisecond conversion, timestamps and copying one bundled asset into the
 * audio directory.
 */
package evrivex.particle.videostatus.musicselectior;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import broadcast.actions.BroadcastActions;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.UnityPlayerChild;

public class AudioTypeModifier {

    public static void modifyAudioType(String inputFilePath)

    {
        LogUtil.logDebug("RRR", "startModifyAudType() called");


        String inputPath = inputFilePath;
        String outputPath;
        // Always the same file name, so each run replaces the previous prepared audio, and later
        // steps find it through PREPARED_AUDIO_PATH.
        outputPath = StorageUtils.getAudioDir() + File.separator + "aud_out.aac";
        StorageUtils.PREPARED_AUDIO_PATH = outputPath;

        // Any leftover output is deleted before the new conversion writes to this path.
        File dest = new File(outputPath);
        if (dest.exists())
            dest.delete();

        final UnityPlayerChild myObj = UnityPlayerChild.getInstance();
        FfmpegUtils.AacConvertBuilder aacBuilder = new FfmpegUtils().new AacConvertBuilder(myObj);

        aacBuilder.setInputPath(inputPath);

        aacBuilder.setOutputPath(outputPath);

        aacBuilder.setCallback(new FFmpegExecuteResponseHandler() {
            // State lives in the anonymous handler, so each conversion gets its own progress,
            // duration and doneRun flag.
            float progress;
            UnityPlayerChild unityObj;
            int vidDurTime; //video duration in milli sec
            boolean doneRun;


            {
                this.vidDurTime = 0;
                this.unityObj = UnityPlayerChild.getInstance();
                this.doneRun = false;
            }

            // progress output: reads the "time=" value and reports it as a percentage
            @Override
            public void onProgress(String message) {
                String progressTime = null;
                // The lookbehind returns the h:m:s value that follows "time=". Lines without one,
                // such as "time=N/A", give null and are ignored.
                String PATTERN = "(?<=time=)\\d+:\\d+:[\\d.]+";
                Pattern compile = Pattern.compile(PATTERN);
                Scanner input = new Scanner(message);
                String findWithinHorizon = input.findWithinHorizon(compile, 0);
                progressTime = findWithinHorizon;
                if (progressTime != null) {

                    String[] vidTimes = progressTime.split(":");

                    // vidDurTime is set only in onStart and only when MediaPlayer could open the
                    // input, so while it is still 0 no progress is sent and the division by zero
                    // is avoided.
                    if (vidDurTime != 0) {


                        // Elapsed seconds are divided by the duration in milliseconds, and the
                        // extra factor of 1000 restores the units; e.g. time=00:00:15.00 with
                        // vidDurTime 60000 gives 15 / 60000 * 100 * 1000 = 25.
                        progress = (float) (Integer.parseInt(vidTimes[0]) * 3600 +
                                Integer.parseInt(vidTimes[1]) * 60 +
                                Float.parseFloat(vidTimes[2])) / vidDurTime * 100 * 1000;


                        LogUtil.logDebug("AVMIX", "=======PROGRESS======== " + String.format(Locale.ENGLISH, "%.02f", progress));
                        // FFmpeg's reported time can run past the measured duration, so the value
                        // is clamped at 100 before it is sent, though the log above shows the raw
                        // value.
                        if (progress >= 100.0F) {

                            progress = 100.0F;
                        }

                        Bundle bundle1 = new Bundle();

                        bundle1.putString(unityObj.keyProgress, String.format(Locale.ENGLISH, "%.02f", progress));
                        Message obtainMessage3 = unityObj.uiHandler.obtainMessage();
                        obtainMessage3.setData(bundle1);
                        unityObj.uiHandler.sendMessage(obtainMessage3);
                    }

                }


            }

            // failure callback
            @Override
            public void onFailure(String message) {
                LogUtil.logDebug("FFMPEG", "SER onFailure() : message = " + message);

            }

            @Override
            public void onSuccess(String message) {
                // doneRun makes the merge and message steps run at most once for this handler,
                // even if onSuccess is called again.
                if (doneRun) {
                    return;
                }
                doneRun = true;
                LogUtil.logDebug("SER", "TypeModifyer Success");
                MyApplication.adsEnabled = true;

                Bundle bundle1 = new Bundle();

                bundle1.putString(unityObj.keyAlmost, "almost");
                Message obtainMessage2 = unityObj.uiHandler.obtainMessage();
                obtainMessage2.setData(bundle1);
                unityObj.uiHandler.sendMessage(obtainMessage2);

                // The merge starts here only when launchAdEnabled is set and interstitialEnabled
                // is not; in every other case this callback just logs and leaves the merge to
                // other code.
                if (MyApplication.launchAdEnabled && !MyApplication.interstitialEnabled) {


                    if (unityObj == null) {

                        unityObj = UnityPlayerChild.getInstance();
                    }

                    if (unityObj != null) {

                        LogUtil.logDebug("CLCL", "MyUnityObj !=null");

                        String timestamp = timestampNow();
                        String outputPathBuild = "JingleBit";
                        LogUtil.logDebug("SNSN", "FileHandler.CurrentOutVideoName = " + StorageUtils.OUTPUT_VIDEO_NAME);


                        if (StorageUtils.OUTPUT_VIDEO_NAME != null) {

                            String mycurrentOutVideoName = StorageUtils.OUTPUT_VIDEO_NAME;
                            // Characters not allowed in file names (\ / : * ? " < > |) are
                            // removed, and the cleaned name is written back; e.g. "My:Clip?"
                            // becomes "MyClip", giving "MyClip-JingleBit-<timestamp>.mp4", while a
                            // null name gives "JingleBit-<timestamp>.mp4".
                            StorageUtils.OUTPUT_VIDEO_NAME = mycurrentOutVideoName.replaceAll("[\\\\/:*?\"<>|]", "");
                            outputPathBuild = StorageUtils.OUTPUT_VIDEO_NAME + "-JingleBit";


                        }


                        // The merged video's path is also stored in MERGED_VIDEO_PATH.
                        final String outputPath = StorageUtils.MERGED_VIDEO_PATH = StorageUtils.getAppDir()
                                + File.separator + outputPathBuild + "-" + timestamp + ".mp4";
                        String audioFilePath = StorageUtils.PREPARED_AUDIO_PATH;
                        String videoFilePath = StorageUtils.CAPTURE_VIDEO_PATH;

                        // The merge takes the AAC just produced and the captured video, and writes
                        // the result to the path stored in MERGED_VIDEO_PATH.
                        FfmpegUtils.extractAudioInBackground(audioFilePath, videoFilePath, outputPath, unityObj);

                    } else {
                        LogUtil.logError("UERR", "MyUnityObj == null");
                    }


                } else {
                    LogUtil.logDebug("SER", "#####");
                    LogUtil.logDebug("SER", "waite for video to complete recording");
                    LogUtil.logDebug("SER", "#####");
                }
            }

            @Override
            public void onFinish() {

                // The same "almost" message is sent here as in onSuccess, so the UI receives it
                // whether or not the job succeeded.
                Bundle bundle1 = new Bundle();

                bundle1.putString(unityObj.keyAlmost, "almost");
                Message obtainMessage2 = unityObj.uiHandler.obtainMessage();
                obtainMessage2.setData(bundle1);
                unityObj.uiHandler.sendMessage(obtainMessage2);
            }

            @Override
            public void onStart() {

                if (unityObj == null) {

                    unityObj = UnityPlayerChild.getInstance();
                }

                if (unityObj != null) {

                    LogUtil.logDebug("CLCL", "MyUnityObj !=null");
                    // The progress dialog is created on the UI thread because this callback may
                    // run on another thread.
                    unityObj.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unityObj.progressDialog = unityObj.createProgressDialog("Prepareing Video...", false);
                        }
                    });

                    // The duration comes from the original input file, not the AAC output, which
                    // is the timeline FFmpeg's "time=" values follow.
                    MediaPlayer mp = MediaPlayer.create(unityObj, Uri.fromFile(new File(inputPath)));

                    if (mp != null) {
                        vidDurTime = mp.getDuration();
                        // The player is used only to read the duration and is released at once.
                        mp.reset();
                        mp.release();
                    }


                    Bundle bundle1 = new Bundle();

                    bundle1.putString(unityObj.keyShow, "show");
                    Message obtainMessage2 = unityObj.uiHandler.obtainMessage();
                    obtainMessage2.setData(bundle1);
                    unityObj.uiHandler.sendMessage(obtainMessage2);

                    Bundle bundle2 = new Bundle();

                    // The duration in milliseconds is sent as its own message after "show"; it is
                    // 0 if MediaPlayer could not open the file.
                    bundle2.putInt(unityObj.keyTime, vidDurTime);
                    Message obtainMsg = unityObj.uiHandler.obtainMessage();
                    obtainMsg.setData(bundle2);
                    unityObj.uiHandler.sendMessage(obtainMsg);

                } else {
                    LogUtil.logError("UERR", "MyUnityObj == null");
                }

            }
        });
        aacBuilder.execute3();
    }


    /**
     * Splits milliseconds into hours, minutes and seconds; hours appear only when above zero,
     * seconds are padded to two digits and minutes are not, e.g. 3725000 gives "1:2:05" and 65000
     * gives "1:05".
     */
    public String formatDuration(double duration) {
        String res;
        int hours = (int) (duration / 3600000.0);
        double remainder = duration % 3600000.0;
        int minutes = (int) remainder / 60000;
        remainder = (remainder % 60000.0);
        int seconds = (int) (remainder / 1000.0);
        if (hours > 0) {
            res = hours + ":";
        } else {
            res = "";
        }
        res = res + minutes + ":";
        if (seconds < 10) {
            res = res + "0" + seconds;
        } else {
            res = res + seconds;
        }
        return res;
    }

    /**
     * Both values are cut to whole seconds before dividing, e.g. 30500 of 60900 becomes 30 / 60 *
     * 100 = 50.0; a total under 1000 makes the divisor zero, so the double result is infinite or
     * NaN.
     */
    public double percentOf(double value, double total) {
        long converted = (long) ((int) (value / 1000));
        return (((double) converted) / ((double) ((long) ((int) (total / 1000)))) * 100.0d);
    }


    public static String timestampNow() {
        // Dashes separate every field, so the result contains no characters that file names
        // forbid.
        String pattern = "dd-MM-yyyy-HH-mm-ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date());
    }

    /**
     * Integer division drops the fraction, e.g. "90500" gives "90"; a string that is not a number
     * throws NumberFormatException.
     */
    public static String toSeconds(String mills) {
        return String.valueOf(Long.valueOf(Long.parseLong(mills) / 1000));
    }


    /**
     * Lists the root of the assets and copies only the file named
     * BroadcastActions.excludedNames[index] into the audio directory. A file already there is not
     * overwritten. Only IOException is caught, so an index out of range stops the whole method.
     */
    public void copyAssets(int index, Context context) {
        AssetManager assetManager = (context).getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            LogUtil.logErrorWithException("tag", "Failed to get asset file list.", e);
        }
        if (files != null) {
            for (String filename : files) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (filename.equals(BroadcastActions.excludedNames[index])) {
                        in = assetManager.open(filename);
                        File outFile = new File(StorageUtils.getAudioDir(), filename);
                        if (!outFile.exists()) {
                            out = new FileOutputStream(outFile);
                            copyStream(in, out);
                        }
                    }
                } catch (IOException e2) {
                    LogUtil.logErrorWithException("tag", "Failed to copy asset file: " + filename, e2);
                } finally {
                    // Each stream is closed on its own with errors ignored, so a failed close of
                    // one does not stop the other from closing.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e3) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e4) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes a percentage of the time cut to whole seconds, floors it, then returns milliseconds,
     * e.g. 50 and 61500 give 50% of 61 s = 30.5, floored to 30, so 30000.
     */
    public int scaleToMillis(double percentage, double time) {
        return ((int) ((percentage / 100.0d) * ((double) ((int) (time / 1000))))) * 1000;
    }

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; closing both streams is left to the
        // caller.
        byte[] buffer = new byte[1024];
        while (true) {
            int read = in.read(buffer);
            if (read != -1) {
                out.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }
}
