/*
 * Builds and posts system notifications, choosing a big-picture style when an image URL downloads
 * to a bitmap and an inbox style otherwise. showNotificationWithImage prepares the tap intent,
 * channel id and accent color, then hands one builder to a build method, which posts through
 * postNotification. postNotification registers the channel on Android O and later, notifies, and
 * logs an analytics event. The channel id is derived the same way in both places from the app name
 * and channelIdSuffix, so the two must stay in step. A static helper reports whether this package
 * has a foreground process.
 */
package evrivex.particle.videostatus.usernotification.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.properties.ClientProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import evrivex.particle.videostatus.R;

public class NotificationSender {
    /**
     * Shared state written by showNotificationWithImage on every call before either build method
     * reads it in setColor.
     */
    int accentColor;
    /**
     * Appended to the app name to form the channel id, e.g. app name "Foo" gives
     * "Foo_my_channel_01"; the builder and the channel created in postNotification must get the
     * same id.
     */
    String channelIdSuffix  = "_my_channel_01";
    private Context context;
    FirebaseAnalytics analytics;

    public NotificationSender(Context c) {
        context = c;
    }


    /**
     * Fallback for playNotificationSound that plays the system default notification sound, using
     * the application context from ClientProperties; any exception is printed and swallowed.
     */
    private void playDefaultRingtone() {
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(ClientProperties.getApplicationContext(), uri);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a null image, so this always takes the inbox path and plays the custom sound.
     */
    public void showNotification(String title, String shortDescription, String timeStamp, Intent resultIntent) {
        showNotificationWithImage(title, shortDescription, timeStamp, resultIntent, null);
    }

    public void showNotificationWithImage(String title, String shortDescription, String timeStamp, Intent resultIntent, String imageUrl) {
        // A null or empty description posts nothing, plays no sound and logs no event.
        if (TextUtils.isEmpty(shortDescription))
            return;

        // Mutates the caller's intent; these flags let a tap reuse a running instance of the
        // target activity instead of stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent, so
        // only the newest one stays valid.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String currentChannelId = context.getString(R.string.app_name) + channelIdSuffix;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, currentChannelId);
        int smallIcon = R.drawable.ic_stat_notification;

        // Read from resources on every call and kept in the field that both build methods use.
        accentColor = context.getResources().getColor(R.color.my_notif_color);
        String toBeUri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/notification";
        Uri alarmSound = Uri.parse(toBeUri);

        // Only this branch plays the custom sound; the image branches below rely on the
        // notification itself.
        if (TextUtils.isEmpty(imageUrl)) {
            buildInboxNotification(mBuilder, smallIcon, title, shortDescription, timeStamp, resultPendingIntent, alarmSound);
            playNotificationSound();
        } else {
            // The URL must be longer than 4 characters and match WEB_URL, or the inbox style is
            // used. The download runs on the calling thread, which waits until it finishes.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                Bitmap bitmap = downloadBitmap(imageUrl);
                // A null bitmap means the connection or decoding failed, so the inbox style is
                // used instead.
                if (bitmap != null) {
                    buildPictureNotification(bitmap, mBuilder, smallIcon, title, shortDescription, timeStamp, resultPendingIntent, alarmSound);
                } else {
                    buildInboxNotification(mBuilder, smallIcon, title, shortDescription, timeStamp, resultPendingIntent, alarmSound);
                }
            } else {
                buildInboxNotification(mBuilder, smallIcon, title, shortDescription, timeStamp, resultPendingIntent, alarmSound);
            }
        }
    }

    // Returns false when this app's package is in the foreground, true otherwise.
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInBackground;
        // Starts from true and flips to false when any foreground-importance process lists this
        // package. For example, with two foreground processes where one lists this package, the
        // result is false.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            isInBackground = true;
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Older path checks only the package of the top activity in the first running task, so
            // it relies on getRunningTasks returning at least one entry.
            List<ActivityManager.RunningTaskInfo> docTaskExplore = activityManager.getRunningTasks(1);
            if (docTaskExplore.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            } else {
                isInBackground = true;
            }
        }
        return isInBackground;
    }

    /**
     * Shows the description as a single inbox line under the title, with the launcher icon as the
     * large icon. It is posted with fixed id 100, so each new inbox notification replaces the
     * previous one.
     */
    private void buildInboxNotification(NotificationCompat.Builder mBuilder, int smallIcon, String title, String shortDescription, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(shortDescription);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder.
                setSmallIcon(smallIcon).
                setTicker(title).
                setAutoCancel(true).
                setContentTitle(title).
                setContentIntent(resultPendingIntent).
                setStyle(inboxStyle).
                setWhen(Long.parseLong(timeStamp)).
                setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).
                setContentText(shortDescription).
                setColor(accentColor);
        Notification notification = mBuilder.build();
        mBuilder.build();
        postNotification(100, notification);
    }

    /**
     * Shows the downloaded bitmap expanded. It posts under id 101, so a picture notification and
     * an inbox notification can be shown together, but each replaces the earlier one of its own
     * kind.
     */
    private void buildPictureNotification(Bitmap bitmap, NotificationCompat.Builder mBuilder, int smallIcon, String title, String shortDescription, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // The expanded summary has HTML tags removed, e.g. "<b>Hi</b>" becomes "Hi", while the
        // collapsed content text keeps the raw string.
        bigPictureStyle.setSummaryText(Html.fromHtml(shortDescription).toString());
        bigPictureStyle.bigPicture(bitmap);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder.
                setSmallIcon(smallIcon).
                setTicker(title).
                setAutoCancel(true).
                setContentTitle(title).
                setContentIntent(resultPendingIntent).
                setStyle(bigPictureStyle).
                setWhen(Long.parseLong(timeStamp)).
                setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).
                setContentText(shortDescription).
                setColor(accentColor);
        Notification nt = mBuilder.build();
        postNotification(101, mBuilder.build());
    }

    /**
     * Public, so callers can post any prebuilt notification. The channel is created on every call;
     * recreating an existing channel id leaves its lights, vibration and importance as first set,
     * so later changes here do not reach installed users.
     */
    public void postNotification(int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String currentChannelId = context.getString(R.string.app_name) + channelIdSuffix;

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up banners.
            NotificationChannel notificationChannel = new NotificationChannel(currentChannelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("desc");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Alternating off and on durations in milliseconds, starting with a 100 ms pause.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION);
            // Must happen before notify, or the notification targets a channel that does not exist
            // on Android O and later.
            notificationManager.createNotificationChannel(notificationChannel);

        }
        // Reusing an id replaces the visible notification with that id rather than adding another.
        notificationManager.notify(id, notification);
        // Each posted notification logs one event, including notifications posted directly by
        // other callers.
        logAnalyticsEvent(context);
    }

    /**
     * Turns analytics collection on each time it runs, overriding any earlier disable, then
     * records the event with the item name "Notification".
     */
    public void logAnalyticsEvent(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(true);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Notification");
        analytics.logEvent("New_Notification_Received", bundle);
    }

    /**
     * Returns the decoded image, or null when an IOException occurs or the data cannot be decoded
     * into a bitmap. The connection is always disconnected in the finally block, and runtime
     * exceptions other than IOException propagate.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();

            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Plays the raw resource named notification, the same URI showNotificationWithImage builds
     * from SCHEME_ANDROID_RESOURCE. If anything throws, including a missing resource, it falls
     * back to the default notification sound.
     */
    public void playNotificationSound() {
        try {
            String imageUri = "android.resource://" + context.getPackageName() + "/raw/notification";
            Uri defaultRingtoneUri = Uri.parse(imageUri);
            Ringtone r = RingtoneManager.getRingtone(context, defaultRingtoneUri);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
            playDefaultRingtone();
        }

    }

}
