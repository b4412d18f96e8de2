/*
 * Robolectric tests that drive the app's social screens as a user would: other users' profiles,
 * ranking and points, the notification inbox and its settings, push messages, support contact,
 * replies, live chat, friend invites, terms pages and the menu. Each test first writes a session
 * if it needs a logged-in user, then reaches the home screen through home(), then follows each
 * activity start with next() or startedByApp(). The API server from AppHarness is shared by the
 * app and the test. The test reads its store to check what the app changed, and counts its logged
 * requests to prove a call did or did not go out. The view-tree searches text() and textStarting()
 * find rows by what they show, and clickable() turns a found label into the view that actually
 * takes the tap.
 */
package com.melbenia.degusta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.ChatActivity;
import com.melbenia.degusta.android.activity.ChatInboxActivity;
import com.melbenia.degusta.android.activity.ContactarActivity;
import com.melbenia.degusta.android.activity.ContactarStepOneActivity;
import com.melbenia.degusta.android.activity.DescuentosFoodieActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.InitLoadActivity;
import com.melbenia.degusta.android.activity.InviteFriendsAppActivity;
import com.melbenia.degusta.android.activity.MastercardTicketJoinActivity;
import com.melbenia.degusta.android.activity.MessageActivity;
import com.melbenia.degusta.android.activity.NotificacionesActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoFotosActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoReviewsActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoVisitados;
import com.melbenia.degusta.android.activity.PointSystemActivity;
import com.melbenia.degusta.android.activity.RankingUsersActivity;
import com.melbenia.degusta.android.activity.SendMessageActivity;
import com.melbenia.degusta.android.activity.TerminosActivity;
import com.melbenia.degusta.android.activity.TerminosMastercardActivity;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.services.MyFcmListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import apistub.ApiServer;

/** Jobs A9–A17: other users' profiles, ranking, notifications, push, contact, chat, invites, terms, the menu. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * Set before every test. Assertions read both server.store(), which holds seeded users,
     * threads, notifications and received bodies, and server.requests(), the log of calls the app
     * made.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // JUnit runs this before each test method, so every test reads whatever server the harness
        // hands out at that point.
        server = AppHarness.server();
    }

    private void loginAna() {
        // Writes a logged-in session from the store's login JSON for the seeded account. Any test
        // that needs the logged-in menu, inbox or chat calls this before home(). The logged-out
        // menu test deliberately skips it.
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession(server.store().loginJson("ana@example.com"));
    }

    /** Finds the first view under root whose text is the given one. */
    private static TextView text(View root, String wanted) {
        // Depth-first, in child order, and only an exact match on the whole text counts. A search
        // for "Ranking" does not match "Ranking semanal". When several views show the same text,
        // the first one reached wins.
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
        // Null also covers a null root, because null is neither a TextView nor a ViewGroup.
        return null;
    }

    private static Activity next(Activity from) {
        // peekNextStartedActivity leaves the intent queued, so AppHarness.follow can still act on
        // it. The assertion fails the test if the activity never starts anything within the
        // harness wait.
        assertTrue(AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return AppHarness.follow(from).get();
    }

    /** A returning user's start (intro and login offer seen, Panamá picked earlier) from the launcher to home. */
    private Activity home() {
        Application app = RuntimeEnvironment.getApplication();
        SessionCommonPref prefs = new SessionCommonPref(app);
        // Marks the intro and the login offer as already seen, so the launcher goes straight on
        // instead of stopping on either screen.
        prefs.create_session_splash(true);
        prefs.create_session_login_dialog(true);
        // The picker is opened with back set to false, the first-run form. Choosing a city here
        // stores it before the launcher runs.
        Activity picker = Robolectric.buildActivity(CambiarCiudadActivity.class,
                new Intent(app, CambiarCiudadActivity.class).putExtra("back", false)).setup().get();
        View cities = picker.findViewById(R.id.ll_cities_holder);
        // The city list fills in after the screen is set up, so the tap waits until the entry is
        // present.
        assertTrue(AppHarness.waitFor(() -> text(cities, "Ciudad de panamá") != null));
        AppHarness.tap(text(cities, "Ciudad de panamá"));
        // getNextStartedActivity removes each intent it returns. The loop empties the queue so the
        // picker's own start is not later taken for the launcher's hand-over.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the picker's own hand-over is not followed
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher intent (ACTION_MAIN plus CATEGORY_LAUNCHER) matches a cold start from the
        // home screen. next() then follows whatever InitLoadActivity starts.
        Activity home = next(Robolectric.buildActivity(InitLoadActivity.class, launcher).setup().get());
        assertTrue(home instanceof HomeActivity2);
        // The bottom navigation appears only once home has built its layout, and every later
        // helper looks it up.
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.bottom_navigation) != null));
        return home;
    }

    /** The menu tab of the home screen: its list of rows. */
    private static ViewGroup menuRows(Activity home) {
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        // Selecting the item by id runs the same listener a tap on the tab would.
        nav.setSelectedItemId(R.id.btn_menu_panel);
        // The options list exists before its rows are added, so the wait requires at least one
        // child. A bare null check could return an empty list.
        assertTrue(AppHarness.waitFor(() -> {
            View panel = home.findViewById(R.id.ll_options_list);
            return panel != null && ((ViewGroup) panel).getChildCount() > 0;
        }));
        // Callers keep this container and search it again later, so they see the rows as they are
        // at each search.
        return home.findViewById(R.id.ll_options_list);
    }

    private static Activity openRow(Activity home, ViewGroup rows, String label) {
        TextView row = text(rows, label);
        // The label is the assertion message, so a missing row fails with its own name.
        assertNotNull(label, row);
        // The label TextView may not carry the click listener itself. The tap goes to the nearest
        // ancestor that does.
        AppHarness.tap(clickable(row));
        return next(home);
    }

    /**
     * NATIVE graphics gives real layout sizes, which the scroll offset below and the screenshot
     * depend on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void a9_otherUsersProfileAndItsTabs() throws Exception {
        loginAna();
        Activity home = home();
        Activity ranking = openRow(home, menuRows(home), "Ranking");
        // Names are matched by prefix because the ranking cells may add more text after the name.
        // The pages load asynchronously inside the view pager.
        assertTrue(AppHarness.waitFor(() -> textStarting(ranking.findViewById(R.id.viewpager), "Bruno") != null));
        // second place of the ranking is Bruno
        AppHarness.tap(ranking.findViewById(R.id.riv_user_pos_2));
        Activity profile = next(ranking);
        assertTrue(profile instanceof PerfilAjenoActivity);
        // The profile holder stays hidden until the profile data has loaded, so its visibility
        // marks the end of loading.
        assertTrue(AppHarness.waitFor(() -> profile.findViewById(R.id.holder_perfil_ajeno).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) profile.findViewById(R.id.tw_perfil_displayname)).getText().toString().startsWith("Bruno"));

        // Each tab button starts its own activity from the profile. Every next(profile) consumes
        // exactly one of those starts, so the three tabs must be tapped and followed one at a
        // time.
        AppHarness.tap(profile.findViewById(R.id.btn_reviews));
        Activity reviews = next(profile);
        assertTrue(reviews instanceof PerfilAjenoReviewsActivity);
        RecyclerView comments = reviews.findViewById(R.id.listview_comentarios);
        assertTrue(AppHarness.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() > 0));

        AppHarness.tap(profile.findViewById(R.id.btn_fotos));
        Activity photos = next(profile);
        assertTrue(photos instanceof PerfilAjenoFotosActivity);
        RecyclerView grid = photos.findViewById(R.id.recyclerViewMisFotos);
        assertTrue(AppHarness.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0));
        // a photo row's header: its restaurant, which it opens; beside it the like button
        java.util.function.Supplier<View> firstHeader = () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View h = grid.getChildAt(i).findViewById(R.id.ll_picture_user_header);
                if (h != null && h.isShown()) {
                    return h;
                }
            }
            return null;
        };
        assertTrue(AppHarness.waitFor(() -> firstHeader.get() != null));
        View header = firstHeader.get();
        // The header's parent is the whole photo row, and the title and like button are looked up
        // within that row.
        View row = (View) header.getParent();
        // scrolled as a user would, to the photo's title, header and like button below the photo
        grid.scrollBy(0, row.getTop() + row.findViewById(R.id.tw_title_photo).getTop());
        AppHarness.screenshot(photos, "A9-profile-photo-tab");
        assertTrue(row.findViewById(R.id.btn_megusta).isShown());
        // The name is captured before the tap so it can be checked against the restaurant that the
        // opened screen's id_restaurant extra points to in the store.
        String place = ((TextView) header.findViewById(R.id.tw_name_rest)).getText().toString();
        AppHarness.tap(header);
        Activity restaurant = next(photos);
        assertTrue(restaurant instanceof com.melbenia.degusta.android.activity.RestaurantActivity);
        int idRestaurant = restaurant.getIntent().getIntExtra("id_restaurant", 0);
        assertEquals(place, server.store().restaurants.get(idRestaurant).get("name").getAsString());
        // Finishing the restaurant screen returns the flow to the profile, whose visited tab is
        // tapped next.
        restaurant.finish();

        AppHarness.tap(profile.findViewById(R.id.btn_visitados));
        Activity visited = next(profile);
        assertTrue(visited instanceof PerfilAjenoVisitados);
        ListView places = visited.findViewById(R.id.listVisitados);
        assertTrue(AppHarness.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0));
    }

    @Test
    public void a10_rankingPointsLevelUpAndFoodieDiscounts() {
        loginAna();
        Activity home = home();
        ViewGroup rows = menuRows(home);
        Activity points = openRow(home, rows, "Sistema de puntos");
        assertTrue(points instanceof PointSystemActivity);
        // Built from the store's points for the account. A value of 250 gives "250 puntos",
        // searched across the whole content view.
        String anaPoints = server.store().userByEmail("ana@example.com").get("points").getAsInt() + " puntos";
        assertTrue(AppHarness.waitFor(() -> text(points.findViewById(android.R.id.content), anaPoints) != null));
        // the actions with their own places: a review and a photo by the app's names for them
        assertEquals("+30pts", ((TextView) points.findViewById(R.id.tw_generate_reviews)).getText().toString());
        assertEquals("+10pts", ((TextView) points.findViewById(R.id.tw_generate_photo)).getText().toString());

        // The same rows container is reused. openRow follows starts from home, so the earlier
        // points screen staying open does not matter.
        Activity ranking = openRow(home, rows, "Ranking");
        assertTrue(ranking instanceof RankingUsersActivity);
        assertTrue(AppHarness.waitFor(() -> textStarting(ranking.findViewById(R.id.viewpager), "Ana") != null));

        // the level-up notification opens its popup, which leads to the foodie discounts
        Activity inbox = openBell(home);
        ListView list = inbox.findViewById(R.id.lw_notifications);
        // notificationRow scrolls until the row is present. clickable then climbs from the text to
        // the list item that takes the tap.
        AppHarness.tap(clickable(notificationRow(list, "¡Subiste al nivel Foodie!")));
        FragmentManager fm = ((FragmentActivity) inbox).getSupportFragmentManager();
        // The popup is a dialog fragment added under this tag. Waiting for the tag covers the time
        // until the fragment is committed.
        assertTrue(AppHarness.waitFor(() -> fm.findFragmentByTag("level_expand_dialog") != null));
        DialogFragment level = (DialogFragment) fm.findFragmentByTag("level_expand_dialog");
        AppHarness.tap(level.getView().findViewById(R.id.btn_aceptar));
        // The popup's accept button starts the discounts screen from the inbox, so the start is
        // followed from the inbox activity.
        Activity discounts = next(inbox);
        assertTrue(discounts instanceof DescuentosFoodieActivity);
        RecyclerView results = discounts.findViewById(R.id.listEndless);
        assertTrue(AppHarness.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0));
    }

    @Test
    public void a11_bellOpensNotificationsAndSettings() {
        loginAna();
        Activity home = home();
        Activity inbox = openBell(home);
        ListView list = inbox.findViewById(R.id.lw_notifications);
        // opening the photo-like notification marks it read and shows the photo
        long marks = markReadRequests();
        AppHarness.tap(clickable(notificationRow(list, "A Bruno le gusta tu foto")));
        // Both conditions must hold: a new POST to /notifications, and seeded notification 1 now
        // stored with status "read".
        assertTrue(AppHarness.waitFor(() -> markReadRequests() > marks
                && "read".equals(seedNotification(1).get("status").getAsString())));
        // The tap goes through an intermediate activity before the photo feed. Each hop is
        // followed, and the class is compared by simple name because the test does not import it.
        Activity proxy = next(inbox);
        assertEquals("FeedFotosActivity", next(proxy).getClass().getSimpleName());

        // settings: switch off the push for photo likes and save
        AppHarness.tap(clickable(text(inbox.getWindow().getDecorView(), "Ajustes")));
        FragmentManager fm = ((FragmentActivity) inbox).getSupportFragmentManager();
        // The dialog's switches are added after it appears, so the wait requires both the fragment
        // and the switch tagged 1_1_push.
        assertTrue(AppHarness.waitFor(() -> fm.findFragmentByTag("dialog_config_notificaciones") != null
                && fm.findFragmentByTag("dialog_config_notificaciones").getView().findViewWithTag("1_1_push") != null));
        DialogFragment config = (DialogFragment) fm.findFragmentByTag("dialog_config_notificaciones");
        SwitchCompat photoLikes = config.getView().findViewWithTag("1_1_push");
        // The seeded config has this push on, so switching it off is a real change the save must
        // carry.
        assertTrue(photoLikes.isChecked());
        photoLikes.setChecked(false);
        AppHarness.tap(clickable(text(config.getView(), "OK")));
        assertTrue(AppHarness.waitFor(() -> {
            // getOrDefault with an empty map keeps the check from throwing before the saved config
            // exists. The wait simply keeps polling until the entry appears with a first element
            // of 0.
            int[] photoLikePush = server.store().notificationConfig.getOrDefault(11, new HashMap<>()).get(1);
            return photoLikePush != null && photoLikePush[0] == 0;
        }));
    }

    @Test
    public void a12_pushShownOpenedAndDismissed() throws Exception {
        loginAna();
        home();
        Application app = RuntimeEnvironment.getApplication();
        // The RemoteMessage carries only data fields, the form onMessageReceived reads here.
        push(new RemoteMessage.Builder("degusta-push").addData("notification_code", "message_501")
                .addData("title", "Degusta").addData("message", "Carla R. te envió un mensaje").addData("string_id", "message")
                .addData("action", "message").addData("id_notification", "4").addData("id_obj", "501")
                .addData("id_city_ext_obj", "1").addData("type_obj", "message").build());
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is looked up under the String hashCode of its notification_code. That
        // is the id this test expects the service to post with.
        Notification n = shown.getNotification("message_501".hashCode());
        assertNotNull(n);
        assertEquals("Carla R. te envió un mensaje", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the user taps it: the open receiver marks it read and goes to the message
        long marks = markReadRequests();
        // Sending the content PendingIntent does what a tap on the notification does. The activity
        // it starts is read from the application-level queue.
        n.contentIntent.send();
        Activity proxy = startedByApp();
        assertEquals("ProxyCityActivity", proxy.getClass().getSimpleName());
        Activity message = next(proxy);
        assertTrue(message instanceof MessageActivity);
        assertTrue(AppHarness.waitFor(() -> "Hola Ana, gracias por tus reseñas.".equals(
                ((TextView) message.findViewById(R.id.tw_messsage)).getText().toString())));
        // After the open, no notification is posted under that id any more.
        assertNull(shown.getNotification("message_501".hashCode()));
        assertTrue(AppHarness.waitFor(() -> markReadRequests() > marks));

        // a second one is swiped away: the dismiss receiver forgets it
        push(new RemoteMessage.Builder("degusta-push").addData("notification_code", "like_1001")
                .addData("title", "Degusta").addData("message", "A Bruno le gusta tu foto").addData("string_id", "like_pictures_v2")
                .addData("id_notification", "1").addData("id_obj", "1001").addData("creator_user_id", "12").build());
        SessionCommonPref prefs = new SessionCommonPref(app);
        // The service also stores the shown notification in SessionCommonPref under the same hash,
        // and the dismiss receiver removes that entry.
        assertNotNull(prefs.getNotification("like_1001".hashCode()));
        shown.getNotification("like_1001".hashCode()).deleteIntent.send();
        // Idling the main looper runs the receiver that the delete intent queued, before the
        // preference is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs.getNotification("like_1001".hashCode()));
    }

    @Test
    public void a13_contactSupportAndReplyToAMessage() {
        loginAna();
        Activity home = home();
        Activity stepOne = openRow(home, menuRows(home), "Contáctate con Degusta");
        assertTrue(stepOne instanceof ContactarStepOneActivity);
        AppHarness.tap(stepOne.findViewById(R.id.btn_soporte_tecnico));
        Activity contact = next(stepOne);
        assertTrue(contact instanceof ContactarActivity);
        // The e-mail field is prefilled from the logged-in session, so the form only needs the
        // comment.
        assertEquals("ana@example.com", ((EditText) contact.findViewById(R.id.et_correo)).getText().toString());
        ((EditText) contact.findViewById(R.id.et_comentario)).setText("La app no carga mis fotos");
        AppHarness.tap(contact.findViewById(R.id.btn_enviar));
        // The store keeps each received contact body. Any body whose text contains the comment
        // counts.
        assertTrue(AppHarness.waitFor(() -> server.store().received("contact").stream()
                .anyMatch(c -> c.toString().contains("La app no carga mis fotos"))));

        // a message from Carla, opened for reply as the app's message link does, a moment later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With action "response", the message screen starts the reply screen itself, so next()
        // follows that start without any tap.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("id_message", 501).putExtra("action", "response");
        Activity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        Activity reply = next(message);
        assertTrue(reply instanceof SendMessageActivity);
        assertEquals("RE: Bienvenida", ((TextView) reply.findViewById(R.id.tw_subject)).getText().toString());
        EditText body = reply.findViewById(R.id.et_messsage);
        // The reply text is put in front of whatever the body already holds, so the stored body
        // starts with it.
        body.setText("¡Gracias Carla!" + body.getText());
        AppHarness.tap(reply.findViewById(R.id.btn_enviar));
        // The sent message is found in the store by sender id, receiver id and body prefix, not by
        // its position in the list.
        assertTrue(AppHarness.waitFor(() -> server.store().messages.stream().anyMatch(m -> m.get("id_sender").getAsInt() == 11
                && m.get("id_receiver").getAsInt() == 13 && m.get("body").getAsString().startsWith("¡Gracias Carla!"))));
    }

    @Test
    public void a14_chatInboxThreadSendAndTheOtherSideLive() throws Exception {
        loginAna();
        Activity home = home();
        Activity inbox = openRow(home, menuRows(home), "Mensajes");
        assertTrue(inbox instanceof ChatInboxActivity);
        View threads = inbox.findViewById(R.id.recyclerViewInbox);
        // Threads are listed under the restaurant's name. The tap goes to the clickable row that
        // holds that label.
        assertTrue(AppHarness.waitFor(() -> text(threads, "La Fonda del Mar") != null));
        AppHarness.tap(clickable(text(threads, "La Fonda del Mar")));
        Activity chat = next(inbox);
        assertTrue(chat instanceof ChatActivity);
        RecyclerView messages = chat.findViewById(R.id.recyclerChat);
        assertTrue(AppHarness.waitFor(() -> text(messages, "¡Delicioso, volveré!") != null));
        // the open thread listens to the real-time service
        assertTrue(AppHarness.waitFor(() -> server.requests().contains("WS pusher:subscribe private-ch@dgchat_401")));
        ((EditText) chat.findViewById(R.id.et_messsage)).setText("¿Abren el lunes?");
        AppHarness.tap(chat.findViewById(R.id.btn_send));
        assertTrue(AppHarness.waitFor(() -> text(messages, "¿Abren el lunes?") != null));
        // The message must reach both the screen and the store's copy of thread 401.
        assertTrue(AppHarness.waitFor(() -> thread(401).getAsJsonArray("messages").toString().contains("¿Abren el lunes?")));
        // the real-time service confirms it: its mark turns into that of the message sent before
        assertTrue(AppHarness.waitFor(() -> mark(messages, "¿Abren el lunes?").equals(mark(messages, "¡Delicioso, volveré!"))));
        // the inbox below, on Ana's own channel, has heard of her message
        assertTrue(AppHarness.waitFor(() -> server.requests().contains("WS pusher:subscribe private-ch@dgchat_refresh_5011")
                && text(threads, "¿Abren el lunes?") != null));
        // the other side, in its own app: a reply, then the thread locked, while Ana's thread stays open
        otherSide("carla@example.com", "POST", "api/v1/1/chat", "{\"id_thread\": 401, \"message\": \"Sí, desde las 12.\", \"type\": \"restaurante\"}");
        assertTrue(AppHarness.waitFor(() -> text(messages, "Sí, desde las 12.") != null));
        // the inbox below hears "refresh" on Ana's own channel and shows the reply as the thread's last message
        assertTrue(AppHarness.waitFor(() -> text(threads, "Sí, desde las 12.") != null));
        // Locking the thread from the other side must hide the send box and show the locked box,
        // without any tap in the app.
        otherSide("carla@example.com", "PUT", "api/v1/1/chat/threads/401/state", "{\"state\": \"locked\"}");
        assertTrue(AppHarness.waitFor(() -> chat.findViewById(R.id.ll_send_message_box).getVisibility() == View.GONE
                && chat.findViewById(R.id.ll_box_locked).getVisibility() == View.VISIBLE));
    }

    /** The sent/seen mark shown beside a message ("" while it is not shown). */
    private static String mark(View messages, String message) {
        TextView row = text(messages, message);
        // The eye icon is looked up in the message text's parent, the same bubble, so each row's
        // own mark is read.
        return row == null ? "" : ((TextView) ((View) row.getParent()).findViewById(R.id.tw_icon_eye)).getText().toString();
    }

    /** The other side's app: a call to the stand-in's endpoint in that user's own session. */
    private void otherSide(String email, String method, String path, String body) throws Exception {
        // The other account's session id comes from its login JSON in the store, so the calls
        // below act as that user.
        String session = JsonParser.parseString(server.store().loginJson(email)).getAsJsonObject().get("id_session").getAsString();
        // A client-credentials token is fetched first. Its access_token value goes in a header of
        // the real call.
        HttpsURLConnection token = (HttpsURLConnection) new URL(server.baseUrl() + "oauth/token").openConnection();
        token.setRequestMethod("POST");
        token.setDoOutput(true);
        token.getOutputStream().write("grant_type=client_credentials&client_id=other".getBytes(StandardCharsets.UTF_8));
        String access = JsonParser.parseString(new String(token.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("access_token").getAsString();
        // The session travels as the id_session query parameter. The body is written for every
        // method, PUT included.
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.baseUrl() + path + "?id_session=" + session).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("access_token", access);
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the answer. Anything but 200 fails the
        // test.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * NATIVE graphics gives the chosen-contact bubble a real size, which the assertion on its
     * width and height needs.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void a15_inviteFriendsSendsTheChosenContacts() throws Exception {
        loginAna();
        // The contact is added before home() so it is already in the contacts provider when the
        // invite screen reads it.
        addressBook();
        Activity home = home();
        Activity invite = openRow(home, menuRows(home), "Invitar amigos a Degusta");
        assertTrue(invite instanceof InviteFriendsAppActivity);
        View contacts = invite.findViewById(R.id.lw_contacts);
        assertTrue(AppHarness.waitFor(() -> text(contacts, "Luis Gómez") != null));
        EditText name = contacts.findViewById(R.id.et_nombre);
        // The sender's name is prefilled from the session's display name.
        assertEquals("Ana Pérez", name.getText().toString());
        // with the name erased the send button asks for it
        name.setText("");
        AppHarness.tap(clickable(text(invite.getWindow().getDecorView(), "Enviar")));
        // The error is read from the latest dialog's window, and the request log must hold no
        // invite-friends call.
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Debes escribir tu nombre"));
        assertFalse(server.requests().stream().anyMatch(r -> r.endsWith("invite-friends")));
        // with the name back and Luis chosen, the invite goes out with his e-mail and the app's store link
        name.setText("Ana Pérez");
        // findViewById returns the first contact row. The next assertion checks that it is the
        // added contact.
        View luis = contacts.findViewById(R.id.ll_mask_spinner);
        assertNotNull(text(luis, "Luis Gómez"));
        AppHarness.tap(luis);
        // the chosen contacts, summed up under "Para", open into their bubbles
        AppHarness.tap(contacts.findViewById(R.id.tw_join_mini_contacts));
        View bubbles = contacts.findViewById(R.id.lw_contacts_bubble);
        // The bubbles are added after the tap on the summary, so the wait requires at least one
        // bubble view.
        assertTrue(AppHarness.waitFor(() -> bubbles.findViewById(R.id.ll_mask_for_spinner) != null));
        View bubble = bubbles.findViewById(R.id.ll_mask_for_spinner);
        assertNotNull(text(bubble, "Luis Gómez"));
        assertTrue(bubble.isShown() && bubble.getWidth() > 0 && bubble.getHeight() > 0);
        AppHarness.screenshot(invite, "A15-invite-contact-chosen");
        AppHarness.tap(clickable(text(invite.getWindow().getDecorView(), "Enviar")));
        assertTrue(AppHarness.waitFor(invite::isFinishing));
        // The first invite body the store received. Its e-mail list, sender name and store link
        // are checked field by field.
        JsonObject sent = server.store().received("invite").get(0);
        assertEquals("luis@example.com", sent.getAsJsonArray("emails").get(0).getAsJsonObject().get("email").getAsString());
        assertEquals("Ana Pérez", sent.get("sender_name").getAsString());
        // The link is the market URL built from the app's own package name, so it follows the
        // package under test.
        assertEquals("market://details?id=" + invite.getPackageName(), sent.get("branch_link").getAsString());
        assertNotNull(text(ShadowToast.getLatestToast().getView(), "Invitaciones enviadas"));
    }

    @Test
    public void a16_termsAndMastercardTerms() {
        loginAna();
        Activity home = home();
        Activity terms = openRow(home, menuRows(home), "Términos y condiciones");
        assertTrue(terms instanceof TerminosActivity);
        assertEquals("https://www.degusta.example.pa/terminos/movil.html",
                shadowOf((WebView) terms.findViewById(R.id.webViewTerms)).getLastLoadedUrl());

        // the Mastercard ticket form (opened after a reservation) links its own terms
        Intent join = new Intent(RuntimeEnvironment.getApplication(), MastercardTicketJoinActivity.class)
                .putExtra("id_reservation", 1).putExtra("military_hour", "20:00").putExtra("military_date", "2025-04-01");
        Activity form = Robolectric.buildActivity(MastercardTicketJoinActivity.class, join).setup().get();
        AppHarness.tap(form.findViewById(R.id.btn_terminos));
        Activity mcTerms = next(form);
        assertTrue(mcTerms instanceof TerminosMastercardActivity);
        assertEquals("https://www.degusta.example.pa/terminos/mastercard/movil.html",
                shadowOf((WebView) mcTerms.findViewById(R.id.webViewTerms)).getLastLoadedUrl());
    }

    @Test
    public void a17_menuRowsOpenTheirScreens() {
        loginAna();
        addressBook();
        Activity home = home();
        ViewGroup rows = menuRows(home);
        // A logged-in menu has no login row.
        assertNull(text(rows, "Inicia Sesión / Regístrate"));
        // Ana has no certificate permissions: no scanner row
        assertNull(text(rows, "Escanear bonos"));
        // Each pair is a row label and the simple class name of the activity it should open. Class
        // names are used because most of these classes are not imported.
        String[][] targets = {
                {"Mis reservas", "MisReservasActivity2"}, {"Mensajes", "ChatInboxActivity"},
                {"Visitados", "VisitadosActivity"}, {"Favoritos", "GuardadosActivity"},
                {"Vistos recientemente", "VistosRecientementActivity"}, {"Sistema de puntos", "PointSystemActivity"},
                {"Ranking", "RankingUsersActivity"}, {"Agregar restaurante", "AddRestaurantNameActivity"},
                {"Borradores", "BorradoresActivity"}, {"Invitar amigos a Degusta", "InviteFriendsAppActivity"},
                {"Contáctate con Degusta", "ContactarStepOneActivity"}, {"Términos y condiciones", "TerminosActivity"},
                {"Mis experiencias", "MyExperiencesActivity"}, {"Invitados guardados", "ExperienceMisInvitadosActivity"},
                {"Ofrece una experiencia", "ExperienceSerAnfitrionActivity"}, {"Mis bonos prepagados", "MyCertificatesActivity"}};
        for (String[] t : targets) {
            // The same rows container serves every iteration. openRow follows each start from
            // home.
            Activity opened = openRow(home, rows, t[0]);
            // The label is the assertion message, so a wrong target names its row.
            assertEquals(t[0], t[1], opened.getClass().getSimpleName());
            // Each opened screen is finished before the next row is tapped.
            opened.finish();
        }
        // the last row logs out and the home tabs come back
        AppHarness.tap(clickable(text(rows, "Cerrar sesión")));
        // Logout is checked through a fresh SessionManager reading the stored session.
        assertFalse(new SessionManager(home).isLoggedIn());
    }

    // ---- rules ---------------------------------------------------------------------------

    @Test
    public void pushWithUnknownActionOpensHome() throws Exception {
        loginAna();
        home();
        Application app = RuntimeEnvironment.getApplication();
        // The action "promo" is one the open path does not route to a screen, so the notification
        // falls back to home.
        push(new RemoteMessage.Builder("degusta-push").addData("notification_code", "promo_9")
                .addData("title", "Degusta").addData("message", "Novedades de la semana").addData("string_id", "promo_semana")
                .addData("action", "promo").build());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("promo_9".hashCode());
        n.contentIntent.send();
        // The activity started by the open receiver must be home itself.
        assertTrue(startedByApp() instanceof HomeActivity2);
    }

    @Test
    public void chatMessageOfANonMemberIsNotSent() {
        // Logs in as an account that is not a member of thread 401.
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession(server.store().loginJson("bruno@example.com"));
        home();
        // The thread's stored message count and the number of POSTs to /chat are recorded, so the
        // test can show that neither grows.
        int before = thread(401).getAsJsonArray("messages").size();
        long sent = server.requests().stream().filter(r -> r.startsWith("POST") && r.endsWith("/chat")).count();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id_thread", 401);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The thread is opened straight from an intent. The wait lets its load finish before the
        // empty list is checked.
        assertTrue(AppHarness.waitFor(() -> chat.findViewById(R.id.loading).getVisibility() == View.GONE));
        RecyclerView messages = chat.findViewById(R.id.recyclerChat);
        assertNull(text(messages, "¡Delicioso, volveré!"));
        ((EditText) chat.findViewById(R.id.et_messsage)).setText("Hola");
        AppHarness.tap(chat.findViewById(R.id.btn_send));
        // These checks run right after the tap, with no wait.
        assertNull(text(messages, "Hola"));
        assertEquals(sent, server.requests().stream().filter(r -> r.startsWith("POST") && r.endsWith("/chat")).count());
        assertEquals(before, thread(401).getAsJsonArray("messages").size());
    }

    @Test
    public void menuWhenLoggedOutHidesAccountRowsAndOffersLogin() {
        // No session is written, so home shows the logged-out menu.
        Activity home = home();
        ViewGroup rows = menuRows(home);
        // Every one of these rows needs an account, so none may appear.
        for (String gated : new String[]{"Mis reservas", "Mensajes", "Visitados", "Favoritos", "Borradores",
                "Mis experiencias", "Mis bonos prepagados", "Cerrar sesión"}) {
            assertNull(gated, text(rows, gated));
        }
        assertNotNull(text(rows, "Ranking"));
        AppHarness.tap(text(rows, "Inicia Sesión / Regístrate"));
        FragmentManager fm = ((FragmentActivity) home).getSupportFragmentManager();
        // The login row opens a dialog fragment under this tag instead of starting an activity.
        assertTrue(AppHarness.waitFor(() -> fm.findFragmentByTag("dialog_main_login") != null));
    }

    // ---- helpers --------------------------------------------------------------------------

    private Activity openBell(Activity home) {
        // the bell sits on the toolbar of the search tab (the other tabs hide the toolbar): the user goes there first
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        // Selecting the search tab brings back the toolbar that holds the bell.
        AppHarness.tap(nav.findViewById(R.id.btn_buscar));
        View bell = home.findViewById(R.id.iw_campanita);
        assertNotNull(bell);
        // The bell view exists before it is shown, so the tap waits until it is visible.
        assertTrue(AppHarness.waitFor(bell::isShown));
        AppHarness.tap(clickable(bell));
        Activity inbox = next(home);
        assertTrue(inbox instanceof NotificacionesActivity);
        return inbox;
    }

    /** The push service receiving a message, as Firebase delivers it. */
    private static void push(RemoteMessage message) {
        // The service goes through its create step before it receives anything.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // Called directly on the test thread, as the messaging library would deliver a message.
        service.onMessageReceived(message);
        // Runs the work the service posted to the main looper, such as posting the notification,
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity the app started from outside an activity (a receiver, a service). */
    private static Activity startedByApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Receivers and services start activities through the application, so the wait uses the
        // application-level queue, not an activity's.
        assertTrue(AppHarness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        // Consumes the intent, so the next call sees only later starts.
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The activity is built with the intent it was started with, so it reads the same
            // extras.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class name becomes an unchecked exception, which fails the test.
            throw new IllegalStateException(e);
        }
    }

    private long markReadRequests() {
        // Counts POSTs to /notifications since the log began. Callers compare the count before and
        // after a tap.
        return server.requests().stream().filter(r -> r.startsWith("POST") && r.endsWith("/notifications")).count();
    }

    /** Scrolls the inbox until the notification with this text shows. */
    private static TextView notificationRow(ListView list, String message) {
        // Scrolling needs a filled adapter, so the wait requires at least one item.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // Moves the selection one item at a time and stops as soon as the text is on screen. With
        // 12 items, at most 12 steps are tried.
        for (int i = 0; i < list.getAdapter().getCount() && text(list, message) == null; i++) {
            list.setSelection(i);
            // Fifty milliseconds of looper time let the list lay out the newly selected rows
            // before the next search.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails with the message text if the row never showed.
        assertNotNull(message, text(list, message));
        return text(list, message);
    }

    /** The phone's contacts, which the device's contacts provider serves: one added as a contacts app adds it. */
    private static void addressBook() {
        ContentResolver phone = RuntimeEnvironment.getApplication().getContentResolver();
        // A raw contact is inserted with no values. Its new id, parsed from the returned URI, ties
        // the data rows below to it.
        long id = ContentUris.parseId(phone.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        String[][] rows = {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Luis Gómez"},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+507 6000-0007"},
                {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "luis@example.com"}};
        // Each data row is a MIME type plus its DATA1 value: the name, then the phone number, then
        // the e-mail address.
        for (String[] row : rows) {
            ContentValues data = new ContentValues();
            data.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            data.put(ContactsContract.Data.MIMETYPE, row[0]);
            data.put(ContactsContract.Data.DATA1, row[1]);
            phone.insert(ContactsContract.Data.CONTENT_URI, data);
        }
    }

    private JsonObject thread(int id) {
        // Linear search of the store's threads by id.
        for (JsonObject t : server.store().chatThreads) {
            if (t.get("id").getAsInt() == id) {
                return t;
            }
        }
        // Null when no thread has that id. Callers chain getAsJsonArray on the result, so an
        // unknown id throws there.
        return null;
    }

    /**
     * The same search as thread(), over the store's notifications by id_notification.
     */
    private JsonObject seedNotification(int id) {
        for (JsonObject n : server.store().notifications) {
            if (n.get("id_notification").getAsInt() == id) {
                return n;
            }
        }
        return null;
    }

    private static View clickable(View v) {
        // Climbs parents until one has a click listener. The top view's parent is not a View, so
        // the walk ends with null.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // A view with no clickable ancestor fails here.
        assertNotNull(v);
        return v;
    }

    /**
     * The same depth-first search as text(), but a match needs only the prefix. An empty prefix
     * matches the first TextView found.
     */
    private static TextView textStarting(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = textStarting(g.getChildAt(i), prefix);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void a15_inviteWithAnEmptyAddressBookStaysOpenOnSend() {
        loginAna();
        Activity home = home();
        Activity invite = openRow(home, menuRows(home), "Invitar amigos a Degusta");
        assertTrue(invite instanceof InviteFriendsAppActivity);
        // The loading view goes away once the contact scan is done, so the tap happens against an
        // empty list.
        assertTrue(AppHarness.waitFor(() -> invite.findViewById(R.id.loading).getVisibility() == View.GONE));
        // no contact to list, so nothing to send to: the tap on send changes nothing
        AppHarness.tap(clickable(text(invite.getWindow().getDecorView(), "Enviar")));
        // Checked right after the tap, with no wait.
        assertFalse(invite.isFinishing());
        assertFalse(server.requests().stream().anyMatch(r -> r.endsWith("invite-friends")));
    }

    @Test
    public void pushWithoutStringIdOpensHomeAndIsCleared() throws Exception {
        loginAna();
        home();
        Application app = RuntimeEnvironment.getApplication();
        // Only notification_code, title, message and action are set.
        push(new RemoteMessage.Builder("degusta-push").addData("notification_code", "promo_10")
                .addData("title", "Degusta").addData("message", "Novedades del mes").addData("action", "promo").build());
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification n = shown.getNotification("promo_10".hashCode());
        assertNotNull(n);
        n.contentIntent.send();
        assertTrue(startedByApp() instanceof HomeActivity2);
        // After the open, no notification remains under that code's hash.
        assertNull(shown.getNotification("promo_10".hashCode()));
    }
}
