/*
 * Builds the broadcast PendingIntent that fires when a notification is swiped away and, when it
 * arrives, drops that notification's id from the stored notification list. createOnDismissedIntent
 * packs the notification id and the JSON form of its common data into an intent aimed at this
 * receiver. onReceive later reads back only the id and hands it to
 * SessionCommonPref.remove_notification.
 */
package com.melbenia.degusta.android.broadcast;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.NotificationCommonData;
import com.google.gson.Gson;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle dataBudle = intent.getExtras();
        // The id is the local notification id that createOnDismissedIntent stored under
        // "notification_id".
        int deleted_notif_id = dataBudle.getInt("notification_id");
        Log.v("dimiss_notif", "true : " + deleted_notif_id);
        SessionCommonPref sessionCommonPref = new SessionCommonPref(context);
        sessionCommonPref.remove_notification(deleted_notif_id);
    }

    public static PendingIntent createOnDismissedIntent(Context context, int notification_id, NotificationCommonData notificationCommonData) {

        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        Gson gson = new Gson();

        // Using the notification code as the action, and the notification id as the request code
        // below, keeps PendingIntents for different notifications apart so one does not replace
        // another's extras.
        intent.setAction(notificationCommonData.getNotification_code());
        intent.putExtra( "notif_common_data",gson.toJson(notificationCommonData) );
        intent.putExtra( "notification_id", notification_id );
        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // From API 23 the PendingIntent is created immutable. Earlier levels have no such flag and
        // get 0.
        return  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
        PendingIntent.getBroadcast(context.getApplicationContext(),
                notification_id, intent, PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        notification_id, intent, 0);


    }
}
