/*
 * Loads the collections that include one restaurant and shows them as a horizontal list inside a
 * given view. As a DgAsyncRX, onPreExecute looks up the section's views on the calling thread,
 * doInBackground fetches the lists on a worker thread, and onPostExecute fills or hides the
 * section on the main thread. The activity is held only weakly, so each step checks it first. The
 * apiRequest set in the background step supplies the response code read afterwards.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.adapter.ColeccionesAppearAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.model.ResultList;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AppearInCollectionsTask extends DgAsyncRX {
    LinearLayout holder_in_collections;
    CardLoading loadingCollections;
    RecyclerView recyclerViewCollections;
    Gson gson = new Gson();
    private int id_restaurant;
    View main_view;
    private WeakReference<RestaurantActivity> weakActivity;

    public AppearInCollectionsTask(int id_restaurant, RestaurantActivity restaurantActivity, View main_view) {
        this.id_restaurant = id_restaurant;
        this.main_view = main_view;
        this.weakActivity = new WeakReference<>(restaurantActivity);
    }

    @Override
    protected void onPreExecute() {
        // Views are looked up only while the activity is alive; otherwise the fields stay null and
        // onPostExecute does nothing.
        if (this.weakActivity.get() != null) {
            this.holder_in_collections = (LinearLayout) this.main_view.findViewById(R.id.holder_in_collections);
            this.loadingCollections = (CardLoading) this.main_view.findViewById(R.id.loadingCollections);
            this.recyclerViewCollections = (RecyclerView) this.main_view.findViewById(R.id.recyclerViewCollections);
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        RestaurantActivity a = this.weakActivity.get();
        if (a != null) {
            // Stored in the inherited field so that cancel can abort the call and onPostExecute
            // can read its response code.
            this.apiRequest = new ApiDegustaPrivate(a);
            this.apiRequest.setRx_java(true);
            JSONObject response = this.apiRequest.get_listas_appear(this.id_restaurant);
            if (response != null) {
                return response.toString();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String json) {
        RestaurantActivity a = this.weakActivity.get();
        if (a != null && this.holder_in_collections != null && this.loadingCollections != null && this.recyclerViewCollections != null) {
            this.loadingCollections.setVisibility(View.GONE);
            // Any failure hides the whole section, and the loader was already hidden above, so
            // nothing of the section stays on screen.
            if (this.apiRequest.getRequest_code() != 200 || json == null) {
                this.holder_in_collections.setVisibility(View.GONE);
                return;
            }
            ResultList response = this.gson.fromJson(json, ResultList.class);
            // A parsed response with no lists, or with a zero-length array, is treated like a
            // failure and hides the section.
            if (response.getLists() == null || response.getLists().length <= 0) {
                this.holder_in_collections.setVisibility(View.GONE);
                return;
            }
            // Horizontal, and the layout is not reversed.
            this.recyclerViewCollections.setLayoutManager(new LinearLayoutManager(a, LinearLayoutManager.HORIZONTAL, false));
            this.recyclerViewCollections.setAdapter(new ColeccionesAppearAdapter(a, response.getLists()));
            this.recyclerViewCollections.setVisibility(View.VISIBLE);
        }
    }
}
