/*
 * Refreshes the saved data for the logged-in user's current city. Inside onHandleIntent it runs
 * the TraerCiudades steps directly: one API call fetches the full country and city list, the
 * global config is saved, and the current city's session is rebuilt from the matching entry.
 * Nothing happens when the user is not logged in.
 */
package com.melbenia.degusta.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.Paises;
import com.google.gson.Gson;

import org.json.JSONObject;

public class UpdateCityDataService extends IntentService {

    SessionCommonPref sessionCommonPref;
    SessionCiudad sessionCiudad;

    public UpdateCityDataService() {
        super("UpdateCityDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sessionCiudad = new SessionCiudad(getApplicationContext());
        sessionCommonPref = new SessionCommonPref(getApplicationContext());

        if(sessionCiudad.isLoggedIn()){
            // onHandleIntent already runs on a worker thread, so the task's steps run here directly
            // and finish before the service stops.
            TraerCiudades task = new TraerCiudades(sessionCiudad.getCiudadInstance().getId());
            task.onPostExecute(task.doInBackground(""));
        }

    }



    /**
     * The request happens in doInBackground and the result is handled in onPostExecute.
     * onPostExecute reads apiRequest, which only doInBackground assigns, so doInBackground must
     * run first.
     */
    class TraerCiudades extends AsyncTask<String, Integer, String> {
        Gson gson  = new Gson();
        ApiDegustaPrivate apiRequest;
        int id_ciudad;

        TraerCiudades( int id_ciudad){
            this.id_ciudad = id_ciudad;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String doInBackground(String... query) {
            String response = null;
            Log.v("UpdateCityData", "true");

            apiRequest = new ApiDegustaPrivate(getApplicationContext(), id_ciudad, "UpdateCityDataService");
            // Errors from this background refresh are not shown to the user.
            apiRequest.setDont_show_errors(true);
            JSONObject response_obj = apiRequest.get_cities();

            if(response_obj != null){
                response = response_obj.toString();
            }
            return response;
        }

        protected void onPostExecute(String result) {
            // Only a 200 response is parsed. Gson returns null for a null result, and the null
            // check below then skips the update.
            if(apiRequest.getRequest_code() == 200){
                if(result != null)
                    Log.v("data_city", result);

                Paises paises = gson.fromJson(result, Paises.class);

                if (paises != null){

                    sessionCommonPref.save_degusta_global_config(paises.getDegusta_global_config());

                    int index;
                    Paises.Countries single_country;
                    Paises.Countries.Cities[] cities;
                    Paises.Countries.Cities current_town;

                    // Every country is scanned for a city whose id equals the session's city id.
                    // The break below leaves only the inner loop, so later countries are still
                    // checked.
                    for (index = 0; index < paises.getCountries().length; index++) {
                        single_country = paises.getCountries()[index];
                        cities = single_country.getCities();

                        for (int i = 0; i < cities.length; i++) {
                            current_town = cities[i];
                            if (current_town.getId() == id_ciudad) {
                                // i is the city's position within its country's city array and is
                                // passed to createCiudadSession with that country.
                                sessionCiudad.createCiudadSession(id_ciudad, current_town.getId_country(), i, single_country);
                                Log.v("cabify_status", sessionCiudad.getCiudadInstance().getCabify() + "");
                                Log.v("UpdateCityData", "updated");
                                break;
                            }
                        }

                    }
                }
            }
        }
    }


}
