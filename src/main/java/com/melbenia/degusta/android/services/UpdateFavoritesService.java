/*
 * Reloads the logged-in user's favorites and saves them through SessionManager. onHandleIntent
 * reads the city id, the updateTabPerfil flag and the error-display flag from the intent,
 * defaulting to 0 and false. It broadcasts a loading signal to the app, then runs the
 * GetFavoritesTask steps directly. Nothing is sent or fetched when the user is not logged in.
 */
package com.melbenia.degusta.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SessionManager;

import org.json.JSONObject;

public class UpdateFavoritesService extends IntentService {
    public static final String ID_CIUDAD = "id_ciudad";
    SessionManager sessionManager;

    public UpdateFavoritesService() {
        super("UpdateFavoritesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sessionManager = new SessionManager(getApplicationContext());

        // Each extra has a default, so a null intent still runs with city 0 and both flags false.
        int id_ciudad = intent != null ? intent.getIntExtra(ID_CIUDAD, 0) : 0;
        boolean updateTabPerfil = intent != null ? intent.getBooleanExtra("updateTabPerfil", false) : false;
        boolean dont_show_errors = intent != null ? intent.getBooleanExtra("dont_show_errors", false) : false;

        if(sessionManager.isLoggedIn()){
            // The loading broadcast goes out before the request starts and is limited to this
            // app's package.
            Intent intentBroadcast = new Intent("visited.ACTION_LOADING");
            intentBroadcast.setPackage(getPackageName());
            getApplicationContext().sendBroadcast(intentBroadcast);




            Log.v("update", "favorites");
            // onHandleIntent already runs on a worker thread, so the task's steps run here directly
            // and finish before the service stops.
            GetFavoritesTask task = new GetFavoritesTask(id_ciudad, updateTabPerfil, dont_show_errors);
            task.onPostExecute(task.doInBackground(""));

        }

    }




    /**
     * doInBackground must run before onPostExecute because it creates the apiRequest that
     * onPostExecute checks.
     */
    public class GetFavoritesTask extends AsyncTask<String, Integer, String> {
        ApiDegustaPrivate apiRequest;
        int id_ciudad;
        boolean updateTabPerfil;
        boolean dont_show_errors;

        GetFavoritesTask(int id_ciudad, boolean updateTabPerfil, boolean dont_show_errors){
            this.id_ciudad = id_ciudad;
            this.updateTabPerfil = updateTabPerfil;
            this.dont_show_errors = dont_show_errors;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String doInBackground(String... query) {
            String response = null;
            Log.v("GetFavoritesTask", "true");

            apiRequest = new ApiDegustaPrivate(getApplicationContext(), id_ciudad, "UpdateFavoritesService");
            // The caller decides through the intent extra whether request errors are shown.
            apiRequest.setDont_show_errors(dont_show_errors);
            JSONObject response_obj = apiRequest.get_favorites();

            if(response_obj != null){
                response = response_obj.toString();
            }
            return response;
        }

        protected void onPostExecute(String result) {
            // Favorites are replaced only on a 200 response with a non-empty body. Any other
            // outcome keeps the saved favorites.
            if(apiRequest.getRequest_code() == 200 && result != null && !result.isEmpty()){
                Log.v("user_favorites", result);


                // The updateTabPerfil flag is passed through unchanged to
                // SessionManager.updateFavorites along with the raw JSON.
                sessionManager.updateFavorites(result, updateTabPerfil);


            }
        }
    }




}
