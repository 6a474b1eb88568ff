package evrivex.particle.videostatus.usernotification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OneSignalHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import evrivex.particle.videostatus.AppLaunch;
import evrivex.particle.videostatus.UnityPlayerChild;
import evrivex.particle.videostatus.usernotification.NotificationHandlingActivity;
import server.ContentServer;

/** Push messages (FCM data messages, OneSignal opens) while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private NotificationManager notifications;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void appInBackground() throws Exception {
        AppLaunch.newProcess();
        Context app = RuntimeEnvironment.getApplication();
        // Host part: the app's process runs in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void receive(String data) {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("sender").addData("data", data).build());
    }

    @After
    public void nothingInFlight() throws Exception {
        AppLaunch.endWithNothingInFlight();
    }

    @Test
    public void generalMessageNotifiesAndOpensTheEditor() throws Exception {
        receive("{\"category\":\"gen\",\"title\":\"New themes\",\"message\":\"Fresh themes are in\",\"is_background\":false,"
                + "\"image\":\"\",\"timestamp\":\"1\",\"payload\":{}}");
        Notification posted = shadowOf(notifications).getNotification(100);
        assertEquals("New themes", posted.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationHandlingActivity.class.getName(), open.getComponent().getClassName());

        // The notification's screen is a trampoline into the editor.
        NotificationHandlingActivity handler = AppLaunch.start(open);
        assertEquals(UnityPlayerChild.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        assertTrue(handler.isFinishing());
        // With the editor running it only steps back to it.
        AppLaunch.startLauncher();
        shadowOf(handler).clearNextStartedActivities();
        handler = AppLaunch.start(open);
        assertNull(shadowOf(handler).getNextStartedActivity());
        assertTrue(handler.isFinishing());
    }

    @Test
    public void updateMessageNotifiesOnlyForANewerVersion() throws Exception {
        receive("{\"category\":\"update\",\"title\":\"Update\",\"whatsnew\":\"Same version\",\"version_name\":\"1.9\",\"image\":\"\"}");
        assertEquals(0, shadowOf(notifications).size());
        receive("{\"category\":\"update\",\"title\":\"Update\",\"whatsnew\":\"Faster export\",\"version_name\":\"2.0\",\"image\":\"\"}");
        Notification posted = shadowOf(notifications).getNotification(100);
        assertEquals("market://details?id=evrivex.particle.videostatus", shadowOf(posted.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void oneSignalOpenOpensTheNotificationScreen() throws Exception {
        OneSignalHost.open(new JSONObject("{\"customkey\":\"x\"}"));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationHandlingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("yes", open.getStringExtra("from_noty"));
    }
}
