/*
 * Backs a list of user notifications. Each row shows the message (HTML when present), an optional
 * photo from the JSON extra data, either the sender's picture or a level badge, and a relative
 * publish date. Tapping a row does three things in order: it marks an unread notification as read
 * in the array and refreshes the list, it sends the read state in a background task when the city
 * session is logged in, and it calls open_trigger. open_trigger records an analytics event on a
 * separate thread and routes by string_id to a screen or dialog. The list and the click handlers
 * read and change the same notifications array.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.AsyncTask.SetNotificationTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ChatInboxActivity;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ProxyCityActivity;
import com.melbenia.degusta.android.activity.ReservaDetailActivity;
import com.melbenia.degusta.android.activity.ReservaDetailActivity2;
import com.melbenia.degusta.android.dialogFragment.LevelExpandDialog;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.NotifApprovedComment;
import com.melbenia.degusta.android.model.NotifExtraData;
import com.melbenia.degusta.android.model.NotifExtraDataComment;
import com.melbenia.degusta.android.model.NotificationCommonData;
import com.melbenia.degusta.android.model.UserNotifications;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.List;

public class UserNotificationsAdapter extends BaseAdapter {

    /**
     * Values of a notification's situacion_change. Comparisons against them ignore case, so
     * "NoLeido" also counts as unread.
     */
    public static final String READ = "leido";
    public static final String UNREAD = "noleido";

    /**
     * Array given at construction and not copied, so when onClick writes READ into an element, the
     * caller's array sees that change too.
     */
    UserNotifications.Notification[] notifications;
    DegustaBaseActivity mActivity;
    /**
     * One Gson instance parses the extra_data JSON in getView and open_trigger, and serializes
     * whole notifications into intent extras.
     */
    Gson gson = new Gson();
    /**
     * Pending read-state tasks; add_cola_task_leido touches it only when it is non-null.
     */
    List<SetNotificationTask> colaLeido;

    public UserNotificationsAdapter(DegustaBaseActivity activity, UserNotifications.Notification[] items){
        mActivity = activity;
        notifications = items;
    }

    @Override
    public int getCount() {
        return notifications.length;
    }

    @Override
    public Object getItem(int i) {
        return notifications[i];
    }

    /**
     * Cancels and drops each task already queued, passing true so a running task may be
     * interrupted, then queues the new task. Both steps are skipped while colaLeido is null.
     */
    public void add_cola_task_leido(SetNotificationTask task){
        if (colaLeido!=null && colaLeido.size()>0){
            for (SetNotificationTask pending : colaLeido){
                pending.cancel(true);
                colaLeido.remove(pending);
            }
        }

        if (colaLeido!=null)
            colaLeido.add(task);
    }

    @Override
    public long getItemId(int i) {
        // The row position is the id; it does not identify the notification itself.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        final UserNotifications.Notification notification = notifications[position];

        if (convertView == null){
            convertView = mActivity.getLayoutInflater().inflate(R.layout.layout_user_notification, viewGroup, false);
            holder = new ViewHolder();
            holder.riv_notif_photo = convertView.findViewById(R.id.riv_notif_photo);

            holder.tw_notif_perfil_desc = convertView.findViewById(R.id.tw_notif_perfil_desc);
            holder.tw_notif_date = convertView.findViewById(R.id.tw_notif_date);
            holder.riv_user_photo = convertView.findViewById(R.id.riv_user_photo);
            holder.riv_user_level = convertView.findViewById(R.id.riv_user_level);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        //mostrar contenido del mensaje
        if (notification.getMessage_html()!=null && !notification.getMessage_html().isEmpty()){
            // The HTML message wins over the plain message; an empty HTML string falls back to the
            // plain text.
            holder.tw_notif_perfil_desc.setText(Html.fromHtml(notification.getMessage_html()));
        } else {
            holder.tw_notif_perfil_desc.setText(notification.getMessage());
        }

        if (notification.getExtra_data()!=null && !notification.getExtra_data().isEmpty()){
            // extra_data holds JSON and only its url_foto is used here. The photo is loaded
            // through the shared Picasso instance and cropped to 300x300; with no extra data or no
            // url, the photo is hidden.
            NotifExtraData notifExtraData = gson.fromJson(notification.getExtra_data(), NotifExtraData.class);
            if (notifExtraData.getUrl_foto()!=null && !notifExtraData.getUrl_foto().isEmpty()){
                PicassoCache.getPicassoInstance(mActivity).load(notifExtraData.getUrl_foto()).resize(300,300).centerCrop().into(holder.riv_notif_photo);
                holder.riv_notif_photo.setVisibility(View.VISIBLE);
            } else {
                holder.riv_notif_photo.setVisibility(View.GONE);
            }
        } else {
            holder.riv_notif_photo.setVisibility(View.GONE);
        }

        // A sender picture hides the level badge. Otherwise only a subir_nivel notification can
        // show a badge, and every other case hides both images.
        if (notification.getMessage_user_picture()!=null && !notification.getMessage_user_picture().isEmpty()){
            PicassoCache.getPicassoInstance(mActivity).load(notification.getMessage_user_picture()).resize(300,300).centerCrop().into(holder.riv_user_photo);
            holder.riv_user_photo.setVisibility(View.VISIBLE);
            holder.riv_user_level.setVisibility(View.GONE);
        } else {

            if (notification.getString_id().equalsIgnoreCase("subir_nivel")){

                // For subir_nivel, id_obj carries the reached level. Levels 5 to 7 keep the foodie
                // badge, 8 gets degustador, 9 to 11 get d_9, d_10 and d_11, and anything above 11
                // gets d_12. For example, level 6 shows foodie and level 15 shows d_12, while
                // levels of 4 or below show no image.
                int level = notification.getId_obj();
                if (level>4) {

                    Drawable drawable_foodie = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_foodie);
                    Drawable drawable_degustador = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_degustador);
                    Drawable drawable_exp = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_9);
                    Drawable drawable_foodieplus = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_10);
                    Drawable drawable_legend = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_11);
                    Drawable drawable_god = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_12);

                    Drawable drawableSelect = drawable_foodie;
                    if (level==8)
                        drawableSelect = drawable_degustador;
                    if (level==9)
                        drawableSelect = drawable_exp;
                    if (level==10)
                        drawableSelect = drawable_foodieplus;
                    if (level==11)
                        drawableSelect = drawable_legend;
                    if (level>11)
                        drawableSelect = drawable_god;

                    holder.riv_user_level.setImageDrawable(drawableSelect);
                    holder.riv_user_level.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    holder.riv_user_level.setVisibility(View.VISIBLE);
                    holder.riv_user_photo.setVisibility(View.GONE);

                } else {
                    holder.riv_user_photo.setVisibility(View.GONE);
                    holder.riv_user_level.setVisibility(View.GONE);
                }
            } else {
                holder.riv_user_photo.setVisibility(View.GONE);
                holder.riv_user_level.setVisibility(View.GONE);
            }
        }

        // The date text is built from the UTC creation time.
        String publish_date = UtilsDegusta.create_publish_date_text(mActivity, notification.getCreate_at_utc());
        holder.tw_notif_date.setText(publish_date);

        int p_top = convertView.getPaddingTop();
        int p_bottom = convertView.getPaddingBottom();
        int p_left = convertView.getPaddingLeft();
        int p_right = convertView.getPaddingRight();

        if (notification.getSituacion_change().equalsIgnoreCase(UNREAD)){

        }

        convertView.setPadding(p_left, p_top, p_right, p_bottom);

        // The listener is replaced on every bind, so a recycled row always acts on the
        // notification and position of its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is marked read locally first and the list is redrawn, so the change
                // shows at once. The server update follows only for a logged-in city session; it
                // is queued through add_cola_task_leido and then run on the thread pool executor,
                // so it does not wait behind other AsyncTasks.
                if (notification.getSituacion_change().equalsIgnoreCase(UNREAD)){
                    notifications[position].setSituacion_change(READ);
                    notifyDataSetChanged();

                    if (mActivity.getSessionCiudad().isLoggedIn()){
                        SetNotificationTask task = new SetNotificationTask(notification.getId_notification(), READ, notification.getAction_on_object(), mActivity, mActivity.getSessionCiudad().getCiudadInstance().getId());
                        add_cola_task_leido(task);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                    }
                }
                // Navigation runs only when UtilsDegusta.isFirstClick() returns true, whether or
                // not the notification was unread.
                if (UtilsDegusta.isFirstClick())
                    open_trigger(notification);
            }
        });

        return convertView;
    }

    /**
     * Copies the notification into a NotificationCommonData for tracking, then opens the target
     * for its string_id; an unlisted string_id gets tracking only. The like, comment and
     * approved_comment branches open nothing when extra_data is null or empty.
     */
    public void open_trigger(UserNotifications.Notification notification){

        String string_id = notification.getString_id();
        String extra_data = notification.getExtra_data();

        NotificationCommonData notificationCommonData = new NotificationCommonData();
        notificationCommonData.setMessage(notification.getMessage());
        notificationCommonData.setAction(notification.getAction_on_object());
        // The code joins action and object id with an underscore; for example, action "like" and
        // object 42 give "like_42".
        notificationCommonData.setNotification_code(notification.getAction_on_object()+"_"+notification.getId_notification_object());
        notificationCommonData.setId_notification(notification.getId_notification());
        notificationCommonData.setString_id(notification.getString_id());
        notificationCommonData.setCreator_user_id(notification.getId_user_creator());

        // Tracking runs on its own thread, so it does not hold up the navigation below.
        track_open_notification(notificationCommonData);

        switch (string_id){
            case "like":
            case "like_pictures_v2":
                if (extra_data!=null && !extra_data.isEmpty()){
                    Intent i = new Intent(mActivity, ProxyCityActivity.class);
                    i.putExtra("extra_action", "open_notification_picture");
                    i.putExtra("id_ciudad", notification.getId_city_ext_obj());
                    i.putExtra("clear_top", false);
                    // The whole notification is passed as JSON under json_notif, together with the
                    // object's city id.
                    i.putExtra("json_notif", gson.toJson(notification));
                    mActivity.startActivity(i);
                }
                break;
            case "like_comments":
            case "like_comments_v2":
                if (extra_data!=null && !extra_data.isEmpty()){
                    NotifExtraDataComment extraDataComment = gson.fromJson(notification.getExtra_data(), NotifExtraDataComment.class);
                    Intent i = new Intent(mActivity, ProxyCityActivity.class);
                    i.putExtra("extra_action", "open_notification_comment");
                    i.putExtra("id_ciudad", notification.getId_city_ext_obj());
                    // name_rest is added only when the comment extra data has a non-empty
                    // restaurant name.
                    if (extraDataComment.getRestaurant_name()!=null && !extraDataComment.getRestaurant_name().isEmpty())
                        i.putExtra("name_rest", extraDataComment.getRestaurant_name());

                    i.putExtra("clear_top", false);
                    //json para facilitar la apertura del contenido
                    i.putExtra("json_notif", gson.toJson(notification));
                    mActivity.startActivity(i);
                }
                break;
            case "subir_nivel":
                DialogFragment dialog = new LevelExpandDialog();
                Bundle args = new Bundle();
                args.putInt("level", notification.getId_obj());
                dialog.setArguments(args);
                // The level dialog gets the level from id_obj. commitAllowingStateLoss lets the
                // transaction commit even after the activity has saved its state, where commit()
                // would throw.
                mActivity.getSupportFragmentManager().beginTransaction().add(dialog, "level_expand_dialog").commitAllowingStateLoss();
                break;
            case "chat_message":
                Intent chatintent = new Intent(mActivity, ChatInboxActivity.class);
                mActivity.startActivity(chatintent);
                break;
            case "reminder_reservation":
                Intent reservas;
                // Reservation system versions above 1, read from the global config, open
                // ReservaDetailActivity2; version 1 or lower opens ReservaDetailActivity. In both
                // cases id_obj is passed as the reservation id.
                if (new SessionCommonPref(mActivity).get_degusta_global_config().getReservations_system_version()>1)
                    reservas = new Intent(mActivity, ReservaDetailActivity2.class);
                else
                    reservas = new Intent(mActivity, ReservaDetailActivity.class);

                reservas.putExtra("id_reservation", notification.getId_obj());
                mActivity.startActivity(reservas);
                break;
            case "approved_comment":

                if (extra_data!=null && !extra_data.isEmpty()){
                    // Here the restaurant name, restaurant id and city id come from extra_data
                    // rather than from the notification's own fields.
                    NotifApprovedComment approvedComment = gson.fromJson(extra_data, NotifApprovedComment.class);
                    Intent iapproved = new Intent(mActivity, ProxyCityActivity.class);
                    iapproved.putExtra("extra_action", "open_more_comments");
                    iapproved.putExtra("name_rest", approvedComment.getRestaurant_name());
                    iapproved.putExtra("id_restaurant", approvedComment.getId_restaurant());
                    iapproved.putExtra("id_ciudad", approvedComment.getId_ciudad());
                    iapproved.putExtra("clear_top", false);
                    mActivity.startActivity(iapproved);
                }
                break;
            case "message":
                Intent intentMesaage = new Intent(mActivity, ProxyCityActivity.class);
                intentMesaage.putExtra("extra_action", "open_message");
                intentMesaage.putExtra("id_message", notification.getId_obj());
                intentMesaage.putExtra("id_ciudad", notification.getId_city_ext_obj());
                intentMesaage.putExtra("clear_top", false);
                // The message branch is the only one that adds FLAG_ACTIVITY_NEW_TASK.
                intentMesaage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intentMesaage);
                break;
        }
    }

    /**
     * On a new plain thread, calls login_city on the activity, then sends a "Usuario Notificado"
     * event through Segment Analytics with city, country and notification fields and origen set to
     * in_app. Nothing is sent when mActivity is null or the city session is not logged in. Numeric
     * ids become strings by concatenation with an empty string.
     */
    public void track_open_notification(NotificationCommonData notificationCommonData){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mActivity!=null){
                    mActivity.login_city();
                    if (mActivity.getSessionCiudad().isLoggedIn()){
                        Analytics.with(mActivity).track("Usuario Notificado",
                                new Properties()
                                        .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext", ""+mActivity.getSessionCiudad().getCiudadInstance().getId())
                                        .putValue("ciudad_id_int", ""+mActivity.getSessionCiudad().getCiudadInstance().getId_city_int())
                                        .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                        .putValue("pais_id", ""+mActivity.getSessionCiudad().getPaisInstance().getId())
                                        .putValue("message", notificationCommonData.getMessage())
                                        .putValue("action", notificationCommonData.getAction())
                                        .putValue("notification_code", notificationCommonData.getNotification_code())
                                        .putValue("id_notification", ""+notificationCommonData.getId_notification())
                                        .putValue("string_id", notificationCommonData.getString_id())
                                        .putValue("creator_user_id", ""+notificationCommonData.getCreator_user_id())
                                        .putValue("origen","in_app"));
                    }
                }
            }
        }).start();
    }

    /**
     * Caches a row's views in the row tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        RoundedImageView riv_notif_photo;
        TextView tw_notif_perfil_desc;
        TextView tw_notif_date;
        RoundedImageView riv_user_photo;
        RoundedImageView riv_user_level;
    }
}
