/*
 * Shows the points screen: the signed-in user's level, points and stars, point totals per country,
 * the level tables of two categories, the actions that earn points, and a level progress bar.
 * onCreate reads the intent flags, binds views, and fixes the city id and user key used for
 * caching, then starts PointsSystemTask. That task returns a cached PointSystem or fetches one
 * through ApiDegustaPrivate, and on the main thread hands the parsed object to populate_points.
 * populate_points builds rows and collects every level's point threshold; with more than eight
 * thresholds calcular_barra_progreso draws the segmented bar, otherwise an older seven-step bar is
 * filled. Tap counters on two level rows share fields, so a set sequence of taps reaches
 * change_environment, directly or after LogoutUserTask ends the session.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.PointSystem;
import com.melbenia.degusta.android.services.UpdateCityDataService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PointSystemActivity extends DegustaBaseActivity {
    /**
     * Spinner shown by PointsSystemTask from onPreExecute until onPostExecute.
     */
    ProgressBar loading;
    /**
     * Assigned only in the logged-in branch of populate_points; calcular_barra_progreso recolours
     * it, so it must run after that assignment.
     */
    TextView tw_lvl_name_show;
    /**
     * These holders are toggled in pairs: the segmented bar layout is shown or the older layout is
     * shown, never both.
     */
    View total_points_holder, old_section_progress_holder, holder_progress_division, old_holder_progress_division, section_login;
    /**
     * Filled from the "user_call" extra; it only selects the action bar title.
     */
    boolean is_user_call;
    /**
     * Counts taps on the level-7 row of the foodie category; the shown code never resets it.
     */
    int count_click_fase1 = 0;
    /**
     * Counts every tap on the level-3 row of the diners category, armed or not, and is never
     * reset.
     */
    int count_click_fase2 = 0;
    /**
     * True only right after the seventh tap on the level-7 row; any later tap there sets it false
     * again.
     */
    boolean environment_fase1 = false;
    /**
     * From the "show_login_btn" extra; the login section appears only when this is true and no
     * user is logged in.
     */
    boolean show_login_btn = false;
    /**
     * City id from the city session, or 0 when there is no city; it is part of the points cache
     * key.
     */
    int id_ciudad;
    /**
     * The user's id_user_multi as text, or empty for guests, so guests and each user get separate
     * cache entries.
     */
    String cache_user_string;
    LayoutInflater inflater;
    /**
     * Receives one inflated row per country when the response lists more than one country.
     */
    LinearLayout holder_points_country;
    TextView tw_title_points_country;
    SessionManager sessionDg;
    /**
     * Shared by both bar layouts; its maximum and colours are set by whichever path runs.
     */
    RoundCornerProgressBar roundCornerProgressBar;
    TextView tw_title_foodies;
    TextView btn_registrate;
    /**
     * Maps the colour names in level_stars to colour resources; names not in the map leave a row's
     * point text in its layout colour.
     */
    HashMap<String, Integer> color_niveles = new HashMap<>();

    /**
     * Sets up the screen and starts the load. Order matters: the session is read before the cache
     * key is built, the city id is fixed before the task captures it, and color_niveles is filled
     * before populate_points can run, since onPostExecute only runs after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_system);
        baseCreate(savedInstanceState, "PointSystemActivity");

        // Both flags stay false when the activity is started without extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            is_user_call = extras.getBoolean("user_call", false);
            show_login_btn = extras.getBoolean("show_login_btn", false);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(""); //Set actionbar with no title by default
        }
        // Action bar title depends only on the user_call extra.
        if (is_user_call) {
            setActionbarTitle("Progreso del perfil");
        } else {
            setActionbarTitle("Puntos");
        }
        alignTitleStart();

        activeDisplayBack();

        loading = findViewById(R.id.firstTimeLoading);
        total_points_holder = findViewById(R.id.total_points_holder);
        holder_points_country = findViewById(R.id.holder_points_country);
        tw_title_points_country = findViewById(R.id.tw_title_points_country);
        roundCornerProgressBar = findViewById(R.id.round_progress_bar);
        tw_title_foodies = findViewById(R.id.tw_title_foodies);
        old_section_progress_holder = findViewById(R.id.old_section_progress_holder);
        old_holder_progress_division = findViewById(R.id.old_holder_progress_division);
        holder_progress_division = findViewById(R.id.holder_progress_division);
        section_login = findViewById(R.id.section_login);
        btn_registrate = findViewById(R.id.btn_registrate);

        // init_session runs before getSessionDg reads the user session below.
        init_session();

        sessionDg = getSessionDg();
        cache_user_string = "";
        if (sessionDg.isLoggedIn()) {
            // Empty string prefix forces string concatenation of the numeric id.
            cache_user_string = "" + sessionDg.getUserInstance().getUser_data().getId_user_multi();
        }

        inflater = getLayoutInflater();

        // login_city runs before getSessionCiudad is read for the city id.
        login_city();

        // A missing city session or city instance falls back to id 0, which still yields a valid
        // cache key.
        if (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null) {
            id_ciudad = getSessionCiudad().getCiudadInstance().getId();
        } else {
            id_ciudad = 0;
        }

        set_enviroment_banner();

        // Sends the analytics screen event on a separate thread so onCreate is not held up.
        screen_point_system();

        color_niveles.put("gray", R.color.grissuperclaro);
        color_niveles.put("blue", R.color.azul_dg);
        color_niveles.put("red", R.color.rojo);
        color_niveles.put("golden", R.color.progress_degustador);

        // Guests opened with show_login_btn see a register button; everyone else has the section
        // removed from layout with GONE.
        if (show_login_btn && !sessionDg.isLoggedIn()) {
            section_login.setVisibility(View.VISIBLE);
            btn_registrate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets arguments telling it where the login came from and how to
                    // behave on close.
                    DialogFragment mainLoginFragment = new MainLoginDialog();
                    Bundle args = new Bundle();
                    args.putBoolean("af_close_show_home", true);
                    args.putString("login.action", "degusta.pointsystem");
                    mainLoginFragment.setArguments(args);
                    // commitAllowingStateLoss lets the dialog be added even if the activity state
                    // was already saved, accepting that it may not be restored.
                    getSupportFragmentManager().beginTransaction().add(mainLoginFragment, "dialog_main_login").commitAllowingStateLoss();
                }
            });
        } else {
            section_login.setVisibility(View.GONE);
        }

        // The string argument is not read by doInBackground.
        new PointsSystemTask().execute("");
    }

    /**
     * Re-reads the city session on a worker thread and, only when a city is logged in, sends a
     * "Sistema Puntos" screen event with the city's name, external and internal ids and the
     * country's name and id as properties.
     */
    public void screen_point_system() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();

                if (getSessionCiudad().isLoggedIn()) {
                    Analytics.with(PointSystemActivity.this).screen("", "Sistema Puntos",
                            new Properties()
                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                    );
                }
            }
        });
        thread.start();
    }

    /**
     * Shows the debug banner with version code, version name, device and environment only when the
     * stored environment equals the literal below, compared case-insensitively; any other value
     * hides it. Layouts without the banner view are skipped by the null check.
     */
    public void set_enviroment_banner() {
        SessionCommonPref sessionCommonPref = new SessionCommonPref(getApplicationContext());
        View banner_environment = findViewById(R.id.debug_banner);
        if (banner_environment != null) {
            if (sessionCommonPref.get_environment().equalsIgnoreCase("https://sandbox.foodguide.example/")) {
                TextView tw_version_code = banner_environment.findViewById(R.id.tw_version_code);
                TextView tw_version_name = banner_environment.findViewById(R.id.tw_version_name);
                TextView tw_device_name = banner_environment.findViewById(R.id.tw_device_name);
                TextView tw_environment = banner_environment.findViewById(R.id.tw_environment);

                tw_version_code.setText("Version Code: " + UtilsDegusta.getVersionCode(PointSystemActivity.this));
                tw_version_name.setText("Version name: " + UtilsDegusta.getVersionName(PointSystemActivity.this));
                tw_device_name.setText("Device name: " + UtilsDegusta.getDeviceString());
                tw_environment.setText("Environment: https://sandbox.foodguide.example/");

                banner_environment.setVisibility(View.VISIBLE);
            } else {
                banner_environment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the point system off the main thread. doInBackground prefers an unexpired cache entry
     * and otherwise calls the API; onPostExecute saves fresh data, re-caches it with a two-minute
     * expiry and renders it. The fields carry state between the two phases.
     */
    public class PointsSystemTask extends AsyncTask<String, Integer, String> {
        /**
         * Used both to turn a cached object back into JSON and to parse the JSON in onPostExecute.
         */
        Gson gson = new Gson();
        /**
         * Created in doInBackground; onPostExecute reads its request code, so only results that
         * passed through it are rendered.
         */
        ApiDegustaPrivate apiRequest;
        String key_cache_point_system;
        /**
         * Set when the result came from cache; it lets onPostExecute render without a 200 code and
         * skips writing the cache again.
         */
        boolean cached_point_system = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the activity is gone or the request returns nothing, and
            // onPostExecute then does nothing.
            String respuesta = null;

            // actual_activity comes from the base activity; when it is null no request is made.
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(PointSystemActivity.this);

                // Key is prefix, city id and user id joined by underscores: city 12 and user 345
                // give "<prefix>_12_345", a guest in city 12 gives "<prefix>_12_".
                key_cache_point_system = CacheKeys.POINT_SYSTEM_CACHE + "_" + id_ciudad + "_" + cache_user_string;
                try {
                    // Any exception from the cache read, like the deliberate throw below, ends in
                    // the catch, which falls back to the network.
                    PointSystem response = Reservoir.get(key_cache_point_system, PointSystem.class);
                    if (response != null && !CacheKeys.is_expire(response.getExpire_time())) {
                        respuesta = gson.toJson(response);
                        cached_point_system = true;
                    } else {
                        // A null or expired entry is deleted first, then the throw reuses the
                        // network path in the catch.
                        Reservoir.delete(key_cache_point_system);
                        throw new Exception();
                    }
                } catch (Exception e) {
                    // The request is told whether a user is logged in.
                    JSONObject json1 = apiRequest.get_point_system(sessionDg.isLoggedIn());
                    if (json1 != null) {
                        respuesta = json1.toString();
                    }
                }
            }

            return respuesta;
        }

        @Override
        protected void onPostExecute(String point_system) {
            super.onPostExecute(point_system);
            loading.setVisibility(View.GONE);

            if (point_system != null) {
                Log.v("r_spoints", point_system);
                // Only a fresh response with code 200 is saved to the shared preferences.
                if (apiRequest.getRequest_code() == 200) {
                    sessionCommonPref.set_points_system(point_system);
                }

                // Cached results are rendered whatever the request code is; fresh ones only on
                // 200.
                if (apiRequest.getRequest_code() == 200 || cached_point_system) {
                    try {
                        PointSystem response_points = gson.fromJson(point_system, PointSystem.class);
                        // Fresh data is stamped to expire two minutes from now before caching; a
                        // failed cache write is only printed and rendering goes on.
                        if (!cached_point_system) {
                            try {
                                response_points.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                Reservoir.put(key_cache_point_system, response_points);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        populate_points(response_points);
                    } catch (IllegalArgumentException | JsonParseException e) {
                        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                        firebaseCrashlytics.recordException(e);
                        firebaseCrashlytics.setCustomKey("error_parse", point_system);
                    }
                }
            }
        }
    }

    /**
     * Fills the screen from one PointSystem. Each list section inflates rows and appends them, and
     * lvl_foodie gathers thresholds from the diners levels first, then the foodie levels, in
     * response order. The progress section is inside the categories check, so a response without
     * categories shows only the user block, the country list and the total holder.
     */
    public void populate_points(PointSystem point_system) {
        if (point_system == null) {
            return;
        }


        // Thresholds in display order; its size picks the bar layout and its indexes feed
        // calcular_barra_progreso.
        List<Integer> lvl_foodie = new ArrayList<>();

        Drawable lvl_badge;

        View holder_foodi_status = findViewById(R.id.holder_user_progress);
        // Without the user progress holder in the layout nothing is drawn, not even the total
        // holder.
        if (holder_foodi_status == null) {
            return;

        }
        // The user block is filled only for a logged-in user with user data; otherwise it is
        // hidden.
        if (sessionDg.isLoggedIn() && sessionDg.getUserInstance().getUser_data() != null) {
            tw_lvl_name_show = (TextView) findViewById(R.id.tw_lvl_name_show);
            TextView tw_total_points = (TextView) findViewById(R.id.tw_total_points);
            TextView tw_next_lvl = (TextView) findViewById(R.id.tw_next_lvl);
            TextView tw_display_name = (TextView) findViewById(R.id.tw_display_name);
            RoundedImageView riv_user_pic = (RoundedImageView) findViewById(R.id.riv_user_pic);
            ImageView iw_lvl_badge = (ImageView) findViewById(R.id.iw_lvl_badge);
            RatingBar rating_bar_n = (RatingBar) findViewById(R.id.perfil_rating_bar_lvl_n);
            RatingBar rating_bar_f = (RatingBar) findViewById(R.id.perfil_rating_bar_lvl_f);
            RatingBar rating_bar_d = (RatingBar) findViewById(R.id.perfil_rating_bar_lvl_d);
            RatingBar rating_bar_d_pro = (RatingBar) findViewById(R.id.perfil_rating_bar_lvl_d_pro);

            // Only the first user_points entry is shown.
            if (point_system.getUser_points() != null) {
                if (point_system.getUser_points()[0] != null) {
                    tw_lvl_name_show.setText(point_system.getUser_points()[0].getLevel_name_show());
                    tw_total_points.setText(String.format("%s puntos", point_system.getUser_points()[0].getPoints()));
                    // Html.fromHtml renders the remaining points in bold ahead of the sentence.
                    tw_next_lvl.setText(Html.fromHtml("<b>" + point_system.getUser_points()[0].getRemaining_points_to_next_level() + "</b> puntos restantes para llegar al pr\u00f3ximo nivel"));

                    tw_display_name.setText(sessionDg.getUserInstance().getUser_data().getDisplay_name());

                    // When next level equals the current level there is nothing left to reach;
                    // INVISIBLE hides the text but keeps its space.
                    if (point_system.getUser_points()[0].getLevel() == point_system.getUser_points()[0].getNext_level()) {
                        tw_next_lvl.setVisibility(View.INVISIBLE);
                    } else {
                        tw_next_lvl.setVisibility(View.VISIBLE);
                    }

                    PicassoCache.getPicassoInstance(this).load(sessionDg.getUserInstance().getUser_data().getPicture_url()).into(riv_user_pic);
                }
            }

            // Badge choice by session level: 1 to 4 hide the badge, 5 to 7 get the foodie badge, 8
            // the degustador badge, 9, 10 and 11 their own badges, and 12 or more the d_12 badge.
            // Level 6 shows the foodie badge; level 13 shows d_12.
            if (sessionDg.getUserInstance().getUser_data().getLevel() > 4) {
                lvl_badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_foodie);
                if (sessionDg.getUserInstance().getUser_data().getLevel() == 8) {
                    lvl_badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_degustador);
                }
                if (sessionDg.getUserInstance().getUser_data().getLevel() == 9) {
                    lvl_badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_d_9);
                }
                if (sessionDg.getUserInstance().getUser_data().getLevel() == 10) {
                    lvl_badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_d_10);
                }
                if (sessionDg.getUserInstance().getUser_data().getLevel() == 11) {
                    lvl_badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_d_11);
                }
                if (sessionDg.getUserInstance().getUser_data().getLevel() > 11) {
                    lvl_badge = AppCompatResources.getDrawable(this, R.drawable.ic_svg_badge_d_12);
                }
                iw_lvl_badge.setImageDrawable(lvl_badge);
                iw_lvl_badge.setVisibility(View.VISIBLE);
            } else {
                iw_lvl_badge.setVisibility(View.GONE);
            }


            // Exactly one of the four star bars is shown: up to 4 uses n, 5 to 7 f, 8 d, above 8
            // d_pro. Each takes its rating from the session level's star count.
            if (sessionDg.getUserInstance().getUser_data().getLevel() <= 4) {
                rating_bar_n.setRating(sessionDg.getUserInstance().getUser_data().getLevel_stars().getNum());
                rating_bar_n.setVisibility(View.VISIBLE);
                rating_bar_f.setVisibility(View.GONE);
                rating_bar_d.setVisibility(View.GONE);
                rating_bar_d_pro.setVisibility(View.GONE);
            } else if (sessionDg.getUserInstance().getUser_data().getLevel() <= 7) {
                rating_bar_f.setRating(sessionDg.getUserInstance().getUser_data().getLevel_stars().getNum());
                rating_bar_n.setVisibility(View.GONE);
                rating_bar_f.setVisibility(View.VISIBLE);
                rating_bar_d.setVisibility(View.GONE);
                rating_bar_d_pro.setVisibility(View.GONE);
            } else if (sessionDg.getUserInstance().getUser_data().getLevel() == 8) {
                rating_bar_d.setRating(sessionDg.getUserInstance().getUser_data().getLevel_stars().getNum());
                rating_bar_n.setVisibility(View.GONE);
                rating_bar_f.setVisibility(View.GONE);
                rating_bar_d.setVisibility(View.VISIBLE);
                rating_bar_d_pro.setVisibility(View.GONE);
            } else if (sessionDg.getUserInstance().getUser_data().getLevel() > 8) {
                rating_bar_d_pro.setRating(sessionDg.getUserInstance().getUser_data().getLevel_stars().getNum());
                rating_bar_n.setVisibility(View.GONE);
                rating_bar_f.setVisibility(View.GONE);
                rating_bar_d.setVisibility(View.GONE);
                rating_bar_d_pro.setVisibility(View.VISIBLE);
            } else {
                rating_bar_n.setRating(sessionDg.getUserInstance().getUser_data().getLevel_stars().getNum());
                rating_bar_n.setVisibility(View.VISIBLE);
                rating_bar_f.setVisibility(View.GONE);
                rating_bar_d.setVisibility(View.GONE);
                rating_bar_d_pro.setVisibility(View.GONE);
            }

            holder_foodi_status.setVisibility(View.VISIBLE);
        } else {
            holder_foodi_status.setVisibility(View.GONE);
        }

        // The country list appears only with two or more entries; one country or none hides both
        // the list and its title.
        if (point_system.getUser_points_by_country() != null && point_system.getUser_points_by_country().length > 1) {
            for (int i = 0; i < point_system.getUser_points_by_country().length; i++) {
                PointSystem.UserPointCountry country_points = point_system.getUser_points_by_country()[i];

                // Inflating with attachToRoot false gives the row the parent's layout params;
                // addView below attaches it.
                View points_holder = inflater.inflate(R.layout.layout_point_country, holder_points_country, false);

                TextView tw_local_points = (TextView) points_holder.findViewById(R.id.tw_local_points);
                TextView tw_city_name = (TextView) points_holder.findViewById(R.id.tw_city_name);
                ImageView iw_city_flag = (ImageView) points_holder.findViewById(R.id.iw_city_flag);

                tw_local_points.setText(country_points.getLocal_points() + " puntos");
                tw_city_name.setText(country_points.getCountry_name());

                // A positive value is a flag drawable for the country; otherwise the flag view is
                // hidden.
                int bandera = UtilsDegusta.get_bandera_resource(country_points.getId_country());
                if (bandera > 0) {
                    iw_city_flag.setImageBitmap(BitmapFactory.decodeResource(getResources(), bandera));
                } else {
                    iw_city_flag.setImageBitmap(null);
                    iw_city_flag.setVisibility(View.GONE);
                }

                holder_points_country.addView(points_holder);
            }
        } else {
            holder_points_country.setVisibility(View.GONE);
            tw_title_points_country.setVisibility(View.GONE);

        }

        // The diners table, foodie table, how-to list and progress bar all sit under this check.
        if (point_system.getCategories() != null) {
            if (point_system.getCategories().getDiners() != null) {
                LinearLayout holder_diners = (LinearLayout) findViewById(R.id.holder_diners);
                TextView tw_title_diners = (TextView) findViewById(R.id.tw_diners_title);
                tw_title_diners.setText(point_system.getCategories().getDiners().getTitle());

                // One row per diners level, showing name, threshold and level number.
                if (point_system.getCategories().getDiners().getLevels() != null && point_system.getCategories().getDiners().getLevels().length > 0) {
                    PointSystem.PointCategory.PointLvl[] points_lvls = point_system.getCategories().getDiners().getLevels();

                    for (int i = 0; i < points_lvls.length; i++) {
                        View points_row = inflater.inflate(R.layout.layout_lvl_system_row, holder_diners, false);

                        // Diners thresholds enter lvl_foodie before foodie thresholds.
                        lvl_foodie.add(points_lvls[i].getPoints());

                        TextView tw_lvl_name = (TextView) points_row.findViewById(R.id.tw_lvl_name);
                        TextView tw_lvl_puntos = (TextView) points_row.findViewById(R.id.tw_lvl_puntos);
                        TextView tw_lvl_nivel = (TextView) points_row.findViewById(R.id.tw_lvl_nivel);

                        tw_lvl_name.setText(points_lvls[i].getLevel_name());
                        // Colour applies only when level_stars exists and its colour name is in
                        // color_niveles.
                        if (points_lvls[i].getLevel_stars() != null && color_niveles.get(points_lvls[i].getLevel_stars().getColor()) != null) {
                            tw_lvl_puntos.setTextColor(ContextCompat.getColor(this, color_niveles.get(points_lvls[i].getLevel_stars().getColor())));

                        }

                        tw_lvl_puntos.setText("" + points_lvls[i].getPoints());
                        tw_lvl_nivel.setText("" + points_lvls[i].getLevel());

                        // Second step of the tap sequence on the diners level-3 row, with its
                        // click sound muted.
                        if (points_lvls[i].getLevel() == 3) {
                            // Hidden gesture: once armed, the third tap here logs out and switches environment
                            points_row.setSoundEffectsEnabled(false);
                            points_row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    count_click_fase2++;
                                    // Needs the row's third tap ever while armed. Seven taps on
                                    // the foodie level-7 row, then three here, triggers it; a
                                    // fourth tap here never does, because the counter is not
                                    // reset.
                                    if (environment_fase1 && count_click_fase2 == 3) {
                                        // Session state is re-read before choosing the path.
                                        login_city();
                                        init_session();
                                        if (getSessionDg().isLoggedIn()) {
                                            // A logged-in user is logged out on the server, and
                                            // change_environment runs only after that call
                                            // succeeds; the local logout happens at once.
                                            new LogoutUserTask(getSessionDg().getUserInstance().getId_session()).execute("");
                                            getSessionDg().logoutInApp();
                                        } else {
                                            // Guests switch straight away.
                                            change_environment();
                                        }
                                    }
                                }
                            });
                        }

                        holder_diners.addView(points_row);
                    }
                }
            }
            // Foodie levels are built exactly like the diners rows and add their thresholds after
            // them.
            if (point_system.getCategories().getFoodie_members() != null) {
                LinearLayout holder_foodie = (LinearLayout) findViewById(R.id.holder_foodie);
                TextView tw_title_foodies = (TextView) findViewById(R.id.tw_title_foodies);
                tw_title_foodies.setText(point_system.getCategories().getFoodie_members().getTitle());

                if (point_system.getCategories().getFoodie_members().getLevels() != null && point_system.getCategories().getFoodie_members().getLevels().length > 0) {
                    PointSystem.PointCategory.PointLvl[] points_lvls = point_system.getCategories().getFoodie_members().getLevels();

                    for (int i = 0; i < points_lvls.length; i++) {
                        View points_row = inflater.inflate(R.layout.layout_lvl_system_row, holder_foodie, false);

                        lvl_foodie.add(points_lvls[i].getPoints());

                        TextView tw_lvl_name = (TextView) points_row.findViewById(R.id.tw_lvl_name);
                        TextView tw_lvl_puntos = (TextView) points_row.findViewById(R.id.tw_lvl_puntos);
                        TextView tw_lvl_nivel = (TextView) points_row.findViewById(R.id.tw_lvl_nivel);

                        tw_lvl_name.setText(points_lvls[i].getLevel_name());
                        if (points_lvls[i].getLevel_stars() != null && color_niveles.get(points_lvls[i].getLevel_stars().getColor()) != null) {
                            tw_lvl_puntos.setTextColor(ContextCompat.getColor(this, color_niveles.get(points_lvls[i].getLevel_stars().getColor())));

                        }

                        tw_lvl_puntos.setText("" + points_lvls[i].getPoints());
                        tw_lvl_nivel.setText("" + points_lvls[i].getLevel());

                        // First step of the tap sequence on the foodie level-7 row, with its click
                        // sound muted.
                        if (points_lvls[i].getLevel() == 7) {
                            // Hidden gesture: exactly seven taps here arm the environment switch
                            points_row.setSoundEffectsEnabled(false);
                            points_row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    count_click_fase1++;
                                    // Only the seventh tap arms the switch; taps one to six and
                                    // the eighth onward leave it false.
                                    if (count_click_fase1 == 7) {
                                        environment_fase1 = true;
                                    } else {
                                        environment_fase1 = false;
                                    }

                                }
                            });
                        }

                        holder_foodie.addView(points_row);
                    }
                }
            }
            // Builds one row per action, except three action ids that fill fixed sections
            // elsewhere on the screen.
            if (point_system.getHow_to_get_points() != null) {
                LinearLayout how_to_points = (LinearLayout) findViewById(R.id.how_to_points);
                TextView tw_title_how_points = (TextView) findViewById(R.id.tw_title_how_points);

                tw_title_how_points.setText(point_system.getHow_to_get_points().getTitle());

                if (point_system.getHow_to_get_points().getActions() != null && point_system.getHow_to_get_points().getActions().length > 0) {
                    PointSystem.HowPoints.ActionP[] actions_points = point_system.getHow_to_get_points().getActions();


                    for (int i = 0; i < actions_points.length; i++) {
                        String id_action = actions_points[i].getId_action();

                        // "votos_aprobados", "reservas" and "fotos2014" are matched
                        // case-insensitively and skip the generic list.
                        if (!id_action.equalsIgnoreCase("votos_aprobados") && !id_action.equalsIgnoreCase("reservas") && !id_action.equalsIgnoreCase("fotos2014")) {
                            View points_row = inflater.inflate(R.layout.layout_lvl_system_how_row, how_to_points, false);

                            TextView tw_action_name = (TextView) points_row.findViewById(R.id.tw_action_name);
                            TextView tw_lvl_puntos = (TextView) points_row.findViewById(R.id.tw_lvl_puntos);

                            Log.v("id_action", actions_points[i].getId_action());

                            tw_action_name.setText(actions_points[i].getAction());
                            // Plural suffix only above 1: 5 gives "+5pts", while 1 or 0 give
                            // "+1pt" and "+0pt".
                            if (actions_points[i].getPoints() > 1) {
                                tw_lvl_puntos.setText("+" + actions_points[i].getPoints() + "pts");
                            } else {
                                tw_lvl_puntos.setText("+" + actions_points[i].getPoints() + "pt");
                            }

                            how_to_points.addView(points_row);
                        } else {
                            // Each fixed section stays hidden unless its action appears in the
                            // response.
                            if (id_action.equalsIgnoreCase("reservas")) {
                                View holder_generate_reservation = findViewById(R.id.holder_generate_reservation);

                                TextView tw_generate_reservation = (TextView) findViewById(R.id.tw_generate_reservation);
                                if (actions_points[i].getPoints() > 1) {
                                    tw_generate_reservation.setText("+" + actions_points[i].getPoints() + "pts");
                                } else {
                                    tw_generate_reservation.setText("+" + actions_points[i].getPoints() + "pt");
                                }

                                holder_generate_reservation.setVisibility(View.VISIBLE);
                            }
                            if (id_action.equalsIgnoreCase("votos_aprobados")) {
                                View holder_generate_reviews = findViewById(R.id.holder_generate_reviews);

                                TextView tw_generate_reviews = (TextView) findViewById(R.id.tw_generate_reviews);
                                if (actions_points[i].getPoints() > 1) {
                                    tw_generate_reviews.setText("+" + actions_points[i].getPoints() + "pts");
                                } else {
                                    tw_generate_reviews.setText("+" + actions_points[i].getPoints() + "pt");
                                }

                                holder_generate_reviews.setVisibility(View.VISIBLE);
                            }
                            if (id_action.equalsIgnoreCase("fotos2014")) {
                                View holder_generate_photo = findViewById(R.id.holder_generate_photo);

                                TextView tw_generate_photo = (TextView) findViewById(R.id.tw_generate_photo);
                                if (actions_points[i].getPoints() > 1) {
                                    tw_generate_photo.setText("+" + actions_points[i].getPoints() + "pts");
                                } else {
                                    tw_generate_photo.setText("+" + actions_points[i].getPoints() + "pt");
                                }

                                holder_generate_photo.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // The bar needs a logged-in user and at least one threshold.
            if (sessionDg.isLoggedIn() && lvl_foodie.size() > 0) {
                // More than eight thresholds use the segmented bar; eight or fewer use the older
                // one.
                if (lvl_foodie.size() > 8) {
                    holder_progress_division.setVisibility(View.VISIBLE);
                    old_section_progress_holder.setVisibility(View.GONE);
                    old_holder_progress_division.setVisibility(View.GONE);

                    calcular_barra_progreso(lvl_foodie);
                } else {
                    holder_progress_division.setVisibility(View.GONE);
                    old_section_progress_holder.setVisibility(View.VISIBLE);
                    old_holder_progress_division.setVisibility(View.VISIBLE);

                    roundCornerProgressBar.setRadius(4);
                    roundCornerProgressBar.setProgressColor(Color.parseColor("#305384"));
                    // Older bar spans 7 steps, one per level.
                    roundCornerProgressBar.setMax(7);
                    // Level 3 with 40 percent progress gives 2 plus 0.4, so the bar fills to 2.4
                    // of 7.
                    double real_progress = sessionDg.getUserInstance().getUser_data().getLevel() - 1;
                    double porcentaje_adquirido = (double) sessionDg.getUserInstance().getUser_data().getCurrent_level_progress() / 100;

                    double next_percent_relativo = real_progress + porcentaje_adquirido;

                    Log.v("point_system", next_percent_relativo + "");
                    Log.v("real_progress", real_progress + "");
                    Log.v("porcentaje_adquirido", porcentaje_adquirido + "");

                    // Anything at or past 7 is drawn as a full bar.
                    if (next_percent_relativo >= 7) {
                        roundCornerProgressBar.setProgress(7);
                    } else {
                        roundCornerProgressBar.setProgress((float) next_percent_relativo);
                    }

                    roundCornerProgressBar.setVisibility(View.VISIBLE);

                    // Threshold labels are filled by position; this branch has at most eight, one
                    // per label.
                    Iterator<Integer> iterator = lvl_foodie.iterator();
                    int x = 0;
                    while (iterator.hasNext()) {
                        int foodie_points = iterator.next();
                        switch (++x) {
                            case 1:
                                TextView lvl_f_point_1 = (TextView) findViewById(R.id.tw_old_lvl_point_1);
                                lvl_f_point_1.setText("" + foodie_points);
                                break;
                            case 2:
                                TextView lvl_f_point_2 = (TextView) findViewById(R.id.tw_old_lvl_point_2);
                                lvl_f_point_2.setText("" + foodie_points);
                                break;
                            case 3:
                                TextView lvl_f_point_3 = (TextView) findViewById(R.id.tw_old_lvl_point_3);
                                lvl_f_point_3.setText("" + foodie_points);
                                break;
                            case 4:
                                TextView lvl_f_point_4 = (TextView) findViewById(R.id.tw_old_lvl_point_4);
                                lvl_f_point_4.setText("" + foodie_points);
                                break;
                            case 5:
                                TextView lvl_f_point_5 = (TextView) findViewById(R.id.tw_old_lvl_point_5);
                                lvl_f_point_5.setText("" + foodie_points);
                                break;
                            case 6:
                                TextView lvl_f_point_6 = (TextView) findViewById(R.id.tw_old_lvl_point_6);
                                lvl_f_point_6.setText("" + foodie_points);
                                break;
                            case 7:
                                TextView lvl_f_point_7 = (TextView) findViewById(R.id.tw_old_lvl_point_7);
                                lvl_f_point_7.setText("" + foodie_points);
                                break;
                            case 8:
                                TextView lvl_f_point_8 = (TextView) findViewById(R.id.tw_old_lvl_point_8);
                                lvl_f_point_8.setText("" + foodie_points);
                                break;
                        }
                    }
                }
            }
        }
        // Shown whatever the response contained, once the holder check above has passed.
        total_points_holder.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the segmented bar for the user's tier. Levels 1 to 4 use threshold indexes 0 to 4, 5
     * to 8 use 4 to 8, and 9 and up use 8 to 11 with the fifth label hidden. Progress is level
     * minus one plus the fraction, minus the tier's start index. It also recolours
     * tw_lvl_name_show, so populate_points must have assigned it first.
     */
    public void calcular_barra_progreso(List<Integer> lvl_foodie) {
        int current_lvl = sessionDg.getUserInstance().getUser_data().getLevel();
        int points_user = sessionDg.getUserInstance().getUser_data().getPoints();
        // Level 6 at 50 percent gives 5 plus 0.5 = 5.5; the middle tier subtracts 4, so the bar
        // shows 1.5 of 4 segments.
        double real_progress = current_lvl - 1;
        double porcentaje_adquirido = (double) sessionDg.getUserInstance().getUser_data().getCurrent_level_progress() / 100;

        double next_percent_relativo = real_progress + porcentaje_adquirido;
        // Keeps the value before the tier offset for the cap check at the end.
        double next_percent_relativo_aux = next_percent_relativo;

        TextView lvl_point_1 = (TextView) findViewById(R.id.tw_lvl_point_1);
        TextView lvl_point_2 = (TextView) findViewById(R.id.tw_lvl_point_2);
        TextView lvl_point_3 = (TextView) findViewById(R.id.tw_lvl_point_3);
        TextView lvl_point_4 = (TextView) findViewById(R.id.tw_lvl_point_4);
        TextView lvl_point_5 = (TextView) findViewById(R.id.tw_lvl_point_5);

        Drawable small_circle_gray = ContextCompat.getDrawable(this, R.drawable.small_circle_gray);
        small_circle_gray = ContextCompat.getDrawable(this, R.drawable.small_circle_gray);
        Drawable current_lvl_circle = null;

        // Inclusive range of lvl_foodie indexes shown as labels; 0 to 4 gives five labels.
        int posicion_lvl_inicial = 0;
        int posicion_lvl_final = 4;
        // Each tier has its own circle, bar colour and level name colour; level 8 is styled apart
        // from 5 to 7.
        if (current_lvl <= 4) {
            current_lvl_circle = ContextCompat.getDrawable(this, R.drawable.small_circle_salmon);
            roundCornerProgressBar.setProgressColor(Color.parseColor("#ff6f6f"));
            tw_lvl_name_show.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
            lvl_point_5.setVisibility(View.VISIBLE);
        } else if (current_lvl <= 8) {
            posicion_lvl_inicial = 4;
            posicion_lvl_final = 8;

            next_percent_relativo = next_percent_relativo - 4;

            if (current_lvl == 8) {
                current_lvl_circle = ContextCompat.getDrawable(this, R.drawable.small_circle_red);
                roundCornerProgressBar.setProgressColor(Color.parseColor("#c12a27"));
                tw_lvl_name_show.setTextColor(ContextCompat.getColor(this, R.color.rojo));
            } else {
                current_lvl_circle = ContextCompat.getDrawable(this, R.drawable.small_circle_blue);
                roundCornerProgressBar.setProgressColor(Color.parseColor("#2a7de1"));
                tw_lvl_name_show.setTextColor(ContextCompat.getColor(this, R.color.foodieblue));
            }

            lvl_point_5.setVisibility(View.VISIBLE);
        } else {
            // Top tier covers three segments, so four labels are used and the fifth is removed
            // with GONE.
            posicion_lvl_inicial = 8;
            posicion_lvl_final = 11;

            next_percent_relativo = next_percent_relativo - 8;

            current_lvl_circle = ContextCompat.getDrawable(this, R.drawable.small_circle_gold);
            roundCornerProgressBar.setProgressColor(Color.parseColor("#fdb61b"));
            tw_lvl_name_show.setTextColor(ContextCompat.getColor(this, R.color.progress_degustador));

            lvl_point_5.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams margin_1 = (LinearLayout.LayoutParams) lvl_point_2.getLayoutParams();
        LinearLayout.LayoutParams margin_2 = (LinearLayout.LayoutParams) lvl_point_3.getLayoutParams();
        LinearLayout.LayoutParams margin_3 = (LinearLayout.LayoutParams) lvl_point_4.getLayoutParams();
        LinearLayout.LayoutParams margin_4 = (LinearLayout.LayoutParams) lvl_point_5.getLayoutParams();

        // Label spacing in dp per tier, set both as left margin and as start margin. The top tier
        // leaves the fifth label's params untouched because it is hidden.
        if (posicion_lvl_final > 8) {
            margin_1.setMargins((int) UtilsDegusta.convertDpToPixel(80, PointSystemActivity.this), 0, 0, 0);
            margin_2.setMargins((int) UtilsDegusta.convertDpToPixel(90, PointSystemActivity.this), 0, 0, 0);
            margin_3.setMargins((int) UtilsDegusta.convertDpToPixel(75, PointSystemActivity.this), 0, 0, 0);

            margin_1.setMarginStart((int) UtilsDegusta.convertDpToPixel(80, PointSystemActivity.this));
            margin_2.setMarginStart((int) UtilsDegusta.convertDpToPixel(90, PointSystemActivity.this));
            margin_3.setMarginStart((int) UtilsDegusta.convertDpToPixel(75, PointSystemActivity.this));

            lvl_point_2.setLayoutParams(margin_1);
            lvl_point_3.setLayoutParams(margin_2);
            lvl_point_4.setLayoutParams(margin_3);
        } else if (posicion_lvl_final > 4) {
            margin_1.setMargins((int) UtilsDegusta.convertDpToPixel(45, PointSystemActivity.this), 0, 0, 0);
            margin_2.setMargins((int) UtilsDegusta.convertDpToPixel(60, PointSystemActivity.this), 0, 0, 0);
            margin_3.setMargins((int) UtilsDegusta.convertDpToPixel(45, PointSystemActivity.this), 0, 0, 0);
            margin_4.setMargins((int) UtilsDegusta.convertDpToPixel(60, PointSystemActivity.this), 0, 0, 0);

            margin_1.setMarginStart((int) UtilsDegusta.convertDpToPixel(45, PointSystemActivity.this));
            margin_2.setMarginStart((int) UtilsDegusta.convertDpToPixel(60, PointSystemActivity.this));
            margin_3.setMarginStart((int) UtilsDegusta.convertDpToPixel(45, PointSystemActivity.this));
            margin_4.setMarginStart((int) UtilsDegusta.convertDpToPixel(60, PointSystemActivity.this));

            lvl_point_2.setLayoutParams(margin_1);
            lvl_point_3.setLayoutParams(margin_2);
            lvl_point_4.setLayoutParams(margin_3);
            lvl_point_5.setLayoutParams(margin_4);
        } else {
            margin_1.setMargins((int) UtilsDegusta.convertDpToPixel(65, PointSystemActivity.this), 0, 0, 0);
            margin_2.setMargins((int) UtilsDegusta.convertDpToPixel(68, PointSystemActivity.this), 0, 0, 0);
            margin_3.setMargins((int) UtilsDegusta.convertDpToPixel(65, PointSystemActivity.this), 0, 0, 0);
            margin_4.setMargins((int) UtilsDegusta.convertDpToPixel(58, PointSystemActivity.this), 0, 0, 0);

            margin_1.setMarginStart((int) UtilsDegusta.convertDpToPixel(65, PointSystemActivity.this));
            margin_2.setMarginStart((int) UtilsDegusta.convertDpToPixel(68, PointSystemActivity.this));
            margin_3.setMarginStart((int) UtilsDegusta.convertDpToPixel(65, PointSystemActivity.this));
            margin_4.setMarginStart((int) UtilsDegusta.convertDpToPixel(58, PointSystemActivity.this));

            lvl_point_2.setLayoutParams(margin_1);
            lvl_point_3.setLayoutParams(margin_2);
            lvl_point_4.setLayoutParams(margin_3);
            lvl_point_5.setLayoutParams(margin_4);
        }

        // Labels are filled only if the last index of the range exists: the top tier needs at
        // least 12 thresholds, the others at least 9 or 5. With fewer, labels keep their layout
        // text.
        if (lvl_foodie.size() > posicion_lvl_final) {
            int counter = 0;
            for (int i = posicion_lvl_inicial; i <= posicion_lvl_final; i++) {
                int point_value = lvl_foodie.get(i);
                String point_value_show = point_value + "";

                // Integer division abbreviates large thresholds: 12500 shows "12k", 9999 shows in
                // full.
                if (point_value >= 10000) {
                    point_value_show = point_value / 1000 + "k";
                }

                ++counter;

                switch (counter) {
                    case 1:
                        // A reached threshold gets the tier's coloured circle above the label, an
                        // unreached one the gray circle.
                        if (points_user >= point_value) {
                            lvl_point_1.setCompoundDrawablesWithIntrinsicBounds(null, current_lvl_circle, null, null);
                        } else {
                            lvl_point_1.setCompoundDrawablesWithIntrinsicBounds(null, small_circle_gray, null, null);
                        }
                        lvl_point_1.setText(point_value_show);
                        break;
                    case 2:
                        if (points_user >= point_value) {
                            lvl_point_2.setCompoundDrawablesWithIntrinsicBounds(null, current_lvl_circle, null, null);
                        } else {
                            lvl_point_2.setCompoundDrawablesWithIntrinsicBounds(null, small_circle_gray, null, null);
                        }
                        lvl_point_2.setText(point_value_show);
                        break;
                    case 3:
                        if (points_user >= point_value) {
                            lvl_point_3.setCompoundDrawablesWithIntrinsicBounds(null, current_lvl_circle, null, null);
                        } else {
                            lvl_point_3.setCompoundDrawablesWithIntrinsicBounds(null, small_circle_gray, null, null);
                        }
                        lvl_point_3.setText(point_value_show);
                        break;
                    case 4:
                        if (points_user >= point_value) {
                            lvl_point_4.setCompoundDrawablesWithIntrinsicBounds(null, current_lvl_circle, null, null);
                        } else {
                            lvl_point_4.setCompoundDrawablesWithIntrinsicBounds(null, small_circle_gray, null, null);
                        }
                        lvl_point_4.setText(point_value_show);
                        break;
                    case 5:
                        if (points_user >= point_value) {
                            lvl_point_5.setCompoundDrawablesWithIntrinsicBounds(null, current_lvl_circle, null, null);
                        } else {
                            lvl_point_5.setCompoundDrawablesWithIntrinsicBounds(null, small_circle_gray, null, null);
                        }
                        lvl_point_5.setText(point_value_show);
                        break;
                }
            }
        }

        // Copies for the listener, which needs values that do not change.
        double final_next_percent = next_percent_relativo;
        int posicion_lvl_final_aux = posicion_lvl_final;

        ViewTreeObserver viewTreeObserver = roundCornerProgressBar.getViewTreeObserver();

        // Runs once after the bar is laid out, then removes itself. It sets the maximum to 3
        // segments for the top tier or 4 otherwise, after the setProgress call below has already
        // been made. left_linea converts progress to a pixel offset and is only logged.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                roundCornerProgressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width_barra = roundCornerProgressBar.getWidth();

                double left_linea;

                if (posicion_lvl_final_aux > 8) {
                    roundCornerProgressBar.setMax(3);
                    left_linea = final_next_percent * (double) width_barra / 3;
                } else {
                    roundCornerProgressBar.setMax(4);
                    left_linea = final_next_percent * (double) width_barra / 4;
                }

                Log.v("width_barra", width_barra + "px");
                Log.v("left_linea", left_linea + "px");
            }
        });

        // An untiered value of 11 or more, which means level 12 or above, sets the progress to 4.
        if (next_percent_relativo_aux >= 11) {
            roundCornerProgressBar.setProgress(4);
        } else {
            Log.v("next_percent_relativo", next_percent_relativo + "");
            roundCornerProgressBar.setProgress((float) next_percent_relativo);
        }
    }

    /**
     * Flips the stored environment by passing true when it currently equals the literal and false
     * otherwise. It then restarts at HomeActivity2, resets the home status colour, refreshes city
     * data, clears stored points and the whole Reservoir cache, logs out the city and resets the
     * app. Clearing is needed because the points cache key has no environment part.
     */
    public void change_environment() {
        SessionCommonPref sessionCommonPref = new SessionCommonPref(getApplicationContext());
        DegustaApplication app = (DegustaApplication) getApplication();

        if (sessionCommonPref.get_environment().equals("https://sandbox.foodguide.example/")) {
            sessionCommonPref.create_environment(true);
        } else {
            sessionCommonPref.create_environment(false);
        }

        Intent intent = new Intent(getApplicationContext(), HomeActivity2.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing HomeActivity2 in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Intent intentColor = new Intent("home.ACTION_RESET_COLOR_STATUS");
        // setPackage limits the broadcast to receivers in this app.
        intentColor.setPackage(getPackageName());
        sendBroadcast(intentColor);

        Intent localIntent = new Intent(this, UpdateCityDataService.class);
        startService(localIntent);

        sessionCommonPref.clear_points_system();

        try {
            // A failure to clear the cache is ignored, and the switch continues.
            Reservoir.clear();
        } catch (Exception e) {

        }

        // The city session is logged out only if it exists.
        if (getSessionCiudad() != null) {
            getSessionCiudad().logoutCiudad();
        }

        app.reset_app(PointSystemActivity.this);
    }

    /**
     * Ends the given session on the server with a loading dialog shown, and switches environment
     * only after the call succeeds. On failure the dialog is hidden and nothing else happens; the
     * in-app logout was already done by the caller.
     */
    public class LogoutUserTask extends AsyncTask<String, Integer, String> {
        ApiDegustaPrivate apiRequest;
        String id_session;

        /**
         * Takes the session id at construction because the caller logs out locally right after
         * starting the task.
         */
        LogoutUserTask(String id_session) {
            this.id_session = id_session;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Dialog stays up until onPostExecute hides it.
            UtilsDegusta.show_loading_dialog(PointSystemActivity.this, "Cerrando sesi\u00f3n actual..");
        }

        @Override
        protected String doInBackground(String... params) {
            String respuesta = null;

            Log.v("logout_user", "true");

            apiRequest = new ApiDegustaPrivate(PointSystemActivity.this);
            // A null reply leaves the result null, which onPostExecute treats as failure.
            JSONObject json1 = apiRequest.call_logout(id_session);

            if (json1 != null) {
                respuesta = json1.toString();
            }

            return respuesta;
        }

        @Override
        protected void onPostExecute(String result) {
            UtilsDegusta.hide_loading_dialog();
            // The switch needs code 200 and a non-empty body; the dialog is hidden in every case.
            if (apiRequest.getRequest_code() == 200 && result != null && !result.isEmpty()) {
                Log.v("logout_user_r", result);

                change_environment();
            }
        }
    }
}
