/*
 * Lets the user type a coupon code for an experience, checks it with the server off the UI thread,
 * and on success broadcasts the accepted code inside the app and closes. The button handler builds
 * a ParamsValidateCoupon from the typed code and the experience id taken from the launching
 * intent, then starts ValidarCuponTask. The task shows a loading dialog, sends the params as
 * Gson-built JSON through ApiDegustaPrivate.validate_coupon, and hides the dialog when done. A
 * rejected coupon shows the server's message and disables the button until the field is edited
 * again, when the TextWatcher re-enables it.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.EditTextDegusta;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsValidateCoupon;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ValidateCoupon;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceTicketAddCouponActivity extends DegustaBaseActivity {

    /**
     * Read from the "id_experience" extra, falling back to 0 when the key is missing, and sent as
     * the coupon's product id.
     */
    int id_experience;
    EditTextDegusta et_code;
    Button btn_validar;
    TextView tw_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_add_coupon);
        baseCreate(savedInstanceState, "ExperienceTicketAddCouponActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Agregar un cupón");
        alignTitleStart();
        activeDisplayBack();

        // finish() only schedules the close, so the view setup below still runs when there are no
        // extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_experience = extras.getInt("id_experience", 0);
        } else {
            finish();
        }

        btn_validar = (Button) findViewById(R.id.btn_validar);
        et_code = (EditTextDegusta) findViewById(R.id.et_code);
        tw_error = (TextView) findViewById(R.id.tw_error);

        // Only afterTextChanged does work; it undoes the lockout that onPostExecute applies after
        // a rejected coupon.
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Limpiar error al modificar el campo
                tw_error.setVisibility(View.GONE);
                btn_validar.setEnabled(true);
            }
        });

        btn_validar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = et_code.getText().toString();
                // The text is not trimmed, so a code of only spaces passes this check and is sent.
                if (!code.isEmpty()) {
                    ParamsValidateCoupon paramsValidateCoupon = new ParamsValidateCoupon();
                    paramsValidateCoupon.setCoupon_code(code);
                    paramsValidateCoupon.setId_product(id_experience);
                    paramsValidateCoupon.setId_product_type(2);
                    // The "" argument is ignored by doInBackground, which reads only the params
                    // given to the constructor.
                    new ValidarCuponTask(paramsValidateCoupon).execute("");
                } else {
                    UtilsDegusta.show_accept_msg(ExperienceTicketAddCouponActivity.this, "Debe escribir el codigo del cupón.");
                }
            }
        });
    }

    public class ValidarCuponTask extends AsyncTask<String,Integer,String> {

        ParamsValidateCoupon params;
        /**
         * One Gson instance both serializes the request params and parses the response into
         * ValidateCoupon.
         */
        Gson gson = new Gson();
        /**
         * Assigned in doInBackground and read in onPostExecute; that read only happens when result
         * is non-null, which requires this field to have been assigned first.
         */
        ApiDegustaPrivate apiRequest;

        public ValidarCuponTask(ParamsValidateCoupon params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ExperienceTicketAddCouponActivity.this, "Validando..");
        }

        @Override
        protected String doInBackground(String... strings) {

            String result = null;

            // When actual_activity is null no request is made, null is returned, and onPostExecute
            // only hides the dialog.
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ExperienceTicketAddCouponActivity.this);
                try {

                    // A JSONException here leaves result null, so the user sees the dialog close
                    // with no message.
                    JSONObject jsonObject = apiRequest.validate_coupon(new JSONObject(gson.toJson(params)));

                    if (jsonObject != null) {
                        result = jsonObject.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            UtilsDegusta.hide_loading_dialog();

            if (result != null) {
                Log.v("r_v_cupon", result);

                // Responses whose request code is not 200 are only logged; the screen stays as it
                // was.
                if (apiRequest.getRequest_code() == 200) {
                    ValidateCoupon validateCoupon = gson.fromJson(result, ValidateCoupon.class);

                    // The status match ignores case, so "OK" and "ok" both count as accepted.
                    if (validateCoupon != null && validateCoupon.getStatus() != null && validateCoupon.getStatus().equalsIgnoreCase("ok")) {
                        // setPackage limits delivery to receivers in this app that listen for this
                        // action string.
                        Intent intent = new Intent("ExperienceTicketCheckoutActivity.ACTION_SELECTED_COUPON");
                        intent.putExtra("coupon_code", validateCoupon.getCoupon_code());
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        finish();
                    } else if (validateCoupon != null && !validateCoupon.getUser_msg().isEmpty()) {
                        tw_error.setText(validateCoupon.getUser_msg());
                        tw_error.setVisibility(View.VISIBLE);
                        btn_validar.setEnabled(false);
                    }

                }
            }
        }
    }

}
