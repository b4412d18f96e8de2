/*
 * Shows the signed-in user's reservations in three swipeable tabs. onCreate styles the action bar
 * and the tab strip, starts a separate thread that sends a Segment screen-view event when the city
 * session is logged in, and then launches MisReservasTask. That task fetches the reservations JSON
 * off the main thread. Back on the UI thread it hides the spinner and, only for request code 200,
 * parses the response with Gson and passes it to populate_mis_reservas, which sorts the
 * reservations into active, cancelled and finished lists for MisReservasPagerAdapter.
 */
package com.melbenia.degusta.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.MisReservasPagerAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SlidingTabLayout;
import com.melbenia.degusta.android.model.RV2_MyReservations;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MisReservasActivity2 extends DegustaBaseActivity {
    /**
     * These views are looked up in onCreate before the task starts, because onPostExecute and
     * populate_mis_reservas use them later on the UI thread.
     */
    ProgressBar loading;
    SlidingTabLayout sliding_tabs;
    ViewPager viewpager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_reservas);
        this.baseCreate(savedInstanceState, "MisReservasActivity");
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        this.setActionbarTitle("Mis reservas");
        this.alignTitleStart();
        this.activeDisplayBack();

        loading = (ProgressBar)findViewById(R.id.firstTimeLoading);
        sliding_tabs = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
        viewpager = (ViewPager)findViewById(R.id.viewpager);

        // The analytics call runs on its own thread, so login_city and the session lookups stay
        // off the UI thread and onCreate does not wait for them.
        this.screen_mis_reservas();
        // Keeps up to two pages on each side of the current one, so with three tabs every fragment
        // stays alive while swiping.
        viewpager.setOffscreenPageLimit(2);
        sliding_tabs.setTextSize(15);
        sliding_tabs.setTypeFace("OpenSans-Semibold.ttf");
        sliding_tabs.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        sliding_tabs.setmColorLabelsActive(R.color.text_gray2);
        sliding_tabs.setmColorLabelsOff(R.color.text_gray);
        // Every tab position gets the same gray indicator as the active label, and the dividers
        // are transparent.
        sliding_tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.text_gray2);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(android.R.color.transparent);
            }

        });

        // doInBackground ignores the string argument.
        MisReservasTask make_request = new MisReservasTask();
        make_request.execute("");
    }

    public void screen_mis_reservas(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();
                if(getSessionCiudad().isLoggedIn()){
                    Analytics.with(MisReservasActivity2.this).screen("", "Mis Reservas",
                            new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", ""+getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int", ""+getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", ""+getSessionCiudad().getPaisInstance().getId())
                    );
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches the reservations in the background. apiRequest is kept as a field so onPostExecute
     * can read the status code of this same request.
     */
    public class MisReservasTask extends AsyncTask<String, Integer, String>{
        Gson gson;
        ApiDegustaPrivate apiRequest;
        public MisReservasTask(){
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // When actual_activity is null, no request is made and the task returns null, so
            // onPostExecute only hides the spinner.
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(MisReservasActivity2.this);
                JSONObject response = apiRequest.get_my_reservations2();
                if (response != null) {
                    return response.toString();
                }else{
                    return null;
                }
            }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is hidden on every outcome, so a failed request leaves the screen
            // without tabs.
            loading.setVisibility(View.GONE);

            if(result != null){
                // Only status 200 is parsed. A body with any other code is logged nowhere and the
                // pager gets no adapter.
                if(apiRequest.getRequest_code() == 200){
                    Log.v("mis_reservas", result);
                    RV2_MyReservations myReservations = gson.fromJson(result, RV2_MyReservations.class);
                    populate_mis_reservas(myReservations);
                }
            }
        }
    }

    /**
     * Sorts each reservation by is_old and status, comparing status without regard to case. is_old
     * 0 with "reservada" goes to active. "cancelada" or "noaparecio" goes to cancelled whatever
     * is_old is. is_old above 0 with "reservada" goes to finished. Example: is_old 1 with status
     * "Reservada" ends in finished only. Any other status, or a negative is_old with "reservada",
     * lands in no list.
     */
    public void populate_mis_reservas(RV2_MyReservations myReservations){
        if(myReservations != null){
            if(myReservations.getReservations() != null){
                List<RV2_Reservation> active_list;
                List<RV2_Reservation> canceladas_list;
                List<RV2_Reservation> finalizadas_list;

                active_list = new ArrayList<RV2_Reservation>();
                canceladas_list = new ArrayList<RV2_Reservation>();
                finalizadas_list = new ArrayList<RV2_Reservation>();

                // An empty array still leads to three empty lists, so the adapter is built with
                // three empty tabs.
                if(myReservations.getReservations().length>0){
                    for(RV2_Reservation this_reservation:myReservations.getReservations()){
                        if(this_reservation.getIs_old() == 0){
                            if(this_reservation.getStatus().equalsIgnoreCase("reservada")){
                                active_list.add(this_reservation);
                            }
                        }

                        if(this_reservation.getStatus().equalsIgnoreCase("cancelada") || this_reservation.getStatus().equalsIgnoreCase("noaparecio")){
                            canceladas_list.add(this_reservation);
                        }

                        if(this_reservation.getIs_old() > 0){
                            if(this_reservation.getStatus().equalsIgnoreCase("reservada")){
                                finalizadas_list.add(this_reservation);
                            }
                        }
                    }
                }

                // Fragment work after the activity's state has been saved throws
                // IllegalStateException. That case is caught and printed, and the pager is left
                // without an adapter.
                try{
                    MisReservasPagerAdapter adapter = new MisReservasPagerAdapter(getSupportFragmentManager(), active_list, canceladas_list, finalizadas_list);
                    viewpager.setAdapter(adapter);
                    sliding_tabs.setViewPager(viewpager);
                }catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
