/*
 * Shows the booking hours available for the restaurant and date held by the hosting
 * ReservaOneActivity3. Each onResume resets the tab to its loading state and, 400 ms later, starts
 * GetHoursTask and a RestaurantSuperPromoTask for the same date. GetHoursTask fetches the hours,
 * adding the preferred discount type when one is set. On 200 it fills lw_horas through
 * ReservasStepHorasAdapter; on 400 it shows the server's user message. Only populate_hours_btns
 * makes the list visible, so any other outcome leaves it hidden.
 */
package com.melbenia.degusta.android.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melbenia.degusta.android.AsyncTask.RestaurantSuperPromoTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ReservaOneActivity3;
import com.melbenia.degusta.android.adapter.ReservasStepHorasAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.TextViewProxima;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ErrorApiModel;
import com.melbenia.degusta.android.model.RV2_ReservationsHours;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ReservasTabHora extends FragmentDegusta {

    private View main_view;

    /**
     * Typed as ReservaOneActivity3 to reach the restaurant id, the chosen date and the discount
     * type. Set in onCreate.
     */
    ReservaOneActivity3 mActivity;

    TextViewProxima tw_error_message;

    CardLoading loading;

    ListView lw_horas;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The cast throws ClassCastException under any other host activity.
        mActivity = (ReservaOneActivity3) getActivity();


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (main_view == null) {
            // Inflated once and reused on later onCreateView calls; the view lookups below still
            // run each time.
            main_view = inflater.inflate(R.layout.fragment_reservas_tab_hora, container, false);

        }

        lw_horas = (ListView) main_view.findViewById(R.id.lw_horas);

        loading = (CardLoading) main_view.findViewById(R.id.loading);
        tw_error_message = (TextViewProxima) main_view.findViewById(R.id.tw_error_message);


        return main_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume starts from a clean state, with the spinner on and the list and error
        // hidden. This keeps hours or a message from an earlier date out of view while the new
        // request runs.
        loading.setVisibility(View.VISIBLE);
        lw_horas.setVisibility(View.GONE);
        tw_error_message.setVisibility(View.GONE);

        // The Handler is created on the thread running onResume and posts back to it. Both tasks
        // start 400 ms after resume and read the activity's date at that moment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {


                                    new GetHoursTask().execute("");

                                    new RestaurantSuperPromoTask(mActivity.getId_restaurant(), mActivity, mActivity.getParamsReservas().getDate()).execute("");


                                }
                            }


                , 400);


    }


    public class GetHoursTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;

        Gson gson = new Gson();

        protected void onPreExecute() {
            super.onPreExecute();


        }

        protected String doInBackground(String... params) {


            if (mActivity != null) {
                apiRequest = new ApiDegustaPrivate(mActivity);
                apiRequest.setOwn_error_dialog(true);
                JSONObject jsonResp;

                if (mActivity.getPreferred_discount_type() != null && !mActivity.getPreferred_discount_type().isEmpty()) {
                    // Same discount-type choice as the dates tab, with the date taken from
                    // getParamsReservas added.
                    jsonResp = apiRequest.get_reservations_hours_v2(mActivity.getId_restaurant(), mActivity.getParamsReservas().getDate(), mActivity.getPreferred_discount_type());
                } else {
                    jsonResp = apiRequest.get_reservations_hours_v2(mActivity.getId_restaurant(), mActivity.getParamsReservas().getDate());
                }


                return jsonResp != null ? jsonResp.toString() : null;
            }
            return null;
        }


        protected void onPostExecute(String response) {
            super.onPostExecute(response);


            if (response != null) {
                Log.d("resevations_hours", response);
                // A 200 response fills the list and hides any earlier error message.
                if (apiRequest.getRequest_code() == 200) {
                    RV2_ReservationsHours reservations_hours = gson.fromJson(response, RV2_ReservationsHours.class);

                    populate_hours_btns(reservations_hours);
                    tw_error_message.setVisibility(View.GONE);
                } else if (apiRequest.getRequest_code() == 400) {
                    // A 400 body is read as ErrorApiModel. Its user_msg replaces the list only
                    // when non-empty; otherwise nothing changes and the list stays hidden, as
                    // onResume left it.
                    ErrorApiModel error = gson.fromJson(response, ErrorApiModel.class);
                    if (error != null && error.getUser_msg() != null && !error.getUser_msg().isEmpty()) {
                        tw_error_message.setText(error.getUser_msg());

                        tw_error_message.setVisibility(View.VISIBLE);
                        lw_horas.setVisibility(View.GONE);

                    }


                }

            }
            // Runs for every outcome, including a null response, so the spinner is always hidden
            // once the task finishes.
            loading.setVisibility(View.GONE);


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // abort runs on a separate thread, which keeps that call off the thread delivering
            // onCancelled. Any exception it throws is only printed.
            if (apiRequest != null) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            apiRequest.abort();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        }
    }


    public void populate_hours_btns(final RV2_ReservationsHours reservations_hours) {


        // With zero hours the list stays hidden and no message appears, as onResume left it.
        if (reservations_hours != null && reservations_hours.getHours().length > 0) {
            ReservasStepHorasAdapter rvhorasAdapter = new ReservasStepHorasAdapter(mActivity, reservations_hours.getHours());
            lw_horas.setAdapter(rvhorasAdapter);
            lw_horas.setVisibility(View.VISIBLE);


        }

    }
}
