/*
 * Shows a restaurant's opening hours, available services and payment method, decoding the
 * restaurant from a JSON string extra. onCreate parses first with get_data_restaurant because
 * populate_more_info and screen_mas_info both read restaurantData, and each skips its work when
 * parsing failed or no JSON was passed. The analytics screen event is sent from a background
 * thread once the city session is logged in.
 */
package com.melbenia.degusta.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.model.HoursSpanishRestaurant;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ServicesRestaurant;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class MasInformacionActivity extends DegustaBaseActivity {
    /**
     * Null when the json_rest extra is missing, empty or fails to parse; every reader checks for
     * this.
     */
    private Restaurant restaurantData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info_restaurant);
        baseCreate(savedInstanceState, "MasInformacionActivity");

        if (getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Más Información");
        //Linea a cambiar estilos
        alignTitleStart();

        activeDisplayBack();
        get_data_restaurant();
        populate_more_info();
        screen_mas_info();
    }

    /**
     * Reads json_rest and decodes it with Gson into a Restaurant. An IllegalStateException during
     * parsing leaves restaurantData null and is recorded in Crashlytics with the raw JSON as a
     * custom key, so the report shows the input that failed.
     */
    public void get_data_restaurant(){
        Bundle extras = getIntent().getExtras();
        String current_restaurant_json = null;
        if (extras != null) {
            current_restaurant_json = extras.getString("json_rest");
        }
        if (current_restaurant_json != null && !current_restaurant_json.isEmpty()){
            Gson gson_rest = new Gson();
            try{
                restaurantData = gson_rest.fromJson(current_restaurant_json, Restaurant.class);
            }catch (IllegalStateException e){
                restaurantData = null;
                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                firebaseCrashlytics.recordException(e);
                firebaseCrashlytics.setCustomKey("current_restaurant", current_restaurant_json);
                firebaseCrashlytics.setCustomKey("error_parse", "error_parsing");
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends a "Mas info" screen event with city, country, restaurant name, id and plan letter. The
     * event is skipped entirely when no restaurant was decoded, and inside the thread also when
     * login_city leaves the session logged out.
     */
    public void screen_mas_info(){
        if (restaurantData != null){
            new Thread(new Runnable(){
                public void run() {
                    login_city();
                    if (getSessionCiudad().isLoggedIn()){
                        // As in the comments screen, the final key is the lower-cased country name
                        // followed by "_id_rest".
                        Analytics.with(MasInformacionActivity.this).screen("", "Mas info", new Properties()
                                .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                .putValue("nombre_restaurante", restaurantData.getRestaurant_name())
                                .putValue("id_rest", restaurantData.getId() + "")
                                .putValue("plan", restaurantData.getPlan_letter())
                                .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", restaurantData.getId() + ""));
                    }
                }
            }).start();
        }
    }

   /**
    * Fills the hours, services and payment views from restaurantData; with no restaurant the views
    * are looked up but left as the layout defines them.
    */
   public void populate_more_info(){
       TextView tw_lunes = (TextView) findViewById(R.id.tw_lunes_hours);
       TextView tw_martes = (TextView) findViewById(R.id.tw_martes_hours);
       TextView tw_miercoles = (TextView) findViewById(R.id.tw_miercoles_hours);
       TextView tw_jueves = (TextView) findViewById(R.id.tw_jueves_hours);
       TextView tw_viernes = (TextView) findViewById(R.id.tw_viernes_hours);
       TextView tw_sabado = (TextView) findViewById(R.id.tw_sabado_hours);
       TextView tw_domingo = (TextView) findViewById(R.id.tw_domingo_hours);
       TextView tw_wifi = (TextView) findViewById(R.id.tw_wifi);
       TextView tw_wheelchair = (TextView) findViewById(R.id.tw_wheelchair);
       TextView tw_parking = (TextView) findViewById(R.id.tw_parking);
       TextView tw_delivery = (TextView) findViewById(R.id.tw_delivery);
       TextView tw_executive = (TextView) findViewById(R.id.tw_executive);
       TextView tw_kosher = (TextView) findViewById(R.id.tw_kosher);
       TextView tw_buffet = (TextView) findViewById(R.id.tw_buffet);
       TextView tw_dogfriendly = (TextView) findViewById(R.id.tw_dogfriendly);
       TextView tw_valet = (TextView) findViewById(R.id.tw_valet_parking);
       TextView tw_payment_method_cash = (TextView) findViewById(R.id.cash_payment);
       TextView tw_payment_method_card = (TextView) findViewById(R.id.credit_card);
       if (restaurantData != null){
           // Each weekday's hours string goes into its own TextView, Monday through Sunday.
           HoursSpanishRestaurant.WeekRestaurant rest_hours = restaurantData.getHours_in_spanish().getWeek();
           tw_lunes.setText(rest_hours.getMonday().getHours());
           tw_martes.setText(rest_hours.getTuesday().getHours());
           tw_miercoles.setText(rest_hours.getWednesday().getHours());
           tw_jueves.setText(rest_hours.getThursday().getHours());
           tw_viernes.setText(rest_hours.getFriday().getHours());
           tw_sabado.setText(rest_hours.getSaturday().getHours());
           tw_domingo.setText(rest_hours.getSunday().getHours());
           ServicesRestaurant servicesRestaurant = restaurantData.getServices();
           // Each service flag above zero shows its view and adds one to count_services; a flag of
           // zero or below leaves that view untouched.
           int count_services = 0;
           if (servicesRestaurant.getWheelchair() > 0) {
               tw_wheelchair.setVisibility(View.VISIBLE);
               count_services++;
           }
           if (servicesRestaurant.getExecutive() > 0) {
               tw_executive.setVisibility(View.VISIBLE);
               count_services++;
           }
           if (servicesRestaurant.getParking() > 0) {
               tw_parking.setVisibility(View.VISIBLE);
               count_services++;
           }
           if (servicesRestaurant.getKosher() > 0) {
               tw_kosher.setVisibility(View.VISIBLE);
               count_services++;
           }
           if (servicesRestaurant.getWifi() > 0) {
               tw_wifi.setVisibility(View.VISIBLE);
               count_services++;
           }
           if (servicesRestaurant.getDelivery() > 0) {
               tw_delivery.setVisibility(View.VISIBLE);
               count_services++;
           }
           if (servicesRestaurant.getBuffet() > 0) {
               tw_buffet.setVisibility(View.VISIBLE);
               count_services++;
           }
           if (servicesRestaurant.getDogfriendly() > 0) {
               tw_dogfriendly.setVisibility(View.VISIBLE);
               count_services++;
           }
           if (servicesRestaurant.getValet() > 0) {
               tw_valet.setVisibility(View.VISIBLE);
               count_services++;
           }
           TextView tw_services_title = (TextView) findViewById(R.id.tw_services_title);
           // When no service was shown, the section title is hidden, so a restaurant with all nine
           // flags at 0 shows no services heading.
           if (count_services == 0){
               tw_services_title.setVisibility(View.GONE);
           }

           // Missing payment info, or info without text, shows the cash view with its layout text
           // and hides the card view.
           if (restaurantData.getPayment_methods_show() == null || restaurantData.getPayment_methods_show().getText() == null){
               tw_payment_method_cash.setVisibility(View.VISIBLE);
               tw_payment_method_card.setVisibility(View.GONE);
           }else{
               // An icon equal to "card" in any letter case selects the card view; a null or any
               // other icon puts the text in the cash view. For example, icon "CARD" with some
               // text shows that text in the card view and hides the cash view.
               if (restaurantData.getPayment_methods_show().getIcon() == null || !restaurantData.getPayment_methods_show().getIcon().equalsIgnoreCase("card")){
                   tw_payment_method_cash.setText(restaurantData.getPayment_methods_show().getText());
                   tw_payment_method_cash.setVisibility(View.VISIBLE);
                   tw_payment_method_card.setVisibility(View.GONE);
               }else{
                   tw_payment_method_card.setText(restaurantData.getPayment_methods_show().getText());
                   tw_payment_method_card.setVisibility(View.VISIBLE);
                   tw_payment_method_cash.setVisibility(View.GONE);
               }
           }

       }
   }


}
