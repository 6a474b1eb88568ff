/*
 * Downloads one image URL to filePath on a background thread while holding a partial wake lock. It
 * reports each stage as a LocalBroadcastManager Intent carrying the record id, file path and
 * position. onPreExecute sets the global download state, which BgImageGridFragment.onItemClick
 * checks before starting another download; onPostExecute or onCancelled clears it. doInBackground
 * returns null on success or an error string, which onPostExecute turns into a failure broadcast
 * or a size check in verifyDownloadedFile.
 */
package evrivex.particle.videostatus.admin;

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

import core.broadcast.BroadcastActions;
import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.download.AppState;
import evrivex.particle.videostatus.musicselectior.MyApplication;

public class ImageDownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Expected byte count; a value of 0 or less disables progress updates and makes
     * verifyDownloadedFile report completion.
     */
    long fileLength = -1;
    private Context context;
    private PowerManager.WakeLock wakeLock;
    String filePath = null;
    int itemPosition = -1;
    LocalBroadcastManager broadcastManager;
    /**
     * One Intent is the template copied for every broadcast. Only the action is replaced, so
     * extras put earlier, such as EXTRA_PROGRESS or EXTRA_FILE_PATH, stay on later broadcasts.
     */
    Intent broadcastIntent;
    /**
     * Replaced by the rec argument in the constructor and sent as EXTRA_RECORD_ID on every
     * broadcast.
     */
    String recordId = BroadcastActions.DEFAULT_RECORD_ID;

    public ImageDownloadTask(Context context, int pos, String SDCardPath, long len, String rec) {
        this.context = context;
        this.filePath = SDCardPath;
        LogUtil.logDebug("DODO", "SDCardPath = " + SDCardPath);
        LogUtil.logDebug("DODO", "AdminImgDownloadTask() called");
        LogUtil.logDebug("DODO", "TaskFilePath = " + this.filePath);
        this.fileLength = len;
        this.itemPosition = pos;
        this.recordId = rec;
        broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastIntent = new Intent();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting or stalling for more than 20 seconds raises SocketTimeoutException, whose
            // text becomes the failure result.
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

            // Any existing file at filePath is truncated here, only after a 200 response.
            output = new FileOutputStream(filePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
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
        } catch (SocketTimeoutException socketTimeoutException) {
            socketTimeoutException.printStackTrace();
            return socketTimeoutException.toString();
        } catch (Exception e) {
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
    protected void onPostExecute(String s) {
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;
        AppState.downloadTask = null;
        if (isCancelled()) {
            LogUtil.logDebug("BBB", "onPostExecute() called After CANCLED");
        }
        // Balances the acquire in onPreExecute.
        wakeLock.release();
        if (s != null) {
            LogUtil.logDebug("BBB", "Download error: " + s);
            broadcastIntent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, itemPosition);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        } else {
            verifyDownloadedFile();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogUtil.logDebug("DODO", "AdminImg Downlad onPreExecute() called");
        AppState.downloadTask = this;
        MyApplication.downloadInProgress = true;
        MyApplication.downloadWaitMessage = "Please waite BgImage download in process.";
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ImageDownloadTask.class.getName());
        wakeLock.acquire();
        LogUtil.logDebug("BBB", "onPreExecute() Called");
        broadcastIntent.setAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, itemPosition);
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (isCancelled()) {
            LogUtil.logDebug("BBB", "onProgressUpdate() called After CANCLED");
        }
        LogUtil.logDebug("BBB", "Task Prg = " + progress[0]);
        broadcastIntent.setAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_PROGRESS, progress[0]);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, itemPosition);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
    }

    /**
     * Compares the size on disk with the expected length. For example, 48000 bytes against an
     * expected 50000 reports failure, while an equal or larger file reports completion.
     */
    public void verifyDownloadedFile() {
        LogUtil.logDebug("QQQ", "LastCheck() called Rec = " + recordId);
        File outputFile = new File(filePath);
        long currentFiileLength = outputFile.length();
        if (fileLength > currentFiileLength) {
            broadcastIntent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, itemPosition);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        } else {
            broadcastIntent.setAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
            broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, itemPosition);
            broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        }
    }

    @Override
    protected void onCancelled(String s) {
        LogUtil.logDebug("BBB", "onCancelled() called s = " + s);
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;
        AppState.downloadTask = null;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        broadcastIntent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        broadcastIntent.putExtra(BroadcastActions.EXTRA_POSITION, itemPosition);
        broadcastManager.sendBroadcast(new Intent(broadcastIntent));
        super.onCancelled(s);
    }
}
