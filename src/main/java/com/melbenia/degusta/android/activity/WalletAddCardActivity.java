/*
 * Collects a new card's number, expiry and CVC, checks them, and registers the card as a payment
 * method on the backend. On start, InitSignatureTask fetches a signature object from the API.
 * Until it arrives, cybersourceSignature is null and a click on the add button does nothing beyond
 * the date check. A valid click builds ParamsAddPaymentMethod from encrypted card fragments.
 * requestCaptureContext then obtains a capture-context JWT, get_payload turns the raw card fields
 * into a Flex transient token, and AddPaymentTask posts params with that token. Callback and
 * response failures along that chain hide the loading dialog and show an error message, while
 * success broadcasts a wallet update intent and closes the screen.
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
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.melbenia.degusta.android.AsyncTask.DgAsyncRX;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.EditTextDegusta;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsAddPaymentMethod;
import com.melbenia.degusta.android.lib.CreditCardEditText;
import com.melbenia.degusta.android.lib.OtherCardTextWatcher;
import com.melbenia.degusta.android.lib.TwoDigitsCardTextWatcher;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.lib.cybersource.CaptureContextEvent;
import com.melbenia.degusta.android.lib.cybersource.CaptureContextHelper;
import com.melbenia.degusta.android.model.AddPaymentSuccess;
import com.melbenia.degusta.android.model.CybersourceSignature;
import com.cybersource.flex.android.CaptureContext;
import com.cybersource.flex.android.FlexException;
import com.cybersource.flex.android.FlexService;
import com.cybersource.flex.android.TransientToken;
import com.cybersource.flex.android.TransientTokenCreationCallback;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletAddCardActivity extends DegustaBaseActivity {

    CreditCardEditText et_credit_card;
    EditTextDegusta et_expiry_date, et_cvc;
    Button btn_add_card;
    RelativeLayout rl_main;

    SwitchCompat sc_default;
    CardLoading loading;

    /**
     * Set on each submit to the encryptMsg2 result for the first eight digits of the card number.
     */
    String hash_cci;

    /**
     * Filled by InitSignatureTask only on HTTP 200. It supplies the reference code sent as
     * transaction_code, and the encrypted secret key and key id used to request a capture context.
     */
    CybersourceSignature cybersourceSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_add_card);
        baseCreate(savedInstanceState, "WalletAddCardActivity");

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Agregar nueva tarjeta");
        alignTitleStart();
        activeDisplayBack();

        et_credit_card = findViewById(R.id.et_credit_card);
        et_expiry_date = findViewById(R.id.et_expiry_date);
        et_cvc = findViewById(R.id.et_cvc);
        btn_add_card = findViewById(R.id.btn_add_card);
        sc_default = findViewById(R.id.sc_default);
        loading = findViewById(R.id.loading);
        rl_main = findViewById(R.id.rl_main);

        et_credit_card.addTextChangedListener(new OtherCardTextWatcher(et_credit_card, this));
        et_expiry_date.addTextChangedListener(new TwoDigitsCardTextWatcher(et_expiry_date, this));
        // The CVC watcher re-runs check_btn_state after every edit, so the add button follows the
        // current contents of the fields.
        et_cvc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                check_btn_state();
            }
        });

        btn_add_card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The whole submit runs only when UtilsDegusta.isFirstClick returns true.
                if(UtilsDegusta.isFirstClick()){
                    String date_str = et_expiry_date.getText().toString();

                    // The current two-digit year and month, for example 26 and 05, are parsed to
                    // ints so they can be compared with the typed MM/YY values.
                    DateFormat dfy = new SimpleDateFormat("yy");
                    DateFormat dfm = new SimpleDateFormat("MM");

                    String year_str = dfy.format(Calendar.getInstance().getTime());
                    String month_str = dfm.format(Calendar.getInstance().getTime());

                    int act_year = Integer.parseInt(year_str);
                    int act_month = Integer.parseInt(month_str);

                    // The expiry must split into exactly two parts on a slash, month then
                    // two-digit year. Any other shape shows the verification message.
                    String[] date_split = date_str.split("/");

                    if(date_split.length == 2){
                        String month = date_split[0];
                        String year = date_split[1];

                        int month_int = Integer.parseInt(month);
                        int year_int = Integer.parseInt(year);

                        // Accepts a later year with a month from 1 to 12, or the current year with
                        // a month from 1 to 12 that is not earlier than now. For example, on 05/26
                        // the values 08/27 and 05/26 pass, while 03/26, 13/27 and any earlier year
                        // fail.
                        boolean exp_date_ok = true;

                        if(year_int > act_year){
                            if(month_int >= 1 && month_int <= 12){
                                exp_date_ok = true;
                            }else{
                                exp_date_ok = false;
                            }
                        }else if(year_int == act_year){
                            if(month_int >= 1 && month_int <= 12){

                                if(month_int >= act_month){
                                    exp_date_ok = true;
                                }else{
                                    exp_date_ok = false;
                                }

                            }else{
                                exp_date_ok = false;
                            }
                        }else{
                            exp_date_ok = false;
                        }

                        if(exp_date_ok){

                            // Without a fetched signature nothing further happens and no message
                            // is shown.
                            if(cybersourceSignature != null){
                                // This dialog stays up across the capture-context, token and API
                                // steps, and is hidden by whichever step ends the flow.
                                UtilsDegusta.show_loading_dialog(WalletAddCardActivity.this, "Guardando...");

                                // Spaces from the formatted field are stripped first. For example,
                                // 4111 1111 1111 1111 gives the first eight digits 41111111 and
                                // the last four 1111.
                                String c_number = et_credit_card.getText().toString().replaceAll("\\s+","");
                                String num_bin =  c_number.substring(0, 8);
                                String num_3 =  c_number.substring(c_number.length()-4);

                                try {
                                    // Both fragments go through UtilsDegusta.encryptMsg2, and any
                                    // exception from it is rethrown unchecked.
                                    hash_cci = UtilsDegusta.encryptMsg2(num_bin);
                                    num_3 = UtilsDegusta.encryptMsg2(num_3);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }

                                ParamsAddPaymentMethod params = new ParamsAddPaymentMethod();

                                try {
                                    params.setCci(UtilsDegusta.encryptMsg2(num_bin));
                                    // The expiry is sent as MM/20YY before encryption, so 08/27
                                    // becomes 08/2027.
                                    params.setMonth_year(UtilsDegusta.encryptMsg2(date_split[0] + "/20" +date_split[1]));
                                    params.setCc_suffix(num_3);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }

                                // make_default is set only when the switch is on; otherwise the
                                // params object keeps its own value.
                                if(sc_default.isChecked()){
                                    params.setMake_default(true);
                                }
                                params.setType("credit_card");
                                params.setTransaction_code(cybersourceSignature.getReference_code());

                                // Continues asynchronously. The raw card number and CVC are read
                                // again from the fields in get_payload.
                                requestCaptureContext(params);
                            }

                        }else{
                            UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Por favor verifique los datos de su tarjeta de credito.");
                        }

                    }else{
                        UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Por favor verifique los datos de su tarjeta de credito.");
                    }
                }
            }
        });

        new InitSignatureTask().execute("");
    }

    /**
     * Decrypts the signature's secret key with decryptMsg2 and passes it, with the key id, to
     * CaptureContextHelper. The response callback hands the returned token string to get_payload,
     * and the error callback hides the dialog and reports failure. An exception thrown while
     * starting the request is rethrown unchecked.
     */
    public void requestCaptureContext(ParamsAddPaymentMethod params){
        CaptureContextHelper captureContextHelper = new CaptureContextHelper();

        try {
            captureContextHelper.createCaptureContext(this, UtilsDegusta.decryptMsg2(cybersourceSignature.getSecret_key()), cybersourceSignature.getApi_key_id(), new CaptureContextEvent() {
                public void onCaptureContextResponse(String token) {
                    get_payload(params, token);
                }

                public void onCaptureContextError(Exception e) {
                    UtilsDegusta.hide_loading_dialog();
                    UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Hubo un error agregando la tarjeta");
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the capture-context JWT in dattaa, builds the Flex field map from the raw card
     * fields, and requests a transient token asynchronously. On success the encoded token is
     * stored on params and AddPaymentTask sends them. A failure callback, or a FlexException
     * thrown at submission, hides the dialog and shows the error.
     */
    public void get_payload(ParamsAddPaymentMethod params, String dattaa){
        CaptureContext captureContext = CaptureContext.fromJwt(dattaa);

        FlexService flex = FlexService.getInstance();
        Map<String, String> paymentDetails = new HashMap<>();
        String number = et_credit_card.getText().toString().replaceAll("\\s+","");
        String cvc = et_cvc.getText().toString();


        // The click handler has already checked that this text splits into exactly two parts on a
        // slash.
        String exp_date_og = et_expiry_date.getText().toString();
        String[] data = exp_date_og.split("/");

        paymentDetails.put("paymentInformation.card.number", number);
        paymentDetails.put("paymentInformation.card.securityCode", cvc);
        paymentDetails.put("paymentInformation.card.expirationMonth", data[0]);
        // The year is widened to four digits, so 27 becomes 2027, matching the month_year value
        // placed in params.
        paymentDetails.put("paymentInformation.card.expirationYear", "20"+data[1]);

        try {
            flex.createTokenAsyncTask(captureContext, paymentDetails, new TransientTokenCreationCallback() {
                public void onSuccess(TransientToken token) {
                    params.setTransient_token_jwt(token.getEncoded());
                    new AddPaymentTask(params).execute("");

                }

                public void onFailure(FlexException error) {
                    UtilsDegusta.hide_loading_dialog();
                    UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Hubo un error agregando la tarjeta");
                }
            });
        } catch (FlexException e) {
            UtilsDegusta.hide_loading_dialog();
            UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Hubo un error agregando la tarjeta");
            e.printStackTrace();
        }

    }

    /**
     * Enables the add button only when all of these hold: the stripped number is non-empty and
     * passes UtilsDegusta.isValidCreditCard, the CVC is exactly three characters, and the expiry
     * splits into two parts on a slash. Every other case disables it. Month and year ranges are
     * checked only on click, not here.
     */
    public void check_btn_state(){
        String c_number = et_credit_card.getText().toString().replaceAll("\\s+","");
        String cvc = et_cvc.getText().toString();
        String exp = et_expiry_date.getText().toString();

        if(!c_number.isEmpty() && !cvc.isEmpty() && !exp.isEmpty()){

            if(UtilsDegusta.isValidCreditCard(c_number)){
                if(cvc.length() == 3){

                    String[] date_split = exp.split("/");

                    if(date_split.length == 2){
                        btn_add_card.setEnabled(true);
                    }else{
                        btn_add_card.setEnabled(false);
                    }
                }else{
                    btn_add_card.setEnabled(false);
                }
            }else{
                btn_add_card.setEnabled(false);
            }

        }else{
            btn_add_card.setEnabled(false);
        }
    }


    /**
     * Posts params, now carrying the transient token, to add_payment_method in the background and
     * handles the reply on the UI thread.
     */
    public class AddPaymentTask extends AsyncTask<String, Integer, String> {
        ApiDegustaPrivate apiRequest;
        Gson gson;
        ParamsAddPaymentMethod params;

        public AddPaymentTask(ParamsAddPaymentMethod params){
            this.gson = new Gson();
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // When actual_activity is null, no request is made and null is returned, which
            // onPostExecute reports as an error.
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(WalletAddCardActivity.this);

                JSONObject jsonObject = null;

                try {
                    // Params are serialised with Gson and rewrapped as a JSONObject. A null reply
                    // or a JSONException leads to a null result.
                    jsonObject = apiRequest.add_payment_method(new JSONObject(gson.toJson(params)));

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

            // Hides the dialog shown at submit whatever the outcome.
            UtilsDegusta.hide_loading_dialog();

            if(result != null){
                Log.v("r_add_pay", result);

                // apiRequest is read only when result is non-null, which means doInBackground
                // created it.
                int request_code = apiRequest.getRequest_code();
                // Success needs HTTP 200 and a status of ok in any letter case. Any other
                // combination shows the same error message and keeps the screen open.
                if(request_code == 200){
                    AddPaymentSuccess response = gson.fromJson(result, AddPaymentSuccess.class);

                    if(response != null){
                        if(response.getStatus() != null){
                            if(response.getStatus().equalsIgnoreCase("ok")){

                                // setPackage limits the broadcast to this app's package, and the
                                // activity finishes right after sending it.
                                Intent intent = new Intent("MyWalletActivity.ACTION_NEW_METHOD");
                                String ANDROID_PKG_NAME = getPackageName();
                                intent.setPackage(ANDROID_PKG_NAME);
                                sendBroadcast(intent);

                                finish();

                            }else{
                                UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Hubo un error agregando la tarjeta");
                            }

                        }else{
                            UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Hubo un error agregando la tarjeta");
                        }

                    }else{
                        UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Hubo un error agregando la tarjeta");
                    }
                }else{
                    UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Hubo un error agregando la tarjeta");
                }
            }else{
                UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Hubo un error agregando la tarjeta");
            }
        }
    }

    /**
     * Fetches the signature object on a DgAsyncRX worker with the request's rx_java flag set. It
     * is started at the end of onCreate.
     */
    public class InitSignatureTask extends DgAsyncRX {
        ApiDegustaPrivate apiRequest;
        Gson gson;

        public InitSignatureTask(){
            this.gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {

            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(WalletAddCardActivity.this);
                apiRequest.setRx_java(true);

                JSONObject jsonObject = null;

                jsonObject = apiRequest.get_cyb_signature();

                if(jsonObject != null){
                    return jsonObject.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The loading view is hidden on every outcome, but rl_main is made visible only on
            // HTTP 200.
            loading.setVisibility(View.GONE);

            if(result != null){
                int request_code = apiRequest.getRequest_code();
                if(request_code == 200){
                    // Gson maps the response body onto CybersourceSignature. Once this is
                    // non-null, the click handler can go past the date check.
                    cybersourceSignature = gson.fromJson(result, CybersourceSignature.class);
                    rl_main.setVisibility(View.VISIBLE);
                }else{
                    UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Hubo un error, por favor intente nuevamente.");
                }
            }else{
                UtilsDegusta.show_accept_msg(WalletAddCardActivity.this, "Hubo un error, por favor intente nuevamente.");
            }
        }
    }

}
