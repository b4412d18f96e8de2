/*
 * Shows one shared reservation, fetched by reservation id and validation hash, with buttons to add
 * it to the calendar, get directions and share it. onCreate reads the intent extras, wires the
 * close buttons and starts GetReservasTask. That task calls the private API in the background,
 * then on the UI thread parses the JSON with Gson and uses the status to pick the active view or
 * the cancelled view. The populate methods store reserva, restaurant, date_parts, hours_parts and
 * event_title as fields, which the click handlers, the calendar intent and the analytics threads
 * read later. A null response or a non-200 request code closes the activity.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.LlegarConDialog;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.melbenia.degusta.android.model.RV2_ResultReservation;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.Calendar;

import org.json.JSONObject;

public class ReservaCompartidaActivity2 extends DegustaBaseActivity {

    /**
     * Filled from the intent extras in onCreate, or left at 0 and null when there are no extras.
     * The request is still sent with those defaults.
     */
    int id_reservation;
    int id_restaurant;
    String validation_hash;

    /**
     * The first scroll view holds an active reservation and the second a cancelled one. A
     * successful populate call makes exactly one of them visible.
     */
    ScrollView sc_reverva, sc_reserva_cancel;
    ProgressBar loading;

    ImageButton ib_close, ib_close_c;

    TextView tw_name_rest,tw_zona,tw_name_user,tw_personas,
            tw_fecha,tw_hora;
    View btn_como_llegar, btn_share_reserva;
    Button btn_calendario;

    /**
     * Set in GetReservasTask.onPostExecute from the first reservation detail, so it is null until
     * the response arrives.
     */
    RV2_Reservation reserva;
    Restaurant restaurant;
    TextView tw_name_rest_c, tw_zona_c, tw_name_user_c,
            tw_fecha_c, tw_hora_c, tw_personas_c;

    /**
     * Both arrays come from splitting the military date on '-' and the hour on ':'. They are kept
     * as fields because create_calendar_event parses them again, possibly after a permission round
     * trip.
     */
    String[] date_parts;
    String[] hours_parts;

    /**
     * Null until a populate method runs, and then never null ("" when the reservation has no
     * title). create_calendar_event uses this null check to do nothing before data has loaded.
     */
    String event_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_compartida);
        baseCreate(savedInstanceState, "ReservaCompartidaActivity");
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        setActionbarTitle("Información de la reserva");
        alignTitleStart();
        activeDisplayBack();


        // If the extras are missing, the fields keep their defaults rather than the activity
        // stopping here.
        Bundle b = getIntent().getExtras();
        if(b != null)
        {
            validation_hash = b.getString("validation_hash",null);
            id_reservation = b.getInt("id_reservation",0);
            id_restaurant = b.getInt("id_restaurant",0);
        }

        tw_name_rest = findViewById(R.id.tw_name_rest);
        tw_zona = findViewById(R.id.tw_zona);
        tw_name_user = findViewById(R.id.tw_name_user);
        tw_personas = findViewById(R.id.tw_personas);
        tw_fecha = findViewById(R.id.tw_fecha);
        tw_hora = findViewById(R.id.tw_hora);
        btn_calendario = findViewById(R.id.btn_calendario);
        btn_como_llegar = findViewById(R.id.btn_como_llegar);
        btn_share_reserva = findViewById(R.id.btn_share_reserva);
        sc_reverva = findViewById(R.id.sc_reserva);
        ib_close = findViewById(R.id.ib_close);
        loading = findViewById(R.id.loading);
        sc_reserva_cancel = findViewById(R.id.sc_reserva_cancel);
        ib_close_c = findViewById(R.id.ib_close_c);

        tw_name_rest_c = findViewById(R.id.tw_name_rest_c);
        tw_zona_c = findViewById(R.id.tw_zona_c);
        tw_name_user_c = findViewById(R.id.tw_name_user_c);
        tw_personas_c = findViewById(R.id.tw_personas_c);
        tw_fecha_c = findViewById(R.id.tw_fecha_c);
        tw_hora_c = findViewById(R.id.tw_hora_c);

        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ib_close_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The "" argument is ignored, because doInBackground reads the id and hash from the
        // activity fields.
        new GetReservasTask().execute("");


    }

    /**
     * Needs reserva and a non-empty restaurant array. If either is missing nothing is filled, no
     * click listeners are set, and both scroll views keep their layout visibility.
     */
    public void populate_reserva()
    {
        if(reserva != null)
        {
            restaurant = null;
            if(reserva.getRestaurant() != null && reserva.getRestaurant().length > 0)
                restaurant = reserva.getRestaurant()[0];

            if(restaurant != null)
            {
                // A date without '-' or an hour without ':' leaves arrays too short, and the index
                // reads below then throw.
                date_parts = reserva.getMilitary_date().split("-");
                hours_parts = reserva.getMilitary_hour().split(":");

                if (reserva.getEvent_title() != null && !reserva.getEvent_title().isEmpty())
                    event_title = reserva.getEvent_title();
                else event_title = "";


                // fails early if the year is not numeric
                Integer.parseInt(date_parts[0]);

                // The month is made zero-based so it can index the month-name array. For example,
                // a month part of "07" becomes 6, and meses[6] is shown after the day number. A
                // non-numeric part throws NumberFormatException, and a month outside 1..12 throws
                // when meses is indexed.
                int month = Integer.parseInt(date_parts[1]) - 1;
                int day = Integer.parseInt(date_parts[2]);
                String meses[] = getResources().getStringArray(R.array.arr_meses_ini);

                tw_name_rest.setText(restaurant.getRestaurant_name());
                tw_zona.setText(restaurant.getContact_info().getNeighborhood());
                // The name is put inside <b> and rendered through Html.fromHtml, so only the
                // customer's name shows in bold.
                tw_name_user.setText(Html.fromHtml("Reserva a nombre de <b>"+
                        reserva.getFirst_name()+" "+reserva.getLast_name()+"</b>"));
                tw_personas.setText(reserva.getDiners()+" personas");
                tw_fecha.setText(day+" "+meses[month]);
                tw_hora.setText(reserva.getUsual_hour());

                // Listeners are attached only here, after the data has loaded, so the calendar,
                // directions and share buttons do nothing while the request is pending. Each
                // handler acts only when UtilsDegusta.isFirstClick() returns true.
                btn_calendario.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(UtilsDegusta.isFirstClick()){
                        create_calendar_event();
                        // The tracking event is sent after the calendar call returns, even when
                        // that call only asked for the calendar permission.
                        track_reserva_agendada();
                        }
                    }
                });

                btn_como_llegar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(UtilsDegusta.isFirstClick()){
                        // If Waze is installed, LlegarConDialog gets the restaurant's lat/lon as
                        // arguments. Otherwise the code tries a Google Maps navigation intent, and
                        // if no app resolves it, it shows a message asking for either app.
                        String package_name = "com.waze";
                        if(UtilsDegusta.isPackageInstalled(package_name,ReservaCompartidaActivity2.this))
                        {
                            // Create the dialog fragment and show it
                            DialogFragment dialog = new LlegarConDialog();
                            Bundle b = new Bundle();
                            if(restaurant != null)
                            {
                                b.putDouble("lat",restaurant.getContact_info().getLocation().getLat());
                                b.putDouble("lon",restaurant.getContact_info().getLocation().getLon());;
                            }
                            dialog.setArguments(b);

                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity state is saved, at the cost of the transaction possibly
                            // being lost.
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(dialog, LlegarConDialog.TAG)
                                    .commitAllowingStateLoss();
                        } else {
                            if(restaurant != null)
                            {
                                // Builds a URI of the form google.navigation:q=lat,lon from the
                                // restaurant's location.
                                Uri gmmIntentUri = Uri.parse("google.navigation:q="+
                                        restaurant.getContact_info().getLocation().getLat()+
                                        ","+restaurant.getContact_info().getLocation().getLon());
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                // Checking resolveActivity first avoids an
                                // ActivityNotFoundException when Google Maps is not installed.
                                if (mapIntent.resolveActivity(ReservaCompartidaActivity2.this.getPackageManager()) != null) {
                                    startActivity(mapIntent);
                                } else {
                                    UtilsDegusta.show_accept_msg(ReservaCompartidaActivity2.this,
                                            "Debe tener Waze o Google Maps para realizar esta función.");
                                }
                            }
                        }
                        }
                    }
                });


                btn_share_reserva.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(UtilsDegusta.isFirstClick()){
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Shares only the branch desktop URL as plain text, through a chooser
                        // titled "Compartir en".
                        sendIntent.putExtra(Intent.EXTRA_TEXT, reserva.getBranch_desktop_url());
                        startActivity(Intent.createChooser(sendIntent, "Compartir en"));
                        track_reserva_compartida();
                        }
                    }
                });

                sc_reserva_cancel.setVisibility(View.GONE);
                sc_reverva.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirrors populate_reserva for a cancelled reservation, filling the _c views. It attaches no
     * button listeners, but still sets date_parts, hours_parts and event_title.
     */
    public void populate_reserva_cancel()
    {
        if (reserva != null) {

            restaurant = null;
            if (reserva.getRestaurant() != null && reserva.getRestaurant().length > 0)
                restaurant = reserva.getRestaurant()[0];

            if (restaurant != null) {
                date_parts = reserva.getMilitary_date().split("-");
                hours_parts = reserva.getMilitary_hour().split(":");

                if (reserva.getEvent_title() != null && !reserva.getEvent_title().isEmpty())
                    event_title = reserva.getEvent_title();
                else event_title = "";


                // fails early if the year is not numeric
                Integer.parseInt(date_parts[0]);

                int month = Integer.parseInt(date_parts[1]) - 1;
                int day = Integer.parseInt(date_parts[2]);
                String[] meses = getResources().getStringArray(R.array.arr_meses_ini);

                tw_name_rest_c.setText(restaurant.getRestaurant_name());
                tw_zona_c.setText(restaurant.getContact_info().getNeighborhood());
                tw_name_user_c.setText(Html.fromHtml("Reserva a nombre de <b>" +
                        reserva.getFirst_name() + " " + reserva.getLast_name() + "</b>"));
                tw_personas_c.setText(reserva.getDiners() + " personas");
                tw_fecha_c.setText(day + " " + meses[month]);
                tw_hora_c.setText(reserva.getUsual_hour());

                sc_reserva_cancel.setVisibility(View.VISIBLE);
                sc_reverva.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on a new thread because login_city and the session lookups happen before the Segment
     * event is sent. The event is sent only if the city session reports logged in.
     */
    public void track_reserva_compartida()
    {
        if(reserva != null && restaurant != null)
        {
            new Thread(new Runnable() {
                public void run() {
                    if(ReservaCompartidaActivity2.this != null)
                    {
                        login_city();
                        if(getSessionCiudad().isLoggedIn())
                        {
                            Analytics.with(ReservaCompartidaActivity2.this).track("Reserva Compartida",
                                    new Properties()
                                            .putValue("ciudad",getSessionCiudad().getCiudadInstance().getName())
                                            .putValue("ciudad_id_ext",""+getSessionCiudad().getCiudadInstance().getId())
                                            .putValue("ciudad_id_int",""+getSessionCiudad().getCiudadInstance().getId_city_int())
                                            .putValue("pais",getSessionCiudad().getPaisInstance().getName())
                                            .putValue("pais_id",""+getSessionCiudad().getPaisInstance().getId())
                                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest",""+id_restaurant)
                                            .putValue("cliente",reserva.getFirst_name()+" "+reserva.getLast_name())
                                            .putValue("comensales",""+reserva.getDiners())
                                            .putValue("descuento",""+reserva.getDiscount())
                                            .putValue("fecha",reserva.getMilitary_date())
                                            .putValue("hora",reserva.getMilitary_hour())
                                            .putValue("id_reserva",""+id_reservation)
                                            .putValue("nombre_restaurante",restaurant.getRestaurant_name())
                                            .putValue("plan",restaurant.getPlan_letter())
                                            .putValue("id_rest",""+id_restaurant)
                                            .putValue("origen","reserva_compartida")
                            );
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Sends the same property set as track_reserva_compartida, including origen
     * "reserva_compartida". The only difference is the event name "Reserva Agendada".
     */
    public void track_reserva_agendada()
    {
        if(reserva != null && restaurant != null)
        {
            new Thread(new Runnable() {
                public void run() {
                    if(ReservaCompartidaActivity2.this != null)
                    {
                        login_city();
                        if(getSessionCiudad().isLoggedIn())
                        {
                            Analytics.with(ReservaCompartidaActivity2.this).track("Reserva Agendada",
                                    new Properties()
                                            .putValue("ciudad",getSessionCiudad().getCiudadInstance().getName())
                                            .putValue("ciudad_id_ext",""+getSessionCiudad().getCiudadInstance().getId())
                                            .putValue("ciudad_id_int",""+getSessionCiudad().getCiudadInstance().getId_city_int())
                                            .putValue("pais",getSessionCiudad().getPaisInstance().getName())
                                            .putValue("pais_id",""+getSessionCiudad().getPaisInstance().getId())
                                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest",""+id_restaurant)
                                            .putValue("cliente",reserva.getFirst_name()+" "+reserva.getLast_name())
                                            .putValue("comensales",""+reserva.getDiners())
                                            .putValue("descuento",""+reserva.getDiscount())
                                            .putValue("fecha",reserva.getMilitary_date())
                                            .putValue("hora",reserva.getMilitary_hour())
                                            .putValue("id_reserva",""+id_reservation)
                                            .putValue("nombre_restaurante",restaurant.getRestaurant_name())
                                            .putValue("plan",restaurant.getPlan_letter())
                                            .putValue("id_rest",""+id_restaurant)
                                            .putValue("origen","reserva_compartida")
                            );
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Loads the reservation. doInBackground creates apiRequest, and onPostExecute reads its
     * request code, so the two steps share that field.
     */
    public class GetReservasTask extends AsyncTask<String, Integer, String> {

        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The loading spinner is hidden whatever the outcome.
            loading.setVisibility(View.GONE);
            // When doInBackground skipped the request, s is null and short-circuits, so apiRequest
            // is never dereferenced while it is still null.
            if(s != null && apiRequest.getRequest_code() == 200)
            {
                Log.v("r_reservation",s);
                Gson gson = new Gson();
                RV2_ResultReservation rresult = gson.fromJson (s, RV2_ResultReservation.class);
                // Only the first reservation detail is used. An empty or unparsable result leaves
                // the screen blank but keeps the activity open.
                if(rresult != null && rresult.getReservation_details().length > 0)
                {
                    reserva = rresult.getReservation_details()[0];
                    // A case-insensitive match on "cancelada" picks the cancelled layout, and
                    // every other status uses the active one.
                    if(reserva.getStatus().equalsIgnoreCase("cancelada"))
                        populate_reserva_cancel();
                    else populate_reserva();
                }
            }else{
                finish();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // actual_activity comes from the base activity. When it is null the task returns null,
            // which makes onPostExecute finish the activity.
            if(actual_activity != null)
            {

                apiRequest = new ApiDegustaPrivate(ReservaCompartidaActivity2.this);
                JSONObject response = apiRequest.get_reservation_2(id_reservation,validation_hash);
                // Check response
                if (response != null) {
                    return response.toString();
                }

            }
            return null;
        }

    }

    /**
     * Opens the system calendar editor pre-filled with the reservation start, a one-hour end and
     * the event title. It does nothing until a populate method has set event_title. On Android M
     * and later, if the permission is missing it only requests it, and onRequestPermissionsResult
     * calls this method again once the user grants it.
     */
    public void create_calendar_event()
    {
        if(event_title != null)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Permission is not granted; request it
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_CALENDAR},
                            MY_PERMISSIONS_REQUEST_CALENDAR);
                } else {



                    // Requires exactly three date parts. Otherwise no intent is sent and the click
                    // is silently ignored.
                    if (date_parts != null
                            && date_parts.length == 3) {

                        int year, month, day;

                        year = Integer.parseInt(date_parts[0]);
                        month = Integer.parseInt(date_parts[1])-1;
                        day = Integer.parseInt(date_parts[2]);

                        int hour = 0;
                        int minutes = 0;

                        // If hours_parts is null the event starts at 00:00. An hour string without
                        // ':' throws at hours_parts[1].
                        if(hours_parts != null)
                            hour = Integer.parseInt(hours_parts[0]);

                        if(hours_parts != null)
                            minutes = Integer.parseInt(hours_parts[1]);

                        // set() overwrites the date and time fields but not milliseconds, so the
                        // start time keeps the current instant's milliseconds.
                        Calendar beginTime = Calendar.getInstance();
                        beginTime.set(year, month, day, hour, minutes, 0);
                        try{
                            // The intent opens the calendar app's editor rather than writing the
                            // event directly, so the user confirms and saves it there.
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                                    beginTime.getTimeInMillis());
                            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                                    beginTime.getTimeInMillis()+60*60*1000);
                            intent.putExtra(CalendarContract.Events.TITLE, event_title);


                            startActivity(intent);
                        }catch(ActivityNotFoundException e)
                        {
                            // With no app to handle the intent, the exception is reported to
                            // Crashlytics and the user sees no feedback.
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    }
                }
            }else{

                // Below Android M the permission is granted at install time, so the same event
                // intent is built without a runtime check.
                if (date_parts != null
                        && date_parts.length == 3) {

                    int year, month, day;

                    year = Integer.parseInt(date_parts[0]);
                    month = Integer.parseInt(date_parts[1])-1;
                    day = Integer.parseInt(date_parts[2]);

                    int hour = 0;
                    int minutes = 0;

                    if(hours_parts != null)
                        hour = Integer.parseInt(hours_parts[0]);

                    if(hours_parts != null)
                        minutes = Integer.parseInt(hours_parts[1]);

                    Calendar beginTime = Calendar.getInstance();
                    beginTime.set(year, month, day, hour, minutes, 0);
                    try{
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                                beginTime.getTimeInMillis());
                        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                                beginTime.getTimeInMillis()+60*60*1000);
                        intent.putExtra(CalendarContract.Events.TITLE, event_title);


                        startActivity(intent);
                    }catch(ActivityNotFoundException e)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }

            }
        }

    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALENDAR = 5;



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // When the permission is granted, the calendar event is retried automatically.
            // Tracking is not sent again, because the click handler already sent it. A denial or
            // an empty result array does nothing.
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



}
