/*
 * Serves as the last confirmation screen of a host application. It reads a ParamsExperienceSerAnfi
 * from the "json_params" extra and shows its values read-only, and it finishes at once if the
 * params cannot be parsed. Tapping any shown value goes back to the previous screen for editing.
 * Sending requires all three checkboxes checked and runs SendApplicationTask, which posts the
 * params as JSON through experience_application. On HTTP code 200 with status "ok", the task
 * broadcasts close actions to eight other screens and shows the server's message, then finishes
 * once it is accepted.
 */
package com.melbenia.degusta.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CheckBoxDegusta;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsExperienceSerAnfi;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceSerAnfiConfirmActivity extends DegustaBaseActivity {

    /**
     * These are the application data shown here and also the body sent to the server unchanged.
     */
    ParamsExperienceSerAnfi paramsExperienceSerAnfi;

    TextView tw_theme;
    TextView tw_host_name;
    TextView tw_name_city;
    TextView tw_rest_desc;
    TextView tw_experience_name;
    TextView tw_experience_descripcion;
    TextView tw_attachment;
    TextView tw_email;
    TextView tw_phone;
    CheckBoxDegusta checkbox_1;
    CheckBoxDegusta checkbox_2;
    CheckBoxDegusta checkbox_3;
    Button btn_enviar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ser_anfi_confirm);
        baseCreate(savedInstanceState, ExperienceSerAnfiConfirmActivity.class.getSimpleName());

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();

        // datos de la activity -------------------------------------------------------------------|
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // The "" default covers a missing key.
            String json_params = extras.getString("json_params", "");
            Gson gson = new Gson();
            if(json_params != null)
                paramsExperienceSerAnfi = gson.fromJson(json_params, ParamsExperienceSerAnfi.class);
        }

        // Finishing and returning here stops the setText calls below from running on null params,
        // since the views are not bound on this path.
        if(paramsExperienceSerAnfi == null) {
            finish();
            return;
        }

        tw_theme = (TextView) findViewById(R.id.tw_theme);
        tw_host_name = (TextView) findViewById(R.id.tw_host_name);
        tw_name_city = (TextView) findViewById(R.id.tw_name_city);
        tw_rest_desc = (TextView) findViewById(R.id.tw_rest_desc);
        tw_experience_name = (TextView) findViewById(R.id.tw_experience_name);
        tw_experience_descripcion = (TextView) findViewById(R.id.tw_experience_descripcion);
        tw_attachment = (TextView) findViewById(R.id.tw_attachment);
        tw_email = (TextView) findViewById(R.id.tw_email);
        tw_phone = (TextView) findViewById(R.id.tw_phone);
        checkbox_1 = (CheckBoxDegusta) findViewById(R.id.checkbox_1);
        checkbox_2 = (CheckBoxDegusta) findViewById(R.id.checkbox_2);
        checkbox_3 = (CheckBoxDegusta) findViewById(R.id.checkbox_3);
        btn_enviar = (Button) findViewById(R.id.btn_enviar);

        tw_theme.setText( paramsExperienceSerAnfi.getExp_theme_display_name() );
        tw_host_name.setText( paramsExperienceSerAnfi.getHost_name() );
        tw_name_city.setText( paramsExperienceSerAnfi.getName_ciudad_anfi() );
        tw_rest_desc.setText( paramsExperienceSerAnfi.getRestaurant_description() );
        tw_experience_name.setText( paramsExperienceSerAnfi.getExperience_name() );
        tw_experience_descripcion.setText( paramsExperienceSerAnfi.getExperience_description() );

        // The attachment row appears only when the value is non-null and non-empty. Otherwise it
        // is removed from the layout with GONE.
        if(paramsExperienceSerAnfi.getAttachment() != null && !paramsExperienceSerAnfi.getAttachment().isEmpty()){
            tw_attachment.setText( paramsExperienceSerAnfi.getAttachment() );
            tw_attachment.setVisibility(View.VISIBLE);
        }else{
            tw_attachment.setVisibility(View.GONE);
        }

        tw_email.setText(paramsExperienceSerAnfi.getEmail());
        tw_phone.setText(paramsExperienceSerAnfi.getPhone());

        // One listener is shared by every summary value, so tapping any field returns to the
        // previous step instead of editing in place.
        View.OnClickListener oclBackStep = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };

        tw_theme.setOnClickListener( oclBackStep );
        tw_host_name.setOnClickListener( oclBackStep );
        tw_name_city.setOnClickListener( oclBackStep );
        tw_rest_desc.setOnClickListener( oclBackStep );
        tw_experience_name.setOnClickListener( oclBackStep );
        tw_experience_descripcion.setOnClickListener( oclBackStep );
        tw_attachment.setOnClickListener( oclBackStep );
        tw_phone.setOnClickListener( oclBackStep );
        tw_email.setOnClickListener( oclBackStep );

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click proceeds only when UtilsDegusta.isFirstClick() returns true. Otherwise
                // the tap is ignored with no message.
                if(UtilsDegusta.isFirstClick()){

                    // All three terms checkboxes must be checked. If any one is unchecked, the
                    // terms message is shown and nothing is sent.
                    if(checkbox_1.isChecked() && checkbox_2.isChecked() && checkbox_3.isChecked()){
                        new SendApplicationTask(paramsExperienceSerAnfi).execute("");
                    }else{
                        UtilsDegusta.show_accept_msg(ExperienceSerAnfiConfirmActivity.this, "Debes aceptar los terminos para continuar");
                    }

                }

            }
        });

    }

    public class SendApplicationTask extends AsyncTask<String, Integer, String> {

        /**
         * This is assigned in doInBackground and read in onPostExecute for the HTTP code. It is
         * read only when a result string exists.
         */
        ApiDegustaPrivate apiRequest;
        ParamsExperienceSerAnfi params;
        Gson gson = new Gson();

        public SendApplicationTask(ParamsExperienceSerAnfi params_experience) {
            this.params = params_experience;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UtilsDegusta.show_loading_dialog(ExperienceSerAnfiConfirmActivity.this, "Enviando..");
        }

        @Override
        protected String doInBackground(String... strings) {

            String r_exp_application = null;

            // With no current activity no request is made, and onPostExecute then only hides the
            // dialog.
            if(actual_activity != null){

                apiRequest = new ApiDegustaPrivate(ExperienceSerAnfiConfirmActivity.this);
                try {

                    // The params are serialized with Gson and re-parsed into a JSONObject for the
                    // API call. A JSONException leaves the result null.
                    JSONObject json_params = new JSONObject(gson.toJson(params));
                    JSONObject json_r_exp_application = apiRequest.experience_application(json_params);

                    // A null reply also leaves the result null.
                    if(json_r_exp_application != null)
                        r_exp_application = json_r_exp_application.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return r_exp_application;
        }

        @Override
        protected void onPostExecute(String r_exp_application) {
            super.onPostExecute(r_exp_application);

            // The loading dialog is hidden before any result check, so it closes on every outcome.
            UtilsDegusta.hide_loading_dialog();

            if(r_exp_application != null){

                // The raw reply is logged only when one exists.
                Log.v("r_exp_application", r_exp_application);

                // El request resultó exitoso
                if(apiRequest.getRequest_code() == 200){

                    // parseo los resultados
                    SuccessModel success_result = gson.fromJson(r_exp_application, SuccessModel.class);

                    // Only status "ok" triggers the close broadcasts and the dialog. Any other
                    // status leaves the screen open with no message.
                    if(success_result != null && success_result.getStatus() != null && success_result.getStatus().equalsIgnoreCase("ok")){

                        // Notifico a las Activitys de cerrarse -------------------------------------|
                        Intent intent_1 = new Intent("ExperienceSerAnfitrionActivity.ACTION_CLOSE");
                        // Each of the eight close actions is limited to this app's package. The
                        // receiving screens listen for these action strings.
                        intent_1.setPackage(getPackageName());
                        sendBroadcast(intent_1);

                        Intent intent_2 = new Intent("ExperienceSerAnfiStep1Activity.ACTION_CLOSE");
                        intent_2.setPackage(getPackageName());
                        sendBroadcast(intent_2);

                        Intent intent_3 = new Intent("ExperienceSerAnfiStep2Activity.ACTION_CLOSE");
                        intent_3.setPackage(getPackageName());
                        sendBroadcast(intent_3);

                        Intent intent_4 = new Intent("ExperienceSerAnfiStep3Activity.ACTION_CLOSE");
                        intent_4.setPackage(getPackageName());
                        sendBroadcast(intent_4);

                        Intent intent_5 = new Intent("ExperienceSerAnfiStep4Activity.ACTION_CLOSE");
                        intent_5.setPackage(getPackageName());
                        sendBroadcast(intent_5);

                        Intent intent_6 = new Intent("ExperienceSerAnfiStep5Activity.ACTION_CLOSE");
                        intent_6.setPackage(getPackageName());
                        sendBroadcast(intent_6);

                        Intent intent_7 = new Intent("ExperienceSerAnfiStep6Activity.ACTION_CLOSE");
                        intent_7.setPackage(getPackageName());
                        sendBroadcast(intent_7);

                        Intent intent_8 = new Intent("ExperienceSerAnfiFormActivity.ACTION_CLOSE");
                        intent_8.setPackage(getPackageName());
                        sendBroadcast(intent_8);

                        // The server's user_msg is shown, and this activity finishes only when the
                        // user accepts the dialog. Until then it stays open after the other
                        // screens have been told to close.
                        UtilsDegusta.show_accept_msg(
                                ExperienceSerAnfiConfirmActivity.this,
                                success_result.getUser_msg(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        finish();

                                    }
                                }
                        );

                    }

                }

            }

        }

    }

}
