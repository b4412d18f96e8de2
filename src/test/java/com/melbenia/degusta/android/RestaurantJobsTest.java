/*
 * Drives the app's restaurant page, and the screens it leads to, the way a user would, under
 * Robolectric: it opens activities, taps views, types text, then checks what the screens show and
 * what the shared API server recorded. setUp stores a city session built from the server's own
 * city data and snapshots the server's mutable store lists so that tearDown can put them back.
 * Helpers walk the shown view tree to read text, find list rows by their words, scroll lists, send
 * touches and follow started activities. Each screen a helper opens is recorded, so the watcher
 * can print it when a test fails. Most checks poll with AppHarness.waitFor because responses and
 * layout arrive later on the main looper.
 */
package com.melbenia.degusta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbenia.degusta.android.activity.AddRestaurantAddressActivity;
import com.melbenia.degusta.android.activity.AddRestaurantInfoActivity;
import com.melbenia.degusta.android.activity.AddRestaurantMapActivity;
import com.melbenia.degusta.android.activity.AddRestaurantNameActivity;
import com.melbenia.degusta.android.activity.BorradoresActivity;
import com.melbenia.degusta.android.activity.CalificarActivityConfirmada;
import com.melbenia.degusta.android.activity.CalificarActivityOne;
import com.melbenia.degusta.android.activity.CalificarActivityTwo;
import com.melbenia.degusta.android.activity.CloseRestaurantActivity;
import com.melbenia.degusta.android.activity.CommentActivity;
import com.melbenia.degusta.android.activity.FeedFotosActivity;
import com.melbenia.degusta.android.activity.GalleryChooseActivity;
import com.melbenia.degusta.android.activity.GuardadosActivity;
import com.melbenia.degusta.android.activity.InformarProblemaActivity;
import com.melbenia.degusta.android.activity.LikesPhotoDetailsActivity;
import com.melbenia.degusta.android.activity.MapRestaurantActivity;
import com.melbenia.degusta.android.activity.MasComentariosActivity;
import com.melbenia.degusta.android.activity.MenuRestaurantActivity;
import com.melbenia.degusta.android.activity.MenuRestaurantTourActivity;
import com.melbenia.degusta.android.activity.MyReviewsActivity;
import com.melbenia.degusta.android.activity.NotFoundRestaurantActivity;
import com.melbenia.degusta.android.activity.OtherProblemActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoActivity;
import com.melbenia.degusta.android.activity.PreviewPlatoActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.activity.SubirFotoActivity;
import com.melbenia.degusta.android.activity.SucursalesActivity;
import com.melbenia.degusta.android.activity.VerMasPlatosActivity;
import com.melbenia.degusta.android.activity.VisitadosActivity;
import com.melbenia.degusta.android.activity.VistosRecientementActivity;
import com.melbenia.degusta.android.activity.WrongInfoActivity;
import com.melbenia.degusta.android.activity.WrongMapActivity;
import com.melbenia.degusta.android.activity.ZoomGalleryActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.model.Paises;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import apistub.ApiServer;

/** Jobs R1–R12: the restaurant page and what it leads to, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantJobsTest {
    /**
     * Screens opened through seen() during the current test, in order. It is static because the
     * static helpers next() and seen() add to it, and the watcher empties it after every test,
     * passed or failed, so no screen carries over into the next test.
     */
    private static final List<Activity> opened = new ArrayList<>();

    /** On a failure, what the user saw. */
    @Rule
    public final TestWatcher seen = new TestWatcher() {
        // Prints the text of every recorded screen, the latest dialog if there is one, and the
        // last 40 requests. Math.max keeps subList in range: with 55 requests it prints indices 15
        // to 54, and with 12 it prints all 12.
        @Override
        protected void failed(Throwable e, Description d) {
            for (Activity a : opened) System.out.println("SCREEN " + a.getClass().getSimpleName() + ":\n" + screen(a));
            if (dialog() != null) System.out.println("DIALOG:\n" + screen(dialog().getWindow().getDecorView()));
            List<String> sent = AppHarness.server().requests();
            System.out.println("LAST REQUESTS " + sent.subList(Math.max(0, sent.size() - 40), sent.size()));
            // The list is static, so it is emptied here as well as in succeeded; otherwise a
            // failed test's screens would be printed again by a later failure.
            opened.clear();
        }

        @Override
        protected void succeeded(Description d) {
            opened.clear();
        }
    };

    /**
     * The server returned by the harness; tests seed its store directly and read back the requests
     * and bodies it received.
     */
    private ApiServer server;
    /**
     * Robolectric's application context, used for sessions, shared preferences and the intents
     * that open screens.
     */
    private Context app;

    /** Ciudad de Panamá chosen, stored the way the app's city data service stores it. */
    @Before
    public void setUp() {
        // screens get their own context, as on a device (the receivers above read it)
        System.setProperty("robolectric.createActivityContexts", "true");
        // frames come with the clock, one per vsync, as on a device (a screen that lays itself out
        // again on every frame would otherwise never let the looper go idle)
        ShadowChoreographer.setPaused(true);
        // Each keep() call below snapshots one collection before the test can change it; tearDown
        // then restores them in the same order.
        server = AppHarness.server();
        app = RuntimeEnvironment.getApplication();
        keep(server.store().comments);
        keep(server.store().pictures);
        keep(server.store().notifications);
        // users and restaurants are maps, so their values are copied into new lists. Restoring
        // writes back into the same JsonObjects the maps hold, so their fields come back, but
        // trimming only acts on the copied list.
        keep(new ArrayList<>(server.store().users.values()));
        keep(new ArrayList<>(server.store().restaurants.values()));
        // The city list is fetched through the app's private API client from the server, parsed by
        // Gson into Paises, and its global configuration is saved the way the app saves it.
        Paises paises = new Gson().fromJson(new ApiDegustaPrivate(app, 1, "test").get_cities().toString(), Paises.class);
        new SessionCommonPref(app).save_degusta_global_config(paises.getDegusta_global_config());
        // Searches every country's cities for id 1 and creates the city session with the city id,
        // the country id, the city's index in that country's array and the country. If no city has
        // id 1, no city session is created.
        for (Paises.Countries country : paises.getCountries()) {
            for (int i = 0; i < country.getCities().length; i++) {
                if (country.getCities()[i].getId() == 1) {
                    new SessionCiudad(app).createCiudadSession(1, country.getId(), i, country);
                }
            }
        }
    }

    /**
     * Clears the property set in setUp, then runs the restore actions that keep() registered, in
     * registration order.
     */
    @After
    public void tearDown() {
        System.clearProperty("robolectric.createActivityContexts");
        for (Runnable r : restore) r.run();
    }

    /**
     * One restore action per keep() call. JUnit builds a new instance for each test, so this list
     * starts empty every time, before setUp fills it.
     */
    private final List<Runnable> restore = new ArrayList<>();

    /** The stand-in's data as this test found it comes back afterwards (other test classes share it). */
    private void keep(List<JsonObject> objects) {
        // Remembers the current size n and a deep copy of each object. The restore action trims
        // the list back to n by removing from the end, then clears and refills each of the first n
        // objects in place. Objects the server still refers to therefore get their old fields
        // back. Example: 3 comments, and a test adds 2; the action removes indices 4 and 3, then
        // resets indices 0 to 2.
        int n = objects.size();
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject o : objects) copies.add(o.deepCopy());
        restore.add(() -> {
            while (objects.size() > n) objects.remove(objects.size() - 1);
            // Each surviving object is emptied and then given the snapshot's entries again, so
            // fields a test added are dropped and fields it changed get their old values.
            for (int i = 0; i < n; i++) {
                JsonObject o = objects.get(i);
                // The key set is copied before removing; removing while iterating the live key set
                // would throw ConcurrentModificationException.
                for (String k : new ArrayList<>(o.keySet())) o.remove(k);
                for (Map.Entry<String, com.google.gson.JsonElement> e : copies.get(i).entrySet()) o.add(e.getKey(), e.getValue());
            }
        });
    }

    // ---- the user's hands and eyes -------------------------------------------------------------

    private void loginAna() {
        // Creates the app's login session from the login JSON the store builds for this account;
        // in the assertions that follow, this user's id is 11.
        new SessionManager(app).createLoginSession(server.store().loginJson("ana@example.com"));
    }

    /**
     * Depth-first, parents before children. A null or hidden view stops its whole subtree, because
     * isShown is false when the view or any ancestor is not visible.
     */
    private static void views(View v, List<View> out) {
        if (v == null || !v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Keeps the TextViews among the shown views, which includes Buttons and EditTexts because they
     * extend TextView.
     */
    private static List<TextView> texts(View root) {
        List<View> all = new ArrayList<>();
        views(root, all);
        List<TextView> out = new ArrayList<>();
        for (View v : all) if (v instanceof TextView) out.add((TextView) v);
        return out;
    }

    /**
     * Joins each shown text with a newline, in tree order; shows() searches this string and the
     * failure watcher prints it.
     */
    private static String screen(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : texts(root)) sb.append(t.getText()).append('\n');
        return sb.toString();
    }

    private static String screen(Activity a) {
        return screen(a.getWindow().getDecorView());
    }

    /** The shown text view whose text starts with the given words. */
    private static TextView text(View root, String start) {
        // The first match in tree order wins, and the match is by prefix. Null when no shown text
        // view starts with the words.
        for (TextView t : texts(root)) if (t.getText().toString().startsWith(start)) return t;
        return null;
    }

    private static TextView text(Activity a, String start) {
        return text(a.getWindow().getDecorView(), start);
    }

    private static boolean shows(Activity a, String words) {
        return screen(a).contains(words);
    }

    /** A toolbar action (its own view in the app's menu). */
    private static View action(Activity a, int itemId) {
        // The toolbar's menu and its action views appear only after the screen builds its options
        // menu, so this waits for them. The wait's result is ignored; if the item never appears,
        // the return line throws a NullPointerException.
        AppHarness.waitFor(() -> {
            Toolbar bar = a.findViewById(R.id.toolbar_degusta);
            MenuItem item = bar == null ? null : bar.getMenu().findItem(itemId);
            return item != null && item.getActionView() != null;
        });
        // The action view is the menu item's own view, so tapping it runs the same click the
        // user's finger would.
        return ((Toolbar) a.findViewById(R.id.toolbar_degusta)).getMenu().findItem(itemId).getActionView();
    }

    /**
     * Peeking does not consume the recorded start. AppHarness.follow then yields the new screen,
     * which is recorded for the failure report.
     */
    private static Activity next(Activity from) {
        assertTrue(AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        // The result of follow is passed to seen, so a screen reached by tapping is printed on
        // failure like one opened directly.
        return seen(AppHarness.follow(from).get());
    }

    private static Activity seen(Activity a) {
        opened.add(a);
        return a;
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, as opening
     * it on a device would.
     */
    private <T extends Activity> Activity open(Class<T> type, Intent intent) {
        return seen(Robolectric.buildActivity(type, intent).setup().get());
    }

    /**
     * Unlike next(), this consumes the recorded start, so the following call sees the start after
     * it. It is used where only the intent is checked, such as dialing, sharing or navigation.
     */
    private static Intent nextIntent(Activity from) {
        assertTrue(AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the intent from the shadow's queue as it returns it.
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The latest dialog created in this run, which may already be dismissed; callers check
     * isShowing where that matters.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the last alert shown. */
    private static void answer(int which) {
        // The cast limits this to androidx AlertDialog; which is one of DialogInterface's BUTTON_
        // constants.
        AlertDialog alert = (AlertDialog) dialog();
        AppHarness.tap(alert.getButton(which));
    }

    private static DialogFragment fragment(Activity a, String tag) {
        // The fragment manager adds the dialog after a transaction runs on the looper, hence the
        // wait. If the tag never appears, the cast of null returns null.
        AppHarness.waitFor(() -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Only rows that are laid out are children of the view, so this lists what is on screen, not
     * every adapter item.
     */
    private static List<View> rows(RecyclerView list) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /**
     * Looks only at direct children, so each child is a whole row; the first matching row wins,
     * and null means none.
     */
    private static View row(ViewGroup list, Predicate<View> p) {
        for (int i = 0; i < list.getChildCount(); i++) if (p.test(list.getChildAt(i))) return list.getChildAt(i);
        return null;
    }

    /** Scrolls the list through its rows until one showing the given words is on screen (null if none does). */
    private static View scrollTo(ViewGroup list, String words) {
        // A one-element array, because the lambda below cannot assign a local variable.
        View[] found = new View[1];
        AppHarness.waitFor(() -> {
            // The item count comes from whichever adapter the list has. It is 0 while there is no
            // adapter, and then only the visible rows are checked.
            int n = list instanceof RecyclerView ? (((RecyclerView) list).getAdapter() == null ? 0 : ((RecyclerView) list).getAdapter().getItemCount())
                    : (((AbsListView) list).getAdapter() == null ? 0 : ((AbsListView) list).getAdapter().getCount());
            // Checks the laid-out rows, then scrolls one position further and checks again. With n
            // = 3 it checks, scrolls to 0, checks, scrolls to 1, checks, scrolls to 2 and checks a
            // last time, so the loop runs n + 1 times.
            for (int i = 0; i <= n && found[0] == null; i++) {
                found[0] = row(list, r -> text(r, words) != null);
                if (found[0] == null && i < n) {
                    if (list instanceof RecyclerView) ((RecyclerView) list).scrollToPosition(i);
                    else ((AbsListView) list).setSelection(i);
                    // the list lays the rows out on its next frame
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
            }
            // waitFor repeats the whole pass until it finds the row or gives up, so rows whose
            // data arrives late are still found.
            return found[0] != null;
        });
        return found[0];
    }

    /** A user's tap on a control of the row showing the given words (found once the list has settled). */
    private static void tapIn(ViewGroup list, String words, int control) {
        // The first wait lets loads and animations end before searching. The second lets the list
        // settle after scrolling, and the row is looked up again because scrolling may have
        // rebound the earlier view to another item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotNull(words, scrollTo(list, words));
        // the row as the settled list shows it, where the user's finger goes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Looked up again, not reused from scrollTo, because the settled layout may show the item
        // in a different child view.
        View row = row(list, r -> text(r, words) != null);
        assertNotNull(words, row);
        // A control of 0 taps the row itself, which is how a row's own click listener is reached.
        AppHarness.tap(control == 0 ? row : row.findViewById(control));
    }

    /** A user's finger on a view scrolled to mid-screen: the window hands the touch to whatever under it takes it. */
    private static void touch(Activity a, View at) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Asks for a rectangle that reaches half the window height above and below the view, which
        // brings the view near mid-screen. Example: decor height 1000 gives half 500, so the
        // rectangle spans from -500 to the view's height plus 500.
        int half = a.getWindow().getDecorView().getHeight() / 2;
        at.requestRectangleOnScreen(new Rect(0, -half, at.getWidth(), at.getHeight() + half), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] xy = new int[2];
        at.getLocationInWindow(xy);
        // The centre of the view in window coordinates, which is where the events land.
        float x = xy[0] + at.getWidth() / 2f, y = xy[1] + at.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN, then UP 50 ms later, both at the same point and sent through the activity, so the
        // window's normal dispatch decides which view handles the touch.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, without key events; text watchers still run, as they do for any
     * setText.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private long count(String pathPart) {
        // Counts request lines that contain the fragment, so a short fragment matches every path
        // that includes it.
        return server.requests().stream().filter(r -> r.contains(pathPart)).count();
    }

    private JsonObject lastReceived(String kind) {
        // The last body of this kind the server received, or null before any arrived.
        List<JsonObject> l = server.store().received(kind);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The restaurant page as the app's lists open it, once its data and reviews are in. */
    private Activity restaurant(int id) {
        // Opens the page with the same extra the app's lists use. The name text and the listener
        // on the rate button signal that the data came in and the page is wired.
        Intent open = new Intent(app, RestaurantActivity.class).putExtra("id_restaurant", id);
        Activity page = open(RestaurantActivity.class, open);
        // Both conditions are needed: the name can show before the page sets its click listeners.
        assertTrue(AppHarness.waitFor(() -> ((TextView) page.findViewById(R.id.tw_rest_name)).getText().length() > 0
                && page.findViewById(R.id.btn_comentar_header).hasOnClickListeners()));
        return page;
    }

    // ---- R jobs ------------------------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void r1_viewRestaurantWithItsBlocks() throws Exception {
        // Restaurant 101. The two block texts waited for below arrive after the main data, so the
        // rest of the screen is read only once they show.
        Activity page = restaurant(101);
        assertTrue(AppHarness.waitFor(() -> shows(page, "Personal con mascarilla") && shows(page, "Para una cita especial")));
        String s = screen(page);
        assertTrue(s, s.contains("La Fonda del Mar"));
        assertTrue(s, s.contains("Calle 3 y Avenida A - Casco Viejo"));
        assertTrue(s, s.contains("Ceviche de corvina"));
        assertTrue(s, s.contains("El ceviche es espectacular"));
        assertTrue(s, s.contains("Visa, Mastercard, Efectivo"));
        RecyclerView photos = page.findViewById(R.id.listPictureEndless);
        // The photo strip fills later from its own request, so the test waits for at least two
        // adapter items.
        assertTrue(AppHarness.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() >= 2));

        // the price under the title: a tap on it says what it means
        AppHarness.screenshot(page, "R1-restaurant-page");
        // Before the tap, only the price shows; the explanation appears only after the tap on its
        // holder.
        assertEquals("$28", ((TextView) page.findViewById(R.id.tw_prom_price)).getText().toString());
        assertFalse(shows(page, "Precio promedio por persona"));
        AppHarness.tap(page.findViewById(R.id.title_price_holder));
        assertTrue(AppHarness.waitFor(() -> shows(page, "Precio promedio por persona")));
    }

    @Test
    public void r1_unknownRestaurantShowsNotFound() {
        // Id 999 has no restaurant in the store. The page starts the not-found screen and finishes
        // itself.
        Intent open = new Intent(app, RestaurantActivity.class).putExtra("id_restaurant", 999);
        Activity page = open(RestaurantActivity.class, open);
        Activity next = next(page);
        assertTrue(next instanceof NotFoundRestaurantActivity);
        assertTrue(page.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void r2_directionsAndBranches() throws Exception {
        // the Costa del Este branch takes reservations online
        server.store().restaurants.get(109).getAsJsonObject("reservations").addProperty("online", 1);
        // The change to restaurant 109 is undone in tearDown, because keep() snapshotted the
        // restaurants' objects.
        Activity page = restaurant(104);
        // the page's map opens the map screen, which hands the way there to the maps app
        assertFalse(page.findViewById(R.id.tw_error_map).isShown());
        AppHarness.tap(page.findViewById(R.id.map_holder));
        Activity map = next(page);
        assertTrue(map instanceof MapRestaurantActivity);
        assertTrue(shows(map, "Pizzería Napoli Obarrio"));
        AppHarness.tap(map.findViewById(R.id.tw_google_maps));
        Intent nav = nextIntent(map);
        // The navigation URI carries the restaurant's coordinates, and the intent is sent straight
        // to the maps app's package.
        assertEquals("google.navigation:q=8.9856,-79.5201", nav.getDataString());
        assertEquals("com.google.android.apps.maps", nav.getPackage());

        AppHarness.tap(page.findViewById(R.id.btn_sucursales));
        Activity branches = next(page);
        assertTrue(branches instanceof SucursalesActivity);
        assertTrue(AppHarness.waitFor(() -> shows(branches, "Pizzería Napoli Costa del Este")));
        ViewGroup list = branches.findViewById(R.id.lw_sucursales);
        View costa = row(list, r -> text(r, "Pizzería Napoli Costa del Este") != null);
        AppHarness.screenshot(branches, "R2-branches");
        // A tap on the branch row opens that branch's restaurant page with its own id, 109.
        AppHarness.tap(costa);
        Intent other = nextIntent(branches);
        assertEquals(109, other.getIntExtra("id_restaurant", 0));
        // a branch that takes reservations: its call icon (a picture the user sees) starts one there
        ImageView call = costa.findViewById(R.id.iw_btn_call);
        // A non-null drawable means the call icon is actually drawn, which it is for a branch that
        // takes reservations online.
        assertNotNull(call.getDrawable());
        AppHarness.tap(call);
        Intent reserve = nextIntent(branches);
        // The reservation screen is checked by class name; the intent also names the branch and
        // the origin it was opened from.
        assertTrue(reserve.getComponent().getClassName(), reserve.getComponent().getClassName().contains(".ReservaOneActivity"));
        assertEquals(109, reserve.getIntExtra("id_restaurant", 0));
        assertEquals("sucursales", reserve.getStringExtra("origen_open"));
    }

    @Test
    public void r3_menuDishesAndTourMenu() {
        // Logged in, because liking and recommending dishes below need a session.
        loginAna();
        Activity page = restaurant(102);
        AppHarness.tap(page.findViewById(R.id.btn_ver_menu));
        Activity menu = next(page);
        assertTrue(menu instanceof MenuRestaurantActivity);
        assertTrue(AppHarness.waitFor(() -> shows(menu, "Risotto ai funghi")));
        // The regular menu lacks the tour dish; only the tour menu screen, reached from the
        // banner, shows it.
        assertFalse(shows(menu, "Tiramisú"));

        // The tour banner shows only once the page has its tour data.
        assertTrue(AppHarness.waitFor(() -> page.findViewById(R.id.banner_restaurant_tour).isShown()));
        AppHarness.tap(page.findViewById(R.id.btn_rest_tour_menu));
        Activity tour = next(page);
        assertTrue(tour instanceof MenuRestaurantTourActivity);
        assertTrue(AppHarness.waitFor(() -> shows(tour, "Tiramisú")));

        // like a dish, recommend another one
        ViewGroup dishes = page.findViewById(R.id.listview_plato_recomendado);
        assertTrue(AppHarness.waitFor(() -> text(dishes, "Tagliatelle al ragú") != null));
        // Liking the first dish row sends one request for dish 703, which is the first dish
        // listed.
        AppHarness.tap(dishes.getChildAt(0).findViewById(R.id.btn_like_dish));
        assertTrue(AppHarness.waitFor(() -> count("dishes/703") == 1));
        EditText name = page.findViewById(R.id.edittext_name_dish);
        name.setText("Risotto ai funghi");
        AppHarness.tap(page.findViewById(R.id.btn_send_dish));
        // Sending a name adds a recommended dish to restaurant 102's store entry, taking its dish
        // count to 2.
        assertTrue(AppHarness.waitFor(() -> server.store().restaurants.get(102).getAsJsonArray("dishes").size() == 2));

        // all the dishes of a restaurant with many
        JsonArray many = server.store().restaurants.get(107).getAsJsonArray("dishes");
        // Ids come from the array's current size: with one dish already stored, the three new ones
        // get 791, 792 and 793, which gives the 4 dishes the full list must show.
        for (String d : new String[]{"Croquetas", "Pulpo a la gallega", "Tortilla española"}) {
            many.add(JsonParser.parseString("{\"id\":" + (790 + many.size()) + ",\"name\":\"" + d + "\",\"likes\":2}"));
        }
        Activity tapas = restaurant(107);
        View more = tapas.findViewById(R.id.btn_ver_mas_platos);
        assertTrue(AppHarness.waitFor(() -> more.isShown() && more.hasOnClickListeners()));
        AppHarness.tap(more);
        Activity all = next(tapas);
        assertTrue(all instanceof VerMasPlatosActivity);
        AbsListView allDishes = all.findViewById(R.id.listview_plato_recomendado);
        // The full list waits for the original dish to show and for exactly 4 adapter items.
        assertTrue(AppHarness.waitFor(() -> shows(all, "Paella valenciana") && allDishes.getAdapter().getCount() == 4));
    }

    @Test
    public void r4_photosLikeSeeLikesReportShareDeleteZoom() {
        loginAna();
        // Picture 1099 belongs to the logged-in user, id 11, so its options include deleting it;
        // no one has liked it yet.
        JsonObject mine = JsonParser.parseString("{\"id\":1099,\"id_restaurant\":103,\"id_user\":11,\"title\":\"Nigiri de salmón\","
                + "\"file\":\"p1099\",\"date\":\"2025-04-01\",\"id_menu_item\":0,\"likes\":{\"buenaFoto\":[],\"meGusta\":[],\"seVeDelicioso\":[]}}").getAsJsonObject();
        server.store().pictures.add(mine);
        Activity page = restaurant(103);
        AppHarness.tap(page.findViewById(R.id.btn_mas_fotos));
        Activity feed = next(page);
        assertTrue(feed instanceof FeedFotosActivity);
        RecyclerView list = feed.findViewById(R.id.listEndless);
        assertTrue(AppHarness.waitFor(() -> text(list, "Nigiri de salmón") != null));
        // "Roll de atún" is picture 1003. The like adds id 11 to its meGusta array in the store.
        tapIn(list, "Roll de atún", R.id.btn_megusta);
        assertTrue(AppHarness.waitFor(() -> server.store().pictures.stream().anyMatch(p -> p.get("id").getAsInt() == 1003
                && p.getAsJsonObject("likes").getAsJsonArray("meGusta").toString().contains("11"))));
        // The row is found again because the counter is redrawn after the like.
        assertTrue(AppHarness.waitFor(() -> text(scrollTo(list, "Roll de atún"), "1 Me gusta") != null));
        // A tap on the like counter opens the list of users who liked the photo.
        tapIn(list, "Roll de atún", R.id.tw_count_megusta);
        Activity who = next(feed);
        assertTrue(who instanceof LikesPhotoDetailsActivity);
        assertTrue(AppHarness.waitFor(() -> shows(who, "Ana P.")));

        // The options dialog is opened anew for each action, because each action closes it.
        tapIn(list, "Roll de atún", R.id.btn_options);
        DialogFragment options = fragment(feed, "dialog_options_feed_pictures");
        AppHarness.tap(options.getDialog().findViewById(R.id.btn_inapropiada));
        DialogFragment report = fragment(feed, "dialog_inapropiada");
        ((EditText) report.getDialog().findViewById(R.id.et_picture_report)).setText("No es de este restaurante");
        AppHarness.tap(report.getDialog().findViewById(R.id.btn_enviar));
        // The report carries the reported picture's id, 1003.
        assertTrue(AppHarness.waitFor(() -> lastReceived("picture_complaint") != null
                && lastReceived("picture_complaint").get("id_picture").getAsInt() == 1003));
        tapIn(list, "Roll de atún", R.id.btn_options);
        AppHarness.tap(fragment(feed, "dialog_options_feed_pictures").getDialog().findViewById(R.id.btn_compartir));
        Intent share = nextIntent(feed);
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing starts a chooser; the wrapped intent's text ends with the picture's path.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("fotos/1003"));

        // Deleting asks for confirmation. After it, the store marks picture 1099 deleted and the
        // feed drops to one item, header and footer not counted.
        tapIn(list, "Nigiri de salmón", R.id.btn_options);
        DialogFragment own = fragment(feed, "dialog_options_feed_pictures");
        AppHarness.tap(own.getDialog().findViewById(R.id.btn_borrar));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Both checks are needed: the store mark shows the request went out, and the item count
        // shows the feed redrew.
        assertTrue(AppHarness.waitFor(() -> mine.has("deleted") && items(list) == 1));

        ViewPager header = page.findViewById(R.id.flexible_viewpager);
        assertTrue(AppHarness.waitFor(() -> header.getChildCount() > 0));
        // The first page of the header pager opens the zoom gallery.
        AppHarness.tap(header.getChildAt(0));
        Activity zoom = next(page);
        assertTrue(zoom instanceof ZoomGalleryActivity);
    }

    @Test
    public void r4_zoomedPhotoLikedWithNoCityInTheSessionDoesNotCrash() {
        loginAna();
        Activity page = restaurant(103);
        ViewPager header = page.findViewById(R.id.flexible_viewpager);
        assertTrue(AppHarness.waitFor(() -> header.getChildCount() > 0));
        AppHarness.tap(header.getChildAt(0));
        Activity zoom = next(page);
        ViewPager photos = zoom.findViewById(R.id.pictures_viewpager);
        // swiped on to the diners' photos, the ones that can be liked
        while (!zoom.findViewById(R.id.btn_buenafoto).isShown()) {
            // Pages forward until the like button shows, and idles so that each page change is
            // laid out.
            photos.setCurrentItem(photos.getCurrentItem() + 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the city session is cleared as the app's environment reset clears it
        new SessionCiudad(app).logoutCiudad();
        // The result of this first call is ignored; the assertion after the tap expects an empty
        // list.
        AppHarness.crashes();
        AppHarness.tap(zoom.findViewById(R.id.btn_buenafoto));
        assertTrue(AppHarness.waitFor(() -> server.store().pictures.stream().anyMatch(p -> p.get("id").getAsInt() == 1003
                && p.getAsJsonObject("likes").getAsJsonArray("buenaFoto").toString().contains("11"))));
        // The like is recorded in the store, and no crash was captured, even though the city
        // session is gone.
        assertEquals(List.of(), AppHarness.crashes());
    }

    @Test
    public void r5_uploadDishPhotoFromGallery() throws Exception {
        loginAna();
        // The permissions are granted up front, so the camera and gallery screens never ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // a picture in the device's camera folder, which its media store lists
        File jpg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ceviche.jpg");
        // A 300 by 300 image filled with one colour and saved as JPEG, large enough that the
        // uploaded body exceeds 100 bytes.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(230, 120, 40));
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // New pictures are appended, so the one sent will sit at index before.
        int before = server.store().pictures.size();

        Activity page = restaurant(101);
        AppHarness.tap(page.findViewById(R.id.btn_subir_foto_header));
        Activity camera = next(page);
        assertTrue(camera instanceof SubirFotoActivity);
        AppHarness.tap(camera.findViewById(R.id.button_gallery));
        Activity gallery = next(camera);
        assertTrue(gallery instanceof GalleryChooseActivity);
        AbsListView grid = gallery.findViewById(R.id.gridviewgallery);
        // The grid lists only the one file written above.
        assertTrue(AppHarness.waitFor(() -> grid.getChildCount() == 1));
        // performItemClick runs the grid's item listener, as a tap on the cell would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppHarness.tap(action(gallery, R.id.btn_menu_ok));
        Activity preview = next(gallery);
        assertTrue(preview instanceof PreviewPlatoActivity);
        // The preview screen asks for the restaurant's menus, which are the source of the
        // suggestions.
        assertTrue(AppHarness.waitFor(() -> count("menus") >= 1));
        ViewGroup suggestions = preview.findViewById(R.id.ll_suggest_plato);
        // while the user types, the on-screen keyboard covers the lower part of the display (the screen reads its
        // visible part to keep the suggestions up); choosing a suggestion puts the keyboard away
        AppHarness.keyboard(true);
        try {
            // the user types again if the menu had not arrived yet when the first letters were typed
            assertTrue(AppHarness.waitFor(() -> {
                // Typing happens again only while no suggestion shows, covering the case where the
                // first letters came before the menu.
                if (suggestions.getChildCount() == 0) {
                    type(preview, R.id.plato_edittext, "cevi");
                }
                return suggestions.getChildCount() == 1;
            }));
            // Choosing the single suggestion links the photo to that menu item.
            AppHarness.tap(suggestions.getChildAt(0));
        } finally {
            AppHarness.keyboard(false);
        }
        AppHarness.tap(action(preview, R.id.btn_menu_enviar));
        assertTrue(AppHarness.waitFor(() -> server.store().pictures.size() == before + 1));
        // The new picture is read from the index recorded before sending.
        JsonObject sent = server.store().pictures.get(before);
        assertEquals(101, sent.get("id_restaurant").getAsInt());
        assertEquals(11, sent.get("id_user").getAsInt());
        // 6011 is the menu item the chosen suggestion carries, so the upload keeps the link.
        assertEquals(6011, sent.get("id_menu_item").getAsInt());
        // More than 100 bytes shows that the image file itself was sent, not an empty body.
        assertTrue(sent.get("bytes").getAsInt() > 100);
        AppHarness.tap(page.findViewById(R.id.btn_mas_fotos));
        Activity feed = next(page);
        String title = sent.get("title").getAsString();
        assertTrue(title, title.contains("Ceviche de corvina"));
        assertTrue(AppHarness.waitFor(() -> shows(feed, title)));
    }

    @Test
    public void r6_readAllReviewsAndLikeOne() {
        loginAna();
        Activity page = restaurant(101);
        // the author of a review opens the author's profile
        assertTrue(AppHarness.waitFor(() -> text(page, "Bruno D.") != null));
        // touch() is used instead of tap so the window decides which view under the name takes the
        // click; the author's profile opens with local user id 12.
        touch(page, text(page, "Bruno D."));
        Intent author = nextIntent(page);
        assertEquals(PerfilAjenoActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(12, author.getIntExtra("id_user_local", 0));
        AppHarness.tap(page.findViewById(R.id.tw_more_comments));
        Activity all = next(page);
        assertTrue(all instanceof MasComentariosActivity);
        RecyclerView list = all.findViewById(R.id.listview_comentarios);
        // The review "Muy buen pargo" is comment 902; liking it adds id 11 to its meGusta array.
        tapIn(list, "Muy buen pargo", R.id.btn_megusta);
        JsonObject review = server.store().comments.stream().filter(c -> c.get("id").getAsInt() == 902).findFirst().get();
        assertTrue(AppHarness.waitFor(() -> review.getAsJsonObject("likes").getAsJsonArray("meGusta").toString().contains("11")));
        // A control of 0 taps the row itself, which opens the single-review screen.
        tapIn(list, "Muy buen pargo", 0);
        Activity one = next(all);
        assertTrue(one instanceof CommentActivity);
        assertTrue(AppHarness.waitFor(() -> shows(one, "Muy buen pargo") && shows(one, "Bruno D.")));
        touch(one, text(one, "Bruno D."));
        Activity profile = next(one);
        assertTrue(profile instanceof PerfilAjenoActivity);
        assertTrue(AppHarness.waitFor(() -> ((TextView) profile.findViewById(R.id.tw_perfil_displayname)).getText().toString().startsWith("Bruno")));
    }

    /** Stars, text and price of a review as a user gives them, up to the send button. */
    private Activity rateUpToText(Activity page) {
        // Taps the rate button, gives 5, 4 and 4 stars for food, service and ambience, and moves
        // to the second step, where the caller writes the text and price.
        AppHarness.tap(page.findViewById(R.id.btn_comentar_header));
        Activity one = next(page);
        assertTrue(one instanceof CalificarActivityOne);
        ((RatingBar) one.findViewById(R.id.rb_comida)).setRating(5);
        ((RatingBar) one.findViewById(R.id.rb_servicio)).setRating(4);
        ((RatingBar) one.findViewById(R.id.rb_ambiente)).setRating(4);
        // The second step opens only once all three ratings are set.
        AppHarness.tap(one.findViewById(R.id.btn_down_next));
        Activity two = next(one);
        assertTrue(two instanceof CalificarActivityTwo);
        return two;
    }

    @Test
    public void r7_rateRestaurantWithDraftResumed() {
        loginAna();
        Activity page = restaurant(106);
        Activity two = rateUpToText(page);
        String review = "Un café de especialidad muy bien tostado, con postres caseros y un ambiente tranquilo para trabajar toda la tarde sin prisa.";
        // The text and the price of 12 are written before leaving with back, which saves the
        // review as a draft.
        type(two, R.id.et_comentario, review);
        type(two, R.id.et_price, "12");
        two.onBackPressed();

        Activity drafts = open(BorradoresActivity.class, new Intent(app, BorradoresActivity.class));
        assertTrue(AppHarness.waitFor(() -> shows(drafts, "Café Tostado")));
        // Editing the draft reopens the first step; the stars are given again, and the text comes
        // back on the second step.
        AppHarness.tap(drafts.findViewById(R.id.btn_edit));
        Activity again = next(drafts);
        assertTrue(again instanceof CalificarActivityOne);
        ((RatingBar) again.findViewById(R.id.rb_comida)).setRating(5);
        ((RatingBar) again.findViewById(R.id.rb_servicio)).setRating(4);
        ((RatingBar) again.findViewById(R.id.rb_ambiente)).setRating(4);
        AppHarness.tap(again.findViewById(R.id.btn_down_next));
        Activity two2 = next(again);
        // The saved draft refills the review text exactly.
        assertEquals(review, ((EditText) two2.findViewById(R.id.et_comentario)).getText().toString());
        AppHarness.tap(action(two2, R.id.btn_menu_calificar));
        Activity done = next(two2);
        assertTrue(done instanceof CalificarActivityConfirmada);
        // The new review is the last comment in the store; it carries restaurant 106 and price 12.
        JsonObject saved = server.store().comments.get(server.store().comments.size() - 1);
        assertEquals(106, saved.get("id_restaurant").getAsInt());
        assertEquals(12, saved.get("price").getAsInt());
        // An empty draft map means sending the review removed its draft.
        assertTrue(new SessionCommonPref(app).getHasMapComments().isEmpty());

        // The restaurant page, still open underneath, shows the new review, and so does the user's
        // own reviews list.
        assertTrue(AppHarness.waitFor(() -> shows(page, "Un café de especialidad")));
        Activity mine = open(MyReviewsActivity.class, new Intent(app, MyReviewsActivity.class));
        assertTrue(AppHarness.waitFor(() -> shows(mine, "Un café de especialidad")));
    }

    @Test
    public void r7_draftDeleted() {
        loginAna();
        // Only the text is written before back, which is still enough to keep a draft.
        Activity two = rateUpToText(restaurant(108));
        type(two, R.id.et_comentario, "Ensaladas frescas");
        two.onBackPressed();
        Activity drafts = open(BorradoresActivity.class, new Intent(app, BorradoresActivity.class));
        assertTrue(AppHarness.waitFor(() -> shows(drafts, "Verde Vivo")));
        // Cancel asks for confirmation; after it, the row disappears and no draft remains.
        AppHarness.tap(drafts.findViewById(R.id.btn_cancel));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> !shows(drafts, "Verde Vivo")));
        assertTrue(new SessionCommonPref(app).getHasMapComments().isEmpty());
    }

    @Test
    public void r7_pendingReviewAsksTheAuthorToValidateTheEmail() {
        // Diego has not validated his e-mail: his review of Verde Vivo waits for it
        server.store().comments.add(JsonParser.parseString("{\"id\":1950,\"id_restaurant\":108,\"id_user\":14,\"food\":4,\"service\":4,\"decor\":4,"
                + "\"price\":12,\"review\":\"Bowls frescos y bien servidos, volveré por el de quinoa\",\"date\":\"2025-05-20\",\"status\":\"pending\","
                + "\"likes\":{\"meGusta\":[],\"muyUtil\":[]},\"owner_response\":\"\"}").getAsJsonObject());
        // User 14 is the pending review's author, logged in so the page can tell that the review
        // is theirs.
        new SessionManager(app).createLoginSession(server.store().loginJson("diego@example.com"));
        Activity page = restaurant(108);
        View banner = page.findViewById(R.id.validar_correo_banner);
        // The pending review shows together with the banner asking to validate the e-mail.
        assertTrue(AppHarness.waitFor(() -> banner.isShown() && shows(page, "Bowls frescos y bien servidos")));
        AppHarness.tap(banner);
        DialogFragment validate = fragment(page, "dialog_cambiar_email");
        assertNotNull(validate);
        // The dialog receives the logged-in user's e-mail as an argument.
        assertEquals("diego@example.com", validate.getArguments().getString("email_user"));
    }

    @Test
    public void r8_reportWrongData() {
        Activity page = restaurant(105);
        // Reports are counted from this point, so this test's reports sit at before, before + 1
        // and so on.
        int before = server.store().received("report_problem").size();

        AppHarness.tap(page.findViewById(R.id.btn_informar_problema));
        Activity menu = next(page);
        assertTrue(menu instanceof InformarProblemaActivity);
        AppHarness.tap(menu.findViewById(R.id.btn_wrong_info));
        Activity info = next(menu);
        assertTrue(info instanceof WrongInfoActivity);
        // The wrong-info form starts filled with the restaurant's current name.
        assertEquals("El Fogón Criollo", ((EditText) info.findViewById(R.id.et_name_rest)).getText().toString());
        type(info, R.id.et_horario, "Abren también los lunes");
        AppHarness.tap(action(info, R.id.btn_menu_enviar));
        assertTrue(AppHarness.waitFor(() -> server.store().received("report_problem").size() == before + 1));
        // A data report carries case "data" and the edited hours field.
        assertEquals("data", lastReceived("report_problem").get("case_problem").getAsString());
        assertEquals("Abren también los lunes", lastReceived("report_problem").get("hours").getAsString());
        assertTrue(AppHarness.waitFor(menu::isFinishing));

        // Each kind goes through a fresh problem menu, because sending a report finishes the menu.
        for (int kind : new int[]{R.id.btn_close_restaurant, R.id.btn_other_problem, R.id.btn_wrong_map}) {
            AppHarness.tap(page.findViewById(R.id.btn_informar_problema));
            Activity m = next(page);
            AppHarness.tap(m.findViewById(kind));
            Activity form = next(m);
            // Close and other-problem reports need text; the map report needs only the moved pin.
            if (form instanceof CloseRestaurantActivity) type(form, R.id.et_comentario, "Cerró en marzo");
            if (form instanceof OtherProblemActivity) type(form, R.id.et_comentario, "El menú en línea está desactualizado");
            // the user moves the map 200 px down: the pin now sits a little north of the stored place
            if (form instanceof WrongMapActivity) AppHarness.drag(form.findViewById(R.id.mapa_holder), 0, 200);
            // Counting before each send confirms that exactly one report arrives per form.
            int n = server.store().received("report_problem").size();
            AppHarness.tap(form.findViewById(R.id.btn_enviar));
            assertTrue(AppHarness.waitFor(() -> server.store().received("report_problem").size() == n + 1));
        }
        List<JsonObject> sent = server.store().received("report_problem");
        // Reports arrive in loop order: delete at before + 1, other_problem at before + 2 and map
        // at before + 3.
        assertEquals("delete", sent.get(before + 1).get("case_problem").getAsString());
        assertEquals("Cerró en marzo", sent.get(before + 1).get("report").getAsString());
        assertEquals("other_problem", sent.get(before + 2).get("case_problem").getAsString());
        assertEquals("map", sent.get(before + 3).get("case_problem").getAsString());
        // Dragging the map 200 px down moves the pin north: latitude must pass 8.9995 + 0.001,
        // that is 9.0005.
        assertTrue(sent.get(before + 3).get("lat").getAsDouble() > 8.9995 + 0.001);
        // The drag is purely vertical, so the longitude stays the stored -79.5011.
        assertEquals(-79.5011, sent.get(before + 3).get("lon").getAsDouble(), 1e-9);
    }

    @Test
    public void r9_saveAndVisitThenTheLists() {
        loginAna();
        JsonObject ana = server.store().userByEmail("ana@example.com");
        Activity page = restaurant(107);
        // Save is a toolbar action and visit is a header button; both reach the server for
        // restaurant 107.
        AppHarness.tap(action(page, R.id.btn_menu_save_rest));
        AppHarness.tap(page.findViewById(R.id.btn_visitar_header));
        // Both lists of the user's store entry must hold 107 before the screens that read them are
        // opened.
        assertTrue(AppHarness.waitFor(() -> ana.getAsJsonArray("saved").toString().contains("107")
                && ana.getAsJsonArray("visited").toString().contains("107")));
        // The save action's activated state marks the restaurant as saved.
        assertTrue(action(page, R.id.btn_menu_save_rest).isActivated());

        Activity saved = open(GuardadosActivity.class, new Intent(app, GuardadosActivity.class));
        // Each list is scrolled until restaurant 107's row shows, so its position in the list does
        // not matter.
        assertNotNull(scrollTo((AbsListView) saved.findViewById(R.id.listGuardados), "Taberna Andaluza"));
        Activity visited = open(VisitadosActivity.class, new Intent(app, VisitadosActivity.class));
        assertNotNull(scrollTo((AbsListView) visited.findViewById(R.id.listVisitados), "Taberna Andaluza"));
        Activity recent = open(VistosRecientementActivity.class, new Intent(app, VistosRecientementActivity.class));
        assertNotNull(scrollTo((AbsListView) recent.findViewById(R.id.listVistos), "Taberna Andaluza"));
    }

    @Test
    public void r10_reportReviewBlockAuthorReportUser() {
        loginAna();
        JsonObject ana = server.store().userByEmail("ana@example.com");
        Activity page = restaurant(101);
        ViewGroup reviews = page.findViewById(R.id.holder_comments);
        // The review rows are direct children of the holder; the row holding "Muy buen pargo"
        // belongs to review 902.
        View bruno = row(reviews, r -> text(r, "Muy buen pargo") != null);
        AppHarness.tap(bruno.findViewById(R.id.btn_options_comment));
        DialogFragment options = fragment(page, "dialog_options_comments");
        AppHarness.tap(options.getDialog().findViewById(R.id.btn_report));
        // The report dialog's only input is found as the first EditText shown in its window.
        firstEdit(dialog()).setText("Lenguaje ofensivo");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> lastReceived("complaint") != null && "comment".equals(lastReceived("complaint").get("report_type").getAsString())
                && lastReceived("complaint").get("id_comment").getAsInt() == 902));
        assertEquals("Lenguaje ofensivo", lastReceived("complaint").get("complain").getAsString());

        // The same options dialog is used again for blocking. The store records the author's id
        // 5012, which differs from the local profile id 12.
        AppHarness.tap(options.getDialog().findViewById(R.id.btn_block));
        // After blocking, the page hides the author's review.
        assertTrue(AppHarness.waitFor(() -> ana.has("blocked") && ana.getAsJsonArray("blocked").toString().contains("5012")));
        assertTrue(AppHarness.waitFor(() -> !shows(page, "Muy buen pargo")));

        // The profile is opened by the local id 12, as the author links do.
        Intent profile = new Intent(app, PerfilAjenoActivity.class).putExtra("id_user_local", 12);
        Activity bruno2 = open(PerfilAjenoActivity.class, profile);
        assertTrue(AppHarness.waitFor(() -> shows(bruno2, "Bruno")));
        // the toolbar's options item, then the popup's "report" row
        AppHarness.waitFor(() -> ((Toolbar) bruno2.findViewById(R.id.toolbar_degusta)).getMenu().findItem(R.id.btn_dots) != null);
        // The dots item is selected through the activity. A PopupMenu is then built from the same
        // menu resource, and its report item is passed to the activity's own listener.
        bruno2.onOptionsItemSelected(((Toolbar) bruno2.findViewById(R.id.toolbar_degusta)).getMenu().findItem(R.id.btn_dots));
        PopupMenu rows = new PopupMenu(bruno2, bruno2.findViewById(R.id.toolbar_degusta));
        rows.inflate(R.menu.menu_perfil_ajeno);
        ((PerfilAjenoActivity) bruno2).onMenuItemClick(rows.getMenu().findItem(R.id.btn_report));
        firstEdit(dialog()).setText("Perfil falso");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHarness.waitFor(() -> "user".equals(lastReceived("complaint").get("report_type").getAsString())));
        // A user report identifies the user by the id 5012 seen in blocking, not by the local id.
        assertEquals(5012, lastReceived("complaint").get("id_user_multi").getAsInt());
    }

    /**
     * Returns the first shown EditText in the dialog's window, in tree order, or null if there is
     * none.
     */
    private static EditText firstEdit(Dialog d) {
        List<View> all = new ArrayList<>();
        views(d.getWindow().getDecorView(), all);
        for (View v : all) if (v instanceof EditText) return (EditText) v;
        return null;
    }

    @Test
    public void r11_addMissingRestaurant() {
        loginAna();
        Activity name = open(AddRestaurantNameActivity.class, new Intent(app, AddRestaurantNameActivity.class));
        type(name, R.id.et_name_rest, "La Cevichería de Juan");
        // Each step passes the name on; the info screen shows it filled in.
        AppHarness.tap(name.findViewById(R.id.btn_next));
        Activity address = next(name);
        assertTrue(address instanceof AddRestaurantAddressActivity);
        type(address, R.id.et_direccion, "Calle 12, San Francisco");
        AppHarness.tap(address.findViewById(R.id.btn_map));
        Activity map = next(address);
        assertTrue(map instanceof AddRestaurantMapActivity);
        // the map opens on the city's centre; the user moves it so the pin sits a little north-east
        AppHarness.drag(map.findViewById(R.id.mapa_holder), -100, 200);
        AppHarness.tap(map.findViewById(R.id.btn_next));
        Activity info = next(map);
        assertTrue(info instanceof AddRestaurantInfoActivity);
        // The name typed on the first step reaches the last one unchanged.
        assertEquals("La Cevichería de Juan", ((EditText) info.findViewById(R.id.et_name_rest)).getText().toString());
        type(info, R.id.et_phone, "6000-1111");
        type(info, R.id.et_cocina, "Peruana");
        int before = server.store().received("added_restaurant").size();
        AppHarness.tap(info.findViewById(R.id.btn_enviar));
        assertTrue(AppHarness.waitFor(() -> server.store().received("added_restaurant").size() == before + 1));
        JsonObject sent = lastReceived("added_restaurant");
        assertEquals("Calle 12, San Francisco", sent.get("address").getAsString());
        assertEquals("Peruana", sent.get("cuisine").getAsString());
        // Latitude must pass 8.98 + 0.001 = 8.981, and longitude must pass -79.52 + 0.0005 =
        // -79.5195.
        assertTrue(sent.get("lat").getAsDouble() > 8.98 + 0.001);
        assertTrue(sent.get("lon").getAsDouble() > -79.52 + 0.0005);
    }

    @Test
    public void r12_callShareAskForGiftCertificates() {
        loginAna();
        Activity page = restaurant(104);
        // The call button opens the dialer with the restaurant's number, without calling.
        AppHarness.tap(page.findViewById(R.id.btn_llamar_header));
        Intent dial = nextIntent(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+5072000104", dial.getDataString());

        AppHarness.tap(action(page, R.id.btn_menu_share_rest));
        Intent chooser = nextIntent(page);
        // The shared text is the restaurant's page path, wrapped in a chooser intent.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("restaurantes/104"));

        View ask = page.findViewById(R.id.btn_solicitar_bono);
        // The gift certificate button shows only once the page's data says they can be requested.
        assertTrue(AppHarness.waitFor(ask::isShown));
        int before = server.store().received("certificate_activation").size();
        AppHarness.tap(ask);
        assertTrue(AppHarness.waitFor(() -> server.store().received("certificate_activation").size() == before + 1));
        // After the request, the page shows a dialog.
        assertTrue(AppHarness.waitFor(() -> dialog() != null && dialog().isShowing()));
    }

    // ---- the rules they rest on ----------------------------------------------------------------

    @Test
    public void loginGateBeforeRatingOrSaving() {
        Activity page = restaurant(101);
        // Favorites requests are counted before the tap, to show later that none was sent.
        long favorites = count("favorites");
        AppHarness.tap(action(page, R.id.btn_menu_save_rest));
        DialogFragment login = fragment(page, "dialog_main_login");
        // Without a session, saving opens the login dialog with an action naming what to resume
        // after login.
        assertEquals("degusta.guardar", login.getArguments().getString("login.action"));
        login.dismiss();
        AppHarness.tap(page.findViewById(R.id.btn_comentar_header));
        DialogFragment login2 = fragment(page, "dialog_main_login");
        assertEquals("degusta.calificar", login2.getArguments().getString("login.action"));
        assertEquals(favorites, count("favorites"));
        // Neither action sent a favorites request or started a screen.
        assertTrue(shadowOf(page).peekNextStartedActivity() == null);
    }

    @Test
    public void emptyReviewIsRefused() {
        loginAna();
        Activity two = rateUpToText(restaurant(103));
        // The comment count is taken before sending, to show that nothing was stored.
        int before = server.store().comments.size();
        AppHarness.tap(action(two, R.id.btn_menu_calificar));
        assertTrue(AppHarness.waitFor(() -> dialog() != null && dialog().isShowing()));
        // The refusal is shown in a dialog, and the second step stays open.
        assertTrue(screen(dialog().getWindow().getDecorView()).contains("Debes escribir un comentario"));
        assertEquals(before, server.store().comments.size());
        assertFalse(two.isFinishing());
    }

    /** Rows of the app's list, without its header and footer. */
    private static int items(RecyclerView list) {
        // The cast assumes the app's header-and-footer adapter; getAdaptee counts only data rows.
        // Returns 0 until an adapter is set.
        return list.getAdapter() == null ? 0 : ((HeaderFooterRecyclerViewAdapter) list.getAdapter()).getAdaptee().getItemCount();
    }

    @Test
    public void photosComeInPages() {
        // 25 pictures for restaurant 108, ids 1500 to 1524. The first page holds 20, and scrolling
        // brings the other 5; reaching exactly 25 shows that the restaurant starts with none.
        for (int i = 0; i < 25; i++) {
            server.store().pictures.add(JsonParser.parseString("{\"id\":" + (1500 + i) + ",\"id_restaurant\":108,\"id_user\":13,\"title\":\"Bowl " + i
                    + "\",\"file\":\"b" + i + "\",\"date\":\"2025-05-01\",\"id_menu_item\":0,\"likes\":{}}").getAsJsonObject());
        }
        Intent open = new Intent(app, FeedFotosActivity.class).putExtra("id_restaurant", 108).putExtra("name_rest", "Verde Vivo");
        Activity feed = open(FeedFotosActivity.class, open);
        RecyclerView list = feed.findViewById(R.id.listEndless);
        // Exactly 20 items shows that the first page is 20 long.
        assertTrue(AppHarness.waitFor(() -> items(list) == 20));
        // The scroll is repeated on every poll, so the next page is asked for once the adapter has
        // updated; the last position includes the footer.
        assertTrue(AppHarness.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return items(list) == 25;
        }));
    }

    @Test
    public void reviewsComeInPagesOfTen() {
        // 12 reviews for restaurant 109, ids 1900 to 1911. The first page holds 10, and scrolling
        // to the end brings the other 2.
        for (int i = 0; i < 12; i++) {
            server.store().comments.add(JsonParser.parseString("{\"id\":" + (1900 + i) + ",\"id_restaurant\":109,\"id_user\":13,\"food\":4,\"service\":4,\"decor\":3,"
                    + "\"price\":15,\"review\":\"Reseña número " + i + " de la pizzería\",\"date\":\"2025-05-" + (10 + i) + "\",\"status\":\"published\","
                    + "\"likes\":{\"meGusta\":[],\"muyUtil\":[]},\"owner_response\":\"\"}").getAsJsonObject());
        }
        Intent open = new Intent(app, MasComentariosActivity.class).putExtra("id_restaurant", 109).putExtra("name_rest", "Pizzería Napoli Costa del Este");
        Activity all = open(MasComentariosActivity.class, open);
        RecyclerView list = all.findViewById(R.id.listview_comentarios);
        // Exactly 10 items shows that the first page is 10 long.
        assertTrue(AppHarness.waitFor(() -> items(list) == 10));
        assertTrue(AppHarness.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return items(list) == 12;
        }));
    }

    @Test
    public void aBlockWhoseRequestFailsStopsLoading() {
        // La Fonda del Mar has experiences, but their search loses its connection
        server.failNext("experiences/search", 0, 5);
        // The finally block resets the failures with a count of 0 even when the assertion throws,
        // so later tests get a working server.
        try {
            Activity page = restaurant(101);
            View loading = page.findViewById(R.id.loading_experiences);
            // GONE means the block handled the failed request and stopped its loading indicator.
            assertTrue(AppHarness.waitFor(() -> loading.getVisibility() == View.GONE));
        } finally {
            server.failNext("experiences/search", 0, 0);
        }
    }

    @Test
    public void likeOnAPhotoThatCameWithNoLikes() {
        loginAna();
        // the server sends this photo with an empty likes list
        server.store().pictures.add(JsonParser.parseString("{\"id\":1098,\"id_restaurant\":108,\"id_user\":13,\"title\":\"Bowl de quinoa\","
                + "\"file\":\"b98\",\"date\":\"2025-05-02\",\"id_menu_item\":0,\"likes\":[]}").getAsJsonObject());
        // The photo's likes are an empty JSON array instead of an object.
        Intent open = new Intent(app, FeedFotosActivity.class).putExtra("id_restaurant", 108).putExtra("name_rest", "Verde Vivo");
        Activity feed = open(FeedFotosActivity.class, open);
        RecyclerView list = feed.findViewById(R.id.listEndless);
        assertTrue(AppHarness.waitFor(() -> text(list, "Bowl de quinoa") != null));
        // The like must still go through: afterwards the store holds likes as an object whose
        // meGusta array contains id 11.
        tapIn(list, "Bowl de quinoa", R.id.btn_megusta);
        // isJsonObject is checked first, because getAsJsonObject on the array would throw.
        assertTrue(AppHarness.waitFor(() -> server.store().pictures.stream().anyMatch(p -> p.get("id").getAsInt() == 1098
                && p.get("likes").isJsonObject() && p.getAsJsonObject("likes").getAsJsonArray("meGusta").toString().contains("11"))));
    }

    @Test
    public void photoFeedOpenedOnAPictureNoLongerThereShowsTheOthers() {
        // the photo strip of the restaurant page opens the feed on the photo tapped, here one deleted meanwhile
        Intent open = new Intent(app, FeedFotosActivity.class).putExtra("id_restaurant", 101)
                .putExtra("name_rest", "La Fonda del Mar").putExtra("scroll_id", 1099);
        // scroll_id names picture 1099, which the store does not hold in this test, so the feed
        // has no picture to scroll to.
        Activity feed = open(FeedFotosActivity.class, open);
        RecyclerView list = feed.findViewById(R.id.listEndless);
        // The feed shows the restaurant's other pictures and hides its first-load indicator
        // instead of waiting.
        assertTrue(AppHarness.waitFor(() -> items(list) > 0
                && feed.findViewById(R.id.firstTimeLoading).getVisibility() == View.GONE));
    }

    @Test
    public void rule_pageWhoseLoadDropsRightAfterANewTokenOffersRetryAndLoads() {
        // the stored token is gone, so the page's call fetches a new one first; then its connection
        // drops (twice: the client itself repeats a GET once on a dropped kept-alive connection)
        new SessionCommonPref(app).clear_api_degusta_token();
        // Two failures for the restaurant path, matching the one request plus the client's one
        // repeat.
        server.failNext("api/v1/1/restaurants/101", 0, 2);
        Activity page = open(RestaurantActivity.class, new Intent(app, RestaurantActivity.class).putExtra("id_restaurant", 101));
        Activity offline = next(page);
        // The page starts the connection error screen instead of showing data.
        assertTrue(offline instanceof com.melbenia.degusta.android.activity.ErrorConexionActivity);
        AppHarness.tap(offline.findViewById(R.id.btn_reintentar));
        // Retrying from the error screen loads the original page, which then shows the restaurant.
        assertTrue(AppHarness.waitFor(() -> shows(page, "La Fonda del Mar")));
    }

    @Test
    public void rule_pageSeenEarlierShowsItsKeptCopyWhenTheConnectionDrops() {
        restaurant(101);
        // later on (the page's own two-minute copy has expired) the connection drops on the reload
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // After three idle minutes, the reload of restaurant 101 fails twice, once plus its
        // repeat.
        server.failNext("api/v1/1/restaurants/101", 0, 2);
        Activity again = open(RestaurantActivity.class, new Intent(app, RestaurantActivity.class).putExtra("id_restaurant", 101));
        assertTrue(AppHarness.waitFor(() -> shows(again, "La Fonda del Mar")));
        // The kept copy is shown and no error screen starts.
        assertTrue(shadowOf(again).peekNextStartedActivity() == null);
    }

    @Test
    public void photoThatFailedBeforeALaterOneWentThroughIsSentAgainOnRetry() throws Exception {
        loginAna();
        Activity page = restaurant(101);
        // the page's photo block has asked for its pictures
        assertTrue(AppHarness.waitFor(() -> count("GET api/v1/1/pictures") >= 1));
        // Pictures are appended, so the three uploads sit at before to before + 2 in arrival
        // order.
        int before = server.store().pictures.size();
        // A small 60 by 60 JPEG in the cache directory is enough for the upload service.
        File jpg = new File(app.getCacheDir(), "plato.jpg");
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 90, 30));
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // photos sent as the preview screen sends them: two of another place one right after the other, the first fails
        String[][] sent = {{"102", "Primera"}, {"102", "Segunda"}, {"101", "Tercera"}};
        // Three intents as the preview screen builds them: two for restaurant 102, then one for
        // 101, the restaurant of the open page.
        Intent[] uploads = new Intent[3];
        for (int i = 0; i < 3; i++) {
            uploads[i] = new Intent(page, com.melbenia.degusta.android.services.UploadPhotoService.class)
                    .putExtra("app_version", "1").putExtra("id_restaurant", Integer.parseInt(sent[i][0]))
                    .putExtra("id_menu_item", 0).putExtra("photo_filename", jpg.getPath())
                    .putExtra("photo_title", sent[i][1]).putExtra("id_ciudad", 1);
        }
        // The next upload gets status 500, so the first photo fails while the second goes through.
        server.failNext("1/pictures", 500, 1);
        page.startService(uploads[0]);
        page.startService(uploads[1]);
        // Only the second photo is stored at first.
        assertTrue(AppHarness.waitFor(() -> server.store().pictures.size() == before + 1));
        // then one of this place fails too, and its banner offers to send again
        server.failNext("1/pictures", 500, 1);
        // The third photo fails too; it belongs to the open page, whose banner then offers a
        // retry.
        page.startService(uploads[2]);
        // The retry button is looked up each time, because the banner's view may not exist until
        // the failure.
        assertTrue(AppHarness.waitFor(() -> page.findViewById(R.id.btn_upload_retry) != null
                && page.findViewById(R.id.btn_upload_retry).isShown()));
        AppHarness.tap(page.findViewById(R.id.btn_upload_retry));
        // The retry sends both failed photos, including the earlier one for the other restaurant,
        // so the store grows by 3 in all.
        assertTrue(AppHarness.waitFor(() -> server.store().pictures.size() == before + 3));
        List<String> titles = new ArrayList<>();
        for (JsonObject p : server.store().pictures.subList(before, before + 3)) titles.add(p.get("title").getAsString());
        // Sorting makes the check independent of arrival order: Segunda, Tercera, Primera also
        // becomes [Primera, Segunda, Tercera].
        titles.sort(null);
        assertEquals("[Primera, Segunda, Tercera]", titles.toString());
    }
}
