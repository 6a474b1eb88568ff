/*
 * Queues a video download with Android's DownloadManager and logs a Firebase Analytics event when
 * a download completes. downloadVideo cleans the title into a file name, takes a folder name from
 * a saved or default storage path, and builds the request. It hands the request to EnqueueTask,
 * which calls enqueue on a background thread through the shared static manager. It then registers
 * a receiver for the completion broadcast that removes itself after its first call.
 */
package app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import app.constants.Constants;
import app.constants.MessageUtils;
import evrivex.particle.videostatus.musicselectior.StorageUtils;

public class VideoDownloader {
    public static DownloadManager downloadManager;
    private static String storagePath;

     public static void downloadVideo(Context context, String url, String title, String format){
         // Example: the title "My Video: Part 1!" with format ".mp4" loses the colon and the "!",
         // and its spaces become hyphens, giving "My-Video-Part-1.mp4".
         String filename = title.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "")
                 .replaceAll("['+.^:,#\"]", "")
                 .replace(" ", "-")
                 .replace("!", "")
                 .replace(":","") + format;
         // Names over 100 characters keep their first 100 characters and get format appended
         // again, so a 120-character name with ".mp4" ends up 104 characters long.
         if(filename.length()>100){
             filename = filename.substring(0, 100) + format;
         }
        // This must be assigned before EnqueueTask runs, because its doInBackground reads this
        // static field.
        downloadManager = (DownloadManager)context.getSystemService(context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new  DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription("Downloading");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Creating this folder is separate from the download destination, which is set below
        // relative to the public Movies directory.
        String storagePathTemp = StorageUtils.getAppDir() + File.separator + Constants.appFolder;
        File folderPath = new File(storagePathTemp);
        if(!folderPath.exists()){
            folderPath.mkdirs();
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.prefsName, 0);
        String s = prefs.getString("path", "DEFAULT");
        // "DEFAULT" is the sentinel value returned when no path has been saved.
        if(!s.equals("DEFAULT")){//user has chosen some new path
            storagePath = prefs.getString("path", "DEFAULT");
        }else{
            storagePath = Environment.getExternalStorageDirectory() + File.separator + StorageUtils.APP_DIR_NAME;
        }
        // only the last folder name of the storage path is used under Movies
        String[] ss = storagePath.split("/");
        String folderName = ss[ss.length-1];

        // With a saved path of "/storage/emulated/0/Clips", the file lands in
        // Movies/Clips/SocialVideoDownload/Insta_Fb/ under the cleaned file name.
        String destinationFilePath = folderName + File.separator + Constants.appFolder + File.separator +  Constants.instaFbFolder + File.separator + filename;
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, destinationFilePath );
        request.allowScanningByMediaScanner();
        // The enqueue call runs off the calling thread, so this method returns before the download
        // is queued.
        new EnqueueTask(request).execute();
        Log.e("downloadFileName", filename);
        MessageUtils.showMessage(context, "Downloading Start!");

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context p1, Intent p2) {
                // The receiver unregisters on the first completion broadcast it gets, so it runs
                // at most once per downloadVideo call.
                context.unregisterReceiver(this);
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(p1);
                // Only Instagram and Facebook URLs log an event; downloads from other URLs
                // complete without one.
                if(url.contains("instagram.com")) {
                    firebaseAnalytics.logEvent("Insta_VideoDownload_Complete", null);
                }else if(url.contains("facebook.com")){
                    firebaseAnalytics.logEvent("FB_VideoDownload_Complete", null);
                }

            }
        };
        if(context!=null) {
            context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }


    }


    /**
     * Holds a single request for one background enqueue call; the pre- and post-execute hooks only
     * call super.
     */
    private static class EnqueueTask extends AsyncTask<Void, Void, Void> {
        DownloadManager.Request request;

        EnqueueTask(DownloadManager.Request request) {
            this.request=request;
        }

        @Override
        protected Void doInBackground(Void... args) {
            downloadManager.enqueue(request);

            return(null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
