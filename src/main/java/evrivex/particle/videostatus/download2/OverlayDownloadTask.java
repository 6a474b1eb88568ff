/*
 * Downloads one URL to a file on an AsyncTask and reports each phase as local broadcasts.
 * onPreExecute registers the task in AppState, sets MyApplication's in-progress flag and message,
 * takes a partial wake lock and sends STARTED. doInBackground streams the response into the file
 * and publishes percentage progress. onPostExecute or onCancelled then clear that shared state,
 * release the lock and send FAILED, or COMPLETE once checkLastDownload has compared the file size
 * with the expected length. The address fetched is execute's first argument; the url field is only
 * the label carried in the broadcasts.
 */
package evrivex.particle.videostatus.download2;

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

public class OverlayDownloadTask extends AsyncTask<String,Integer,String> {
    private Context context;
    private PowerManager.WakeLock wakeLock;
    /**
     * Expected size in bytes. When it is zero or negative, no progress is published and
     * checkLastDownload always reports completion.
     */
    long fileLength=-1;
    String filePath=null;
    LocalBroadcastManager broadcastManager;
    /**
     * This single Intent is the template copied for every broadcast. Extras persist across sends, so
     * EXTRA_PROGRESS from earlier updates also rides on the failure and complete broadcasts.
     */
    Intent intent;

    public OverlayDownloadTask(Context con, String file, long length, String rec){


        context=con;
        this.filePath=file;
        LogUtil.logDebug("DODO", "SDCardPath = " + filePath);

        LogUtil.logDebug("DODO", "OverlayImgDownloadTask() called");
        LogUtil.logDebug("DODO", "TaskFilePath = " + filePath);
        this.fileLength=length;
        url=rec;
        broadcastManager=LocalBroadcastManager.getInstance(context);
        intent=new Intent();
    }

    @Override
    protected String doInBackground(String... sUrl) {



        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();

            // Twenty-second limits for connecting and for each read. A timeout surfaces as
            // SocketTimeoutException and becomes the returned error string.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();
            // Any status other than 200 ends the task with a message such as "Server returned HTTP
            // 404 Not Found", which onPostExecute turns into a FAILED broadcast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            }
            input = connection.getInputStream();
            output = new FileOutputStream(filePath);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // On cancel the task returns null. AsyncTask then calls onCancelled instead of
                // onPostExecute, so the partly written file stays and FAILED is sent from
                // onCancelled.
                if (isCancelled()) {

                    input.close();
                    return null;
                }


                total += count;


                LogUtil.logDebug("BBB", "fileLength = " + fileLength);
                if (fileLength > 0)
                {
                    // Percentage of bytes received so far: 2048 of 8192 bytes gives 2048*100/8192
                    // = 25. Multiplying in long before dividing keeps early chunks from truncating
                    // to 0. Progress is published before the chunk is written.
                    publishProgress((int) (total * 100 / fileLength));}
                output.write(data, 0, count);

            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            // Closes the streams on every exit path, including the early returns for an HTTP error
            // or a cancel.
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
        // null means no error to onPostExecute; any non-null string is treated as an error
        // message.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Global download state is cleared before any broadcast is sent, so receivers already see
        // no active download.
        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;
        AppState.downloadTask = null;
        if (isCancelled())
            LogUtil.logDebug("BBB", "onPostExecute() called After CANCLED");

        wakeLock.release();
        if (s != null) {
            LogUtil.logDebug("BBB", "Download error: " + s);
            intent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
            intent.putExtra(BroadcastActions.EXTRA_URL,url);
            intent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
            // Sends a copy, so later edits to the shared template cannot change the broadcast
            // already queued.
            broadcastManager.sendBroadcast(new Intent(intent));

        } else{
            // A null result only rules out exceptions and HTTP errors; the size check decides
            // whether the file counts as complete.
            checkLastDownload();


        }
    }
    /**
     * The initializer runs before the constructor body, which then replaces this default with rec,
     * so broadcasts carry rec.
     */
    String url=BroadcastActions.DEFAULT_URL;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogUtil.logDebug("DODO", "overlay Downlad onPreExecute() called");

        // Registers the running task globally. onPostExecute and onCancelled clear it.
        AppState.downloadTask =this;
        MyApplication.downloadInProgress = true;
        MyApplication.downloadWaitMessage = "Please waite Flow Particle download in process.";
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the screen is off; it is released in
        // onPostExecute or onCancelled.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, OverlayDownloadTask.class.getName());
        wakeLock.acquire();
        LogUtil.logDebug("BBB", "onPreExecute() Called");
        intent.setAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        intent.putExtra(BroadcastActions.EXTRA_URL,url);
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);

        broadcastManager.sendBroadcast(new Intent(intent));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Progress is still broadcast when the task is already cancelled; only a log line marks
        // that case.
        if (isCancelled())
            LogUtil.logDebug("BBB", "onProgressUpdate() called After CANCLED");
        LogUtil.logDebug("BBB", "Task Prg = " + values[0]);
        intent.setAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intent.putExtra(BroadcastActions.EXTRA_PROGRESS,values[0]);
        intent.putExtra(BroadcastActions.EXTRA_URL,url);
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
        broadcastManager.sendBroadcast(new Intent(intent));
    }

    public  void checkLastDownload(){

        LogUtil.logDebug("QQQ", "LastCheck() called Rec = " + url);
            File cacheFile = new File(filePath);

            long len = cacheFile.length();
            // Fails only when the file on disk is shorter than expected. Expecting 5000 bytes with
            // 4096 written sends FAILED. An equal or larger file, or any file when fileLength is 0
            // or -1, sends COMPLETE.
            if (fileLength > len) {
                intent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
                intent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
                intent.putExtra(BroadcastActions.EXTRA_URL,url);
                broadcastManager.sendBroadcast(new Intent(intent));
            } else {

                intent.setAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
                intent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
                intent.putExtra(BroadcastActions.EXTRA_URL,url);
                broadcastManager.sendBroadcast(new Intent(intent));
            }

    }

    @Override
    protected void onCancelled(String result) {


        MyApplication.downloadInProgress = false;
        MyApplication.downloadWaitMessage = null;

        // Checked because the lock may be missing or already released when cancellation is
        // delivered.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        AppState.downloadTask =null;

        intent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH,filePath);
       intent.putExtra(BroadcastActions.EXTRA_URL,url);
        broadcastManager.sendBroadcast(new Intent(intent));

        super.onCancelled(result);
    }

}
