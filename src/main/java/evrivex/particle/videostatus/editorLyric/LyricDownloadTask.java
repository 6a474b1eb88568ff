/*
 * Downloads one URL to a local file on a background thread and reports each stage through local
 * broadcasts carrying the record name, item id, file path and extra tag. onPreExecute marks the
 * app-wide download state, takes a partial wake lock and announces the start. doInBackground
 * streams the body and publishes percentages. onPostExecute or onCancelled then clears the shared
 * state, releases the lock and sends the final outcome. A null result from doInBackground means
 * success or cancellation, and any string is an error description.
 */
package evrivex.particle.videostatus.editorLyric;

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
import evrivex.particle.videostatus.musicselectior.MyApplication;
import evrivex.particle.videostatus.download.AppState;

/**
 * Description: Task for downloading a file on a separate thread.
 */

public class LyricDownloadTask extends AsyncTask<Void, Integer, String> {

	private Context context;
	private PowerManager.WakeLock wakeLock;
	private String title;

	/**
	 * Expected size in bytes. Zero or a negative value turns off progress updates and makes
	 * checkFileComplete always report completion.
	 */
	long fileLength = -1;	
	String filePath = null;;
	/**
	 * Stays null when the constructor gets a malformed URL. doInBackground then fails on
	 * openConnection, and the catch-all turns that into a failed broadcast.
	 */
	URL url = null;
	int itemId = -1;
	String recordName = BroadcastActions.DEFAULT_RECORD_NAME;

	LocalBroadcastManager broadcastManager;
	/**
	 * This one Intent is reused for every broadcast. Extras set earlier, such as progress or file
	 * path, stay on later broadcasts. Each send passes a copy, since delivery comes later on the
	 * main looper and must not see the action of a later broadcast.
	 */
	Intent intent;
	String extTag;

	public LyricDownloadTask(int itemID, String title, Context context,
							 String videoFilePath, String url, long fileLength,
							 String extraTag, String recName) {

		this.itemId = itemID;
		this.title = title;
		this.context = context;
		this.filePath = videoFilePath;
		this.extTag = extraTag;
		LogUtil.logDebug("DODO", "SDCardPath = " + videoFilePath);
		LogUtil.logDebug("DODO", "DownloadTask() called");

		LogUtil.logDebug("DODO", "TaskFilePath = " + filePath);
		this.fileLength = fileLength;
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		recordName = recName;

		broadcastManager = LocalBroadcastManager.getInstance(context);
		intent = new Intent();
	}

	@Override
	protected String doInBackground(Void... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file

			int connectTimeout = 20;// 20 sec
			int readTimeout = 20;// 20 sec

			// Both timeouts are set in milliseconds, so each wait is 20000 ms. A timeout surfaces
			// as SocketTimeoutException and becomes the result string.
			connection.setConnectTimeout(connectTimeout * 1000);
			connection.setReadTimeout(readTimeout * 1000);
			connection.connect();

			// Returning before the output stream is opened means no file is created or overwritten
			// for a non-200 response.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage() + " "
						+ connection.getURL();
			}

			// download the file
			input = connection.getInputStream();

			output = new FileOutputStream(filePath);

			byte data[] = new byte[4096];
			long total = 0;
			int count;

			// Reads in 4096-byte chunks until end of stream. The cancel check on each chunk
			// returns null, after which AsyncTask calls onCancelled instead of onPostExecute.
			while ((count = input.read(data)) != -1) {
				// stop if the task was cancelled
				if (isCancelled()) {
					input.close();
					return null;
				}
				total += count;
				// publishing the progress....
				LogUtil.logDebug("DODO", "fileLength = " + fileLength);
				// The percentage is computed in long arithmetic before the int cast. For example,
				// 2048 bytes of an 8192-byte file gives 2048*100/8192 = 25.
				if (fileLength > 0) // only if total length is known
					publishProgress((int) (total * 100 / fileLength));

				output.write(data, 0, count);
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			LogUtil.logDebug("DODO", "Err Tout msg: " + e.getMessage()
					+ " Err cause: " + e.getCause());
			return e.toString();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logDebug("DODO",
					"Err msg: " + e.getMessage() + " Err cause: "
							+ e.getCause());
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

	// Description: Preparation before the background task is executes
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LogUtil.logDebug("DODO", "Downlad onPreExecute() called");
		// take CPU lock to prevent CPU from going off if the user presses the
		// power button during download
		AppState.downloadTask = this;
		MyApplication.downloadInProgress = true;
		MyApplication.downloadWaitMessage = title;

		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off. onPostExecute or
		// onCancelled releases it.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				LyricDownloadTask.class.getName());
		wakeLock.acquire();

		LogUtil.logDebug("DODO", "onPreExecute() Called");
		intent.setAction(BroadcastActions.ACTION_DOWNLOAD_STARTED);
		intent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
		intent.putExtra(BroadcastActions.EXTRA_ITEM_ID, itemId);
		intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
		intent.putExtra(BroadcastActions.EXTRA_EXT_TAG, extTag);
		// onPreExecute runs on the main thread before doInBackground starts, so this started
		// broadcast is queued ahead of any progress broadcast.
		broadcastManager.sendBroadcast(new Intent(intent));
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (isCancelled()) {
			LogUtil.logDebug("DODO", "onProgressUpdate() called After CANCLED");
		}
		LogUtil.logDebug("DODO", "Task Prg = " + progress[0]);
		// Called on the main thread for each publishProgress. The extras are rewritten every time,
		// so listeners get the current percentage together with the task's identifying fields.
		intent.setAction(BroadcastActions.ACTION_DOWNLOAD_PROGRESS);
		intent.putExtra(BroadcastActions.EXTRA_PROGRESS, progress[0]);
		intent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
		intent.putExtra(BroadcastActions.EXTRA_ITEM_ID, itemId);
		intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
		intent.putExtra(BroadcastActions.EXTRA_EXT_TAG, extTag);
		broadcastManager.sendBroadcast(new Intent(intent));
	}

	// Description: Resume UI tasks after the background task is completed
	@Override
	protected void onPostExecute(String result) {
		LogUtil.logDebug("DODO", "onPostExecute()");
		MyApplication.downloadInProgress = false;
		MyApplication.downloadWaitMessage = null;
		AppState.downloadTask = null;
		if (isCancelled()) {
			LogUtil.logDebug("DODO", "onPostExecute() called After CANCLED");
		}
		wakeLock.release();
		// A non-null result is an error text from doInBackground, such as an HTTP status line or
		// an exception string, so the file size is not checked.
		if (result != null) {
			LogUtil.logDebug("DODO", "Download error: " + result);
			LogUtil.logDebug("DODO", "Download error url: " + url);
			intent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
			intent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
			intent.putExtra(BroadcastActions.EXTRA_ITEM_ID, itemId);
			intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
			intent.putExtra(BroadcastActions.EXTRA_EXT_TAG, extTag);
			broadcastManager.sendBroadcast(new Intent(intent));
		} else {
			checkFileComplete();
		}
	}

	public void checkFileComplete() {
		LogUtil.logDebug("DODO", "LastCheck() called Rec = " + recordName);
		// File.length() returns 0 when the file is missing. A download expected at 8192 bytes that
		// left 6000 bytes, or no file at all, is therefore reported as failed.
		long flen = new File(filePath).length();
		if (fileLength > flen) {
			intent.setAction(BroadcastActions.ACTION_DOWNLOAD_FAILED);
			intent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
			intent.putExtra(BroadcastActions.EXTRA_ITEM_ID, itemId);
			intent.putExtra(BroadcastActions.EXTRA_EXT_TAG, extTag);
			broadcastManager.sendBroadcast(new Intent(intent));
		} else {
			intent.setAction(BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
			intent.putExtra(BroadcastActions.EXTRA_FILE_PATH, filePath);
			intent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
			intent.putExtra(BroadcastActions.EXTRA_ITEM_ID, itemId);
			intent.putExtra(BroadcastActions.EXTRA_EXT_TAG, extTag);
			broadcastManager.sendBroadcast(new Intent(intent));
		}

	}

	@Override
	protected void onCancelled(String s) {
		LogUtil.logDebug("BBB", "onCancelled() called s = " + s);
		// Releases the lock taken in onPreExecute here because onPostExecute does not run for a
		// cancelled task.
		wakeLock.release();
		MyApplication.downloadInProgress = false;
		MyApplication.downloadWaitMessage = null;
		AppState.downloadTask = null;
		intent.setAction(BroadcastActions.ACTION_DOWNLOAD_CANCELLED);
		intent.putExtra(BroadcastActions.EXTRA_RECORD_NAME, recordName);
		intent.putExtra(BroadcastActions.EXTRA_ITEM_ID, itemId);
		intent.putExtra(BroadcastActions.EXTRA_EXT_TAG, extTag);
		broadcastManager.sendBroadcast(new Intent(intent));
		super.onCancelled(s);

	}
}
