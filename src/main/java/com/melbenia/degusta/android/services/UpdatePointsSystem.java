package com.melbenia.degusta.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.model.PointSystem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

/**
 * Fetches the points system for the current city and caches the raw JSON in SessionCommonPref.
 */
public class UpdatePointsSystem extends IntentService {

    SessionCiudad sessionCiudad;
    SessionCommonPref sessionCommonPref;
    SessionManager sessionDg;
    public UpdatePointsSystem() {
        super("UpdatePointsSystem");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sessionCiudad = new SessionCiudad(getApplicationContext());
        sessionDg = new SessionManager(getApplicationContext());
        sessionCommonPref = new SessionCommonPref(getApplicationContext());

        // Errors are shown only while no points system is cached; once a copy exists, failed
        // refreshes stay silent.
        boolean show_error_points_system = sessionCommonPref.get_points_system()==null;

        if (sessionCiudad.isLoggedIn()) {
            PointsSystemTask task = new PointsSystemTask(sessionCiudad.getCiudadInstance().getId(), show_error_points_system);
            // The task's steps run here, on the service's worker thread, and finish before the
            // service stops. Without a logged-in city nothing is fetched.
            task.onPostExecute(task.doInBackground(""));
        }

    }

    public class PointsSystemTask extends AsyncTask<String,Integer,String> {

        int id_ciudad;
        boolean show_error;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        PointsSystemTask(int id_ciudad, boolean show_error) {
            this.id_ciudad = id_ciudad;
            this.show_error = show_error;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            String jsonString = null;
            apiRequest = new ApiDegustaPrivate(getApplicationContext(), id_ciudad, "UpdatePointsSystem");
            apiRequest.setDont_show_errors(!show_error);
            JSONObject info = apiRequest.get_point_system(sessionDg.isLoggedIn());
            if (info != null) {
                jsonString = info.toString(); // manejar error json incorrecto despues
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String json_res_request) {
            super.onPostExecute(json_res_request);

            // The cache is written only on HTTP 200 with a body, so a failed call keeps the
            // previous copy. Gson parses the body before it is stored, so a body Gson rejects
            // is not saved.
            if (json_res_request != null && apiRequest.getRequest_code() == 200) {


                try {
                    PointSystem pSystem = gson.fromJson(json_res_request, PointSystem.class);
                    sessionCommonPref.set_points_system( json_res_request );
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

        }
    }


}
