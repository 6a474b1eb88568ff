/*
 * Downloads one theme file over HTTP to a given path as an Android AsyncTask, reporting each stage
 * through local broadcasts. onPreExecute runs first on the main thread. It marks the download as
 * running in shared static state (AppState.downloadTask and the MyApplication flags), takes a
 * partial wake lock and sends ACTION_START. doInBackground streams the response to disk and
 * publishes percentages, which onProgressUpdate turns into ACTION_PROGRESS broadcasts. Its result
 * is null on success and error text otherwise; onPostExecute maps that to ACTION_ERROR or a size
 * check, while onCancelled sends ACTION_CANCEL, and both clear the shared state and the wake lock.
 */
package evrivex.particle.videostatus.onlineTheme;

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
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import download.broadcast.BroadcastActions;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

/**
 * As with any AsyncTask, an instance can be executed only once. The constructor only stores its
 * inputs and does no I/O; all work begins with execute().
 */
public class ThemeDownloadTask extends AsyncTask<Void, Integer, String> {

    private static final String TAG = "DODO";
    LocalBroadcastManager broadcastManager;
    /**
     * One Intent is the template copied for every broadcast, so extras set earlier, such as the progress value
     * or file path, stay on it for later ones.
     */
    Intent intent;
    int downloadId = -1;
    String tag;
    private Context context;
    private PowerManager.WakeLock wakeLock;
    private String title;
    /**
     * Length announced by the caller, in bytes. Zero or less turns off progress reporting and
     * makes checkDownloadedFile accept a file of any length.
     */
    long expectedLength = -1;
    String filePath = null;
    /**
     * Stays null when the constructor's URL string is malformed. doInBackground then fails on
     * openConnection with a NullPointerException, which its generic catch turns into an error
     * result.
     */
    URL url = null;
    /**
     * The constructor always replaces this with its recid argument, even when that argument is
     * null.
     */
    String recordId = BroadcastActions.DEFAULT_RECORD_ID;

    public ThemeDownloadTask(int downloadId,
                             String title,
                             Context context,
                             String sdCardPath,
                             String url,
                             long expectedLength,
                             String tag,
                             String recid){
        this.downloadId = downloadId;
        this.title = title;

        this.context = context;
        this.filePath = sdCardPath;
        this.tag = tag;

        LogUtil.logDebug(TAG, "SDCardPath = " + sdCardPath);

        LogUtil.logDebug(TAG, "DownloadTask() called");

        LogUtil.logDebug(TAG, "TaskFilePath = " + filePath);

        this.expectedLength = expectedLength;
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        this.recordId = recid;
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        intent = new Intent();
    }


    @Override
    protected String doInBackground(Void... strings) {
        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 20 seconds: one for opening the connection, one for any single
            // stalled read. A frozen stream therefore ends as a SocketTimeoutException instead of
            // blocking the task.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();
            // Any status other than 200 returns descriptive text as the error result. Output is
            // still null at this point, so no file is created or touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage() + " " + connection.getURL();
            }

            //download data
            input = connection.getInputStream();
            // FileOutputStream truncates any existing file at this path, so an earlier copy is
            // overwritten from the first byte.
            output = new FileOutputStream(filePath);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop when the task has been cancelled
                if (isCancelled()) {
                    // Returning null here makes AsyncTask call onCancelled rather than
                    // onPostExecute, because the task is cancelled. The finally block still closes
                    // both streams and disconnects.
                    input.close();
                    return null;
                }
                total += count;

                LogUtil.logDebug(TAG, "fileLength = " + expectedLength);
                if (expectedLength > 0) {
                    // Example: with expectedLength 10000 and 4096 bytes read so far,
                    // 4096*100/10000 gives 40. The product is computed in long before the cast, so
                    // large files do not overflow it.
                    publishProgress((int) (total * 100 / expectedLength));
                }
                output.write(data, 0, count);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            LogUtil.logDebug(TAG, "Err Tout msg: " + e.getMessage() + " Err cause: " + e.getCause());
            return e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logDebug(TAG, "Err msg: " + e.getMessage() + " Err cause: " + e.getCause());
            return e.toString();
        } finally {
            // Close errors are swallowed so they cannot escape the finally block and replace the
            // result already returned by the try block.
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
        // Null here means the stream reached its end; onPostExecute then confirms the length on
        // disk.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {

        LogUtil.logDebug(TAG, "onPostExecute()");
        // Clears the markers set in onPreExecute. AsyncTask calls only one of onPostExecute and
        // onCancelled, so onCancelled repeats this clearing on the cancel path.
        MyApplication.downloadInProgress=false;
        MyApplication.downloadWaitMessage=null;
        AppState.downloadTask=null;

        if(isCancelled()) {
            LogUtil.logDebug(TAG, "onPostExecute() called After CANCLED");
        }
        // Releases the lock acquired in onPreExecute. PowerManager wake locks are reference
        // counted by default, so each acquire needs one matching release.
        wakeLock.release();
        if (result != null) {
            LogUtil.logDebug(TAG, "Download error: " + result);
            LogUtil.logDebug(TAG, "Download error url: " + url);

            intent.setAction(BroadcastActions.ACTION_ERROR);
            intent.putExtra(BroadcastActions.EXTRA_RECORD_ID,recordId);
            intent.putExtra(BroadcastActions.EXTRA_DOWNLOAD_ID,downloadId);
            intent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
            intent.putExtra(BroadcastActions.EXTRA_TAG,tag);
            broadcastManager.sendBroadcast(new Intent(intent));
        } else {
            // A null result does not prove the whole file arrived, because the stream may end
            // before expectedLength bytes. Completion is therefore decided from the length on
            // disk.
            checkDownloadedFile();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        LogUtil.logDebug(TAG, "Downlad onPreExecute() called");
        // Cleared again when the task finishes or is cancelled.
        AppState.downloadTask=this;
        MyApplication.downloadInProgress=true;
        MyApplication.downloadWaitMessage=title;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so the transfer
        // continues.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ThemeDownloadTask.class.getName());
        // Acquired without a timeout; it stays held until onPostExecute or onCancelled releases
        // it.
        wakeLock.acquire();

        LogUtil.logDebug(TAG, "onPreExecute() Called");

        intent.setAction(BroadcastActions.ACTION_START);
        intent.putExtra(BroadcastActions.EXTRA_RECORD_ID,recordId);
        intent.putExtra(BroadcastActions.EXTRA_DOWNLOAD_ID,downloadId);
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
        intent.putExtra(BroadcastActions.EXTRA_TAG,tag);
        // Each broadcast sends a copy. Later setAction and putExtra calls on the template cannot
        // alter an intent that is already queued for receivers.
        broadcastManager.sendBroadcast(new Intent(intent));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(isCancelled()) {
            LogUtil.logDebug(TAG, "onProgressUpdate() called After CANCLED");
        }
        LogUtil.logDebug(TAG, "Task Prg = "+values[0]);

        intent.setAction(BroadcastActions.ACTION_PROGRESS);
        intent.putExtra(BroadcastActions.EXTRA_PROGRESS, values[0]);
        intent.putExtra(BroadcastActions.EXTRA_RECORD_ID,recordId);
        intent.putExtra(BroadcastActions.EXTRA_DOWNLOAD_ID,downloadId);
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
        intent.putExtra(BroadcastActions.EXTRA_TAG,tag);
        broadcastManager.sendBroadcast(new Intent(intent));

    }

    /**
     * Decides by file length alone. With expectedLength 5000 and a 4096-byte file it sends
     * ACTION_ERROR; with 5000 or more bytes, or an unknown length of -1, it sends ACTION_COMPLETE.
     * A missing file has length 0, so it fails only when a positive length was announced.
     */
    public void checkDownloadedFile() {
        LogUtil.logDebug(TAG, "LastCheck() called Rec = " +recordId);
        File f = new File(filePath);
        long len = f.length();
        // a file shorter than announced counts as a failed download
        if (expectedLength > len) {
            intent.setAction(BroadcastActions.ACTION_ERROR);
            intent.putExtra(BroadcastActions.EXTRA_RECORD_ID,recordId);
            intent.putExtra(BroadcastActions.EXTRA_DOWNLOAD_ID,downloadId);
            intent.putExtra(BroadcastActions.EXTRA_TAG,tag);
            broadcastManager.sendBroadcast(new Intent(intent));
        } else {
            intent.setAction(BroadcastActions.ACTION_COMPLETE);
            intent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
            intent.putExtra(BroadcastActions.EXTRA_RECORD_ID,recordId);
            intent.putExtra(BroadcastActions.EXTRA_DOWNLOAD_ID,downloadId);
            intent.putExtra(BroadcastActions.EXTRA_TAG,tag);
            broadcastManager.sendBroadcast(new Intent(intent));
        }
    }

    @Override
    protected void onCancelled(String s) {
        // AsyncTask calls this on the main thread, instead of onPostExecute, once cancel() has
        // been called. It receives whatever doInBackground returned, which is null when the loop's
        // cancel check fired.
        LogUtil.logDebug("BBB", "onCancelled() called" + " s = " + s);
       MyApplication.downloadInProgress=false;
        MyApplication.downloadWaitMessage=null;
        AppState.downloadTask=null;
        // Releasing a reference-counted wake lock that is missing or no longer held would throw,
        // hence both checks.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        intent.setAction(BroadcastActions.ACTION_CANCEL);
        intent.putExtra(BroadcastActions.EXTRA_RECORD_ID,recordId);
        intent.putExtra(BroadcastActions.EXTRA_DOWNLOAD_ID,downloadId);
        intent.putExtra(BroadcastActions.EXTRA_TAG,tag);
        broadcastManager.sendBroadcast(new Intent(intent));
        // AsyncTask's default onCancelled(result) forwards to the no-argument onCancelled.
        super.onCancelled(s);
    }
}
