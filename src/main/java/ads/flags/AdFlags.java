package ads.flags;

/**
 * Ads switch for the app-open ad (AppOpenManager).
 */
public class AdFlags {
    public static boolean appOpenEnabled = true;
}
