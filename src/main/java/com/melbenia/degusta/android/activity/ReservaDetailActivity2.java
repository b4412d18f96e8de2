/*
 * Shows one restaurant reservation and lets the user share it, add it to the device calendar, open
 * the restaurant, call a ride, or cancel it. The reservation comes either as JSON in the intent
 * extras or, when only a positive id is passed, from MisReservasTask. That task downloads the
 * user's reservation list and keeps the entry with that id. Either way populate_reserva fills the
 * views and wires the listeners, and it must run after reserva is set. populate_reserva also fills
 * date_parts and hours_parts, which create_calendar_event later parses. Cancelling goes through a
 * confirmation dialog to CancelarReservaTask, and analytics events are sent from short-lived
 * background threads.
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsCancelReservation2;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.PointSystem;
import com.melbenia.degusta.android.model.Promotion;
import com.melbenia.degusta.android.model.RV2_MyReservations;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the reservation being shown in reserva and rebuilds every view from it in
 * populate_reserva. The two inner tasks read and write these fields from their UI-thread
 * callbacks.
 */
public class ReservaDetailActivity2 extends DegustaBaseActivity {

    TextView tw_title_rest_reservar, tw_fecha, tw_hora, tw_personas, tw_discount_benefit, tw_zona, tw_win_points_reserva, tw_user_name;
    TextView tw_points_reserva_copita;
    LinearLayout ll_puntos_reserva;
    Button btn_registarme;
    View btn_share_reserva;
    Button btn_uber;
    Button btn_cancelar_reserva;
    Button btn_calendario, btn_ir_rest;

    View ib_close;
    ScrollView sc_reserva;
    ProgressBar loading;

    /**
     * Pieces of the reservation's military date after splitting on "-", read as year, month and
     * day. Stays null until populate_reserva runs; create_calendar_event checks for that and for
     * exactly three parts.
     */
    String[] date_parts;
    /**
     * Pieces of the military hour after splitting on ":", read as hour then minute; for example
     * "20:30" gives "20" and "30".
     */
    String[] hours_parts;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so both places must use this same constant.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALENDAR = 5;

    //detalles de la reserva
    RV2_Reservation reserva;
    /**
     * Stays 0 when the extra is missing, and only a positive value starts the download in
     * onCreate.
     */
    int id_reservation;

    /**
     * Recomputed on each populate_reserva call by probing the package manager. It picks between
     * opening the ride app by deep link and opening the ride sign-up page.
     */
    boolean installed_uber;
    /**
     * The first city promotion that carries ride data; while it is null the ride button stays
     * hidden.
     */
    Promotion.PromotionsDetailsUber pUber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_detail_2);
        // Runs the base activity setup under the screen name "ReservaDetailActivity"; the session
        // helpers used later come from the base class.
        baseCreate(savedInstanceState, "ReservaDetailActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Detalles de la reserva");
        activeDisplayBack();

        Gson gson = new Gson();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing key gives null, and an empty string is treated the same, so in both cases
            // reserva stays null and the id path below decides.
            String json_reserva = bundle.getString("json_reserva", null);

            if (json_reserva != null && !json_reserva.isEmpty()) {
                reserva = gson.fromJson(json_reserva, RV2_Reservation.class);
            }
            id_reservation = bundle.getInt("id_reservation", 0);
        }

        tw_title_rest_reservar = (TextView) findViewById(R.id.tw_title_rest_reservar);
        tw_fecha = (TextView) findViewById(R.id.tw_fecha);
        tw_hora = (TextView) findViewById(R.id.tw_hora);
        tw_personas = (TextView) findViewById(R.id.tw_personas);
        tw_discount_benefit = (TextView) findViewById(R.id.tw_discount_benefit);
        tw_zona = (TextView) findViewById(R.id.tw_zona);
        tw_win_points_reserva = (TextView) findViewById(R.id.tw_win_points_reserva);
        tw_points_reserva_copita = (TextView) findViewById(R.id.tw_points_reserva_copita);
        ll_puntos_reserva = (LinearLayout) findViewById(R.id.ll_puntos_reserva);
        tw_user_name = (TextView) findViewById(R.id.tw_user_name);

        ib_close = findViewById(R.id.ib_close);
        btn_share_reserva = findViewById(R.id.btn_share_reserva);
        btn_uber = (Button) findViewById(R.id.btn_uber);
        btn_registarme = (Button) findViewById(R.id.btn_registrarme);
        btn_cancelar_reserva = (Button) findViewById(R.id.btn_cancelar_reserva);
        btn_calendario = (Button) findViewById(R.id.btn_calendario);
        btn_ir_rest = (Button) findViewById(R.id.btn_ir_rest);
        sc_reserva = (ScrollView) findViewById(R.id.sc_reserva);
        loading = (ProgressBar) findViewById(R.id.loading);

        // The "Cerrar" word closes the screen, as on the confirmation screen.
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //comprobamos si queremos mostrar datos desde el intent, o tenemos que traerlos nosotros


        if(reserva !=null){
            // The reservation came with the intent, so the views are filled at once with no
            // network call.
            populate_reserva();


            // The title changes only when the first restaurant has a non-empty name; otherwise
            // "Detalles de la reserva" stays. The download path below never updates the title.
            if(reserva.getRestaurant()!=null && reserva.getRestaurant().length>0 && !reserva.getRestaurant()[0].getRestaurant_name().isEmpty()){
                setActionbarTitle("Reserva en " + reserva.getRestaurant()[0].getRestaurant_name());
            }
        }else {
            // With no JSON and no positive id nothing is populated, and the layout keeps whatever
            // it shows by default.
            if(id_reservation >0){
                //descargar y mostrar una reserva especifica
                MisReservasTask r = new MisReservasTask();
                // The thread pool executor lets this fetch run alongside other AsyncTasks instead
                // of queuing behind them on the default serial executor. The "" argument is
                // ignored by doInBackground.
                r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }


    }

    /**
     * Copies reserva into every view and attaches all click listeners. It is called from onCreate
     * or from MisReservasTask.onPostExecute, and each call replaces the listeners set before.
     * reserva must be non-null, and its military date, military hour and first extra_info entry
     * are read without checks.
     */
    public void populate_reserva(){
        date_parts = reserva.getMilitary_date().split("-");
        hours_parts = reserva.getMilitary_hour().split(":");

        if (reserva.getRestaurant() != null  && reserva.getRestaurant().length > 0) {
            tw_title_rest_reservar.setText(reserva.getRestaurant()[0].getRestaurant_name());
            // The zone label shows the first restaurant's neighborhood from its contact info.
            tw_zona.setText(reserva.getRestaurant()[0].getContact_info().getNeighborhood());
        }


        tw_personas.setText(reserva.getDiners() + " personas");
        // Day and short month name come preformatted from the first extra_info entry, not from
        // date_parts.
        tw_fecha.setText(reserva.getExtra_info()[0].getDate_parts().getDay() + " " + reserva.getExtra_info()[0].getDate_parts().getMonth_short_name());
        tw_hora.setText(reserva.getUsual_hour());


        // Runs before getSessionDg() and sessionCommonPref are read below.
        init_session();

        if (getSessionDg().isLoggedIn()) {
            // Points are shown only to a logged-in user; otherwise the points row keeps its layout
            // visibility.
            int points = 0;
            //veo cuantos puntos hay que dar
            if (sessionCommonPref.get_points_system().getHow_to_get_points().getActions().length > 0) {
                for (PointSystem.HowPoints.ActionP a : sessionCommonPref.get_points_system().getHow_to_get_points().getActions()) {
                    // Every action is checked and the last one whose id equals "reservas",
                    // ignoring case, sets the value. With a single matching action worth 50, the
                    // copita shows "50" and the text reads "¡Has ganado 50 puntos!". With no
                    // match, 0 is shown.
                    if (a.getId_action().equalsIgnoreCase("reservas")) {
                        points = a.getPoints();
                    }
                }

            }
            tw_points_reserva_copita.setText(points + "");
            tw_win_points_reserva.setText(Html.fromHtml("¡Has ganado <b>" + points + " puntos!</b>"));
            ll_puntos_reserva.setVisibility(View.VISIBLE);
        }


        // The badge is hidden only when both discount and benefit are zero or negative. When both
        // are positive, the discount wins because it is tested first below.
        if (reserva.getDiscount() <= 0 && reserva.getBenefit() <= 0) {
            tw_discount_benefit.setVisibility(View.GONE);
        } else {

            String color = reserva.getDiscount_color();
            // Black is the fallback. It stays when discount_color is empty or when
            // Color.parseColor rejects it with IllegalArgumentException, which is only logged.
            int color_int = Color.parseColor("#000000");

            if (!color.isEmpty()) {
                try {
                    color_int = Color.parseColor(color);
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }

            }

            if (reserva.getDiscount() > 0) {
                // For example, discount 20 with a title "Cena" shows "20% OFF Cena" on the chosen
                // background color.
                tw_discount_benefit.setText(reserva.getDiscount() + "% OFF " + reserva.getDiscount_title());
                tw_discount_benefit.setBackgroundColor(color_int);
                tw_discount_benefit.setVisibility(View.VISIBLE);
            } else if (reserva.getBenefit() > 0) {
                // Benefit text joins amount, benefit name and discount title with spaces, such as
                // "2 copas Cena".
                tw_discount_benefit.setText(reserva.getBenefit() + " " + reserva.getBenefit_name() + " " + reserva.getDiscount_title());
                tw_discount_benefit.setBackgroundColor(color_int);
                tw_discount_benefit.setVisibility(View.VISIBLE);

            } else {
                tw_discount_benefit.setVisibility(View.GONE);
            }
        }


        // Html.fromHtml renders the <b> tags so the guest's full name appears in bold.
        tw_user_name.setText(Html.fromHtml("Reserva a nombre de <b>" + reserva.getFirst_name() + " " + reserva.getLast_name() + "</b>"));

        btn_share_reserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener here acts only when UtilsDegusta.isFirstClick() returns true.
                if (UtilsDegusta.isFirstClick()) {
                    if (reserva.getRestaurant() != null && reserva.getRestaurant().length > 0) {
                        track_reserva_compartida();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Only the branch desktop URL is shared, as plain text through a chooser.
                        // The restaurant check above still decides whether anything is sent.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, reserva.getBranch_desktop_url());
                        startActivity(Intent.createChooser(sendIntent, "Compartir en"));
                    }
                }
            }
        });

        btn_calendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    // This may only ask for the calendar permission, yet the event below is
                    // tracked either way.
                    create_calendar_event();
                    track_reserva_agendada();
                }
            }
        });

        btn_ir_rest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(getApplicationContext(), RestaurantActivity.class);
                    // RestaurantActivity receives the restaurant id under the "id_restaurant"
                    // extra.
                    intent.putExtra("id_restaurant", reserva.getId_restaurant());
                    startActivity(intent);
                }
            }
        });

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the signal for the not-installed branch.
            getPackageManager().getPackageInfo(
                    "com.ubercab", PackageManager.GET_ACTIVITIES);
            installed_uber = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed_uber = false;
        }

        // Loads the city session before getSessionCiudad() is read for promotions.
        login_city();

        //veo si hay uber
        if (getSessionCiudad().getCiudadInstance() != null && getSessionCiudad().getCiudadInstance().getPromotions() != null && getSessionCiudad().getCiudadInstance().getPromotions().length > 0) {

            // Promotions are scanned in order and the first one with ride data wins; break stops
            // the scan there.
            for(Promotion pro_uber: getSessionCiudad().getCiudadInstance().getPromotions()){
                if(pro_uber.getUber() !=null){
                    this.pUber = pro_uber.getUber();
                    break;
                }
            }
        }

        // The button appears only when the ride promotion has at least one config entry, and only
        // the first entry is used.
        if (this.pUber != null && this.pUber.getConfig() != null && this.pUber.getConfig().length > 0) {
            //mostrar el boton de uber
            Promotion.PromotionsDetailsUber.ConfigUber config_countries = pUber.getConfig()[0];
            // Declared final so the anonymous click listener below can capture them.
            final Promotion.PromotionsDetailsUber.ConfigUber.ConfigData unregUber = config_countries.getUnregistered();
            final Promotion.PromotionsDetailsUber.ConfigUber.ConfigData regUber = config_countries.getRegistered();

            btn_uber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()) {

                        if (installed_uber) {
                            //vamos al link para acceder a la promocion
                            try {

                                if (reserva.getRestaurant() != null && reserva.getRestaurant().length > 0) {
                                    login_city();
                                    // Builds a link back into this app that opens the restaurant
                                    // in the current city. It is reloaded from the session at
                                    // click time.
                                    String deep_link = "degusta://open/" + getSessionCiudad().getCiudadInstance().getId() + "/restaurant/" + reserva.getId_restaurant();

                                    // Encoding turns the whole link into one query parameter
                                    // value, so ":" becomes "%3A" and "/" becomes "%2F" and it
                                    // cannot break the outer URL.
                                    String encode = URLEncoder.encode(deep_link, "UTF-8");
                                    // The coordinates are formatted with the US locale and at
                                    // most five fraction digits, so -79.5199873 becomes
                                    // "-79.51999", always with a dot as decimal separator.
                                    NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                                    nf.setMaximumFractionDigits(5);

                                    String lat = nf.format(reserva.getRestaurant()[0].getContact_info().getLocation().getLat());
                                    String lon = nf.format(reserva.getRestaurant()[0].getContact_info().getLocation().getLon());

                                    String final_deep_link;

                                    // The value "auto", in any case, builds a ride URL with the
                                    // client id from resources, a fixed promo code, pickup at the
                                    // user's location and dropoff at the restaurant coordinates.
                                    // Any other value is opened exactly as configured.
                                    if (regUber.getDeeplink().equalsIgnoreCase("auto")) {
                                        final_deep_link = "uber://?client_id=" + getResources().getString(R.string.ub_client_id) + "&promo=DEGUSTA&action=setPickup&pickup=my_location&dropoff[latitude]=" + lat + "&dropoff[longitude]=" + lon + "&partner_deeplink=" + encode;
                                    } else {
                                        final_deep_link = regUber.getDeeplink();
                                    }

                                    Log.v("deep_link", final_deep_link);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(final_deep_link));
                                    // ACTION_VIEW with the custom scheme hands the link to the
                                    // installed ride app.
                                    startActivity(intent);
                                }


                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //como no tiene instalado uber, vamos a downloadearlo
                            String download_url;
                            // Same "auto" rule as above, but for users without the app: it builds
                            // the web sign-up URL, and any other configured value is used as is.
                            if (unregUber.getDeeplink().equalsIgnoreCase("auto")) {
                                download_url = "https://m.uber.com/sign-up?client_id=" + getResources().getString(R.string.ub_client_id) + "&promo=DEGUSTA";
                            } else {
                                download_url = unregUber.getDeeplink();
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(download_url));
                            startActivity(intent);
                        }
                    }
                }
            });
            btn_uber.setVisibility(View.VISIBLE);
        } else {
            //no mostrar boton de uber
            btn_uber.setVisibility(View.GONE);
        }


        // Cancelling needs an explicit "SI" in the dialog; "NO" only dismisses it.
        btn_cancelar_reserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (UtilsDegusta.isFirstClick()) {
                    new AlertDialog.Builder(ReservaDetailActivity2.this)
                            .setTitle("Cancelar Reserva")
                            .setMessage("¿Desea cancelar esta reserva?")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CancelarReservaTask task = new CancelarReservaTask();
                                    // The plain execute call runs on the default serial executor,
                                    // unlike the fetch task, and the "" argument is unused.
                                    task.execute("");
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Opens the calendar app's event editor, filled in for the reservation. From Android M on,
     * WRITE_CALENDAR is checked at runtime. When it is missing, only a permission request is made,
     * and onRequestPermissionsResult calls this method again after a grant. Below M the check is
     * skipped. Nothing happens without a restaurant entry or when date_parts is not exactly three
     * parts.
     */
    public void create_calendar_event(){

        if (reserva != null && reserva.getRestaurant() != null && reserva.getRestaurant().length > 0) {

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(ReservaDetailActivity2.this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    if(date_parts!=null && date_parts.length ==3) {
                        int year = Integer.parseInt(date_parts[0]);
                        int month = Integer.parseInt(date_parts[1]);
                        int day = Integer.parseInt(date_parts[2]);

                        // Calendar months count from zero, so a month part "03" becomes 3 and then
                        // 2, which is March.
                        month = month - 1;

                        int hour = Integer.parseInt(hours_parts[0]);
                        int minute = Integer.parseInt(hours_parts[1]);

                        Calendar calendar_start = Calendar.getInstance();
                        // Seconds are set to zero; the time is read in the device's default time
                        // zone from Calendar.getInstance().
                        calendar_start.set(year, month, day, hour, minute, 00);

                        try {
                            Intent calIntent = new Intent(Intent.ACTION_EDIT);
                            // ACTION_EDIT with the event item MIME type asks a calendar app to
                            // open its editor pre-filled, rather than inserting the event
                            // directly.
                            calIntent.setType("vnd.android.cursor.item/event");
                            calIntent.putExtra("beginTime", calendar_start.getTimeInMillis());
                            calIntent.putExtra("allDay", false);
                            // The event lasts one hour: 60 * 60 * 1000 = 3,600,000 ms added to the
                            // start.
                            calIntent.putExtra("endTime", calendar_start.getTimeInMillis() + (60 * 60 * 1000));
                            calIntent.putExtra("title", "Reserva en " + reserva.getRestaurant()[0].getRestaurant_name());
                            startActivity(calIntent);
                        } catch (ActivityNotFoundException ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }

                } else {
                    ActivityCompat.requestPermissions(ReservaDetailActivity2.this,
                            new String[]{Manifest.permission.WRITE_CALENDAR},
                            MY_PERMISSIONS_REQUEST_CALENDAR);
                }
            }else {
                // Before M the permission is granted at install, so the same event intent is built
                // right away.
                if(date_parts!=null && date_parts.length ==3) {
                    int year = Integer.parseInt(date_parts[0]);
                    int month = Integer.parseInt(date_parts[1]);
                    int day = Integer.parseInt(date_parts[2]);

                    month = month - 1;

                    int hour = Integer.parseInt(hours_parts[0]);
                    int minute = Integer.parseInt(hours_parts[1]);

                    Calendar calendar_start = Calendar.getInstance();
                    calendar_start.set(year, month, day, hour, minute, 00);

                    try {
                        Intent calIntent = new Intent(Intent.ACTION_EDIT);
                        calIntent.setType("vnd.android.cursor.item/event");
                        calIntent.putExtra("beginTime", calendar_start.getTimeInMillis());
                        calIntent.putExtra("allDay", false);
                        calIntent.putExtra("endTime", calendar_start.getTimeInMillis() + (60 * 60 * 1000));
                        calIntent.putExtra("title", "Reserva en " + reserva.getRestaurant()[0].getRestaurant_name());
                        startActivity(calIntent);
                    } catch (ActivityNotFoundException ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            }
        }
    }

    /**
     * Sends a "Reserva Agendada" analytics event on a new thread, but only when a restaurant entry
     * exists and the city session is logged in. The properties come from the city, the country,
     * the reservation and its first restaurant. One key is built from the country name in lower
     * case, so "Chile" gives "chile_id_rest".
     */
    public void track_reserva_agendada(){

        if (reserva != null && reserva.getRestaurant() != null && reserva.getRestaurant().length > 0) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (ReservaDetailActivity2.this != null) {

                        // Reloads the city session on this worker thread before the logged-in
                        // check and the property reads.
                        login_city();
                        if (getSessionCiudad().isLoggedIn()) {


                            Analytics.with(ReservaDetailActivity2.this).track("Reserva Agendada", new Properties()
                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest",reserva.getRestaurant()[0].getId() + "")
                                    .putValue("cliente", reserva.getFirst_name() + " " + reserva.getLast_name())
                                    .putValue("comensales", reserva.getDiners() + "")
                                    .putValue("descuento", reserva.getDiscount() + "")
                                    .putValue("fecha", reserva.getMilitary_date())
                                    .putValue("hora", reserva.getMilitary_hour())
                                    .putValue("id_reserva", reserva.getId() + "")
                                    .putValue("nombre_restaurante", reserva.getRestaurant()[0].getRestaurant_name())
                                    .putValue("plan", reserva.getRestaurant()[0].getPlan_letter())
                                    .putValue("id_rest", reserva.getRestaurant()[0].getId() + "")
                                    .putValue("origen", "detalle_reserva"));
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Sends "Reserva Compartida" with the same property set and gate as track_reserva_agendada;
     * only the event name differs.
     */
    public void track_reserva_compartida(){
        if (reserva != null && reserva.getRestaurant() != null && reserva.getRestaurant().length > 0) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (ReservaDetailActivity2.this != null) {

                        login_city();
                        if (getSessionCiudad().isLoggedIn()) {


                            Analytics.with(ReservaDetailActivity2.this).track("Reserva Compartida", new Properties()
                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest",reserva.getRestaurant()[0].getId() + "")
                                    .putValue("cliente", reserva.getFirst_name() + " " + reserva.getLast_name())
                                    .putValue("comensales", reserva.getDiners() + "")
                                    .putValue("descuento", reserva.getDiscount() + "")
                                    .putValue("fecha", reserva.getMilitary_date())
                                    .putValue("hora", reserva.getMilitary_hour())
                                    .putValue("id_reserva", reserva.getId() + "")
                                    .putValue("nombre_restaurante", reserva.getRestaurant()[0].getRestaurant_name())
                                    .putValue("plan", reserva.getRestaurant()[0].getPlan_letter())
                                    .putValue("id_rest", reserva.getRestaurant()[0].getId() + "")
                                    .putValue("origen", "detalle_reserva"));
                        }
                    }
                }
            }).start();
        }
    }
    /**
     * Handles only the calendar request code. A grant retries create_calendar_event; a denial does
     * nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_CALENDAR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The permission check now passes, so the editor opens. The tracking call made
                    // on the first tap is not repeated.
                    create_calendar_event();


                }
                return;
            }

        }
    }

    /**
     * Sends a cancellation for reserva, using its id and validation hash, and closes the screen
     * when the server confirms it.
     */
    public class CancelarReservaTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        ParamsCancelReservation2 params;
        public CancelarReservaTask() {
            // The body is fixed at construction: status "cancelada" and cancel_by "client", which
            // Gson turns into the JSON sent below.
            params = new ParamsCancelReservation2();
            params.setCancel_status("cancelada");
            params.setCancel_by("client");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog opened here is hidden in onPostExecute on every outcome,
            // including a null result.
            UtilsDegusta.show_loading_dialog(ReservaDetailActivity2.this, "Cancelando..");

        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            // When actual_activity is null no request is made, so null is returned and
            // onPostExecute only hides the dialog.
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ReservaDetailActivity2.this);
                apiRequest.setDont_show_errors(true);
                try {
                    // A JSONException while turning the Gson output into a JSONObject is swallowed
                    // and leaves the result null.
                    JSONObject response = apiRequest.cancel_reservation_v2(new JSONObject(gson.toJson(params)), reserva.getId(), reserva.getValidation_hash());
                    if (response != null)
                        result = response.toString();
                } catch (JSONException e) {

                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            UtilsDegusta.hide_loading_dialog();
            if (s != null) {
                Log.v("r_cancel_rese", s);
                // apiRequest is set whenever s is non-null, because doInBackground assigns it
                // before producing a result. HTTP 200 with status "ok" closes the screen, after a
                // dialog when there is a non-empty user message. In every other case the screen
                // stays open with no feedback.
                if (apiRequest.getRequest_code() == 200) {

                    // The body is parsed into SuccessModel only after the 200 check; only status
                    // "ok", ignoring case, leads to closing.
                    SuccessModel cancelar = gson.fromJson(s, SuccessModel.class);
                    //mostrar mensaje de rerserva cancelada
                    if(cancelar.getStatus().equalsIgnoreCase("ok")){
                        if(cancelar.getUser_msg() != null && !cancelar.getUser_msg().isEmpty()){
                            // finish() runs from the dialog's button listener, so the screen
                            // closes only after the user acknowledges the message.
                            apiRequest.mostrar_user_msg(ReservaDetailActivity2.this, cancelar.getUser_msg(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            },false);
                        }else{
                            finish();
                        }
                    }

                }

            }
        }
    }

    //usamos esta task cuando no tengamos la reserva por argumentos
    public class MisReservasTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        public MisReservasTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The scroll content stays hidden until a match is found. With no match or a failed
            // request, only the spinner is removed and the screen stays blank.
            sc_reserva.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ReservaDetailActivity2.this);
                // Returns the user's whole reservation list; the filtering by id happens in
                // onPostExecute.
                JSONObject response = apiRequest.get_my_reservations2();
                if (response != null)
                    result = response.toString();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading.setVisibility(View.GONE);
            if (s != null) {
                Log.v("r_mi_reservas", s);
                // A non-200 code or an empty list leaves reserva null, so none of the buttons get
                // listeners.
                if (apiRequest.getRequest_code() == 200) {
                    RV2_MyReservations reservas = gson.fromJson(s, RV2_MyReservations.class);
                    if (reservas != null) {

                        if (reservas.getReservations() != null && reservas.getReservations().length > 0) {
                            for (RV2_Reservation reserva_boxes : reservas.getReservations()) {
                                // The loop keeps going after a match. If several entries share the
                                // id, each one is populated in turn and the last one stays on
                                // screen.
                                if(reserva_boxes.getId() ==  id_reservation){
                                    reserva = reserva_boxes;

                                    // Runs on the UI thread here, so populate_reserva can touch
                                    // the views directly.
                                    populate_reserva();
                                    sc_reserva.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }
                }
            }
        }
    }

}
