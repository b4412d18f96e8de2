/*
 * Shows the discount or benefit options available for a reservation whose date, hour and diner
 * count were already chosen. onCreate rebuilds the reservation params and restaurant from JSON
 * intent extras, shows an optional promo banner from session data, then starts GetDiscountsTask.
 * The task calls the private API in the background and, on HTTP 200, parses the response and
 * passes it to populate_discounts. That method fills the list with an adapter that receives all
 * the reservation context for the next step. Broadcasting ACTION_CLOSE finishes the screen.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.ReservationDiscountsAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsReservas2;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.model.RV2_DiscountBenefit;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.melbenia.degusta.android.model.RV2_ReservationsDiscountsBenefits;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.SuperPromo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ReservaSelectDiscountActivity2 extends SlideBaseActivity {
    ListView lw_discounts;
    ConstraintLayout holder_super_promo;
    RelativeLayout rl_super_promo;
    ImageView iw_super_promo;
    CardLoading loading;

    Gson gson;

    /**
     * Filled only by populate_discounts, and only when the response holds at least one entry.
     */
    List<RV2_DiscountBenefit> list_discounts;
    ReservationDiscountsAdapter adapter;
    // lo recibimos directamente por parametros
    int id_restaurant;
    String name_rest;
    String origen_open;
    Restaurant restaurant;
    ParamsReservas2 paramsReservas;
    String plan;
    RV2_Reservation reserva_for_edit;
    boolean is_editing = false;

    //BroadCastReceiber
    public static final String ACTION_CLOSE = "reserva_select_discount.ACTION_CLOSE";
    private CloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_discount_2);

        baseCreate(savedInstanceState,"ReservaSelectDiscountActivity2");

        //barra superior
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Reservar");
        alignTitleStart();
        activeDisplayBack();

        lw_discounts = (ListView)findViewById(R.id.lw_discounts);
        loading = (CardLoading)findViewById(R.id.loading);
        holder_super_promo = (ConstraintLayout)findViewById(R.id.holder_super_promo);
        rl_super_promo =(RelativeLayout)findViewById(R.id.rl_super_promo);
        iw_super_promo = (ImageView)findViewById(R.id.iw_super_promo);

        gson = new Gson();

        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            id_restaurant = extras.getInt("id_restaurant");

            name_rest = extras.getString("name_rest");
            plan = extras.getString("plan","");
            // The reservation params travel as a JSON string; onCreate needs this extra, because
            // the task started at its end reads date, hour and diners from it.
            String string_params_reserva = extras.getString("params_reserva",null);
            restaurant = gson.fromJson(extras.getString("json_rest"), Restaurant.class);
            origen_open = extras.getString("origen_open","boton_principal");

            if(string_params_reserva!=null && !string_params_reserva.isEmpty())
                paramsReservas = gson.fromJson(string_params_reserva, ParamsReservas2.class);

            is_editing = extras.getBoolean("is_editing",false);
            if( extras.getString("json_reserva_for_edit") != null && !extras.getString("json_reserva_for_edit").isEmpty() ) {
                reserva_for_edit = gson.fromJson(extras.getString("json_reserva_for_edit"), RV2_Reservation.class);
            }
        }

        if(name_rest!=null && !name_rest.isEmpty()){
            setActionbarTitle(name_rest);
        }

        // REGISTRAMOS EL BROADCAST NECESARIA
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        ContextCompat.registerReceiver(this, closeReceiver = new CloseReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //SUPER PROMO
        if(sessionCommonPref.is_super_promo() && sessionCommonPref.get_super_promo_data()!=null){
            SuperPromo sp = sessionCommonPref.get_super_promo_data();
            if(sp.isIs_affiliated()){
                holder_super_promo.setVisibility(View.VISIBLE);

                ConstraintLayout.LayoutParams params_super_promo =(ConstraintLayout.LayoutParams)rl_super_promo.getLayoutParams();
                // The banner's aspect ratio comes from the promo data as a ConstraintLayout
                // dimension-ratio string, so the image area keeps the banner's proportions.
                params_super_promo.dimensionRatio = sp.getBanner_ap(); //w,altomedido:anchomedido
                rl_super_promo.setLayoutParams(params_super_promo);

                PicassoCache.getPicassoInstance(this).load( sp.getBanner() ).into(iw_super_promo);
            }else{
                holder_super_promo.setVisibility(View.GONE);
            }

        }else{
            holder_super_promo.setVisibility(View.GONE);
        }

        // The date, hour and diner values are copied into the task when it is created, so later
        // changes to paramsReservas do not affect this request.
        new GetDiscountsTask(paramsReservas.getDate(),paramsReservas.getHour(),paramsReservas.getDiners()).execute("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    /**
     * A null response or an empty discounts array leaves the list without an adapter, so nothing
     * is listed.
     */
    public void populate_discounts(RV2_ReservationsDiscountsBenefits discount_data){
        if(discount_data!=null){
            if(discount_data.getDiscounts_benefits()!=null && discount_data.getDiscounts_benefits().length>0){

                // Arrays.asList gives a fixed-size list backed by the response array.
                list_discounts = Arrays.asList( discount_data.getDiscounts_benefits() );
                this.adapter =  new ReservationDiscountsAdapter(this, list_discounts, this.id_restaurant, this.restaurant, paramsReservas, this.origen_open, this.plan, is_editing, reserva_for_edit);
                lw_discounts.setAdapter(this.adapter);
            }
        }
    }

    public class GetDiscountsTask extends AsyncTask<String, Integer, String> {
        Gson gson = new Gson();
        String date, hour;
        int diners;
        ApiDegustaPrivate apiRequest;

        public GetDiscountsTask(String date, String hour, int diners){
            this.date = date;
            this.hour = hour;
            this.diners = diners;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * The API is called only while the inherited actual_activity is set; otherwise null is
         * returned, which onPostExecute treats as no result. A null JSON reply also yields null.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            if(actual_activity!=null ) {
                apiRequest = new ApiDegustaPrivate(ReservaSelectDiscountActivity2.this);

                JSONObject json_data = apiRequest.get_reservations_discounts_v2(id_restaurant,date,hour,diners);
                if(json_data!=null) {
                    response = json_data.toString();
                }
            }
            return response;
        }

        /**
         * The loading card is hidden on every outcome, including failures, before the result is
         * checked.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(loading != null)
                loading.setVisibility(View.GONE);

            if(result != null) {
                Log.d("resevations_discounts", result);
                // Only a 200 response is parsed; any other code leaves the list empty with no
                // message.
                if(apiRequest.getRequest_code() == 200) {
                    try {
                        RV2_ReservationsDiscountsBenefits discounts = gson.fromJson(result, RV2_ReservationsDiscountsBenefits.class );
                        //mostramos los descuentos
                        populate_discounts(discounts);

                    } catch(IllegalArgumentException | JsonParseException e) {
                        //no se pudo realizar el gson
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(e);
                        crashlytics.setCustomKey("error_parse",result);
                    }
                }

            }
        }
    }


    /**
     * Finishes the activity only when the received intent carries ACTION_CLOSE.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(ReservaSelectDiscountActivity2.ACTION_CLOSE)) {
                finish();
            }
        }
    }
}
