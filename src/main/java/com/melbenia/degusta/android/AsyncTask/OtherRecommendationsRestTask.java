/*
 * Requests recommendations of other restaurants for one restaurant and shows them in a horizontal
 * RecyclerView inside main_view. onPreExecute looks up the section, loading card and list.
 * doInBackground calls the API with the fixed arguments "mobile" and "ANDROID" and fills the
 * inherited apiRequest. Once the views exist, onPostExecute hides the loading card and then either
 * fills and shows the list or hides the section, depending on status code and result count.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.adapter.RestRecommendationsAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.model.ResultRecommendations;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OtherRecommendationsRestTask extends DgAsyncRX {

    private int id_restaurant;
    Gson gson = new Gson();
    private WeakReference<RestaurantActivity> weakActivity;
    /**
     * The layout that must contain the recommendation views; they are looked up in it only in
     * onPreExecute, not in the constructor.
     */
    View main_view;

    View holder_other_recommendations;
    CardLoading loading_recommendations;
    RecyclerView recyclerViewRecomendaciones;


public OtherRecommendationsRestTask (int id_restaurant, RestaurantActivity activity,View main_view ) {
    this.id_restaurant = id_restaurant;
    this.main_view = main_view;
    this.weakActivity = new WeakReference<>(activity);

    }


    @Override
    protected void onPreExecute() {
        RestaurantActivity activity = weakActivity.get();
        if (activity != null) {

            // These lookups are skipped when the activity is gone. If any of the three views is
            // null, onPostExecute does nothing, and the loading card stays as it was.
            holder_other_recommendations = main_view.findViewById(R.id.holder_other_recommendations);
            loading_recommendations = (CardLoading) main_view.findViewById(R.id.loading_recommendations);
            recyclerViewRecomendaciones = (RecyclerView) main_view.findViewById(R.id.recyclerViewRecomendaciones);

        }

    }

    @Override
    protected String doInBackground(String... strings) {

        RestaurantActivity activity = weakActivity.get();
        if (activity != null) {
            // apiRequest is the inherited field; onPostExecute reads its status code.
            apiRequest = new ApiDegustaPrivate(activity);
            apiRequest.setRx_java(true);

            JSONObject json = apiRequest.get_restaurant_recommendations(id_restaurant, "mobile", "ANDROID");
            if (json != null) return json.toString();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        RestaurantActivity mActivity = weakActivity.get();
        if (mActivity != null && holder_other_recommendations != null && loading_recommendations != null && recyclerViewRecomendaciones != null) {

            // Hidden before the status is checked, so the loading card also disappears when the
            // request fails.
            loading_recommendations.setVisibility(View.GONE);
            if (apiRequest.getRequest_code() == 200 && result != null) {
                Log.v("recommendations", result);
                final ResultRecommendations recommendations = gson.fromJson(result, ResultRecommendations.class);
                if (recommendations.getResults() != null && recommendations.getResults().length > 0) {
                    // Each run builds a new horizontal layout manager and adapter, replacing
                    // whatever the list showed before.
                    LinearLayoutManager laManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
                    recyclerViewRecomendaciones.setLayoutManager(laManager);
                    RestRecommendationsAdapter recommendationsAdapter = new RestRecommendationsAdapter(mActivity, recommendations.getResults());
                    recyclerViewRecomendaciones.setAdapter(recommendationsAdapter);
                    // The success path shows both the list and its section, while the failure
                    // paths below hide only the section.
                    recyclerViewRecomendaciones.setVisibility(View.VISIBLE);
                    holder_other_recommendations.setVisibility(View.VISIBLE);
                } else {
                    // A 200 reply with a null or empty results array hides the section, just like
                    // a failed request does.
                    holder_other_recommendations.setVisibility(View.GONE);
                }
            } else {
                holder_other_recommendations.setVisibility(View.GONE);
            }

        }
    }

}
