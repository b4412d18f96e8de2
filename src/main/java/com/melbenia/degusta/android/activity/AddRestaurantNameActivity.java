/*
 * Implements the first step of the add-restaurant flow, where the user enters the restaurant name.
 * A non-empty name starts a new ParamsAddRestaurant draft, which is sent as JSON to
 * AddRestaurantAddressActivity. An empty name shows a message instead. On creation the screen also
 * logs an analytics screen event from a background thread. Like the map step, it registers a close
 * receiver in onCreate and removes it in onDestroy, so the final step can finish it with
 * ACTION_CLOSE.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsAddRestaurant;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class AddRestaurantNameActivity extends SlideBaseActivity {

    Button btn_next;

    /**
     * Broadcast by AddRestaurantInfoActivity after a successful submission, so this first screen
     * closes too.
     */
    public static final String ACTION_CLOSE = "add_rest_name.ACTION_CLOSE";

    private CloseReceiver closeReceiver;

    EditText et_name_rest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_restaurant_name);
        baseCreate(savedInstanceState, "AddRestaurantNameActivity");

        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle("");
        setActionbarTitle("Agrega el restaurante");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // Not exported, so only broadcasts from this app reach it; it is unregistered in
        // onDestroy.
        ContextCompat.registerReceiver(this, closeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        btn_next = (Button) findViewById(R.id.btn_next);
        et_name_rest = (EditText) findViewById(R.id.et_name_rest);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()) {

                    // The check rejects only an empty string, so a name made of spaces passes.
                    if(!et_name_rest.getText().toString().isEmpty()) {
                        // The draft starts with only the name. The city id is not set here, so
                        // later steps receive it from elsewhere.
                        ParamsAddRestaurant paramsAddRestaurant = new ParamsAddRestaurant();
                        paramsAddRestaurant.setName(et_name_rest.getText().toString());

                        Gson gson = new Gson();
                        Intent i = new Intent(getApplicationContext(), AddRestaurantAddressActivity.class);
                        i.putExtra("param_add_rest", gson.toJson(paramsAddRestaurant));
                        startActivity(i);
                    } else {
                        UtilsDegusta.show_accept_msg(AddRestaurantNameActivity.this,"Debe ingresar un nombre!");
                    }
                }
            }
        });

        screen_add_rest();

    }
    /**
     * Runs the session lookup and the analytics call off the main thread without waiting for the
     * result. The event is sent only when the city session reports it is logged in.
     */
    public void screen_add_rest() {

        Thread thread = new Thread(new Runnable() {
            public void run() {

                login_city();

                if (getSessionCiudad().isLoggedIn()) {

                    // The properties stringify city and country fields with ""+ concatenation, so
                    // a null name is sent as "null".
                    Analytics.with(AddRestaurantNameActivity.this).
                            screen(
                                    "",
                                    "Agregar Restaurante",
                                    new Properties()
                                            .putValue("ciudad", ""+getSessionCiudad().getCiudadInstance().getName())
                                            .putValue("ciudad_id_ext", ""+getSessionCiudad().getCiudadInstance().getId())
                                            .putValue("ciudad_id_int", ""+getSessionCiudad().getCiudadInstance().getId_city_int())
                                            .putValue("pais", ""+getSessionCiudad().getPaisInstance().getName())
                                            .putValue("pais_id", ""+getSessionCiudad().getPaisInstance().getId())
                            );


                }

            }
        });
        thread.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    class CloseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter only admits ACTION_CLOSE; this check repeats it before finishing.
            if(intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }

        }
    }

}
