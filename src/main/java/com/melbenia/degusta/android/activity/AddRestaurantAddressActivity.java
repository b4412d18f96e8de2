/*
 * Second step of adding a restaurant: the user types an address and optional extra info and picks
 * a city, then goes on to either a map screen or the info screen. The partly filled
 * ParamsAddRestaurant arrives as a JSON string extra, is updated from the fields, and is passed on
 * as JSON together with the chosen city id. The city starts from the session; tapping the city
 * label opens ChooseCityDialog, and update_city sets a new city. A broadcast carrying ACTION_CLOSE
 * finishes the screen, and its receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsAddRestaurant;
import com.melbenia.degusta.android.dialogFragment.ChooseCityDialog;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

public class AddRestaurantAddressActivity extends SlideBaseActivity {
    /**
     * This city id is sent to the next screens and to the city dialog; it stays 0 if the session
     * has no city and none is picked.
     */
    int id_ciudad_next;
    ParamsAddRestaurant paramsAddRestaurant;
    Gson gson;

    Button btn_map, btn_next;
    EditText et_direccion, et_more_info;
    TextView tw_name_city;

    /**
     * Any broadcast with this action closes the screen, and because the receiver is registered as
     * not exported, only broadcasts from this app reach it.
     */
    public static final String ACTION_CLOSE = "add_rest_address.ACTION_CLOSE";
    private CloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_restaurant_address);
        baseCreate(savedInstanceState, "AddRestaurantAddressActivity");
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        setActionbarTitle("Agrega la dirección");
        alignTitleStart();
        activeDisplayBack();

        /* Finish this screen when the close broadcast is received */
        IntentFilter closeIntentFilter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        ContextCompat.registerReceiver(this,
                closeReceiver,
                closeIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        gson = new Gson();

        final Bundle extras = getIntent().getExtras();
        if(extras != null){
            String param_add_rest = extras.getString("param_add_rest");
            // The same "param_add_rest" key is used when the object is passed on, so the data
            // keeps the same shape from one step to the next.
            paramsAddRestaurant = gson.fromJson(param_add_rest, ParamsAddRestaurant.class);
        }

        btn_map = (Button) findViewById(R.id.btn_map);
        btn_next = (Button) findViewById(R.id.btn_next);

        et_direccion = (EditText) findViewById(R.id.et_direccion);
        et_more_info = (EditText) findViewById(R.id.et_more_info);
        tw_name_city = (TextView) findViewById(R.id.tw_name_city);

        // login_city is called before the session city is read, and the label and id are filled
        // only when both the city and the country are present.
        login_city();
        if(getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null  && getSessionCiudad().getPaisInstance() != null){

            String country_name = getSessionCiudad().getPaisInstance().getCountry_display_name();
            tw_name_city.setText(
                    getSessionCiudad().getCiudadInstance().getCity_display_name() +", "+ country_name);
            id_ciudad_next = getSessionCiudad().getCiudadInstance().getId();
        }

        // Listeners are attached only when the extra parsed into an object, because their handlers
        // write into paramsAddRestaurant; otherwise the city label and both buttons do nothing.
        if(paramsAddRestaurant != null){
            tw_name_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        DialogFragment fragment = new ChooseCityDialog();
                        Bundle bundle = new Bundle();
                        // The dialog receives the current city id, which is either the session
                        // city's id or the last one set by update_city.
                        bundle.putInt("id_ciudad_next", id_ciudad_next);
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction()
                                .add(fragment, "dialog_choose_ciudad").commitAllowingStateLoss();
                    }
                }
            });
            btn_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilsDegusta.isFirstClick()){
                        if(!et_direccion.getText().toString().isEmpty()){
                            paramsAddRestaurant.setAddress(et_direccion.getText().toString());
                            // Extra info is overwritten only when the field is not empty, so an
                            // empty field keeps whatever value the incoming params already had.
                            if(!et_more_info.getText().toString().isEmpty())
                                paramsAddRestaurant.setExtra_info(et_more_info.getText().toString());
                            // The map and next buttons differ only in the target screen; both
                            // require a non-empty address and send the same params and city id.
                            Intent intent = new Intent(getApplicationContext(), AddRestaurantMapActivity.class);
                            intent.putExtra("param_add_rest",gson.toJson(paramsAddRestaurant));
                            intent.putExtra("id_ciudad_next", id_ciudad_next);
                            startActivity(intent);
                        } else {
                            UtilsDegusta.show_accept_msg(AddRestaurantAddressActivity.this, "Debe ingresar una dirección!");
                        }
                    }
                }
            });
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilsDegusta.isFirstClick()){
                        if(!et_direccion.getText().toString().isEmpty()){
                            paramsAddRestaurant.setAddress(et_direccion.getText().toString());
                            if(!et_more_info.getText().toString().isEmpty())
                                paramsAddRestaurant.setExtra_info(et_more_info.getText().toString());
                            Intent intent = new Intent(getApplicationContext(), AddRestaurantInfoActivity.class);
                            intent.putExtra("param_add_rest",gson.toJson(paramsAddRestaurant));
                            intent.putExtra("id_ciudad_next", id_ciudad_next);
                            startActivity(intent);
                        } else {
                            UtilsDegusta.show_accept_msg(AddRestaurantAddressActivity.this, "Debe ingresar una dirección!");
                        }
                    }
                }
            });
        }

    }

    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter lists only ACTION_CLOSE, and this check repeats that test before the
            // screen finishes.
            if(action.equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so the receiver does not
        // outlive the screen.
        unregisterReceiver(closeReceiver);
    }

    /**
     * Replaces the city label and id, but the country part still comes from the session, so a
     * session without a country gives a label such as "Quito, " with an empty tail.
     */
    public void update_city(int id_ciudad, String nombre_ciudad){
        String country_name = "";
        if(getSessionCiudad() != null && getSessionCiudad().getPaisInstance() != null)
            country_name = getSessionCiudad().getPaisInstance().getCountry_display_name();
        tw_name_city.setText(nombre_ciudad + ", "+ country_name);
        id_ciudad_next = id_ciudad;
    }
}
