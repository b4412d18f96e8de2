/*
 * Drives the home feed and the search, filter, nearby, zone, cuisine, price-ranking, discount and
 * list screens under Robolectric, and checks what they show and which screens they start. openHome
 * writes city 1 and the global config into preferences from the cities answer that the app's own
 * ApiDegustaPrivate returns, marks the intro and the first-start login offer as seen, builds
 * HomeActivity2 and waits for the Colecciones section. Helpers find feed sections by title, bind
 * every adapter row to read restaurant names, lay a list out to get real rows to tap, and search
 * view trees for exact text. Some tests change the server's store or make requests fail, and undo
 * that in finally. Counting search requests in the server's log shows when a screen asked again
 * and when it did not.
 */
package com.melbenia.degusta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.melbenia.degusta.android.activity.ColeccionesActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.LandingBrandedAcitvity;
import com.melbenia.degusta.android.activity.ListaActivity;
import com.melbenia.degusta.android.activity.ListaRestaurantTourActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.FiltrosSearchDialog;
import com.melbenia.degusta.android.fragment.ResultSearchFragment;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.Paises;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs D1-D9: discovery from the home feed, search, filters, nearby, zones, cuisines, rankings, discounts, lists. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {
    /**
     * Assigned in each setUp; the static helpers openHome and searches call AppHarness.server()
     * directly instead of using it.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppHarness.server();
    }

    /** Stores city 1 as the city picker does (from the server's cities answer) and opens the home feed. */
    private static Activity openHome() {
        Context app = RuntimeEnvironment.getApplication();
        // The cities answer comes through the app's own API client, called with the arguments
        // shown, and Gson parses it into the same Paises model the app uses.
        Paises paises = new Gson().fromJson(new ApiDegustaPrivate(app, 1, "test").get_cities().toString(), Paises.class);
        // The global config from the same answer is stored next to the city, so the preferences
        // hold what the city picker would have saved.
        new SessionCommonPref(app).save_degusta_global_config(paises.getDegusta_global_config());
        for (Paises.Countries country : paises.getCountries()) {
            for (int i = 0; i < country.getCities().length; i++) {
                if (country.getCities()[i].getId() == 1) {
                    // The country id is read from the city's own id_country, and the index stored
                    // is the city's position in its country's cities array.
                    new SessionCiudad(app).createCiudadSession(1, country.getCities()[i].getId_country(), i, country);
                }
            }
        }
        // the user has already seen the intro and skipped the first-start login offer
        new SessionCommonPref(app).create_session_splash(true);
        new SessionCommonPref(app).create_session_login_dialog(true);
        // Built with no intent, as the launcher would start it.
        Activity home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        // The Colecciones section is taken as the sign the feed has loaded. Later steps look up
        // other sections by title without waiting of their own.
        assertTrue(AppHarness.waitFor(() -> section(home, "Colecciones") != null));
        return home;
    }

    /** The feed section whose title shows the given text. */
    private static View section(Activity home, String title) {
        // Only direct children of ll_main are checked, each by the text of its tw_section_title.
        // The result is null while the feed is not inflated or no title matches exactly, which
        // lets waitFor use this as a condition.
        ViewGroup feed = home.findViewById(R.id.ll_main);
        if (feed == null) return null;
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView t = feed.getChildAt(i).findViewById(R.id.tw_section_title);
            if (t != null && t.getText().toString().equals(title)) return feed.getChildAt(i);
        }
        return null;
    }

    /** The activity the app started last (from the activity or the application), without opening it. */
    private static Intent started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // start. The activity's record is tried first, then the application's; null when neither
        // recorded a start.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Restaurant names the list shows, row by row (each row bound as the list binds it). */
    private static List<String> names(RecyclerView list) {
        return names(list, R.id.tw_rest_name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> names(RecyclerView list, int nameId) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A list with no adapter, or a list that is not VISIBLE, gives an empty result, so a
        // hidden list reads as not loaded yet.
        if (adapter == null || list.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position gets a fresh holder of its own view type and is bound, so rows off
            // screen are read too. A row whose name view is missing or not VISIBLE adds nothing,
            // so the count can be lower than the item count.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView name = row.itemView.findViewById(nameId);
            if (name != null && name.getVisibility() == View.VISIBLE) out.add(name.getText().toString());
        }
        return out;
    }

    /** The first row on screen of a list. */
    private static View firstRow(RecyclerView list) {
        // Measured exactly 1080 wide and at most 1920 tall, then laid out, so the RecyclerView
        // attaches the rows that fit and getChildAt returns a real row to tap. Returns null when
        // the list has no items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.getChildAt(0);
    }

    /** The row on screen of a list that shows this text. */
    private static View rowShowing(RecyclerView list, String text) {
        // Called only for its layout; just the rows that fit within the 1920-pixel height are
        // searched.
        firstRow(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static Fragment fragment(Activity home, String tag) {
        // Looked up by tag in the support fragment manager; null before the fragment is added and
        // again after it is removed.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void d1_homeFeedSectionsOpenListsRestaurantsLandingsAndExperiences() {
        Activity home = openHome();
        // a featured restaurant opens its page
        RecyclerView featured = section(home, "Destacados").findViewById(R.id.recyclerViewDestacados);
        // Rows exist only after an adapter with items is set; the first featured row opens
        // restaurant 103.
        assertTrue(AppHarness.waitFor(() -> featured.getAdapter() != null && featured.getAdapter().getItemCount() > 0));
        AppHarness.tap(firstRow(featured));
        // started consumes each intent it returns, so each check below sees only the start caused
        // by its own tap.
        Intent restaurant = started(home);
        assertEquals(RestaurantActivity.class.getName(), restaurant.getComponent().getClassName());
        assertEquals(103, restaurant.getIntExtra("id_restaurant", 0));
        // the hot deals title opens their list
        AppHarness.tap(section(home, "Hot deals").findViewById(R.id.tw_section_title));
        Intent list = started(home);
        assertEquals(ListaActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(22, list.getIntExtra("id_list", 0));
        // the brand banner opens its landing
        AppHarness.tap(section(home, "Noches de autor").findViewById(R.id.iw_section));
        Intent landing = started(home);
        assertEquals(LandingBrandedAcitvity.class.getName(), landing.getComponent().getClassName());
        assertEquals(1, landing.getIntExtra("id_landing", 0));
        // the experiences section moves to the experiences tab
        AppHarness.tap(section(home, "Experiencias").findViewById(R.id.tw_ver_todos));
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        // This tap changes tabs inside the same activity rather than starting one, so the check is
        // on the selected bottom-navigation item.
        assertTrue(AppHarness.waitFor(() -> tabs.getSelectedItemId() == R.id.btn_experiencias));
    }

    @Test
    public void d2_toolbarSearchSuggestsAsYouTypeAndShowsResults() {
        Activity home = openHome();
        Toolbar toolbar = home.findViewById(R.id.toolbar_degusta);
        // The search box is an action view in the toolbar menu; tapping it inflates the search UI,
        // whose realResult holder takes the suggestions.
        AppHarness.tap(toolbar.getMenu().findItem(R.id.btn_lupa).getActionView());
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.realResult) != null));
        EditText input = home.findViewById(R.id.search_edittext);
        // Setting the text alone makes suggestions appear. Each suggestion row carries either a
        // restaurant text id or a cuisine text id, so both ids are read from every row.
        input.setText("pizz");
        ViewGroup suggestions = home.findViewById(R.id.realResult);
        assertTrue(AppHarness.waitFor(() -> suggestions.getChildCount() > 0));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            for (int id : new int[]{R.id.tw_result_suggest_rest, R.id.tw_result_suggest_cuisine}) {
                TextView t = suggestions.getChildAt(i).findViewById(id);
                if (t != null) shown.add(t.getText().toString());
            }
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Pizzería Napoli Obarrio", "Pizzería Napoli Costa del Este", "Pizza")));
        // Enter searches the typed text
        input.setText("napoli");
        // Only the ACTION_DOWN of Enter is dispatched, and that alone has to start the search.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = resultList(home);
        assertTrue(AppHarness.waitFor(() -> names(results).size() == 2));
        assertTrue(names(results).containsAll(Arrays.asList("Pizzería Napoli Obarrio", "Pizzería Napoli Costa del Este")));
        // The search went to city 1's search endpoint as a POST.
        assertTrue(server.requests().contains("POST api/v1/1/search"));
        AppHarness.tap(firstRow(results));
        assertEquals(RestaurantActivity.class.getName(), started(home).getComponent().getClassName());
    }

    /** The results list of the search screen now shown. */
    private static RecyclerView resultList(Activity home) {
        // The result fragment must be added and have its view before the list is read. The list is
        // looked up fresh on every call, so a search that replaces the fragment gives a different
        // RecyclerView; d3 and d5 compare the lists by identity.
        assertTrue(AppHarness.waitFor(() -> fragment(home, ResultSearchFragment.TAG) != null
                && fragment(home, ResultSearchFragment.TAG).getView() != null));
        return fragment(home, ResultSearchFragment.TAG).getView().findViewById(R.id.listEndless);
    }

    /** The first view under root showing exactly this text. */
    private static TextView withText(View root, String text) {
        // Depth-first, root before children; the first match in child order wins, and the whole
        // text must be equal.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = withText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Opens a filter sub-dialog from its row, ticks the given option and confirms. */
    private static void pickInDialog(Activity home, View row, String tag, String option) {
        // The row opens a sub-dialog fragment found by tag, and the option must be shown before it
        // is tapped. The OK item of the dialog's toolbar confirms, and the wait for the fragment
        // to go away means the next step works on the parent filter screen.
        AppHarness.tap(row);
        assertTrue(AppHarness.waitFor(() -> fragment(home, tag) != null && fragment(home, tag).getView() != null
                && withText(fragment(home, tag).getView(), option) != null));
        View dialog = fragment(home, tag).getView();
        AppHarness.tap(withText(dialog, option));
        Toolbar bar = dialog.findViewById(R.id.toolbar_degusta_dialog);
        AppHarness.tap(bar.getMenu().findItem(R.id.btn_menu_ok).getActionView());
        assertTrue(AppHarness.waitFor(() -> fragment(home, tag) == null));
    }

    @Test
    public void d3_sortAndFilterResults() {
        Activity home = openHome();
        AppHarness.tap(section(home, "Explora").findViewById(R.id.btn_ver_todos_nav));
        RecyclerView all = resultList(home);
        // See-all from the Explora section lists every restaurant of the city: 9 of them.
        assertTrue(AppHarness.waitFor(() -> names(all).size() == 9));
        // order by price: the cheapest first
        View screen = fragment(home, ResultSearchFragment.TAG).getView();
        AppHarness.tap(screen.findViewById(R.id.btn_order_options));
        AppHarness.tap(screen.findViewById(R.id.radioPrice));
        // The count alone does not change with the order, so the first name is checked with it.
        assertTrue(AppHarness.waitFor(() -> names(all).size() == 9 && names(all).get(0).equals("Café Tostado")));
        assertEquals("Orden: Precio", ((TextView) screen.findViewById(R.id.btn_order_options)).getText().toString());
        // open now: only the places open at this hour in the city stay, each tagged open
        long sent = searches();
        // Checked against the search count, so the condition holds only after a new search. The
        // answer may be empty, which shows the no-result holder, or every shown row must read
        // Abierto.
        AppHarness.tap(screen.findViewById(R.id.btn_open_now));
        assertTrue(((TextView) screen.findViewById(R.id.btn_open_now)).getText().toString().startsWith("Abierto "));
        assertTrue(AppHarness.waitFor(() -> searches() > sent && (home.findViewById(R.id.holder_no_result) != null
                || (!names(all).isEmpty() && names(all, R.id.tw_open_now).equals(Collections.nCopies(names(all).size(), "Abierto"))))));
        // A second tap turns open-now off again and all 9 come back.
        AppHarness.tap(screen.findViewById(R.id.btn_open_now));
        assertTrue(AppHarness.waitFor(() -> names(all).size() == 9));
        // the filters: Italian cuisine in a café
        Toolbar toolbar = home.findViewById(R.id.toolbar_degusta);
        AppHarness.tap(toolbar.getMenu().findItem(R.id.btn_filtros_new).getActionView());
        assertTrue(AppHarness.waitFor(() -> fragment(home, FiltrosSearchDialog.TAG) != null && fragment(home, FiltrosSearchDialog.TAG).getView() != null
                && fragment(home, FiltrosSearchDialog.TAG).getView().findViewById(R.id.btn_filtrar).getVisibility() == View.VISIBLE));
        View filters = fragment(home, FiltrosSearchDialog.TAG).getView();
        // The cuisine is picked first, then the establishment type; the filter badge below then
        // counts these 2 choices.
        pickInDialog(home, filters.findViewById(R.id.btn_tipos_cocina), "dialog_cocinas_filtros_search", "Italiana");
        assertEquals("Italiana", ((TextView) filters.findViewById(R.id.tw_cocinas_selected)).getText().toString());
        pickInDialog(home, filters.findViewById(R.id.btn_establecimiento), "dialog_establecimiento_filtros_search", "Café");
        AppHarness.tap(filters.findViewById(R.id.btn_filtrar));
        RecyclerView filtered = resultList(home);
        // Filtering replaces the result fragment, so the new list must be a different object from
        // all.
        assertTrue(AppHarness.waitFor(() -> filtered != all && names(filtered).size() == 1));
        assertEquals(Arrays.asList("Pizzería Napoli Obarrio"), names(filtered));
        TextView badge = toolbar.getMenu().findItem(R.id.btn_filtros_new).getActionView().findViewById(R.id.tw_mi_filtros_count);
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void d4_nearbySearchesAroundTheHostLocation() {
        // the user stands in Obarrio
        HostLocation.fix(8.9850, -79.5190);
        Activity home = openHome();
        // Counted so the check below proves that showing the nearby tab sends exactly one search.
        long before = searches();
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        AppHarness.tap(tabs.findViewById(R.id.btn_cerca));
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.recyclerViewCercanos) != null
                && !names((RecyclerView) home.findViewById(R.id.recyclerViewCercanos)).isEmpty()));
        RecyclerView nearby = home.findViewById(R.id.recyclerViewCercanos);
        assertEquals(before + 1, searches());
        // what is within the map's view, most popular first
        assertEquals(Arrays.asList("Sushi Kaze", "Pizzería Napoli Obarrio"), names(nearby));
        // The no-GPS notice stays GONE because a location was fixed before the feed opened.
        assertEquals(View.GONE, home.findViewById(R.id.rl_no_gps).getVisibility());
        AppHarness.tap(rowShowing(nearby, "Sushi Kaze"));
        Intent restaurant = started(home);
        assertEquals(RestaurantActivity.class.getName(), restaurant.getComponent().getClassName());
    }

    /** Taps the row of a zone or cuisine list that shows this name. */
    private static void tapRow(Activity home, int listId, String name) {
        // The row is found by its exact text, and the text view itself is tapped.
        assertTrue(AppHarness.waitFor(() -> home.findViewById(listId) != null && withText(home.findViewById(listId), name) != null));
        AppHarness.tap(withText(home.findViewById(listId), name));
    }

    @Test
    public void d5_browseByNeighbourhoodAndByCuisine() {
        Activity home = openHome();
        AppHarness.tap(section(home, "Explora").findViewById(R.id.btn_zona_nav));
        tapRow(home, R.id.listZonas, "Casco Viejo");
        RecyclerView byZone = resultList(home);
        assertTrue(AppHarness.waitFor(() -> names(byZone).size() == 2));
        assertTrue(names(byZone).containsAll(Arrays.asList("La Fonda del Mar", "Café Tostado")));
        // back to the feed, then by cuisine
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(AppHarness.waitFor(() -> section(home, "Explora") != null && section(home, "Explora").isShown()));
        AppHarness.tap(section(home, "Explora").findViewById(R.id.btn_cocina_nav));
        tapRow(home, R.id.listCocinas, "Japonesa");
        RecyclerView byCuisine = resultList(home);
        // The cuisine search gives a new result list, which must be a different object from
        // byZone.
        assertTrue(AppHarness.waitFor(() -> byCuisine != byZone && names(byCuisine).equals(Arrays.asList("Sushi Kaze"))));
    }

    @Test
    public void d6_priceRankingsByBandAndTheFullBand() {
        Activity home = openHome();
        AppHarness.tap(section(home, "Explora").findViewById(R.id.btn_ranking_nav));
        // Four price bands are laid out as children of holder_ranks once the rankings fragment has
        // loaded.
        assertTrue(AppHarness.waitFor(() -> fragment(home, "FRAGMENT_RANKINGS_PRECIOS") != null && home.findViewById(R.id.holder_ranks) != null
                && ((ViewGroup) home.findViewById(R.id.holder_ranks)).getChildCount() == 4));
        ViewGroup bands = home.findViewById(R.id.holder_ranks);
        View cheap = null;
        // The band is chosen by its title text; if several matched, the last one would win.
        for (int i = 0; i < bands.getChildCount(); i++) {
            if (withText(bands.getChildAt(i), "Económico") != null) cheap = bands.getChildAt(i);
        }
        assertNotNull(cheap);
        ViewGroup ranked = cheap.findViewById(R.id.ll_section_restaurants);
        // Each band lists its ranked places as child views, 4 in the cheap band.
        assertEquals(4, ranked.getChildCount());
        assertNotNull(withText(ranked, "Verde Vivo"));
        // "ver más" opens the whole band
        AppHarness.tap(cheap.findViewById(R.id.tw_section_more));
        assertTrue(AppHarness.waitFor(() -> fragment(home, "FRAGMENT_RESULT_RANK_PRICES") != null && fragment(home, "FRAGMENT_RESULT_RANK_PRICES").getView() != null));
        RecyclerView band = fragment(home, "FRAGMENT_RESULT_RANK_PRICES").getView().findViewById(R.id.listEndless);
        assertTrue(AppHarness.waitFor(() -> names(band).size() == 4));
        assertTrue(names(band).containsAll(Arrays.asList("Café Tostado", "Pizzería Napoli Obarrio", "Pizzería Napoli Costa del Este", "Verde Vivo")));
        AppHarness.tap(firstRow(band));
        assertEquals(RestaurantActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void d7_restaurantsWithDiscountsAndTheirOrder() {
        Activity home = openHome();
        AppHarness.tap(section(home, "Explora").findViewById(R.id.btn_descuento_nav));
        // The discounts screen is a fragment found by tag; its list is read only once its view
        // exists.
        assertTrue(AppHarness.waitFor(() -> fragment(home, "FRAGMENT_DESCUENTOS") != null && fragment(home, "FRAGMENT_DESCUENTOS").getView() != null));
        RecyclerView list = fragment(home, "FRAGMENT_DESCUENTOS").getView().findViewById(R.id.listEndless);
        // a courtesy dessert (no reservation discount) and, for a logged-out user, a discount for foodies only
        // (Verde Vivo) are not listed: best food first
        assertTrue(AppHarness.waitFor(() -> names(list).equals(Arrays.asList("Sushi Kaze", "La Fonda del Mar"))));
        // ordered by the size of the discount
        Toolbar toolbar = home.findViewById(R.id.toolbar_degusta);
        // The order action reorders the same list object, so the wait is on the names in the new
        // order.
        AppHarness.tap(toolbar.getMenu().findItem(R.id.btn_order_discount).getActionView());
        assertTrue(AppHarness.waitFor(() -> names(list).equals(Arrays.asList("La Fonda del Mar", "Sushi Kaze"))));
    }

    @Test
    public void d8_collectionsListsAndTheRestaurantTour() {
        Activity home = openHome();
        // the collections section opens all the city's collections
        AppHarness.tap(section(home, "Colecciones").findViewById(R.id.tw_section_title));
        // The collections screen is a separate activity, so its whole decor view is searched for
        // the titles.
        Activity collections = AppHarness.follow(home).get();
        assertTrue(collections instanceof ColeccionesActivity);
        View screen = collections.getWindow().getDecorView();
        assertTrue(AppHarness.waitFor(() -> withText(screen, "Para una cita especial") != null && withText(screen, "Destacados") != null));
        // a collection opens its list of restaurants
        AppHarness.tap((View) withText(screen, "Para una cita especial").getParent());
        Activity list = AppHarness.follow(collections).get();
        assertTrue(list instanceof ListaActivity);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The list screen names its rows with tw_name_rest, not tw_rest_name, hence the explicit
        // id.
        assertTrue(AppHarness.waitFor(() -> names(rows, R.id.tw_name_rest).size() == 3));
        assertEquals(Arrays.asList("La Fonda del Mar", "Osteria Bella Vista", "Taberna Andaluza"), names(rows, R.id.tw_name_rest));
        // the tour section opens the route in its order
        AppHarness.tap(section(home, "Ruta del Casco Viejo").findViewById(R.id.tw_section_title));
        // The home activity is still alive under the other screens, so its tour section can be
        // tapped next.
        Activity tour = AppHarness.follow(home).get();
        assertTrue(tour instanceof ListaRestaurantTourActivity);
        RecyclerView stops = tour.findViewById(R.id.recyclerView);
        assertTrue(AppHarness.waitFor(() -> names(stops, R.id.tw_name_rest).size() == 2));
        assertEquals(Arrays.asList("Café Tostado", "La Fonda del Mar"), names(stops, R.id.tw_name_rest));
    }

    @Test
    public void d9_brandLandingShowsItsListAndExperiences() {
        Activity home = openHome();
        AppHarness.tap(section(home, "Noches de autor").findViewById(R.id.iw_section));
        Activity landing = AppHarness.follow(home).get();
        assertTrue(landing instanceof LandingBrandedAcitvity);
        ViewGroup content = landing.findViewById(R.id.ll_content);
        // The landing's content holds exactly two children once loaded, one of them showing the
        // list's title.
        assertTrue(AppHarness.waitFor(() -> content.getChildCount() == 2 && withText(content, "Para una cita especial") != null));
        assertEquals("Noches de autor", ((TextView) landing.findViewById(R.id.tw_title)).getText().toString());
        RecyclerView experiences = content.findViewById(R.id.recyclerViewExperiences);
        assertTrue(AppHarness.waitFor(() -> experiences.getAdapter() != null && experiences.getAdapter().getItemCount() > 0));
        RecyclerView restaurants = content.findViewById(R.id.recyclerViewList);
        assertTrue(AppHarness.waitFor(() -> restaurants.getAdapter() != null && restaurants.getAdapter().getItemCount() == 3));
        // the list's title opens the whole list
        AppHarness.tap(withText(content, "Para una cita especial"));
        // The title tap starts ListaActivity for list 21; nothing is opened, the intent is only
        // read.
        Intent list = started(landing);
        assertEquals(ListaActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(21, list.getIntExtra("id_list", 0));
    }

    private static long searches() {
        // Counts only exact POST api/v1/1/search entries, so other methods and other cities'
        // searches are left out.
        return AppHarness.server().requests().stream().filter(r -> r.equals("POST api/v1/1/search")).count();
    }

    @Test
    public void priceBandNarrowsTheResultsToThatBand() {
        Activity home = openHome();
        AppHarness.tap(section(home, "Explora").findViewById(R.id.btn_ver_todos_nav));
        RecyclerView results = resultList(home);
        assertTrue(AppHarness.waitFor(() -> names(results).size() == 9));
        View screen = fragment(home, ResultSearchFragment.TAG).getView();
        AppHarness.tap(screen.findViewById(R.id.btn_filter_price));
        RadioButton cheapest = screen.findViewById(R.id.rb_price_range1);
        // The first band is labelled "Hasta $18"; after tapping it, 4 of the 9 stay and the price
        // button shows a single $.
        assertEquals("Hasta $18", cheapest.getText().toString());
        AppHarness.tap(cheapest);
        assertTrue(AppHarness.waitFor(() -> names(results).size() == 4));
        assertTrue(names(results).containsAll(Arrays.asList("Café Tostado", "Pizzería Napoli Obarrio", "Pizzería Napoli Costa del Este", "Verde Vivo")));
        assertEquals("Precio: $", ((TextView) screen.findViewById(R.id.btn_filter_price)).getText().toString());
    }

    @Test
    public void searchWithNoMatchRetriesInReviewsThenSaysNothingFound() {
        Activity home = openHome();
        Toolbar toolbar = home.findViewById(R.id.toolbar_degusta);
        AppHarness.tap(toolbar.getMenu().findItem(R.id.btn_lupa).getActionView());
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.realResult) != null));
        EditText input = home.findViewById(R.id.search_edittext);
        input.setText("xyzzy");
        // Counted just before Enter, so the check below counts only the searches that Enter
        // causes.
        long before = searches();
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.holder_no_result) != null));
        // once by restaurant, once more in the reviews, then the empty answer
        assertEquals(before + 2, searches());
        // The empty answer offers the button that deletes the filters, and the results list stays
        // empty.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_delete_filters).getVisibility());
        assertTrue(names(resultList(home)).isEmpty());
    }

    @Test
    public void resultsLoadTheNextPageWhenScrolledToTheEnd() {
        // a cuisine with more places than one page holds (a page is 10)
        apistub.Store store = server.store();
        List<Integer> added = new ArrayList<>();
        // The store is changed while holding its monitor, as every change in these tests is.
        // Twelve copies of restaurant 102 get ids 601 to 612 and Alemana as their only cuisine.
        synchronized (store) {
            for (int i = 1; i <= 12; i++) {
                com.google.gson.JsonObject r = store.restaurants.get(102).deepCopy();
                r.addProperty("id", 600 + i);
                r.addProperty("name", "Bierhaus " + i);
                com.google.gson.JsonArray cuisine = new com.google.gson.JsonArray();
                cuisine.add("Alemana");
                r.add("cuisine", cuisine);
                store.restaurants.put(600 + i, r);
                added.add(600 + i);
            }
        }
        try {
            Activity home = openHome();
            AppHarness.tap(section(home, "Explora").findViewById(R.id.btn_cocina_nav));
            long before = searches();
            tapRow(home, R.id.listCocinas, "Alemana");
            RecyclerView results = resultList(home);
            // With a page of 10, the first search shows 10 of the 12 and sends exactly one
            // request.
            assertTrue(AppHarness.waitFor(() -> names(results).size() == 10));
            assertEquals(before + 1, searches());
            // the user scrolls to the bottom: the next page is asked for and appended
            results.scrollToPosition(results.getAdapter().getItemCount() - 1);
            // Scrolling to the last row asks for the next page: the last 2 are appended (10 + 2 =
            // 12) with exactly one more search.
            assertTrue(AppHarness.waitFor(() -> names(results).size() == 12));
            assertEquals(before + 2, searches());
            assertTrue(names(results).containsAll(Arrays.asList("Bierhaus 1", "Bierhaus 12")));
            // the last page said there is no more: scrolling again asks for nothing
            results.scrollToPosition(results.getAdapter().getItemCount() - 1);
            // The waitFor result is ignored; it only lets a second pass so that a late request
            // would show up in the count.
            long settled = System.currentTimeMillis() + 1000;
            AppHarness.waitFor(() -> System.currentTimeMillis() > settled);
            assertEquals(before + 2, searches());
        } finally {
            synchronized (store) {
                // The copies are removed in finally, so later tests see the seeded store.
                for (int id : added) store.restaurants.remove(id);
            }
        }
    }

    @Test
    public void homeSectionsShowAPlaceWithNoPhotosYet() {
        // the best rated and most popular place of the city, which nobody has photographed
        apistub.Store store = server.store();
        // A copy of restaurant 103 with id 650, top food score and popularity, not new and with an
        // empty pictures array; it must still be listed in both sections.
        com.google.gson.JsonObject r = store.restaurants.get(103).deepCopy();
        r.addProperty("id", 650);
        r.addProperty("name", "Fonda sin fotos");
        r.addProperty("food", 4.9);
        r.addProperty("popularity", 99);
        r.addProperty("is_new", 0);
        r.add("pictures", new com.google.gson.JsonArray());
        synchronized (store) {
            store.restaurants.put(650, r);
        }
        try {
            Activity home = openHome();
            // This section is looked up only after the wait, because the feed's first wait covers
            // just Colecciones.
            assertTrue(AppHarness.waitFor(() -> section(home, "Para cenar hoy") != null));
            RecyclerView tonight = section(home, "Para cenar hoy").findViewById(R.id.recyclerViewList);
            assertTrue(AppHarness.waitFor(() -> names(tonight).contains("Fonda sin fotos")));
            RecyclerView popular = section(home, "Populares").findViewById(R.id.recyclerViewFakeListPopulares);
            assertTrue(AppHarness.waitFor(() -> names(popular).contains("Fonda sin fotos")));
        } finally {
            synchronized (store) {
                store.restaurants.remove(650);
            }
        }
    }

    @Test
    public void mastercardListOpensInACityWhosePromotionsHaveNoMastercardDetail() {
        // city 1 has Mastercard on, and none of its promotions carries a Mastercard detail
        Activity home = openHome();
        // the list as the app's open_list link starts it
        Intent open = new Intent(home, ListaActivity.class).putExtra("id_list", 0).putExtra("name_list", "Mastercard")
                .putExtra("no_list_type", "mastercard").putExtra("list_picture", "").putExtra("origen_open", "deeplink");
        // Built with the extras the deep link passes: id_list is 0 and no_list_type names the list
        // instead.
        Activity list = Robolectric.buildActivity(ListaActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // More than one named row must be bound before the two expected places are checked.
        assertTrue(AppHarness.waitFor(() -> names(rows, R.id.tw_name_rest).size() > 1));
        assertTrue(names(rows, R.id.tw_name_rest).containsAll(Arrays.asList("La Fonda del Mar", "Sushi Kaze")));
    }

    @Test
    public void featuredListThatCannotBeHadStopsLoading() {
        // lists/24 is set up to answer 404 with a count of 1; finally sets it back with 0 and 0 so
        // later tests are not affected.
        server.failNext("lists/24", 404, 1);
        try {
            Activity home = openHome();
            View featured = section(home, "Destacados");
            assertNotNull(featured);
            // After the failed list, the featured section's loading indicator must go away instead
            // of staying on screen.
            assertTrue(AppHarness.waitFor(() -> featured.findViewById(R.id.loading_list).getVisibility() == View.GONE));
        } finally {
            server.failNext("lists/24", 0, 0);
        }
    }

    @Test
    public void discountsOrderTappedAfterTheFirstPageFailedShowsTheOrderedList() {
        Activity home = openHome();
        // The failure is set only after the feed has loaded, so it hits the discounts screen's
        // restaurants request and not the feed.
        server.failNext("api/v1/1/restaurants", 404, 1);
        try {
            AppHarness.tap(section(home, "Explora").findViewById(R.id.btn_descuento_nav));
            // The wait ends when the first-load spinner is GONE, which is after the failed page.
            assertTrue(AppHarness.waitFor(() -> fragment(home, "FRAGMENT_DESCUENTOS") != null && fragment(home, "FRAGMENT_DESCUENTOS").getView() != null
                    && fragment(home, "FRAGMENT_DESCUENTOS").getView().findViewById(R.id.firstTimeLoading).getVisibility() == View.GONE));
        } finally {
            server.failNext("api/v1/1/restaurants", 0, 0);
        }
        RecyclerView list = fragment(home, "FRAGMENT_DESCUENTOS").getView().findViewById(R.id.listEndless);
        // the first page could not be had; the user orders by discount, which loads it again
        Toolbar toolbar = home.findViewById(R.id.toolbar_degusta);
        // Ordering by discount loads the list again, and the ordered names must appear even though
        // the first page failed.
        AppHarness.tap(toolbar.getMenu().findItem(R.id.btn_order_discount).getActionView());
        assertTrue(AppHarness.waitFor(() -> names(list).equals(Arrays.asList("La Fonda del Mar", "Sushi Kaze"))));
    }

    @Test
    public void nearbySearchAfterAFailedFirstSearchShowsItsResults() {
        HostLocation.fix(8.9850, -79.5190);
        Activity home = openHome();
        // The next search fails, so the nearby tab first shows ll_no_result.
        server.failNext("api/v1/1/search", 404, 1);
        try {
            BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
            AppHarness.tap(tabs.findViewById(R.id.btn_cerca));
            assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.ll_no_result) != null && home.findViewById(R.id.ll_no_result).isShown()));
        } finally {
            server.failNext("api/v1/1/search", 0, 0);
        }
        // the user searches again with the discount filter: the places with a discount show
        AppHarness.tap(home.findViewById(R.id.btn_discount));
        // After the discount filter is tapped a new search runs, and only the place with a
        // discount is listed.
        RecyclerView nearby = home.findViewById(R.id.recyclerViewCercanos);
        assertTrue(AppHarness.waitFor(() -> names(nearby).equals(Collections.singletonList("Sushi Kaze"))));
    }

    @Test
    public void priceRankingsKeepTheBandsWithPlacesWhenTheCheapestHasNone() {
        // the cheap places have closed: the cheapest band, asked for last, ranks nobody
        apistub.Store store = server.store();
        // These four ids are the cheap band's places; marking them deleted leaves that band with
        // nobody, and finally removes the mark again.
        List<Integer> cheap = Arrays.asList(104, 106, 108, 109);
        synchronized (store) {
            for (int id : cheap) store.restaurants.get(id).addProperty("deleted", true);
        }
        try {
            Activity home = openHome();
            AppHarness.tap(section(home, "Explora").findViewById(R.id.btn_ranking_nav));
            // Only the 3 bands that still have places are laid out.
            assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.holder_ranks) != null
                    && ((ViewGroup) home.findViewById(R.id.holder_ranks)).getChildCount() == 3));
            // A 1.5 s pause, its result ignored, lets any late answer change the screen before the
            // checks.
            long settled = System.currentTimeMillis() + 1500;
            AppHarness.waitFor(() -> System.currentTimeMillis() > settled);
            assertTrue(home.findViewById(R.id.holder_ranks).isShown());
            // tw_soon stays GONE while the three bands are shown.
            assertEquals(View.GONE, home.findViewById(R.id.tw_soon).getVisibility());
        } finally {
            synchronized (store) {
                for (int id : cheap) store.restaurants.get(id).remove("deleted");
            }
        }
    }

    @Test
    public void distanceOrderPutsTheNearestPlaceFirst() {
        // the user stands in Costa del Este and searches by text
        HostLocation.fix(9.0120, -79.4715);
        // The location is fixed before the home screen is built, so the distance order has a
        // position to measure from.
        Activity home = openHome();
        Toolbar toolbar = home.findViewById(R.id.toolbar_degusta);
        AppHarness.tap(toolbar.getMenu().findItem(R.id.btn_lupa).getActionView());
        assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.search_edittext) != null));
        EditText input = home.findViewById(R.id.search_edittext);
        input.setText("napoli");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = resultList(home);
        assertTrue(AppHarness.waitFor(() -> names(results).size() == 2));
        View screen = fragment(home, ResultSearchFragment.TAG).getView();
        AppHarness.tap(screen.findViewById(R.id.btn_order_options));
        long sent = searches();
        // Picking distance sends a new search; the two results then swap places, with the one
        // nearest the fixed location first.
        AppHarness.tap(screen.findViewById(R.id.radioDistance));
        assertEquals("Orden: Distancia", ((TextView) screen.findViewById(R.id.btn_order_options)).getText().toString());
        assertTrue(AppHarness.waitFor(() -> searches() > sent && names(results).size() == 2));
        assertEquals(Arrays.asList("Pizzería Napoli Costa del Este", "Pizzería Napoli Obarrio"), names(results));
    }

    @Test
    public void executiveMenuFilterIsOfferedAndFilters() {
        // the city lists the executive-menu filter among its filters
        Activity home = openHome();
        AppHarness.tap(section(home, "Explora").findViewById(R.id.btn_ver_todos_nav));
        RecyclerView all = resultList(home);
        assertTrue(AppHarness.waitFor(() -> names(all).size() == 9));
        Toolbar toolbar = home.findViewById(R.id.toolbar_degusta);
        AppHarness.tap(toolbar.getMenu().findItem(R.id.btn_filtros_new).getActionView());
        assertTrue(AppHarness.waitFor(() -> fragment(home, FiltrosSearchDialog.TAG) != null && fragment(home, FiltrosSearchDialog.TAG).getView() != null
                && fragment(home, FiltrosSearchDialog.TAG).getView().findViewById(R.id.btn_filtrar).getVisibility() == View.VISIBLE));
        View filters = fragment(home, FiltrosSearchDialog.TAG).getView();
        // sc_executive is tapped once to switch the executive-menu filter on before filtering.
        AppHarness.tap(filters.findViewById(R.id.sc_executive));
        AppHarness.tap(filters.findViewById(R.id.btn_filtrar));
        RecyclerView filtered = resultList(home);
        // Filtering replaces the result fragment, and 2 of the 9 places remain.
        assertTrue(AppHarness.waitFor(() -> filtered != all && names(filtered).size() == 2));
        assertTrue(names(filtered).containsAll(Arrays.asList("Sushi Kaze", "Taberna Andaluza")));
    }
}
