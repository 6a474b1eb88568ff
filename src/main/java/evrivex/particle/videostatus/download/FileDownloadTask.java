/*
 * Downloads one URL to a local file on a background thread and reports each stage through local
 * broadcasts. onPreExecute runs first on the main thread: it stores the task and wait message in
 * app-wide static fields, holds a partial wake lock and broadcasts a start. doInBackground then
 * streams the body to filePath and publishes percentages. onPostExecute or onCancelled clears the
 * static flags, releases the lock and broadcasts failure or, after a length check, completion. The
 * expected size comes from the caller, not the response, and every broadcast is a copy of one
 * shared Intent.
 */
package evrivex.particle.videostatus.download;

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

import events.broadcast.BroadcastActions;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.musicselectior.MyApplication;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {
    
    private String waitMessage; 
    private Context context; 
    private PowerManager.WakeLock wakeLock; 
    /**
     * Expected byte count from the caller; it drives both the progress percentages and the final
     * length check, and a value of zero or below turns off progress and lets any file length pass
     * that check.
     */
    long totalLength = -1;
    String filePath = null;
    String recordId = BroadcastActions.defaultRecordId;
    /**
     * -1 means no task id extra is put on any broadcast; the five-argument constructor always
     * passes -1.
     */
    int taskId = -1;
    LocalBroadcastManager broadcaster;
    /**
     * The Intent the status broadcasts are built on: extras set earlier, such as progress, remain
     * on later ones. Each broadcast sends a copy of it, so a queued one keeps its own action.
     */
    Intent statusIntent;

    public FileDownloadTask(String waitMessage, Context context, String filePath, long totalLength, String recordId) {
        this(-1, waitMessage, context, filePath, totalLength, recordId);
    }
    
    public FileDownloadTask(int id, String waitMessage, Context context, String filePath, long totalLength, String recordId) { 
        this.waitMessage = waitMessage; 
        this.context = context; 
        this.filePath = filePath;
        this.taskId = id;

        LogUtil.logDebug("DODO", "SDCardPath = " +filePath);
        LogUtil.logDebug("DODO", "DownloadTask() called");
        LogUtil.logDebug("DODO", "TaskFilePath = " + this.filePath);

        this.totalLength = totalLength;
        this.recordId = recordId;
        broadcaster = LocalBroadcastManager.getInstance(context);
        statusIntent = new Intent();
        }
    

        /**
         * Returns null on success or cancellation and the error text on any failure; onPostExecute
         * treats a non-null result as the failure signal.
         */
        @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();

            // Connecting and each read may wait up to 20 seconds before a SocketTimeoutException,
            // which is caught below.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();

            // any response other than HTTP 200 is reported as an error
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                    + " " + connection.getResponseMessage();
            }

            input = connection.getInputStream();
            // Creates or truncates the file at filePath; whatever was written stays on disk if the
            // download fails or is cancelled.
            output = new FileOutputStream(filePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    // Returning here still runs the finally block, which closes the output and
                    // disconnects.
                    input.close();
                    return null;
                }
                // total*100 is computed as a long before the int cast, so big files do not
                // overflow: 1,048,576 bytes of 4,194,304 gives 25.
                total += count;

                LogUtil.logDebug("BBB", "fileLength = " +totalLength);
                // publishing the progress....
                if (totalLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / totalLength));
                output.write(data, 0, count);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Both catches return the exception text, so a timeout is reported the same way as any
            // other error.
            return e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            
            return e.toString();
        } finally {
            // Close errors are ignored so they cannot replace the result already being returned.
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

        /**
         * Runs on the main thread with doInBackground's result: non-null broadcasts failure at
         * once, while null hands off to verifyFile for the length check.
         */
        @Override
    protected void onPostExecute(String result) {
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;
        
        if(isCancelled()){
            LogUtil.logDebug("BBB", "onPostExecute() called After CANCLED");
        }
        
        wakeLock.release();
        if (result != null) {


            LogUtil.logDebug("BBB", "Download error: " + result);
            statusIntent.setAction(BroadcastActions.actionDownloadFailed);
            if(taskId != -1){
                statusIntent.putExtra(BroadcastActions.extraTaskId, taskId);
            }
            statusIntent.putExtra(BroadcastActions.extraRecordId, recordId);
            statusIntent.putExtra(BroadcastActions.extraFilePath, filePath);
            broadcaster.sendBroadcast(new Intent(statusIntent));
        }
        else{
            verifyFile();
        } 
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        LogUtil.logDebug("DODO", "Downlad onPreExecute() called");

        
        // The two MyApplication fields are reset in onPostExecute and onCancelled, but
        // AppState.downloadTask is cleared only in onCancelled.
        AppState.downloadTask = this;
        MyApplication.downloadInProgress = true;
        MyApplication.downloadWaitMessage = this.waitMessage;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running with the screen off; it is taken with no
        // timeout and released when the task ends.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, FileDownloadTask.class.getName());
        wakeLock.acquire();
        LogUtil.logDebug("BBB", "onPreExecute() Called");

        statusIntent.setAction(BroadcastActions.actionDownloadStarted);
        if(taskId != -1){
            statusIntent.putExtra(BroadcastActions.extraTaskId, taskId);
        }
        statusIntent.putExtra(BroadcastActions.extraRecordId, recordId);
        statusIntent.putExtra(BroadcastActions.extraFilePath, filePath);
        broadcaster.sendBroadcast(new Intent(statusIntent));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(isCancelled()){
            LogUtil.logDebug("BBB", "onProgressUpdate() called After CANCLED");
        }
        LogUtil.logDebug("BBB", "Task Prg = " + values[0]);
        statusIntent.setAction(BroadcastActions.actionDownloadProgress);
        if(taskId != -1){
            statusIntent.putExtra(BroadcastActions.extraTaskId, taskId);
        }
        statusIntent.putExtra(BroadcastActions.extraProgress, values[0]);
        statusIntent.putExtra(BroadcastActions.extraRecordId, recordId);
        statusIntent.putExtra(BroadcastActions.extraFilePath, filePath);
        broadcaster.sendBroadcast(new Intent(statusIntent));
    }
    
    /**
     * Counts the download as complete when the file on disk holds at least totalLength bytes:
     * 4,096 bytes written against totalLength 5,000 broadcasts failure, while a totalLength of -1
     * lets any length pass.
     */
    public void verifyFile(){
        LogUtil.logDebug("QQQ", "LastCheck() called Rec = " + recordId);
        File f = new File(filePath);
        long length = f.length();
        if(totalLength > length){
            statusIntent.setAction(BroadcastActions.actionDownloadFailed);
            if(taskId != -1){
                statusIntent.putExtra(BroadcastActions.extraTaskId, taskId);
            }
            statusIntent.putExtra(BroadcastActions.extraFilePath, filePath);
            statusIntent.putExtra(BroadcastActions.extraRecordId, recordId);
            broadcaster.sendBroadcast(new Intent(statusIntent));
        }else{
            statusIntent.setAction(BroadcastActions.actionDownloadComplete);
            if(taskId != -1){
                statusIntent.putExtra(BroadcastActions.extraTaskId, taskId);
            }
            statusIntent.putExtra(BroadcastActions.extraFilePath, filePath);
            statusIntent.putExtra(BroadcastActions.extraRecordId, recordId);
            broadcaster.sendBroadcast(new Intent(statusIntent));
        }
    }
    
    /**
     * AsyncTask calls this instead of onPostExecute after a cancel; the wake lock guard lets it
     * run whether or not the lock is still held, and every cancellation is broadcast as a failure.
     */
    @Override
    protected void onCancelled(String s) {
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;
        AppState.downloadTask = null;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        statusIntent.setAction(BroadcastActions.actionDownloadFailed);
        if(taskId != -1){
            statusIntent.putExtra(BroadcastActions.extraTaskId, taskId);
        }
        statusIntent.putExtra(BroadcastActions.extraFilePath, filePath);
        statusIntent.putExtra(BroadcastActions.extraRecordId, recordId);
        broadcaster.sendBroadcast(new Intent(statusIntent));
        super.onCancelled(s);
    }
}
