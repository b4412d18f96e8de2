package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsFavorite;
import com.melbenia.degusta.android.dialogFragment.ConnectionDialog;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.dialogFragment.UnlockDiscountsDialog;
import com.melbenia.degusta.android.dialogFragment.ValidarCorreoDialog;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.FacebookDg;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.melbenia.degusta.android.model.ResponseLikeComment;
import com.melbenia.degusta.android.model.ResponseLikeModel;
import com.melbenia.degusta.android.model.ShareModel;
import com.melbenia.degusta.android.model.SpinnerRegionModel;
import com.melbenia.degusta.android.services.GivePointUserService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of every screen: toolbar helpers, the city and user sessions, and the "superbase.*"
 * broadcasts that the API layer and the services send (session and city expired, email not
 * valid, retry banner, connection state, FCM id ping, update prompt, unlock-discounts popup).
 * The receiver lives from onCreate to onDestroy; only the resumed screen acts on a broadcast, and
 * one that arrives while no screen is resumed waits for the next onResume.
 */
public class DegustaBaseActivity extends AppCompatActivity {

    private static final String ACTION_SESSION_EXPIRED = "superbase.ACTION_SESSION_EXPIRED";
    private static final String ACTION_SESSION_CITY_EXPIRED = "superbase.ACTION_SESSION_CITY_EXPIRED";
    private static final String ACTION_NO_VALID_EMAIL = "superbase.ACTION_NO_VALID_EMAIL";
    private static final String ACTION_RETRY_BANNER = "superbase.ACTION_RETRY_BANNER";
    private static final String ACTION_HIDE_RETRY_BANNER = "superbase.ACTION_HIDE_RETRY_BANNER";
    private static final String ACTION_INTERNET_FLICK = "superbase.ACTION_INTERNET_FLICK";
    private static final String ACTION_INTERNET_LOST = "superbase.ACTION_INTERNET_LOST";
    private static final String ACTION_NETWORK_OFF = "superbase.ACTION_NETWORK_OFF";
    private static final String ACTION_FCM_ID = "superbase.ACTION_FCM_ID";
    private static final String ACTION_DIALOG_UPDATE_APP = "superbase.ACTION_DIALOG_UPDATE_APP";
    private static final String ACTION_SHOW_POPUP_UNLOCK_DISCOUNT = "superbase.ACTION_SHOW_POPUP_UNLOCK_DISCOUNT";

    /**
     * Request code of the storage permission asked by save_image_in_device. Subclasses pass it on
     * to super.onRequestPermissionsResult.
     */
    protected static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 4;

    private static final String SANDBOX_ENVIRONMENT = "https://sandbox.service.example/";

    /**
     * Set in onCreate and cleared in onDestroy, so background tasks can tell a closed screen.
     */
    public DegustaBaseActivity actual_activity;
    public SessionCommonPref sessionCommonPref;
    public SessionCiudad sessionCiudad;
    public SessionManager sessionDg;
    public Toolbar mToolbar;

    private String activity_id;
    private SuperBaseReceiver superBaseReceiver;
    private boolean is_resumed = false;
    private boolean back_stack_listener = false;
    private AlertDialog cityExpiredDialog, updateAppDialog;

    private Picture picture_model_download;
    private Bitmap picture_to_download;

    /**
     * Screens resumed right now, and a broadcast that came while there were none.
     */
    private static int resumed_count = 0;
    private static Intent pending_action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actual_activity = this;
        activity_id = getClass().getSimpleName() + hashCode();
        sessionCommonPref = new SessionCommonPref(getApplicationContext());
        login_city();
        init_session();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SESSION_EXPIRED);
        filter.addAction(ACTION_SESSION_CITY_EXPIRED);
        filter.addAction(ACTION_NO_VALID_EMAIL);
        filter.addAction(ACTION_RETRY_BANNER);
        filter.addAction(ACTION_HIDE_RETRY_BANNER);
        filter.addAction(ACTION_INTERNET_FLICK);
        filter.addAction(ACTION_INTERNET_LOST);
        filter.addAction(ACTION_NETWORK_OFF);
        filter.addAction(ACTION_FCM_ID);
        filter.addAction(ACTION_DIALOG_UPDATE_APP);
        filter.addAction(ACTION_SHOW_POPUP_UNLOCK_DISCOUNT);
        superBaseReceiver = new SuperBaseReceiver();
        ContextCompat.registerReceiver(this, superBaseReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void baseCreate(Bundle savedInstanceState, String activity_id) {
        baseCreate(savedInstanceState, activity_id, true);
    }

    /**
     * Runs after setContentView. The id keys this screen's failed calls in the application; the
     * hash code keeps two instances of one screen apart. default_status_bar false leaves the
     * status bar to the caller.
     */
    public void baseCreate(Bundle savedInstanceState, String activity_id, boolean default_status_bar) {
        this.activity_id = activity_id + hashCode();

        mToolbar = (Toolbar) findViewById(R.id.toolbar_degusta);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // The title goes in the toolbar's own text view, when the layout has one.
            if (getToolbarTitle() != null && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }

        if (default_status_bar) {
            set_status_bar_color(0, true);
        }
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void login_city() {
        sessionCiudad = new SessionCiudad(getApplicationContext(), this);
    }

    public SessionCiudad getSessionCiudad() {
        return sessionCiudad;
    }

    public void init_session() {
        sessionDg = new SessionManager(getApplicationContext());
    }

    public SessionManager getSessionDg() {
        return sessionDg;
    }

    /* T O O L B A R */

    private TextView getToolbarTitle() {
        if (mToolbar == null) return null;
        View title = mToolbar.findViewById(R.id.toolbar_title);
        return title instanceof TextView ? (TextView) title : null;
    }

    public void setActionbarTitle(String title) {
        TextView tw_title = getToolbarTitle();
        if (tw_title != null) {
            tw_title.setText(title);
            tw_title.setVisibility(View.VISIBLE);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setActionBarTitleColor(int colorId) {
        TextView tw_title = getToolbarTitle();
        if (tw_title != null) {
            tw_title.setTextColor(ContextCompat.getColor(this, colorId));
        }
    }

    public void setAlphaToolbarTitle(float alpha) {
        TextView tw_title = getToolbarTitle();
        if (tw_title != null) {
            tw_title.setAlpha(alpha);
        }
    }

    public void alignTitleStart() {
        TextView tw_title = getToolbarTitle();
        if (tw_title != null) {
            tw_title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (tw_title.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) tw_title.getLayoutParams()).leftMargin = 0;
                tw_title.requestLayout();
            }
        }
    }

    /**
     * Centres the title on the screen. The margin (dp) is taken off the left, for the space the
     * navigation icon takes; 56 matches a back arrow, 0 a toolbar without one.
     */
    public void alignTitleCenter(int left_margin) {
        TextView tw_title = getToolbarTitle();
        if (tw_title != null) {
            tw_title.setGravity(Gravity.CENTER);
            if (tw_title.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tw_title.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = -(int) UtilsDegusta.convertDpToPixel(left_margin, this);
                tw_title.setLayoutParams(params);
            }
        }
    }

    /**
     * Home shows no text title; the next setActionbarTitle brings it back.
     */
    public void offActionbarTitle() {
        TextView tw_title = getToolbarTitle();
        if (tw_title != null) {
            tw_title.setText("");
            tw_title.setVisibility(View.GONE);
        }
    }

    /**
     * Shifts the toolbar title by offset dp, to keep it centred when icons show on one side.
     */
    public void actionbarTitleImgOffset(int offset) {
        TextView tw_title = getToolbarTitle();
        if (tw_title != null) {
            tw_title.setTranslationX(UtilsDegusta.convertDpToPixel(offset, this));
        }
    }

    public void centerChangeCityTitle(int offset) {
        TextView tw_title = getToolbarTitle();
        if (tw_title != null) {
            tw_title.setGravity(Gravity.CENTER);
            tw_title.setTranslationX(UtilsDegusta.convertDpToPixel(offset, this));
        }
    }

    public void set_toolbar_color(int colorId) {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, colorId));
        }
    }

    public void activeDisplayBack() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    public void activeDisplayClose() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.close_popup_icon_black);
        }
    }

    /**
     * colorId is a colour resource for the up arrow.
     */
    public void changeBackButtonColor(int colorId) {
        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        if (backArrow != null && getSupportActionBar() != null) {
            backArrow = backArrow.mutate();
            backArrow.setColorFilter(ContextCompat.getColor(this, colorId), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backArrow);
        }
    }

    public void hideActionBar() {
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }

    public void showActionBar() {
        if (getSupportActionBar() != null) getSupportActionBar().show();
    }

    /**
     * For screens that stack fragments: the up arrow follows the back stack from now on.
     */
    public void backButtonEnabled() {
        if (!back_stack_listener) {
            back_stack_listener = true;
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    shouldDisplayHomeUp();
                }
            });
        }
    }

    public void shouldHideHomeUp2() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    public void shouldDisplayHomeUp() {
        boolean canGoBack = getSupportFragmentManager().getBackStackEntryCount() > 0;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(canGoBack);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* S T A T U S   B A R */

    /**
     * A positive color is a colour resource, with light icons. 0 gives a light status bar with
     * dark icons: white, or yellow in the sandbox environment when check_environment is set.
     */
    public void set_status_bar_color(int color, boolean check_environment) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (color > 0) {
            getWindow().getDecorView().setSystemUiVisibility(0);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (check_environment && sessionCommonPref != null
                    && sessionCommonPref.get_environment().equalsIgnoreCase(SANDBOX_ENVIRONMENT)) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.tuscany_yellow));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    /**
     * The layout is drawn under a transparent status bar with light icons, for screens whose
     * header picture goes to the top edge.
     */
    public void set_status_bar_transparent() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /* K E Y B O A R D   A N D   M E S S A G E S */

    public void showSoftKeyboard(View view) {
        if (view != null && view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    public void unbindDrawables(View view) {
        UtilsDegusta.unbindDrawables(view);
    }

    /* A C T I O N S   S H A R E D   B Y   S C R E E N S */

    /**
     * Opens the camera screen to upload a dish photo of the restaurant. Callers check the login.
     */
    public void openSubirFoto(int id_restaurant) {
        Intent intent = new Intent(getApplicationContext(), SubirFotoActivity.class);
        intent.putExtra("id_restaurant", id_restaurant);
        startActivity(intent);
    }

    /**
     * Shares an uploaded photo on the network the model names; null does nothing.
     */
    public void shareSocialInfo(ShareModel shareModel) {
        if (shareModel == null) return;

        if ("facebook".equalsIgnoreCase(shareModel.getNetwork())) {
            FacebookDg.share_link_fb(shareModel, this);
        } else if (shareModel.getInfoShare() != null) {
            String text = shareModel.getInfoShare().getTitulo_foto() + " - "
                    + shareModel.getInfoShare().getNombre_restaurante() + " "
                    + shareModel.getInfoShare().getUrl_to_share();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            try {
                startActivity(Intent.createChooser(sendIntent, "Compartir"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPicture_model_download(Picture picture_model_download) {
        this.picture_model_download = picture_model_download;
    }

    public void setPicture_to_download(Bitmap picture_to_download) {
        this.picture_to_download = picture_to_download;
    }

    /**
     * Saves the bitmap as a JPEG under Pictures/Degusta and adds it to the gallery. Returns 0 when
     * saved, 1 when the storage permission was asked for (the save then runs from
     * onRequestPermissionsResult), 2 on failure. after_permission skips the permission check.
     */
    public int save_image_in_device(Bitmap bitmap, Picture model, boolean after_permission) {
        if (bitmap == null) return 2;

        if (!after_permission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            return 1;
        }

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Degusta");
        if (!folder.exists() && !folder.mkdirs()) {
            return 2;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String name = "IMG_" + (model != null ? model.getId() + "_" : "") + timeStamp + ".jpg";
        File file = new File(folder, name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                return 2;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        UtilsDegusta.addImageToGallery(file, this);
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_STORAGE) {
            UtilsDegusta.hide_loading_dialog();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (save_image_in_device(picture_to_download, picture_model_download, true) == 0) {
                    UtilsDegusta.showToast(this, "Foto guardada.");
                } else {
                    UtilsDegusta.showToast(this, "Error en descarga");
                }
            }
            picture_to_download = null;
            picture_model_download = null;
        }
    }

    /* C A L L B A C K S   O F   T H E   S H A R E D   T A S K S (subclasses override) */

    /**
     * A like on a picture, for the row at position.
     */
    public void likeCallBack(int request_code, int position, ResponseLikeModel responseLike, String type) {
    }

    /**
     * A like on a comment, for the row at position.
     */
    public void likeCallBack(int request_code, int position, ResponseLikeComment responseLike, String type) {
    }

    /**
     * A like on a comment, for the view with this tag.
     */
    public void likeCallBack(int request_code, String tag, ResponseLikeComment responseLike, String type) {
    }

    /**
     * Called after the server accepted a save or visited change.
     */
    public void favoriteCallback(ParamsFavorite favParam) {
    }

    /**
     * Called by SpinnerRegionAdapter when a region row is picked.
     */
    public void selected_region(SpinnerRegionModel spinnerRegionModel) {
    }

    /* L I F E C Y C L E */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login dialogs run on top of any screen, so the Facebook result comes back here.
        FacebookDg.activity_result(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        is_resumed = true;
        resumed_count++;
        if (pending_action != null) {
            Intent action = pending_action;
            pending_action = null;
            handle_action(action);
        }
    }

    @Override
    protected void onPause() {
        is_resumed = false;
        resumed_count--;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (superBaseReceiver != null) {
            try {
                unregisterReceiver(superBaseReceiver);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
            superBaseReceiver = null;
        }
        if (cityExpiredDialog != null && cityExpiredDialog.isShowing()) cityExpiredDialog.dismiss();
        if (updateAppDialog != null && updateAppDialog.isShowing()) updateAppDialog.dismiss();
        // Failed calls of this screen are no longer retried.
        if (activity_id != null && getApplication() instanceof DegustaApplication) {
            ((DegustaApplication) getApplication()).remove_closed_action(activity_id);
        }
        actual_activity = null;
        super.onDestroy();
    }

    class SuperBaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (is_resumed && !isFinishing()) {
                handle_action(intent);
            } else if (resumed_count <= 0 || (is_resumed && resumed_count == 1)) {
                // No other screen can show it now (a closing screen counts as none).
                pending_action = intent;
            }
        }
    }

    /**
     * Runs on the resumed screen, one action per intent.
     */
    public void handle_action(Intent intent) {
        switch (intent.getAction()) {
            case ACTION_SESSION_EXPIRED:
                session_expired();
                break;
            case ACTION_SESSION_CITY_EXPIRED:
                city_expired();
                break;
            case ACTION_NO_VALID_EMAIL:
                no_valid_email();
                break;
            case ACTION_RETRY_BANNER:
                if (!show_internet_banner() && !(this instanceof ErrorConexionActivity)) {
                    // Without a banner on this screen the waiting call is retried from the
                    // connection error screen.
                    Intent errorIntent = new Intent(getApplicationContext(), ErrorConexionActivity.class);
                    startActivity(errorIntent);
                }
                break;
            case ACTION_HIDE_RETRY_BANNER:
                hide_internet_banner();
                break;
            case ACTION_INTERNET_FLICK:
                show_internet_banner();
                break;
            case ACTION_INTERNET_LOST:
            case ACTION_NETWORK_OFF:
                if (!show_internet_banner()) {
                    show_dialog_fragment(new ConnectionDialog(), null, "dialog_offline");
                }
                break;
            case ACTION_FCM_ID:
                ping_user();
                break;
            case ACTION_DIALOG_UPDATE_APP:
                check_app_update();
                break;
            case ACTION_SHOW_POPUP_UNLOCK_DISCOUNT:
                Bundle args = new Bundle();
                args.putString("popup_type", intent.getStringExtra("popup_type"));
                show_dialog_fragment(new UnlockDiscountsDialog(), args, "dialog_unlock_discounts");
                break;
        }
    }

    private void show_dialog_fragment(DialogFragment dialog, Bundle args, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) != null) return;
        if (args != null) dialog.setArguments(args);
        fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }

    /**
     * 403: the server no longer knows the session. It is closed on the device and the login
     * dialog opens; closing that dialog goes home.
     */
    public void session_expired() {
        init_session();
        if (sessionDg.isLoggedIn()) {
            sessionDg.logoutInApp();
            Intent refresh = new Intent("home.ACTION_PANEL_REFRESH");
            refresh.setPackage(getPackageName());
            sendBroadcast(refresh);
        }
        Bundle args = new Bundle();
        args.putBoolean("expired_session", true);
        show_dialog_fragment(new MainLoginDialog(), args, "dialog_main_login");
    }

    /**
     * 410: the chosen city is no longer served. The user has to pick another one.
     */
    public void city_expired() {
        if (cityExpiredDialog != null && cityExpiredDialog.isShowing()) return;
        cityExpiredDialog = new AlertDialog.Builder(this)
                .setMessage("La ciudad seleccionada ya no está disponible. Elige otra ciudad para continuar.")
                .setCancelable(false)
                .setPositiveButton("Elegir ciudad", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), CambiarCiudadActivity.class);
                        intent.putExtra("back", false);
                        startActivity(intent);
                    }
                })
                .create();
        cityExpiredDialog.show();
    }

    /**
     * 412: the action needs a validated email; the change-email dialog opens with the user's one.
     */
    public void no_valid_email() {
        init_session();
        if (!sessionDg.isLoggedIn() || sessionDg.getUserInstance() == null
                || sessionDg.getUserInstance().getUser_data() == null) return;
        Bundle args = new Bundle();
        args.putBoolean("valid_email", false);
        args.putString("email_user", sessionDg.getUserInstance().getUser_data().getEmail());
        show_dialog_fragment(new ValidarCorreoDialog(), args, "dialog_cambiar_email");
    }

    /**
     * Shows the screen's offline banner, if its layout has one. Tapping it retries the calls
     * waiting for a retry.
     */
    public boolean show_internet_banner() {
        View banner = findViewById(R.id.no_internet_banner);
        if (banner == null) return false;
        banner.setVisibility(View.VISIBLE);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    v.setVisibility(View.GONE);
                    if (getApplication() instanceof DegustaApplication) {
                        ((DegustaApplication) getApplication()).retry_last_call();
                    }
                }
            }
        });
        return true;
    }

    public void hide_internet_banner() {
        View banner = findViewById(R.id.no_internet_banner);
        if (banner != null) banner.setVisibility(View.GONE);
    }

    /**
     * Registers the device (FCM token) with the server for the current city; one ping at a time.
     */
    public void ping_user() {
        login_city();
        if (sessionCiudad.getCiudadInstance() == null || UtilsDegusta.isExecuting_ping()) return;
        UtilsDegusta.setExecuting_ping(true);

        SessionCommonPref commonPref = new SessionCommonPref(getApplicationContext());
        Intent ping = new Intent(getApplicationContext(), GivePointUserService.class);
        ping.putExtra(GivePointUserService.ID_CIUDAD, sessionCiudad.getCiudadInstance().getId());
        ping.putExtra(GivePointUserService.ID_GCM, commonPref.get_gcm_id());
        try {
            startService(ping);
        } catch (IllegalStateException e) {
            UtilsDegusta.setExecuting_ping(false);
            e.printStackTrace();
        }
    }

    /**
     * Asks the store whether a newer version is published; only then the update dialog shows.
     */
    public void check_app_update() {
        try {
            AppUpdateManagerFactory.create(getApplicationContext()).getAppUpdateInfo()
                    .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                        @Override
                        public void onSuccess(AppUpdateInfo appUpdateInfo) {
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && is_resumed) {
                                show_update_dialog();
                            }
                        }
                    });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void show_update_dialog() {
        if (updateAppDialog != null && updateAppDialog.isShowing()) return;
        updateAppDialog = new AlertDialog.Builder(this)
                .setTitle("Nueva versión disponible")
                .setMessage("Actualiza la app para seguir disfrutando de todas sus novedades.")
                .setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Más tarde", null)
                .create();
        updateAppDialog.show();
    }
}
