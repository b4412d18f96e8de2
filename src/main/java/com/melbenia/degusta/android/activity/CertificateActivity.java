/*
 * Displays one purchased certificate whose id arrives in the "id_certificate" extra. onCreate
 * closes the screen at once when the id is missing or empty; otherwise CertificateTask fetches the
 * certificate with ApiDegustaPrivate.get_certificate in the background. Back on the UI thread the
 * loading view is hidden. An HTTP 200 response is parsed with Gson and passed to
 * populate_certificate, which fills the views and reveals the scroll view, while any other status
 * finishes the activity.
 */
package com.melbenia.degusta.android.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.model.Certificates;
import com.google.gson.Gson;

import org.json.JSONObject;

public class CertificateActivity extends DegustaBaseActivity{

    String id_certificate;
    CardLoading loading;
    ScrollView sc_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        baseCreate(savedInstanceState, "CertificateActivity");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Trayendo el id del certificado
            this.id_certificate = bundle.getString("id_certificate", "");
        }

        // String.valueOf logs "null" when no extras were supplied.
        Log.i("id_cert", String.valueOf(this.id_certificate));

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        setActionbarTitle("");

        activeDisplayClose();

        this.loading = findViewById(R.id.loading);
        this.sc_main = findViewById(R.id.sc_main);

        // Both null (no extras) and "" (extra absent) end the activity before any request is made.
        if (this.id_certificate == null || this.id_certificate.isEmpty())
            finish();
        else
            new CertificateTask().execute("");
    }

    /**
     * Fills every view from the certificate, then switches styling on its status; sc_main is made
     * visible only at the end, so content appears once fully populated.
     */
    public void populate_certificate(Certificates.Certificate certificate){
        TextView tw_rest = findViewById(R.id.tw_rest);
        TextView tw_certificate_value = findViewById(R.id.tw_certificate_value);
        TextView tw_pay_for = findViewById(R.id.tw_pay_for);
        TextView tw_purchase_date = findViewById(R.id.tw_purchase_date);
        TextView tw_certificate_id = findViewById(R.id.tw_certificate_id);
        TextView tw_conditions_title = findViewById(R.id.tw_conditions_title);
        TextView tw_conditions_text = findViewById(R.id.tw_conditions_text);
        TextView tw_used = findViewById(R.id.tw_used);
        TextView tw_por = findViewById(R.id.tw_por);
        ImageView iw_qr = findViewById(R.id.iw_qr);
        ImageView iw_regalo = findViewById(R.id.iw_regalo);
        TextView tw_free_beer = findViewById(R.id.tw_free_beer);

        tw_rest.setText(certificate.getRestaurant_name());
        tw_certificate_value.setText(certificate.getCertificate_value());
        // The paid amount line is shown only when the benefit amount is positive; otherwise it is
        // hidden.
        if(certificate.getBenefit_amount() > 0) {
            tw_pay_for.setText("Pagaste " + certificate.getAmount());
            tw_pay_for.setVisibility(View.VISIBLE);
        }else{
            tw_pay_for.setVisibility(View.GONE);
        }
        tw_free_beer.setText(certificate.getExtra_benefit());
        tw_purchase_date.setText("Comprado el " + certificate.getPurchase_date());
        // The QR image is loaded asynchronously through the shared Picasso instance, and is loaded
        // even for used certificates, whose QR view is then hidden.
        PicassoCache.getPicassoInstance(this)
                .load(certificate.getQr_code())
                .into(iw_qr);

        tw_certificate_id.setText(certificate.getId_certificate());
        tw_conditions_text.setText(certificate.getCertificate_conditions());

        // A case-insensitive "used" status hides the QR code, conditions and id, shows the used
        // label and greys out the text and gift icon; any other status restores all of them with
        // the active colours. A null status would throw here.
        if(certificate.getStatus().equalsIgnoreCase("used")){
            iw_qr.setVisibility(View.GONE);
            tw_conditions_text.setVisibility(View.GONE);
            tw_conditions_title.setVisibility(View.GONE);
            tw_certificate_id.setVisibility(View.GONE);
            tw_used.setVisibility(View.VISIBLE);
            tw_rest.setTextColor(Color.parseColor("#76777a"));
            tw_por.setTextColor(Color.parseColor("#76777a"));
            tw_pay_for.setTextColor(Color.parseColor("#76777a"));
            tw_certificate_value.setTextColor(Color.parseColor("#76777a"));
            iw_regalo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_regalito_gray));
        }else{
            iw_qr.setVisibility(View.VISIBLE);
            tw_conditions_text.setVisibility(View.VISIBLE);
            tw_conditions_title.setVisibility(View.VISIBLE);
            tw_certificate_id.setVisibility(View.VISIBLE);
            tw_used.setVisibility(View.GONE);
            tw_rest.setTextColor(Color.parseColor("#000000"));
            tw_por.setTextColor(Color.parseColor("#d82bc1"));
            tw_pay_for.setTextColor(Color.parseColor("#97989a"));
            tw_certificate_value.setTextColor(Color.parseColor("#d82bc1"));
            iw_regalo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_regalito_rosado));
        }

        sc_main.setVisibility(View.VISIBLE);
    }

    /**
     * doInBackground returns the JSON string or null, and onPostExecute reads the HTTP code from
     * the same apiRequest afterwards, so that instance links the two callbacks.
     */
    public class CertificateTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            apiRequest = new ApiDegustaPrivate(CertificateActivity.this);
            String response = null;

            JSONObject rest = apiRequest.get_certificate(id_certificate);

            if (rest != null)
                response = rest.toString();

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading.setVisibility(View.GONE);

            // A null response returns early with the loading view hidden, no content shown and the
            // activity left open.
            if (s == null)
                return;

            Log.v("cert", s);

            // Any non-200 status closes the screen instead of showing an error.
            if (apiRequest.getRequest_code() == 200) {
                Certificates.Certificate certificate = gson.fromJson(s, Certificates.Certificate.class);
                populate_certificate(certificate);
            } else {
                finish();
            }
        }
    }
}
