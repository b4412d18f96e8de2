/*
 * Acts as the entry screen. It either routes an incoming deep link straight to the right screens
 * and finishes, or, when nothing is routed, plays a short reveal animation and then opens
 * HomeActivity2. onCreate runs the launch guards, registers a close receiver and parses the link's
 * path segments. Handled links call clear_view, which finishes the activity from inside onCreate,
 * so the platform skips onStart for them. Otherwise onStart launches GetTokenTask, whose 250 ms
 * background wait leads back to init_animation on the main thread. The branchFlag field carries
 * onCreate's verdict to onStart, and the receiver registered in onCreate is released in onDestroy.
 */
package com.melbenia.degusta.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.List;

/**
 * Most routed cases start HomeActivity2 first and ProxyCityActivity second, so the proxy screen
 * lands on top with HomeActivity2 beneath it in the back stack. Extras such as id_ciudad,
 * id_restaurant, extra_action and clear_top tell the proxy which content to open.
 */
public class InitLoadActivity extends DegustaBaseActivity {
    /**
     * Assigned in onCreate only after the early-exit guards pass, so it is still null when
     * onCreate returns early; onDestroy relies on that null to skip unregistering.
     */
    private CloseReceiver closeReceiver;
    /**
     * Action the close receiver listens for. The receiver is registered as not exported, so only
     * broadcasts sent from within this app reach it.
     */
    static final public String ACTION_CLOSE = "InitLoadActivity.ACTION_CLOSE";
    /**
     * Stays false unless the link has the custom scheme, host open and a path segment count
     * outside 2 to 5, in which case onStart skips the delayed animation. Links that are recognised
     * but match no case, such as an unknown section or a five-segment link whose second segment is
     * not restaurant, leave it false, so the animation still runs and ends on HomeActivity2.
     */
    boolean branchFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
            Deep Link
         */
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
                & (getIntent().getExtras() == null)) {
            // A task merely brought to the front, with no extras and no data URI, has nothing to
            // route, so the activity closes at once instead of showing the loading screen again.
            if (getIntent().getData() == null) {
                finish();
                return;
            }
        }

        // A launcher ACTION_MAIN intent arriving while this activity is not the root of its task
        // means the app already has a running task, so finishing here keeps a second loading
        // screen from stacking onto it.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                    && getIntent().getAction() != null
                        && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }
        // Restricting the broadcast to this package means only this app's receivers registered for
        // home.ACTION_CLOSE get it, and it goes out before any new screen is started from this
        // method.
        Intent broadcastIntent = new Intent("home.ACTION_CLOSE");
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);

        setContentView(R.layout.activity_init_loading);
        // Must be set before the routing below, because the splash case calls
        // create_session_login_dialog on it.
        sessionCommonPref = new SessionCommonPref(getApplicationContext());
        set_status_bar_color(R.color.rojo, false);

        final IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // Lets another part of the app close this screen by broadcasting ACTION_CLOSE.
        // RECEIVER_NOT_EXPORTED keeps other apps from triggering it, and ContextCompat applies
        // that flag on each platform level.
        ContextCompat.registerReceiver(this, closeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent intent = getIntent();

        // Routing needs a data URI whose scheme matches the custom scheme ignoring case and whose
        // host is open. Anything else falls through with branchFlag false and leaves the normal
        // animation to onStart.
        if (intent != null) {
            Uri deepLink = getIntent().getData();
            if (deepLink != null) {
                String host = deepLink.getHost(), scheme = getIntent().getScheme();
                // Hands the full link to SessionManager before the scheme or host is checked, so
                // every incoming data URI is passed along, including ones not routed below.
                SessionManager.segment_utm_deep_link(this, getIntent().getData());
                if (scheme != null && scheme.equalsIgnoreCase("degusta")) {
                    if (host != null && !host.isEmpty()) {
                        if (host.equalsIgnoreCase("open")) {
                            List<String> args = getIntent().getData().getPathSegments();
                            if (args != null && args.size() == 5) {
                                branchFlag = false;
                                String subtype = args.get(1), section = args.get(3);
                                int id_ciudad = 0, id = 0, id2 = 0;

                                // A non-numeric city segment is only logged, which leaves
                                // id_ciudad at 0; the positivity checks below then treat the city
                                // as invalid.
                                try {
                                    id_ciudad = Integer.parseInt(args.get(0));
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }

                                // Only the restaurant subtype is handled for five segments. Any
                                // other value starts nothing, so the activity stays and onStart
                                // runs the animation.
                                if (subtype.equalsIgnoreCase("restaurant")) {
                                    try {
                                        id = Integer.parseInt(args.get(2));
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }

                                    switch (section) {
                                        case "picture":
                                            try {
                                                id2 = Integer.parseInt(args.get(4));
                                            } catch (NumberFormatException ex) {
                                                ex.printStackTrace();
                                            }

                                            // All three ids must be positive. Example:
                                            // 12/restaurant/345/picture/6 opens picture 6 of
                                            // restaurant 345 in city 12 above HomeActivity2, while
                                            // 12/restaurant/345/picture/x leaves id2 at 0 and
                                            // opens HomeActivity2 alone.
                                            if (id_ciudad > 0 && id > 0 && id2 > 0) {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                                Intent intent1 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                                intent1.putExtra("id_restaurant", id);
                                                intent1.putExtra("id_ciudad", id_ciudad);
                                                intent1.putExtra("id_picture", id2);

                                                startActivity(intent1);
                                                // Finishing here inside onCreate means onStart and
                                                // the delayed animation never run for this link.
                                                clear_view();
                                            } else {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));
                                                clear_view();
                                            }
                                            break;
                                        // This section forwards the ids without a positivity
                                        // check, so a segment that fails to parse is sent as 0.
                                        // name_rest goes out empty, extra_action selects the
                                        // comment screen, and no HomeActivity2 is started beneath
                                        // the proxy in this case.
                                        case "comment":
                                            try {
                                                id2 = Integer.parseInt(args.get(4));
                                            } catch (NumberFormatException ex) {
                                                ex.printStackTrace();
                                            }
                                            Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                            intent2.putExtra("id_comment", id2);
                                            intent2.putExtra("id_restaurant", id);
                                            intent2.putExtra("id_ciudad", id_ciudad);
                                            intent2.putExtra("name_rest", "");
                                            intent2.putExtra("extra_action", "open_comment");
                                            intent2.putExtra("clear_top", false);
                                            startActivity(intent2);
                                            clear_view();
                                            break;
                                    }
                                }
                            } else if (args != null && args.size() == 4) {
                                // Four-segment links carry the city, the subtype, the restaurant
                                // id and a section that ProxyCityActivity receives as
                                // open_next_rest.
                                branchFlag = false;
                                String subtype = args.get(1), section = args.get(3);
                                int id_ciudad = 0, id = 0;

                                try {
                                    id_ciudad = Integer.parseInt(args.get(0));
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }

                                if (subtype.equalsIgnoreCase("restaurant")) {
                                    try {
                                        id = Integer.parseInt(args.get(2));
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }

                                    // Each of the four sections needs a positive city and
                                    // restaurant id. Example: 12/restaurant/345/menus opens
                                    // restaurant 345 in city 12 with menus as open_next_rest,
                                    // while a zero id falls back to HomeActivity2 alone. An
                                    // unknown section starts nothing.
                                    switch (section) {
                                        case "pictures_feed":
                                            if (id_ciudad > 0 && id > 0) {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                                Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                                intent2.putExtra("id_restaurant", id);
                                                intent2.putExtra("id_ciudad", id_ciudad);
                                                intent2.putExtra("open_next_rest", "pictures_feed");

                                                startActivity(intent2);
                                                clear_view();
                                            } else {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));
                                                clear_view();
                                            }
                                            break;
                                        case "recommended_dishes":
                                            if (id_ciudad > 0 && id > 0) {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                                Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                                intent2.putExtra("id_restaurant", id);
                                                intent2.putExtra("id_ciudad", id_ciudad);
                                                intent2.putExtra("open_next_rest", "recommended_dishes");

                                                startActivity(intent2);
                                                clear_view();
                                            } else {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));
                                                clear_view();
                                            }
                                            break;
                                        case "menus":
                                            if (id_ciudad > 0 && id > 0) {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                                Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                                intent2.putExtra("id_restaurant", id);
                                                intent2.putExtra("id_ciudad", id_ciudad);
                                                intent2.putExtra("open_next_rest", "menus");

                                                startActivity(intent2);
                                                clear_view();
                                            } else {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));
                                                clear_view();
                                            }
                                            break;
                                        case "comments":
                                            if (id_ciudad > 0 && id > 0) {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                                Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                                intent2.putExtra("id_restaurant", id);
                                                intent2.putExtra("id_ciudad", id_ciudad);
                                                intent2.putExtra("open_next_rest", "comments");

                                                startActivity(intent2);
                                                clear_view();
                                            } else {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));
                                                clear_view();
                                            }
                                            break;
                                    }
                                }
                            } else if (args != null && args.size() == 3) {
                                // Three-segment links carry the city, the subtype and a third
                                // segment whose meaning depends on the subtype.
                                branchFlag = false;
                                int value1 = 0, id_ciudad = 0;
                                String subtype = "";

                                try {
                                    // subtype is assigned before the city is parsed, so a
                                    // non-numeric city still keeps its subtype and routes with
                                    // id_ciudad 0.
                                    subtype = args.get(1);
                                    id_ciudad = Integer.parseInt(args.get(0));
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }

                                switch (subtype) {
                                    // This case ignores the third segment and opens the proxy with
                                    // only the city.
                                    case "experiences": {
                                        startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                        Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                        intent2.putExtra("id_ciudad", id_ciudad);

                                        startActivity(intent2);
                                        clear_view();
                                        // The Handler is created on the main thread inside
                                        // onCreate, so this runnable runs there 2000 ms later,
                                        // after this activity has already been finished. It sends
                                        // a package-restricted HomeFragment.ACTION_MOVE_TAB
                                        // broadcast carrying btn_experiencias as id_item.
                                        new Handler().postDelayed(new Runnable() { public void run() {
                                            Intent intent3 = new Intent("HomeFragment.ACTION_MOVE_TAB");
                                            intent3.putExtra("id_item", R.id.btn_experiencias);
                                            intent3.setPackage(getPackageName());

                                            sendBroadcast(intent3);
                                        }},2000);
                                    }
                                    break;
                                    case "user": {
                                        try {
                                            value1 = Integer.parseInt(args.get(2));
                                        } catch (NumberFormatException ex) {
                                            ex.printStackTrace();
                                            // A non-numeric user id breaks out of the switch
                                            // without starting anything, so the activity stays and
                                            // onStart runs the animation.
                                            break;
                                        }
                                        startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                        Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                        intent2.putExtra("id_ciudad", id_ciudad);
                                        intent2.putExtra("id_user_local", value1);
                                        intent2.putExtra("extra_action", "open_perfil_ajeno");
                                        intent2.putExtra("clear_top", false);

                                        startActivity(intent2);
                                        clear_view();
                                    }
                                    break;
                                    // Screens start only when the id parses. There is no
                                    // positivity check here, so 0 or a negative id is forwarded as
                                    // given; a parse failure starts nothing and leaves the
                                    // animation to onStart.
                                    case "experience": {
                                        try {
                                            value1 = Integer.parseInt(args.get(2));
                                            Intent intent2 = new Intent(getApplicationContext(), HomeActivity2.class);

                                            startActivity(intent2);
                                            intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                            intent2.putExtra("id_experience", value1);
                                            intent2.putExtra("id_ciudad", id_ciudad);
                                            intent2.putExtra("extra_action", "open_experience");
                                            intent2.putExtra("clear_top", false);

                                            startActivity(intent2);
                                            clear_view();
                                        } catch (NumberFormatException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;
                                    // Follows the experience case: the landing id must parse but
                                    // is not range-checked, and extra_action selects the branded
                                    // landing screen.
                                    case "landing": {
                                        try {
                                            value1 = Integer.parseInt(args.get(2));
                                            Intent intent2 = new Intent(getApplicationContext(), HomeActivity2.class);

                                            startActivity(intent2);
                                            intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                            intent2.putExtra("id_landing", value1);
                                            intent2.putExtra("id_ciudad", id_ciudad);
                                            intent2.putExtra("extra_action", "open_landing_branded");
                                            intent2.putExtra("clear_top", false);

                                            startActivity(intent2);
                                            clear_view();
                                        } catch (NumberFormatException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;
                                    case "restaurant": {
                                        try {
                                            value1 = Integer.parseInt(args.get(2));

                                            // Opens the restaurant itself with no open_next_rest
                                            // extra. A zero or unparsed city, as in
                                            // 0/restaurant/345, falls back to HomeActivity2 alone.
                                            if (id_ciudad > 0 && value1 > 0) {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                                Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                                intent2.putExtra("id_restaurant", value1);
                                                intent2.putExtra("id_ciudad", id_ciudad);

                                                startActivity(intent2);
                                                clear_view();
                                            } else {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));
                                                clear_view();
                                            }
                                        } catch (NumberFormatException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;
                                    case "list": {
                                        try {
                                            value1 = Integer.parseInt(args.get(2));

                                            // Both ids must be positive. Example: 12/list/7 opens
                                            // list 7 in city 12 through extra_action open_list,
                                            // while 12/list/0 opens only HomeActivity2.
                                            if (id_ciudad > 0 && value1 > 0) {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                                Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                                intent2.putExtra("id_list", value1);
                                                intent2.putExtra("id_ciudad", id_ciudad);
                                                intent2.putExtra("extra_action", "open_list");
                                                intent2.putExtra("clear_top", false);

                                                startActivity(intent2);
                                                clear_view();
                                            } else {
                                                startActivity(new Intent(getApplicationContext(), HomeActivity2.class));
                                                clear_view();
                                            }
                                        } catch (NumberFormatException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;

                                    case "explore": {
                                        // Starts no ProxyCityActivity. The third segment is passed
                                        // raw as after_home_init_process together with
                                        // after_home_init_city and deepLink set to true, without
                                        // being checked against known values.
                                        String id_func = args.get(2);
                                        Intent intent2 = new Intent(getApplicationContext(), HomeActivity2.class);

                                        intent2.putExtra("deepLink", true);
                                        intent2.putExtra("after_home_init_process", id_func);
                                        intent2.putExtra("after_home_init_city", id_ciudad);

                                        startActivity(intent2);
                                        clear_view();
                                    }
                                    break;
                                }
                            } else if (args != null && args.size() == 2) {
                                // Two-segment links carry the city followed by the subtype.
                                branchFlag = false;
                                int id_ciudad = 0;
                                String subtype = "";

                                try {
                                    subtype = args.get(1);
                                    id_ciudad = Integer.parseInt(args.get(0));
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }

                                switch (subtype) {
                                    case "splash": {
                                        // Unlike the other cases, this one calls
                                        // create_session_login_dialog(false) on the shared prefs
                                        // and opens ProxyCityActivity with only the city, without
                                        // starting HomeActivity2 beneath it.
                                        sessionCommonPref.create_session_login_dialog(false);

                                        Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                        intent2.putExtra("id_ciudad", id_ciudad);

                                        startActivity(intent2);
                                        clear_view();
                                    }
                                    break;
                                    case "points_system": {
                                        startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                        Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                        intent2.putExtra("id_ciudad", id_ciudad);
                                        intent2.putExtra("extra_action", "open_points_system");
                                        intent2.putExtra("clear_top", false);

                                        startActivity(intent2);
                                        clear_view();
                                    }
                                    break;

                                    case "search": {
                                        Intent intent2 = new Intent(getApplicationContext(), HomeActivity2.class);
                                        intent2.putExtra("deepLink", true);
                                        intent2.putExtra("after_home_init_process", "search");
                                        intent2.putExtra("after_home_init_city", id_ciudad);
                                        // The whole link string, including any query part, is
                                        // passed as uri_search, so HomeActivity2 gets the full URI
                                        // rather than just the segments parsed here.
                                        intent2.putExtra("uri_search", getIntent().getData().toString());

                                        startActivity(intent2);
                                        clear_view();
                                    }
                                    break;
                                    case "search_nearby": {
                                        Intent intent2 = new Intent(getApplicationContext(), HomeActivity2.class);
                                        intent2.putExtra("deepLink", true);
                                        intent2.putExtra("after_home_init_process", "search_nearby");
                                        intent2.putExtra("after_home_init_city", id_ciudad);
                                        // Same as search, differing only in the
                                        // after_home_init_process value sent to HomeActivity2.
                                        intent2.putExtra("uri_search", getIntent().getData().toString());

                                        startActivity(intent2);
                                        clear_view();
                                    }
                                    break;
                                    case "popular_restaurants": {
                                        startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                        Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                        // Popular lists are requested by the no_list_type key
                                        // rather than a numeric list id, with a fixed title passed
                                        // as name_list.
                                        intent2.putExtra("no_list_type", "restaurantes_populares");
                                        intent2.putExtra("id_ciudad", id_ciudad);
                                        intent2.putExtra("extra_action", "open_list");
                                        intent2.putExtra("name_list", "Populares");
                                        intent2.putExtra("clear_top", false);

                                        startActivity(intent2);
                                        clear_view();
                                    }
                                    break;
                                    case "experiencias-priceless": {
                                        startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                        Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                        intent2.putExtra("id_ciudad", id_ciudad);
                                        // Needs only the city; extra_action alone selects the
                                        // screen to open.
                                        intent2.putExtra("extra_action", "open_experience_priceless");
                                        intent2.putExtra("clear_top", false);

                                        startActivity(intent2);
                                        clear_view();
                                    }
                                    break;
                                    case "reservations": {
                                        Intent intent2 = new Intent(getApplicationContext(), HomeActivity2.class);
                                        intent2.putExtra("deepLink", true);
                                        // Like search, this is handed to HomeActivity2 through
                                        // after_home_init_process with no ProxyCityActivity
                                        // started.
                                        intent2.putExtra("after_home_init_process", "reservations");
                                        intent2.putExtra("after_home_init_city", id_ciudad);

                                        startActivity(intent2);
                                        clear_view();
                                    }
                                    break;
                                    case "new_recommended": {
                                        startActivity(new Intent(getApplicationContext(), HomeActivity2.class));

                                        Intent intent2 = new Intent(getApplicationContext(), ProxyCityActivity.class);
                                        intent2.putExtra("no_list_type", "nuevos_restaurantes");
                                        intent2.putExtra("id_ciudad", id_ciudad);
                                        intent2.putExtra("extra_action", "open_list");
                                        intent2.putExtra("clear_top", false);

                                        // The list title depends on the stored city: Nuevos
                                        // Recomendados when SessionCiudad reports a logged-in city
                                        // whose getRecommended_new() is above 0, and Nuevos
                                        // otherwise, including when no city is logged in.
                                        final SessionCiudad sessionCiudad = new SessionCiudad(this);
                                        if (sessionCiudad.isLoggedIn()
                                                && sessionCiudad.getCiudadInstance().getRecommended_new() > 0) {
                                            intent2.putExtra("name_list", "Nuevos Recomendados");
                                        } else {
                                            intent2.putExtra("name_list", "Nuevos");
                                        }

                                        startActivity(intent2);
                                        clear_view();
                                    }
                                    break;
                                }
                            } else {
                                // Any other segment count, including zero, marks the link as
                                // unhandled so onStart skips the animation.
                                branchFlag = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the spinner, plays a circular reveal of the shimmer holder, and opens HomeActivity2
     * with show_shimmer true when the reveal ends. It does nothing if any of the four views is
     * missing from the layout.
     */
    public void init_animation() {
        set_status_bar_color(0, false);
        final ShimmerLayout shimmer_layout = findViewById(R.id.shimmer_layout);
        final View shimmer_holder = findViewById(R.id.shimmer_holder),
                init_holder = findViewById(R.id.init_holder);
        final ProgressBar p_loading = findViewById(R.id.loading_init);

        if (p_loading != null && shimmer_layout != null && init_holder != null && shimmer_holder != null) {
            p_loading.setVisibility(View.GONE);
            // Posting defers the reveal to a later pass of the main thread's message queue, after
            // the layout set in onCreate has been measured, so getDrawingRect returns real
            // dimensions instead of zeros.
            shimmer_holder.post(new Runnable() { public void run() {
                try {
                    Rect rect = new Rect();
                    init_holder.getDrawingRect(rect);

                    int cx = rect.centerX();
                    int cy = rect.centerY();
                    // The largest side always reaches past the rect's corners, because the
                    // center-to-corner distance is half the diagonal. Example: a 1080 by 1920 rect
                    // gives center (540, 960), corner distance about 1101 and final radius 1920.
                    int radfinal = Math.max(rect.width(), rect.height());

                    Animator anim = ViewAnimationUtils.createCircularReveal(shimmer_holder, cx, cy, 0, radfinal);
                    anim.setDuration(700);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The holder is made visible only when the animation starts, so it
                            // stays hidden until the reveal begins to draw it.
                            shimmer_holder.setVisibility(View.VISIBLE);
                            shimmer_layout.startShimmerAnimation();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Stops the shimmer before opening HomeActivity2. Unlike the catch
                            // branch, this path does not call clear_view.
                            shimmer_layout.stopShimmerAnimation();
                            Intent intent = new Intent(InitLoadActivity.this, HomeActivity2.class);
                            intent.putExtra("show_shimmer",true);
                            startActivity(intent);
                        }
                    });
                    anim.start();
                }
                catch(IllegalStateException ex) {
                    // If creating or starting the reveal throws IllegalStateException, the effect
                    // is skipped and HomeActivity2 opens at once, with clear_view finishing this
                    // activity.
                    Intent intent = new Intent(InitLoadActivity.this, HomeActivity2.class);
                    startActivity(intent);
                    clear_view();
                }
                }
            });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only when onCreate neither finished the activity nor marked the link unhandled. On
        // a plain launch with no data URI, this is the path to HomeActivity2. The empty string
        // argument is not read by the task.
        if(!branchFlag) {
            new GetTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one. onCreate does
        // not run again, so a link arriving this way is not routed.
        setIntent(intent);
    }

    /**
     * Shared by every routed case and the animation's failure path. It whitens the background and
     * hides the spinner when both views are found, and finish() is called either way.
     */
    public void clear_view() {
        RelativeLayout init_holder = findViewById(R.id.init_holder);
        ProgressBar p_loading = findViewById(R.id.loading_init);

        if (init_holder != null && p_loading != null) {
            init_holder.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            p_loading.setVisibility(View.GONE);
        }

        finish();
    }

    /*
        Remove transition animation
     */
    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both enter and exit animations turns off the transition played when this
        // activity pauses, whether another screen starts or this one finishes.
        overridePendingTransition(0, 0);
    }

    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Compares the action with ACTION_CLOSE again even though the filter already limits
            // delivery to that action.
            if (intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers onCreate returning early before registration, and nulling the
        // field afterward keeps a repeated call from unregistering twice.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    /**
     * doInBackground only sleeps 250 ms on the thread-pool executor and returns null.
     * onPostExecute, which runs on the main thread, then calls init_animation, so the loading
     * layout shows for at least that long.
     */
    public class GetTokenTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... upload) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException ex) {
                // An interrupted sleep is only logged; the task still returns, and the animation
                // starts earlier than 250 ms.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (InitLoadActivity.this != null) {
                try {
                    // Catches ActivityNotFoundException thrown while init_animation runs
                    // synchronously on the main thread, so such a failure is logged instead of
                    // propagating.
                    init_animation();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
