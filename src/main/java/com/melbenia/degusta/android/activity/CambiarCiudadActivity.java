/*
 * Shows a list of countries and their cities so the user can pick the current city, then stores
 * the choice and restarts the home flow. onCreate reads the REOPEN type, the next action and the
 * back flag from the intent extras and sets up the action bar. bind_event then records the city
 * already in the session and starts the TraerCiudades task. That task loads the country list from
 * the Reservoir cache when a copy that has not expired exists, otherwise from
 * ApiDegustaPrivate.get_cities, and on the UI thread inflates a header row per country followed by
 * one row per city. Tapping a city saves it in SessionCiudad, opens HomeActivity2 and, depending
 * on reopen_type, a follow-up screen, sends refresh broadcasts and finishes.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Paises;
import com.melbenia.degusta.android.services.UpdateFavoritesService;
import com.google.gson.Gson;

import org.json.JSONObject;

public class CambiarCiudadActivity extends DegustaBaseActivity {

    /**
     * Extras key whose value picks which screen, if any, is opened on top of HomeActivity2 once a
     * city is chosen.
     */
    public static String REOPEN = "REOPEN";

    /**
     * Value read from the REOPEN extra and matched in the city click handler against fixed strings
     * such as "select_restaurant" or "guardados"; null or any other value opens no extra screen.
     */
    String reopen_type;
    /**
     * Forwarded as SelectRestaurantActivity.ACTION_NEXT only when reopen_type is
     * "select_restaurant"; defaults to ACTION_CALIFICAR when the bundle exists but lacks the
     * extra.
     */
    String action_next;

    View loading;
    /**
     * Id of the city already stored in the session, or 0 when none is stored, compared against
     * each city row to decide which one gets the check mark.
     */
    int id_ciudad_selected;
    /**
     * When false, the screen is a required step: back presses are ignored, the title is centred
     * with no back button, and a different broadcast action is sent after a selection.
     */
    boolean back = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_ciudad);
        baseCreate(savedInstanceState, "CambiarCiudadActivity");

        // With no extras at all, reopen_type and action_next stay null and back keeps its default
        // of true.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.reopen_type = bundle.getString(REOPEN, null);
            this.action_next = bundle.getString(SelectRestaurantActivity.ACTION_NEXT,
                    SelectRestaurantActivity.ACTION_CALIFICAR);
            this.back = bundle.getBoolean("back", true);
        }


        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        String selecciona_ciudad = "Selecciona una ciudad";
        setActionbarTitle(selecciona_ciudad);

        if(this.back) {
            alignTitleStart();
            activeDisplayBack();
        }else{
            alignTitleCenter(0);
        }


        bind_event();

    }

    public void bind_event() {

        this.loading = findViewById(R.id.main_loading);

        SessionCiudad sessionCiudad = new SessionCiudad(getApplicationContext(), this);

        if (sessionCiudad.getCiudadInstance() != null) {
            id_ciudad_selected = sessionCiudad.getCiudadInstance().getId();
        } else {
            id_ciudad_selected = 0;
        }

        // The string argument is not used by doInBackground; the task reads and writes the
        // activity's fields and views from its callbacks.
        new TraerCiudades().execute("");
    }

    /**
     * Not calling super.onBackPressed when back is false keeps the user on this screen until a
     * city is chosen.
     */
    @Override
    public void onBackPressed() {
        if(this.back) {
            super.onBackPressed();
        }
    }

    /**
     * Loads the country and city list off the UI thread and builds the rows; flag_cached tells
     * onPostExecute whether the data came from the cache, which decides both the status check and
     * whether the result is stored again.
     */
    class TraerCiudades
            extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        SessionCiudad sessionCiudad;
        SessionCommonPref sessionCommonPref;
        boolean flag_cached = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            apiRequest = new ApiDegustaPrivate(CambiarCiudadActivity.this);
            String response = null;

            try {

                // A cached entry that is null or past its expire time is deleted and an exception
                // is thrown on purpose, so the catch block falls through to a network fetch; a
                // valid entry is turned back into JSON so both paths hand onPostExecute the same
                // string form.
                if (Reservoir.contains(CacheKeys.COUNTRIES)) {
                    Paises paises = Reservoir.get(CacheKeys.COUNTRIES, Paises.class);
                    if (paises == null || CacheKeys.is_expire(paises.getExpire_time())){
                        Reservoir.delete(CacheKeys.COUNTRIES);
                        throw new Exception();
                    } else {
                        response = gson.toJson(paises);
                        flag_cached = true;
                    }
                } else {
                    // With no cache entry the network result is used directly; if get_cities
                    // returns null, toString throws and the catch block calls get_cities a second
                    // time.
                    JSONObject rest = apiRequest.get_cities();
                    response = rest.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The catch path also covers a failed Reservoir read or delete; a null result here
                // leaves response null.
                JSONObject rest = apiRequest.get_cities();
                if(rest != null)
                    response = rest.toString();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {

            loading.setVisibility(View.GONE);

            sessionCiudad = new SessionCiudad(getApplicationContext(), CambiarCiudadActivity.this);
            sessionCommonPref = new SessionCommonPref(CambiarCiudadActivity.this);

            // A network response is used only on HTTP 200; flag_cached bypasses that check because
            // the cached path sends no request.
            if (apiRequest.getRequest_code() != 200 && !flag_cached)
                return;

            CambiarCiudadActivity miActivity = CambiarCiudadActivity.this;
            if (miActivity == null)
                return;

            Paises paises = gson.fromJson(s, Paises.class);

            if(paises != null) {
                // The global config is saved on both cached and fresh loads.
                sessionCommonPref.save_degusta_global_config(paises.getDegusta_global_config());

                // Only fresh data is cached, stamped with an expiry from CacheKeys.TWO_MINUTES; a
                // failed cache write is logged and the list is still shown.
                if (!flag_cached) {
                    try {
                        paises.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                        Reservoir.put(CacheKeys.COUNTRIES, paises);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                final Paises.Countries arrCountries[] = paises.getCountries();

                LinearLayout ll_cities_holder = findViewById(R.id.ll_cities_holder);

                if (ll_cities_holder == null) {
                    return;
                }

                LayoutInflater inflater = LayoutInflater.from(CambiarCiudadActivity.this);

                if (arrCountries != null) {
                    // Rows are added in order to a single LinearLayout: a country header, then all
                    // of that country's cities.
                    for (int i = 0; i < arrCountries.length; i++) {

                        final Paises.Countries pais_actual = arrCountries[i];

                        TextView tw_pais = (TextView) inflater.inflate(R.layout.tw_list_paises, ll_cities_holder, false);

                        // A left-side flag icon is set only when the lookup for the country id
                        // returns a positive resource id.
                        int bandera_id = UtilsDegusta.get_bandera_resource(pais_actual.getId());
                        if (bandera_id > 0)
                            tw_pais.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(bandera_id), null, null, null);

                        tw_pais.setText(UtilsDegusta.ucFirst(pais_actual.getCountry_display_name()));
                        ll_cities_holder.addView(tw_pais);

                        final Paises.Countries.Cities arrCiudades[] = pais_actual.getCities();

                        for (int j = 0; j < arrCiudades.length; j++) {

                            TextView tw_ciudad = (TextView) inflater.inflate(R.layout.tw_list_ciudades, ll_cities_holder, false);

                            final Paises.Countries.Cities ciudad_actual = arrCiudades[j];
                            // City names are lower-cased before ucFirst, while country names go to
                            // ucFirst without lower-casing.
                            tw_ciudad.setText(UtilsDegusta.ucFirst(ciudad_actual.getCity_display_name().toLowerCase()));

                            // The check mark goes on the right of the row whose id equals the
                            // session city; every other row has its compound drawables cleared.
                            if (id_ciudad_selected == ciudad_actual.getId()) {
                                tw_ciudad.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.checkbox_dg_active), null);
                            } else {
                                tw_ciudad.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }

                            // Only the last city of each country gets the bottom-border
                            // background, marking the end of that country's group.
                            if (j == arrCiudades.length - 1) {
                                tw_ciudad.setBackground(ContextCompat.getDrawable(CambiarCiudadActivity.this, R.drawable.border_bottom_grisborde3_bg_white));
                            }

                            // Copied into a final local so the click listener can pass this city's
                            // position within its country to createCiudadSession.
                            final int index_ciudad = j;

                            tw_ciudad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The whole handler runs only when UtilsDegusta.isFirstClick
                                    // returns true.
                                    if (UtilsDegusta.isFirstClick()) {
                                        sessionCiudad.createCiudadSession(ciudad_actual.getId(), ciudad_actual.getId_country(), index_ciudad, pais_actual);
                                        //Borrar los restaurantes cercanos
                                        ((DegustaApplication) getApplication()).setRestaurantesCercanos(null);
                                        //Le avisamos a los actividades que se debe de refrescar todo
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity2.class);
                                        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an
                                        // existing HomeActivity2, so the follow-up screen started
                                        // next sits directly on top of Home.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);

                                        // Started after HomeActivity2 so it appears above it;
                                        // values not listed in the switch start nothing.
                                        if(reopen_type != null) {
                                            switch (reopen_type) {
                                                case "select_restaurant":
                                                    Intent intentsel = new Intent(getApplicationContext(), SelectRestaurantActivity.class);
                                                    intentsel.putExtra(SelectRestaurantActivity.ACTION_NEXT, action_next);
                                                    startActivity(intentsel);
                                                    break;
                                                case "guardados":
                                                    Intent intent_guardados = new Intent(getApplicationContext(), GuardadosActivity.class);
                                                    startActivity(intent_guardados);
                                                    break;
                                                case "visitados":
                                                    Intent intent_visitados = new Intent(getApplicationContext(), VisitadosActivity.class);
                                                    startActivity(intent_visitados);
                                                    break;
                                                case "misreviews":
                                                    Intent intent_reviews = new Intent(getApplicationContext(), MyReviewsActivity.class);
                                                    startActivity(intent_reviews);
                                                    break;
                                                case "misfotos":
                                                    Intent intent_fotos = new Intent(getApplicationContext(), MisFotosActivity.class);
                                                    startActivity(intent_fotos);
                                                    break;
                                                case "vistos_recent":
                                                    Intent intent_vistos = new Intent(getApplicationContext(), VistosRecientementActivity.class);
                                                    startActivity(intent_vistos);
                                                    break;
                                            }
                                        }

                                        // Both broadcasts are limited to this app's package by
                                        // setPackage; only the action string depends on back.
                                        if(back) {
                                            Intent intent_refresh = new Intent("home.ACTION_TOTAL_REFRESH");
                                            intent_refresh.setPackage(getPackageName());
                                            sendBroadcast(intent_refresh);
                                        } else {
                                            Intent intent_refresh = new Intent("home.public static final String");
                                            intent_refresh.setPackage(getPackageName());
                                            sendBroadcast(intent_refresh);
                                        }


                                        init_session();

                                        //Entra a actualizar los favoritos
                                        if(getSessionDg().isLoggedIn()) {
                                            // For a logged-in user, favourites are updated and
                                            // UpdateFavoritesService is started for the chosen
                                            // city id, with updateTabPerfil false and
                                            // dont_show_errors true.
                                            getSessionDg().updateFavorites(null, false);
                                            Intent intentUpdate = new Intent(getApplicationContext(), UpdateFavoritesService.class);
                                            intentUpdate.putExtra("id_ciudad", ciudad_actual.getId());
                                            intentUpdate.putExtra("updateTabPerfil", false);
                                            intentUpdate.putExtra("dont_show_errors", true);
                                            startService(intentUpdate);
                                        }


                                        // Sent on every selection, whether or not the user is
                                        // logged in.
                                        Intent intentSilent = new Intent("superbase.ACTION_FCM_ID");
                                        intentSilent.setPackage(getPackageName());
                                        sendBroadcast(intentSilent);

                                        //Cerramos cualquier alerta
                                        UtilsDegusta.destroySessionDialog();

                                        // finish runs last, after every intent and broadcast has
                                        // been sent, removing this screen from the stack.
                                        finish();
                                    }
                                }
                            });

                            if (ll_cities_holder == null)
                                return;

                            //Cargamos el layout
                            ll_cities_holder.addView(tw_ciudad);
                        }
                    }
                }
            }
        }
    }
}
