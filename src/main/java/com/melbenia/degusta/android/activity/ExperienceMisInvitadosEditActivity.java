/*
 * Edits or creates one saved guest for an experience. onCreate reads a JSON ExperienceGuest from
 * the "json_guest" extra, fills the form, and wires up the remove link and the save button. Saving
 * checks the fields, builds a ParamsAddInvitadoExperiencia and runs EditInvitadoTask, which
 * updates or creates the guest on the server, picks the matching guest out of the reply and
 * broadcasts it. DeleteInvitadoTask deletes the guest and broadcasts the removed one. Both tasks
 * read the shared experienceGuest field, and they broadcast and finish only on HTTP code 200 with
 * status "ok".
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsAddInvitadoExperiencia;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ExperienceGuest;
import com.melbenia.degusta.android.model.ResultAddPutGuest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceMisInvitadosEditActivity extends DegustaBaseActivity {

    EditText et_nombre;
    EditText et_apellido;
    EditText et_email;
    EditText et_phone;
    EditText et_alergias;
    TextView tw_quitar;
    Button btn_guardar;

    /**
     * Guest passed in by the caller; it stays null when there are no extras. It decides create
     * versus update, whether the remove link shows, and whether a phone is required.
     */
    ExperienceGuest experienceGuest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_edit_mis_invitados);
        baseCreate(savedInstanceState, "ExperienceMisInvitadosEdit");

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Invitados Guardados");
        alignTitleStart();
        activeDisplayBack();

        final Gson gson = new Gson();

        // datos de la activity -------------------------------------------------------------------|
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // The "" default covers a missing key.
            String json_guest = extras.getString("json_guest", "");
            experienceGuest = gson.fromJson(json_guest, ExperienceGuest.class);
        }

        // referencias al layout ------------------------------------------------------------------|
        et_nombre = (EditText) findViewById(R.id.et_nombre);
        et_apellido = (EditText) findViewById(R.id.et_apellido);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_alergias = (EditText) findViewById(R.id.et_alergias);
        tw_quitar = (TextView) findViewById(R.id.tw_quitar);
        btn_guardar = (Button) findViewById(R.id.btn_guardar);

        // seteo las caracteristicas del invitado -------------------------------------------------|
        if(experienceGuest != null){
            et_nombre.setText(experienceGuest.getFirst_name());
            et_apellido.setText(experienceGuest.getLast_name());
            et_email.setText(experienceGuest.getEmail());
            et_alergias.setText(experienceGuest.getGuest_request());

            // The phone is copied only when it is non-empty, so an empty value leaves the field as
            // the layout defines it.
            if(experienceGuest.getPhone() != null && !experienceGuest.getPhone().isEmpty()){
                et_phone.setText(experienceGuest.getPhone());
            }

        }

        // configuro el link de quitar invitado ---------------------------------------------------|
        if(experienceGuest != null && experienceGuest.getId_guest() > 0 && experienceGuest.getIs_main_guest() == 0){

            // This branch is reached only for a stored guest (id > 0) that is not the main guest
            // (is_main_guest == 0). For example, id 12 with is_main_guest 0 shows the link, while
            // a new guest (id 0) or a main guest hides it.
            tw_quitar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "" argument is ignored by doInBackground.
                    new DeleteInvitadoTask().execute("");
                }
            });

            tw_quitar.setVisibility(View.VISIBLE);

        }else{
            tw_quitar.setVisibility(View.GONE);
        }

        // configuro el boton de guardar ---------------------------------------------------|
        btn_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are read at click time, so any edits made after onCreate are included.
                String str_nombre = et_nombre.getText().toString();
                String str_apellido = et_apellido.getText().toString();
                String str_email = et_email.getText().toString();
                String str_alergias = et_alergias.getText().toString();
                String str_phone = et_phone.getText().toString();

                // valido los campos -------------------------------------|
                if( str_nombre.isEmpty() ){
                    // The first name is the only field required for every guest.
                    UtilsDegusta.show_accept_msg(ExperienceMisInvitadosEditActivity.this, "Debes escribir un nombre");
                }else{

                    // El invitado principal requiere telefono
                    boolean is_main_guest = false;
                    // Any positive is_main_guest counts as the main guest. A null experienceGuest
                    // is treated as not main.
                    if(experienceGuest != null && experienceGuest.getIs_main_guest() > 0){
                        is_main_guest = true;
                    }

                    // The phone is required only for the main guest. Other guests may save with an
                    // empty phone.
                    if(is_main_guest && str_phone.isEmpty()){
                        UtilsDegusta.show_accept_msg(ExperienceMisInvitadosEditActivity.this, "Debes escribir un teléfono");
                    }else{

                        // Armo el objeto de parametros |
                        ParamsAddInvitadoExperiencia paramsSave = new ParamsAddInvitadoExperiencia();
                        paramsSave.setFirst_name( str_nombre );
                        // Optional fields are set only when non-empty, so blank inputs are left
                        // unset in the params sent to the server.
                        if(!str_apellido.isEmpty()){ paramsSave.setLast_name( str_apellido ); }
                        if(!str_phone.isEmpty()){ paramsSave.setPhone( str_phone ); }
                        if(!str_email.isEmpty()){ paramsSave.setEmail( str_email ); }
                        if(!str_alergias.isEmpty()){ paramsSave.setGuest_request( str_alergias ); }
                        // With save_guest at 1, the new-guest matching in
                        // EditInvitadoTask.onPostExecute only looks at returned guests with a
                        // positive id. The id == 0 branch is not reached from this screen.
                        paramsSave.setSave_guest(1);

                        new EditInvitadoTask(paramsSave).execute("");

                    }
                }

            }
        });

    }

    // Tareas Asincronicas --------------------------------------------------------------------------------------------|
    public class EditInvitadoTask extends AsyncTask<String, Integer, String> {

        /**
         * This is assigned in doInBackground and read in onPostExecute for the HTTP code.
         * onPostExecute reads it only when a result string exists, and that implies it was
         * assigned.
         */
        ApiDegustaPrivate apiRequest;
        ParamsAddInvitadoExperiencia params;
        Gson gson = new Gson();

        public EditInvitadoTask(ParamsAddInvitadoExperiencia params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ExperienceMisInvitadosEditActivity.this, "Guardando..");
        }

        @Override
        protected String doInBackground(String... strings) {

            String r_save_guest = null;

            // actual_activity comes from the base activity. When it is null no request is made and
            // null is returned, so onPostExecute only hides the loading dialog.
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(ExperienceMisInvitadosEditActivity.this);

                JSONObject json_r_save = null;
                try {

                    // A positive id means an existing guest, which goes to update_guest with that
                    // id. Id 0 or no guest at all goes to save_guest. For example, id 0 creates
                    // and id 12 updates guest 12.
                    if(experienceGuest != null && experienceGuest.getId_guest() > 0)
                        json_r_save = apiRequest.update_guest(new JSONObject(gson.toJson(params)), experienceGuest.getId_guest());
                    else
                        json_r_save = apiRequest.save_guest( new JSONObject(gson.toJson(params) ));

                    // A null reply leaves the result null, and onPostExecute then does nothing but
                    // hide the dialog.
                    if(json_r_save != null){
                        r_save_guest = json_r_save.toString();
                    }

                } catch (JSONException e) {
                    // A JSON failure while building the request body also ends with a null result.
                    e.printStackTrace();
                }

            }

            return r_save_guest;
        }

        @Override
        protected void onPostExecute(String r_save_guest) {
            super.onPostExecute(r_save_guest);

            // The dialog is hidden on every outcome, before any result checks.
            UtilsDegusta.hide_loading_dialog();

            if(r_save_guest != null){

                Log.v("r_save_guest", r_save_guest);

                // El request resultó exitoso
                if(apiRequest.getRequest_code() == 200){

                    // parseo los resultados
                    ResultAddPutGuest save_guest = gson.fromJson(r_save_guest, ResultAddPutGuest.class);

                    // This is the guest to report back to the list. It stays null when no guest
                    // was passed in or nothing matches.
                    ExperienceGuest st_guest = null;
                    if(experienceGuest != null){

                        // For an existing guest, the entry in myguests with the same id is taken,
                        // and the loop stops at the first match.
                        if(experienceGuest.getId_guest() > 0){

                            if(save_guest.getMyguests() != null && save_guest.getMyguests().length > 0){
                                for( ExperienceGuest exp_st_guest: save_guest.getMyguests() ){
                                    if(exp_st_guest.getId_guest() == experienceGuest.getId_guest()){
                                        st_guest = exp_st_guest;
                                        break;
                                    }
                                }
                            }

                        }else{

                            // For a new guest there is no id to match on, so the first returned
                            // guest whose first name equals the entered one, ignoring case, is
                            // taken. For example, "ana" matches "Ana". The caller's pos_key is
                            // copied onto it so the receiver can place it.
                            if(save_guest.getMyguests() != null && save_guest.getMyguests().length > 0){
                                for( ExperienceGuest exp_st_guest: save_guest.getMyguests() ){

                                    if(params.getSave_guest() > 0){

                                        if(exp_st_guest.getId_guest() > 0){
                                            if(params.getFirst_name().equalsIgnoreCase(exp_st_guest.getFirst_name())){

                                                st_guest = exp_st_guest;
                                                st_guest.setPos_key( experienceGuest.getPos_key() );
                                                break;

                                            }
                                        }

                                    }else{

                                        // This branch runs when save_guest is 0. It matches only
                                        // unsaved guests (id 0), again by first name.
                                        if(exp_st_guest.getId_guest() == 0){
                                            if(params.getFirst_name().equalsIgnoreCase(exp_st_guest.getFirst_name())){
                                                st_guest = exp_st_guest;
                                                st_guest.setPos_key( experienceGuest.getPos_key() );
                                                break;

                                            }
                                        }

                                    }

                                }
                            }

                        }

                    }

                    // Only status "ok" broadcasts and finishes. Any other status leaves the screen
                    // open and shows no message.
                    if(save_guest != null && save_guest.getStatus() != null && save_guest.getStatus().equalsIgnoreCase("ok")){

                        // ok
                        Intent intent = new Intent("ExperienceMisInvitadosActivity.ACTION_EDIT_GUEST");

                        // When no guest was passed in, the whole server result is sent so the
                        // receiver can rebuild its list.
                        if( experienceGuest == null )
                            intent.putExtra("json_result_guests", gson.toJson(save_guest));

                        // The matched guest is added only when one was found.
                        if( st_guest != null )
                            intent.putExtra("json_guest_updated", gson.toJson(st_guest));

                        // Setting the package keeps the broadcast inside this app.
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        // The activity finishes only after the broadcast has been sent.
                        finish();

                    }

                }

            }

        }

    }

    /**
     * Deletes the current guest on the server. On success it broadcasts the guest back to the list
     * screen and finishes.
     */
    public class DeleteInvitadoTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UtilsDegusta.show_loading_dialog(ExperienceMisInvitadosEditActivity.this, "Borrando..");

        }

        @Override
        protected String doInBackground(String... strings) {

            String r_delete_guest = null;

            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(ExperienceMisInvitadosEditActivity.this);

                // Only a stored guest (id > 0) is deleted. Otherwise the result stays null. This
                // matches the condition that shows the remove link.
                if( experienceGuest != null && experienceGuest.getId_guest() > 0 )
                    r_delete_guest = apiRequest.delete_guest(experienceGuest.getId_guest()).toString();

            }

            return r_delete_guest;
        }

        @Override
        protected void onPostExecute(String r_delete_guest) {
            super.onPostExecute(r_delete_guest);

            UtilsDegusta.hide_loading_dialog();

            // A null result means no request was made, so only the dialog is closed.
            if(r_delete_guest != null){

                Log.v("r_delete_guest", r_delete_guest);

                // El request resultó exitoso
                if(apiRequest.getRequest_code() == 200){

                    // parseo los resultados
                    SuccessModel delete_guest = gson.fromJson(r_delete_guest, SuccessModel.class);

                    // On any status other than "ok", the screen stays open without a message.
                    if(delete_guest != null && delete_guest.getStatus() != null && delete_guest.getStatus().equalsIgnoreCase("ok")){

                        // ok
                        Intent intent = new Intent("ExperienceMisInvitadosActivity.ACTION_REMOVE_GUEST");
                        // The guest as it arrived in the extras is sent, not the edited form
                        // values.
                        intent.putExtra("json_guest_removed", gson.toJson(experienceGuest));
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        finish();

                    }

                }

            }

        }

    }

}
