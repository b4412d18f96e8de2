/*
 * Sends a problem report for a restaurant and, on success, records an analytics event, shows the
 * server's message and asks other screens to close. onPreExecute shows a loading dialog.
 * doInBackground posts the serialised ParamsReportProblem with the restaurant id. onPostExecute
 * hides the dialog and checks for a 200 code and status "ok". On success it starts
 * track_problema_informado on its own thread, shows the message with a button that finishes the
 * activity, and sends the ACTION_CLOSE broadcast.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsReportProblem;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportProblemTask extends AsyncTask<String, Integer, String> {

    /**
     * Held weakly; each step re-reads it and skips its work once it is gone.
     */
    WeakReference<DegustaBaseActivity> weakActivity;
    Gson gson = new Gson();
    /**
     * Created in doInBackground and read in onPostExecute for the request code.
     */
    ApiDegustaPrivate apiRequest;
    ParamsReportProblem params;
    /**
     * Sent with the request and also used twice in the analytics properties.
     */
    int id_restaurant;

    public ReportProblemTask(DegustaBaseActivity activity, ParamsReportProblem params,int id_restaurant){
        this.params = params;
        this.weakActivity = new WeakReference(activity);
        this.id_restaurant=id_restaurant;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        UtilsDegusta.show_loading_dialog(weakActivity.get(),"Reportando..");
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        DegustaBaseActivity mActivity = weakActivity.get();
        if (mActivity!=null){
            apiRequest = new ApiDegustaPrivate(mActivity);
            try {
                // Gson output is parsed into a JSONObject before the call. A JSONException is only
                // logged, and result stays null.
                JSONObject responseJson = apiRequest.report_problem(new JSONObject(gson.toJson(this.params)),id_restaurant);
                if (responseJson!=null){
                    result = responseJson.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);
        UtilsDegusta.hide_loading_dialog();
        final Activity mActivity = weakActivity.get();
        if (mActivity!=null){
            // A null result shows nothing beyond hiding the dialog: no tracking, no message and no
            // broadcast.
            if (json!=null) {
                Log.v("r_report_problem", json);
                if (apiRequest.getRequest_code() == 200) {
                    SuccessModel successModel = gson.fromJson(json, SuccessModel.class);
                    // Success needs a 200 code and a status that equals "ok" ignoring case.
                    if (successModel != null && successModel.getStatus() != null && successModel.getStatus().equalsIgnoreCase("ok")) {
                        // The tracking thread is started before the message is shown and runs on
                        // its own.
                        track_problema_informado();
                        apiRequest.mostrar_user_msg(mActivity, successModel.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the reporting activity when the message is confirmed.
                                mActivity.finish();
                            }
                        }, false);
                        // Receivers listening for this action get the broadcast, so the string
                        // must match theirs exactly.
                        final String ACTION_CLOSE = "informar_problema.ACTION_CLOSE";

                        Intent broadcastIntent = new Intent(ACTION_CLOSE);
                        // el broadcast solo se entrega dentro de esta app
                        broadcastIntent.setPackage(mActivity.getPackageName());
                        // Sent right after the message dialog is shown, not when it is confirmed.
                        mActivity.sendBroadcast(broadcastIntent);
                    }
                }
            }
        }
    }


    /**
     * Sends a "Problema Informado" analytics event on a new thread, so the city login and the
     * tracking call run off the UI thread. It does nothing when params is null, because the
     * event's "caso" value comes from it.
     */
    public void track_problema_informado() {
        // The activity is read once here and kept by the thread for its whole run.
        final DegustaBaseActivity mActivity = weakActivity.get();
        if (params != null){
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity!=null) {
                        // login_city runs before the logged-in check, and the event is sent only
                        // if a city session then exists.
                        mActivity.login_city();
                        if (mActivity.getSessionCiudad().isLoggedIn()) {
                            // Besides city and country names and ids, one property key is built
                            // from the lowercased country name: a country named "Peru" gives
                            // "peru_id_rest".
                            Analytics.with(mActivity).track("Problema Informado", new Properties()
                                    .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId() + "")
                                    .putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                    .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId() + "")
                                    .putValue(mActivity.getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + "")
                                    .putValue("id_rest", id_restaurant+ "")
                                    .putValue("caso",params.getCase_problem()));
                        }
                    }
                }
            });
            th.start();
        }
    }

}
