package shared.config;

/**
 * Ads switch read by SavedImageSliderActivity.
 */
public class ResourceUtil {
    public static boolean ADMOB_SDK_ENABLED = true;
}
