/*
 * Downloads one URL to a local file on an AsyncTask and reports each stage as a local broadcast
 * carrying the record name, list position and file path. onPreExecute registers the task in
 * AppState, sets the MyApplication download flags, takes a partial wake lock and sends START.
 * doInBackground streams the body in 4 KB chunks and publishes a percentage, which
 * onProgressUpdate turns into PROGRESS broadcasts. onPostExecute clears the shared state and
 * releases the wake lock, then sends ERROR with the failure text or checks the file size for
 * COMPLETE or ERROR. onCancelled clears the same state and sends CANCELLED. execute must receive
 * the URL as its first argument.
 */
package evrivex.particle.videostatus.musicselectior;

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

public class MusicDownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Expected size in bytes from the caller; zero or less turns off progress updates and makes
     * the size check always pass.
     */
    long fileLength = -1;
    String filePath = null;
    int position = -1;
    /**
     * Default only; the constructor always replaces it.
     */
    String recordName = AllMusicEntryActivity.class.getName();
    Intent broadcastIntent;
    LocalBroadcastManager broadcastManager;
    private Context context;
    private PowerManager.WakeLock wakeLock;

    public MusicDownloadTask(Context context, int aPosition, String aPath, long aFileLength
            , String aRecordName) {
        this.context = context;
        filePath = aPath;
        fileLength = aFileLength;
        position = aPosition;
        recordName = aRecordName;
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.context);
        // One Intent is the template copied for every broadcast. Extras are only added or overwritten, so a
        // later broadcast still carries extras from earlier ones, such as EXTRA_PROGRESS.
        broadcastIntent = new Intent();
    }

    /**
     * Returns null on success or cancellation and error text otherwise; onPostExecute treats any
     * non-null value as a failure.
     */
    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            // A stalled connect or read gives up after 20 seconds and ends up as error text
            // through the catch blocks.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // download the file
            input = connection.getInputStream();
            // An existing file at filePath is overwritten from the start.
            output = new FileOutputStream(filePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                LogUtil.logDebug("BBB", "fileLength = " + fileLength);
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            // Close errors are swallowed so that disconnect below still runs.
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
        // Shared flags are cleared before any broadcast, so receivers already see no download
        // running.
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;
        AppState.downloadTask = null;
        if (isCancelled()) {
            LogUtil.logDebug("BBB", "onPostExecute() called After CANCLED");
        }
        // Releases the lock taken in onPreExecute; the cancel path releases it in onCancelled.
        wakeLock.release();
        // Failure text from doInBackground, such as "Server returned HTTP 404 Not Found" or an
        // exception string, decides the ERROR broadcast.
        if (result != null) {
            LogUtil.logDebug("BBB", "Download error: " + result);
            broadcastIntent.setAction(BroadcastActions.ACTION_ERROR);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, position);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        } else {
            checkDownloadComplete();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The task registers itself as the current download. onPostExecute and onCancelled clear it.
        AppState.downloadTask = this;
        // Set while the task runs and reset in onPostExecute and onCancelled.
        MyApplication.downloadInProgress = true;
        MyApplication.downloadWaitMessage = "Please waite song download in process.";
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off for the length of the
        // download.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MusicDownloadTask.class
                .getName());
        wakeLock.acquire();
        LogUtil.logDebug("BBB", "onPreExecute() Called");
        broadcastIntent.setAction(BroadcastActions.ACTION_START);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, position);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // An update queued before cancellation can still arrive; it is logged and broadcast like
        // any other.
        if (isCancelled()) {
            LogUtil.logDebug("BBB", "onProgressUpdate() called After CANCLED");
        }
        LogUtil.logDebug("BBB", "Task Prg = " + progress[0]);
        broadcastIntent.setAction(BroadcastActions.ACTION_PROGRESS);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_PROGRESS, progress[0]);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, position);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
    }

    /**
     * Compares the size on disk with the expected size: 4,200,000 bytes written against an
     * expected 5,000,000 gives ERROR. An equal or larger file, or an unknown expected size, gives
     * COMPLETE. A missing file has length 0, so it gives ERROR whenever the size is known.
     */
    public void checkDownloadComplete() {
        LogUtil.logDebug("QQQ", "LastCheck() called Rec = " + recordName);
        File videoFile = new File(filePath);
        long filePathLength = videoFile.length();
        if (fileLength > filePathLength) {
            broadcastIntent.setAction(BroadcastActions.ACTION_ERROR);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, position);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        } else {
            broadcastIntent.setAction(BroadcastActions.ACTION_COMPLETE);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, position);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        }
    }

    @Override
    protected void onCancelled(String s) {
        LogUtil.logDebug("BBB", "onCancelled() called s = " + s);
        // onPostExecute is not called for a cancelled task, so the wake lock is released here
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;
        AppState.downloadTask = null;
        broadcastIntent.setAction(BroadcastActions.ACTION_CANCELLED);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, position);
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        super.onCancelled(s);
    }
}
