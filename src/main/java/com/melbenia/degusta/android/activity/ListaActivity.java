/*
 * Shows a scrolling screen of restaurants. The screen holds either one stored list, looked up by
 * id_list, or a generated feed picked by the no_list_type extra: new restaurants, popular
 * restaurants, or a filtered random search. onCreate reads the intent extras and the session city,
 * then starts ListaRegularTask or NoListaTask. Each task reads a Reservoir cache entry with a
 * two-minute expiry, or calls ApiDegustaPrivate in the background, and passes the parsed result
 * through a WeakReference to populate_list_feed or populate_nolist_feed. Those methods cache each
 * restaurant and set the RecyclerView adapter. A scroll listener fades the toolbar in and swaps
 * the icon colour, and Segment Analytics events are sent from worker threads.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.AsyncTask.DgAsyncRX;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.RestaurantsFromListAdapter;
import com.melbenia.degusta.android.adapter.RestaurantsFromNoListAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.dialogFragment.ExclusiveSectionDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Lista;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.RestaurantList;
import com.melbenia.degusta.android.model.ResultSearch;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose layout is a RecyclerView under a header and a toolbar that starts transparent.
 * Intent extras choose what it loads, and it finishes itself on an ACTION_CLOSE broadcast or when
 * a stored list returns 404.
 */
public class ListaActivity extends DegustaBaseActivity {

    /**
     * Broadcast action that closes every live instance, because each instance registers its own
     * CloseReceiver in onCreate.
     */
    public static final String ACTION_CLOSE = "ListaActivity.ACTION_CLOSE";

    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private CloseReceiver closeReceiver;

    /**
     * Filled from the intent extras, while id_ciudad comes from the session. id_list stays 0 when
     * absent, and no loading starts unless id_ciudad is positive.
     */
    int id_list;
    int id_ciudad;
    String name_list;
    /**
     * Stays null if the intent has no extras, and becomes "" when extras exist without it. An
     * empty value selects the stored-list path; any other value selects a generated feed.
     */
    String no_list_type = null;
    String list_picture;
    String origen_open;
    /**
     * Set by screen_lista so the list analytics events go out at most once per activity instance.
     */
    boolean send_screen = false;
    SessionCiudad sessionCiudad;
    /**
     * Either "white" or "black". Each scroll event compares against it, so the status bar, back
     * button and share icon are recoloured only when the scroll crosses a colour boundary, not on
     * every event.
     */
    String current_color_icons = "white";
    /**
     * Only one of these is assigned, depending on whether a stored list or a generated feed is
     * shown.
     */
    HeaderFooterRecyclerViewAdapter restaurantsFromListAdapter, restaurantsFromNoListAdapter;

    /**
     * Accumulates every page of a generated feed. Each NoListaTask result is appended, and the
     * whole list is handed to the adapter again.
     */
    List<Restaurant> listRestaurants;
    RecyclerView listRestaurantView;
    CardLoading firstLoading;
    TextView tw_title_list;
    TextView tw_description_list;
    ImageView iw_list;
    View header_lista;
    Toolbar toolbar_degusta;
    View v_status_bar_background;
    /**
     * Solid colour the toolbar and status-bar background fade into while scrolling.
     */
    int mToolbarBackgroundColor;
    /**
     * Stays null until onCreateOptionsMenu runs, and later it is used to recolour or hide the
     * share action view.
     */
    MenuItem opts_share_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        super.baseCreate(savedInstanceState, "ListaActivity");

        // Without extras the defaults remain: id_list 0, name_list and list_picture null,
        // no_list_type null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_list = extras.getInt("id_list");
            name_list = extras.getString("name_list", "");
            no_list_type = extras.getString("no_list_type", "");
            list_picture = extras.getString("list_picture", "");
            // origen_open is only forwarded as the "origen" property of analytics events, and
            // defaults to "home_lista".
            origen_open = extras.getString("origen_open", "home_lista");
        }

        IntentFilter closeIntentFilter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // RECEIVER_NOT_EXPORTED means only broadcasts sent from within this app reach the
        // receiver.
        ContextCompat.registerReceiver(this, closeReceiver, closeIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Colocar color toolbar dependiendo de environment - produccion o sandbox
        SessionCommonPref session_common = new SessionCommonPref(this);

        // The sandbox environment gets a yellow toolbar and every other environment white, so the
        // two builds are easy to tell apart.
        if (session_common.get_environment().equalsIgnoreCase("https://sandbox.app.example/")) {
            mToolbarBackgroundColor = getResources().getColor(R.color.tuscany_yellow);
        } else {
            mToolbarBackgroundColor = getResources().getColor(R.color.white);
        }

        firstLoading = (CardLoading) findViewById(R.id.firstTimeLoading);
        tw_title_list = (TextView) findViewById(R.id.tw_title_list);
        tw_description_list = (TextView) findViewById(R.id.tw_description_list);
        iw_list = (ImageView) findViewById(R.id.iw_list);
        header_lista = findViewById(R.id.header_lista);
        toolbar_degusta = (Toolbar) findViewById(R.id.toolbar_degusta);
        v_status_bar_background = findViewById(R.id.v_status_bar_background);
        listRestaurantView = (RecyclerView) findViewById(R.id.recyclerView);

        // Vertical, non-reversed layout; the same manager is passed to the endless-scroll
        // listeners below so they can read visible positions.
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listRestaurantView.setLayoutManager(linearlayoutmanager);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle(name_list);

        // The title starts fully transparent over the header image, and the scroll listener raises
        // its alpha with the offset.
        setAlphaToolbarTitle(0f);

        alignTitleStart();

        activeDisplayBack();

        set_status_bar_transparent();

        // login_city runs before getSessionCiudad is read. If no city is logged in, id_ciudad
        // stays 0 and the whole loading block at the end of onCreate is skipped.
        login_city();
        sessionCiudad = getSessionCiudad();
        if (sessionCiudad != null && sessionCiudad.isLoggedIn()) {
            id_ciudad = sessionCiudad.getCiudadInstance().getId();
        }
        // White suits the transparent toolbar at the top; the scroll listener switches to black
        // once the background becomes mostly opaque.
        changeBackButtonColor(R.color.white);

        //--> Opacidad del toolbar y color de iconos segun el desplazamiento de la lista
        if (listRestaurantView != null) {
            // Scroll distance in pixels at which the toolbar becomes fully opaque, derived from
            // 160 dp for the current screen density.
            final int top_riv = (int) UtilsDegusta.convertDpToPixel(160f, this);
            final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Pixel distance the list content has moved up from its top position.
                    int cantidad_desplazada = listRestaurantView.computeVerticalScrollOffset();

                    // Past the threshold everything is fully opaque and the icons go black; the
                    // colour check keeps later events from repeating the recolour.
                    if (cantidad_desplazada >= top_riv) {
                        UtilsDegusta.setBackgroundAlpha(toolbar_degusta, 1f, mToolbarBackgroundColor);
                        UtilsDegusta.setBackgroundAlpha(v_status_bar_background, 1f, mToolbarBackgroundColor);
                        setAlphaToolbarTitle(1f);
                        if (!current_color_icons.equalsIgnoreCase("black")) {
                            set_status_bar_color(0, true);
                            changeBackButtonColor(R.color.black);
                            change_icons_options_color(R.color.black);
                            current_color_icons = "black";
                        }
                    } else {
                        // Opacity is the fraction of the threshold scrolled. With top_riv at 320
                        // px, an offset of 240 gives (240*100/320)/100 = 0.75, and an offset of
                        // 160 gives 0.5.
                        float alpha_val = (cantidad_desplazada * 100f / top_riv) / 100f;
                        if (alpha_val > 0f) {
                            UtilsDegusta.setBackgroundAlpha(toolbar_degusta, alpha_val, mToolbarBackgroundColor);
                            UtilsDegusta.setBackgroundAlpha(v_status_bar_background, alpha_val, mToolbarBackgroundColor);
                            setAlphaToolbarTitle(alpha_val);

                            // Icons flip to black only above half opacity, so at exactly 0.5 they
                            // stay white; below or at that point they return to white.
                            if (alpha_val > 0.5f) {
                                if (!current_color_icons.equalsIgnoreCase("black")) {
                                    set_status_bar_color(0, true);
                                    changeBackButtonColor(R.color.black);
                                    change_icons_options_color(R.color.black);
                                    current_color_icons = "black";
                                }
                            } else {
                                if (!current_color_icons.equalsIgnoreCase("white")) {
                                    set_status_bar_transparent();
                                    changeBackButtonColor(R.color.white);
                                    change_icons_options_color(R.color.white);
                                    current_color_icons = "white";
                                }
                            }
                        } else {
                            // At an offset of 0 the list is back at the top, so the background and
                            // title become fully transparent again.
                            UtilsDegusta.setBackgroundAlpha(toolbar_degusta, 0f, mToolbarBackgroundColor);
                            UtilsDegusta.setBackgroundAlpha(v_status_bar_background, 0f, mToolbarBackgroundColor);
                            setAlphaToolbarTitle(0f);
                            if (!current_color_icons.equalsIgnoreCase("white")) {
                                set_status_bar_transparent();
                                changeBackButtonColor(R.color.white);
                                change_icons_options_color(R.color.white);
                                current_color_icons = "white";
                            }
                        }
                    }

                }
            };

            // The scroll listener is attached only once the list is touched. Removing before
            // adding keeps a single registration however many touch events arrive. Returning false
            // lets the RecyclerView still handle the touch.
            listRestaurantView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    listRestaurantView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                    listRestaurantView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                    return false;
                }
            });
        }

        // Without a session city nothing is requested and the loading card remains.
        if (id_ciudad > 0) {
            // An empty type means a stored list, which loads only when id_list is positive.
            if (no_list_type.isEmpty()) {
                if (id_list > 0) {
                    new ListaRegularTask(id_ciudad, id_list, this).execute("");
                }
            } else {
                switch (no_list_type) {
                    case "nuevos_restaurantes":
                        // Paging for generated feeds uses the adapter's current item count as the
                        // next offset.
                        listRestaurantView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearlayoutmanager) {
                            @Override
                            public void onLoadMore(int current_page, int total_items) {
                                int cantidad_actual = restaurantsFromNoListAdapter.getAdaptee().getItemCount();
                                // A first page shorter than 20 items ends paging. Otherwise the
                                // count is the offset, so 20 items request offset 20 and 40 items
                                // request offset 40. Setting the last request count to 0 tells the
                                // adapter no more pages are coming.
                                if (cantidad_actual >= 20) {
                                    new NoListaTask(id_ciudad, cantidad_actual, no_list_type, ListaActivity.this).execute("");
                                } else {
                                    ((RestaurantsFromNoListAdapter) restaurantsFromNoListAdapter.getAdaptee()).setLast_request_count(0);
                                    restaurantsFromNoListAdapter.notifyDataSetChanged();
                                    restaurantsFromNoListAdapter.getAdaptee().notifyDataSetChanged();
                                }
                            }
                        });
                        // Sends the analytics screen and track events labelled with this tab name;
                        // screen_nolista has no once-only guard.
                        screen_nolista("Nuevos");
                        break;
                    case "mastercard":
                        // Same paging rule as above. For this type, NoListaTask sends no offset to
                        // the search, only a random sort with limit 20, while its cache key still
                        // includes the offset.
                        listRestaurantView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearlayoutmanager) {
                            @Override
                            public void onLoadMore(int current_page, int total_items) {
                                int cantidad_actual = restaurantsFromNoListAdapter.getAdaptee().getItemCount();
                                if (cantidad_actual >= 20) {
                                    new NoListaTask(id_ciudad, cantidad_actual, no_list_type, ListaActivity.this).execute("");
                                } else {
                                    ((RestaurantsFromNoListAdapter) restaurantsFromNoListAdapter.getAdaptee()).setLast_request_count(0);
                                    restaurantsFromNoListAdapter.notifyDataSetChanged();
                                    restaurantsFromNoListAdapter.getAdaptee().notifyDataSetChanged();
                                }
                            }
                        });
                        screen_nolista("Mastercard");
                        break;
                    default:
                        // Popular restaurants, and any unrecognised type, never page. Reaching the
                        // end only clears the adapter's last request count. The null check covers
                        // a scroll that fires before the first page has arrived.
                        listRestaurantView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearlayoutmanager) {
                            @Override
                            public void onLoadMore(int current_page, int total_items) {
                                if (restaurantsFromNoListAdapter != null) {
                                    ((RestaurantsFromNoListAdapter) restaurantsFromNoListAdapter.getAdaptee()).setLast_request_count(0);
                                    restaurantsFromNoListAdapter.notifyDataSetChanged();
                                    restaurantsFromNoListAdapter.getAdaptee().notifyDataSetChanged();
                                }
                            }
                        });
                        screen_nolista("Populares");
                        break;
                }

                // The first page of every generated feed is requested at offset 0.
                new NoListaTask(id_ciudad, 0, no_list_type, this).execute("");
            }
        }

    }

    //--> Desregistrar receiver de cierre, activity destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(closeReceiver);
    }

    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // finish closes only this instance, but every instance has its own receiver, so one
            // broadcast closes them all.
            if (intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }


    /**
     * Recolours the share icon in the toolbar to the given colour resource. The scroll listener
     * calls it when the icon colour changes.
     */
    public void change_icons_options_color(int color_res){
        ImageButton imageView = (ImageButton) MenuItemCompat.getActionView(opts_share_list);
        // A new drawable is loaded on each call and tinted with SRC_ATOP, so the icon's shape and
        // transparency stay the same while its pixels take the new colour.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.selector_ic_share_rest);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(this, color_res), PorterDuff.Mode.SRC_ATOP);
        }
        imageView.setImageDrawable(drawable);
    }

    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lista, menu);

        // Stored so the scroll listener and hide_share_btn can reach the action view later.
        opts_share_list = menu.findItem(R.id.btn_menu_share_list);
        // With a custom action view, taps go to that view rather than through the menu. The click
        // listener below forwards them to onOptionsItemSelected.
        MenuItemCompat.setActionView(opts_share_list, R.layout.layout_menuitem_share_list);
        MenuItemCompat.getActionView(opts_share_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share runs only when UtilsDegusta.isFirstClick() returns true for this tap.
                if (UtilsDegusta.isFirstClick()) {
                    onOptionsItemSelected(opts_share_list);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.btn_menu_share_list:
                // Returning true marks the item as handled; other items fall through to the base
                // activity.
                compartirLista();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both checks are needed because a NoListaTask can finish before the options menu has been
     * created.
     */
    public void hide_share_btn(){
        if (opts_share_list != null && opts_share_list.getActionView() != null){
            opts_share_list.getActionView().setVisibility(View.GONE);
        }
    }

    /**
     * Builds a share URL from the country id, the city id and either the list id or a feed letter,
     * then opens the system chooser with a plain-text ACTION_SEND intent.
     */
    public void compartirLista() {
        login_city();
        // Both ids are read from the session again after login_city, rather than from the
        // id_ciudad field.
        int ciudad_id = getSessionCiudad().getCiudadInstance().getId();

        int id_pais = getSessionCiudad().getPaisInstance().getId();
        String tracking = "";
        String base_url = "";

        // An empty type means a stored list, so the third slot of the URL is id_list.
        if (no_list_type.isEmpty()) {
            base_url = "https://share.app.example/l-%s-%s-%s";
        } else {
            switch (no_list_type) {
                case "restaurantes_populares":
                    tracking = "p";
                    break;
                case "nuevos_restaurantes":
                    tracking = "n";
                    break;
                case "mastercard":
                    // The filtered-search type leaves without sharing; NoListaTask also hides its
                    // share button.
                    return;
            }

            base_url = "https://share.app.example/l-%s-%s-%s";
        }

        // Worked example: country 3, city 5 and list 42 fill the three slots with 3, 5 and 42. A
        // popular feed in the same city fills them with 3, 5 and "p". An unrecognised type leaves
        // tracking empty and falls back to id_list.
        String url_friendly = "";
        if (tracking.isEmpty()) {
            url_friendly = String.format(base_url, id_pais, ciudad_id, id_list);
        } else {
            url_friendly = String.format(base_url, id_pais, ciudad_id, tracking);
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The subject carries the list name, which populate_list_feed may have set from the server
        // response.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Degusta - " + name_list);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url_friendly);
        startActivity(Intent.createChooser(sendIntent, "Compartir en"));
    }

    /**
     * Sends the "Lista" screen and "Lista Abierta" track events once, only for a positive id and a
     * non-empty name.
     */
    public void screen_lista(final int id_list, final String name_list) {
        if (!send_screen && id_list > 0 && name_list != null && !name_list.isEmpty()) {
            // A separate thread keeps login_city, the session reads and the analytics calls off
            // the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    login_city();
                    if (getSessionCiudad().isLoggedIn()) {
                        // Send a screen view.
                        Analytics.with(ListaActivity.this).screen(
                                "",
                                "Lista",
                                new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                        .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                        .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                        .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                        .putValue("nombre_lista", name_list)
                                        .putValue("id_list", id_list + "")
                                        .putValue("origen", origen_open)
                        );

                        Analytics.with(ListaActivity.this).track("Lista Abierta",
                                new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                        .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                        .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                        .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                        .putValue("nombre_lista", name_list)
                                        .putValue("id_list", id_list + "")
                                        .putValue("origen", origen_open)
                        );
                    }
                }
            }).start();
            // Set on the calling thread right after start, so a second call is skipped even before
            // the thread runs. It is also set when the session turns out not to be logged in, in
            // which case nothing is ever sent.
            send_screen = true;
        }
    }

    /**
     * Sends the same two events as screen_lista, using the tab name as the screen name and as
     * nombre_lista. It has no id and no once-only flag.
     */
    public void screen_nolista(final String tab) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();
                if (getSessionCiudad().isLoggedIn()) {
                    // Send a screen view.
                    Analytics.with(ListaActivity.this).screen(
                            "",
                            tab,
                            new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                    .putValue("origen", origen_open)
                    );

                    Analytics.with(ListaActivity.this).track("Lista Abierta",
                            new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                    .putValue("nombre_lista", tab)
                                    .putValue("origen", origen_open)
                    );
                }
            }
        }).start();
    }

    /**
     * Called by both tasks after a successful or cached response; on other response codes the
     * loading card stays visible.
     */
    public void hide_list_loading() {
        if (firstLoading != null) {
            firstLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one page of generated-feed results and refreshes or creates the adapter. next_offset
     * becomes the adapter's last request count. A null or empty page changes nothing.
     */
    public void populate_nolist_feed(Restaurant[] results, int next_offset) {
        if (results != null && results.length > 0) {
            // The screen width in pixels, size.x, is passed to the adapter.
            Display display = getWindowManager().getDefaultDisplay();
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);

            //--> cargar datos de restaurantes a la lista
            if (listRestaurants == null) {
                // Created lazily on the first non-empty page and kept for all later pages.
                listRestaurants = new ArrayList<Restaurant>();
            }

            for (int i = 0; i < results.length; i++) {
                Restaurant res = results[i];
                listRestaurants.add(res);
                try {
                    // Each restaurant is cached for two minutes under RESTAURANT plus its id. A
                    // cache failure is only printed, and the item is still shown.
                    res.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                    Reservoir.put(CacheKeys.RESTAURANT + res.getId(), res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The first page creates and attaches the wrapped adapter. Later pages pass the whole
            // accumulated list to the existing adapter and notify the wrapper.
            if (restaurantsFromNoListAdapter == null) {
                restaurantsFromNoListAdapter = new HeaderFooterRecyclerViewAdapter(new RestaurantsFromNoListAdapter(this, listRestaurants, size.x, no_list_type));
                ((RestaurantsFromNoListAdapter) restaurantsFromNoListAdapter.getAdaptee()).setLast_request_count(next_offset);
                listRestaurantView.setAdapter(restaurantsFromNoListAdapter);
            } else {
                ((RestaurantsFromNoListAdapter) restaurantsFromNoListAdapter.getAdaptee()).updateRestaurants(listRestaurants);
                ((RestaurantsFromNoListAdapter) restaurantsFromNoListAdapter.getAdaptee()).setLast_request_count(next_offset);
                restaurantsFromNoListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Shows a stored list once. It sets the title from the response when none came in the intent,
     * blocks foodies lists for users who don't qualify, caches each restaurant, then attaches a
     * new adapter.
     */
    public void populate_list_feed(RestaurantList[] results, String list_type, Lista lista_items) {
        // An empty result shows nothing here; ListaRegularTask handles the empty foodies case
        // separately.
        if (results.length > 0) {
            //--> Colocar titulo a lista si es requerido
            if (name_list == null || name_list.isEmpty()) {
                // Both the toolbar and the share subject use this server name when the intent gave
                // no name.
                name_list = lista_items.getList_name();
                setActionbarTitle(name_list);
            }

            // Foodies lists are compared without regard to case and need a user who is logged in
            // and has a foodie value above 0.
            if (list_type != null &&
                    !list_type.isEmpty() &&
                    list_type.equalsIgnoreCase("foodies")) {

                init_session();
                // Any missing session, user or user data blocks access the same way as a foodie
                // value of 0 or less.
                if (!getSessionDg().isLoggedIn()
                        || getSessionDg().getUserInstance() == null
                        || getSessionDg().getUserInstance().getUser_data() == null
                        || getSessionDg().getUserInstance().getUser_data().getFoodie() <= 0
                ) {
                    DialogFragment exclusiveFragmentDialog = new ExclusiveSectionDialog();
                    Bundle args = new Bundle();
                    args.putBoolean("close_list", true);
                    exclusiveFragmentDialog.setArguments(args);
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state. The return that follows skips the cache and the adapter, so
                    // no restaurants are shown behind it.
                    getSupportFragmentManager().beginTransaction().add(exclusiveFragmentDialog, "dialog_exclusive_section")
                            .commitAllowingStateLoss();

                    return;
                }
            }

            Display display = getWindowManager().getDefaultDisplay();
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);

            //--> guardar restaurantes de la lista en cache
            for (int i = 0; i < results.length; i++) {
                // Each list entry wraps one Restaurant, which is cached for two minutes just as in
                // the feed path.
                Restaurant res = results[i].getRestaurant();
                try {
                    res.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                    Reservoir.put(CacheKeys.RESTAURANT + res.getId(), res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A new adapter is created on every call, which gets the list object too for its
            // header.
            restaurantsFromListAdapter = new HeaderFooterRecyclerViewAdapter(new RestaurantsFromListAdapter(this, results, size.x, list_type, lista_items));
            listRestaurantView.setAdapter(restaurantsFromListAdapter);
            // Adds 4 dp of bottom padding below the last card.
            listRestaurantView.setPadding(0, 0, 0, (int) UtilsDegusta.convertDpToPixel(4f, this));
        }
    }

    //------------------------------CLASES TAREAS -------------------------------
    static class ListaRegularTask extends DgAsyncRX {

        /**
         * Fetches one stored list, from the cache or the network, and hands it to
         * populate_list_feed.
         */
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        /**
         * A weak reference lets the activity be collected if it is destroyed while the request
         * runs; both callbacks then do nothing.
         */
        WeakReference<ListaActivity> weakActivty;
        int id_ciudad, id_list;
        String key_cache_lista;
        /**
         * True when the result came from the cache. onPostExecute then accepts it without a
         * request code and does not write it back, so its original expiry stays.
         */
        boolean cached_lista = false;

        public ListaRegularTask(int id_ciudad, int id_list, ListaActivity activity) {
            this.weakActivty = new WeakReference<ListaActivity>(activity);
            this.id_ciudad = id_ciudad;
            this.id_list = id_list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // If the activity is already gone, null is returned and onPostExecute does nothing.
            ListaActivity activity = weakActivty.get();
            String result = null;

            if (activity != null) {
                apiRequest = new ApiDegustaPrivate(activity);
                apiRequest.setRx_java(true);

                // The key joins the LISTAS prefix, the city and the list id; city 5 and list 42
                // give LISTAS + "_5_42".
                key_cache_lista = CacheKeys.LISTAS + "_" + id_ciudad + "_" + id_list;
                try {
                    Lista lista_cache = Reservoir.get(key_cache_lista, Lista.class);

                    // A fresh entry is serialised back to JSON, so both sources reach
                    // onPostExecute as the same string form.
                    if (lista_cache != null && !CacheKeys.is_expire(lista_cache.getExpire_time())) {
                        result = gson.toJson(lista_cache);
                        cached_lista = true;
                    } else {
                        Reservoir.delete(key_cache_lista);
                        // An expired or missing entry is deleted, and the throw jumps into the
                        // catch to fetch from the network. Any Reservoir read error takes the same
                        // path.
                        throw new Exception();
                    }
                } catch (Exception e) {
                    JSONObject get_lista = apiRequest.get_lista(id_list,false);
                    // A null response leaves result null, and onPostExecute ignores it.
                    if (get_lista != null) result = get_lista.toString();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            ListaActivity activity = weakActivty.get();
            if (result != null && activity != null) {
                Log.v("resp_restaurants_lista", result);
                // The request code is checked only for network results; after a cache hit no
                // request was made.
                if (apiRequest.getRequest_code() == 200 || cached_lista) {
                    Lista lista_items = gson.fromJson(result, Lista.class);
                    if (lista_items != null) {
                        // Guardar lista en cache
                        try {
                            if (!cached_lista) {
                                // Only a network result is cached, with a new two-minute expiry.
                                lista_items.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                Reservoir.put(key_cache_lista, lista_items);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The foodies check runs here, before any restaurant is cached or shown.
                        activity.populate_list_feed(lista_items.getItems().getRestaurants(), lista_items.getList_type(), lista_items);
                        // Uses the id and name from the response, not the intent, and sends only
                        // once because of send_screen.
                        activity.screen_lista(lista_items.getId_list(), lista_items.getList_name());

                        // A foodies list with no restaurants is gated here, since populate_list_feed
                        // only gates non-empty lists; same session checks and the same dialog.
                        if ("foodies".equalsIgnoreCase(lista_items.getList_type())
                                && lista_items.getItems().getRestaurants().length == 0) {
                            // Reloads the user session before reading it, as populate_list_feed
                            // does.
                            activity.init_session();
                            if (!activity.getSessionDg().isLoggedIn()
                                    || activity.getSessionDg().getUserInstance() == null
                                    || activity.getSessionDg().getUserInstance().getUser_data() == null
                                    || activity.getSessionDg().getUserInstance().getUser_data().getFoodie() <= 0
                            ) {
                                DialogFragment exclusiveFragmentDialog = new ExclusiveSectionDialog();
                                android.os.Bundle args = new android.os.Bundle();
                                args.putBoolean("close_list", true);
                                exclusiveFragmentDialog.setArguments(args);
                                activity.getSupportFragmentManager().beginTransaction().add(exclusiveFragmentDialog, "dialog_exclusive_section")
                                        .commitAllowingStateLoss();
                            }
                        }

                    }
                    // Hidden for any 200 or cached result, even if parsing produced null.
                    activity.hide_list_loading();
                } else if (apiRequest.getRequest_code() == 404) {
                    // A missing list closes the screen. Other error codes leave the loading card
                    // in place.
                    activity.finish();
                }
            }
        }
    }

    static class NoListaTask extends DgAsyncRX {

        /**
         * Fetches one page of a generated feed by type and offset, from the cache or the network,
         * and appends it through populate_nolist_feed.
         */
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        WeakReference<ListaActivity> weakActivty;
        int id_ciudad, offset;
        String key_cache_no_lista, type;
        /**
         * Same role as cached_lista: it skips the request-code check and the cache write-back.
         */
        boolean cached_no_lista = false;

        public NoListaTask(int id_ciudad, int offset, String type, ListaActivity activity) {
            this.weakActivty = new WeakReference<ListaActivity>(activity);
            this.id_ciudad = id_ciudad;
            this.type = type;
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            ListaActivity activity = weakActivty.get();
            String result = null;

            if (activity != null) {
                apiRequest = new ApiDegustaPrivate(activity);
                apiRequest.setRx_java(true);

                // Each type and offset gets its own entry; city 5, new restaurants, offset 20
                // gives LISTAS + "_5_nuevos_restaurantes_20".
                key_cache_no_lista = CacheKeys.LISTAS + "_" + id_ciudad + "_" + type + "_" + offset;
                try {
                    ResultSearch rs_cache = Reservoir.get(key_cache_no_lista, ResultSearch.class);

                    if (rs_cache != null && !CacheKeys.is_expire(rs_cache.getExpire_time())) {
                        result = gson.toJson(rs_cache);
                        cached_no_lista = true;
                    } else {
                        Reservoir.delete(key_cache_no_lista);
                        throw new Exception();
                    }
                } catch (Exception e) {
                    JSONObject get_no_lista = null;
                    switch (type) {
                        case "nuevos_restaurantes":
                            activity.login_city();
                            // A city with recommended_new above 0 asks for the recommended
                            // variant, passing true. No city, no login or a value of 0 or less
                            // passes false.
                            if (activity.getSessionCiudad() == null || !activity.getSessionCiudad().isLoggedIn() || activity.getSessionCiudad().getCiudadInstance().getRecommended_new() <= 0) {
                                get_no_lista = apiRequest.get_new_restaurants(offset, false);
                            } else {
                                get_no_lista = apiRequest.get_new_restaurants(offset, true);
                            }
                            break;

                        case "mastercard":
                            // The search asks for restaurants only, in random order, at most 20
                            // per call, with the single filter set on ParamsFiltersModel.
                            ParamsSearchFilters paramsSearchFilters = new ParamsSearchFilters();
                            paramsSearchFilters.setSearch_type("restaurants");
                            paramsSearchFilters.setSort("random");
                            paramsSearchFilters.setLimit(20);

                            ParamsFiltersModel paramsFiltersModel = new ParamsFiltersModel();
                            paramsFiltersModel.setMastercard(true);
                            paramsSearchFilters.setFilters(paramsFiltersModel);

                            try {
                                // The parameters are turned into JSON with Gson and then wrapped
                                // in a JSONObject. A JSONException leaves get_no_lista null, so
                                // result is null and nothing is shown.
                                JSONObject params = new JSONObject(gson.toJson(paramsSearchFilters));
                                get_no_lista = apiRequest.call_search(params);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            break;

                        default:
                            // Popular restaurants and any other type use the popular endpoint with
                            // the offset.
                            get_no_lista = apiRequest.get_popular_restaurants(offset);
                            break;
                    }

                    if (get_no_lista != null) result = get_no_lista.toString();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            ListaActivity activity = weakActivty.get();
            if (result != null && activity != null) {
                Log.i("resp_no_lista", result);
                // Accepts a 200 response or a cache hit; other codes leave the screen unchanged
                // with the loading card showing.
                if (apiRequest.getRequest_code() == 200 || cached_no_lista) {

                    ResultSearch result_search = gson.fromJson(result, ResultSearch.class);
                    if (result_search != null) {
                        // Guardar lista en cache
                        try {
                            // Only a network result is written, with a two-minute expiry. A cache
                            // hit keeps its original expiry, as for regular lists.
                            if (!cached_no_lista) {
                                result_search.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                Reservoir.put(key_cache_no_lista, result_search);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.v("next_page_offset", "" + result_search.getNext_page_offset());
                        // The server's next_page_offset is stored on the adapter as its last
                        // request count.
                        activity.populate_nolist_feed(result_search.getResults(), result_search.getNext_page_offset());
                    }
                    // Hidden even when parsing produced null, so the screen never stays stuck on
                    // the loading card after a usable response.
                    activity.hide_list_loading();

                    // The filtered-search type hides the share button; compartirLista also returns
                    // early for it.
                    if (type != null && type.equalsIgnoreCase("mastercard")) {
                        activity.hide_share_btn();
                    }
                }
            }

        }
    }


}
