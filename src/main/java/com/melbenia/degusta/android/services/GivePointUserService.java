/*
 * Pings the server for a city and acts on its reply. onHandleIntent reads a city id and a GCM id
 * from the intent and, only when the city id is positive, runs PingUserTask's two steps directly
 * on the service's worker thread. The first step picks the request body (adding the stored
 * unlock-discounts timestamp when there is one) and calls the ping API. The second step, on a 200
 * reply, saves the returned timestamp and schedules a popup broadcast. The sessionManager field is
 * set in onHandleIntent and read by the task, so it must be assigned before the task runs.
 */
package com.melbenia.degusta.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsPing;
import com.melbenia.degusta.android.degustaSDK.ParamsPingUnlockDiscounts;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.UserPing;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GivePointUserService extends IntentService {

    /**
     * Intent extra keys for the city id (an int) and the GCM id (a string).
     */
    public static final String ID_CIUDAD = "id_ciudad";
    public static final String ID_GCM = "id_gcm";

    /**
     * Created when the service object is constructed, which Android does on the main thread, so
     * posted runnables run on the main looper and can fire after onHandleIntent has returned.
     */
    private Handler handler =  new Handler();
    /**
     * Assigned only when an intent arrives, then read by PingUserTask.
     */
    SessionManager sessionManager;

    public GivePointUserService() {
        super("GivePointUserService");
    }


    @Override
    protected void onHandleIntent(Intent workIntent) {


        // Defaults used when there is no intent: a city id of 0 means no ping is sent.
        String id_gcm = null;
        int id_ciudad = 0;

        if (workIntent != null) {
            id_ciudad = workIntent.getIntExtra(ID_CIUDAD, 0);
            id_gcm = workIntent.getStringExtra(ID_GCM);
            sessionManager = new SessionManager(getApplicationContext());
        }

        // A missing or zero city extra falls back to 0 and skips the ping.
        if(id_ciudad > 0) {
            PingUserTask pingUserTask = new PingUserTask(id_ciudad, id_gcm);
            // onHandleIntent already runs on a worker thread, so the task's steps run here directly
            // and finish before the service stops.
            pingUserTask.onPostExecute(pingUserTask.doInBackground(""));


        }

    }


    /**
     * Used as a plain holder of the two steps; onHandleIntent calls them itself instead of calling
     * execute.
     */
    public class PingUserTask extends AsyncTask<String, Integer, String> {
        ApiDegustaPrivate apiRequest;
        int id_ciudad;
        String id_gcm;
        Gson gson;

        PingUserTask(int id_ciudad, String id_gcm){
            this.id_ciudad = id_ciudad;
            this.id_gcm = id_gcm;
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... sUrl) {
            Log.v("ping_user", "true");
            // The API object is created here and read again in onPostExecute, so onPostExecute
            // must not run before this method.
            apiRequest = new ApiDegustaPrivate(getApplicationContext(), id_ciudad, "GivePointUserService");

            String pingParams;
            JSONObject json = null;
            JSONObject result = null;

            // Include the last unlock-discounts timestamp in the ping when one is stored
            if(sessionManager.get_unlock_discounts_ts() > 0){
                ParamsPingUnlockDiscounts paramsPingUnlockDiscounts = new ParamsPingUnlockDiscounts();
                paramsPingUnlockDiscounts.setId_gcm(id_gcm);
                paramsPingUnlockDiscounts.setTimestamp(sessionManager.get_unlock_discounts_ts());
                pingParams = gson.toJson(paramsPingUnlockDiscounts);
            }
            else{
                ParamsPing paramsPing = new ParamsPing(id_gcm);
                pingParams = gson.toJson(paramsPing);
            }

            try {

                // With no GCM id, the ping is sent without a body, whichever params object was
                // built above.
                if(id_gcm != null)
                    result = apiRequest.call_ping(new JSONObject(pingParams));
                else
                    result = apiRequest.call_ping();
                if(result != null)
                    json = result;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json != null ? json.toString() : null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply is handled only for HTTP 200 with a non-empty body; a null or empty body
            // counts as no reply.
            if(apiRequest.getRequest_code() ==200 && result != null && !result.isEmpty()) {
                Log.v("ping_user_r",  result);

                final UserPing userPing = gson.fromJson(result, UserPing.class);
                // The timestamp is saved only for a logged-in user. For example, a reply with
                // timestamp 1500 stores 1500, and the next ping then sends the unlock-discounts
                // params with that value.
                if(userPing != null && userPing.getTimestamp() > 0 && sessionManager.isLoggedIn()){
                    sessionManager.save_unlock_discounts_ts(userPing.getTimestamp());
                }

                if(userPing != null && userPing.getPopup() != null && !userPing.getPopup().isEmpty()) {
                    // The popup broadcast goes out 5000 ms later on the main looper and is limited
                    // to this app's package.
                    handler.postDelayed(new Runnable() {
                                            public void run() {
                                                Intent intent = new Intent("superbase.ACTION_SHOW_POPUP_UNLOCK_DISCOUNT");
                                                intent.putExtra("popup_type", userPing.getPopup());
                                                intent.setPackage(getPackageName());
                                                sendBroadcast(intent);
                                            }
                                        }
                            , 5000);
                }

            }
            // Reached on both the success and the failure branch, so the ping-in-progress flag is
            // cleared after every call that gets this far.
            UtilsDegusta.setExecuting_ping(false);


        }

    }
}
