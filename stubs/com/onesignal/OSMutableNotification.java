// Stand-in for com.onesignal.OSMutableNotification (OneSignal push SDK, not available): a copy of a
// notification that the receiving extension may complete with.
package com.onesignal;

public class OSMutableNotification extends OSNotification {

    OSMutableNotification(OSNotification notification) {
        super(notification.additionalData);
    }
}
