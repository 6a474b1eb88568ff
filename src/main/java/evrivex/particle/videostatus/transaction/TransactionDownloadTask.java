/*
 * Downloads one transaction file over HTTP to a given local path on a background thread and
 * reports each stage through local broadcasts tagged with the transaction id and file path. The
 * task is started with the URL as its first argument. onPreExecute marks the app busy, registers
 * the task in AppState, takes a partial wake lock and broadcasts a start. doInBackground streams
 * the response to disk and publishes percent progress. onPostExecute or onCancelled then clears
 * the busy state, releases the lock and broadcasts failure, or completion after a size check.
 */
package evrivex.particle.videostatus.transaction;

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

/**
 * The input is the URL string, progress is a percent, and the result String is null on success or
 * error text on failure.
 */
public class TransactionDownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private PowerManager.WakeLock wakeLock;
    /**
     * Expected byte count supplied by the caller. While it is not positive, no progress is
     * published.
     */
    long fileLength=-1;
    String filePath=null;
    String transactionId =BroadcastActions.DEFAULT_TRANSACTION_ID;
    LocalBroadcastManager broadcastManager;
    Intent intent;
    /**
     * totalDwnSize drives both the percent and the final size check. TransactionId tags every
     * broadcast.
     */
    public TransactionDownloadTask(Context context, String filePath,long totalDwnSize,String TransactionId) {
        this.context = context;
        this.filePath = filePath;

        LogUtil.logDebug("DODO","SDCardPath = "+filePath);

        LogUtil.logDebug("DODO","TransactionDownloadTask() called");
        LogUtil.logDebug("DODO","TaskFilePath = "+this.filePath);

        fileLength=totalDwnSize;
        this.transactionId = TransactionId;
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        // One Intent is the template copied for every broadcast. Each send sets the action and extras again,
        // and extras put earlier, such as the progress value, remain on later broadcasts.
        intent = new Intent();

    }
    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument is used as the URL.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();

            // Connecting and each read wait at most 20 seconds. A timeout lands in the catch, and
            // its text becomes a failure result.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();


            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, such as 404, returns this text before a file is
                // opened, so onPostExecute broadcasts failure.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }


            // download the file
            input = connection.getInputStream();
            // FileOutputStream truncates any existing file at filePath, so every run starts
            // writing from zero bytes.
            output = new FileOutputStream(filePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling with back button
                if (isCancelled()) {
                    // The finally block still closes the output and disconnects. After a cancel,
                    // AsyncTask calls onCancelled instead of onPostExecute, and the partly written
                    // file stays on disk.
                    input.close();
                    return null;
                }
                total += count;


                // publishing the progress....
                LogUtil.logDebug("BBB","fileLength = "+fileLength);
                if (fileLength > 0) { // only if total length is known
                    // The product is computed as a long before dividing. For example, 1,048,576 of
                    // 4,194,304 bytes gives 104,857,600 / 4,194,304 = 25. Data beyond fileLength
                    // pushes the value past 100.
                    publishProgress( (int) (total * 100 / fileLength));
                }

                output.write(data, 0, count);

            }
        } catch (SocketTimeoutException e){
            e.printStackTrace();
            // The exception text becomes the result, which onPostExecute logs and reports as
            // failure.
            return e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            try {
                // This runs on every exit, including the early returns. Close errors are ignored
                // so they cannot replace the result.
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // A null result means the stream ended without error; onPostExecute still checks the
        // file's size.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogUtil.logDebug("DODO","transaction Downlad onPreExecute() called");
        // downloadInProgress and downloadWaitMessage are set here and cleared in both onCancelled and
        // onPostExecute, so any new exit path must clear them too.
        AppState.downloadTask=this;
        /*  CALL TO DISABLE APP INTERACTION TO USER  */
        MyApplication.downloadInProgress=true;
        MyApplication.downloadWaitMessage="Please waite transaction download in process.";
        // take CPU lock to prevent CPU from going off if the user presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off. It is acquired without a
        // timeout, so only the release in onPostExecute or onCancelled ends it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                TransactionDownloadTask.class.getName());
        wakeLock.acquire();
        LogUtil.logDebug("BBB","onPreExecute() Called");
        intent.setAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
        intent.putExtra(BroadcastActions.EXTRA_TRANSACTION_ID, transactionId);
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        // Each broadcast sends a copy, so later edits to the shared template do not change an
        // intent already handed to the broadcast manager.
        broadcastManager.sendBroadcast(new Intent(intent));
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Progress that arrives after a cancel is still broadcast; the cancel is only logged here.
        if (isCancelled()){
            LogUtil.logDebug("BBB","onProgressUpdate() called After CANCLED");
        }
        LogUtil.logDebug("BBB","Task Prg = "+progress[0]);
        // Runs on the main thread once per published value. Since a value is published for every
        // 4096-byte chunk, receivers can get the same percent many times.
        intent.setAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
        intent.putExtra(BroadcastActions.EXTRA_PROGRESS, progress[0]);
        intent.putExtra(BroadcastActions.EXTRA_TRANSACTION_ID, transactionId);
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        broadcastManager.sendBroadcast(new Intent(intent));
    }

    @Override
    protected void onCancelled(String s) {
        /* CALL TO ENABLE APP INTERACTION */
        MyApplication.downloadInProgress=false;
        MyApplication.downloadWaitMessage=null;
        AppState.downloadTask=null;
        // onPostExecute is not called after a cancel, so the CPU lock is released here
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // A cancel uses the same failure action as an error, so receivers cannot tell the two
        // apart by action.
        intent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
        intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
        intent.putExtra(BroadcastActions.EXTRA_TRANSACTION_ID, transactionId);
        broadcastManager.sendBroadcast(new Intent(intent));
        super.onCancelled(s);


    }

    @Override
    protected void onPostExecute(String result) {
        /* CALL TO ENABLE USER INTERACTION  */
        MyApplication.downloadInProgress=false;
        MyApplication.downloadWaitMessage=null;
        AppState.downloadTask=null;
        if (isCancelled()){
            LogUtil.logDebug("BBB","onPostExecute() called After CANCLED");
        }
        // The lock is released before any broadcast, so receivers run after it is gone.
        wakeLock.release();
        // A non-null result covers HTTP errors, timeouts and any other exception from the
        // download.
        if (result != null){
            LogUtil.logDebug("BBB","Download error: "+result);
            intent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
            intent.putExtra(BroadcastActions.EXTRA_TRANSACTION_ID, transactionId);
            intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            broadcastManager.sendBroadcast(new Intent(intent));
        }
        else {
            // A null result alone is not treated as success; the file's length must also reach the
            // expected size.
            verifyDownloadedLength();
        }
    }



    /**
     * Checks the downloaded file size and broadcasts a failure
     * if the file is shorter than expected, otherwise a completion.
     */
    public void verifyDownloadedLength(){

        LogUtil.logDebug("QQQ","LastCheck() called Rec = "+ transactionId);
        // File.length() gives 0 when the file does not exist, so a missing file fails whenever
        // fileLength is positive.
        long downloadedLength= new File(filePath).length();
        // A shorter file fails; for example, 3,000 bytes against a fileLength of 4,000. An equal
        // or longer file completes, and with fileLength at -1 any file counts as complete, even an
        // empty one.
        if (fileLength > downloadedLength){
            intent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
            intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            intent.putExtra(BroadcastActions.EXTRA_TRANSACTION_ID, transactionId);
            broadcastManager.sendBroadcast(new Intent(intent));
        }
        else {
            intent.setAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
            intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
            intent.putExtra(BroadcastActions.EXTRA_TRANSACTION_ID, transactionId);
            broadcastManager.sendBroadcast(new Intent(intent));
        }
    }

}
