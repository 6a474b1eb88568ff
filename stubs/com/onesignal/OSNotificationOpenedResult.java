// Stand-in for com.onesignal.OSNotificationOpenedResult (OneSignal push SDK, not available): the
// opened notification and the action that opened it. No notification arrives here, so none is made.
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification notification;
    private final OSNotificationAction action;

    OSNotificationOpenedResult(OSNotification notification, OSNotificationAction action) {
        this.notification = notification;
        this.action = action;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public OSNotificationAction getAction() {
        return action;
    }
}
