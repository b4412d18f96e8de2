/*
 * Logs a user's session out on the server. onHandleIntent reads a city id and a session id, and
 * only when the session id is non-empty and the city id is positive does it start LogoutUserTask
 * on AsyncTask's thread pool and block on get() until the task's result is ready. The task calls
 * the logout API with the session id and returns the reply as text, and onPostExecute logs it on a
 * 200 reply.
 */
package com.melbenia.degusta.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;

import org.json.JSONObject;

public class LogoutUserService extends IntentService {

    public static final String ID_CIUDAD = "id_ciudad";
    public static final String ID_SESSION = "id_session";


    public LogoutUserService() {
        super("LogoutUserService");
    }


    @Override
    protected void onHandleIntent(Intent workIntent) {

        int id_ciudad = workIntent.getIntExtra(ID_CIUDAD, 0);
        String id_session = workIntent.getStringExtra(ID_SESSION);

        // Both values are required; a missing session id or a city id of 0 sends nothing.
        if(id_session != null && !id_session.isEmpty() && id_ciudad > 0) {

            LogoutUserTask logoutUserTask = new LogoutUserTask(id_ciudad, id_session);
            // Runs on the shared thread pool, and the service waits for it to finish.
            try {
                // get() blocks this worker thread, so the service does not finish before the
                // request has completed.
                logoutUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "").get();
            } catch (Exception e) {
                // An interrupt or an exception from the task is only logged, and the service then
                // returns normally.
                Log.v("logout_user", "interrupted", e);
            }


        }

    }



    public class LogoutUserTask extends AsyncTask<String, Integer, String> {
        /**
         * Set in doInBackground and read in onPostExecute.
         */
        ApiDegustaPrivate apiRequest;
        int id_ciudad;
        String id_session;

        LogoutUserTask(int id_ciudad, String id_session){
            this.id_ciudad = id_ciudad;
            this.id_session = id_session;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            Log.v("logout_user", "true");
            apiRequest = new ApiDegustaPrivate(getApplicationContext(), id_ciudad, "LogoutUserService");
            JSONObject json;
            // A null reply flows through as a null result, which onPostExecute ignores.
            JSONObject result = apiRequest.call_logout(id_session);
            json = result != null ? result : null;
            return json != null ? json.toString() : null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing but logging happens on success; failures produce no output.
            if(apiRequest.getRequest_code() ==200 && result != null && !result.isEmpty()) {
                Log.v("logout_user_r",  result);
            }
        }

    }

}
