/*
 * Sends one dish recommendation for a restaurant to ApiDegustaPrivate.recommended_dish while a
 * loading dialog is shown. On an HTTP 200 it shows the message from the response.
 * PlatosRecomendadosTask starts it after saving the dish locally. The restaurant id and dish name
 * are fixed in the constructor, and the execute arguments are not read.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;

import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsRecommendedDish;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RecommendedDish;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedDishTask extends AsyncTask<String, Integer, String> {

    /**
     * Held weakly so the request does not keep the activity alive.
     */
    WeakReference<DegustaBaseActivity> weakActivity;
    Gson gson = new Gson();
    int id_restaurant;
    /**
     * Created in doInBackground and read in onPostExecute for the request code of the same call.
     */
    ApiDegustaPrivate apiRequest;
    String name_dish;

    public RecommendedDishTask(int id_restaurant,String name_dish,DegustaBaseActivity activity) {
        this.id_restaurant = id_restaurant;
        this.name_dish=name_dish;
        this.weakActivity = new WeakReference(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DegustaBaseActivity activity = weakActivity.get();
        if (activity!=null){
            // The dialog is shown only when the activity is still alive, but onPostExecute hides
            // it in every case.
            UtilsDegusta.show_loading_dialog(activity,"Cargando");
        }
    }

    @Override
    protected String doInBackground(String... params) {
        DegustaBaseActivity activity = weakActivity.get();
        apiRequest = new ApiDegustaPrivate(activity);
        String result = null;
        ParamsRecommendedDish paramsRecommendedDish = new ParamsRecommendedDish();
        paramsRecommendedDish.setId_restaurant(id_restaurant);
        paramsRecommendedDish.setName(name_dish);
        // The parameters are serialised with Gson and parsed back into a JSONObject for the API
        // call. A JSONException is only logged, and result stays null.
        String param=gson.toJson(paramsRecommendedDish);
        try {
            JSONObject responseJson = apiRequest.recommended_dish(new JSONObject(param));
            if(responseJson!=null){
                result = responseJson.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String json) {
        Activity activity = weakActivity.get();
        UtilsDegusta.hide_loading_dialog();
        // Only a 200 response is decoded. Any other code ends here with the dialog hidden and no
        // message shown.
        if (apiRequest.getRequest_code()==200){
            RecommendedDish recommendedDish=gson.fromJson(json,RecommendedDish.class);
            if (recommendedDish!=null) {
                // Shows the message text from the response body.
                UtilsDegusta.show_accept_msg(activity, recommendedDish.getMessage());
            }
        }
    }
}
