package evrivex.particle.videostatus.usernotification.mysignal;

import android.content.Context;

import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import evrivex.particle.videostatus.usernotification.notifications.NotificationSender;

public class MySignalNotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {
	@Override
	public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
		OSNotification notification = notificationReceivedEvent.getNotification();

		OSMutableNotification mutableNotification = notification.mutableCopy();

	    // Completing with the mutable copy lets OneSignal display the notification, while
	    // completing with null suppresses it, so it only shows while the app is in the background.
	    if(NotificationSender.isAppInBackground(context)) {
		    notificationReceivedEvent.complete(mutableNotification);
	    }else {
	    	notificationReceivedEvent.complete(null);
	    }
	}
}
