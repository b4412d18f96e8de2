/*
 * Shows the confirmation screen for a restaurant reservation that was just made, and offers
 * follow-up actions on it. onCreate reads the reservation and restaurant data from the launching
 * Intent, with the restaurant and the reservation parameters arriving as JSON that Gson parses. It
 * then fills the views, picks the points panel by login state and wires buttons for calendar,
 * Uber, cancel and close. Segment analytics events are sent on new threads after login_city()
 * runs. Cancelling goes through the CancelarReservaTask AsyncTask, which calls ApiDegustaPrivate
 * and finishes the activity on an HTTP 200 reply. create_calendar_event depends on date_parts and
 * hours_parts, which onCreate parses, and a permission request re-enters it through
 * onRequestPermissionsResult.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.PointSystem;
import com.melbenia.degusta.android.model.Promotion;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * All fields are filled once in onCreate from the Intent extras and session data, then read later
 * by click handlers, the tracking threads and CancelarReservaTask.
 */
public class ReservaConfirmadaActivity extends SlideBaseActivity {

    /**
     * military_hour is expected as hours and minutes separated by ":". unit_price is later parsed
     * with Double.parseDouble, so it must hold a plain number.
     */
    String name_rest, usual_date,  event_title, plan, branch_desktop_url, validation_hash, origen_open, military_hour, unit_price;
    /**
     * Each of these is read with getInt, so an absent extra leaves it at 0.
     */
    int id_restaurant, discount, id_reservation, revenue;

    SessionCommonPref sessionCommonPref;

    TextView tw_title_rest_reservar, tw_fecha, tw_hora, tw_personas, tw_discount_percent, tw_points_reserva_copita;
    TextView tw_win_points_reserva, tw_offline_puntos_reserva, tw_zona;
    Button btn_share_reserva, btn_calendario, btn_uber, btn_cancelar_reserva, btn_volver_rest, btn_registarme;
    ImageButton ib_close;
    RoundedImageView riv_rest;
    View view_discount;

    /**
     * date_parts is paramsReservas.getDate() split on "-", and hours_parts is military_hour split
     * on ":". Both stay null when paramsReservas is absent, and hours_parts also stays null when
     * military_hour is empty.
     */
    String date_parts[], hours_parts[];

    LinearLayout ll_puntos_reserva, ll_puntos_offline_reserva;

    /**
     * Set in onCreate by looking up the Uber package, and read when the Uber button is tapped to
     * choose between the registered and the unregistered deep link.
     */
    boolean  installed_uber;

    /**
     * The first promotion of the current city that carries Uber details, or null when none does.
     */
    Promotion.PromotionsDetailsUber pUber;

    ParamsReservas paramsReservas;

    Restaurant restaurant;

    /**
     * Request code passed to requestPermissions for WRITE_CALENDAR and matched again in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALENDAR = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_confirmada);
        baseCreate(savedInstanceState,"ReservaConfirmadaActivity");
        // The default action bar title is blanked so that only the title set through
        // setActionbarTitle is shown.
        if(getSupportActionBar()!=null){getSupportActionBar().setTitle("");};
        setActionbarTitle("Tu reserva esta confirmada");
        alignTitleCenter(56);
        activeDisplayBack();

        Gson gson = new Gson();

        sessionCommonPref = new SessionCommonPref(this);


        //-------------------------Obtenemos valores desde Bundle---------------------------------//
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default and restaurant and paramsReservas stay
        // null, so the image, zone, date, time and discount are not filled and the tracking
        // methods that need them send nothing.
        if(extras != null){
            id_restaurant = extras.getInt("id_restaurant");
            name_rest = extras.getString("name_rest");
            discount = extras.getInt("discount",0);
            id_reservation = extras.getInt("id_reservation",0);
            usual_date = extras.getString("usual_date","");
            event_title = extras.getString("event_title","");
            military_hour = extras.getString("military_hour","");
            revenue = extras.getInt("revenue",0);
            // Defaults to "0" so the later Double.parseDouble in track_reserva_confirmada gets 0.0
            // when the extra is missing.
            unit_price = extras.getString("unit_price","0");
            plan = extras.getString("plan","");
            validation_hash = extras.getString("validation_hash","");
            branch_desktop_url = extras.getString("branch_desktop_url","");
            // Sent as the "origen" property of the screen event, and "boton_principal" is used
            // when the caller did not pass one.
            origen_open = extras.getString("origen_open","boton_principal");

            //Obtenemos el JSON
            String pr_json = extras.getString("params_reserva",null);
            // May be null, in which case Gson.fromJson returns null and restaurant stays null.
            String rest_json = extras.getString("json_rest");

            restaurant = gson.fromJson(rest_json,Restaurant.class);

            // The reservation parameters are optional and are parsed only when the JSON is
            // non-empty. While paramsReservas is null the date, time and diners are not shown, the
            // calendar has no date to use, and three of the tracking methods skip their events.
            if(pr_json != null && !pr_json.isEmpty()){
                paramsReservas = gson.fromJson(pr_json,ParamsReservas.class);
            }
        }

        //-------------------------Inicializamos views todos view---------------------------------//
        tw_title_rest_reservar = findViewById(R.id.tw_title_rest_reservar_two);
        tw_fecha = findViewById(R.id.tw_fecha);
        tw_hora = findViewById(R.id.tw_hora);
        tw_personas = findViewById(R.id.tw_personas);
        tw_discount_percent = findViewById(R.id.tw_discount_percent);
        view_discount = findViewById(R.id.view_discount);
        btn_share_reserva = findViewById(R.id.btn_share_reserva);
        btn_calendario = findViewById(R.id.btn_calendario);
        btn_uber = findViewById(R.id.btn_uber);
        btn_cancelar_reserva = findViewById(R.id.btn_cancelar_reserva);
        btn_volver_rest = findViewById(R.id.btn_volver_rest);
        ll_puntos_reserva = findViewById(R.id.ll_puntos_reserva);
        ll_puntos_offline_reserva = findViewById(R.id.ll_puntos_offline_reserva);
        tw_points_reserva_copita = findViewById(R.id.tw_points_reserva_copita);
        tw_offline_puntos_reserva = findViewById(R.id.tw_offline_puntos_reserva);
        tw_win_points_reserva = findViewById(R.id.tw_win_points_reserva);
        btn_registarme = findViewById(R.id.btn_registrarme);
        ib_close = findViewById(R.id.ib_close);
        tw_zona = findViewById(R.id.tw_zona);
        riv_rest = findViewById(R.id.riv_rest);


        if(name_rest != null){tw_title_rest_reservar.setText(name_rest);}


        if(restaurant != null){

            // The zone label is shown only for a non-null, non-empty neighborhood, and is
            // otherwise removed from the layout.
            if(restaurant.getContact_info().getNeighborhood() != null && !restaurant.getContact_info().getNeighborhood().isEmpty()){
                tw_zona.setText(restaurant.getContact_info().getNeighborhood());
                tw_zona.setVisibility(View.VISIBLE);
            }else{
                tw_zona.setVisibility(View.GONE);
            }

            // An empty thumbnail is turned into null because Picasso rejects an empty path, while
            // a null path makes it show the placeholder. The image is resized to 300x300 and
            // center-cropped to fill the rounded view.
            PicassoCache.getPicassoInstance(this)
                    .load("".equals(restaurant.getThumbnail()) ? null : restaurant.getThumbnail())
                    .placeholder(R.drawable.placeholder_no_rest_picture)
                    .resize(300,300)
                    .centerCrop()
                    .into(riv_rest);
            riv_rest.setVisibility(View.VISIBLE);
        }else{
            riv_rest.setVisibility(View.GONE);
            tw_zona.setVisibility(View.GONE);
        }

        if(paramsReservas != null){

            tw_fecha.setText(paramsReservas.getDate_show());
            tw_hora.setText(paramsReservas.getHora_show());
            // The diner count is shown followed by the literal word "personas".
            tw_personas.setText(paramsReservas.getDiners()+" personas");


            //Dividimos el String en date y hora
            date_parts = paramsReservas.getDate().split("-");
            if(military_hour != null && !military_hour.isEmpty()){
                // For example, "20:30" becomes ["20", "30"], which create_calendar_event turns
                // into hour 20 and minute 30.
                hours_parts = military_hour.split(":");
            }


            // The discount badge appears only for a positive percentage. A discount of 15 shows
            // "15% OFF".
            if(discount > 0) {
                tw_discount_percent.setText(discount+"% OFF");
                view_discount.setVisibility(View.VISIBLE);
            }else{
                view_discount.setVisibility(View.GONE);
            }



        }

        //---------------------------------Iniciamos sesion---------------------------------------//
        init_session();


        //----------------------------------Puntos del plan--------------------------------------//

        if(getSessionDg().isLoggedIn()){  //USUARIO LOGEADO

            // Stays 0 when the points system has no "reservas" action, so the panel then reads 0
            // points.
            int points = 0;

            // The loop has no break, so if several actions match "reservas" (compared
            // case-insensitively), the last one sets the points.
            if(sessionCommonPref.get_points_system().getHow_to_get_points().getActions().length > 0){
                for (PointSystem.HowPoints.ActionP hp: sessionCommonPref.get_points_system().getHow_to_get_points().getActions()) {
                    if(hp.getId_action().equalsIgnoreCase("reservas")){
                        points = hp.getPoints();
                    }
                }
            }

            tw_points_reserva_copita.setText(points+"");
            // The earned points are shown twice: plainly next to the icon and as bold orange text
            // inside the sentence.
            tw_win_points_reserva.setText(Html.fromHtml("Has ganado <font color=#ff5804><b>"+points+"</b></font> puntos."));

            ll_puntos_reserva.setVisibility(View.VISIBLE);
            ll_puntos_offline_reserva.setVisibility(View.GONE);

        }else{  //USUARIO SIN LOGEAR

            // Users who are not logged in see a fixed 15-point message and a register button
            // instead of earned points.
            tw_offline_puntos_reserva.setText(Html.fromHtml("Si te registras la próxima vez ganarás <font color=#000><b>15 puntos.</b></font>"));

            btn_registarme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(UtilsDegusta.isFirstClick()) {
                        MainLoginDialog loginDialog = new MainLoginDialog();
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // state has been saved, where commit() would throw.
                        getSupportFragmentManager().beginTransaction().add(loginDialog, "dialog_main_login").commitAllowingStateLoss();
                    }
                }
            });


            ll_puntos_reserva.setVisibility(View.GONE);
            ll_puntos_offline_reserva.setVisibility(View.VISIBLE);
        }

        //---------------------------------Botones de Accion------------------------------------//
        btn_volver_rest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button and the close icon both just finish the activity, returning to
                // the previous screen.
                ReservaConfirmadaActivity.this.finish();
            }
        });

        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReservaConfirmadaActivity.this.finish();
            }
        });

        btn_share_reserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()) {
                }
            }
        });

        btn_calendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()) {
                    // The tracking call runs even when create_calendar_event only asks for
                    // permission or finds no usable date.
                    create_calendar_event();
                    track_reserva_agendada();
                }
            }
        });

        btn_cancelar_reserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()) {
                    // A confirmation dialog comes first, and only "SI" starts CancelarReservaTask.
                    // "NO" just closes the dialog.
                    new AlertDialog.Builder(ReservaConfirmadaActivity.this)
                            .setTitle("Cancelar Reserva")
                            .setMessage("¿Desea cancelar esta reserva?")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new CancelarReservaTask().execute("");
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


        //-------------------Debemos verificar si el usuario tiene Uber instalado o no------------------//
        try {
            // getPackageInfo throws NameNotFoundException when the Uber app is not installed,
            // which is how the catch below sets installed_uber to false.
            getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
            installed_uber = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            installed_uber = false;
        }

        //-------------------------Obtenemos la promocion de Uber---------------------------------//
        if(getSessionCiudad().getCiudadInstance() != null && getSessionCiudad().getCiudadInstance().getPromotions() != null && getSessionCiudad().getCiudadInstance().getPromotions().length > 0){
            for (Promotion promotion : getSessionCiudad().getCiudadInstance().getPromotions()) {
                if(promotion.getUber() != null){
                    pUber = promotion.getUber();
                    break;
                }
            }
        }

        //--------------------------------------UBER-----------------------------------------------------//

        if(pUber != null && pUber.getConfig() != null && pUber.getConfig().length > 0){ //promotions: uber

            // The registered settings apply when the Uber app is installed, and the unregistered
            // settings apply when it is not.
            final Promotion.PromotionsDetailsUber.ConfigUber config = pUber.getConfig()[0];
            final Promotion.PromotionsDetailsUber.ConfigUber.ConfigData unreg_uber = config.getUnregistered();
            final Promotion.PromotionsDetailsUber.ConfigUber.ConfigData reg_uber = config.getRegistered();

            btn_uber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(UtilsDegusta.isFirstClick()) {
                        if (installed_uber) {
                            try {

                                if (restaurant != null) {

                                    // Runs before getSessionCiudad().getCiudadInstance() is read
                                    // for the city id in the deep link.
                                    login_city();

                                    // A link back into this app for the same city and restaurant.
                                    // It is URL-encoded because it travels as the value of the
                                    // partner_deeplink query parameter inside the Uber link.
                                    String deep_location = "degusta://open/"+getSessionCiudad().getCiudadInstance().getId()+"/restaurant/"+id_restaurant;
                                    String deep_location_encode = URLEncoder.encode(deep_location, "UTF-8");

                                    String deep_link = "";

                                    // Locale.US makes the decimal separator a dot whatever the
                                    // device locale is, and coordinates are rounded to five
                                    // decimals. For example, 8.9823456 becomes "8.98235".
                                    NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                                    nf.setMaximumFractionDigits(5);
                                    String latitude = nf.format(restaurant.getContact_info().getLocation().getLat());
                                    String longitude = nf.format(restaurant.getContact_info().getLocation().getLon());

                                    if(reg_uber.getDeeplink().equalsIgnoreCase("auto")){ //deeplink generado por nosotros para la app de uber
                                        deep_link = "uber://?client_id=" + getResources().getString(R.string.ub_client_id) + "&promo=DEGUSTA&action=setPickup&pickup=my_location&dropoff[latitude]="+latitude+"&dropoff[longitude]="+longitude+"&partner_deeplink="+deep_location_encode;
                                    }else{  //deeplink configurado en la promocion
                                        deep_link = reg_uber.getDeeplink();
                                    }

                                    Log.v("deep_link",deep_link);

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(deep_link));
                                    startActivity(intent);

                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else { //No tiene Uber instalado

                            String deep_link = "";

                            // Without the app installed, "auto" opens the Uber mobile sign-up page
                            // with the promo code, and any other value is the promotion's own
                            // link.
                            if(unreg_uber.getDeeplink().equalsIgnoreCase("auto")){ //deeplink generado por nosotros para la app de uber
                                deep_link = "https://m.uber.com/sign-up?client_id=" + getResources().getString(R.string.ub_client_id) + "&promo=DEGUSTA";
                            }else{  //deeplink configurado en la promocion
                                deep_link = unreg_uber.getDeeplink();
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(deep_link));
                            startActivity(intent);
                        }
                    }
                }
            });

            btn_uber.setVisibility(View.VISIBLE);
        }else{
            btn_uber.setVisibility(View.GONE);
        }

        //-------------------------------SEGMENT------------------------------------//
        track_reserva_confirmada();
        screen_reserva_confirmacion();
    }

    //-------------------SEGMENT--------------------------//
    public void screen_reserva_confirmacion(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();
                if(getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null){
                    Analytics.with(ReservaConfirmadaActivity.this)
                            .screen("","Reserva Confirmacion"
                                    , new Properties()
                                            .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                            .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                            .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                            .putValue("pais",getSessionCiudad().getPaisInstance().getName())
                                            .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest", id_restaurant+"")
                                            .putValue("nombre_restaurante", name_rest)
                                            .putValue("id_rest", id_restaurant+"")
                                            .putValue("plan", plan)
                                            .putValue("id_reserva", id_reservation+"")
                                            .putValue("origen", origen_open)
                            );

                }

            }
        });
        thread.start();
    }

    /**
     * Sends "Reserva Compartida" with the client, diners, date and price data from paramsReservas.
     * Nothing is sent when paramsReservas is null or the city session is not logged in after
     * login_city(), and "origen" is fixed to "detalle_reserva".
     */
    public void track_reserva_compartida(){

        if(paramsReservas != null){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if(ReservaConfirmadaActivity.this != null){
                        login_city();
                        if(getSessionCiudad().isLoggedIn()){

                            Analytics.with(ReservaConfirmadaActivity.this)
                                    .track("Reserva Compartida"
                                            , new com.segment.analytics.Properties()
                                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                                    .putValue("pais",getSessionCiudad().getPaisInstance().getName())
                                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest", id_restaurant+"")
                                                    .putValue("cliente", paramsReservas.getFirst_name()+" "+paramsReservas.getLast_name())
                                                    .putValue("comensales", paramsReservas.getDiners()+"")
                                                    .putValue("descuento", discount+"")
                                                    .putValue("email", paramsReservas.getEmail())
                                                    .putValue("fecha", paramsReservas.getDate())
                                                    .putValue("hora", military_hour)
                                                    .putValue("id_reserva", id_reservation+"")
                                                    .putValue("nombre_restaurante", name_rest)
                                                    .putValue("precio_unitario", unit_price+"")
                                                    .putValue("revenue", revenue+"")
                                                    .putValue("plan", plan)
                                                    .putValue("id_rest", id_restaurant+"")
                                                    .putValue("origen", "detalle_reserva")
                                    );
                        }
                    }

                }
            });
            thread.start();
        }

    }

    /**
     * Sends "Reserva Agendada" after the calendar button is tapped, with the same properties and
     * conditions as the shared-reservation event.
     */
    public void track_reserva_agendada(){
        if(paramsReservas != null){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if(ReservaConfirmadaActivity.this != null){
                        login_city();

                        if(getSessionCiudad().isLoggedIn()){

                            Analytics.with(ReservaConfirmadaActivity.this)
                                    .track("Reserva Agendada"
                                            , new Properties()
                                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                                    .putValue("pais",getSessionCiudad().getPaisInstance().getName())
                                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest", id_restaurant+"")
                                                    .putValue("cliente", paramsReservas.getFirst_name()+" "+paramsReservas.getLast_name())
                                                    .putValue("comensales", paramsReservas.getDiners()+"")
                                                    .putValue("descuento", discount+"")
                                                    .putValue("email", paramsReservas.getEmail())
                                                    .putValue("fecha", paramsReservas.getDate())
                                                    .putValue("hora", military_hour)
                                                    .putValue("id_reserva", id_reservation+"")
                                                    .putValue("nombre_restaurante", name_rest)
                                                    .putValue("precio_unitario", unit_price+"")
                                                    .putValue("revenue", revenue+"")
                                                    .putValue("plan", plan)
                                                    .putValue("id_rest", id_restaurant+"")
                                                    .putValue("origen", "detalle_reserva")
                                    );
                        }
                    }

                }
            });
            thread.start();
        }


    }

    /**
     * Needs both paramsReservas and restaurant, because the properties include the zone, cuisines
     * and price level of the restaurant. On the same thread it sends "Reserva Confirmada" and then
     * an "Order Completed" ecommerce event.
     */
    public void track_reserva_confirmada(){

        if(paramsReservas != null && restaurant != null){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if(ReservaConfirmadaActivity.this != null){

                        login_city();

                        if(getSessionCiudad().isLoggedIn()){

                            // Runs again on this thread before getSessionDg() is read for the
                            // "usuario_registrado" flag.
                            init_session();
                            // The flag is sent as the string "1" for a logged-in user and "0"
                            // otherwise.
                            String user_registered = "0";

                            if(getSessionDg().isLoggedIn()){
                                user_registered = "1";
                            }

                            // Joins the cuisine names with commas, so ["Sushi", "Thai"] becomes
                            // "Sushi,Thai".
                            String cuisines = StringUtils.join(restaurant.getCuisine(), ",");

                            Analytics.with(ReservaConfirmadaActivity.this)
                                    .track("Reserva Confirmada"
                                            , new Properties()
                                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                                    .putValue("pais",getSessionCiudad().getPaisInstance().getName())
                                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest", id_restaurant+"")
                                                    .putValue("cliente", paramsReservas.getFirst_name()+" "+paramsReservas.getLast_name())
                                                    .putValue("comensales", paramsReservas.getDiners()+"")
                                                    .putValue("descuento", discount+"")
                                                    .putValue("email", paramsReservas.getEmail())
                                                    .putValue("fecha", paramsReservas.getDate())
                                                    .putValue("hora", military_hour)
                                                    .putValue("id_reserva", id_reservation+"")
                                                    .putValue("nombre_restaurante", name_rest)
                                                    .putValue("precio_unitario", unit_price+"")
                                                    .putValue("revenue", revenue+"")
                                                    .putValue("plan", plan)
                                                    .putValue("id_rest", id_restaurant+"")
                                                    .putValue("restaurante_zona", restaurant.getContact_info().getNeighborhood())
                                                    .putValue("restaurante_cocinas", cuisines)
                                                    .putValue("restaurante_precio", restaurant.getScore().getPrice())
                                                    .putValue("usuario_registrado", user_registered)
                                    );

                            if(getSessionDg() != null && getSessionDg().isLoggedIn()){
                                getSessionDg().getUserInstance().getUser_data().getFoodie();
                            }

                            // The default "0" gives 0.0. A non-numeric value throws
                            // NumberFormatException on this thread, so "Order Completed" is not
                            // sent although "Reserva Confirmada" already was.
                            double unitPrice = Double.parseDouble(unit_price);

                            // The product id joins the city id and restaurant id with "_", and the
                            // sku adds a "DEGUSTA" prefix and an "R" separator. City 7 and
                            // restaurant 42 give id "7_42" and sku "DEGUSTA7R42".
                            Properties.Product product = new Properties.Product(
                                    ""+ getSessionCiudad().getCiudadInstance().getId()+ "_" +id_restaurant,
                                    "DEGUSTA" + getSessionCiudad().getCiudadInstance().getId() + "R" + id_restaurant,
                                    unitPrice);
                            product.put("category","135 - Business & Industrial > Food Service");
                            product.put("name",name_rest);
                            product.put("product_id",getSessionCiudad().getCiudadInstance().getId()+"_"+id_restaurant);
                            // The quantity is the number of diners, so the unit price is counted
                            // once per diner.
                            product.put("quantity",paramsReservas.getDiners());

                            // The revenue is the integer passed in the extras, not unit price
                            // multiplied by quantity.
                            Analytics.with(ReservaConfirmadaActivity.this)
                                    .track("Order Completed"
                                            , new Properties()
                                                    .putCurrency("USD")
                                                    .putRevenue(revenue)
                                                    .putCategory("product")
                                                    .putProducts(product));
                        }
                    }

                }



            });
            thread.start();
        }


    }

    /**
     * Unlike the other tracking methods it does not need paramsReservas, since it only sends city,
     * country, reservation and restaurant ids and names.
     */
    public void track_reserva_cancelada(){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if(ReservaConfirmadaActivity.this != null) {

                    login_city();

                    if(getSessionCiudad().isLoggedIn()){

                        Analytics.with(ReservaConfirmadaActivity.this)
                                .track("Reserva Cancelada"
                                        , new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName()+"")
                                                .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                                .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                                .putValue("pais",getSessionCiudad().getPaisInstance().getName())
                                                .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                                                .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest", id_restaurant+"")
                                                .putValue("id_reserva", id_reservation+"")
                                                .putValue("nombre_restaurante", name_rest)
                                                .putValue("id_rest", id_restaurant+"")
                                );
                    }

                }

            }
        });
        thread.start();
    }

    //-------------------TAREAS--------------------------------------//
    public class CancelarReservaTask extends AsyncTask<String, Integer, String> {

        Gson gson;
        /**
         * Created in doInBackground and read in onPostExecute. A non-null result implies it was
         * created, because that is the only path that returns a string.
         */
        ApiDegustaPrivate apiRequest;


        public CancelarReservaTask() {
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UtilsDegusta.show_loading_dialog(ReservaConfirmadaActivity.this, "Cancelando..");
        }

        @Override
        protected String doInBackground(String... strings) {

            // The request is only sent while actual_activity and paramsReservas are set. Otherwise
            // null is returned, which onPostExecute treats as no response.
            if(actual_activity != null && paramsReservas != null){

                apiRequest = new ApiDegustaPrivate(ReservaConfirmadaActivity.this);

                // The request identifies the reservation by its id, the restaurant id and the
                // email stored in paramsReservas.
                JSONObject json_cancelar_reserva = apiRequest.cancel_reservation(id_reservation, id_restaurant, paramsReservas.getEmail());

                if(json_cancelar_reserva != null) {
                    return json_cancelar_reserva.toString();
                }


            }



            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The loading dialog is hidden before the result is checked, so it closes on every
            // outcome.
            UtilsDegusta.hide_loading_dialog();

            // A null result leaves the activity open without any message.
            if(s != null){

                Log.v("r_cancel_rese",s);

                // Only code 200 is handled. Any other code leaves the screen open with no
                // feedback.
                if(apiRequest.getRequest_code() == 200){
                    SuccessModel successModel = gson.fromJson(s, SuccessModel.class);

                    // The cancellation is tracked on any 200 reply, before the status field is
                    // examined.
                    track_reserva_cancelada();


                    // When the status is "ok" (case-insensitive) and a user message is present,
                    // the message is shown and the activity finishes when its button is pressed.
                    // Any other 200 reply finishes the activity at once.
                    if(successModel.getStatus().equalsIgnoreCase("ok")  && successModel.getUser_msg() != null && !successModel.getUser_msg().isEmpty()){
                        apiRequest.mostrar_user_msg(ReservaConfirmadaActivity.this, successModel.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ReservaConfirmadaActivity.this.finish();
                            }
                        }, false);
                    }else{
                        ReservaConfirmadaActivity.this.finish();
                    }

                }
            }

        }
    }

    //-------------------CREAR EVENTO CALENDARIO--------------------//
    public void create_calendar_event(){

        // Nothing happens without an event title.
        if(event_title != null){

            Calendar cal;

            // hour and minutes start at 0, so a missing time makes the event start at midnight of
            // the reservation day.
            int year, month, day, hour = 0, minutes = 0;

            // From Android 6.0 WRITE_CALENDAR is a runtime permission, so it is checked first and
            // requested when missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //Android 6.0 o superior: permiso en tiempo de ejecucion
                int hasCalendarPermission = ContextCompat.checkSelfPermission(ReservaConfirmadaActivity.this, Manifest.permission.WRITE_CALENDAR);
                if (hasCalendarPermission == PackageManager.PERMISSION_GRANTED) {

                    // Requires exactly three date parts. Otherwise nothing happens and no error is
                    // shown.
                    if(date_parts != null && date_parts.length == 3){

                        year = Integer.parseInt(date_parts[0]);
                        // java.util.Calendar months are zero-based, so a month part of "03"
                        // becomes 2.
                        month = Integer.parseInt(date_parts[1])-1;
                        day = Integer.parseInt(date_parts[2]);

                        // The time is used only when military_hour was split in onCreate.
                        if(military_hour != null && hours_parts != null){
                            hour = Integer.parseInt(hours_parts[0]);
                            minutes = Integer.parseInt(hours_parts[1]);
                        }

                        cal = Calendar.getInstance();
                        // Seconds are set to 0, while milliseconds keep the value
                        // Calendar.getInstance() took from the current time.
                        cal.set(year, month, day, hour, minutes, 0);

                        try {
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            // The event starts at the reservation time and ends one hour later:
                            // 60*60*1000 = 3,600,000 ms.
                            intent.putExtra("beginTime", cal.getTimeInMillis());
                            intent.putExtra("allDay", false);
                            intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000);
                            intent.putExtra("title", event_title);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }else { //permission is not granted yet.
                    // The permission result arrives in onRequestPermissionsResult, which calls
                    // this method again if the permission was granted.
                    ActivityCompat.requestPermissions(ReservaConfirmadaActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_CALENDAR);
                }
            }else {
                // Below Android 6.0 the permission is granted at install time, so the same steps
                // run without a check.
                if(date_parts != null && date_parts.length == 3){

                    year = Integer.parseInt(date_parts[0]);
                    month = Integer.parseInt(date_parts[1])-1;
                    day = Integer.parseInt(date_parts[2]);

                    if(military_hour != null && hours_parts != null){
                        hour = Integer.parseInt(hours_parts[0]);
                        minutes = Integer.parseInt(hours_parts[1]);
                    }

                    cal = Calendar.getInstance();
                    cal.set(year, month, day, hour, minutes, 0);

                    try {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", cal.getTimeInMillis());
                        intent.putExtra("allDay", false);
                        intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000);
                        intent.putExtra("title", event_title);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // On a grant the method is called again and now passes the permission check. A denial
            // or an empty result does nothing.
            case MY_PERMISSIONS_REQUEST_CALENDAR: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    create_calendar_event();
                }
                break;
            }
        }
    }




}
