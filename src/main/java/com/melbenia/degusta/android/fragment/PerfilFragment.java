/*
 * Shows the signed-in user's profile, or, when no session exists, a sign-up splash with an
 * auto-advancing slide pager and Facebook, register and login buttons. onCreateView picks the
 * layout from SessionManager. The logged-in path reads the user off the main thread and then, on
 * the main thread, fills the header through createPerfilView and populate_data and builds three
 * tabs that swap child fragments into the tab content area. A receiver registered on the first
 * onResume reloads the user through refreshActualUser when ACTION_REFRESH arrives. The splash
 * pager is driven by a Timer that is restarted in onStart and cancelled in onStop or on touch.
 * Static helpers run analytics screens and start update services on background threads.
 */
package com.melbenia.degusta.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.PointSystemActivity;
import com.melbenia.degusta.android.activity.RankingUsersActivity;
import com.melbenia.degusta.android.adapter.PagerMainLoginv2;
import com.melbenia.degusta.android.dialogFragment.ExpandPictureDialog;
import com.melbenia.degusta.android.dialogFragment.IniciaSesionDialog;
import com.melbenia.degusta.android.dialogFragment.RegistrateDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.ExpandableTextView;
import com.melbenia.degusta.android.lib.FacebookDg;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.LoginViewPagerModel;
import com.melbenia.degusta.android.model.User;
import com.melbenia.degusta.android.services.UpdateFavoritesService;
import com.melbenia.degusta.android.services.UpdateUserDataService;
import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PerfilFragment extends FragmentDegusta{

    /**
     * Fragment tag string plus the two broadcast actions that RefreshUserReceiver matches against;
     * ACTION_REFRESH triggers a user reload.
     */
    public static String TAG="perfilFragment";
    public static String ACTION_REFRESH = "perfilFragment.ACTION_REFRESH";
    public static String ACTION_REFRESH_COMMENTS = "perfilFragment.ACTION_REFRESH_COMMENTS";
    /*Sessy session*/
    private SessionManager sessionDg;
    /*LAYOUT PERFIL MAIN*/
    private View layout_perfil;

    /**VIEW_PAGERS*/

    TabLayout tab_holder;

    ViewPager vp_login;

    /*UTILIDADES*/
    private RefreshUserReceiver refreshUser;
    /**
     * Set on the first onResume so the receiver is registered once, not on every resume; onDestroy
     * unregisters it.
     */
    private boolean refreshUserRegistered;
    private IntentFilter filter;
    /**
     * Current auto-slide timer; pageSwitcher replaces it with a new instance each time because a
     * cancelled Timer cannot be scheduled again.
     */
    public Timer timer;
    /**
     * Slide index shared between pageSwitcher and RemindTask, where it is read and written on the
     * UI thread; MAX_VIEWPAGES is the slide count that wraps it back to 0.
     */
    public int page = 0;
    public int MAX_VIEWPAGES = 0;
    /*DATA LOGIN*/
    private User actualUser;
    /**
     * Empty public constructor, as the framework requires for recreating fragments; newInstance
     * calls it too.
     */
    public PerfilFragment(){
    }

//    LIFE CYCLE FRAGMENT
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        /*INSTANCIA SESSY*/
        sessionDg = new SessionManager(getActivity().getApplicationContext());
        /*REFRESH Receiver*/
        filter = new IntentFilter();
        // Both actions go into one filter, so a single receiver handles both; it is only created
        // here and is registered later, in onResume.
        filter.addAction(ACTION_REFRESH);
        filter.addAction(ACTION_REFRESH_COMMENTS);
        refreshUser = new RefreshUserReceiver();
        if (mActivity instanceof HomeActivity2) {
            ((HomeActivity2) mActivity).internet_banner_position(true);
        }
    }
    public View getLayout_perfil(){
        return layout_perfil;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The session state decides which layout is inflated: the full profile when logged in, the
        // sign-up splash otherwise.
        if(sessionDg.isLoggedIn()) {
            /*RENDERIZA VISTA*/
            layout_perfil = inflater.inflate(R.layout.fragment_perfil, container, false);
            /*MEDIA LOAD*/
            tab_holder= layout_perfil.findViewById(R.id.tabs);
            /*RUN ON THREAD*/
            Handler myHandler = new Handler();
            // The anonymous Runnable's field initializer calls getUserInstance while it is being
            // constructed, which happens on this worker thread; only the view work is posted back
            // to myHandler, which is bound to the thread that ran onCreateView.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    myHandler.post(new Runnable() {
                        User actualUser = sessionDg.getUserInstance();
                        @Override
                        public void run() {
                            // The user is copied into the fragment before both builders run,
                            // because they read actualUser and would fail on null. This all
                            // happens after onCreateView has already returned the layout.
                            PerfilFragment.this.actualUser = actualUser;
                            createPerfilView(layout_perfil);
                            create_perfil_tabs(layout_perfil);
                        }
                    });
                }
            }).start();
        }else{
            /*RENDERIZA VISTA*/
            layout_perfil = inflater.inflate(R.layout.fragment_no_login_splash, container, false);
            // The splash path fills in the slide pager and the buttons right away, since it needs
            // no user data.
            createPerfilOffView();
        }
        return layout_perfil;
    }
    /**
     * Builds the comments, photos and visited tabs with counts taken from the user data. A count
     * above zero shows as, for example, 12 reviews → "(12)". A count of zero or less leaves the
     * label empty, so only the icon shows. It then selects the first tab to load its content.
     */
    public void create_perfil_tabs(View layout){
        String text_comments = "";
        if(actualUser.getUser_data().getNumber_of_reviews() > 0) {
            text_comments = "(" + actualUser.getUser_data().getNumber_of_reviews() + ")";
        }
        String text_photos ="";
            if(actualUser.getUser_data().getNumber_of_photos() > 0) {
                text_photos = "(" + actualUser.getUser_data().getNumber_of_photos() + ")";
            }
        String text_visitados ="";
        if(actualUser.getUser_data().getVisited_restaurants() > 0) {
            text_visitados = "(" + actualUser.getUser_data().getVisited_restaurants()+ ")";
        }
        setupTab(new TextView(mActivity), text_comments, "comments");
        setupTab(new TextView(mActivity), text_photos, "photos");
        setupTab(new TextView(mActivity), text_visitados, "visited");

        // The listener must be attached before tab 0 is selected below; otherwise the first
        // selection would fire no callback and the tab content would stay empty.
        tab_holder.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Fragment fragment = null;
                // Each tab's tag string from setupTab decides which child fragment is created; an
                // unknown tag leaves fragment null and nothing happens.
                switch (tab.getTag().toString()){
                    case "comments":
                        fragment = new PerfilTabComments();
                        break;
                    case "photos":
                        fragment = new PerfilTabPhotos();
                        break;
                    case "visited":
                        fragment = new PerfilTabVisitados();
                        break;
                }
                if(fragment!=null) {
                    // A fragment created just above has never been added, so in practice the
                    // transaction runs only while this fragment is still attached.
                    // commitAllowingStateLoss lets it commit even after the host has saved its
                    // state.
                    if (!fragment.isAdded() && PerfilFragment.this.isAdded()) {
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        // Replace whatever is in the tab content view with this fragment
                        transaction.replace(R.id.tabcontent, fragment);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tabs were added unselected, so this explicit select is what fires onTabSelected for
        // "comments" and loads its fragment.
        if(tab_holder.getTabAt(0)!=null) {
            tab_holder.getTabAt(0).select();
        }
    }
    /**
     * Creates a tab carrying the tag that onTabSelected switches on. It is added with setSelected
     * false so that no selection event fires before the listener exists.
     */
    private void setupTab(View view, final String text, String tag) {
        TabLayout.Tab tab = tab_holder.newTab();
        tab.setTag(tag);
        tab.setText(text);
        tab.setIcon(getTabViewIcon(mActivity, text, tag));
        tab_holder.addTab(tab,false);
    }
    /**
     * Maps a tab tag to its selector drawable, e.g. "photos" → selector_ic_tab_profile_photos. Any
     * other tag falls back to the plain comments icon.
     */
    private static int getTabViewIcon(Context ctx, String text, String tag){
        switch (tag){
            case "comments":
                return R.drawable.selector_ic_tab_profile_comments;
            case "photos":
                return R.drawable.selector_ic_tab_profile_photos;
            case "visited":
                return R.drawable.selector_ic_tab_profile_visitado;
            default:
            return R.drawable.ic_tab_profile_comments;
        }
    }
    /**
     * Reloads the user from a fresh SessionManager, which is why the manager is recreated, and
     * redraws the header in the existing layout. If the session has ended, actualUser stays null
     * and the view is not touched.
     */
    public void refreshActualUser(){
        if(mActivity!=null) {
            this.actualUser = null;
            this.sessionDg = new SessionManager(mActivity.getApplicationContext());
            if (sessionDg.isLoggedIn()) {
                this.actualUser = sessionDg.getUserInstance();
                // Only the header is repopulated here; the tabs and click handlers set up by
                // createPerfilView are kept.
                if(layout_perfil!=null && actualUser!=null) {
                    populate_data(layout_perfil);
                    try{
                        mActivity.login_city();
                        // The city id defaults to 0 when no city session or city instance is
                        // available.
                        int id_city = 0;
                        if(mActivity.getSessionCiudad()!=null && mActivity.getSessionCiudad().getCiudadInstance()!=null){
                            id_city = mActivity.getSessionCiudad().getCiudadInstance().getId();
                        }
                        // Drops the cached photo list for this user. The key joins
                        // PERSONAL_USER_PHOTOS, the city id, the multi-user id and 0 with
                        // underscores, e.g. city 3 and user 45 give PERSONAL_USER_PHOTOS +
                        // "_3_45_0". Any failure here is logged and does not stop the refresh.
                        Reservoir.delete(CacheKeys.PERSONAL_USER_PHOTOS+"_"+id_city+"_"+actualUser.getUser_data().getId_user_multi()+"_"+0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Factory for a plain instance; no arguments bundle is set.
     */
    public static PerfilFragment newInstance(){
        PerfilFragment perfilF = new PerfilFragment();
        return perfilF;
    }
    /**
     * Records the logged-in profile screen with analytics on a low-priority background thread.
     * login_city must run first so that getSessionCiudad holds the city and country whose names
     * and ids are sent; the ids are sent as strings.
     */
    public static void screen_perfil(final DegustaBaseActivity mActivity){
        if(mActivity!=null) {
            new Thread(new Runnable() {
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    /*GET LOGIN CITY*/
                    mActivity.login_city();
                    if (mActivity.getSessionCiudad().isLoggedIn()) {
                        Analytics.with(mActivity).screen("", "Perfil Usuario", new Properties()
                                .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", "" + mActivity.getSessionCiudad().getCiudadInstance().getId())
                                .putValue("ciudad_id_int", "" + mActivity.getSessionCiudad().getCiudadInstance().getId_city_int())
                                .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", "" + mActivity.getSessionCiudad().getPaisInstance().getId()));
                    }
                }
            }).start();
        }
    }
    /**
     * Same analytics flow for the not-registered profile screen, but the ids are passed as their
     * raw values, not as strings, and the thread keeps its default priority.
     */
    public static void screen_sin_login(final DegustaBaseActivity mActivity){
        if(mActivity!=null) {
            new Thread(new Runnable() {
                public void run() {
                    /*GET LOGIN CITY*/
                    mActivity.login_city();
                    if (mActivity.getSessionCiudad().isLoggedIn()) {
                        Analytics.with(mActivity).screen("", "Perfil Usuario No Registrado", new Properties()
                                .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId())
                                .putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int())
                                .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId()));
                    }
                }
            }).start();
        }
    }
    /*LOGIN SCREEN*/

    private void createPerfilOffView(){
        /*VIEWPAGER*/
        vp_login = layout_perfil.findViewById(R.id.vp_login);
        // A 0 dp margin with a transparent drawable leaves the slides with no visible gap between
        // them.
        vp_login.setPageMargin((int)UtilsDegusta.convertDpToPixel(0,mActivity));
        vp_login.setPageMarginDrawable(android.R.color.transparent);
        CirclePageIndicator circle_indicator = layout_perfil.findViewById(R.id.circle_indicator);
        // Three fixed slides, each with a title, an HTML-marked description, an icon and a
        // background, are fed to PagerMainLoginv2. The circle indicator follows the pager.
        List<LoginViewPagerModel> model_data = new ArrayList<>();
        LoginViewPagerModel o1 = new LoginViewPagerModel();
        o1.setTitle("¡Únete ahora!");
        o1.setDescription("Sé parte de la comunidad de foodies<br><b>más grande de latinoamerica.</b>");
        o1.setIcon(R.drawable.ic_icon_login_1);
        o1.setPicture_background(R.drawable.bg_slide_login_1);
        model_data.add(o1);
        LoginViewPagerModel o2 = new LoginViewPagerModel();
        o2.setTitle("¡Guarda tus restaurantes favoritos!");
        o2.setDescription("Guarda los restaurantes <b>que más te gusten</b> o los que quieras ir.");
        o2.setIcon(R.drawable.ic_icon_login_2);
        o2.setPicture_background(R.drawable.bg_slide_login_2);
        model_data.add(o2);
        LoginViewPagerModel o3 = new LoginViewPagerModel();
        o3.setTitle("¡Recibe descuentos exclusivos!");
        o3.setDescription("Califica y sube fotos, conviértete en <b>Miembro Foodie</b> y recibe descuentos y otros beneficios.");
        o3.setIcon(R.drawable.ic_icon_login_3);
        o3.setPicture_background(R.drawable.bg_slide_login_3);
        model_data.add(o3);
        PagerMainLoginv2 adapter = new PagerMainLoginv2(mActivity, model_data);
        vp_login.setAdapter(adapter);
        circle_indicator.setViewPager(vp_login);

        // Any touch stops auto-sliding for good, until onStart restarts it. Returning false leaves
        // the event to the ViewPager so swipes still work.
        vp_login.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stopPageTimer();
                return false;
            }
        });
        // Advances every 3 seconds across the 3 slides built above; the counts must match the
        // number of slides in model_data.
        pageSwitcher(3, 3);

        layout_perfil.findViewById(R.id.btn_entrar_con_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button acts only when UtilsDegusta.isFirstClick() returns true. The
                // Facebook path needs init_login_manager before login_fb_call, and the host must
                // be a DegustaBaseActivity for the cast.
                if(UtilsDegusta.isFirstClick()){
                    FacebookDg fbDg= new FacebookDg();
                    fbDg.init_login_manager((DegustaBaseActivity) getActivity());
                    fbDg.login_fb_call(getActivity());
                }
            }
        });
        /*REGISTRATE*/
        layout_perfil.findViewById(R.id.btn_registrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()){
                    // Both dialogs are added to the activity's fragment manager, not the child
                    // manager, under fixed tags, and are committed allowing state loss.
                    DialogFragment register = new RegistrateDialog();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(register, "dialog_registrate").commitAllowingStateLoss();
                }
            }
        });
        /*INICIAR SESION*/
        layout_perfil.findViewById(R.id.btn_inicia_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()){
                    DialogFragment login = new IniciaSesionDialog();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(login, "dialog_inicia_session").commitAllowingStateLoss();
                }
            }
        });
    }
    /**
     * Background refresh run after the host's session has been set up. It calls init_session and,
     * only for a logged-in user, login_city, then starts UpdateUserDataService and
     * UpdateFavoritesService for the current city id. The favorites request also asks to update
     * the profile tab and to suppress errors.
     */
    public static void perfil_act(final DegustaBaseActivity mActivity){
        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                mActivity.init_session();
                if(mActivity.getSessionDg().isLoggedIn()){
                    /*GET LOGIN CITY*/
                    mActivity.login_city();
                    Intent user_update = new Intent(mActivity, UpdateUserDataService.class);
                    user_update.putExtra("id_ciudad", mActivity.getSessionCiudad().getCiudadInstance().getId());
                    mActivity.startService(user_update);
                    /*FAVORITES UPDATE*/
                    Intent updateFavorites = new Intent(mActivity,UpdateFavoritesService.class);
                    updateFavorites.putExtra("id_ciudad", mActivity.getSessionCiudad().getCiudadInstance().getId());
                    updateFavorites.putExtra("updateTabPerfil", true);
                    updateFavorites.putExtra("dont_show_errors", true);
                    mActivity.startService(updateFavorites);
                }
            }
        }).start();
    }
    /**
     * Wires the profile header: the photo opens ExpandPictureDialog with the display name and both
     * picture URLs, populate_data fills the fields, and the three stat buttons open the points and
     * ranking screens. It returns early if the layout has no profile photo view.
     */
    private void createPerfilView(View convertView){
        final User.UserData user_data = actualUser.getUser_data();
        View layout = layout_perfil.findViewById(R.id.riv_perfil_photo);
        if(layout==null){
            return;
        }
        RoundedImageView riv_perfil_photo= layout_perfil.findViewById(R.id.riv_perfil_photo);
        riv_perfil_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()){
                    DialogFragment expand_picture_dialog = new ExpandPictureDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("title_picture", user_data.getDisplay_name());
                    bundle.putString("picture_url", user_data.getPicture_url());
                    bundle.putString("picture_url_large", user_data.getPicture_url_large());
                    expand_picture_dialog.setArguments(bundle);
                    mActivity.getSupportFragmentManager().beginTransaction()
                            .add(expand_picture_dialog, "expand_picture_dialog")
                            .commitAllowingStateLoss();
                }
            }
        });
        // Data is filled in after the photo listener is set and before the buttons are wired; the
        // same populate_data is reused later by refreshActualUser.
        populate_data(convertView);
        /*BTNS EXPANDIBLES*/
        View btn_points = convertView.findViewById(R.id.btn_col_puntos);
        View btn_month_rank = convertView.findViewById(R.id.btn_col_month_rank);
        View btn_total_rank = convertView.findViewById(R.id.btn_col_total_rank);
        btn_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()){
                    Intent intentPointsDetail =new Intent(mActivity.getApplicationContext(), PointSystemActivity.class);
                    intentPointsDetail.putExtra("user_call", true);
                    mActivity.startActivity(intentPointsDetail);
                }
            }
        });
        btn_month_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()){
                    Intent intent = new Intent(mActivity.getApplicationContext(), RankingUsersActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
        // Both ranking buttons open RankingUsersActivity; only this one adds flag_alltime=true,
        // which separates the all-time ranking from the monthly one.
        btn_total_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()){
                    Intent intent = new Intent(mActivity.getApplicationContext(), RankingUsersActivity.class);
                    intent.putExtra("flag_alltime", true);
                    mActivity.startActivity(intent);
                }
            }
        });
    }
    /**
     * Writes the user's photo, name, level, badge, bio, link, points and ranks into the given
     * view. It may run again on the same view from refreshActualUser, so every branch sets
     * visibility and listeners explicitly instead of relying on layout defaults.
     */
    public void populate_data(View view){
        final User.UserData user_data = actualUser.getUser_data();
        View layout = view.findViewById(R.id.riv_perfil_photo);
        if(layout==null){
            return;
        }
        RoundedImageView riv_perfil_photo = view.findViewById(R.id.riv_perfil_photo);
        // The photo is resized to 200×200 px and center-cropped before it is set on the rounded
        // image view.
        PicassoCache.getPicassoInstance(mActivity).load(user_data.getPicture_url()).resize(200,200).centerCrop().into(riv_perfil_photo);
        final TextView tw_perfil_displayname= view.findViewById(R.id.tw_perfil_displayname);
        TextView tw_level_name_perfil= view.findViewById(R.id.tw_level_name_perfil);
        ExpandableTextView tw_about_me = view.findViewById(R.id.tw_about_me);
        final TextView tw_blog = view.findViewById(R.id.tw_blog);
        /*RATINGS BAR*/
        RatingBar rating_bar_normal = (RatingBar) view.findViewById(R.id.perfil_rating_bar_lvl_n);
        RatingBar rating_bar_foodie = (RatingBar) view.findViewById(R.id.perfil_rating_bar_lvl_f);
        RatingBar rating_bar_degustador = (RatingBar) view.findViewById(R.id.perfil_rating_bar_lvl_d);
        RatingBar rating_bar_degustador_pro = (RatingBar) view.findViewById(R.id.perfil_rating_bar_lvl_d_pro);

        TextView tw_user_points =  view.findViewById(R.id.tw_user_points);

        TextView tw_rank_month =  view.findViewById(R.id.tw_rank_month);
        TextView tw_rank_total =  view.findViewById(R.id.tw_rank_total);
        ImageView iw_lvl_badge = view.findViewById(R.id.iw_lvl_badge);
        TextView tw_miembro_foodie = view.findViewById(R.id.tw_miembro_foodie);

        // The foodie label shows only for a positive getFoodie value; zero or negative hides it.
        if(user_data.getFoodie()>0){
            tw_miembro_foodie.setVisibility(View.VISIBLE);
        }else{
            tw_miembro_foodie.setVisibility(View.GONE);
        }
        tw_level_name_perfil.setTextColor(UtilsDegusta.get_user_badge_color(mActivity, user_data.getLevel()));
        tw_level_name_perfil.setVisibility(View.VISIBLE);
        /*LEVEL*/
        if(user_data.getLevel() >= 5){
            Drawable drawable_icon= AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_foodie);
            if(user_data.getLevel()==8){
                drawable_icon = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_degustador);
            }
            if(user_data.getLevel()==9){
                drawable_icon = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_9);
            }
            if(user_data.getLevel()==10){
                drawable_icon = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_10);
            }
            if(user_data.getLevel()==11){
                drawable_icon = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_11);
            }
            if(user_data.getLevel()>11){
                drawable_icon = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_12);
            }
            iw_lvl_badge.setImageDrawable(drawable_icon);
            iw_lvl_badge.setVisibility(View.VISIBLE);
        }else{
            iw_lvl_badge.setVisibility(View.GONE);
        }
        /*ABOUT ME*/
        if(user_data.getExtra_info()!=null && user_data.getExtra_info().length>0) {
            if (user_data.getExtra_info()[0].getAbout_me() == null || user_data.getExtra_info()[0].getAbout_me().isEmpty()) {
                tw_about_me.setVisibility(View.GONE);
            } else {
                tw_about_me.setTrim(true);
                tw_about_me.setText(user_data.getExtra_info()[0].getAbout_me());
                tw_about_me.setVisibility(View.VISIBLE);
            }
            if (user_data.getExtra_info()[0].getBlog_to_show() == null || user_data.getExtra_info()[0].getBlog_to_show().isEmpty()) {
                if(user_data.getExtra_info()[0].getInstagram()==null || user_data.getExtra_info()[0].getInstagram().isEmpty()){
                    tw_blog.setVisibility(View.GONE);
                }else{
                    tw_blog.setText(user_data.getExtra_info()[0].getInstagram());
                    Drawable intagram_icon = ContextCompat.getDrawable(mActivity, R.drawable.ic_instagram_blue);
                    tw_blog.setCompoundDrawablesWithIntrinsicBounds(intagram_icon, null, null, null);
                    tw_blog.setCompoundDrawablePadding((int)UtilsDegusta.convertDpToPixel(4, mActivity));
                    tw_blog.setVisibility(View.VISIBLE);
                    tw_blog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = "https://instagram.com/" + user_data.getExtra_info()[0].getInstagram();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    });
                }
            } else {
                tw_blog.setText(user_data.getExtra_info()[0].getBlog_to_show());
                tw_blog.setVisibility(View.VISIBLE);
                // The icon and padding are cleared because a previous populate on the same view
                // may have set the Instagram icon.
                tw_blog.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tw_blog.setCompoundDrawablePadding(0);
                // Without a blog URL the listener is set to null, so a handler left from an
                // earlier populate cannot open an old link. An ActivityNotFoundException from a
                // missing browser is caught and printed.
                if (user_data.getExtra_info()[0].getBlog() == null || user_data.getExtra_info()[0].getBlog().isEmpty()) {
                    tw_blog.setOnClickListener(null);
                } else {
                    tw_blog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(user_data.getExtra_info()[0].getBlog()));
                                mActivity.startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }else{
            tw_about_me.setVisibility(View.GONE);
            tw_blog.setVisibility(View.GONE);
        }
        // Points, ranks, rating bars, level name and display name are filled only when the layout
        // contains tw_user_points.
        if(tw_user_points !=null){
            tw_user_points.setText(user_data.getPoints()+"");
            /*TEXTS EXPANDIBLES*/
            if(user_data.getNew_ranking()!=null && user_data.getNew_ranking().length>0) {
                tw_rank_month.setText(user_data.getNew_ranking()[0].getPoints().getPartial().getRank());
                tw_rank_total.setText(user_data.getNew_ranking()[0].getPoints().getAll_time().getRank());
            }else{
                tw_rank_month.setText(">500");
                tw_rank_total.setText(">500");
            }
            /*RATINGS BAR */
            if (user_data.getLevel() <= 4) {
                rating_bar_normal.setRating(user_data.getLevel_stars().getNum());
                rating_bar_normal.setVisibility(View.VISIBLE);
                rating_bar_foodie.setVisibility(View.GONE);
                rating_bar_degustador.setVisibility(View.GONE);
                rating_bar_degustador_pro.setVisibility(View.GONE);
            } else if (user_data.getLevel() <= 7) {
                rating_bar_foodie.setRating(user_data.getLevel_stars().getNum());
                rating_bar_normal.setVisibility(View.GONE);
                rating_bar_foodie.setVisibility(View.VISIBLE);
                rating_bar_degustador.setVisibility(View.GONE);
                rating_bar_degustador_pro.setVisibility(View.GONE);
            } else if (user_data.getLevel() == 8) {
                rating_bar_degustador.setRating(user_data.getLevel_stars().getNum());
                rating_bar_normal.setVisibility(View.GONE);
                rating_bar_foodie.setVisibility(View.GONE);
                rating_bar_degustador.setVisibility(View.VISIBLE);
                rating_bar_degustador_pro.setVisibility(View.GONE);
            } else if (user_data.getLevel() > 8) {
                rating_bar_degustador_pro.setRating(user_data.getLevel_stars().getNum());
                rating_bar_normal.setVisibility(View.GONE);
                rating_bar_foodie.setVisibility(View.GONE);
                rating_bar_degustador.setVisibility(View.GONE);
                rating_bar_degustador_pro.setVisibility(View.VISIBLE);
            } else {
                rating_bar_normal.setRating(user_data.getLevel_stars().getNum());
                rating_bar_normal.setVisibility(View.VISIBLE);
                rating_bar_foodie.setVisibility(View.GONE);
                rating_bar_degustador.setVisibility(View.GONE);
                rating_bar_degustador_pro.setVisibility(View.GONE);
            }
            tw_level_name_perfil.setText(user_data.getLevel_name_show());
            tw_perfil_displayname.setText(user_data.getDisplay_name());
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the whole profile layout to unbindDrawables once the fragment's view is torn
        // down.
        unbindDrawables(layout_perfil);
    }
    @Override
    public void onDestroy() {
        try{
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, e.g. if the fragment is destroyed before its first onResume; that case
            // is caught here.
            mActivity.unregisterReceiver(refreshUser);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app. The
        // receiver is registered on the first resume and stays until onDestroy.
        if(!refreshUserRegistered){
            ContextCompat.registerReceiver(mActivity,refreshUser,
            filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            refreshUserRegistered = true;
        }
        // The user data update starts only when SessionCommonPref.can_update() agrees and a city
        // session exists. startService can throw IllegalStateException when the app is not allowed
        // to start services, for example from the background, so that case is caught and logged.
        SessionCommonPref common_pref = new SessionCommonPref(mActivity);
        if(common_pref.can_update()){
            if(mActivity.getSessionCiudad().isLoggedIn()){
                try{
                    Log.i("UpdateUserData", "perfil");
                    Intent user_update = new Intent(mActivity, UpdateUserDataService.class);
                    user_update.putExtra("id_ciudad", mActivity.getSessionCiudad().getCiudadInstance().getId());
                    mActivity.startService(user_update);
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        }
    }
    /*AUTO SLIDE LOGIN PAGER*/
    public void pageSwitcher(int seconds, int max_pages) {
        // Starts auto-sliding with the first move after one period, e.g. 3 → 3000 ms delay and
        // period. MAX_VIEWPAGES is set right after scheduling, which is before the first tick can
        // run.
        timer = new Timer(); //At this line a new Thread will be created
        timer.scheduleAtFixedRate(new RemindTask(), seconds*1000, seconds*1000); //delay in milliseconds
        MAX_VIEWPAGES = max_pages;
    }

    /**
     * Timer tick that hops to the UI thread, because the ViewPager may only be changed there. It
     * does nothing once mActivity is null.
     */
    private class RemindTask extends TimerTask {
        @Override
        public void run() {
            if(mActivity!=null){
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // When the counter reaches the last page it wraps to 0; otherwise it
                        // advances by one.
                        if (page >= MAX_VIEWPAGES - 1) {
                            page=0;
                        } else {
                            page++;
                        }
                        // With MAX_VIEWPAGES = 3 the pages go 0 → 1 → 2 → 0, and so on.
                        vp_login.setCurrentItem(page);
                    }
                });

            }
        }
    }
    /**
     * Cancels the timer's future ticks; the field keeps the cancelled instance until pageSwitcher
     * replaces it.
     */
    public void stopPageTimer(){
        if(timer!=null)
            timer.cancel();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Only the splash layout has vp_login. The old timer is cancelled first so that only one
        // timer ever drives the pager, including the one started in createPerfilOffView just
        // before the first onStart.
        if(layout_perfil!=null && layout_perfil.findViewById(R.id.vp_login)!=null){
            stopPageTimer();
            pageSwitcher(3, 3);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops slide ticks while the fragment is not visible; onStart creates a new timer.
        stopPageTimer();
    }

    /**
     * Handles the two actions in filter; ACTION_REFRESH reloads the user and redraws the header
     * through refreshActualUser on the thread that delivers the broadcast.
     */
    class RefreshUserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_REFRESH)){
                refreshActualUser();
            }
            if(intent.getAction().equals(ACTION_REFRESH_COMMENTS)){

            }
        }
    }
}
