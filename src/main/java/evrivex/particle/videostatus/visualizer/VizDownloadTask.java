/*
 * Downloads one visualizer file from a URL to a local path on a background thread and reports each
 * stage as a local broadcast. onPreExecute marks a download as running in shared static state,
 * holds a partial wake lock and sends ACTION_START. doInBackground streams the response body to
 * disk and publishes percent progress, which onProgressUpdate rebroadcasts as ACTION_PROGRESS.
 * When the task ends, onPostExecute or onCancelled clears the shared state and releases the lock.
 * They then send ACTION_ERROR, or ACTION_COMPLETE once lastCheck has compared file sizes; every
 * broadcast carries the record id and file path, plus the position when it is not -1.
 */
package evrivex.particle.videostatus.visualizer;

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

public class VizDownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private PowerManager.WakeLock wakeLock;
    String filePath =null;
    /**
     * Byte size the caller expects; when it is zero or less, no progress is published and
     * lastCheck always reports completion.
     */
    long expectedLength=-1;
    /**
     * One Intent is the template copied for every broadcast. Extras put earlier, such as EXTRA_PROGRESS, stay
     * on the later error and complete broadcasts.
     */
    Intent intent;
    String recordId=BroadcastActions.DEFAULT_RECORD_ID;
    /**
     * -1 means no EXTRA_POSITION is put on the broadcasts.
     */
    int position =-1;
    LocalBroadcastManager broadcastManager;

    /**
     * Only stores the arguments and prepares the broadcaster and the template Intent; nothing is
     * fetched until execute(url) is called.
     */
    public VizDownloadTask(int pos,Context context, String filePath,long fileLength,String recordId) {
        this.context = context;
        this.filePath = filePath;
        position = pos;
        LogUtil.logDebug("DODO", "SDCardPath = " + filePath);
        LogUtil.logDebug("DODO", "OverlayImgDownloadTask() called");
        LogUtil.logDebug("DODO", "TaskFilePath = " + filePath);
        expectedLength=fileLength;
        this.recordId=recordId;
        broadcastManager = LocalBroadcastManager.getInstance(context);
        intent = new Intent();
    }



    /**
     * Returns null on success and after a cancel, and a message string on any failure;
     * onPostExecute treats null as "verify the file" and non-null as an error. Only sUrl[0] is
     * read.
     */
    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Both limits are 20 seconds; a stalled connect or read raises SocketTimeoutException,
            // which is turned into the error string below.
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
            // Opening the stream this way overwrites any file already at filePath, so a failed
            // attempt leaves a partial file in its place.
            output = new FileOutputStream(filePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    // After a cancel the partial file stays on disk, and AsyncTask hands the
                    // result to onCancelled instead of onPostExecute.
                    return null;
                }
                total += count;
                LogUtil.logDebug("BBB","fileLength = "+expectedLength);
                // publishing the progress....
                if (expectedLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / expectedLength));
                output.write(data, 0, count);
            }
        } catch (SocketTimeoutException sxe) {
            sxe.printStackTrace();
            return sxe.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            // The finally block runs on every return above, including the error and cancel paths,
            // so the streams and connection are released in each case.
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
    protected void onPreExecute() {
        super.onPreExecute();
        LogUtil.logDebug("DODO", "overlay Downlad onPreExecute() called");
        // Registering here lets other code cancel this task. While downloadInProgress is true, a list click
        // shows the downloadWaitMessage text instead of starting a second download. onPostExecute or
        // onCancelled clears it.
        AppState.downloadTask = this;
        MyApplication.downloadInProgress = true;
        MyApplication.downloadWaitMessage="Please waite Visulizer download in process.";

        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,VizDownloadTask.class.getName());
        wakeLock.acquire();
        LogUtil.logDebug("BBB","onPreExecute() Called");

        intent.setAction(BroadcastActions.ACTION_START);
        if(position!=-1) {
            intent.putExtra(BroadcastActions.EXTRA_POSITION, position);
        }
        intent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        // The copy constructor sends a snapshot, so later changes to the template Intent do not
        // alter a broadcast already queued.
        broadcastManager.sendBroadcast(new Intent(intent));
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread; the shared flags are cleared before any broadcast so receivers
        // already see no download in progress.
        MyApplication.downloadInProgress = false;
        AppState.downloadTask = null;
        MyApplication.downloadWaitMessage=null;
        if(isCancelled()){
            LogUtil.logDebug("BBB","onPostExecute() called After CANCLED");
        }
        wakeLock.release();

        // The error text itself is only logged; receivers get just the action, record id, path and
        // position.
        if (result != null) {
            LogUtil.logDebug("BBB","Download error: " + result);

            intent.setAction(BroadcastActions.ACTION_ERROR);
            if(position!=-1) {
                intent.putExtra(BroadcastActions.EXTRA_POSITION, position);
            }
            intent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
            intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            broadcastManager.sendBroadcast(new Intent(intent));
        }
        else {
            lastCheck();
        }
    }

    /**
     * Runs on the main thread once for each publishProgress call from doInBackground.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if(isCancelled()){
            LogUtil.logDebug("BBB","onProgressUpdate() called After CANCLED");
        }
        LogUtil.logDebug("BBB","Task Prg = "+progress[0]);

        intent.setAction(BroadcastActions.ACTION_PROGRESS);
        if(position!=-1) {
            intent.putExtra(BroadcastActions.EXTRA_POSITION, position);
        }
        intent.putExtra(BroadcastActions.EXTRA_PROGRESS, progress[0]);
        intent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        broadcastManager.sendBroadcast(new Intent(intent));
    }


    /**
     * Judges success by size alone: expected 5,000,000 and local 4,200,000 give a difference of
     * 800,000 > 0, so ACTION_ERROR is sent. An equal or larger file, or expectedLength of -1,
     * gives a difference of zero or less and ACTION_COMPLETE. A missing file has length 0 and
     * counts as short when a positive size is expected.
     */
    public void lastCheck() {

        LogUtil.logDebug("QQQ","LastCheck() called Rec = "+recordId);

        File file = new File(filePath);
        long localFileSize = file.length();
        long sizeDiff=(expectedLength)-(localFileSize);
       if(sizeDiff>0) {
            intent.setAction(BroadcastActions.ACTION_ERROR);
            if(position!=-1){
                intent.putExtra(BroadcastActions.EXTRA_POSITION,position);
            }
            intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            intent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
            broadcastManager.sendBroadcast(new Intent(intent));
        }
        else{

            intent.setAction(BroadcastActions.ACTION_COMPLETE);
            if(position!=-1) {
                intent.putExtra(BroadcastActions.EXTRA_POSITION, position);
            }
            intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            intent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
            broadcastManager.sendBroadcast(new Intent(intent));
        }
    }


    /**
     * A cancel is reported with ACTION_ERROR, so receivers cannot tell it apart from a failed
     * download.
     */
    @Override
    protected void onCancelled(String s) {
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage=null;
        AppState.downloadTask =null;
        // onPostExecute is skipped after a cancel, so the CPU lock is released here
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        intent.setAction(BroadcastActions.ACTION_ERROR);
        if(position!=-1) {
            intent.putExtra(BroadcastActions.EXTRA_POSITION, position);
        }
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        intent.putExtra(BroadcastActions.EXTRA_RECORD_ID, recordId);
        broadcastManager.sendBroadcast(new Intent(intent));
       super.onCancelled(s);
    }

}
