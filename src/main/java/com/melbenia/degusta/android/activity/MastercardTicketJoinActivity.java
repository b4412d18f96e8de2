/*
 * Collects a user's document number, first six card digits, name and phone to enter a Mastercard
 * ticket promotion tied to a reservation passed in the launching intent. The form is prefilled
 * from the last successful entry kept in SessionCommonPref, and a watcher on the digits field
 * switches a status icon as the user types. On submit, the checked fields are packed into
 * ParamsMastercardTicket and posted by TicketJoinTask. A 200 response saves those same params back
 * to SessionCommonPref for the next prefill, then opens MastercardTicketConfirmActivity with the
 * ticket count.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsMastercardTicket;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.SuccessTicketMastercard;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MastercardTicketJoinActivity extends DegustaBaseActivity {

    /**
     * Bound in onCreate after setContentView; the submit handler reads all five and requires each
     * to be non-empty.
     */
    EditText et_cedula, et_card_digits, et_nombre, et_apellido, et_telefono;
    Button btn_participar;
    View btn_terminos;
    SessionCommonPref sessionCommonPref;

    // information about reservation
    int id_reservation;
    /**
     * Filled from the launching intent; id_reservation stays 0 when no extras arrive, and the
     * submit check then refuses to send and asks to fill all fields.
     */
    String military_date, military_hour;

    /**
     * Visible only while the digits field has text, showing the valid or invalid image per the
     * six-digit rule, and hidden again when the field is emptied.
     */
    ImageView ic_card_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mastercard_ticket_join);

        baseCreate(savedInstanceState, "MastercardTicketJoinActivity");

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("");
        activeDisplayBack();
        // Must run after setContentView, since it looks up toolbar_degusta in this layout.
        crear_toolbar();
        set_toolbar_color(android.R.color.transparent);
        set_status_bar_color(R.color.black_dg, true);
        // aquí se recibe la información de la reservación
        Bundle bundle = getIntent().getExtras();
        // Missing keys fall back to 0 and empty strings rather than failing.
        if(bundle != null) {
            id_reservation = bundle.getInt("id_reservation", 0);
            military_date = bundle.getString("military_date", "");
            military_hour = bundle.getString("military_hour", "");
        }

        sessionCommonPref = new SessionCommonPref(this);

        et_cedula = (EditText) findViewById(R.id.et_cedula);
        et_card_digits = (EditText) findViewById(R.id.et_card_digits);
        et_nombre = (EditText) findViewById(R.id.et_nombre);
        et_apellido = (EditText) findViewById(R.id.et_apellido);
        et_telefono = (EditText) findViewById(R.id.et_telefono);
        btn_participar = (Button) findViewById(R.id.btn_participar);
        btn_terminos = findViewById(R.id.btn_terminos);
        ic_card_status = (ImageView) findViewById(R.id.ic_card_status);

        // la cedula en mayúsculas, nombre y apellido con mayúscula inicial
        et_cedula.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        et_apellido.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        et_nombre.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // Runs on every edit, including the setText calls of the prefill below, so restored digits
        // already show their status icon when the screen opens.
        et_card_digits.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();

                if(input.isEmpty()){

                    remove_status_card();
                }else{

                    // se valida que la longitud justo sea 6 y empiece con 5
                    if(input.matches("^5\\d{5}$")) {

                        // For example "512345" shows the valid icon, while "41234", "412345" or
                        // "5123456" show the invalid one.
                        show_valid_card();
                    }else{

                        show_invalid_card();
                    }
                }
            }
        });

        // llenar los edittext con la información del último ticket
        if(sessionCommonPref.get_ticket_mastercard_data() != null){

            // The saved ticket is fetched again for each field; its digits are held as a number,
            // so + "" turns them back into text, and since they start with 5 no leading zero is
            // lost.
            et_cedula.setText(sessionCommonPref.get_ticket_mastercard_data().getDocument_id());
            et_card_digits.setText(sessionCommonPref.get_ticket_mastercard_data().getDigits()+"");
            et_nombre.setText(sessionCommonPref.get_ticket_mastercard_data().getNombre());
            et_apellido.setText(sessionCommonPref.get_ticket_mastercard_data().getApellido());
            et_telefono.setText(sessionCommonPref.get_ticket_mastercard_data().getPhone());

            // Puts the cursor after the restored digits so the user can edit from the end.
            et_card_digits.setSelection(et_card_digits.getText().length());
        }

        btn_participar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The whole handler body runs only when UtilsDegusta.isFirstClick() returns true.
                if(UtilsDegusta.isFirstClick()) {

                    // validar que todos los campos estén llenos
                    if(!et_card_digits.getText().toString().isEmpty() && !et_cedula.getText().toString().isEmpty() && !et_apellido.getText().toString().isEmpty() &&
                            !et_nombre.getText().toString().isEmpty() && !et_telefono.getText().toString().isEmpty() && id_reservation != 0){

                        // Same pattern as the watcher; it guarantees exactly six digits starting
                        // with 5, so the parseInt below cannot fail and yields a value from 500000
                        // to 599999.
                        if(et_card_digits.getText().toString().matches("^5\\d{5}$")) {

                            ParamsMastercardTicket paramsMastercardTicket = new ParamsMastercardTicket();
                            paramsMastercardTicket.setDigits(Integer.parseInt(et_card_digits.getText().toString()));
                            paramsMastercardTicket.setDocument_id(et_cedula.getText().toString());
                            // The full name is sent as first and last name joined by one space,
                            // e.g. "Ana" and "Ruiz" give "Ana Ruiz", alongside the separate parts.
                            paramsMastercardTicket.setName(et_nombre.getText().toString() + " " + et_apellido.getText().toString());
                            paramsMastercardTicket.setNombre(et_nombre.getText().toString());
                            paramsMastercardTicket.setApellido(et_apellido.getText().toString());
                            paramsMastercardTicket.setPhone(et_telefono.getText().toString());

                            // información sobre la reserva
                            paramsMastercardTicket.setId_reservation(id_reservation);
                            paramsMastercardTicket.setReservation_date(military_date);
                            paramsMastercardTicket.setReservation_hour(military_hour);
                            // The string argument is not read by doInBackground; all request data
                            // travels in the params object.
                            new TicketJoinTask(paramsMastercardTicket).execute("");

                        } else {
                            UtilsDegusta.show_accept_msg(MastercardTicketJoinActivity.this, "Deben ser los primeros 6 dígitos de una mastercard");
                        }

                    }else{
                        UtilsDegusta.show_accept_msg(MastercardTicketJoinActivity.this, "Debes llenar todos los campos para participar");
                    }
                }
            }
        });

        btn_terminos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(UtilsDegusta.isFirstClick()) {

                    Intent intent = new Intent(MastercardTicketJoinActivity.this, TerminosMastercardActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    public void show_valid_card(){

        ic_card_status.setVisibility(View.VISIBLE);
        ic_card_status.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_valid_input));
        // Clears the toast listener that show_invalid_card may have set, so a valid icon does
        // nothing on tap.
        ic_card_status.setOnClickListener(null);
    }

    public void show_invalid_card(){

        ic_card_status.setVisibility(View.VISIBLE);
        ic_card_status.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_invalid_input));
        // Tapping the invalid icon tells the user why the digits are rejected.
        ic_card_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UtilsDegusta.showToast(MastercardTicketJoinActivity.this, "Solo para clientes mastercard");
            }
        });
    }

    public void remove_status_card(){

        ic_card_status.setVisibility(View.GONE);
    }

    public void crear_toolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_degusta);
        // The navigation icon acts as a close button, leaving through onBackPressed.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(UtilsDegusta.isFirstClick()) {

                   onBackPressed();
                }
            }
        });
    }

    /**
     * Inner, non-static task, so it reads the activity's sessionCommonPref and starts activities
     * directly; the loading dialog opened in onPreExecute is closed at the start of onPostExecute
     * whatever the result.
     */
    public class TicketJoinTask extends AsyncTask<String, Integer, String>{

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        ParamsMastercardTicket params;

        public TicketJoinTask(ParamsMastercardTicket params) {

            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UtilsDegusta.show_loading_dialog(MastercardTicketJoinActivity.this, "Enviando..");
        }

        @Override
        protected String doInBackground(String... strings) {

            // When actual_activity is null no request is made, apiRequest stays null and null is
            // returned, which onPostExecute handles by returning before it reads apiRequest.
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(MastercardTicketJoinActivity.this);

                try {

                    // params is turned into JSON with Gson and re-parsed as the request body; a
                    // JSONException or a null reply ends in a null result.
                    JSONObject resp = apiRequest.mastercard_ticket(new JSONObject(gson.toJson(params)));
                    if(resp!=null){
                        return resp.toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            UtilsDegusta.hide_loading_dialog();

            // sin respuesta del servidor
            if(s == null) {
                return;
            }

            Log.v("join_ticket", s);
            // Only status 200 moves on; any other code leaves the user on the filled form with the
            // dialog closed.
            if(apiRequest.getRequest_code() == 200) {
                // guardar la información exitosa del participante
                sessionCommonPref.save_ticket_mastercard_data(params);
                // go to confirmation
                SuccessTicketMastercard successTicketMastercard = gson.fromJson(s, SuccessTicketMastercard.class);
                // Only tickets_obtained from the parsed SuccessTicketMastercard is forwarded, and
                // finish() takes this form off the back stack so Back does not return to it.
                Intent intent = new Intent(MastercardTicketJoinActivity.this, MastercardTicketConfirmActivity.class);
                intent.putExtra("tickets_obtained", successTicketMastercard.getTickets_obtained());
                startActivity(intent);
                finish();
            }
        }
    }
}
