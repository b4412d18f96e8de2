/*
 * Fetches super-promo data for a restaurant, saves it in session preferences and, on a restaurant
 * screen, shows or hides its banner. The first constructor serves a restaurant screen: views are
 * bound from the root view and the banner is updated. The second takes a reservation date instead,
 * requests the promo for that date and only saves the result. A null reservation_date is what
 * selects screen mode in every step.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.SuperPromo;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class RestaurantSuperPromoTask extends DgAsyncRX {
    int id_restaurant;

    Gson gson;
    DegustaBaseActivity activity;

    View main_view;
    ConstraintLayout holder_super_promo;
    RelativeLayout rl_super_promo;
    ImageView iw_super_promo;

    String reservation_date;

    Restaurant restaurant;

    public RestaurantSuperPromoTask(int id_restaurant, RestaurantActivity activity, View root_view, Restaurant restaurant) {
        this.gson = new Gson();

        this.id_restaurant = id_restaurant;
        this.main_view = root_view;
        this.activity = activity;
        this.restaurant = restaurant;
    }

    /**
     * Leaves main_view and restaurant null, so onPreExecute binds no views and onPostExecute skips
     * the banner.
     */
    public RestaurantSuperPromoTask(int id_restaurant, DegustaBaseActivity activity, String reservation_date) {
        this.gson = new Gson();

        this.id_restaurant = id_restaurant;
        this.activity = activity;
        this.reservation_date = reservation_date;
    }

    @Override
    protected void onPreExecute() {
        if (activity != null) {
            if (reservation_date == null) {
                if (main_view != null) {
                    holder_super_promo = main_view.findViewById(R.id.holder_super_promo);
                    rl_super_promo = main_view.findViewById(R.id.rl_super_promo);
                    iw_super_promo = main_view.findViewById(R.id.iw_super_promo);
                }
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if (activity != null) {
            apiRequest = new ApiDegustaPrivate(activity);
            apiRequest.setRx_java(true);
            apiRequest.setDont_show_errors(true);

            JSONObject json_result;
            // Without a date the restaurant-only request is used; with one, the date is sent too.
            if (reservation_date == null)
                json_result = apiRequest.get_superpromo(id_restaurant);
            else
                json_result = apiRequest.get_superpromo(id_restaurant, reservation_date);


            if (json_result != null) {
                return json_result.toString();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result_json) {
        if (activity == null)
            return;

        if (apiRequest.getRequest_code() == HttpURLConnection.HTTP_OK) {
            if (result_json != null) {
                SuperPromo result_obj = gson.fromJson(result_json, SuperPromo.class);

                // Saved for every 200 response with a body, in both modes and before any view
                // work, so missing views never stop the data from being stored.
                new SessionCommonPref(activity).save_super_promo_data(result_obj);

                if ((holder_super_promo != null) && (rl_super_promo != null) && (iw_super_promo != null) && (reservation_date == null)) {
                    // Affiliated restaurants get the banner; for any other the holder is hidden.
                    if (result_obj.isIs_affiliated()) {
                        holder_super_promo.setVisibility(View.VISIBLE);

                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rl_super_promo.getLayoutParams();
                        // The container takes the server's value as its ConstraintLayout dimension
                        // ratio, so the image frame has the banner's shape before Picasso loads
                        // the image into it.
                        params.dimensionRatio = result_obj.getBanner_ap();
                        rl_super_promo.setLayoutParams(params);

                        PicassoCache.getPicassoInstance(activity).load(result_obj.getBanner()).into(iw_super_promo);
                    } else {
                        holder_super_promo.setVisibility(View.GONE);
                    }
                }

                Log.v("super_promo", result_json);
            }
        }
    }
}
