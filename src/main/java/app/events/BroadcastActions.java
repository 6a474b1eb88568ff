package app.events;

/**
 * Download broadcast actions, extra keys and ads switches used in this package. One value per role
 * is shared by every BroadcastActions class, so senders and receivers in other packages agree.
 */
public class BroadcastActions {
    public static final String ACTION_DOWNLOAD_CANCEL = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_DOWNLOAD_COMPLETE = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_PROGRESS = "evrivex.particle.videostatus.DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_START = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String ACTION_ITEM_REFRESH = "evrivex.particle.videostatus.ITEM_REFRESH";
    public static final String ACTION_PANEL_REFRESH = "evrivex.particle.videostatus.PANEL_REFRESH";
    public static boolean ADS_ENABLED = true;
    public static final String EXTRA_FILE_NAME = "extra_file_path";
    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_PROGRESS = "extra_progress";
    public static final String EXTRA_TARGET = "extra_target";
    public static final String TARGET_ALL = "all";
}
