/*
 * Menu screen for reporting a problem with one restaurant, received as JSON under the "json_rest"
 * extra and rebuilt with Gson. Four buttons open follow-up screens: two receive only the
 * restaurant's name and id, and two receive the whole restaurant serialized back to JSON under the
 * same key. A non-exported receiver finishes this activity on ACTION_CLOSE, so other screens of
 * the app can close it by broadcast. When no restaurant arrives, the header, buttons and analytics
 * are all skipped, but the receiver is still registered and later unregistered in onDestroy.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class InformarProblemaActivity extends DegustaBaseActivity {

    /**
     * Stays null when the activity starts without extras; onCreate then skips all setup that
     * follows the receiver registration.
     */
    Restaurant restaurant;

    Button btn_close_restaurant, btn_wrong_map, btn_wrong_info, btn_other_problem;
    private CloseReceiver closeReceiver;

    /**
     * Broadcast action that makes CloseReceiver finish this screen.
     */
    public static final String ACTION_CLOSE = "informar_problema.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informar_problema);
        baseCreate(savedInstanceState, "InformarProblemaActivity");

        // cargo los datos desde la actividad padre
        Bundle bundleString = getIntent().getExtras();
        if (bundleString != null) {
            // leo el restaurant desde la actividad padre
            Gson gson = new Gson();
            String json = bundleString.getString("json_rest");
            // Gson returns null for a null string, so a missing "json_rest" value leaves
            // restaurant null rather than throwing.
            restaurant = gson.fromJson(json, Restaurant.class);
        }

        // declare broadcast receiver
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // Registered before the restaurant check so that the unconditional unregisterReceiver in
        // onDestroy always has a matching registration, even when restaurant is null.
        ContextCompat.registerReceiver(this, closeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // si el restaurant existe ejecuta el resto
        if (restaurant != null) {
            // top header
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            }
            setActionbarTitle(restaurant.getRestaurant_name());
            alignTitleStart();
            activeDisplayBack();

            // defino los botones
            btn_close_restaurant = (Button) findViewById(R.id.btn_close_restaurant);
            btn_wrong_map = (Button) findViewById(R.id.btn_wrong_map);
            btn_wrong_info = (Button) findViewById(R.id.btn_wrong_info);
            btn_other_problem = (Button) findViewById(R.id.btn_other_problem);

            // defino eventos a los botones

            btn_close_restaurant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isFirstClick guards each button against double taps that would start the
                    // same screen twice.
                    if (UtilsDegusta.isFirstClick()) {
                        Intent iCloseRest = new Intent(getApplicationContext(), CloseRestaurantActivity.class);
                        // The close-restaurant and other-problem screens get only the name and id
                        // extras, not the full restaurant.
                        iCloseRest.putExtra("name_rest", restaurant.getRestaurant_name());
                        iCloseRest.putExtra("id_restaurant", restaurant.getId());
                        startActivity(iCloseRest);
                    }
                }
            });

            btn_other_problem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()) {
                        Intent iOtherProblem = new Intent(getApplicationContext(), OtherProblemActivity.class);
                        iOtherProblem.putExtra("name_rest", restaurant.getRestaurant_name());
                        iOtherProblem.putExtra("id_restaurant", restaurant.getId());
                        startActivity(iOtherProblem);
                    }
                }
            });

            btn_wrong_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()) {
                        Intent iWrongMap = new Intent(getApplicationContext(), WrongMapActivity.class);
                        // Serializo el restaurant para enviarlo a la siguiente actividad
                        Gson gson = new Gson();
                        // The full restaurant is serialized under the same "json_rest" key this
                        // screen reads, so the map screen can rebuild it the same way.
                        iWrongMap.putExtra("json_rest", gson.toJson(restaurant));
                        startActivity(iWrongMap);
                    }
                }
            });

            btn_wrong_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()) {
                        Intent iWrongInfo = new Intent(getApplicationContext(), WrongInfoActivity.class);
                        // Serializo el restaurant para enviarlo a la siguiente actividad
                        Gson gson = new Gson();
                        iWrongInfo.putExtra("json_rest", gson.toJson(restaurant));
                        startActivity(iWrongInfo);
                    }
                }
            });

            // log screen
            screen_informar_problema();
        }

    }


    ///////////////////////////////////////
    // segment
    ///////////////////////////////////////

    public void screen_informar_problema() {
        // Repeats the null check from onCreate because this method is public and reads restaurant
        // fields on the background thread.
        if (restaurant != null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // seteo session ciudad
                    login_city();
                    // si el usuario seleccionó ciudad
                    if (getSessionCiudad().isLoggedIn()) {
                        Analytics.with(InformarProblemaActivity.this).screen("", "Informar Problema", new Properties()
                                .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                                .putValue("plan", restaurant.getPlan_letter())
                                .putValue("id_rest", restaurant.getId() + "")
                                .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", restaurant.getId() + "")
                                .putValue("nombre_restaurante", restaurant.getRestaurant_name())
                        );
                    }
                }
            });
            t.start();
        }
    }


    ///////////////////////////////////////
    // eventos
    ///////////////////////////////////////


    // cierra esta actividad al recibir ACTION_CLOSE
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_CLOSE is in the filter, but the action is still checked before
            // finishing.
            if (intent.getAction().equals(ACTION_CLOSE)) {
                // cierro esta actividad
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, which happens whether or not a restaurant was
        // received.
        unregisterReceiver(closeReceiver);
    }

}
