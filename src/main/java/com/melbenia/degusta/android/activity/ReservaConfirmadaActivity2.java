/*
 * Shows the confirmation screen for a reservation that has just been made, built from the intent
 * extras sent by the previous screen: restaurant, date, diners, discount, points and the
 * reservation holder's name. onCreate parses those extras, fills the views, and wires buttons to
 * share a link, add a calendar event, open a ride app and cancel the reservation. The calendar
 * flow can ask for WRITE_CALENDAR and resume through onRequestPermissionsResult. Cancelling
 * confirms in a dialog, runs CancelarReservaTask against the private API and closes the screen on
 * an HTTP 200. Each analytics event is sent from its own background thread, and only after
 * login_city() when the city session reports logged in.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsCancelReservation2;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.PointSystem;
import com.melbenia.degusta.android.model.Promotion;
import com.melbenia.degusta.android.model.RV2_DiscountBenefit;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.SuperPromo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are set once in onCreate and later read by click listeners, the calendar method, the
 * tracking threads and the cancel task, so they act as the screen's shared state.
 */
public class ReservaConfirmadaActivity2 extends SlideBaseActivity {

    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult matches
     * on it to resume the calendar flow after the user answers.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALENDAR = 5;

    TextView tw_title_rest_reservar, tw_fecha, tw_hora, tw_personas, tw_zona, tw_discount_benefit;
    TextView tw_win_points_reserva, tw_points_reserva_copita, tw_offline_puntos_reserva;
    TextView tw_user_name;
    View ib_close,btn_share_reserva;
    Button btn_uber, btn_registarme, btn_cancelar_reserva, btn_calendario;
    LinearLayout ll_puntos_reserva, ll_puntos_offline_reserva;
    /**
     * Both ids come from extras; id_reservation falls back to 0 when absent and is the id sent to
     * the cancel endpoint and to analytics.
     */
    int id_restaurant, id_reservation;
    String name_rest, first_name, last_name, event_title;
    String usual_date, usual_hour, plan, origen_open, unit_price;

    /**
     * Each of these three stays null when its extra is missing or empty, so every use in onCreate
     * and in the tracking methods is guarded by a null check.
     */
    Restaurant restaurant;
    ParamsReservas2 paramsReservas;
    RV2_DiscountBenefit discountBenefit;
    /**
     * Set in onCreate by looking up the com.ubercab package; it picks between the app deep link
     * and the web sign-up link.
     */
    boolean installed_uber;
    /**
     * revenue is reported both as a string property and through putRevenue in the "Order
     * Completed" event; revenue_af is read from extras only.
     */
    int revenue;
    float revenue_af;

    ConstraintLayout holder_super_promo;
    RelativeLayout rl_super_promo;
    ImageView iw_super_promo;

    /**
     * Holds the first city promotion that has a non-null getUber(); when it stays null or has no
     * config, the ride button is hidden.
     */
    Promotion.PromotionsDetailsUber pUber;
    /**
     * military_hour is split into hours_parts for the calendar; validation_hash goes to the cancel
     * request; branch_desktop_url is the text shared by the share button.
     */
    String military_hour, validation_hash, branch_desktop_url;
    /**
     * Filled in onCreate from the reservation date and military_hour and read later by
     * create_calendar_event; both stay null when paramsReservas is missing.
     */
    String[] date_parts, hours_parts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reserva_confirmada_2);

        // The screen name passed here is this class's own name; the base activity's setup runs
        // after the layout is set so it can reach the inflated views.
        this.baseCreate(savedInstanceState, "ReservaConfirmadaActivity2");

        Gson gson = new Gson();

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Tu reserva esta confirmada");
        alignTitleCenter(56);
        activeDisplayBack();

        // Every extra has a default except name_rest, id_restaurant and json_rest, so a missing
        // extra leaves empty strings, zeros or nulls rather than failing.
        Bundle extras = getIntent().getExtras();

        String s_params_reserva=null;
        String s_json_discount=null;

        if(extras != null) {

            id_restaurant = extras.getInt("id_restaurant");
            name_rest = extras.getString("name_rest");
            id_reservation = extras.getInt("id_reservation", 0);
            usual_date = extras.getString("usual_date", "");
            usual_hour = extras.getString("usual_hour", "");
            military_hour = extras.getString("military_hour", "");
            plan = extras.getString("plan", "");
            validation_hash = extras.getString("validation_hash", "");
            branch_desktop_url = extras.getString("branch_desktop_url", "");

            first_name = extras.getString("first_name", "");
            last_name = extras.getString("last_name", "");

            // origen_open defaults to "boton_principal" and is reported as "origen" in the screen
            // event, while the share, calendar and confirmation events use their own fixed origin.
            origen_open = extras.getString("origen_open", "boton_principal");
            revenue = extras.getInt("revenue",0);
            revenue_af = extras.getFloat("revenue_af",0);
            // unit_price is kept as a string, defaulting to "0", and is parsed with
            // Double.parseDouble only when the "Order Completed" product is built.
            unit_price = extras.getString("unit_price","0");
            event_title = extras.getString("event_title","");

            s_params_reserva = extras.getString("params_reserva", null);
            s_json_discount = extras.getString("json_discount", null);

            // Gson's fromJson returns null for a null string, so a missing json_rest leaves
            // restaurant null and the title, zone and confirmation tracking are skipped.
            restaurant = gson.fromJson(extras.getString("json_rest"),Restaurant.class);

            // The discount and the reservation parameters are parsed only from non-empty strings;
            // otherwise they stay null and their sections are hidden or skipped.
            if(s_json_discount != null && !s_json_discount.isEmpty())
                discountBenefit = gson.fromJson(s_json_discount,RV2_DiscountBenefit.class);

            if (s_params_reserva != null && !s_params_reserva.isEmpty()){

                paramsReservas = gson.fromJson(s_params_reserva, ParamsReservas2.class);
            }
        }

        tw_title_rest_reservar = findViewById(R.id.tw_title_rest_reservar);
        tw_fecha = findViewById(R.id.tw_fecha);
        tw_hora = findViewById(R.id.tw_hora);
        tw_personas = findViewById(R.id.tw_personas);
        tw_discount_benefit = findViewById(R.id.tw_discount_benefit);
        tw_zona = findViewById(R.id.tw_zona);

        tw_win_points_reserva = findViewById(R.id.tw_win_points_reserva);
        tw_points_reserva_copita = findViewById(R.id.tw_points_reserva_copita);
        tw_offline_puntos_reserva = findViewById(R.id.tw_offline_puntos_reserva);

        ll_puntos_reserva = findViewById(R.id.ll_puntos_reserva);
        ll_puntos_offline_reserva = findViewById(R.id.ll_puntos_offline_reserva);

        tw_user_name = findViewById(R.id.tw_user_name);

        ib_close = findViewById(R.id.ib_close);
        btn_share_reserva = findViewById(R.id.btn_share_reserva);

        btn_uber = findViewById(R.id.btn_uber);
        btn_registarme = findViewById(R.id.btn_registrarme);
        btn_cancelar_reserva = findViewById(R.id.btn_cancelar_reserva);
        btn_calendario = findViewById(R.id.btn_calendario);

        holder_super_promo = findViewById(R.id.holder_super_promo);
        rl_super_promo = findViewById(R.id.rl_super_promo);
        iw_super_promo = findViewById(R.id.iw_super_promo);

        //Si tiene super promo registrado para mostrar
        if(sessionCommonPref.is_super_promo() && sessionCommonPref.get_super_promo_data() != null){

            // The banner appears only when all three hold: the session flag is on, stored promo
            // data exists and the promo is affiliated; any other case hides the holder.
            SuperPromo superPromo = sessionCommonPref.get_super_promo_data();

            if(superPromo.isIs_affiliated()) {

                holder_super_promo.setVisibility(View.VISIBLE);

                // The banner's aspect ratio string from the promo is applied as the
                // ConstraintLayout dimensionRatio before the image loads, so the frame has its
                // final size first.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rl_super_promo.getLayoutParams();
                layoutParams.dimensionRatio = superPromo.getBanner_ap();
                rl_super_promo.setLayoutParams(layoutParams);

                PicassoCache.getPicassoInstance(this).load(superPromo.getBanner()).into(iw_super_promo);
            } else {
                holder_super_promo.setVisibility(View.GONE);
            }
        } else {
            holder_super_promo.setVisibility(View.GONE);
        }

        if(restaurant != null){
            tw_title_rest_reservar.setText(restaurant.getRestaurant_name());
            tw_zona.setText(restaurant.getContact_info().getNeighborhood());
        }

        // Diners, the display date and the date parts come from paramsReservas, but the shown hour
        // comes from the usual_hour extra, so it is set even when the parameters are missing.
        if(paramsReservas != null){
            tw_personas.setText(paramsReservas.getDiners() + " personas");
            tw_fecha.setText(paramsReservas.getDate_show());

            // The date is split on "-" into year, month and day; create_calendar_event uses it
            // only when exactly three parts result.
            date_parts = paramsReservas.getDate().split("-");

            // An "HH:mm" value such as "20:30" becomes the parts "20" and "30"; an empty
            // military_hour leaves hours_parts null and the event starts at midnight.
            if(military_hour != null && !military_hour.isEmpty())
                hours_parts = military_hour.split(":");
        }

        tw_hora.setText(usual_hour);

        // Points stay 0 unless the stored points system has actions; the loop has no break, so
        // with several "reservas" actions the last one's points are used.
        int points = 0;
        if (sessionCommonPref.get_points_system() != null && sessionCommonPref.get_points_system().getHow_to_get_points().getActions().length > 0) {

            for (PointSystem.HowPoints.ActionP actionP : sessionCommonPref.get_points_system().getHow_to_get_points().getActions())
                if (actionP.getId_action().equalsIgnoreCase("reservas"))
                    points = actionP.getPoints();
        }

        // init_session() runs before the login check so getSessionDg() reflects the current user.
        init_session();

        // Logged-in users see the points they earned; guests see how many they would have earned
        // and a register button, and only one of the two layouts is visible.
        if(getSessionDg().isLoggedIn()){

            tw_points_reserva_copita.setText(points+"");
            tw_win_points_reserva.setText(Html.fromHtml("¡Has ganado <b>"+points+" puntos!</b>"));

            ll_puntos_reserva.setVisibility(View.VISIBLE);
            ll_puntos_offline_reserva.setVisibility(View.GONE);

        } else {

            tw_offline_puntos_reserva.setText(Html.fromHtml("Si estuvieras registrado habrias ganado <font color=#000><b>"+points +" Puntos</b></font>"));
            btn_registarme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The login dialog is added only when UtilsDegusta.isFirstClick() returns
                    // true; commitAllowingStateLoss lets the transaction go through even after the
                    // state has been saved.
                    if (UtilsDegusta.isFirstClick()) {
                        MainLoginDialog mainLoginDialog = new MainLoginDialog();
                        getSupportFragmentManager().beginTransaction().add(mainLoginDialog, "dialog_main_login").commitAllowingStateLoss();
                    }
                }
            });

            ll_puntos_reserva.setVisibility(View.GONE);
            ll_puntos_offline_reserva.setVisibility(View.VISIBLE);
        }

        // The label shows the discount when getDiscount() is above 0, otherwise the benefit when
        // getBenefit() is above 0, otherwise it is hidden; a discount always takes precedence over
        // a benefit.
        if (discountBenefit != null){

            String discount_color_hex = discountBenefit.getDiscount_color();

            // Black is the fallback colour: an empty hex string skips parsing, and a string
            // Color.parseColor rejects is caught and logged, leaving black in place.
            int color = Color.parseColor("#000000");
            if (!discount_color_hex.isEmpty()) {
                try {
                    color = Color.parseColor(discount_color_hex);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }

            if(discountBenefit.getDiscount() > 0) {

                tw_discount_benefit.setText(discountBenefit.getDiscount()+"% OFF " +discountBenefit.getDiscount_title());
                tw_discount_benefit.setBackgroundColor(color);
                tw_discount_benefit.setVisibility(View.VISIBLE);

            } else  if(discountBenefit.getBenefit() > 0) {

                // The benefit text depends on the discount type, compared without regard to case;
                // unknown types fall through to the formatted benefit followed by the discount
                // title.
                if(discountBenefit.getDiscount_type().equalsIgnoreCase("connect_miles")){
                    // Each diner adds 25 miles to the benefit, so 4 diners with a benefit of 200
                    // give 4 × 25 + 200 = 300 shown before the benefit name and title.
                    int miles_user = paramsReservas.getDiners() * 25;
                    int miles_total = miles_user+discountBenefit.getBenefit();

                    tw_discount_benefit.setText(miles_total +" "+ discountBenefit.getBenefit_name() +" "+ discountBenefit.getDiscount_title());
                } else if(discountBenefit.getDiscount_type().equalsIgnoreCase("degusta_2x1")){

                    tw_discount_benefit.setText(discountBenefit.getBenefit_formatted().toUpperCase());
                } else if(discountBenefit.getDiscount_type().equalsIgnoreCase("branded_2x1")){

                    // The brand suffix uses only the first brand in the array, is empty when there
                    // is no brand, and is upper-cased together with the benefit text.
                    String s_brande = "";
                    if(discountBenefit.getBrand() != null && discountBenefit.getBrand().length > 0)
                        s_brande = "con "+discountBenefit.getBrand()[0].getName();

                    tw_discount_benefit.setText(discountBenefit.getBenefit_formatted().toUpperCase() +" "+s_brande.toUpperCase());
                } else {
                    tw_discount_benefit.setText(discountBenefit.getBenefit_formatted() + " " + discountBenefit.getDiscount_title());
                }

                tw_discount_benefit.setBackgroundColor(color);
                tw_discount_benefit.setVisibility(View.VISIBLE);

            } else {
                tw_discount_benefit.setVisibility(View.GONE);
            }

        } else {

            tw_discount_benefit.setVisibility(View.GONE);
        }

        // The name is wrapped in bold HTML markup, so Html.fromHtml renders it bold after the
        // plain prefix.
        tw_user_name.setText(Html.fromHtml("Reserva a nombre de <b>"+first_name +" "+ last_name+"</b>"));

        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Sharing tracks the event first and then offers branch_desktop_url as plain text through
        // a system chooser titled "Compartir en".
        btn_share_reserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {

                    track_reserva_compartida();

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    sendIntent.putExtra(Intent.EXTRA_TEXT, branch_desktop_url);

                    startActivity(Intent.createChooser(sendIntent, "Compartir en"));
                }
            }
        });

        // create_calendar_event may only request permission on this tap; the agenda event is
        // tracked either way, even if no calendar event ends up being created.
        btn_calendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {

                    create_calendar_event();

                    track_reserva_agendada();
                }
            }
        });

        // getPackageInfo throws NameNotFoundException when the package is not installed, which is
        // how installed_uber becomes false.
        try {
            getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
            installed_uber = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed_uber = false;
        }

        login_city();

        // The city's promotions are scanned in order and the loop stops at the first one with ride
        // data, so later promotions are ignored.
        if (getSessionCiudad().getCiudadInstance() != null && getSessionCiudad().getCiudadInstance().getPromotions() != null && getSessionCiudad().getCiudadInstance().getPromotions().length > 0){

            for(Promotion p : getSessionCiudad().getCiudadInstance().getPromotions()){

                if(p.getUber() != null){
                    pUber = p.getUber();
                    break;
                }

            }
        }

        // Only the first config entry is used; it holds separate deep link settings for users with
        // and without the app, captured as final for the listener.
        if(pUber != null && pUber.getConfig() != null && pUber.getConfig().length >0){

            final Promotion.PromotionsDetailsUber.ConfigUber configUber = pUber.getConfig()[0];
            final Promotion.PromotionsDetailsUber.ConfigUber.ConfigData unregUber = configUber.getUnregistered();
            final Promotion.PromotionsDetailsUber.ConfigUber.ConfigData regUber = configUber.getRegistered();

            btn_uber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (UtilsDegusta.isFirstClick()) {

                        if (installed_uber) {

                            try {

                                if (restaurant != null) {

                                    Intent intent;
                                    String url_uber;

                                    // login_city() is called again at tap time so the city id in
                                    // the return deep link reflects the current city session.
                                    login_city();

                                    // This app's own link back to the restaurant is URL-encoded so
                                    // it can travel as one query parameter; its colon and slashes
                                    // become escapes such as %3A and %2F.
                                    String deep_location = "degusta://open/"+getSessionCiudad().getCiudadInstance().getId()+"/restaurant/"+id_restaurant;

                                    String deep_location_encode = URLEncoder.encode(deep_location, "UTF-8");

                                    // Coordinates are rounded to at most five decimals with the
                                    // US number format, so 8.9824567 becomes 8.98246 with a dot
                                    // whatever the device locale.
                                    NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                                    nf.setMaximumFractionDigits(5);

                                    String lat = nf.format(restaurant.getContact_info().getLocation().getLat());
                                    String lon = nf.format(restaurant.getContact_info().getLocation().getLon());


                                    // The value "auto", matched without regard to case, builds the
                                    // app link with the client id, the promo code, pickup at the
                                    // current location and the restaurant as drop-off; any other
                                    // value is used as the link directly.
                                    if (regUber.getDeeplink().equalsIgnoreCase("auto"))
                                        url_uber = "uber://?client_id=" + getResources().getString(R.string.ub_client_id) + "&promo=DEGUSTA" + "&action=setPickup&pickup=my_location&dropoff[latitude]="+ lat + "&dropoff[longitude]="+lon +"&partner_deeplink="+deep_location_encode;
                                    else
                                        url_uber = regUber.getDeeplink();

                                    Log.v("deep_link", url_uber);

                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url_uber));

                                    startActivity(intent);
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {

                            String url_uber;

                            // Without the app installed, "auto" opens the web sign-up page with
                            // the client id and promo code; any other configured value is opened
                            // as is.
                            if (unregUber.getDeeplink().equalsIgnoreCase("auto"))
                                url_uber = "https://m.uber.com/sign-up?client_id=" + getResources().getString(R.string.ub_client_id) + "&promo=DEGUSTA";
                            else
                                url_uber = unregUber.getDeeplink();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url_uber));
                            startActivity(intent);
                        }

                    }
                }
            });

            btn_uber.setVisibility(View.VISIBLE);
        } else {

            btn_uber.setVisibility(View.GONE);
        }

        // Cancelling needs two steps: the button opens a yes/no dialog and only "SI" starts the
        // network task; "NO" just dismisses it.
        btn_cancelar_reserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {

                    new AlertDialog.Builder(ReservaConfirmadaActivity2.this)
                            .setTitle("Cancelar Reserva")
                            .setMessage("¿Desea cancelar esta reserva?")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // A new task instance is created on each confirmation; the
                                    // string argument is not read by doInBackground.
                                    new CancelarReservaTask().execute("");

                                    dialog.dismiss();

                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();

                }
            }
        });

        track_reserva_confirmada();
        screen_reserva_confirmacion();
    }

    /**
     * Builds a one-hour calendar event from the stored date and hour and opens the calendar editor
     * through an ACTION_EDIT intent; does nothing when event_title is null or the date did not
     * split into three parts.
     */
    public void create_calendar_event(){

        if(event_title != null){

            // From Android 6.0 (API 23) permissions are granted at run time, so the event is built
            // only if WRITE_CALENDAR is already granted; otherwise a request is made and
            // onRequestPermissionsResult calls back here.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_CALENDAR)
                        == PackageManager.PERMISSION_GRANTED) {

                    if(date_parts != null && date_parts.length == 3){

                        int year = Integer.parseInt(date_parts[0]);
                        // Calendar months are zero-based, so a month part of "03" becomes 2.
                        int month = Integer.parseInt(date_parts[1]) -1;
                        int day = Integer.parseInt(date_parts[2]);

                        int hour = 0;
                        int minute = 0;
                        // Without both hour and minute parts the event begins at 00:00 of the
                        // reservation day.
                        if(military_hour != null && hours_parts != null && hours_parts.length > 1){
                            hour = Integer.parseInt(hours_parts[0]);
                            minute = Integer.parseInt(hours_parts[1]);
                        }

                        // The instance takes the device's default time zone, and seconds are set
                        // to 0 so the begin time falls on the exact minute.
                        Calendar beginTime = Calendar.getInstance();
                        beginTime.set(year, month, day, hour, minute, 0);

                         try {

                        Intent intent = new Intent(Intent.ACTION_EDIT);

                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
                        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                        // The end time is the begin time plus 60 × 60 × 1000 = 3,600,000 ms, one
                        // hour later.
                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis() + (60 * 60 * 1000));
                        intent.putExtra(CalendarContract.Events.TITLE, event_title);
                        startActivity(intent);

                             } catch (ActivityNotFoundException e) {
                                 // With no app able to handle the intent, the exception is
                                 // reported to Crashlytics instead of crashing the screen.
                                 FirebaseCrashlytics.getInstance().recordException(e);
                             }
                    }

                } else {

                    // The answer arrives asynchronously in onRequestPermissionsResult with
                    // MY_PERMISSIONS_REQUEST_CALENDAR.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_CALENDAR);
                }

            } else {

                // Below Android 6.0 permissions are granted at install time, so the same event is
                // built without a run-time check.
                if(date_parts != null && date_parts.length == 3){

                    int year = Integer.parseInt(date_parts[0]);
                    int month = Integer.parseInt(date_parts[1]) -1;
                    int day = Integer.parseInt(date_parts[2]);

                    int hour = 0;
                    int minute = 0;
                    if(military_hour != null && hours_parts != null && hours_parts.length > 1){
                        hour = Integer.parseInt(hours_parts[0]);
                        minute = Integer.parseInt(hours_parts[1]);
                    }

                    Calendar beginTime = Calendar.getInstance();
                    beginTime.set(year, month, day, hour, minute, 0);

                    try {

                    Intent intent = new Intent(Intent.ACTION_EDIT);

                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis() + (60 * 60 * 1000));
                    intent.putExtra(CalendarContract.Events.TITLE, event_title);

                    startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }
    }

    /**
     * Only the calendar request code is handled; on a grant the event creation is retried, and on
     * a denial or a cancelled request nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALENDAR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    create_calendar_event();

                }
                return;
            }
        }
    }

    /**
     * Reports the screen view once from onCreate; it runs on a new thread and sends only when the
     * city session has a city instance after login_city().
     */
    public void screen_reserva_confirmacion(){

        new Thread(new Runnable() {
            public void run() {

                login_city();

                if(getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null) {

                    // One property key is built from the lower-cased country name, so a country
                    // named "Peru" yields "peru_id_rest" holding the restaurant id.
                    Analytics.with(ReservaConfirmadaActivity2.this).screen("Reserva Confirmacion", new Properties()
                            .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                            .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                            .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", ""+ getSessionCiudad().getPaisInstance().getId())
                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest", "" + id_restaurant)
                            .putValue("nombre_restaurante", name_rest)
                            .putValue("id_rest", ""+id_restaurant)
                            .putValue("plan", plan)
                            .putValue("id_reserva", "" + id_reservation)
                            .putValue("origen", origen_open));
                }

            }
        }).start();
    }
    /**
     * Sends "Reserva Compartida" with the reservation and city details; skipped when
     * paramsReservas is null or the city session is not logged in.
     */
    public void track_reserva_compartida(){

        if(paramsReservas != null) {

            new Thread(new Runnable() {
                public void run() {

                    if(ReservaConfirmadaActivity2.this != null) {

                        login_city();

                        // login_city() must run first so getSessionCiudad() returns the current
                        // city and country used by every property below.
                        if (getSessionCiudad().isLoggedIn()) {

                            Properties properties = new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + id_restaurant)
                                    .putValue("cliente", paramsReservas.getFirst_name() + " " + paramsReservas.getLast_name())
                                    .putValue("comensales", "" + paramsReservas.getDiners())
                                    .putValue("email", paramsReservas.getEmail())
                                    .putValue("fecha", paramsReservas.getDate())
                                    .putValue("hora", military_hour)
                                    .putValue("id_reserva", "" + id_reservation)
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("precio_unitario", "" + unit_price)
                                    .putValue("revenue", "" + revenue)
                                    .putValue("plan", plan)
                                    .putValue("id_rest", "" + id_restaurant)
                                    .putValue("origen", "detalle_reserva");


                            // Without a discount object the three discount properties are still
                            // sent, as "0", "0" and an empty type, so every event has the same
                            // keys.
                            if (discountBenefit != null) {

                                properties.putValue("descuento", "" + discountBenefit.getDiscount());
                                properties.putValue("beneficio", "" + discountBenefit.getBenefit());
                                properties.putValue("id_tipo_descuento", discountBenefit.getDiscount_type());
                            } else {
                                properties.putValue("descuento", "" + 0);
                                properties.putValue("beneficio", "" + 0);
                                properties.putValue("id_tipo_descuento", "");
                            }

                            Analytics.with(ReservaConfirmadaActivity2.this).track("Reserva Compartida", properties);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Same payload as the shared-reservation event but named "Reserva Agendada"; it is sent from
     * the calendar button whether or not an event was created.
     */
    public void track_reserva_agendada(){

        if(paramsReservas != null) {

            new Thread(new Runnable() {
                public void run() {

                    if(ReservaConfirmadaActivity2.this != null) {

                        login_city();

                        if (getSessionCiudad().isLoggedIn()) {


                            Properties properties = new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + id_restaurant)
                                    .putValue("cliente", paramsReservas.getFirst_name() + " " + paramsReservas.getLast_name())
                                    .putValue("comensales", "" + paramsReservas.getDiners())
                                    .putValue("email", paramsReservas.getEmail())
                                    .putValue("fecha", paramsReservas.getDate())
                                    .putValue("hora", military_hour)
                                    .putValue("id_reserva", "" + id_reservation)
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("precio_unitario", "" + unit_price)
                                    .putValue("revenue", "" + revenue)
                                    .putValue("plan", plan)
                                    .putValue("id_rest", "" + id_restaurant)
                                    .putValue("origen", "detalle_reserva");


                            if (discountBenefit != null) {

                                properties.putValue("descuento", "" + discountBenefit.getDiscount());
                                properties.putValue("beneficio", "" + discountBenefit.getBenefit());
                                properties.putValue("id_tipo_descuento", discountBenefit.getDiscount_type());
                            } else {
                                properties.putValue("descuento", "" + 0);
                                properties.putValue("beneficio", "" + 0);
                                properties.putValue("id_tipo_descuento", "");
                            }

                            Analytics.with(ReservaConfirmadaActivity2.this).track("Reserva Agendada", properties);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Sends "Reserva Confirmada" and an "Order Completed" purchase event; it needs both
     * paramsReservas and restaurant, and the city session must be logged in.
     */
    public void track_reserva_confirmada() {

        if(paramsReservas != null && restaurant != null) {

            new Thread(new Runnable() {
                public void run() {

                    if(ReservaConfirmadaActivity2.this != null) {

                        login_city();

                        if (getSessionCiudad().isLoggedIn()) {

                            init_session();

                            // usuario_registrado is "1" when the Degusta user session is logged in
                            // and "0" for guests.
                            String usuario_registrado = "0";
                            if(getSessionDg().isLoggedIn())
                                usuario_registrado = "1";

                            // The restaurant's cuisines are joined with commas, so
                            // {"Italiana","Pizza"} becomes "Italiana,Pizza"; StringUtils.join
                            // returns null for a null array.
                            String restaurante_cocinas = StringUtils.join(restaurant.getCuisine(),",");

                            Properties properties = new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + id_restaurant)
                                    .putValue("cliente", paramsReservas.getFirst_name() + " " + paramsReservas.getLast_name())
                                    .putValue("comensales", "" + paramsReservas.getDiners())
                                    .putValue("email", paramsReservas.getEmail())
                                    .putValue("fecha", paramsReservas.getDate())
                                    .putValue("hora", military_hour)
                                    .putValue("id_reserva", "" + id_reservation)
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("precio_unitario", "" + unit_price)
                                    .putValue("revenue", "" + revenue)
                                    .putValue("plan", plan)
                                    .putValue("id_rest", "" + id_restaurant)
                                    .putValue("restaurante_zona", restaurant.getContact_info().getNeighborhood())
                                    .putValue("restaurante_cocinas", restaurante_cocinas)
                                    .putValue("restaurante_precio", restaurant.getScore().getPrice())
                                    .putValue("usuario_registrado",usuario_registrado);


                            if (discountBenefit != null) {

                                properties.putValue("descuento", "" + discountBenefit.getDiscount());
                                properties.putValue("beneficio", "" + discountBenefit.getBenefit());
                                properties.putValue("id_tipo_descuento", discountBenefit.getDiscount_type());
                            } else {
                                properties.putValue("descuento", "" + 0);
                                properties.putValue("beneficio", "" + 0);
                                properties.putValue("id_tipo_descuento", "");
                            }

                            //se agrega flujo solo si tiene algun valor
                            String flujo_reservas = UtilsDegusta.getFlujoVariantReservas();

                            if(flujo_reservas != null && !flujo_reservas.isEmpty()){
                                properties.putValue("flujo",flujo_reservas);
                            }

                            Analytics.with(ReservaConfirmadaActivity2.this).track("Reserva Confirmada", properties);

                            if(getSessionDg() != null && getSessionDg().isLoggedIn()){

                                getSessionDg().getUserInstance().getUser_data().getFoodie();
                            }

                            // The unit price string from extras is parsed here; with the default
                            // "0" the product price is 0.0.
                            double precio_unitario = Double.parseDouble(unit_price);

                            // Both ids combine the city id and the restaurant id: city 3 and
                            // restaurant 120 give product id "3_120" and sku "DEGUSTA3R120".
                            Properties.Product product = new Properties.Product(
                                    getSessionCiudad().getCiudadInstance().getId() + "_" + id_restaurant,
                                    "DEGUSTA" + getSessionCiudad().getCiudadInstance().getId() + "R" + id_restaurant, precio_unitario);
                            product.put("category", "135 - Business & Industrial > Food Service");
                            product.put("name", name_rest);
                            product.put("product_id", getSessionCiudad().getCiudadInstance().getId() + "_" + id_restaurant);
                            // Quantity is the number of diners, and the order total sent is the
                            // revenue extra rather than the price times quantity.
                            product.put("quantity", paramsReservas.getDiners());

                            Analytics.with(ReservaConfirmadaActivity2.this).track("Order Completed", new Properties()
                                    .putCurrency("USD")
                                    .putRevenue(revenue)
                                    .putCategory("product")
                                    .putProducts(product)
                            );

                            // Collects the same reservation fields into a plain map, keeping
                            // numeric values as numbers instead of strings, with the discount
                            // entries added only when a discount exists.
                            Map<String,Object> map = new HashMap<>();

                            map.put("ciudad", getSessionCiudad().getCiudadInstance().getName());
                            map.put("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId());
                            map.put("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int());
                            map.put("pais", getSessionCiudad().getPaisInstance().getName());
                            map.put("pais_id", getSessionCiudad().getPaisInstance().getId());

                            map.put( getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest", id_restaurant);
                                    map.put("cliente", paramsReservas.getFirst_name() + " " + paramsReservas.getLast_name());
                                    map.put("comensales", paramsReservas.getDiners());
                                    map.put("email", paramsReservas.getEmail());
                                    map.put("fecha", paramsReservas.getDate());
                                    map.put("hora", military_hour);
                                    map.put("id_reserva", id_reservation);
                                    map.put("nombre_restaurante", name_rest);
                                    map.put("plan", plan);
                                    map.put("id_rest", id_restaurant);
                                    map.put("restaurante_zona", restaurant.getContact_info().getNeighborhood());
                                    map.put("restaurante_cocinas", restaurante_cocinas);
                                    map.put("restaurante_precio", restaurant.getScore().getPrice());
                                    map.put("usuario_registrado",usuario_registrado);


                            if (discountBenefit != null) {

                                map.put("descuento", discountBenefit.getDiscount());
                                map.put("beneficio", discountBenefit.getBenefit());
                                map.put("id_tipo_descuento", discountBenefit.getDiscount_type());
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Sends "Reserva Cancelada" with the city, restaurant and reservation ids; it is called from
     * the cancel task after a 200 response.
     */
    public void track_reserva_cancelada() {

        new Thread(new Runnable() {
            public void run() {

                if(ReservaConfirmadaActivity2.this != null) {

                    login_city();

                    if (getSessionCiudad().isLoggedIn()) {

                        Analytics.with(ReservaConfirmadaActivity2.this).track("Reserva Cancelada", new Properties()
                                .putValue("ciudad", "" + getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + id_restaurant)
                                .putValue("id_reserva", "" + id_reservation)
                                .putValue("nombre_restaurante", name_rest)
                                .putValue("id_rest", "" + id_restaurant));
                    }
                }

            }
        }).start();
    }

    /**
     * Cancels the reservation on the private API off the main thread, showing a loading dialog
     * meanwhile and closing the screen when the server answers with HTTP 200.
     */
    public class CancelarReservaTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        ParamsCancelReservation2 params;

        /**
         * The request body is fixed: status "cancelada", cancelled by "client"; the reservation is
         * identified by id_reservation and validation_hash in doInBackground.
         */
        public CancelarReservaTask() {

            params = new ParamsCancelReservation2();
            params.setCancel_status("cancelada");
            params.setCancel_by("client");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog shown here is hidden in onPostExecute on every outcome, so both
            // calls must stay paired.
            UtilsDegusta.show_loading_dialog(ReservaConfirmadaActivity2.this, "Cancelando..");
        }

        @Override
        protected String doInBackground(String... urls) {

            String result = null;

            // apiRequest is created only when actual_activity is set; otherwise null is returned,
            // and onPostExecute then skips every step that reads apiRequest.
            if (actual_activity != null) {

                apiRequest = new ApiDegustaPrivate(ReservaConfirmadaActivity2.this);

                JSONObject json = null;
                try {
                    // The params object is turned into JSON text by Gson and then into a
                    // JSONObject; a JSONException leaves result null.
                    json = apiRequest.cancel_reservation_v2(new JSONObject(gson.toJson(params, ParamsCancelReservation2.class)), id_reservation, validation_hash);

                    if (json != null)
                        result = json.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is hidden first so it never stays on screen, even when the result is null
            // or the status is not 200.
            UtilsDegusta.hide_loading_dialog();

            if (result != null) {

                Log.v("r_cancel_rese", result);

                // Only HTTP 200 counts as success; any other code, like a null result, leaves the
                // screen open with no message.
                if (apiRequest.getRequest_code() == 200) {

                    SuccessModel success = gson.fromJson(result, SuccessModel.class);

                    track_reserva_cancelada();

                    // The activity closes after the user dismisses the server's message when the
                    // status is "ok" and a message is present; otherwise it closes right away.
                    if (success.getStatus().equalsIgnoreCase("ok") && success.getUser_msg() != null && !success.getUser_msg().isEmpty()) {
                        apiRequest.mostrar_user_msg(ReservaConfirmadaActivity2.this, success.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                finish();
                            }
                        }, false);
                    } else {
                        finish();
                    }
                }
            }
        }
    }
}
