/*
 * Serves as a full-screen dialog with helpers for its toolbar, title and status bar. It also
 * provides a static routine that runs follow-up actions after a login. onCreate applies the
 * full-screen style and reads the action key, restaurant id, restaurant name and object id from
 * the arguments. onStart stretches the window and applies the default status bar color.
 * trigger_action_login first retries the application's last call and clears the cached profile
 * picture. It then maps an action key to app-local broadcasts or activity launches, and always
 * ends with login_city and an FCM broadcast.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;

public class LoginFormsDialog extends DialogFragment {
    DegustaBaseActivity mActivity;
    /**
     * None of the methods shown here read these fields; trigger_action_login receives the same
     * values as parameters instead.
     */
    String action_login, name_rest;
    int id_restaurant, id_object;

    /**
     * These action keys travel in the ACTION_LOGIN argument and are matched in
     * trigger_action_login. BUENAFOTO_SET/RESET and DELICIOSO_SET/RESET have no case there and
     * fall to the default total refresh.
     */
    public static final String MEGUSTA_FOTO_SET = "degusta.megustafoto.set";
    public static final String MEGUSTA_FOTO_RESET = "degusta.megustafoto.reset";

    public static final String MUYUTIL_COMMENT_SET= "degusta.muyutil.set";
    public static final String MUYUTIL_COMMENT_RESET = "degusta.muyutil.reset";

    public static final String MEGUSTA_COMMENT_SET = "degusta.megusta.set";
    public static final String MEGUSTA_COMMENT_RESET = "degusta.megusta.reset";

    public static final String CALIFICAR = "degusta.calificar";
    public static final String FAB_CALIFICAR = "degusta.fab_calificar";
    public static final String FAB_SUBIRFOTO = "degusta.fab_subirfoto";
    public static final String SUBIRFOTO = "degusta.subirfoto";
    public static final String GUARDAR = "degusta.guardar";
    public static final String VISITADO = "degusta.visitado";
    public static final String RESERVA = "degusta.reserva";
    public static final String BUENAFOTO_SET = "degusta.buenafoto.set";
    public static final String BUENAFOTO_RESET = "degusta.buenafoto.reset";
    public static final String DELICIOSO_SET = "degusta.delicioso.set";
    public static final String DELICIOSO_RESET = "degusta.delicioso.reset";

    public static final String POINT_SYSTEM = "degusta.pointsystem";
    public static final String NOTIFICACIONES = "degusta.notificaciones";

    /**
     * Argument keys; callers store the action key and object id under them.
     */
    public static final String ACTION_LOGIN = "login.action";
    public static final String ACTION_ID_OBJECT = "login.action.id_object";

    public LoginFormsDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This style must be set in onCreate, before the dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        mActivity = (DegustaBaseActivity) getActivity();
        // Each read is guarded for absent arguments. If arguments exist but a key is missing, the
        // ints become 0 and the strings become null, so name_rest becomes null rather than "".
        action_login = (getArguments() != null) ? getArguments().getString(ACTION_LOGIN) : null;
        id_restaurant = (getArguments() != null) ? getArguments().getInt("id_restaurant") : 0;
        name_rest = (getArguments() != null) ? getArguments().getString("name_rest") : "";
        id_object = (getArguments() != null) ? getArguments().getInt(ACTION_ID_OBJECT) : 0;
    }

    /**
     * color is a color resource id. A value above 0 applies that resource and clears the light
     * status bar flag. 0 or below applies the environment default, and only on API 23 and up.
     * Below that, just the window flags change.
     */
    public void set_status_bar_color(int color) {

        // Nothing can be colored before the dialog exists, so the call is a no-op then.
        if(getDialog()==null) return;

        Dialog thisDialog = getDialog();

        // CAMBIAR COLOR DE LA BARRA DE ESTADO
        //  clear FLAG_TRANSLUCENT_STATUS flag:
        thisDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        thisDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


        // finally change the color
        if (color > 0) {
            // Resetting the UI visibility to 0 drops the light status bar flag, so icons draw
            // light over the given color.
            thisDialog.getWindow().getDecorView().setSystemUiVisibility(0);
            thisDialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, color));
        } else {

            // The environment setting comes from the shared preferences wrapper and decides the
            // default bar color.
            SessionCommonPref commonPref = new SessionCommonPref(mActivity);

            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their
            // previous bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Dark status icons are needed because both default colors below are light.
                thisDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // The case-insensitive match against the sandbox address gives that environment a
                // yellow bar; every other environment gets white.
                if(commonPref.get_environment().equalsIgnoreCase("https://sandbox.foodguide.example/")){
                    thisDialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.tuscany_yellow));
                } else{
                    thisDialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
                }
            }


        }
    }

    /**
     * The dialog window exists once super.onStart has run, so the size and gravity are set here
     * rather than in onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(getDialog() == null) return;

        int width, height;
        Dialog thisDialog = getDialog();
        // SET LAYOUT FULL SCREEN
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT in both directions makes the dialog fill the screen, matching the
        // full-screen style from onCreate.
        thisDialog.getWindow().setLayout(width, height);
        thisDialog.getWindow().setGravity(Gravity.CENTER);

        // The animation applies to showing and hiding the dialog window.
        thisDialog.getWindow().setWindowAnimations(R.style.dialog_animation_next);

        // Passing 0 selects the environment-based default in set_status_bar_color.
        set_status_bar_color(0);
    }

    /**
     * Needs a view inflated from a layout that contains toolbar_degusta_dialog; if the toolbar is
     * absent, nothing happens.
     */
    public void crear_toolbar(View view){
        Toolbar toolbar_reservation = (Toolbar) view.findViewById(R.id.toolbar_degusta_dialog);

        if (toolbar_reservation != null) {

            Drawable back_icon = getResources().getDrawable(R.drawable.ic_action_back);
            // SRC_ATOP tints the back arrow's opaque pixels black, matching the dark icons set for
            // the light status bar.
            back_icon.setColorFilter(ContextCompat.getColor(mActivity, R.color.black), PorterDuff.Mode.SRC_ATOP);
            toolbar_reservation.setNavigationIcon(back_icon);

            toolbar_reservation.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back dismisses with state loss allowed, so tapping after the activity has
                    // saved its state does not throw.
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Unlike alignTitleCenter, this does not check for null; the layout must contain
     * toolbar_title_dialog.
     */
    public void set_title(View view, String custom_text){
        TextView title_dialog = (TextView) view.findViewById(R.id.toolbar_title_dialog);
        title_dialog.setText(custom_text);
    }

    /**
     * Replaces the title's layout params with full-size ones and shifts the title left by
     * left_margin dp. The dp value is converted to pixels by UtilsDegusta.convertDpToPixel and
     * made negative.
     */
    public void alignTitleCenter(View view, int left_margin) {
        TextView title_dialog = (TextView) view.findViewById(R.id.toolbar_title_dialog);

        if (title_dialog != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = -(int) UtilsDegusta.convertDpToPixel(left_margin, getActivity());
            title_dialog.setGravity(Gravity.CENTER);
            title_dialog.setLayoutParams(layoutParams);
        }
    }

    /**
     * Call this after a successful login. Every path runs the same first steps (retry, picture
     * invalidation) and last steps (login_city, FCM broadcast), with one action-specific block in
     * between.
     */
    public static void trigger_action_login(DegustaBaseActivity mContext, int id_restaurant, String action_login, int object_id, String name_rest){
        // The retry happens only when the application object is a DegustaApplication; otherwise it
        // is skipped silently.
        if (mContext.getApplication() instanceof DegustaApplication) ((DegustaApplication)mContext.getApplication()).retry_last_call();

        SessionManager mSession = new SessionManager(mContext);
        if(mSession.isLoggedIn()){
            // Removing the picture URL from Picasso's cache makes the next load fetch the
            // logged-in user's image again.
            PicassoCache.getPicassoInstance(mContext).invalidate(mSession.getUserInstance().getUser_data().getPicture_url());
        }

        Intent explicitIntent;
        // A null key skips the switch, because switching on a null String throws
        // NullPointerException; it sends the total refresh instead.
        if(action_login!=null) {
            switch (action_login) {
                // POINT_SYSTEM, NOTIFICACIONES and RESERVA do the same thing. Each refreshes the
                // home panel and starts HomeActivity2 with FLAG_ACTIVITY_CLEAR_TOP, which finishes
                // any activities above an existing instance in the task.
                case LoginFormsDialog.POINT_SYSTEM:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    // setPackage limits the broadcast to receivers inside this app.
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    explicitIntent = new Intent(mContext.getApplicationContext(), HomeActivity2.class);
                    explicitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(explicitIntent);
                    break;

                case LoginFormsDialog.NOTIFICACIONES:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    explicitIntent = new Intent(mContext.getApplicationContext(), HomeActivity2.class);
                    explicitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(explicitIntent);
                    break;

                // Photo like set and reset only refresh the home panel; unlike the comment
                // actions, they send no per-object broadcast.
                case LoginFormsDialog.MEGUSTA_FOTO_SET:

                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    break;

                case LoginFormsDialog.MEGUSTA_FOTO_RESET:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);
                    break;

                // Comment like set and reset send a second broadcast carrying the comment's
                // object_id and "set" or "reset". MUYUTIL does the same with its own action.
                case LoginFormsDialog.MEGUSTA_COMMENT_SET:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    explicitIntent = new Intent("superbase.ACTION_ME_GUSTA");
                    explicitIntent.putExtra("id_object", object_id);
                    explicitIntent.putExtra("action", "set");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    break;

                case LoginFormsDialog.MEGUSTA_COMMENT_RESET:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    explicitIntent = new Intent("superbase.ACTION_ME_GUSTA");
                    explicitIntent.putExtra("id_object", object_id);
                    explicitIntent.putExtra("action", "reset");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    break;

                case LoginFormsDialog.MUYUTIL_COMMENT_SET:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    explicitIntent = new Intent("superbase.ACTION_MUY_UTIL");
                    explicitIntent.putExtra("id_object", object_id);
                    explicitIntent.putExtra("action", "set");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    break;

                case LoginFormsDialog.MUYUTIL_COMMENT_RESET:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    explicitIntent = new Intent("superbase.ACTION_MUY_UTIL");
                    explicitIntent.putExtra("id_object", object_id);
                    explicitIntent.putExtra("action", "reset");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    break;

                case LoginFormsDialog.RESERVA:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    explicitIntent = new Intent(mContext.getApplicationContext(), HomeActivity2.class);
                    explicitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(explicitIntent);

                    break;

                // CALIFICAR and FAB_CALIFICAR are identical. The comments update is broadcast
                // before the rating trigger, and both are skipped when id_restaurant is 0 or less.
                case LoginFormsDialog.CALIFICAR:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    if(id_restaurant > 0) {
                        explicitIntent = new Intent("restaurant.ACTION_UPDATE_COMMENTS");
                        explicitIntent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(explicitIntent);

                        explicitIntent = new Intent("restaurant.ACTION_TRIGGER_CALIFICAR");
                        explicitIntent.putExtra("id_restaurant", id_restaurant);
                        explicitIntent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(explicitIntent);
                    }
                    break;

                case LoginFormsDialog.FAB_CALIFICAR:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    if(id_restaurant > 0) {
                        explicitIntent = new Intent("restaurant.ACTION_UPDATE_COMMENTS");
                        explicitIntent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(explicitIntent);

                        explicitIntent = new Intent("restaurant.ACTION_TRIGGER_CALIFICAR");
                        explicitIntent.putExtra("id_restaurant", id_restaurant);
                        explicitIntent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(explicitIntent);
                    }
                    break;

                // RestaurantActivity is started, and openSubirFoto is called on the current
                // activity, both only when id_restaurant is positive. startActivity returns at
                // once, so openSubirFoto runs before the new screen appears.
                case LoginFormsDialog.FAB_SUBIRFOTO:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    if(id_restaurant > 0){
                        explicitIntent = new Intent(mContext, RestaurantActivity.class);
                        explicitIntent.putExtra("id_restaurant", id_restaurant);
                        mContext.startActivity(explicitIntent);

                        mContext.openSubirFoto(id_restaurant);
                    }

                    break;

                case LoginFormsDialog.SUBIRFOTO:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    // Unlike FAB_SUBIRFOTO, this opens the photo upload without launching
                    // RestaurantActivity.
                    if(id_restaurant > 0) mContext.openSubirFoto(id_restaurant);
                    break;

                // VISITADO and GUARDAR broadcast action "set" with type "visited" or "saved" for
                // the restaurant, only when id_restaurant is positive.
                case LoginFormsDialog.VISITADO:
                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    if(id_restaurant > 0) {
                        explicitIntent = new Intent("restaurant.ACTION_VISITAR");
                        explicitIntent.putExtra("id_restaurant", id_restaurant);
                        explicitIntent.putExtra("action", "set");
                        explicitIntent.putExtra("type", "visited");
                        explicitIntent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(explicitIntent);
                    }
                    break;


                case LoginFormsDialog.GUARDAR:

                    explicitIntent = new Intent("home.ACTION_PANEL_REFRESH");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);

                    if(id_restaurant > 0) {
                        explicitIntent = new Intent("restaurant.ACTION_GUARDAR");
                        explicitIntent.putExtra("id_restaurant", id_restaurant);
                        explicitIntent.putExtra("action", "set");
                        explicitIntent.putExtra("type", "saved");
                        explicitIntent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(explicitIntent);
                    }
                    break;

                // Unknown keys, including the BUENAFOTO and DELICIOSO keys, get the same total
                // refresh as a null key.
                default:{
                    explicitIntent = new Intent("home.ACTION_TOTAL_REFRESH_D");
                    explicitIntent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(explicitIntent);
                    break;
                }
            }
        } else{
            explicitIntent = new Intent("home.ACTION_TOTAL_REFRESH_D");
            explicitIntent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(explicitIntent);
        }

        // Runs after every path, after the action-specific block.
        mContext.login_city();

        // Sent last on every path, after login_city.
        explicitIntent = new Intent("superbase.ACTION_FCM_ID");
        explicitIntent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(explicitIntent);
    }
}
