/*
 * Shows a brand landing screen. onCreate wires the views and a scroll listener, then starts
 * RXGetLanding, which fetches the landing JSON on a background thread, parses it with Gson and
 * delivers the result on the main thread. There, populate_landing fills the header and builds one
 * view per supported section, and track_landing sends an analytics event from another thread. As
 * the user scrolls, the toolbar and status-bar backgrounds fade from transparent to the chosen
 * color, and the icons flip between white and black. onDestroy cancels the pending fetch.
 */
package com.melbenia.degusta.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.LandingBrandSectionExperiences;
import com.melbenia.degusta.android.customviews.LandingBrandSectionList;
import com.melbenia.degusta.android.customviews.TextViewProxima;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.LandingBranded;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class LandingBrandedAcitvity extends DegustaBaseActivity {

    Toolbar toolbar_degusta;
    /**
     * Records which icon color is applied, so the scroll listener recolors the status bar and back
     * button only when the color changes. It starts as "white" to match the setup in onCreate.
     */
    String current_color_icons = "white";
    FrameLayout.LayoutParams params_toolbar;
    /**
     * Action bar height in pixels, filled by get_toolbar_header_height and used as the toolbar
     * height when setMarginTopToolbar builds its layout params. It stays 0 if the theme attribute
     * cannot be resolved.
     */
    public int height_header_toolbar = 0;
    View v_status_bar_background;
    /**
     * Landing id sent to the API and to analytics. It stays 0 when the intent has no extras.
     */
    int id_landing;
    /**
     * Falls back to "home_degusta" only when extras exist but lack the key. It stays null when
     * there are no extras at all.
     */
    String origen;
    int mToolbarBackgroundColor;
    /**
     * Kept in a field so onDestroy can cancel the request that is in flight.
     */
    RXGetLanding rxGetLanding;

    TextViewProxima tw_description, tw_title;
    CardLoading main_loading;
    ScrollView sc_content;
    LinearLayout ll_content;
    ImageView iw_logo, iw_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_branded);
        baseCreate(savedInstanceState, "LandingBrandedAcitvity");

        // Must run before setMarginTopToolbar below, which sizes the toolbar from
        // height_header_toolbar.
        get_toolbar_header_height();
        set_status_bar_transparent();

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }


        // The title starts empty and fully transparent. The scroll listener raises its alpha, and
        // populate_landing later sets the brand title.
        setActionbarTitle("");
        setAlphaToolbarTitle(0);
        alignTitleStart();
        activeDisplayBack();
        changeBackButtonColor(R.color.white);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_landing = extras.getInt("id_landing",0);
            origen = extras.getString("origen","home_degusta");
        }

        // When the stored environment equals the fixed sandbox address, the toolbar gets a yellow
        // background instead of white. The color only shows as the user scrolls.
        if(new SessionCommonPref(this).get_environment().equalsIgnoreCase("https://sandbox.foodguide.example/")){
            mToolbarBackgroundColor = getResources().getColor(R.color.tuscany_yellow);
        }else{
            mToolbarBackgroundColor = getResources().getColor(R.color.white);
        }


        toolbar_degusta = (Toolbar) findViewById(R.id.toolbar_degusta);
        sc_content = (ScrollView)findViewById(R.id.sc_content);
        main_loading = (CardLoading)findViewById(R.id.main_loading);
        ll_content = (LinearLayout)findViewById(R.id.ll_content);
        iw_background = (ImageView)findViewById(R.id.iw_background);
        iw_logo = (ImageView)findViewById(R.id.iw_logo);
        tw_description = (TextViewProxima)findViewById(R.id.tw_description);
        tw_title = (TextViewProxima)findViewById(R.id.tw_title);
        v_status_bar_background = findViewById(R.id.v_status_bar_background);

        // Below Android M, the status-bar background view is hidden and the toolbar gets a zero
        // top margin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            v_status_bar_background.setVisibility(View.GONE);
            setMarginTopToolbar(0);
        }


        if(sc_content != null){
            // Scroll distance at which the header counts as passed: 160dp converted to pixels, for
            // example 320px on a screen with density 2.
            final int top_riv = (int) UtilsDegusta.convertDpToPixel(160,
                    this);

            // Fade the toolbar in as the content scrolls past the header
            ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener()
            {
                @Override
                public void onScrollChanged()
                {
                    int scrollY = sc_content.getScrollY(); // For ScrollView

                    // Past the header, the toolbar, status bar and title become fully opaque and
                    // the icons turn black.
                    if(scrollY >= top_riv){
                        UtilsDegusta.setBackgroundAlpha(toolbar_degusta,1,mToolbarBackgroundColor);
                        UtilsDegusta.setBackgroundAlpha(v_status_bar_background,1,mToolbarBackgroundColor);
                        setAlphaToolbarTitle(1);
                        if(!current_color_icons.equalsIgnoreCase("black")){
                            set_status_bar_color(0,true);
                            changeBackButtonColor(R.color.black);
                            current_color_icons = "black";
                        }
                    }else{
                        // Linear fade. With top_riv at 320, a scrollY of 160 gives 160*100/320 =
                        // 50, and dividing by 100 turns that into the fraction 0.5.
                        float porcent_alpha = (scrollY * 100f / top_riv);
                        porcent_alpha = porcent_alpha/100;
                        if(porcent_alpha > 0){
                            UtilsDegusta.setBackgroundAlpha(toolbar_degusta,porcent_alpha,mToolbarBackgroundColor);
                            UtilsDegusta.setBackgroundAlpha(v_status_bar_background,porcent_alpha,mToolbarBackgroundColor);
                            setAlphaToolbarTitle(porcent_alpha);
                            // Icons switch to black only above half opacity. For example, scrollY
                            // 200 of 320 gives 0.625 and turns them black, while exactly 0.5 keeps
                            // them white.
                            if(porcent_alpha>0.5){
                                if(!current_color_icons.equalsIgnoreCase("black")){
                                    set_status_bar_color(0,true);
                                    changeBackButtonColor(R.color.black);
                                    current_color_icons = "black";
                                }
                            }else{
                                if(!current_color_icons.equalsIgnoreCase("white")){
                                    set_status_bar_transparent();
                                    changeBackButtonColor(R.color.white);
                                    current_color_icons = "white";
                                }
                            }
                        }else{
                            // At the very top (scrollY 0), everything resets to transparent with
                            // white icons.
                            UtilsDegusta.setBackgroundAlpha(toolbar_degusta,0,mToolbarBackgroundColor);
                            UtilsDegusta.setBackgroundAlpha(v_status_bar_background,0,mToolbarBackgroundColor);
                            setAlphaToolbarTitle(0);
                            if(!current_color_icons.equalsIgnoreCase("white")){
                                set_status_bar_transparent();
                                changeBackButtonColor(R.color.white);
                                current_color_icons = "white";
                            }
                        }
                    }
                }
            };

            // Registered on the ScrollView's tree observer, so it runs on every scroll change of
            // the content.
            sc_content.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        }

        rxGetLanding = new RXGetLanding();
        rxGetLanding.executeJob();
    }

    @Override
    protected void onDestroy() {
        // Stops the fetch before teardown, so no result is delivered to views of a destroyed
        // activity.
        if(rxGetLanding != null){
            rxGetLanding.cancel();
        }
        super.onDestroy();
    }

    /**
     * Sends the "Landing Visto" event on a new thread. It does nothing for a null landing, which
     * is what onNext passes when the fetch or the status check fails.
     */
    public void track_landing(final LandingBranded landing){
        if(landing!=null){
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // login_city runs first, and the event is sent only when the city session then
                    // reports logged in.
                    login_city();

                    if(getSessionCiudad().isLoggedIn()){
                        Analytics.with(LandingBrandedAcitvity.this)
                                .track("Landing Visto", new Properties()
                                        .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                        .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                        .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                        .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                                        .putValue("id_landing",id_landing)
                                        .putValue("marca",landing.getBrand().getBrand())
                                        .putValue("origen",origen)
                                );
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Sets the toolbar's top margin, given in dp. The FrameLayout params are created once, with
     * full width and height_header_toolbar as height, and reused on later calls.
     */
    public void setMarginTopToolbar(int margin_top){
        if(mToolbar != null){
            if(params_toolbar == null){
                params_toolbar = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,height_header_toolbar);
            }
            params_toolbar.topMargin = (int) UtilsDegusta.convertDpToPixel(margin_top,this);
            mToolbar.setLayoutParams(params_toolbar);
            mToolbar.requestLayout();
        }
    }

    /**
     * Resolves the theme's actionBarSize and converts it to pixels. height_header_toolbar is left
     * unchanged if the attribute is not found.
     */
    public void get_toolbar_header_height(){

        TypedValue tv = new TypedValue();
        if (getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            height_header_toolbar = TypedValue.complexToDimensionPixelSize(tv.data,getBaseContext().getResources().getDisplayMetrics());
        }
    }


    /**
     * Builds a "list" section inside ll_content through LandingBrandSectionList, passing it the
     * inflater, the container, this activity and the section data.
     */
    public void populate_list(LandingBranded.Section section,int index){
        LayoutInflater inflate =  getLayoutInflater();
        LandingBrandSectionList landingBrandSectionList = new LandingBrandSectionList(inflate,ll_content,LandingBrandedAcitvity.this,section);
        landingBrandSectionList.init_populate();
    }


    /**
     * Builds an "experiences" section inside ll_content the same way, through
     * LandingBrandSectionExperiences.
     */
    public void populate_experiences(LandingBranded.Section section,int index){
        LayoutInflater inflate =  getLayoutInflater();
        LandingBrandSectionExperiences landingBrandSectionExperiences = new LandingBrandSectionExperiences(inflate,ll_content,LandingBrandedAcitvity.this,section);
        landingBrandSectionExperiences.init_populate();
    }


    /**
     * Fills the header from the brand data and rebuilds the section area. It touches views, so it
     * must run on the main thread, which is why it is called from onNext.
     */
    public void populate_landing(LandingBranded landing_info){

        String url = landing_info.getBrand().getLanding_bg_url();
        // A missing background URL leaves the layout's image in place, while a missing logo URL
        // hides the logo view.
        if(url != null && !url.isEmpty()){
            PicassoCache.getPicassoInstance(this).load(url).into(iw_background);
        }

        url = landing_info.getBrand().getLogo_url();
        if(url != null && !url.isEmpty()){
            PicassoCache.getPicassoInstance(this).load(url).into(iw_logo);
        }else{
            iw_logo.setVisibility(View.GONE);
        }

        tw_title.setText(landing_info.getBrand().getLanding_title());
        tw_description.setText(landing_info.getBrand().getLanding_description());

        setActionbarTitle(landing_info.getBrand().getLanding_title());


        // Old section views are released and removed first, so a repeated call does not stack
        // duplicate sections.
        unbindDrawables(ll_content);
        ll_content.removeAllViews();

        // Sections are added in array order. Types other than "list" and "experiences" are skipped
        // but still advance index, so index matches the position in the server's array.
        if(landing_info.getSections() != null && landing_info.getSections().length > 0){
            int index = 0;
            for (LandingBranded.Section section : landing_info.getSections()){
                switch (section.getSection_type()){
                    case "list":
                        populate_list(section,index);
                        break;
                    case "experiences":
                        populate_experiences(section,index);
                        break;
                }
                index++;
            }
        }

    }



    /**
     * Wraps the landing fetch. executeJob creates a fresh new-thread scheduler and subscribes;
     * cancel disposes the subscription, shuts the scheduler down and aborts the HTTP request.
     */
    public class RXGetLanding{
        Scheduler scheduler;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        Disposable disposable;

        /**
         * Call this only after executeJob, since scheduler is assigned there. The abort runs on
         * its own thread, and any exception from it is only printed.
         */
        public void cancel() {
            if(disposable != null){
                disposable.dispose();
            }
            scheduler.shutdown();

            if(apiRequest != null){
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Log.v("cancel","true");
                            apiRequest.abort();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            }

        }


        public void executeJob(){

            scheduler = Schedulers.newThread();


            // The body runs on the new-thread scheduler, and results reach the Observer on the
            // main thread through the subscribeOn and observeOn calls below.
            Observable.create(new ObservableOnSubscribe<LandingBranded>() {

                        @Override
                        public void subscribe(ObservableEmitter<LandingBranded> emitter) throws Exception {
                            // Stored in the field so cancel can abort the request from another
                            // thread.
                            apiRequest = new ApiDegustaPrivate(LandingBrandedAcitvity.this);
                            apiRequest.setShow_retry_banner(true);
                            apiRequest.setRx_java(true);
                            JSONObject calendar_obj = apiRequest.get_brand_landing(id_landing);
                            String response = null;
                            if (calendar_obj != null) {
                                response = calendar_obj.toString();
                            }

                            LandingBranded landingBranded = null;
                            if(response != null){
                                // Only a 200 response is parsed. Any other code with a body closes
                                // the activity and leaves landingBranded null, and a null JSON
                                // object also yields null.
                                if(apiRequest.getRequest_code() == 200){
                                        landingBranded = gson.fromJson(response, LandingBranded.class);
                                }else{
                                    finish();
                                }
                            }

                            // Skips emitting once the subscription has been disposed by cancel, so
                            // no view work follows.
                            if(!emitter.isDisposed()){
                                emitter.onNext(landingBranded);
                            }

                        }

                    })
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LandingBranded>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Saved so cancel can dispose the subscription.
                            disposable = d;
                        }

                        @Override
                        public void onNext(LandingBranded landingBranded) {
                            // The spinner is hidden and the content shown whatever the result. A
                            // null landing leaves the layout's header and no sections.
                            main_loading.setVisibility(View.GONE);
                            if(landingBranded != null){
                                populate_landing(landingBranded);
                            }
                            track_landing(landingBranded);
                            sc_content.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure, the spinner is hidden and the content is shown unfilled;
                            // there is no retry at this point.
                            e.printStackTrace();
                            main_loading.setVisibility(View.GONE);
                            sc_content.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }


}
