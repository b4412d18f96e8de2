/*
 * Sends one favorite action for a restaurant to the private API on a background thread. When the
 * server answers with status 200 and the activity still exists, it hands the same parameters back
 * to the activity's favoriteCallback. The constructor packs the action, param and restaurant id
 * into a ParamsFavorite, which Gson turns into the JSON body. apiRequest is created in
 * doInBackground and read afterwards in onPostExecute and onCancelled.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFavorite;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteTask extends AsyncTask<String, Integer, String> {

    Gson gson = new Gson();
    /**
     * Each callback re-reads this reference and skips its work when the activity has been
     * collected, so the running task does not keep the activity alive.
     */
    WeakReference<DegustaBaseActivity> weakActivity;
    ParamsFavorite paramsFavorite;
    /**
     * Stays null until doInBackground runs with a live activity; it is shared with onPostExecute
     * for the status code and with onCancelled for aborting.
     */
    ApiDegustaPrivate apiRequest;

    public FavoriteTask(DegustaBaseActivity activity, int id_restaurant, String action, String param) {
        paramsFavorite = new ParamsFavorite();
        paramsFavorite.setAction(action);
        paramsFavorite.setParam(param);
        paramsFavorite.setId_restaurant(id_restaurant);
        weakActivity= new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        DegustaBaseActivity mActivity = weakActivity.get();

        if(mActivity != null){
            try {
                apiRequest = new ApiDegustaPrivate(mActivity);
                // The parameters go through a Gson string and are then parsed into a JSONObject. A
                // JSONException is printed and leaves result null.
                JSONObject json = apiRequest.call_favorites(new JSONObject(gson.toJson(paramsFavorite)));
                if(json != null) {
                    result = json.toString();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        DegustaBaseActivity mActivity = weakActivity.get();
        // The callback needs a live activity, a non-null body and status 200. With the activity
        // gone, a body is still logged but nothing else happens.
        if (mActivity != null && result != null) {
            Log.v("set_favorite", result);
            if (apiRequest.getRequest_code() == 200) {

                mActivity.favoriteCallback(paramsFavorite);
            }


        }else if(result != null){
            Log.v("set_favorite", result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // apiRequest is null when the task is cancelled before doInBackground built it, and then
        // there is nothing to abort.
        if(apiRequest != null) {
            // abort runs on a new thread, so the main thread that delivers onCancelled does not
            // block on it; any exception from abort is printed.
            new Thread(new Runnable() {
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
