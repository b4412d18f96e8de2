/*
 * Collects a card number, an expiry in MM/YY form and a CVC, and saves the card through a chain of
 * asynchronous steps. At startup InitSignatureTask fetches a CybersourceSignature and only then
 * reveals the form. A button click checks the expiry against today and encrypts the first eight
 * digits, the last four and the expiry into ParamsAddPaymentMethod. It then calls
 * requestCaptureContext, which passes a capture-context JWT to get_payload, which obtains a Flex
 * transient token and starts AddPaymentTask. The loading dialog opened on click stays up until one
 * of these steps fails or AddPaymentTask finishes, and a successful save broadcasts a new-method
 * action and closes the screen.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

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

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceAddCardActivity extends DegustaBaseActivity {

    /**
     * Sent with the scanner intent and matched in onActivityResult, so only that activity's result
     * fills the fields.
     */
    public static final int MY_SCAN_REQUEST_CODE = 11;

    /**
     * Stays null until InitSignatureTask gets an HTTP 200 reply; while it is null a valid click
     * does nothing and shows no message.
     */
    CybersourceSignature  cybersourceSignature;
    CreditCardEditText et_credit_card;
    EditTextDegusta et_expiry_date;
    EditTextDegusta et_cvc;
    Button btn_add_card;
    CardLoading loading;
    RelativeLayout rl_main;
    /**
     * Receives the encrypted first eight card digits on each save attempt.
     */
    String hash_cci;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_add_card);

        baseCreate(savedInstanceState, "ExperienceAddCardActivity");

        //Ocultamos el titulo de la barra de acciones para usar el custom title
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        setActionbarTitle("Agregar nueva tarjeta");
        alignTitleStart();
        activeDisplayBack();

        et_credit_card = findViewById(R.id.et_credit_card);
        et_expiry_date = findViewById(R.id.et_expiry_date);
        et_cvc = findViewById(R.id.et_cvc);
        btn_add_card = findViewById(R.id.btn_add_card);
        loading = findViewById(R.id.loading);
        rl_main = findViewById(R.id.rl_main);

        et_credit_card.addTextChangedListener(new OtherCardTextWatcher(et_credit_card, this));

        et_expiry_date.addTextChangedListener(new TwoDigitsCardTextWatcher(et_expiry_date, this));

        // Only this field calls check_btn_state directly; it re-runs after every CVC edit.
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

        // Treats a tap on the right-hand compound drawable (index 2) as a request to scan the
        // card. The tap's raw X is compared with the field's right edge minus the drawable width:
        // with a right edge of 1000 and a drawable 60 wide, a release at x 940 or more opens the
        // scanner. Returning true consumes that tap, and false lets every other touch reach the
        // field normally.
        et_credit_card.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP)
                    if (et_credit_card.getCompoundDrawables() != null)
                        if (et_credit_card.getCompoundDrawables()[2] != null)
                            if (event.getRawX() >= (et_credit_card.getRight() - et_credit_card.getCompoundDrawables()[2].getBounds().width())) {
                                // your action for drawable click event

                                Intent scanIntent = new Intent(ExperienceAddCardActivity.this, CardIOActivity.class);

                                // customize these values to suit your needs.
                                scanIntent.putExtra("io.card.payment.requireExpiry", false);
                                // The scanner is asked only for the number; expiry, CVV and postal
                                // code are not required from it.
                                scanIntent.putExtra("io.card.payment.requireCVV", false);
                                scanIntent.putExtra("io.card.payment.requirePostalCode", false);

                                scanIntent.putExtra("io.card.payment.useCardIOLogo", true);
                                scanIntent.putExtra("io.card.payment.hideLogo", true);
                                scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
                                // MY_SCAN_REQUEST_CODE is arbitrary and is only used within this activity.
                                startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);

                                return true;
                            }
                return false;
            }
        });

        btn_add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The rest of the click runs only when UtilsDegusta.isFirstClick() returns true.
                if (UtilsDegusta.isFirstClick()) {

                    String date_expire = et_expiry_date.getText().toString();

                    // The two-digit current year and month are compared with the typed values.
                    // Taking March 2025 as today: "03/25" and "01/26" pass, "02/25" and "11/24"
                    // fail, and "13/26" fails the month range.
                    DateFormat df_year = new SimpleDateFormat("yy");
                    DateFormat df_month = new SimpleDateFormat("MM");

                    String current_year = df_year.format(Calendar.getInstance().getTime());
                    String current_month = df_month.format(Calendar.getInstance().getTime());

                    int int_year = Integer.parseInt(current_year);
                    int int_month = Integer.parseInt(current_month);

                    // Input that does not split into exactly two parts leaves continue_add false,
                    // which leads to the error message.
                    String[] date = date_expire.split("/");

                    boolean continue_add = false;

                    if (date.length == 2) {

                        String month = date[0];
                        String year = date[1];

                        int int_real_month;
                        int int_real_year;
                        try {
                            int_real_month = Integer.parseInt(month);
                            int_real_year = Integer.parseInt(year);
                        } catch (NumberFormatException e) {
                            // An out-of-range month leaves continue_add false below.
                            int_real_month = 0;
                            int_real_year = -1;
                        }

                        // A later year accepts any month from 1 to 12. The current year also needs
                        // a month no earlier than today's, and an earlier year is always rejected.
                        if (int_real_year > int_year) {
                            if (int_real_month >= 1 && int_real_month <= 12)
                                continue_add = true;

                        } else if (int_real_year == int_year) {
                            if (int_real_month >= 1 && int_real_month <= 12)
                                if (int_real_month >= int_month)
                                    continue_add = true;
                        }
                    }


                    if (continue_add) {

                        // With no signature loaded, a valid click falls through silently with no
                        // dialog or message.
                        if (cybersourceSignature != null) {

                            UtilsDegusta.show_loading_dialog(ExperienceAddCardActivity.this, "Guardando...");

                            // Whitespace is removed before slicing, so "4111 1111 1111 1111"
                            // yields the prefix "41111111" and the suffix "1111". substring(0, 8)
                            // needs at least eight characters; the button is enabled only when
                            // isValidCreditCard accepts the number.
                            String card_number = et_credit_card.getText().toString().replaceAll("\\s+", "");
                            String credit_car_country_check = card_number.substring(0, 8);
                            String credit_car_last4 = card_number.substring(card_number.length() - 4);

                            // Any checked exception from encryption is rethrown unchecked.
                            try {
                                hash_cci = UtilsDegusta.encryptMsg2(credit_car_country_check);
                                credit_car_last4 = UtilsDegusta.encryptMsg2(credit_car_last4);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }

                            ParamsAddPaymentMethod params = new ParamsAddPaymentMethod();

                            try {
                                params.setCci(UtilsDegusta.encryptMsg2(credit_car_country_check));
                                // The year is widened with "20" before encryption, so "07/27" is
                                // sent as the encrypted form of "07/2027".
                                params.setMonth_year(UtilsDegusta.encryptMsg2(date[0] + "/20" + date[1]));
                                params.setCc_suffix(credit_car_last4);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }

                            params.setMake_default(true);
                            params.setType("credit_card");
                            // The transaction code is the reference code from the signature
                            // fetched at startup.
                            params.setTransaction_code(cybersourceSignature.getReference_code());

                            // Control continues asynchronously, and the loading dialog stays open
                            // until a later callback closes it.
                            requestCaptureContext(params);
                        }

                    } else {
                        UtilsDegusta.show_accept_msg(ExperienceAddCardActivity.this,
                                "Por favor verifique los datos de su tarjeta de credito.");
                    }
                }
            }
        });

        InitSignatureTask initSignatureTask = new InitSignatureTask();
        initSignatureTask.execute("");
    }

    /**
     * Fetches the signature on a background thread through ApiDegustaPrivate with the Rx flag set.
     * onPostExecute always hides the loading view. The form container is shown only when a reply
     * arrives with request code 200, so on any failure the form stays hidden.
     */
    public class InitSignatureTask extends DgAsyncRX {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String jsonstring = null;

            // When actual_activity is null, no request is made and the null result leaves the form
            // hidden.
            if (actual_activity != null) {

                apiRequest = new ApiDegustaPrivate(ExperienceAddCardActivity.this);
                apiRequest.setRx_java(true);

                JSONObject result = apiRequest.get_cyb_signature();

                if (result != null)
                    jsonstring = result.toString();
            }

            return jsonstring;
        }

        @Override
        protected void onPostExecute(String r_signature) {

            super.onPostExecute(r_signature);

            loading.setVisibility(View.GONE);

            if (r_signature != null) {

                // The signature carries the secret key, so only its presence is logged
                Log.v("r_signature", "received");

                // apiRequest is non-null here because a non-null result can only come from the
                // branch that created it.
                if (apiRequest.getRequest_code() == 200) {

                    CybersourceSignature c_signature = gson.fromJson(r_signature, CybersourceSignature.class);

                    cybersourceSignature = c_signature;

                    rl_main.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Decrypts the stored secret key and passes it, with the API key id, to the capture-context
     * helper. An error callback closes the dialog and shows a failure message. A response hands
     * the capture-context string and the prepared params to get_payload.
     */
    public void requestCaptureContext(final ParamsAddPaymentMethod params_new_payment) {

        CaptureContextHelper capCtx = new CaptureContextHelper();
        try {
            capCtx.createCaptureContext(this, UtilsDegusta.decryptMsg2(cybersourceSignature.getSecret_key()),
                    cybersourceSignature.getApi_key_id(), new CaptureContextEvent() {
                        @Override
                        public void onCaptureContextError(Exception ex) {
                            UtilsDegusta.hide_loading_dialog();
                            UtilsDegusta.show_accept_msg(ExperienceAddCardActivity.this,
                                    "Hubo un error agregando la tarjeta");
                        }

                        @Override
                        public void onCaptureContextResponse(String content) {
                            get_payload(params_new_payment, content);
                        }
                    });

        } catch (Exception e) {
            // Exceptions from decryption or from starting the helper are rethrown unchecked, and
            // the dialog is not closed on this path.
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the capture context from the JWT and builds a map of the raw card fields under Flex
     * field names. It then asks FlexService for a token asynchronously. On success the encoded
     * token is stored in the params and AddPaymentTask is started with them, and each failure path
     * closes the dialog and shows a message.
     */
    public void get_payload(final ParamsAddPaymentMethod params_new_payment, String payload) {

        CaptureContext captureContext = CaptureContext.fromJwt(payload);
        FlexService flexService = FlexService.getInstance();

        Map requestMap = new HashMap<>();
        // These values are read again from the fields when the capture context arrives, not copied
        // from the click handler.
        String card_number = et_credit_card.getText().toString().replaceAll("\\s+", "");
        String cvi = et_cvc.getText().toString();
        String[] date_exp = et_expiry_date.getText().toString().split("/");


        requestMap.put("paymentInformation.card.number", card_number);
        requestMap.put("paymentInformation.card.securityCode", cvi);
        requestMap.put("paymentInformation.card.expirationMonth", date_exp[0]);
        // The year gets the same "20" prefix as in the click handler, so "27" becomes "2027".
        requestMap.put("paymentInformation.card.expirationYear", "20" + date_exp[1]);

        try {

            flexService.createTokenAsyncTask(captureContext, requestMap, new TransientTokenCreationCallback() {
                @Override
                public void onSuccess(TransientToken transientToken) {

                    params_new_payment.setTransient_token_jwt(transientToken.getEncoded());

                    AddPaymentTask add_task = new AddPaymentTask(params_new_payment);
                    add_task.execute("");
                }

                @Override
                public void onFailure(FlexException e) {
                    UtilsDegusta.hide_loading_dialog();
                    UtilsDegusta.show_accept_msg(ExperienceAddCardActivity.this,
                            "Hubo un error agregando la tarjeta");
                }
            });
        } catch (FlexException exception) {
            UtilsDegusta.hide_loading_dialog();
            UtilsDegusta.show_accept_msg(this, "Hubo un error agregando la tarjeta");
            exception.printStackTrace();
        }
    }

    /**
     * Enables the button only when all three fields are non-empty, the number passes
     * isValidCreditCard, the CVC is exactly three characters and the expiry splits into two parts.
     * The expiry's values are not checked here: "12/" splits into the single part "12" (Java drops
     * trailing empty strings) and stays disabled, while "99/99" enables the button and is rejected
     * only on click.
     */
    public void check_btn_state() {

        String card_number = et_credit_card.getText().toString().replaceAll("\\s+", "");
        String cvi = et_cvc.getText().toString();
        String exp = et_expiry_date.getText().toString();

        if (card_number.isEmpty() || cvi.isEmpty() || exp.isEmpty()) {
            btn_add_card.setEnabled(false);

        } else {

            if (UtilsDegusta.isValidCreditCard(card_number)) {

                if (cvi.length() == 3) {
                    String[] date_exp = exp.split("/");

                    if (date_exp.length == 2)
                        btn_add_card.setEnabled(true);
                    else
                        btn_add_card.setEnabled(false);

                } else
                    btn_add_card.setEnabled(false);

            } else
                btn_add_card.setEnabled(false);
        }
    }

    /**
     * Serializes the params, including the transient token, to JSON with Gson and posts them
     * through add_payment_method. The loading dialog is always hidden when it finishes.
     */
    public class AddPaymentTask extends AsyncTask<String, Integer, String> {

        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        ParamsAddPaymentMethod params;

        public AddPaymentTask(ParamsAddPaymentMethod params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... en) {

            String jsonstring = null;

            if (actual_activity != null) {

                apiRequest = new ApiDegustaPrivate(ExperienceAddCardActivity.this);

                try {

                    // On a JSONException the result stays null and onPostExecute hides the
                    // dialog and shows an error message.
                    JSONObject result = apiRequest.add_payment_method(new JSONObject(gson.toJson(params)));

                    if (result != null) {
                        jsonstring = result.toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return jsonstring;
        }

        @Override
        protected void onPostExecute(String r_signature) {

            super.onPostExecute(r_signature);
            UtilsDegusta.hide_loading_dialog();

            if (r_signature != null) {

                Log.v("r_add_pay", r_signature);

                // apiRequest is set whenever the result is non-null, because both are produced in
                // the same branch of doInBackground.
                if (apiRequest.getRequest_code() == 200) {

                    AddPaymentSuccess added = gson.fromJson(r_signature, AddPaymentSuccess.class);

                    // Success needs request code 200 and a status equal to "ok" ignoring case. The
                    // broadcast is limited to this app's package, and every other case shows the
                    // same error message.
                    if (added != null && added.getStatus() != null && added.getStatus().equalsIgnoreCase("ok")) {

                        Intent intent = new Intent("ExperienceAddPayMethodActivity.ACTION_NEW_METHOD");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        finish();

                    } else {
                        UtilsDegusta.show_accept_msg(ExperienceAddCardActivity.this,
                                "Hubo un error agregando la tarjeta");
                    }
                } else {
                    UtilsDegusta.show_accept_msg(ExperienceAddCardActivity.this,
                            "Hubo un error agregando la tarjeta");
                }
            } else {
                UtilsDegusta.show_accept_msg(ExperienceAddCardActivity.this,
                        "Hubo un error agregando la tarjeta");
            }
        }
    }

    /**
     * Copies a scanned card into the form; results without the scan extra or with null data are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MY_SCAN_REQUEST_CODE && data != null) {
            if (data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

                // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
                String resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

                // The formatted number is set through setCopyPastedText on the custom card field.
                et_credit_card.setCopyPastedText(scanResult.getFormattedCardNumber());

                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                    // The expiry is filled only when isExpiryValid() is true. The four-digit year
                    // is cut to two digits, so 2027 becomes "27" and the field reads "5/27" for
                    // month 5.
                    String short_year = String.valueOf(scanResult.expiryYear).substring(2, 4);
                    et_expiry_date.setText(scanResult.expiryMonth + "/" + short_year);
                }

                if (scanResult.cvv != null) {
                    // Never log or display a CVV
                    resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                }

                if (scanResult.postalCode != null) {
                    resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
                }

            }
        }
    }
}
