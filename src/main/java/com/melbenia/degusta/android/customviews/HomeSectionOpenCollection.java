/*
 * Builds one home-screen section that shows a horizontal strip of restaurants taken from a single
 * list. init_populate inflates the layout, fills the title and optional coloured tag, and wires
 * both the title and tw_ver_todos to open ListaActivity. It starts an RXCollection fetch when a
 * city session exists, and adds the section to the container only when the section's first list
 * has a positive id. RXCollection loads the list on an io thread and stamps cache expiry times; on
 * the main thread it installs an AdapterOpenCollection and hides the loading card, while a non-200
 * response removes the whole section. refresh repeats the fetch with errors suppressed and, like
 * init_populate, returns an absolute expiry time; it depends on the id_list and views that
 * init_populate sets, so init_populate must run first.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ListaActivity;
import com.melbenia.degusta.android.adapter.AdapterOpenCollection;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.ExclusiveSectionDialog;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;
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

public class HomeSectionOpenCollection {

    DegustaBaseActivity mActivity;
    LayoutInflater inflater;
    LinearLayout container;
    View layout_open_collection;
    RecyclerView recyclerViewList;
    HomeSection homeSection;
    TextView tw_section_title;
    CardLoading loading_list;
    BuscarHomeFragment2 fragment;
    TextView tw_ver_todos;
    /**
     * Id, name and type of the section's first list, read when init_populate runs; they stay 0 and
     * "" when the section has no lists, which keeps the section out of the container and skips the
     * fetch.
     */
    int id_list = 0;
    String name_list = "";
    String list_type = "";
    TextView tw_tag;
    LinearLayout section_title_holder;

    public HomeSectionOpenCollection(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity,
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
     * Builds and attaches the section, then returns the expiry time from get_expire_in(), or 0
     * when the section sets none. The views are inflated with attachToRoot false, so nothing
     * appears until the explicit addView at the end.
     */
    public long init_populate()
    {
        layout_open_collection = inflater.inflate(R.layout.home_section_open_collection, container, false);
        loading_list = (CardLoading) layout_open_collection.findViewById(R.id.loading_list);
        recyclerViewList = (RecyclerView) layout_open_collection.findViewById(R.id.recyclerViewList);
        tw_section_title = (TextView) layout_open_collection.findViewById(R.id.tw_section_title);
        tw_tag = (TextView) layout_open_collection.findViewById(R.id.tw_tag);
        section_title_holder = (LinearLayout) layout_open_collection.findViewById(R.id.section_title_holder);

        tw_ver_todos = (TextView) layout_open_collection.findViewById(R.id.tw_ver_todos);


        LinearLayoutManager layoutManagerTriangule = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewList.setLayoutManager(layoutManagerTriangule);

        tw_section_title.setText(homeSection.getSection_title());

        // The tag shows only for a non-empty tag text; the colour is hex digits without "#", so
        // "FF5722" becomes "#FF5722", and a value Color.parseColor cannot read throws
        // IllegalArgumentException out of init_populate.
        if (!homeSection.getTag().isEmpty()) {
            tw_tag.setText(homeSection.getTag());
            if (!homeSection.getTag_color().isEmpty()) {
                tw_tag.getBackground().setColorFilter(Color.parseColor("#" + homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);
        } else {
            tw_tag.setVisibility(View.GONE);
        }

        // Once measured, limit the title width so the tag still fits beside it
        layout_open_collection.post(new Runnable() {
            @Override
            public void run() {
                if(!homeSection.getTag().isEmpty()) {
                    // Measured widths are only known after layout, hence the post. Example: holder
                    // 1000 px, tag 200 px and 32 dp converting to 64 px give a title capped at 736
                    // px.
                    int padding = 32;
                    int width_less = tw_tag.getMeasuredWidth() + (int) UtilsDegusta.convertDpToPixel(padding, mActivity);
                    int max_title = section_title_holder.getMeasuredWidth() - width_less;

                    tw_section_title.setMaxWidth(max_title);
                    tw_section_title.requestLayout();
                }
            }
        });

        // This handler and the title's handler below carry the same logic, so a change to one must
        // be copied to the other.
        tw_ver_todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless UtilsDegusta.isFirstClick() returns true.
                if(UtilsDegusta.isFirstClick()) {
                    // A "foodies" list (any letter case) opens only for a logged-in user whose
                    // user data has a foodie value above 0; any missing session object, user or
                    // user data shows ExclusiveSectionDialog instead.
                    if(list_type.equalsIgnoreCase("foodies")) {
                        mActivity.init_session();
                        if(mActivity.getSessionDg().isLoggedIn() && mActivity.getSessionDg().getUserInstance() != null &&
                                mActivity.getSessionDg().getUserInstance().getUser_data() != null &&
                                mActivity.getSessionDg().getUserInstance().getUser_data().getFoodie() > 0) {
                            // ListaActivity gets the list id and name, an empty picture and the
                            // origin "home_lista"; the id and name are read from the fields at tap
                            // time.
                            Intent intentList = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                            intentList.putExtra("id_list", id_list);
                            intentList.putExtra("name_list", name_list);
                            intentList.putExtra("list_picture", "");
                            intentList.putExtra("origen_open", "home_lista");
                            mActivity.startActivity(intentList);
                        } else {
                            ExclusiveSectionDialog dialog = new ExclusiveSectionDialog();
                            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity has saved its state, at the cost of the transaction being
                            // lost if that state is restored.
                            ft.add(dialog,"dialog_exclusive_section").commitAllowingStateLoss();
                        }
                    } else {
                        Intent intentList = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                        intentList.putExtra("id_list", id_list);
                        intentList.putExtra("name_list", name_list);
                        intentList.putExtra("list_picture", "");
                        intentList.putExtra("origen_open", "home_lista");
                        mActivity.startActivity(intentList);
                    }
                }
            }
        });

        // Only the first list of the section is used. The click handlers above read these fields
        // when tapped, so setting them after the handlers were registered still takes effect.
        if(homeSection.getLists() != null && homeSection.getLists().length > 0) {
            id_list = homeSection.getLists()[0].getId_list();
            name_list = homeSection.getLists()[0].getList_name();
            list_type = homeSection.getLists()[0].getList_type();
        }

        tw_section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    if (list_type.equalsIgnoreCase("foodies")) {
                        mActivity.init_session();
                        if (mActivity.getSessionDg().isLoggedIn() && mActivity.getSessionDg().getUserInstance() != null &&
                                mActivity.getSessionDg().getUserInstance().getUser_data() != null &&
                                mActivity.getSessionDg().getUserInstance().getUser_data().getFoodie() > 0) {
                            Intent intentList = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                            intentList.putExtra("id_list", id_list);
                            intentList.putExtra("name_list", name_list);
                            intentList.putExtra("list_picture", "");
                            intentList.putExtra("origen_open", "home_lista");
                            mActivity.startActivity(intentList);
                        } else {
                            ExclusiveSectionDialog dialog = new ExclusiveSectionDialog();
                            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                            ft.add(dialog,"dialog_exclusive_section").commitAllowingStateLoss();
                        }
                    } else {
                        Intent intentList = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                        intentList.putExtra("id_list", id_list);
                        intentList.putExtra("name_list", name_list);
                        intentList.putExtra("list_picture", "");
                        intentList.putExtra("origen_open", "home_lista");
                        mActivity.startActivity(intentList);
                    }
                }
            }
        });

        // login_city() runs before the city session is checked, and the first load passes
        // dont_show_errors false so request errors are reported.
        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn() && id_list > 0) {
            int id_ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
            RXCollection rx_col= new RXCollection(id_ciudad, id_list, mActivity, fragment,false);
            rx_col.executeJob();
        }

        // A view that already has a parent makes addView throw IllegalStateException, so it is
        // detached first. The section is added before the data arrives, and the loading card stays
        // until the fetch ends.
        if(id_list > 0) {
            if(layout_open_collection.getParent() != null) {
                ((ViewGroup) layout_open_collection.getParent()).removeView(layout_open_collection);
            }
            container.addView(layout_open_collection);
        }
        return get_expire_in();
    }

    /**
     * Called from the io thread inside RXCollection's subscribe, so the view removal is posted to
     * the UI thread; the null checks cover a layout never inflated or already removed.
     */
    public void ocultar_seccion() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(layout_open_collection != null && (ViewGroup) layout_open_collection.getParent() != null) {
                    ((ViewGroup) layout_open_collection.getParent()).removeView(layout_open_collection);
                }
            }
        });
    }

    /**
     * loading_list is null until init_populate has run.
     */
    public void hide_list_loading()
    {
        if(loading_list != null) {
            loading_list.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the same list with dont_show_errors true, so a failed background refresh stays
     * quiet; each call creates a new RXCollection and subscription.
     */
    public long refresh() {
        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn() && id_list > 0) {
            int id_ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
            RXCollection rx_col= new RXCollection(id_ciudad, id_list, mActivity, fragment,true);
            rx_col.executeJob();
        }

        return get_expire_in();
    }

    /**
     * Turns the section's expires_in, in seconds, into an absolute time: 300 adds 300 × 1000 =
     * 300000 to UtilsDegusta.get_actual_timestamp(). Zero or negative values return 0.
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
     * Inner, non-static class: it reaches the outer recyclerViewList, name_list, list_type,
     * hide_list_loading and ocultar_seccion, while its own mActivity, fragment and id_list fields
     * shadow the outer ones.
     */
    public class RXCollection {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        DegustaBaseActivity mActivity;
        BuscarHomeFragment2 fragment;
        int id_ciudad;
        int id_list;
        boolean dont_show_errors;

        public RXCollection(int id_ciudad, int id_list, DegustaBaseActivity mActivity, BuscarHomeFragment2 fragment, boolean dont_show_errors) {
            this.mActivity = mActivity;
            this.fragment = fragment;
            this.id_ciudad = id_ciudad;
            this.id_list = id_list;
            this.dont_show_errors = dont_show_errors;
        }

        /**
         * Nothing runs until subscribe: the request body then runs on Schedulers.io(), so the
         * blocking get_lista call stays off the main thread, and the observer callbacks run on the
         * main thread.
         */
        public void executeJob() {
            Observable<RestaurantList[]> collections =
                    Observable.create(new ObservableOnSubscribe<RestaurantList[]>() {
                        @Override
                        public void subscribe(ObservableEmitter<RestaurantList[]> emitter) throws Exception {

                            RestaurantList[] restauranteList = null;
                            // With no activity nothing is requested, and the stream just
                            // completes, which hides the loading card.
                            if(mActivity != null) {
                                apiRequest = new ApiDegustaPrivate(mActivity, fragment.getFragment_id());
                                apiRequest.setShow_retry_banner(true);
                                apiRequest.setDont_show_errors(dont_show_errors);
                                apiRequest.setRx_java(true);
                                JSONObject objRequest = apiRequest.get_lista(id_list, true);

                                String jsonResult = null;
                                if(objRequest != null) {
                                    jsonResult = objRequest.toString();
                                }

                                if(jsonResult != null) {
                                    // Only HTTP 200 is parsed; any other code logs the body and
                                    // removes the section. A null response emits nothing and only
                                    // completes.
                                    if (apiRequest.getRequest_code() == 200) {
                                        Lista results_list = gson.fromJson(jsonResult, Lista.class);
                                        if (results_list != null) {
                                            try {
                                                // Both the list and each restaurant get a two-minute
                                                // expiry from CacheKeys; a failure to stamp is
                                                // printed and skipped, so it does not abort the
                                                // load.
                                                results_list.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Each entry of the list wraps a Restaurant, which is
                                            // why the loop below unwraps it before stamping.
                                            restauranteList = results_list.getItems().getRestaurants();

                                            for (int i = 0; i < restauranteList.length; i++) {
                                                Restaurant restaurant = restauranteList[i].getRestaurant();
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
                            // RxJava 2 rejects a null onNext, so a missing list is skipped and
                            // only onComplete is sent. The disposed check stops emissions once the
                            // subscriber has gone.
                            if (!emitter.isDisposed()) {
                                if (restauranteList != null) {
                                    emitter.onNext(restauranteList);
                                }
                                emitter.onComplete();
                            }
                        }
                    });

            collections
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RestaurantList[]>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RestaurantList[] results_list) {
                            if(results_list != null) {
                                if(mActivity != null) {
                                    AdapterOpenCollection adapterCollection = new AdapterOpenCollection(mActivity, results_list, id_list, name_list, list_type);
                                    recyclerViewList.setAdapter(adapterCollection);
                                    recyclerViewList.setVisibility(View.VISIBLE);
                                }
                            }
                            // The loading card is hidden on every terminal path: onNext, onError
                            // and onComplete.
                            hide_list_loading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            hide_list_loading();
                        }

                        @Override
                        public void onComplete() {
                            hide_list_loading();
                        }
                    });
        }

    }
}
