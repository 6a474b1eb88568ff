/*
 * Downloads one overlay file over HTTP into a given path on a background thread and reports each
 * stage as a local broadcast: start, progress percentages, then error or complete. While it runs
 * it puts itself in AppState.downloadTask, sets MyApplication's downloadInProgress flag and wait
 * message, and holds a partial wake lock; onPostExecute or onCancelled undoes all three. Every
 * broadcast carries the caller name, plus the position when one was given. After the stream ends,
 * success is judged by comparing the file's size on disk with the expected length.
 */
package evrivex.particle.videostatus.overlay;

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

import download.broadcast.BroadcastActions;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

public class OverlayDownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock wakeLock;

    /**
     * Expected size in bytes. Zero or less turns off progress percentages, and verifyDownload then
     * accepts any file as complete.
     */
    long fileLength = -1;
    String filePath = null;
    String callerName = BroadcastActions.DEFAULT_CALLER;
    LocalBroadcastManager broadcastManager;
    /**
     * One Intent is the template copied for every broadcast, so extras such as EXTRA_PROGRESS stay on the later
     * error and complete broadcasts.
     */
    Intent broadcastIntent;
    /**
     * -1 means no position, and EXTRA_POSITION is then left off every broadcast.
     */
    int overlayPosition = -1;

    /**
     * SDCardPath is the target file, which doInBackground opens with FileOutputStream and so
     * overwrites; caller is sent as EXTRA_CALLER.
     */
    public OverlayDownloadTask(int overlayPosition,Context context, String SDCardPath, long length, String caller) {
        this.context = context;
        this.filePath = SDCardPath;
        this.overlayPosition = overlayPosition;


        LogUtil.logDebug("DODO","SDCardPath = "+SDCardPath);
        LogUtil.logDebug("DODO","OverlayImgDownloadTask() called");

        LogUtil.logDebug("DODO","TaskFilePath = "+filePath);
        fileLength = length;
        this.callerName = caller;

        broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastIntent = new Intent();
    }

    @Override
    protected String doInBackground(String... params) {


        HttpURLConnection connection = null;

        InputStream input = null;
        OutputStream output = null;

        try {
            // params[0] is the download URL; any further parameters are ignored.
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 20 s, so a stalled connect, or a 20 s gap between reads, ends as a
            // SocketTimeoutException whose text becomes the error result.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();

            // A non-200 reply returns its status line as the result, which onPostExecute reports
            // as ACTION_ERROR; the file is never opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode() + " " +
                        connection.getResponseMessage();
            }

            input = connection.getInputStream();
            output = new FileOutputStream(filePath);

            byte[] data = new byte[4096];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {

                // Checked once per 4096-byte chunk. Once cancel() has been called, AsyncTask
                // delivers this return value to onCancelled, not onPostExecute.
                if (isCancelled()) {
                    input.close();
                    return null;
                }

                total += count;
                LogUtil.logDebug("BBB","fileLength = "+fileLength);
                if (fileLength > 0) {
                    // The percentage is computed in long before the cast, e.g. 1,500,000 of
                    // 3,000,000 bytes gives 50. It is published before the chunk is written.
                    publishProgress((int) (total * 100 / fileLength));
                }

                output.write(data, 0, count);
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            // Output closes before input; close errors are ignored because the result is already
            // decided.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) { }

            if (connection != null) {
                connection.disconnect();
            }
        }
        // null means the stream ended normally; whether the file is complete is decided later in
        // verifyDownload.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        LogUtil.logDebug("DODO","overlay Downlad onPreExecute() called");
        // AppState.downloadTask lets the fragment and adapter cancel this task. It is
        // cleared when the task finishes or is cancelled.
        AppState.downloadTask = this;

        // Both fields are cleared again in onPostExecute and in onCancelled.
        MyApplication.downloadInProgress = true;
        MyApplication.downloadWaitMessage = "Please waite glow effect download in process.";

        // keep the CPU awake during the download
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,OverlayDownloadTask.class.getName());
        // acquire() has no timeout, so the lock stays held until onPostExecute or onCancelled
        // releases it.
        wakeLock.acquire();

        LogUtil.logDebug("BBB","onPreExecute() Called");
        broadcastIntent.setAction(BroadcastActions.ACTION_START);

        if(overlayPosition != -1){
            broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION,overlayPosition);
        }

        broadcastIntent.putExtra(BroadcastActions.EXTRA_CALLER,callerName);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
        // The start broadcast carries the caller and file path, which the later progress
        // broadcasts repeat.
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        // A progress update queued before the cancel can still arrive here. It clears
        // AppState.downloadTask and still sends its broadcast.
        if (isCancelled()) {
            LogUtil.logDebug("BBB","onProgressUpdate() called After CANCLED");
            AppState.downloadTask = null;
        }

        LogUtil.logDebug("BBB","Task Prg = "+progress[0]);

        broadcastIntent.setAction(BroadcastActions.ACTION_PROGRESS);

        if(overlayPosition != -1){
            broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION,overlayPosition);
        }

        broadcastIntent.putExtra(BroadcastActions.EXTRA_PROGRESS,progress[0]);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_CALLER,callerName);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
    }

    @Override
    protected void onPostExecute(String result) {

        // Runs on the UI thread only when doInBackground finished without the task being
        // cancelled.
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;

        // Clears the shared reference only if it still points at this task, so a newer task that
        // has replaced it stays reachable.
        if (AppState.downloadTask == this) {
            LogUtil.logDebug("BBB","onPostExecute() called");
            AppState.downloadTask = null;
        }
        // Created in onPreExecute, so wakeLock is non-null here.
        wakeLock.release();

        // A non-null result means doInBackground failed. The error broadcast also carries the file
        // path.
        if (result != null) {
            LogUtil.logDebug("BBB","Download error: " + result);

            broadcastIntent.setAction(BroadcastActions.ACTION_ERROR);

            if(overlayPosition != -1){
                broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION,overlayPosition);
            }

            broadcastIntent.putExtra(BroadcastActions.EXTRA_CALLER,callerName);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);

            broadcastManager.sendBroadcast(new Intent(broadcastIntent));

        } else {
            verifyDownload();
        }
    }

    public void verifyDownload(){
        LogUtil.logDebug("QQQ","LastCheck() called Rec = "+callerName);

        File file = new File(filePath);

        // A file shorter than expected counts as failed: e.g. 2,048,000 bytes expected but
        // 1,900,000 on disk gives ACTION_ERROR, and a missing file has length 0. A file of equal
        // or greater length passes, as does any file when fileLength is -1.
        if(fileLength > file.length()){
            // Task Failed

            broadcastIntent.setAction(BroadcastActions.ACTION_ERROR);

            if(overlayPosition != -1){
                broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION,overlayPosition);
            }

            // EXTRA_FILE_PATH is not put again here, but the template still holds it from earlier
            // broadcasts.
            broadcastIntent.putExtra(BroadcastActions.EXTRA_CALLER,callerName);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));

        }else {
            // Task Succeed
            broadcastIntent.setAction(BroadcastActions.ACTION_COMPLETE);

            if(overlayPosition != -1){
                broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION,overlayPosition);
            }

            broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_CALLER,callerName);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        }
    }

    @Override
    protected void onCancelled(String s) {

        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;

        AppState.downloadTask = null;

        // onPostExecute is not called for a cancelled task
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // Task Cancled
        broadcastIntent.setAction(BroadcastActions.ACTION_ERROR);

        if(overlayPosition != -1){
            broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION,overlayPosition);
        }

        broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_CALLER,callerName);
        // A cancel is broadcast with the same ACTION_ERROR action as a failed download, so
        // receivers cannot tell them apart by action.
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));

        super.onCancelled(s);
    }
}
