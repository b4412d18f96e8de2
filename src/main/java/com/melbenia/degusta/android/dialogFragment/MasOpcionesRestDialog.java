/*
 * Shows a bottom-anchored menu of actions for one restaurant: share its link, rate it, save it,
 * upload a photo, view its menu or report a problem. onCreate reads the restaurant id, name, share
 * URL and whether a menu exists from the arguments; onCreateView wires each button to one of the
 * action methods, and onStart sizes and places the sheet. Rating and photo upload check the
 * session first and, when logged out, open MainLoginDialog with a login action tag and the
 * restaurant context. Every button's action ends by dismissing this dialog.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.CalificarActivityOne;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.InformarProblemaActivity;
import com.melbenia.degusta.android.activity.MenuRestaurantActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

public class MasOpcionesRestDialog extends DialogFragment {

    DegustaBaseActivity mActivity;
    int id_restaurant;
    String name_rest;
    String url_share;
    /**
     * Controls both whether the menu button is shown and which height onStart gives the sheet.
     */
    boolean flag_menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL_RESERVA);
        mActivity = (DegustaBaseActivity) getActivity();
        // Without arguments the id is 0, the name and URL are empty and the menu is off; a bundle
        // missing a key gives 0, null or false.
        id_restaurant = getArguments() != null ? getArguments().getInt("id_restaurant") : 0 ;
        name_rest = getArguments() != null ? getArguments().getString("name_rest") : "" ;
        url_share = getArguments() != null ? getArguments().getString("url_share") : "" ;
        flag_menu = getArguments() != null ? getArguments().getBoolean("flag_menu", false) : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View main_view = inflater.inflate(R.layout.dialogfragment_opciones_restaurante, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        main_view.findViewById(R.id.btn_exit_more_opt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MasOpcionesRestDialog.this.dismiss();
                    }
                }
        );

        main_view.findViewById(R.id.btn_share_more_opt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with the other buttons, work happens only when
                        // UtilsDegusta.isFirstClick() returns true.
                        if (UtilsDegusta.isFirstClick()) {
                            compartir();
                        }
                    }
                }
        );

        main_view.findViewById(R.id.btn_calificar_more_opt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {
                            calificar();
                        }
                    }
                }
        );

        main_view.findViewById(R.id.btn_save_more_opt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {
                            // Saving is left to the host, and only a RestaurantActivity host is
                            // asked; with any other host the tap just closes the dialog.
                            if(mActivity instanceof RestaurantActivity){
                                ((RestaurantActivity) mActivity).trigger_click_guardar();
                            }
                            MasOpcionesRestDialog.this.dismiss();

                        }
                    }
                }
        );

        main_view.findViewById(R.id.btn_subir_foto_more_opt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {
                            subir_foto();
                        }
                    }
                }
        );

        View btn_menu_more_opt = main_view.findViewById(R.id.btn_menu_more_opt);
        // Without a menu the button is removed from the layout, matching the shorter height chosen
        // in onStart.
        if(flag_menu){
            btn_menu_more_opt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {
                            ver_menu();
                        }
                    }
                }
            );
        } else {
            btn_menu_more_opt.setVisibility(View.GONE);
        }

        main_view.findViewById(R.id.btn_info_problem_more_opt).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {
                            informar_problema();
                        }
                    }
                }
        );

        return main_view;
    }

    /**
     * init_session runs before the login check. A logged-in user goes straight to the rating
     * screen with the restaurant id and name. Otherwise MainLoginDialog opens tagged
     * "degusta.calificar" with the id and name, which it forwards to FacebookDg and the register
     * and sign-in dialogs.
     */
    public void calificar(){
        mActivity.init_session();
        if( mActivity.getSessionDg().isLoggedIn() ){
            Intent i = new Intent(mActivity.getApplicationContext(), CalificarActivityOne.class);
            i.putExtra("id_restaurant", id_restaurant);
            i.putExtra("name_rest", name_rest);
            mActivity.startActivity(i);
        } else {
            DialogFragment mainLoginDialog = new MainLoginDialog();
            Bundle b = new Bundle();
            b.putString("login.action", "degusta.calificar");
            b.putInt("id_restaurant", id_restaurant);
            b.putString("name_rest", name_rest);
            mainLoginDialog.setArguments(b);

            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(mainLoginDialog, "dialog_main_login").commitAllowingStateLoss();
        }

        // This dialog closes whichever branch ran; like the commit above, it tolerates a host
        // whose state is already saved.
        MasOpcionesRestDialog.this.dismissAllowingStateLoss();
    }

    public void subir_foto(){
        mActivity.init_session();
        if( mActivity.getSessionDg().isLoggedIn() ){
            mActivity.openSubirFoto(id_restaurant);
        } else {
            DialogFragment mainLoginDialog = new MainLoginDialog();
            Bundle b = new Bundle();
            // No name_rest goes into this bundle, so MainLoginDialog reads the name as null.
            b.putString("login.action", "degusta.subirfoto");
            b.putInt("id_restaurant", id_restaurant);
            mainLoginDialog.setArguments(b);

            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(mainLoginDialog, "dialog_main_login").commitAllowingStateLoss();
        }

        MasOpcionesRestDialog.this.dismissAllowingStateLoss();
    }

    /**
     * Needs no login; the id and name go straight to the menu screen.
     */
    public void ver_menu(){
        Intent i = new Intent(mActivity.getApplicationContext(), MenuRestaurantActivity.class);
        i.putExtra("id_restaurant", id_restaurant);
        i.putExtra("name_rest", name_rest);
        mActivity.startActivity(i);
        MasOpcionesRestDialog.this.dismiss();
    }

    /**
     * The report screen receives the restaurant as Gson JSON under "json_rest", and only a
     * RestaurantActivity host can supply it. With any other host nothing is started and the dialog
     * just closes.
     */
    public void informar_problema(){
        Intent i = new Intent(mActivity.getApplicationContext(), InformarProblemaActivity.class);
        if(mActivity instanceof RestaurantActivity){
            String restarurant_json = new Gson().toJson(((RestaurantActivity) mActivity).getRestaurant());
            i.putExtra("json_rest", restarurant_json);
            mActivity.startActivity(i);
        }
        MasOpcionesRestDialog.this.dismiss();
    }

    public void compartir(){

        // A null or empty URL skips sharing, and the dialog still closes. For a restaurant named
        // Casa, the subject reads "Degusta - Casa" and the text is the bare URL.
        if (url_share != null && !url_share.isEmpty()) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Degusta - " + name_rest);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url_share);
            // The chooser lists every app that accepts plain text, each time.
            mActivity.startActivity(Intent.createChooser(shareIntent, "Compartir en"));
        }

        MasOpcionesRestDialog.this.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.getDialog() == null)
            return;

        Dialog dialog = this.getDialog();
        // A tap outside the sheet dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        // The sheet is 376 dp tall when the menu button is shown and 322 dp when it is removed,
        // converted to pixels for the window layout.
        int dialog_height = (int) (flag_menu ? UtilsDegusta.convertDpToPixel(376,getActivity()) : UtilsDegusta.convertDpToPixel(322, getActivity()) );
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialog_height );
        // The sheet sits at the bottom, spans the full width and uses the slide-up animation.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);

    }

}
