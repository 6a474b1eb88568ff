// Stand-in for FFmpegAndroid's FFmpeg (its bundled binary is for Android devices and can't run on
// this host). It runs the machine's own ffmpeg: each argument is its own argv entry, stdin is
// closed. onStart comes at once on the caller's thread; progress lines, the result and onFinish
// are posted to the main looper, as the library's AsyncTask delivers them.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Process process;

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        handler.onStart();
        final boolean found = onPath("ffmpeg");
        main.post(new Runnable() {
            @Override
            public void run() {
                if (found) handler.onSuccess();
                else handler.onFailure();
                handler.onFinish();
            }
        });
    }

    public synchronized void execute(String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        List<String> argv = new ArrayList<>();
        argv.add("ffmpeg");
        argv.addAll(Arrays.asList(cmd));
        handler.onStart();
        final StringBuilder output = new StringBuilder();
        try {
            process = new ProcessBuilder(argv).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        } catch (Exception e) {
            finish(handler, false, e.toString());
            return;
        }
        final Process running = process;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(running.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    ok = running.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                }
                finish(handler, ok, output.toString());
            }
        }, "ffmpeg").start();
    }

    private void finish(final FFmpegExecuteResponseHandler handler, final boolean ok, final String output) {
        main.post(new Runnable() {
            @Override
            public void run() {
                process = null;
                if (ok) handler.onSuccess(output);
                else handler.onFailure(output);
                handler.onFinish();
            }
        });
    }

    public boolean isFFmpegCommandRunning() {
        return process != null;
    }

    public boolean killRunningProcesses() {
        Process running = process;
        if (running == null) return false;
        running.destroy();
        return true;
    }

    private static boolean onPath(String name) {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, name).canExecute()) return true;
        }
        return false;
    }
}
