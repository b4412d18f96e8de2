/*
 * Drives the app's experience screens end to end under Robolectric against a stub API server,
 * checking both what the user sees and what the server stores. Each test opens a screen, taps
 * views, follows each newly started activity with next(), and waits on conditions with
 * AppHarness.waitFor before asserting on visible texts or on the server's store and request log.
 * The static helpers search a view tree depth first and count only visible views, so hidden
 * content never satisfies or breaks a check. setUp saves a city, logs a user in and stores the
 * experiences config, and several tests change this shared state or the server's store, restoring
 * it in finally blocks.
 */
package com.melbenia.degusta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melbenia.degusta.android.activity.ChatActivity;
import com.melbenia.degusta.android.activity.ExperienceActivity;
import com.melbenia.degusta.android.activity.ExperienceAddPayMethodActivity;
import com.melbenia.degusta.android.activity.ExperienceMisInvitadosActivity;
import com.melbenia.degusta.android.activity.ExperienceResultSearchActivity;
import com.melbenia.degusta.android.activity.ExperienceTicketAddressActivity;
import com.melbenia.degusta.android.activity.ExperienceTicketConfirmationActivity;
import com.melbenia.degusta.android.activity.ExperienceTicketErrorActivity;
import com.melbenia.degusta.android.activity.ExperienceTicketPrivateHoursSlotsActivity;
import com.melbenia.degusta.android.activity.ExperienciasPricelessMActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.MyExperiencesActivity;
import com.melbenia.degusta.android.activity.MyWalletActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Paises;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/** Jobs E1–E7: experiences — browse, detail, tickets, private groups, cards, guests, contacting a host. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceJobsTest {
    /**
     * Stub server from AppHarness.server(), kept here so tests can read its request log and its
     * store; several tests change store records in place and put them back afterwards.
     */
    private ApiServer server;

    /** Ana, logged in, in Ciudad de Panamá, as the city picker, the login and the experiences config leave it. */
    @Before
    public void setUp() {
        // The same server instance is reached through AppHarness.server() again in the static
        // helpers login and lastPurchase.
        server = AppHarness.server();
        Context app = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        ApiDegustaPrivate api = new ApiDegustaPrivate(app, 1, "test");
        // The cities answer is parsed into Paises; its global config and its countries are both
        // taken from this single response.
        Paises paises = gson.fromJson(api.get_cities().toString(), Paises.class);
        new SessionCommonPref(app).save_degusta_global_config(paises.getDegusta_global_config());
        // Marks the splash step as done, as the city picker would after a real start.
        new SessionCommonPref(app).create_session_splash(true);
        // Scans every city of every country for id 1 and saves that city with its country id and
        // its index in the country's array, e.g. a match at index 2 of country 5 gives
        // createCiudadSession(1, 5, 2, country). A second match would overwrite the first, and no
        // match leaves no city session.
        for (Paises.Countries country : paises.getCountries()) {
            for (int i = 0; i < country.getCities().length; i++) {
                if (country.getCities()[i].getId() == 1) {
                    new SessionCiudad(app).createCiudadSession(1, country.getId(), i, country);
                }
            }
        }
        // The login comes after the city session and before the experiences config; tests that
        // later save a null config undo only this last step.
        login("ana@example.com");
        // A second client is built after the login session exists, so the config request is made
        // with the user logged in.
        ApiDegustaPrivate config = new ApiDegustaPrivate(app, 1, "test");
        new SessionCommonPref(app).save_experiences_config(
                gson.fromJson(config.get_experiences_config().toString(), ConfigExperiencesModel.class));
    }

    /**
     * Appends the text of each visible TextView under v in depth-first order. A view that is GONE
     * or INVISIBLE is skipped together with its whole subtree, so a visible label inside a hidden
     * row is not collected. Buttons are TextViews, so their labels are included.
     */
    static void collectTexts(View v, List<String> out) {
        // A null view adds nothing, which lets callers pass the result of findViewById or
        // dialogRoot without a check.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** What the user reads on a view and its visible children. */
    static String texts(View v) {
        // Joined with " | "; a null or fully hidden view gives an empty string, so contains()
        // checks on it simply fail.
        List<String> out = new ArrayList<>();
        collectTexts(v, out);
        return String.join(" | ", out);
    }

    /**
     * Returns the first visible TextView, depth first, whose text contains the given substring, or
     * null. Because the match is by containment, "Marta" also finds "Marta Gil Soto", which lets
     * one call check that every row with a name is gone.
     */
    static TextView withText(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text check comes before the ViewGroup check; a TextView is not a ViewGroup, so a
        // matching view ends the search at once.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static View root(Activity a) {
        // The decor view covers the whole window, action bar included, so texts(root(a)) reads
        // everything the screen shows.
        return a.getWindow().getDecorView();
    }

    /**
     * Finds the DialogFragment added under the given tag and returns its dialog's decor view. The
     * cast to FragmentActivity means the activity must be one.
     */
    static View dialogRoot(Activity a, String tag) {
        DialogFragment d = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        // Null while the fragment is not yet added or its dialog not yet created; withText(null,
        // ...) returns null, so a waitFor on it keeps polling instead of throwing.
        return d == null || d.getDialog() == null ? null : d.getDialog().getWindow().getDecorView();
    }

    /** The first view under v (depth first) that the user can tap and that passes the check. */
    static View clickable(View v, java.util.function.Predicate<View> check) {
        // A hidden view and all of its children are never returned, matching what a user could
        // actually tap.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view with click listeners that fails the check still has its children searched, so a
        // clickable row can give way to a clickable button inside it.
        if (v.hasOnClickListeners() && check.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i), check);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The text of the last dialog the app showed. */
    static String lastDialogText() {
        // Robolectric keeps the latest dialog shown; one that has since been dismissed counts as
        // none.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Gives an empty string when there is no showing dialog, so callers can apply contains()
        // without a null check.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** The screen the given one opened last (fails with what the user saw when none opened). */
    static Activity next(Activity from) {
        // AppHarness.follow gives the controller of the screen started from the given one, or null
        // when none was started.
        org.robolectric.android.controller.ActivityController<Activity> c = AppHarness.follow(from);
        // The failure message carries all visible text of the source screen and of the last
        // dialog, so a failed step shows the error the app displayed instead of a bare null.
        assertNotNull(from.getLocalClassName() + " opened nothing; it shows: " + texts(root(from)) + " / dialog: " + lastDialogText(), c);
        return c.get();
    }

    static Activity open(Class<? extends Activity> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A day the calendar offers (the first month that has one). */
    static View offeredDay(RecyclerView calendar) {
        // Checks at most four months: the page in view first, then pages 1, 2 and 3 after
        // scrolling; the scroll made in the last round is not followed by another check.
        for (int m = 0; m < 4; m++) {
            // Only day cells with a click listener count, so days the calendar does not offer are
            // passed over.
            View day = clickable(calendar, v -> v.getId() == R.id.tw_day);
            if (day != null) {
                return day;
            }
            calendar.scrollToPosition(m + 1);
            // The condition is already true and the result is ignored; the call only gives the
            // harness a turn after the scroll, before the next search.
            AppHarness.waitFor(() -> true);
        }
        return null;
    }

    @Test
    public void e2_experienceDetailShowsItsPageAndSlots() {
        // "origen" is set to "buscador" here, the same extra the detail() helper sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExperienceActivity.class)
                .putExtra("id_experience", 301).putExtra("origen", "buscador");
        Activity detail = open(ExperienceActivity.class, intent);
        // The test treats the appearance of "Inolvidable" as the sign that the detail has loaded
        // before it reads the page.
        assertTrue(AppHarness.waitFor(() -> withText(root(detail), "Inolvidable") != null));
        String page = texts(root(detail));
        assertTrue(page, page.contains("Cena maridaje con el chef"));
        assertTrue(page, page.contains("Carla Ruiz"));
        assertTrue(page, page.contains("Cinco tiempos maridados"));
        assertTrue(page, page.contains("Grupo privado"));
        RecyclerView slots = detail.findViewById(R.id.recyclerViewDateSlots);
        // The date slot list loads separately from the page, so the test waits for its adapter to
        // exist and have rows.
        assertTrue(AppHarness.waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getItemCount() > 0));
        // Shows that the slots came from the availability request for experience 301.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/301/availability")));
    }

    @Test
    public void e3_boxBoughtWithGiftCouponThroughAddressShowsInMyExperiences() {
        // Experience 303 is the box experience that needs a delivery address and an hour.
        Activity detail = detail(303);
        AppHarness.tap(detail.findViewById(R.id.btn_ver_fechas));
        Activity fecha = next(detail);
        RecyclerView calendar = fecha.findViewById(R.id.calendarView);
        assertTrue(AppHarness.waitFor(() -> calendar.getVisibility() == View.VISIBLE));
        AppHarness.tap(offeredDay(calendar));
        // The hours for the chosen day appear inside ll_hours, and the first one with a "choose"
        // button is taken.
        View choose = clickable(fecha.findViewById(R.id.ll_hours), v -> v.getId() == R.id.btn_escoger);
        AppHarness.tap(choose);

        Activity guests = next(fecha);
        // The guests screen begins with the user's own row, marked "(Yo)".
        assertTrue(AppHarness.waitFor(() -> withText(guests.findViewById(R.id.ll_invitados), "(Yo) Ana") != null));
        AppHarness.tap(guests.findViewById(R.id.btn_aceptar));
        // one package only: the options screen hands over to the address at once
        Activity options = next(guests);
        Activity address = next(options);
        assertTrue(address instanceof ExperienceTicketAddressActivity);
        // before an address and an hour are chosen "Continuar" opens nothing
        AppHarness.tap(address.findViewById(R.id.btn_continuar));
        // peekNextStartedActivity only looks and does not remove, so a null here means that tap
        // started no screen at all.
        assertNull(shadowOf(address).peekNextStartedActivity());

        AppHarness.tap(address.findViewById(R.id.btn_direccion));
        Activity pick = next(address);
        assertTrue(AppHarness.waitFor(() -> withText(pick.findViewById(R.id.ll_address), "Casa") != null));
        // The first tappable address row is taken; the wait above has already confirmed that a row
        // named "Casa" is listed.
        AppHarness.tap(clickable(pick.findViewById(R.id.ll_address), v -> true));
        Activity confirm = next(pick);
        AppHarness.tap(confirm.findViewById(R.id.btn_confirm));
        // The confirmation closes back to the address screen, which then shows the chosen address
        // block; the wait polls the address screen, not the confirmation screen.
        assertTrue(AppHarness.waitFor(() -> address.findViewById(R.id.ll_selected_dir).getVisibility() == View.VISIBLE));

        AppHarness.tap(address.findViewById(R.id.btn_horario));
        Activity hours = next(address);
        android.widget.RadioGroup group = hours.findViewById(R.id.rgroup_hours);
        assertTrue(AppHarness.waitFor(() -> group.getChildCount() > 0));
        // The first offered hour is chosen; the wait above guarantees the radio group has at least
        // one child.
        AppHarness.tap(group.getChildAt(0));
        AppHarness.tap(hours.findViewById(R.id.btn_save));
        assertTrue(AppHarness.waitFor(() -> address.findViewById(R.id.ll_selected_hour).getVisibility() == View.VISIBLE));
        AppHarness.tap(address.findViewById(R.id.btn_continuar));

        Activity checkout = next(address);
        assertTrue(AppHarness.waitFor(() -> withText(checkout.findViewById(R.id.tw_experience_name), "Degustabox") != null));
        AppHarness.tap(checkout.findViewById(R.id.btn_add_cupon));
        Activity coupon = next(checkout);
        // The coupon code is set straight into the field, with no key events, before validating.
        type(coupon, R.id.et_code, "REGALO100");
        AppHarness.tap(coupon.findViewById(R.id.btn_validar));
        // Both the coupon row and the checkout holder must be visible, so the total is read only
        // after the checkout has redrawn with the discount.
        assertTrue(AppHarness.waitFor(() -> checkout.findViewById(R.id.ll_cupon).getVisibility() == View.VISIBLE
                && checkout.findViewById(R.id.checkout_holder).getVisibility() == View.VISIBLE));
        // With the coupon covering the full price the total reads 0.00, yet the purchase still
        // goes through the purchase button below.
        assertTrue(texts(checkout.findViewById(R.id.tw_total)).contains("0.00"));
        AppHarness.tap(checkout.findViewById(R.id.btn_purchase));
        // The purchase runs asynchronously; waiting for a started activity keeps next() from
        // failing before the answer arrives.
        assertTrue(AppHarness.waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null));
        Activity done = next(checkout);
        assertTrue(done instanceof ExperienceTicketConfirmationActivity);
        assertTrue(texts(root(done)).contains("Degustabox en casa"));

        // Opened as a fresh screen, so the listing comes from a new request; this shows that the
        // server recorded the purchase.
        Activity mine = open(MyExperiencesActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyExperiencesActivity.class));
        assertTrue(AppHarness.waitFor(() -> withText(mine.findViewById(R.id.ll_future_experiences), "Degustabox en casa") != null));
    }

    /**
     * Sets the text directly, as a paste would, without key events; text watchers on the field
     * still run. A missing id throws NullPointerException and an id of a non-TextView throws
     * ClassCastException.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Opens the detail of the given experience, as from the search, and returns once the "see
     * dates" button has a click listener, which the tests use as the sign that the page is ready.
     */
    static Activity detail(int idExperience) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExperienceActivity.class)
                .putExtra("id_experience", idExperience).putExtra("origen", "buscador");
        Activity detail = open(ExperienceActivity.class, intent);
        assertTrue(AppHarness.waitFor(() -> detail.findViewById(R.id.btn_ver_fechas).hasOnClickListeners()));
        return detail;
    }

    /**
     * Replaces the stored login session with the server's login JSON for that email; tests call it
     * mid-run to switch between the guest and the host.
     */
    static void login(String email) {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(AppHarness.server().store().loginJson(email));
    }

    @Test
    public void e4_privateGroupAtAnOwnHourIsRequestedAndTheHostConfirmsIt() {
        Activity detail = detail(301);
        // Private groups start from their own button, not from "see dates".
        AppHarness.tap(detail.findViewById(R.id.btn_solicitar_disp_privado));
        Activity fecha = next(detail);
        RecyclerView calendar = fecha.findViewById(R.id.calendarView);
        assertTrue(AppHarness.waitFor(() -> calendar.getVisibility() == View.VISIBLE));
        AppHarness.tap(offeredDay(calendar));
        Activity horario = next(fecha);
        // The date screen can lead straight to the hour-slots screen; otherwise the test first
        // asks for an own hour on the screen in between.
        Activity slots = horario instanceof ExperienceTicketPrivateHoursSlotsActivity ? horario : null;
        if (slots == null) {
            AppHarness.tap(horario.findViewById(R.id.tw_solicitar_hora));
            slots = next(horario);
        }
        android.widget.ListView hours = slots.findViewById(R.id.lw_hours);
        // Waits until the hour list has rows before searching its children.
        assertTrue(AppHarness.waitFor(() -> hours.getAdapter() != null && hours.getAdapter().getCount() > 0));
        Activity slotsScreen = slots;
        View newHour = null;
        // Only the rows currently laid out are children of the ListView, so the wanted hour must
        // be on screen; the loop stops at the first row whose text contains "4:00".
        for (int i = 0; i < hours.getChildCount() && newHour == null; i++) {
            if (texts(hours.getChildAt(i)).contains("4:00")) {
                newHour = hours.getChildAt(i);
            }
        }
        // The failure message lists all hours shown, in case no row matched.
        assertNotNull(texts(hours), newHour);
        AppHarness.tap(newHour);
        AppHarness.tap(slots.findViewById(R.id.btn_next));
        Activity count = next(slotsScreen);
        AppHarness.tap(count.findViewById(R.id.btn_next));
        Activity options = next(count);
        // Picks the option row containing "Entrada general" among the tappable rows of the guest
        // options.
        AppHarness.tap(clickable(options.findViewById(R.id.ll_options_guest), v -> withText(v, "Entrada general") != null));
        AppHarness.tap(options.findViewById(R.id.btn_continuar));
        Activity checkout = next(options);
        // The pre-authorization text naming the host shows that the checkout is in request mode,
        // where the host must confirm.
        assertTrue(AppHarness.waitFor(() -> withText(checkout.findViewById(R.id.tw_preautorizacion), "anfitrión") != null));
        AppHarness.tap(checkout.findViewById(R.id.btn_add_cupon));
        Activity coupon = next(checkout);
        type(coupon, R.id.et_code, "REGALO100");
        AppHarness.tap(coupon.findViewById(R.id.btn_validar));
        assertTrue(AppHarness.waitFor(() -> checkout.findViewById(R.id.ll_cupon).getVisibility() == View.VISIBLE));
        // A private request is sent with its own button instead of the purchase button.
        AppHarness.tap(checkout.findViewById(R.id.btn_enviar_solicitud));
        assertTrue(AppHarness.waitFor(() -> lastDialogText().contains("Enviamos tu solicitud")));
        androidx.appcompat.app.AlertDialog sent = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Accepting the "request sent" dialog leads to the chat inbox.
        AppHarness.tap(sent.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Intent inbox = shadowOf(checkout).getNextStartedActivity();
        // The inbox must be started with open_thread set to true, so it goes on into the new
        // thread.
        assertTrue(inbox.getComponent().getClassName().endsWith("ChatInboxActivity") && inbox.getBooleanExtra("open_thread", false));

        // The newest purchase in the store is the request just sent; the same object is polled
        // again at the end of the test.
        com.google.gson.JsonObject request = server.store().purchases.get(server.store().purchases.size() - 1);
        assertEquals("pending_confirmation", request.get("status").getAsString());
        // Six guests makes a group of six, the number the host later sees in the chat and the
        // dialog.
        assertEquals(6, request.getAsJsonArray("guests").size());
        // create_slot is true because the hour was asked for freely and is not an existing slot.
        assertTrue(request.get("create_slot").getAsBoolean());

        // the host answers from the chat thread the request opened
        login("carla@example.com");
        // Opens the thread named by the request's id_thread as the host would; the title is only
        // the header text.
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("id_thread", request.get("id_thread").getAsInt()).putExtra("thread_title", "Ana Pérez");
        Activity host = open(ChatActivity.class, chat);
        assertTrue(AppHarness.waitFor(() -> withText(root(host), "grupo privado de 6 personas") != null));
        // The private group action sits in the chat's options menu and opens a DialogFragment
        // under the tag checked next.
        shadowOf(host).clickMenuItem(R.id.btn_private_group);
        assertTrue(AppHarness.waitFor(() -> withText(dialogRoot(host, "dialog_solicitud_grupo_privado_chat"), "6 personas") != null));
        AppHarness.tap(dialogRoot(host, "dialog_solicitud_grupo_privado_chat").findViewById(R.id.btn_aceptar));
        // This only passes if the server updates the stored request object in place, since the
        // reference read above is not fetched again.
        assertTrue(AppHarness.waitFor(() -> "confirmed".equals(request.get("status").getAsString())));
    }

    @Test
    public void e5_walletShowsTheServersCardsDeclinesANewOneAndRemovesOne() {
        // Adds a second card for the user straight into the server's store before the wallet
        // opens, so the list must show both it and the default card ending in 1111.
        server.store().paymentMethods.add(new Gson().fromJson("{\"payment_id\": \"pm_e5\", \"id_user\": 11, \"gateway\": \"cybersource\","
                + " \"is_default\": false, \"status\": \"enabled\", \"brand_id\": \"mastercard\", \"brand\": \"Mastercard\","
                + " \"number_suffix\": \"5454\", \"exp_month\": \"06\", \"exp_year\": \"2031\"}", com.google.gson.JsonObject.class));
        Activity wallet = open(MyWalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class));
        assertTrue(AppHarness.waitFor(() -> withText(wallet.findViewById(R.id.ll_pay_methods), "5454") != null));
        assertTrue(texts(wallet.findViewById(R.id.ll_pay_methods)).contains("1111"));
        // The credits balance is read from its own view; the server's user record holds 25.
        assertTrue(texts(wallet.findViewById(R.id.tw_credits)).contains("25"));

        AppHarness.tap(wallet.findViewById(R.id.btn_add_credit_card));
        Activity add = next(wallet);
        assertTrue(AppHarness.waitFor(() -> add.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE));
        type(add, R.id.et_credit_card, "4111 1111 1111 1111");
        type(add, R.id.et_expiry_date, "12/30");
        type(add, R.id.et_cvc, "123");
        // Counts card-service session requests before the attempt, so the assert below shows
        // exactly one new session was asked for.
        int sessions = server.store().received("flex_session").size();
        AppHarness.tap(add.findViewById(R.id.btn_add_card));
        // The stub declines the new card and the app reports the error in a dialog.
        assertTrue(AppHarness.waitFor(() -> lastDialogText().contains("Hubo un error agregando la tarjeta")));
        assertEquals(sessions + 1, server.store().received("flex_session").size());
        // No card ending in 1111 may exist beside pm_1, so the declined card was not stored.
        assertTrue(server.store().paymentMethods.stream().noneMatch(c -> c.get("number_suffix").getAsString().equals("1111")
                && !c.get("payment_id").getAsString().equals("pm_1")));

        // Opens the edit screen of the card ending in 5454 by tapping its tappable row.
        AppHarness.tap(clickable(wallet.findViewById(R.id.ll_pay_methods), v -> withText(v, "5454") != null));
        Activity modify = next(wallet);
        AppHarness.tap(modify.findViewById(R.id.tw_borrar));
        // Deleting asks for confirmation in an AlertDialog; its positive button confirms.
        androidx.appcompat.app.AlertDialog sure = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppHarness.tap(sure.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The wallet must refresh by itself: the deleted card disappears while the default card
        // stays.
        assertTrue(AppHarness.waitFor(() -> withText(wallet.findViewById(R.id.ll_pay_methods), "5454") == null
                && withText(wallet.findViewById(R.id.ll_pay_methods), "1111") != null));
        assertTrue(server.store().paymentMethods.stream().noneMatch(c -> c.get("payment_id").getAsString().equals("pm_e5")));
    }

    @Test
    public void e5_cardEnteredAtCheckoutGoesToTheCardServiceAndIsDeclined() {
        // Opens the payment method picker used during checkout directly, with no extras.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ExperienceAddPayMethodActivity.class);
        Activity methods = open(ExperienceAddPayMethodActivity.class, pick);
        assertTrue(AppHarness.waitFor(() -> withText(methods.findViewById(R.id.ll_pay_methods), "1111") != null));
        AppHarness.tap(methods.findViewById(R.id.btn_add_credit_card));
        Activity add = next(methods);
        assertTrue(AppHarness.waitFor(() -> add.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE));
        type(add, R.id.et_credit_card, "5555 5555 5555 4444");
        type(add, R.id.et_expiry_date, "11/29");
        type(add, R.id.et_cvc, "321");
        // The card count and the session count are both taken before the tap, so the asserts show
        // that one session was requested and no card was added.
        int cards = server.store().paymentMethods.size();
        int sessions = server.store().received("flex_session").size();
        AppHarness.tap(add.findViewById(R.id.btn_add_card));
        assertTrue(AppHarness.waitFor(() -> lastDialogText().contains("Hubo un error agregando la tarjeta")));
        assertEquals(cards, server.store().paymentMethods.size());
        assertEquals(sessions + 1, server.store().received("flex_session").size());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void e6_savedGuestsFirstOwnDataThenAddEditAndRemove() throws Exception {
        // Switches to a user without saved guests, for whom the first-time form is shown.
        login("bruno@example.com");
        Activity mine = open(ExperienceMisInvitadosActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExperienceMisInvitadosActivity.class));
        assertTrue(AppHarness.waitFor(() -> mine.findViewById(R.id.form_first_time).getVisibility() == View.VISIBLE));
        // The form is prefilled with the session user's email.
        assertEquals("bruno@example.com", ((TextView) mine.findViewById(R.id.et_email)).getText().toString());
        AppHarness.tap(mine.findViewById(R.id.btn_guardar_datos));
        // Saving one's own data creates the main guest row marked "(Yo)".
        assertTrue(AppHarness.waitFor(() -> withText(mine.findViewById(R.id.ll_invitados), "(Yo) Bruno") != null));

        AppHarness.tap(mine.findViewById(R.id.btn_add));
        Activity add = next(mine);
        type(add, R.id.et_nombre, "Marta");
        type(add, R.id.et_apellido, "Gil");
        type(add, R.id.et_email, "marta@example.com");
        AppHarness.tap(add.findViewById(R.id.btn_guardar));
        assertTrue(AppHarness.waitFor(() -> withText(mine.findViewById(R.id.ll_invitados), "Marta Gil") != null));

        // The edit button is looked up in the parent of the name text, so the name and its edit
        // button must share a row layout.
        View marta = (View) withText(mine.findViewById(R.id.ll_invitados), "Marta Gil").getParent();
        AppHarness.tap(marta.findViewById(R.id.btn_edit));
        Activity edit = next(mine);
        type(edit, R.id.et_apellido, "Gil Soto");
        AppHarness.tap(edit.findViewById(R.id.btn_guardar));
        // The row shows the edited surname, so the list is rebuilt after saving.
        assertTrue(AppHarness.waitFor(() -> withText(mine.findViewById(R.id.ll_invitados), "Marta Gil Soto") != null));
        AppHarness.screenshot(mine, "E6-guests");

        View edited = (View) withText(mine.findViewById(R.id.ll_invitados), "Marta Gil Soto").getParent();
        AppHarness.tap(edited.findViewById(R.id.btn_edit));
        Activity remove = next(mine);
        AppHarness.screenshot(remove, "E6-guest-edit");
        // Removal is done from the edit screen, not from the list.
        AppHarness.tap(remove.findViewById(R.id.tw_quitar));
        // withText matches by containment, so this checks that no row with the first name is left
        // at all.
        assertTrue(AppHarness.waitFor(() -> withText(mine.findViewById(R.id.ll_invitados), "Marta") == null));
        assertTrue(server.store().guests.stream().noneMatch(g -> g.get("first_name").getAsString().equals("Marta")));
        // The main guest created at the start must survive the removal, still flagged main.
        assertTrue(server.store().guests.stream().anyMatch(g -> g.get("first_name").getAsString().equals("Bruno") && g.get("main").getAsBoolean()));
    }

    @Test
    public void e6_guestAddedWhileBuyingIsNamedAndSaved() {
        Activity guests = guestsScreen(302);
        // Adding during a purchase first puts an unnamed placeholder row "Invitado 2" in the list.
        AppHarness.tap(guests.findViewById(R.id.btn_add));
        View added = (View) withText(guests.findViewById(R.id.ll_invitados), "Invitado 2").getParent();
        AppHarness.tap(added.findViewById(R.id.btn_edit));
        Activity edit = next(guests);
        type(edit, R.id.et_nombre, "Pedro");
        type(edit, R.id.et_apellido, "Ríos");
        type(edit, R.id.et_email, "pedro@example.com");
        // Ticking the save box asks for the guest to be stored in the user's saved guests as well,
        // not only in this purchase.
        AppHarness.tap(edit.findViewById(R.id.checkbox_save_invitado));
        AppHarness.tap(edit.findViewById(R.id.btn_agregar));
        assertTrue(AppHarness.waitFor(() -> withText(guests.findViewById(R.id.ll_invitados), "Pedro Ríos") != null));
        // The placeholder row is replaced by the named guest and not kept beside it.
        assertNull(withText(guests.findViewById(R.id.ll_invitados), "Invitado 2"));
        // The stored guest belongs to user 11, the id this test expects for the logged-in user.
        assertTrue(server.store().guests.stream().anyMatch(g -> g.get("first_name").getAsString().equals("Pedro")
                && g.get("id_user").getAsInt() == 11));
    }

    @Test
    public void e7_askingTheHostOpensAChatWithTheQuestion() {
        Activity detail = detail(302);
        // Contacting the host first asks for a reason and then a message.
        AppHarness.tap(detail.findViewById(R.id.btn_contactar_anfitrion));
        Activity reason = next(detail);
        AppHarness.tap(reason.findViewById(R.id.btn_question));
        Activity message = next(reason);
        type(message, R.id.et_message, "¿Puedo llevar a mi hijo de 10 años?");
        // The message is sent from the options menu, after which the message screen finishes.
        shadowOf(message).clickMenuItem(R.id.btn_menu_enviar);
        assertTrue(AppHarness.waitFor(() -> message.isFinishing()));
        // the inbox opens with the new thread on top of it (the last screen started)
        Intent chatIntent = shadowOf(message).getNextStartedActivity();
        assertTrue(shadowOf(message).getNextStartedActivity().getComponent().getClassName().endsWith("ChatInboxActivity"));
        // The chat is opened from its captured intent, and the thread must show the question just
        // sent.
        Activity chat = open(ChatActivity.class, chatIntent);
        assertTrue(AppHarness.waitFor(() -> withText(root(chat), "mi hijo de 10") != null));
    }


    /** From the detail page to the guests screen of the first date offered. */
    static Activity guestsScreen(int idExperience) {
        // Shared path for the purchase tests: detail, then the first offered day, then its first
        // hour, ending on the guests screen with the user's own row listed.
        Activity detail = detail(idExperience);
        AppHarness.tap(detail.findViewById(R.id.btn_ver_fechas));
        Activity fecha = next(detail);
        RecyclerView calendar = fecha.findViewById(R.id.calendarView);
        assertTrue(AppHarness.waitFor(() -> calendar.getVisibility() == View.VISIBLE));
        AppHarness.tap(offeredDay(calendar));
        AppHarness.tap(clickable(fecha.findViewById(R.id.ll_hours), v -> v.getId() == R.id.btn_escoger));
        Activity guests = next(fecha);
        assertTrue(AppHarness.waitFor(() -> withText(guests.findViewById(R.id.ll_invitados), "(Yo) Ana") != null));
        return guests;
    }

    /** Ana alone, child's package, in the cooking workshop: the checkout with its quote shown. */
    static Activity workshopCheckoutForOneChild() {
        // Accepts with only the user's own row, so one ticket is bought.
        Activity guests = guestsScreen(302);
        AppHarness.tap(guests.findViewById(R.id.btn_aceptar));
        Activity options = next(guests);
        // Picks the option row containing "Niño" among the tappable package rows.
        AppHarness.tap(clickable(options.findViewById(R.id.ll_options_guest), v -> withText(v, "Niño") != null));
        AppHarness.tap(options.findViewById(R.id.btn_continuar));
        Activity checkout = next(options);
        // Returns only once the checkout shows the workshop's name, so callers can read its total
        // and credits at once.
        assertTrue(AppHarness.waitFor(() -> withText(checkout.findViewById(R.id.tw_experience_name), "Taller de ceviche") != null));
        return checkout;
    }

    /**
     * The newest purchase in the server's store; an empty list throws IndexOutOfBoundsException.
     */
    static com.google.gson.JsonObject lastPurchase() {
        List<com.google.gson.JsonObject> all = AppHarness.server().store().purchases;
        return all.get(all.size() - 1);
    }

    @Test
    public void soldOutSlotIsShownSoldOutAndNotOffered() {
        // Starts from tomorrow in the city's own time zone, taken from the city session saved in
        // setUp.
        java.time.LocalDate day = java.time.LocalDate.now(java.time.ZoneId.of(
                new SessionCiudad(RuntimeEnvironment.getApplication()).getCiudadInstance().getTimezone())).plusDays(1);
        // Moves forward to the first Thursday, Friday or Saturday (ISO values 4 to 6); e.g. when
        // tomorrow is a Tuesday (2) it stops two days later on Thursday (4).
        while (day.getDayOfWeek().getValue() < 4 || day.getDayOfWeek().getValue() > 6) {
            day = day.plusDays(1);
        }
        // A paid purchase by another user for experience 301 on that day at 19:00 with twelve
        // guests, which the test expects to fill that slot.
        com.google.gson.JsonObject full = new Gson().fromJson("{\"id\": 1, \"id_user\": 12, \"id_experience\": 301, \"date\": \"" + day
                + "\", \"hour\": \"19:00\", \"status\": \"paid\", \"guests\": [1,2,3,4,5,6,7,8,9,10,11,12]}", com.google.gson.JsonObject.class);
        server.store().purchases.add(full);
        try {
            Activity detail = detail(301);
            RecyclerView slots = detail.findViewById(R.id.recyclerViewDateSlots);
            assertTrue(AppHarness.waitFor(() -> slots.getChildCount() > 0));
            View first = slots.getChildAt(0);
            // The first slot card must show the sold-out label, which presumes that day is the
            // first slot listed.
            assertTrue(texts(first), texts(first).contains("Agotado"));
            // A sold-out card is not tappable: its root has no click listener.
            assertTrue(!first.findViewById(R.id.root_view).hasOnClickListeners());

            AppHarness.tap(detail.findViewById(R.id.btn_ver_fechas));
            Activity fecha = next(detail);
            RecyclerView calendar = fecha.findViewById(R.id.calendarView);
            assertTrue(AppHarness.waitFor(() -> calendar.getVisibility() == View.VISIBLE));
            int soldOutDay = day.getDayOfMonth();
            // The day number must not be tappable in the first month page; going up three parents
            // from the day cell reaches the month item whose adapter position is checked.
            assertNull(clickable(calendar, v -> v.getId() == R.id.tw_day && ((TextView) v).getText().toString().equals(String.valueOf(soldOutDay))
                    && calendar.getChildAdapterPosition((View) v.getParent().getParent().getParent()) == 0));
        } finally {
            // Removed in finally so the full slot does not outlast this test even when an
            // assertion fails.
            server.store().purchases.remove(full);
        }
    }

    @Test
    public void noMoreGuestsThanTheGroupAllows() {
        Activity guests = guestsScreen(302);
        // Five adds give six rows, the user's own row plus five.
        for (int i = 0; i < 5; i++) {
            AppHarness.tap(guests.findViewById(R.id.btn_add));
        }
        assertEquals(6, ((ViewGroup) guests.findViewById(R.id.ll_invitados)).getChildCount());
        // A seventh guest is refused with a dialog and the row count stays at six.
        AppHarness.tap(guests.findViewById(R.id.btn_add));
        assertTrue(lastDialogText(), lastDialogText().contains("No hay más cupos disponibles."));
        assertEquals(6, ((ViewGroup) guests.findViewById(R.id.ll_invitados)).getChildCount());
    }

    @Test
    public void expiredCouponIsRefusedAndTheTotalStays() {
        Activity checkout = workshopCheckoutForOneChild();
        // The total text is captured before the coupon is tried, for comparison at the end.
        String total = texts(checkout.findViewById(R.id.tw_total));
        AppHarness.tap(checkout.findViewById(R.id.btn_add_cupon));
        Activity coupon = next(checkout);
        type(coupon, R.id.et_code, "VENCIDO");
        AppHarness.tap(coupon.findViewById(R.id.btn_validar));
        assertTrue(AppHarness.waitFor(() -> lastDialogText().contains("Este cupón ya venció.")));
        // The coupon screen stays open after the refusal, so the user can try another code.
        assertTrue(!coupon.isFinishing());
        assertEquals(View.GONE, checkout.findViewById(R.id.ll_cupon).getVisibility());
        assertEquals(total, texts(checkout.findViewById(R.id.tw_total)));
    }

    @Test
    public void creditsCoveringTheTotalCompleteThePurchase() {
        // The user's record in the server store, changed in place by the purchase and restored in
        // finally.
        com.google.gson.JsonObject ana = server.store().userByEmail("ana@example.com");
        double before = ana.get("credits").getAsDouble();
        try {
            Activity checkout = workshopCheckoutForOneChild();
            // The checkout shows the 25.00 in credits the user holds.
            assertTrue(texts(checkout.findViewById(R.id.tw_my_credits)).contains("25.00"));
            AppHarness.tap(checkout.findViewById(R.id.checkbox_credits));
            // With credits selected they cover the price and the total becomes 0.00.
            assertTrue(texts(checkout.findViewById(R.id.tw_total)).contains("0.00"));
            AppHarness.tap(checkout.findViewById(R.id.btn_purchase));
            assertTrue(AppHarness.waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null));
            assertTrue(next(checkout) instanceof ExperienceTicketConfirmationActivity);
            assertEquals("paid", lastPurchase().get("status").getAsString());
            // Only the price is taken from credits: 21.40 of the 25.00, leaving 3.60 on the
            // record.
            assertEquals(21.40, lastPurchase().get("credits_used").getAsDouble(), 0.001);
            assertEquals(before - 21.40, ana.get("credits").getAsDouble(), 0.001);
        } finally {
            // Restores the balance so later tests again see the full credits amount.
            ana.addProperty("credits", before);
        }
    }

    @Test
    public void aCardPaymentIsDeclinedAndShowsTheErrorScreen() {
        Activity checkout = workshopCheckoutForOneChild();
        // The default card, ending in 1111, is the one preselected at checkout.
        assertTrue(texts(checkout.findViewById(R.id.tw_credit_num)).contains("1111"));
        AppHarness.tap(checkout.findViewById(R.id.btn_purchase));
        assertTrue(AppHarness.waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null));
        Activity error = next(checkout);
        assertTrue(error instanceof ExperienceTicketErrorActivity);
        assertTrue(texts(root(error)), texts(root(error)).contains("terminada en 1111"));
        // The stub declines the charge, and the purchase is stored as declined with nothing paid.
        assertEquals("declined", lastPurchase().get("status").getAsString());
        assertEquals(0.0, lastPurchase().get("paid_amount").getAsDouble(), 0.001);
    }

    @Test
    public void e1_experiencesTabFilterAndPriceless() {
        // Built without an intent, so the home screen starts as on a plain launch.
        Activity home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_experiencias) != null));
        AppHarness.tap(home.findViewById(R.id.btn_experiencias));
        assertTrue(AppHarness.waitFor(() -> withText(home.findViewById(R.id.ll_content), "Taller de ceviche") != null
                && withText(home.findViewById(R.id.ll_content), "Vive experiencias") != null));
        String shown = texts(home.findViewById(R.id.ll_content));
        assertTrue(shown, shown.contains("Cena maridaje con el chef"));

        // zones filter: only San Francisco
        AppHarness.tap(home.findViewById(R.id.btn_option_filter_zonas));
        assertTrue(AppHarness.waitFor(() -> withText(dialogRoot(home, "dialog_filtro_zonas_experiencias"), "San Francisco") != null));
        View zones = dialogRoot(home, "dialog_filtro_zonas_experiencias");
        AppHarness.tap(withText(zones, "San Francisco"));
        // Choosing the zone refreshes the count on the dialog's button before it is tapped.
        assertTrue(AppHarness.waitFor(() -> withText(zones, "Mostrar 1 resultados") != null));
        AppHarness.tap(zones.findViewById(R.id.btn_show_result));
        Activity result = next(home);
        assertTrue(result instanceof ExperienceResultSearchActivity);
        assertTrue(AppHarness.waitFor(() -> withText(result.findViewById(R.id.lw_result), "Taller de ceviche") != null));
        // The result list must leave out the dinner experience, which is not in the chosen zone.
        assertEquals(null, withText(result.findViewById(R.id.lw_result), "Cena maridaje"));

        // on the results, the time-of-day filter narrows them further: nothing in San Francisco at night
        AppHarness.tap(result.findViewById(R.id.btn_option_filter_filtros));
        // The filters dialog is read without waiting, so it must already be added when the tap
        // returns.
        View filters = dialogRoot(result, "dialog_filtro_filtros_experiencias");
        assertNotNull(filters);
        // the time-of-day rows sit below the price range: the user scrolls the filters up to them
        AppHarness.drag((View) filters.findViewById(R.id.ll_range_slots).getParent().getParent(), 0, -300);
        AppHarness.tap(clickable(filters.findViewById(R.id.ll_range_slots), v -> withText(v, "Noche") != null));
        // With the night slot chosen the count drops to 0 for the zone.
        assertTrue(AppHarness.waitFor(() -> withText(filters, "Mostrar 0 resultados") != null));
        AppHarness.tap(filters.findViewById(R.id.btn_show_result));
        assertTrue(AppHarness.waitFor(() -> withText(result.findViewById(R.id.lw_result), "Taller de ceviche") == null));

        // the branded section opens the Priceless list
        View more = home.findViewById(R.id.btn_ver_mas);
        assertNotNull(more);
        AppHarness.tap(more);
        Activity priceless = next(home);
        assertTrue(priceless instanceof ExperienciasPricelessMActivity);
        assertTrue(AppHarness.waitFor(() -> withText(priceless.findViewById(R.id.recyclerView), "Cena maridaje con el chef") != null));
    }

    @Test
    public void e5_walletListsTheCardsWhenTheCreditsDoNotLoad() {
        // Arms the stub with a 404 for the credits path, count 1; the finally block calls it again
        // with zeros to disarm it for later tests.
        server.failNext("mycredits", 404, 1);
        try {
            Activity wallet = open(MyWalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class));
            assertTrue(AppHarness.waitFor(() -> withText(wallet.findViewById(R.id.ll_pay_methods), "1111") != null));
            // The card list still loads and the loading view is hidden even though the credits
            // request failed.
            assertEquals(View.GONE, wallet.findViewById(R.id.loading).getVisibility());
        } finally {
            server.failNext("mycredits", 0, 0);
        }
    }

    @Test
    public void touchingTheRegionOfANewAddressOpensTheRegionListAndKeepsTheScreen() {
        Class<? extends Activity> picker = com.melbenia.degusta.android.activity.ExperienceTicketSelectAddressActivity.class;
        // Opens the address picker directly to reach the add-address form.
        Activity pick = open(picker, new Intent(RuntimeEnvironment.getApplication(), picker));
        assertTrue(AppHarness.waitFor(() -> withText(pick.findViewById(R.id.ll_address), "Casa") != null));
        AppHarness.tap(pick.findViewById(R.id.btn_add));
        Activity add = next(pick);
        assertTrue(add instanceof com.melbenia.degusta.android.activity.ExperienceAddAddressActivity);
        // the user's finger on the region shown in the closed list
        android.widget.Spinner regions = add.findViewById(R.id.sp_regions);
        // Waits until the spinner's shown item has been laid out with a width, so its centre can
        // be computed; the result is not asserted.
        AppHarness.waitFor(() -> regions.getSelectedView() != null && regions.getSelectedView().getWidth() > 0);
        View shown = regions.getSelectedView();
        // The selected view is a child of the spinner, so its left and top are in the spinner's
        // own coordinates, which is what dispatchTouchEvent on the spinner expects.
        float x = shown.getLeft() + shown.getWidth() / 2f, y = shown.getTop() + shown.getHeight() / 2f;
        // A press at time 0 and a release at 50 ms on the same point make a tap, not a long press
        // or a drag.
        regions.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        regions.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppHarness.waitFor(() -> true);
        // the list of regions opens; nothing is chosen yet and the form stays
        android.widget.PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The open region list is a PopupWindow, taken from Robolectric's record of the latest one
        // shown.
        assertTrue(dropdown != null && dropdown.isShowing());
        assertTrue(withText(dropdown.getContentView(), "Costa del Este") != null);
        // The tap must only open the list: the region hint stays unchanged and the form is not
        // closed.
        assertEquals("Selecciona una zona", ((TextView) add.findViewById(R.id.tw_mask_region)).getText().toString());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void e2_experienceDetailOpensBeforeTheExperiencesConfigArrives() {
        // Clears the saved experiences config, so the detail must open with no config at all.
        new SessionCommonPref(RuntimeEnvironment.getApplication()).save_experiences_config(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExperienceActivity.class)
                .putExtra("id_experience", 301).putExtra("origen", "buscador");
        Activity detail = open(ExperienceActivity.class, intent);
        assertTrue(AppHarness.waitFor(() -> withText(root(detail), "Inolvidable") != null));
        assertTrue(texts(root(detail)).contains("Cena maridaje con el chef"));
        // The floating price still shows the per-person wording without the config.
        assertTrue(texts(detail.findViewById(R.id.tw_price_float)).contains("por persona"));
    }

    @Test
    public void e3_purchaseRefusedBecauseThePriceChangedShowsTheErrorScreenWithoutACrash() {
        com.google.gson.JsonObject child = null;
        try {
            // Called once before the flow with its result ignored; the assert at the end expects
            // an empty list from the second call.
            AppHarness.crashes();
            Activity checkout = workshopCheckoutForOneChild();
            // Finds the child package of experience 302 in the server's store; if several had that
            // name, the last one would be kept.
            for (com.google.gson.JsonElement p : server.store().experiences.get(302).getAsJsonArray("packages")) {
                if (p.getAsJsonObject().get("name").getAsString().equals("Niño")) {
                    child = p.getAsJsonObject();
                }
            }
            // the host raises the price while the user is on the checkout
            child.addProperty("price", 25);
            // The checkout still holds the old price, so the server refuses the purchase.
            AppHarness.tap(checkout.findViewById(R.id.btn_purchase));
            assertTrue(AppHarness.waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null));
            assertTrue(next(checkout) instanceof ExperienceTicketErrorActivity);
            // The refusal must show the error screen with no exception recorded by the harness.
            assertEquals(List.of(), AppHarness.crashes());
        } finally {
            if (child != null) {
                // Restores the package price to 20 so later tests see the original price.
                child.addProperty("price", 20);
            }
        }
    }

    @Test
    public void experiencesTabWithoutAConfigStillShowsItsSections() {
        new SessionCommonPref(RuntimeEnvironment.getApplication()).save_experiences_config(null);
        // The config request fails with 500 for up to 100 requests, so retries during the test
        // keep failing as well.
        server.failNext("experiences/config", 500, 100);
        try {
            Activity home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
            assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_experiencias) != null));
            AppHarness.tap(home.findViewById(R.id.btn_experiencias));
            assertTrue(AppHarness.waitFor(() -> withText(home.findViewById(R.id.ll_content), "Taller de ceviche") != null));
        } finally {
            server.failNext("experiences/config", 0, 0);
        }
    }

    @Test
    public void aFilterCountThatAnswersAfterTheNewerChoiceIsNotShown() {
        Activity home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.btn_experiencias) != null));
        AppHarness.tap(home.findViewById(R.id.btn_experiencias));
        assertTrue(AppHarness.waitFor(() -> withText(home.findViewById(R.id.ll_content), "Taller de ceviche") != null));
        AppHarness.tap(home.findViewById(R.id.btn_option_filter_filtros));
        View filters = dialogRoot(home, "dialog_filtro_filtros_experiencias");
        AppHarness.drag((View) filters.findViewById(R.id.ll_range_slots).getParent().getParent(), 0, -300);
        // Counts the search requests the server has received, used to tell when the count for a
        // choice has been asked for.
        java.util.function.IntSupplier searches = () -> (int) server.requests().stream().filter(r -> r.endsWith("experiences/search")).count();
        int before = searches.getAsInt();
        // the count for "Noche" is still on its way when the user adds "Tarde", whose count fails
        synchronized (server.store()) {
            AppHarness.tap(clickable(filters.findViewById(R.id.ll_range_slots), v -> withText(v, "Noche") != null));
            assertTrue(AppHarness.waitFor(() -> searches.getAsInt() > before));
            // Only the next search fails, which is the count for the two choices together.
            server.failNext("experiences/search", 404, 1);
            AppHarness.tap(clickable(filters.findViewById(R.id.ll_range_slots), v -> withText(v, "Tarde") != null));
            // The failed count ends the loading state while the earlier count is still held.
            assertTrue(AppHarness.waitFor(() -> filters.findViewById(R.id.loading_show_result).getVisibility() == View.GONE));
        }
        // the late count for "Noche" alone is not offered for "Noche" and "Tarde"
        long until = System.currentTimeMillis() + 2000;
        // Stops early if a "Mostrar" label shows up; the result is ignored and the assert below
        // decides.
        AppHarness.waitFor(() -> System.currentTimeMillis() > until || withText(filters, "Mostrar") != null);
        // No count may be shown, since the only answer that arrived late was for an older choice.
        assertNull(withText(filters, "Mostrar"));
    }
}
