package app.broadcast;

/**
 * Download broadcast actions, extra keys and ads switches used in this package. One value per role
 * is shared by every BroadcastActions class, so senders and receivers in other packages agree.
 */
public class BroadcastActions {
    public static final String ACTION_COMPLETE = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_ABORT = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_DOWNLOAD_COMPLETE = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_DONE = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_ERROR = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_DOWNLOAD_FAILED = "evrivex.particle.videostatus.DOWNLOAD_FAILED";
    public static final String ACTION_DOWNLOAD_PREPARING = "evrivex.particle.videostatus.DOWNLOAD_PREPARING";
    public static final String ACTION_DOWNLOAD_PROGRESS = "evrivex.particle.videostatus.DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_QUEUED = "evrivex.particle.videostatus.DOWNLOAD_QUEUED";
    public static final String ACTION_DOWNLOAD_RETRY = "evrivex.particle.videostatus.DOWNLOAD_FAILED";
    public static final String ACTION_DOWNLOAD_START = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String ACTION_DOWNLOAD_STARTED = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String ACTION_DOWNLOAD_STATUS = "evrivex.particle.videostatus.DOWNLOAD_STATUS";
    public static final String ACTION_ERROR = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_PROGRESS = "evrivex.particle.videostatus.DOWNLOAD_PROGRESS";
    public static final String ACTION_START = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static boolean ADS_ENABLED = true;
    public static final String DEFAULT_RECORD_ID = "all";
    public static boolean ENABLED = true;
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_PAGE_INDEX = "extra_index";
    public static final String EXTRA_PATH = "extra_file_path";
    public static final String EXTRA_POSITION = "extra_index";
    public static final String EXTRA_PROGRESS = "extra_progress";
    public static final String EXTRA_RECORD_ID = "extra_target";
    public static final String EXTRA_TARGET = "extra_target";
    public static final String EXTRA_THEME_ID = "extra_tag";
    public static final String TARGET_ALL = "all";
    public static final String actionComplete = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String actionError = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String actionProgress = "evrivex.particle.videostatus.DOWNLOAD_PROGRESS";
    public static final String actionStart = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static boolean adsEnabled = true;
    public static final String defaultRecordName = "all";
    public static final String extraFilePath = "extra_file_path";
    public static final String extraGroupId = "extra_group_id";
    public static final String extraPosition = "extra_index";
    public static final String extraProgress = "extra_progress";
    public static final String extraRecordName = "extra_target";
}
