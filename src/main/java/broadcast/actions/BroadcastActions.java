package broadcast.actions;

/**
 * Download broadcast actions, extra keys and ads switches used in this package. One value per role
 * is shared by every BroadcastActions class, so senders and receivers in other packages agree.
 */
public class BroadcastActions {
    public static final String ACTION_DOWNLOAD_CANCELED = "evrivex.particle.videostatus.DOWNLOAD_CANCELLED";
    public static final String ACTION_DOWNLOAD_COMPLETE = "evrivex.particle.videostatus.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_FAILED = "evrivex.particle.videostatus.DOWNLOAD_FAILED";
    public static final String ACTION_DOWNLOAD_PROGRESS = "evrivex.particle.videostatus.DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_QUEUED = "evrivex.particle.videostatus.DOWNLOAD_QUEUED";
    public static final String ACTION_DOWNLOAD_STARTED = "evrivex.particle.videostatus.DOWNLOAD_START";
    public static final String EXTRA_PATH = "extra_file_path";
    public static final String EXTRA_PROGRESS = "extra_progress";
    public static final String EXTRA_SIZE = "extra_index";
    public static final String EXTRA_TARGET = "extra_target";
    public static final String EXTRA_THEME_ID = "extra_tag";
    public static final String TARGET_ALL = "all";
    public static boolean adsEnabled = true;
    /** The editor's built-in tracks (src/main/assets), by the index Unity passes to playDefaultAud. */
    public static String[] excludedNames = {"default_music_0.mp3", "default_music_1.mp3", "default_music_2.mp3"};
    public static boolean showAds = true;
}
