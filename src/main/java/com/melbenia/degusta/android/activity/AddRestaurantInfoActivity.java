/*
 * Implements the last step of the add-restaurant flow, where the user completes the details and
 * submits the restaurant. It reads the draft ParamsAddRestaurant (as JSON) and the chosen city id
 * from the intent, fills the form, and shows the city name from the session's country. Tapping the
 * city label opens ChooseCityDialog, which can report a new city back through update_city. Tapping
 * send copies the fields into the draft and runs AddRestaurantTask. On an "ok" reply the task
 * shows the server message, finishes this screen when it is dismissed, and broadcasts close
 * actions to the earlier screens.
 */
package com.melbenia.degusta.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsAddRestaurant;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.dialogFragment.ChooseCityDialog;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Paises;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRestaurantInfoActivity extends SlideBaseActivity {

    EditText et_name_rest,et_direccion,et_phone,et_cuisine,et_horario,et_more_info;
    TextView tw_name_city;
    Button btn_enviar;
    Gson gson;
    /**
     * Draft built up by the earlier screens and deserialized from the "param_add_rest" extra; it
     * stays null when there are no extras, and then no listeners are attached below.
     */
    ParamsAddRestaurant paramsAddRestaurant;
    /**
     * City the restaurant is submitted under; it is 0 when the extra is missing, because
     * Bundle.getInt defaults to 0.
     */
    int id_ciudad_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_restaurant_info);
        baseCreate(savedInstanceState, "AddRestaurantInfoActivity");

        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle("");
        setActionbarTitle("Agrega el restaurante");
        alignTitleStart();
        activeDisplayBack();

        gson = new Gson();

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){

            String param_add_rest = bundle.getString("param_add_rest");
            paramsAddRestaurant = gson.fromJson(param_add_rest,ParamsAddRestaurant.class);

            id_ciudad_next = bundle.getInt("id_ciudad_next");

        }

        et_name_rest = (EditText) findViewById(R.id.et_name_rest);
        et_direccion = (EditText) findViewById(R.id.et_direccion);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_cuisine = (EditText) findViewById(R.id.et_cocina);
        et_horario = (EditText) findViewById(R.id.et_horario);
        et_more_info = (EditText) findViewById(R.id.et_more_info);
        tw_name_city = (TextView) findViewById(R.id.tw_name_city);

        login_city();

        Paises.Countries.Cities[] cities = null;
        if(getSessionCiudad()!=null && getSessionCiudad().getPaisInstance()!=null)
            cities = getSessionCiudad().getPaisInstance().getCities();

        // The label is set only when a session city's id equals id_ciudad_next, e.g. id 5 matching
        // gives "Lima, Peru"; with no match the label keeps its layout text.
        if(cities!=null){
            for(int i=0;i<cities.length;i++){

                Paises.Countries.Cities city_instance = cities[i];
                if(city_instance.getId()==id_ciudad_next) {

                    String name_country = getSessionCiudad().getPaisInstance().getCountry_display_name();
                    tw_name_city.setText(city_instance.getCity_display_name() + ", " + name_country);

                }
            }

            // Both click listeners are attached only when the session city list and the draft both
            // exist, so otherwise neither the city label nor the send button reacts.
            if(paramsAddRestaurant!=null){
                et_name_rest.setText(paramsAddRestaurant.getName());
                et_direccion.setText(paramsAddRestaurant.getAddress());
                if(paramsAddRestaurant.getExtra_info()!=null  && !paramsAddRestaurant.getExtra_info().isEmpty())
                    et_more_info.setText(paramsAddRestaurant.getExtra_info());

                tw_name_city.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if (UtilsDegusta.isFirstClick()) {

                            ChooseCityDialog mFragment=new ChooseCityDialog();
                            Bundle bundle = new Bundle();
                            // The dialog gets the current city id as an argument.
                            bundle.putInt("id_ciudad_next",id_ciudad_next);
                            mFragment.setArguments(bundle);

                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity state has been saved, at the cost of it not being restored.
                            getSupportFragmentManager().beginTransaction().add(mFragment, "dialog_choose_ciudad").commitAllowingStateLoss();

                        }

                    }
                });

                btn_enviar = (Button) findViewById(R.id.btn_enviar);
                btn_enviar.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if (UtilsDegusta.isFirstClick()) {

                            paramsAddRestaurant.setName(et_name_rest.getText().toString());
                            paramsAddRestaurant.setAddress(et_direccion.getText().toString());
                            paramsAddRestaurant.setPhone(et_phone.getText().toString());
                            paramsAddRestaurant.setCuisine(et_cuisine.getText().toString());
                            paramsAddRestaurant.setHours(et_horario.getText().toString());
                            // An empty field leaves the draft's existing extra_info unchanged
                            // rather than clearing it.
                            if(!et_more_info.getText().toString().isEmpty())
                                paramsAddRestaurant.setExtra_info(et_more_info.getText().toString());

                            // The string argument is ignored; the task reads paramsAddRestaurant
                            // and id_ciudad_next from the activity when it runs.
                            new AddRestaurantTask().execute("");

                        }

                    }
                });





            }


        }


    }

    /**
     * Callback for the city chooser; it always updates both the label and id_ciudad_next, and only
     * the country suffix depends on the session. Without a session country, "Cusco" becomes
     * "Cusco, ".
     */
    public void update_city(int id_ciudad_next, String city_name){
        String name_country = "";
        if(getSessionCiudad()!=null && getSessionCiudad().getPaisInstance()!=null)
            name_country = getSessionCiudad().getPaisInstance().getCountry_display_name();
            // Despite the indentation, this line and the next are outside the if and run every
            // time.
            tw_name_city.setText(city_name +", "+name_country);
            this.id_ciudad_next = id_ciudad_next;

    }

    /**
     * Submits the draft on a background thread between a loading dialog shown in onPreExecute and
     * hidden in onPostExecute.
     */
    public class AddRestaurantTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(AddRestaurantInfoActivity.this,"Enviando..");
        }

        @Override
        protected String doInBackground(String[] objects) {
            // Kept in a field so onPostExecute can read the HTTP status of this same request.
            apiRequest = new ApiDegustaPrivate(AddRestaurantInfoActivity.this);
            JSONObject r = null;

            try {
                // Converts the Gson output to a JSONObject so it can be passed to add_restaurant;
                // a JSONException skips the request and leads to a null result.
                String params_json = gson.toJson(paramsAddRestaurant);
                JSONObject params = new JSONObject(params_json);
                r = apiRequest.add_restaurant(params,id_ciudad_next);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A null response becomes a null result, so onPostExecute only hides the dialog.
            if(r!=null)
                return r.toString();

            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);

            UtilsDegusta.hide_loading_dialog();

            if(r!=null) {

                Log.v("r_add_rest", r);

                // Any status other than 200 is dropped without a message; only a 200 reply is
                // parsed as SuccessModel.
                if (apiRequest.getRequest_code() == 200) {

                    SuccessModel successModel = gson.fromJson(r,SuccessModel.class);

                    // The status comparison ignores case, so "OK" and "ok" both count as success.
                    if(successModel!=null && successModel.getStatus()!=null && successModel.getStatus().equalsIgnoreCase("ok")){

                        apiRequest.mostrar_user_msg(AddRestaurantInfoActivity.this, successModel.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The listener finishes this activity when the message dialog is
                                // dismissed.
                                finish();

                            }
                        },false);

                        // The close broadcasts go out right away, without waiting for the dialog.
                        // Limiting them to this package with setPackage lets them reach the
                        // earlier screens' non-exported receivers so those screens finish too.
                        Intent close_1 = new Intent(AddRestaurantNameActivity.ACTION_CLOSE);
                        close_1.setPackage(getPackageName());
                        sendBroadcast(close_1);
                        Intent close_2 = new Intent(AddRestaurantMapActivity.ACTION_CLOSE);
                        close_2.setPackage(getPackageName());
                        sendBroadcast(close_2);
                        Intent close_3 = new Intent("add_rest_address.ACTION_CLOSE");
                        close_3.setPackage(getPackageName());
                        sendBroadcast(close_3);

                    }

                }

            }
        }
    }

}
