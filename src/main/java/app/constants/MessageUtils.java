package app.constants;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user as toasts. showToast and showMessage do the same job under the two
 * names the adapters and VideoDownloader call.
 */
public class MessageUtils {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        showMessage(context, message);
    }
}
