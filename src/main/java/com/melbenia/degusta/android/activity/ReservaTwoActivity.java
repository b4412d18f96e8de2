/*
 * Screen where the user enters contact details for a restaurant reservation and submits it.
 * onCreate reads the intent extras (a Gson-serialized ParamsReservas and Restaurant plus display
 * values) and fills the summary views. It prefills contact fields from stored preferences and the
 * login session, then wires the reserve button. That button copies the form into the shared
 * paramsReservas object and starts ReservarTask, which posts the reservation off the UI thread and
 * branches on the HTTP status. A 200 with status ok opens the confirmation screen and finishes; a
 * 449 asks to cancel a previous reservation and resubmits. CloseReceiver lets any in-app broadcast
 * of ACTION_CLOSE finish this screen.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ErrorApiModel;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Promotion;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.SuccessModelReservas;
import com.melbenia.degusta.android.services.UpdateUserDataService;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservaTwoActivity extends SlideBaseActivity {

    /**
     * Action for the in-app broadcast that finishes this screen; CloseReceiver is registered for
     * it in onCreate and unregistered in onDestroy.
     */
    public static final String ACTION_CLOSE = "reserva_two.ACTION_CLOSE";
    private CloseReceiver closeReceiver;

    TextView tw_title_rest_reservar;
    TextView tw_fecha, tw_hora, tw_personas;
    TextView tw_discount_percent;

    EditText et_nombre, et_apellido , et_email, et_phone ;
    EditText et_comentarios;

    CheckBox cbx_create_acc;
    Button btn_reservar;

    /**
     * Request object parsed from the params_reserva extra; it stays null when that extra is
     * missing or empty, and then the summary is not filled and tapping reserve does nothing.
     */
    ParamsReservas paramsReservas;

    /**
     * discount defaults to 0 when the extra is absent and is shown only when above zero, e.g. 15
     * becomes "15% OFF".
     */
    int id_restaurant, discount;
    boolean no_discount_banner = false;
    String name_rest, plan;
    /**
     * origen_open defaults to "boton_principal" and is passed unchanged to the confirmation
     * screen; plan defaults to an empty string for the analytics screen event.
     */
    String origen_open;
    View view_discount, holder_no_discount;

    Restaurant restaurant;
    RoundedImageView riv_rest;
    TextView tw_zona;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_two);
        baseCreate(savedInstanceState, "ReservaTwoActivity");
        //activa toolbar, custom action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Datos de la Reserva");
        alignTitleCenter(56);

        activeDisplayBack();

        Gson gson = new Gson();
        init_session();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_restaurant = extras.getInt("id_restaurant");
            name_rest = extras.getString("name_rest");
            discount = extras.getInt("discount", 0);
            no_discount_banner = extras.getBoolean("no_discount_banner", false);
            plan = extras.getString("plan", "");
            origen_open = extras.getString("origen_open", "boton_principal");

            // params_reserva is optional, but json_rest is parsed unconditionally; Gson returns
            // null for a null string, so a missing json_rest leaves restaurant null and hides the
            // image and zone views below.
            String params_reserva_json= extras.getString("params_reserva", null);
            String json_rest = extras.getString("json_rest");
            restaurant = gson.fromJson(json_rest, Restaurant.class);

            if (params_reserva_json != null && !params_reserva_json.isEmpty()){
                paramsReservas = gson.fromJson(params_reserva_json, ParamsReservas.class);
            }
        }

        IntentFilter filterClose = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // Registered as not exported, so only broadcasts from this app can reach it; the matching
        // unregister happens in onDestroy.
        ContextCompat.registerReceiver(this,closeReceiver,filterClose, ContextCompat.RECEIVER_NOT_EXPORTED);

        tw_title_rest_reservar = (TextView) findViewById(R.id.tw_title_rest_reservar_two);
        tw_fecha = (TextView) findViewById(R.id.tw_fecha);
        tw_hora = (TextView) findViewById(R.id.tw_hora );
        tw_personas = (TextView) findViewById(R.id.tw_personas);

        tw_discount_percent = (TextView) findViewById(R.id.tw_discount_percent);

        //input data
        et_nombre = (EditText) findViewById(R.id.et_nombre);
        et_apellido = (EditText) findViewById(R.id.et_apellido);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone = (EditText) findViewById(R.id.et_phone);

        et_comentarios = (EditText) findViewById(R.id.et_comentarios);

        view_discount = findViewById(R.id.view_discount);
        cbx_create_acc = (CheckBox) findViewById(R.id.cbx_create_acc);
        btn_reservar = (Button) findViewById(R.id.btn_reservar);

        riv_rest = (RoundedImageView) findViewById(R.id.riv_rest);
        tw_zona = (TextView) findViewById(R.id.tw_zona);

        holder_no_discount = findViewById(R.id.holder_no_discount);
        // The no-discount banner depends only on the no_discount_banner extra, independent of the
        // discount badge set further down.
        if (no_discount_banner) {
            holder_no_discount.setVisibility(View.VISIBLE);
        } else {
            holder_no_discount.setVisibility(View.GONE);
        }

        SessionCommonPref session_common = new SessionCommonPref(this);

        // Restores a phone saved earlier through SessionCommonPref; an empty or null value leaves
        // the field blank.
        if (session_common.get_phone() != null && !session_common.get_phone().isEmpty()){
            et_phone.setText(session_common.get_phone());
        }

        // For a logged-in user, the account-creation checkbox is hidden and name and email come
        // from the stored user data. Otherwise the user types them and may tick the checkbox,
        // which later sets create_user_account to 1.
        if (getSessionDg().isLoggedIn()){
            cbx_create_acc.setVisibility(View.GONE);
            et_nombre.setText(getSessionDg().getUserInstance().getUser_data().getFirst_name());
            et_apellido.setText(getSessionDg().getUserInstance().getUser_data().getLast_name());
            et_email.setText(getSessionDg().getUserInstance().getUser_data().getEmail());
            // Moves the cursor to the end of the prefilled first name.
            et_nombre.setSelection(et_nombre.getText().length());
        } else {
            cbx_create_acc.setVisibility(View.VISIBLE);
        }

        if (name_rest != null) {
            tw_title_rest_reservar.setText(name_rest);
        }

        if (restaurant != null) {
            if (restaurant.getContact_info().getNeighborhood() != null && !restaurant.getContact_info().getNeighborhood().isEmpty()) {
                tw_zona.setText(restaurant.getContact_info().getNeighborhood());
                tw_zona.setVisibility(View.VISIBLE);
            } else {
                tw_zona.setVisibility(View.GONE);
            }

            // An empty thumbnail string is turned into null so Picasso shows the placeholder
            // instead of loading an empty path; the image is resized to 300x300 and
            // center-cropped.
            PicassoCache.getPicassoInstance(this)
                    .load("".equals(restaurant.getThumbnail()) ? null : restaurant.getThumbnail())
                    .placeholder(R.drawable.placeholder_no_rest_picture)
                    .resize(300,300)
                    .centerCrop()
                    .into(riv_rest);
            riv_rest.setVisibility(View.VISIBLE);
        } else {
            riv_rest.setVisibility(View.GONE);
            tw_zona.setVisibility(View.GONE);
        }

        // The date, time and party size come straight from the params display fields, e.g. diners
        // 4 shows "4 personas"; the discount badge is decided only inside this branch.
        if (paramsReservas != null){
            tw_fecha.setText(paramsReservas.getDate_show());
            tw_hora.setText(paramsReservas.getHora_show());
            tw_personas.setText(paramsReservas.getDiners() + " personas");

            if (discount > 0){
                tw_discount_percent.setText(discount + "% OFF");
                view_discount.setVisibility(View.VISIBLE);
            } else {
                view_discount.setVisibility(View.GONE);
            }
        }

        btn_reservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            if (UtilsDegusta.isFirstClick()) {

                if (paramsReservas != null){

                // Any empty required field (first name, last name, email or phone) clears this
                // flag. Non-empty fields are still copied into paramsReservas, which lives across
                // taps, so a later valid tap overwrites them.
                boolean reserv_correcta = true;

                if (et_nombre != null && !et_nombre.getText().toString().isEmpty()){
                    paramsReservas.setFirst_name(et_nombre.getText().toString());
                } else {
                    reserv_correcta = false;
                }

                if (et_apellido != null && !et_apellido.getText().toString().isEmpty()){
                    paramsReservas.setLast_name(et_apellido.getText().toString());
                } else {
                    reserv_correcta = false;
                }

                paramsReservas.setGender("M");

                if (et_email != null && !et_email.getText().toString().isEmpty()){
                    paramsReservas.setEmail(et_email.getText().toString());
                } else {
                    reserv_correcta = false;
                }

                if (et_phone != null && !et_phone.getText().toString().isEmpty()){
                    paramsReservas.setPhone(et_phone.getText().toString());

                    // The phone is saved to common preferences on every attempt where it is
                    // filled, even when other fields are missing.
                    SessionCommonPref session_common_phone = new SessionCommonPref(ReservaTwoActivity.this);
                    session_common_phone.create_reserva_phone(et_phone.getText().toString());

                } else {
                    reserv_correcta = false;
                }

                if (et_comentarios != null && !et_comentarios.getText().toString().isEmpty()){
                    paramsReservas.setComments(et_comentarios.getText().toString());
                } else {
                    // A blank comment resets the field to null, so text left from an earlier
                    // attempt on the same object is not resent.
                    paramsReservas.setComments(null);
                }

                // The account flag is sent as the integer 1 or 0.
                if (cbx_create_acc.isChecked()){
                    paramsReservas.setCreate_user_account(1);
                } else {
                    paramsReservas.setCreate_user_account(0);
                }

                // The same paramsReservas instance goes to the task, which mutates it again if a
                // 449 retry happens.
                if (reserv_correcta) {
                    new ReservarTask(paramsReservas).execute("");
                } else {
                    UtilsDegusta.show_accept_msg(ReservaTwoActivity.this, "Debe llenar todos los campos");
                }

            }

        }
        }
        });

        screen_reserva_datos();
    }

    /**
     * Runs login_city and the Segment analytics calls on a new thread, off the UI thread, and does
     * not wait for it.
     */
    public void screen_reserva_datos(){
        Thread threadAnalytics = new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();
                // Nothing is sent unless a city instance is loaded. One property key is built from
                // the lowercased country name, e.g. country "Peru" gives "peru_id_rest" with the
                // restaurant id as value.
                if (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null){

                    Analytics.with(ReservaTwoActivity.this).screen("",
                            "Reserva Datos",
                            new Properties()
                                    .putValue("ciudad",getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext",getSessionCiudad().getCiudadInstance().getId() + "")
                                    .putValue("ciudad_id_int",getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                    .putValue("pais",getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id",getSessionCiudad().getPaisInstance().getId() + "")
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant+"")
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("id_rest",id_restaurant + "")
                                    .putValue("plan",plan)
                    );

                    // The Product Added event needs the diner count, so it is skipped without
                    // params. product_id joins city id and restaurant id, e.g. city 3 and
                    // restaurant 120 give "3_120".
                    if (paramsReservas != null){
                        Analytics.with(ReservaTwoActivity.this).track("Product Added",
                                new Properties()
                                        .putValue("name",name_rest)
                                        .putValue("quantity",paramsReservas.getDiners() + "")
                                        .putCategory("product")
                                        .putValue("product_id",getSessionCiudad().getCiudadInstance().getId() + "_" + id_restaurant)
                                        .putProductId(getSessionCiudad().getCiudadInstance().getId() + "_" + id_restaurant)
                        );
                    }
                }
            }
        });

        threadAnalytics.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; the receiver is registered for the whole life of
        // the activity.
        unregisterReceiver(closeReceiver);
    }

    /**
     * Inner receiver bound to this activity instance, so it finishes only this screen.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }

        }
    }

    /**
     * Submits one reservation. onPreExecute shows a loading dialog, doInBackground sends the
     * params as JSON through ApiDegustaPrivate, and onPostExecute hides the dialog and branches on
     * the status code that apiRequest recorded.
     */
    public class ReservarTask extends AsyncTask<String, Integer, String> {

        ParamsReservas params;
        Gson gson= new Gson();
        /**
         * apiRequest is created in doInBackground and read in onPostExecute. It is assigned only
         * when actual_activity is set, and onPostExecute touches it only for a non-null result,
         * which needs that same condition.
         */
        ApiDegustaPrivate apiRequest;

        public ReservarTask(ParamsReservas params){
            super();
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ReservaTwoActivity.this, "Reservando");
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsonResponse = null;
            if (actual_activity != null) {

                apiRequest = new ApiDegustaPrivate(ReservaTwoActivity.this);
                apiRequest.setOwn_error_dialog(true);

                try {

                    Log.v("params_reserva", gson.toJson(params));
                    // The params go through Gson into an org.json object for the call. A
                    // JSONException leaves the response null, so the task ends having only hidden
                    // the loading dialog.
                    JSONObject params_json = new JSONObject(gson.toJson(params));
                    jsonResponse =  apiRequest.make_reservation(params_json, id_restaurant);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if (jsonResponse != null){
                return jsonResponse.toString();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            UtilsDegusta.hide_loading_dialog();
            if (s != null) {
                // On a 200, the body is read as SuccessModelReservas; a login may be created
                // first, and navigation then depends on the status field.
                if (apiRequest.getRequest_code() == 200) {

                    SuccessModelReservas success_model = gson.fromJson(s, SuccessModelReservas.class);
                    // When the first registration detail carries an id_session, it becomes the
                    // stored login session and is used to identify the user. A response without
                    // registration details skips all of this.
                    if (success_model.getRegistration_details() != null && success_model.getRegistration_details().length > 0 &&
                            success_model.getRegistration_details()[0].getId_session() != null) {

                        //create session
                        SessionManager session = new SessionManager(ReservaTwoActivity.this);
                        session.createLoginSession(gson.toJson(success_model.getRegistration_details()[0]));
                        login_city();

                        session.identify(gson.toJson(success_model.getRegistration_details()[0]), ReservaTwoActivity.this);

                        //refresca el panel con los datos del usuario
                        Intent intent_broadcast = new Intent("home.ACTION_PANEL_REFRESH");
                        // setPackage keeps the panel-refresh broadcast inside this app; the FCM
                        // broadcast below does the same.
                        intent_broadcast.setPackage(getPackageName());
                        sendBroadcast(intent_broadcast);

                        //lanza servicio para actualizar
                        Intent intel_update = new Intent(ReservaTwoActivity.this, UpdateUserDataService.class);
                        // Passes the current city id to the update service.
                        intel_update.putExtra("id_ciudad",getSessionCiudad().getCiudadInstance().getId());
                        startService(intel_update);

                        //actualiza el fcm
                        Intent intent_fcm = new Intent("superbase.ACTION_FCM_ID");
                        intent_fcm.setPackage(getPackageName());
                        sendBroadcast(intent_fcm);

                    }


                    // Only an "ok" status, compared case-insensitively, moves on; any other 200
                    // status leaves the form open with no message.
                    if (success_model.getStatus().equalsIgnoreCase("ok")) {
                        //show confirm
                        Intent intel_reserva_confirm = new Intent (getApplicationContext(), ReservaConfirmadaActivity.class);
                        // The confirmation screen gets the response's reservation details plus
                        // this screen's discount, restaurant data, origin and the submitted params
                        // as JSON.
                        intel_reserva_confirm.putExtra("discount", discount);
                        intel_reserva_confirm.putExtra("id_restaurant", id_restaurant);
                        intel_reserva_confirm.putExtra("name_rest", name_rest);
                        intel_reserva_confirm.putExtra("usual_date", success_model.getReservation_details().getUsual_date());
                        intel_reserva_confirm.putExtra("event_title", success_model.getReservation_details().getEvent_title());
                        intel_reserva_confirm.putExtra("params_reserva", gson.toJson(params));
                        intel_reserva_confirm.putExtra("military_hour", success_model.getReservation_details().getMilitary_hour());
                        intel_reserva_confirm.putExtra("id_reservation", success_model.getReservation_details().getId_reservation());
                        intel_reserva_confirm.putExtra("revenue", success_model.getReservation_details().getStats_revenue());
                        intel_reserva_confirm.putExtra("unit_price", success_model.getReservation_details().getStats_unit_price());
                        intel_reserva_confirm.putExtra("validation_hash", success_model.getReservation_details().getValidation_hash());
                        intel_reserva_confirm.putExtra("branch_desktop_url",success_model.getReservation_details().getBranch_desktop_url());

                        intel_reserva_confirm.putExtra("json_rest",gson.toJson(restaurant));
                        intel_reserva_confirm.putExtra("origen_open", origen_open);

                        // plan is added only when the response lists at least one restaurant and
                        // the first is non-null; otherwise the extra is absent.
                        if (success_model.getReservation_details().getRestaurant() != null && success_model.getReservation_details().getRestaurant().length > 0 && success_model.getReservation_details().getRestaurant()[0] != null){
                            intel_reserva_confirm.putExtra("plan", success_model.getReservation_details().getRestaurant()[0].getPlan_letter());
                        }
                        startActivity(intel_reserva_confirm);

                        // Broadcasts reserva_one.ACTION_CLOSE inside this package, so a screen
                        // registered for that action can finish.
                        Intent intent_close_two =   new Intent("reserva_one.ACTION_CLOSE");
                        intent_close_two.setPackage(getPackageName());
                        sendBroadcast(intent_close_two);


                        login_city();
                        // Takes the first city promotion whose Ticket_nycwff has a positive id. If
                        // one exists, a second screen starts after the confirmation, carrying the
                        // reservation id, hour and date.
                        if (getSessionCiudad().getCiudadInstance().getPromotions() != null && getSessionCiudad().getCiudadInstance().getPromotions().length > 0){

                            Promotion.PromotionsDetails sel_ticket_nycwff = null;

                                Promotion[] promotions_list_new = getSessionCiudad().getCiudadInstance().getPromotions();

                                for (Promotion sel_promotion : promotions_list_new){
                                    if (sel_promotion.getTicket_nycwff() != null && sel_promotion.getTicket_nycwff().getId() > 0){
                                        sel_ticket_nycwff = sel_promotion.getTicket_nycwff();
                                        break;
                                    }
                                }

                                if (sel_ticket_nycwff != null && sel_ticket_nycwff.getId() > 0){
                                    Intent intel_mastercard = new Intent(ReservaTwoActivity.this, MastercardTicketJoinActivity.class);
                                    intel_mastercard.putExtra("id_reservation",success_model.getReservation_details().getId_reservation());
                                    intel_mastercard.putExtra("military_hour",success_model.getReservation_details().getMilitary_hour());
                                    intel_mastercard.putExtra("military_date",success_model.getReservation_details().getMilitary_date());
                                    startActivity(intel_mastercard);
                                }
                        }
                        // The activity finishes only on this ok path; failures keep the form so
                        // the user can try again.
                        finish();
                    }
                } else if (apiRequest.getRequest_code() == 449){
                    ErrorApiModel error_msg = new Gson().fromJson(s, ErrorApiModel.class);
                    if (error_msg != null && error_msg.getUser_msg() != null && !error_msg.getUser_msg().isEmpty()){
                        AlertDialog.Builder dialog_add = new AlertDialog.Builder(ReservaTwoActivity.this)
                                .setTitle("Reserva")
                                .setMessage(error_msg.getUser_msg())
                                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        params.setCancel_previous_reservation(1);
                                        dialog.dismiss();
                                        // The retry reuses the same params object, so all form
                                        // data is resent with only the cancel flag changed.
                                        new ReservarTask(params).execute("");
                                    }
                                })
                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        params.setCancel_previous_reservation(0);
                                        dialog.dismiss();
                                    }
                                });
                        dialog_add.show();
                    }
                } else if (apiRequest.getRequest_code() == 409){
                    // A 409 is shown through mostrar_user_msg with false as the third argument,
                    // and only when the body carries a non-empty user message.
                    ErrorApiModel error_msg = new Gson().fromJson(s, ErrorApiModel.class);
                    if (error_msg != null && error_msg.getUser_msg() != null && !error_msg.getUser_msg().isEmpty()){
                        apiRequest.mostrar_user_msg(ReservaTwoActivity.this,s, false);
                    }
                } else {
                    // Any other status passes the raw body to the two-argument mostrar_user_msg.
                    apiRequest.mostrar_user_msg(ReservaTwoActivity.this,s);
                }
            }
        }
    }
}
