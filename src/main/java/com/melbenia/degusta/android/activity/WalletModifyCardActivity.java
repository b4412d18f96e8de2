/*
 * Shows one saved payment method, passed in as JSON, and lets the user toggle it as default or
 * delete it. onCreate parses the extra into paymentMethod and fills the views from its first
 * credit card entry. It sets the switch before attaching the listener, so the initial state sends
 * no request. Each toggle starts DefaultPayMethodTask and a confirmed delete starts
 * BorrarPayMethodTask. Both act on paymentMethod's payment id, show a loading dialog while
 * running, and on an ok status broadcast a package-limited wallet update intent. The
 * reverting_default flag lets a failed default update flip the switch back without starting
 * another request.
 */
package com.melbenia.degusta.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.AsyncTask.DgAsyncRX;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsDefaultPayMethod;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.PaymentMethodModel;
import com.melbenia.degusta.android.model.SuccessStatusModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletModifyCardActivity extends DegustaBaseActivity {

    TextView tw_credit_num, tw_expire_date, tw_borrar;
    ImageView iw_credit_type;
    SwitchCompat sc_default;

    PaymentMethodModel paymentMethod;
    /**
     * True only while onPostExecute resets the switch after a failed update, so the change
     * listener ignores that programmatic flip.
     */
    boolean reverting_default = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_modify_card);
        baseCreate(savedInstanceState, "WalletModifyCardActivity");

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Billetera");
        alignTitleStart();
        activeDisplayBack();

        // Every path without a non-empty json_method extra calls finish(). finish() does not stop
        // onCreate, so the null check below returns before any view is touched.
        Bundle extras = getIntent().getExtras();

        if(extras != null){
            Gson gson = new Gson();

            String json_method = extras.getString("json_method", "");

            if(!json_method.isEmpty()){

                paymentMethod = gson.fromJson(json_method, PaymentMethodModel.class);

            }else{
                finish();
            }
        }else{
            finish();
        }

        if(paymentMethod == null){
            finish();
            return;
        }

        iw_credit_type = findViewById(R.id.iw_credit_type);
        tw_credit_num = findViewById(R.id.tw_credit_num);
        tw_expire_date = findViewById(R.id.tw_expire_date);
        sc_default = findViewById(R.id.sc_default);
        tw_borrar = findViewById(R.id.tw_borrar);

        // Only the first entry of the card array drives the display.
        PaymentMethodModel.CreditCard credit_card = paymentMethod.getCredit_card()[0];

        // The gray icon is the fallback; brand ids visa and mastercard, compared ignoring case,
        // replace it.
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_gray);

        if(credit_card.getBrand_id().equalsIgnoreCase("visa")){
            icon = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_visa);
        }
        if(credit_card.getBrand_id().equalsIgnoreCase("mastercard")){
            icon = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_mastercard);
        }
        iw_credit_type.setImageDrawable(icon);

        // Four middle dots followed by the stored suffix, for example ···· 1111.
        tw_credit_num.setText("\u00B7\u00B7\u00B7\u00B7 "+credit_card.getNumber_suffix());

        // Expired cards show the date in red with the number greyed out; others show a grey date
        // and a black number.
        if(credit_card.isIs_expired()){
            tw_expire_date.setText("Tarjeta Expirada el "+credit_card.getExpiration_formatted());
            tw_expire_date.setTextColor(Color.parseColor("#ff605c"));
            tw_credit_num.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
        }else{
            tw_expire_date.setText("Expiración "+credit_card.getExpiration_formatted());
            tw_expire_date.setTextColor(ContextCompat.getColor(this, R.color.text_gray2));
            tw_credit_num.setTextColor(ContextCompat.getColor(this, R.color.black));
        }

        if(paymentMethod.isIs_default()){
            sc_default.setChecked(true);
        }else{
            sc_default.setChecked(false);
        }

        // Attached after setChecked above, so restoring the saved state does not trigger a
        // request.
        sc_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips the change made by the failure revert in DefaultPayMethodTask.
                if(reverting_default){
                    return;
                }
                ParamsDefaultPayMethod default_params = new ParamsDefaultPayMethod();
                // Sends the new switch position, so turning the switch off requests make_default
                // false.
                default_params.setMake_default(isChecked);

                new DefaultPayMethodTask(default_params).execute("");
            }
        });

        tw_borrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delete runs only after isFirstClick passes and the user confirms with SI; NO
                // just closes the dialog.
                if(UtilsDegusta.isFirstClick()){
                    new AlertDialog.Builder(WalletModifyCardActivity.this)
                            .setTitle("Borrar")
                            .setMessage("¿Desea eliminar este metodo de pago?")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new BorrarPayMethodTask().execute("");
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
    }

    /**
     * Sends make_default for paymentMethod's id through set_pay_method_default, on a DgAsyncRX
     * worker with rx_java set. It then reconciles the switch with the result.
     */
    public class DefaultPayMethodTask extends DgAsyncRX {
        ApiDegustaPrivate apiRequest;
        Gson gson;
        ParamsDefaultPayMethod params;


        public DefaultPayMethodTask(ParamsDefaultPayMethod params){
            this.gson = new Gson();
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request and hidden first thing in onPostExecute.
            UtilsDegusta.show_loading_dialog(WalletModifyCardActivity.this, "Actualizando..");
        }

        protected String doInBackground(String... strings) {

            // Without actual_activity no request is made, and the resulting null triggers the
            // switch revert.
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(WalletModifyCardActivity.this);
                apiRequest.setRx_java(true);

                JSONObject jsonObject = null;

                try {
                    jsonObject = apiRequest.set_pay_method_default(paymentMethod.getPayment_id(), new JSONObject(gson.toJson(params)));

                    if(jsonObject != null){
                        return jsonObject.toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            UtilsDegusta.hide_loading_dialog();

            // With a non-null result there are three outcomes. HTTP 200 with status ok broadcasts
            // the update and keeps the screen open. HTTP 200 with any other status leaves the
            // switch as toggled. A non-200 code closes the activity.
            if(result != null){
                Log.v("r_default_pay", result);

                int request_code = apiRequest.getRequest_code();
                if(request_code == 200){
                    SuccessStatusModel response = gson.fromJson(result, SuccessStatusModel.class);

                    if(response != null){
                        if(response.getStatus() != null){
                            if(response.getStatus().equalsIgnoreCase("ok")){
                                Intent intent = new Intent("MyWalletActivity.ACTION_NEW_METHOD");
                                String ANDROID_PKG_NAME = getPackageName();
                                intent.setPackage(ANDROID_PKG_NAME);
                                sendBroadcast(intent);
                            }
                        }
                    }
                }else{
                    finish();
                }
            }else{
                // A null result sets the switch back to its previous position, so a flip from on
                // to off returns to on. The flag is raised around setChecked so the listener does
                // not resend.
                reverting_default = true;
                sc_default.setChecked(!sc_default.isChecked());
                reverting_default = false;
                Toast.makeText(WalletModifyCardActivity.this, "No se pudo actualizar el método de pago", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes paymentMethod by its payment id using the platform AsyncTask. Only an HTTP 200 reply
     * with status ok broadcasts the wallet update.
     */
    public class BorrarPayMethodTask extends AsyncTask<String, Integer, String> {
        ApiDegustaPrivate apiRequest;
        Gson gson;


        public BorrarPayMethodTask(){
            this.gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(WalletModifyCardActivity.this, "Borrando..");
        }

        @Override
        protected String doInBackground(String... strings) {

            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(WalletModifyCardActivity.this);

                JSONObject jsonObject = null;

                jsonObject = apiRequest.delete_pay_method(paymentMethod.getPayment_id());

                if(jsonObject != null){
                    return jsonObject.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            UtilsDegusta.hide_loading_dialog();

            if(result != null){
                Log.v("r_del_payment", result);

                // A successful delete and a non-200 code both close the screen. A 200 with another
                // status, or a null result, only hides the dialog and leaves the screen open.
                int request_code = apiRequest.getRequest_code();
                if(request_code == 200){
                    SuccessStatusModel response = gson.fromJson(result, SuccessStatusModel.class);

                    if(response != null){
                        if(response.getStatus() != null){
                            if(response.getStatus().equalsIgnoreCase("ok")){
                                // The same package-limited action as the default update, sent
                                // before finish().
                                Intent intent = new Intent("MyWalletActivity.ACTION_NEW_METHOD");
                                String ANDROID_PKG_NAME = getPackageName();
                                intent.setPackage(ANDROID_PKG_NAME);
                                sendBroadcast(intent);

                                finish();
                            }
                        }
                    }
                }else{
                    finish();
                }
            }
        }
    }

}
