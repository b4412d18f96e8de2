/*
 * Sends a like for one dish. When the server replies 200 with a positive like count, it writes
 * that count into the dish at position in the adapter's data, refreshes the list and drops the
 * cached dish list for the restaurant. The activity is held weakly, while the adapter and position
 * are held directly and must still refer to the same dish when the reply arrives.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.adapter.PlatoRecomendadosAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.model.DishesRestaurant;
import com.melbenia.degusta.android.model.LikeDish;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LikePlatoTask extends AsyncTask<String, Integer, String> {
    ApiDegustaPrivate apiRequest;
    Gson gson = new Gson();
    WeakReference<DegustaBaseActivity> weakActivity;
    /**
     * Sent to the API; the dish to update locally is found by position, not by this id.
     */
    int id_dish;
    PlatoRecomendadosAdapter adapter;
    /**
     * The index into the adapter's dish array, fixed at construction; it must be within that
     * array's bounds when the reply is applied.
     */
    int position;

    int id_restaurant;

    public LikePlatoTask(int id_dish, DegustaBaseActivity activity, PlatoRecomendadosAdapter adapter, int position, int id_restaurant){
        this.id_dish = id_dish;
        this.adapter = adapter;
        this.position = position;
        this.id_restaurant = id_restaurant;
        this.weakActivity = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        DegustaBaseActivity activity = weakActivity.get();
        if(activity != null){
             apiRequest = new ApiDegustaPrivate(activity);
            JSONObject json = apiRequest.like_dish(id_dish);
            if(json != null ){
                return json.toString();
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        Activity mActivity = weakActivity.get();
        // Nothing happens without a live activity and a body; a non-200 body is only logged.
        if (mActivity != null && result != null) {
            Log.v("resp_like", result );
            if(apiRequest.getRequest_code() == 200){
                LikeDish dish = gson.fromJson(result, LikeDish.class);
                // A null parse, or a reply with zero or fewer likes, leaves both the list and the
                // cache unchanged.
                if(dish != null && dish.getLikes() > 0){
                    DishesRestaurant dataDishes;
                    dataDishes = adapter.getDataDishes();
                    DishesRestaurant.Dish[] dishes = dataDishes.getDishes();
                    // The adapter's array is changed in place and then set back, so the adapter
                    // sees the new count before notifyDataSetChanged redraws.
                    dishes[position].setLikes(dish.getLikes());
                    dataDishes.setDishes(dishes);
                    adapter.updateDataDishes(dataDishes);
                    adapter.notifyDataSetChanged();
                    // Invalidate the cached dish list of this restaurant.
                    String key = CacheKeys.DISHES_REST + "_" + id_restaurant;
                    try {
                        Reservoir.delete(key);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
