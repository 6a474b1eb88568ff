/*
 * Static wrappers around android.util.Log, gated by the compile-time DEBUG constant. With it
 * false, the debug, info, warning and error helpers print nothing. logErrorWithException logs in
 * both branches, so it always reaches Log.e.
 */
package evrivex.particle.videostatus;

import android.util.Log;

public class LogUtil {
    private static final boolean DEBUG = false;

    public static void logDebug(String tag, String message) {
        if (isLoggingEnabled()) Log.d(tag,message);
    }

    public static void logError(String tag, String message) {
        if (isLoggingEnabled()) Log.e(tag,message);
    }

    public static void logInfo(String tag, String message) {
        if (isLoggingEnabled()) Log.i(tag,message);
    }

    public static void logWarning(String tag, String message) {
        if (isLoggingEnabled()) Log.w(tag,message);
    }

    public static void logErrorWithException(String tag, String message, Exception e) {
        if (isLoggingEnabled()) Log.e(tag,message,e);
        else Log.e(tag,message,e);
    }

    public static boolean isLoggingEnabled() {
        return DEBUG;
    }
}
