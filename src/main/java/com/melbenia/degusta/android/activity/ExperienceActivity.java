/*
 * Shows the detail screen for one experience and fills it from three background requests. onCreate
 * reads the experience id, sets up the transparent toolbar and scroll listener, and starts
 * RXExperience. That request parses the response on an IO thread and hands the Experience to
 * populate_experience on the main thread. populate_experience stores it in the experience field,
 * which the menu, lifecycle, media pager, map and analytics code all read, fills every section,
 * and then starts the date-slot and review requests, each filling its own section. Scrolling fades
 * the toolbar in, and the map is swapped for a static snapshot once it has rendered.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.ExperienceDateSlotsAdapter;
import com.melbenia.degusta.android.adapter.PicsExperienceAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.TextViewProxima;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.ExpeOtrasSugerenciasDialog;
import com.melbenia.degusta.android.dialogFragment.ExperienceIncludeExpandDialog;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.fragment.DegustaSupportMapFragment;
import com.melbenia.degusta.android.lib.ExpandableTextView;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceDatesSlots;
import com.melbenia.degusta.android.model.ExperienceExtraInfo;
import com.melbenia.degusta.android.model.ExperienceReview;
import com.melbenia.degusta.android.model.ExperienceReviews;
import com.melbenia.degusta.android.model.Promotion;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.LinePageIndicator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * Implements both map callbacks: getMapAsync in setUpMapIfNeeded delivers the map to onMapReady,
 * and setUpMap registers this activity as the map-loaded callback that triggers the snapshot swap
 * in setSnapshot.
 */
public class ExperienceActivity extends DegustaBaseActivity implements OnMapReadyCallback,GoogleMap.OnMapLoadedCallback {


    /**
     * Layout inflater fetched in onCreate, before any request can return. populate_experience and
     * populate_reviews inflate their tag, include, item and review rows with it, so it must be set
     * before those callbacks run.
     */
    LayoutInflater inflater;

    /**
     * Experience id taken from the intent extras in onCreate, falling back to 14. It is sent with
     * all three API requests and put into every screen opened from here, so one value identifies
     * the experience throughout.
     */
    int id_experience;

    /**
     * Stays null until RXExperience delivers a parsed, non-null response to populate_experience.
     * The share menu, onResume, releaseVideos, setUpMap and track_experience all check it or read
     * from it, so none of them do anything useful before the first load.
     */
    Experience experience;

    /**
     * Spinners for the main, date-slot and review requests. Each one is hidden in both onNext and
     * onError of its own request, so a section's spinner goes away whether the call succeeds,
     * fails or returns nothing.
     */
    CardLoading loading;
    CardLoading loading_date_slots;
    CardLoading loading_reviews;

    /**
     * Scroll view whose vertical offset drives update_toolbar_alpha. populate_experience makes it
     * visible only after the data has been filled in.
     */
    ScrollView sc_main;
    /**
     * Null until onMapReady stores the map. setUpMapIfNeeded creates the map fragment only while
     * this is null, and setUpMap and onMapLoaded check it before use.
     */
    private GoogleMap mMap;

    /**
     * Action bar height in pixels, read from the theme by get_toolbar_header_height.
     * setMarginTopToolbar sizes the toolbar layout params with it, so it stays 0 and gives a
     * zero-height toolbar if read too early.
     */
    public int height_header_toolbar = 0;
    RecyclerView recyclerViewDateSlots;

    /**
     * Created in setUpMapIfNeeded. setSnapshot swaps the fragment's view with
     * transparent_image_map, which holds a bitmap snapshot of the rendered map.
     */
    SupportMapFragment mapFragment;
    ImageView transparent_image_map;


    /**
     * Media pager and its adapter, both assigned in populate_experience; onResume rebuilds the
     * adapter. Page views are found by the tag view_media_ followed by the media index, and the
     * page listeners and releaseVideos depend on that naming.
     */
    ViewPager vp_experience_main_media;
    PicsExperienceAdapter picsExperienceAdapter;

    /**
     * Line indicator tied to the media pager. Its line width is set from the screen width and the
     * media count by the global layout listeners.
     */
    LinePageIndicator lp_indicator;

    /**
     * Created on the first setMarginTopToolbar call and reused afterwards, so later calls change
     * only the top margin and keep the first height.
     */
    RelativeLayout.LayoutParams params_toolbar;


    /**
     * Both assigned in populate_experience. populate_experience_details appends VIP detail rows to
     * ll_vip_experience, so it must run after these lookups, which it does because it is called
     * later in the same method.
     */
    FrameLayout vip_holder;
    LinearLayout ll_vip_experience;


    /**
     * Strip behind the status bar that is faded together with the toolbar. onCreate hides it below
     * API 23.
     */
    View v_status_bar_background;

    /**
     * Solid color that update_toolbar_alpha fades the toolbar and the status bar strip into.
     * onCreate chooses it once from the stored environment.
     */
    int mToolbarBackgroundColor;

    /**
     * Holds white or black. update_toolbar_alpha compares against it so that the status bar, back
     * button and share icon are recolored only when the state flips, not on every scroll event.
     */
    String current_color_icons = "white";

    /**
     * Set in onCreateOptionsMenu; change_icons_options_color does nothing while it is still null.
     */
    MenuItem opts_share_exp;

    /**
     * Sent as the origen property of the analytics event. It keeps home_experiencias when the
     * intent carries no value for it.
     */
    String origen = "home_experiencias";

    // Init Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);
        this.baseCreate(savedInstanceState, "ExperienceActivity",false);


        // The header height must be known before setMarginTopToolbar runs further down on older
        // devices, because that method builds the toolbar params with this height.
        get_toolbar_header_height();

        set_status_bar_transparent();

        // The title starts empty. populate_experience sets the experience name one second after
        // the data arrives, and update_toolbar_alpha controls how visible the title is.
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("");
        activeDisplayBack();
        changeBackButtonColor(R.color.white);


        // With extras, missing keys fall back to id 14 and home_experiencias. With no extras at
        // all, the id is 14 and origen keeps its field default.
        Bundle b = getIntent().getExtras();
        if(b != null){
            id_experience = b.getInt("id_experience",14);
            origen = b.getString("origen","home_experiencias");

        }  else{
            id_experience = 14;
        }

        v_status_bar_background = findViewById(R.id.v_status_bar_background);
        sc_main = (ScrollView) findViewById(R.id.sc_main);
        transparent_image_map = (ImageView) findViewById(R.id.transparent_image_map);


        inflater = getLayoutInflater();

        loading = (CardLoading) findViewById(R.id.loading);
        loading_date_slots = (CardLoading) findViewById(R.id.loading_date_slots);
        loading_reviews = (CardLoading) findViewById(R.id.loading_reviews);


        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewDateSlots = (RecyclerView) findViewById(R.id.recyclerViewDateSlots);
        recyclerViewDateSlots.setLayoutManager(horizontalLayoutManager);


        // Below API 23 the status bar strip is hidden and the toolbar gets a 0dp top margin. On
        // API 23 and up the strip stays, and populate_experience later adds 40dp of bottom padding
        // to the dates holder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // code for lollipop and pre-lollipop devices
            v_status_bar_background.setVisibility(View.GONE);
            setMarginTopToolbar(0);
        }

        // A stored environment equal to the fixed sandbox address selects tuscany_yellow, and any
        // other value selects white. equalsIgnoreCase is called on the stored value, so
        // get_environment must not return null.
        String environment = new SessionCommonPref(getApplicationContext()).get_environment();

        if(environment.equalsIgnoreCase("https://sandbox.api-host.example/"))
            mToolbarBackgroundColor = getResources().getColor(R.color.tuscany_yellow);
        else
            mToolbarBackgroundColor = getResources().getColor(R.color.white);

        // Every scroll change of sc_main recomputes the toolbar alpha from the current vertical
        // offset. The toolbar therefore starts transparent over the header media and turns opaque
        // as the user scrolls down.
        sc_main.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged()
            {
                int scrollY = sc_main.getScrollY();
                update_toolbar_alpha(scrollY);
            }
        });


        // Starts the main request. Date slots, reviews, banners and the map all follow from
        // populate_experience, which runs only when this request returns a non-null experience.
        new RXExperience().executeJob();

    }

    /**
     * Called from RXExperience.onNext right after populate_experience, so experience is normally
     * set. The work runs on a new thread: it logs in the city session and, only if that session is
     * logged in, tracks an Experiencia Vista event with city, country, experience and origin
     * properties. Nothing is sent otherwise.
     */
    public void track_experience(){


        if(experience != null){

            new Thread(new Runnable() {
                @Override
                public void run() {
                    login_city();
                    if(getSessionCiudad().isLoggedIn()) {
                        Analytics.with(ExperienceActivity.this).track("Experiencia Vista", new Properties()
                                .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", "" +getSessionCiudad().getPaisInstance().getId())
                                .putValue("nombre_experiencia", experience.getName())
                                .putValue("id_experiencia", ""+id_experience)
                                .putValue("id_tipo_experiencia",""+experience.getId_experience_type())
                                .putValue("origen",origen));
                    }

                }
            }).start();
        }
    }


    // Media Pagers

    @Override
    protected void onStop() {
        super.onStop();
        // Players in the media pager are released whenever the screen stops or pauses. onResume
        // then builds a new adapter, so the pages can get players again.
        releaseVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseVideos();
    }

    @Override
    protected void onResume() {
        // Acts only after a first load, with picsExperienceAdapter non-null, and when the first
        // extra_info entry has media. It replaces the adapter with a new one over the same media,
        // reattaches the indicator, and registers the page listener that pauses the neighbouring
        // videos and plays the selected one.
        super.onResume();
        if(picsExperienceAdapter != null && experience != null && experience.getExtra_info()[0].getMedia() != null && experience.getExtra_info()[0].getMedia().length > 0) {
            picsExperienceAdapter = new PicsExperienceAdapter(this, experience.getExtra_info()[0].getMedia());
            vp_experience_main_media.setAdapter(picsExperienceAdapter);
            // Clearing the old listeners first stops one page listener from piling up on each
            // resume on top of the one added by populate_experience.
            vp_experience_main_media.clearOnPageChangeListeners();
            lp_indicator.setViewPager(vp_experience_main_media);

            // This layout listener removes itself after its first pass, so the indicator width is
            // recomputed once here. Each line is (screen width - 30dp) / item count. For example, 1080px at
            // density 3 gives (1080 - 90) / 3 = 330px for 3 items.
            lp_indicator.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int cantidad_items = experience.getExtra_info()[0].getMedia().length;
                            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            float widthMain = displayMetrics.widthPixels - UtilsDegusta.convertDpToPixel(30,ExperienceActivity.this);
                            float widthIndicator = widthMain/cantidad_items;
                            lp_indicator.setLineWidth(widthIndicator);
                            lp_indicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        }
                    }
            );

            vp_experience_main_media.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

                @Override
                public void onPageScrolled(int position, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // When page n is selected, videos at n-1 and n+1 are paused if their views
                    // exist, and the video at n is started. Pages farther away are not touched.
                    // For example, moving to page 2 pauses pages 1 and 3 and plays page 2. The
                    // prev_pos check covers n = 0 and the length check covers the last page.
                    int prev_pos = position - 1;
                    if(prev_pos >= 0) {
                        if (experience.getExtra_info()[0].getMedia()[prev_pos].getType().equalsIgnoreCase("video")) {

                            String tag = "view_media_" + prev_pos;

                            // findViewWithTag returns null for pages the pager has not created or
                            // has already destroyed, so only views currently held by the pager are
                            // touched.
                            View mCurrentView = vp_experience_main_media.findViewWithTag(tag);
                            if (mCurrentView != null) {

                                PlayerView exoPlayerView = (PlayerView) mCurrentView.findViewById(R.id.vw_video);
                                // A video page's PlayerView may have no player attached, so the
                                // player is checked before playback is changed.
                                if (exoPlayerView.getPlayer() != null) {
                                    exoPlayerView.getPlayer().setPlayWhenReady(false);
                                }
                            }


                        }

                    }

                    int next_pos = position + 1;

                    if(experience.getExtra_info()[0].getMedia().length > next_pos) {

                        if (experience.getExtra_info()[0].getMedia()[next_pos].getType().equalsIgnoreCase("video")) {

                            String tag = "view_media_" + next_pos;

                            View mCurrentView = vp_experience_main_media.findViewWithTag(tag);
                            if (mCurrentView != null) {

                                PlayerView exoPlayerView = (PlayerView) mCurrentView.findViewById(R.id.vw_video);
                                if (exoPlayerView.getPlayer() != null) {
                                    exoPlayerView.getPlayer().setPlayWhenReady(false);
                                }
                            }


                        }
                    }

                    if(experience.getExtra_info()[0].getMedia()[position].getType().equalsIgnoreCase("video")) {

                        String tag = "view_media_" + position;

                        View mCurrentView = vp_experience_main_media.findViewWithTag(tag);
                        if (mCurrentView != null) {

                            PlayerView exoPlayerView = (PlayerView) mCurrentView.findViewById(R.id.vw_video);

                            if(exoPlayerView.getPlayer() != null){
                                exoPlayerView.getPlayer().setPlayWhenReady(true);
                            }
                        }



                    }

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            if(experience.getExtra_info()[0].getMedia()[0].getType().equalsIgnoreCase("video")) {

                String tag = "view_media_" + 0;

                View mCurrentView = vp_experience_main_media.findViewWithTag(tag);

            }
        }
    }

    /**
     * Walks the media list with a counter that stays in step with the view_media_ tags and
     * releases the player of each video page the pager still holds. It needs
     * vp_experience_main_media to be set. populate_experience sets it in the same call that sets
     * experience, so by the time experience has media the pager is set too.
     */
    public void releaseVideos(){
        if(experience !=null && experience.getExtra_info()!= null && experience.getExtra_info().length>0 ) {
            if(experience.getExtra_info()[0].getMedia().length > 0) {


                ExperienceExtraInfo.ExperienceMedia[] exp_media = experience.getExtra_info()[0].getMedia();

                int inc = 0;
                for (ExperienceExtraInfo.ExperienceMedia m : exp_media) {

                    if (m.getType().equalsIgnoreCase("video")) {
                        String tag = "view_media_" + inc;

                        View mCurrentView = vp_experience_main_media.findViewWithTag(tag);
                        if (mCurrentView != null) {

                            PlayerView exoPlayerView = (PlayerView) mCurrentView.findViewById(R.id.vw_video);

                            if (exoPlayerView.getPlayer() != null) {
                                exoPlayerView.getPlayer().release();
                            }
                        }
                    }

                    // The counter also advances for non-video items, so the tag index keeps
                    // matching the pager position.
                    inc++;
                }
            }

        }
    }

    //Options



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The share item uses a custom action view, and clicks on such a view do not reach
        // onOptionsItemSelected by themselves. The listener therefore forwards them, and
        // isFirstClick filters rapid repeated taps.
        getMenuInflater().inflate(R.menu.menu_experiencia, menu);

        opts_share_exp = menu.findItem(R.id.btn_menu_share_exp);
        MenuItemCompat.setActionView(opts_share_exp, R.layout.layout_menuitem_share_exp);
        MenuItemCompat.getActionView(opts_share_exp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick())
                    onOptionsItemSelected(opts_share_exp);
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A tap on share is ignored until the experience has loaded. Any other item, such as home
        // or back, is handled by the base class.
        int code = item.getItemId();
        switch (code) {
            case R.id.btn_menu_share_exp:
                if(experience != null) {
                    compartirExperiencia();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Expects a color resource id, not a color value. R.color.white selects the white share
     * drawable and any other id selects the black one. It does nothing before the menu exists or
     * while the action view is missing.
     */
    public void change_icons_options_color(int color){

        if( opts_share_exp != null) {

            ImageButton btn_share_exp = (ImageButton) MenuItemCompat.getActionView(opts_share_exp);
            if (btn_share_exp != null) {

                if(ContextCompat.getDrawable(this, R.drawable.ic_share_android_white) != null) {

                    btn_share_exp.setImageDrawable(color == R.color.white ? ContextCompat.getDrawable(this, R.drawable.ic_share_android_white) : ContextCompat.getDrawable(this, R.drawable.ic_share_android_black));
                }

            }

        }



    }

    /**
     * Sends a plain-text ACTION_SEND through a chooser, with Degusta plus the name as the subject
     * and the experience's share URL as the body. It requires at least one extra_info entry, even
     * though only top-level fields are used.
     */
    public void compartirExperiencia(){

        if(experience != null && experience.getExtra_info() != null && experience.getExtra_info().length > 0) {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Degusta - " + experience.getName());

            sharingIntent.putExtra(Intent.EXTRA_TEXT, experience.getUrl_to_share());
            startActivity(Intent.createChooser(sharingIntent, "Compartir en"));
        }


    }


    // Populate views

    public void populate_experience(final Experience experience){

        // The experience is stored first so that the menu, lifecycle, map and click listeners all
        // see it. The views are then filled in order: header and host, the extra_info sections,
        // group size, price, private group, online instructions, review count and buttons. The
        // date-slot request starts midway through, and the review request starts at the very end.
        this.experience = experience;

        // The name appears in the action bar one second later. It uses the parameter, so the delay
        // does not depend on the field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setActionbarTitle(experience.getName());
            }
        }, 1000);



        TextView tw_experience_name = (TextView) findViewById(R.id.tw_experience_name);
        TextView tw_score = (TextView) findViewById(R.id.tw_score);

        TextView tw_reviews_count = (TextView) findViewById(R.id.tw_reviews_count);

        TextView tw_score_bottom = (TextView) findViewById(R.id.tw_score_bottom);
        TextView tw_reviews_count_bottom = (TextView) findViewById(R.id.tw_reviews_count_bottom);


        TextView tw_address = (TextView) findViewById(R.id.tw_address);

        TextView tw_group_size = (TextView) findViewById(R.id.tw_group_size);
        TextView tw_duration = (TextView) findViewById(R.id.tw_duration);
        TextView tw_included = (TextView) findViewById(R.id.tw_included);
        ExpandableTextView tw_experience_descripcion = (ExpandableTextView) findViewById(R.id.tw_experience_descripcion);

        RoundedImageView iw_host_photo = (RoundedImageView) findViewById(R.id.iw_host_photo);
        TextView tw_host_name = (TextView) findViewById(R.id.tw_host_name);
        final ExpandableTextView tw_host_description = (ExpandableTextView) findViewById(R.id.tw_host_description);

        vp_experience_main_media = (ViewPager) findViewById(R.id.vp_experience_main_media);
        lp_indicator = (LinePageIndicator) findViewById(R.id.lp_indicator);

        TextView tw_city_name = (TextView) findViewById(R.id.tw_city_name);
        TextView tw_address_description = (TextView) findViewById(R.id.tw_address_description);
        ImageView iw_in_home = (ImageView) findViewById(R.id.iw_in_home);
        View map_holder = findViewById(R.id.map_holder);


        TextView tw_host_type_name = (TextView) findViewById(R.id.tw_host_type_name);
        TextView tw_location_title = (TextView) findViewById(R.id.tw_location_title);

        ll_vip_experience = (LinearLayout) findViewById(R.id.ll_vip_experience);

        vip_holder = (FrameLayout) findViewById(R.id.vip_holder);


        LinearLayout ll_score_holder_bottom = (LinearLayout) findViewById(R.id.ll_score_holder_bottom);
        LinearLayout ll_score_holder_top = (LinearLayout) findViewById(R.id.ll_score_holder_top);

        TextView tw_price_float = (TextView) findViewById(R.id.tw_price_float);
        TextView tw_reviews_count_float = (TextView) findViewById(R.id.tw_reviews_count_float);
        View holder_ver_fechas = findViewById(R.id.holder_ver_fechas);
        Button btn_ver_fechas = (Button) findViewById(R.id.btn_ver_fechas);
        Button btn_contactar_anfitrion = (Button) findViewById(R.id.btn_contactar_anfitrion);

        View btn_cancel_policies = findViewById(R.id.btn_cancel_policies);
        View btn_communication_policies = findViewById(R.id.btn_communication_policies);
        View btn_requisitos = findViewById(R.id.btn_requisitos);

        LinearLayout ll_como_participar = (LinearLayout) findViewById(R.id.ll_como_participar);
        TextView tw_particiar_desc  = (TextView) findViewById(R.id.tw_particiar_desc);

        LinearLayout ll_grupo_privado = (LinearLayout) findViewById(R.id.ll_grupo_privado);
        TextView tw_title_group_privado = (TextView) findViewById(R.id.tw_title_group_privado);
        ImageView iw_group_privado = (ImageView) findViewById(R.id.iw_group_privado);
        ImageView iw_group_privado_chef = (ImageView) findViewById(R.id.iw_group_privado_chef);

        TextView tw_group_privado_subtitle = (TextView) findViewById(R.id.tw_group_privado_subtitle);
        TextViewProxima tw_private_group_desc = (TextViewProxima) findViewById(R.id.tw_private_group_desc);

        TextView tw_sugerencias = (TextView) findViewById(R.id.tw_sugerencias);

        TextView tw_include_section_title = (TextView) findViewById(R.id.tw_include_section_title);


        final TextView tw_ver_mas_exp_desc = (TextView) findViewById(R.id.tw_ver_mas_exp_desc);
        final TextView tw_ver_mas_host_desc = (TextView) findViewById(R.id.tw_ver_mas_host_desc);


        HorizontalScrollView scroll_incluye = (HorizontalScrollView) findViewById(R.id.scroll_incluye);


        Button btn_solicitar_disp_privado = (Button) findViewById(R.id.btn_solicitar_disp_privado);

        tw_experience_name.setText(experience.getName());

        // The score is turned into text by string concatenation, so it is printed in Java's
        // default form for its numeric type.
        tw_score.setText(""+experience.getScore());

        tw_score_bottom.setText(""+experience.getScore());

        // The heading over the host section follows the experience type: host, restaurant, or
        // anything else shown as a brand.
        if(experience.getId_experience_type().equalsIgnoreCase("host"))
            tw_host_type_name.setText("Tu Anfitrión");
        else if(experience.getId_experience_type().equalsIgnoreCase("restaurant"))
            tw_host_type_name.setText("Restaurante Anfitrión");
        else
            tw_host_type_name.setText("Acerca de la Marca");

        // Login is checked again on each tap through init_session. A logged-in user opens the
        // contact screen with the id and the experience serialized to JSON. Anyone else gets the
        // login dialog flagged for experiences, added with commitAllowingStateLoss so it can be
        // shown even after state has been saved.
        btn_contactar_anfitrion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    init_session();

                    if (getSessionDg().isLoggedIn()) {

                        Gson gson = new Gson();

                        Intent mIntent = new Intent(ExperienceActivity.this, ExperienceContactHostOneActivity.class);
                        mIntent.putExtra("id_experience", id_experience);
                        mIntent.putExtra("json_experience",gson.toJson(experience));

                        startActivity(mIntent);

                    } else {
                        MainLoginDialog loginDialog = new MainLoginDialog();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_experiences",true);
                        loginDialog.setArguments(bundle);

                        getSupportFragmentManager().beginTransaction().add(loginDialog, "dialog_main_login").commitAllowingStateLoss();
                    }
                }
            }
        });


        // Most sections below read only the first extra_info entry. When extra_info is null or
        // empty, these sections, the media pager, the VIP block and the map setup are all skipped
        // and keep whatever the layout declares.
        if(experience.getExtra_info() != null && experience.getExtra_info().length>0) {


            tw_reviews_count.setText("(" + experience.getExtra_info()[0].getReviews_count() + ")");
            tw_reviews_count_bottom.setText("(" + experience.getExtra_info()[0].getReviews_count() + ")");

            tw_host_name.setText(experience.getExtra_info()[0].getHost().getName());
            tw_include_section_title.setText(experience.getExtra_info()[0].getInclude_title());


            tw_experience_descripcion.setText(experience.getExtra_info()[0].getExperience_description());


            // Descriptions longer than 300 characters become collapsible. Tapping the text toggles
            // trimming and re-renders it, and the ver más label shows only while the text is
            // trimmed. Tapping the label forwards to the text view's click, so both share one
            // toggle. Shorter text hides the label and gets no expand listener.
            if(experience.getExtra_info()[0].getExperience_description().length()>300) {
                tw_experience_descripcion.setOnClickExpand(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tw_experience_descripcion.setTrim(!tw_experience_descripcion.getTrim());
                        tw_experience_descripcion.setText();
                        if (tw_experience_descripcion.getTrim()) {
                            tw_ver_mas_exp_desc.setVisibility(View.VISIBLE);
                        } else {
                            tw_ver_mas_exp_desc.setVisibility(View.GONE);
                        }
                    }
                });

                tw_ver_mas_exp_desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tw_experience_descripcion.performClick();
                    }
                });

                tw_ver_mas_exp_desc.setVisibility(View.VISIBLE);
            } else{
                tw_ver_mas_exp_desc.setVisibility(View.GONE);
            }

           // getBio must not be null here, because its length is read next.
           String bio_host = experience.getExtra_info()[0].getHost().getBio();
           tw_host_description.setText(bio_host);

            // Same 300-character rule as the description, applied to the host bio with its own ver
            // más label.
            if(experience.getExtra_info()[0].getHost().getBio().length()>300) {
                tw_host_description.setOnClickExpand(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tw_host_description.setTrim(!tw_host_description.getTrim());
                        tw_host_description.setText();
                        if (tw_host_description.getTrim()) {
                            tw_ver_mas_host_desc.setVisibility(View.VISIBLE);
                        } else {
                            tw_ver_mas_host_desc.setVisibility(View.GONE);
                        }
                    }
                });

                tw_ver_mas_host_desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tw_host_description.performClick();
                    }
                });

                tw_ver_mas_host_desc.setVisibility(View.VISIBLE);
            } else{
                tw_ver_mas_host_desc.setVisibility(View.GONE);
            }



            // Only the first location is shown. A your-home location shows the in-home image
            // instead of the map; any other type shows map_holder, which setUpMapIfNeeded fills.
            // With no locations, the address views are hidden and setUpMap later hides map_holder
            // once the map is ready.
            if(experience.getExtra_info()[0].getLocations() != null && experience.getExtra_info()[0].getLocations().length>0) {
                tw_address.setText(experience.getExtra_info()[0].getLocations()[0].getCity()+", "+experience.getExtra_info()[0].getLocations()[0].getCountry());
                tw_city_name.setText(experience.getExtra_info()[0].getLocations()[0].getTitle());

                tw_address_description.setText(experience.getExtra_info()[0].getLocations()[0].getDescription());
                tw_location_title.setVisibility(View.VISIBLE);
                tw_address.setVisibility(View.VISIBLE);


                tw_address_description.setVisibility(View.VISIBLE);

                // The city title row shows only for a non-empty title; getTitle must not be null.
                if(!experience.getExtra_info()[0].getLocations()[0].getTitle().isEmpty())
                    tw_city_name.setVisibility(View.VISIBLE);
                else
                    tw_city_name.setVisibility(View.GONE);


                // The location type is compared case-insensitively and must not be null.
                if(experience.getExtra_info()[0].getLocations()[0].getType().equalsIgnoreCase("your-home")){
                    iw_in_home.setVisibility(View.VISIBLE);
                    map_holder.setVisibility(View.GONE);
                } else {
                    iw_in_home.setVisibility(View.GONE);
                    map_holder.setVisibility(View.VISIBLE);
                }

            }  else{
                tw_location_title.setVisibility(View.GONE);
                tw_address.setVisibility(View.GONE);
                tw_city_name.setVisibility(View.GONE);
                tw_address_description.setVisibility(View.GONE);
                iw_in_home.setVisibility(View.GONE);
            }

            // Both score rows appear only when there is at least one review and the score is
            // positive; zero in either hides them.
            if(experience.getExtra_info()[0].getReviews_count() > 0 && experience.getScore() > 0) {
                ll_score_holder_top.setVisibility(View.VISIBLE);
                ll_score_holder_bottom.setVisibility(View.VISIBLE);
            } else{
                ll_score_holder_top.setVisibility(View.GONE);
                ll_score_holder_bottom.setVisibility(View.GONE);
            }





            LinearLayout ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
            LinearLayout ll_tags_online = (LinearLayout) findViewById(R.id.ll_tags_online);
            HorizontalScrollView hs_tags_online = (HorizontalScrollView) findViewById(R.id.hs_tags_online);
            HorizontalScrollView hs_tags = (HorizontalScrollView) findViewById(R.id.hs_tags);

            // With categories, an online experience (online_experience > 0) moves every tag into
            // the online row, led by the online tag. A VIP experience adds the VIP tag only when
            // the first extra_info has no branded section. Each other category is added in upper
            // case, and only the row that was used is made visible.
            if(experience.getCategories() != null && experience.getCategories().length>0 ) {
                boolean show_online_header = false;

                if(experience.getOnline_experience() > 0){
                    show_online_header = true;
                    // Reassigning the local makes the removeAllViews and addView calls below act
                    // on the online row instead of the regular one.
                    ll_tags = ll_tags_online;
                }

                ll_tags.removeAllViews();

                if(show_online_header){

                    View v_vip = inflater.inflate(R.layout.layout_tag_experience_online, ll_tags, false);
                    ll_tags.addView(v_vip);
                }

                if(experience.getVip() > 0){
                    View v_vip = inflater.inflate(R.layout.layout_tag_vip_experience, ll_tags, false);

                    if(experience.getExtra_info()[0].getBranded_section() != null && experience.getExtra_info()[0].getBranded_section().length>0) {

                        TextView text_vip = (TextView) v_vip.findViewById(R.id.tw_tag);

                    } else{
                        ll_tags.addView(v_vip);
                    }


                }

                for(String s_tag: experience.getCategories()){

                    // The Experiencia Online category is skipped because the online header tag
                    // already stands for it.
                    if(!s_tag.equalsIgnoreCase("Experiencia Online")) {
                        View v_tag = inflater.inflate(R.layout.layout_tag_experience, ll_tags, false);
                        TextView tw_tag = (TextView) v_tag.findViewById(R.id.tw_tag);


                        tw_tag.setText(s_tag.toUpperCase());
                        ll_tags.addView(tw_tag);
                    }
                }

                if(show_online_header){
                    hs_tags_online.setVisibility(View.VISIBLE);
                    hs_tags.setVisibility(View.GONE);
                } else{
                    hs_tags_online.setVisibility(View.GONE);
                    hs_tags.setVisibility(View.VISIBLE);
                }


            } else{
                // Without categories, only the VIP tag can be added, and it goes to the regular
                // row, which is then shown while the online row is hidden.
                ll_tags.removeAllViews();

                if(experience.getVip() > 0){
                    View v_vip = inflater.inflate(R.layout.layout_tag_vip_experience, ll_tags, false);

                    if(experience.getExtra_info()[0].getBranded_section() != null && experience.getExtra_info()[0].getBranded_section().length>0) {
                        TextView text_vip = (TextView) v_vip.findViewById(R.id.tw_tag);

                    } else{
                        ll_tags.addView(v_vip);
                    }


                }

                hs_tags_online.setVisibility(View.GONE);
                hs_tags.setVisibility(View.VISIBLE);
            }



            // The host photo is loaded only for a non-empty 1:1 URL; an empty string leaves the
            // layout's image in place.
            if(!experience.getExtra_info()[0].getHost().getPicture().getMedia_1x1().isEmpty())
                Picasso.get().load(experience.getExtra_info()[0].getHost().getPicture().getMedia_1x1()).into(iw_host_photo);


            // Each necessary item becomes one inflated row with its title. The section title is
            // replaced only when the server provides a non-empty one, and the block is made
            // visible only when there is at least one item.
            if(experience.getExtra_info()[0].getNecessary_items() != null && experience.getExtra_info()[0].getNecessary_items().length>0){
                LinearLayout ll_necessary_items = (LinearLayout) findViewById(R.id.ll_necessary_items);
                TextView tw_necessary_title = (TextView) findViewById(R.id.tw_necessary_items_title);

                if(!experience.getExtra_info()[0].getNecessary_items_title().isEmpty())
                    tw_necessary_title.setText(experience.getExtra_info()[0].getNecessary_items_title());

                for(ExperienceExtraInfo.NecessaryItem ni : experience.getExtra_info()[0].getNecessary_items()){
                    View v_item = inflater.inflate(R.layout.layout_necessary_item, ll_necessary_items, false);
                    TextView tw_ni = (TextView) v_item.findViewById(R.id.tw_necessary_item);
                    tw_ni.setText(ni.getTitle());
                    ll_necessary_items.addView(v_item);
                }


                ll_necessary_items.setVisibility(View.VISIBLE);
            }

            //main category details
            if(experience.getExtra_info()[0].getMain_category_details() != null && experience.getExtra_info()[0].getMain_category_details().length>0){
                // Only the first main-category entry is used. Its title heads the block, and each
                // inner detail becomes a row with its description and, for a non-empty URL, an
                // icon.
                LinearLayout ll_main_category_details = (LinearLayout) findViewById(R.id.ll_main_category_details);
                TextView tw_main_category_title = (TextView) findViewById(R.id.tw_main_category_title);

                tw_main_category_title.setText(experience.getExtra_info()[0].getMain_category_details()[0].getTitle());


                if(experience.getExtra_info()[0].getMain_category_details()[0].getDetails().length>0){
                    for(ExperienceExtraInfo.MainCategoryDetailInner mcdi : experience.getExtra_info()[0].getMain_category_details()[0].getDetails()){
                        View v_item = inflater.inflate(R.layout.layout_main_category_experience_row, ll_main_category_details, false);
                        TextView tw_description_mc = (TextView) v_item.findViewById(R.id.tw_description_mc);
                        ImageView iw_icon_url_mc = (ImageView) v_item.findViewById(R.id.iw_icon_url_mc);
                        tw_description_mc.setText(mcdi.getDescription());

                        if(!mcdi.getIcon_url().isEmpty())
                            Picasso.get().load(mcdi.getIcon_url()).into(iw_icon_url_mc);

                        ll_main_category_details.addView(v_item);
                    }
                }

                ll_main_category_details.setVisibility(View.VISIBLE);
            }


            // Each include gets a card, and its title joins a comma-separated summary. For
            // example, titles A, B and C give "A, B, C". Descriptions longer than 110 characters
            // show a ver más hint. Tapping any card opens the same dialog with the whole
            // experience as JSON. getInclude must not be null here.
            if(experience.getExtra_info()[0].getInclude().length>0){

                LinearLayout ll_includes = (LinearLayout) findViewById(R.id.ll_includes);
                ll_includes.removeAllViews();

                String t_includes = "";
                int index_include = 0;

                for(ExperienceExtraInfo.ExperienceInclude n : experience.getExtra_info()[0].getInclude()){

                    // index_include is 0 only for the first title, which therefore gets no leading
                    // comma.
                    t_includes += ((index_include == 0) ? n.getTitle() : ", " + n.getTitle());


                    View v_item = inflater.inflate(R.layout.layout_include_experience, ll_includes, false);
                    TextView tw_include_title = (TextView) v_item.findViewById(R.id.tw_include_title);
                    TextView tw_include_description = (TextView) v_item.findViewById(R.id.tw_include_description);
                    ImageView iw_include_icon = (ImageView) v_item.findViewById(R.id.iw_include_icon);
                    TextView tw_ver_mas = (TextView) v_item.findViewById(R.id.tw_ver_mas);


                    tw_include_title.setText(n.getTitle());
                    tw_include_description.setText(n.getDescription());


                    // 110 characters is the threshold for the ver más hint; a description of
                    // exactly 110 characters hides it.
                    if (n.getDescription().length()>110) {
                        tw_ver_mas.setVisibility(View.VISIBLE);
                    } else {
                        tw_ver_mas.setVisibility(View.GONE);
                    }


                    if(!n.getIcon().isEmpty())
                        Picasso.get().load(n.getIcon()).into(iw_include_icon);


                    v_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ExperienceIncludeExpandDialog exp_d = new ExperienceIncludeExpandDialog();

                            Gson gson = new Gson();

                            Bundle args = new Bundle();
                            args.putString("json_experience", gson.toJson(experience));
                            exp_d.setArguments(args);

                            getSupportFragmentManager().beginTransaction().add(exp_d, "dialog_experience_include_expand").commitAllowingStateLoss();
                        }
                    });

                    ll_includes.addView(v_item);

                    index_include++;
                }

                tw_included.setText(t_includes);
                scroll_incluye.setVisibility(View.VISIBLE);
                tw_include_section_title.setVisibility(View.VISIBLE);

            } else{
                scroll_incluye.setVisibility(View.GONE);
                tw_include_section_title.setVisibility(View.GONE);
            }



            // With media present, the adapter, indicator and page listener are set up. The VIP
            // block is also built inside this branch, so VIP content appears only for experiences
            // that have media.
            if(experience.getExtra_info()[0].getMedia() != null && experience.getExtra_info()[0].getMedia().length > 0) {
                picsExperienceAdapter = new PicsExperienceAdapter(this, experience.getExtra_info()[0].getMedia());
                vp_experience_main_media.setAdapter(picsExperienceAdapter);
                lp_indicator.setViewPager(vp_experience_main_media);

                // Sets each indicator line to (screen width - 30dp) / media count, recomputed on
                // each layout pass while this listener is registered. For example, 720px at
                // density 2 with 4 items gives (720 - 60) / 4 = 165px.
                lp_indicator.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int cantidad_items = experience.getExtra_info()[0].getMedia().length;
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                float widthMain = displayMetrics.widthPixels - UtilsDegusta.convertDpToPixel(30,ExperienceActivity.this);
                                float widthIndicator = widthMain/cantidad_items;
                                lp_indicator.setLineWidth(widthIndicator);
                            }
                        }
                );



                vp_experience_main_media.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

                    @Override
                    public void onPageScrolled(int position, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Same pause-neighbours, play-selected logic as the listener built in
                        // onResume, keyed by the same view_media_ tags.
                        int prev_pos = position - 1;
                        if(prev_pos >= 0) {
                           if (experience.getExtra_info()[0].getMedia()[prev_pos].getType().equalsIgnoreCase("video")) {

                                String tag = "view_media_" + prev_pos;

                                View mCurrentView = vp_experience_main_media.findViewWithTag(tag);
                               if (mCurrentView != null) {

                                   PlayerView exoPlayerView = (PlayerView) mCurrentView.findViewById(R.id.vw_video);
                                   if (exoPlayerView.getPlayer() != null) {
                                       exoPlayerView.getPlayer().setPlayWhenReady(false);
                                   }
                               }


                            }

                        }

                        int next_pos = position + 1;

                        if(experience.getExtra_info()[0].getMedia().length > next_pos) {

                            if (experience.getExtra_info()[0].getMedia()[next_pos].getType().equalsIgnoreCase("video")) {

                                String tag = "view_media_" + next_pos;

                                View mCurrentView = vp_experience_main_media.findViewWithTag(tag);
                                if (mCurrentView != null) {

                                    PlayerView exoPlayerView = (PlayerView) mCurrentView.findViewById(R.id.vw_video);
                                    if (exoPlayerView.getPlayer() != null) {
                                        exoPlayerView.getPlayer().setPlayWhenReady(false);
                                    }
                                }


                            }
                        }

                        if(experience.getExtra_info()[0].getMedia()[position].getType().equalsIgnoreCase("video")) {

                            String tag = "view_media_" + position;

                            View mCurrentView = vp_experience_main_media.findViewWithTag(tag);
                            if (mCurrentView != null) {

                                PlayerView exoPlayerView = (PlayerView) mCurrentView.findViewById(R.id.vw_video);
                                if (exoPlayerView.getPlayer() != null) {
                                    exoPlayerView.getPlayer().setPlayWhenReady(true);
                                }
                            }



                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                if(experience.getExtra_info()[0].getMedia()[0].getType().equalsIgnoreCase("video")) {

                    String tag = "view_media_" + 0;

                    View mCurrentView = vp_experience_main_media.findViewWithTag(tag);

                }

                // The VIP section is filled and its holder shown only when vip > 0; otherwise the
                // holder is hidden.
                if(experience.getVip() > 0){
                    populate_experience_details();
                    vip_holder.setVisibility(View.VISIBLE);
                } else{
                    vip_holder.setVisibility(View.GONE);
                }

            }

            // Map setup runs for every experience with extra_info, including your-home ones whose
            // map holder was hidden above.
            setUpMapIfNeeded();

        }

        // For a required private group, equal minimum and maximum give "N personas", and different
        // ones give "Desde min personas hasta max personas"; for example, 4 and 10 give "Desde 4
        // personas hasta 10 personas". Every other case shows only "Hasta max personas".
        // getPrivate_group must not be null.
        tw_duration.setText(experience.getDuration_formatted());
        if(experience.getExtra_info() != null && experience.getExtra_info().length>0) {
            if (experience.getExtra_info()[0].getPrivate_group().equalsIgnoreCase("required")) {


                if (experience.getGroup_size_max() == experience.getGroup_size_min())
                    tw_group_size.setText(experience.getGroup_size_max() + " personas");
                else
                    tw_group_size.setText("Desde " + experience.getGroup_size_min() + " personas hasta " + experience.getGroup_size_max() + " personas");

            } else {

                tw_group_size.setText("Hasta " + experience.getGroup_size_max() + " personas");
            }
        } else {

            tw_group_size.setText("Hasta " + experience.getGroup_size_max() + " personas");
        }

        // Date slots are requested as soon as the main content is filled. The review request
        // starts at the end of this method.
        new RxExperienceDatesSlots().executeJob();


        // The content and the dates button are made visible only here, after the data has been put
        // into the views.
        sc_main.setVisibility(View.VISIBLE);

        holder_ver_fechas.setVisibility(View.VISIBLE);

        // Finds the experiences config for the current city by matching id_city with the session
        // city's id. c stays null when no config is stored or no city matches; the currency symbol
        // is then blank and both policy buttons ignore taps.
        ConfigExperiencesModel.ExperienceCitie c = null;

        if(sessionCommonPref.get_experiences_config() != null){
            for(ConfigExperiencesModel.ExperienceCitie ec: sessionCommonPref.get_experiences_config().getExperience_cities()){
                if(ec.getId_city() == sessionCiudad.getCiudadInstance().getId()){
                    c = ec;
                    break;
                }
            }
        }


        // The text is symbol + price + " / por persona". For example, symbol S and price 25 give
        // "S25 / por persona".
        tw_price_float.setText((c != null ? c.getCurrency_symbol() : "")+experience.getPrice_per_person()+" / por persona");


        if(experience.getExtra_info() != null && experience.getExtra_info().length>0) {
            // The section shows for allowed or required private groups. A your-home first location
            // frames it as asking for another schedule, with the chef icon; any other location
            // frames it as a private group, with the group icon. Both texts quote
            // private_group_min and group_size_max.
            if (experience.getExtra_info()[0].getPrivate_group().equalsIgnoreCase("allowed") || experience.getExtra_info()[0].getPrivate_group().equalsIgnoreCase("required")) {

                if(experience.getExtra_info()[0].getLocations() != null && experience.getExtra_info()[0].getLocations().length > 0 && experience.getExtra_info()[0].getLocations()[0].getType().equalsIgnoreCase("your-home")) {
                    tw_title_group_privado.setText("Solicíta otro horario");
                    tw_private_group_desc.setText(experience.getHost_name() +" puede ofrecer esta experiencia en otros horarios a partir de "+experience.getExtra_info()[0].getPrivate_group_min()+" participantes hasta un máximo de "+experience.getGroup_size_max()+" personas.");
                    tw_group_privado_subtitle.setText("Reserva en un día y hora diferente");
                    iw_group_privado.setVisibility(View.GONE);
                    iw_group_privado_chef.setVisibility(View.VISIBLE);
                }  else{
                    tw_title_group_privado.setText("Grupo privado");
                    tw_private_group_desc.setText(experience.getHost_name() +" puede ofrecer la experiencia a partir de "+experience.getExtra_info()[0].getPrivate_group_min()+" participantes hasta un máximo de "+experience.getGroup_size_max()+" personas.");
                    tw_group_privado_subtitle.setText("Reserva para un grupo privado");
                    iw_group_privado.setVisibility(View.VISIBLE);
                    iw_group_privado_chef.setVisibility(View.GONE);
                }

                // Same login gate as the dates button, but the extras also carry is_private_group
                // set to true.
                btn_solicitar_disp_privado.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {
                            init_session();

                            if (getSessionDg().isLoggedIn()) {

                                Gson gson = new Gson();

                                Intent mIntent = new Intent(ExperienceActivity.this, ExperienceTicketFechaActivity.class);
                                mIntent.putExtra("id_experience", id_experience);
                                mIntent.putExtra("price_per_person", experience.getPrice_per_person());
                                mIntent.putExtra("json_experience", gson.toJson(experience));
                                mIntent.putExtra("is_private_group", true);
                                startActivity(mIntent);


                            } else {
                                MainLoginDialog loginDialog = new MainLoginDialog();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_experiences", true);
                                loginDialog.setArguments(bundle);

                                getSupportFragmentManager().beginTransaction().add(loginDialog, "dialog_main_login").commitAllowingStateLoss();
                            }
                        }
                    }
                });

                ll_grupo_privado.setVisibility(View.VISIBLE);
            } else {

                ll_grupo_privado.setVisibility(View.GONE);
            }

        } else{
            ll_grupo_privado.setVisibility(View.GONE);
        }

        populate_banners_experience();

        // Online experiences show the participation instructions. Their bold lead-in becomes a
        // colored clickable span that opens the store page through ACTION_VIEW. LinkMovementMethod
        // is what lets the ClickableSpan react to taps, and updateDrawState removes the default
        // link underline.
        if(experience.getOnline_experience() > 0){
            Spanned text = Html.fromHtml("<b>Descarga Zoom</b> grátis en tu celular o dispositivo móvil, en el momento que recibas confirmacion de la reserva recibiras un link e instrucciones para que puedas disfrutar de esta experiencia.");

            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            ClickableSpan clickableSpan = new ClickableSpan(){

                @Override
                public void updateDrawState(TextPaint ds) {//update the attributes of the textpain

                    ds.setUnderlineText(false);

                }

                @Override
                public void onClick(View widget) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=us.zoom.videomeetings"));
                    startActivity(browserIntent);
                }
            };

            int colorZoom = Color.parseColor("#ff8380");

            // 13 is the length of "Descarga Zoom"
            builder.setSpan(clickableSpan, 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(colorZoom), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tw_particiar_desc.setText(builder);
            tw_particiar_desc.setMovementMethod(LinkMovementMethod.getInstance());

            ll_como_participar.setVisibility(View.VISIBLE);
        } else{
            ll_como_participar.setVisibility(View.GONE);
        }


        // Chooses the singular label for exactly one review and the plural for more; for example,
        // 1 gives "1 evaluación" and 3 gives "3 evaluaciones". Zero reviews or missing extra_info
        // hides the label.
        if(experience.getExtra_info() != null && experience.getExtra_info().length > 0 && experience.getExtra_info()[0].getReviews_count() > 0) {
            if(experience.getExtra_info()[0].getReviews_count() > 1)
                tw_reviews_count_float.setText(experience.getExtra_info()[0].getReviews_count()+" evaluaciones");
            else
                tw_reviews_count_float.setText(experience.getExtra_info()[0].getReviews_count()+" evaluación");

            tw_reviews_count_float.setVisibility(View.VISIBLE);
        }
        else
            tw_reviews_count_float.setVisibility(View.GONE);



        // Only on API 23 and up does the dates holder get 40dp of bottom padding.
        if(holder_ver_fechas != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                holder_ver_fechas.setPadding(0,0,0,(int)UtilsDegusta.convertDpToPixel(40,this));
        }

        // Each tap checks login again. A logged-in user opens the date and ticket screen with the
        // id, price and experience JSON. Anyone else gets the login dialog.
        btn_ver_fechas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                init_session();

                if (getSessionDg().isLoggedIn()) {

                    Gson gson = new Gson();

                    Intent mIntent = new Intent(ExperienceActivity.this, ExperienceTicketFechaActivity.class);
                    mIntent.putExtra("id_experience", id_experience);
                    mIntent.putExtra("price_per_person", experience.getPrice_per_person());
                    mIntent.putExtra("json_experience", gson.toJson(experience));
                    startActivity(mIntent);


                } else {
                    MainLoginDialog loginDialog = new MainLoginDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_experiences",true);
                    loginDialog.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().add(loginDialog, "dialog_main_login").commitAllowingStateLoss();
                }
            }
        });

        // The policy URLs are captured once from the city config. When they are null, because no
        // config matched, the buttons do nothing on tap.
        final String cancellation_policies = c != null ? c.getCancellation_policies() : null;

        btn_cancel_policies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick() && cancellation_policies != null) {

                    Intent mIntent = new Intent(ExperienceActivity.this, ExperienceConditionsActivity.class);
                    mIntent.putExtra("title", "Póliticas de cancelación");
                    mIntent.putExtra("url", cancellation_policies);
                    startActivity(mIntent);

                }
            }
        });


        final String communication_policies = c != null ? c.getCommunication_policies() : null;
        btn_communication_policies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick() && communication_policies != null) {
                    Intent mIntent = new Intent(ExperienceActivity.this, ExperienceConditionsActivity.class);
                    mIntent.putExtra("title","Póliticas de comunicación");
                    mIntent.putExtra("url", communication_policies);
                    startActivity(mIntent);

                }
            }
        });
        // The requirements button shows only when the first extra_info has at least one
        // requirement. It opens the requirements screen with only_show set to true, alongside the
        // id and the experience JSON.
        if (experience != null && experience.getExtra_info() != null && experience.getExtra_info().length > 0 && experience.getExtra_info()[0].getRequirements()!= null && experience.getExtra_info()[0].getRequirements().length > 0) {

            btn_requisitos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        Gson gson = new Gson();
                        Intent mIntent;

                        mIntent = new Intent(ExperienceActivity.this,ExperienceTicketRequirementsActivity.class);


                        mIntent.putExtra("id_experience", id_experience);
                        mIntent.putExtra("json_experience",gson.toJson(experience));
                        mIntent.putExtra("only_show",true);
                        startActivity(mIntent);

                    }
                }
            });

            btn_requisitos.setVisibility(View.VISIBLE);

        } else {
            btn_requisitos.setVisibility(View.GONE);
        }

        // Suggestions appear only as non-empty text. Tapping opens a dialog that receives that
        // text under the sugerencias key.
        if (experience != null && experience.getExtra_info() != null && experience.getExtra_info().length > 0 && experience.getExtra_info()[0].getSuggestions()!= null && !experience.getExtra_info()[0].getSuggestions().isEmpty()) {

            tw_sugerencias.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpeOtrasSugerenciasDialog exp_d = new ExpeOtrasSugerenciasDialog();
                    Bundle args = new Bundle();

                    args.putString("sugerencias", experience.getExtra_info()[0].getSuggestions());
                    exp_d.setArguments(args);
                    getSupportFragmentManager().beginTransaction().add(exp_d, "dialog_experiencia_otras_sugerencias").commitAllowingStateLoss();

                }
            });

            tw_sugerencias.setVisibility(View.VISIBLE);

        } else {
            tw_sugerencias.setVisibility(View.GONE);
        }


        // Started last, after every other section has been filled.
        new RxExperienceReviews().executeJob();


    }


    /**
     * Builds the VIP block. A branded section with a background image switches the detail text to
     * white over that image, loads the banner icon and an optional top icon, and hides vip_line.
     * Without a branded section, the background is hidden and vip_line is shown. Each VIP detail
     * becomes a row in color_logo.
     */
    public void populate_experience_details(){
        LayoutInflater inflater = this.getLayoutInflater();

        ImageView iw_background_vip = (ImageView) findViewById(R.id.iw_background_vip);
        ImageView iw_vip_banner = (ImageView) findViewById(R.id.iw_vip_banner);
        View vip_line = findViewById(R.id.vip_line);
        ImageView iw_brand_top_icon = (ImageView) findViewById(R.id.iw_brand_top_icon);

        int color_logo = Color.parseColor("#f26622");

        if(experience.getExtra_info() != null && experience.getExtra_info().length>0 && experience.getExtra_info()[0].getBranded_section() != null && experience.getExtra_info()[0].getBranded_section().length>0) {
            if(!experience.getExtra_info()[0].getBranded_section()[0].getBackground_img().isEmpty()){
                // The image is resized to 1080x1523 and center-cropped, so Picasso decodes a
                // bitmap of fixed size that fills the view.
                Picasso.get().load(experience.getExtra_info()[0].getBranded_section()[0].getBackground_img()).resize(1080,1523).centerCrop().into(iw_background_vip);
                iw_background_vip.setVisibility(View.VISIBLE);
                color_logo = Color.parseColor("#ffffff");

            } else{
                iw_background_vip.setVisibility(View.GONE);
            }


            if(!experience.getExtra_info()[0].getBranded_section()[0].getIcon().isEmpty()){
                Picasso.get().load(experience.getExtra_info()[0].getBranded_section()[0].getIcon()).into(iw_vip_banner);

            }

            if(!experience.getExtra_info()[0].getBranded_section()[0].getTop_title_icon_alt().isEmpty()){
                Picasso.get().load(experience.getExtra_info()[0].getBranded_section()[0].getTop_title_icon_alt()).into(iw_brand_top_icon);
                iw_brand_top_icon.setVisibility(View.VISIBLE);

            } else{
                iw_brand_top_icon.setVisibility(View.GONE);
            }

            vip_line.setVisibility(View.GONE);

        } else{
            iw_background_vip.setVisibility(View.GONE);
            vip_line.setVisibility(View.VISIBLE);
        }

        if(experience.getExtra_info() != null && experience.getExtra_info().length>0 && experience.getExtra_info()[0].getVip_details() != null && experience.getExtra_info()[0].getVip_details().length>0) {

            // Every detail row takes the text color chosen above, so rows over a background image
            // are white and the rest use the default brand color.
            for (ExperienceExtraInfo.VipDetail vip_detail : experience.getExtra_info()[0].getVip_details()) {

                View v_d = inflater.inflate(R.layout.layout_vip_detail_experience, ll_vip_experience, false);

                ImageView iw_vip_banner_detail = (ImageView) v_d.findViewById(R.id.iw_icon);
                TextView tw_description_detail = (TextView) v_d.findViewById(R.id.tw_description);

                tw_description_detail.setText(vip_detail.getDescription());
                tw_description_detail.setTextColor(color_logo);

                if (!vip_detail.getIcon_url().isEmpty()) {
                    Picasso.get().load(vip_detail.getIcon_url()).into(iw_vip_banner_detail);
                }

                ll_vip_experience.addView(v_d);
            }
        }

    }


    /**
     * Uses the first promotion of the session city that has an experiences banner, then that
     * banner's first picture with banner id experience-1 and platform movil. Without such a
     * picture the banner is hidden. When there is no promotion banner at all, nothing here changes
     * the views.
     */
    public void populate_banners_experience(){
        login_city();
        Promotion.PromotionBanner promotion_banner = null;

        if(sessionCiudad.getCiudadInstance().getPromotions()!=null && sessionCiudad.getCiudadInstance().getPromotions().length>0) {

            for (Promotion promotion : sessionCiudad.getCiudadInstance().getPromotions()) {

                if (promotion.getBanner_experiencias() != null) {
                    promotion_banner = promotion.getBanner_experiencias();
                    break;
                }
            }
        }


        if(promotion_banner != null){
            Promotion.PromotionBanner.Picture picture = null;

            if(promotion_banner.getConfig().length>0 && promotion_banner.getConfig()[0].getPictures().length>0) {
                for(Promotion.PromotionBanner.Picture p: promotion_banner.getConfig()[0].getPictures()){
                    if(p.getBanner_id().equalsIgnoreCase("experience-1") && p.getPlatform().equalsIgnoreCase("movil")){
                        picture = p;
                        break;
                    }
                }
            }

            Promotion.PromotionBanner.Disclaimer disclaimer_banner = null;

            if(promotion_banner.getConfig().length>0 && promotion_banner.getConfig()[0].getDisclaimer().length>0)
                disclaimer_banner = promotion_banner.getConfig()[0].getDisclaimer()[0];

            LinearLayout banner_experience_1 = (LinearLayout) findViewById(R.id.banner_experience_1);
            RoundedImageView iw_banner_experience_1 = (RoundedImageView) findViewById(R.id.iw_banner_experience_1);
            TextView tw_disclaimer_banner_exp_1 = (TextView) findViewById(R.id.tw_disclaimer_banner_exp_1);

            if(picture != null){
                // Picture paths are relative to the global CDN base from the common preferences.
                // Tapping the image opens the first config entry's URL in a browser.
                String cdn_base = sessionCommonPref.get_degusta_global_config().getCore_cdn();
                PicassoCache.getPicassoInstance(this).load(cdn_base+picture.getUrl()).into(iw_banner_experience_1);

                final Promotion.PromotionBanner finalPromotionBanner1 = promotion_banner;
                iw_banner_experience_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPromotionBanner1.getConfig()[0].getUrl()));
                        startActivity(browserIntent);

                    }
                });


                // The base text contains a <link> placeholder that is replaced by the link text.
                // The last occurrence of that text then becomes a bold, underlined, colored,
                // clickable span. For example, "Ver <link>" with link text "términos" gives "Ver
                // términos", with the span covering 4 to 12.
                if(disclaimer_banner != null){

                    tw_disclaimer_banner_exp_1.setText(disclaimer_banner.getBase_text());

                    String text = disclaimer_banner.getBase_text().replace("<link>",disclaimer_banner.getLink_text());

                    int start2 = text.lastIndexOf(disclaimer_banner.getLink_text());
                    int end2 = start2 + disclaimer_banner.getLink_text().length();

                    tw_disclaimer_banner_exp_1.setText(text);


                    final Promotion.PromotionBanner.Disclaimer finalDisclaimer_banner1 = disclaimer_banner;

                    ClickableSpan clickableSpan = new ClickableSpan(){

                        @Override
                        public void updateDrawState(TextPaint ds) {//update the attributes of the textpain

                            ds.setUnderlineText(false);

                        }

                        @Override
                        public void onClick(View widget) {

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalDisclaimer_banner1.getLink_url()));
                            startActivity(browserIntent);

                        }
                    };

                    Spanned txtFrom2 = Html.fromHtml(text);

                    SpannableStringBuilder builder = new SpannableStringBuilder(txtFrom2);

                    // The link color comes from the server as a string. Color.parseColor throws
                    // IllegalArgumentException for a format it does not recognise.
                    int linkColor = Color.parseColor(disclaimer_banner.getLink_text_color());

                    builder.setSpan(clickableSpan, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(linkColor), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new UnderlineSpan(), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    tw_disclaimer_banner_exp_1.setText(builder);
                    tw_disclaimer_banner_exp_1.setMovementMethod(LinkMovementMethod.getInstance());

                    tw_disclaimer_banner_exp_1.setVisibility(View.VISIBLE);



                } else{
                    tw_disclaimer_banner_exp_1.setVisibility(View.GONE);
                }

                banner_experience_1.setVisibility(View.VISIBLE);
            } else{
                banner_experience_1.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A null result from a failed request and an empty slot list both show the empty state.
     * Otherwise the horizontal list gets a new adapter over the slots and the experience,
     * replacing any earlier one.
     */
    public void populate_date_slots(ExperienceDatesSlots date_slots){

        TextViewProxima tw_date_slots_title = (TextViewProxima) findViewById(R.id.tw_date_slots_title);
        LinearLayout ll_empty_date_slots = (LinearLayout) findViewById(R.id.ll_empty_date_slots);
        View holder_date_slots = findViewById(R.id.holder_date_slots);


        if(date_slots != null && date_slots.getDate_slots() != null && date_slots.getDate_slots().length>0) {

            holder_date_slots.setVisibility(View.VISIBLE);

            tw_date_slots_title.setVisibility(View.VISIBLE);
            ll_empty_date_slots.setVisibility(View.GONE);



            ExperienceDateSlotsAdapter experienceDatesSlotstAdapter = new ExperienceDateSlotsAdapter(this, date_slots.getDate_slots(),experience);
            recyclerViewDateSlots.setAdapter(experienceDatesSlotstAdapter);
            recyclerViewDateSlots.setVisibility(View.VISIBLE);


        } else{
            holder_date_slots.setVisibility(View.GONE);

            tw_date_slots_title.setVisibility(View.GONE);
            ll_empty_date_slots.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rows are built only when the count is positive, one for each entry of getReviews. A review's
     * title row hides when the title is empty, and its picture loads only for a non-empty URL. A
     * null result after a failure hides the comments title.
     */
    public void populate_reviews(ExperienceReviews reviews){


        TextView tw_comments_title = (TextView) findViewById(R.id.tw_comments_title);


        if(reviews != null && reviews.getCount()>0) {
            LinearLayout ll_reviews = (LinearLayout) findViewById(R.id.ll_reviews);

            for (ExperienceReview r : reviews.getReviews()) {

                View v_r = inflater.inflate(R.layout.layout_review_experience, ll_reviews, false);

                RoundedImageView iw_buyer_pic = (RoundedImageView) v_r.findViewById(R.id.iw_buyer_pic);
                TextView tw_buyer_name = (TextView) v_r.findViewById(R.id.tw_buyer_name);
                TextView tw_title = (TextView) v_r.findViewById(R.id.tw_title);
                RatingBar rb_score = (RatingBar) v_r.findViewById(R.id.rb_score);
                TextView tw_review = (TextView) v_r.findViewById(R.id.tw_review);
                TextView tw_date = (TextView) v_r.findViewById(R.id.tw_date);
                TextView tw_rating_name = (TextView) v_r.findViewById(R.id.tw_rating_name);


                tw_date.setText(r.getDate_formatted());
                tw_buyer_name.setText(r.getBuyer_name());
                if (!r.getTitle().isEmpty()) {
                    tw_title.setText(r.getTitle());
                    tw_title.setVisibility(View.VISIBLE);
                }  else{
                    tw_title.setVisibility(View.GONE);
                }

                rb_score.setRating(r.getRating());
                tw_review.setText(r.getReview());
                tw_rating_name.setText("(" + r.getRating_name() + ")");

                if (!r.getBuyer_pic().isEmpty())
                    Picasso.get().load(r.getBuyer_pic()).into(iw_buyer_pic);

                ll_reviews.addView(v_r);
            }

            tw_comments_title.setVisibility(View.VISIBLE);
        }  else{
            tw_comments_title.setVisibility(View.GONE);
        }



    }

    //Common Functions 

    public void update_toolbar_alpha(int scrollY){

        // T is 300dp in pixels. A scroll offset of T or more makes the toolbar fully opaque with
        // black icons. Below T, alpha = scrollY / (T - 50dp) - 50dp / T, and the multiplications
        // and divisions by 100 cancel out. At density 3, T = 900 and 50dp = 150, so alpha =
        // scrollY / 750 - 0.1667: 125 gives 0, 500 gives 0.5 and 600 gives about 0.63.
        int primer_partex = 0;
        primer_partex = (int)UtilsDegusta.convertDpToPixel(300,this);


        if(scrollY >= primer_partex) {
            UtilsDegusta.setBackgroundAlpha(mToolbar, 1f, mToolbarBackgroundColor);
            UtilsDegusta.setBackgroundAlpha(v_status_bar_background, 1f, mToolbarBackgroundColor);
            setAlphaToolbarTitle(1f);
            if(!current_color_icons.equalsIgnoreCase("black")) {
                set_status_bar_color(0,true);
                changeBackButtonColor(R.color.black);
                change_icons_options_color(R.color.black);
                current_color_icons = "black";
            }
        } else{



            float primera_parte = (scrollY*100f)/(primer_partex - UtilsDegusta.convertDpToPixel(50,this));
            primera_parte = primera_parte/100f;

            float delta = (UtilsDegusta.convertDpToPixel(50,this)*100f)/(primer_partex);
            delta = delta/100f;

            float valor_alpha = primera_parte - delta;

            // Above 0.5 the icons and status bar switch to black, and at 0.5 or below they return
            // to white. current_color_icons stops the same switch from repeating on every scroll
            // event.
            if(valor_alpha > 0) {
                UtilsDegusta.setBackgroundAlpha(mToolbar, valor_alpha, mToolbarBackgroundColor);
                 UtilsDegusta.setBackgroundAlpha(v_status_bar_background, valor_alpha, mToolbarBackgroundColor);
                setAlphaToolbarTitle(valor_alpha);
                if(valor_alpha > .5){
                    if(!current_color_icons.equalsIgnoreCase("black")) {
                        set_status_bar_color(0,true);
                        changeBackButtonColor(R.color.black);
                        change_icons_options_color(R.color.black);
                        current_color_icons = "black";
                    }

                } else{
                    if(!current_color_icons.equalsIgnoreCase("white")) {
                        set_status_bar_transparent();

                        changeBackButtonColor(R.color.white);
                        change_icons_options_color(R.color.white);
                        current_color_icons = "white";
                    }
                }
            } else{
                // An alpha of zero or less is applied as fully transparent, which also brings back
                // white icons.
                UtilsDegusta.setBackgroundAlpha(mToolbar, 0,mToolbarBackgroundColor);
                UtilsDegusta.setBackgroundAlpha(v_status_bar_background, 0,mToolbarBackgroundColor);
                setAlphaToolbarTitle(0f);
                if(!current_color_icons.equalsIgnoreCase("white")) {
                    set_status_bar_transparent();

                    changeBackButtonColor(R.color.white);
                    change_icons_options_color(R.color.white);
                    current_color_icons = "white";
                }
            }

        }
    }

    /**
     * Resolves the theme's actionBarSize attribute and reads it as a pixel size into
     * height_header_toolbar, using 0 when it is absent. The TypedArray is recycled right after
     * reading.
     */
    public void get_toolbar_header_height()
    {
        TypedValue tv = new TypedValue();
        getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int[] textSizeAttr = new int[]{android.R.attr.actionBarSize};
        int indexOfAttrTextSize = 0;
        TypedArray a = obtainStyledAttributes(tv.data, textSizeAttr);
        height_header_toolbar = a.getDimensionPixelSize(indexOfAttrTextSize, 0);
        a.recycle();

    }

    /**
     * The margin is given in dp and converted to pixels. The params keep the height captured when
     * they were first created, so get_toolbar_header_height must run before the first call. Does
     * nothing while mToolbar is null.
     */
    public void setMarginTopToolbar(int margen){

        if(mToolbar != null) {
            if(params_toolbar == null){
                params_toolbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_header_toolbar);
            }
            params_toolbar.topMargin = (int)UtilsDegusta.convertDpToPixel(margen,this);
            mToolbar.setLayoutParams(params_toolbar);
            mToolbar.requestLayout();
        }

    }

    /**
     * Runs only when Play Services is available and no map exists yet. A new map fragment replaces
     * map_holder's content and the map is requested asynchronously, arriving in onMapReady. An
     * IllegalStateException from the transaction is caught and printed. Without Play Services, the
     * error text is shown and map_holder loses its click listener.
     */
    private void setUpMapIfNeeded() {


        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if(statusCode == ConnectionResult.SUCCESS) {
            if (mMap == null) {
                transparent_image_map = (ImageView) findViewById(R.id.transparent_image_map);
                try {
                    mapFragment = DegustaSupportMapFragment.newInstance(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.map_holder, mapFragment).commitAllowingStateLoss();
                    mapFragment.getMapAsync(this);
                }
                catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        } else{

            TextView tw_error_map = (TextView) findViewById(R.id.tw_error_map);
            View map_holder = findViewById(R.id.map_holder);
            if(tw_error_map != null) {
                tw_error_map.setVisibility(View.VISIBLE);
                map_holder.setOnClickListener(null);
            }
        }
    }


    /**
     * Puts one pin at the first location, turns off all gestures so the map is static, and zooms
     * to level 17. If there is no location, the holder is hidden. It reads the first extra_info
     * entry directly, and it is reached only through the populate_experience branch where that
     * entry exists.
     */
    private void setUpMap() {

        if (experience != null && mMap != null && experience.getExtra_info()[0] != null && experience.getExtra_info()[0].getLocations() != null && experience.getExtra_info()[0].getLocations().length > 0) {
            double lat, lon;
            lat = experience.getExtra_info()[0].getLocations()[0].getLat();
            lon = experience.getExtra_info()[0].getLocations()[0].getLon();


            LatLng location = new LatLng(lat, lon);
            mMap.setBuildingsEnabled(false);
            mMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_for_map)));
            mMap.getUiSettings().setScrollGesturesEnabled(false);
            mMap.getUiSettings().setAllGesturesEnabled(false);
            // Zoom in on the location.

            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(location, 17);
            mMap.moveCamera(zoom);

            // Registering here means onMapLoaded, and with it the snapshot swap, happens only for
            // a map that has a marker.
            mMap.setOnMapLoadedCallback(this);

        }else{
            findViewById(R.id.map_holder).setVisibility(View.GONE);
        }

    }

    /**
     * GONE takes a snapshot of the map, shows it in transparent_image_map and hides the live map
     * view once the snapshot is ready. VISIBLE reverses that swap. Each case acts only when the
     * map view is in the opposite state, so repeated calls do nothing, and any other value is
     * ignored.
     */
    public void setSnapshot(int opc){

        switch (opc){
            case View.GONE:
                if(mapFragment.getView() != null && mapFragment.getView().getVisibility() == View.VISIBLE) {
                    mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            if(transparent_image_map != null && mapFragment.getView() != null && mapFragment != null ) {
                                transparent_image_map.setImageBitmap(bitmap);
                                transparent_image_map.setVisibility(View.VISIBLE);
                                mapFragment.getView().setVisibility(View.GONE);
                            }
                        }
                    });
                }
                break;
            case View.VISIBLE:
                if(mapFragment.getView() != null && mapFragment.getView().getVisibility() == View.GONE) {
                    mapFragment.getView().setVisibility(View.VISIBLE);
                    transparent_image_map.setVisibility(View.GONE);
                }
                break;
        }

    }


    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored before setUpMap runs, because setUpMap does nothing while mMap is
        // null.
        mMap = map;
        setUpMap();
    }
    @Override
    public void onMapLoaded() {
        // Called when the map has finished rendering; the snapshot then replaces the live map
        // view.
        if (mMap != null) {
            // Replace the live map with a static snapshot once it is rendered
            setSnapshot(View.GONE);
        }
    }

    // Connections

    public class RXExperience {

        /**
         * Gson parser for the experience response; a new instance is created for each job.
         */
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        /**
         * Emits a single value: the parsed experience, or null when there is no response, the
         * status is not 200, or it is 404, in which case finish is also called. onNext hides the
         * spinner and populates only a non-null experience. A thrown exception reaches onError,
         * which only hides the spinner.
         */
        public void executeJob(){
            Observable<Experience> observable = Observable.create(new ObservableOnSubscribe<Experience>() {
                @Override
                public void subscribe(final ObservableEmitter<Experience> emiter) throws Exception {
                    // The request helper is created inside subscribe, so each subscription gets
                    // its own instance, configured with the retry banner and Rx mode before the
                    // call.
                    apiRequest = new ApiDegustaPrivate(ExperienceActivity.this);

                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);

                    String response = null;

                    JSONObject j_response = apiRequest.get_experience(id_experience);
                    if(j_response != null) {
                        response = j_response.toString();
                    }

                    Experience experience = null;
                    if(response != null){
                        Log.v("r_experience",response);
                        if(apiRequest.getRequest_code() == 200){
                            experience = gson.fromJson(response, Experience.class);
                        } else if(apiRequest.getRequest_code() == 404){
                            finish();
                        }
                    }
                    // The isDisposed check keeps a value from being emitted after the subscription
                    // has ended.
                    if(!emiter.isDisposed())
                        emiter.onNext(experience);

                }
            });

            // subscribeOn(io) runs the network call off the main thread, and observeOn(mainThread)
            // makes onNext and onError touch views on the UI thread.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Experience>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Experience _experience) {
                    loading.setVisibility(View.GONE);
                    if(_experience != null) {
                        populate_experience(_experience);

                        track_experience();
                    }

                }

                @Override
                public void onError(Throwable e) {
                    loading.setVisibility(View.GONE);

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    public class RxExperienceDatesSlots {

        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        /**
         * Same pattern for close availability. Success, non-200 status and errors all end in
         * populate_date_slots, with null in the failure cases, so the empty state is shown instead
         * of a blank section.
         */
        public void executeJob(){
            Observable<ExperienceDatesSlots> observable = Observable.create(new ObservableOnSubscribe<ExperienceDatesSlots>() {
                @Override
                public void subscribe(final ObservableEmitter<ExperienceDatesSlots> emiter) throws Exception {
                    apiRequest = new ApiDegustaPrivate(ExperienceActivity.this);

                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);

                    String response = null;

                    JSONObject j_response = apiRequest.get_experience_close_availability(id_experience);

                    if(j_response != null) {
                        response = j_response.toString();
                    }

                    ExperienceDatesSlots experienceDateSlot = null;
                    if(response != null){
                        Log.v("r_experience_ava",response);
                        if(apiRequest.getRequest_code() == 200){
                            experienceDateSlot = gson.fromJson(response, ExperienceDatesSlots.class);
                        }
                    }



                    if(!emiter.isDisposed())
                        emiter.onNext(experienceDateSlot);

                }
            });

            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ExperienceDatesSlots>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ExperienceDatesSlots _experiences_date_slots) {
                    loading_date_slots.setVisibility(View.GONE);
                    populate_date_slots(_experiences_date_slots);

                }

                @Override
                public void onError(Throwable e) {
                    loading_date_slots.setVisibility(View.GONE);
                    populate_date_slots(null);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    public class RxExperienceReviews {

        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        /**
         * Same pattern for reviews. Any failure passes null to populate_reviews, which hides the
         * comments title, and the spinner is hidden in every case.
         */
        public void executeJob(){
            Observable<ExperienceReviews> observable = Observable.create(new ObservableOnSubscribe<ExperienceReviews>() {
                @Override
                public void subscribe(final ObservableEmitter<ExperienceReviews> emiter) throws Exception {
                    apiRequest = new ApiDegustaPrivate(ExperienceActivity.this);

                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);

                    String response = null;

                    JSONObject j_response = apiRequest.get_experience_reviews(id_experience);

                    if(j_response != null) {
                        response = j_response.toString();
                    }

                    ExperienceReviews experienceReviews = null;
                    if(response != null){
                        Log.v("r_experience_reviews",response);
                        if(apiRequest.getRequest_code() == 200){
                            experienceReviews = gson.fromJson(response, ExperienceReviews.class);
                        }
                    }



                    if(!emiter.isDisposed())
                        emiter.onNext(experienceReviews);

                }
            });

            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ExperienceReviews>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ExperienceReviews _experience_reviews) {
                    loading_reviews.setVisibility(View.GONE);
                    populate_reviews(_experience_reviews);

                }

                @Override
                public void onError(Throwable e) {
                    loading_reviews.setVisibility(View.GONE);
                    populate_reviews(null);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

}
