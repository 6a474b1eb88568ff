/*
 * Receives Firebase Cloud Messaging callbacks and turns them into in-app broadcasts or tray
 * notifications. onNewToken stores the token in the "jb_firebase" preferences, subscribes to the
 * "global" topic and broadcasts "registrationComplete". onMessageReceived sends a notification
 * body to showPushNotification and parses the data map for handlePushData. handlePushData picks by
 * "category" between a PushData for showGeneralNotification and an UpdateInfo for checkForUpdate.
 * Those paths end either in a local "pushNotification" broadcast with a sound or in
 * NotificationSender posting a tray notification.
 */
package evrivex.particle.videostatus.usernotification.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.usernotification.NotificationHandlingActivity;
import evrivex.particle.videostatus.usernotification.notifications.NotificationSender;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
	/**
	 * Holds the NotificationSender built by the latest showNotification or
	 * showNotificationWithImage call; each call replaces it.
	 */
	private NotificationSender notificationHelper;

	private void sendRegistrationToServer(String token) {

		// The token is only logged here; subscribing to the "global" topic is what lets topic
		// messages reach this device.
		LogUtil.logError(TAG, "sendRegistrationToServer: " + token);

		FirebaseMessaging.getInstance().subscribeToTopic("global");

	}



	private void storeRegIdInPref(String token) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("jb_firebase", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("regId", token);
		// commit writes synchronously and returns whether it succeeded, unlike apply; the result
		// is ignored.
		editor.commit();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		LogUtil.logError(TAG, "From: " + remoteMessage.getFrom());

		if (remoteMessage == null)
			return;

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			// The notification and data payloads are checked independently, so a message carrying
			// both goes through both paths.
			LogUtil.logError(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());

			showPushNotification(remoteMessage.getNotification().getBody());
		}

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			LogUtil.logError(TAG, "Data Payload: " + remoteMessage.getData().toString());

			try {
				// Any parse failure here is logged and the data payload dropped; errors inside
				// handlePushData are caught there.
				JSONObject json = new JSONObject(remoteMessage.getData().toString());
				handlePushData(json);
			} catch (Exception e) {
				LogUtil.logError(TAG, "Exception: " + e.getMessage());
			}
		}
	}

	private void showPushNotification(String message) {
		// When isAppInBackground is false, a local "pushNotification" broadcast is sent and a
		// sound played; otherwise nothing happens.
		if (!NotificationSender.isAppInBackground(getApplicationContext())) {
			Intent resultIntent = new Intent("pushNotification");
			resultIntent.putExtra("message", message);
			LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

			// play notification sound
			NotificationSender notificationUtils = new NotificationSender(getApplicationContext());
			notificationUtils.playNotificationSound();
		}
	}

	@Override
	public void onNewToken(String refreshedToken) {
		super.onNewToken(refreshedToken);
		// The token is saved before the broadcast, so a receiver of "registrationComplete" can
		// also read it from preferences.
		storeRegIdInPref(refreshedToken);
		sendRegistrationToServer(refreshedToken);

		// Notify listeners that registration has completed.
		Intent registrationComplete = new Intent("registrationComplete");
		registrationComplete.putExtra("token", refreshedToken);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	private void handlePushData(JSONObject pushData) {
		LogUtil.logError(TAG, "push json: " + pushData.toString());

		try {
			// getJSONObject and getString throw JSONException for a missing key, so one absent
			// field drops the whole message at the catch below. Categories other than "gen" and
			// "update" fall through with no effect.
			JSONObject data = pushData.getJSONObject("data");

			String category = data.getString("category");

			if (category.equals("gen")) {
				PushData pushNotiyData = new PushData();
				pushNotiyData.title =  data.getString("title");
				pushNotiyData.message =  data.getString("message");
				// showGeneralNotification reads only title, message and imageUrl; isBackground,
				// timestamp and payload are stored and logged but its branch comes from
				// isAppInBackground.
				pushNotiyData.isBackground = data.getBoolean("is_background");
				pushNotiyData.imageUrl = data.getString("image");
				pushNotiyData.timestamp = data.getString("timestamp");

				JSONObject payload = data.getJSONObject("payload");

				LogUtil.logError(TAG, "title: " + pushNotiyData.title);
				LogUtil.logError(TAG, "message: " + pushNotiyData.message);
				LogUtil.logError(TAG, "isBackground: " + pushNotiyData.isBackground);
				LogUtil.logError(TAG, "payload: " + payload.toString());
				LogUtil.logError(TAG, "imageUrl: " + pushNotiyData.imageUrl);
				LogUtil.logError(TAG, "timestamp: " + pushNotiyData.timestamp);

				pushNotiyData.payload = payload;

				showGeneralNotification(pushNotiyData);
			}else if(category.equals("update")) {
				UpdateInfo updInfo = new UpdateInfo();

				updInfo.title = data.getString("title");
				updInfo.whatsNew = data.getString("whatsnew");
				// "version_name" must parse as a float, for example "2.5" gives 2.5f; a
				// non-numeric value throws NumberFormatException, caught by the generic catch
				// below.
				updInfo.versionName = Float.parseFloat(data.getString("version_name"));
				updInfo.imageUrl = data.getString("image");

				LogUtil.logError(TAG, "TitleUpdate: " + updInfo.title);
				LogUtil.logError(TAG, "WhatsNew: " + updInfo.whatsNew);
				LogUtil.logError(TAG, "VersionName: " + updInfo.versionName);
				LogUtil.logError(TAG, "imageUrl: " + updInfo.imageUrl);

				checkForUpdate(updInfo);
			}

		} catch (JSONException e) {
			LogUtil.logError(TAG, "Json Exception: " + e.getMessage());
		} catch (Exception e) {
			LogUtil.logError(TAG, "Exception: " + e.getMessage());
		}
	}

	public void showGeneralNotification(PushData pushData) {
		// When isAppInBackground is false, only a local broadcast and a sound result; when true, a
		// tray notification opening NotificationHandlingActivity is posted.
		if (!NotificationSender.isAppInBackground(getApplicationContext())) {
			LogUtil.logDebug("NNN", "Not In Back");
			Intent resultIntent = new Intent("pushNotification");
			resultIntent.putExtra("message", pushData.message);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resultIntent.setAction(Intent.ACTION_MAIN);


			LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

			// play notification sound
			NotificationSender notificationUtils = new NotificationSender(getApplicationContext());
			notificationUtils.playNotificationSound();
		} else {
			// app is in background, show the notification in notification tray
			LogUtil.logDebug("NNN", "YES In Back");
			// The "from_noty" extra is the same marker NotificationOpenHandler puts on its intent
			// for this activity.
			Intent resultIntent = new Intent(getApplicationContext(), NotificationHandlingActivity.class);
			resultIntent.putExtra("message", pushData.message);
			resultIntent.putExtra("from_noty", "yes");
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resultIntent.setAction(Intent.ACTION_MAIN);

			// check for image attachment
			long ts = System.currentTimeMillis();

			// The notification's time stamp is the current time in milliseconds as a decimal
			// string; a null or empty imageUrl picks the text-only notification.
			if (TextUtils.isEmpty(pushData.imageUrl)) {
				showNotification(getApplicationContext(), pushData.title,
						pushData.message, "" + ts, resultIntent);
			} else {
				showNotificationWithImage(getApplicationContext(), pushData.title,
						pushData.message, "" + ts, resultIntent, pushData.imageUrl);
			}
		}
	}

	public void checkForUpdate(UpdateInfo updInfo) {
		float newversion = 0, versionNum = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionNum = Float.parseFloat(pInfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		newversion = updInfo.versionName;

		if (newversion > versionNum) {
			Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));

			// check for image attachment
			long ts = System.currentTimeMillis();

			if (TextUtils.isEmpty(updInfo.imageUrl)) {
				showNotification(getApplicationContext(), updInfo.title,
						updInfo.whatsNew, "" + ts, resultIntent);
			} else {
				showNotificationWithImage(getApplicationContext(), updInfo.title,
						updInfo.whatsNew, "" + ts, resultIntent, updInfo.imageUrl);
			}
		}
	}

	/**
	 * Showing notification with text only
	 */
	private void showNotification(Context context, String title, String message, String timeStamp, Intent intent) {
		notificationHelper = new NotificationSender(context);
		// setFlags replaces any flags already on the intent; NEW_TASK with CLEAR_TASK makes the
		// opened activity start in a fresh task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationHelper.showNotification(title, message, timeStamp, intent);
	}

	/**
	 * Showing notification with text and image
	 */
	private void showNotificationWithImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
		notificationHelper = new NotificationSender(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationHelper.showNotificationWithImage(title, message, timeStamp, intent, imageUrl);
	}

	/**
	 * Plain holder filled by handlePushData for the "update" category; as a non-static inner class
	 * each instance keeps a reference to the service.
	 */
	class UpdateInfo {
		public String title;
		public String whatsNew;
		public String imageUrl;
		float versionName;
	}

	/**
	 * Plain holder filled by handlePushData for the "gen" category.
	 */
	class PushData {
		public String title;
		public String message;
		public String imageUrl;
		public String timestamp;
		public boolean isBackground;
		public JSONObject payload;
	}
}
