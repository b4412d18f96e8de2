/*
 * Scans a QR or barcode with the camera, checks the decoded text's length, and asks the server for
 * the matching certificate in a background task. On an HTTP 200 reply the JSON is parsed into a
 * Certificate and checked against the signed-in user's restaurant and city certificate
 * permissions. A certificate that passes is handed on as JSON to ScannedCertificateActivity;
 * otherwise that screen opens with no certificate or with an error text. The camera preview stops
 * when a code is decoded and is resumed after each outcome so the next code can be scanned.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Certificates;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ScanCertificateActivity extends DegustaBaseActivity implements ZXingScannerView.ResultHandler
{
    private ZXingScannerView mScannerView;
    /**
     * Filled once in onCreate from the session user; when it is null or empty,
     * check_id_rest_permissions rejects every certificate.
     */
    User.UserData.PermissionsCertificates[] permissionsCertificates;

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_scan_certificate);
        baseCreate(state, "ScanCertificateActivity");

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        setActionbarTitle("Escanear Bono");
        alignTitleStart();

        activeDisplayBack();

        mScannerView = (ZXingScannerView)findViewById(R.id.scan_view);

        // Runs before the permissions lookup below, which reads the user from the session.
        init_session();

        permissionsCertificates = getSessionDg().getUserInstance().getUser_data().getPermissions().getCertificates();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The handler is attached on every resume, before the camera starts, and the camera is
        // released again in onPause.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult)
    {
        // Stopping the preview keeps further results from arriving while this code is validated;
        // every path below, including those in CertificateTask, resumes it.
        mScannerView.stopCameraPreview();
        Log.i("scan", rawResult.getText());
        Log.i("scan", rawResult.getBarcodeFormat().toString());
        String certificate = rawResult.getText();
        // Valid certificate codes are 13 or 14 characters long
        if (certificate.length() == 13 || certificate.length() == 14)
            new CertificateTask(certificate).execute("");
        else
        {
            mScannerView.resumeCameraPreview(this);
            showToast("QR invalido",Toast.LENGTH_LONG);
        }

    }

    /**
     * Returns true only if a single permission entry matches both ids; for example, an entry for
     * restaurant 5 in city 2 accepts restaurant 5 in city 2 but not restaurant 5 in city 3.
     */
    public boolean check_id_rest_permissions(int id_restaurant, int id_city)
    {
        if (permissionsCertificates != null && permissionsCertificates.length>0)
        {
            for (User.UserData.PermissionsCertificates unPermisoBono: permissionsCertificates)
            {
                if (unPermisoBono.getId_restaurant() == id_restaurant && unPermisoBono.getId_city_ext() == id_city)
                    return true;
            }
        }

        return false;
    }

    public void populate_certificate(Certificates.Certificate certificate)
    {
        // A null certificate, or one outside the user's permissions, opens the result screen with
        // no extras, which then shows its restaurant error panel.
        if (certificate != null && check_id_rest_permissions(certificate.getId_restaurant(), certificate.getId_city()))
        {
            Gson gson = new Gson();
            // Serialised with Gson so the next activity can rebuild the same object from the
            // string extra.
            String json_certificate = gson.toJson(certificate);

            Intent i = new Intent(ScanCertificateActivity.this, ScannedCertificateActivity.class);
            i.putExtra("json_certificate", json_certificate);
            startActivity(i);
        }
        else
        {
            Intent i = new Intent(ScanCertificateActivity.this, ScannedCertificateActivity.class);
            startActivity(i);
        }

        // Reached on both branches, so scanning can continue once the user comes back from the
        // result screen.
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Shows a loading dialog, fetches the certificate off the UI thread, then routes on the HTTP
     * status back on the UI thread.
     */
    public class CertificateTask extends AsyncTask<String, Integer, String>
    {
        ApiDegustaPrivate apiRequest;
        String id_certificate;
        Gson gson = new Gson();

        public CertificateTask(String id_certificate)
        {
            super();
            this.id_certificate = id_certificate;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ScanCertificateActivity.this, "Validando qr..");
        }

        @Override
        protected String doInBackground(String... strings)
        {
            apiRequest = new ApiDegustaPrivate(ScanCertificateActivity.this);
            JSONObject json = apiRequest.get_certificate(this.id_certificate);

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

            // A null body means the lookup gave no JSON. In that case the loading dialog is
            // dismissed and the preview resumes.
            if (raw_return != null)
            {
                Log.v("cert", raw_return);

                // The status comes from the same apiRequest instance that doInBackground created
                // for this lookup.
                if (apiRequest.getRequest_code() == HttpURLConnection.HTTP_OK)
                {
                    Certificates.Certificate certificate = gson.fromJson(raw_return, Certificates.Certificate.class);

                    populate_certificate(certificate);
                }

                else
                {
                    Intent i = new Intent(ScanCertificateActivity.this, ScannedCertificateActivity.class);
                    // Any non-200 status with a JSON body leads to this fixed message; no
                    // certificate extra is sent.
                    i.putExtra("error_text", "El bono parece inválido, por favor contacte a Degusta");
                    startActivity(i);
                    mScannerView.resumeCameraPreview(ScanCertificateActivity.this);
                }
            }
            else
                mScannerView.resumeCameraPreview(ScanCertificateActivity.this);
        }
    }
}
