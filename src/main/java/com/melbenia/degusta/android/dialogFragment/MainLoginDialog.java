/*
 * Shows a full-screen login prompt as a dialog, made of a pager of promotional slides that
 * advances itself every three seconds and buttons that start a Facebook login, open the register
 * or sign-in dialogs, or leave without logging in. The arguments read in onCreate carry the
 * pending login action and restaurant context, which are handed on to FacebookDg and, as the same
 * bundle, to the follow-up dialogs. A Timer started in onCreateView drives RemindTask, which moves
 * the pager on the UI thread; touching the pager, cancelling or destroying the view stops it.
 * Leaving the dialog may restart HomeActivity2 for an expired session and, inside HomeActivity2,
 * swaps in a fresh HomeFragment2.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.adapter.PagerMainLoginv2;
import com.melbenia.degusta.android.fragment.HomeFragment2;
import com.melbenia.degusta.android.lib.FacebookDg;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.LoginViewPagerModel;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainLoginDialog extends DialogFragment {

    View main_view;
    View btn_close;
    ViewPager vp_login;
    /**
     * When true, onStart makes the dialog non-cancelable, and onCancel skips its expired-session
     * and home navigation.
     */
    boolean back_flag = false;
    public Timer timer;
    /**
     * Affects only the close button's return to HomeFragment2; it stays true when there are no
     * arguments or the key is absent.
     */
    boolean af_close_show_home = true;
    /**
     * Index the auto-advance last moved to; only RemindTask changes it, so manual swipes leave it
     * behind.
     */
    public int page = 0;
    public int MAX_VIEWPAGES = 0;

    String action_login;
    int id_restaurant;
    String name_rest;
    int id_object;
    boolean expired_session;

    /**
     * Set in onCreate by a cast, so a host that is not a DegustaBaseActivity fails there with a
     * ClassCastException.
     */
    DegustaBaseActivity mActivity;

    boolean is_experiences = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL );
        setHasOptionsMenu(false);
        // With no arguments the fields fall back to null, 0, an empty name and false; with a
        // bundle that lacks a key, the Bundle getters give null, 0 or the stated false instead.
        action_login = getArguments() != null ? getArguments().getString("login.action") : null ;
        id_restaurant = getArguments() != null ? getArguments().getInt("id_restaurant") : 0 ;
        name_rest = getArguments() != null ? getArguments().getString("name_rest") : "" ;
        id_object = getArguments() != null ? getArguments().getInt("login.action.id_object") : 0;
        back_flag = getArguments() != null ? getArguments().getBoolean("back_flag", false) : false;
        expired_session = getArguments() != null ? getArguments().getBoolean("expired_session", false) : false;
        is_experiences = getArguments() != null ? getArguments().getBoolean("is_experiences", false) : false;
        mActivity = (DegustaBaseActivity) getActivity();
        // af_close_show_home is the only flag here whose missing key means true.
        if(getArguments()!=null)
            af_close_show_home = getArguments().getBoolean("af_close_show_home", true);
    }

    /**
     * A positive value is taken as a color resource id, and the light-status-bar flag is cleared
     * before that color is applied. Zero or less, which is what onStart passes, asks for dark
     * status icons on API 23 and up and picks a yellow bar when the stored environment equals one
     * specific string, white otherwise. Below API 23 only the window flags change.
     */
    public void set_status_bar_color(int status_color_bg) {

        // Before the dialog exists there is no window to style, so the call does nothing.
        if (this.getDialog() == null)
            return;

        Dialog dialog = this.getDialog();

        // The translucent flag is cleared and system-bar drawing enabled because setStatusBarColor
        // has no visible effect without both.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (status_color_bg > 0) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(0);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, status_color_bg));
        } else {
            SessionCommonPref mPref = new SessionCommonPref(mActivity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (mPref.get_environment().equalsIgnoreCase("https://sandbox.app.example/")) {
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.tuscany_yellow));
                } else {
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity.login_city();

        main_view = inflater.inflate(R.layout.dialog_fragment_main_login_v2, container);
        // The no-title feature has to be requested before the dialog's content is set, and
        // DialogFragment sets it from the view this method returns, after it returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        vp_login = (ViewPager) main_view.findViewById(R.id.vp_login);
        // A zero-dp margin with a transparent drawable leaves the slides edge to edge.
        vp_login.setPageMargin((int) UtilsDegusta.convertDpToPixel(0, mActivity));
        vp_login.setPageMarginDrawable(android.R.color.transparent);
        CirclePageIndicator viewPagerIndicator = (CirclePageIndicator) main_view.findViewById(R.id.circle_indicator);

        List<LoginViewPagerModel> array_logins = new ArrayList<>();

        // Experiences mode builds one slide and the other mode three, so the auto-advance cycle
        // below is one or three pages long.
        if(is_experiences){

            LoginViewPagerModel loginViewPagerModel3 = new LoginViewPagerModel();
            loginViewPagerModel3.setTitle("¡Reserva tu experiencia hoy!");
            loginViewPagerModel3.setDescription("Obtén acceso a muchas actividades<br>creadas por expertos gastronómicos.");
            loginViewPagerModel3.setIcon(R.drawable.ic_icon_login_experiences);
            loginViewPagerModel3.setPicture_background(R.drawable.splash_experiences_login);
            array_logins.add(loginViewPagerModel3);

        } else {

            LoginViewPagerModel loginViewPagerModel = new LoginViewPagerModel();
            loginViewPagerModel.setTitle("¡Únete ahora!");
            loginViewPagerModel.setDescription("Sé parte de la comunidad de foodies<br><b>más grande de latinoamerica.</b>");
            loginViewPagerModel.setIcon(R.drawable.ic_icon_login_1);
            loginViewPagerModel.setPicture_background(R.drawable.bg_slide_login_1);
            array_logins.add(loginViewPagerModel);

            LoginViewPagerModel loginViewPagerModel2 = new LoginViewPagerModel();
            loginViewPagerModel2.setTitle("¡Guarda tus restaurantes favoritos!");
            loginViewPagerModel2.setDescription("Guarda los restaurantes <b>que más te gusten</b> o los que quieras ir.");
            loginViewPagerModel2.setIcon(R.drawable.ic_icon_login_2);
            loginViewPagerModel2.setPicture_background(R.drawable.bg_slide_login_2);
            array_logins.add(loginViewPagerModel2);

            LoginViewPagerModel loginViewPagerModel3 = new LoginViewPagerModel();
            loginViewPagerModel3.setTitle("¡Recibe descuentos exclusivos!");
            loginViewPagerModel3.setDescription("Califica y sube fotos, conviértete en <b>Miembro Foodie</b> y recibe descuentos y otros beneficios.");
            loginViewPagerModel3.setIcon(R.drawable.ic_icon_login_3);
            loginViewPagerModel3.setPicture_background(R.drawable.bg_slide_login_3);
            array_logins.add(loginViewPagerModel3);

        }

        PagerMainLoginv2 pagerMainLogin = new PagerMainLoginv2(mActivity, array_logins);
        vp_login.setAdapter(pagerMainLogin);
        viewPagerIndicator.setViewPager(vp_login);

        //-- on touch
        vp_login.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stopPageTimer();
                return false;
            }
        });

        //-- auto-advance pages
        pageSwitcher(3,3);

        //-- events for buttons
        events_btn(main_view);

        // A single experiences slide has no other positions to mark, so the dots are hidden.
        if(is_experiences){
            viewPagerIndicator.setVisibility(View.GONE);
        } else {
            viewPagerIndicator.setVisibility(View.VISIBLE);
        }

        return main_view;
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before the drawables are unbound so that no further tick
        // schedules a page change on a torn-down pager.
        stopPageTimer();
        UtilsDegusta.unbindDrawables(main_view);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.getDialog() == null)
            return;

        Dialog dialog = this.getDialog();
        // A non-cancelable dialog ignores back and outside taps, so onCancel and its navigation
        // are not reached that way.
        if(back_flag){
            dialog.setCancelable(false);
        }
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT );
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_next);
        // Zero selects the environment-based branch of set_status_bar_color.
        set_status_bar_color(0);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities that sit above an existing HomeActivity2 in
     * the task instead of stacking a new one on top.
     */
    public void expired_session_work(){
        Intent i = new Intent(getActivity().getApplicationContext(), HomeActivity2.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        stopPageTimer();

        if(!back_flag){
            if(expired_session){
                expired_session_work();
            }
            // The home swap applies only inside HomeActivity2, which has the content_frame
            // container being replaced.
            if(getActivity() instanceof HomeActivity2){
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                Fragment mFragment = new HomeFragment2();

                // commitAllowingStateLoss lets the replacement go through even if the activity has
                // already saved its state.
                mFragmentTransaction.replace(R.id.content_frame, mFragment, HomeFragment2.TAG).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Each handler acts only when UtilsDegusta.isFirstClick() returns true, so a tap it rejects
     * does nothing.
     */
    private void events_btn(View view) {

        //-- Entrar con facebook
        view.findViewById(R.id.btn_entrar_con_fb).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()) {
                        // A new FacebookDg receives the pending action and restaurant context, and
                        // its login manager is set up on the host before the login call starts.
                        FacebookDg fb = new FacebookDg();
                        fb.setAction_login(action_login);
                        fb.setId_restaurant(id_restaurant);
                        fb.setId_object(id_object);
                        fb.setName_rest(name_rest);
                        fb.init_login_manager((DegustaBaseActivity) getActivity());
                        fb.login_fb_call(getActivity());
                    }
                }
            }
        );

        //-- Registro
        view.findViewById(R.id.btn_registrate).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        DialogFragment registrate_dialog = new RegistrateDialog();
                        // The whole arguments bundle is passed on, so the register dialog sees the
                        // same login action, restaurant and flags. It is added on top and this
                        // dialog stays open beneath it.
                        registrate_dialog.setArguments(MainLoginDialog.this.getArguments());

                        FragmentManager fm = MainLoginDialog.this.getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.add(registrate_dialog, "dialog_registrate").commitAllowingStateLoss();
                    }
                }
            }
        );

        //-- Inicia sesion
        view.findViewById(R.id.btn_inicia_session).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {
                            DialogFragment inicia_sesion_dialog = new IniciaSesionDialog();
                            // As with registering, the sign-in dialog gets this dialog's own
                            // arguments and opens over it.
                            inicia_sesion_dialog.setArguments(MainLoginDialog.this.getArguments());

                            FragmentManager fm = MainLoginDialog.this.getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.add(inicia_sesion_dialog, "dialog_inicia_session").commitAllowingStateLoss();
                        }
                    }
                }
        );

        //-- underline sin registrarme
        View btn_underline_sin_registrarme = view.findViewById(R.id.btn_underline_sin_registrarme);
        // The layout may lack this button, hence the null check before wiring it.
        if(btn_underline_sin_registrarme != null){
            btn_underline_sin_registrarme.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UtilsDegusta.isFirstClick()) {
                                MainLoginDialog.this.dismiss();
                                if(expired_session){
                                    expired_session_work();
                                }
                                // Unlike the close button, this path returns to HomeFragment2
                                // inside HomeActivity2 whatever af_close_show_home holds.
                                if(MainLoginDialog.this.getActivity() instanceof HomeActivity2){
                                    FragmentManager mFragmentManager = MainLoginDialog.this.getActivity().getSupportFragmentManager();
                                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction()
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    Fragment mFragment = new HomeFragment2();

                                    mFragmentTransaction.replace(R.id.content_frame, mFragment, HomeFragment2.TAG).commitAllowingStateLoss();
                                }
                            }
                        }
                    }
            );
        }


        //-- close
        btn_close = view.findViewById(R.id.ib_close);
        if(btn_close != null){
            btn_close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {
                            MainLoginDialog.this.dismiss();
                            if(expired_session){
                                expired_session_work();
                            }
                            // With af_close_show_home false, closing keeps whatever fragment is
                            // currently shown.
                            if(MainLoginDialog.this.getActivity() instanceof HomeActivity2  && af_close_show_home){
                                FragmentManager mFragmentManager = MainLoginDialog.this.getActivity().getSupportFragmentManager();
                                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction()
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                Fragment mFragment = new HomeFragment2();

                                mFragmentTransaction.replace(R.id.content_frame, mFragment, HomeFragment2.TAG).commitAllowingStateLoss();
                            }
                        }
                    }
                }
            );
        }

    }

    /**
     * Seconds become milliseconds for both the first delay and the period, so 3 gives ticks at
     * 3000, 6000 and 9000 ms. max_pages is stored, but RemindTask wraps on the adapter's count.
     */
    public void pageSwitcher( int seconds, int max_pages ) {
        this.timer = new Timer(); // At this line a new Thread will be created
        this.timer.scheduleAtFixedRate(new RemindTask(), seconds * 1000, seconds * 1000); // delay
        MAX_VIEWPAGES = max_pages;
    }

    /**
     * Timer.cancel may be called more than once without harm, and the field keeps the cancelled
     * timer.
     */
    public void stopPageTimer() {
        if(this.timer != null)
            this.timer.cancel();
    }


    /**
     * Steps the pager one slide per tick and wraps at the end. With three slides page runs 0, 1,
     * 2, 0; with one slide the last index is 0, so page stays 0.
     */
    private class RemindTask extends TimerTask {

        @Override
        public void run() {
            // The tick runs on the Timer's own thread; without a host activity it cannot reach the
            // UI thread and is skipped.
            if(mActivity != null){
                // As the TimerTask run on a seprate thread from UI thread we have to call
                // runOnUiThread to do work on UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // page resets to 0 after the last slide of the adapter.
                        if (MainLoginDialog.this.page >= vp_login.getAdapter().getCount() - 1) {
                            MainLoginDialog.this.page = 0;
                        } else {
                            MainLoginDialog.this.page++;
                        }
                        vp_login.setCurrentItem(MainLoginDialog.this.page);
                    }
                });
            }
        }
    }

}
