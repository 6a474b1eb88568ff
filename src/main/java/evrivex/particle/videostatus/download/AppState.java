package evrivex.particle.videostatus.download;

import android.os.AsyncTask;

/**
 * Process-wide state: the running download task and static flags the screens share.
 */
public class AppState {
    public static AsyncTask downloadTask;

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
     * Cancels the running download task, if any, and clears it.
     */
    public static void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        downloadTask = null;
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
