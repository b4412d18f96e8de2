/*
 * Shows the diner-count choices for a reservation. Each time the screen resumes, it hides the list
 * behind a loading card, waits 400 ms, and then fetches the options on a background thread, using
 * the host activity's restaurant id, date, hour and optional discount type. A 200 response is
 * parsed into RV2_ReservationsDiners and bound to the list; a 400 response with a user message
 * opens a dialog whose accept button closes the activity. The host must be a ReservaOneActivity3,
 * because it supplies every request parameter.
 */
package com.melbenia.degusta.android.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ReservaOneActivity3;
import com.melbenia.degusta.android.adapter.ReservasStepPersonasAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ErrorApiModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_ReservationsDiners;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

public class ReservasTabPersonas extends FragmentDegusta  {

    ReservaOneActivity3 mActivity;
    private View main_view;
    ListView lw_personas;
    CardLoading loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        this.mActivity = (ReservaOneActivity3) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (this.main_view == null) {
            // The inflated view is kept and reused when the view is recreated, but the child views
            // are looked up again on every call.
            this.main_view = inflater.inflate(R.layout.fragment_reservas_tab_personas,
                    container, false);
        }

        //get elements from view
        this.lw_personas = main_view.findViewById(R.id.lw_personas);
        this.loading = main_view.findViewById(R.id.loading);
        return main_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The data is fetched again on every resume. The list stays hidden until
        // populate_people_btns makes it visible, so a failed or empty response leaves only a blank
        // area.
        loading.setVisibility(View.VISIBLE);
        lw_personas.setVisibility(View.GONE);

        // [START get_people_by_date_time]
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The empty-string argument is ignored by doInBackground.
                new GetDinersTask().execute("");
            }
        }, 400);
    }

    // [START people_buttons]
    public void populate_people_btns(RV2_ReservationsDiners reservationsDiners) {
        // [START click_person_adapter]
        if (reservationsDiners != null && reservationsDiners.getDiners().length > 0) {
            ReservasStepPersonasAdapter adapter = new ReservasStepPersonasAdapter(mActivity,
                    reservationsDiners.getDiners(), reservationsDiners.getDisable_user_comment());

            //Get list and set adapter
            lw_personas.setAdapter(adapter);
            //show listview
            lw_personas.setVisibility(View.VISIBLE);
        }
        // [END click_person_adapter]
    }
    // [END people_buttons]

    //ASYNC TASKS
    // [START ASYNC_get_people_by_date_time]
    public class GetDinersTask extends AsyncTask<String, Integer, String> {

        /**
         * Assigned in doInBackground and read in onPostExecute for the HTTP status code. A
         * non-null result implies mActivity was non-null, so this is set whenever it is read.
         */
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String str_response = null;
            JSONObject json = null;
            if(mActivity != null){
                apiRequest = new ApiDegustaPrivate(mActivity);
                // The discount type is sent only when it is non-empty; otherwise the overload
                // without it is called.
                if (mActivity.getPreferred_discount_type()!=null && !mActivity.getPreferred_discount_type().isEmpty()){
                    json = apiRequest.get_diners_v2(mActivity.getId_restaurant(),mActivity.getParamsReservas().getDate(),
                            mActivity.getParamsReservas().getHour(), mActivity.getPreferred_discount_type());
                }else {
                    json = apiRequest.get_diners_v2(mActivity.getId_restaurant(),mActivity.getParamsReservas().getDate(),
                            mActivity.getParamsReservas().getHour());
                }

                if (json != null){
                    str_response =  json.toString();
                }
            }

            return str_response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            //analyze response
            if (result != null) {
                Log.d("resevations_diners", result);

                // Status codes other than 200 and 400 show nothing; the only effect is hiding the
                // loading card below.
                if (apiRequest.getRequest_code() == 200) {
                    try {
                        RV2_ReservationsDiners reservationsDiners = gson.fromJson(result,
                                RV2_ReservationsDiners.class);
                        populate_people_btns(reservationsDiners);
                    } catch (IllegalArgumentException | JsonParseException ex) {
                        FirebaseCrashlytics fr_crashlytics;
                        //Error parsing - ERROR
                        fr_crashlytics = FirebaseCrashlytics.getInstance();
                        fr_crashlytics.recordException(ex);
                        fr_crashlytics.setCustomKey("error_parse", result);
                    }
                } else if (apiRequest.getRequest_code() == 400) {
                    //It shows user message error
                    ErrorApiModel errorApiModel = gson.fromJson(result, ErrorApiModel.class);
                    // A 400 response without a non-empty user message gives the user no feedback.
                    if (errorApiModel != null && errorApiModel.getUser_msg() != null &&
                            !errorApiModel.getUser_msg().isEmpty()) {
                        UtilsDegusta.show_accept_msg(mActivity, errorApiModel.getUser_msg(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Accepting the message ends the whole reservation
                                        // activity, not just this tab.
                                        mActivity.finish();
                                    }
                                });
                    }
                }
            }

            // Runs after every request, whether the result is null or has any status code, so the
            // spinner never stays visible once the task finishes.
            loading.setVisibility(View.GONE);
        }
    }
    // [END ASYNC_get_people_by_date_time]


}
