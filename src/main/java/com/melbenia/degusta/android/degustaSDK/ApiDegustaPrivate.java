/*
 * Builds the request path and query string for each server call and passes them, with an HTTP
 * method and sometimes a JSON body, to the inherited callAPI, returning its JSONObject unchanged.
 * Constructors may set the city id in the static CIUDAD, which every instance shares. They also
 * build PARAM_SESSION from the stored login session and the app version code, and set
 * AMPERSAND_SESSION to "&" so that extra query fields can follow it. Paths take the form
 * api/<version>/<city><endpoint>, and each method picks v1, v1.1 or v2.0. Some methods set the
 * inherited cache flag and cache time before calling. The mostrar_user_msg overloads parse a
 * server error body with Gson and either show its user message in an AlertDialog, post it to a
 * shared UIHandler, or record it with Firebase Crashlytics.
 */
package com.melbenia.degusta.android.degustaSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.melbenia.degusta.android.AsyncTask.DegustaProgressTask;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.DegustaException;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UIHandler;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Every public request method is a thin wrapper: it concatenates a path and a query string and
 * returns what super.callAPI returns, and none of them inspects the response. Adding an endpoint
 * therefore means adding a constant and a wrapper that follows the same pattern.
 */
public class ApiDegustaPrivate extends ApiDegusta {

    /**
     * API_VERSION is declared below, but as a static final String literal it is a compile-time
     * constant that is inlined here. MAIN_PATH is therefore "api/v1" and not "api/null", even
     * though the initializer comes first in the text.
     */
    private static String MAIN_PATH = "api/"+ ApiDegustaPrivate.API_VERSION;
    /**
     * Inlined the same way, this gives "api/v1.1", which only get_users_ranking uses.
     */
    private static String MAIN_PATH_v1_1 = "api/"+ ApiDegustaPrivate.API_VERSION_v1_1;
    /**
     * Inlined the same way, this gives "api/v2.0", which the reservation-system, likes_2, simple
     * promotions v2, home sections and add_payment_method calls use.
     */
    private static String MAIN_PATH_v2_0 = "api/"+ ApiDegustaPrivate.API_VERSION_v2_0;

    private static final String API_VERSION = "v1";
    private static final String API_VERSION_v1_1 = "v1.1";
    private static final String API_VERSION_v2_0 = "v2.0";

    /**
     * Each endpoint fragment starts with a slash and has no trailing slash. Callers join it
     * straight after the city id or another fragment and add "/" only before an id or a sub-path.
     */
    private static final String ENDPOINT_CITIES = "/cities";
    private static final String ENDPOINT_USERS = "/users";
    private static final String ENDPOINT_RESTAURANTS = "/restaurants";
    private static final String ENDPOINT_MENU = "/menus";
    private static final String ENDPOINT_LOGIN = "/users/login";
    private static final String ENDPOINT_CERTIFICATES = "/certificates";
    private static final String ENDPOINT_DEGUSTA = "/degusta";
    private static final String ENDPOINT_LOGIN_FB = "/users/login/facebook";
    private static final String ENDPOINT_PICTURES = "/pictures";
    private static final String ENDPOINT_LOGOUT = "/users/logout";
    private static final String ENDPOINT_LIKES = "/likes";
    private static final String ENDPOINT_PING = "/users/ping";
    private static final String ENDPOINT_LIST = "/lists";
    private static final String ENDPOINT_RESERVATIONS = "/reservations";
    private static final String ENDPOINT_CHAT = "/chat";
    private static final String ENDPOINT_MESSAGES = "/messages";
    private static final String ENDPOINT_SEARCH = "/search";
    private static final String ENDPOINT_FAVORITES = "/favorites";
    private static final String ENDPOINT_DISHES = "/dishes";
    private static final String ENDPOINT_COMMENTS = "/comments";
    private static final String ENDPOINT_SIMPLE_PROMOTIONS = "/simple_promotions";
    private static final String ENDPOINT_RECOVER_PASSWORD = "/users/password-recovery";
    /**
     * Used only under MAIN_PATH_v2_0, and joined with another fragment. For example, restaurant 7
     * in city 1 gives api/v2.0/1/reservation-system/restaurants/7/days.
     */
    private static final String ENDPOINT_RESERVATIONS_2 = "/reservation-system";
    private static final String ENDPOINT_COUPONS = "/coupons";
    private static final String ENDPOINT_CUISINES = "/cuisines";
    private static final String ENDPOINT_SUGGEST = "/suggest";
    /**
     * A nested fragment: with city 1 it builds api/v1/1/degusta/invite-friends, so no extra slash
     * is needed.
     */
    private static final String ENDPOINT_INVITE_APP_FREN = "/degusta/invite-friends";
    private static final String ENDPOINT_SUBSIDIARIES = "/restaurants/groups";
    private static final String ENDPOINT_CONFIG_NOTIFICATIONS = "/notifications/config";
    private static final String ENDPOINT_USER_NOTIFICATIONS = "/notifications";
    private static final String ENDPOINT_USERS_RANK = "/users/ranking";
    private static final String ENDPOINT_POINTS_SYSTEM = "/degusta/points";
    private static final String ENDPOINT_COMPLAIN = "/degusta/complains";
    private static final String ENDPOINT_BLOCK_USER = "/degusta/block_user";
    private static final String ENDPOINT_CONTACT = "/degusta/contact";
    private static final String ENDPOINT_CHANGE_PASSWORD = "/users/change-password";
    private static final String ENDPOINT_CHANGE_EMAIL = "/users/change-email";
    private static final String ENDPOINT_REPORT_PROBLEM = "/restaurants/report-problem";
    private static final String ENDPOINT_TICKET_MASTERCARD = "/reservations/mastercard_ticket";
    private static final String ENDPOINT_BRAND_LANDING = "/degusta/brands/landing";
    private static final String ENDPOINT_HOME_SECTIONS = "/degusta/home_sections";

    /** EXPERIENCES */
    private static final String ENDPOINT_CONTACT_HOST_EXPERIENCES = "/experiences/open_chat_thread";

    /**
     * Base fragment for most experience calls, which append "/"+id plus sub-paths such as
     * /availability, /calendar or /purchases.
     */
    private static final String ENDPOINT_EXPERIENCES = "/experiences";
    /**
     * Appended after an experience id. Experience 12 in city 1 gives
     * api/v1/1/experiences/12/checkout.
     */
    private static final String ENDPOINT_EXPERIENCES_CHECKOUT = "/checkout";
    /**
     * A full fragment on its own, used by the guest calls with an optional "/"+id_guest for
     * updates and deletes.
     */
    private static final String ENDPOINT_EXPERIENCES_MYGUEST = "/experiences/myguests";

    /**
     * Appended after a restaurant id in get_restaurant_recommendations, for example
     * api/v1/1/restaurants/7/recommendations.
     */
    private static final String ENDPOINT_OTHER_RECOMENDATIONS = "/recommendations";

    /**
     * add_payment_method puts this under v2.0, while the calls that list, update or delete methods
     * and the signature call put it under v1.
     */
    private static final String ENDPOINT_PAYMENTS = "/payments";
    private static final String ENDPOINT_SUPERPROMO = "/superpromo";

    private static final String ENDPOINT_PROFILE_PICTURE = "/users/picture";


    /**
     * Every URL builder reads the city through this static getter when it runs. A later
     * constructor or setCIUDAD call therefore changes the city for requests made by instances that
     * already exist.
     */
    public static int getCIUDAD() {
        return ApiDegustaPrivate.CIUDAD;
    }

    /**
     * Writes the shared static city. Any instance, and any later call on it, picks up the new
     * value.
     */
    public static void setCIUDAD(int CIUDAD) {
        ApiDegustaPrivate.CIUDAD = CIUDAD;
    }

    /**
     * The application context when the activity supplies one, otherwise the activity or the
     * Context passed in. SessionManager and SessionCiudad are built from it.
     */
    private Context context;
    /**
     * Read in the constructors to build PARAM_SESSION, and again in get_cities to add
     * id_user_multi when a user is logged in.
     */
    private SessionManager sessionDg;
    /**
     * Assigned only by the two activity constructors. It stays null when an instance is built from
     * a plain Context.
     */
    private SessionCiudad sessionCiudad;

    /**
     * Starts at 1 and keeps its last value across instances. A constructor that does not set it
     * leaves whatever an earlier instance stored.
     */
    private static int CIUDAD = 1;
    /**
     * Static and overwritten by each constructor that finds a logged-in session. It is only read
     * to build PARAM_SESSION.
     */
    private static String id_session;

    /**
     * Base query string for almost every call. A logged-in constructor appends to this prefix,
     * giving for example "id_session=s1&android_version=57". A logged-out constructor replaces it
     * with "android_version=57".
     */
    private String PARAM_SESSION = "id_session=";
    /**
     * Empty until a constructor runs, then "&". Callers write
     * PARAM_SESSION+AMPERSAND_SESSION+"field=..." so extra fields stay separated from the base
     * query.
     */
    private String AMPERSAND_SESSION = "";

    /**
     * Shared by the static mostrar_user_msg overloads and created lazily by the first of them that
     * finds it null.
     */
    static UIHandler uiHandler;

    /**
     * Takes the activity id from the activity itself, then sets the city from the stored city
     * session and builds the session query. The city is set first, so later calls on this instance
     * already use the session's city.
     */
    public ApiDegustaPrivate(DegustaBaseActivity activity){
        super(activity,activity.getActivity_id());

        // Falls back to the activity when getApplicationContext returns null, so the session
        // managers below always receive a non-null context.
        this.context = activity.getApplicationContext() != null? activity.getApplicationContext(): activity;

        sessionCiudad = new SessionCiudad(this.context, activity);
        // The city changes only when a city session exists and holds a city instance. Otherwise
        // the static value from the default or an earlier instance stays.
        if (sessionCiudad.isLoggedIn() && sessionCiudad.getCiudadInstance() != null) {
            this.setCIUDAD(sessionCiudad.getCiudadInstance().getId());
        }

        sessionDg = new SessionManager(this.context);

        // The version code is sent on every call with PARAM_SESSION, whether or not a user is
        // logged in.
        int version = UtilsDegusta.getVersionCode(activity);
        if (sessionDg.isLoggedIn()) {

            // Only reached when the session reports a logged-in user, so getUserInstance is
            // expected to be non-null here.
            id_session = sessionDg.getUserInstance().getId_session();

            // Appends to the "id_session=" prefix. With session s1 and version 57 the result is
            // "id_session=s1&android_version=57".
            PARAM_SESSION += id_session+"&android_version="+version;
            AMPERSAND_SESSION = "&";
        } else {
            // The logged-out branch replaces the whole string, so the bare "id_session=" prefix is
            // not sent.
            PARAM_SESSION = "android_version="+version;
            AMPERSAND_SESSION = "&";
        }
    }

    /**
     * Same steps as the single-argument constructor, but with an explicit activity id.
     */
    public ApiDegustaPrivate(DegustaBaseActivity activity, String activity_id){
        super(activity,activity_id);

        this.context = activity.getApplicationContext() != null? activity.getApplicationContext(): activity;

        sessionCiudad = new SessionCiudad(this.context, activity);
        // This version checks only isLoggedIn before reading the city instance, so it expects a
        // logged-in city session always to hold a city instance.
        if (sessionCiudad.isLoggedIn()) {
            this.setCIUDAD(sessionCiudad.getCiudadInstance().getId());
        }

        sessionDg = new SessionManager(this.context);

        int version = UtilsDegusta.getVersionCode(activity);
        if (sessionDg.isLoggedIn()) {

            id_session = sessionDg.getUserInstance().getId_session();

            PARAM_SESSION += id_session+"&android_version="+version;
            AMPERSAND_SESSION = "&";
        } else {
            PARAM_SESSION = "android_version="+version;
            AMPERSAND_SESSION = "&";
        }
    }

    /**
     * Builds from any Context with an explicit city id, which overwrites the shared static city
     * for all instances. No SessionCiudad is created, so sessionCiudad stays null.
     */
    public ApiDegustaPrivate(Context context, int id_city, String activity_id){
        super(context,activity_id);
        this.context = context;

        this.setCIUDAD(id_city);

        sessionDg = new SessionManager(this.context);

        // The version code is read from the given context, not from an activity.
        int version = UtilsDegusta.getVersionCode(this.context);
        if (sessionDg.isLoggedIn()) {

            id_session = sessionDg.getUserInstance().getId_session();

            PARAM_SESSION+=id_session+"&android_version="+version;
            AMPERSAND_SESSION = "&";
        } else {
            PARAM_SESSION = "android_version="+version;
            AMPERSAND_SESSION = "&";
        }

    }

    /**
     * Same as the Context constructor, but it also sets the superclass long_file flag to true and
     * registers the progress task before any request is made.
     */
    public ApiDegustaPrivate(Context context, int id_city, DegustaProgressTask actualTask, String activity_id){
        super(context,activity_id);
        this.context = context;

        // These superclass settings are applied in the constructor, so every later call on this
        // instance runs with them.
        super.setLong_file(true);
        super.setActualTask(actualTask);

        this.setCIUDAD(id_city);

        sessionDg = new SessionManager(this.context);

        int version = UtilsDegusta.getVersionCode(this.context);
        if (sessionDg.isLoggedIn()) {
            id_session = sessionDg.getUserInstance().getId_session();


            PARAM_SESSION += id_session+"&android_version="+version;
            AMPERSAND_SESSION = "&";
        } else {
            PARAM_SESSION = "android_version="+version;
            AMPERSAND_SESSION = "&";
        }
    }

    /* C E R T I F I C A T E  */

    public JSONObject get_certificate(String ticket) {
        // The ticket is appended to the path as it is, without encoding. With city 1 and ticket T1
        // the path is api/v1/1/certificates/T1.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CERTIFICATES+"/"+ticket;

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    /**
     * Same path as get_certificate, but sent with PUT instead of GET.
     */
    public JSONObject put_used_certificate(String ticket) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CERTIFICATES+"/"+ticket;

        return super.callAPI(url,PARAM_SESSION,"PUT");
    }

    public JSONObject get_my_certificates() {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CERTIFICATES;

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    /**
     * "/".concat(String.valueOf(id)) builds the same text as "/"+id. Restaurant 42 in city 1 gives
     * api/v1/1/restaurants/42/certificates/values.
     */
    public JSONObject get_certificate_values(int id_restaurant) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/".concat(String.valueOf(id_restaurant))+ApiDegustaPrivate.ENDPOINT_CERTIFICATES+"/values";

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject request_certificate_activation(int id_restaurant) {
        // Sent as a GET, with nothing in the query beyond PARAM_SESSION.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/".concat(String.valueOf(id_restaurant))+ApiDegustaPrivate.ENDPOINT_CERTIFICATES+"/request-activation";

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    /* C H A T */

    public JSONObject get_chat_threads() {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CHAT+"/threads";

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject get_chat_thread(int id) {
        // Thread paths sit under /chat/threads. Thread 9 gives api/v1/1/chat/threads/9.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CHAT+"/threads"+"/"+id;

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject set_chat_state_thread(int id, JSONObject json) {
        // Updates a thread's state at /chat/threads/<id>/state, with the JSON body carrying the
        // new state.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CHAT+"/threads"+"/"+id+"/state";

        return super.callAPI(url,PARAM_SESSION,json,"PUT");
    }

    public JSONObject set_chat_state(int id, JSONObject json) {
        // Unlike set_chat_state_thread, the id here sits directly under /chat, giving
        // /chat/<id>/state.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CHAT+"/"+id+"/state";

        return super.callAPI(url,PARAM_SESSION,json,"PUT");
    }

    public JSONObject send_chat(JSONObject json) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CHAT;

        return super.callAPI(url,PARAM_SESSION,json, "POST");

    }

    public JSONObject send_message(JSONObject json) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_MESSAGES;

        return super.callAPI(url,PARAM_SESSION,json, "POST");

    }

    public JSONObject get_message(int reservation_id) {

        // The id goes into the path under /messages, so messages are fetched per reservation
        // rather than filtered by query.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_MESSAGES+"/"+reservation_id;

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject invite_friends_to_app(JSONObject json) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_INVITE_APP_FREN;

        return super.callAPI(url,PARAM_SESSION,json, "POST");
    }

    /* R E S T A U R A N T */

    public JSONObject get_subsidiaries(int id) {

        // ENDPOINT_SUBSIDIARIES already contains /restaurants/groups. Group 4 gives
        // api/v1/1/restaurants/groups/4.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_SUBSIDIARIES+"/"+id;

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject set_notification(JSONObject json) {
        // Posts to the same /notifications path that get_my_notifications reads with GET.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_USER_NOTIFICATIONS;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject get_my_notifications() {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_USER_NOTIFICATIONS;

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject get_my_config_notifications() {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CONFIG_NOTIFICATIONS;

        // Logged out with version 57, the query becomes "android_version=57&include=user_config".
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"include=user_config","GET");
    }

    public JSONObject update_notif_config(JSONObject json) {

        // Shares its path with get_my_config_notifications and differs only in using PUT with a
        // body.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CONFIG_NOTIFICATIONS;

        return super.callAPI(url,PARAM_SESSION,json,"PUT");
    }

    public JSONObject recover_password(JSONObject json) {
        // Sent with PARAM_SESSION like the other calls, so a logged-out user still sends
        // android_version.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RECOVER_PASSWORD;

        return super.callAPI(url,PARAM_SESSION,json,"POST");

    }

    public JSONObject call_ping() {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PING;

        // Sets the inherited cache flag to true before this POST. The flag is never reset
        // afterwards, and get_current_user_data is the only method here that sets it to false.
        this.setCached_endpoint(true);

        return super.callAPI(url,PARAM_SESSION,"POST");
    }

    public JSONObject call_ping(JSONObject json) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PING;

        // Same as the no-argument ping, but it also sends a JSON body.
        this.setCached_endpoint(true);

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject get_my_reservations() {

        // The v1 reservation list. get_my_reservations2 reads the v2.0 reservation-system
        // equivalent.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS+ "/list";

        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"include=restaurant","GET");
    }

    public JSONObject get_my_reservations2() {

        // With city 1 the path is api/v2.0/1/reservation-system/users/my-reservations, with the
        // restaurant included.
        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+"/users/my-reservations";

        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"include=restaurant","GET");
    }

    public JSONObject get_my_recent_reservation_restaurant(int restaurant_id) {

        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+"/users/my-reservations";

        // Same path as get_my_reservations2, with id_restaurant added to filter the list.
        // Restaurant 7 adds "&id_restaurant=7" after include=restaurant.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"include=restaurant&id_restaurant=" + restaurant_id,"GET");
    }

    public JSONObject mastercard_ticket(JSONObject json) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_TICKET_MASTERCARD;

        return super.callAPI(url,PARAM_SESSION,json,"POST");

    }

    public JSONObject get_object_likes_detail(int object_id, String object_name) {

        // object_name is put into the path as it is. Object 5 of type picture gives
        // api/v1/1/likes/picture/5.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_LIKES+"/"+object_name+"/"+object_id;

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject get_object_likes_detail_2(int object_id, String object_name) {

        // Same shape as get_object_likes_detail, but under v2.0.
        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_LIKES+"/"+object_name+"/"+object_id;

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject get_reservation(int id, int restaurant_id,String vh) {

        // The path holds both ids, /reservations/<id>/get/<restaurant_id>, and vh goes unencoded
        // into the query before include=restaurant.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS+"/"+id+"/get/"+restaurant_id;

        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"vh="+vh+"&include=restaurant","GET");
    }

    public JSONObject get_reservation_2(int id,String vh) {

        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+"/reservations/"+id;

        // The query here has no PARAM_SESSION, so no session id or android_version is sent. Only
        // vh, include=restaurant and get_hash=1 go out.
        return super.callAPI(url,"vh="+vh+"&include=restaurant&get_hash=1","GET");
    }

    public JSONObject cancel_reservation(int id, int restaurant_id) {

        // Sends a DELETE to /reservations/<id>/cancel/<restaurant_id> with only the session query.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS+"/"+id+"/cancel/"+restaurant_id;

        return super.callAPI(url,PARAM_SESSION,"DELETE");
    }

    public JSONObject cancel_reservation(int id, int restaurant_id, String email) {

        String email_encode = "";
        try {
            email_encode = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS+"/"+id+"/cancel/"+restaurant_id;

        // Same path as the two-argument cancel, with the encoded email added as an extra query
        // field.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"email="+email_encode,"DELETE");
    }

    public JSONObject get_reservations_hours(int restaurant_id, int diners, String date) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS+"/"+restaurant_id+"/hours";

        // date is concatenated without encoding, so it must already be query-safe.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"diners="+diners+"&date="+date,"GET");
    }

    public JSONObject get_reservations_days(int restaurant_id) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS+"/"+restaurant_id+"/days";

        // Only the restaurant id is sent. get_reservations_days_v2 offers the v2.0 form with diner
        // and discount filters.
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject make_reservation(JSONObject json,int restaurant_id) {

        // The restaurant id goes in the path and the reservation details in the JSON body.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS+"/"+restaurant_id;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }


    /* USER*/

    public JSONObject get_descuentos(int offset,boolean client) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS;
        // Both branches ask for discount=1. The client branch also adds sort=discount to order the
        // results.
        if(client) {
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"&offset="+offset+"&discount=1&sort=discount","GET");
        } else {
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"&offset="+offset+"&discount=1","GET");
        }

    }

    public JSONObject get_health_measures(int id) {
        // Restaurant 7 gives api/v1/1/restaurants/7/health-measures.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+id+"/health-measures";

        return super.callAPI(url,PARAM_SESSION,"GET");
    }


    public JSONObject change_user_email(JSONObject json) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CHANGE_EMAIL;

        // Uses PUT on /users/change-email, with the new address in the JSON body.
        return super.callAPI(url,PARAM_SESSION,json,"PUT");

    }


    public JSONObject change_user_password(JSONObject json) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CHANGE_PASSWORD;

        return super.callAPI(url,PARAM_SESSION,json,"PUT");

    }

    public JSONObject update_user_data(JSONObject json){

        // Uses PUT on the bare /users path. The server identifies the user through the session in
        // PARAM_SESSION, since no id is in the path.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_USERS;

        return super.callAPI(url,PARAM_SESSION,json,"PUT");
    }

    public JSONObject get_users_ranking() {

        // The only call under v1.1. It asks for up to 100 ranked users with new_levels=1.
        String url = ApiDegustaPrivate.MAIN_PATH_v1_1+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_USERS_RANK;

        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"limit=100&new_levels=1","GET");
    }

    public JSONObject get_point_system(boolean client) {

        // The cache flag and a ONE_MONTH cache time are set before either branch, so both requests
        // use them.
        this.setCached_endpoint(true);
        this.setCached_time(CacheKeys.ONE_MONTH);

        if(client) {
            // The path is the same in both branches. Only the query differs: the client variant
            // adds include=user.
            String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_POINTS_SYSTEM;
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"include=user&new_levels=1","GET");

        } else {

            String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_POINTS_SYSTEM;
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new_levels=1","GET");

        }
    }

    public JSONObject add_restaurant(JSONObject json,int ID){
        // The city segment comes from the ID argument, not from CIUDAD. ID 3 gives
        // api/v1/3/restaurants whatever the current city.
        String url = MAIN_PATH+"/"+ID+ENDPOINT_RESTAURANTS;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject contact(JSONObject json){

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CONTACT;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject report_problem(JSONObject json,int id_restaurant) {

        // The restaurant id goes after /restaurants/report-problem, and the report text goes in
        // the JSON body.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_REPORT_PROBLEM+"/"+id_restaurant;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject report_user(JSONObject json) {
        // Posts to /degusta/complains. The JSON body names the reported user.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_COMPLAIN;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject block_user(JSONObject json) {
        // Uses the same pattern as report_user, but on /degusta/block_user.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_BLOCK_USER;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }


    /* F A V O R I T O S */

    public JSONObject call_favorites(JSONObject json){

        // Posts the favorite change in the JSON body to the same /favorites path that
        // get_favorites reads.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_FAVORITES;

        return super.callAPI(url,PARAM_SESSION,json,"POST");

    }

    public JSONObject get_favorites(){

        // Cached with ONE_MONTH, like the other list reads that set a cache time here.
        this.setCached_endpoint(true);
        this.setCached_time(CacheKeys.ONE_MONTH);

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_FAVORITES;

        return super.callAPI(url,PARAM_SESSION,"GET");

    }


    public JSONObject get_user_visited(int user_id) {

        // The target user's id goes in the path.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_FAVORITES+"/"+user_id;

        // Sends only type=visited, with no PARAM_SESSION, so neither the session nor the app
        // version is in this query.
        return super.callAPI(url,"type=visited","GET");
    }

     /* C O M M E N T */

    public JSONObject insert_comment(JSONObject json){

        // Creates a comment at /comments from the JSON body. edit_comment targets /comments/<id>
        // with PUT.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_COMMENTS;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject edit_comment(JSONObject json,int id_comment){

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_COMMENTS+"/"+id_comment;

        return super.callAPI(url,PARAM_SESSION,json,"PUT");
    }

    /* R E S T A U R A N T */

    public JSONObject get_new_restaurants(int offset, boolean client) {
        // The page size is fixed at 20, and offset selects the page. client=true adds
        // only_clients=1.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS;

        if(client) {
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new=1&sort=new&limit=20&only_clients=1&offset="+offset,"GET");
        } else {
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new=1&sort=new&limit=20&offset="+offset,"GET");
        }

    }

    public JSONObject get_new_restaurants(int offset, boolean client, int limit) {

        // This overload takes the page size from the caller and, unlike the two-argument form,
        // turns on caching for ONE_MONTH.
        this.setCached_endpoint(true);
        this.setCached_time(CacheKeys.ONE_MONTH);

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS;

        if(client) {
            // With limit 10, offset 0 and client=true, the extra fields are
            // "new=1&sort=new&limit=10&only_clients=1&offset=0".
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new=1&sort=new&limit="+limit+"&only_clients=1&offset="+offset,"GET");
        } else {
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new=1&sort=new&limit="+limit+"&offset="+offset,"GET");
        }

    }

    public JSONObject get_popular_restaurants(int offset) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS;
        // Uses a fixed limit of 50 with no caching and no popular flag.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"sort=popularity&limit=50&offset="+offset,"GET");

    }

    public JSONObject get_popular_restaurants(int offset,int limit) {

        // Unlike the one-argument form, this overload caches for ONE_MONTH and adds popular=1
        // along with the caller's limit.
        this.setCached_endpoint(true);
        this.setCached_time(CacheKeys.ONE_MONTH);

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS;
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"sort=popularity&popular=1&limit="+limit+"&offset="+offset,"GET");

    }
    /* L I S T A S */

    public JSONObject get_listas(boolean restaurants) {
        // Caching is set before the branch, so both the full and the bare list requests use the
        // ONE_MONTH cache time.
        this.setCached_endpoint(true);
        this.setCached_time(CacheKeys.ONE_MONTH);

        if(restaurants) {
            String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_LIST;
            // include=restaurants embeds each list's restaurants. The false branch asks only for
            // published lists.
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"published=1&include=restaurants","GET");
        } else {
            String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_LIST;
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"published=1","GET");
        }
    }

    public JSONObject get_listas_appear(int restaurant_id) {
        this.setCached_endpoint(true);
        // Cached for ONE_DAY, shorter than the list index. It returns the published lists that
        // contain the given restaurant.
        this.setCached_time(CacheKeys.ONE_DAY);

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_LIST;
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"published=1&id_restaurant="+restaurant_id,"GET");

    }

    public JSONObject get_lista(int id, boolean client) {

        this.setCached_endpoint(true);
        this.setCached_time(CacheKeys.ONE_DAY);

        String additional;
        // client=true adds preview=1 to the query. Both cases ask for published=1 and
        // include=restaurants.
        if(client) {
            additional = "published=1&include=restaurants&preview=1";
        }else {
            additional = "published=1&include=restaurants";
        }

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_LIST+"/"+id;
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+additional,"GET");

    }

    public JSONObject call_like(String type,int object_id,JSONObject json) {

        // type goes into the path as it is. Liking picture 5 posts to api/v1/1/likes/picture/5
        // with the JSON body.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_LIKES+"/"+type+"/"+object_id;
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject call_like_v2(String type,int object_id,JSONObject json) {

        // Same shape as call_like, but under v2.0.
        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_LIKES+"/"+type+"/"+object_id;
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    /* M E N U  */

    public JSONObject get_menus_restaurant(int restaurant_id) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_MENU;
        // The restaurant is filtered through the query on /menus, not placed in the path.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_restaurant="+restaurant_id,"GET");

    }

    public JSONObject get_menus_restaurant_tour(int restaurant_id) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_MENU;
        // Adds menu_type=restaurant_tour to narrow the menus to that type.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_restaurant="+restaurant_id+"&menu_type=restaurant_tour","GET");

    }


    public JSONObject get_menus_restaurant_tour(int restaurant_id,int id_associated_menu) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_MENU;
        // Also passes id_associated_menu, so this overload narrows the tour menus to one
        // associated menu.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_restaurant="+restaurant_id+"&menu_type=restaurant_tour&id_associated_menu="+id_associated_menu,"GET");

    }

    public JSONObject get_menu(int id_menu) {

        // Fetches a single menu by id in the path, with no extra query fields.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_MENU+"/"+id_menu;
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    /* C O M M E N T */

    public JSONObject get_comments_restaurant(String type,int restaurant_id,int limit,int offset) {

        // The cache flag is set for all three branches, but no cache time is set here.
        this.setCached_endpoint(true);


        // A null or empty type sends no type field and includes get_likes=1.
        if (type == null || type.isEmpty()) {
            String url = ApiDegustaPrivate.MAIN_PATH + "/" + this.getCIUDAD() + ApiDegustaPrivate.ENDPOINT_COMMENTS;
            return super.callAPI(url, PARAM_SESSION + AMPERSAND_SESSION + "id_restaurant=" + restaurant_id + "&new_levels=1&get_likes=1&include=user,pictures,restaurant,pending_comments,owner_response&limit=" + limit + "&offset=" + offset, "GET");

        } else if (type.equalsIgnoreCase("filtered")) {

            String url = ApiDegustaPrivate.MAIN_PATH + "/" + this.getCIUDAD() + ApiDegustaPrivate.ENDPOINT_COMMENTS;
            return super.callAPI(url, PARAM_SESSION + AMPERSAND_SESSION + "type="+type+"&id_restaurant=" + restaurant_id + "&new_levels=1&include=user,pictures,restaurant,pending_comments,owner_response&limit=" + limit + "&offset=" + offset, "GET");

        } else {

            // Any other type is sent as given, together with get_likes=1.
            String url = ApiDegustaPrivate.MAIN_PATH + "/" + this.getCIUDAD() + ApiDegustaPrivate.ENDPOINT_COMMENTS;
            return super.callAPI(url, PARAM_SESSION + AMPERSAND_SESSION + "type="+type+"&id_restaurant=" + restaurant_id + "&new_levels=1&get_likes=1&include=user,pictures,restaurant,pending_comments,owner_response&limit=" + limit + "&offset=" + offset, "GET");

        }
    }

    public JSONObject get_comment_by_id(int comment_id) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_COMMENTS+"/"+comment_id;
        // The include list has no pending_comments here, unlike the per-restaurant comment
        // queries.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new_levels=1&get_likes=1&include=user,restaurant,pictures,owner_response","GET");

    }

    public JSONObject get_comments_by_id(int restaurant_id,int array_comentarios[]) {

        this.setCached_endpoint(true);
        // The array must not be null. An empty one leaves commentArray empty, which sends
        // "id_comments=".
        String commentArray="";
        if(array_comentarios.length>0){
            for (int i=0;i<array_comentarios.length;i++){
                // A comma goes only before the second and later ids, so {5, 8, 13} becomes
                // "5,8,13".
                commentArray = commentArray + (i == 0? array_comentarios[i]: ","+array_comentarios[i]);
            }
        }

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_COMMENTS;
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_restaurant="+restaurant_id+"&id_comments="+commentArray+"&get_likes=1&new_levels=1&include=user,restaurant,pictures,pending_comments,owner_response","GET");

    }

    public JSONObject get_user_logget_comments(int offset) {
        this.setCached_endpoint(true);
        // Cached for ONE_MONTH. The page size is 30, and get_logged_user_comments=1 selects the
        // session user's published comments.
        this.setCached_time(CacheKeys.ONE_MONTH);

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_COMMENTS;
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"limit=30&include=restaurant,user,pictures&offset="+offset+"&get_likes=1&get_logged_user_comments=1&type=published","GET");

    }

    public JSONObject get_user_logget_comments(int offset,int limit) {
        this.setCached_endpoint(true);
        this.setCached_time(CacheKeys.ONE_MONTH);

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_COMMENTS;
        // Same as the one-argument form, but with a caller-chosen limit in place of 30.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"limit="+limit+"&include=restaurant,user,pictures&offset="+offset+"&get_likes=1&get_logged_user_comments=1&type=published","GET");

    }

    public JSONObject get_user_comments(int id,int offset){

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_COMMENTS;
        // Selects another user's published comments through id_user_local, with page size 30 and
        // no caching.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"limit=30&include=restaurant,user,pictures&offset="+offset+"&get_likes=1&id_user_local="+id+"&type=published","GET");
    }

    public JSONObject get_user_comments(int id,int offset,int limit){

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_COMMENTS;
        // Same as the two-argument form, but with a caller-chosen limit.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"limit="+limit+"&include=restaurant,user,pictures&offset="+offset+"&get_likes=1&id_user_local="+id+"&type=published","GET");
    }

    /* D I S H */

    public JSONObject get_dishes(int restaurant_id) {

        // Sets the cache flag without a cache time before asking for the restaurant's dishes.
        this.setCached_endpoint(true);
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_DISHES;
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_restaurant="+restaurant_id,"GET");
    }

    public JSONObject like_dish(int dish_id) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_DISHES+"/"+dish_id;
        // Sends a PUT on /dishes/<id> with no body, only the session query.
        return super.callAPI(url,PARAM_SESSION,"PUT");
    }

    public JSONObject recommended_dish(JSONObject json) {

        // Posts the recommendation in the JSON body to the bare /dishes path.
        String url =  ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_DISHES;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject call_suggest(String string){

        String search = "";
        try {
            // The query text is encoded for UTF-8, so "pollo asado" is sent as "pollo+asado". If
            // the checked exception were raised, search stays empty.
            search = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_SUGGEST;
        // include=dishes asks for dish suggestions alongside the others, for the encoded q.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"include=dishes&q="+search,"GET");
    }

    /* P I C T U R E */

    public JSONObject search_pictures(int restaurant_id, String search, int offset) {
        String search_encode = "";
        try {
            // Encoded the same way as call_suggest, so the search text cannot break the query
            // string.
            search_encode = URLEncoder.encode(search, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PICTURES+"/search";
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_restaurant="+restaurant_id+"&q="+search_encode+"&offset="+offset+"&get_likes=1","GET");
    }

    public JSONObject get_restaurant_pictures(int restaurant_id, boolean add,int offset) {

        this.setCached_endpoint(true);

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PICTURES;
        // The add flag becomes show_ads=1 when true and show_ads=0 when false.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_restaurant="+restaurant_id+"&show_ads="+(add?1:0)+"&offset="+offset+"&get_likes=1","GET");
    }

    public JSONObject get_group_of_pictures(int[] id_photos) {


        this.setCached_endpoint(true);

        String id_photo_array="";
        // Unlike get_comments_by_id, this checks for null. A null or empty array sends
        // "id_pictures=" with no ids.
        if(id_photos!=null && id_photos.length>0){
            for (int i=0;i<id_photos.length;i++){
                // Joined with commas, so {2, 4} becomes "2,4".
                id_photo_array=id_photo_array+ (i == 0 ? id_photos[i]: ","+id_photos[i]);
            }
        }

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PICTURES;
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_pictures="+id_photo_array+"&show_ads=0&get_likes=1","GET");
    }

    public JSONObject get_menu_item_photos(int id_menu_item) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PICTURES;
        // Filters pictures by menu item, with ads off and like counts on.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_menu_item="+id_menu_item+"&show_ads=0&get_likes=1","GET");
    }

    public JSONObject get_user_pictures(int id_user,int offset){

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PICTURES;
        // Pages through another user's pictures by offset, with no limit field.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_user_local="+id_user+"&show_ads=0&offset="+offset+"&get_likes=1","GET");
    }

    public JSONObject get_user_logget_pictures(int offset){

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PICTURES;
        // get_logged_user_pictures=1 selects the session user's own pictures. The two-argument
        // overload also sends limit.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"show_ads=0&offset="+offset+"&get_likes=1&get_logged_user_pictures=1","GET");
    }

    public JSONObject get_user_logget_pictures(int offset,int limit){

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PICTURES;
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"show_ads=0&limit="+limit+"&offset="+offset+"&get_likes=1&get_logged_user_pictures=1","GET");
    }

    public JSONObject call_report_picture(JSONObject json,int id_picture){
        // The picture id goes after /pictures/complaint, and the complaint details go in the JSON
        // body.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PICTURES+"/complaint/"+id_picture;
        return super.callAPI(url,PARAM_SESSION,json, "POST");
    }

    public JSONObject delete_picture(int id_picture){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PICTURES+"/"+id_picture;
        // Sends a DELETE on /pictures/<id> with only the session query.
        return super.callAPI(url,PARAM_SESSION,"DELETE");
    }


    /* USER */

    public JSONObject delete_my_current_user(JSONObject json,int user_id){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_USERS+"/"+user_id;
        // Sends a DELETE that also carries a JSON body, with the user id in the path.
        return super.callAPI(url,PARAM_SESSION,json, "DELETE");
    }

    /*  A U T O C O M P L E T E  */
    public JSONObject call_search(JSONObject json) {

        // The cache flag is set for this POST search. No cache time is set.
        this.setCached_endpoint(true);

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_SEARCH;
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    /* C I T Y  */

    public JSONObject get_cities() {

        this.setCached_endpoint(true);
        // Cached for ONE_MONTH before the user-dependent query is built.
        this.setCached_time(CacheKeys.ONE_MONTH);

        // When a user is logged in, the query gets "&id_user_multi=" plus that user's id, already
        // prefixed with "&". Otherwise it gets nothing.
        String user_multi = sessionDg.isLoggedIn()? "&id_user_multi="+sessionDg.getUserInstance().getUser_data().getId_user_multi(): "";
        // The only path without a city segment. It is "api/v1/cities", because the city list is
        // needed before a city is chosen.
        String url = ApiDegustaPrivate.MAIN_PATH+ENDPOINT_CITIES;
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"include=detail,promotions,config&device_name=ANDROID"+user_multi,"GET");
    }

    /* R E S T A U R A N T  */

    public JSONObject get_restaurant(int id) {

        // Sets the cache flag, without a cache time, before fetching one restaurant.
        this.setCached_endpoint(true);

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+id;
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject get_restaraunt_price_rank(String sort,int limit, int price_range_min, int price_range_max) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS;
        // All four values are sent with no range checks, and sort is not encoded.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"sort="+sort+"&limit="+limit+"&price_range_min="+price_range_min+"&price_range_max="+price_range_max,"GET");
    }

    public JSONObject get_restaraunt_price_rank(int price_range_min, int price_range_max, int offset, String sort) {

        // With both bounds at zero or below, no price fields are sent. (0, 0) and (0, -2) both
        // send only sort and offset.
        if(price_range_min<=0 && price_range_max<=0){
            String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS;
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"sort="+sort+"&offset="+offset,"GET");
        }

        // Reached only when min is above zero. A max of exactly 0 sends only the lower bound, so
        // (3, 0) gives price_range_min=3.
        if(price_range_max==0) {
            String url = ApiDegustaPrivate.MAIN_PATH + "/" + this.getCIUDAD() + ApiDegustaPrivate.ENDPOINT_RESTAURANTS;
            return super.callAPI(url, PARAM_SESSION + AMPERSAND_SESSION + "price_range_min=" + price_range_min + "&sort=" + sort + "&offset=" + offset, "GET");
        } else {
            // Any other max is sent with min. (2, 5) sends both bounds, and so does (2, -2).
            String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS;
            return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"price_range_min="+price_range_min+"&price_range_max="+price_range_max+"&sort="+sort+"&offset="+offset,"GET");
        }

    }

    public JSONObject get_simple_promotions(int restaurant_id) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_SIMPLE_PROMOTIONS;
        // get_inactive=0 leaves out inactive promotions. The v2 method sends the same query to the
        // v2.0 path.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"get_inactive=0&id_restaurant="+restaurant_id,"GET");
    }

    public JSONObject get_simple_promotions_v2(int restaurant_id) {
        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_SIMPLE_PROMOTIONS;
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"get_inactive=0&id_restaurant="+restaurant_id,"GET");
    }

    /* L O G I N  */
    public JSONObject call_login(JSONObject json) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_LOGIN;
        // The body carries the credentials, and the query asks for the user object with
        // new_levels=1.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new_levels=1&include=user",json, "POST");
    }

    public JSONObject call_logout(String session_id) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_LOGOUT;

        // The given session id is appended as its own id_session field. When this instance was
        // built logged in, the query already carries one from PARAM_SESSION, so two id_session
        // fields are sent.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_session="+session_id, "POST");

    }

    public JSONObject call_register(JSONObject json) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_USERS;

        // Posts the new account to the bare /users path, with the same include and new_levels
        // fields as login.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new_levels=1&include=user",json, "POST");
    }

    public JSONObject get_user_data(int id) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_USERS+"/"+id;

        // Fetches another user by id, with ranking and extra info included.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new_levels=1&include=new_ranking,extra_info","GET");
    }

    public JSONObject get_current_user_data() {

        // The only method here that sets the cache flag to false. The flag stays false for later
        // calls on this instance until another method sets it to true.
        this.setCached_endpoint(false);
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_USERS;

        // Unlike get_user_data, it adds permissions to the include list and has no id in the path,
        // so the session user is meant.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new_levels=1&include=new_ranking,extra_info,permissions","GET");
    }


    public JSONObject call_login_fb(JSONObject json) {

        // Uses the same query as call_login, on the ENDPOINT_LOGIN_FB path.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_LOGIN_FB;

        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"new_levels=1&include=user",json, "POST");
    }


    public JSONObject upload_photo(JSONObject json){

        // Posts the picture data in the JSON body to /pictures.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PICTURES;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject upload_profile_photo(JSONObject json){

        // Posts to /users/picture instead of /pictures.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_PROFILE_PICTURE;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }


    /* R E S E R V A S */

    /* N U E V O   R E S E R V AC I O N   S Y S T E M */

    public JSONObject get_diners_alternative(int restaurant_id) {
        // Restaurant 7 in city 1 gives api/v2.0/1/reservation-system/restaurants/7/diners, with no
        // day or hour filter.
        String url_sent = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/diners";

        return super.callAPI(url_sent,PARAM_SESSION,"GET");
    }

    public JSONObject get_diners_v2(int restaurant_id,String day,String hour){

        // day and hour go into the path without encoding, as /days/<day>/hours/<hour>/diners, so
        // both must already be path-safe.
        String url_sent = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/days/"+day+"/hours/"+hour+"/diners";

        return super.callAPI(url_sent,PARAM_SESSION,"GET");
    }

    public JSONObject get_diners_v2(int restaurant_id,String day,String hour,String prefered_discount){

        String url_sent = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/days/"+day+"/hours/"+hour+"/diners";

        // Same path as the three-argument form, with preferred_discount_type added to the query.
        return super.callAPI(url_sent,PARAM_SESSION+AMPERSAND_SESSION+"preferred_discount_type="+prefered_discount,"GET");
    }

    public JSONObject get_reservations_days_v2(int restaurant_id,int diners) {

        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/days";

        // Uses the same path as the other two days_v2 overloads. Only the query changes: diners
        // here, nothing extra, or preferred_discount_type.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"diners="+diners,"GET");
    }

    public JSONObject get_reservations_days_v2(int restaurant_id) {

        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/days";

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject get_reservations_days_v2(int restaurant_id,String prefered_discount) {

        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/days";

        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"preferred_discount_type="+prefered_discount,"GET");
    }

    public JSONObject get_reservations_hours_v2(int restaurant_id,String day,int diners) {

        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/days/"+day+"/hours";

        // only_active=1 is sent with the diner count. The overload below also adds
        // preferred_discount_type.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"only_active=1&diners="+diners,"GET");
    }

    public JSONObject get_reservations_hours_v2(int restaurant_id,String day,int diners,String prefered_discount) {

        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/days/"+day+"/hours";

        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"only_active=1&diners="+diners+"&preferred_discount_type="+prefered_discount,"GET");
    }

    public JSONObject get_reservations_hours_v2(int restaurant_id,String day) {

        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/days/"+day+"/hours";

        // Ends the query with the bare "&" and no field after it.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION,"GET");
    }

    public JSONObject get_reservations_hours_v2(int restaurant_id,String day,String prefered_discount) {

        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/days/"+day+"/hours";

        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"preferred_discount_type="+prefered_discount,"GET");
    }

    public JSONObject get_reservations_discounts_v2(int restaurant_id,String day,String hour, int diners) {

        // Every value is placed in the path: /days/<day>/hours/<hour>/diners/<n>/discounts.
        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+"/days/"+day+"/hours/"+hour+"/diners/"+diners+"/discounts";

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject make_reservation_v2(JSONObject json) {

        // The path joins two fragments: api/v2.0/1/reservation-system/reservations.
        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESERVATIONS;

        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject update_reservation_v2(JSONObject json,int id) {

        // Same base as make_reservation_v2, with "/"+id appended for a PUT.
        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESERVATIONS
                + "/" + id;

        return super.callAPI(url,PARAM_SESSION,json,"PUT");
    }

    public JSONObject cancel_reservation_v2(JSONObject json,int reservation_id,String vh) {

        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESERVATIONS_2+ApiDegustaPrivate.ENDPOINT_RESERVATIONS
                + "/" + reservation_id;

        // A DELETE that carries both a JSON body and vh in the query.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"vh="+vh,json,"DELETE");
    }

    public JSONObject get_home_sections() {
        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_HOME_SECTIONS;
        // Under v2.0, with platform=android in the query.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"platform=android","GET");
    }

    public JSONObject get_restaurant_recommendations(int restaurant_id, String device_type, String device_name) {
        // device_type and device_name are concatenated without encoding.
        String paramString = PARAM_SESSION+AMPERSAND_SESSION+"device_type="+device_type+"&device_name="+device_name;

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_RESTAURANTS+"/"+restaurant_id+ApiDegustaPrivate.ENDPOINT_OTHER_RECOMENDATIONS;
        return super.callAPI(url,paramString,"GET");
    }


    /** EXPERIENCES */

    public JSONObject get_experience(int id_experience) {
        // extra_info=1 asks for the experience's extra details.
        String paramString = PARAM_SESSION+AMPERSAND_SESSION+"extra_info=1";

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/"+id_experience;
        return super.callAPI(url,paramString,"GET");
    }

    public JSONObject get_experience_close_availability(int id_experience) {
        // bring_sold_out_slots=true also asks for slots that are already full.
        String paramString = PARAM_SESSION+AMPERSAND_SESSION+"bring_sold_out_slots=true";

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/"+id_experience+"/availability";
        return super.callAPI(url,paramString,"GET");
    }

    public JSONObject get_experience_calendar(int id_experience, boolean private_date) {
        // String concatenation turns the boolean into "true" or "false". Twelve months are
        // requested.
        String paramString = PARAM_SESSION+AMPERSAND_SESSION+"month_limit=12&time_limit_restriction=1&bring_blocked_dates="+private_date;

        // the session id is kept out of the log
        Log.v("e","month_limit=12&time_limit_restriction=1&bring_blocked_dates="+private_date);

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/"+id_experience+"/calendar";
        return super.callAPI(url,paramString,"GET");
    }

    public JSONObject get_experience_reviews(int id_experience) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/reviews";
        // The experience id goes in the query of the shared /experiences/reviews path, not in the
        // path itself.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_experience="+id_experience,"GET");
    }

    public JSONObject search_experiences(JSONObject json) {
        // The search criteria go in the JSON body of a POST.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/search";
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject get_experiences_config() {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/config";
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject get_home_sections_experiences(int id_city_override) {
        // The path still uses the shared CIUDAD, and id_city_override is sent separately in the
        // query.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/home-sections";
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_city_override="+id_city_override,"GET");
    }

    public JSONObject save_guest(JSONObject json) {
        // Creates a guest at /experiences/myguests. update_guest and delete_guest add
        // "/"+id_guest.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_EXPERIENCES_MYGUEST;
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject update_guest(JSONObject json, int id_guest) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_EXPERIENCES_MYGUEST+"/"+id_guest;
        return super.callAPI(url,PARAM_SESSION,json,"PUT");
    }

    public JSONObject delete_guest(int id_guest) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_EXPERIENCES_MYGUEST+"/"+id_guest;
        return super.callAPI(url,PARAM_SESSION,"DELETE");
    }

    public JSONObject get_my_guest_experiences() {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES_MYGUEST;
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject contact_host_experience(JSONObject json) {
        // ENDPOINT_CONTACT_HOST_EXPERIENCES already holds the full /experiences/open_chat_thread
        // fragment.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_CONTACT_HOST_EXPERIENCES;
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject experience_checkout(JSONObject json,int id_experience) {
        // Experience 12 gives api/v1/1/experiences/12/checkout, with the order in the JSON body.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/"+id_experience+ApiDegustaPrivate.ENDPOINT_EXPERIENCES_CHECKOUT;
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject add_payment_method(JSONObject json) {
        // Under v2.0, while the matching GET, PUT and DELETE calls use v1 paths.
        String url = ApiDegustaPrivate.MAIN_PATH_v2_0+"/"+this.getCIUDAD()+ENDPOINT_PAYMENTS+"/methods";
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject get_cyb_signature(){
        // Fetches a payment signature from /payments/cybersource/signature, sending nothing but
        // the session query.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_PAYMENTS+"/cybersource/signature";
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject get_my_payment_methods(){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_PAYMENTS+"/methods";

        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject make_experience_purchase(JSONObject json) {
        // Posts the purchase in the JSON body to /experiences/purchases.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/purchases";
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject get_delivery_addresses(){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/delivery-addresses";
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject get_delivery_zones(){
        // Fetches the delivery zones from /experiences/degustabox-delivery-zones, sending only the
        // session query.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/degustabox-delivery-zones";
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject get_delivery_hours(int experience_id,String military_hour) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/"+experience_id+"/degustabox-delivery-hours";
        // military_hour is sent as given in the query, without encoding.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"military_hour="+military_hour,"GET");
    }

    public JSONObject add_delivery_addresses(JSONObject json) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/delivery-addresses";
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject update_delivery_addresses(JSONObject json,int id_address) {
        // The address id goes in the path, and the new data goes in the PUT body.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/delivery-addresses/"+id_address;
        return super.callAPI(url,PARAM_SESSION,json,"PUT");
    }

    public JSONObject get_review_ticket(int id_experience,int id_review,String vh) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/"+id_experience+"/reviews/"+id_review;
        // vh is sent unencoded in the query, next to the ids in the path.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"vh="+vh,"GET");
    }

    public JSONObject make_review_experience(JSONObject json) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/reviews";
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject get_my_credits(){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_USERS+"/mycredits";
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject set_pay_method_default(String payment_method_id,JSONObject json){
        // The payment method id is a String placed in the path as it is.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_PAYMENTS+"/methods/"+payment_method_id;
        return super.callAPI(url,PARAM_SESSION,json,"PUT");
    }

    public JSONObject delete_pay_method(String payment_method_id){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_PAYMENTS+"/methods/"+payment_method_id;
        return super.callAPI(url,PARAM_SESSION,"DELETE");
    }

    public JSONObject get_my_experiences(){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/myexperiences";
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public JSONObject validate_coupon(JSONObject json) {
        // Posts the coupon in the JSON body to /coupons/validate.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_COUPONS+"/validate";
        return super.callAPI(url,PARAM_SESSION,json,"POST");
    }

    public JSONObject get_purchase(int id_purchase,int id_experience){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ApiDegustaPrivate.ENDPOINT_EXPERIENCES+"/purchases/"+id_purchase;
        // The purchase id is in the path, and the experience id goes in the query.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"id_experience="+id_experience,"GET");
    }

    public JSONObject get_cuisines(){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_CUISINES;
        // Ends the query with the bare "&" and no field after it.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION,"GET");
    }

    public JSONObject get_private_group_hour_slots(int experience_id, String date){
        // date goes into the path as /private_group/calendar/<date>/hour_slots, without encoding.
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_EXPERIENCES+"/"+experience_id+"/private_group/calendar/"+date+"/hour_slots";
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION,"GET");
    }

    public JSONObject set_purchase_confirmation_status(int id_purchase,JSONObject json){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_EXPERIENCES+"/purchases/"+id_purchase+"/change-confirmation-status";
        // The query ends with the bare "&", and the new status goes in the PUT body.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION,json,"PUT");
    }

    public JSONObject experience_application(JSONObject json) {
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_EXPERIENCES+"/application";
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION,json,"POST");
    }

    public JSONObject get_superpromo(int restaurant_id) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_RESTAURANTS+"/"+restaurant_id+ENDPOINT_SUPERPROMO;
        // Restaurant 7 gives api/v1/1/restaurants/7/superpromo. The overload below adds
        // reservation_date.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION,"GET");
    }


    public JSONObject get_superpromo(int restaurant_id,String date) {

        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_RESTAURANTS+"/"+restaurant_id+ENDPOINT_SUPERPROMO;

        // date is sent as reservation_date without encoding.
        return super.callAPI(url,PARAM_SESSION+AMPERSAND_SESSION+"reservation_date="+date,"GET");
    }

    public JSONObject get_brand_landing(int brand_id){
        String url = ApiDegustaPrivate.MAIN_PATH+"/"+this.getCIUDAD()+ENDPOINT_BRAND_LANDING+"/"+brand_id;
        return super.callAPI(url,PARAM_SESSION,"GET");
    }

    public void mostrar_user_msg(final Activity context, String msg)  {

        Gson gson = new Gson();

        // Gson returns null for a null or empty msg, and malformed JSON makes fromJson throw. The
        // check below covers the null result and a missing or empty user_msg.
        ErrorApiModel error = gson.fromJson(msg, ErrorApiModel.class);

        if (error != null && error.getUser_msg() != null && !error.getUser_msg().isEmpty()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The single "Aceptar" button only dismisses the dialog. No callback is run.
            AlertDialog alert1 = builder.setMessage(error.getUser_msg())
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    public void mostrar_user_msg(final Activity context, String msg,boolean finish)  {

        Gson gson = new Gson();

        // No null checks here, so msg must parse to an ErrorApiModel whose user_msg is non-null.
        ErrorApiModel error = gson.fromJson(msg, ErrorApiModel.class);

        if (!error.getUser_msg().isEmpty()) {

            // finish=true makes the dialog non-cancelable, so it can be closed only with the
            // button. Otherwise the default cancelable dialog is shown.
            if (finish) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog alert1 = builder.setMessage(error.getUser_msg())
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false)
                        .show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog alert1 = builder.setMessage(error.getUser_msg())
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    public static void mostrar_user_msg(Context context, String msg,boolean finish) {

        Gson gson = new Gson();
        // The same parse as the instance overloads. A null result, or a null user_msg, is not
        // guarded before the branch below.
        ErrorApiModel error = gson.fromJson(msg, ErrorApiModel.class);
        // uiHandler is static and is built only once, on the looper of the HandlerThread started
        // with it. Later calls reuse it.
        if(uiHandler == null){
            // start() runs before getLooper() because HandlerThread.getLooper returns null for a
            // thread that has not been started.
            HandlerThread handlerThread = new HandlerThread("UIHandler");
            handlerThread.start();
            uiHandler = new UIHandler(handlerThread.getLooper());
        }
        try {
            // Only a non-empty user message with user_error above 0 is shown. For example,
            // user_msg "X" with user_error 1 is posted.
            if (!error.getUser_msg().isEmpty() && error.getUser_error()>0) {
                // The context goes to the shared handler before the message is posted.
                uiHandler.setContext(context);
                // obtainMessage(1) sets what to 1. arg1 carries 20 when finish is true and 0
                // otherwise, for the handler to read.
                Message m = uiHandler.obtainMessage(1);
                m.obj = error.getUser_msg();
                m.arg1 = (finish)?20:0;
                uiHandler.sendMessage(m);
            } else if (error.getNo_fabric() == 0) {
                if (msg != null)
                    throw new DegustaException("error_api : "+msg);
                else
                    throw new DegustaException();
            }
        }catch (DegustaException de){
            // Records the exception, then attaches the raw error body as the error_api custom key
            // when it is non-null.
            FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
            fc.recordException(de);
            if (msg != null)
            fc.setCustomKey("error_api",msg);
        }
    }

    /**
     * The same display path as the three-argument overload, but the recorded exception and custom
     * keys also carry the endpoint, the URL query and the HTTP method.
     */
    public static void mostrar_user_msg(Context context, String msg,boolean finish,String endpoint,String url_query,String method ) {

        Gson gson = new Gson();
        ErrorApiModel error = gson.fromJson(msg, ErrorApiModel.class);
        if(uiHandler == null){
            HandlerThread handlerThread = new HandlerThread("UIHandler");
            handlerThread.start();
            uiHandler = new UIHandler(handlerThread.getLooper());
        }
        try {
            if (!error.getUser_msg().isEmpty() && error.getUser_error()>0) {
                uiHandler.setContext(context);
                Message m = uiHandler.obtainMessage(1);
                m.obj = error.getUser_msg();
                m.arg1 = (finish)?20:0;
                uiHandler.sendMessage(m);
            } else if (error.getNo_fabric() == 0) {
                // A null endpoint throws with no message. Otherwise the message holds the error
                // body and the endpoint, or only the endpoint when msg is null.
                if(endpoint == null)
                    throw new DegustaException();
                if (msg != null)
                    throw new DegustaException("error_api : "+msg+" endpoint : "+endpoint);
                else
                    throw new DegustaException("endpoint : "+endpoint);
            }
        }catch (DegustaException de){
            FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
            fc.recordException(de);
            if (msg != null)
                fc.setCustomKey("error_api",msg);
            // Each custom key is set only for a non-null value.
            if (endpoint != null)
            fc.setCustomKey("endpoint",endpoint);
            if (url_query != null)
            fc.setCustomKey("url_query",url_query);
            if (method != null)
                fc.setCustomKey("method",method);
        }
    }

    /**
     * Identical to the previous overload, except that the request body is also recorded as the
     * json_send custom key.
     */
    public static void mostrar_user_msg(Context context, String msg,boolean finish,String endpoint,String url_query,String method, JSONObject json_send ) {

        Gson gson = new Gson();
        ErrorApiModel error = gson.fromJson(msg, ErrorApiModel.class);
        if(uiHandler == null){
            HandlerThread handlerThread = new HandlerThread("UIHandler");
            handlerThread.start();
            uiHandler = new UIHandler(handlerThread.getLooper());
        }
        try {
            if (!error.getUser_msg().isEmpty() && error.getUser_error()>0) {
                uiHandler.setContext(context);
                Message m = uiHandler.obtainMessage(1);
                m.obj = error.getUser_msg();
                m.arg1 = (finish)?20:0;
                uiHandler.sendMessage(m);
            } else if (error.getNo_fabric() == 0) {
                if(endpoint == null)
                    throw new DegustaException();
                if (msg != null)
                    throw new DegustaException("error_api : "+msg+" endpoint : "+endpoint);
                else
                    throw new DegustaException("endpoint : "+endpoint);
            }
        }catch (DegustaException de){
            FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
            fc.recordException(de);
            if (msg != null)
                fc.setCustomKey("error_api",msg);
            if (endpoint != null)
                fc.setCustomKey("endpoint",endpoint);
            if (url_query != null)
                fc.setCustomKey("url_query",url_query);
            if (method != null)
                fc.setCustomKey("method",method);
            // The body is stored as its toString() text.
            if (json_send != null)
                fc.setCustomKey("json_send",json_send.toString());
        }
    }

    /**
     * msg is shown directly and not parsed as JSON. ok runs when "Aceptar" is pressed, and cancel
     * decides whether the dialog can be dismissed.
     */
    public void mostrar_user_msg(final Activity context, String msg, final DialogInterface.OnClickListener ok,boolean cancel)  {


        if (!msg.isEmpty()) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog alert1 = builder.setMessage(msg)
                        .setPositiveButton("Aceptar", ok)
                        .setCancelable(cancel)
                        .show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    public void mostrar_user_msg_accept(final Activity context, String msg, final DialogInterface.OnClickListener ok)  {

        Gson gson = new Gson();

        ErrorApiModel error = gson.fromJson(msg, ErrorApiModel.class);

        // Parses msg like the other overloads and requires a non-null user_msg. ok is attached to
        // the only button.
        if (!error.getUser_msg().isEmpty()) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog alert1 = builder.setMessage(error.getUser_msg())
                        .setPositiveButton("Aceptar", ok)
                        .show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }
}
