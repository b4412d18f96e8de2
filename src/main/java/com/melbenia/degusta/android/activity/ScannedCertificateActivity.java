/*
 * Shows a scanned certificate passed as Gson JSON in the "json_certificate" extra, or an error
 * panel when none arrives. Three containers are toggled so that one is visible: sc_main for a
 * certificate not yet used, ll_error_used when its status is "used", and ll_error_rest when there
 * is no certificate. In the last case the optional "error_text" extra replaces the panel's
 * message. The mark button runs CertificateMarkTask, which sends the certificate id to the server
 * and, on an HTTP 200 reply, shows a confirmation dialog whose button closes the screen.
 */
package com.melbenia.degusta.android.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Certificates;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ScannedCertificateActivity extends DegustaBaseActivity
{

    /**
     * Empty when extras exist without the key; null when the activity was started with no extras
     * at all.
     */
    String error_text;
    Certificates.Certificate certificate;
    ScrollView sc_main;
    LinearLayout ll_error_used;
    LinearLayout ll_error_rest;
    TextView tw_error_rest;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_certificate);
        baseCreate(savedInstanceState, "ScannedCertificateActivity");

        Bundle extras = getIntent().getExtras();
        // With no extras, both certificate and error_text stay null, so the restaurant error panel
        // keeps its layout text.
        if (extras != null)
        {
            String json_certificate = extras.getString("json_certificate", "");
            error_text = extras.getString("error_text", "");

            Gson gson = new Gson();
            // The empty-string default marks an absent extra, and certificate then stays null.
            if (!json_certificate.isEmpty())
                certificate = gson.fromJson(json_certificate, Certificates.Certificate.class);
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        setActionbarTitle("");

        activeDisplayClose();

        ll_error_used = findViewById(R.id.ll_error_used);
        ll_error_rest = findViewById(R.id.ll_error_rest);
        sc_main = findViewById(R.id.sc_main);
        tw_error_rest = findViewById(R.id.tw_error_rest);

        if (certificate != null)
            populate_certificate();
        else
        {
            sc_main.setVisibility(View.GONE);
            ll_error_used.setVisibility(View.GONE);
            ll_error_rest.setVisibility(View.VISIBLE);

            // Only a non-empty message overrides the panel text; the scanner sends one only for
            // non-200 replies.
            if (error_text != null && !error_text.isEmpty())
                tw_error_rest.setText(error_text);
        }
    }

    /**
     * Called only when certificate is non-null; it fills the detail views, wires the mark button,
     * and then picks which panel to show from the status.
     */
    public void populate_certificate()
    {
        TextView tw_name= findViewById(R.id.tw_name);
        TextView tw_certificate_value= findViewById(R.id.tw_certificate_value);
        TextView tw_pay_for = findViewById(R.id.tw_pay_for);
        TextView tw_purchase_date = findViewById(R.id.tw_purchase_date);
        TextView tw_certificate_id = findViewById(R.id.tw_certificate_id);

        TextView tw_used = findViewById(R.id.tw_used);
        TextView tw_por = findViewById(R.id.tw_por);
        ImageView iw_regalo = findViewById(R.id.iw_regalo);
        TextView tw_date_used = findViewById(R.id.tw_date_used);

        Button btn_mark = findViewById(R.id.btn_mark);

        tw_name.setText(certificate.getFirst_name() + " " + certificate.getLast_name());
        tw_certificate_value.setText(certificate.getCertificate_value());
        tw_certificate_id.setText(certificate.getId_certificate());

        // The paid-amount line appears only when the benefit amount is positive; zero or less
        // hides it.
        if (certificate.getBenefit_amount() > 0)
        {
            tw_pay_for.setText("EL usuario pagó " + certificate.getAmount());
            tw_pay_for.setVisibility(View.VISIBLE);
        }
        else
            tw_pay_for.setVisibility(View.GONE);
        tw_purchase_date.setText("Comprado el " + certificate.getPurchase_date());


        // Each tap starts a new CertificateMarkTask for the displayed certificate id.
        btn_mark.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new CertificateMarkTask(certificate.getId_certificate()).execute("");
            }
        });

        // The comparison ignores case, so "USED" and "Used" also select the used panel.
        if (certificate.getStatus().equalsIgnoreCase("used"))
        {
            tw_date_used.setText("Fecha: " + certificate.getPurchase_date());
            sc_main.setVisibility(View.GONE);
            ll_error_used.setVisibility(View.VISIBLE);
            ll_error_rest.setVisibility(View.GONE);
        }
        else
        {
            // For a certificate still open to redemption, this shows the id, hides the used label,
            // applies the active colours and gift icon, and then shows only the main panel.
            tw_certificate_id.setVisibility(View.VISIBLE);
            tw_used.setVisibility(View.GONE);
            tw_name.setTextColor(Color.parseColor("#000000"));
            tw_por.setTextColor(Color.parseColor("#d82bc1"));
            tw_pay_for.setTextColor(Color.parseColor("#97989a"));
            tw_certificate_value.setTextColor(Color.parseColor("#d82bc1"));
            iw_regalo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_regalito_rosado));


            sc_main.setVisibility(View.VISIBLE);
            ll_error_used.setVisibility(View.GONE);
            ll_error_rest.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the mark-as-used request in the background while a loading dialog is shown, then
     * reacts to the reply on the UI thread.
     */
    public class CertificateMarkTask extends AsyncTask<String, Integer, String>
    {
        ApiDegustaPrivate apiRequest;
        String id_certificate;

        public CertificateMarkTask(String id_certificate)
        {
            super();
            this.id_certificate = id_certificate;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ScannedCertificateActivity.this, "Marcando..");
        }

        @Override
        protected String doInBackground(String... strings)
        {
            apiRequest = new ApiDegustaPrivate(ScannedCertificateActivity.this);
            // The id was captured when the task was built from the displayed certificate.
            JSONObject json = apiRequest.put_used_certificate(this.id_certificate);

            String raw_return = null;

            if (json != null)
                raw_return = json.toString();

            return raw_return;
        }

        @Override
        protected void onPostExecute(String raw_return)
        {
            super.onPostExecute(raw_return);
            UtilsDegusta.hide_loading_dialog();

            // Only a non-null body with HTTP 200 gives feedback; any other outcome just dismisses
            // the loading dialog and leaves the screen open.
            if (raw_return != null)
            {
                Log.v("cert", raw_return);

                if (apiRequest.getRequest_code() == HttpURLConnection.HTTP_OK)
                {
                    UtilsDegusta.show_accept_msg(ScannedCertificateActivity.this, "Bono Redimido", "El bono fue marcado como utilizado éxitosamente.", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Closing returns to the activity that started this one; when that is
                            // ScanCertificateActivity, its preview has already been resumed.
                            finish();
                        }
                    });
                }
            }
        }
    }
}
