/*
 * Refreshes the logged-in user's data for a city and then stores the Firebase push token.
 * onHandleIntent requires a logged-in user and a positive city id, then runs GetUserDataTask's two
 * steps in order on the service's worker thread. doInBackground fetches the current user as JSON.
 * On HTTP 200 with a non-empty body, onPostExecute saves the user data, records the update time,
 * identifies the user with the city session and asks Firebase for the token. When the token
 * arrives, it is saved and announced with an in-app broadcast.
 */
package com.melbenia.degusta.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public class UpdateUserDataService extends IntentService {

    SessionManager sessionManager;
    SessionCommonPref sessionCommonPref;
    /**
     * Intent extra key for the city id. A missing value reads as 0, and then nothing is fetched.
     */
    public final static String ID_CIUDAD = "id_ciudad";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    public UpdateUserDataService() {
        super("UpdateUserDataService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            sessionManager = new SessionManager(getApplicationContext());
            sessionCommonPref = new SessionCommonPref(getApplicationContext());

            int id_ciudad = intent.getIntExtra(ID_CIUDAD, 0);

            if (sessionManager.isLoggedIn() && id_ciudad > 0) {
                GetUserDataTask task = new GetUserDataTask(id_ciudad, sessionManager.getUserInstance().getUser_data().getId_user_local());
                // Calling the two steps directly instead of execute() keeps the request on this
                // worker thread, so the reply is handled before onHandleIntent returns.
                task.onPostExecute(task.doInBackground(""));
            }
        }


    }


    /**
     * Its fields carry the city, the user and the API object from the fetch step to the result
     * step.
     */
    public class GetUserDataTask extends AsyncTask<String,Integer,String> {

        int id_ciudad;
        int id_user_local;

        ApiDegustaPrivate apiRequest;


        GetUserDataTask(int id_ciudad, int id_user_local) {
            this.id_ciudad = id_ciudad;
            this.id_user_local = id_user_local;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            Log.i("UpdateUserData", "true" );

            apiRequest = new ApiDegustaPrivate(getApplicationContext(), id_ciudad, "UpdateUserDataService");
            JSONObject user_datos = apiRequest.get_current_user_data();

            String res = null;
            if (user_datos != null) {
                res = user_datos.toString();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String user_data) {

            // apiRequest is created in doInBackground, so this step depends on that one having run
            // first. A non-200 code or an empty body leaves the stored user data unchanged.
            if (apiRequest.getRequest_code() ==200 && user_data != null && !user_data.isEmpty()) {
                Log.i("user_dara", user_data);

                sessionManager.updateUserData(user_data);
                sessionCommonPref.set_last_update_user( UtilsDegusta.get_actual_timestamp() );

                SessionCiudad ciudad = new SessionCiudad(getApplicationContext());
                // A fresh city session is read here so that identify sees the city stored in
                // preferences.
                sessionManager.identify(user_data, getApplicationContext(), ciudad);

                if (sessionManager != null && sessionManager.isLoggedIn() && sessionManager.getUserInstance() != null) {
                    DegustaApplication app = (DegustaApplication) getApplication();
                    // The listener runs later, possibly after onHandleIntent has returned.
                    // isComplete is also true for a failed task, and then getResult throws, which
                    // the catch absorbs, so no token is saved or broadcast.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (task.isComplete()) {
                                try {
                                    String token = task.getResult();
                                    Log.v("token_fcm", token);
                                    sessionCommonPref.create_fcm_id(token);
                                    // Sent only within this package after the token is stored in
                                    // shared preferences.
                                    Intent intent = new Intent("superbase.ACTION_FCM_ID");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }


        }
    }


}
