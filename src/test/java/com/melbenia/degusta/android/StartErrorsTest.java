/*
 * Robolectric tests for deep links, error screens, background refreshes and the first-run intro,
 * run against the API server that AppHarness provides. Static helpers rebuild what a returning
 * user has (the intro and login offer seen, a city chosen in the picker) and launch from the
 * launcher. They also follow whatever screen the app starts and count requests in the server's log
 * from a given index, so that each test sees only its own calls. Tests make the server fail with
 * failNext(path, status, times). The @After method clears pending failures on the three paths
 * used, and tests that change the server's store or seed restore it in finally.
 */
package com.melbenia.degusta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.ErrorConexionActivity;
import com.melbenia.degusta.android.activity.ErrorMantenimientoActivity;
import com.melbenia.degusta.android.activity.ErrorRequestActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.InitLoadActivity;
import com.melbenia.degusta.android.activity.InitSplashActivity;
import com.melbenia.degusta.android.activity.ProxyCityActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.LongSupplier;

import apistub.ApiServer;

/** Jobs S3-S6 (links, errors, background refreshes, first-run intro) and the API rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartErrorsTest {
    /**
     * Paths in the form failNext takes them; count matches whole "METHOD path" strings, so callers
     * prefix "GET ".
     */
    private static final String CITIES = "api/v1/cities";
    private static final String USERS = "api/v1/1/users";

    private ApiServer server;

    /**
     * A server reference is taken for every test, before any screen is built.
     */
    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    @After
    public void serverAnswersAgain() {
        // failNext(path, 0, 0) clears a pending failure; doing it for the empty path, cities and
        // users keeps an unused failure from one test reaching the next.
        for (String path : new String[]{"", CITIES, USERS}) {
            server.failNext(path, 0, 0);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What an earlier start leaves behind: intro and login offer seen, the city picked in the picker. */
    static void returningUser(String city) {
        // Both flags are set before the picker is built, so a later launch goes past the intro and
        // the login offer.
        SessionCommonPref prefs = new SessionCommonPref(app());
        prefs.create_session_splash(true);
        prefs.create_session_login_dialog(true);
        Activity picker = Robolectric.buildActivity(CambiarCiudadActivity.class,
                new Intent(app(), CambiarCiudadActivity.class).putExtra("back", false)).setup().get();
        StartJobsTest.tapCity(picker, city);
        // getNextStartedActivity removes each queued intent, so this loop drains the app-wide
        // queue and later peeks see only what the next start asks for.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // that start's screens are gone
        }
    }

    /** The launcher start, followed to the screen it hands over to. */
    static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity init = Robolectric.buildActivity(InitLoadActivity.class, launcher).setup().get();
        // Fails the test if the launcher screen starts nothing within the wait, instead of
        // following a null.
        assertTrue(AppHarness.waitFor(() -> shadowOf(init).peekNextStartedActivity() != null));
        return AppHarness.follow(init).get();
    }

    /**
     * The feed may not exist until home has inflated it, so it is null-checked before its children
     * are counted.
     */
    static boolean filled(Activity home) {
        return StartJobsTest.feed(home) != null && StartJobsTest.feed(home).getChildCount() > 0;
    }

    /**
     * Returns only a HomeActivity2 whose feed already has rows, so callers can act on a loaded
     * home.
     */
    static Activity returningUserHome(String city) {
        returningUser(city);
        Activity home = launch();
        assertTrue(home instanceof HomeActivity2);
        assertTrue(AppHarness.waitFor(() -> filled(home)));
        return home;
    }

    /** Waits until the app starts a screen, then opens it. */
    static Activity next(Activity from) {
        // Waits on the application's queue rather than on from's, so a start made from any context
        // counts; follow(from) then builds it.
        assertTrue(AppHarness.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
        return AppHarness.follow(from).get();
    }

    static void login(String email, String session) {
        // The login answer comes from the server's own store for that email; a non-null session
        // replaces id_session so a test can present a session the server does not hold.
        JsonObject login = JsonParser.parseString(AppHarness.server().store().loginJson(email)).getAsJsonObject();
        if (session != null) {
            login.addProperty("id_session", session);
        }
        new SessionManager(app()).createLoginSession(login.toString());
    }

    static String restaurantName(Activity restaurant) {
        TextView name = restaurant.findViewById(R.id.tw_rest_name);
        // An absent name view gives "" so the contains checks used inside waits do not throw.
        return name == null ? "" : name.getText().toString();
    }

    /** How often the server got this request since the given point of its log. */
    static long count(ApiServer server, String request, int from) {
        List<String> sent = server.requests();
        // Counts exact matches after index from; for example, if the log held 10 entries before an
        // action and 3 of the entries after it are "GET api/v1/cities", the result is 3 whatever
        // came earlier.
        return sent.subList(from, sent.size()).stream().filter(request::equals).count();
    }

    static boolean cityShown(Activity picker, String name) {
        ViewGroup cities = picker.findViewById(R.id.ll_cities_holder);
        for (int i = 0; i < cities.getChildCount(); i++) {
            // Every child is taken as a TextView and compared ignoring case, so "david" matches
            // "David".
            if (((TextView) cities.getChildAt(i)).getText().toString().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** A button the user can read: filled in a colour unlike the window's, its text unlike its fill. */
    static void assertReadable(Activity screen, int id) {
        TextView button = screen.findViewById(id);
        // The window colour is read from a ColorDrawable background.
        int window = ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor();
        ColorStateList tint = ViewCompat.getBackgroundTintList(button);
        // A background tint list wins when set; otherwise the colour comes from the
        // GradientDrawable of the background's current state.
        ColorStateList fill = tint != null ? tint : ((GradientDrawable) button.getBackground().getCurrent()).getColor();
        // The fill is resolved for the button's present drawable state, falling back to its
        // default colour.
        int shown = fill.getColorForState(button.getDrawableState(), fill.getDefaultColor());
        assertNotEquals(button.getText() + " on the window", window, shown);
        assertNotEquals(button.getText() + " text on its fill", shown, button.getCurrentTextColor());
    }

    static FragmentManager fragments(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    // ---- S3 links ---------------------------------------------------------------------------

    @Test
    public void s3_appLinkOpensRestaurantOverHome() {
        returningUser("Ciudad de panamá");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("degusta://open/1/restaurant/101"));
        // it routes and finishes in onCreate, so (as on a device) it never starts
        Activity init = Robolectric.buildActivity(InitLoadActivity.class, link).create().get();
        assertTrue(init.isFinishing());
        // it started home and the proxy on top of it
        Intent proxyIntent = shadowOf(app()).getNextStartedActivity();
        Intent homeIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity2.class.getName(), homeIntent.getComponent().getClassName());
        // Home is built first so that the proxy opens above a live home, as the link starts them.
        Robolectric.buildActivity(HomeActivity2.class, homeIntent).setup();
        Activity proxy = Robolectric.buildActivity(ProxyCityActivity.class, proxyIntent).setup().get();
        Activity restaurant = next(proxy);
        assertTrue(restaurant instanceof RestaurantActivity);
        assertTrue(AppHarness.waitFor(() -> restaurantName(restaurant).contains("La Fonda del Mar")));
    }

    @Test
    public void s3_webLinkGoesThroughHomeAndProxyToRestaurantInItsCity() {
        returningUser("San josé");
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.tasting-guide.example/restaurante/panama/osteria-bella-vista_102.html"));
        // The web link is handed straight to home, which starts the proxy.
        Activity home = Robolectric.buildActivity(HomeActivity2.class, link).setup().get();
        Activity proxy = next(home);
        assertTrue(proxy instanceof ProxyCityActivity);
        Activity restaurant = next(proxy);
        assertTrue(restaurant instanceof RestaurantActivity);
        assertTrue(AppHarness.waitFor(() -> restaurantName(restaurant).contains("Osteria Bella Vista")));
        // The linked restaurant's city becomes the session city, id 1, even though this user had
        // picked San José.
        assertEquals(1, new SessionCiudad(app()).getCiudadInstance().getId());
    }

    // ---- S4 errors --------------------------------------------------------------------------

    @Test
    public void s4_serverErrorAndMaintenanceScreensRetryUntilTheCitiesShow() {
        int before = server.requests().size();
        // One 500 on the cities request sends the picker to ErrorRequestActivity.
        server.failNext(CITIES, 500, 1);
        Activity picker = Robolectric.buildActivity(CambiarCiudadActivity.class).setup().get();
        Activity error = next(picker);
        assertTrue(error instanceof ErrorRequestActivity);
        assertReadable(error, R.id.btn_reintentar);
        assertReadable(error, R.id.btn_salir);

        // the retry meets the server in maintenance
        server.failNext(CITIES, 503, 1);
        // The retry finishes the error screen and meets the queued 503, which leads to the
        // maintenance screen.
        AppHarness.tap(error.findViewById(R.id.btn_reintentar));
        assertTrue(error.isFinishing());
        Activity maintenance = next(error);
        assertTrue(maintenance instanceof ErrorMantenimientoActivity);

        // Only one failure was queued, so this retry succeeds and the picker can show its cities.
        AppHarness.tap(maintenance.findViewById(R.id.btn_reintentar));
        StartJobsTest.tapCity(picker, "David");
        // Three city requests since before: the 500, the 503 and the successful retry.
        assertEquals(3, count(server, "GET " + CITIES, before));
        // Picking David stores city id 4 in the session.
        assertEquals(4, new SessionCiudad(app()).getCiudadInstance().getId());
    }

    @Test
    public void s4_noConnectionOpensConnectionScreenAndRetryLoads() {
        // Status 0 on the empty path, queued 1000 times, is what this test treats as having no
        // connection.
        server.failNext("", 0, 1000);
        try {
            Activity picker = Robolectric.buildActivity(CambiarCiudadActivity.class).setup().get();
            Activity offline = next(picker);
            assertTrue(offline instanceof ErrorConexionActivity);
            // the connection comes back and the user retries
            server.failNext("", 0, 0);
            AppHarness.tap(offline.findViewById(R.id.btn_reintentar));
            // Retry finishes the offline screen; tapping a city then proves the picker loaded its
            // list.
            assertTrue(offline.isFinishing());
            StartJobsTest.tapCity(picker, "Ciudad de panamá");
        } finally {
            // Runs even when an assertion fails, so no other test inherits the lost connection.
            server.failNext("", 0, 0);
        }
    }

    @Test
    public void s4_cityNoLongerServedSendsUserToPickAnother() {
        returningUser("David");
        // City 4, David's id, is marked inactive in the server's store; finally makes it active
        // again for later tests.
        server.store().inactiveCities.add(4);
        try {
            Activity home = launch();
            // The app reports the withdrawn city in an AlertDialog, and its positive button leads
            // to the picker.
            assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Activity picker = next(home);
            assertTrue(picker instanceof CambiarCiudadActivity);
        } finally {
            server.store().inactiveCities.remove(4);
        }
    }

    @Test
    public void s4_emailNotValidatedOpensTheValidationDialog() {
        login("diego@example.com", null);
        // A single 412 on the user request is the case in which the app asks for the email to be
        // validated.
        server.failNext(USERS, 412, 1);
        Activity home = returningUserHome("Ciudad de panamá");
        assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_cambiar_email") != null));
        // The dialog is given the logged-in user's email as its email_user argument.
        assertEquals("diego@example.com",
                fragments(home).findFragmentByTag("dialog_cambiar_email").getArguments().getString("email_user"));
    }

    @Test
    public void s4_eachFailedRequestLeavesNoThreadBehind() {
        // Requests are counted by their full method and path, while failNext takes only the path.
        String ping = "POST api/v1/1/users/ping";
        returningUser("Ciudad de panamá");
        server.failNext("api/v1/1/users/ping", 404, 1);
        int before = server.requests().size();
        launch();
        assertTrue(AppHarness.waitFor(() -> count(server, ping, before) >= 1));
        // Threads are counted by the name "UIHandler"; one left behind by each failed request
        // would raise the count after the second start.
        LongSupplier uiThreads = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("UIHandler")).count();
        // The baseline is taken after the first failed ping, so it already includes whatever the
        // first start leaves running.
        long threads = uiThreads.getAsLong();
        // the next start's ping fails too
        server.failNext("api/v1/1/users/ping", 404, 1);
        int later = server.requests().size();
        launch();
        assertTrue(AppHarness.waitFor(() -> count(server, ping, later) >= 1));
        assertEquals(threads, uiThreads.getAsLong());
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    public void rule_sessionUnknownToServerEndsOnDevice() {
        // a session the server no longer has (403 on the user's own calls)
        login("ana@example.com", "ended-session");
        // The login comes first, so the returning user's start uses the session the server answers
        // with 403.
        returningUser("Ciudad de panamá");
        Activity home = launch();
        assertTrue(AppHarness.waitFor(() -> fragments(home).findFragmentByTag("dialog_main_login") != null));
        // After the 403 the device holds no login and offers it again.
        assertFalse(new SessionManager(app()).isLoggedIn());
    }

    @Test
    public void rule_rejectedTokenIsRenewedAndTheCallRepeated() {
        // One 401 on the cities request makes the app renew its token.
        server.failNext(CITIES, 401, 1);
        int before = server.requests().size();
        Activity picker = Robolectric.buildActivity(CambiarCiudadActivity.class).setup().get();
        StartJobsTest.tapCity(picker, "Ciudad de panamá");
        List<String> sent = server.requests().subList(before, server.requests().size());
        // indexOfSubList needs the three requests next to each other, so the repeated call must
        // directly follow the token request.
        assertTrue(Collections.indexOfSubList(sent,
                List.of("GET " + CITIES, "POST oauth/token", "GET " + CITIES)) >= 0);
    }

    @Test
    public void rule_offlineTheCachedAnswerShows() {
        returningUser("Ciudad de panamá");
        // later on (the picker's own two-minute copy has expired) the device loses its network
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Every network callback the app registered is told the active network is gone.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        int before = server.requests().size();
        Activity picker = Robolectric.buildActivity(CambiarCiudadActivity.class).setup().get();
        assertTrue(AppHarness.waitFor(() -> cityShown(picker, "David")));
        // The cities appear with no new cities request, so they came from the cached answer.
        assertEquals(0, count(server, "GET " + CITIES, before));
        assertTrue(AppHarness.waitFor(() -> fragments(picker).findFragmentByTag("dialog_offline") != null));
    }

    // ---- S5 background refreshes ----------------------------------------------------------------

    @Test
    public void s5_startRefreshesAndStoresServerData() {
        // The index is taken before the returning user's picker runs, so its cities request is
        // counted too.
        int before = server.requests().size();
        login("ana@example.com", null);
        SessionManager session = new SessionManager(app());
        SessionCommonPref prefs = new SessionCommonPref(app());
        // Favourites start empty, so a non-null value later can only come from the start's
        // refresh.
        assertNull(session.getFavorites());
        returningUserHome("Ciudad de panamá");

        // Waits until all five stored values exist, since the refreshes finish in no fixed order.
        assertTrue(AppHarness.waitFor(() -> prefs.get_points_system() != null
                && prefs.get_experiences_config() != null
                && new SessionManager(app()).getFavorites() != null
                && prefs.get_last_update_user() > 0
                && new SessionManager(app()).get_unlock_discounts_ts() > 0));
        assertTrue(new SessionManager(app()).getFavorites().is_saved(102));
        assertTrue(new SessionManager(app()).getFavorites().is_visited(101));
        // The stored unlock timestamp must equal the ping time the server's store holds under key
        // 11.
        assertEquals((long) server.store().pingTimes.get(11), new SessionManager(app()).get_unlock_discounts_ts());
        // At least two city requests: one from the picker in returningUser and one from the start.
        assertTrue(count(server, "GET " + CITIES, before) >= 2);
        assertTrue(count(server, "GET " + USERS, before) >= 1);
        assertTrue(count(server, "GET api/v1/1/experiences/config", before) >= 1);
        assertTrue(count(server, "GET api/v2.0/1/degusta/home_sections", before) >= 2);
    }

    @Test
    public void s5_aFailedPingDoesNotStopTheNextStartsPing() {
        String ping = "POST api/v1/1/users/ping";
        returningUser("Ciudad de panamá");
        // Only the first start's ping fails; the second is expected to be sent again.
        server.failNext("api/v1/1/users/ping", 404, 1);
        int before = server.requests().size();
        launch();
        assertTrue(AppHarness.waitFor(() -> count(server, ping, before) >= 1));
        // the user starts the app again later
        int later = server.requests().size();
        launch();
        assertTrue(AppHarness.waitFor(() -> count(server, ping, later) >= 1));
    }

    // ---- S6 first-run intro -------------------------------------------------------------------

    @Test
    public void s6_introShowsOnFirstStartOnlyAndComenzarGoesOn() {
        // On a fresh install the launcher hands over to home, which starts the intro.
        Activity home = launch();
        Activity intro = next(home);
        assertTrue(intro instanceof InitSplashActivity);
        TextView title = intro.findViewById(R.id.tw_splash_title);
        TextView desc = intro.findViewById(R.id.tw_splash_desc);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.iw_logo).getVisibility());
        assertEquals("Descubre los mejores restaurantes de tu ciudad", desc.getText().toString());
        // The next button moves to the second page, whose title is checked below.
        AppHarness.tap(intro.findViewById(R.id.btn_next));
        assertEquals("¿Donde ir?", title.getText().toString());
        // back does not skip it
        intro.onBackPressed();
        assertFalse(intro.isFinishing());

        StartJobsTest.passIntro(intro);
        assertTrue(intro.isFinishing());
        // Passing the intro records it as seen, and home then starts the picker.
        assertTrue(new SessionCommonPref(app()).isVisto());
        assertTrue(next(home) instanceof CambiarCiudadActivity);

        // the next start goes straight on
        Activity home2 = launch();
        assertTrue(next(home2) instanceof CambiarCiudadActivity);
    }

    @Test
    public void s3_appLinkWhoseIdIsNoNumberFallsBackToHome() {
        returningUser("Ciudad de panamá");
        // Each link carries a non-numeric id.
        for (String uri : new String[]{"degusta://open/1/restaurant/la-fonda/picture/7",
                "degusta://open/1/restaurant/la-fonda/menus", "degusta://open/1/user/ana"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            org.robolectric.android.controller.ActivityController<InitLoadActivity> init =
                    Robolectric.buildActivity(InitLoadActivity.class, link).create();
            // a link it routes finishes in onCreate; one it does not goes on with the plain start
            if (!init.get().isFinishing()) {
                init.start().postCreate(null).resume().visible();
            }
            assertTrue(uri, AppHarness.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
            // Exactly one screen is started, home, and nothing follows it.
            assertEquals(uri, HomeActivity2.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
            assertNull(uri, shadowOf(app()).getNextStartedActivity());
        }
    }

    @Test
    public void s5_expiredFeedSectionRefreshesQuietlyWhenTheServerFails() {
        // the server gives the popular restaurants section a one-second life
        JsonObject populares = null;
        // Finds the section with id 7 in the server's seed, the section whose life is shortened.
        for (com.google.gson.JsonElement s : server.store().seed.getAsJsonArray("home_sections")) {
            if (s.getAsJsonObject().get("id").getAsInt() == 7) populares = s.getAsJsonObject();
        }
        // The section now lives one second.
        populares.addProperty("expires_in", 1);
        try {
            returningUser("Ciudad de panamá");
            int start = server.requests().size();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity init = Robolectric.buildActivity(InitLoadActivity.class, launcher).setup().get();
            assertTrue(AppHarness.waitFor(() -> shadowOf(init).peekNextStartedActivity() != null));
            var homeScreen = AppHarness.follow(init);
            Activity home = homeScreen.get();
            // Waits for the filled feed and at least two restaurant requests from this start.
            assertTrue(AppHarness.waitFor(() -> filled(home) && count(server, "GET api/v1/1/restaurants", start) >= 2));
            // the user leaves the app; when the user comes back the section has expired and the server fails
            homeScreen.pause();
            // Waits 1.5 seconds of wall-clock time, past the section's one-second life, while home
            // is paused.
            long later = System.currentTimeMillis() + 1500;
            AppHarness.waitFor(() -> System.currentTimeMillis() > later);
            int before = server.requests().size();
            // 100 queued failures make every restaurant request during the resume fail.
            server.failNext("api/v1/1/restaurants", 500, 100);
            homeScreen.resume();
            assertTrue(AppHarness.waitFor(() -> count(server, "GET api/v1/1/restaurants", before) >= 1));
            long settled = System.currentTimeMillis() + 2000;
            AppHarness.waitFor(() -> System.currentTimeMillis() > settled);
            // No screen was started from the app or home, so the failed refresh showed no error
            // screen.
            assertNull(shadowOf(app()).peekNextStartedActivity());
            assertNull(shadowOf(home).peekNextStartedActivity());
        } finally {
            // The one-hour life and the restaurant requests' success are restored for later tests,
            // even after a failure.
            populares.addProperty("expires_in", 3600);
            server.failNext("api/v1/1/restaurants", 0, 0);
        }
    }
}
