/*
 * Loads a first page of experiences for one restaurant and shows them as a vertical list on a
 * restaurant screen. The constructor fixes the search paging, onPreExecute finds the list and
 * loading views inside the given root view and sets up the layout manager, doInBackground sends
 * the search as JSON, and onPostExecute hides the loading card and fills the list. The list is
 * made visible only when results come back, so a failure or an empty result leaves it as the
 * layout had it.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.adapter.ExperiencesRestAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchExperiences;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultSearchExperiences;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class RestaurantExperiencesTask extends DgAsyncRX {
    int id_restaurant;

    Gson gson;
    RecyclerView recyclerViewExperiences;
    LinearLayout ll_experiences;
    CardLoading loading_experiences;
    Restaurant restaurant;

    DegustaBaseActivity activity;

    View main_view;

    ParamsSearchExperiences paramsSearch;

    public RestaurantExperiencesTask(int id_restaurant, RestaurantActivity activity, View root_view, Restaurant restaurant) {
        this.gson = new Gson();

        this.id_restaurant = id_restaurant;
        this.main_view = root_view;
        this.activity = activity;
        this.restaurant = restaurant;

        // Offset 0 and limit 5, so at most five experiences are requested and this task never
        // fetches a later page.
        paramsSearch = new ParamsSearchExperiences();
        paramsSearch.setOffset(0);
        paramsSearch.setLimit(5);
        paramsSearch.setId_restaurant(id_restaurant);
    }

    @Override
    protected void onPreExecute() {
        if ((activity != null) && (main_view != null)) {
            ll_experiences = main_view.findViewById(R.id.ll_experiences);
            loading_experiences = main_view.findViewById(R.id.loading_experiences);
            recyclerViewExperiences = main_view.findViewById(R.id.recyclerViewExperiences);

            LinearLayoutManager linear_layout_manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerViewExperiences.setLayoutManager(linear_layout_manager);
            // Nested scrolling is off so the list scrolls with its parent screen instead of on its
            // own.
            recyclerViewExperiences.setNestedScrollingEnabled(false);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if (activity != null) {
            apiRequest = new ApiDegustaPrivate(activity);
            apiRequest.setRx_java(true);

            apiRequest.setDont_show_errors(true);

            // The params object goes through Gson and then into an org.json JSONObject for the API
            // call; a JSONException at that step is printed and the task returns null.
            String json_params = gson.toJson(paramsSearch);

            try {
                JSONObject json_result = apiRequest.search_experiences(new JSONObject(json_params));
                if (json_result != null) {
                    return json_result.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result_json) {
        // Hidden first, so the loading card goes away whether or not results arrive.
        loading_experiences.setVisibility(View.GONE);

        // activity is tested before apiRequest because apiRequest is only created in
        // doInBackground when activity is non-null.
        if ((activity != null) && (apiRequest.getRequest_code() == HttpURLConnection.HTTP_OK) && (result_json != null)) {
            Log.v("experiences", result_json);

            ResultSearchExperiences search_result = gson.fromJson(result_json, ResultSearchExperiences.class);

            // An adapter is set only when there is at least one result; an empty array leaves the
            // list untouched.
            if ((search_result.getResults() != null) && (search_result.getResults().length > 0)) {
                ExperiencesRestAdapter adapter = new ExperiencesRestAdapter(activity, search_result.getResults());
                recyclerViewExperiences.setAdapter(adapter);
                recyclerViewExperiences.setVisibility(View.VISIBLE);

            }
        }
    }
}
