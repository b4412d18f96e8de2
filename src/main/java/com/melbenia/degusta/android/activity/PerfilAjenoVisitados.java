/*
 * Shows the list of restaurants another user has visited, titled with the display name passed in
 * the launching intent. onCreate reads the user id and name, wires the views and starts
 * UserVisitedTask. The task first tries a Reservoir cache entry keyed by city and user, then falls
 * back to the API. It hands the parsed UserFavoritesModel to updateVisitados on the UI thread. A
 * fresh API result is stamped with a two-minute expiry and cached, so reopening the screen within
 * that window skips the network.
 */
package com.melbenia.degusta.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.VisitadosAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.UserFavoritesModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PerfilAjenoVisitados extends DegustaBaseActivity {
    //region Variables
    List<Restaurant> restaurants;
    ListView listView;
    VisitadosAdapter adapter;
    int id_user_local;
    ProgressBar loading;
    String display_name;
    View holder_no_elements;
    //endregion

    //region Event
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_ajeno_visitados);
        baseCreate(savedInstanceState, "PerfilAjenoVisitados");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the extra is absent, id_user_local stays 0, and that 0 then goes into both the
            // cache key and the API request.
            id_user_local = extras.getInt("id_user_local", 0);
            display_name = extras.getString("display_name", "");
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        setActionbarTitle("Restaurantes visitados de " + display_name);
        alignTitleStart();
        activeDisplayBack();

        login_city();

        loading = (ProgressBar) findViewById(R.id.firstTimeLoading);
        holder_no_elements = findViewById(R.id.holder_no_elements);

        listView = (ListView) findViewById(R.id.listVisitados);

        // The empty-string argument is never read by doInBackground; every input comes from the
        // activity's fields instead.
        new UserVisitedTask().execute("");
    }

    //endregion

    public void updateVisitados(UserFavoritesModel user_favo) {
        // Each link of the chain is null-checked and an empty array counts as no data, so any
        // missing piece shows the empty-state holder instead of the list.
        if (user_favo!=null && user_favo.getVisited()!=null && user_favo.getVisited().getRestaurants()!=null && user_favo.getVisited().getRestaurants().length>0){
            holder_no_elements.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Arrays.asList wraps the returned array in a fixed-size list, so elements cannot be
            // added to or removed from the adapter's data.
            restaurants = Arrays.asList(user_favo.getVisited().getRestaurants());
            adapter = new VisitadosAdapter(this, restaurants);
            listView.setAdapter(adapter);
        }else{
            holder_no_elements.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The empty case still installs a fresh adapter, so the ListView never keeps the
            // adapter from an earlier call.
            restaurants = new ArrayList<Restaurant>();
            adapter = new VisitadosAdapter(this, restaurants);
            listView.setAdapter(adapter);
        }

    }

    //region Task

    public class UserVisitedTask extends AsyncTask<String, Integer, String> {
        /**
         * Assigned only in doInBackground; onPostExecute reads its request code only when the
         * result is non-null, which only happens after this assignment.
         */
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        String key_cache;
        /**
         * True only when the result came from an unexpired cache entry; it lets onPostExecute
         * accept the result without an HTTP 200 and skip rewriting the cache.
         */
        boolean cached = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;

            // With actual_activity null nothing is fetched and null is returned, so onPostExecute
            // only hides the spinner.
            if (actual_activity != null){
                // Instance API Request
                apiRequest = new ApiDegustaPrivate(PerfilAjenoVisitados.this);
                login_city();
                // The key joins the constant prefix, the session city id and the viewed user id;
                // for city 5 and user 42 it ends in _5_42, so each city and user pair caches
                // separately.
                key_cache = CacheKeys.PERFIL_AJENO_VISITADOS + "_" + getSessionCiudad().getCiudadInstance().getId() +"_"+ id_user_local;
                try {
                    UserFavoritesModel user_visitados = Reservoir.get(key_cache, UserFavoritesModel.class);
                    //Comprobar fecha de expiracion
                    if (user_visitados != null && !CacheKeys.is_expire(user_visitados.getExpire_time())) {
                        response = gson.toJson(user_visitados);
                        cached = true;
                    }else{
                        // Deleting and then throwing sends an expired or absent entry into the
                        // same catch block as a read failure, so all of these cases fall back to
                        // the API.
                        Reservoir.delete(key_cache);
                        throw new Exception();
                    }
                }catch (Exception ex){
                    // A null JSON reply leaves response null, and the screen then only loses its
                    // spinner.
                    JSONObject r_user_visited = apiRequest.get_user_visited(id_user_local);
                    if (r_user_visited != null) {
                        response = r_user_visited.toString();
                    }
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hide loading icon
            if (loading != null)
                loading.setVisibility(View.GONE);
            if (result != null) {
                Log.d("r_user_visited", result);
                //Evaluar Cache
                if (apiRequest.getRequest_code() == 200 || cached){
                    UserFavoritesModel user_visitados = gson.fromJson(result, UserFavoritesModel.class);
                    //Guardar visitados en cache
                    try {
                        // The expiry is stamped only for fresh API data, so a cache hit keeps the
                        // entry's original two-minute window.
                        if (!cached) {
                            user_visitados.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache, user_visitados);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    updateVisitados(user_visitados);
                }

            }
        }

    }
    //endregion
}
