/*
 * Handles taps on OneSignal notifications by logging the tapped notification's JSON, any
 * "customkey" extra and any pressed action button id. Only when
 * NotificationSender.isAppInBackground reports true for the stored context does it clear the app's
 * notifications and bring NotificationHandlingActivity forward with a "from_noty" extra.
 */
package evrivex.particle.videostatus.usernotification.mysignal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.usernotification.NotificationHandlingActivity;
import evrivex.particle.videostatus.usernotification.notifications.NotificationSender;

import org.json.JSONObject;

public class NotificationOpenHandler implements OneSignal.OSNotificationOpenedHandler {
	/**
	 * Context passed in at construction; it is used for the background check, for the
	 * NotificationManager lookup and for starting the activity.
	 */
	Context context;

	public NotificationOpenHandler(Context context) {
		this.context = context;
	}

	/**
	 * cancelAll removes every notification this app has posted, not only the tapped one; a null
	 * manager is skipped.
	 */
	void cancelAllNotifications(Context context) {
		NotificationManager notificationManager;
		notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager != null)
			notificationManager.cancelAll();
	}

	@Override
	public void notificationOpened(OSNotificationOpenedResult result) {
		LogUtil.logInfo("OSNotification", "result.notification.toJSONObject(): " + result.getNotification().toJSONObject());

		JSONObject data = result.getNotification().getAdditionalData();
		String customKey;

		if (data != null) {
			// The null fallback makes optString return null when the key is missing, so the log
			// line below is skipped.
			customKey = data.optString("customkey", null);
			if (customKey != null)
				LogUtil.logInfo("OneSignalExample", "customkey set with value: " + customKey);
		}

		if (result.getAction().getType() == OSNotificationAction.ActionType.ActionTaken)
			LogUtil.logInfo("OneSignalExample", "Button pressed with id: " + result.getAction().getActionId());

		// When the app is in the foreground, this handler starts nothing.
		if (NotificationSender.isAppInBackground(context)) {
			cancelAllNotifications(context);

			Intent intent = new Intent(context, NotificationHandlingActivity.class);
			// NEW_TASK is needed because the stored context may not be an activity;
			// REORDER_TO_FRONT brings an existing instance of the activity forward instead of
			// stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("from_noty", "yes");
			context.startActivity(intent);
		}
	}

}
