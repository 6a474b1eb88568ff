package com.onesignal;

import org.json.JSONObject;

/** Host part: the OneSignal SDK opening a notification calls the app's opened-handler. */
public final class OneSignalHost {
    private OneSignalHost() {
    }

    public static void open(JSONObject additionalData) {
        OneSignal.notificationOpenedHandler.notificationOpened(new OSNotificationOpenedResult(
                new OSNotification(additionalData), new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
    }
}
