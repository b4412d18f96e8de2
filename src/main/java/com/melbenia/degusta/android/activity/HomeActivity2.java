/*
 * Runs the main screen: it reads launch extras, turns an incoming deep-link URI into a
 * ProxyCityActivity intent, restores the city session, and then either runs the first-run flow or
 * forwards a deferred home action. R.id.content_frame holds HomeFragment2, or a search, ranking,
 * cuisine, zone or discount fragment pushed on top of it. An inner BroadcastReceiver is registered
 * in onCreate and unregistered in onDestroy. Other screens use it to rebuild home, close the app,
 * switch tabs, show toasts or rerun first-run steps. Search URIs become ParamsSearchFilters JSON,
 * shown either in a ResultSearchFragment or, after a delay, through a broadcast to the nearby tab.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsLocationModel;
import com.melbenia.degusta.android.degustaSDK.ParamsPriceRange;
import com.melbenia.degusta.android.degustaSDK.ParamsScoreRange;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.degustaSDK.ParamsTargetCircle;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.fragment.CercaFragment2;
import com.melbenia.degusta.android.fragment.CocinaFragment;
import com.melbenia.degusta.android.fragment.DescuentosFragment;
import com.melbenia.degusta.android.fragment.HomeFragment2;
import com.melbenia.degusta.android.fragment.PerfilFragment;
import com.melbenia.degusta.android.fragment.RankingPreciosFragment;
import com.melbenia.degusta.android.fragment.ResultSearchFragment;
import com.melbenia.degusta.android.fragment.ZonaFragment;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.GPSTracker;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.ExperienciasInfluencerData;
import com.melbenia.degusta.android.model.ExperienciasTagAnalytics;
import com.melbenia.degusta.android.model.ParamsEncodeChatExp;
import com.melbenia.degusta.android.model.PredefinedSearch;
import com.melbenia.degusta.android.model.ResponseLikeComment;
import com.melbenia.degusta.android.services.CheckAppUpdateService;
import com.melbenia.degusta.android.services.UpdateCityDataService;
import com.melbenia.degusta.android.services.UpdateExperienceConfig;
import com.melbenia.degusta.android.services.UpdateFavoritesService;
import com.melbenia.degusta.android.services.UpdatePointsSystem;
import com.melbenia.degusta.android.services.UpdateUserDataService;
import com.google.gson.Gson;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.TimeZone;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Hosts HomeFragment2 in R.id.content_frame. sessionCiudad, sessionDg, baseCreate, login_city,
 * init_session, getSessionCiudad and set_status_bar_color are used here without being declared in
 * this class, so they come from DegustaBaseActivity.
 */
public class HomeActivity2 extends DegustaBaseActivity {

    /**
     * Broadcast actions handled by PanelReceiver; onCreate adds each of these constants to its
     * IntentFilter. The filter matches on the exact string value, so a sender must use the
     * constant and must not rebuild the text, because the values do not all share the same prefix.
     * Senders in this class call setPackage(getPackageName()) before sendBroadcast.
     */
    public static final String ACTION_TOTAL_REFRESH = "home.ACTION_TOTAL_REFRESH";
    public static final String ACTION_FLUJO_SAME_CITY = "home.ACTION_FLUJO_SAME_CITY";
    public static final String ACTION_FLUJO_INIT_CITY = "home.ACTION_FLUJO_INIT_CITY";
    public static final String ACTION_TOTAL_REFRESH_D = "home.ACTION_TOTAL_REFRESH_D";
    public static final String ACTION_PANEL_REFRESH = "home.ACTION_PANEL_REFRESH";
    public static final String ACTION_CLOSE = "home.ACTION_CLOSE";
    public static final String ACTION_CLOSE_APP = "home.ACTION_CLOSE_APP";
    public static final String ACTION_UPDATED_USER_DATA = "home.ACTION_UPDATED_USER_DATA";
    public static final String ACTION_UPDATE_FAV = "perfil.ACTION_UPDATE_FAV";
    public static final String ACTION_TRIGGER_FIRST_TIME = "home.ACTION_TRIGGER_FIRST_TIME";
    public static final String ACTION_TRIGGER_FIRST_TIME_CHANGE_ENV = "home.public static final String";
    public static final String ACTION_TRIGGER_FIRST_TIME_SPLASH = "home.ACTION_TRIGGER_FIRST_TIME_SPLASH";
    public static final String ACTION_RESET_COLOR_STATUS = "home.ACTION_RESET_COLOR_STATUS";
    public static final String ACTION_GO_PERFIL_TAB ="home.ACTION_GO_PERFIL_TAB";
    public static final String ACTION_AFTER_HOME_ACTION = "home.ACTION_AFTER_HOME_ACTION";
    public static final String SHOW_NOTIFICATION_TOAST = "home.SHOW_NOTIFICATION_TOAST";
    public static final String ACTION_HIDE_SHIMMER = "home.ACTION_HIDE_SHIMMER";

    public static final int ENGAGEMENT_MIN = 5; //número de usos válidos
    /**
     * Comes from the "deepLink" launch extra, and populate_main_components forces it to true when
     * it routes the launching URI to ProxyCityActivity. When it is true, flujo_login_city is
     * skipped and only the deferred after-home action may run.
     */
    boolean deepLink = false;
    /**
     * Launch extra "show_shimmer". When true, the loading placeholder starts in onCreate and stays
     * until an ACTION_HIDE_SHIMMER broadcast arrives.
     */
    boolean show_shimmer;

    /**
     * Deferred action name from the "after_home_init_process" extra, such as "search_nearby". It
     * is forwarded to ProxyCityActivity only when deepLink is true and after_home_init_city is
     * above 0.
     */
    String after_home_init_process = null;
    /**
     * Raw search URI string. It is forwarded with the deferred action as the "uri_search" extra,
     * but only when it is neither null nor empty.
     */
    String uri_search = null;
    /**
     * City id for the deferred action. A value of 0, which is also the default when the extra is
     * missing, blocks the forwarding in populate_main_components.
     */
    int after_home_init_city = 0;

    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private PanelReceiver panelReceiver;
    /**
     * Created in onCreate before populate_main_components runs. Deep-link parsing, the first-run
     * flow and the engagement check all read or write it, so it must exist before they run.
     */
    private SessionCommonPref sessionCommonPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Indicamos que la vista que se corresponde con este Activity es la que se encuentra en el siguiente layout
        setContentView(R.layout.activity_home_2);

        // Runs after setContentView so that the views of activity_home_2 already exist when the
        // base class sets itself up.
        baseCreate(savedInstanceState, "HomeActivity2");

        // Every action constant of this class is added here. An action left out of this filter
        // would never reach PanelReceiver, even though onReceive has a branch for it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PANEL_REFRESH);
        filter.addAction(ACTION_TOTAL_REFRESH);
        filter.addAction(ACTION_TOTAL_REFRESH_D);
        filter.addAction(ACTION_UPDATE_FAV);
        filter.addAction(ACTION_UPDATED_USER_DATA);
        filter.addAction(ACTION_TRIGGER_FIRST_TIME);
        filter.addAction(ACTION_TRIGGER_FIRST_TIME_CHANGE_ENV);
        filter.addAction(ACTION_TRIGGER_FIRST_TIME_SPLASH);
        filter.addAction(ACTION_RESET_COLOR_STATUS);
        filter.addAction(ACTION_FLUJO_INIT_CITY);
        filter.addAction(ACTION_FLUJO_SAME_CITY);
        filter.addAction(ACTION_CLOSE_APP);
        filter.addAction(ACTION_GO_PERFIL_TAB);
        filter.addAction(ACTION_AFTER_HOME_ACTION);
        filter.addAction(SHOW_NOTIFICATION_TOAST);
        filter.addAction(ACTION_HIDE_SHIMMER);
        filter.addAction(ACTION_CLOSE);
        panelReceiver = new PanelReceiver();
        // RECEIVER_NOT_EXPORTED stops other apps from delivering broadcasts to this receiver.
        // Registration happens before populate_main_components, so broadcasts sent during the
        // first-run flow can already be handled.
        ContextCompat.registerReceiver(this,
                panelReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Extras are read before populate_main_components because that method may set deepLink to
        // true, and it uses these values to choose between the first-run flow and the deferred
        // action. A missing key falls back to false, null or 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            deepLink = extras.getBoolean("deepLink", false);
            after_home_init_process = extras.getString("after_home_init_process", null);
            uri_search = extras.getString("uri_search", null);
            after_home_init_city = extras.getInt("after_home_init_city", 0);
            show_shimmer = extras.getBoolean("show_shimmer", false);
        }

        // Starts the placeholder animation before any content loads. A later ACTION_HIDE_SHIMMER
        // broadcast calls hide_shimmer_effect to end it.
        if (show_shimmer) {
            init_shimmer_effect();
        }

        sessionCommonPref = new SessionCommonPref(getApplicationContext());


        // Handles deep-link routing, session restore and the first-run flow, in that order.
        // sessionCommonPref must already be set before this call.
        populate_main_components();

        // Tells the loading screen to close. It is sent after any startActivity calls made by
        // populate_main_components, and setPackage limits delivery to this app.
        Intent in = new Intent("InitLoadActivity.ACTION_CLOSE");
        in.setPackage(getPackageName());
        sendBroadcast(in);

    }


    /**
     * Shows the placeholder container and starts the shimmer. Both views are looked up again on
     * every call instead of being cached.
     */
    public void init_shimmer_effect() {
        View view = findViewById(R.id.shimmer_holder);
        ShimmerLayout shimmerLayout = (ShimmerLayout) findViewById(R.id.shimmer_layout);
        view.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmerAnimation();
    }

    /**
     * Stops the animation and hides the holder with GONE, so it no longer takes layout space. Each
     * view is null-checked separately.
     */
    public void hide_shimmer_effect() {
        View view = findViewById(R.id.shimmer_holder);
        ShimmerLayout shimmerLayout = (ShimmerLayout) findViewById(R.id.shimmer_layout);

        if (shimmerLayout != null) {
            shimmerLayout.stopShimmerAnimation();
        }

        if (view != null) {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Routes the launching URI, then restores the session and picks the next screen. The path
     * segments are tested by independent if blocks, not an else-if chain. Several blocks can
     * match, and a later putExtra with the same key overwrites an earlier one. The
     * ProxyCityActivity intent is started whenever the scheme and host checks pass, even if no
     * block matched; it then carries only the "host" extra.
     */
    public void populate_main_components() {


        // A launch with no data URI skips routing entirely, and deepLink keeps the value read from
        // the extras.
        if (getIntent() != null && getIntent().getData() != null) {
            String host = getIntent().getData().getHost();
            String scheme = getIntent().getScheme();
            Uri uri_query = getIntent().getData();

            // The URI is passed to segment_utm_deep_link before any filtering, so every launching
            // URI reaches it, including ones the scheme and host checks below reject.
            SessionManager.segment_utm_deep_link(this, getIntent().getData());

            // Routing needs a non-null scheme other than the one compared here (case-insensitive),
            // a non-empty host, and a host other than the excluded web host. Any other URI skips
            // the ProxyCityActivity launch and goes straight to the session code.
            if (scheme != null && !scheme.equalsIgnoreCase("degusta")) {
                if (host != null && !host.isEmpty()) {
                    if (!host.equalsIgnoreCase("www.tasteapp.example")) {
                        deepLink = true;

                        // ProxyCityActivity receives the target as extras. "extra_action" names
                        // the screen, "city_name" or "id_ciudad" gives the city, and ids such as
                        // id_restaurant or id_list give the item. Most blocks also set clear_top
                        // to false.
                        Intent intentPC = new Intent(getApplicationContext(), ProxyCityActivity.class);
                        intentPC.putExtra("host", host);

                        List<String> segments = getIntent().getData().getPathSegments();

                        // Every block below assumes at least one segment. This check is what keeps
                        // segments.get(0) in the restaurante test from failing on an empty path.
                        if (segments != null && segments.size() > 0) {

                            // Example: /somecity/experiencias-priceless gives city_name somecity
                            // and extra_action open_experience_priceless.
                            if (segments.size() == 2 && segments.get(1).equalsIgnoreCase("experiencias-priceless")) {
                                intentPC.putExtra("city_name", segments.get(0));
                                intentPC.putExtra("extra_action", "open_experience_priceless");
                                intentPC.putExtra("clear_top", false);
                            }

                            // Example: /somecity/experiencias/42 gives id_experience 42. A
                            // non-numeric id is logged and left at 0, but open_experience is still
                            // set.
                            if (segments.size() == 3 && segments.get(1).equalsIgnoreCase("experiencias")) {
                                int id_experience = 0;
                                try {
                                    id_experience = Integer.parseInt(segments.get(2));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                intentPC.putExtra("city_name", segments.get(0));
                                intentPC.putExtra("id_experience", id_experience);
                                intentPC.putExtra("extra_action", "open_experience");
                                intentPC.putExtra("clear_top", false);

                            }

                            // Two-segment experiencias links store attribution data and set no
                            // extra_action; they then switch the home tab after a delay. For each
                            // of the four keys, the loop keeps the last non-null value. Keys are
                            // compared case-insensitively, so DGT_SOURCE also counts.
                            if (segments.size() == 2 && segments.get(1).equalsIgnoreCase("experiencias")) {
                                String dgt_source = null;
                                String utm_source = null;
                                String utm_campaign = null;
                                String utm_medium = null;

                                if (uri_query.getQueryParameterNames().size() > 0) {
                                    for (String key : uri_query.getQueryParameterNames()) {
                                        if (key.equalsIgnoreCase("dgt_source") && uri_query.getQueryParameter(key) != null) {
                                            dgt_source = uri_query.getQueryParameter(key);
                                        }
                                        if (key.equalsIgnoreCase("utm_source") && uri_query.getQueryParameter(key) != null) {
                                            utm_source = uri_query.getQueryParameter(key);
                                        }
                                        if (key.equalsIgnoreCase("utm_campaign") && uri_query.getQueryParameter(key)
                                                != null) {
                                            utm_campaign = uri_query.getQueryParameter(key);
                                        }
                                        if (key.equalsIgnoreCase("utm_medium") && uri_query.getQueryParameter(key) !=
                                                null) {
                                            utm_medium = uri_query.getQueryParameter(key);
                                        }
                                    }
                                }

                                // Influencer data is written only when nothing is stored, the
                                // stored record has expired, or the stored record has no purchase
                                // id above 0. A live record tied to a purchase is therefore not
                                // replaced by a new link. New records get the current timestamp
                                // and setDays_expire(15).
                                if (dgt_source != null && !dgt_source.isEmpty()) {
                                    ExperienciasInfluencerData influencerData = new ExperienciasInfluencerData();
                                    if (sessionCommonPref.get_experiences_influencer() == null ||
                                            sessionCommonPref.get_experiences_influencer().is_expire() ||
                                            sessionCommonPref.get_experiences_influencer().getId_purchase() <= 0) {
                                        influencerData.setDgt_source(dgt_source);
                                        influencerData.setTime_influencer(UtilsDegusta.get_actual_timestamp());
                                        influencerData.setDays_expire(15);
                                        sessionCommonPref.save_experiences_influencer(influencerData);
                                    }

                                }

                                // One non-empty UTM value is enough to save a record, and the
                                // other two are saved as found, possibly null. Unlike the
                                // influencer data, this record is saved with no check on what is
                                // already stored, using setDays_expire(7).
                                if ((utm_source != null && !utm_source.isEmpty())
                                        || (utm_campaign != null && !utm_campaign.isEmpty()) ||
                                        (utm_medium != null && !utm_medium.isEmpty())) {
                                    ExperienciasTagAnalytics tagAnalytics = new ExperienciasTagAnalytics();
                                    tagAnalytics.setUtm_source(utm_source);
                                    tagAnalytics.setUtm_campaign(utm_campaign);
                                    tagAnalytics.setUtm_medium(utm_medium);
                                    tagAnalytics.setTime(UtilsDegusta.get_actual_timestamp());
                                    tagAnalytics.setDays_expire(7);
                                    sessionCommonPref.save_experiences_tags_analytics(tagAnalytics);
                                    Log.i("utm_source", "" + utm_source);
                                }

                                intentPC.putExtra("city_name", segments.get(1));


                                // After 2000 ms, sends ACTION_MOVE_TAB asking HomeFragment to
                                // select btn_experiencias. The Handler is created on the main
                                // thread, so run() executes there. The broadcast is sent whether
                                // or not a receiver exists by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        Intent switchIntent = new Intent("HomeFragment.ACTION_MOVE_TAB");
                                        switchIntent.putExtra("id_item", R.id.btn_experiencias);
                                        switchIntent.setPackage(getPackageName());
                                        sendBroadcast(switchIntent);

                                    }
                                }, 2000);

                            }

                            // Example: /somecity/recomendaciones/best-pizza_15.html splits on "_"
                            // into two pieces. "15.html" then splits into "15" and "html", giving
                            // id_list 15. A name with another underscore, such as
                            // top_best_15.html, gives three pieces and no id_list, but open_list
                            // is still set.
                            if (segments.size() == 3 && segments.get(1).equalsIgnoreCase("recomendaciones")) {

                                String partList;
                                int id_lista = 0;

                                if (segments != null) {
                                    partList = segments.get(2);
                                    if (partList != null) {
                                        String[] partList_parts = partList.split("_");

                                        if (partList_parts.length == 2) {

                                            Log.v("partlist", partList_parts[1]);

                                            // The dot is escaped because String.split takes a
                                            // regular expression, where a bare dot matches any
                                            // character and would split the text into empty
                                            // pieces.
                                            String[] id_part = partList_parts[1].split("\\.");
                                            if (id_part.length == 2) {

                                                String id = id_part[0];
                                                try {
                                                    id_lista = Integer.parseInt(id);
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                                intentPC.putExtra("id_list", id_lista);


                                            }

                                        }
                                    }
                                }
                                intentPC.putExtra("city_name", segments.get(0));
                                intentPC.putExtra("extra_action", "open_list");
                                intentPC.putExtra("clear_top", false);


                            }

                            // Example: /somecity/contacto opens the contact screen with city_name
                            // somecity.
                            if (segments.size() == 2 && segments.get(1).equalsIgnoreCase("contacto")) {
                                intentPC.putExtra("city_name", segments.get(0));
                                intentPC.putExtra("extra_action", "open_contact");
                                intentPC.putExtra("clear_top", false);
                            }

                            // The chat target comes either from a base64-URL "params" value
                            // holding JSON, or from plain "exp" and "com" values. Names are
                            // visited in order of first appearance, so when both forms are
                            // present, the one later in the query sets the extras.
                            if (segments.size() == 2 && segments.get(1).equalsIgnoreCase("inbox")) {


                                if (uri_query.getQueryParameterNames().size() > 0) {
                                    for (String key : uri_query.getQueryParameterNames()) {
                                        if (key.equalsIgnoreCase("params") && uri_query.getQueryParameter(key) != null) {
                                            String json_p = uri_query.getQueryParameter(key);

                                            // The decoded text is parsed by Gson into
                                            // ParamsEncodeChatExp. Its getExp and getCom values
                                            // become id_experience and id_purchase.
                                            json_p = UtilsDegusta.url64decode(json_p);
                                            Log.i("json_p", json_p);

                                            Gson gson = new Gson();
                                            ParamsEncodeChatExp item_chat = gson.fromJson(json_p,
                                                    ParamsEncodeChatExp.class);

                                            intentPC.putExtra("id_experience", item_chat.getExp());
                                            intentPC.putExtra("id_purchase", item_chat.getCom());

                                        }

                                        if (key.equalsIgnoreCase("exp") && uri_query.getQueryParameter(key) != null) {
                                            intentPC.putExtra("id_experience", Integer.parseInt(uri_query.getQueryParameter(key)));
                                        }

                                        if (key.equalsIgnoreCase("com") && uri_query.getQueryParameter(key) != null) {
                                            intentPC.putExtra("id_purchase", Integer.parseInt(uri_query.getQueryParameter(key)));
                                        }

                                    }
                                }
                                intentPC.putExtra("city_name", segments.get(0));
                                intentPC.putExtra("extra_action", "open_chat_inbox");
                                intentPC.putExtra("clear_top", false);

                            }

                            // Example: /somecity/experiencias/12/calificacion/34?vh=abc gives
                            // id_experience 12, id_ticket 34 and experience_hash_review abc. Both
                            // ids are parsed in one try block, so if the first fails the second
                            // also stays 0. A missing vh is sent as null.
                            if (segments.size() == 5 && segments.get(1).equalsIgnoreCase("experiencias") && segments.get(3).equalsIgnoreCase("calificacion")) {
                                int id_experience = 0, id_ticket = 0;
                                try {
                                    id_experience = Integer.parseInt(segments.get(2));
                                    id_ticket = Integer.parseInt(segments.get(4));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                String vh = null;

                                if (uri_query.getQueryParameterNames().size() > 0) {
                                    for (String key : uri_query.getQueryParameterNames()) {
                                        if (key.equalsIgnoreCase("vh") && uri_query.getQueryParameter(key) != null) {
                                            vh = uri_query.getQueryParameter(key);

                                        }

                                    }
                                }

                                intentPC.putExtra("extra_action", "open_review_experience");
                                intentPC.putExtra("experience_hash_review", vh);
                                intentPC.putExtra("id_ticket", id_ticket);
                                intentPC.putExtra("id_experience", id_experience);
                                intentPC.putExtra("city_name", segments.get(0));
                                intentPC.putExtra("clear_top", false);


                            }

                            // The registration splash link sets no extra_action. It only calls
                            // create_session_login_dialog(false), the same call
                            // trigger_first_dialog_login makes with true before adding
                            // MainLoginDialog. ProxyCityActivity still starts with just the host.
                            if (segments.size() == 2 && segments.get(0).equalsIgnoreCase("registrate")
                                    && segments.get(1).equalsIgnoreCase("splash.html")) {
                                sessionCommonPref.create_session_login_dialog(false);
                            }

                            // /puntos/sistema.html and /somecity/sistema-de-puntos both open the
                            // points system; only the second supplies city_name.
                            if (segments.size() == 2 && segments.get(0).equalsIgnoreCase("puntos") && segments.get(1).equalsIgnoreCase("sistema.html")) {
                                intentPC.putExtra("extra_action", "open_points_system");
                                intentPC.putExtra("clear_top", false);
                            }

                            if (segments.size() == 2 && segments.get(1).equalsIgnoreCase("sistema-de-puntos")) {
                                intentPC.putExtra("city_name", segments.get(0));
                                intentPC.putExtra("extra_action", "open_points_system");
                                intentPC.putExtra("clear_top", false);
                            }

                            // Example: /votar/somecity opens the rating picker for that city. A
                            // non-empty utm_campaign query value is passed along.
                            if (segments.size() == 2 && segments.get(0).equalsIgnoreCase("votar")) {
                                String utm_campaign = null;

                                if (uri_query.getQueryParameterNames().size() > 0) {
                                    for (String key : uri_query.getQueryParameterNames()) {
                                        if (key.equalsIgnoreCase("utm_campaign") && uri_query.getQueryParameter(key)
                                                != null) {
                                            utm_campaign = uri_query.getQueryParameter(key);
                                        }

                                    }
                                }

                                if (utm_campaign != null && !utm_campaign.isEmpty()) {
                                    intentPC.putExtra("utm_campaign", utm_campaign);
                                }

                                intentPC.putExtra("city_name", segments.get(1));
                                intentPC.putExtra("extra_action", "open_select_calificar");
                                intentPC.putExtra("clear_top", false);


                            }

                            // Example: /votar/somecity/pizza_house_45.html gives city_name
                            // somecity and id_restaurant 45. The name must split into exactly
                            // three "_" pieces, and its last piece into exactly two "." pieces.
                            // Otherwise only open_calificar and the city are sent.
                            if (segments.size() == 3 && segments.get(0).equalsIgnoreCase("votar")) {

                                String part_restaurant = null;
                                int id_restaurant = 0;
                                String utm_campaign = null;


                                if (segments.size() > 2) {
                                    part_restaurant = segments.get(2);
                                    intentPC.putExtra("city_name", segments.get(1));
                                } else {
                                    part_restaurant = segments.get(1);
                                }

                                if (part_restaurant != null) {
                                    String[] parts_restaurant = part_restaurant.split("_");

                                    if (parts_restaurant.length == 3) {
                                        String[] id_part = parts_restaurant[2].split("\\.");
                                        if (id_part.length == 2) {
                                            String id = id_part[0];
                                            try {
                                                id_restaurant = Integer.parseInt(id);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            intentPC.putExtra("id_restaurant", id_restaurant);

                                        }
                                    }
                                }

                                if (uri_query.getQueryParameterNames().size() > 0) {
                                    for (String key : uri_query.getQueryParameterNames()) {
                                        if (key.equalsIgnoreCase("utm_campaign") && uri_query.getQueryParameter(key) != null) {
                                            utm_campaign = uri_query.getQueryParameter(key);
                                        }

                                    }
                                }

                                if (utm_campaign != null && !utm_campaign.isEmpty()) {
                                    intentPC.putExtra("utm_campaign", utm_campaign);
                                }

                                intentPC.putExtra("extra_action", "open_calificar");


                            }

                            // Same parsing as the /votar/city/name form, but for
                            // /somecity/votar/pizza_house_45.html, where the city comes first.
                            if (segments.size() == 3 && segments.get(1).equalsIgnoreCase("votar")) {

                                String part_restaurant = null;
                                int id_restaurant = 0;
                                String utm_campaign = null;

                                if (segments.size() > 2) {
                                    part_restaurant = segments.get(2);
                                    intentPC.putExtra("city_name", segments.get(0));
                                }

                                if (part_restaurant != null) {
                                    String[] parts_restaurant = part_restaurant.split("_");

                                    if (parts_restaurant.length == 3) {
                                        String[] id_part = parts_restaurant[2].split("\\.");
                                        if (id_part.length == 2) {
                                            String id = id_part[0];
                                            try {
                                                id_restaurant = Integer.parseInt(id);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            intentPC.putExtra("id_restaurant", id_restaurant);

                                        }
                                    }

                                }

                                if (uri_query.getQueryParameterNames().size() > 0) {
                                    for (String key : uri_query.getQueryParameterNames()) {
                                        if (key.equalsIgnoreCase("utm_campaign") && uri_query.getQueryParameter(key) != null) {
                                            utm_campaign = uri_query.getQueryParameter(key);
                                        }

                                    }
                                }

                                if (utm_campaign != null && !utm_campaign.isEmpty()) {
                                    intentPC.putExtra("utm_campaign", utm_campaign);
                                }

                                intentPC.putExtra("extra_action", "open_calificar");


                            }

                            // One-segment short links with four "-" parts. For example, u-1-2-3
                            // opens another user's profile, with id_ciudad 2 from the third part
                            // and id_user_local 3 from the fourth.
                            if (segments.size() == 1 && segments.get(0).startsWith("u")) {
                                String[] parts = segments.get(0).split("-");

                                if (parts.length == 4) {
                                    int loc = Integer.parseInt(parts[1]);
                                    int id = Integer.parseInt(parts[2]);
                                    int id_user = Integer.parseInt(parts[3]);
                                    intentPC.putExtra("id_ciudad", id);
                                    intentPC.putExtra("id_user_local", id_user);
                                    intentPC.putExtra("extra_action", "open_perfil_ajeno");
                                    intentPC.putExtra("clear_top", false);

                                }
                            }


                            // Example: c-1-2-3 opens comment 3 in city 2 and passes an empty
                            // name_rest.
                            if (segments.size() == 1 && segments.get(0).startsWith("c")) {
                                String[] parts = segments.get(0).split("-");

                                if (parts.length == 4) {
                                    int loc = Integer.parseInt(parts[1]);
                                    int id = Integer.parseInt(parts[2]);
                                    int id_com = Integer.parseInt(parts[3]);
                                    intentPC.putExtra("id_ciudad", id);
                                    intentPC.putExtra("id_comment", id_com);
                                    intentPC.putExtra("name_rest","");
                                    intentPC.putExtra("extra_action", "open_comment");
                                    intentPC.putExtra("clear_top", false);
                                }

                            }

                            // Example: p-1-2-3 opens picture 3 in city 2.
                            if (segments.size() == 1 && segments.get(0).startsWith("p")) {
                                String[] parts = segments.get(0).split("-");

                                if (parts.length == 4) {
                                    int loc = Integer.parseInt(parts[1]);
                                    int id = Integer.parseInt(parts[2]);
                                    int id_pic = Integer.parseInt(parts[3]);
                                    intentPC.putExtra("id_ciudad", id);
                                    intentPC.putExtra("id_picture", id_pic);
                                    intentPC.putExtra("name_rest","");
                                    intentPC.putExtra("extra_action", "open_picture");
                                    intentPC.putExtra("clear_top", false);
                                }

                            }

                            // Example: o-1-2-3 passes restaurant 3 in city 2 and sets no
                            // extra_action.
                            if (segments.size() == 1 && segments.get(0).startsWith("o")) {

                                String[] parts = segments.get(0).split("-");

                                if (parts.length == 4) {
                                    int loc = Integer.parseInt(parts[1]);
                                    int id = Integer.parseInt(parts[2]);
                                    int id_rest = Integer.parseInt(parts[3]);
                                    intentPC.putExtra("id_ciudad", id);
                                    intentPC.putExtra("id_restaurant", id_rest);
                                    intentPC.putExtra("name_rest","");
                                    intentPC.putExtra("clear_top", false);
                                }

                            }

                            // Example: l-1-2-7 opens list 7 in city 2. If the fourth part is not a
                            // number, the catch branch reads it as a letter code instead: n for
                            // new restaurants, p for popular ones. Any other text adds nothing
                            // there.
                            if (segments.size() == 1 && segments.get(0).startsWith("l")) {
                                String[] parts = segments.get(0).split("-");

                                if (parts.length == 4) {
                                    int loc = Integer.parseInt(parts[1]);
                                    int id = Integer.parseInt(parts[2]);


                                    try {
                                        int id_list = Integer.parseInt(parts[3]);
                                        intentPC.putExtra("id_ciudad", id);
                                        intentPC.putExtra("id_list", id_list);
                                        intentPC.putExtra("name_rest","");
                                        intentPC.putExtra("extra_action", "open_list");
                                        intentPC.putExtra("clear_top", false);

                                    } catch (NumberFormatException e) {

                                        String string_id = parts[3];


                                        // For the n code, the title depends on the stored city. A
                                        // logged-in city session whose getRecommended_new is above
                                        // 0 gets the recommended title; otherwise the plain one is
                                        // used.
                                        if (string_id.equalsIgnoreCase("n")) {
                                            intentPC.putExtra("no_list_type", "nuevos_restaurantes");
                                            intentPC.putExtra("id_ciudad", id);
                                            intentPC.putExtra("extra_action", "open_list");
                                            intentPC.putExtra("clear_top", false);

                                            SessionCiudad sessionCiudad = new SessionCiudad(this);
                                            if (sessionCiudad.isLoggedIn()
                                                    && sessionCiudad.getCiudadInstance().getRecommended_new()>0) {
                                                intentPC.putExtra("name_list", "Nuevos Recomendados");

                                            } else {
                                                intentPC.putExtra("name_list", "Nuevos");

                                            }
                                        }

                                        if (string_id.equalsIgnoreCase("p")) {
                                            intentPC.putExtra("no_list_type", "restaurantes_populares");
                                            intentPC.putExtra("id_ciudad", id);
                                            intentPC.putExtra("extra_action", "open_list");
                                            intentPC.putExtra("name_list", "Populares");
                                            intentPC.putExtra("clear_top", false);
                                        }


                                    }


                                }

                            }

                            // /restaurante/somecity/pizza_45.html sets city_name somecity and
                            // id_restaurant 45, while /restaurante/pizza_45.html gives only the
                            // id. Here the name must split into exactly two "_" pieces, unlike the
                            // three pieces of the votar links.
                            if (segments.get(0).equalsIgnoreCase("restaurante") && (segments.size() == 2 || segments.size() == 3)) {
                                String restaurant_part = null;
                                int id_restaurant = 0;

                                if (segments.size() > 2) {
                                    restaurant_part = segments.get(2);
                                    intentPC.putExtra("city_name", segments.get(1));
                                } else {
                                    restaurant_part = segments.get(1);
                                }


                                if (restaurant_part != null) {
                                    String[] parts_restaurant = restaurant_part.split("_");

                                    if (parts_restaurant.length == 2) {
                                        String[] id_part = parts_restaurant[1].split("\\.");
                                        if (id_part.length == 2) {
                                            String id = id_part[0];
                                            try {
                                                id_restaurant = Integer.parseInt(id);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            intentPC.putExtra("id_restaurant", id_restaurant);

                                        }
                                    }

                                }


                            }

                            // City-first form, /somecity/restaurante/pizza_45.html. Because the
                            // size must be 3, the size > 2 branch always runs and restaurant_part
                            // is set.
                            if (segments.size() == 3 && segments.get(1).equalsIgnoreCase("restaurante")) {
                                String restaurant_part = null;
                                int id_restaurant = 0;

                                if (segments.size() > 2) {
                                    restaurant_part = segments.get(2);
                                    intentPC.putExtra("city_name", segments.get(0));
                                }


                                if (restaurant_part != null) {
                                    String[] parts_restaurant = restaurant_part.split("_");

                                    if (parts_restaurant.length == 2) {
                                        String[] id_part = parts_restaurant[1].split("\\.");
                                        if (id_part.length == 2) {
                                            String id = id_part[0];
                                            try {
                                                id_restaurant = Integer.parseInt(id);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            intentPC.putExtra("id_restaurant", id_restaurant);

                                        }
                                    }

                                }

                            }

                            // /midegusta/mensaje/<code> decodes the third segment with url64decode
                            // and expects an integer. The three extras are added only after both
                            // the decode and the parse succeed.
                            if (segments.size() == 3 && segments.get(0).equalsIgnoreCase("midegusta") && segments.get(1).equalsIgnoreCase("mensaje")) {
                                String base64msg = segments.get(2);
                                int id_msg = 0;
                                try {
                                    String id_msgText = UtilsDegusta.url64decode(base64msg);
                                    id_msg = Integer.parseInt(id_msgText);
                                    intentPC.putExtra("extra_action", "open_message_response");
                                    intentPC.putExtra("id_message", id_msg);
                                    intentPC.putExtra("clear_top", false);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }

                            // /somecity/bono/<code> passes the certificate code as a string,
                            // without parsing it.
                            if (segments.size() == 3 && segments.get(1).equalsIgnoreCase("bono")) {

                                intentPC.putExtra("city_name", segments.get(0));
                                intentPC.putExtra("extra_action", "open_certificate");
                                intentPC.putExtra("id_certificate", segments.get(2));
                                intentPC.putExtra("clear_top", false);
                            }

                            // In menu links, segment 2 is name_id with no file extension, so
                            // pizza_45 gives id_restaurant 45 directly. A fifth segment, when
                            // present, is the menu id. Example: /somecity/x/pizza_45/menu/9 gives
                            // restaurant 45 and menu 9; segment 1 is not checked.
                            if ((segments.size() == 4 || segments.size() == 5) && segments.get(3).equalsIgnoreCase("menu")) {

                                intentPC.putExtra("city_name", segments.get(0));
                                intentPC.putExtra("extra_action", "open_menu");
                                int id_restaurant = 0;
                                int id_menu = 0;
                                String restaurant_part = segments.get(2);
                                if (restaurant_part != null) {
                                    String[] parts_restaurant = restaurant_part.split("_");

                                    if (parts_restaurant.length == 2) {
                                        try {
                                            id_restaurant = Integer.parseInt(parts_restaurant[1]);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        intentPC.putExtra("id_restaurant", id_restaurant);
                                    }
                                }

                                if (segments.size() > 4) {
                                    String id_menuStr = segments.get(4);
                                    try {
                                        id_menu = Integer.parseInt(id_menuStr);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                    intentPC.putExtra("id_menu", id_menu);
                                }

                                intentPC.putExtra("clear_top", false);
                            }

                            // Example: /somecity/beneficios/8/x opens branded landing 8. The
                            // fourth segment is not read, and a non-numeric id leaves idLanding at
                            // 0.
                            if (segments.size() == 4 && segments.get(1).equalsIgnoreCase("beneficios")) {
                                int idLanding = 0;
                                try {
                                    idLanding = Integer.parseInt(segments.get(2));

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                intentPC.putExtra("city_name", segments.get(0));
                                intentPC.putExtra("extra_action", "open_landing_branded");
                                intentPC.putExtra("id_landing", idLanding);
                                intentPC.putExtra("clear_top", false);
                            }

                        }

                        if (host != null && !host.isEmpty()) Log.v("host", host);

                        // Sits outside all the segment checks, so every URI that passes the scheme
                        // and host tests starts ProxyCityActivity, whatever its path.
                        startActivity(intentPC);

                    }
                }
            }


        }


        // These session steps run on every launch, whether or not a deep link was routed.
        login_city();


        // Cache keys switch to the current city id, or to 0 when getSessionCiudad or its city
        // instance is null. login_city runs just before, so the id is read after that call.
        CacheKeys.change_keys_environment(this,(getSessionCiudad()!=null && getSessionCiudad().getCiudadInstance()!=null)?getSessionCiudad().getCiudadInstance().getId():0);


        // init_session runs again later whenever PanelReceiver gets ACTION_UPDATED_USER_DATA.
        init_session();

        // A routed deep link skips the intro, the city picker and the login-dialog path; only the
        // deferred action below may then run.
        if (!deepLink) {
            flujo_login_city();
        } else {

            // The deferred action needs both a non-empty action name and a city id above 0. If
            // either is missing, nothing more is started here.
            if (after_home_init_process != null && !after_home_init_process.isEmpty()
                    && after_home_init_city > 0) {

                Intent intentPS = new Intent(getApplicationContext(), ProxyCityActivity.class);
                intentPS.putExtra("open_after_home_frag", this.after_home_init_process);
                intentPS.putExtra("id_ciudad", this.after_home_init_city);

                if (this.uri_search != null && !this.uri_search.isEmpty()) {
                    intentPS.putExtra("uri_search", this.uri_search);
                }

                // Only search_nearby asks ProxyCityActivity for clear_top true; every other action
                // keeps the back stack.
                if (this.after_home_init_process.equalsIgnoreCase("search_nearby")) {
                    intentPS.putExtra("clear_top", true);
                } else {
                    intentPS.putExtra("clear_top", false);
                }

                startActivity(intentPS);

            }

        }

        // Called on every populate, after the routing and flow choices are made.
        show_share_app_popup();


    }

    public void show_share_app_popup() {

        // The comparison is strict: a stored open count of 5 does not set the engagement flag, but
        // 6 does.
        if (sessionCommonPref.get_count_open_app() > HomeActivity2.ENGAGEMENT_MIN) {
            sessionCommonPref.set_engagement();
        }

        if (!sessionCommonPref.is_visto_share_app_popup()) {

            if (!sessionCommonPref.is_engagement()) {
                return;
            }

        }

    }

    /**
     * Pins the no-internet banner to the bottom of its parent, raised 56 dp when a bottom bar is
     * present and flush otherwise. New LayoutParams replace the old ones, so any other rule or
     * margin from the layout is dropped. Only MATCH_PARENT width, WRAP_CONTENT height, the bottom
     * rule and this margin remain.
     */
    public void internet_banner_position(boolean have_bottom_bar) {
        RelativeLayout internetBanner = (RelativeLayout) findViewById(R.id.no_internet_banner);

        if (internetBanner != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            float margin_dp = 0;

            if (have_bottom_bar) {
                margin_dp = 56;
            } else {
                margin_dp = 0;
            }

            // The dp value is converted for the current screen before use, because LayoutParams
            // margins are in pixels.
            int margin_int_px = (int) UtilsDegusta.convertDpToPixel(margin_dp, HomeActivity2.this);
            params.bottomMargin = margin_int_px;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            internetBanner.setLayoutParams(params);
            internetBanner.requestLayout();
        }
    }

    /**
     * First-run routing: one of three paths runs. If the intro has not been seen,
     * InitSplashActivity opens (its "Comenzar" stores the flag). If no city is chosen,
     * CambiarCiudadActivity opens with back=false. Otherwise city and experience config refresh in
     * the background and the login dialog or home screen is shown.
     */
    public void flujo_login_city() {

        if (sessionCommonPref.isVisto()) {

            // Requires both a logged-in city session and a city instance, because the
            // experience-config service needs the city id. Otherwise the city picker opens with
            // back false.
            if (sessionCiudad.isLoggedIn() && sessionCiudad.getCiudadInstance() != null) {
                Intent updateCiudades = new Intent(this, UpdateCityDataService.class);
                // startService can throw IllegalStateException when the app may not start a
                // background service. The error is printed and the flow continues.
                try {
                    startService(updateCiudades);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                Intent updateConfigExp = new Intent(this, UpdateExperienceConfig.class);
                updateConfigExp.putExtra("id_ciudad", sessionCiudad.getCiudadInstance().getId());
                try {
                    startService(updateConfigExp);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // Both refresh services are requested before the choice between the login dialog
                // and the home fragment is made.
                trigger_first_dialog_login();
            } else {
                Intent intentCambiarCiudad = new Intent(getApplicationContext(), CambiarCiudadActivity.class);
                intentCambiarCiudad.putExtra("back", false);
                startActivity(intentCambiarCiudad);
            }

        } else {

            Intent intentInitSplash = new Intent(getApplicationContext(), InitSplashActivity.class);
            startActivity(intentInitSplash);
        }
    }

    /**
     * Entry point for ACTION_TRIGGER_FIRST_TIME_SPLASH. It repeats the post-intro branch of
     * flujo_login_city, but skips the intro check and starts neither the city nor the
     * experience-config service. Only isLoggedIn is tested here, not the city instance.
     */
    public void trigger_first_time_splash() {


        if (sessionCiudad.isLoggedIn()) {

            trigger_first_dialog_login();

        } else {
            Intent intentCambiarCiud = new Intent(getApplicationContext(), CambiarCiudadActivity.class);
            intentCambiarCiud.putExtra("back", false);
            startActivity(intentCambiarCiud);
        }

    }

    /**
     * Replays a home shortcut by name. Most cases build a PredefinedSearch, turn it into a Bundle
     * with predefined_search_to_search_bundle, and push a ResultSearchFragment under its TAG onto
     * the back stack. Others push a fixed fragment. A null, empty or unknown name does nothing.
     */
    public void handle_open_after_home_frag(String open_after_home_frag, String uri_search_d) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Runs any queued fragment transactions immediately, so the manager's state already
        // includes them before the cases below commit their own.
        fragmentManager.executePendingTransactions();

        if (open_after_home_frag != null && !open_after_home_frag.isEmpty()) {

            switch (open_after_home_frag) {
                // Sends the URI through handle_search_query with flag_from_cerca true, which
                // switches to the nearby tab and broadcasts there instead of pushing a result
                // list. Without a URI, nothing happens.
                case "search_nearby":
                    if (uri_search_d != null && !uri_search_d.isEmpty()) {
                        handle_search_query(Uri.parse(uri_search_d), true);
                    }
                    break;

                case "dinner":
                    // Dinner targets 22:01:00 today in the city's own timezone, whatever the
                    // device's zone is. That moment becomes open_timestamp.
                    Calendar timeInationalCalendar = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
                    timeInationalCalendar.set(Calendar.HOUR_OF_DAY, 22);
                    timeInationalCalendar.set(Calendar.MINUTE, 1);
                    timeInationalCalendar.set(Calendar.SECOND, 0);

                    long timestamp = UtilsDegusta.date_to_timestamp(timeInationalCalendar.getTime());

                    PredefinedSearch dinnerPreSearch = new PredefinedSearch();
                    dinnerPreSearch.setSearch_name("Cena");
                    dinnerPreSearch.setSearch_type("restaurants");
                    dinnerPreSearch.setSort("random");
                    dinnerPreSearch.setUser_location(1);
                    dinnerPreSearch.setOpen_timestamp(timestamp);
                    // Dinner uses the city's low reference price as its price floor, and requires
                    // a food score of at least 3.5 and a decor score of at least 4.0.
                    dinnerPreSearch.setPrice_min(sessionCiudad.getCiudadInstance().getReference_price_low());

                    ParamsScoreRange scoreRangeDinner =new ParamsScoreRange();
                    scoreRangeDinner.setFood_min(3.5);
                    scoreRangeDinner.setDecor_min(4.0);
                    dinnerPreSearch.setScore_range(scoreRangeDinner);
                    dinnerPreSearch.setTypes(new String[]{"restaurante"});

                    Bundle bundleDinner = UtilsDegusta.predefined_search_to_search_bundle(dinnerPreSearch, this);

                    // A null Bundle means the search could not be built. No fragment is pushed,
                    // but the tap is still tracked below.
                    if (bundleDinner != null) {
                        ResultSearchFragment resultSearchFragment = new ResultSearchFragment();
                        resultSearchFragment.setArguments(bundleDinner);
                        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .replace(R.id.content_frame, resultSearchFragment, ResultSearchFragment.TAG)
                                .addToBackStack(ResultSearchFragment.TAG)
                                .commitAllowingStateLoss();
                    }

                    UtilsDegusta.track_explora_btn("Cena", this);

                    break;
                // Lunch targets 13:01:00 in the city timezone and moves to tomorrow after 18:59
                // local time. At 20:15 the hour is 20, which is above 18, so the next day is used.
                // At 18:40 the hour is 18, so today is used even though 13:01 has passed.
                case "lunch":

                    int hour = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone()).get(Calendar.HOUR_OF_DAY);
                    Calendar calendarLunch = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
                    if (hour > 18) {
                        calendarLunch.add(Calendar.DATE, 1);
                    }

                    calendarLunch.set(Calendar.HOUR_OF_DAY, 13);
                    calendarLunch.set(Calendar.MINUTE, 1);
                    calendarLunch.set(Calendar.SECOND, 0);

                    long lunchTimestamp = UtilsDegusta.date_to_timestamp(calendarLunch.getTime());


                    PredefinedSearch lunchPreSearch = new PredefinedSearch();
                    lunchPreSearch.setSearch_name("Almuerzo");
                    lunchPreSearch.setSearch_type("geographic");
                    lunchPreSearch.setSort("food");
                    lunchPreSearch.setUser_location(1);
                    lunchPreSearch.setOpen_timestamp(lunchTimestamp);
                    lunchPreSearch.setTarget_circle(true);
                    lunchPreSearch.setPrice_max(sessionCiudad.getCiudadInstance().getReference_price_high());
                    // Lunch is a geographic search around the user with a target circle, capped at
                    // the city's high reference price. It also sets a no-result fallback and
                    // restricts the type to restaurante.
                    lunchPreSearch.setNo_result_fallback("fallback_almuerzo");
                    lunchPreSearch.setTypes(new String[]{"restaurante"});

                    Bundle bundleLunch = UtilsDegusta.predefined_search_to_search_bundle(lunchPreSearch, this);

                    if (bundleLunch != null) {
                        ResultSearchFragment resultSearchFragment = new ResultSearchFragment();
                        resultSearchFragment.setArguments(bundleLunch);
                        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .replace(R.id.content_frame, resultSearchFragment, ResultSearchFragment.TAG)
                                .addToBackStack(ResultSearchFragment.TAG)
                                .commitAllowingStateLoss();
                    }

                    UtilsDegusta.track_explora_btn("Almuerzo", this);


                    break;
                // Breakfast searches comments for the text Desayunar among cafeterias, sorted by
                // distance from the user, with no time filter.
                case "breakfast":

                    PredefinedSearch bPreSearch = new PredefinedSearch();
                    bPreSearch.setSearch_name("Desayunar");
                    bPreSearch.setSearch_type("comments");
                    bPreSearch.setQ("Desayunar");
                    bPreSearch.setSort("distance");
                    bPreSearch.setUser_location(1);
                    bPreSearch.setTypes(new String[]{"cafeteria"});

                    Bundle bundleb = UtilsDegusta.predefined_search_to_search_bundle(bPreSearch, this);
                    if (bundleb != null) {
                        ResultSearchFragment resultSearchFragment = new ResultSearchFragment();
                        resultSearchFragment.setArguments(bundleb);
                        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .replace(R.id.content_frame, resultSearchFragment, ResultSearchFragment.TAG)
                                .addToBackStack(ResultSearchFragment.TAG)
                                .commitAllowingStateLoss();
                    }

                    UtilsDegusta.track_explora_btn("Desayuno", this);

                    break;
                case "reservations":
                    // Refreshes the city session first. The search is shown only when the city's
                    // getOnline_reservation is above 0; otherwise this case shows and tracks
                    // nothing.
                    login_city();

                    if (getSessionCiudad().getCiudadInstance() != null && getSessionCiudad().getCiudadInstance().getOnline_reservation() > 0) {

                        PredefinedSearch reservationsSearch = new PredefinedSearch();
                        reservationsSearch.setSearch_name("Restaurantes con Reserva");
                        reservationsSearch.setSearch_type("restaurants");
                        reservationsSearch.setSort("food");
                        reservationsSearch.setOnline_reservation(1);

                        Bundle bundlerest = UtilsDegusta.predefined_search_to_search_bundle(reservationsSearch, this);
                        if (bundlerest != null) {
                            ResultSearchFragment resultSearchFragment = new ResultSearchFragment();
                            resultSearchFragment.setArguments(bundlerest);
                            fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .replace(R.id.content_frame, resultSearchFragment, ResultSearchFragment.TAG)
                                    .addToBackStack(ResultSearchFragment.TAG)
                                    .commitAllowingStateLoss();
                        }
                    }

                    break;
                case "search":
                    if (uri_search_d != null && !uri_search_d.isEmpty()) {
                        Uri uri_search = Uri.parse(uri_search_d);
                        handle_search_query(uri_search, false);
                    }
                    break;

                // The fixed screens are pushed with addToBackStack(null), so Back still pops them
                // even though the entry has no name.
                case "discount":
                    DescuentosFragment descuentosFragment = new DescuentosFragment();
                    fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, descuentosFragment, "FRAGMENT_DESCUENTOS")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    UtilsDegusta.track_explora_btn("Descuento", this);

                    break;

                case "show_all":
                    PredefinedSearch searchAll = new PredefinedSearch();
                    searchAll.setSearch_name("Ver todos");
                    searchAll.setSearch_type("restaurants");
                    searchAll.setSort("food");

                    Bundle bundle = UtilsDegusta.predefined_search_to_search_bundle(searchAll, this);
                    if (bundle != null) {
                        ResultSearchFragment resultSearchFragment = new ResultSearchFragment();
                        resultSearchFragment.setArguments(bundle);
                        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .replace(R.id.content_frame, resultSearchFragment, ResultSearchFragment.TAG)
                                .addToBackStack(ResultSearchFragment.TAG)
                                .commitAllowingStateLoss();
                    }

                    UtilsDegusta.track_explora_btn("Todos", this);


                    break;

                case "price_ranking":
                    RankingPreciosFragment rankingPreciosFragment = new RankingPreciosFragment();
                    fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, rankingPreciosFragment, "FRAGMENT_RANKINGS_PRECIOS")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    UtilsDegusta.track_explora_btn("Ranking", this);

                    break;
                case "cuisine":
                    CocinaFragment cocinaFragment = new CocinaFragment();
                    fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, cocinaFragment, "FRAGMENT_COCINAS")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    UtilsDegusta.track_explora_btn("Cocina", this);


                    break;
                case "neighborhood":

                    ZonaFragment zonaFragment = new ZonaFragment();
                    fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, zonaFragment, "FRAGMENT_ZONA")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    UtilsDegusta.track_explora_btn("Zona", this);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Last step of the first-run flow. It always starts the points refresh. A user who is not
     * logged in and has not seen the dialog gets MainLoginDialog. Anyone else gets a new
     * HomeFragment2 plus background refreshes of user data, favourites and the app-update check.
     */
    public void trigger_first_dialog_login() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Started before the dialog decision, so it runs on both branches. A failure to start is
        // ignored without logging.
        Intent updatePoints = new Intent(this, UpdatePointsSystem.class);
        try {
            startService(updatePoints);
        } catch (IllegalStateException ignore) {

        }


        if (!sessionDg.isLoggedIn() && !sessionCommonPref.isDialogVisto()) {

            // create_session_login_dialog(true) is stored before the dialog is added. The
            // registration splash deep link makes the same call with false.
            sessionCommonPref.create_session_login_dialog(true);

            DialogFragment newFragment = new MainLoginDialog();
            Bundle args1dialog = new Bundle();
            args1dialog.putBoolean("back_flag", true);
            newFragment.setArguments(args1dialog);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Added with a tag and no container, as DialogFragments are. commitAllowingStateLoss
            // lets this run from a broadcast after onSaveInstanceState without throwing, but the
            // change can be lost if state is restored.
            transaction.add(newFragment, "dialog_main_login");
            transaction.commitAllowingStateLoss();
        } else {


            // replace removes whatever is in content_frame, including any pushed result lists, and
            // this transaction is not added to the back stack.
            HomeFragment2 homeFragment = new HomeFragment2();
            fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.content_frame, homeFragment, HomeFragment2.TAG).commitAllowingStateLoss();

            // IF NOT, UPDATE USER DATA
			Intent updateUser = new Intent(this, UpdateUserDataService.class);
			// Both this service and the favourites service read the city id, so this branch
			// depends on sessionCiudad holding a city instance.
			updateUser.putExtra("id_ciudad", sessionCiudad.getCiudadInstance().getId());
			try {
				startService(updateUser);
			} catch (IllegalStateException ignore) {

			}


            // Favourites are refreshed with updateTabPerfil false and dont_show_errors true.
            Intent favoritos = new Intent(getApplicationContext(), UpdateFavoritesService.class);

            favoritos.putExtra("id_ciudad", sessionCiudad.getCiudadInstance().getId());
            favoritos.putExtra("updateTabPerfil", false);
            favoritos.putExtra("dont_show_errors", true);

            try {
                startService(favoritos);
            } catch (IllegalStateException ignore) {

            }

            // In-app broadcast with no extras, asking another component to handle the messaging
            // token.
            Intent in_fcmA = new Intent("superbase.ACTION_FCM_ID");
            in_fcmA.setPackage(getPackageName());
            sendBroadcast(in_fcmA);

            // The app-update check starts last and, like the other services, is skipped without
            // logging if it cannot start.
            Intent updateApp = new Intent(this, CheckAppUpdateService.class);
            try {
                startService(updateApp);
            } catch (IllegalStateException ignore) {

            }

        }
    }

    /**
     * Rebuilds the home screen only when no fragment is found under HomeFragment2.TAG, or when the
     * one found is not a HomeFragment2 or is not added. An attached home fragment is left
     * untouched.
     */
    public void re_populate_home_if_need() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment home_frag = fragmentManager.findFragmentByTag(HomeFragment2.TAG);
        // isAdded rules out a fragment object that still exists but is not attached to this
        // activity.
        if ((home_frag instanceof HomeFragment2) && home_frag.isAdded()) {

        } else {
            flujo_login_city();
        }
    }

    /**
     * Updates one comment row's like button and counter in the profile tab after a like request
     * returns. Nothing happens unless HomeFragment2 is visible, its child 3 is a PerfilFragment
     * with a layout, and a view tagged with tag exists in it. Example: count 4 with active 1 shows
     * "4 Me gusta" and activates the button; count 0 deactivates it whatever active says.
     */
    @Override
    public void likeCallBack(int post_id, String tag, ResponseLikeComment response_like, String location_tag) {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment2.TAG);
        if (fragment != null && fragment.isVisible()) {
            HomeFragment2 panel = (HomeFragment2) fragment;

            PerfilFragment fragment_temp = null;

            // Child index 3 of the home fragment is the PerfilFragment. The instanceof
            // check skips the update when it is not.
            if (panel.getChildFragment(3) instanceof PerfilFragment) {
                fragment_temp = (PerfilFragment) panel.getChildFragment(3);
            }

            if (fragment_temp != null) {

                if (fragment_temp.getLayout_perfil() != null) {
                    View linearLayout = fragment_temp.getLayout_perfil().findViewWithTag(tag);
                    if (linearLayout != null) {
                        Button buttonMegusta = (Button) linearLayout.findViewById(R.id.btn_megusta);
                        TextView twMeGusta = (TextView) linearLayout.findViewById(R.id.tw_megusta);
                        // Only the first entry returned by getLikes is read.
                        CommentRestaurant.Like.LikeModel like = response_like.getLikes()[0].getMeGusta();
                        twMeGusta.setText(like.getCount() + " Me gusta");
                        if (buttonMegusta != null && like != null) {
                            if (like.getCount() > 0) {
                                if (like.getActive() > 0) {

                                    buttonMegusta.setActivated(true);
                                } else {


                                    buttonMegusta.setActivated(false);
                                }
                            } else {

                                buttonMegusta.setActivated(false);
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * While the home fragment is visible, Back first collapses the floating button, then returns
     * to the buscar tab, and only on that tab performs the default Back. When another fragment is
     * in front, such as a pushed result list, the default handling pops it from the back stack.
     */
    @Override
    public void onBackPressed() {

        Fragment fragment_main = getSupportFragmentManager().findFragmentByTag(HomeFragment2.TAG);

        if (fragment_main != null && fragment_main.isVisible()) {

            HomeFragment2 homeFragment = (HomeFragment2) fragment_main;

            if (homeFragment.is_float_expanded()) {
                homeFragment.collapse_float_button();
            } else {

                if (homeFragment.get_actual_page() == R.id.btn_buscar) {
                    super.onBackPressed();
                } else {
                    homeFragment.setCurrentPage("buscar");
                }

            }

        } else {
            super.onBackPressed();
        }
    }


    /**
     * Turns a search URI's query into a ParamsSearchFilters object, serialises it with Gson and
     * shows it. Each name is handled once, since getQueryParameterNames returns unique names and
     * getQueryParameter returns the first value. Unknown keys are ignored. A value that fails to
     * parse is logged and its filter left unset. A null URI or a URI without a query does nothing.
     */
    public void handle_search_query(Uri uri_search, boolean flag_from_cerca) {
        boolean user_location = false;
        boolean target_radius_used = false;

        String lat = null;
        String lon = null;

        String search_title = null;

        if (uri_search != null && uri_search.getQueryParameterNames().size() > 0) {

            Gson gson_s = new Gson();

            ParamsSearchFilters filter_query = new ParamsSearchFilters();
            ParamsFiltersModel filtersModel = new ParamsFiltersModel();
            ParamsPriceRange price_range = new ParamsPriceRange();
            ParamsLocationModel location_user = new ParamsLocationModel();
            ParamsTargetCircle target_circle_param = new ParamsTargetCircle();
            ParamsScoreRange scoreRange = new ParamsScoreRange();

            // filter_count counts the list filters cuisine, neighborhood and type, adding one per
            // key however many values it holds. Boolean filters are added later through
            // actives_filters_count. The two flags decide whether the price and score objects are
            // attached at all.
            int filter_count = 0;
            boolean is_price_set = false;
            boolean is_score_set = false;

            // Keys are handled in order of first appearance. The switch is case-sensitive, unlike
            // the deep-link key checks above, so Q or SORT are ignored.
            for (String key : uri_search.getQueryParameterNames()) {
                Log.v("param_query", key + " : " + uri_search.getQueryParameter(key));
                String value = uri_search.getQueryParameter(key);

                switch (key) {

                    case "q":
                        filter_query.setQ(value);
                        break;

                    case "sort":

                        filter_query.setSort(value);
                        break;

                    case "search_type":
                        filter_query.setSearch_type(value);
                        break;

                    // Either bound alone sets is_price_set. For example, price_min=100 without
                    // price_max sends a range with only its minimum set.
                    case "price_min":
                        try {
                            int pmin = Integer.parseInt(value);
                            price_range.setMin(pmin);
                            is_price_set = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "price_max":
                        try {
                            int pmax = Integer.parseInt(value);
                            price_range.setMax(pmax);
                            is_price_set = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;

                    // Score minimums are parsed as doubles, so food_min=3.5 works. Any one of the
                    // three marks the score range as set.
                    case "food_min":

                        try {
                            double pmin = Double.parseDouble(value);
                            scoreRange.setFood_min(pmin);
                            is_score_set = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "service_min":


                        try {
                            double pmin = Double.parseDouble(value);
                            scoreRange.setService_min(pmin);
                            is_score_set = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "decor_min":

                        try {
                            double pmin = Double.parseDouble(value);
                            scoreRange.setDecor_min(pmin);
                            is_score_set = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "search_title":

                        search_title = value;

                        break;

                    // no_ads is enabled only by an integer above 0; no_ads=0 or no_ads=yes leaves
                    // the default.
                    case "no_ads":

                        try {
                            int ads = Integer.parseInt(value);

                            if (ads > 0) {
                                filter_query.setNo_ads(true);

                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                        /*FILTERS*/

                    case "open":

                        try {
                            // open is a Unix time in seconds. It is multiplied by 1000 for the
                            // Calendar, formatted as a display hour in the city timezone and
                            // locale, and also stored as the original seconds string.
                            long timestampreal = Long.parseLong(value);


                            /*/** PREPARE FILTERS INITIAL VALUES **/

                            final Calendar calendarf = Calendar.getInstance(TimeZone.getTimeZone(sessionCiudad.getCiudadInstance().getTimezone()));
                            calendarf.setTimeInMillis(timestampreal * 1000);


                            DateFormat format = UtilsDegusta.get_local_date_format(sessionCiudad.getCiudadInstance().getTimezone(), sessionCiudad.getCiudadInstance().getLocale());

                            filtersModel.setFormat_hour(format.format(calendarf.getTime()));
                            filtersModel.setOpen("" + timestampreal);


                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;
                    case "open_now":

                        try {

                            int open_now = Integer.parseInt(value);

                            // open_now above 0 fills the same two fields as open, using the
                            // current moment in the city timezone.
                            if (open_now > 0) {
                                Calendar timeInationalCalendar = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());

                                long timestamp = UtilsDegusta.date_to_timestamp(timeInationalCalendar.getTime());
                                DateFormat format = UtilsDegusta.get_local_date_format(sessionCiudad.getCiudadInstance().getTimezone(), sessionCiudad.getCiudadInstance().getLocale());

                                filtersModel.setFormat_hour(format.format(timeInationalCalendar.getTime()));
                                filtersModel.setOpen(String.valueOf(timestamp));

                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    // Every f_ flag below, and mastercard, follows the same rule: an integer above
                    // 0 switches the filter on, while 0, a negative number or text leaves it off.
                    case "mastercard":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setMastercard(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }


                        break;

                    case "f_kosher":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setKosher(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }


                        break;

                    case "f_wifi":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setWifi(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }


                        break;

                    case "f_wheelchair":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setWheelchair(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }


                        break;

                    case "f_vale":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setVale(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "f_delivery":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setDelivery(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "f_breakfast":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setBreakfast(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "f_online_reservation":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setOnline_reservation(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "f_parking":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setParking(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "f_foodie_discount":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setFoodie_discount(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "f_reservation_discount":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setReservation_discount(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "f_executive":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setExecutive(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "f_dogfriendly":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setDogfriendly(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    case "f_buffet":

                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                filtersModel.setBuffet(true);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;
                    case "cuisine":

                        // Example: the value 1,4 gives the array {"1","4"} and adds 1 to
                        // filter_count. split always returns at least one element, so an empty
                        // value still counts as one filter, holding one empty string.
                        String[] cuisine = value.split(",");
                        if (cuisine.length > 0) {
                            filter_count++;
                            filtersModel.setCuisine(cuisine);
                        }
                        break;

                    case "neighborhood":
                        String[] neighborhood = value.split(",");
                        if (neighborhood.length > 0) {
                            filter_count++;
                            filtersModel.setNeighborhood(neighborhood);
                        }
                        break;

                    case "type":
                        String[] type = value.split(",");
                        if (type.length > 0) {
                            filter_count++;
                            filtersModel.setType(type);
                        }
                        break;

                    // user_lat and user_lon are stored separately, and either one alone sets
                    // user_location. A URI with only user_lat therefore sends a location without a
                    // longitude.
                    case "user_lat":

                        try {
                            double lat_n = Double.parseDouble(value);

                            location_user.setLat(lat_n + "");
                            user_location = true;

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "user_lon":

                        try {
                            double lon_n = Double.parseDouble(value);

                            location_user.setLon(lon_n + "");
                            user_location = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;

                    // The radius is kept as the raw string. The circle is attached for geographic
                    // searches, or later in the nearby path when none was attached.
                    case "target_radius":
                        target_circle_param.setRadius(value);
                        target_radius_used = true;
                        break;

                    // user_location above 0 reads the device position through GPSTracker instead
                    // of the URI. If canGetLocation is false, lat and lon stay null and no
                    // location is set.
                    case "user_location":
                        try {
                            int flag = Integer.parseInt(value);

                            if (flag > 0) {

                                GPSTracker gpsTracker = new GPSTracker(this);

                                if (gpsTracker.canGetLocation()) {
                                    lat = gpsTracker.getLatitude() + "";
                                    lon = gpsTracker.getLongitude() + "";

                                    // A reading of exactly 0.0 on either axis counts as no fix.
                                    // This break leaves the switch, not the loop, so the next
                                    // query key is still processed.
                                    if (lat.equals("0.0") || lon.equals("0.0")) {
                                        lat = null;
                                        lon = null;
                                        break;
                                    }
                                }

                                // GPS coordinates overwrite any user_lat or user_lon handled
                                // earlier. A user_lat or user_lon key appearing later in the query
                                // overwrites them again.
                                if (lat != null && lon != null && !lat.isEmpty() && !lon.isEmpty()) {

                                    location_user.setLon(lon);
                                    location_user.setLat(lat);
                                    user_location = true;
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        break;

                    default:
                        break;
                }
            }

            // The filters model is always attached, even when empty. The price and score ranges
            // are attached only when one of their values parsed.
            filter_query.setFilters(filtersModel);

            if (is_price_set) {
                filter_query.setPrice_range(price_range);
            }

            if (user_location) {
                filter_query.setUser_location(location_user);

            }

            // Geographic searches get the target circle, centred on the user location when one was
            // found. Otherwise the circle carries only a radius, if one was given.
            if(filter_query.getSearch_type()!=null && filter_query.getSearch_type().equalsIgnoreCase("geographic")){
                filter_query.setTarget_circle(target_circle_param);

                if(user_location){
                    target_circle_param.setLat(filter_query.getUser_location().getLat());
                    target_circle_param.setLon(filter_query.getUser_location().getLon());
                }

            }

            if (is_score_set) {
                filter_query.setScore_range(scoreRange);
            }

            if (filter_query.getSort() != null && filter_query.getSort().equalsIgnoreCase("distance")
                    && (lat == null && lon == null)) {
                filter_query.setSort("food");
            } else {
                filter_query.setSort("food");
            }

            // Example: cuisine=1,4&type=2 makes filter_count 2, to which the count of active
            // boolean filters is added.
            int selected_filter_count = filter_count + filtersModel.actives_filters_count();
            // Filters and sort are kept through the static save methods of their classes. This
            // runs before either display path, so both paths store them.
            ParamsFiltersModel.save_cache_filter(filtersModel);
            if (filter_query.getSort() != null && !filter_query.getSort().isEmpty()) {
                ParamsSearchFilters.save_sort(filter_query.getSort());
            }

            // setLimit(10) is applied before serialising, so both the result fragment and the
            // nearby broadcast get it.
            filter_query.setLimit(10);
            String query_json = gson_s.toJson(filter_query);


            Bundle bundle_s = new Bundle();
            bundle_s.putString("search_json", query_json);
            bundle_s.putString("search_type", "filter_search");
            bundle_s.putInt("selected_filter_count", selected_filter_count);
            bundle_s.putBoolean("user_location", user_location);

            if (search_title != null && !search_title.isEmpty()) {
                bundle_s.putString("search_title", search_title);
            }

            // With flag_from_cerca true, no ResultSearchFragment is pushed. The home fragment
            // switches to its cerca tab, and 2000 ms later a broadcast carries the query to
            // CercaFragment2. bundle_s and search_title are not used on this path.
            if (flag_from_cerca) {

                // setCurrentPage runs only when the home fragment is found and added; the delayed
                // broadcast is scheduled either way.
                HomeFragment2 panel_fragment = (HomeFragment2) getSupportFragmentManager().findFragmentByTag(HomeFragment2.TAG);

                if (panel_fragment != null && panel_fragment.isAdded()) {

                    panel_fragment.setCurrentPage("cerca");
                }

                final boolean add_target_radius = target_radius_used;

                // The Runnable changes filter_query after query_json was built, so the broadcast
                // JSON differs from it: search_type becomes geographic and sort becomes
                // popularity. The delay does not guarantee that a receiver is registered when the
                // broadcast is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        filter_query.setSearch_type("geographic");

                        if(!filter_query.getSort().equalsIgnoreCase("distance")
                                || !filter_query.getSort().equalsIgnoreCase("popularity")){
                            filter_query.setSort("popularity");
                        }

                        // A circle is added here only when the URI supplied target_radius and none
                        // was attached earlier, which is the case when the original search type
                        // was not geographic.
                        if(filter_query.getTarget_circle()==null && add_target_radius){
                            filter_query.setTarget_circle(target_circle_param);
                        }




                        // CercaFragment2.ACTION_SEARCH_RESULT carries the re-serialised query and
                        // the same selected_filter_count as the other path.
                        Intent broadCastCerca = new Intent(CercaFragment2.ACTION_SEARCH_RESULT);
                        broadCastCerca.putExtra("search_json", gson_s.toJson(filter_query));
                        broadCastCerca.putExtra("selected_filter_count", selected_filter_count);
                        broadCastCerca.setPackage(getPackageName());
                        sendBroadcast(broadCastCerca);
                    }
                }, 2000);


            } else {
                // Normal path: pushes a ResultSearchFragment onto the back stack with the JSON,
                // the active-filter count, the user_location flag and the optional title, so Back
                // returns to the previous screen.
                FragmentManager fragmentManager = getSupportFragmentManager();

                ResultSearchFragment resultSearchFragment = new ResultSearchFragment();
                resultSearchFragment.setArguments(bundle_s);
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_frame, resultSearchFragment, ResultSearchFragment.TAG)
                        .addToBackStack(ResultSearchFragment.TAG)
                        .commitAllowingStateLoss();

                Log.v("param_query", gson_s.toJson(filter_query));
            }


        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the instance registered in onCreate. Without this, the receiver would
        // outlive the destroyed activity and keep calling into it.
        unregisterReceiver(panelReceiver);

    }

    /**
     * Colours the toolbar from the stored environment string: celeste_puro when it matches the
     * address compared here, rojo otherwise. Then set_status_bar_color resets the status bar.
     */
    public void reset_toolbar_environment() {

        Toolbar toolbar_degusta = findViewById(R.id.toolbar_degusta);

        if (toolbar_degusta != null) {
            if (sessionCommonPref.get_environment().equalsIgnoreCase("https://sandbox.tasteguide.example/")) {
                toolbar_degusta.setBackgroundColor(getResources().getColor(R.color.celeste_puro));
            } else {
                toolbar_degusta.setBackgroundColor(getResources().getColor(R.color.rojo));
            }
        }



        set_status_bar_color(0, true);
    }


    /**
     * An inner class, not static, so onReceive can call the activity's methods directly. Each
     * action is tested in its own if statement. A context-registered receiver like this runs
     * onReceive on the main thread, so the fragment transactions here are allowed.
     */
    class PanelReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }

            // Finishes the activity, then ends this app's process.
            if (intent.getAction().equals(ACTION_CLOSE_APP)) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

            }

            // The three refresh actions and ACTION_RESET_COLOR_STATUS each replace content_frame
            // with a new HomeFragment2 without adding to the back stack. This discards the current
            // home state and anything pushed on top of it.
            if (intent.getAction().equals(ACTION_PANEL_REFRESH)) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                HomeFragment2 homeFragment = new HomeFragment2();
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_frame, homeFragment, HomeFragment2.TAG).commitAllowingStateLoss();

            }


            if (intent.getAction().equals(ACTION_TOTAL_REFRESH)) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                HomeFragment2 homeFragment = new HomeFragment2();
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_frame, homeFragment, HomeFragment2.TAG).commitAllowingStateLoss();
            }

            if (intent.getAction().equals(ACTION_TOTAL_REFRESH_D)) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                HomeFragment2 homeFragment = new HomeFragment2();
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_frame, homeFragment, HomeFragment2.TAG).commitAllowingStateLoss();

            }


            // The favourites refresh reaches the profile only through child index 3 of the home
            // fragment, and only when that child is a PerfilFragment.
            if (intent.getAction().equals(ACTION_UPDATE_FAV)) {

                // The cast assumes that whatever is stored under HomeFragment2.TAG is a
                // HomeFragment2. Every replace in this class that uses that tag adds one.
                HomeFragment2 fragment = (HomeFragment2) getSupportFragmentManager().findFragmentByTag(HomeFragment2.TAG);

                if (fragment != null && fragment.isAdded()) {

                    Fragment perfilFragment = null;

                    if (fragment.getChildFragment(3) instanceof PerfilFragment) {
                        perfilFragment = fragment.getChildFragment(3);
                        if (perfilFragment != null) {
                            ((PerfilFragment) perfilFragment).refreshActualUser();
                        }
                    }


                }

            }


            // Reruns init_session, which populate_main_components also calls, after another
            // component has updated the user data.
            if (intent.getAction().equals(ACTION_UPDATED_USER_DATA)) {
                init_session();
            }


            if (intent.getAction().equals(ACTION_GO_PERFIL_TAB)) {

                HomeFragment2 fragment = (HomeFragment2) getSupportFragmentManager().findFragmentByTag(HomeFragment2.TAG);

                if (fragment != null && fragment.isAdded()) {
                    fragment.setCurrentPage("perfil");

                }


            }

            // ACTION_TRIGGER_FIRST_TIME and ACTION_TRIGGER_FIRST_TIME_CHANGE_ENV go straight to
            // trigger_first_dialog_login, skipping the intro and city checks of flujo_login_city.
            if (intent.getAction().equals(ACTION_TRIGGER_FIRST_TIME)) {

                trigger_first_dialog_login();
            }

            if (intent.getAction().equals(ACTION_TRIGGER_FIRST_TIME_CHANGE_ENV)) {

                trigger_first_dialog_login();
            }

            if (intent.getAction().equals(ACTION_TRIGGER_FIRST_TIME_SPLASH)) {
                trigger_first_time_splash();
            }

            // ACTION_FLUJO_INIT_CITY reruns the whole flow, which can open the intro, the city
            // picker or home. ACTION_FLUJO_SAME_CITY rebuilds only when the home fragment is
            // missing.
            if (intent.getAction().equals(ACTION_FLUJO_INIT_CITY)) {
                flujo_login_city();

            }

            if (intent.getAction().equals(ACTION_FLUJO_SAME_CITY)) {
                re_populate_home_if_need();
            }

            // The home fragment is ensured first, then the named shortcut runs with the optional
            // uri_search extra. Without extras, only the first step happens.
            if (intent.getAction().equals(ACTION_AFTER_HOME_ACTION)) {
                re_populate_home_if_need();

                if (intent.getExtras() != null) {
                    String open_after_home_frag = intent.getExtras().getString("open_after_home_frag");
                    String uri_search_s = intent.getExtras().getString("uri_search");

                    handle_open_after_home_frag(open_after_home_frag, uri_search_s);
                }

            }



            // The toolbar and status bar are reset before the home fragment is rebuilt.
            if (intent.getAction().equals(ACTION_RESET_COLOR_STATUS)) {
                reset_toolbar_environment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                HomeFragment2 homeFragment = new HomeFragment2();
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_frame, homeFragment, HomeFragment2.TAG).commitAllowingStateLoss();
            }

            // message and string_id default to empty strings, so a broadcast without extras shows
            // an empty plain toast.
            if (intent.getAction().equals(SHOW_NOTIFICATION_TOAST)) {

                String message = "";
                String param = "";

                if (intent.getExtras() != null)
                    message = intent.getExtras().getString("message", "");

                if (intent.getExtras() != null)
                    param = intent.getExtras().getString("string_id", "");


                // string_id upload_photo_point, in any letter case, selects the photo-points
                // toast; any other id, including none, gets the plain toast.
                if (param.equalsIgnoreCase("upload_photo_point")) {
                    UtilsDegusta.showToastPhotoPoints(HomeActivity2.this, message);
                }else{
                    UtilsDegusta.showToast(HomeActivity2.this, message);
                }

            }


            // Ends the placeholder that onCreate starts when show_shimmer is set. The broadcast is
            // handled the same way whether or not the placeholder was started.
            if (intent.getAction().equals(ACTION_HIDE_SHIMMER)) {
                hide_shimmer_effect();

            }


        }

    }


}
