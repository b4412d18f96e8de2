/*
 * Fetches a restaurant's health measures and renders each one as an inflated tag inside a
 * container in main_view, hiding the whole section when the request fails or returns no measures.
 * onPreExecute looks up the views and the inflater on the main thread. doInBackground fills the
 * inherited apiRequest. onPostExecute reads its status code and builds the tags. A measure with id
 * 0 becomes clickable and opens the restaurant's first menu when the reply carries menu ids.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.MenuRestaurantActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.model.RestHealthMeasures;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class HealthMeasuresTask extends DgAsyncRX {


    private int id_restaurant;

    Gson gson = new Gson();
    private WeakReference<RestaurantActivity> weakActivity;
    /**
     * Taken from the activity in onPreExecute, in the same block that sets the two views, so it is
     * non-null whenever those views are.
     */
    LayoutInflater inflater;

    View holder_health_measures;
    LinearLayout ll_health_measures;
    View main_view;

    public HealthMeasuresTask (int id_restaurant, RestaurantActivity activity,View main_view ) {

        this.id_restaurant = id_restaurant;
        this.main_view = main_view;
        this.weakActivity = new WeakReference<>(activity);

    }


    @Override
    protected void onPreExecute() {
        RestaurantActivity activity = weakActivity.get();
        if (activity != null) {
            inflater = activity.getLayoutInflater();
            // These lookups happen only if the activity is alive. When they are skipped or a view
            // is missing, onPostExecute's null checks leave the section untouched.
            holder_health_measures = main_view.findViewById(R.id.holder_health_measures);
            ll_health_measures = (LinearLayout) main_view.findViewById(R.id.ll_health_measures);

        }

    }

    @Override
    protected String doInBackground(String... strings) {

        RestaurantActivity activity = weakActivity.get();
        if (activity != null) {
            // apiRequest is the field inherited from DgAsyncRX; onPostExecute reads its status
            // code.
            apiRequest = new ApiDegustaPrivate(activity);
            apiRequest.setRx_java(true);

            JSONObject json = apiRequest.get_health_measures(id_restaurant);
            if (json != null) return json.toString();
        }


        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        RestaurantActivity mActivity = weakActivity.get();
        // Non-null views here imply that onPreExecute ran with a live activity, which also
        // guarantees the inflater used below.
        if (mActivity != null && holder_health_measures != null && ll_health_measures != null) {

            if (apiRequest.getRequest_code() == 200 && result != null) {
                Log.v("health", result);
                final RestHealthMeasures healthMeasures = gson.fromJson(result, RestHealthMeasures.class);
                if (healthMeasures.getHealth_measures() != null && healthMeasures.getHealth_measures().length > 0) {
                    // Clears tags from an earlier run, so running the task again does not
                    // duplicate them.
                    ll_health_measures.removeAllViews();
                    for (final RestHealthMeasures.HealthMeasure measure : healthMeasures.getHealth_measures()) {
                        // Passing the parent with attachToRoot false applies its layout params
                        // without attaching; the tag is added explicitly afterwards.
                        final TextView tag = (TextView) inflater.inflate(R.layout.layout_tag_health_measure, ll_health_measures, false);
                        tag.setText(measure.getTitle());
                        // Only the measure with id 0 gets a click listener, and only when at least
                        // one menu id exists. For example, id_menu [14, 20] opens menu 14.
                        if (measure.getId() == 0 && healthMeasures.getId_menu() != null && healthMeasures.getId_menu().length > 0) {
                            tag.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent intent = new Intent(mActivity, MenuRestaurantActivity.class);
                                    intent.putExtra("id_restaurant", id_restaurant);
                                    intent.putExtra("id_menu", healthMeasures.getId_menu()[0]);
                                    mActivity.startActivity(intent);

                                }
                            });
                        }

                        ll_health_measures.addView(tag);

                    }
                    // The section is shown only after at least one tag was added; an empty or null
                    // list hides it instead.
                    holder_health_measures.setVisibility(View.VISIBLE);
                }else{
                    holder_health_measures.setVisibility(View.GONE);
                }
            }else {
                // A non-200 status or a null body also hides the section.
                holder_health_measures.setVisibility(View.GONE);
            }

        }


    }



}
