/*
 * Shows a contact form for Degusta support and submits it to the server. The contact category
 * comes from the launching intent. For a logged-in user, name and email are filled from the
 * session and their rows hidden. On a tap, the comment, email, name and device data go into a
 * ParamsContactDegusta that ContactarTask sends in the background. After a successful reply,
 * dismissing the server message finishes this screen and broadcasts
 * ContactarStepOneActivity.ACTION_CLOSE so the category picker closes too. A separate thread
 * reports a screen view to Segment analytics.
 */
package com.melbenia.degusta.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsContactDegusta;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactarActivity extends DegustaBaseActivity {

    Button btn_enviar;
    /**
     * Stays null when the intent has no extras; becomes "" when extras exist without the
     * "contact_type" key.
     */
    String contact_type;
    EditText et_name, et_correo, et_comentario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contactar);
        baseCreate(savedInstanceState,"ContactarActivity");

        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Contáctate con Degusta");
        alignTitleStart();
        activeDisplayBack();

        Bundle extra=getIntent().getExtras();
        if(extra!=null){
            contact_type=extra.getString("contact_type","");
        }

        et_name=findViewById(R.id.et_name);
        et_correo=findViewById(R.id.et_correo);
        et_comentario=findViewById(R.id.et_comentario);

        btn_enviar=findViewById(R.id.btn_enviar);

        init_session();
        if(getSessionDg().isLoggedIn()){
            // Logged-in users still send their name and email, taken from the session profile;
            // hiding the parent rows only stops them from editing those values.
            et_name.setText(getSessionDg().getUserInstance().getUser_data().getFirst_name());
            et_correo.setText(getSessionDg().getUserInstance().getUser_data().getEmail());

            ((View)et_name.getParent()).setVisibility(View.GONE);
            ((View)et_correo.getParent()).setVisibility(View.GONE);
        }else{
            ((View)et_name.getParent()).setVisibility(View.VISIBLE);
            ((View)et_correo.getParent()).setVisibility(View.VISIBLE);
        }

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless UtilsDegusta.isFirstClick() returns true.
                if(UtilsDegusta.isFirstClick()){
                    ParamsContactDegusta paramsContactDegusta=new ParamsContactDegusta();
                    paramsContactDegusta.setApp_version(UtilsDegusta.getVersionName(ContactarActivity.this));
                    paramsContactDegusta.setDevice_name("ANDROID");
                    paramsContactDegusta.setDevice_string(UtilsDegusta.getDeviceString());
                    paramsContactDegusta.setDevice_type("mobile");
                    paramsContactDegusta.setContact_type(contact_type);
                    // Empty fields are left unset on the params instead of being sent as empty
                    // strings, so a blank comment keeps whatever ParamsContactDegusta holds by
                    // default.
                    if(et_comentario!=null && !et_comentario.getText().toString().isEmpty()){
                        paramsContactDegusta.setComment(et_comentario.getText().toString());
                    }
                    if(et_correo!=null && !et_correo.getText().toString().isEmpty()){
                        paramsContactDegusta.setEmail(et_correo.getText().toString());
                    }
                    if(et_name!=null && !et_name.getText().toString().isEmpty()){
                        paramsContactDegusta.setName(et_name.getText().toString());
                    }

                    // The "" argument is never read by doInBackground.
                    new ContactarTask(paramsContactDegusta).execute("");
                }

            }
        });

        screen_contacto();
    }

    public void screen_contacto() {
        // login_city and the analytics call run on a new thread so onCreate does not wait for
        // them.
        new Thread(new Runnable() {
            public void run() {
                login_city();
                // A screen event is tracked only when the city session and its city instance
                // exist. The numeric ids are turned into strings by appending "".
                if(getSessionCiudad()!=null && getSessionCiudad().getCiudadInstance()!=null){

                    Analytics.with(ContactarActivity.this).screen("", "Contactar Degusta",
                            new Properties().
                                    putValue("ciudad",getSessionCiudad().getCiudadInstance().getName()).
                                    putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"").
                                    putValue("ciudad_id_int",getSessionCiudad().getCiudadInstance().getId_city_int()+"").
                                    putValue("pais",getSessionCiudad().getPaisInstance().getName()).
                                    putValue("pais_id",getSessionCiudad().getPaisInstance().getId()+""));
                }
            }
        }).start();
    }

    /**
     * Shows a loading dialog, posts the params on a background thread, then hides the dialog and,
     * on a 200 status with status "ok", shows the server's user message.
     */
    public class ContactarTask extends AsyncTask<String, Integer, String> {

        Gson gson=new Gson();
        ParamsContactDegusta params;
        int id_restaurant;
        /**
         * Set in doInBackground and read in onPostExecute for the HTTP code. onPostExecute only
         * reads it after a non-null response, which implies the request ran.
         */
        ApiDegustaPrivate apiRequest;

        public ContactarTask(ParamsContactDegusta params) {
            this.params = params;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ContactarActivity.this, "Enviando..");
        }

        @Override
        protected String doInBackground(String... urls) {
            // When actual_activity is null, no request is made and the null result makes
            // onPostExecute only hide the dialog.
            if (actual_activity != null) {

                apiRequest = new ApiDegustaPrivate(ContactarActivity.this);
                try {
                    // The params go from a Gson JSON string into a JSONObject. A JSONException is
                    // printed and leads to a null result.
                    JSONObject jsonObject=apiRequest.contact(new JSONObject(gson.toJson(params)));
                    if(jsonObject!=null){
                        return jsonObject.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
            else
                return null;
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            UtilsDegusta.hide_loading_dialog();
            if (response != null) {
                Log.v("r_contact", response);

                // Non-200 codes, or a status other than "ok", show nothing, and the user stays on
                // the form.
                if(apiRequest.getRequest_code()==200) {
                    SuccessModel successModel = gson.fromJson(response, SuccessModel.class);
                    if (successModel != null && successModel.getStatus()!=null && successModel.getStatus().equalsIgnoreCase("ok")) {
                        apiRequest.mostrar_user_msg(ContactarActivity.this, successModel.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();

                                // Also close the contact type selection screen
                                Intent closeIntent = new Intent(ContactarStepOneActivity.ACTION_CLOSE);
                                // setPackage keeps the broadcast inside this app, which is the
                                // only sender the not-exported receiver in
                                // ContactarStepOneActivity accepts.
                                closeIntent.setPackage(getPackageName());
                                sendBroadcast(closeIntent);
                            }
                        }, false);
                    }
                }
            }
        }

    }
}
