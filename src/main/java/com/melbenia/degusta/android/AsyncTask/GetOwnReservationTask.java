/*
 * Fetches the user's recent reservations at one restaurant and passes the entry whose id equals
 * id_reservation to an OnComplete callback. A loading dialog is shown before the request and
 * hidden when it finishes. Gson parses the reply into RV2_MyReservations. If the status is not
 * 200, the body is null or no entry matches, the callback is not called.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.os.AsyncTask;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_MyReservations;
import com.melbenia.degusta.android.model.RV2_Reservation;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GetOwnReservationTask extends AsyncTask<String, Integer, String> {
    ApiDegustaPrivate apiRequest;
    Gson gson = new Gson();
    WeakReference<DegustaBaseActivity> weakActivity;
    int id_restaurant;
    OnComplete onComplete;
    /**
     * Only used on the client side, to pick one entry out of the restaurant's reservation list; it
     * is not sent with the request.
     */
    int id_reservation;
    public GetOwnReservationTask(int id_restaurant, int id_reservation, DegustaBaseActivity activity, OnComplete onComplete){
        this.id_restaurant = id_restaurant;
        this.weakActivity = new WeakReference<>(activity);
        this.onComplete = onComplete;
        this.id_reservation = id_reservation;
    }

    @Override
    protected void onPreExecute() {
        UtilsDegusta.show_loading_dialog(weakActivity.get(),"");
    }

    @Override
    protected String doInBackground(String... strings) {
        DegustaBaseActivity activity = weakActivity.get();
        if(activity != null){
            apiRequest = new ApiDegustaPrivate(activity);
            apiRequest.setDont_show_errors(true);
            // The request is keyed by restaurant alone and returns that restaurant's recent
            // reservations for the user.
            JSONObject json = apiRequest.get_my_recent_reservation_restaurant(id_restaurant);
            if(json != null){
                return json.toString();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        DegustaBaseActivity activity = weakActivity.get();
        // Hidden before any check, so the dialog closes even when the activity is gone or the
        // request failed.
        UtilsDegusta.hide_loading_dialog();
        if(activity != null && apiRequest.getRequest_code() == 200 && s != null){
            RV2_MyReservations my_reservations = gson.fromJson(s,RV2_MyReservations.class);
            if(my_reservations.getReservations().length > 0){
                // The linear scan stops at the first matching id. For example, with ids 5, 9, 9
                // and id_reservation 9, the callback fires once, with the first 9.
                for(RV2_Reservation reservation: my_reservations.getReservations()){
                    if(reservation.getId() == id_reservation){
                        if(onComplete != null){
                            onComplete.completed(reservation);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The callback is invoked from onPostExecute, on the main thread, with the matched
     * reservation.
     */
    public  interface OnComplete{
        void completed(RV2_Reservation reservation);
    }
}
