/*
 * Shows a form to add or edit one guest of an experience booking, prefilled from a guest passed in
 * as Gson JSON under the intent extra "json_guest". A positive id_guest on that guest picks edit
 * mode, which sends an update; otherwise the screen is in add mode and sends a create. Both submit
 * buttons check the fields, build a ParamsAddInvitadoExperiencia and run AddInvitadoTask, which
 * calls the private API off the main thread. On a 200 response whose status is "ok", the task
 * broadcasts ACTION_EDIT_GUEST to this app's package and closes the screen. The remove links
 * broadcast the unchanged guest for removal and close without any request.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CheckBoxDegusta;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsAddInvitadoExperiencia;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ExperienceGuest;
import com.melbenia.degusta.android.model.ResultAddPutGuest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceEditInvitadoActivity extends DegustaBaseActivity {
    EditText et_nombre;
    EditText et_apellido;
    EditText et_email;
    EditText et_alergias;
    EditText et_phone;
    Button btn_agregar;
    Button btn_guardar;
    CheckBoxDegusta checkbox_save_invitado;
    /**
     * Guest decoded from the launching intent. Every click handler and the task read it, and its
     * id_guest picks update or create both here and in the task.
     */
    ExperienceGuest experienceGuest;
    TextView tw_invitado_num;
    TextView tw_borrar;
    LinearLayout ll_buttons_edit;
    LinearLayout ll_buttons_save;
    TextView tw_quitar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_add_invitados);
        baseCreate(savedInstanceState, "ExperienceTicketInvitadosActivity");
        if( getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        setActionbarTitle("Agregar Invitado");
        alignTitleStart();
        activeDisplayBack();

        // One Gson instance decodes the incoming guest and encodes it again for the removal
        // broadcasts below. It is final so the anonymous listeners can capture it.
        final Gson gson = new Gson();
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            experienceGuest = gson.fromJson(extras.getString("json_guest", ""), ExperienceGuest.class);
        }

        tw_invitado_num = findViewById(R.id.tw_invitado_num);
        btn_agregar = findViewById(R.id.btn_agregar);
        tw_borrar = findViewById(R.id.tw_borrar);
        et_nombre = findViewById(R.id.et_nombre);
        et_apellido = findViewById(R.id.et_apellido);
        et_email = findViewById(R.id.et_email);
        et_phone = findViewById(R.id.et_phone);
        et_alergias = findViewById(R.id.et_alergias);
        checkbox_save_invitado = findViewById(R.id.checkbox_save_invitado);
        ll_buttons_edit = findViewById(R.id.ll_buttons_edit);
        ll_buttons_save = findViewById(R.id.ll_buttons_save);
        tw_quitar = findViewById(R.id.tw_quitar);
        btn_guardar = findViewById(R.id.btn_guardar);

        // The header line shows the guest's first name even in the case where the name field below
        // stays empty.
        tw_invitado_num.setText(experienceGuest.getFirst_name());

        // The name field is prefilled only when pos_key is zero or negative, or when the guest
        // already has a non-zero id. For example, pos_key 3 with id_guest 0 leaves the name blank
        // while the following lines still fill last name, email and requests.
        if( (experienceGuest.getPos_key()<=0) || (experienceGuest.getId_guest()!= 0) )
            et_nombre.setText(experienceGuest.getFirst_name());
        et_apellido.setText(experienceGuest.getLast_name());
        et_email.setText(experienceGuest.getEmail());
        et_alergias.setText(experienceGuest.getGuest_request());
        // The phone is copied only when it is non-empty, so a null phone never reaches setText.
        if(experienceGuest.getPhone()!= null && !experienceGuest.getPhone().isEmpty())
            et_phone.setText(experienceGuest.getPhone());

        // A positive id means the guest already exists on the server. Edit mode hides the save
        // checkbox and swaps in the edit button row.
        if(experienceGuest.getId_guest()>0){
            setActionbarTitle("Editar Invitado");
            checkbox_save_invitado.setVisibility(View.GONE);
            ll_buttons_edit.setVisibility(View.VISIBLE);
            ll_buttons_save.setVisibility(View.GONE);
        }else{
            checkbox_save_invitado.setVisibility(View.VISIBLE);
            ll_buttons_edit.setVisibility(View.GONE);
            ll_buttons_save.setVisibility(View.VISIBLE);
        }

        // Add flow: a name is required, and a phone only when the guest is the main guest.
        // Optional fields are left unset when blank.
        btn_agregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str_nombre = et_nombre.getText().toString();
                String str_apellido = et_apellido.getText().toString();
                String str_email = et_email.getText().toString();
                String str_alergias = et_alergias.getText().toString();
                String str_phone = et_phone.getText().toString();

                // A main guest is any guest with is_main_guest greater than zero.
                boolean is_main_guest = (experienceGuest.getIs_main_guest()>0);

                if(!str_nombre.isEmpty()) {
                    // A main guest with an empty phone gets the phone message. A non-main guest
                    // passes this check whatever the phone holds.
                    if(!is_main_guest || !str_phone.isEmpty()) {
                        ParamsAddInvitadoExperiencia params = new ParamsAddInvitadoExperiencia();
                        params.setFirst_name(str_nombre);
                        if(!str_apellido.isEmpty())
                            params.setLast_name(str_apellido);
                        if(!str_email.isEmpty())
                            params.setEmail(str_email);
                        if(!str_alergias.isEmpty())
                            params.setGuest_request(str_alergias);
                        if(!str_phone.isEmpty())
                            params.setPhone(str_phone);
                        // The checkbox becomes save_guest 1 or 0. The task later uses this flag to
                        // decide which returned guests may match.
                        if (checkbox_save_invitado.isChecked())
                            params.setSave_guest(1);
                        else
                            params.setSave_guest(0);

                        new AddInvitadoTask(params).execute("");
                    }else{
                        UtilsDegusta.show_accept_msg(ExperienceEditInvitadoActivity.this, "Debes escribir un teléfono");
                    }
                }else{
                    UtilsDegusta.show_accept_msg(ExperienceEditInvitadoActivity.this, "Debes escribir un nombre");
                }
            }
        });


        // Save flow works like the add flow, except that email is also required, and the error
        // message asks for both name and email.
        btn_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str_nombre = et_nombre.getText().toString();
                String str_apellido = et_apellido.getText().toString();
                String str_email = et_email.getText().toString();
                String str_alergias = et_alergias.getText().toString();
                String str_phone = et_phone.getText().toString();


                boolean is_main_guest = (experienceGuest.getIs_main_guest()>0);

                if(!str_nombre.isEmpty() && !str_email.isEmpty()) {
                    if(!is_main_guest || !str_phone.isEmpty()) {
                        ParamsAddInvitadoExperiencia params = new ParamsAddInvitadoExperiencia();
                        params.setFirst_name(str_nombre);
                        if (!str_apellido.isEmpty())
                            params.setLast_name(str_apellido);
                        if (!str_phone.isEmpty())
                            params.setPhone(str_phone);
                        // Email is set without a blank check because the condition above already
                        // guarantees it is non-empty.
                        params.setEmail(str_email);
                        if (!str_alergias.isEmpty())
                            params.setGuest_request(str_alergias);
                        if (checkbox_save_invitado.isChecked())
                            params.setSave_guest(1);
                        else
                            params.setSave_guest(0);

                        new AddInvitadoTask(params).execute("");
                    }else{
                        UtilsDegusta.show_accept_msg(ExperienceEditInvitadoActivity.this, "Debes escribir un teléfono");
                    }
                }else{
                    UtilsDegusta.show_accept_msg(ExperienceEditInvitadoActivity.this, "Debes escribir un nombre y email");
                }
            }
        });

        // Removal makes no server call: it broadcasts the guest JSON under json_guest_removed and
        // closes. tw_quitar below does exactly the same.
        tw_borrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("ExperienceTicketInvitadosActivity.ACTION_REMOVE_GUEST");
                intent.putExtra("json_guest_removed", gson.toJson(experienceGuest));
                // setPackage limits delivery of the broadcast to receivers inside this
                // application.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
            }
        });
        tw_quitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("ExperienceTicketInvitadosActivity.ACTION_REMOVE_GUEST");
                intent.putExtra("json_guest_removed", gson.toJson(experienceGuest));
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                finish();
            }
        });
    }

    /**
     * Background save of one guest. doInBackground creates apiRequest, and onPostExecute reads it
     * again for the HTTP status code, so the same instance spans both phases.
     */
    public class AddInvitadoTask extends AsyncTask<String, Integer, String> {
        ParamsAddInvitadoExperiencia params;
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        public AddInvitadoTask(ParamsAddInvitadoExperiencia params){
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog shown here is hidden in onPostExecute on every path, including a
            // null result.
            UtilsDegusta.show_loading_dialog(ExperienceEditInvitadoActivity.this, "Guardando..");
        }

        @Override
        protected String doInBackground(String... strings) {
            String rJson = null;
            // When actual_activity is null, no request is made and null is returned. onPostExecute
            // then only hides the dialog.
            if(actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ExperienceEditInvitadoActivity.this);
                try {
                    JSONObject obj_response = null;
                    // The params are serialized through Gson into a JSONObject. A positive id
                    // sends update_guest with that id; otherwise save_guest creates the guest.
                    if(experienceGuest.getId_guest()>0)
                        obj_response = apiRequest.update_guest(new JSONObject(gson.toJson(params)), experienceGuest.getId_guest());
                    else
                        obj_response = apiRequest.save_guest(new JSONObject(gson.toJson(params)));
                    if(obj_response != null)
                        rJson = obj_response.toString();
                } catch (JSONException e) {
                    // A JSONException leaves rJson null, so the screen stays open with no message
                    // after the dialog closes.
                    e.printStackTrace();
                }
            }
            return rJson;
        }

        @Override
        protected void onPostExecute(String rJson) {
            super.onPostExecute(rJson);
            UtilsDegusta.hide_loading_dialog();
            if(rJson != null){
                Log.v("r_save_guest", rJson);
                // Only HTTP 200 continues. Any other code leaves the form open with no feedback.
                if (apiRequest.getRequest_code() == 200) {
                    ResultAddPutGuest resultAddPutGuest = gson.fromJson(rJson, ResultAddPutGuest.class);
                    ExperienceGuest guestResult=null;

                    // Edit mode picks the returned guest whose id_guest equals the edited guest's
                    // id. With no match, guestResult stays null and no updated guest is attached.
                    if(experienceGuest.getId_guest()>0){
                        if(resultAddPutGuest.getMyguests() != null && resultAddPutGuest.getMyguests().length > 0){
                            for(ExperienceGuest experienceGuest1: resultAddPutGuest.getMyguests()){
                                if(experienceGuest1.getId_guest()== experienceGuest.getId_guest()) {
                                    guestResult = experienceGuest1;
                                    break;
                                }
                            }
                        }
                    }else {
                        // Add mode matches on first name, ignoring case, plus an id rule. With
                        // save_guest 1, the candidate must have a positive id; with save_guest 0,
                        // its id must be 0. For example, adding unsaved "Ana" takes the first
                        // returned guest with id 0 named "ana" or "Ana".
                        if (resultAddPutGuest.getMyguests() != null && resultAddPutGuest.getMyguests().length > 0) {
                            for (ExperienceGuest experienceGuest1 : resultAddPutGuest.getMyguests()) {
                                if (params.getSave_guest() > 0) {
                                    if ((experienceGuest1.getId_guest() > 0) && (params.getFirst_name().equalsIgnoreCase(experienceGuest1.getFirst_name()))) {
                                        guestResult = experienceGuest1;
                                        // The matched guest takes the pos_key of the guest being
                                        // added, replacing whatever the server returned.
                                        guestResult.setPos_key(experienceGuest.getPos_key());//sobreescribir pos_key con la que teniamos
                                        break;
                                    }
                                } else {
                                    if ((experienceGuest1.getId_guest() == 0) && (params.getFirst_name().equalsIgnoreCase(experienceGuest1.getFirst_name()))) {
                                        guestResult = experienceGuest1;
                                        guestResult.setPos_key(experienceGuest.getPos_key());//sobreescribir pos_key con la que teniamos
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The broadcast needs a status of "ok" in any letter case. In edit mode the
                    // whole response is also sent as json_result_guests. json_guest_updated is
                    // attached only when a guest was matched above.
                    if(resultAddPutGuest != null && resultAddPutGuest.getStatus() != null && resultAddPutGuest.getStatus().equalsIgnoreCase("ok")){
                        Intent intent = new Intent("ExperienceTicketInvitadosActivity.ACTION_EDIT_GUEST");
                        if(experienceGuest.getId_guest()>0)
                            intent.putExtra("json_result_guests", gson.toJson(resultAddPutGuest));
                        if(guestResult != null)
                            intent.putExtra("json_guest_updated", gson.toJson(guestResult));
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        // The screen closes only on this success path. Any other outcome keeps the
                        // form open for another try.
                        finish();
                    }
                }
            }
        }
    }
}
