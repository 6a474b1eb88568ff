/*
 * Downloads one file from a URL to a fixed local path on a background thread and reports each
 * stage as a local broadcast. onPreExecute marks the download as running in shared app state,
 * takes a partial wake lock and sends a start broadcast. doInBackground streams the response into
 * the file in 4 KB chunks and publishes percent progress. onPostExecute or onCancelled then clears
 * the shared state, releases the lock and sends an error or completion broadcast. The background
 * step returns null on success or cancellation and an error text otherwise, and onPostExecute uses
 * that result to choose its broadcast.
 */
package evrivex.particle.videostatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.broadcast.BroadcastActions;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

/**
 * The single URL argument passed to execute is the source; the target path, expected length and
 * identifiers all come from the constructor.
 */
public class ParticleDownloadTask extends AsyncTask<String, Integer, String> {
    private Context appContext;
    private PowerManager.WakeLock wakeLock;
    /**
     * Expected byte count. Zero or less means unknown, which turns off percentage progress and
     * makes the final size check in sendFinalStatus pass.
     */
    long fileLength = -1;
    String filePath = null;
    int groupId = -1;
    String recordName = BroadcastActions.defaultRecordName;
    /**
     * -1 means no position, and the position extra is then left out of every broadcast this task
     * builds.
     */
    int position = -1;
    public ParticleDownloadTask(int pos,
                                Context context, int gId, String path, long fileLength, String recordName) {
        position = pos;
        appContext = context;
        filePath = path;
        this.fileLength = fileLength;
        groupId = gId;
        this.recordName = recordName;
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // One Intent is the template copied for every broadcast, so extras accumulate. A progress or group id
        // extra put earlier is still present on later error and complete broadcasts.
        broadcastIntent = new Intent();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument is used as the URL; a malformed one throws and becomes the
            // error result.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and each read give up after 20 seconds; a stalled read raises
            // SocketTimeoutException, whose text becomes the error result.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            connection.connect();

            // Any status other than 200 ends the task before the file is opened. For example,
            // status 404 yields a result starting "Server returned HTTP 404", and that non-null
            // result makes onPostExecute send the error broadcast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            input = connection.getInputStream();
            // Creates or truncates the target file; a missing parent directory throws here and
            // becomes the error result.
            output = new FileOutputStream(filePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Cancellation is checked between chunks. Returning null here leads AsyncTask to
                // call onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                LogUtil.logDebug("BBB", "fileLength = " + fileLength);
                // Percent is computed in long arithmetic before the int cast: 2048 bytes of an
                // expected 8192 gives 2048*100/8192 = 25.
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return e.toString();
        }  catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }
    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread only after a run that was not cancelled; the shared flags are
        // cleared before the result broadcast is sent.
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;
        if (isCancelled()) {
            LogUtil.logDebug("BBB", "onPostExecute() called After CANCLED");
        }
        // Releases the wake lock taken in onPreExecute and lets go of this finished task.
        wakeLock.release();
        AppState.downloadTask = null;
        // A non-null result is the error text from doInBackground; it is only logged, not placed
        // in the broadcast.
        if (result != null) {
            LogUtil.logDebug("BBB", "Download error: " + result);
            broadcastIntent.setAction(BroadcastActions.actionError);
            if (position != -1) {
                broadcastIntent.putExtra(BroadcastActions.extraPosition, position);
            }
            broadcastIntent.putExtra(BroadcastActions.extraRecordName, recordName);
            broadcastIntent.putExtra(BroadcastActions.extraFilePath, filePath);
            broadcastIntent.putExtra(BroadcastActions.extraGroupId, groupId);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        } else {
            // The success path still defers to the on-disk size check before reporting completion.
            sendFinalStatus();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Registers this task as the current download in AppState before the background work
        // starts; both end paths set it back to null.
        AppState.downloadTask = this;

        MyApplication.downloadInProgress = true;
        MyApplication.downloadWaitMessage = "Please waite Particle package download in process.";
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the screen may be off. It is acquired
        // with no timeout, so onPostExecute and onCancelled each release it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                ParticleDownloadTask.class.getName());
        wakeLock.acquire();
        LogUtil.logDebug("BBB", "onPreExecute() Called");
        broadcastIntent.setAction(BroadcastActions.actionStart);
        if (position != -1) {
            broadcastIntent.putExtra(BroadcastActions.extraPosition, position);
        }
        broadcastIntent.putExtra(BroadcastActions.extraRecordName, recordName);
        broadcastIntent.putExtra(BroadcastActions.extraFilePath, filePath);
        broadcastIntent.putExtra(BroadcastActions.extraGroupId, groupId);
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Progress delivered after a cancel is still broadcast; this check only logs.
        if (isCancelled()) {
            LogUtil.logDebug("BBB", "onProgressUpdate() called After CANCLED");
        }

        LogUtil.logDebug("BBB", "Task Prg = " + progress[0]);
        broadcastIntent.setAction(BroadcastActions.actionProgress);
        if (position != -1) {
            broadcastIntent.putExtra(BroadcastActions.extraPosition, position);
        }
        broadcastIntent.putExtra(BroadcastActions.extraProgress, progress[0]);
        broadcastIntent.putExtra(BroadcastActions.extraRecordName, recordName);
        broadcastIntent.putExtra(BroadcastActions.extraFilePath, filePath);
        broadcastIntent.putExtra(BroadcastActions.extraGroupId, groupId);
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
    }

    /**
     * Compares the expected length with the size now on disk. Expected 5000 with 4000 written
     * sends an error, while 5000 or more written, or an unknown length of -1, sends complete. A
     * missing file has length 0, so it fails any positive expected length.
     */
    public void sendFinalStatus() {
        LogUtil.logDebug("QQQ", "LastCheck() called Rec = " + recordName);
        File file = new File(filePath);
        long size = file.length();
        if (fileLength > size) {
            broadcastIntent.setAction(BroadcastActions.actionError);
            if (position != -1) {
                broadcastIntent.putExtra(BroadcastActions.extraPosition, position);
            }
            broadcastIntent.putExtra(BroadcastActions.extraFilePath, filePath);
            broadcastIntent.putExtra(BroadcastActions.extraRecordName, recordName);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        } else {
            broadcastIntent.setAction(BroadcastActions.actionComplete);
            if (position != -1) {
                broadcastIntent.putExtra(BroadcastActions.extraPosition, position);
            }
            broadcastIntent.putExtra(BroadcastActions.extraGroupId, groupId);
            broadcastIntent.putExtra(BroadcastActions.extraFilePath, filePath);
            broadcastIntent.putExtra(BroadcastActions.extraRecordName, recordName);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        }
    }

    @Override
    protected void onCancelled(String s) {
        // Called in place of onPostExecute when cancel took effect; it undoes the same shared
        // state and wake lock and then sends an error broadcast.
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;
        AppState.downloadTask = null;
        wakeLock.release();
        broadcastIntent.setAction(BroadcastActions.actionError);
        if (position != -1) {
            broadcastIntent.putExtra(BroadcastActions.extraPosition, position);
        }
        broadcastIntent.putExtra(BroadcastActions.extraFilePath, filePath);
        broadcastIntent.putExtra(BroadcastActions.extraRecordName, recordName);
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        super.onCancelled(s);
    }

    /**
     * Built in the constructor from the given context. Each broadcast sends a copy of
     * broadcastIntent, so later changes to the template do not alter one already sent.
     */
    LocalBroadcastManager broadcastManager;
    Intent broadcastIntent;


}
