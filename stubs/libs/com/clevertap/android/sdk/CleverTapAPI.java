// Stand-in for the CleverTap SDK (com.clevertap.android:clevertap-android-sdk); the served 5.0.0 lacks PushNotificationInfo.
package com.clevertap.android.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * Push handling only: tells CleverTap's own pushes (their payload keys start with "wzrk_") from
 * others, and shows one as a notification built from its title "nt" and message "nm".
 */
public class CleverTapAPI {

    private static final String CHANNEL_ID = "clevertap";

    public static class PushNotificationInfo {
        public boolean fromCleverTap;
    }

    public static PushNotificationInfo getNotificationInfo(Bundle extras) {
        PushNotificationInfo info = new PushNotificationInfo();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.startsWith("wzrk_")) {
                    info.fromCleverTap = true;
                    break;
                }
            }
        }
        return info;
    }

    public static void createNotification(Context context, Bundle extras) {
        String title = extras.getString("nt");
        String message = extras.getString("nm");
        if (message == null || message.isEmpty()) {
            return;
        }
        if (title == null || title.isEmpty()) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "CleverTap", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        if (launch != null) {
            launch.putExtras(extras);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
