/*
 * Builds a landing-page section that shows the restaurants of one list, whose id is the section
 * id. init_populate inflates the layout and wires the title and "see all" clicks to open
 * ListaActivity for that list. When the city session is logged in and the id is positive, it
 * fetches the list in the background; the layout is attached only when the id is positive.
 * RXCollection loads the list on an IO thread, writes its name into the shared name_list, stamps
 * expiry times, and on the main thread sets the adapter and title. A non-200 response removes the
 * section through ocultar_seccion. refresh repeats the fetch, and both methods return an expiry
 * timestamp.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Intent;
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
import com.melbenia.degusta.android.activity.ListaActivity;
import com.melbenia.degusta.android.adapter.AdapterOpenCollection;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.LandingBranded;
import com.melbenia.degusta.android.model.Lista;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.RestaurantList;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class LandingBrandSectionList {
    View layout_open_collection;
    LayoutInflater inflater;
    LinearLayout container;
    DegustaBaseActivity mActivity;

    RecyclerView recyclerViewList;
    CardLoading loading_list;

    LandingBranded.Section homeSection;
    TextView tw_section_title;
    TextView tw_tag;
    LinearLayout section_title_holder;
    TextView tw_ver_todos;

    /**
     * id_list stays 0 until init_populate copies the section id, and 0 means nothing is fetched or
     * shown. name_list is written by the background job and read by the click handlers and the
     * adapter.
     */
    int id_list = 0;
    String name_list = "";

    public LandingBrandSectionList(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity, LandingBranded.Section homeSection) {
        this.inflater = inflater;
        this.container = container;
        this.mActivity = mActivity;
        this.homeSection = homeSection;
    }

    public LandingBranded.Section getHomeSection() {
        return homeSection;
    }

    public long init_populate() {
        layout_open_collection = inflater.inflate(R.layout.home_section_open_collection, this.container, false);

        loading_list = layout_open_collection.findViewById(R.id.loading_list);
        recyclerViewList = (RecyclerView) layout_open_collection.findViewById(R.id.recyclerViewList);
        tw_section_title = layout_open_collection.findViewById(R.id.tw_section_title);
        tw_tag = layout_open_collection.findViewById(R.id.tw_tag);
        section_title_holder = layout_open_collection.findViewById(R.id.section_title_holder);
        tw_ver_todos = (TextView) layout_open_collection.findViewById(R.id.tw_ver_todos);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewList.setLayoutManager(layoutManager);

        // The title stays empty until a successful fetch sets it to the list name.
        tw_section_title.setText("");
        tw_tag.setVisibility(View.GONE);

        // Both click handlers read id_list and name_list when the click happens. A click before
        // the fetch returns sends an empty name.
        tw_ver_todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(mActivity.getApplicationContext(),
                            ListaActivity.class);
                    intent.putExtra("id_list", id_list);
                    intent.putExtra("name_list", name_list);
                    intent.putExtra("list_picture", "");
                    intent.putExtra("origen_open", "home_lista");
                    mActivity.startActivity(intent);
                }
            }
        });

        // Assigned after the listeners are built, which is fine because they read the field only
        // when clicked.
        id_list = homeSection.getSection_id();
        tw_section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(mActivity.getApplicationContext(),
                            ListaActivity.class);
                    intent.putExtra("id_list", id_list);
                    intent.putExtra("name_list", name_list);
                    intent.putExtra("list_picture", "");
                    intent.putExtra("origen_open", "home_lista");
                    mActivity.startActivity(intent);
                }
            }
        });

        // login_city is called before the session is queried. If the session is not logged in or
        // id_list is not positive, no fetch runs and nothing hides the loading card.
        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn() && id_list > 0) {
            int id_ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();

            RXCollection request = new RXCollection(id_ciudad, id_list, mActivity, false);
            request.executeJob();
        }

        // With a non-positive id, the layout is never attached, so the section does not appear.
        if(id_list > 0) {
            if(layout_open_collection.getParent() != null) {
                ((ViewGroup)layout_open_collection.getParent()).removeView(layout_open_collection);
            }
            this.container.addView(layout_open_collection);
        }

        return get_expire_in();
    }

    /**
     * Posted with runOnUiThread because it is called from the IO thread inside RXCollection, and
     * views may only be detached on the main thread. It does nothing if the layout was never
     * inflated or has no parent.
     */
    public void ocultar_seccion() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(layout_open_collection != null &&
                    (ViewGroup)layout_open_collection.getParent() != null) {
                    ((ViewGroup)layout_open_collection.getParent()).removeView(layout_open_collection);
                }
            }
        });
    }

    /**
     * Keeps its own strong activity reference and its own copy of id_list, which shadow the outer
     * fields. It writes the outer name_list so the click handlers and title can use the fetched
     * name.
     */
    public class RXCollection {
        DegustaBaseActivity mActivity;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        int id_ciudad;
        int id_list;
        boolean dont_show_errors;

        public RXCollection(int id_ciudad, int id_list, DegustaBaseActivity mActivity, boolean dont_show_errors) {
            this.mActivity = mActivity;
            this.id_ciudad = id_ciudad;
            this.id_list = id_list;
            this.dont_show_errors = dont_show_errors;
        }

        public void executeJob() {
            Observable<RestaurantList[]> apiRXCall = Observable.create(new ObservableOnSubscribe<RestaurantList[]>() {
                @Override
                public void subscribe(ObservableEmitter<RestaurantList[]> e) throws Exception {
                    RestaurantList[] restaurantItemList = null;
                    if(mActivity != null) {
                        apiRequest = new ApiDegustaPrivate(mActivity);
                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setRx_java(true);

                        JSONObject res = apiRequest.get_lista(id_list, true);
                        String result = null;
                        if(res != null)
                            result = res.toString();

                        if(result != null) {
                            // On a 200 response the body is parsed into a Lista. Any other code
                            // logs the body and removes the whole section, then emits null.
                            if(apiRequest.getRequest_code() == 200) {
                                Lista lista = gson.fromJson(result, Lista.class);
                                if(lista != null) {
                                    name_list = lista.getList_name();
                                    try {
                                        // Each expiry stamp is wrapped in its own try, so a
                                        // failure is printed and the rest of the work carries on.
                                        long expire_time = CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES);
                                        lista.setExpire_time(expire_time);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // Every restaurant in the list gets a freshly computed
                                    // TWO_MINUTES expiry.
                                    restaurantItemList = lista.getItems().getRestaurants();
                                    for (int x = 0; x < restaurantItemList.length; x++) {
                                        Restaurant restaurant = restaurantItemList[x].getRestaurant();
                                        try {
                                            long expire_time = CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES);
                                            restaurant.setExpire_time(expire_time);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                Log.v("error_l", result);

                                ocultar_seccion();
                            }
                        }
                    }

                    // A null array emitted here reaches onError under RxJava 2 as a
                    // NullPointerException, which logs and hides the loading card.
                    if(!e.isDisposed()) {
                        e.onNext(restaurantItemList);
                    }
                }
            });

            apiRXCall.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RestaurantList[]>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RestaurantList[] restaurantItemList) {
                            if(restaurantItemList != null && mActivity != null) {
                                // The adapter receives the list id and the name fetched in the
                                // background, so items can open the same list.
                                AdapterOpenCollection adapter = new AdapterOpenCollection(mActivity, restaurantItemList, id_list, name_list, "");
                                recyclerViewList.setAdapter(adapter);
                                recyclerViewList.setVisibility(View.VISIBLE);
                                tw_section_title.setText(name_list);
                            }
                            hide_list_loading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are logged only; the section stays attached with its loading
                            // card hidden.
                            Log.e("error_l", "get_lista failed", e);
                            hide_list_loading();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    public void hide_list_loading() {
        if(this.loading_list != null) {
            this.loading_list.setVisibility(View.GONE);
        }
    }

    /**
     * Passes true for dont_show_errors, unlike init_populate. It repeats the login and id checks
     * but does not re-attach the layout.
     */
    public long refresh() {
        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn() && id_list > 0) {
            int id_ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();

            RXCollection request = new RXCollection(id_ciudad, id_list, mActivity, true);
            request.executeJob();
        }

        return get_expire_in();
    }

    /**
     * Same rule as in the experiences section: expires_in times 1000 is added to the current
     * timestamp, and 0 is returned when expires_in is not positive.
     */
    private long get_expire_in() {
        long result = 0;
        if(this.homeSection.getExpires_in() > 0) {
            result = (this.homeSection.getExpires_in() * 1000);
            result = UtilsDegusta.get_actual_timestamp() + result;
        }
        return result;
    }
}
