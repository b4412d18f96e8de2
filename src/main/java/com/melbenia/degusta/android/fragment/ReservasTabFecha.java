/*
 * Shows the dates available for booking at the restaurant held by the hosting ReservaOneActivity3.
 * Each onResume starts a GetDaysTask, which requests the reservation days and passes the
 * activity's preferred discount type when one is set. On a 200 response it parses them into
 * RV2_ReservationsDays and fills lw_fechas through ReservasStepFechasAdapter. Parse failures are
 * reported to Crashlytics instead of updating the list.
 */
package com.melbenia.degusta.android.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ReservaOneActivity3;
import com.melbenia.degusta.android.adapter.ReservasStepFechasAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.model.RV2_ReservationsDays;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

public class ReservasTabFecha extends FragmentDegusta {

    private View main_view;
    /**
     * Typed as ReservaOneActivity3 so that the reservation getters (restaurant id, preferred
     * discount type) can be reached. Set in onCreate.
     */
    ReservaOneActivity3 mActivity;

    CardLoading loading;

    ListView lw_fechas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The cast throws ClassCastException under any other host, so this fragment must live
        // inside ReservaOneActivity3.
        mActivity = (ReservaOneActivity3) getActivity();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (main_view == null) {
            // Inflated once and kept, so later onCreateView calls reuse the same view, while the
            // lookups below run every time.
            main_view = inflater.inflate(R.layout.fragment_reservas_tab_fechas, container, false);

        }

        lw_fechas = (ListView) main_view.findViewById(R.id.lw_fechas);

        loading = (CardLoading) main_view.findViewById(R.id.loading);


        return main_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the dates are fetched again whenever the tab returns to the
        // foreground.
        new GetDaysTask().execute("");

    }

    public class GetDaysTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;

        Gson gson = new Gson();

        protected void onPreExecute() {
            super.onPreExecute();


        }

        protected String doInBackground(String... params) {


            // With no activity reference, no request is made and null is returned, so
            // onPostExecute only hides the spinner.
            if (mActivity != null) {

                apiRequest = new ApiDegustaPrivate(mActivity);
                JSONObject jsonResp;

                // A non-empty preferred discount type selects the overload that sends it. Null or
                // empty sends the restaurant id alone.
                if (mActivity.getPreferred_discount_type() != null && !mActivity.getPreferred_discount_type().isEmpty()) {
                    jsonResp = apiRequest.get_reservations_days_v2(mActivity.getId_restaurant(), mActivity.getPreferred_discount_type());
                } else {
                    jsonResp = apiRequest.get_reservations_days_v2(mActivity.getId_restaurant());
                }


                return jsonResp != null ? jsonResp.toString() : null;
            }
            return null;
        }


        protected void onPostExecute(String response) {
            super.onPostExecute(response);


            if (loading != null) {
                loading.setVisibility(View.GONE);
            }

            if (response != null) {
                Log.d("resevations_days", response);
                // apiRequest is set here, because a non-null response can only come from the
                // branch that created it.
                if (apiRequest.getRequest_code() == 200) {

                    try {
                        RV2_ReservationsDays reservations_days = gson.fromJson(response, RV2_ReservationsDays.class);

                        populate_fechas(reservations_days);
                    } catch (IllegalArgumentException | JsonParseException e) {
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(e);
                        crashlytics.setCustomKey("error_parse", response);
                    }


                } else if (apiRequest.getRequest_code() == 400) {

                }

            }


        }
    }

    public void populate_fechas(RV2_ReservationsDays reservations_days) {

        // An empty dates array leaves the list unchanged rather than clearing it.
        if (reservations_days != null && reservations_days.getDates().length > 0) {
            ReservasStepFechasAdapter rvfechsAdapter = new ReservasStepFechasAdapter(mActivity, reservations_days.getDates());
            lw_fechas.setAdapter(rvfechsAdapter);

        }

    }
}
