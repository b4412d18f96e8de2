/*
 * Lists the user's prepaid vouchers. onCreate binds the views and starts MyCertificatesTask, which
 * fetches the certificates JSON in the background. On the UI thread the task hides the spinner
 * and, for request code 200, parses the JSON with Gson into Certificates and passes it to
 * populate_certificates. That method shows the list when there is at least one certificate.
 * Otherwise it shows an empty-state panel whose link broadcasts a home refresh and closes the
 * screen.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.AdapterCertificates;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Certificates;
import com.google.gson.Gson;

import org.json.JSONObject;

public class MyCertificatesActivity extends DegustaBaseActivity {
    /**
     * This is the link inside the empty-state panel. It gets its click listener only when no
     * certificates are shown.
     */
    TextView tw_fav_rest;
    View holder_no_elements;
    ProgressBar loading;
    ListView lw_bonos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_certificates);
        this.baseCreate(savedInstanceState, "MyCertificatesActivity");
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        this.setActionbarTitle("Mis Bonos Prepagados");
        this.alignTitleStart();
        this.activeDisplayBack();

        loading = (ProgressBar)findViewById(R.id.loading);
        lw_bonos = (ListView)findViewById(R.id.lw_bonos);
        holder_no_elements = findViewById(R.id.holder_no_elements);
        tw_fav_rest = (TextView)findViewById(R.id.tw_fav_rest);

        MyCertificatesTask make_request = new MyCertificatesTask();
        make_request.execute("");
    }

    public class MyCertificatesTask extends AsyncTask<String, Integer, String> {
        Gson gson;
        ApiDegustaPrivate apiRequest;

        public MyCertificatesTask(){
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The request is built on the background thread. apiRequest is kept as a field so
            // onPostExecute reads the status code of this same request.
            apiRequest = new ApiDegustaPrivate(MyCertificatesActivity.this);
            JSONObject response = apiRequest.get_my_certificates();
            if(response != null) {
                return response.toString();
            }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading.setVisibility(View.GONE);

            // A null result leaves both the list and the empty-state panel untouched; only the
            // spinner is hidden.
            if(result != null){
                Log.v("certs", result);
                if(apiRequest.getRequest_code() == 200){
                    Certificates myCertificates = gson.fromJson(result, Certificates.class);
                    populate_certificates(myCertificates);
                }
            }
        }
    }

    public void populate_certificates(Certificates myCertificates){
        // A null object, a null array and a zero-length array all fall to the empty-state branch.
        if(myCertificates != null && myCertificates.getCertificates() != null && myCertificates.getCertificates().length > 0){
            AdapterCertificates adapterCertificates = new AdapterCertificates(MyCertificatesActivity.this, myCertificates.getCertificates());
            lw_bonos.setAdapter(adapterCertificates);
            lw_bonos.setVisibility(View.VISIBLE);
            holder_no_elements.setVisibility(View.GONE);
        }else{
            lw_bonos.setVisibility(View.GONE);
            holder_no_elements.setVisibility(View.VISIBLE);
            tw_fav_rest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh broadcast and finish happen only when UtilsDegusta.isFirstClick
                    // returns true.
                    if(UtilsDegusta.isFirstClick()){
                        Intent local = new Intent("home.ACTION_TOTAL_REFRESH");
                        // setPackage limits delivery of the broadcast to receivers in this app's
                        // own package, and the activity closes right after sending it.
                        local.setPackage(MyCertificatesActivity.this.getPackageName());
                        sendBroadcast(local);
                        finish();
                    }
                }
            });
        }
    }
}
