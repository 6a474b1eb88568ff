package download.broadcast;

/**
 * Download broadcast actions, extra keys and ads switches used in this package. One value per role
 * is shared by every BroadcastActions class, so senders and receivers in other packages agree.
 */
public class BroadcastActions {
    public static final String ACTION_CANCEL = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_CANCELLED = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_COMPLETE = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_CANCELLED = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_DOWNLOAD_COMPLETE = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_ERROR = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_DOWNLOAD_FAILED = "evrivex.particle.videostatus.DOWNLOAD_FAILED";
    public static final String ACTION_DOWNLOAD_FINISHED = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_INIT = "evrivex.particle.videostatus.DOWNLOAD_INIT";
    public static final String ACTION_DOWNLOAD_PROGRESS = "evrivex.particle.videostatus.DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_QUEUED = "evrivex.particle.videostatus.DOWNLOAD_QUEUED";
    public static final String ACTION_DOWNLOAD_START = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String ACTION_DOWNLOAD_STARTED = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String ACTION_DOWNLOAD_STATE = "evrivex.particle.videostatus.DOWNLOAD_STATE";
    public static final String ACTION_ERROR = "evrivex.particle.videostatus.DOWNLOAD_FAILED";
    public static final String ACTION_MARK_DOWNLOADING = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String ACTION_PROGRESS = "evrivex.particle.videostatus.DOWNLOAD_PROGRESS";
    public static final String ACTION_START = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String DEFAULT_CALLER = "all";
    public static final String DEFAULT_RECORD_ID = "all";
    public static final String DEFAULT_RECORD_NAME = "all";
    public static final String DEFAULT_TRANSACTION_ID = "all";
    public static final String DEFAULT_URL = "all";
    public static final String EXTRA_CALLER = "extra_target";
    public static final String EXTRA_CATEGORY = "extra_index";
    public static final String EXTRA_CONTENT_PATH = "extra_file_path";
    public static final String EXTRA_DOWNLOAD_ID = "extra_index";
    public static final String EXTRA_EXT_TAG = "extra_tag";
    public static final String EXTRA_FILE_PATH = "extra_file_path";
    public static final String EXTRA_FRAGMENT_POSITION = "extra_index";
    public static final String EXTRA_ITEM_ID = "extra_index";
    public static final String EXTRA_LYRIC_ID = "extra_tag";
    public static final String EXTRA_PAGE_INDEX = "extra_index";
    public static final String EXTRA_PAGE_NUMBER = "extra_index";
    public static final String EXTRA_POSITION = "extra_index";
    public static final String EXTRA_PROGRESS = "extra_progress";
    public static final String EXTRA_RECEIVER = "extra_target";
    public static final String EXTRA_RECORD_ID = "extra_target";
    public static final String EXTRA_RECORD_NAME = "extra_target";
    public static final String EXTRA_REQUESTER = "extra_target";
    public static final String EXTRA_REQUEST_CLASS = "extra_target";
    public static final String EXTRA_SENDER = "extra_target";
    public static final String EXTRA_TAG = "extra_tag";
    public static final String EXTRA_TARGET = "extra_target";
    public static final String EXTRA_THEME_ID = "extra_tag";
    public static final String EXTRA_TRANSACTION_ID = "extra_target";
    public static final String EXTRA_URL = "extra_target";
    public static final String RECEIVER_ALL = "all";
    public static final String RECEIVER_ANY = "all";
    public static final String REQUESTER_ANY = "all";
    public static final String REQUEST_CLASS_ANY = "all";
    public static final String SENDER_ANY = "all";
    public static final String TARGET_ALL = "all";
    public static boolean adsEnabled = true;
    public static boolean showAds = true;
}
