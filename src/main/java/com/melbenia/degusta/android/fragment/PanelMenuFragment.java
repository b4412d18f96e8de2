/*
 * Builds a side-menu panel with two parts: a header showing the signed-in user's name, level,
 * points, review count, picture and level badge, and a list of menu rows read from the string
 * array R.array.lista_opts_panel. onViewCreated runs populate_user and then populate_options on
 * the inflated layout, and both read the session state at that moment. Each array entry picks a
 * row layout and, through one switch, sets the row's label, icon, colour and click action. Whether
 * a row is shown depends on the login state, the global config in sessionCommonPref and the city
 * and country flags from the host activity. Rows open activities, show the login dialog, or log
 * out and put a HomeFragment2 in the content frame.
 */
package com.melbenia.degusta.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.AddRestaurantNameActivity;
import com.melbenia.degusta.android.activity.BorradoresActivity;
import com.melbenia.degusta.android.activity.ChatInboxActivity;
import com.melbenia.degusta.android.activity.ContactarStepOneActivity;
import com.melbenia.degusta.android.activity.ExperienceMisInvitadosActivity;
import com.melbenia.degusta.android.activity.ExperienceSerAnfitrionActivity;
import com.melbenia.degusta.android.activity.GuardadosActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.InviteFriendsAppActivity;
import com.melbenia.degusta.android.activity.MisReservasActivity2;
import com.melbenia.degusta.android.activity.MyCertificatesActivity;
import com.melbenia.degusta.android.activity.MyExperiencesActivity;
import com.melbenia.degusta.android.activity.MyWalletActivity;
import com.melbenia.degusta.android.activity.PointSystemActivity;
import com.melbenia.degusta.android.activity.RankingUsersActivity;
import com.melbenia.degusta.android.activity.ScanCertificateActivity;
import com.melbenia.degusta.android.activity.TerminosActivity;
import com.melbenia.degusta.android.activity.VisitadosActivity;
import com.melbenia.degusta.android.activity.VistosRecientementActivity;
import com.melbenia.degusta.android.dialogFragment.ActualizarPerfilDialog;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.User;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PanelMenuFragment extends FragmentDegusta {

    /**
     * Public static tag string for this fragment.
     */
    public static String TAG = "panelMenuFragment";
    /**
     * Created in onCreate from the host activity; populate_options reads the global config from it
     * for the experience and wallet rows, and the fragment lifecycle runs onCreate before
     * onViewCreated.
     */
    SessionCommonPref sessionCommonPref;
    /**
     * Root view inflated in onCreateView; it is the same view that onViewCreated later receives as
     * its parameter.
     */
    private View main_view;
    /***
     * Returns a new instance of this fragment
     */
    public static PanelMenuFragment newInstance() {

        // Takes no arguments and attaches no Bundle, so every instance starts with default state.
        PanelMenuFragment fragment = new PanelMenuFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this identifier string to the FragmentDegusta setter.
        super.setFragment_id("PanelMenuFragment");
        // The panel adds no items to the options menu.
        setHasOptionsMenu(false);
        // Runs only when the host is a HomeActivity2, so the cast cannot fail; any other host
        // skips the banner call.
        if (mActivity instanceof HomeActivity2){
            ((HomeActivity2) mActivity).internet_banner_position(true);
        }
        // Needs mActivity to be set at this point, because the prefs wrapper is built from the
        // host activity.
        sessionCommonPref = new SessionCommonPref(mActivity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class result is discarded; the view returned is the one inflated on the next
        // line.
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_menu_panel, container, false);
        main_view = rootView;
        return main_view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is filled before the option rows; both use the session as it is now, so a
        // later login or logout shows only once the view is created again.
        populate_user(view);
        populate_options(view);
    }

    /**
     * Shows the header only for a logged-in user and hides it otherwise; a logged-in user whose
     * user data is null keeps a visible header whose fields stay at their layout defaults.
     */
    public void populate_user(@NonNull View view){
        View user_holder_panel = view.findViewById(R.id.user_holder_panel);
        // The update-profile icon gets a click listener only inside the branch where user data is
        // present.
        View iw_update_profile = view.findViewById(R.id.iw_update_profile);

        // Taken from the host activity once and reused for every check in this method.
        SessionManager sessionManager = mActivity.getSessionDg();

        user_holder_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The login state decides whether the header is shown at all.
        if (sessionManager.isLoggedIn()) {
            //user_data
            user_holder_panel.setVisibility(View.VISIBLE);
            User.UserData userData = sessionManager.getUserInstance().getUser_data();

            // When user data is null, every field update, the picture load and the badge are
            // skipped.
            if (userData != null) {
                TextView tw_display_name_panel = view.findViewById(R.id.tw_display_name_panel);
                TextView tw_user_reviews = view.findViewById(R.id.tw_user_reviews);
                TextView tw_user_points = view.findViewById(R.id.tw_user_points);
                TextView tw_is_foodie = view.findViewById(R.id.tw_is_foodie);
                TextView tw_lvl_name = view.findViewById(R.id.tw_lvl_name);

                // The level name text is set here, and its colour is set further down from the
                // numeric level.
                tw_lvl_name.setText(userData.getLevel_name_show());
                tw_display_name_panel.setText(userData.getDisplay_name());
                // The value is bold black and the label follows in the normal style; for example,
                // 250 points gives a bold "250" followed by " Puntos".
                tw_user_points.setText(Html.fromHtml("<font color=#000><b>"+ userData.getPoints() + "</b></font>"+" Puntos"));
                // Same markup as the points line, using the number of reviews.
                tw_user_reviews.setText(Html.fromHtml("<font color=#000><b>"+ userData.getNumber_of_reviews() + "</b></font>"+" Comentarios"));

                iw_update_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The profile dialog opens only when UtilsDegusta.isFirstClick() returns
                        // true.
                        if(UtilsDegusta.isFirstClick()){
                            DialogFragment callDialog = new ActualizarPerfilDialog();
                            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                            // The dialog is added under the tag "dialog_actualizar_perfil";
                            // commitAllowingStateLoss lets the commit go through even after the
                            // activity has saved its state, and in that case the dialog is not
                            // restored later.
                            ft.add(callDialog, "dialog_actualizar_perfil")
                                    .commitAllowingStateLoss();
                        }
                    }
                });


                // Any positive foodie value shows the tag; zero or a negative value hides it.
                if (userData.getFoodie() > 0) {
                    tw_is_foodie.setVisibility(View.VISIBLE);
                }else{
                    tw_is_foodie.setVisibility(View.GONE);
                }

                // Colour bands: level 4 or lower is gray, 5 to 7 is blue, 8 is red, and 9 or
                // higher is gold; for example, level 6 goes past the first test and matches the
                // second, giving foodieblue.
                if(userData.getLevel() <= 4){
                    tw_lvl_name.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray));
                }else if(userData.getLevel() <= 7){
                    tw_lvl_name.setTextColor(ContextCompat.getColor(mActivity, R.color.foodieblue));
                }else if(userData.getLevel() == 8){
                    tw_lvl_name.setTextColor(ContextCompat.getColor(mActivity, R.color.rojo));
                }else if(userData.getLevel() > 8){
                    tw_lvl_name.setTextColor(ContextCompat.getColor(mActivity, R.color.gold));
                }

                //iw_user_panel_izq
                final RoundedImageView iw_user_panel_izq = (RoundedImageView) view.findViewById(R.id.iw_user_panel_izq);
                // The Target puts the loaded bitmap straight into the rounded view; on failure or
                // before loading it does nothing, so the view keeps the image it already had.
                Target userPictureTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        iw_user_panel_izq.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
                // holds it in memory until the load finishes.
                iw_user_panel_izq.setTag(userPictureTarget);

                // The picture is scaled until both sides are at least 200 and then cropped to
                // 200x200 around the centre; for example, a 400x600 image becomes 200x300, and 50
                // pixels are cut from the top and from the bottom.
                PicassoCache.getPicassoInstance(mActivity)
                        .load(userData.getPicture_url())
                        .resize(200, 200)
                        .centerCrop()
                        .into(userPictureTarget);

                // The badge view is shown only for levels above 4 and hidden for 4 and lower.
                ImageView iw_lvl_badge = (ImageView) view.findViewById(R.id.iw_lvl_badge);
                //svg badge for levels above 4
                if(userData.getLevel() > 4){
                    // The foodie badge is the starting value and stays for levels 5 to 7; each
                    // later test replaces it for a higher level. For level 10 the tests at 8 and 9
                    // fail, the test at 10 sets d_10, and the remaining tests fail.
                    Drawable badge_drawable = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_foodie);
                    if (userData.getLevel() == 8){
                        badge_drawable = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_degustador);
                    }
                    if (userData.getLevel() == 9){
                        badge_drawable = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_9);
                    }
                    if (userData.getLevel() == 10){
                        badge_drawable = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_10);
                    }
                    if (userData.getLevel() == 11){
                        badge_drawable = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_11);
                    }
                    // Every level above 11 shares the d_12 badge; for example, level 15 gets d_12.
                    if (userData.getLevel() > 11){
                        badge_drawable = AppCompatResources.getDrawable(mActivity, R.drawable.ic_svg_badge_d_12);
                    }

                    iw_lvl_badge.setImageDrawable(badge_drawable);
                    iw_lvl_badge.setVisibility(View.VISIBLE);
                }else{
                    // Levels 4 and lower show no badge.
                    iw_lvl_badge.setVisibility(View.GONE);
                }


            }
        }else{
            // When logged out, the whole header is removed from the layout.
            user_holder_panel.setVisibility(View.GONE);
        }


    }

    /**
     * Adds one child view to ll_options_list for each shown entry, in array order, and never
     * clears the list first; calling it twice on the same view would repeat the rows.
     */
    public void populate_options(@NonNull View view){
        // Uses the host activity's inflater, so every row is inflated with the activity's context
        // and theme.
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // The order of entries in this array is the order of the rows on screen; a string that no
        // case below matches falls to the default branch.
        String [] lista_options = getResources().getStringArray(R.array.lista_opts_panel);

        LinearLayout ll_options_list = view.findViewById(R.id.ll_options_list);

        // an option not handled below keeps the visibility of the previous option
        boolean add_option_to_view = false;

        for (String seleccion : lista_options){
            // The previous row's decision is saved before the reset, so that the default branch
            // can copy it.
            boolean previous_add_option = add_option_to_view;
            // Every entry starts hidden; only a case that sets this flag to true has its row added
            // by the common step after the switch.
            add_option_to_view = false;
            // true puts the icon on the right side of the text and false on the left; only the
            // login row sets it to true.
            boolean drawable_laterales = false;
            // Stays null for a case whose condition fails, and a null drawable clears the icons
            // when the row is added.
            Drawable drawable = null;
            //layout of the option
            View childLayout = null;
            // Both divider keys use the divider layout, login uses its own layout, and every other
            // key, including unknown ones, uses the standard item layout.
            if (seleccion.equals("division") ||
                seleccion.equals("division_is_login")
            ){
                childLayout = inflater.inflate(R.layout.layout_list_division_panel, ll_options_list, false);
            }else if (seleccion.equals("login") ){
                childLayout = inflater.inflate(R.layout.layout_list_item_panel_init_session, ll_options_list, false);
            }else{
                childLayout = inflater.inflate(R.layout.layout_list_item_panel, ll_options_list, false);
            }

            //configurar layout hijo
            TextView buttonlista = childLayout.findViewById(R.id.buttonlista);
            // The two divider cases never touch buttonlista or button_lista_holder, and their flag
            // stays false, so the common step skips them too.
            RelativeLayout button_lista_holder = childLayout.findViewById(R.id.button_lista_holder);

            switch (seleccion) {
                case "visited_rest":
                    // Shown only to a logged-in user; the click listener below is attached either
                    // way, but a row that is not added is thrown away, so the listener matters
                    // only for a shown row.
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        add_option_to_view = true;
                        drawable_laterales = false;

                        buttonlista.setText("Visitados");
                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_visitados);
                    }

                    // Every destination in this switch is opened only when
                    // UtilsDegusta.isFirstClick() returns true for that tap.
                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, VisitadosActivity.class);
                                startActivity(intent);
                            }

                        }
                    });


                    break;

                case "saved_rest":
                    // Gated on login only, and shown with a sky-blue label.
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        add_option_to_view = true;
                        drawable_laterales = false;

                        buttonlista.setText("Favoritos");
                        buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.skyblue2));
                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_guardados);
                    }


                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, GuardadosActivity.class);
                                startActivity(intent);
                            }
                        }
                    });


                    break;

                case "mis_experiencias":
                    // login_city() is called before this case reads the city instance.
                    mActivity.login_city();
                    // All three must hold: logged in, experiences enabled in the global config
                    // (above 0), and the current city's experiences value above 0; a city with 0
                    // hides the row even for a logged-in user.
                    if (mActivity.getSessionDg().isLoggedIn() && sessionCommonPref.get_degusta_global_config().getExperiences_enabled() > 0
                            && mActivity.getSessionCiudad().getCiudadInstance().getExperiences() > 0) {
                        add_option_to_view = true;
                        drawable_laterales = false;

                        buttonlista.setText("Mis experiencias");
                        buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.skyblue2));
                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_mis_experiencias);
                    }

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, MyExperiencesActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "mis_invitados":
                    // Uses the same three-part gate as mis_experiencias, with no login_city() call
                    // in this case.
                    if (mActivity.getSessionDg().isLoggedIn() && sessionCommonPref.get_degusta_global_config().getExperiences_enabled() > 0
                            && mActivity.getSessionCiudad().getCiudadInstance().getExperiences() > 0) {

                        add_option_to_view = true;
                        drawable_laterales = false;

                        buttonlista.setText("Invitados guardados");
                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_invitados);
                    }

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, ExperienceMisInvitadosActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "ofrece_experiencia":
                    // Same three-part gate again; the row opens the host-side experience flow.
                    if (mActivity.getSessionDg().isLoggedIn() && sessionCommonPref.get_degusta_global_config().getExperiences_enabled() > 0
                            && mActivity.getSessionCiudad().getCiudadInstance().getExperiences() > 0) {

                        add_option_to_view = true;
                        drawable_laterales = false;

                        buttonlista.setText("Ofrece una experiencia");
                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_ofrecer_experience);
                    }

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, ExperienceSerAnfitrionActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "add_rest":

                    // No condition: the add-restaurant row is shown whether or not the user is
                    // logged in.
                    add_option_to_view = true;
                    drawable_laterales = false;

                    buttonlista.setText("Agregar restaurante");
                    buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray));
                    drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_add_rest);

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, AddRestaurantNameActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "borrador":
                    // Drafts are shown only to a logged-in user.
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        add_option_to_view = true;
                        drawable_laterales = false;
                        buttonlista.setText("Borradores");
                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_pencil);
                    }

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, BorradoresActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "share_app":

                    // Always shown; the drawable is assigned after the listener, which does not
                    // matter because it is read only by the common step after the switch.
                    add_option_to_view = true;
                    drawable_laterales = false;

                    buttonlista.setText("Invitar amigos a Degusta");

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, InviteFriendsAppActivity.class);
                                startActivity(intent);
                            }


                        }
                    });

                    drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_share_app);
                    break;

                case "division":
                    // The divider is added right here inside the switch; the flag stays false, so
                    // the common step does not add it a second time.
                    ll_options_list.addView(childLayout);
                    break;

                case "points":

                    // Always shown, with a sky-blue label.
                    add_option_to_view = true;
                    drawable_laterales = false;

                    buttonlista.setText("Sistema de puntos");
                    buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.skyblue2));
                    drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_sis_points);

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, PointSystemActivity.class);
                                startActivity(intent);
                            }


                        }
                    });
                    break;

                case "contact":

                    // Always shown, with a gray label.
                    add_option_to_view = true;
                    drawable_laterales = false;

                    buttonlista.setText("Contáctate con Degusta");
                    buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray));
                    drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_contact);

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, ContactarStepOneActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "mi_billetera":

                    // Uses the same experiences gate as the experience rows, so the wallet row
                    // disappears in a city where experiences are off.
                    if (mActivity.getSessionDg().isLoggedIn() && sessionCommonPref.get_degusta_global_config().getExperiences_enabled() > 0
                            && mActivity.getSessionCiudad().getCiudadInstance().getExperiences() > 0) {
                        add_option_to_view = true;
                        drawable_laterales = false;

                        // Null user data gets the plain label; otherwise the label choice
                        // depends on isHad_credits_before.
                        if (mActivity.getSessionDg().getUserInstance().getUser_data() != null
                                && mActivity.getSessionDg().getUserInstance().getUser_data().isHad_credits_before()) {
                            buttonlista.setText("Créditos / Métodos de Pago");
                        } else {
                            buttonlista.setText("Métodos de Pago");
                        }

                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_wallet);
                    }

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, MyWalletActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "chat":

                    // Messages are shown only to a logged-in user.
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        add_option_to_view = true;
                        drawable_laterales = false;

                        buttonlista.setText("Mensajes");
                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_chats);
                    }

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, ChatInboxActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "reservas":
                    // Both the icon and the listener are set only inside the login branch, so a
                    // logged-out pass leaves the discarded row without a listener.
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        add_option_to_view = true;
                        drawable_laterales = false;

                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_mis_reservas);
                        buttonlista.setText("Mis reservas");
                        buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.skyblue2));
                        // This sets the drawable on top, but the common step runs afterwards with
                        // drawable_laterales false and puts the same drawable on the left,
                        // replacing all four positions.
                        buttonlista.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

                        button_lista_holder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(UtilsDegusta.isFirstClick()){
                                    Intent intent = new Intent(mActivity, MisReservasActivity2.class);
                                    startActivity(intent);
                                }

                            }
                        });
                    }
                    break;

                case "terms":

                    // Always shown, with a gray label.
                    add_option_to_view = true;
                    drawable_laterales = false;

                    buttonlista.setText("Términos y condiciones");
                    buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray));
                    drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_terms);

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, TerminosActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "recent_views":

                    // Always shown, whatever the login state.
                    add_option_to_view = true;
                    drawable_laterales = false;
                    buttonlista.setText("Vistos recientemente");
                    drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_recent_views);

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, VistosRecientementActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "certificates":

                    // Shown only when the user is logged in and the country instance has
                    // certificates_prepaid_on_menu set.
                    mActivity.login_city();
                    if (mActivity.getSessionDg().isLoggedIn() && mActivity.getSessionCiudad().getPaisInstance().isCertificates_prepaid_on_menu()) {
                        add_option_to_view = true;
                        drawable_laterales = false;

                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_mis_bonos);

                        buttonlista.setText("Mis bonos prepagados");
                        buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.skyblue2));
                        // As in the reservas case, the common step later moves this drawable to
                        // the left side.
                        buttonlista.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

                        button_lista_holder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(UtilsDegusta.isFirstClick()){
                                    Intent intent = new Intent(mActivity, MyCertificatesActivity.class);
                                    startActivity(intent);
                                }

                            }
                        });
                    }
                    break;

                case "scan_certificates":

                    // init_session() and login_city() run before the checks; each null test guards
                    // the call that follows it, and the row needs at least one certificate
                    // permission entry, so an empty array hides the row.
                    mActivity.init_session();
                    mActivity.login_city();
                    if (mActivity.getSessionDg().isLoggedIn() && mActivity.getSessionDg().getUserInstance().getUser_data() != null
                            && mActivity.getSessionDg().getUserInstance().getUser_data().getPermissions() != null
                            && mActivity.getSessionDg().getUserInstance().getUser_data().getPermissions().getCertificates() != null
                            && mActivity.getSessionDg().getUserInstance().getUser_data().getPermissions().getCertificates().length > 0 &&
                            mActivity.getSessionCiudad().getPaisInstance().isCertificates_prepaid_on_menu()) {
                        add_option_to_view = true;
                        drawable_laterales = false;
                        buttonlista.setText("Escanear bonos");
                        buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray));
                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_scan_bonos);

                        button_lista_holder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(UtilsDegusta.isFirstClick()){
                                    // On API 23 and above the camera permission is checked at run
                                    // time; below that, permissions are granted at install, so the
                                    // scanner opens directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                            Intent intent = new Intent(mActivity, ScanCertificateActivity.class);
                                            startActivity(intent);

                                        } else {
                                            // Without the permission the scanner is not opened;
                                            // the request is made with code 14, and ActivityCompat
                                            // sends the result to the host activity's permission
                                            // callback.
                                            ActivityCompat.requestPermissions(mActivity,
                                                    new String[]{Manifest.permission.CAMERA},
                                                    14);
                                        }
                                    } else {
                                        Intent intent = new Intent(mActivity, ScanCertificateActivity.class);
                                        startActivity(intent);
                                    }
                                }



                            }
                        });

                    }


                    break;

                case "rank_users":

                    // Always shown, with a sky-blue label.
                    add_option_to_view = true;
                    drawable_laterales = false;
                    buttonlista.setText("Ranking");
                    buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.skyblue2));
                    drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_rank_users);

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent intent = new Intent(mActivity, RankingUsersActivity.class);
                                startActivity(intent);
                            }

                        }
                    });
                    break;

                case "division_is_login":

                    // This divider appears only for a logged-in user and is added inline, in the
                    // same way as the plain division case.
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        ll_options_list.addView(childLayout);
                    }

                    break;
                case "login":

                    // The login row is the reverse of the others: it is shown only when no user is
                    // logged in, with its arrow icon on the right side.
                    if (!mActivity.getSessionDg().isLoggedIn()) {
                        add_option_to_view = true;
                        drawable_laterales = true;

                        buttonlista.setText("Inicia Sesión / Regístrate");

                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.ic_arrow_blue_bg);
                    }

                    // The listener is attached to the text view itself, not to button_lista_holder
                    // as the other rows do.
                    buttonlista.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(UtilsDegusta.isFirstClick()){

                                DialogFragment callDialog = new MainLoginDialog();
                                Bundle args = new Bundle();
                                // The dialog receives af_close_show_home set to false; how it uses
                                // that value is decided inside MainLoginDialog.
                                args.putBoolean("af_close_show_home", false);
                                callDialog.setArguments(args);

                                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                                // Added under the tag "dialog_main_login" with
                                // commitAllowingStateLoss, the same way as the profile dialog.
                                ft.add(callDialog, "dialog_main_login")
                                        .commitAllowingStateLoss();


                            }
                        }
                    });

                    break;
                case "logout":

                    // Shown only when logged in; the text is gray.
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        add_option_to_view = true;
                        drawable_laterales = false;

                        buttonlista.setText("Cerrar sesión");
                        buttonlista.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray));
                        drawable = ContextCompat.getDrawable(mActivity, R.drawable.mainview_hide_menu_logout);
                    }

                    button_lista_holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                // login_city() runs first, because the logout call below reads the
                                // current city's id.
                                mActivity.login_city();
                                mActivity.getSessionDg().logoutUser(mActivity.getSessionCiudad().getCiudadInstance().getId());

                                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                                HomeFragment2 main_home_fragment = new HomeFragment2();
                                // Whatever is in R.id.content_frame is replaced with a new
                                // HomeFragment2 under HomeFragment2.TAG, and the commit is allowed
                                // even after the state has been saved.
                                fragmentManager.beginTransaction()
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                        .replace(R.id.content_frame,  main_home_fragment,  HomeFragment2.TAG).commitAllowingStateLoss();


                            }


                        }
                    });
                    break;

                default:
                    // For example, after "terms" (shown), an unknown key "foo" is also added, as
                    // an item row with the layout's default text, no icon and no listener; after
                    // "login" while logged in (hidden), "foo" is dropped.
                    add_option_to_view = previous_add_option;
                    break;
            }

            //verificar si agregar option to view list
            if (add_option_to_view){
                //cargar imagen
                if (drawable_laterales){
                    // Right-side placement, used only by the login row's arrow.
                    buttonlista.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }else{
                    // Left-side placement for every other shown row; a null drawable leaves the
                    // row with no icon.
                    buttonlista.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

                //add child to view list
                ll_options_list.addView(childLayout);
            }



        }

    }
}
