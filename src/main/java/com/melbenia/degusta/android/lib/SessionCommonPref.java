/*
 * Stores app-wide session and interface state in one private preferences file: one-time flags,
 * counters, reservation contact fields, timestamps, and model objects serialized to JSON with
 * Gson. Every setter writes through the single editor made in the constructor and ends with a
 * synchronous commit, while getters read back with fixed defaults. Pending notifications live in a
 * JSON map keyed by type id; adding, removing or clearing reloads the whole map, rewrites it and
 * sends an intent restricted to this app so the home screen can refresh its count. Adding a new
 * notification type also raises the launcher badge through ShortcutBadger. Comment drafts are kept
 * in a second JSON map keyed by shop and user. Time checks compare stored timestamps with the
 * current time.
 */
package com.melbenia.degusta.android.lib;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melbenia.degusta.android.degustaSDK.ParamsInsertComment;
import com.melbenia.degusta.android.degustaSDK.ParamsMastercardTicket;
import com.melbenia.degusta.android.fragment.HomeFragment2;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.DegustaGlobalConfig;
import com.melbenia.degusta.android.model.DeliveryAddress;
import com.melbenia.degusta.android.model.ExperienciasInfluencerData;
import com.melbenia.degusta.android.model.ExperienciasTagAnalytics;
import com.melbenia.degusta.android.model.NotificationCommonData;
import com.melbenia.degusta.android.model.NotificationStorage;
import com.melbenia.degusta.android.model.PointSystem;
import com.melbenia.degusta.android.model.SuperPromo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SessionCommonPref {

    /**
     * Name of the preferences file every instance opens, so separate instances read and write the
     * same values.
     */
    private static final String PREF_NAME = "DegustaSplashInitPref";
    private static String KEY_GCM_ID = "gcm_id";
    private static String KEY_VISTO = "splash_visto";
    private static String KEY_LOGIN_DIALOG = "dialog_visto";
    private static String KEY_RV2_FIRST_NAME = "reserva_first_name";
    private static String KEY_RV2_LAST_NAME = "reserva_last_name";
    private static String KEY_RV2_EMAIL = "reserva_email";
    private static String KEY_RV2_CONNECT_MILES = "connect_miles";
    private static String KEY_PHONE = "reserva_phone";
    private static String KEY_SHARE_PIC_FB = "share_photo_fb";
    private static String KEY_SHARE_PIC_TW = "share_photo_tw";
    private static String KEY_ENVIRONMENT = "environment_api";
    private static String KEY_LAST_UPDATE_USER = "dg_last_update_user";
    private static String KEY_OPEN_APP = "dg_open_app";
    private static String KEY_DEGUSTA_GLOBAL_CONFIG = "dg_global_config";
    private static String KEY_HOME_VERSION_HASH = "home_version_hash";
    private static String KEY_SUPERPROMO = "dg_superpromo";
    private static String KEY_SUPERPROMO_DATA = "dg_superpromo_data";
    private static String KEY_ENGAGEMENT_USER = "engagement_user";
    private static String KEY_COUNT_OPEN_APP = "count_open_app";
    private static String KEY_COUNT_BADGE = "notification_count_badge";
    private static String KEY_NOTIF_STORAGE = "notification_storage";
    private static String KEY_COMMENT_PREVIEW = "comments_previews";
    private static String KEY_TOOLTIP_EXP_VISTO = "dg_exp_tooltip_visto";
    private static String KEY_EXPERIENCES_CONFIG = "dg_experiences_config";
    private static String KEY_EXPERIENCES_TEMP_ADDRR = "dg_experiences_temp_address";
    private static String KEY_EXP_INFLUENCER = "dg_exp_influencer";
    private static String KEY_EXP_TAGS_ANALYTICS = "dg_exp_tags_analytics";
    private static String KEY_POINTS_SYSTEM = "points_system_session";
    private static String KEY_VIO_SHARE_APP_POPUP = "vio_share_app_popup";
    private static String KEY_DATA_TICKET_MASTERCARD = "data_ticket_mastercard";
    private static String KEY_API_TOKEN = "api_degusta_token";
    /**
     Shared Preferences
     **/
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;

    /**
     * One editor is obtained here and reused by every setter, and each setter ends with commit(),
     * which writes synchronously. When context is null, pref and editor stay null. The share-flag
     * getters, get_environment, get_gcm_id and the two map getters check pref and return defaults
     * in that case. The other methods use pref or editor directly, so they need a non-null
     * context.
     */
    @SuppressLint("CommitPrefEdits")
    public SessionCommonPref(Context context) {
        this._context = context;
        if (context != null) {
            pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = pref.edit();
        }
    }

    public void set_open_app() {
        // Uses the same conversion as is_good_to_send_open_app, so the stored value and the later
        // current value are comparable.
        long timestamp = UtilsDegusta.date_to_timestamp(new Date());
        editor.putLong(KEY_OPEN_APP, timestamp);
        editor.commit();
    }

    public boolean is_good_to_send_open_app() {
        long last_timestamp= pref.getLong(KEY_OPEN_APP, 0);
        long actual_timestamp= UtilsDegusta.date_to_timestamp(new Date());
        // The absolute gap is divided by 3600. A gap of 7200 units gives 2.0 and returns true,
        // while exactly 3600 gives 1.0 and returns false. With nothing stored, last_timestamp is
        // 0, so the first check is true.
        double  difference= Math.abs(actual_timestamp - last_timestamp)/60.0/60.0;
        return difference > 1;
    }

    public void set_api_degusta_token(String api_token) {
        editor.putString(KEY_API_TOKEN, api_token);
        editor.commit();
    }

    public void clear_api_degusta_token() {
        // In SharedPreferences, putting null removes the key, so get_api_degusta_token then
        // returns its null default.
        editor.putString(KEY_API_TOKEN, null);
        editor.commit();
    }

    public String get_api_degusta_token() {
        return pref.getString(KEY_API_TOKEN, null);
    }

    public void save_ticket_mastercard_data(ParamsMastercardTicket model) {
        // Gson turns the model's fields into a JSON string that replaces any earlier value. Every
        // save_ method for a model in this class follows the same pattern.
        Gson gson = new Gson();
        String response_json = gson.toJson(model);
        editor.putString(KEY_DATA_TICKET_MASTERCARD, response_json);
        editor.commit();
    }

    public ParamsMastercardTicket get_ticket_mastercard_data() {
        ParamsMastercardTicket model = null;
        Gson gson = new Gson();
        String response_json = pref.getString(KEY_DATA_TICKET_MASTERCARD, null);
        // A missing or empty string gives null rather than an empty object, so callers must check
        // for null. The other model getters here behave the same way.
        if (response_json != null && !response_json.isEmpty()) {
            model = gson.fromJson(response_json, ParamsMastercardTicket.class);
        }
        return model;    }


    /**
     * The raw response text is stored as is and only parsed by get_points_system, so it must be
     * JSON that fits PointSystem or that read fails.
     */
    public void set_points_system(String response) {
        editor.putString(KEY_POINTS_SYSTEM, response);
        editor.commit();
    }

    public void clear_points_system() {
        editor.putString(KEY_POINTS_SYSTEM, null);
        editor.commit();
    }


    public PointSystem get_points_system() {
        PointSystem model = null;
        Gson gson = new Gson();
        String response_json = pref.getString(KEY_POINTS_SYSTEM, null);
        if (response_json != null && !response_json.isEmpty()) {
            model = gson.fromJson(response_json, PointSystem.class);
        }
        return model;
    }

    /**
     * False until set_vio_share_app_popup runs, and no method in this class sets it back to false.
     */
    public boolean is_visto_share_app_popup() {
        return pref.getBoolean(KEY_VIO_SHARE_APP_POPUP, false);
    }

    public void set_vio_share_app_popup() {
        editor.putBoolean(KEY_VIO_SHARE_APP_POPUP, true);
        editor.commit();
    }

    /**
     * This on/off flag is kept apart from the promo model saved under KEY_SUPERPROMO_DATA, and
     * each is set and read on its own.
     */
    public boolean is_super_promo() {
        return pref.getBoolean(KEY_SUPERPROMO, false);
    }

    public void set_super_promo(boolean option) {
        editor.putBoolean(KEY_SUPERPROMO, option);
        editor.commit();
    }

    public void save_super_promo_data(SuperPromo model) {
        Gson gson = new Gson();
        String response_json = gson.toJson(model);
        editor.putString(KEY_SUPERPROMO_DATA, response_json);
        editor.commit();
    }

    public SuperPromo get_super_promo_data() {
        SuperPromo model = null;
        Gson gson = new Gson();
        String response_json = pref.getString(KEY_SUPERPROMO_DATA, null);
        if (response_json != null && !response_json.isEmpty()) {
            model = gson.fromJson(response_json, SuperPromo.class);
        }
        return model;
    }

    /**
     * Like the share popup flag, this only ever changes from false to true in this class.
     */
    public boolean is_engagement() {
        return pref.getBoolean(KEY_ENGAGEMENT_USER, false);
    }

    public void set_engagement() {
        editor.putBoolean(KEY_ENGAGEMENT_USER, true);
        editor.commit();
    }

    public void add_count_open_app(){
        // Reads the stored count, adds one and writes it back. With the default of 0, the first
        // call stores 1.
        int count = get_count_open_app();
        count++;
        editor.putInt(KEY_COUNT_OPEN_APP, count);
        editor.commit();
    }

    public int get_count_open_app(){
        return pref.getInt(KEY_COUNT_OPEN_APP, 0);
    }

    public void add_badge() {
        int count = get_badge_count();
        count++;
        editor.putInt(KEY_COUNT_BADGE, count);
        editor.commit();
        // After saving, the launcher icon count is set to the same number so the badge matches the
        // stored counter.
        ShortcutBadger.applyCount(_context, count);
    }

    /**
     * Mirror of add_badge: the stored count and the launcher badge both go down by one from the
     * current stored value.
     */
    public void remove_badge() {
        int count = get_badge_count();
        count--;
        editor.putInt(KEY_COUNT_BADGE, count);
        editor.commit();
        ShortcutBadger.applyCount(_context, count);
    }

    public void clear_badge() {
        editor.putInt(KEY_COUNT_BADGE, 0);
        editor.commit();
        ShortcutBadger.applyCount(_context, 0);
    }

    public int get_badge_count() {
        return pref.getInt(KEY_COUNT_BADGE, 0);
    }

    /**
     * Adds data to the stored entry for type_id and creates the entry when it is absent. The badge
     * rises only when a type is first added, so repeated data for the same type does not raise it.
     * For example, two calls with type 3 and one with type 5 add 2 to the badge.
     */
    public void add_notification(int type_id, NotificationCommonData data) {
        HashMap<Integer, NotificationStorage> hasMapNotifications = getHasMapNotifications();
        NotificationStorage notificationStorage = new NotificationStorage();
        notificationStorage.setNotification_id(type_id);

        // An existing entry replaces the fresh object, so the id set just above is only used when
        // the type is new.
        if (hasMapNotifications.get(type_id) != null) {
            notificationStorage = hasMapNotifications.get(type_id);
        }
        else {
            add_badge();
        }

        notificationStorage.add_data(data);
        // The whole map is serialized and written back because getHasMapNotifications builds a new
        // map on each call, and changes to it are not kept otherwise.
        hasMapNotifications.put(type_id, notificationStorage);
        Gson gson = new Gson();
        String notifications_json = gson.toJson(hasMapNotifications);
        editor.putString(KEY_NOTIF_STORAGE, notifications_json);
        editor.commit();

        //send broadcast to HomeFragment
        Intent iNotifCount = new Intent(HomeFragment2.ACTION_NOTIF_COUNT);
        // setPackage limits delivery to this app; listeners for HomeFragment2.ACTION_NOTIF_COUNT
        // learn that the stored notifications changed.
        iNotifCount.setPackage(_context.getPackageName());
        // envia la transmision
        _context.sendBroadcast(iNotifCount);

    }

    public void remove_notification(int notification_id) {
        HashMap<Integer, NotificationStorage> hasMapNotifications = getHasMapNotifications();
        // When the id is not stored, nothing is written and no broadcast is sent.
        if (hasMapNotifications.get(notification_id) != null) {
           hasMapNotifications.remove(notification_id);
           Gson gson = new Gson();
           String notifications_json = gson.toJson(hasMapNotifications);
           editor.putString(KEY_NOTIF_STORAGE, notifications_json);
           editor.commit();

          //send broadcast to HomeFragment
          Intent iNotifCount = new Intent(HomeFragment2.ACTION_NOTIF_COUNT);
          iNotifCount.setPackage(_context.getPackageName());
          _context.sendBroadcast(iNotifCount);
        }
    }

    public boolean notification_visible(int notification_id) {
        HashMap<Integer, NotificationStorage> hasMapNotifications = getHasMapNotifications();
        return hasMapNotifications.get(notification_id) != null;
    }

    public NotificationStorage getNotification(int notification_id) {
        HashMap<Integer, NotificationStorage> hasMapNotifications = getHasMapNotifications();
        return hasMapNotifications.get(notification_id);
    }

    /**
     * Returns a new map on every call, empty when pref is null or nothing is stored. The TypeToken
     * passes the generic types to Gson. JSON object keys are strings, and with this type Gson
     * turns them back into Integer keys.
     */
    public HashMap<Integer, NotificationStorage> getHasMapNotifications() {
        if (pref != null) {
            Type type_notifications = new TypeToken<HashMap<Integer, NotificationStorage>>() {
            }.getType();
            Gson gson = new Gson();
            String notifications_json = pref.getString(KEY_NOTIF_STORAGE, null);
            if (notifications_json != null) {
                return gson.fromJson(notifications_json, type_notifications);
            }else {
                return new HashMap<>();
            }
        } else {
            return new HashMap<>();
        }
    }

    public void clear_notifications() {
       // Cancels all notifications this app has posted before emptying the stored map.
       NotificationManager notificationManager =
               (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
       notificationManager.cancelAll();
       HashMap<Integer, NotificationStorage> hasMapNotifications = getHasMapNotifications();
       hasMapNotifications.clear();
       Gson gson = new Gson();
       // The empty map is saved as an empty JSON object rather than removing the key. The badge
       // counter is not changed by this method.
       String notifications_json = gson.toJson(hasMapNotifications);
       editor.putString(KEY_NOTIF_STORAGE, notifications_json);
       editor.commit();

       //send broadcast to HomeFragment
       Intent iNotifCount = new Intent(HomeFragment2.ACTION_NOTIF_COUNT);
       iNotifCount.setPackage(_context.getPackageName());
       _context.sendBroadcast(iNotifCount);
    }

    public void create_fcm_id(String gcm_id) {
        editor.putString(KEY_GCM_ID, gcm_id);
        editor.commit();
    }

    /**
     * Read back by isVisto with a default of false, so an unset flag reads as not visto. The other
     * visto flags below follow the same rule with their own getters.
     */
    public void create_session_splash(boolean visto) {
        editor.putBoolean(KEY_VISTO, visto);
        editor.commit();
    }

    public void create_session_login_dialog(boolean visto) {
        editor.putBoolean(KEY_LOGIN_DIALOG, visto);
        editor.commit();
    }

    public void create_exp_tooltip_visto(boolean visto) {
        editor.putBoolean(KEY_TOOLTIP_EXP_VISTO, visto);
        editor.commit();
    }

    public void create_reserva_phone(String phone) {
        editor.putString(KEY_PHONE, phone);
        editor.commit();
    }

    public void create_reserva_first_name(String first_name) {
        editor.putString(KEY_RV2_FIRST_NAME, first_name);
        editor.commit();
    }

    public void create_reserva_last_name(String last_name) {
        editor.putString(KEY_RV2_LAST_NAME, last_name);
        editor.commit();
    }

    public void create_reserva_email(String email) {
        editor.putString(KEY_RV2_EMAIL, email);
        editor.commit();
    }

    public void create_reserva_connect_miles(String connect_miles) {
        editor.putString(KEY_RV2_CONNECT_MILES, connect_miles);
        editor.commit();
    }

    /**
     * All five reservation keys are staged on the shared editor and written by one commit. Putting
     * null removes each key, so the rv2 getters fall back to "" and get_phone to null.
     */
    public void clear_reserva_data() {
        editor.putString(KEY_PHONE, null);
        editor.putString(KEY_RV2_FIRST_NAME, null);
        editor.putString(KEY_RV2_LAST_NAME, null);
        editor.putString(KEY_RV2_EMAIL, null);
        editor.putString(KEY_RV2_CONNECT_MILES, null);
        editor.commit();
    }

    public void create_share_pic_fb(boolean visto) {
        editor.putBoolean(KEY_SHARE_PIC_FB, visto);
        editor.commit();
    }

    public void create_share_pic_tw(boolean visto) {
        editor.putBoolean(KEY_SHARE_PIC_TW, visto);
        editor.commit();
    }

    /**
     * Checks pref before reading, so it returns false instead of failing when the object was built
     * with a null context.
     */
    public boolean get_share_pic_fb() {
        boolean shared = false;
        if (pref != null) {
            shared = pref.getBoolean(KEY_SHARE_PIC_FB, false);
        }
        return shared;
    }

    public boolean get_share_pic_tw() {
        boolean shared = false;
        if (pref != null) {
            shared = pref.getBoolean(KEY_SHARE_PIC_TW, false);
        }
        return shared;
    }


    /**
     * The flag picks the production or the sandbox base address. The choice persists across
     * launches until this is called again.
     */
    public void create_environment(boolean production) {
        if (production) {
            editor.putString(KEY_ENVIRONMENT, "https://gateway.service.example/");
        } else {
            editor.putString(KEY_ENVIRONMENT, "https://sandbox.service.example/");
        }
        editor.commit();
    }

    public String get_environment() {
        // The production address is the result both when nothing was stored and when pref is null.
        String environment = "https://gateway.service.example/";
        if (pref != null) {
            environment = pref.getString(KEY_ENVIRONMENT, environment);
        }
        return environment;
    }

    public String get_gcm_id() {
        String gcm_id = null;
        if (pref != null) {
            gcm_id = pref.getString(KEY_GCM_ID, null);
        }
        return gcm_id;
    }

    public String get_phone() {
        return pref.getString(KEY_PHONE, null);
    }

    public String get_rv2_first_name() {
        return pref.getString(KEY_RV2_FIRST_NAME, "");
    }

    public String get_rv2_last_name() {
        return pref.getString(KEY_RV2_LAST_NAME, "");
    }

    public String get_rv2_email() {
        return pref.getString(KEY_RV2_EMAIL, "");
    }

    public String get_rv2_connect_miles() {
        return pref.getString(KEY_RV2_CONNECT_MILES, "");
    }

    public boolean isDialogVisto() {
        return pref.getBoolean(KEY_LOGIN_DIALOG, false);
    }

    public boolean isVisto() {
        return pref.getBoolean(KEY_VISTO, false);
    }

    public boolean isTooltipExpVisto() {
        return pref.getBoolean(KEY_TOOLTIP_EXP_VISTO, false);
    }

    public void set_last_update_user(long timestamp) {
        editor.putLong(KEY_LAST_UPDATE_USER,timestamp);
        editor.commit();
    }

    public long get_last_update_user() {
      return   pref.getLong(KEY_LAST_UPDATE_USER, 0);
    }

    /**
     * The gap is treated as milliseconds and cut to whole minutes, so more than five full minutes
     * must pass. For example, 5 min 59 s gives 5 and false, while 6 min gives 6 and true. With no
     * stored time the default 0 makes the gap large, so the first check is true.
     */
    public boolean can_update() {
        long atual_timestamp= UtilsDegusta.get_actual_timestamp();
        long last_update= get_last_update_user();
        long diff = TimeUnit.MILLISECONDS.toMinutes(atual_timestamp- last_update);
        return diff > 5;
    }

    /**
     * The key joins shop and user with an underscore, so shop 12 and user 7 give "12_7", the same
     * form remove_preview_comment expects. Saving again for the same pair replaces the earlier
     * draft.
     */
    public void save_comment_preview(int user_id, int shop_id, ParamsInsertComment params) {
        HashMap<String, ParamsInsertComment> hasMapComments = getHasMapComments();
        hasMapComments.put(shop_id + "_" + user_id, params);
        Gson gson = new Gson();
        String comments_json = gson.toJson(hasMapComments);
        editor.putString(KEY_COMMENT_PREVIEW, comments_json);
        editor.commit();
    }

    /**
     * Same rules as getHasMapNotifications: a new map on each call, empty when pref is null or
     * nothing is stored.
     */
    public HashMap<String, ParamsInsertComment> getHasMapComments() {
        if (pref != null) {
            Type type_comments = new TypeToken<HashMap<String, ParamsInsertComment>>() {
            }.getType();
            Gson gson = new Gson();
            String comments_json = pref.getString(KEY_COMMENT_PREVIEW, null);
            if (comments_json != null) {
                return gson.fromJson(comments_json, type_comments);
            }else {
                return new HashMap<>();
            }
        } else {
            return new HashMap<>();
        }
    }

    public void remove_preview_comment(String key) {
        HashMap<String, ParamsInsertComment> hasMapComments = getHasMapComments();
        // Skips the write when the key is absent, so an unknown key leaves storage as it was.
        if (hasMapComments.get(key) != null) {
            hasMapComments.remove(key);
            Gson gson = new Gson();
            String comments_json = gson.toJson(hasMapComments);
            editor.putString(KEY_COMMENT_PREVIEW, comments_json);
            editor.commit();
        }
    }

    public void save_degusta_global_config(DegustaGlobalConfig model) {
        Gson gson = new Gson();
        String response_json = gson.toJson(model);
        editor.putString(KEY_DEGUSTA_GLOBAL_CONFIG, response_json);
        editor.commit();
    }

    public DegustaGlobalConfig get_degusta_global_config() {
        DegustaGlobalConfig model = null;
        Gson gson = new Gson();
        String response_json = pref.getString(KEY_DEGUSTA_GLOBAL_CONFIG, null);
        if (response_json != null && !response_json.isEmpty()) {
            model = gson.fromJson(response_json, DegustaGlobalConfig.class);
        }
        return model;
    }

    /**
     * Stored as plain text, and get_home_hash_version returns an empty string until one is saved.
     */
    public void save_home_hash_version(String hash_version) {
        editor.putString(KEY_HOME_VERSION_HASH, hash_version);
        editor.commit();
    }

    public String get_home_hash_version() {
        return  pref.getString(KEY_HOME_VERSION_HASH, "");
    }

    public void save_experiences_config(ConfigExperiencesModel model) {
        Gson gson = new Gson();
        String response_json = gson.toJson(model);
        editor.putString(KEY_EXPERIENCES_CONFIG, response_json);
        editor.commit();
    }

    public ConfigExperiencesModel get_experiences_config() {
        ConfigExperiencesModel model = null;
        Gson gson = new Gson();
        String response_json = pref.getString(KEY_EXPERIENCES_CONFIG, null);
        if (response_json != null && !response_json.isEmpty()) {
            model = gson.fromJson(response_json, ConfigExperiencesModel.class);
        }
        return model;
    }

    public void save_temp_exp_address(DeliveryAddress model) {
        Gson gson = new Gson();
        String response_json = gson.toJson(model);
        editor.putString(KEY_EXPERIENCES_TEMP_ADDRR, response_json);
        editor.commit();
    }

    /**
     * Null removes the key, so get_temp_exp_address then returns null.
     */
    public void remove_temp_exp_address() {
        editor.putString(KEY_EXPERIENCES_TEMP_ADDRR, null);
        editor.commit();
    }

    public DeliveryAddress get_temp_exp_address() {
        DeliveryAddress model = null;
        Gson gson = new Gson();
        String response_json = pref.getString(KEY_EXPERIENCES_TEMP_ADDRR, null);
        if (response_json != null && !response_json.isEmpty()) {
            model = gson.fromJson(response_json, DeliveryAddress.class);
        }
        return model;
    }

    public void save_experiences_influencer(ExperienciasInfluencerData model) {
        Gson gson = new Gson();
        String response_json = gson.toJson(model);
        editor.putString(KEY_EXP_INFLUENCER, response_json);
        editor.commit();
    }

    public ExperienciasInfluencerData get_experiences_influencer() {
        ExperienciasInfluencerData model = null;
        Gson gson = new Gson();
        String response_json = pref.getString(KEY_EXP_INFLUENCER, null);
        if (response_json != null && !response_json.isEmpty()) {
            model = gson.fromJson(response_json, ExperienciasInfluencerData.class);
        }
        return model;
    }


    public void save_experiences_tags_analytics(ExperienciasTagAnalytics model) {
        Gson gson = new Gson();
        String response_json = gson.toJson(model);
        editor.putString(KEY_EXP_TAGS_ANALYTICS, response_json);
        editor.commit();
    }

    public ExperienciasTagAnalytics get_experiences_tags_analytics() {
        ExperienciasTagAnalytics model = null;
        Gson gson = new Gson();
        String response_json = pref.getString(KEY_EXP_TAGS_ANALYTICS, null);
        if (response_json != null && !response_json.isEmpty()) {
            model = gson.fromJson(response_json, ExperienciasTagAnalytics.class);
        }
        return model;
    }



}
