/*
 * Reports an action the user took on a notification to the server in the background and logs the
 * reply. The constructor keeps the notification id, action, target and city id; doInBackground
 * builds the request body from them and sends it, and onPostExecute only logs. Cancelling the task
 * aborts the request in flight.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSetNotification;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNotificationTask extends AsyncTask<String, Integer, String> {
    ApiDegustaPrivate apiRequest;
    int id_notification, id_ciudad;
    String action_on_object, action;

    Gson gson;
    Context _context;

    public SetNotificationTask(int id_notification, String action, String action_on_object, Context context, int id_ciudad) {
        this.gson = new Gson();
        this.id_notification = id_notification;
        this.action = action;
        this.action_on_object = action_on_object;
        this._context = context;
        this.id_ciudad = id_ciudad;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        if (_context != null) {
            // Stored in a field so onCancelled can reach it; it stays null if the task is
            // cancelled before this runs, and onCancelled then skips the abort.
            apiRequest = new ApiDegustaPrivate(_context, id_ciudad, "SetNotificationTask");
            apiRequest.setDont_show_errors(true);

            ParamsSetNotification params_object = new ParamsSetNotification();
            params_object.setId_notification(id_notification);
            params_object.setAction(action);
            params_object.setAction_on_object(action_on_object);
            JSONObject json_params = null;

            try {
                // Serialized by Gson then parsed; if parsing throws, json_params stays null and
                // that null is still passed to set_notification.
                json_params = new JSONObject(gson.toJson(params_object));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject resp_json = apiRequest.set_notification(json_params);
            if (resp_json != null)
                return resp_json.toString();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String json_result) {
        if (json_result != null) {
            Log.v("resp_set_notification", json_result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (apiRequest != null) {
            // onCancelled is called on the main thread, so abort runs on a new thread; any
            // exception it throws is only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.v("cancel", "true");
                        apiRequest.abort();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
