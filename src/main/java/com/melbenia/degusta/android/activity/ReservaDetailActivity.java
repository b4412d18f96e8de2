/*
 * Shows one confirmed reservation and lets the user share it, open its restaurant, add it to the
 * device calendar or cancel it. onCreate takes the reservation as a JSON extra; without one it
 * uses a positive id extra to fetch the user's reservations in MisReservasTask and keeps the one
 * whose id matches. Either path ends in populate_reserva, which fills the views, stores the
 * restaurant and the split date and hour, and attaches the button handlers. The calendar handler
 * reads that split date and hour, and on Android 6 and later it may first ask for calendar
 * permission, with onRequestPermissionsResult calling it again once permission is granted.
 * Cancelling needs a confirmation dialog and then runs CancelarReservaTask, which can close the
 * screen.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultMisReservas;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Screen state lives in these fields: reserva and restaurant stay null until populate_reserva
 * runs, and the click handlers, tracking methods and tasks all read them from there.
 */
public class ReservaDetailActivity extends DegustaBaseActivity {

    View ll_title;
    TextView tw_title_rest_reservar;
    TextView tw_hora;
    TextView tw_fecha;
    TextView tw_personas;
    TextView tw_discount_percent;
    ProgressBar loading;

    View view_discount;
    ScrollView sc_reserva;
    Button btn_share_reserva;
    Button btn_calendario;
    Button btn_cancelar_reserva;
    Button btn_ir_rest;

    TextView tw_zona;
    RoundedImageView riv_rest;

    /**
     * Pieces of the reservation's military date split on "-", read as year, month and day; null
     * until populate_reserva runs.
     */
    String[] date_parts;
    /**
     * Pieces of the military hour split on ":", for example "20:30" gives ["20","30"], read as
     * hour and minute.
     */
    String[] hours_parts;

    /**
     * Set from the "json_reserva" extra or by MisReservasTask; every handler attached in
     * populate_reserva dereferences it.
     */
    ResultMisReservas.Reserva reserva;
    /**
     * First entry of the reservation's restaurant array, or null when that array is null or empty;
     * both tracking methods skip their event when it is null.
     */
    Restaurant restaurant;
    /**
     * Stays 0 when the extra is missing, and only a positive value starts the fetch in onCreate.
     */
    int id_reservation;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the calendar request.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALENDAR = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_detail);
        baseCreate(savedInstanceState, "ReservaDetailActivity");

        if(getSupportActionBar()!= null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Reserva confirmada");
        activeDisplayBack();

        Gson gson = new Gson();
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            // A missing or empty JSON string leaves reserva null, so the screen falls back to
            // fetching by id.
            String json_reserva = extras.getString("json_reserva", null);
            if(json_reserva!=null && !json_reserva.isEmpty()) {
                reserva = gson.fromJson(json_reserva, ResultMisReservas.Reserva.class);
            }
            id_reservation = extras.getInt("id_reservation", 0);
        }

        ll_title = findViewById(R.id.ll_title);
        tw_title_rest_reservar = (TextView) findViewById(R.id.tw_title_rest_reservar_two);
        tw_fecha = (TextView) findViewById(R.id.tw_fecha);
        tw_hora = (TextView) findViewById(R.id.tw_hora);
        tw_personas = (TextView) findViewById(R.id.tw_personas);
        tw_discount_percent = (TextView) findViewById(R.id.tw_discount_percent);
        view_discount = findViewById(R.id.view_discount);
        sc_reserva = (ScrollView) findViewById(R.id.sc_reserva);
        loading = (ProgressBar) findViewById(R.id.loading);

        btn_share_reserva = (Button) findViewById(R.id.btn_share_reserva);
        btn_calendario = (Button) findViewById(R.id.btn_calendario);
        btn_cancelar_reserva = (Button) findViewById(R.id.btn_cancelar_reserva);
        btn_ir_rest = (Button) findViewById(R.id.btn_ir_rest);
        tw_zona = (TextView) findViewById(R.id.tw_zona);
        riv_rest = (RoundedImageView) findViewById(R.id.riv_rest);

        // With no reservation and no positive id, nothing is fetched or filled in.
        if(reserva!=null){
            //poblar
            populate_reserva();
        }else{
            //traer desde WS, si existe id_reservation
            if(id_reservation>0) {
                // The thread-pool executor lets this fetch run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                new MisReservasTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }

    }

    /**
     * Fills the views from reserva and attaches all four button handlers; reserva must be
     * non-null, and calling it again replaces the handlers instead of adding more.
     */
    public void populate_reserva(){

        restaurant = null;
        if(reserva.getRestaurant()!=null){
            if(reserva.getRestaurant().length>0) {
                restaurant = reserva.getRestaurant()[0];
            }
        }

        // Day number and short month name joined by a space, such as "14 Mar".
        tw_fecha.setText(reserva.getDay_number() + " " +reserva.getMonth_short_name());
        tw_hora.setText(reserva.getUsual_hour());
        tw_personas.setText(reserva.getDiners()+" personas");

        // The calendar code parses these pieces with Integer.parseInt, so they must be numeric for
        // the event to be built.
        date_parts=reserva.getMilitary_date().split("-");
        hours_parts=reserva.getMilitary_hour().split(":");

        // A discount of 0 or less hides the badge; 15, for example, shows "15% OFF".
        if(reserva.getDiscount()>0){
            tw_discount_percent.setText(reserva.getDiscount()+"% OFF");
            view_discount.setVisibility(View.VISIBLE);
        }else{
            view_discount.setVisibility(View.GONE);
        }

        if(restaurant!=null){
            // An empty restaurant name hides the whole title row rather than showing a blank
            // title.
            if(!restaurant.getRestaurant_name().isEmpty()) {
                tw_title_rest_reservar.setText(restaurant.getRestaurant_name());
                ll_title.setVisibility(View.VISIBLE);
            }else{
                ll_title.setVisibility(View.GONE);
            }

            // The neighborhood label appears only when the contact info has a non-empty
            // neighborhood.
            if(restaurant.getContact_info().getNeighborhood()!=null && !restaurant.getContact_info().getNeighborhood().isEmpty()) {
                tw_zona.setText(restaurant.getContact_info().getNeighborhood());
                tw_zona.setVisibility(View.VISIBLE);
            }else{
                tw_zona.setVisibility(View.GONE);
            }

            // An empty thumbnail is turned into null because Picasso rejects an empty path but
            // treats null as no image and shows the placeholder; images are cropped to 300x300.
            PicassoCache.getPicassoInstance(this)
                    .load("".equals(restaurant.getThumbnail()) ? null : restaurant.getThumbnail())
                    .placeholder(R.drawable.placeholder_no_rest_picture)
                    .resize(300,300)
                    .centerCrop()
                    .into(riv_rest);
            riv_rest.setVisibility(View.VISIBLE);
        }else{
            // Without a restaurant there is no picture or neighborhood to show, so both views are
            // hidden.
            riv_rest.setVisibility(View.GONE);
            tw_zona.setVisibility(View.GONE);
        }

        //Funciones on click

        btn_share_reserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when UtilsDegusta.isFirstClick() returns true; every button on this
                // screen checks the same gate.
                if(UtilsDegusta.isFirstClick()) {

                    // The analytics event is sent before the chooser opens, so it is recorded even
                    // if the user backs out of sharing.
                    track_reserva_compartida();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    // Message built from the reservation's own restaurant name, usual date, hour
                    // and diner count, not from the restaurant object, so it works even when
                    // restaurant is null.
                    String texto_compartir="Reservé una mesa en el restaurante "+reserva.getRestaurant_name()+" el "+reserva.getUsual_date()+" a las "+reserva.getUsual_hour()+" para "+reserva.getDiners()+" personas gracias a Degusta. Baja el app Degusta aquí: https://www.reservas.example/app";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, texto_compartir);

                    sendIntent.setType("text/plain");
                    // The chooser lets the user pick which app receives the plain-text message.
                    startActivity(Intent.createChooser(sendIntent, "Compartir en"));
                }
            }
        });

        btn_ir_rest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    // RestaurantActivity receives only the restaurant id and loads the rest
                    // itself.
                    Intent intent = new Intent(getApplicationContext(), RestaurantActivity.class);
                    intent.putExtra("id_restaurant", reserva.getId_restaurant());
                    startActivity(intent);
                }
            }
        });

        //Reserva agendada (solicitud de permiso de escribir en calendario)
        btn_calendario.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    // Tracking runs right after the attempt, even when that attempt only opened
                    // the permission prompt and created nothing.
                    create_calendar_event();
                    track_reserva_agendada();
                }
            }
        });

        btn_cancelar_reserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    // Cancellation asks first; only "SI" starts CancelarReservaTask.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReservaDetailActivity.this);
                    // set title
                    alertDialogBuilder.setTitle("Cancelar Reserva");
                    // set dialog message
                    alertDialogBuilder
                            .setMessage("¿Desea cancelar esta reserva?")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, cancel the reservation
                                    new CancelarReservaTask().execute("");
                                    // The dialog closes right away while the task shows its own
                                    // loading dialog.
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close the dialog box and do nothing
                            dialog.dismiss();
                        }
                    });
                    // show alert dialog
                    alertDialogBuilder.show();
                }
            }
        });
    }
    /**
     * Sends a "Reserva Compartida" analytics event on a background thread, only when both reserva
     * and restaurant are set and the city session reports a logged-in user after login_city(); one
     * property key is built from the lowercased country name followed by "_id_rest".
     */
    public void track_reserva_compartida() {
        if(reserva !=null && restaurant != null){
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (ReservaDetailActivity.this != null) {
                        login_city();
                        if (getSessionCiudad().isLoggedIn()) {
                            //enviar a segment
                            Analytics.with(ReservaDetailActivity.this).track("Reserva Compartida",
                                    new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                            .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                            .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                            .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                            .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + restaurant.getId())
                                            .putValue("cliente", reserva.getFirst_name() + " " + reserva.getLast_name())
                                            .putValue("comensales", "" + reserva.getDiners())
                                            .putValue("descuento", "" + reserva.getDiscount())
                                            .putValue("fecha", reserva.getMilitary_date())
                                            .putValue("hora", reserva.getMilitary_hour())
                                            .putValue("id_reserva", "" + reserva.getId())
                                            .putValue("nombre_restaurante", restaurant.getRestaurant_name())
                                            .putValue("plan", restaurant.getPlan_letter())
                                            .putValue("id_rest", "" + restaurant.getId())
                                            .putValue("origen", "detalle_reserva")
                            );
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Same checks and properties as track_reserva_compartida, sent under the event name "Reserva
     * Agendada" when the calendar button is pressed.
     */
    public void track_reserva_agendada() {
        if(reserva !=null && restaurant != null){
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (ReservaDetailActivity.this != null) {
                        login_city();
                        if (getSessionCiudad().isLoggedIn()) {
                            //enviar a segment
                            Analytics.with(ReservaDetailActivity.this).track("Reserva Agendada",
                                    new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                            .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                            .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                            .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                            .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + restaurant.getId())
                                            .putValue("cliente", reserva.getFirst_name() + " " + reserva.getLast_name())
                                            .putValue("comensales", "" + reserva.getDiners())
                                            .putValue("descuento", "" + reserva.getDiscount())
                                            .putValue("fecha", reserva.getMilitary_date())
                                            .putValue("hora", reserva.getMilitary_hour())
                                            .putValue("id_reserva", "" + reserva.getId())
                                            .putValue("nombre_restaurante", restaurant.getRestaurant_name())
                                            .putValue("plan", restaurant.getPlan_letter())
                                            .putValue("id_rest", "" + restaurant.getId())
                                            .putValue("origen", "detalle_reserva")
                            );
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Opens the calendar app's new-event editor filled in with the reservation time and
     * restaurant; does nothing when reserva is null or the date did not split into exactly three
     * parts.
     */
    public void create_calendar_event(){

        if(reserva!=null){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Without the permission the method only asks for it and returns; the event is
                // built later, when onRequestPermissionsResult calls back after a grant.
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_CALENDAR},
                            MY_PERMISSIONS_REQUEST_CALENDAR);

                }else{

                    // Exactly three date pieces are required, so a missing or differently
                    // formatted date quietly skips the event.
                    if(date_parts!=null && date_parts.length==3) {

                        int year = Integer.parseInt(date_parts[0]);
                        int month = Integer.parseInt(date_parts[1]);
                        // Calendar months start at 0, so a month piece of "03" becomes 2, which is
                        // March.
                        month--;
                        int day = Integer.parseInt(date_parts[2]);

                        // Uses the first two hour pieces, so the military hour must contain a
                        // colon.
                        int hour = Integer.parseInt(hours_parts[0]);
                        int min = Integer.parseInt(hours_parts[1]);

                        Calendar cal = Calendar.getInstance();
                        // The time is read in the device's default time zone with seconds set to
                        // 0.
                        cal.set(year, month, day, hour, min, 0);
                        long startDate = cal.getTimeInMillis();

                        try {
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            // ACTION_EDIT with the event item type opens an editable event; the
                            // user still has to save it in the calendar app.
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("beginTime", startDate);
                            intent.putExtra("allDay", false);
                            // The event ends one hour after it starts: 60 * 60 * 1000 = 3,600,000
                            // ms.
                            intent.putExtra("endTime", startDate + 60 * 60 * 1000);
                            intent.putExtra("title", "Reserva en "+reserva.getRestaurant_name());
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    }

                }
            }else{
                // Before Android 6, permissions are granted at install, so the event is built
                // directly with the same steps as above.
                if(date_parts!=null && date_parts.length==3) {

                    int year = Integer.parseInt(date_parts[0]);
                    int month = Integer.parseInt(date_parts[1]);
                    month--;
                    int day = Integer.parseInt(date_parts[2]);

                    int hour = Integer.parseInt(hours_parts[0]);
                    int min = Integer.parseInt(hours_parts[1]);

                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day, hour, min, 0);
                    long startDate = cal.getTimeInMillis();

                    try {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", startDate);
                        intent.putExtra("allDay", false);
                        intent.putExtra("endTime", startDate + 60 * 60 * 1000);
                        intent.putExtra("title", "Reserva en " + reserva.getRestaurant_name());
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }

    }

    /**
     * Respuesta de permiso de escribir en calendario en android >= 23 SDK.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the calendar request code is handled; any other code is ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALENDAR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Runs the whole method again, and this time the permission check passes; a
                    // denial leaves the screen as it is.
                    create_calendar_event();

                }
                return;
            }
        }
    }


    /**
     * Loads the user's whole reservation list and shows the one whose id equals id_reservation.
     */
    public class MisReservasTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Created in doInBackground and read again in onPostExecute for the HTTP status of that
         * same request.
         */
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The content stays hidden behind the spinner so empty views are not shown before a
            // reservation is found.
            sc_reserva.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            // When actual_activity is null no request is made, and the null result ends as a
            // hidden spinner with no content.
            if (actual_activity != null)
            {
                apiRequest = new ApiDegustaPrivate(ReservaDetailActivity.this);
                JSONObject json = apiRequest.get_my_reservations();

                if (json != null)
                    return json.toString();
                else
                    return null;
            } else
                return null;
        }

        @Override
        protected void onPostExecute(String json){
            super.onPostExecute(json);
            loading.setVisibility(View.GONE);
            if(json!=null){
                Log.v("r_mi_reservas", json);
                // Only status 200 is parsed; any other code leaves the content hidden.
                int request_code = apiRequest.getRequest_code();
                if(request_code==200){
                    ResultMisReservas results = gson.fromJson(json, ResultMisReservas.class);

                    if(results != null){
                        if(results.getReservations()!=null){
                            if(results.getReservations().length>0){
                                // Each reservation whose id matches fills the views and reveals
                                // the content; if none matches, the screen stays empty.
                                for(ResultMisReservas.Reserva res: results.getReservations()){

                                    if(res.getId()==id_reservation){
                                        reserva=res;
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

    /**
     * Sends the cancellation for the current reservation and closes the screen when the server
     * answers "ok".
     */
    public class CancelarReservaTask extends AsyncTask<String, Integer, String>
    {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shows a loading dialog titled "Cancelando.." while the request is in flight;
            // onPostExecute hides it again.
            UtilsDegusta.show_loading_dialog(ReservaDetailActivity.this, "Cancelando..");
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            if (actual_activity != null)
            {
                apiRequest = new ApiDegustaPrivate(ReservaDetailActivity.this);
                // Cancels using both the reservation id and its restaurant id.
                JSONObject json = apiRequest.cancel_reservation(reserva.getId(), reserva.getId_restaurant());

                if (json != null)
                    return json.toString();
                else
                    return null;
            } else
                return null;
        }

        @Override
        protected void onPostExecute(String json){
            super.onPostExecute(json);
            // The loading dialog is hidden before the result is checked, so it also closes after a
            // failure.
            UtilsDegusta.hide_loading_dialog();
            if(json!=null){
                Log.v("r_cancel_rese", json);
                int request_code = apiRequest.getRequest_code();
                // A null response or a status other than 200 leaves the screen open without any
                // message.
                if(request_code==200){
                    SuccessModel result = gson.fromJson(json, SuccessModel.class);
                    // With a server message the screen closes after the user dismisses it; an "ok"
                    // with no message closes it at once. Any other result leaves the screen open.
                    if(result.getStatus().equalsIgnoreCase("ok")){
                        if(result.getUser_msg()!=null && !result.getUser_msg().isEmpty()){
                            apiRequest.mostrar_user_msg(ReservaDetailActivity.this, result.getUser_msg(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ReservaDetailActivity.this.finish();
                                        }
                                    }, false);
                        }else{
                            ReservaDetailActivity.this.finish();
                        }
                    }
                }
            }
        }

    }
}
