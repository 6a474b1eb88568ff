package events.broadcast;

/**
 * Download broadcast actions, extra keys and ads switches used in this package. One value per role
 * is shared by every BroadcastActions class, so senders and receivers in other packages agree.
 */
public class BroadcastActions {
    public static final String actionDownloadComplete = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String actionDownloadFailed = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String actionDownloadProgress = "evrivex.particle.videostatus.DOWNLOAD_PROGRESS";
    public static final String actionDownloadStarted = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String defaultRecordId = "all";
    public static final String extraFilePath = "extra_file_path";
    public static final String extraProgress = "extra_progress";
    public static final String extraRecordId = "extra_target";
    public static final String extraTaskId = "extra_index";
}
