/*
 * Builds one home-screen section that shows a horizontally scrolling row of restaurants from the
 * section's first list. init_populate inflates the layout, fills the title and optional coloured
 * tag, and adds the view to the container only when that list id is positive. It then wires the
 * RecyclerView and, if the city session is logged in, starts an RXDestacados job. refresh runs the
 * same job with error messages suppressed. RXDestacados fetches on an io thread, stamps cache
 * expiry times, and on the main thread installs an AdapterListHome and scrolls to a start
 * position, hiding the loading card in onNext and onError. Both entry points return the expiry
 * timestamp from get_expire_in.
 */
package com.melbenia.degusta.android.customviews;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.adapter.AdapterListHome;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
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

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class HomeSectionDestacados {

    /**
     * Running sum of every horizontal dx reported to the scroll listener since it was attached;
     * negative deltas from scrolling back are subtracted.
     */
    int overallXScroll = 0;

    LayoutInflater inflater;
    LinearLayout container;
    View layout_destacados;
    DegustaBaseActivity mActivity;

    private RecyclerView listasView;
    private CardLoading loadingLista;

    BuscarHomeFragment2 fragment;

    HomeSection homeSection;

    TextView tw_section_title, tw_tag;
    View ll_title ;

    public HomeSectionDestacados(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity, BuscarHomeFragment2 fragment ,HomeSection homeSection) {
        this.inflater = inflater;
        this.container = container;
        this.mActivity = mActivity;
        this.fragment = fragment;
        this.homeSection = homeSection;
    }

    /**
     * Must run before refresh, because the job's onNext writes to listasView and loadingLista,
     * which are only assigned here. A section_position of 0 hides the title row.
     */
    public long init_populate(int section_position) {

        // Inflated with attachToRoot false, so the view gets layout params from the container but
        // is only added below when there is a list to show.
        layout_destacados = inflater.inflate(R.layout.home_section_rest_destacados, container, false);

        loadingLista = layout_destacados.findViewById(R.id.loading_list);
        listasView = layout_destacados.findViewById(R.id.recyclerViewDestacados);
        tw_section_title = layout_destacados.findViewById(R.id.tw_section_title);
        tw_tag = layout_destacados.findViewById(R.id.tw_tag);
        ll_title = layout_destacados.findViewById(R.id.ll_title);

        tw_section_title.setText(homeSection.getSection_title());

        // Tag and tag colour are expected to be non-null; isEmpty on a null value would throw a
        // NullPointerException.
        if (!homeSection.getTag().isEmpty()){

            tw_tag.setText(homeSection.getTag());

            if (!homeSection.getTag_color().isEmpty()) {
                // The colour is stored without a leading '#', so "FF0000" becomes "#FF0000".
                // Color.parseColor throws IllegalArgumentException for text it cannot read.
                tw_tag.getBackground().setColorFilter(Color.parseColor("#" + homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }

            tw_tag.setVisibility(View.VISIBLE);

        } else {
            tw_tag.setVisibility(View.GONE);
        }

        if (section_position == 0){
            ll_title.setVisibility(View.GONE);
        }else {
            ll_title.setVisibility(View.VISIBLE);
        }

        // Stays 0 when the section has no lists. Zero both keeps the layout out of the container
        // and skips the fetch below.
        int id_list = 0;
        if (homeSection.getLists().length>0){
            id_list = homeSection.getLists()[0].getId_list();
        }

        if (id_list > 0) {
            // addView throws IllegalStateException if the view already has a parent, so any
            // existing parent is detached first.
            if (layout_destacados.getParent() != null) {
                ((ViewGroup) (layout_destacados.getParent())).removeView(layout_destacados);
            }

            container.addView(layout_destacados);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        listasView.setLayoutManager(layoutManager);
        listasView.setNestedScrollingEnabled(false);

        listasView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                overallXScroll = overallXScroll + dx;
            }
        });

        // Returning false leaves normal RecyclerView handling in place. The listener only tells
        // the parent chain to stop intercepting once a move starts, so an enclosing vertical
        // scroller does not take over a horizontal swipe.
        listasView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // login_city runs before the session is read, because the logged-in check decides whether
        // a fetch happens.
        mActivity.login_city();
        if (mActivity.getSessionCiudad().isLoggedIn() && id_list>0) {
            int id_ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();

            RXDestacados rxDestacados = new RXDestacados(id_ciudad, id_list, mActivity, fragment, false);
            rxDestacados.executeJob();
        }

        return get_expire_in();
    }

    /**
     * Runs one network fetch per executeJob call. apiRequest is created inside subscribe on the io
     * thread.
     */
    public class RXDestacados {
        ApiDegustaPrivate apiRequest;
        WeakReference<DegustaBaseActivity> weakActivty;
        int id_ciudad;
        int id_list;
        BuscarHomeFragment2 fragment;
        int scrollPrimeraPos;

        boolean dont_show_errors;

        Gson gson = new Gson();

        RXDestacados(int id_ciudad, int id_list, DegustaBaseActivity mActivity, BuscarHomeFragment2 fragment, boolean dont_show_errors) {
            // The io-side work reaches the activity only through this weak reference, so a pending
            // request does not keep it alive. When it has been cleared, null is emitted.
            this.weakActivty = new WeakReference<DegustaBaseActivity>(mActivity);
            this.fragment = fragment;
            this.id_ciudad = id_ciudad;
            this.id_list = id_list;
            this.dont_show_errors = dont_show_errors;
        }

        public void executeJob() {
            Observable<RestaurantList[]> observable = Observable.create(new ObservableOnSubscribe<RestaurantList[]>() {
                @Override
                public void subscribe(ObservableEmitter<RestaurantList[]> emitter) throws Exception {
                    DegustaBaseActivity mActivity = weakActivty.get();
                    RestaurantList[] items = null;

                    if (mActivity != null) {

                        apiRequest = new ApiDegustaPrivate(mActivity, fragment.getFragment_id());
                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setDont_show_errors(dont_show_errors);
                        apiRequest.setRx_java(true);

                        String response = null;

                        JSONObject responseObject = apiRequest.get_lista(id_list, false);

                        if (responseObject != null) {
                            response = responseObject.toString();
                        }

                        // Only a 200 response is parsed. Any other code, or no body, leaves items
                        // null, and onNext then only hides the loading card.
                        if (response != null && apiRequest.getRequest_code() == 200) {
                            Lista rxLista = gson.fromJson(response, Lista.class);

                            if (rxLista != null) {

                                try {
                                    // Both the list and each restaurant get an expiry two minutes
                                    // ahead. A failure here is logged and the item is still
                                    // emitted.
                                    rxLista.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                items = rxLista.getItems().getRestaurants();

                                for (int i = 0; i < items.length; i++) {
                                    Restaurant restaurantInstance = items[i].getRestaurant();
                                    try {
                                        restaurantInstance.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // Only onNext is ever signalled. An exception thrown inside subscribe, such as
                    // a JSON parsing failure, reaches onError through Observable.create.
                    if (!emitter.isDisposed()) {
                        emitter.onNext(items);
                    }
                }
            });

            // The network call runs on Schedulers.io(). Results are observed on the main thread
            // because onNext touches views.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RestaurantList[]>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(RestaurantList[] list) {

                    if (list != null) {

                        // This check uses the outer class's mActivity field, not the weak
                        // reference read in subscribe.
                        if (mActivity != null && !mActivity.isDestroyed()) {

                            AdapterListHome rvAdapter = new AdapterListHome(mActivity, list);

                            listasView.setAdapter(rvAdapter);

                            listasView.setVisibility(View.VISIBLE);

                            scrollPrimeraPos=1073741823;

                            // start far into the list at a multiple of its size, so the first item shows and both directions can scroll
                            if (list.length > 0) {
                                int posicionCero = scrollPrimeraPos % list.length;

                                // For a list of 4 items, 1073741823 % 4 is 3, so the loop steps
                                // down three times to 1073741820, which is divisible by 4 and maps
                                // to item 0.
                                while (posicionCero != 0) {
                                    --scrollPrimeraPos;
                                    posicionCero = scrollPrimeraPos % list.length;
                                }
                            }

                            // Handler() binds to the current thread's looper, which is main here
                            // because of observeOn. Posting delays the scroll until after the
                            // adapter change has been queued for layout.
                            final Handler handler = new Handler();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) listasView.getLayoutManager();
                                    layoutManager.scrollToPositionWithOffset(scrollPrimeraPos, 0);
                                }
                            });

                        }

                    }

                    // Runs whether or not a list arrived, so the loading card never stays up after
                    // a null result.
                    hide_list_loading();

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    hide_list_loading();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    public void hide_list_loading() {
        if (loadingLista != null) {
            loadingLista.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike init_populate, this method does not check that the list id is positive, and it passes
     * true so API errors are not shown. It returns a fresh expiry even when no fetch was started.
     */
    public long refresh() {
        mActivity.login_city();
        if (mActivity.getSessionCiudad().isLoggedIn()) {

            if (homeSection.getLists().length>0) {

                int id_ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
                int id_list = homeSection.getLists()[0].getId_list();

                RXDestacados rxDestacados = new RXDestacados(id_ciudad, id_list, mActivity, fragment, true);
                rxDestacados.executeJob();
            }

        }
        return get_expire_in();
    }

    /**
     * Returns 0 when expires_in is not positive. Otherwise expires_in is scaled by 1000 and added
     * to the current timestamp, so 120 adds 120000.
     */
    private long get_expire_in(){

        long expire_time = 0;

        if (homeSection.getExpires_in()>0) {
            long expires_section_time = homeSection.getExpires_in() * 1000;
            expire_time = UtilsDegusta.get_actual_timestamp() + expires_section_time;
        }

        return expire_time;

    }

}
