// Stand-in for com.onesignal.OSNotificationReceivedEvent (OneSignal push SDK, not available): a
// notification handed to the service extension; complete(n) chooses to show n, or nothing for null.
// No notification arrives here, so none is made.
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;
    OSNotification completedNotification;
    boolean isComplete;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public synchronized void complete(OSNotification notification) {
        if (isComplete) return;
        isComplete = true;
        completedNotification = notification;
    }
}
