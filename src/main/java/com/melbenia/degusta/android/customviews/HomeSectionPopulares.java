package com.melbenia.degusta.android.customviews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.melbenia.degusta.android.adapter.AdapterFakeListHome;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;
import com.melbenia.degusta.android.model.ResultSearch;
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

public class HomeSectionPopulares {


    LayoutInflater inflater;
    LinearLayout container;
    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    View layout_populares;
    HomeSection homeSection;

    /**
     * Horizontal list of result cards; it gets its adapter only when the request returns at least
     * one restaurant.
     */
    private RecyclerView listaFakePopulares;
    TextView tw_section_title;
    TextView tw_tag;
    LinearLayout section_title_holder;
    TextView tw_ver_todos;
    /**
     * Loading placeholder; hide_list_loading hides it once the request answers or fails.
     */
    private CardLoading loadingListFakePopulares;

    public HomeSectionPopulares(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity, BuscarHomeFragment2 fragment, HomeSection section) {
        this.inflater = inflater;
        this.container = container;
        this.mActivity = mActivity;
        this.fragment = fragment;
        this.homeSection = section;
    }

    /**
     * Attaches the section to the container right away, before any data arrives, and returns when
     * it should be reloaded (0 means no expiry).
     */
    public long init_populate(){

        layout_populares = inflater.inflate(R.layout.home_section_populares,container,false);

        LinearLayoutManager layoutManagerFakeList=
                new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        listaFakePopulares=(RecyclerView) layout_populares.findViewById(R.id.recyclerViewFakeListPopulares);
        listaFakePopulares.setLayoutManager(layoutManagerFakeList);
        loadingListFakePopulares=(CardLoading)layout_populares.findViewById(R.id.loadingListFakePopulares);

        tw_section_title = (TextView)layout_populares.findViewById(R.id.tw_section_title);
        tw_tag = (TextView)layout_populares.findViewById(R.id.tw_tag);
        section_title_holder = (LinearLayout)layout_populares.findViewById(R.id.section_title_holder);
        tw_ver_todos = (TextView)layout_populares.findViewById(R.id.tw_ver_todos);

        tw_section_title.setText(homeSection.getSection_title());

        tw_section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the list only when UtilsDegusta.isFirstClick() returns true. The extras
                // select the popular-restaurant list and record that it was opened from the
                // section title.
                if(UtilsDegusta.isFirstClick()){
                    Intent intent_goto = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                    intent_goto.putExtra("name_list","Populares");
                    intent_goto.putExtra("no_list_type","restaurantes_populares");
                    intent_goto.putExtra("origen_open","home_titulo_seccion");
                    mActivity.startActivity(intent_goto);
                }
            }
        });

        // getTag() must not be null. An empty tag hides the tag view. The colour gets a "#"
        // prefix, so "FF5722" becomes "#FF5722" for Color.parseColor, which throws
        // IllegalArgumentException on a string it cannot parse.
        if(!homeSection.getTag().isEmpty()){
            tw_tag.setText(homeSection.getTag());
            if(!homeSection.getTag_color().isEmpty()) {
                // SRC_OVER paints the parsed colour over the tag's background drawable.
                tw_tag.getBackground().setColorFilter(Color.parseColor("#" + homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);

        }else{
            tw_tag.setVisibility(View.GONE);
        }

        // Once measured, keep the title from overlapping the tag
        layout_populares.post(new Runnable() {
            @Override
            public void run() {
                if(!homeSection.getTag().isEmpty()) {
                    // Posting defers this until after layout, so the measured widths are real.
                    // With a 300 px holder, an 80 px tag and 32 dp equal to 64 px at density 2,
                    // the title's maximum width is 300 - (80 + 64) = 156 px.
                    int padding_tag = (int) UtilsDegusta.convertDpToPixel(32,mActivity);
                    int tag_width = tw_tag.getMeasuredWidth() + padding_tag;
                    int measuredWidth_title = section_title_holder.getMeasuredWidth();
                    int max_width_title = measuredWidth_title - tag_width;
                    tw_section_title.setMaxWidth(max_width_title);
                    tw_section_title.requestLayout();
                }
            }
        });

        tw_ver_todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()){
                    Intent intent_goto = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                    intent_goto.putExtra("name_list","Populares");
                    intent_goto.putExtra("no_list_type","restaurantes_populares");
                    // Same target as the title click; only the origen_open value differs, so the
                    // list screen can tell the two entry points apart.
                    intent_goto.putExtra("origen_open","home_boton_ver_todos");
                    mActivity.startActivity(intent_goto);
                }
            }
        });

        // login_city() runs before the session check so the current city is loaded. When no city
        // is logged in, no request is made and nothing here hides the loading card.
        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn()) {
            int id_ciudad_objetivo = mActivity.getSessionCiudad().getCiudadInstance().getId();
            // The first load starts at offset 0 with dont_show_errors false, so API errors are
            // shown. refresh passes true instead.
            new RXPopulares(id_ciudad_objetivo, 0, mActivity, false).executeJob();
        }

        // attachToRoot was false, so the new view normally has no parent. This detach guards
        // addView, which throws IllegalStateException for a child that already has one.
        if(layout_populares.getParent()!=null) {
            ((ViewGroup) layout_populares.getParent()).removeView(layout_populares);
        }

        container.addView(layout_populares);

        return get_expire_in();

    }

    /**
     * Reloads the data into the already inflated views without re-inflating them, with API errors
     * suppressed. It still needs a logged-in city.
     */
    public long refresh(){

        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn()) {
            int id_ciudad_objetivo = mActivity.getSessionCiudad().getCiudadInstance().getId();
            new RXPopulares(id_ciudad_objetivo, 0, mActivity, true).executeJob();
        }

        return get_expire_in();

    }

    /**
     * A positive expires_in is multiplied by 1000 and added to
     * UtilsDegusta.get_actual_timestamp(). For example, 300 adds 300000 to the current timestamp.
     * Zero or a negative value returns 0.
     */
    private long get_expire_in(){

        long expire_at_timestamp = 0;

        if(homeSection.getExpires_in()>0) {
            long long_expire_in = homeSection.getExpires_in()*1000;
            expire_at_timestamp = UtilsDegusta.get_actual_timestamp() + long_expire_in;
        }

        return expire_at_timestamp;

    }

    /**
     * A single fetch of one page of popular restaurants. It is non-static, so its callbacks write
     * straight into the outer section's views.
     */
    public class RXPopulares{

        WeakReference<DegustaBaseActivity> weakActivty;
        /**
         * Page size is fixed at 10. offset comes from the caller, and both callers pass 0.
         */
        int id_ciudad, offset, limit = 10;
        /**
         * Created on the IO thread inside subscribe and read later on the main thread for its HTTP
         * status, so onNext depends on subscribe having assigned it.
         */
        ApiDegustaPrivate apiRequest;
        boolean dont_show_errors;

        Gson gson = new Gson();

        /**
         * Holds the activity only weakly. If it has been collected by the time the job runs, no
         * request is made and null is emitted.
         */
        public  RXPopulares(int id_ciudad, int offset, DegustaBaseActivity activity, boolean dont_show_errors){
            weakActivty = new WeakReference<>(activity);
            this.id_ciudad = id_ciudad;
            this.offset = offset;
            this.dont_show_errors = dont_show_errors;
        }


        public void executeJob(){
            // Emits exactly one value, possibly null, and never calls onComplete. Any exception
            // thrown inside subscribe reaches onError instead.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                    JSONObject response = null;
                    String _response = null;
                    DegustaBaseActivity activity = weakActivty.get();
                    if(activity!=null){
                        apiRequest = new ApiDegustaPrivate(activity);
                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setDont_show_errors(dont_show_errors);
                        apiRequest.setRx_java(true);
                        // Blocking call; it runs on Schedulers.io() because of subscribeOn below.
                        // The JSON is passed on as a string.
                        response = apiRequest.get_popular_restaurants(offset,limit);
                        if(response!=null){
                            _response = response.toString();
                        }
                    }

                    // Skips emitting if the subscription was disposed while the request ran.
                    if(!emitter.isDisposed()){
                        emitter.onNext(_response);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<String>() {

                                @Override
                                public void onSubscribe(Disposable d) {


                                }

                                @Override
                                public void onNext(String _response) {

                                    // Checks the outer mActivity, not the weak reference, and
                                    // drops results that arrive after the activity is destroyed.
                                    if(_response!=null && mActivity != null && !mActivity.isDestroyed()){
                                        // Only HTTP 200 is parsed. Any other code leaves the list
                                        // hidden, but the loading card is still cleared below.
                                        if(apiRequest.getRequest_code()==200){

                                            ResultSearch response = gson.fromJson(_response, ResultSearch.class);
                                            if(response!=null && response.getResults()!=null && response.getResults().length>0) {

                                                AdapterFakeListHome adapterFakeListHome = new AdapterFakeListHome(mActivity, response.getResults(), true, "restaurantes_populares");
                                                listaFakePopulares.setAdapter(adapterFakeListHome);
                                                listaFakePopulares.setVisibility(View.VISIBLE);

                                            }else{

                                                // A successful but empty or missing results array
                                                // removes the whole section from the home screen.
                                                ocultar_seccion();

                                            }

                                        }
                                    }

                                    // Runs for every emitted value, whether or not data was shown,
                                    // so the placeholder never stays up after a reply.
                                    hide_list_loading();

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On failure only the placeholder is hidden; the section stays
                                    // with an empty list.
                                    hide_list_loading();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

        }

    }

    public void hide_list_loading(){
        // Null until init_populate has looked the view up.
        if(loadingListFakePopulares!=null){
            loadingListFakePopulares.setVisibility(View.GONE);
        }
    }

    public void ocultar_seccion(){
        // Posted to the UI thread so it can be called from any thread. It does nothing if the
        // section was never inflated or is already detached.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layout_populares != null) {
                    if (((ViewGroup) layout_populares.getParent()) != null) {
                        ((ViewGroup) layout_populares.getParent()).removeView(layout_populares);
                    }
                }
            }
        });
    }

}
