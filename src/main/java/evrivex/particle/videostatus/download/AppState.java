package evrivex.particle.videostatus.download;

import android.os.AsyncTask;

/**
 * Process-wide state: the running download task (each screen stores it under its own name) and
 * static flags the screens share.
 */
public class AppState {
    public static AsyncTask downloadTask;
    public static AsyncTask currentTask;
    public static AsyncTask currentDownloadTask;
    public static AsyncTask overlayDownloadTask;
    public static AsyncTask imageDownloadTask;
    public static AsyncTask activeDownloadTask;
    public static AsyncTask activeTask;
    public static AsyncTask runningTask;
    public static AsyncTask loadTask;

    public static boolean onlineEnabled = true;
    public static boolean offlineMode;
    public static boolean offlineParticles;
    public static boolean fontsLoaded;
    public static boolean metaInfoSaved;
    public static boolean overlayDataChanged;
    public static boolean metaUpdated;
    public static boolean needsCategoryRefresh;
    public static boolean itemInfoStale;
    public static boolean pkgListStale;
    public static boolean liveStickersSaved;
    public static boolean simpleStickersSaved;
    public static boolean transactionsSaved;
    public static boolean catListDirty;

    /**
     * Cancels whichever download task is set and clears it.
     */
    public static void cancelDownload() {
        AsyncTask[] tasks = {downloadTask, currentTask, currentDownloadTask, overlayDownloadTask,
                imageDownloadTask, activeDownloadTask, activeTask, runningTask, loadTask};
        for (AsyncTask task : tasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        downloadTask = currentTask = currentDownloadTask = overlayDownloadTask = null;
        imageDownloadTask = activeDownloadTask = activeTask = runningTask = loadTask = null;
    }

    public static void downloadCancel() { cancelDownload(); }
    public static void cancelActiveDownload() { cancelDownload(); }
    public static void cancelCurrentDownload() { cancelDownload(); }
    public static void resetState() { cancelDownload(); }
    public static void reset() { cancelDownload(); }
    public static void clear() { cancelDownload(); }
    public static void clearState() { cancelDownload(); }
    public static void onUserAction() { cancelDownload(); }
    public static void onBridgeCall() { cancelDownload(); }
    public static void startQueuedDownload() { cancelDownload(); }
    public static void notifyDownloadInProgress() { cancelDownload(); }
}
