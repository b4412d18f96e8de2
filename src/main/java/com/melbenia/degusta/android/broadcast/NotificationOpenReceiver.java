/*
 * Handles taps on app notifications. createOnOpenIntent wraps the notification's common data as
 * JSON, plus its local id, into a broadcast PendingIntent. onReceive decodes that data and opens a
 * screen chosen by its string_id, then cancels the notification and clears its stored entry and
 * the badge. When the city session is logged in, it also marks the notification as read through a
 * background task and records an analytics event on a separate thread. The sessionCiudad field is
 * assigned in onReceive before track_open_notification reads it, so tracking relies on that order.
 */
package com.melbenia.degusta.android.broadcast;

import android.app.BackgroundServiceStartNotAllowedException;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.melbenia.degusta.android.AsyncTask.SetNotificationTask;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.ProxyCityActivity;
import com.melbenia.degusta.android.activity.ReservaDetailActivity;
import com.melbenia.degusta.android.activity.ReservaDetailActivity2;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.NotifApprovedComment;
import com.melbenia.degusta.android.model.NotifExtraDataComment;
import com.melbenia.degusta.android.model.NotifLikeExtraData;
import com.melbenia.degusta.android.model.NotifReminderExperience;
import com.melbenia.degusta.android.model.NotificationCommonData;
import com.melbenia.degusta.android.services.UpdateUserDataService;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class NotificationOpenReceiver extends BroadcastReceiver {


    /**
     * City session created on every onReceive and read later from the tracking thread, including
     * login state, city and country.
     */
    SessionCiudad sessionCiudad;

    @Override
    public void onReceive(Context context, Intent intent) throws BackgroundServiceStartNotAllowedException {
        Gson gson = new Gson();

        Bundle dataBudle = intent.getExtras();
        // Local id used to cancel the system notification and to remove its stored entry. It is 0
        // when the extra is absent.
        int notification_id = dataBudle.getInt("notification_id", 0);
        String json_data_intent = dataBudle.getString("notif_common_data", "");
        // A missing extra yields the empty string, which Gson decodes to null, and then the whole
        // block below is skipped.
        NotificationCommonData notificationCommonData = gson.fromJson( json_data_intent, NotificationCommonData.class);
        sessionCiudad = new SessionCiudad(context);
        if( notificationCommonData != null ) {
            String message = notificationCommonData.getMessage();
            String title = notificationCommonData.getTitle();
            String action = notificationCommonData.getAction();
            String extra_data = notificationCommonData.getExtra_data();
            String notification_code = notificationCommonData.getNotification_code();
            String type = notificationCommonData.getType();
            String string_id = notificationCommonData.getString_id();
            int id_obj_reservation = notificationCommonData.getId_obj();
            int id_notification = notificationCommonData.getId_notification();

            // Only a logged-in session sends the read mark, using the server-side notification id,
            // the status "leido", the notification action and the current city id.
            if (sessionCiudad != null && sessionCiudad.isLoggedIn()) {
                new SetNotificationTask(id_notification, "leido", notificationCommonData.getAction(), context,
                        sessionCiudad.getCiudadInstance().getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }

            Intent activity_intent = null;
            // A null string_id is turned into the empty string so the switch can run and fall to
            // the default home screen.
            switch (string_id != null ? string_id : "") {
                // Level-up notification: refreshes the user's data through a service when logged
                // in, then opens home and asks for the profile tab.
                case "subir_nivel":
                    if (sessionCiudad.isLoggedIn()) {
                        // startService can throw when the app may not start a service from the
                        // background. The exception is only logged, so the home screen still
                        // opens.
                        try {
                            activity_intent = new Intent(context, UpdateUserDataService.class);
                            activity_intent.putExtra("id_ciudad", sessionCiudad.getCiudadInstance().getId());
                            context.startService(activity_intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reuses the variable, replacing the service intent with the activity intent.
                    // NEW_TASK is required because the context is a receiver's, not an activity's,
                    // and CLEAR_TOP drops any activities above an existing home.
                    activity_intent = new Intent(context, HomeActivity2.class);
                    activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(activity_intent);

                    // setPackage limits the broadcast to receivers in this app's own package.
                    Intent send_b_intent = new Intent("home.ACTION_GO_PERFIL_TAB");
                    send_b_intent.setPackage(context.getPackageName());
                    context.sendBroadcast(send_b_intent);
                    break;
                // Like notifications carry a URL in the extra_data JSON, which opens as a
                // browsable VIEW intent. With empty extra_data nothing is opened, but tracking and
                // cleanup below still run.
                case "like":
                case "like_pictures_v2":
                    if (extra_data != null && !extra_data.isEmpty()) {
                        NotifLikeExtraData notifLikeExtraData = gson.fromJson(extra_data,
                                NotifLikeExtraData.class);

                        Intent intent_like = new Intent(Intent.ACTION_VIEW, Uri.parse(notifLikeExtraData.getIntent_url()));
                        intent_like.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent_like.addCategory(Intent.CATEGORY_DEFAULT);
                        intent_like.addFlags(  Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity(intent_like);
                    }
                    break;
                // For messages, id_obj is the message id and id_city_ext_obj is the city.
                // ProxyCityActivity gets the action "open_message" and clear_top false.
                case "message":
                    activity_intent = new Intent(context, ProxyCityActivity.class);
                    activity_intent.putExtra("extra_action", "open_message");
                    activity_intent.putExtra("id_message", notificationCommonData.getId_obj());
                    activity_intent.putExtra("id_ciudad", notificationCommonData.getId_city_ext_obj());
                    activity_intent.putExtra("clear_top", false);
                    activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activity_intent);
                    break;
                case "reminder_reservation":
                    // A reservation id of 0 or below opens nothing. Otherwise home starts first
                    // and the reservation detail is stacked on top of it.
                    if (id_obj_reservation > 0) {
                        activity_intent = new Intent(context, HomeActivity2.class);
                        activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(activity_intent);

                        SessionCommonPref sessionCommonPref = new SessionCommonPref(context);
                        // The global config's reservation system version picks the screen: 2 or
                        // more opens ReservaDetailActivity2, while 1 or 0 opens
                        // ReservaDetailActivity.
                        if (sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1) {
                            activity_intent = new Intent(context, ReservaDetailActivity2.class);
                        } else {
                            activity_intent = new Intent(context, ReservaDetailActivity.class);
                        }
                        activity_intent.putExtra("id_reservation", id_obj_reservation);
                        activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(activity_intent);
                    }

                    break;
                // Rating reminders take the review hash, ticket id and experience id from
                // extra_data and the city from the common data.
                case "reminder_experience_rating":
                    if (extra_data != null && !extra_data.isEmpty()) {
                        NotifReminderExperience notifReminderExperience = gson.fromJson(extra_data,
                                NotifReminderExperience.class);
                        activity_intent = new Intent(context, ProxyCityActivity.class);
                        activity_intent.putExtra("extra_action", "open_review_experience");
                        activity_intent.putExtra("experience_hash_review", notifReminderExperience.getVh());
                        activity_intent.putExtra("id_ticket", notifReminderExperience.getId_ticket());
                        activity_intent.putExtra("id_experience", notifReminderExperience.getId_experience());
                        activity_intent.putExtra("id_ciudad", notificationCommonData.getId_city_ext_obj());
                        activity_intent.putExtra("clear_top", false);
                        activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(activity_intent);
                    }

                    break;
                // Both comment-like codes open the comment view with the full notification JSON
                // attached. The restaurant name is added only when it is non-null and non-empty.
                case "like_comments":
                case "like_comments_v2":
                    if (extra_data != null && !extra_data.isEmpty()) {

                        NotifExtraDataComment notifExtraDataComment = gson.fromJson(extra_data,
                                NotifExtraDataComment.class);

                        activity_intent = new Intent(context, ProxyCityActivity.class);
                        activity_intent.putExtra("extra_action", "open_notification_comment");
                        activity_intent.putExtra("id_ciudad", notificationCommonData.getId_city_ext_obj());
                        if (notifExtraDataComment.getRestaurant_name() != null && !notifExtraDataComment.getRestaurant_name().isEmpty()) {
                            activity_intent.putExtra("name_rest", notifExtraDataComment.getRestaurant_name());
                        }
                        activity_intent.putExtra("clear_top", false);
                        activity_intent.putExtra("json_notif", gson.toJson(notificationCommonData));
                        activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(activity_intent);
                    }

                    break;
                // Unlike the other branches, the city id here comes from the extra_data payload,
                // not from id_city_ext_obj.
                case "approved_comment":
                    if (extra_data != null && !extra_data.isEmpty()) {

                        NotifApprovedComment notifApprovedComment = gson.fromJson(extra_data,
                                NotifApprovedComment.class);

                        activity_intent = new Intent(context, ProxyCityActivity.class);
                        activity_intent.putExtra("extra_action", "open_more_comments");
                        activity_intent.putExtra("name_rest", notifApprovedComment.getRestaurant_name());
                        activity_intent.putExtra("id_restaurant", notifApprovedComment.getId_restaurant());
                        activity_intent.putExtra("id_ciudad", notifApprovedComment.getId_ciudad());
                        activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(activity_intent);
                    }
                    break;
                // Any other string_id, including the empty string used for null, just brings the
                // home screen to the front.
                default:
                    activity_intent = new Intent(context, HomeActivity2.class);
                    activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(activity_intent);
                    break;
            }
            // Tracking, cancelling and cleanup run after every branch, even when the branch
            // started nothing.
            track_open_notification(context, notificationCommonData);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by the local id from the intent extra, not by the server id held in the
            // data.
            notificationManager.cancel(notification_id);

            // remove notification and badge
            SessionCommonPref sessionCommonPref = new SessionCommonPref(context);
            // Clears the stored entry for this notification and the app badge.
            sessionCommonPref.remove_notification(notification_id);
            sessionCommonPref.remove_badge();

        }




    }

    /**
     * Sends a "Usuario Notificado" analytics event from a new thread, only for a logged-in
     * session. It carries city, country and notification fields, with numeric ids turned into
     * strings by concatenating them with "". It reads the sessionCiudad field, so onReceive must
     * have set it first.
     */
    public void track_open_notification(Context context, final NotificationCommonData notificationCommonData) {
        final Context mContext = context;
        Thread thread_notif_user = new Thread(new Runnable() {
            @Override
            public void run() {
                if( mContext != null ) {
                    if (mContext != null && sessionCiudad != null && sessionCiudad.isLoggedIn()) {
                        // Origin is fixed as "push" because this path only runs from a
                        // notification tap.
                        Analytics.with(mContext).track("Usuario Notificado", new Properties()
                                .putValue("ciudad", sessionCiudad.getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", "" + sessionCiudad.getCiudadInstance().getId())
                                .putValue("ciudad_id_int", "" + sessionCiudad.getCiudadInstance().getId_city_int())
                                .putValue("pais", sessionCiudad.getPaisInstance().getName())
                                .putValue("pais_id", "" + sessionCiudad.getPaisInstance().getId())
                                .putValue("message", notificationCommonData.getMessage())
                                .putValue("action", notificationCommonData.getAction())
                                .putValue("notification_code", notificationCommonData.getNotification_code())
                                .putValue("id_notification", "" + notificationCommonData.getId_notification())
                                .putValue("string_id", notificationCommonData.getString_id())
                                .putValue("creator_user_id", "" + notificationCommonData.getCreator_user_id())
                                .putValue("origen", "push"));
                    }

                }


            }
        });
        thread_notif_user.start();
    }

    /**
     * Builds the tap intent in the same way as the dismiss intent, with the notification code as
     * the action and the notification id as the request code, so each notification gets its own
     * PendingIntent. The JSON extra is what onReceive decodes.
     */
    public static PendingIntent createOnOpenIntent(Context context, int notification_id, NotificationCommonData notificationCommonData) {
        Intent intent = new Intent(context, NotificationOpenReceiver.class);
        Gson gson = new Gson();

        intent.setAction(notificationCommonData.getNotification_code());
        intent.putExtra("notif_common_data", gson.toJson(notificationCommonData));
        intent.putExtra("notification_id", notification_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Immutable from API 23. Earlier levels use flags 0.
        return  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        notification_id, intent, PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        notification_id, intent, 0);
    }
}
