/*
 * Shows a full-screen dialog where the logged-in user edits their profile. It fills the form from
 * the session's stored user data and loads the profile picture through the shared Picasso cache.
 * The toolbar's save action checks the fields, builds a ParamsUpdateUser and runs
 * UpdateUserDataTask, which calls the private API off the main thread and, after an HTTP 200, may
 * close the dialog and starts UpdateUserDataService for the current city. subir_perfil_photo
 * Base64-encodes a chosen image and runs UpdateUserPictureTask, which reloads the picture
 * afterwards. mActivity is captured in onCreate and the later steps and both tasks depend on it.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsProfilePicture;
import com.melbenia.degusta.android.degustaSDK.ParamsUpdateUser;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.User;
import com.melbenia.degusta.android.services.UpdateUserDataService;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps references to the widgets bound in crearView so the toolbar save handler and the two
 * background tasks can read the form and update the picture after their network calls finish.
 */
public class ActualizarPerfilDialog extends DialogFragment {
    /**
     * Form inputs read by the save handler. First and last name are required; every other field is
     * sent only when its text is non-empty.
     */
    EditText et_nombre, et_apellido, et_sobre_mi, et_blog, et_twitter, et_instagram, et_fav_rest,
            et_fav_food_type, et_fav_companion, et_best_plate, et_recent_discover, et_fav_dessert, et_fav_beer, et_fav_wine,
            et_fav_food_day, et_fav_food_show;
    TextView tw_email, tw_eliminar_acc;
    /**
     * Fallback image read from assets in crearView and passed to Picasso as the error drawable,
     * both for the first picture load and for the reload after an upload.
     */
    Drawable not_found;
    Toolbar toolbar_dialog;
    RoundedImageView riv_perfil;
    ScrollView scrollView;
    /**
     * Set in onCreate by casting the host activity; the cast throws ClassCastException if the
     * dialog is shown from any activity that is not a DegustaBaseActivity.
     */
    DegustaBaseActivity mActivity;
    /**
     * Created in crearView from the application context and read for the user data that fills the
     * form, for the email dialog's arguments and for the picture URL after an upload. The save
     * handler reads mActivity.getSessionDg() instead.
     */
    SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the full-screen dialog theme; onStart also stretches the window to match its
        // parent in both directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(true);
        // Captured here, before onCreateView runs, because the view setup, the status bar code and
        // both tasks read the session and context through it.
        mActivity = ((DegustaBaseActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_actualizar_perfil, container);
        // requestFeature only works before the window's content is set, so it runs here while the
        // view is still being built; the toolbar title set next is shown instead of a window
        // title.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // set_title, crear_toolbar and crearView all look up views inside the inflated layout, so
        // they must run after inflate and before the view is returned.
        set_title(view, "Editar perfil");
        crear_toolbar(view);
        crearView(view);
        // Screen tracking starts its own thread, so the city login and analytics call do not delay
        // showing the dialog.
        screen_actualizar_perfil();
        return view;
    }

    /**
     * Records an analytics screen view on a background thread. login_city runs first so the city
     * session can be checked; the event is sent only when that session is logged in, carrying the
     * city name, its two ids and the country name and id. Each id is turned into a string by
     * concatenating it with an empty string.
     */
    public void screen_actualizar_perfil() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mActivity.login_city();
                if (mActivity.getSessionCiudad().isLoggedIn()) {
                    Analytics.with(mActivity).screen("", "Actualizar Perfil", new Properties()
                            .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", "" + mActivity.getSessionCiudad().getCiudadInstance().getId())
                            .putValue("ciudad_id_int", "" + mActivity.getSessionCiudad().getCiudadInstance().getId_city_int())
                            .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", "" + mActivity.getSessionCiudad().getPaisInstance().getId()));
                }
            }
        }).start();
    }

    /**
     * Binds every widget field, then, only if a user session exists, loads the picture and copies
     * the stored profile into the inputs. The button listeners after that block are wired whether
     * or not the user is logged in.
     */
    public void crearView(View rootView) {
        sessionManager = new SessionManager(mActivity.getApplicationContext());
        riv_perfil = (RoundedImageView) rootView.findViewById(R.id.riv_perfil_photo);
        TextView tw_cambiar_foto = (TextView) rootView.findViewById(R.id.tw_cambiar_foto);
        et_nombre = (EditText) rootView.findViewById(R.id.et_nombre);
        et_apellido = (EditText) rootView.findViewById(R.id.et_apellido);
        et_sobre_mi = (EditText) rootView.findViewById(R.id.et_sobre_mi);
        et_blog = (EditText) rootView.findViewById(R.id.et_blog);
        et_twitter = (EditText) rootView.findViewById(R.id.et_twitter);
        et_instagram = (EditText) rootView.findViewById(R.id.et_instagram);
        et_fav_rest = (EditText) rootView.findViewById(R.id.et_fav_rest);
        et_fav_food_type = (EditText) rootView.findViewById(R.id.et_fav_food_type);
        et_fav_companion = (EditText) rootView.findViewById(R.id.et_fav_companion);
        et_best_plate = (EditText) rootView.findViewById(R.id.et_best_plate);
        et_recent_discover = (EditText) rootView.findViewById(R.id.et_recent_discover);
        et_fav_dessert = (EditText) rootView.findViewById(R.id.et_fav_dessert);
        et_fav_beer = (EditText) rootView.findViewById(R.id.et_fav_beer);
        et_fav_wine = (EditText) rootView.findViewById(R.id.et_fav_wine);
        et_fav_food_day = (EditText) rootView.findViewById(R.id.et_fav_food_day);
        et_fav_food_show = (EditText) rootView.findViewById(R.id.et_fav_food_show);
        tw_email = (TextView) rootView.findViewById(R.id.tw_email);
        tw_eliminar_acc = (TextView) rootView.findViewById(R.id.tw_eliminar_acc);
        not_found = UtilsDegusta.get_assets_drawable(getActivity(), "bg_fotos/foto_perfil_not_found.jpg");
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        if (sessionManager.isLoggedIn()) {
            User.UserData userData = sessionManager.getUserInstance().getUser_data();
            // Picasso keeps Target objects by weak reference, so this anonymous target is also
            // stored as the view's tag below to keep it reachable until the load ends; without
            // that reference it could be collected and the bitmap never set.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    riv_perfil.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            riv_perfil.setTag(target);
            // Loads the stored picture URL decoded as ARGB_8888 into the target above.
            PicassoCache.getPicassoInstance(mActivity)
                    .load(userData.getPicture_url())
                    .config(Bitmap.Config.ARGB_8888)
                    .error(not_found)
                    .into(target);

            et_nombre.setText(userData.getFirst_name());
            et_apellido.setText(userData.getLast_name());
            // Moves the cursor to the end of the pre-filled names so typing continues after the
            // stored text.
            et_nombre.setSelection(et_nombre.getText().length());
            et_apellido.setSelection(et_apellido.getText().length());
            tw_email.setText(userData.getEmail());

            // Only the first extra_info entry is used; a null or empty array leaves every optional
            // field as the layout defines it. Each field is copied only when its stored value is
            // non-null and non-empty.
            if (userData.getExtra_info() != null && userData.getExtra_info().length > 0) {
                if (userData.getExtra_info()[0].getAbout_me() != null && !userData.getExtra_info()[0].getAbout_me().isEmpty())
                    et_sobre_mi.setText(userData.getExtra_info()[0].getAbout_me());
                if (userData.getExtra_info()[0].getBlog_to_show() != null && !userData.getExtra_info()[0].getBlog_to_show().isEmpty())
                    et_blog.setText(userData.getExtra_info()[0].getBlog_to_show());
                if (userData.getExtra_info()[0].getTwitter() != null && !userData.getExtra_info()[0].getTwitter().isEmpty())
                    et_twitter.setText(userData.getExtra_info()[0].getTwitter());
                if (userData.getExtra_info()[0].getInstagram() != null && !userData.getExtra_info()[0].getInstagram().isEmpty())
                    et_instagram.setText(userData.getExtra_info()[0].getInstagram());
                if (userData.getExtra_info()[0].getFavorite_restaurant() != null && !userData.getExtra_info()[0].getFavorite_restaurant().isEmpty())
                    et_fav_rest.setText(userData.getExtra_info()[0].getFavorite_restaurant());
                if (userData.getExtra_info()[0].getFavorite_food_type() != null && !userData.getExtra_info()[0].getFavorite_food_type().isEmpty())
                    et_fav_food_type.setText(userData.getExtra_info()[0].getFavorite_food_type());
                // The stored side-dish value goes into et_fav_companion, and the save handler
                // reads that same field back into setFavorite_side_dish.
                if (userData.getExtra_info()[0].getFavorite_side_dish() != null && !userData.getExtra_info()[0].getFavorite_side_dish().isEmpty())
                    et_fav_companion.setText(userData.getExtra_info()[0].getFavorite_side_dish());
                if (userData.getExtra_info()[0].getBest_eaten_dish() != null && !userData.getExtra_info()[0].getBest_eaten_dish().isEmpty())
                    et_best_plate.setText(userData.getExtra_info()[0].getBest_eaten_dish());
                if (userData.getExtra_info()[0].getBest_recent_discovery() != null && !userData.getExtra_info()[0].getBest_recent_discovery().isEmpty())
                    et_recent_discover.setText(userData.getExtra_info()[0].getBest_recent_discovery());
                if (userData.getExtra_info()[0].getFavorite_dessert() != null && !userData.getExtra_info()[0].getFavorite_dessert().isEmpty())
                    et_fav_dessert.setText(userData.getExtra_info()[0].getFavorite_dessert());
                if (userData.getExtra_info()[0].getFavorite_beer() != null && !userData.getExtra_info()[0].getFavorite_beer().isEmpty())
                    et_fav_beer.setText(userData.getExtra_info()[0].getFavorite_beer());
                if (userData.getExtra_info()[0].getFavorite_wine() != null && !userData.getExtra_info()[0].getFavorite_wine().isEmpty())
                    et_fav_wine.setText(userData.getExtra_info()[0].getFavorite_wine());
                if (userData.getExtra_info()[0].getFavorite_day_to_eat() != null && !userData.getExtra_info()[0].getFavorite_day_to_eat().isEmpty())
                    et_fav_food_day.setText(userData.getExtra_info()[0].getFavorite_day_to_eat());
                if (userData.getExtra_info()[0].getFavorite_food_show() != null && !userData.getExtra_info()[0].getFavorite_food_show().isEmpty())
                    et_fav_food_show.setText(userData.getExtra_info()[0].getFavorite_food_show());
            }
        }

        // Each button acts only when UtilsDegusta.isFirstClick() returns true.
        // commitAllowingStateLoss lets the transaction go ahead even after the activity has saved
        // its state, at the cost of it being lost if the state is restored.
        rootView.findViewById(R.id.btn_cambiar_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    CambiarPassDialog cambiarPassDialog = new CambiarPassDialog();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(cambiarPassDialog, "dialog_cambiar_pass")
                            .commitAllowingStateLoss();
                }
            }
        });

        // Opens the email dialog with valid_email true when the stored status equals "alta"
        // ignoring case and false otherwise, plus the current email. With no session the dialog
        // receives an empty bundle.
        rootView.findViewById(R.id.btn_cambiar_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    DialogFragment dialogFragment = new ValidarCorreoDialog();
                    Bundle params = new Bundle();
                    if (sessionManager.isLoggedIn()) {
                        if (sessionManager.getUserInstance().getUser_data().getStatus().equalsIgnoreCase("alta"))
                            params.putBoolean("valid_email", true);
                        else
                            params.putBoolean("valid_email", false);
                        params.putString("email_user", sessionManager.getUserInstance().getUser_data().getEmail());
                    }
                    dialogFragment.setArguments(params);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(dialogFragment, "dialog_cambiar_email")
                            .commitAllowingStateLoss();
                }
            }
        });

        // The picture button and the text link below open the same photo-picker dialog under the
        // same tag.
        rootView.findViewById(R.id.btn_change_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    DialogFragment choosePhotoPickerDialog = new ChoosePhotoPickerDialog();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(choosePhotoPickerDialog, "dialog_choose_picker_photo")
                            .commitAllowingStateLoss();
                }
            }
        });

        tw_cambiar_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    DialogFragment choosePhotoPickerDialog = new ChoosePhotoPickerDialog();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(choosePhotoPickerDialog, "dialog_choose_picker_photo")
                            .commitAllowingStateLoss();
                }
            }
        });

        // Starts account deletion by opening its first confirmation dialog.
        tw_eliminar_acc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    DialogFragment borrarCuentaOneDialog = new BorrarCuentaOneDialog();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(borrarCuentaOneDialog, "dialog_borrar_cuenta_one")
                            .commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Returns early when the fragment is not being shown as a dialog, since every step below
        // needs its window.
        super.onStart();
        if (getDialog() == null) return;
        Dialog dialog = getDialog();
        // Stretches the window to full width and height, centres it and applies the slide-up
        // animation style.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
        // A colour of 0 selects the branch of set_status_bar_color that picks the colour from the
        // stored environment.
        int statusBarColor = 0;
        set_status_bar_color(statusBarColor);
    }

    /**
     * A positive colour resource id is applied directly with default system UI flags. Zero or less
     * gives, on API 23 and above, a light status bar with dark icons, coloured tuscany_yellow when
     * the stored environment equals the literal compared below, ignoring case, and white
     * otherwise; below API 23 that branch changes only the window flags.
     */
    public void set_status_bar_color(int statusBarColor) {
        if (getDialog() == null) return;
        Dialog dialog = getDialog();
        final Window window = dialog.getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the translucent status flag is cleared, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (statusBarColor > 0) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            window.setStatusBarColor(ContextCompat.getColor(mActivity, statusBarColor));
        } else {
            SessionCommonPref sessionCommonPref = new SessionCommonPref(mActivity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (sessionCommonPref.get_environment().equalsIgnoreCase("https://sandbox.service.example/"))
                    window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.tuscany_yellow));
                else {
                    window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
                }
            }
        }
    }

    @Override
    public void onDetach() {
        // The activity is read before super.onDetach, after which the fragment is no longer
        // attached. The host's main view is animated back to translationY 0 over 400 ms, and the
        // listener only forwards to the superclass callbacks.
        final Activity activity = getActivity();
        activity.findViewById(R.id.main).
                animate()
                .translationY(0)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                });
        super.onDetach();
    }

    /**
     * Writes the title into the toolbar's TextView; the layout must contain toolbar_title_dialog
     * or the call throws NullPointerException.
     */
    public void set_title(View parent, String title) {
        TextView textView = (TextView) parent.findViewById(R.id.toolbar_title_dialog);
        textView.setText(title);
    }

    /**
     * Sets a black back arrow that closes the dialog and inflates the menu whose save item is
     * given a custom action view. The save logic is attached to that action view, since the view
     * is what the toolbar shows and receives taps for the item.
     */
    public void crear_toolbar(View parent) {
        toolbar_dialog = (Toolbar) parent.findViewById(R.id.toolbar_degusta_dialog);
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_back);
        // getDrawable may return null; then no navigation icon is set and only the listener below
        // is installed.
        if (upArrow != null) {
            // SRC_ATOP paints the icon's opaque pixels black while keeping its shape and
            // transparency.
            upArrow.setColorFilter(ContextCompat.getColor(mActivity, R.color.black), PorterDuff.Mode.SRC_ATOP);
            toolbar_dialog.setNavigationIcon(upArrow);
        }

        toolbar_dialog.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar_dialog.inflateMenu(R.menu.menu_editar_perfil);
        MenuItem menuItem = toolbar_dialog.getMenu().findItem(R.id.btn_menu_guardar);
        MenuItemCompat.setActionView(menuItem, R.layout.layout_menuitem_editar_perfil);
        View menuitem_editar_perfil = MenuItemCompat.getActionView(menuItem);
        // Builds the update request from the form. Nothing is sent unless the user is logged in
        // and every check passes; otherwise a message explains the first problem found.
        menuitem_editar_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    // error_validacion starts true and any failed check sets it false; only true
                    // lets the request go. error_validacion_twitter marks a Twitter failure so its
                    // message wins over the name message. Example: name "Ana", surname empty,
                    // Twitter "a b" gives false and true, so only the Twitter message is shown.
                    boolean error_validacion = true;
                    boolean error_validacion_twitter = false;
                    ParamsUpdateUser paramsUpdateUser = new ParamsUpdateUser();
                    // init_session refreshes the activity's session before it is read; with no
                    // logged-in user the tap does nothing at all.
                    mActivity.init_session();
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        // The user's id_user_multi tells the API which account the update applies
                        // to.
                        paramsUpdateUser.setId_user_multi(mActivity.getSessionDg().getUserInstance().getUser_data().getId_user_multi());
                        /*Valida nombre y apellido*/
                        if (!et_nombre.getText().toString().isEmpty())
                            paramsUpdateUser.setFirst_name(et_nombre.getText().toString());
                        else
                            error_validacion = false;
                        if (!et_apellido.getText().toString().isEmpty())
                            paramsUpdateUser.setLast_name(et_apellido.getText().toString());
                        else
                            error_validacion = false;
                        // The dialog has no gender field: the stored gender is sent back unchanged.
                        paramsUpdateUser.setGender(mActivity.getSessionDg().getUserInstance().getUser_data().getGender());
                        /*Textos*/
                        String sobre_mi = et_sobre_mi.getText().toString();
                        String blog = et_blog.getText().toString();
                        String twitter = et_twitter.getText().toString();
                        String instagram = et_instagram.getText().toString();
                        String favorite_restaurant = et_fav_rest.getText().toString();
                        String favorite_food_type = et_fav_food_type.getText().toString();
                        String favorite_side_dish = et_fav_companion.getText().toString();
                        String best_eaten_dish = et_best_plate.getText().toString();
                        String best_recent_discovery = et_recent_discover.getText().toString();

                        String fav_dessert = et_fav_dessert.getText().toString();
                        String fav_beer = et_fav_beer.getText().toString();
                        String fav_wine = et_fav_wine.getText().toString();
                        String fav_food_day = et_fav_food_day.getText().toString();
                        String fav_food_show = et_fav_food_show.getText().toString();
                        // Empty optional fields are left unset on the params rather than set to an
                        // empty string.
                        if (!sobre_mi.isEmpty()) paramsUpdateUser.setAbout_me(sobre_mi);
                        if (!blog.isEmpty()) paramsUpdateUser.setBlog(blog);
                        if (!twitter.isEmpty()) {
                            // A handle with any space fails validation; no other character is
                            // checked.
                            if (!twitter.contains(" ")) paramsUpdateUser.setTwitter(twitter);
                            else {
                                error_validacion = false;
                                error_validacion_twitter = true;
                            }
                        }
                        if (!instagram.isEmpty()) paramsUpdateUser.setInstagram(instagram);
                        if (!favorite_restaurant.isEmpty())
                            paramsUpdateUser.setFavorite_restaurant(favorite_restaurant);
                        if (!favorite_food_type.isEmpty())
                            paramsUpdateUser.setFavorite_food_type(favorite_food_type);
                        if (!favorite_side_dish.isEmpty())
                            paramsUpdateUser.setFavorite_side_dish(favorite_side_dish);
                        if (!best_eaten_dish.isEmpty())
                            paramsUpdateUser.setBest_eaten_dish(best_eaten_dish);
                        if (!best_recent_discovery.isEmpty())
                            paramsUpdateUser.setBest_recent_discovery(best_recent_discovery);

                        if (!fav_dessert.isEmpty())
                            paramsUpdateUser.setFavorite_dessert(fav_dessert);
                        if (!fav_beer.isEmpty())
                            paramsUpdateUser.setFavorite_beer(fav_beer);
                        if (!fav_wine.isEmpty())
                            paramsUpdateUser.setFavorite_wine(fav_wine);
                        if (!fav_food_day.isEmpty())
                            paramsUpdateUser.setFavorite_day_to_eat(fav_food_day);
                        if (!fav_food_show.isEmpty())
                            paramsUpdateUser.setFavorite_food_show(fav_food_show);
                        // Runs the update with execute, which uses AsyncTask's default serial
                        // executor.
                        if (error_validacion) {
                            new UpdateUserDataTask(paramsUpdateUser).execute("");
                        } else if (error_validacion_twitter) {
                            UtilsDegusta.show_accept_msg(mActivity, "EL twitter no debe contener espacios en blanco.");
                        } else {
                            UtilsDegusta.show_accept_msg(mActivity, "Debes completar tu nombre y apellido");
                        }
                    }
                }
            }
        });

    }

    /**
     * Sends the profile update off the main thread. The params are serialized with Gson and
     * reparsed into a JSONObject for the API; the result is the reply JSON as a string, or null
     * when the API returns null or the JSON conversion throws.
     */
    public class UpdateUserDataTask extends AsyncTask<String, Integer, String> {
        Gson gson;
        ParamsUpdateUser paramsUpdateUser;
        ApiDegustaPrivate apiRequest;

        public UpdateUserDataTask(ParamsUpdateUser paramsUpdateUser) {
            super();
            gson = new Gson();
            this.paramsUpdateUser = paramsUpdateUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog shown here is hidden at the start of onPostExecute, whatever the
            // result.
            UtilsDegusta.show_loading_dialog(mActivity, "Actualizando..");
        }

        @Override
        protected String doInBackground(String... strings) {
            String res = null;
            if (mActivity != null) {
                JSONObject r;
                apiRequest = new ApiDegustaPrivate(mActivity);
                try {
                    Log.v("params_r", gson.toJson(paramsUpdateUser));
                    r = apiRequest.update_user_data(new JSONObject(gson.toJson(paramsUpdateUser)));
                    if (r != null) {
                        res = r.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            UtilsDegusta.hide_loading_dialog();
            if (mActivity != null && s != null) {
                Log.v("r_update_user", s);
                // apiRequest is the instance made in doInBackground, so its request code reflects
                // that call. A null result or any code other than 200 only hides the loading
                // dialog and leaves the form open for another try.
                if (apiRequest.getRequest_code() == 200) {
                    SuccessModel successModel = gson.fromJson(s, SuccessModel.class);
                    // The dialog closes only when status equals "ok" ignoring case and a user
                    // message is present; the refresh below runs for every 200 reply either way.
                    if (successModel.getStatus() != null && successModel.getStatus().equalsIgnoreCase("ok")
                            && successModel.getUser_msg() != null) {
                        dismissAllowingStateLoss();
                    }
                    // login_city loads the city session so its id can be passed to
                    // UpdateUserDataService, which is started with it.
                    mActivity.login_city();
                    Intent msgIntent = new Intent(mActivity, UpdateUserDataService.class);
                    msgIntent.putExtra("id_ciudad", mActivity.getSessionCiudad().getCiudadInstance().getId());
                    mActivity.startService(msgIntent);
                }
            }
        }
    }

    /**
     * Uploads the profile picture with the same flow as UpdateUserDataTask, but posts the Base64
     * image through upload_profile_photo and, on success, shows the server message and reloads the
     * picture.
     */
    public class UpdateUserPictureTask extends AsyncTask<String, Integer, String> {
        Gson gson;
        ParamsProfilePicture params;
        ApiDegustaPrivate apiRequest;

        public UpdateUserPictureTask(ParamsProfilePicture params) {
            super();
            gson = new Gson();
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading dialog that onPostExecute hides again, whether or not the upload
            // succeeded.
            UtilsDegusta.show_loading_dialog(mActivity, "Procesando..");
        }

        @Override
        protected String doInBackground(String... strings) {
            String res = null;
            if (mActivity != null) {
                JSONObject r;
                apiRequest = new ApiDegustaPrivate(mActivity);
                try {
                    // The params are serialized with Gson and reparsed into the JSONObject the
                    // upload call expects.
                    r = apiRequest.upload_profile_photo(new JSONObject(gson.toJson(params)));
                    if (r != null) {
                        res = r.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            UtilsDegusta.hide_loading_dialog();
            if (mActivity != null && s != null) {
                Log.v("r_update_user", s);
                // Only a 200 reply goes on to parse the body; any other code or a null result
                // leaves the form and picture as they were.
                if (apiRequest.getRequest_code() == 200) {
                    SuccessModel successModel = gson.fromJson(s, SuccessModel.class);
                    if (successModel.getStatus() != null && successModel.getStatus().equalsIgnoreCase("ok")
                            && successModel.getUser_msg() != null) {
                        // On an ok reply with a user message, shows that message; pressing its
                        // button closes the profile dialog.
                        apiRequest.mostrar_user_msg(mActivity, successModel.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        }, false);
                    }
                    // The URL is read from sessionManager; invalidating its cache entry makes the
                    // next load fetch the image again instead of reusing the bitmap already in
                    // memory.
                    PicassoCache.getPicassoInstance(getActivity()).invalidate(sessionManager.getUserInstance().getUser_data().getPicture_url());
                    // Unlike crearView, this load goes straight into riv_perfil with not_found as
                    // the error image, not through a Target.
                    PicassoCache.getPicassoInstance(getActivity()).load(sessionManager.getUserInstance().getUser_data().getPicture_url())
                            .error(not_found)
                            .into(riv_perfil);
                    // Same refresh as after a profile update: the city session is loaded and
                    // UpdateUserDataService is started with the city id.
                    mActivity.login_city();
                    Intent msgIntent = new Intent(mActivity, UpdateUserDataService.class);
                    msgIntent.putExtra("id_ciudad", mActivity.getSessionCiudad().getCiudadInstance().getId());
                    mActivity.startService(msgIntent);
                }
            }
        }
    }

    /**
     * Takes the path of a chosen image, encodes the file as Base64 and starts
     * UpdateUserPictureTask on AsyncTask.THREAD_POOL_EXECUTOR, so the upload can run alongside
     * other tasks instead of waiting behind those on the serial executor.
     */
    public void subir_perfil_photo(String filePath) {
        // A null or empty path is ignored. If encoding fails, the error is logged, a message is
        // shown and no upload task starts.
        if (filePath != null && !filePath.isEmpty()) {
            try {
                // The whole file is read and encoded in memory, and the resulting string is set as
                // the img field of the request.
                String encodedImage = UtilsDegusta.encodeFileToBase64Binary(filePath);
                ParamsProfilePicture profilePicture = new ParamsProfilePicture();
                profilePicture.setImg(encodedImage);
                new UpdateUserPictureTask(profilePicture).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } catch (IOException e) {
                e.printStackTrace();
                UtilsDegusta.show_accept_msg(mActivity, "No se pudo procesar la foto seleccionada.");
            }
        }
    }
}
