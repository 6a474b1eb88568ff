/*
 * Combines audio and video for the app, using the shared FFmpeg runner held in MyApplication and
 * Android's MediaExtractor and MediaMuxer. loadFfmpegBinary loads the binary. Each builder fills a
 * fixed argument template by list index and passes it to runFfmpegCommand, which relays every
 * FFmpeg event to the caller's handler. muxAudioVideo does not use FFmpeg: it copies track 0 of a
 * video file and track 0 of an audio file into a new MP4, then tells the UnityPlayerChild UI that
 * the video is ready. The static quotePaths flag is shared by all builders and changes how they
 * store paths.
 */
package evrivex.particle.videostatus.musicselectior;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Message;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import broadcast.BroadcastUtils;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.UnityPlayerChild;

public class FfmpegUtils {
    // when set, file paths passed to the builders are wrapped in double quotes
    static boolean quotePaths = false;

    /**
     * Asks the shared FFmpeg instance to load its binary. Only failure is handled: the failure
     * callback and an unsupported-device exception both end in the same log lines, and nothing is
     * reported to the caller.
     */
    public static void loadFfmpegBinary() {
        try {
            MyApplication.ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    LogUtil.logError("FFMPEG", "onFailure()");
                    LogUtil.logError("FFMPEG", "showUnsupportedExceptionDialog()");
                    LogUtil.logError("FFMPEG", "evice_not_supported");
                    LogUtil.logError("FFMPEG", "FFmpeg is not supported on your device");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            LogUtil.logError("FFMPEG", "catch");
            LogUtil.logError("FFMPEG", "showUnsupportedExceptionDialog()");
            LogUtil.logError("FFMPEG", "evice_not_supported");
            LogUtil.logError("FFMPEG", "FFmpeg is not supported on your device");
        }
    }

    /**
     * Runs one FFmpeg command, logging each of onStart, onProgress, onSuccess, onFailure and
     * onFinish before forwarding it to callback, so callback must be non-null when the command
     * starts. If a command is already running, the exception is swallowed and callback receives no
     * event at all, so the caller cannot tell that the command was skipped.
     */
    public static void runFfmpegCommand(String[] command, FFmpegExecuteResponseHandler callback) {
        try {
            MyApplication.ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    LogUtil.logDebug("FFMPEG", "FAILED with output : " + s);
                    callback.onFailure(s);
                }

                @Override
                public void onProgress(String s) {
                    LogUtil.logDebug("FFMPEG", "onProgress : ffmpeg " + s);
                    callback.onProgress(s);

                }

                @Override
                public void onFinish() {
                    LogUtil.logDebug("FFMPEG", "Finished command : ffmpeg " + command);
                    callback.onFinish();

                }

                @Override
                public void onStart() {
                    LogUtil.logDebug("FFMPEG", "Started command : ffmpeg " + command);
                    callback.onStart();
                }

                @Override
                public void onSuccess(String s) {
                    LogUtil.logDebug("FFMPEG", "SUCCESS with output : " + s);
                    callback.onSuccess(s);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // another command is still running; ignored
        }
    }

    /**
     * Writes dstFile as an MP4 from track 0 of videoFile and track 0 of audioFile, whatever kind
     * of track each one is. If opening either input or creating the muxer fails, both extractors
     * are released and the method returns without notifying the UI. An exception after the muxer
     * exists still releases everything in finally, but it propagates and also skips the
     * notification. Only a full success posts the "gone" message and calls onVideoCreated.
     */
    public static void muxAudioVideo(String audioFile, String videoFile, String dstFile, Context context) {
        // This flag is set before any check, so it stays true even when the mux fails.
        MyApplication.interstitialEnabled = true;
        LogUtil.logDebug("AV_MUX", "audioFile = " + audioFile);
        LogUtil.logDebug("AV_MUX", "videoFile = " + videoFile);
        LogUtil.logDebug("AV_MUX", "outFile = " + dstFile);
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaFormat videoMediaFormat = null;
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaFormat audioMediaFormat = null;
        try {
            File file = new File(videoFile);
            // The video is opened through a file descriptor that covers the whole file, from
            // offset 0 for file.length() bytes. A missing file is turned into an IOException so it
            // takes the same cleanup path. The stream is closed in finally whether or not
            // setDataSource succeeds.
            if (file.exists()) {
                FileInputStream input = new FileInputStream(file);
                try {
                    videoExtractor.setDataSource(input.getFD(), 0, file.length());
                } finally {
                    input.close();
                }
            } else {
                throw new IOException("path not found:" + videoFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.logDebug("AV_MUX", "VTC error msg : " + e.getMessage());
            LogUtil.logDebug("AV_MUX", "VTC error Cause : " + e.getCause());
            videoExtractor.release();
            audioExtractor.release();
            return;
        }
        LogUtil.logDebug("AV_MUX", "Video Extractor Track Count " + videoExtractor.getTrackCount());
        videoExtractor.selectTrack(0);
        videoMediaFormat = videoExtractor.getTrackFormat(0);

        try {
            audioExtractor.setDataSource(audioFile);
        } catch (IOException e) {
            e.printStackTrace();
            videoExtractor.release();
            audioExtractor.release();
            return;
        }
        LogUtil.logDebug("AV_MUX", "Audio Extractor Track Count " + audioExtractor.getTrackCount());
        audioExtractor.selectTrack(0);
        audioMediaFormat = audioExtractor.getTrackFormat(0);

        MediaMuxer mediaMuxer = null;
        try {
            mediaMuxer = new MediaMuxer(dstFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            videoExtractor.release();
            audioExtractor.release();
            return;
        }
        LogUtil.logDebug("AV_MUX", "Audio Format NP: " + audioMediaFormat.toString());
        try {
        // writeSampleData needs the track indices returned here, and MediaMuxer requires both
        // tracks to be added before start().
        int videoTrack = mediaMuxer.addTrack(videoMediaFormat);

        int audioTrack = mediaMuxer.addTrack(audioMediaFormat);

        LogUtil.logDebug("AV_MUX", "Video Format " + videoMediaFormat.toString());
        LogUtil.logDebug("AV_MUX", "Audio Format " + audioMediaFormat.toString());

        // That is 16 × 1,048,576 = 16,777,216 bytes. Each sample is read into the buffer at offset
        // 0, overwriting the previous sample.
        int sampleSize = 1048576 * 16;
        // one buffer and one info object are shared by the video and the audio pass
        ByteBuffer buffer = ByteBuffer.allocate(sampleSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();


        mediaMuxer.start();

        // Copies every video sample in extractor order, taking each sample's timestamp and flags
        // from the extractor. The loop ends when readSampleData returns 0 or less.
        while (true) {
            int chunkSize = videoExtractor.readSampleData(buffer, 0);
            if (chunkSize <= 0) {
                break;
            }
            bufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
            bufferInfo.flags = videoExtractor.getSampleFlags();
            bufferInfo.size = chunkSize;
            mediaMuxer.writeSampleData(videoTrack, buffer, bufferInfo);
            videoExtractor.advance();


        }
        // This loop ends only on a negative size, so a zero-length audio sample is still written,
        // unlike in the video loop.
        while (true) {
            int chunkSize = audioExtractor.readSampleData(buffer, 0);
            if (chunkSize >= 0) {
                bufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                bufferInfo.flags = audioExtractor.getSampleFlags();
                bufferInfo.size = chunkSize;
                mediaMuxer.writeSampleData(audioTrack, buffer, bufferInfo);
                audioExtractor.advance();

            } else {
                break;
            }
        }

        // stop() finalises the output file. The release() calls in finally run even if stop() or a
        // write throws.
        mediaMuxer.stop();
        } finally {
            mediaMuxer.release();


            videoExtractor.release();
            audioExtractor.release();
        }


        final Context mContext;

        // A null context falls back to the running UnityPlayerChild instance. In both cases the
        // context is cast to UnityPlayerChild, so any other Context type throws ClassCastException
        // here, after the file has already been written.
        if (context == null) {
            mContext = UnityPlayerChild.getInstance();
        } else {
            mContext = context;
        }

        // Posts a message keyed by keyGone with the value "gone" to the UI handler, resets the
        // broadcast state, and then reports dstFile through onVideoCreated, in that order.
        Bundle b = new Bundle();
        b.putString(((UnityPlayerChild) mContext).keyGone, "gone");
        Message m = ((UnityPlayerChild) mContext).uiHandler.obtainMessage();
        m.setData(b);
        ((UnityPlayerChild) mContext).uiHandler.sendMessage(m);
        BroadcastUtils.reset();
        ((UnityPlayerChild) mContext).onVideoCreated(dstFile);

        return;
    }

    /**
     * Passes videoName, cut_video_name and dst_audio_name, in that order, to a new Mp4ConvertTask
     * bound to context. The work itself is done by that task.
     */
    public static void extractAudioInBackground(String videoName, String cut_video_name, String dst_audio_name, UnityPlayerChild context) {
        new Mp4ConvertTask(context).execute(videoName, cut_video_name, dst_audio_name);

    }

    /**
     * Fills a fixed trim template. Mode 1 gives -i IN -ss START -to END -c copy OUT, with the
     * output at index 8. Mode 2 leaves out -c copy, so the output sits at index 6. Any other mode
     * leaves the list empty and mode at 0, so every index setter then throws
     * IndexOutOfBoundsException. A placeholder that no setter replaces stays in the command as
     * literal text. As a non-static inner class, it can only be created through an FfmpegUtils
     * instance.
     */
    public class TrimCommandBuilder {
        List<String> arguments;
        int mode;
        int MODE_CUT_COPY = 1;
        int MODE_CUT_REENCODE = 2;
        FFmpegExecuteResponseHandler callback;

        public TrimCommandBuilder(Activity activity, int mode) {
            arguments = new LinkedList<>();
            if (mode == MODE_CUT_COPY) {
                this.mode = mode;
                arguments.add("-i");
                arguments.add("InFilePath");
                arguments.add("-ss");
                arguments.add("cmd_args[0]");
                arguments.add("-to");
                arguments.add("cmd_args[1]");
                // copy Codec
                arguments.add("-c");
                arguments.add("copy");
                arguments.add("OutFilePath");
            } else if (mode == MODE_CUT_REENCODE) {
                this.mode = mode;
                arguments.add("-i");
                arguments.add("InFilePath");
                arguments.add("-ss");
                arguments.add("cmd_args[0]");
                arguments.add("-to");
                arguments.add("cmd_args[1]");
                arguments.add("OutFilePath");
            }
        }

        public TrimCommandBuilder setEndTime(String endTime) {
            // Index 5 holds the value after -to in both modes. For example, setEndTime("00:00:30")
            // produces the pair -to 00:00:30.
            arguments.set(5, endTime);
            return this;
        }

        public TrimCommandBuilder setInputPath(String inputPath) {
            // Example with quotePaths set: /sdcard/a b.mp4 is stored as "/sdcard/a b.mp4", with
            // the quote characters as part of the string.
            if (quotePaths) {
                inputPath = "\"" + inputPath + "\"";
            }
            arguments.set(1, inputPath);
            return this;
        }

        public TrimCommandBuilder setOutputPath(String outputPath) {
            if (quotePaths) {
                outputPath = "\"" + outputPath + "\"";
            }
            // The output index depends on the mode chosen in the constructor: 8 when -c copy is
            // present, 6 without it.
            if (mode == MODE_CUT_COPY) {
                arguments.set(8, outputPath);
            } else if (mode == MODE_CUT_REENCODE) {
                arguments.set(6, outputPath);
            }
            return this;
        }

        public TrimCommandBuilder setStartTime(String startTime) {
            arguments.set(3, startTime);
            return this;
        }

        public TrimCommandBuilder setCallback(FFmpegExecuteResponseHandler callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Copies the list into an array and runs it. runFfmpegCommand forwards every event to
         * callback, so setCallback has to be called before this.
         */
        public void execute2() {
            runFfmpegCommand(arguments.toArray(new String[arguments.size()]), callback);
        }
    }

    /**
     * Builds -i IN -vn OUT, which drops the video stream and leaves FFmpeg to pick the audio
     * encoding from OUT's extension. The input sits at index 1 and the output at index 3.
     */
    public class ExtractAudioBuilder {
        List<String> arguments;
        FFmpegExecuteResponseHandler callback;

        public ExtractAudioBuilder(Activity activity) {
            arguments = new LinkedList<>();
            arguments.add("-i");
            arguments.add("input.mp4");
            arguments.add("-vn");
            arguments.add("output.mp3");
        }

        public ExtractAudioBuilder setInputPath(String inputPath) {
            if (quotePaths) {
                inputPath = "\"" + inputPath + "\"";
            }
            arguments.set(1, inputPath);
            return this;
        }

        public ExtractAudioBuilder setOutputPath(String outputPath) {
            if (quotePaths) {
                outputPath = "\"" + outputPath + "\"";
            }
            arguments.set(3, outputPath);
            return this;
        }

        public ExtractAudioBuilder setCallback(FFmpegExecuteResponseHandler callback) {
            this.callback = callback;
            return this;
        }

        public void execute5() {
            runFfmpegCommand(arguments.toArray(new String[arguments.size()]), callback);
        }
    }

    /**
     * Builds -i IN -vn -c:a aac OUT, which drops the video and encodes the audio as AAC. The input
     * sits at index 1 and the output at index 5.
     */
    public class AacConvertBuilder {
        List<String> arguments;
        FFmpegExecuteResponseHandler callback;

        public AacConvertBuilder(Activity activity) {
            arguments = new LinkedList<>();
            //ffmpeg -i input.wav -vn -c:a aac output-audio.aac
            arguments.add("-i");
            arguments.add("InFilePath");
            arguments.add("-vn");
            arguments.add("-c:a");
            arguments.add("aac");
            arguments.add("OutFilePath");
        }

        public AacConvertBuilder setInputPath(String inputPath) {
            if (quotePaths) {
                inputPath = "\"" + inputPath + "\"";
            }
            arguments.set(1, inputPath);
            return this;
        }

        public AacConvertBuilder setOutputPath(String outputPath) {
            if (quotePaths) {
                outputPath = "\"" + outputPath + "\"";
            }
            arguments.set(5, outputPath);
            return this;
        }

        public AacConvertBuilder setCallback(FFmpegExecuteResponseHandler callback) {
            this.callback = callback;
            return this;
        }

        public void execute3() {
            LogUtil.logDebug("FMFM", "CUt Size = " + arguments.size());
            runFfmpegCommand(arguments.toArray(new String[arguments.size()]), callback);
        }
    }

    /**
     * Builds -i IN -c copy OUT, a stream copy with no re-encoding. The input sits at index 1 and
     * the output at index 4. Unlike the other builders it is a static nested class, so it can be
     * created without an FfmpegUtils instance.
     */
    public static class CopyCutBuilder {
        List<String> arguments;
        FFmpegExecuteResponseHandler callback;

        public CopyCutBuilder(Activity activity) {
            arguments = new LinkedList<>();
            arguments.add("-i");
            arguments.add("InFilePath");
            arguments.add("-c");
            arguments.add("copy");
            arguments.add("OutFilePath");
        }

        public CopyCutBuilder setInputPath(String inputPath) {
            if (quotePaths) {
                inputPath = "\"" + inputPath + "\"";
            }
            arguments.set(1, inputPath);
            return this;
        }

        public CopyCutBuilder setOutputPath(String outputPath) {
            if (quotePaths) {
                outputPath = "\"" + outputPath + "\"";
            }
            arguments.set(4, outputPath);
            return this;
        }

        public CopyCutBuilder setCallback(FFmpegExecuteResponseHandler callback) {
            this.callback = callback;
            return this;
        }

        public void execute4() {
            LogUtil.logDebug("FMFM", "CUt Size = " + arguments.size());
            runFfmpegCommand(arguments.toArray(new String[arguments.size()]), callback);
        }
    }
}
