/*
 * Drives the experience-rating, become-a-host, my-experiences, gift-certificate and card-promotion
 * screens under Robolectric against the ApiServer from AppHarness.server(), and checks both what
 * the screens show and what the server's store recorded. Before each test, setUp fetches the
 * server and writes city 1 into the city session, using the same cities answer the app reads. Each
 * test then logs a user in by writing the store's login JSON into SessionManager, so no login
 * screen is driven. Helpers open activities, follow whatever activity a screen starts next, tap
 * the positive button of a matching message dialog, and hand a decoded QR result to the scanner
 * screen. The rule tests check refusals: a used certificate is not redeemed, a non-staff user
 * cannot redeem, a rating needs stars, and an empty amount list is requested only once.
 */
package com.melbenia.degusta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melbenia.degusta.android.activity.CertificateActivity;
import com.melbenia.degusta.android.activity.CertificateBuyActivity;
import com.melbenia.degusta.android.activity.CertificatePayActivity;
import com.melbenia.degusta.android.activity.ExpTicketConfirmMastercardActivity;
import com.melbenia.degusta.android.activity.ExperienceActivity;
import com.melbenia.degusta.android.activity.ExperienceCalificarActivityOne;
import com.melbenia.degusta.android.activity.ExperienceCalificarActivityTwo;
import com.melbenia.degusta.android.activity.ExperienceSerAnfiConfirmActivity;
import com.melbenia.degusta.android.activity.ExperienceSerAnfiFormActivity;
import com.melbenia.degusta.android.activity.ExperienceSerAnfitrionActivity;
import com.melbenia.degusta.android.activity.ExperienceTicketConfirmationActivity;
import com.melbenia.degusta.android.activity.MasterCardDiscountActivity;
import com.melbenia.degusta.android.activity.MyCertificatesActivity;
import com.melbenia.degusta.android.activity.MyExperienceDetailsActivity;
import com.melbenia.degusta.android.activity.MyExperiencesActivity;
import com.melbenia.degusta.android.activity.PromocionVisaActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.activity.ScanCertificateActivity;
import com.melbenia.degusta.android.activity.ScannedCertificateActivity;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.model.Paises;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apistub.ApiServer;

/** Jobs E8-E14: rating an experience, becoming a host, my experiences, gift certificates, card-brand promotions. */
@RunWith(RobolectricTestRunner.class)
public class CertificateJobsTest {

    /**
     * Assigned in each setUp; the helpers read its base URL, its request log and its store.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        // City 1 must be in the city session before any screen opens, because screens such as the
        // host application send the stored id_city.
        chooseCity(1);
    }

    // ---- the host's part: the city the user picked and the session a login stores ----

    private String call(String method, String path, String body, String token) throws Exception {
        // Sends one raw request, outside the app, to the server's base URL plus path. A token,
        // when given, goes in an access_token header; a body is written as UTF-8 only when it is
        // non-null; the whole response comes back as a string. HttpURLConnection.getInputStream
        // throws on an error status, so a failing call fails setUp instead of returning an error
        // body.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("access_token", token);
        if (body != null) {
            // setDoOutput has to be set before getOutputStream is called; a GET with a null body
            // never opens the output stream.
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void chooseCity(int id) throws Exception {
        // Two calls in order: a client-credentials token from oauth/token, then api/v1/cities with
        // that token, parsed into Paises the way the app parses it.
        String token = JsonParser.parseString(call("POST", "oauth/token", "grant_type=client_credentials&client_id=android", null))
                .getAsJsonObject().get("access_token").getAsString();
        Paises paises = new Gson().fromJson(call("GET", "api/v1/cities", null, token), Paises.class);
        // Every country's cities are scanned for the id. The stored index is the city's position
        // inside its country's array, not the id. Example: id 1 at position 0 of country C stores
        // (1, C's id, 0, C). An id that matches nothing leaves the session unchanged.
        for (Paises.Countries country : paises.getCountries())
            for (int i = 0; i < country.getCities().length; i++)
                if (country.getCities()[i].getId() == id)
                    new SessionCiudad(RuntimeEnvironment.getApplication()).createCiudadSession(id, country.getId(), i, country);
    }

    private void login(String email) {
        // The session is built from the JSON the store returns for this email, so the app and the
        // server agree on who is logged in.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(server.store().loginJson(email));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and the loads it starts on creation are already under way.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // False for a missing id instead of a NullPointerException. isShown also needs every
        // ancestor to be visible, so a view inside a hidden holder counts as not shown.
        return v != null && v.isShown();
    }

    private static String text(Activity a, int id) {
        // The cast is unchecked: the id must name a TextView or a subclass such as Button, or this
        // throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The app's message dialog (androidx AlertDialog) showing the given text, if any. */
    private static androidx.appcompat.app.AlertDialog message(String part) {
        // Only the most recent dialog is looked at, so a matching dialog underneath a newer one is
        // not found. It must be an androidx AlertDialog that is still showing, and its message
        // only has to contain part. Returns null in every other case, which lets waitFor use it as
        // a condition.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) {
            TextView m = d.findViewById(android.R.id.message);
            if (m != null && m.getText().toString().contains(part)) return (androidx.appcompat.app.AlertDialog) d;
        }
        return null;
    }

    private static void accept(String part) {
        // The test fails if no matching dialog is reported through waitFor. message is called a
        // second time because the lambda's result is not kept.
        assertTrue(AppHarness.waitFor(() -> message(part) != null));
        AppHarness.tap(message(part).getButton(Dialog.BUTTON_POSITIVE));
    }

    private static Activity next(Activity from, Class<?> expected) {
        // A start can be recorded on the activity or on the application context, so both are
        // peeked without being consumed. follow then builds the started activity, and its class
        // must equal expected exactly; a subclass fails.
        assertTrue(AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Activity a = AppHarness.follow(from).get();
        assertEquals(expected, a.getClass());
        return a;
    }

    private JsonObject certificate(String ticket) {
        // Linear search by ticket code; null when nothing matches. The callers read get("status")
        // on the result straight away.
        for (JsonObject c : server.store().certificates) if (c.get("ticket").getAsString().equals(ticket)) return c;
        return null;
    }

    private Activity scan(String code) {
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted on the application's shadow before the scanner screen is built, as
        // on a device where the user allowed the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanCertificateActivity scanner = open(ScanCertificateActivity.class, intent(ScanCertificateActivity.class));
        // the camera device's part: the scanner view hands the decoded QR to the screen's result handler
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // The scan result must lead to ScannedCertificateActivity; the rule tests below then
        // inspect which of its holders that screen shows.
        return next(scanner, ScannedCertificateActivity.class);
    }

    // ---- the jobs ----

    @Test
    public void e8_rateExperienceFromTheRatingReminder() {
        login("ana@example.com");
        // the rating reminder opens step one with the ticket and its validation hash
        Intent i = intent(ExperienceCalificarActivityOne.class).putExtra("id_experience", 301)
                .putExtra("id_ticket", 6102).putExtra("experience_hash_review", "d4e5f6");
        // The title check waits until step one has loaded experience 301 before any input is made.
        Activity one = open(ExperienceCalificarActivityOne.class, i);
        assertTrue(AppHarness.waitFor(() -> shown(one, R.id.main_holder)));
        assertTrue(text(one, R.id.tw_title).contains("Cena maridaje con el chef"));
        ((RatingBar) one.findViewById(R.id.rb_rating)).setRating(4);
        // A rating above zero enables this button (see ratingNeedsAScore), so this tap reaches
        // step two.
        AppHarness.tap(one.findViewById(R.id.btn_next));
        Activity two = next(one, ExperienceCalificarActivityTwo.class);
        ((EditText) two.findViewById(R.id.et_title)).setText("Gran noche");
        ((EditText) two.findViewById(R.id.et_review)).setText("Los vinos y el pescado, perfectos.");
        AppHarness.tap(two.findViewById(R.id.btn_finalizar));
        // The thank-you dialog has to be accepted before step two finishes itself.
        accept("Gracias por calificar");
        assertTrue(two.isFinishing());
        // The review is found by its ticket, not by its position in the store's list, and the
        // stored rating and title must be the values entered in the two steps.
        JsonObject review = server.store().experienceReviews.stream()
                .filter(r -> r.has("id_ticket") && r.get("id_ticket").getAsInt() == 6102).findFirst().orElse(null);
        assertNotNull(review);
        assertEquals(4, review.get("rating").getAsInt());
        assertEquals("Gran noche", review.get("title").getAsString());
    }

    @Test
    public void e9_becomeHostSendsTheApplication() {
        login("ana@example.com");
        // The landing stays open under every later step, which is why it is checked for finishing
        // at the end.
        Activity landing = open(ExperienceSerAnfitrionActivity.class, intent(ExperienceSerAnfitrionActivity.class));
        // the first sample link opens its experience's page
        assertEquals("Ver ejemplo", text(landing, R.id.btn_ver_exp_1));
        AppHarness.tap(landing.findViewById(R.id.btn_ver_exp_1));
        Activity sample = next(landing, ExperienceActivity.class);
        assertTrue(AppHarness.waitFor(() -> text(sample, R.id.tw_experience_name).equals("Almuerzo criollo en casa de Carla")));
        // This button starts the step sequence; follow is used instead of next because the class
        // of each step is not checked.
        AppHarness.tap(landing.findViewById(R.id.btn_emepezar1));
        Activity step = AppHarness.follow(landing).get();
        // Six next taps walk from the first step to the form. At the third step rb_holder_anfi is
        // tapped, which the server later records as host_type host. If the number of steps
        // changes, form is the wrong class and the assert below fails.
        for (int n = 1; n <= 6; n++) {
            if (n == 3) AppHarness.tap(step.findViewById(R.id.rb_holder_anfi));
            AppHarness.tap(step.findViewById(R.id.btn_next));
            step = AppHarness.follow(step).get();
        }
        Activity form = step;
        assertEquals(ExperienceSerAnfiFormActivity.class, form.getClass());
        // The tasting theme picked here reaches the server as experience_theme degustacion.
        AppHarness.tap(form.findViewById(R.id.holder_rb_degustaciones));
        ((EditText) form.findViewById(R.id.et_anfi_name)).setText("Ana Pérez");
        ((EditText) form.findViewById(R.id.et_restaurant_description)).setText("Cocina casera panameña");
        ((EditText) form.findViewById(R.id.et_experience_name)).setText("Sancocho de domingo");
        ((EditText) form.findViewById(R.id.et_experience_description)).setText("Cocinamos juntos un sancocho tradicional.");
        ((EditText) form.findViewById(R.id.et_email)).setText("ana@example.com");
        ((EditText) form.findViewById(R.id.et_phone)).setText("+507 6000-0003");
        AppHarness.tap(form.findViewById(R.id.btn_next));
        Activity confirm = next(form, ExperienceSerAnfiConfirmActivity.class);
        assertEquals("Sancocho de domingo", text(confirm, R.id.tw_experience_name));
        for (int id : new int[] {R.id.checkbox_1, R.id.checkbox_2, R.id.checkbox_3}) ((CheckBox) confirm.findViewById(id)).setChecked(true);
        AppHarness.tap(confirm.findViewById(R.id.btn_enviar));
        // Accepting the confirmation closes both the confirm screen and the landing beneath it.
        accept("Recibimos tu propuesta");
        assertTrue(confirm.isFinishing());
        assertTrue(landing.isFinishing());
        // The first host application the server received; its id_city of 1 comes from the city
        // session written in setUp.
        JsonObject sent = server.store().received("host_application").get(0);
        assertEquals("host", sent.get("host_type").getAsString());
        assertEquals("degustacion", sent.get("experience_theme").getAsString());
        assertEquals(1, sent.get("id_city").getAsInt());
    }

    @Test
    public void e10_myExperiencesShowsThePastOneAndOffersRating() {
        login("ana@example.com");
        Activity list = open(MyExperiencesActivity.class, intent(MyExperiencesActivity.class));
        ViewGroup old = list.findViewById(R.id.ll_old_experiences);
        // Past experiences are added as child views of the holder rather than through an adapter,
        // so the wait is on the first child.
        assertTrue(AppHarness.waitFor(() -> old.getChildCount() > 0));
        TextView name = old.getChildAt(0).findViewById(R.id.tw_experience_name);
        assertEquals("Cena maridaje con el chef", name.getText().toString());
        AppHarness.tap(old.getChildAt(0));
        Activity details = next(list, MyExperienceDetailsActivity.class);
        // Both the experience holder and the rating block have to be visible before the button
        // inside the rating block is tapped.
        assertTrue(AppHarness.waitFor(() -> shown(details, R.id.holder_experience) && shown(details, R.id.ll_calificar)));
        assertEquals("Carla Ruiz", text(details, R.id.tw_host_name));
        AppHarness.tap(details.findViewById(R.id.btn_calificar));
        Activity rate = next(details, ExperienceCalificarActivityOne.class);
        // The ticket of this past experience reaches the rating screen as an int extra; a missing
        // extra would read as the default 0.
        assertEquals(6101, rate.getIntent().getIntExtra("id_ticket", 0));
    }

    @Test
    public void e11_buyGiftCertificateGoesToTheBillingPageUnpaid() {
        login("ana@example.com");
        // Compared at the end: reaching the payment page must not create a certificate.
        int before = server.store().certificates.size();
        // as the restaurant page's "Compra un bono" button sends it
        Intent i = intent(CertificateBuyActivity.class).putExtra("id_restaurant", 101).putExtra("certificates_percentage_increase", 10);
        // With a 10 percent increase the certificate is worth more than what is paid: the amount
        // of 50 picked below becomes certificate_value 55.00 (50 × 1.10) in the payment URL.
        Activity buy = open(CertificateBuyActivity.class, i);
        AppHarness.tap(buy.findViewById(R.id.btn_select_monto));
        // the amounts come from the server the first time the picker is tapped
        assertTrue(AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
        // Item 1 is the second amount in the server's list; the button then has to show it
        // starting with $50.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(text(buy, R.id.btn_select_monto).startsWith("$50"));
        ((EditText) buy.findViewById(R.id.et_nombre)).setText("Ana");
        ((EditText) buy.findViewById(R.id.et_apellido)).setText("Pérez");
        ((EditText) buy.findViewById(R.id.et_email)).setText("luis@example.com");
        ((CheckBox) buy.findViewById(R.id.checkbox_accept)).setChecked(true);
        // The certificate goes to an email other than the logged-in user's, and the URL must carry
        // that email percent-encoded (@ as %40).
        AppHarness.tap(buy.findViewById(R.id.btn_pay));
        Activity pay = next(buy, CertificatePayActivity.class);
        // Read from Robolectric's WebView shadow, which records the URL without fetching it.
        String url = shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
        // The query starts in a fixed order: id_city from the session, the restaurant from the
        // extra, the paid amount and the increased value, each with two decimals.
        assertTrue(url, url.startsWith("https://www.tasting-guide.example/cybersource/production/payment?id_city=1&id_restaurant=101&amount=50.00&certificate_value=55.00"));
        // id_session is only checked for presence, because its value is not fixed.
        assertTrue(url.contains("email=luis%40example.com") && url.contains("&id_session="));
        // the payment page belongs to the billing service: nothing was paid, no certificate exists
        assertEquals(before, server.store().certificates.size());
    }

    @Test
    public void e12_myCertificatesAndOneCertificateWithItsQr() {
        login("ana@example.com");
        Activity mine = open(MyCertificatesActivity.class, intent(MyCertificatesActivity.class));
        ListView rows = mine.findViewById(R.id.lw_bonos);
        // The adapter is set once the server's certificates arrive; this user has two.
        assertTrue(AppHarness.waitFor(() -> rows.getAdapter() != null));
        assertEquals(2, rows.getAdapter().getCount());
        // Each row is built straight from the adapter with no recycled view, which is enough to
        // read its child views.
        View usable = rows.getAdapter().getView(0, null, rows), used = rows.getAdapter().getView(1, null, rows);
        assertEquals("DGC-0001-2501", ((TextView) usable.findViewById(R.id.tw_certificate_id)).getText().toString());
        // A usable certificate shows its QR; a used one shows the used mark and drops the QR from
        // the layout entirely (GONE, not INVISIBLE).
        assertEquals(View.VISIBLE, usable.findViewById(R.id.iw_qr).getVisibility());
        assertEquals(View.VISIBLE, used.findViewById(R.id.tw_used).getVisibility());
        assertEquals(View.GONE, used.findViewById(R.id.iw_qr).getVisibility());

        // the web link .../bono/<code> opens the single certificate
        Activity one = open(CertificateActivity.class, intent(CertificateActivity.class).putExtra("id_certificate", "DGC-0001-2501"));
        // The single-certificate screen reveals sc_main only after its data arrives.
        assertTrue(AppHarness.waitFor(() -> shown(one, R.id.sc_main)));
        assertEquals("La Fonda del Mar", text(one, R.id.tw_rest));
        assertTrue(shown(one, R.id.iw_qr));
        // The request log holds entries as method, space, path, so this proves the QR image was
        // fetched from img/qr/<code>.png.
        assertTrue(AppHarness.waitFor(() -> server.requests().contains("GET img/qr/DGC-0001-2501.png")));
    }

    @Test
    public void e13_staffRedeemsAScannedCertificate() {
        // This user is allowed to mark the certificate, unlike the user in
        // nonStaffUserCannotRedeem, who scans a certificate and gets the restaurant error instead.
        login("carla@example.com");
        Activity scanned = scan("DGC-0003-2503");
        assertTrue(shown(scanned, R.id.sc_main));
        assertEquals("Bruno Díaz", text(scanned, R.id.tw_name));
        AppHarness.tap(scanned.findViewById(R.id.btn_mark));
        accept("marcado como utilizado");
        assertTrue(scanned.isFinishing());
        // After the confirmation dialog is accepted, the screen finishes and the store holds
        // status used for this ticket.
        assertEquals("used", certificate("DGC-0003-2503").get("status").getAsString());
    }

    @Test
    public void e14_mastercardReminderOpensTheDiscountConditions() {
        login("ana@example.com");
        // the Mastercard reminder goes through the city proxy to the restaurant with open_next
        Intent i = intent(RestaurantActivity.class).putExtra("id_restaurant", 101).putExtra("open_next", "mastercard");
        // With open_next set, the restaurant screen starts the discount screen by itself, so next
        // is called without any tap.
        Activity restaurant = open(RestaurantActivity.class, i);
        Activity discount = next(restaurant, MasterCardDiscountActivity.class);
        assertEquals("15%", text(discount, R.id.tw_discount_percent));
        assertEquals("15% de descuento pagando con Mastercard", text(discount, R.id.tw_discount_text));
        assertTrue(shown(discount, R.id.tw_discount_date));
        // Continuing only closes the conditions screen; nothing new is started.
        AppHarness.tap(discount.findViewById(R.id.btn_continuar));
        assertTrue(discount.isFinishing());
    }

    @Test
    public void e14_mastercardPurchasePlaysTheVideoThenConfirms() {
        login("ana@example.com");
        // The purchase answer, the experience and the params arrive as JSON strings in extras, so
        // this screen has all its data without a request.
        Intent i = intent(ExpTicketConfirmMastercardActivity.class)
                .putExtra("json_purchase", "{\"status\":\"ok\",\"user_msg\":\"¡Tu compra está lista!\",\"purchase\":{\"id\":6001,\"experience\":{\"name\":\"Cena maridaje con el chef\"}}}")
                .putExtra("json_experience", "{\"id\":301,\"name\":\"Cena maridaje con el chef\"}")
                .putExtra("subtotal", 130.0).putExtra("json_params", "{\"id_experience\":301}");
        Activity video = open(ExpTicketConfirmMastercardActivity.class, i);
        // The video screen starts the confirmation by itself and finishes; the subtotal extra
        // passes through unchanged (130.0, within 0.001).
        Activity confirmation = next(video, ExperienceTicketConfirmationActivity.class);
        assertEquals(130.0, confirmation.getIntent().getDoubleExtra("subtotal", 0), 0.001);
        assertTrue(video.isFinishing());
    }

    @Test
    public void e14_visaPromotionShowsItsTermsAndOpensTheBankPage() {
        login("ana@example.com");
        // The first entry of restaurant 101's visa array in the store, so the screen shows exactly
        // the seeded terms.
        JsonObject visa = server.store().restaurants.get(101).getAsJsonArray("visa").get(0).getAsJsonObject();
        Intent i = intent(PromocionVisaActivity.class).putExtra("name_rest", "La Fonda del Mar").putExtra("visa_json", visa.toString());
        Activity promo = open(PromocionVisaActivity.class, i);
        assertEquals("10% de descuento pagando con Visa", text(promo, R.id.tw_text_discount));
        assertTrue(shown(promo, R.id.tw_discount_date));
        AppHarness.tap(promo.findViewById(R.id.btn_web_visa));
        // getNextStartedActivity consumes the intent; the button starts an ACTION_VIEW for an
        // outside web page, not a screen of the app.
        Intent web = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.visa.example/promociones", web.getDataString());
    }

    // ---- the rules ----

    @Test
    public void usedCertificateIsRefusedOnRedeem() {
        login("carla@example.com");
        // PUT requests that name this ticket are counted before the scan, so an equal count
        // afterwards proves that no redeem request was sent.
        int puts = (int) server.requests().stream().filter(r -> r.startsWith("PUT") && r.contains("DGC-0002-2410")).count();
        Activity scanned = scan("DGC-0002-2410");
        // A used certificate shows the used-error holder, and the details with the mark button
        // stay hidden.
        assertTrue(shown(scanned, R.id.ll_error_used));
        assertFalse(shown(scanned, R.id.sc_main));
        assertEquals(puts, server.requests().stream().filter(r -> r.startsWith("PUT") && r.contains("DGC-0002-2410")).count());
        assertEquals("used", certificate("DGC-0002-2410").get("status").getAsString());
    }

    @Test
    public void ratingNeedsAScore() {
        login("ana@example.com");
        Intent i = intent(ExperienceCalificarActivityOne.class).putExtra("id_experience", 301)
                .putExtra("id_ticket", 6101).putExtra("experience_hash_review", "a1b2c3");
        // Step one is checked before and after the stars change, to show the button follows the
        // rating both ways.
        Activity one = open(ExperienceCalificarActivityOne.class, i);
        assertTrue(AppHarness.waitFor(() -> shown(one, R.id.main_holder)));
        Button nextButton = one.findViewById(R.id.btn_next);
        RatingBar stars = one.findViewById(R.id.rb_rating);
        assertFalse(nextButton.isEnabled());
        // Any positive rating enables next, and going back to 0 disables it again.
        stars.setRating(3);
        assertTrue(nextButton.isEnabled());
        stars.setRating(0);
        assertFalse(nextButton.isEnabled());
    }

    @Test
    public void nonStaffUserCannotRedeem() {
        login("ana@example.com");
        // Without staff rights the restaurant-error holder shows, and the certificate keeps its
        // enabled status.
        Activity scanned = scan("DGC-0001-2501");
        assertTrue(shown(scanned, R.id.ll_error_rest));
        assertFalse(shown(scanned, R.id.sc_main));
        assertEquals("enabled", certificate("DGC-0001-2501").get("status").getAsString());
    }

    @Test
    public void e11_noAmountsForTheRestaurantAreAskedForOnce() throws Exception {
        login("ana@example.com");
        // The seeded amounts are taken out and replaced by an empty array; finally puts them back
        // so tests that run later see the original values.
        com.google.gson.JsonElement amounts = server.store().seed.remove("certificate_values");
        server.store().seed.add("certificate_values", new com.google.gson.JsonArray());
        try {
            Intent i = intent(CertificateBuyActivity.class).putExtra("id_restaurant", 101).putExtra("certificates_percentage_increase", 10);
            Activity buy = open(CertificateBuyActivity.class, i);
            AppHarness.tap(buy.findViewById(R.id.btn_select_monto));
            assertTrue(AppHarness.waitFor(() -> valuesAsked() > 0));
            // the answer holds no amounts: the screen settles instead of asking again and again
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                // For about three seconds the main looper is advanced 50 ms at a time, with 20 ms
                // real pauses, which gives any retry loop time to send more requests.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            }
            // Exactly one request: a second one would mean the screen asked again after the empty
            // answer.
            assertEquals(1, valuesAsked());
        } finally {
            server.store().seed.add("certificate_values", amounts);
        }
    }

    private long valuesAsked() {
        // Matched by suffix only, so a request to certificates/values counts whatever its method
        // or its path prefix.
        return server.requests().stream().filter(r -> r.endsWith("/certificates/values")).count();
    }
}
