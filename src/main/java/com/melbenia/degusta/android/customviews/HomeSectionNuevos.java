/*
 * Builds the home section that shows new restaurants in a horizontal carousel, switching to
 * recommended new ones when the logged-in city has any. init_populate inflates the layout, wires
 * the title and 'see all' clicks that open ListaActivity without a list id, attaches the layout
 * and starts an RXNuevos job. refresh starts the same job with errors suppressed and reuses the
 * views from init_populate. The job fetches the first page on an IO thread and handles it on the
 * main thread, where it either fills the adapter or removes the whole section through
 * ocultar_seccion. Both entry points return an absolute expiry from get_expire_in.
 */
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
import com.melbenia.degusta.android.lib.SessionCiudad;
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

public class HomeSectionNuevos {

    LayoutInflater inflater;
    View layout_nuevos;
    LinearLayout container;
    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    HomeSection homeSection;

    private CardLoading loadingListFakeNewRecommended;
    private RecyclerView listaFakeRecommended;
    private AdapterFakeListHome adapterFakeListHomeNewRecommended;
    TextView tw_section_title;
    TextView tw_tag;
    TextView tw_ver_todos;
    LinearLayout section_title_holder;


    public HomeSectionNuevos(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity activity, BuscarHomeFragment2 fragment, HomeSection homeSection){
        this.inflater = inflater;
        this.container = container;

        this.mActivity = activity;
        this.fragment = fragment;
        this.homeSection = homeSection;
    }

    /**
     * Unlike the hot-deals section, the layout is attached to the container whether or not a city
     * is logged in. Only the fetch depends on the login.
     */
    public long init_populate(){

        layout_nuevos = inflater.inflate(R.layout.home_section_nuevos, container, false);

        LinearLayoutManager mLayoutManagerFakeList = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        listaFakeRecommended = layout_nuevos.findViewById(R.id.recyclerViewFakeListRecommended);
        listaFakeRecommended.setLayoutManager(mLayoutManagerFakeList);
        loadingListFakeNewRecommended = layout_nuevos.findViewById(R.id.loadingListFakeNewRecommended);
        tw_section_title = layout_nuevos.findViewById(R.id.tw_section_title);
        tw_tag = layout_nuevos.findViewById(R.id.tw_tag);
        section_title_holder = layout_nuevos.findViewById(R.id.section_title_holder);
        tw_ver_todos = layout_nuevos.findViewById(R.id.tw_ver_todos);

        tw_section_title.setText(homeSection.getSection_title());

        tw_section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(UtilsDegusta.isFirstClick()) {

                    Intent intent_lista = new Intent(mActivity.getApplicationContext(), ListaActivity.class);


                    // A fresh SessionCiudad is read on each click, so the list name matches the
                    // city at click time. It is 'Nuevos Recomendados' when the city has a positive
                    // recommended_new count and 'Nuevos' otherwise.
                    SessionCiudad sessionCiudad = new SessionCiudad(mActivity);

                    if(sessionCiudad.isLoggedIn() && sessionCiudad.getCiudadInstance().getRecommended_new()>0){
                        intent_lista.putExtra("name_list", "Nuevos Recomendados");
                    }else{
                        intent_lista.putExtra("name_list", "Nuevos");
                    }
                    // No list id is passed. The no_list_type and origen_open extras identify the
                    // list and the entry point instead.
                    intent_lista.putExtra("no_list_type", "nuevos_restaurantes");
                    intent_lista.putExtra("origen_open", "home_titulo_seccion");
                    mActivity.startActivity(intent_lista);
                }
            }
        });

        if(!homeSection.getTag().isEmpty()){

            tw_tag.setText(homeSection.getTag());
            if(!homeSection.getTag_color().isEmpty()){
                tw_tag.getBackground().setColorFilter(Color.parseColor("#"+homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);

        }else {
            tw_tag.setVisibility(View.GONE);
        }

        // Limit the title width so it leaves room for the tag
        layout_nuevos.post(new Runnable() {
            @Override
            public void run() {
                // The widths are read inside a posted Runnable, after layout, because measured
                // widths are 0 before the first layout pass. The title's maximum width is the
                // holder width minus the tag width and 32dp of spacing. For example, a 1000px
                // holder, a 200px tag and 32dp at density 2 (64px) give 736px. With no tag this
                // step is skipped and the title keeps its laid-out width.
                if(!homeSection.getTag().isEmpty()) {
                    int width_tag = tw_tag.getMeasuredWidth() + (int) UtilsDegusta.convertDpToPixel(32, mActivity);
                    int width_maxi = section_title_holder.getMeasuredWidth() - width_tag;

                    tw_section_title.setMaxWidth(width_maxi);
                    tw_section_title.requestLayout();
                }
            }
        });



        tw_ver_todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 'See all' follows the same naming rule as the title click but reports
                // home_boton_ver_todos as its origin.
                if(UtilsDegusta.isFirstClick()) {
                    Intent intent_lista = new Intent(mActivity.getApplicationContext(), ListaActivity.class);

                    SessionCiudad sessionCiudad = new SessionCiudad(mActivity);
                    if(sessionCiudad.isLoggedIn() && sessionCiudad.getCiudadInstance().getRecommended_new()>0){
                        intent_lista.putExtra("name_list", "Nuevos recomendados");
                    }else{
                        intent_lista.putExtra("name_list", "Nuevos");
                    }
                    intent_lista.putExtra("no_list_type", "nuevos_restaurantes");
                    intent_lista.putExtra("origen_open", "home_boton_ver_todos");
                    mActivity.startActivity(intent_lista);
                }
            }
        });

        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn()){

                // Offset 0 requests the first page, and false keeps error display on for the
                // initial load. The job reads the session again itself to choose between
                // recommended and plain new restaurants.
                int ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
                    //Obsevable Version
                new RXNuevos(ciudad, 0, mActivity, false).executeJob();

        }

        //If exist parennt
        if(layout_nuevos.getParent()!=null) {
            ((ViewGroup) layout_nuevos.getParent()).removeView(layout_nuevos);
        }
        // The parent check just above prevents the IllegalStateException that addView throws for a
        // child that already has a parent.
        container.addView(layout_nuevos);

        return get_expire_in();
    }

    /**
     * Does nothing if init_populate has not yet looked up the loading view.
     */
    public void hide_list_loading(){

        if(loadingListFakeNewRecommended!=null) loadingListFakeNewRecommended.setVisibility(View.GONE);

    }

    /**
     * Fetches again into the existing RecyclerView with errors suppressed. It neither re-inflates
     * nor re-attaches the layout, so init_populate must have run first.
     */
    public long refresh(){

        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn()){

            int ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
            //Obsevable Version
            new RXNuevos(ciudad, 0, mActivity, true).executeJob();

        }


        return get_expire_in();
    }

    /**
     * Uses the same conversion as the other sections: expires_in times 1000 is added to the
     * current timestamp, so 60 gives now + 60000. A zero or negative value gives 0.
     */
    private long get_expire_in(){

        long expires_in_cache = 0;

        if(homeSection.getExpires_in()>0){
            long seconds =  (long) (homeSection.getExpires_in()*1000);
            long expiretime = UtilsDegusta.get_actual_timestamp() + seconds;
            expires_in_cache = expiretime;
        }

        return expires_in_cache;
    }

    /**
     * Removes the whole section from its parent. It is posted with runOnUiThread so it can be
     * called from any thread, and it has no effect when the layout was never inflated or is
     * already detached.
     */
    public void ocultar_seccion(){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(layout_nuevos!=null && ((ViewGroup) layout_nuevos.getParent())!=null){
                    ((ViewGroup) layout_nuevos.getParent()).removeView(layout_nuevos);
                }
            }
        });

    }

    /**
     * Loads one page of new restaurants (limit 10, starting at offset) and binds it to the
     * carousel. It works on the enclosing section's views, so it depends on init_populate having
     * set them up. The apiRequest field is written on the IO thread and read in onNext on the main
     * thread to check the HTTP code.
     */
    public class RXNuevos {

        int id_ciudad;
        /**
         * Held weakly so the background work does not keep the activity alive. If the activity has
         * been collected, no request is made and the emitted body is null.
         */
        WeakReference<DegustaBaseActivity> weakActivty;
        Gson gson = new Gson();
        int offset;
        ApiDegustaPrivate apiRequest;
        int limit = 10;
        boolean dont_show_errors;

        public RXNuevos(int id_ciudad, int offset, DegustaBaseActivity activity, boolean dont_show_errors) {

            this.weakActivty = new WeakReference<DegustaBaseActivity>(activity);

            this.id_ciudad = id_ciudad;
            this.offset = offset;
            this.dont_show_errors = dont_show_errors;
        }

        public void executeJob() {

            Observable<String> myObservable = Observable.create(
                    new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {


                            DegustaBaseActivity activty = weakActivty.get();
                            JSONObject jobject = null;
                            String jresult = null;

                            if(activty!=null) {

                                apiRequest = new ApiDegustaPrivate(activty);
                                apiRequest.setShow_retry_banner(true);
                                apiRequest.setDont_show_errors(dont_show_errors);
                                apiRequest.setRx_java(true);

                                activty.login_city();
                                //GET NEW RESTAURANTS, RECOMMENDED ONES IF THE CITY HAS THEM
                                if(activty.getSessionCiudad()!=null && activty.getSessionCiudad().isLoggedIn() && activty.getSessionCiudad().getCiudadInstance().getRecommended_new()>0) {
                                    jobject = apiRequest.get_new_restaurants(offset, true, limit);
                                }else{
                                    jobject = apiRequest.get_new_restaurants(offset, false, limit);
                                }
                                jresult = jobject != null ? jobject.toString() : null;

                            }

                            if (!emitter.isDisposed()) {
                                emitter.onNext(jresult);
                            }

                        }
                    }
            );


            myObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String res) {

                                    // A non-null res means apiRequest was created in subscribe, so
                                    // checking res first guards the read of its code. The activity
                                    // must also still exist and not be destroyed. If any check
                                    // fails, binding is skipped and the section stays in place.
                                    if (res!=null && mActivity!=null && !mActivity.isDestroyed() && apiRequest.getRequest_code()==200) {

                                        ResultSearch resultSearch = gson.fromJson(res, ResultSearch.class);

                                        if( resultSearch!=null && resultSearch.getResults()!=null && resultSearch.getResults().length>0) {

                                            // More pages exist when next_page_offset is positive,
                                            // and the adapter receives this as isPagineable.
                                            boolean isPagineable=resultSearch.getNext_page_offset()>0?true:false;

                                            adapterFakeListHomeNewRecommended = new AdapterFakeListHome(mActivity, resultSearch.getResults(), isPagineable, "nuevos_restaurantes");
                                            listaFakeRecommended.setAdapter(adapterFakeListHomeNewRecommended);
                                            listaFakeRecommended.setVisibility(View.VISIBLE);
                                        }else{
                                            // A successful response with no results removes the
                                            // whole section instead of leaving an empty carousel.
                                            ocultar_seccion();
                                        }

                                    }

                                    // Runs after every value that reaches onNext, whether it was
                                    // bound or not, so the spinner does not stay up after a
                                    // response.
                                    hide_list_loading();

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors signalled to the observer hide the spinner but leave
                                    // the section attached.
                                    hide_list_loading();
                                }

                                @Override
                                public void onComplete() {

                                }
                            }
                    );
        }
    }
}
