package downloader.broadcast;

/**
 * Download broadcast actions, extra keys and ads switches used in this package. One value per role
 * is shared by every BroadcastActions class, so senders and receivers in other packages agree.
 */
public class BroadcastActions {
    public static final String ACTION_CANCEL = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_COMPLETE = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_CANCELLED = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_DOWNLOAD_COMPLETE = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_FAILED = "evrivex.particle.videostatus.DOWNLOAD_FAILED";
    public static final String ACTION_DOWNLOAD_PROGRESS = "evrivex.particle.videostatus.DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_QUEUED = "evrivex.particle.videostatus.DOWNLOAD_QUEUED";
    public static final String ACTION_DOWNLOAD_STARTED = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String ACTION_ERROR = "evrivex.particle.videostatus.DOWNLOAD_FAILED";
    public static final String ACTION_PROGRESS = "evrivex.particle.videostatus.DOWNLOAD_PROGRESS";
    public static final String ACTION_QUEUED = "evrivex.particle.videostatus.DOWNLOAD_QUEUED";
    public static final String ACTION_START = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String DEFAULT_SENDER = "all";
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_PAGE_INDEX = "extra_index";
    public static final String EXTRA_POSITION = "extra_index";
    public static final String EXTRA_PROGRESS = "extra_progress";
    public static final String EXTRA_SENDER = "extra_target";
    public static final String EXTRA_TARGET = "extra_target";
    public static final String TARGET_ALL = "all";
}
