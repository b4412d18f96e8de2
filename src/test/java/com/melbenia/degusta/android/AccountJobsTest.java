/*
 * Robolectric tests that drive the account screens against a stub API server. Each test seeds or
 * logs in a user, opens the home screen through home(), then taps menu rows and dialog buttons
 * found by text or by id. It then checks both the device session and the server's store and
 * request log. AppHarness supplies the server, the polling and the taps. Tests that change stored
 * users, comments or pictures put the seed data back in finally blocks, even when an assertion
 * fails. Helpers must run in UI order, because a dialog is looked up by its fragment tag only
 * after the tap that opens it.
 */
package com.melbenia.degusta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.InitLoadActivity;
import com.melbenia.degusta.android.activity.MisFotosActivity;
import com.melbenia.degusta.android.activity.MyReviewsActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;
import apistub.FacebookGraph;
import apistub.J;

/** Jobs A1–A8: log in, register, Facebook, recover password, edit profile, delete account, log out, my profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The stub API server. store() holds the users, comments, pictures and received mails.
     * requests() is checked for strings of method and path, such as POST api/v1/1/users/login.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // Taken before every test so that all helpers and tests read the server through this
        // field.
        server = AppHarness.server();
    }

    /**
     * Builds a new SessionManager on every call, so each waitFor poll asks the session afresh
     * instead of reusing one object.
     */
    private SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Depth-first search for the first TextView whose whole text equals wanted, or null when none
     * does. Tests use null both to fail a lookup and to assert that a row is gone. Only exact
     * matches count, so wanted "Cerrar sesión" does not match a view reading "Cerrar sesión
     * ahora". Hidden views are walked too.
     */
    private static TextView text(View root, String wanted) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(wanted)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), wanted);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Waits until from has started an activity, then builds that started activity through
     * AppHarness.follow. The assert fails the test when nothing starts in time.
     */
    private static Activity next(Activity from) {
        assertTrue(AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return AppHarness.follow(from).get();
    }

    /**
     * The cast holds only for activities built on FragmentActivity; every activity passed in here
     * is expected to be one.
     */
    private static FragmentManager fragments(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager();
    }

    /**
     * Polls until the fragment with this tag exists and its dialog has been created, because
     * showing a DialogFragment completes after the tap returns. The tag doubles as the failure
     * message, so a timeout names the missing dialog.
     */
    private static DialogFragment dialog(Activity a, String tag) {
        assertTrue(tag, AppHarness.waitFor(() -> fragments(a).findFragmentByTag(tag) != null
                && ((DialogFragment) fragments(a).findFragmentByTag(tag)).getDialog() != null));
        return (DialogFragment) fragments(a).findFragmentByTag(tag);
    }

    /** What an earlier start leaves: intro and login offer seen, Panamá picked; then the launcher start to the home tabs. */
    private Activity home() {
        // Marks the splash and the login offer as already seen, so the launcher start below skips
        // them.
        SessionCommonPref prefs = new SessionCommonPref(RuntimeEnvironment.getApplication());
        prefs.create_session_splash(true);
        prefs.create_session_login_dialog(true);
        // Picks Panamá on the city picker, as a first start would, before the app is launched.
        Activity picker = Robolectric.buildActivity(CambiarCiudadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CambiarCiudadActivity.class).putExtra("back", false)).setup().get();
        View cities = picker.findViewById(R.id.ll_cities_holder);
        assertTrue(AppHarness.waitFor(() -> text(cities, "Ciudad de panamá") != null));
        AppHarness.tap(text(cities, "Ciudad de panamá"));
        // Drains every activity that the pick queued, so that next() below sees only the
        // launcher's start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // that start's screens are gone
        }
        // Starts the app the way the launcher does. InitLoadActivity then starts the home screen,
        // which next() returns.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity home = next(Robolectric.buildActivity(InitLoadActivity.class, launcher).setup().get());
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.bottom_navigation) != null));
        return home;
    }

    /**
     * Selects a bottom tab, then runs the main looper until idle so the tab's content is in place
     * before callers look up its views.
     */
    private static void tab(Activity home, int id) {
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.bottom_navigation) != null));
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu tab's rows. */
    private static ViewGroup menu(Activity home) {
        tab(home, R.id.btn_menu_panel);
        // Waits for at least one row, because the rows are filled in after the tab is shown.
        assertTrue(AppHarness.waitFor(() -> {
            ViewGroup rows = home.findViewById(R.id.ll_options_list);
            return rows != null && rows.getChildCount() > 0;
        }));
        return home.findViewById(R.id.ll_options_list);
    }

    private static void type(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    /**
     * Returns the text of the latest dialog's android.R.id.message view while that dialog is
     * showing, else null. Comparing a constant with equals on this value stays false during a wait
     * instead of throwing.
     */
    private static String shownMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        View msg = d.findViewById(android.R.id.message);
        return msg instanceof TextView ? ((TextView) msg).getText().toString() : null;
    }

    /** The message dialog's accept button. */
    private static void accept() {
        // button1 is the positive button of a platform alert dialog.
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
    }

    /**
     * Logs in without the UI. The stub store builds the login reply for the email, and the session
     * saves it. Returns the session id so a test can end that session on the server.
     */
    private String loginAs(String email) {
        String login = server.store().loginJson(email);
        session().createLoginSession(login);
        return session().getUserInstance().getId_session();
    }

    /** The menu header's profile editor. */
    private static Dialog editor(Activity home) {
        // Opens the menu tab first, because the profile editor's button sits in its header.
        menu(home);
        AppHarness.tap(home.findViewById(R.id.iw_update_profile));
        return dialog(home, "dialog_actualizar_perfil").getDialog();
    }

    /**
     * Taps the action view of the toolbar's save item, which is the view the user touches.
     */
    private static void save(Dialog editor) {
        Toolbar bar = editor.findViewById(R.id.toolbar_degusta_dialog);
        AppHarness.tap(bar.getMenu().findItem(R.id.btn_menu_guardar).getActionView());
    }

    @Test
    public void a1_logInWithEmail() {
        JsonObject ana = server.store().userByEmail("ana@example.com");
        // Copies the saved list so the finally block can restore it after the save below adds
        // restaurant 108.
        JsonArray savedBefore = ana.getAsJsonArray("saved").deepCopy();
        Activity home = home();
        AppHarness.tap(text(menu(home), "Inicia Sesión / Regístrate"));
        Dialog offer = dialog(home, "dialog_main_login").getDialog();
        AppHarness.tap(offer.findViewById(R.id.btn_inicia_session));
        Dialog form = dialog(home, "dialog_inicia_session").getDialog();
        type(form, R.id.et_user_email, "ana@example.com");
        type(form, R.id.et_user_password, "degusta123");
        AppHarness.tap(form.findViewById(R.id.btn_entrar));
        // Polls, because the login completes only after the tap returns.
        assertTrue(AppHarness.waitFor(() -> session().isLoggedIn()));
        assertEquals("ana@example.com", session().getUserInstance().getUser_data().getEmail());
        assertTrue(server.requests().contains("POST api/v1/1/users/login"));
        // Both login dialogs must close once the session exists.
        assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_main_login") == null
                && fragments(home).findFragmentByTag("dialog_inicia_session") == null));
        // the menu and the profile tab follow the session
        assertTrue(AppHarness.waitFor(() -> text(menu(home), "Cerrar sesión") != null));
        // text() also walks hidden views, so null here means the login row is not in the menu at
        // all.
        assertNull(text(menu(home), "Inicia Sesión / Regístrate"));
        tab(home, R.id.btn_perfil);
        assertTrue(AppHarness.waitFor(() -> {
            TextView name = home.findViewById(R.id.tw_perfil_displayname);
            return name != null && name.getText().toString().contains("Ana");
        }));
        // and a gated action runs without asking again
        try {
            // Saving restaurant 108 needs a session. With one, the save reaches the server and no
            // login offer opens on that page.
            Activity page = Robolectric.buildActivity(RestaurantActivity.class,
                    new Intent(home, RestaurantActivity.class).putExtra("id_restaurant", 108)).setup().get();
            AppHarness.tap(saveAction(page));
            assertTrue(AppHarness.waitFor(() -> ana.getAsJsonArray("saved").toString().contains("108")));
            assertNull(fragments(page).findFragmentByTag("dialog_main_login"));
        } finally {
            // Puts back the saved list so that this user's saved restaurants match the seed again.
            ana.add("saved", savedBefore);
        }
    }

    private static View saveAction(Activity page) {
        // Waits for the toolbar, its save item and that item's action view, because the menu is
        // set up after the activity.
        assertTrue(AppHarness.waitFor(() -> {
            Toolbar bar = page.findViewById(R.id.toolbar_degusta);
            MenuItem item = bar == null ? null : bar.getMenu().findItem(R.id.btn_menu_save_rest);
            return item != null && item.getActionView() != null;
        }));
        return ((Toolbar) page.findViewById(R.id.toolbar_degusta)).getMenu().findItem(R.id.btn_menu_save_rest).getActionView();
    }

    @Test
    public void a3_facebookSignIn() throws Exception {
        // The stub graph API. account() registers the user that signIn later answers for.
        FacebookGraph facebook = HostFacebookLogin.graph();
        facebook.account("fb-1001", "Bruno Díaz", "bruno@example.com", "male");
        Activity home = home();
        AppHarness.tap(text(menu(home), "Inicia Sesión / Regístrate"));
        AppHarness.tap(dialog(home, "dialog_main_login").getDialog().findViewById(R.id.btn_entrar_con_fb));
        // The tap must hand off to the Facebook SDK's activity for a result before the host
        // completes the sign-in.
        assertEquals(FacebookActivity.class.getName(), shadowOf(home).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        HostFacebookLogin.signIn(home, "fb-1001");

        assertTrue(AppHarness.waitFor(() -> session().isLoggedIn()));
        assertEquals("bruno@example.com", session().getUserInstance().getUser_data().getEmail());
        // The app must first read the profile from the graph, then log into the API with it.
        assertTrue(facebook.requests().contains("GET v16.0/me"));
        assertTrue(server.requests().contains("POST api/v1/1/users/login/facebook"));
        assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_main_login") == null));
    }

    @Test
    public void a2_registerWithEmailAndValidateIt() {
        Activity home = home();
        AppHarness.tap(text(menu(home), "Inicia Sesión / Regístrate"));
        AppHarness.tap(dialog(home, "dialog_main_login").getDialog().findViewById(R.id.btn_registrate));
        Dialog form = dialog(home, "dialog_registrate").getDialog();
        type(form, R.id.et_form_reg_nombre, "Elena");
        type(form, R.id.et_form_reg_apellido, "Ríos");
        type(form, R.id.et_form_reg_email, "elena@example.com");
        // Register stays disabled while the password is empty; typing one enables it.
        assertFalse(form.findViewById(R.id.btn_registrarme).isEnabled());
        type(form, R.id.et_form_reg_password, "sabores1");
        AppHarness.tap(form.findViewById(R.id.btn_registrarme));
        assertTrue(AppHarness.waitFor(() -> session().isLoggedIn()));
        assertEquals("elena@example.com", session().getUserInstance().getUser_data().getEmail());
        // The server store must hold the first name typed into the form.
        assertEquals("Elena", J.s(server.store().userByEmail("elena@example.com"), "first_name"));
        assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_main_login") == null));

        // the new address is not validated yet: the profile's email row sends the validation mail
        AppHarness.tap(editor(home).findViewById(R.id.btn_cambiar_email));
        Dialog validar = dialog(home, "dialog_cambiar_email").getDialog();
        // tw_email_no_valid is shown because a just-registered address is not validated yet.
        assertEquals(View.VISIBLE, validar.findViewById(R.id.tw_email_no_valid).getVisibility());
        AppHarness.tap(validar.findViewById(R.id.btn_validar));
        assertTrue(AppHarness.waitFor(() -> "Te enviamos un correo a elena@example.com para validarlo.".equals(shownMessage())));
        // received() records mails by kind; the validation mail must go to the new address.
        assertTrue(server.store().received("email_validation").stream().anyMatch(m -> J.s(m, "email").equals("elena@example.com")));
        accept();
        // Accepting the message closes both the email dialog and the profile editor under it.
        assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_cambiar_email") == null
                && fragments(home).findFragmentByTag("dialog_actualizar_perfil") == null));
    }

    @Test
    public void a4_recoverPassword() {
        Activity home = home();
        // Entered from the profile tab's own login button, so the login offer dialog is not
        // involved here.
        tab(home, R.id.btn_perfil);
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_inicia_session) != null));
        AppHarness.tap(home.findViewById(R.id.btn_inicia_session));
        AppHarness.tap(dialog(home, "dialog_inicia_session").getDialog().findViewById(R.id.tw_recover_password));
        Dialog recover = dialog(home, "dialog_recover_password").getDialog();
        type(recover, R.id.et_email, "carla@example.com");
        AppHarness.tap(recover.findViewById(R.id.btn_enviar));
        assertTrue(AppHarness.waitFor(() -> "Te enviamos un correo para recuperar tu contraseña.".equals(shownMessage())));
        // The recovery mail must be recorded for the typed address.
        assertTrue(server.store().received("password_recovery").stream().anyMatch(m -> J.s(m, "email").equals("carla@example.com")));
        accept();
        assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_recover_password") == null));
    }

    @Test
    public void a5_editProfilePhotoAndEmail() throws Exception {
        // A reference to the stored user, so later checks read the server's current data.
        JsonObject bruno = server.store().userByEmail("bruno@example.com");
        loginAs("bruno@example.com");
        Activity home = home();
        try {
            Dialog editor = editor(home);
            type(editor, R.id.et_sobre_mi, "Cocino los domingos.");
            type(editor, R.id.et_fav_dessert, "Tres leches");
            save(editor);
            assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_actualizar_perfil") == null));
            assertEquals("Cocino los domingos.", J.s(J.obj(bruno, "extra_info"), "about_me"));
            // The device keeps extra_info as an array while the server keeps one object, hence
            // index 0 here against J.obj above.
            assertTrue(AppHarness.waitFor(() -> session().getUserInstance().getUser_data().getExtra_info()[0].getFavorite_dessert().equals("Tres leches")));

            // a new photo: a picture on the device, in its camera folder, picked in the gallery app
            File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "galeria.png");
            // Writes a real 64 by 64 PNG into the camera folder, so the gallery stub has a file to
            // return.
            try (OutputStream os = new FileOutputStream(photo)) {
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            editor = editor(home);
            AppHarness.tap(editor.findViewById(R.id.tw_cambiar_foto));
            AppHarness.tap(dialog(home, "dialog_choose_picker_photo").getDialog().findViewById(R.id.tw_elegir_galeria));
            // The picker must ask for content with ACTION_GET_CONTENT; Gallery.pickNewest then
            // answers that request with the newest picture.
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).peekNextStartedActivityForResult().intent.getAction());
            Gallery.pickNewest(home);
            assertTrue(AppHarness.waitFor(() -> "Tu foto de perfil se actualizó.".equals(shownMessage())));
            // Uploaded pictures are stored under img/up/ on the server.
            assertTrue(J.s(bruno, "picture").startsWith("img/up/"));
            accept();

            // a new email address
            editor = editor(home);
            AppHarness.tap(editor.findViewById(R.id.btn_cambiar_email));
            Dialog email = dialog(home, "dialog_cambiar_email").getDialog();
            // Unlike a2, tw_email_is_valid is shown, because this user's address is validated.
            assertEquals(View.VISIBLE, email.findViewById(R.id.tw_email_is_valid).getVisibility());
            type(email, R.id.et_email, "bruno.diaz@example.com");
            AppHarness.tap(email.findViewById(R.id.btn_validar));
            assertTrue(AppHarness.waitFor(() -> "Te enviamos un correo a bruno.diaz@example.com para validarlo.".equals(shownMessage())));
            assertEquals("bruno.diaz@example.com", J.s(bruno, "email"));
            // Changing the address puts the device user into status pendiente.
            assertEquals("pendiente", session().getUserInstance().getUser_data().getStatus());
            accept();

            // what others see: the profile's "more info" page
            Activity other = Robolectric.buildActivity(PerfilAjenoActivity.class,
                    new Intent(home, PerfilAjenoActivity.class).putExtra("id_user_local", 12)).setup().get();
            // Waits for the click listener, which is set once the other user's profile has loaded.
            assertTrue(AppHarness.waitFor(() -> other.findViewById(R.id.tw_more_info).hasOnClickListeners()));
            AppHarness.tap(other.findViewById(R.id.tw_more_info));
            // The about_me saved above must be what other users read on the more info page.
            Activity sobreMi = next(other);
            assertEquals("Cocino los domingos.", ((TextView) sobreMi.findViewById(R.id.tw_about_me)).getText().toString());
        } finally {
            // Restores the address and its validated flag, so later logins as this user find the
            // seed email.
            bruno.addProperty("email", "bruno@example.com");
            bruno.addProperty("validated_email", 1);
        }
    }

    @Test
    public void a5_editProfileKeepsGender() {
        JsonObject carla = server.store().userByEmail("carla@example.com");
        loginAs("carla@example.com");
        Activity home = home();
        try {
            Dialog editor = editor(home);
            type(editor, R.id.et_sobre_mi, "Siempre pido postre.");
            save(editor);
            assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_actualizar_perfil") == null));
            assertEquals("Siempre pido postre.", J.s(J.obj(carla, "extra_info"), "about_me"));
            // Saving the about text must leave gender as F in the store.
            assertEquals("F", J.s(carla, "gender"));
        } finally {
            // Resets gender and replaces extra_info with an empty object.
            carla.addProperty("gender", "F");
            carla.add("extra_info", new JsonObject());
        }
    }

    @Test
    public void a6_deleteAccount() {
        JsonObject diego = server.store().userByEmail("diego@example.com");
        loginAs("diego@example.com");
        Activity home = home();
        try {
            AppHarness.tap(editor(home).findViewById(R.id.tw_eliminar_acc));
            // Deletion takes two dialogs: a yes on the first, then a reason and a confirm on the
            // second.
            AppHarness.tap(dialog(home, "dialog_borrar_cuenta_one").getDialog().findViewById(R.id.btn_si));
            Dialog reason = dialog(home, "dialog_borrar_cuenta_two").getDialog();
            type(reason, R.id.et_motivo, "Ya no vivo en la ciudad.");
            AppHarness.tap(reason.findViewById(R.id.btn_confirmar));
            assertTrue(AppHarness.waitFor(() -> "Tu cuenta fue eliminada.".equals(shownMessage())));
            assertTrue(J.b(diego, "deleted"));
            // The reason typed must reach the server with the deletion.
            assertEquals("Ya no vivo en la ciudad.", J.s(diego, "delete_reason"));
            accept();
            // The device session is already gone right after accept, while the logout request is
            // awaited separately.
            assertFalse(session().isLoggedIn());
            assertTrue(AppHarness.waitFor(() -> server.requests().contains("POST api/v1/1/users/logout")));
            // After deletion the app starts the home screen anew.
            Activity again = next(home);
            assertTrue(again instanceof HomeActivity2);
        } finally {
            // Removing the deleted flag lets other tests use this user again.
            diego.remove("deleted");
        }
    }

    @Test
    public void a7_logOutClearsTheSession() {
        String sid = loginAs("ana@example.com");
        Activity home = home();
        // Taps the row that holds the label rather than the label itself.
        AppHarness.tap((View) text(menu(home), "Cerrar sesión").getParent());
        assertFalse(session().isLoggedIn());
        assertTrue(AppHarness.waitFor(() -> server.requests().contains("POST api/v1/1/users/logout")));
        // The server must forget the session id, not only the device.
        assertTrue(AppHarness.waitFor(() -> server.store().userBySession(sid) == null));
        assertNotNull(text(menu(home), "Inicia Sesión / Regístrate"));
        // nothing of the session stays on the device
        assertNull(session().getUserInstance());
        // Favorites are cleared along with the user.
        assertNull(session().getFavorites());
        tab(home, R.id.btn_perfil);
        // The profile tab falls back to its login button.
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_inicia_session) != null));
    }

    @Test
    public void a8_myProfileTabsAndLists() {
        // Ana's earlier activity: two more reviews and one more photo than the seed's
        List<JsonObject> added = new ArrayList<>();
        // Each pair is a new comment id and a restaurant id. Copies of the first seed comment take
        // these ids and user 11.
        for (int[] r : new int[][]{{9901, 103}, {9902, 105}}) {
            JsonObject c = server.store().comments.get(0).deepCopy();
            c.addProperty("id", r[0]);
            c.addProperty("id_restaurant", r[1]);
            c.addProperty("id_user", 11);
            added.add(c);
        }
        // The extra photo is a copy of the first seed picture, moved to restaurant 105 and user
        // 11.
        JsonObject p = server.store().pictures.get(0).deepCopy();
        p.addProperty("id", 9903);
        p.addProperty("id_restaurant", 105);
        p.addProperty("id_user", 11);
        // Added only after all copies are built; finally removes these same objects.
        server.store().comments.addAll(added);
        server.store().pictures.add(p);
        try {
            loginAs("ana@example.com");
            Activity home = home();
            tab(home, R.id.btn_perfil);
            assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.tabs) != null
                    && ((TabLayout) home.findViewById(R.id.tabs)).getTabCount() == 3));
            TabLayout tabs = home.findViewById(R.id.tabs);
            // Tab 0 shows the review count in brackets, and the two added reviews count toward
            // (4).
            assertEquals("(4)", tabs.getTabAt(0).getText().toString());
            // reviews: the latest ones, then all of them
            assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_more_comments) != null
                    && home.findViewById(R.id.btn_more_comments).isShown() && home.findViewById(R.id.btn_more_comments).hasOnClickListeners()));
            // Opens the full review list from the profile's latest reviews.
            AppHarness.tap(home.findViewById(R.id.btn_more_comments));
            Activity reviews = next(home);
            assertTrue(reviews instanceof MyReviewsActivity);
            assertTrue(AppHarness.waitFor(() -> text(reviews.getWindow().getDecorView(),
                    "El ceviche es espectacular y la vista al mar también.") != null));
            // Finishing returns to home, so the next next() sees only the following start.
            reviews.finish();
            // photos, then all of them
            tabs.getTabAt(1).select();
            assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_more_photos) != null
                    && home.findViewById(R.id.btn_more_photos).isShown() && home.findViewById(R.id.btn_more_photos).hasOnClickListeners()));
            // the latest photo's header (its restaurant) opens the restaurant's page
            RecyclerView photoRows = home.findViewById(R.id.recyclerViewMisFotos);
            // Waits for the photo rows to be laid out before reading the first one.
            assertTrue(AppHarness.waitFor(() -> photoRows.getChildCount() > 0));
            View header = photoRows.getChildAt(0).findViewById(R.id.ll_picture_user_header);
            // The first row is the newest photo, the added one at restaurant 105.
            assertNotNull(text(header, "El Fogón Criollo"));
            AppHarness.tap(header);
            Activity place = next(home);
            assertTrue(place instanceof RestaurantActivity);
            // The header must open restaurant 105, the photo's restaurant.
            assertEquals(105, place.getIntent().getIntExtra("id_restaurant", 0));
            place.finish();
            AppHarness.tap(home.findViewById(R.id.btn_more_photos));
            Activity photos = next(home);
            assertTrue(photos instanceof MisFotosActivity);
            assertTrue(AppHarness.waitFor(() -> text(photos.getWindow().getDecorView(), "Ceviche de corvina") != null));
            photos.finish();
            // visited
            tabs.getTabAt(2).select();
            assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.listVisitados) != null));
            ListView visited = home.findViewById(R.id.listVisitados);
            List<String> rows = new ArrayList<>();
            // Builds each row through the adapter instead of reading the ListView's children, so
            // rows off screen are read too. A row matching neither name is recorded as ?.
            for (int i = 0; i < visited.getAdapter().getCount(); i++) {
                View row = visited.getAdapter().getView(i, null, visited);
                rows.add(text(row, "La Fonda del Mar") != null ? "La Fonda del Mar" : text(row, "El Fogón Criollo") != null ? "El Fogón Criollo" : "?");
            }
            // The visited list must hold exactly these two restaurants, in this order.
            assertEquals(List.of("La Fonda del Mar", "El Fogón Criollo"), rows);
        } finally {
            // Removes the added comments and picture, even when an assertion failed.
            server.store().comments.removeAll(added);
            server.store().pictures.remove(p);
        }
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    public void rule_emptyFieldKeepsLoginOffAndWrongPasswordShowsServerMessage() {
        Activity home = home();
        tab(home, R.id.btn_perfil);
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_inicia_session) != null));
        AppHarness.tap(home.findViewById(R.id.btn_inicia_session));
        Dialog form = dialog(home, "dialog_inicia_session").getDialog();
        type(form, R.id.et_user_email, "ana@example.com");
        // Login stays disabled while only the email is filled.
        assertFalse(form.findViewById(R.id.btn_entrar).isEnabled());
        type(form, R.id.et_user_password, "equivocada");
        AppHarness.tap(form.findViewById(R.id.btn_entrar));
        // The server's message for a wrong password is shown as it came.
        assertTrue(AppHarness.waitFor(() -> "El correo o la contraseña no son correctos.".equals(shownMessage())));
        assertFalse(session().isLoggedIn());
        // The form stays open so the user can try again.
        assertNotNull(fragments(home).findFragmentByTag("dialog_inicia_session"));
    }

    @Test
    public void rule_sessionEndedOnServerEndsItOnDevice() {
        String sid = loginAs("ana@example.com");
        Activity home = home();
        Dialog editor = editor(home);
        // Ends the session on the server only, so the device still counts as logged in when the
        // save is sent.
        server.store().closeSession(sid);
        save(editor);
        assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_main_login") != null));
        assertFalse(session().isLoggedIn());
        // The login offer that follows an expired session carries expired_session set to true in
        // its arguments.
        assertTrue(fragments(home).findFragmentByTag("dialog_main_login").getArguments().getBoolean("expired_session"));
    }

    @Test
    public void rule_emailNotValidatedOpensEmailValidation() {
        loginAs("ana@example.com");
        Activity home = home();
        Dialog editor = editor(home);
        // Answers the next call to api/v1/1/users with HTTP 412, which this test expects to open
        // the email validation dialog.
        server.failNext("api/v1/1/users", 412, 1);
        save(editor);
        assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_cambiar_email") != null));
        Dialog validar = dialog(home, "dialog_cambiar_email").getDialog();
        // The validation dialog is filled in with the account's current address.
        assertEquals("ana@example.com", ((EditText) validar.findViewById(R.id.et_email)).getText().toString());
        assertEquals(View.VISIBLE, validar.findViewById(R.id.tw_email_no_valid).getVisibility());
    }

    @Test
    public void rule_myPhotoWhoseImageNeverLoadsIsNotAskedForOverAndOver() {
        // Ana's latest photo: its image is gone, so the server answers 404 every time
        JsonObject p = server.store().pictures.get(0).deepCopy();
        // A copy of the first seed picture, given a new id and user 11, marked uploaded with
        // upload 9905, so its image path is img/up/9905.jpg.
        p.addProperty("id", 9905);
        p.addProperty("id_user", 11);
        p.addProperty("date", "2025-06-01");
        p.addProperty("uploaded", true);
        p.addProperty("upload", 9905);
        server.store().pictures.add(p);
        try {
            loginAs("ana@example.com");
            Activity home = home();
            tab(home, R.id.btn_perfil);
            assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.tabs) != null
                    && ((TabLayout) home.findViewById(R.id.tabs)).getTabCount() == 3));
            ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
            // the load and its one retry fail; then the app stops asking
            assertTrue(AppHarness.waitFor(() -> imageLoads("img/up/9905.jpg") >= 2));
            // Takes the count once the load and its retry have both been asked for.
            long asked = imageLoads("img/up/9905.jpg");
            // The result of waitFor is ignored here, because it serves only as a two-second pause
            // while the count could still grow.
            long settled = System.currentTimeMillis() + 2000;
            AppHarness.waitFor(() -> System.currentTimeMillis() > settled);
            // No further request for the image may arrive during that pause.
            assertEquals(asked, imageLoads("img/up/9905.jpg"));
        } finally {
            // Removes the added picture so later tests see the seed photos only.
            server.store().pictures.remove(p);
        }
    }

    /**
     * Counts logged requests that are exactly GET followed by the path, such as GET
     * img/up/9905.jpg.
     */
    private long imageLoads(String path) {
        return server.requests().stream().filter(r -> r.equals("GET " + path)).count();
    }
}
