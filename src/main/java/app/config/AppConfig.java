package app.config;

/**
 * Ads switch read by InstaFbDownloadActivity.
 */
public class AppConfig {
    public static boolean adsEnabled = true;
}
