/*
 * Receives Firebase Cloud Messaging events. A new token is saved, handed to the analytics context
 * and announced by an in-app broadcast. Each incoming message is read key by key from its data
 * map, offered to CleverTap, and then routed by its type_notification value to one of four
 * handlers: a tray notification that is stored in preferences, a tray notification that is not
 * stored and opens an activity directly, a silent data command, or a toast broadcast to a visible
 * screen. Tray notifications use the hash of notification_code as both their Android notification
 * id and their storage key in SessionCommonPref. That shared key is how a repeated notification
 * finds the earlier one, skips duplicates from the same creator, and rewrites its text in plural
 * form.
 */
package com.melbenia.degusta.android.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.ProxyCityActivity;
import com.melbenia.degusta.android.broadcast.NotificationDismissedReceiver;
import com.melbenia.degusta.android.broadcast.NotificationOpenReceiver;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.NotifExtraData;
import com.melbenia.degusta.android.model.NotifExtraDataMastercard;
import com.melbenia.degusta.android.model.NotificationCommonData;
import com.melbenia.degusta.android.model.NotificationStorage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyFcmListenerService";

    /**
     * The builder and, on Android O and later, the channel registered before notify both use this
     * id; the two must match for the notification to be posted on that channel.
     */
    public static final String CHANNEL_ID = "degusta_channel";


    
    @Override
    public void onNewToken(String token) {
        //enviar datos al servidor
        sendRegistrationToServer(token);
    }


    /**
     * Saves the token in preferences first, then passes it to the analytics context, then
     * broadcasts the change. Listeners that receive the broadcast can therefore already read the
     * new id from SessionCommonPref.
     */
    private void sendRegistrationToServer(String token) {
        SessionCommonPref sessionCommonPref = new SessionCommonPref(this);
        sessionCommonPref.create_fcm_id(token);

        // Send the token to analytics
        DegustaApplication degustaApplication = (DegustaApplication) getApplication();
        degustaApplication.getAnalytics().getAnalyticsContext().putDeviceToken(token);

        //se envia broadcast avisando que el token cambió
        Intent intentBroadcast = new Intent("superbase.ACTION_FCM_ID");
        // Setting the package keeps the token-changed broadcast inside this app.
        intentBroadcast.setPackage(getPackageName());
        sendBroadcast(intentBroadcast);

        Log.i("token", "sendregis");

    }







    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map data = remoteMessage.getData();
        // An absent key gives null for these fields. The exceptions are notification_code, which
        // falls back to an empty string, and type_notification, which falls back to
        // "notification".
        String message = data.get("message") != null ? data.get("message").toString() : null;
        String title = data.get("title") != null ? data.get("title").toString() : null;
        String extraData = data.get("extra_data") != null ? data.get("extra_data").toString() : null;
        String notification_code = data.get("notification_code") != null ? data.get("notification_code").toString() : "";
        String type_notification = data.get("type_notification") != null ? data.get("type_notification").toString() : "notification"; //opciones: notification | data | toast | push_only | popup
        String string_id = data.get("string_id") != null ? data.get("string_id").toString() : null;



        //mostrar lo que llega al log sobre la notificacion
        if (from != null) {
            Log.v(TAG, "From: " + from);
        }

        if (message != null) {
            Log.v(TAG, "Message: " + message);
        }

        if (extraData != null){
            Log.v(TAG, "extra_data: " + extraData);
        }

        if (notification_code != null){
            Log.v(TAG, "notification_code:" + notification_code);
        }

        if (string_id != null){
            Log.v(TAG, "string_id:" + string_id);
        }


        // Maps the type string to a code, with -1 for any value not listed. The switch below
        // treats 1 and -1 alike, so an unknown type is posted as a normal stored notification.
        int option_type = -1;
        switch (type_notification){
            case "notification":
                option_type = 1; break;
            case "data":
                option_type = 3; break;
            case "toast":
                option_type = 4; break;
            case "push_only":
                option_type = 2; break;
            case "popup":
                option_type = 5; break;
        }


        // Runs for every message before the switch and does not end processing. A CleverTap
        // payload still goes through the branches below.
        clever_tap_notif(remoteMessage);


        // un tipo desconocido se trata como notificacion normal
        switch (option_type){
            case 1:
            case -1:{
                // notification_code is never null here because of its empty-string default, so
                // this check in effect requires only title and message.
                if (notification_code != null && title != null && message != null){
                    sendNotification(notification_code, title, message, data, true);
                }
                break;
            }
            // Data messages show nothing. string_id names a command for data_notification_handler.
            case 3:{
                if (string_id != null){
                    data_notification_handler(string_id);
                }

                break;
            }
            case 4:{
                if (message != null && string_id != null){
                    Log.i("toast", message + "  " + string_id);
                    sendToastNotification(message, string_id);
                }
                break;
            }
            // "push_only" uses the same builder with store set to false. The tap then opens an
            // activity directly and nothing is saved to SessionCommonPref.
            case 2:{
                if (notification_code != null && title != null && message != null){
                    sendNotification(notification_code, title, message, data, false);
                }
                break;
            }
        }

    }







    /**
     * Copies the data map into a Bundle, which is the form CleverTapAPI reads. CleverTap renders
     * the notification itself only when it recognises the payload as its own.
     */
    public void clever_tap_notif(RemoteMessage message) {
        try {
            if (message.getData().size() > 0) {

                Bundle extras = new Bundle();
                // copy all extras
                for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }

                CleverTapAPI.PushNotificationInfo info = CleverTapAPI.getNotificationInfo(extras);
                if (info.fromCleverTap) {
                    CleverTapAPI.createNotification(getApplicationContext(), extras);
                }

            }
        } catch (Throwable t) {
            // Any failure in the CleverTap step is caught and logged, so the app's own handling in
            // onMessageReceived still runs.
            Log.d("MYFCMLIST", "Error parsing FCM message", t);
        }
    }



    public static String getTAG() {
        return TAG;
    }




    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(String notification_code, String title, String message, Map data, boolean store) {//si el storage es falso, entonces es para push
        // Builds one tray notification from the data map. When store is true, tap and dismiss go
        // to the app's receivers with the full NotificationCommonData, and the notification is
        // saved under its hash. When store is false, the tap opens an activity chosen by
        // string_id. The posting step can be cancelled by a duplicate creator or by an open chat
        // inbox.
        SessionCommonPref sessionCommonPref = new SessionCommonPref(this);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        String action = data.get("action") != null ? data.get("action").toString() : null;
        String type_notification = data.get("type_notification") != null ? data.get("type_notification").toString() : "notification"; //opciones: notification | data | toast | push_only | popup
        String string_id = data.get("string_id") != null ? data.get("string_id").toString() : null;
        String tags_original = data.get("tags_original_json") != null ? data.get("tags_original_json").toString() : "";
        String tags_replaced = data.get("tags_replace_json") != null ? data.get("tags_replace_json").toString() : "";
        String message_singular = data.get("message_singular") != null ? data.get("message_singular").toString() : "";
        String message_plural = data.get("message_plural") != null ? data.get("message_plural").toString() : "";


        // Equal notification codes give equal ids. A later notification with the same code
        // therefore replaces the earlier one in the tray and matches the same stored entry.
        int hash_code = notification_code.hashCode();



        // Missing keys parse as 0. A value that is present but not an integer makes parseInt throw
        // NumberFormatException.
        int id_notification =  Integer.parseInt(data.get("id_notification") != null ? data.get("id_notification").toString() : "0");
        int creator_user_id = Integer.parseInt(data.get("creator_user_id") != null ? data.get("creator_user_id").toString() : "0");
        int id_obj = Integer.parseInt(data.get("id_obj") != null ? data.get("id_obj").toString() : "0");
        int id_city_ext_obj = Integer.parseInt(data.get("id_city_ext_obj") != null ? data.get("id_city_ext_obj").toString() : "0");
        String type_obj = data.get("type_obj") != null ? data.get("type_obj").toString() : "";



        // At this point url_foto_user still holds the raw extra_data JSON. It is reduced to the
        // photo URL only inside the create_notification block below.
        String url_foto_user = null;
        if (data.get("extra_data") != null){
            url_foto_user = data.get("extra_data").toString();
        }

        NotificationCommonData notif_data = new NotificationCommonData();
        notif_data.setId_notification(id_notification);
        notif_data.setNotification_id_hash(hash_code);
        notif_data.setMessage(message);
        notif_data.setTitle(title);
        notif_data.setExtra_data(url_foto_user);
        notif_data.setNotification_code(notification_code);
        notif_data.setType(type_notification);
        notif_data.setString_id(string_id);
        notif_data.setTags_original_json(tags_original);
        notif_data.setTags_replace_json(tags_replaced);
        notif_data.setMessage_singular(message_singular);
        notif_data.setMessage_plural(message_plural);
        notif_data.setAction(action);
        notif_data.setCreator_user_id(creator_user_id);
        notif_data.setType_obj(type_obj);
        notif_data.setId_obj(id_obj);
        notif_data.setId_city_ext_obj(id_city_ext_obj);





        // Notification channels exist only from Android O. On older versions this stays null and
        // the channel id passed to the builder is ignored.
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationChannel = new NotificationChannel(CHANNEL_ID, "Degusta", NotificationManager.IMPORTANCE_HIGH);
        }


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.d_solita_notification)
                    .setColor(ContextCompat.getColor(this,R.color.color_logo))
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setSound(defaultSoundUri);


        Intent intent = null;
        PendingIntent deleteIntent;

        boolean create_notification = true;

        // Stored notifications report both dismissal and opening through broadcast receivers,
        // passing the hash and the data. This lets those receivers act on the stored entry.
        if (store){
            deleteIntent = NotificationDismissedReceiver.createOnDismissedIntent( this, hash_code, notif_data);
            notificationBuilder.setDeleteIntent(deleteIntent).setContentIntent(NotificationOpenReceiver.createOnOpenIntent(this, hash_code, notif_data));
        }else{


            // The order of these checks decides the target activity. Any string_id not matched
            // here, including null, opens HomeActivity2.
            if (string_id != null && string_id.equalsIgnoreCase("reminder_mastercard") ){
                Gson gson = new Gson();
                // extra_data is parsed as NotifExtraDataMastercard to supply the city and
                // restaurant for ProxyCityActivity.
                NotifExtraDataMastercard extra_data_obj = gson.fromJson(url_foto_user, NotifExtraDataMastercard.class);

                intent = new Intent(this, ProxyCityActivity.class);
                intent.putExtra("open_next_rest", "mastercard");
                intent.putExtra("id_ciudad", extra_data_obj.getId_city());


                if (extra_data_obj.getRestaurant_name() != null && !extra_data_obj.getRestaurant_name().isEmpty()){
                    intent.putExtra("name_rest", extra_data_obj.getRestaurant_name());
                }

                intent.putExtra("id_restaurant", extra_data_obj.getId_restaurant());
                intent.putExtra("clear_top", false);
                intent.putExtra("json_notif", gson.toJson(notif_data));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            else
            if (string_id != null && string_id.equalsIgnoreCase("chat_message") ){
                Gson gson = new Gson();
                intent = new Intent(this, ProxyCityActivity.class);
                // Chat notifications take their city from id_city_ext_obj, which is 0 when that
                // key is absent.
                intent.putExtra("id_ciudad", id_city_ext_obj);
                intent.putExtra("extra_action", "open_chat_message");
                intent.putExtra("clear_top", false);
                intent.putExtra("json_notif", gson.toJson(notif_data));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationBuilder.setAutoCancel(true);

            }
            else
            if (string_id != null && (string_id.equalsIgnoreCase("private_group_request") || string_id.equalsIgnoreCase("private_group_response")) ){
                Gson gson = new Gson();

                intent = new Intent(this, ProxyCityActivity.class);
                intent.putExtra("id_ciudad", id_city_ext_obj);
                intent.putExtra("extra_action", "open_chat_message");
                intent.putExtra("clear_top", false);
                intent.putExtra("json_notif", gson.toJson(notif_data));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationBuilder.setAutoCancel(true);
            }

            else{
                // Uses CLEAR_TOP with NEW_TASK so an existing home activity is reused instead of a
                // second one being stacked.
                intent = new Intent(this, HomeActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//para que no se cree otra activity home, sino que se use la existente
            }


            // FLAG_IMMUTABLE is added from Android M, and FLAG_UPDATE_CURRENT is used on every
            // version.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this , 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
        }


        // Runs only when a notification with the same hash is recorded as visible. Its stored data
        // decides whether to skip this one or rewrite the text.
        if (sessionCommonPref.notification_visible(hash_code)){
            NotificationStorage notif_storage_data = sessionCommonPref.getNotification(hash_code);

            // A repeat from a creator already recorded in the stored entry is not posted again. A
            // creator id of 0 (missing) never suppresses.
            if (notif_storage_data != null && notif_storage_data.exist_creator(creator_user_id) && creator_user_id > 0){
                create_notification = false;
            }


            if (notif_storage_data != null && create_notification){


                // A null or empty result from prepare_plural leaves the singular message as the
                // content text.
                String mensaje_plural = prepare_plural(data, notif_storage_data);

                if (mensaje_plural != null && !mensaje_plural.isEmpty()){
                    notificationBuilder.setContentText(mensaje_plural);
                    Log.v("gcm_new_msg", mensaje_plural);
                }
            }
        }


        if (string_id != null && string_id.equalsIgnoreCase("chat_message")  && DegustaApplication.isActivityVisible() && DegustaApplication.isChatInboxOpen()){//si el chat está abierto no se muestra la notificacion
            create_notification = false;
        }

        if (create_notification) {


            // extra_data is parsed as NotifExtraData, and url_foto_user is replaced by its photo
            // URL. An empty or missing URL leaves the notification without a large icon.
            if (url_foto_user != null && !url_foto_user.isEmpty()){

                Gson gson = new Gson();
                NotifExtraData extra_data_obj = gson.fromJson(url_foto_user, NotifExtraData.class);
                url_foto_user = extra_data_obj.getUrl_foto();

                if (url_foto_user != null && !url_foto_user.isEmpty()){
                    try {
                        // Picasso's get() loads synchronously. Here it runs on the messaging
                        // service's worker thread, and the bitmap is cropped to 100 by 100 pixels
                        // before becoming the large icon.
                        Bitmap bmp = PicassoCache.getPicassoInstance(this)
                                .load(url_foto_user)
                                .config(Bitmap.Config.ARGB_8888)
                                .resize(100,100)
                                .centerCrop()
                                .noFade()
                                .get();

                        notificationBuilder.setLargeIcon(bmp);
                    } catch (IOException ignored) {

                    }
                }

            }



            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is registered right before notify. Re-creating an existing channel with
            // the same id does not reset it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel!= null){
                notificationManager.createNotificationChannel(notificationChannel);
            }


            // hash_code is the tray id, so a notification with the same code updates the earlier
            // one in place.
            notificationManager.notify(hash_code, notificationBuilder.build());

            // Only stored notifications are recorded under hash_code. That entry is what
            // notification_visible and getNotification consult for the next notification with the
            // same code.
            if (store){
                sessionCommonPref.add_notification(hash_code, notif_data);
            }
        }

    }








    /**
     * Builds a grouped message for string_id "like" only, and returns null in every other case. It
     * needs tags_original_json and tags_replace_json to parse as non-empty string arrays of equal
     * length, plus a non-empty message_plural. Example: tags ["#u","#r"], replacements
     * ["U1","R1"], message_plural "#u liked #r", and three stored entries give "U1 y 3 personas
     * liked R1".
     */
    public String prepare_plural(Map data, NotificationStorage notif_storage_data){

        String string_id = data.get("string_id") != null ? data.get("string_id").toString() : "";
        String tags_original = data.get("tags_original_json") != null ? data.get("tags_original_json").toString() : "";
        String tags_replaced = data.get("tags_replace_json") != null ? data.get("tags_replace_json").toString() : "";
        String message_singular = data.get("message_singular") != null ? data.get("message_singular").toString() : "";
        String message_plural = data.get("message_plural") != null ? data.get("message_plural").toString() : "";

        Gson gson = new Gson();

        String[] tags_original_arr = gson.fromJson(tags_original, String[].class);
        String[] tags_replaced_arr = gson.fromJson(tags_replaced, String[].class);




        // A missing key becomes an empty string. The null checks then send that case, and any JSON
        // that yields no array, to the final null.
        if (tags_original_arr != null && tags_replaced_arr != null && tags_original_arr.length > 0 && tags_replaced_arr.length > 0 && tags_original_arr.length == tags_replaced_arr.length){


                if (!message_plural.isEmpty())
                    switch (string_id){
                        case "like":
                        {

                            // The "like" case reads both index 0 (user) and index 1 (restaurant)
                            // of the replacement array.
                            String user_name = tags_replaced_arr[0];//el primer reemplazo es el nombre del usuario


                            Log.v("length_likes_prev", "" + notif_storage_data.getAddedData().size());

                            // With more than one earlier entry, the count replaces the names. With
                            // exactly one, that entry's first replacement is appended after a
                            // comma; for example, "U1" with a stored "U0" becomes "U1,U0".
                            if (notif_storage_data.getAddedData().size() > 1){
                                user_name += " y " + notif_storage_data.getAddedData().size() + " personas";
                            }else{
                                if (notif_storage_data.getAddedData().size() > 0){
                                    for (NotificationCommonData item:notif_storage_data.getAddedData()) {
                                        String[] user_names = gson.fromJson(item.getTags_replace_json(), String[].class);
                                        user_name += "," + user_names[0];
                                    }
                                }
                            }

                            String restaurant_name = tags_replaced_arr[1];



                            // Replaces every occurrence of the first tag with the built user text
                            // and every occurrence of the second tag with the restaurant.
                            return message_plural.replace(tags_original_arr[0], user_name).replace(tags_original_arr[1], restaurant_name);
                        }
                    }




        }



        return null;

    }




    /**
     * Handles silent data commands by key. Only "update_user_data" has an effect: for a logged-in
     * user it starts UpdateUserDataService with the current city id.
     */
    public void data_notification_handler(String key){
        switch (key){
            case "update_user_data":{
                Log.v("notif_update_user_data", "true");

                SessionCiudad sessionCiudad = new SessionCiudad(this);

                if (sessionCiudad.isLoggedIn()){
                    try {
                        Intent intent2 = new Intent(this, UpdateUserDataService.class);
                        intent2.putExtra("id_ciudad", sessionCiudad.getCiudadInstance().getId());

                        // On Android O and later, starting a service while no activity is visible
                        // is skipped. An IllegalStateException raised by the start is still caught
                        // and sent to Crashlytics.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (DegustaApplication.isActivityVisible()){
                                startService(intent2);
                            }
                        } else {
                            startService(intent2);
                        }

                    } catch (IllegalStateException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }

                break;
            }
        }
    }





    /**
     * The toast is a broadcast limited to this app's package. It is sent only while an activity is
     * visible, and a message arriving in the background is dropped.
     */
    public void sendToastNotification(String message, String string_id){
        //verificar por app visible, y mostramos el toast
        if (DegustaApplication.isActivityVisible()){
            Intent intentBroadcast = new Intent("home.SHOW_NOTIFICATION_TOAST");
            intentBroadcast.putExtra("message", message);
            intentBroadcast.putExtra("string_id", string_id);
            intentBroadcast.setPackage(getPackageName());
            sendBroadcast(intentBroadcast);
        }
    }






}
