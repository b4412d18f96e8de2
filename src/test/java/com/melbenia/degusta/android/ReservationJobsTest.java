/*
 * Runs the app's table reservation screens end to end under Robolectric against the API server
 * returned by AppHarness, and checks both what the screens show and what the server's store
 * recorded. Each test first calls start with a reservation system version, which logs a user in,
 * picks the city and waits for the global config. Helpers then open the restaurant page, follow
 * each started activity in turn and tap through the steps. A second group of helpers talks to the
 * same server over HTTPS with a client-credentials token to read offered days and hours and to
 * book tables for other users, so tests can set up full slots or clashing bookings. setUp records
 * how many reservations exist and tearDown cancels every one added after that and puts the version
 * back to 2.0, so tests share the store without taking each other's slots.
 */
package com.melbenia.degusta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.MastercardTicketConfirmActivity;
import com.melbenia.degusta.android.activity.MastercardTicketJoinActivity;
import com.melbenia.degusta.android.activity.MisReservasActivity2;
import com.melbenia.degusta.android.activity.ProxyCityActivity;
import com.melbenia.degusta.android.activity.ReservaBannerDiscountActivity;
import com.melbenia.degusta.android.activity.ReservaBannerDiscountActivity2;
import com.melbenia.degusta.android.activity.ReservaCompartidaActivity2;
import com.melbenia.degusta.android.activity.ReservaConfirmadaActivity;
import com.melbenia.degusta.android.activity.ReservaConfirmadaActivity2;
import com.melbenia.degusta.android.activity.ReservaDetailActivity;
import com.melbenia.degusta.android.activity.ReservaDetailActivity2;
import com.melbenia.degusta.android.activity.ReservaEditarActivity;
import com.melbenia.degusta.android.activity.ReservaOneActivity;
import com.melbenia.degusta.android.activity.ReservaOneActivity2;
import com.melbenia.degusta.android.activity.ReservaOneActivity3;
import com.melbenia.degusta.android.activity.ReservaSelectDiscountActivity2;
import com.melbenia.degusta.android.activity.ReservaTwoActivity;
import com.melbenia.degusta.android.activity.ReservaTwoActivity2;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.dialogFragment.ReservaSimilarHourDialog;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;

import apistub.ApiServer;

/** Jobs V1-V4: reserving a table (current and older systems), my reservations, a reservation shared with me. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReservationJobsTest {
    /**
     * Server whose store the tests read and change directly, besides reaching it through the app
     * and over HTTP.
     */
    private ApiServer server;
    /**
     * Size of the store's reservation list when the test began; tearDown treats every position
     * from here on as added by this test, which holds only because reservations are appended.
     */
    private int reservationsBefore;

    @Before
    public void setUp() {
        server = AppHarness.server();
        // Counted as the store stands, so anything an earlier test left behind counts as already
        // there.
        reservationsBefore = server.store().reservations.size();
    }

    /** Tables taken here are given back, so the next test finds the slots and the user's day free. */
    @After
    public void tearDown() {
        // start may have switched the store to 1.0, so the next test begins on the current system
        // unless it asks otherwise.
        server.store().reservationsVersion = 2.0;
        // Marks the added reservations as cancelled instead of removing them, so list positions
        // and ids stay stable; for example, with 5 before and 7 now, positions 5 and 6 are
        // cancelled. Rows the tests push straight into the store are caught too.
        for (int i = reservationsBefore; i < server.store().reservations.size(); i++) {
            server.store().reservations.get(i).addProperty("status", "cancelada");
        }
    }

    /** Ana, logged in and past the intro, picks Panamá: the app stores the city and the global config, and its home starts (points refresh). */
    private void start(double reservationsSystemVersion) {
        // The tests rely on this switch to pick the flow: at 2.0 the reserve button opens
        // ReservaOneActivity2, at 1.0 ReservaOneActivity.
        server.store().reservationsVersion = reservationsSystemVersion;
        // The login JSON comes from the server's own store, so the session id the app keeps is one
        // the server knows.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(server.store().loginJson("ana@example.com"));
        new SessionCommonPref(RuntimeEnvironment.getApplication()).create_session_splash(true);
        // setup() takes the picker through create, start and resume, so it begins loading its
        // cities at once.
        Activity picker = Robolectric.buildActivity(CambiarCiudadActivity.class).setup().get();
        ViewGroup cities = picker.findViewById(R.id.ll_cities_holder);
        // City rows arrive asynchronously; cityRow returns null until the matching row exists and
        // has a click listener.
        assertTrue(AppHarness.waitFor(() -> cityRow(cities) != null));
        AppHarness.tap(cityRow(cities));
        // The city tap starts another activity; follow builds it so the app's startup after the
        // city choice actually runs.
        AppHarness.follow(picker);
        // Later steps go ahead only after the points system value has been written into the common
        // preferences.
        assertTrue(AppHarness.waitFor(() -> new SessionCommonPref(RuntimeEnvironment.getApplication()).get_points_system() != null));
    }

    /**
     * Searches only the holder's direct children, matching a clickable TextView by its text with
     * case ignored; returns null when no such row has loaded yet.
     */
    private static View cityRow(ViewGroup holder) {
        for (int i = 0; i < holder.getChildCount(); i++) {
            View v = holder.getChildAt(i);
            if (v instanceof TextView && v.hasOnClickListeners() && ((TextView) v).getText().toString().equalsIgnoreCase("Ciudad de panamá")) {
                return v;
            }
        }
        return null;
    }

    // ---- the user's side ---------------------------------------------------------------------

    /** The restaurant page as its callers open it (id_restaurant), then its reserve button. */
    private Activity reserveButton(int idRestaurant) {
        // The restaurant id goes in the "id_restaurant" extra, the key the restaurant page reads.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RestaurantActivity.class).putExtra("id_restaurant", idRestaurant);
        Activity page = Robolectric.buildActivity(RestaurantActivity.class, open).setup().get();
        View button = page.findViewById(R.id.btn_reserva_gratis);
        // The button is waited on until it is both visible and clickable, because the page fills
        // in after its data loads.
        assertTrue(AppHarness.waitFor(() -> button.isShown() && button.hasOnClickListeners()));
        AppHarness.tap(button);
        // The returned screen is the first reservation step, whose class depends on the version
        // start set.
        return next(page);
    }

    /** The screen the given one opened. */
    private static Activity next(Activity from) {
        // peekNextStartedActivity leaves the intent queued, so follow can still build the activity
        // from it.
        assertTrue(AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return AppHarness.follow(from).get();
    }

    /** The screens opened so far, by class name, last one kept. */
    private static Map<String, Intent> openedSoFar(Activity from) {
        // Drains the shadow's queue of started intents with getNextStartedActivity, so a later
        // next() on the same activity waits only for new starts.
        Map<String, Intent> out = new HashMap<>();
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            // putIfAbsent keeps the first intent seen for each class and drops later ones; intents
            // without a component are skipped.
            if (intent.getComponent() != null) out.putIfAbsent(intent.getComponent().getClassName(), intent);
        }
        return out;
    }

    private static <T extends Activity> T open(Map<String, Intent> opened, Class<T> type) {
        // The assertion message names the missing class, and the activity is built from the
        // recorded intent so its extras come along.
        assertTrue("not opened: " + type.getSimpleName(), opened.containsKey(type.getName()));
        return Robolectric.buildActivity(type, opened.get(type.getName())).setup().get();
    }

    /**
     * The supplier is called on every poll so the view is looked up again, which matters after
     * recreate swaps in new views; index 2 needs at least 3 children before it returns.
     */
    private static View waitChild(Supplier<ViewGroup> list, int index) {
        assertTrue(AppHarness.waitFor(() -> list.get() != null && list.get().isShown() && list.get().getChildCount() > index));
        return list.get().getChildAt(index);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String hourShown(View hourButton) {
        return text(hourButton, R.id.tw_hora_show);
    }

    private static Dialog dialogSaying(String words) {
        // Polls the latest dialog until it shows and its standard message view contains the words;
        // a substring match is enough.
        assertTrue(AppHarness.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d == null ? null : d.findViewById(android.R.id.message);
            return d != null && d.isShowing() && m != null && m.getText().toString().contains(words);
        }));
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int which) {
        // Supports both the AppCompat and the framework AlertDialog; any other Dialog type fails
        // the cast.
        View b = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        AppHarness.tap(b);
    }

    private JsonObject lastReservation() {
        // The last appended reservation, whoever made it; the list must not be empty.
        return server.store().reservations.get(server.store().reservations.size() - 1);
    }

    // ---- the stand-in's side (other people's tables, what it offers) ---------------------------

    private String token;

    /**
     * Sends a JSON request to the server and parses the reply as an object, wrapping any checked
     * failure in IllegalStateException so callers need no throws clause.
     */
    private JsonObject call(String method, String path, String session, JsonObject body) {
        try {
            // The token is fetched once for each test object and reused; JUnit makes a new object
            // for each test, so each test asks for it once.
            if (token == null) {
                token = JsonParser.parseString(send("POST", "oauth/token", null, "grant_type=client_credentials&client_id=test")).getAsJsonObject()
                        .get("access_token").getAsString();
            }
            // The session goes in the query string: for example, path "days?diners=3" with session
            // S becomes "days?diners=3&id_session=S", while a path without "?" gets
            // "?id_session=S".
            String query = session == null ? "" : (path.contains("?") ? "&" : "?") + "id_session=" + session;
            return JsonParser.parseString(send(method, path + query, token, body == null ? null : body.toString())).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One HTTPS round trip that returns the response body as UTF-8 text.
     */
    private String send(String method, String path, String accessToken, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The token is sent in a header named "access_token", not an Authorization header.
        if (accessToken != null) c.setRequestProperty("access_token", accessToken);
        if (body != null) {
            // setDoOutput must come before getOutputStream; a body is written only when one is
            // given, so GET requests send none.
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For a status of 400 or more the error stream is read, so the server's error JSON still
        // reaches the caller.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String sessionOf(String email) {
        // Taken from the store's login JSON directly, with no HTTP call.
        return JsonParser.parseString(server.store().loginJson(email)).getAsJsonObject().get("id_session").getAsString();
    }

    /** Index in the reservation calendar (0 = today) of the first day from `from` on with a free table for that party. */
    private int firstOpenDay(int idRestaurant, int diners, int from, DayOfWeek... only) {
        // Called with no session, so this list is the same for every user; each entry has a date
        // and a blocked flag.
        JsonArray dates = call("GET", "api/v2.0/1/reservation-system/restaurants/" + idRestaurant + "/days?diners=" + diners, null, null)
                .getAsJsonArray("dates");
        // Accepts a day when its blocked flag is 0 and, if weekdays were given, it falls on one of
        // them; for example, from 1 with dates[1] blocked and dates[2] an open Tuesday, asking for
        // Tuesday returns 2. The tests use the result as the child index in the screen's date
        // strip.
        for (int i = from; i < dates.size(); i++) {
            JsonObject d = dates.get(i).getAsJsonObject();
            DayOfWeek dow = LocalDate.parse(d.get("date").getAsString()).getDayOfWeek();
            if (d.get("blocked").getAsInt() == 0 && (only.length == 0 || Arrays.asList(only).contains(dow))) return i;
        }
        throw new AssertionError("no open day");
    }

    private String dayAt(int idRestaurant, int index) {
        // Asks for the days without a party size; callers pass an index from firstOpenDay's list
        // and expect the two lists to hold the same dates in the same order.
        return call("GET", "api/v2.0/1/reservation-system/restaurants/" + idRestaurant + "/days", null, null)
                .getAsJsonArray("dates").get(index).getAsJsonObject().get("date").getAsString();
    }

    private JsonArray hoursOffered(int idRestaurant, String date, int diners) {
        // only_active=1 and the party size shape the list; each entry's military_hour is the form
        // book and the store use for the hour.
        return call("GET", "api/v2.0/1/reservation-system/restaurants/" + idRestaurant + "/days/" + date + "/hours?only_active=1&diners=" + diners, null, null)
                .getAsJsonArray("hours");
    }

    /** Someone books a table through the current system; the stand-in's answer. */
    private JsonObject book(String email, int idRestaurant, String date, String hour, int diners) {
        // Builds the booking body the current system's endpoint takes, with the given user's
        // session added as the query parameter.
        JsonObject body = new JsonObject();
        body.addProperty("id_restaurant", idRestaurant);
        // The first name is the email's local part with its first letter upper-cased, so a local
        // part "abc" becomes "Abc".
        body.addProperty("first_name", email.substring(0, 1).toUpperCase() + email.substring(1, email.indexOf('@')));
        body.addProperty("last_name", "Pérez");
        body.addProperty("email", email);
        body.addProperty("phone", "6000-0000");
        body.addProperty("date", date);
        body.addProperty("hour", hour);
        body.addProperty("diners", diners);
        JsonObject out = call("POST", "api/v2.0/1/reservation-system/reservations", sessionOf(email), body);
        // The whole reply is the failure message, so a refusal shows the server's reason.
        assertEquals(String.valueOf(out), "ok", out.get("status").getAsString());
        // The first entry of reservation_details holds the new booking's id and validation_hash.
        return out.getAsJsonArray("reservation_details").get(0).getAsJsonObject();
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void v1_reserveTableCurrentSystem() throws Exception {
        // At 2.0 the reserve button has to open ReservaOneActivity2.
        start(2.0);
        Activity one = reserveButton(105);
        assertTrue(one instanceof ReservaOneActivity2);
        ViewGroup people = one.findViewById(R.id.holder_btns_personas);
        // The party size buttons are built after loading and found by tag, so the test waits for
        // the tag before tapping three people.
        assertTrue(AppHarness.waitFor(() -> people.findViewWithTag("p_btn_3") != null));
        AppHarness.tap(people.findViewWithTag("p_btn_3"));
        // today may have no slot left (late in the city's evening): the first open day is picked
        AppHarness.tap(waitChild(() -> one.findViewById(R.id.date_holder_btns), firstOpenDay(105, 3, 0)));
        View hour = waitChild(() -> one.findViewById(R.id.holder_hours_reserva), 0);
        // The hour's label is read before the tap, so it can be compared with the confirmation
        // screen later.
        String hourText = hourShown(hour);
        AppHarness.tap(hour);

        // the restaurant gives a benefit: the user picks it
        Activity discounts = next(one);
        assertTrue(discounts instanceof ReservaSelectDiscountActivity2);
        View benefit = waitChild(() -> discounts.findViewById(R.id.lw_discounts), 0);
        assertEquals("Postre de cortesía", text(benefit, R.id.tw_name));
        AppHarness.screenshot(discounts, "V1-discount-step");
        AppHarness.tap(benefit.findViewById(R.id.discount_card_view));
        Activity banner = next(discounts);
        assertTrue(banner instanceof ReservaBannerDiscountActivity2);
        AppHarness.tap(banner.findViewById(R.id.btn_continuar));

        Activity two = next(banner);
        assertTrue(two instanceof ReservaTwoActivity2);
        // Only the first three letters are compared, since the form prefills the logged-in user's
        // name.
        assertEquals("Ana", text(two, R.id.et_nombre).substring(0, 3));
        assertEquals("3 Personas", text(two, R.id.tw_diners));
        ((EditText) two.findViewById(R.id.et_phone)).setText("6000-1234");
        AppHarness.tap(two.findViewById(R.id.btn_reservar));
        Activity done = next(two);
        assertTrue(done instanceof ReservaConfirmadaActivity2);
        assertEquals("3 personas", text(done, R.id.tw_personas).toLowerCase());
        assertEquals("¡Has ganado 15 puntos!", text(done, R.id.tw_win_points_reserva));

        // The server's copy must carry the choices made on screen: restaurant, party size, chosen
        // benefit and typed phone.
        JsonObject made = lastReservation();
        assertEquals(105, made.get("id_restaurant").getAsInt());
        assertEquals(3, made.get("diners").getAsInt());
        assertEquals(14, made.get("id_discount").getAsInt());
        assertEquals("6000-1234", made.get("phone").getAsString());
        // Only the first word of the chosen hour is compared: for example, "6:30 pm" is checked as
        // "6:30".
        assertTrue(text(done, R.id.tw_hora).startsWith(hourText.split(" ")[0]));
        AppHarness.tap(done.findViewById(R.id.ib_close));
        // The close button finishes the confirmation screen.
        assertTrue(done.isFinishing());
    }

    @Test
    public void v2_reserveTableOlderSystemAndMastercardTicket() {
        // At 1.0 the older screens are expected, and the stored reservation must carry system 1.
        start(1.0);
        Activity one = reserveButton(101);
        assertTrue(one instanceof ReservaOneActivity);
        // today may have no slot left (late in the city's evening): the first open day with the foodie discount is picked
        AppHarness.tap(waitChild(() -> one.findViewById(R.id.date_holder_btns), firstOpenDay(101, 2, 0, DayOfWeek.TUESDAY,
                DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)));
        View hour = waitChild(() -> one.findViewById(R.id.holder_hours_reserva), 0);
        // The first hour offered on the chosen day is taken.
        AppHarness.tap(hour);

        // Ana is a foodie: her discount is shown before her details
        Activity banner = next(one);
        assertTrue(banner instanceof ReservaBannerDiscountActivity);
        AppHarness.tap(banner.findViewById(R.id.btn_continuar));
        Activity two = next(banner);
        assertTrue(two instanceof ReservaTwoActivity);
        ((EditText) two.findViewById(R.id.et_phone)).setText("6000-4321");
        AppHarness.tap(two.findViewById(R.id.btn_reservar));
        // In the older flow the details screen finishes after booking instead of the test
        // following one started screen.
        assertTrue(AppHarness.waitFor(() -> two.isFinishing()));
        JsonObject made = lastReservation();
        assertEquals(101, made.get("id_restaurant").getAsInt());
        assertEquals(1, made.get("system").getAsInt());
        // A discount above 0 shows that the user's own discount was applied.
        assertTrue(made.get("discount").getAsInt() > 0);

        // the city's Mastercard ticket promotion opens on top of the confirmation
        Map<String, Intent> opened = openedSoFar(two);
        Activity join = open(opened, MastercardTicketJoinActivity.class);
        ((EditText) join.findViewById(R.id.et_cedula)).setText("8-123-456");
        ((EditText) join.findViewById(R.id.et_card_digits)).setText("512345");
        ((EditText) join.findViewById(R.id.et_nombre)).setText("Ana");
        ((EditText) join.findViewById(R.id.et_apellido)).setText("Gómez");
        ((EditText) join.findViewById(R.id.et_telefono)).setText("6000-4321");
        // Joining posts a ticket entry that the server records under "mastercard_ticket".
        AppHarness.tap(join.findViewById(R.id.btn_participar));
        Activity tickets = next(join);
        assertTrue(tickets instanceof MastercardTicketConfirmActivity);
        assertEquals("Tienes 1 tickets Acumulados", text(tickets, R.id.tw_tickets_obtained));
        // The ticket entry must point to the reservation just made.
        assertEquals(made.get("id").getAsInt(), server.store().received("mastercard_ticket").get(0).get("id_reservation").getAsInt());
        // The confirmation screen is opened from the same gathered intents, after the join screen.
        Activity done = open(opened, ReservaConfirmadaActivity.class);
        assertEquals("La Fonda del Mar", text(done, R.id.tw_title_rest_reservar_two));
    }

    @Test
    public void v3_myReservationsDetailAndEditHour() throws Exception {
        start(2.0);
        // Starts from index 1, so today is skipped and the day's hours are not running out.
        String date = dayAt(102, firstOpenDay(102, 2, 1));
        JsonArray hours = hoursOffered(102, date, 2);
        String firstHour = hours.get(0).getAsJsonObject().get("military_hour").getAsString();
        // The third offered hour is the target of the edit, so the day must offer at least three.
        String laterHour = hours.get(2).getAsJsonObject().get("military_hour").getAsString();
        // The booking is made over HTTP, so the list screen has to load it from the server.
        JsonObject mine = book("ana@example.com", 102, date, firstHour, 2);

        Activity list = Robolectric.buildActivity(MisReservasActivity2.class).setup().get();
        // The first row is expected to be this booking, because tearDown has cancelled those of
        // earlier tests.
        View row = waitChild(() -> list.findViewById(R.id.lw_reservas), 0);
        assertEquals("Osteria Bella Vista", text(row, R.id.tw_name_rest));
        AppHarness.tap(row.findViewById(R.id.btn_detail));
        Activity detail = next(list);
        assertTrue(detail instanceof ReservaDetailActivity2);
        assertEquals("Osteria Bella Vista", text(detail, R.id.tw_title_rest_reservar));
        AppHarness.screenshot(detail, "V3-reservation-detail");
        // Closing the detail screen leaves the list screen and its row in place, so the same row
        // is used for the edit.
        AppHarness.tap(detail.findViewById(R.id.ib_close));
        assertTrue(detail.isFinishing());

        // edit: another hour
        AppHarness.tap(row.findViewById(R.id.btn_edit));
        Activity edit = next(list);
        assertTrue(edit instanceof ReservaEditarActivity);
        AppHarness.screenshot(edit, "V3-reservation-edit");
        AppHarness.tap(edit.findViewById(R.id.btn_edit_hour));
        Activity steps = next(edit);
        assertTrue(steps instanceof ReservaOneActivity3);
        // Row 2 of the hour list is tapped to match laterHour, which assumes the screen lists
        // hours in the server's order.
        View later = waitChild(() -> steps.findViewById(R.id.lw_horas), 2);
        AppHarness.tap(later);
        View two = waitChild(() -> steps.findViewById(R.id.lw_personas), 0);
        // The first party size row is taken to finish the step, which returns to the edit screen.
        AppHarness.tap(two);
        Activity edited = next(steps);
        assertTrue(edited instanceof ReservaEditarActivity);
        ((EditText) edited.findViewById(R.id.et_phone)).setText("6000-9876");
        AppHarness.tap(edited.findViewById(R.id.btn_actualizar_rsv));
        // The update counts only once the success dialog appears; its positive button closes it.
        press(dialogSaying("La reserva ha sido actualizada"), DialogInterface.BUTTON_POSITIVE);

        JsonObject stored = null;
        // The edited reservation is found by its id from the booking reply; if none matched,
        // stored stays null and the next line fails.
        for (JsonObject x : server.store().reservations) if (x.get("id").getAsInt() == mine.get("id").getAsInt()) stored = x;
        assertEquals(laterHour, stored.get("hour").getAsString());
        // is_edited set to 1 shows the server recorded the change as an edit.
        assertEquals(1, stored.get("is_edited").getAsInt());
        assertEquals("6000-9876", stored.get("phone").getAsString());
    }

    @Test
    public void v3_myReservationsStayListedAfterTheScreenTurns() {
        start(2.0);
        String date = dayAt(102, firstOpenDay(102, 2, 1));
        // The booking exists before the list screen is built, so the list has a row to show.
        book("ana@example.com", 102, date, hoursOffered(102, date, 2).get(0).getAsJsonObject().get("military_hour").getAsString(), 2);
        org.robolectric.android.controller.ActivityController<MisReservasActivity2> screen = Robolectric.buildActivity(MisReservasActivity2.class).setup();
        waitChild(() -> screen.get().findViewById(R.id.lw_reservas), 0);
        // the phone is turned: the screen and its tabs are made anew
        screen.recreate();
        // screen.get() inside the supplier returns the new activity after recreate, so the wait
        // looks at the rebuilt list and not the old one.
        View row = waitChild(() -> screen.get().findViewById(R.id.lw_reservas), 0);
        assertEquals("Osteria Bella Vista", text(row, R.id.tw_name_rest));
    }

    @Test
    public void v3_olderSystemReservationDetailCancels() {
        start(1.0);
        // Today is allowed here, since firstOpenDay starts from 0.
        String date = dayAt(103, firstOpenDay(103, 2, 0));
        String hour = hoursOffered(103, date, 2).get(0).getAsJsonObject().get("military_hour").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("first_name", "Ana");
        body.addProperty("last_name", "Gómez");
        body.addProperty("email", "ana@example.com");
        body.addProperty("phone", "6000-1111");
        body.addProperty("date", date);
        body.addProperty("hour", hour);
        body.addProperty("diners", 2);
        // The older endpoint takes the restaurant id in its path, and its reservation_details is
        // an object holding id_reservation, not an array.
        int id = call("POST", "api/v1/1/reservations/103", sessionOf("ana@example.com"), body)
                .getAsJsonObject("reservation_details").get("id_reservation").getAsInt();

        // the reminder notification opens the older detail screen with the reservation id
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReservaDetailActivity.class).putExtra("id_reservation", id);
        Activity detail = Robolectric.buildActivity(ReservaDetailActivity.class, open).setup().get();
        // The title fills in only after the screen loads the reservation by id.
        assertTrue(AppHarness.waitFor(() -> text(detail, R.id.tw_title_rest_reservar_two).contains("Sushi Kaze")));
        AppHarness.tap(detail.findViewById(R.id.btn_cancelar_reserva));
        // The first dialog asks for confirmation; its positive button sends the cancel.
        press(dialogSaying("cancelar"), DialogInterface.BUTTON_POSITIVE);
        dialogSaying("Tu reservación fue cancelada.");
        // The last reservation is the one just booked, because nothing else was added after it.
        assertEquals("cancelada", lastReservation().get("status").getAsString());
        // The server logs requests as method and path, so this checks the older cancel route was
        // used with reservation and restaurant ids.
        assertTrue(server.requests().contains("DELETE api/v1/1/reservations/" + id + "/cancel/103"));
    }

    @Test
    public void v4_reservationSharedWithMe() {
        start(2.0);
        String date = dayAt(103, firstOpenDay(103, 4, 0));
        String hour = hoursOffered(103, date, 4).get(0).getAsJsonObject().get("military_hour").getAsString();
        // Booked by a different user, so the screen shows a reservation the logged-in user does
        // not own.
        JsonObject brunos = book("bruno@example.com", 103, date, hour, 4);

        // The extras are the ones a shared-reservation link gives the proxy, including the
        // validation_hash from the booking reply.
        Intent shared = new Intent(RuntimeEnvironment.getApplication(), ProxyCityActivity.class)
                .putExtra("extra_action", "open_reservation").putExtra("id_ciudad", 1)
                .putExtra("id_reservation", brunos.get("id").getAsInt()).putExtra("id_restaurant", 103)
                .putExtra("validation_hash", brunos.get("validation_hash").getAsString());
        Activity proxy = Robolectric.buildActivity(ProxyCityActivity.class, shared).setup().get();
        // Waits until the next queued start is the shared-reservation screen itself, not just any
        // screen.
        assertTrue(AppHarness.waitFor(() -> shadowOf(proxy).peekNextStartedActivity() != null
                && shadowOf(proxy).peekNextStartedActivity().getComponent().getClassName().equals(ReservaCompartidaActivity2.class.getName())));
        // openedSoFar drains the proxy's queue and open builds the screen from its recorded
        // intent.
        Activity view = open(openedSoFar(proxy), ReservaCompartidaActivity2.class);
        assertTrue(AppHarness.waitFor(() -> text(view, R.id.tw_name_rest).equals("Sushi Kaze")));
        assertTrue(text(view, R.id.tw_name_user).contains("Bruno"));
        assertTrue(text(view, R.id.tw_personas).contains("4"));
    }

    // ---- rules -------------------------------------------------------------------------------

    @Test
    public void noSlotLeft_theFullHourIsNotOffered() {
        start(2.0);
        int day = firstOpenDay(102, 2, 1);
        String date = dayAt(102, day);
        // Two parties of 8 at 18:00 that day; after them the test expects 18:00 to be missing from
        // the hours offered for 2.
        book("bruno@example.com", 102, date, "18:00", 8);
        book("carla@example.com", 102, date, "18:00", 8);

        Activity one = reserveButton(102);
        AppHarness.tap(waitChild(() -> one.findViewById(R.id.date_holder_btns), day));
        ViewGroup hours = one.findViewById(R.id.holder_hours_reserva);
        // The wait ends only when the first hour is no longer "6:00 pm", so an hour list still on
        // screen from before does not pass.
        assertTrue(AppHarness.waitFor(() -> hours.isShown() && hours.getChildCount() > 0 && !hourShown(hours.getChildAt(0)).equals("6:00 pm")));
        assertEquals("6:30 pm", hourShown(hours.getChildAt(0)));
        // The screen must offer exactly the hours the server lists for that day and party size.
        assertEquals(hoursOffered(102, date, 2).size(), hours.getChildCount());
    }

    @Test
    public void pastDate_isRefusedWithTheServersMessage() {
        start(2.0);
        Activity one = reserveButton(102);
        // today may have no slot left (late in the city's evening): the first open day is picked
        AppHarness.tap(waitChild(() -> one.findViewById(R.id.date_holder_btns), firstOpenDay(102, 2, 0)));
        View hour = waitChild(() -> one.findViewById(R.id.holder_hours_reserva), 0);
        AppHarness.tap(hour);
        // Takes the intent for the details step without starting it, so its parameters can be
        // changed first.
        Intent toTwo = shadowOf(one).getNextStartedActivity();
        // the day went by while the user filled in the details (the city's own day: Panamá is UTC-5)
        JsonObject params = JsonParser.parseString(toTwo.getStringExtra("params_reserva")).getAsJsonObject();
        // The date is moved back to yesterday as the city's own timezone sees it, so the server
        // receives a past date whatever the test machine's zone.
        params.addProperty("date", LocalDate.now(java.time.ZoneId.of(new com.melbenia.degusta.android.lib.SessionCiudad(
                RuntimeEnvironment.getApplication()).getCiudadInstance().getTimezone())).minusDays(1).toString());
        toTwo.putExtra("params_reserva", params.toString());
        // Built from the changed intent, the details screen sends the past date when the user
        // books.
        Activity two = Robolectric.buildActivity(ReservaTwoActivity2.class, toTwo).setup().get();
        ((EditText) two.findViewById(R.id.et_phone)).setText("6000-1234");
        int before = server.store().reservations.size();
        AppHarness.tap(two.findViewById(R.id.btn_reservar));
        dialogSaying("Ese horario no está disponible.");
        // The refusal must add nothing to the store and keep the user on the form.
        assertEquals(before, server.store().reservations.size());
        assertFalse(two.isFinishing());
    }

    @Test
    public void discountChosen_isBookedAndShown() {
        start(2.0);
        // Only Tuesday to Thursday days are taken, where the test expects this restaurant to offer
        // the benefits listed below.
        int day = firstOpenDay(101, 2, 0, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY);
        Activity one = reserveButton(101);
        ViewGroup people = one.findViewById(R.id.holder_btns_personas);
        assertTrue(AppHarness.waitFor(() -> people.findViewWithTag("p_btn_2") != null));
        AppHarness.tap(people.findViewWithTag("p_btn_2"));
        AppHarness.tap(waitChild(() -> one.findViewById(R.id.date_holder_btns), day));
        AppHarness.tap(waitChild(() -> one.findViewById(R.id.holder_hours_reserva), 0));

        Activity discounts = next(one);
        ListView options = discounts.findViewById(R.id.lw_discounts);
        assertTrue(AppHarness.waitFor(() -> options.getAdapter() != null));
        // Two benefits plus the row to book without a discount.
        assertEquals(3, options.getAdapter().getCount());
        // getView with a null convertView builds each row fresh, so its text can be read even for
        // rows not laid out on screen.
        assertEquals("20% OFF", text(options.getAdapter().getView(0, null, options), R.id.tw_discount_benefit));
        assertEquals("10% OFF", text(options.getAdapter().getView(1, null, options), R.id.tw_discount_benefit));
        assertEquals("Reservar sin descuento", text(options.getAdapter().getView(2, null, options), R.id.tw_discount_benefit));
        // The first row, the 20% benefit, is chosen.
        AppHarness.tap(waitChild(() -> options, 0).findViewById(R.id.discount_card_view));
        Activity banner = next(discounts);
        AppHarness.tap(banner.findViewById(R.id.btn_continuar));
        Activity two = next(banner);
        assertTrue(text(two, R.id.tw_discount_benefit).startsWith("20% OFF"));
        ((EditText) two.findViewById(R.id.et_phone)).setText("6000-1234");
        AppHarness.tap(two.findViewById(R.id.btn_reservar));
        assertTrue(next(two) instanceof ReservaConfirmadaActivity2);
        // The store must hold both the chosen benefit's id and its percentage.
        assertEquals(11, lastReservation().get("id_discount").getAsInt());
        assertEquals(20, lastReservation().get("discount").getAsInt());
    }

    @Test
    public void similarHour_asksAndReplacesTheOtherReservation() {
        start(2.0);
        int day = firstOpenDay(102, 2, 1);
        String date = dayAt(102, day);
        // The earlier booking is at another restaurant, dated with the date taken from this
        // restaurant's calendar.
        JsonObject earlier = book("ana@example.com", 103, date, "18:00", 2);

        // Ana now books 6 PM the same day at another place
        Activity one = reserveButton(102);
        AppHarness.tap(waitChild(() -> one.findViewById(R.id.date_holder_btns), day));
        ViewGroup hours = one.findViewById(R.id.holder_hours_reserva);
        assertTrue(AppHarness.waitFor(() -> hours.isShown() && hours.getChildCount() > 1));
        // The first hour offered is expected to be 6:00 pm, the same hour as the earlier booking,
        // which brings up the question.
        assertEquals("6:00 pm", hourShown(hours.getChildAt(0)));
        AppHarness.tap(hours.getChildAt(0));
        Activity two = next(one);
        ((EditText) two.findViewById(R.id.et_phone)).setText("6000-1234");
        AppHarness.tap(two.findViewById(R.id.btn_reservar));
        FragmentManager fm = ((FragmentActivity) two).getSupportFragmentManager();
        // The question is a dialog fragment found by its tag, and it shows up only after the
        // server answers the booking attempt.
        assertTrue(AppHarness.waitFor(() -> fm.findFragmentByTag("dialog_rsv_similar_hour") != null));
        ReservaSimilarHourDialog ask = (ReservaSimilarHourDialog) fm.findFragmentByTag("dialog_rsv_similar_hour");
        // The question names the restaurant of the earlier booking.
        assertEquals("Sushi Kaze", text(ask.getView(), R.id.tw_title_rest_reservar));
        // Answering yes lets the new booking go through and the earlier one is cancelled.
        AppHarness.tap(ask.getView().findViewById(R.id.btn_si));
        assertTrue(next(two) instanceof ReservaConfirmadaActivity2);
        assertEquals(102, lastReservation().get("id_restaurant").getAsInt());
        // The earlier booking is found by id in the store and must now be cancelled.
        for (JsonObject x : server.store().reservations) {
            if (x.get("id").getAsInt() == earlier.get("id").getAsInt()) assertEquals("cancelada", x.get("status").getAsString());
        }
    }

    @Test
    public void cancel_freesTheSlot() {
        start(2.0);
        // A day open for 8 diners is picked, so two bookings of 8 at one hour are both accepted.
        String date = dayAt(102, firstOpenDay(102, 8, 0));
        String hour = hoursOffered(102, date, 8).get(0).getAsJsonObject().get("military_hour").getAsString();
        book("bruno@example.com", 102, date, hour, 8);
        JsonObject mine = book("ana@example.com", 102, date, hour, 8);
        // With the hour taken the hour must be missing for 2 diners; the search looks for the
        // quoted hour in the JSON text.
        assertFalse(hoursOffered(102, date, 2).toString().contains("\"" + hour + "\""));

        Activity list = Robolectric.buildActivity(MisReservasActivity2.class).setup().get();
        View row = waitChild(() -> list.findViewById(R.id.lw_reservas), 0);
        AppHarness.tap(row.findViewById(R.id.btn_detail));
        Activity detail = next(list);
        AppHarness.tap(detail.findViewById(R.id.btn_cancelar_reserva));
        // The first dialog asks to confirm the cancel; the second reports it.
        press(dialogSaying("¿Desea cancelar esta reserva?"), DialogInterface.BUTTON_POSITIVE);
        press(dialogSaying("Tu reservación fue cancelada."), DialogInterface.BUTTON_POSITIVE);
        // The detail screen closes after the second dialog.
        assertTrue(detail.isFinishing());
        // After the cancel, the hour is offered again for 2 diners.
        assertTrue(hoursOffered(102, date, 2).toString().contains("\"" + hour + "\""));
        // The current system's cancel is a DELETE on the reservation's own path.
        assertTrue(server.requests().contains("DELETE api/v2.0/1/reservation-system/reservations/" + mine.get("id").getAsInt()));
    }

    @Test
    public void dayFilledUpMeanwhile_keepsNoHourOfTheDayBefore() {
        start(2.0);
        // Two different open days after today; the second search starts just past the first.
        int first = firstOpenDay(102, 2, 1);
        int second = firstOpenDay(102, 2, first + 1);
        String date = dayAt(102, second);
        Activity one = reserveButton(102);
        ViewGroup hours = one.findViewById(R.id.holder_hours_reserva);
        View loading = one.findViewById(R.id.view_loading_hours);
        AppHarness.tap(waitChild(() -> one.findViewById(R.id.date_holder_btns), first));
        // The first day's hours are on screen before the second day is filled.
        assertTrue(AppHarness.waitFor(() -> hours.isShown() && hours.getChildCount() > 0));

        // while the user looks, every table of the second day is taken
        JsonArray offered = hoursOffered(102, date, 2);
        // Each offered hour gets a 16-person reservation written straight into the store, with no
        // HTTP call; being appended, they are cancelled by tearDown too.
        for (int i = 0; i < offered.size(); i++) {
            JsonObject full = new JsonObject();
            full.addProperty("id", server.store().nextId("reservation", 3000));
            full.addProperty("id_restaurant", 102);
            full.addProperty("id_city", 1);
            full.addProperty("system", 2);
            full.addProperty("status", "reservada");
            full.addProperty("email", "grupo@example.com");
            full.addProperty("date", date);
            full.addProperty("hour", offered.get(i).getAsJsonObject().get("military_hour").getAsString());
            full.addProperty("diners", 16);
            server.store().reservations.add(full);
        }
        AppHarness.tap(waitChild(() -> one.findViewById(R.id.date_holder_btns), second));
        // Waits until the loading view is hidden, so the check below sees the finished list for
        // the second day.
        assertTrue(AppHarness.waitFor(() -> hours.isShown() && !loading.isShown()));
        // An empty list shows that none of the first day's hours were left on screen.
        assertEquals(0, hours.getChildCount());
    }

    @Test
    public void restaurantWithNoPictures_reservationFormOpens() {
        // The store's restaurant entry is changed in place, so the app's requests see no pictures.
        JsonObject rest = server.store().restaurants.get(102);
        JsonArray pictures = rest.getAsJsonArray("pictures");
        rest.add("pictures", new JsonArray());
        try {
            start(2.0);
            Activity one = reserveButton(102);
            AppHarness.tap(waitChild(() -> one.findViewById(R.id.date_holder_btns), firstOpenDay(102, 2, 0)));
            AppHarness.tap(waitChild(() -> one.findViewById(R.id.holder_hours_reserva), 0));
            Activity two = next(one);
            assertTrue(two instanceof ReservaTwoActivity2);
            assertTrue(two.findViewById(R.id.btn_reservar).isShown());
        } finally {
            // The finally block puts the pictures back even when an assertion fails, so later
            // tests see the restaurant unchanged.
            rest.add("pictures", pictures);
        }
    }

    @Test
    public void similarHour_questionCanBeDeclinedAfterTheScreenTurns() {
        start(2.0);
        int day = firstOpenDay(102, 2, 1);
        book("ana@example.com", 103, dayAt(102, day), "18:00", 2);
        Activity one = reserveButton(102);
        AppHarness.tap(waitChild(() -> one.findViewById(R.id.date_holder_btns), day));
        ViewGroup hours = one.findViewById(R.id.holder_hours_reserva);
        assertTrue(AppHarness.waitFor(() -> hours.isShown() && hours.getChildCount() > 1));
        AppHarness.tap(hours.getChildAt(0));
        // follow returns the controller, which is needed later to recreate the details screen.
        assertTrue(AppHarness.waitFor(() -> shadowOf(one).peekNextStartedActivity() != null));
        org.robolectric.android.controller.ActivityController<Activity> screen = AppHarness.follow(one);
        ((EditText) screen.get().findViewById(R.id.et_phone)).setText("6000-1234");
        AppHarness.tap(screen.get().findViewById(R.id.btn_reservar));
        assertTrue(AppHarness.waitFor(() -> ((FragmentActivity) screen.get()).getSupportFragmentManager().findFragmentByTag("dialog_rsv_similar_hour") != null));
        // the phone is turned: the screen and its dialog are made anew
        screen.recreate();
        FragmentManager fm = ((FragmentActivity) screen.get()).getSupportFragmentManager();
        // Waits until the restored dialog has its view again before tapping inside it.
        assertTrue(AppHarness.waitFor(() -> fm.findFragmentByTag("dialog_rsv_similar_hour") != null && fm.findFragmentByTag("dialog_rsv_similar_hour").getView() != null));
        // Declining must dismiss the question in the rebuilt screen.
        AppHarness.tap(fm.findFragmentByTag("dialog_rsv_similar_hour").getView().findViewById(R.id.btn_no));
        assertTrue(AppHarness.waitFor(() -> fm.findFragmentByTag("dialog_rsv_similar_hour") == null));
    }
}
