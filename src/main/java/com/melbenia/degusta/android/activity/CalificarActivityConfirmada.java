/*
 * Shows the confirmation screen after a rating, filling the points, title, message and HTML
 * disclaimer from intent extras. The upload-photos button opens the photo upload for the
 * restaurant when the user is logged in and closes this screen. Otherwise it adds a login dialog
 * that carries the upload action and restaurant id. The options menu holds one close item whose
 * custom action view forwards clicks to onOptionsItemSelected, which finishes the activity.
 */
package com.melbenia.degusta.android.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.UtilsDegusta;

public class CalificarActivityConfirmada extends SlideBaseActivity {
    TextView tw_points_review_copita, tw_confirmation_title, tw_confirmation_msg, tw_disclaimer_msg;
    View btn_subir_fotos;
    int id_restaurant;
    String name_rest;
    int points;
    String confirmation_title, confirmation_msg, disclaimer_msg;
    MenuItem opts_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calificar_confirmada);
        baseCreate(savedInstanceState, CalificarActivityConfirmada.class.getSimpleName());

        // Missing keys fall back to 0 or an empty string. A missing bundle leaves the fields at
        // their Java defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_restaurant = extras.getInt("id_restaurant", 0);
            name_rest = extras.getString("name_rest","");
            confirmation_title = extras.getString("confirmation_title", "");
            confirmation_msg = extras.getString("confirmation_msg", "");
            disclaimer_msg = extras.getString("disclaimer_msg", "");
            points = extras.getInt("points", 0);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("");
        alignTitleStart();

        tw_points_review_copita = findViewById(R.id.tw_points_review_copita);
        tw_confirmation_title = findViewById(R.id.tw_confirmation_title);
        tw_confirmation_msg = findViewById(R.id.tw_confirmation_msg);
        tw_disclaimer_msg = findViewById(R.id.tw_disclaimer_msg);
        btn_subir_fotos = findViewById(R.id.btn_subir_fotos);

        tw_points_review_copita.setText(points+"");
        tw_confirmation_title.setText(confirmation_title);
        tw_confirmation_msg.setText(confirmation_msg);
        // Only the disclaimer is parsed as HTML; the other texts are set as plain strings.
        tw_disclaimer_msg.setText(Html.fromHtml(disclaimer_msg));

        btn_subir_fotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler body runs only when UtilsDegusta.isFirstClick() returns true.
                if(UtilsDegusta.isFirstClick()){
                    // The origin is recorded before branching, so it is set whether the upload
                    // opens now or after login.
                    DegustaApplication.setLast_origen_foto("calificado");
                    // The session is refreshed so the login check below sees the current state.
                    init_session();
                    if(getSessionDg().isLoggedIn()){
                        openSubirFoto(id_restaurant);
                    }else {
                        // The dialog receives the action key and restaurant id so that after login
                        // it can continue to the upload for the same restaurant.
                        DialogFragment mainLogin = new MainLoginDialog();
                        final Bundle args = new Bundle();
                        args.putString("login.action", "degusta.subirfoto");
                        args.putInt("id_restaurant", id_restaurant);
                        mainLogin.setArguments(args);
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // state has been saved, at the cost of the transaction possibly being
                        // lost.
                        getSupportFragmentManager().beginTransaction().add(mainLogin, "dialog_main_login").commitAllowingStateLoss();
                    }

                    // Closes this screen only when the upload screen comes next, since the login
                    // dialog is hosted by this activity.
                    if(getSessionDg().isLoggedIn()){
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Takes a color resource id and resolves it with ContextCompat.getColor. It does nothing until
     * onCreateOptionsMenu has set opts_close, and it expects the action view to be an ImageButton.
     */
    public void change_icons_options_color(int color){
        if(opts_close!=null){
            ImageButton btn_menu_close = (ImageButton) MenuItemCompat.getActionView(opts_close);

            // A drawable is fetched on every call and tinted with SRC_ATOP, which colors its
            // opaque pixels and keeps its transparency.
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.close_popup_icon);
            if(icon!=null){
                icon.setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_ATOP);
            }
            btn_menu_close.setImageDrawable(icon);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_close_calificar, menu);
        opts_close = menu.findItem(R.id.btn_menu_close);
        // With a custom action view, taps no longer reach onOptionsItemSelected by themselves, so
        // the listener below forwards them.
        MenuItemCompat.setActionView(opts_close, R.layout.layout_menuitem_close_calificar);
        View view = MenuItemCompat.getActionView(opts_close);

        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilsDegusta.isFirstClick()){
                        // Forwarding through onOptionsItemSelected keeps the close handling in one
                        // place for both the menu item and its view.
                        CalificarActivityConfirmada.this.onOptionsItemSelected(opts_close);
                    }
                }
            }
        );

        // Tinting happens here because the action view only exists after the menu is inflated.
        change_icons_options_color(R.color.black);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Closing just finishes the activity; other items go to the base class.
        if(id==R.id.btn_menu_close){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
