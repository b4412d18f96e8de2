/*
 * Sends a certificate-activation request for one restaurant on a background thread while a loading
 * dialog covers the screen. onPreExecute opens the dialog, doInBackground calls the API and
 * returns the response as a JSON string, and onPostExecute closes the dialog and, on success,
 * shows the server's message to the user.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.os.AsyncTask;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class RequestCertificateTask extends AsyncTask<String, Integer, String> {
    ApiDegustaPrivate apiRequest;
    DegustaBaseActivity activity;
    int id_restaurant;
    Gson gson;

    public RequestCertificateTask(DegustaBaseActivity activity, int id_restaurant) {
        gson = new Gson();
        this.activity = activity;
        this.id_restaurant = id_restaurant;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        UtilsDegusta.show_loading_dialog(this.activity, "Enviando solicitud..");
    }

    @Override
    protected String doInBackground(String... params) {
        // Created here rather than in the constructor; onPostExecute reads this same object's HTTP
        // code, so it relies on doInBackground having run first.
        apiRequest = new ApiDegustaPrivate(this.activity);

        JSONObject result_json = apiRequest.request_certificate_activation(id_restaurant);
        if (result_json != null) {
            return result_json.toString();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String json_result) {
        super.onPostExecute(json_result);

        // Hidden before any check, so the dialog closes on every outcome, including a null body or
        // a non-200 code.
        UtilsDegusta.hide_loading_dialog();

        if ((json_result != null) && (apiRequest.getRequest_code() == HttpURLConnection.HTTP_OK)) {
            SuccessModel result_obj = gson.fromJson(json_result, SuccessModel.class);

            // Only a status of "ok", in any letter case, shows a message; any other status or a
            // failed request ends silently.
            if ((result_obj != null) && (result_obj.getStatus() != null) && (result_obj.getStatus().equalsIgnoreCase("ok"))) {
                UtilsDegusta.show_accept_msg(this.activity, result_obj.getUser_msg());
            }
        }
    }
}
