/*
 * Shows a restaurant's menus as swipeable pages under a tab strip. onCreate reads the restaurant,
 * menu and associated-menu ids from the intent extras, colours the tabs, loads an optional
 * background image and starts MenusTask. The task first looks for the menus in the Reservoir cache
 * under a key built from those ids. If the entry is absent or expired, it deletes the entry and
 * asks the server instead. Back on the main thread it caches fresh results with a two-minute
 * expiry, builds a PagerMenusAdapter, hands it to populate_menu_adapter and finally calls
 * hide_loading.
 */
package com.melbenia.degusta.android.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.PagerMenusAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SlidingTabLayout;
import com.melbenia.degusta.android.model.MenuRestaurant;
import com.melbenia.degusta.android.model.ResultMenusRestaurant;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MenuRestaurantTourActivity extends DegustaBaseActivity {

    /**
     * id_menu picks the tab opened first, and id_associated_menu picks both the cache key and the
     * API overload; 0 means none for either.
     */
    int id_restaurant, id_menu, id_associated_menu;
    String name_rest, background_url;
    ViewPager pagerMenus;
    SlidingTabLayout sliding_tabs;
    ProgressBar loading;
    ImageView iw_restaurant_tour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_restaurant_tour);
        baseCreate(savedInstanceState, "MenuRestaurantTourActivity");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_restaurant = extras.getInt("id_restaurant");
            // Missing extras default to 0 or an empty string. If there are no extras at all, the
            // ints stay 0 and the strings stay null, which the null check before the background
            // load allows for.
            id_menu = extras.getInt("id_menu", 0);
            name_rest = extras.getString("name_rest", "");
            background_url = extras.getString("background_url", "");
            id_associated_menu = extras.getInt("id_associated_menu", 0);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        activeDisplayBack();

        pagerMenus = (ViewPager) findViewById(R.id.viewpagerMenus);
        loading = (ProgressBar) findViewById(R.id.firstTimeLoading);
        sliding_tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        iw_restaurant_tour = (ImageView) findViewById(R.id.iw_restaurant_tour);

        // Every tab gets the same red indicator and a transparent divider, whatever its position.
        sliding_tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(MenuRestaurantTourActivity.this, R.color.rojo);
            }

            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(MenuRestaurantTourActivity.this, android.R.color.transparent);
            }
        });

        if (background_url != null && !background_url.isEmpty()) {
            PicassoCache.getPicassoInstance(this).load(background_url).into(iw_restaurant_tour);
        }

        // The task is given actual_activity, and onPostExecute later casts it back to
        // MenuRestaurantTourActivity.
        new MenusTask(id_restaurant, id_associated_menu, actual_activity).execute("");
    }

    /**
     * Tabs are linked to the pager only when there are at least two menus. The start index is the
     * position of the first menu whose id equals id_menu, otherwise 0. For example, menus with ids
     * [5, 9, 12] and id_menu 9 give index 1, while id_menu 7 keeps index 0.
     */
    public void populate_menu_adapter(ResultMenusRestaurant resp, PagerMenusAdapter adapter) {
        int index = 0;

        pagerMenus.setAdapter(adapter);

        if (resp.getMenus().length > 1) {
            sliding_tabs.setViewPager(pagerMenus);
            sliding_tabs.setOnPageChangeListener(adapter);
        }

        // Set The first open tabs in response
        if (id_menu > 0) {
            int position = 0;

            for (MenuRestaurant mr : resp.getMenus()) {
                if (mr.getId() == id_menu) {
                    index = position;
                    break;
                }

                position++;
            }
        }

        pagerMenus.setCurrentItem(index);
        // Called directly so the adapter also runs its page-selection handling for the starting
        // page; with a single menu no page-change listener is attached at all.
        adapter.onPageSelected(index);
    }

    public void hide_loading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * The static nested class holds the activity only through a WeakReference, so once the
     * activity is collected the work finds null and does nothing.
     */
    static class MenusTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        WeakReference<DegustaBaseActivity> weakActivity;
        Gson gson = new Gson();
        int id_restaurant, id_associated_menu;
        String menuKeyCache;
        boolean cached;

        MenusTask(int id_rest, int id_ass_menu, DegustaBaseActivity activity) {
            id_restaurant = id_rest;
            weakActivity = new WeakReference<>(activity);
            id_associated_menu = id_ass_menu;

            // Restaurant 14 with associated menu 3 gives MENUS_REST_TOUR + "_14_3"; without an
            // associated menu the key is MENUS_REST_TOUR + "_14".
            if (id_associated_menu > 0)
                menuKeyCache = CacheKeys.MENUS_REST_TOUR + "_" + id_restaurant + "_" + id_associated_menu;
            else
                menuKeyCache = CacheKeys.MENUS_REST_TOUR + "_" + id_restaurant;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            DegustaBaseActivity activity = weakActivity.get();
            String resp = null;
            if (activity != null) {
                apiRequest = new ApiDegustaPrivate(activity);

                try {
                    ResultMenusRestaurant caccheObject = Reservoir.get(menuKeyCache, ResultMenusRestaurant.class);

                    // Throwing here sends a missing or expired entry into the catch branch, which
                    // fetches from the server. Any exception raised by Reservoir.get lands there
                    // as well.
                    if (caccheObject == null || CacheKeys.is_expire(caccheObject.getExpire_time())) {
                        // Delete the item
                        Reservoir.delete(menuKeyCache);
                        throw new Exception();
                    }

                    // Cache Object is fine, Parse to String Object
                    resp = gson.toJson(caccheObject);
                    cached = true;

                } catch (Exception e) {
                    JSONObject respObject;
                    if (id_associated_menu > 0)
                        respObject = apiRequest.get_menus_restaurant_tour(id_restaurant, id_associated_menu);
                    else
                        respObject = apiRequest.get_menus_restaurant_tour(id_restaurant);

                    // A null server response leaves resp null.
                    if (respObject != null)
                        resp = respObject.toString();
                }
            }

            return resp;
        }


        @Override
        protected void onPostExecute(String resp) {
            Activity activity = weakActivity.get();
            if (activity != null) {
                if (resp != null)
                    Log.v("resp_menus", resp);

                // A cached result is accepted without checking the request code; a server result
                // needs status 200.
                if (apiRequest.getRequest_code() == 200 || cached) {
                    ResultMenusRestaurant respObject = gson.fromJson(resp, ResultMenusRestaurant.class);

                    // Only a server result that actually contains a menus array is written back to
                    // the cache.
                    if (respObject != null && respObject.getMenus() != null && !cached) {
                        // Save on Cache Manager
                        try {
                            // Only data fresh from the server is saved, with a two-minute expiry;
                            // data from the cache keeps its original expiry.
                            respObject.setExpire_time(CacheKeys.get_expire_time(
                                    CacheKeys.TWO_MINUTES));
                            Reservoir.put(menuKeyCache, respObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The adapter is built only when there is at least one menu; otherwise the
                    // pager stays empty, but the spinner is still hidden afterwards.
                    if (respObject != null && respObject.getMenus() != null
                        && respObject.getMenus().length > 0) {
                        PagerMenusAdapter adapter = new PagerMenusAdapter(activity, respObject,
                                activity.getWindow().getDecorView().getRootView(), true);
                        ((MenuRestaurantTourActivity)activity).populate_menu_adapter(respObject, adapter);
                    }
                }

                ((MenuRestaurantTourActivity)activity).hide_loading();
            }
        }
    }
}
