/*
 * Builds a home-screen section that shows a vertical list of restaurants found by a search. The
 * search filters come from the section's data string, which Gson parses as JSON into
 * ParamsSearchFilters. init_populate fills the title and optional coloured tag, starts an
 * RXOpenVertical fetch when a city session exists, and adds the section only when the filters
 * parsed to a non-null object. RXOpenVertical sends the filters to call_search on an io thread,
 * stamps cache expiry times, and on the main thread installs an AdapterOpenVertical and hides the
 * loading card; a non-200 response removes the section. refresh forces the search type to
 * "restaurants" and reruns the same filters, and both entry points return an absolute expiry time.
 */
package com.melbenia.degusta.android.customviews;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.adapter.AdapterOpenVertical;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultSearch;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class HomeSectionOpenCollectionVertical {

    DegustaBaseActivity mActivity;
    LayoutInflater inflater;
    LinearLayout container;
    View layout_open_vertical;
    RecyclerView recyclerViewList;
    HomeSection homeSection;
    TextView tw_section_title;
    CardLoading loading_list;
    BuscarHomeFragment2 fragment;
    TextView tw_ver_todos;
    TextView tw_tag;
    LinearLayout section_title_holder;
    /**
     * Parsed once in init_populate and reused by refresh; it stays null when the section data is
     * empty, which keeps the section out of the container.
     */
    ParamsSearchFilters paramsSearch = null;

    public HomeSectionOpenCollectionVertical(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity,
                                             BuscarHomeFragment2 fragment, HomeSection homeSection) {
        this.inflater = inflater;
        this.container = container;
        this.mActivity = mActivity;
        this.fragment = fragment;
        this.homeSection = homeSection;
    }

    public HomeSection getHomeSection() {
        return this.homeSection;
    }


    /**
     * Builds and attaches the section and returns get_expire_in(), which is 0 when the section has
     * no expiry. The layout is inflated with attachToRoot false and only shows after the explicit
     * addView.
     */
    public long init_populate()
    {
        layout_open_vertical = inflater.inflate(R.layout.home_section_open_collection_vertical, container, false);
        loading_list = (CardLoading) layout_open_vertical.findViewById(R.id.loading_list);
        recyclerViewList = (RecyclerView) layout_open_vertical.findViewById(R.id.recyclerViewList);
        tw_section_title = (TextView) layout_open_vertical.findViewById(R.id.tw_section_title);
        tw_tag = (TextView) layout_open_vertical.findViewById(R.id.tw_tag);
        section_title_holder = (LinearLayout) layout_open_vertical.findViewById(R.id.section_title_holder);
        tw_ver_todos = (TextView) layout_open_vertical.findViewById(R.id.tw_ver_todos);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerViewList.setLayoutManager(layoutManager);
        // With nested scrolling off, the list's scroll gestures are not passed to a
        // nested-scrolling parent as nested scroll events.
        recyclerViewList.setNestedScrollingEnabled(false);

        tw_section_title.setText(homeSection.getSection_title());

        // The tag shows only for non-empty text; the colour is hex digits without "#", so "00AA55"
        // becomes "#00AA55", and a value Color.parseColor cannot read throws
        // IllegalArgumentException.
        if (!homeSection.getTag().isEmpty()) {
            tw_tag.setText(homeSection.getTag());
            if (!homeSection.getTag_color().isEmpty()) {
                tw_tag.getBackground().setColorFilter(Color.parseColor("#" + homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);
        } else {
            tw_tag.setVisibility(View.GONE);
        }

        // The data string is parsed only when non-empty; JSON that Gson cannot parse throws
        // JsonSyntaxException out of init_populate.
        if(!homeSection.getData().isEmpty()) {
            Gson gson = new Gson();
            paramsSearch = gson.fromJson(homeSection.getData(), ParamsSearchFilters.class);

            mActivity.login_city();
            // login_city() runs before the city session is checked, and the first load passes
            // dont_show_errors false.
            if(mActivity.getSessionCiudad().isLoggedIn() && paramsSearch != null) {
                int id_ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
                RXOpenVertical rx_col= new RXOpenVertical(id_ciudad, paramsSearch, mActivity, fragment,false);
                rx_col.executeJob();
            }
        }

        // Detaching from any previous parent first avoids the IllegalStateException addView throws
        // for a view that already has a parent.
        if(paramsSearch != null) {
            if(layout_open_vertical.getParent() != null) {
                ((ViewGroup) layout_open_vertical.getParent()).removeView(layout_open_vertical);
            }
            container.addView(layout_open_vertical);
        }

        return get_expire_in();
    }

    /**
     * Converts the section's expires_in seconds to an absolute time: 120 adds 120000 to
     * UtilsDegusta.get_actual_timestamp(). Zero or negative values give 0.
     */
    private long get_expire_in() {
        long expires_in_ms = 0;
        if(homeSection.getExpires_in() > 0) {
            expires_in_ms = homeSection.getExpires_in() * 1000;
            expires_in_ms = UtilsDegusta.get_actual_timestamp() + expires_in_ms;
        }

        return expires_in_ms;
    }

    /**
     * Unlike the first load, the refresh sets the search type to "restaurants" on the shared
     * paramsSearch object, so later refreshes send it too.
     */
    public long refresh() {
        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn() && paramsSearch != null) {
            int id_ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
            paramsSearch.setSearch_type("restaurants");
            RXOpenVertical rx_col= new RXOpenVertical(id_ciudad, paramsSearch, mActivity, fragment,false);
            rx_col.executeJob();
        }

        return get_expire_in();
    }

    public void hide_list_loading()
    {
        if(loading_list != null) {
            loading_list.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the io thread inside RXOpenVertical, so the removal is posted to the UI thread;
     * the null checks cover a layout not yet inflated or already detached.
     */
    public void ocultar_seccion() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(layout_open_vertical != null && (ViewGroup) layout_open_vertical.getParent() != null) {
                    ((ViewGroup) layout_open_vertical.getParent()).removeView(layout_open_vertical);
                }
            }
        });
    }

    /**
     * Inner, non-static class: it uses the outer recyclerViewList, hide_list_loading and
     * ocultar_seccion, while its own mActivity, fragment and paramsSearch fields shadow the outer
     * ones.
     */
    public class RXOpenVertical {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        DegustaBaseActivity mActivity;
        BuscarHomeFragment2 fragment;
        int id_ciudad;
        boolean dont_show_errors;
        ParamsSearchFilters paramsSearch;

        public RXOpenVertical(int id_ciudad, ParamsSearchFilters paramsSearch, DegustaBaseActivity mActivity, BuscarHomeFragment2 fragment, boolean dont_show_errors) {
            this.mActivity = mActivity;
            this.fragment = fragment;
            this.id_ciudad = id_ciudad;
            this.dont_show_errors = dont_show_errors;
            this.paramsSearch = paramsSearch;
        }

        /**
         * The search body runs on Schedulers.io() and the observer runs on the main thread;
         * nothing starts until subscribe is called at the end of this method.
         */
        public void executeJob() {
            Observable<Restaurant[]> collections =
                    Observable.create(new ObservableOnSubscribe<Restaurant[]>() {
                        @Override
                        public void subscribe(ObservableEmitter<Restaurant[]> emitter) throws Exception {

                            Restaurant[] restauranteList = null;
                            if(mActivity != null) {
                                apiRequest = new ApiDegustaPrivate(mActivity, fragment.getFragment_id());
                                apiRequest.setShow_retry_banner(true);
                                apiRequest.setRx_java(true);
                                // The filters go out as a JSONObject built by turning paramsSearch
                                // back into JSON text with Gson.
                                JSONObject objRequest = apiRequest.call_search(new JSONObject(gson.toJson(paramsSearch)));

                                String jsonResult = null;
                                if(objRequest != null) {
                                    jsonResult = objRequest.toString();
                                }

                                if(jsonResult != null) {
                                    // Only HTTP 200 is parsed; any other code logs the body and
                                    // removes the section.
                                    if(apiRequest.getRequest_code() == 200) {
                                        ResultSearch results_search = gson.fromJson(jsonResult, ResultSearch.class);
                                        if(results_search != null) {
                                            try {
                                                // Both the search result and each restaurant get a
                                                // two-minute expiry from CacheKeys; a failure to
                                                // stamp is printed and the loop goes on.
                                                results_search.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            restauranteList = results_search.getResults();

                                            for (int i = 0; i < restauranteList.length; i++) {
                                                Restaurant restaurant = restauranteList[i];
                                                try {
                                                    restaurant.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        Log.v("error_l",jsonResult);
                                        ocultar_seccion();
                                    }
                                }
                            }
                            // The disposed check stops emissions once the subscriber has gone.
                            // This subscribe never calls onComplete, so all cleanup lives in
                            // onNext and onError.
                            if (!emitter.isDisposed()) {
                                emitter.onNext(restauranteList);
                            }
                        }
                    });

            collections
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Restaurant[]>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Restaurant[] results_list) {
                            // The loading card is hidden before the result is checked, so it goes
                            // away even when nothing is shown.
                            hide_list_loading();
                            if(results_list != null && mActivity != null) {
                                AdapterOpenVertical adapterCollection = new AdapterOpenVertical(mActivity, results_list);
                                recyclerViewList.setAdapter(adapterCollection);
                                recyclerViewList.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Observable.create routes exceptions thrown in subscribe, such as
                            // request or parsing failures, here; the card is hidden and the error
                            // logged.
                            hide_list_loading();
                            Log.e("error_l", "Search for section failed", e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }
}
