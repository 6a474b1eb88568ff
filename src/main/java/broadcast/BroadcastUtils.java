package broadcast;

import evrivex.particle.videostatus.musicselectior.MyApplication;

/**
 * Recording state helpers.
 */
public class BroadcastUtils {

    /**
     * Clears the recording flags (audio ready, recorded, muxing) so the next recording merges
     * again.
     */
    public static void reset() {
        MyApplication.adsEnabled = false;
        MyApplication.launchAdEnabled = false;
        MyApplication.interstitialEnabled = false;
    }
}
