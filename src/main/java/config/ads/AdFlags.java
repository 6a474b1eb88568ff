package config.ads;

/**
 * Ads switch read by TimeCuttorActivity.
 */
public class AdFlags {
    public static boolean adsEnabled = true;
}
