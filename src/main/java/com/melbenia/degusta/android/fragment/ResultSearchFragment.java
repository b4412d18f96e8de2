/*
 * Shows restaurant search results in an endlessly scrolling list and lets the user narrow them
 * with order, price, open-now and saved facility filters. On creation it reads the query JSON from
 * the arguments, restores saved filter choices from the Reservoir cache, logs an analytics screen
 * on a background thread and starts BusquedaTotal at offset 0. BusquedaTotal serializes
 * modelSearchFilter. It first tries a cached response keyed by the MD5 of that JSON plus the city
 * id, and otherwise calls the search API. Back on the UI thread it appends ads and results to the
 * shared restaurants list that ResultSearchAdapter renders. Each filter change goes through
 * result_filter_order, which rebuilds the request, empties the list, raises search_generation and
 * starts a fresh first page. Scrolling to the end requests later pages with the server's next
 * offset.
 */
package com.melbenia.degusta.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsLocationModel;
import com.melbenia.degusta.android.degustaSDK.ParamsPriceRange;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.degustaSDK.ParamsTargetCircle;
import com.melbenia.degusta.android.dialogFragment.FiltrosSearchDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.GPSTracker;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Paises;
import com.melbenia.degusta.android.model.RV2_RestaurantDiscountBenefit;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultSearch;
import com.melbenia.degusta.android.model.SearchCommentRestaurant;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search state lives in fields shared with the non-static inner classes BusquedaTotal and
 * ResultSearchAdapter. Those classes read and write restaurants, next_page_index, search_type,
 * modelSearchFilter and the footer flags directly, so changing one of these fields changes what
 * the running task sends and what the list draws.
 */
public class ResultSearchFragment extends FragmentDegusta {

public static String TAG = "RESULT_SEARCH_FRAGMENT";

/**
 * Root of the inflated layout. All later findViewById lookups go through it, so every method that
 * touches a radio button expects onCreateView to have run first.
 */
View main_view;
/**
 * Full-screen loading card. It is shown for a first page and hidden by onPostExecute, except on
 * the fallback and comment-retry paths, which return early and leave it for the follow-up search
 * to hide.
 */
CardLoading firstLoading;
RecyclerView endless;
LinearLayoutManager layoutManager;
/**
 * Rows drawn by ResultSearchAdapter. The list is created on the first successful response, each
 * page appends to it, and a new query clears it in place. Because it is cleared rather than
 * replaced, the adapter keeps reading the same object.
 */
List<Restaurant> restaurants;
RelativeLayout main_search_holder;
/**
 * Wraps ResultSearchAdapter and adds the loading footer. It stays null until the first successful
 * response, which is why several methods check it before calling notifyDataSetChanged.
 */
HeaderFooterRecyclerViewAdapter adapter;
/**
 * Offset of the next page as reported by the server's next_page_offset. A value of 0 means no more
 * pages: onLoadMore then stops requesting, and onPostExecute hides the footer spinner.
 */
int next_page_index;
/**
 * Number of results in the last response. onBindFooterView hides the loading footer when this is 0
 * and no reset is pending, which is how the list signals that no further results will come.
 */
int last_request_count_rest;
/**
 * json_string is the serialized request, and it is also what the filter dialog receives.
 * search_type picks the branch in onCreateView and doInBackground. Only comments_relevance,
 * restaurants_relevance and filter_search are handled, and any other value leaves the request body
 * null.
 */
String json_string, search_type, title_busqueda;
/**
 * Set by BusquedaTotal when the result came from Reservoir, and cleared when it comes from the
 * network. onPostExecute treats it like an HTTP 200.
 */
boolean cached = false;
/**
 * Taken from the arguments. When it is above 0 and the first response is empty, onPostExecute
 * switches to a comments search and retries once, resetting it to 0 so the retry cannot repeat.
 */
int retry_comments = 0;


/**
 * Number shown on the filter badge in the action bar. It starts from the selected_filter_count
 * argument and is recomputed by update_filter_selected_count after each filter change.
 */
int filter_selected_count;
LinearLayout ll_filtros;
SessionCommonPref sessionCommonPref;
LayoutInflater inflaterMain;
SessionCiudad sessionCiudad;
/**
 * Set in onCreateOptionsMenu. update_filter_selected_count reads its action view, so the badge can
 * only be updated after the menu has been built.
 */
MenuItem filtros_item;

/**
 * Argument key for a no-results fallback mode. handler_no_result_fallback matches
 * FALL_BACK_ALMUERZO specially, and any other non-empty value, FALL_BACK_CENA included, takes the
 * default branch.
 */
public static final String FALL_BACK_PARAM = "no_result_fallback";
public static final String FALL_BACK_ALMUERZO = "fallback_almuerzo";
public  static final String FALL_BACK_CENA = "fallback_cena";

/**
 * Fallback mode from the arguments, "" when absent. It is consumed at most once, because
 * handler_no_result_fallback sets it to "" before starting the follow-up search.
 */
String no_result_fallback;

LinearLayout ll_gps_warning;
TextView tw_gps_feedback;
ImageView iw_close_gps_warning;
/**
 * Created each time the distance order is picked, and used to read the current position.
 */
GPSTracker gps;
/**
 * latitude and longitude hold the last position captured for distance ordering, as decimal
 * strings. They are set to "" when no position could be read, and result_filter_order then
 * attaches no location.
 */
String latitude;
String longitude;


Button btn_filter_price;
Button btn_order_options;
Button btn_open_now;

RadioGroup radio_order;
RadioGroup rgroup_prices_ranges;

/**
 * The request model sent to the API. It is parsed from json_string in onCreateView or
 * result_filter_order, edited in place by the filter controls, and re-serialized by BusquedaTotal
 * for each page.
 */
ParamsSearchFilters modelSearchFilter;

//prices
Paises.Countries.Cities.ButtonPrices price_selected;


//orders
String order_selected;

//open
long open_now_timestamp_selected;
/**
 * Formatted local hour paired with open_now_timestamp_selected. result_filter_order applies the
 * open-now filter only when the timestamp is above 0 and this string is non-null.
 */
String format_hour_open_now_selected;

//Others Filters Select
List<String> zonas_selected, cocinas_selected, establecimientos_selected;

/**
 * Raised whenever the list is cleared for a new query. A BusquedaTotal started under an older
 * value drops its response.
 */
int search_generation = 0;

/**
 * Snapshot of the filter search taken when the search was started for the user's location.
 * gps_refresh rebuilds the request from it once a position is available, and does nothing while it
 * is null.
 */
String json_gps_retry_search;

/**
 * Marks a predefined search. It is passed on to the filter dialog, and a non-empty value hides the
 * delete-filters button on the no-results view.
 */
String json_predefined_search;

/**
 * True when the search was started for the user's location. It decides whether mostrar_gps_warning
 * may show the location banner.
 */
boolean user_location = false;

/**
 * True from the moment result_filter_order starts a new query until that query's onPostExecute
 * runs. While it is true, onBindFooterView keeps the loading footer visible even though the list
 * is empty.
 */
boolean new_result_reseting = false;

/**
 * The ids of the four order radios, iterated by bind_event_buttons_sorts. The price radios below
 * must stay in the same order as the city's price buttons, because index i of rb_prices is matched
 * to buttonPrices[i] and to a label with i+1 dollar signs.
 */
int[] rb_orders = {R.id.radioFood, R.id.radioPopular, R.id.radioDistance, R.id.radioPrice};

//PRICES
int[] rb_prices = {R.id.rb_price_range1, R.id.rb_price_range2, R.id.rb_price_range3, R.id.rb_price_range4};

/**
 * Runs before onCreateView. It sets the fragment id that BusquedaTotal passes to the API client.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    super.setFragment_id("ResultSearchFragment");

    // Without this call onCreateOptionsMenu is never invoked, so filtros_item would stay null and
    // update_filter_selected_count could not find the badge.
    setHasOptionsMenu(true);

}

/**
 * Builds the screen, restores saved filter choices and, when search_json and search_type are both
 * non-empty, parses the request and starts loading. When either is empty, the view is returned
 * without any request.
 */
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);
    this.main_view = inflater.inflate(R.layout.fragment_search_result, container, false);

    // The host is cast to HomeActivity2, so any other host activity throws ClassCastException
    // here.
    HomeActivity2 mActivity = (HomeActivity2) this.mActivity;
    mActivity.backButtonEnabled();
    mActivity.shouldDisplayHomeUp();

    //Obtenemos el json
    Bundle extras = this.getArguments();
    // The search_json and search_type arguments are read without defaults. The emptiness check
    // below runs on both of them, so the arguments are expected to contain these keys.
    json_string = extras.getString("search_json");
    search_type = extras.getString("search_type");
    title_busqueda = extras.getString("search_title");
    retry_comments = extras.getInt("retry_comments");
    filter_selected_count = extras.getInt("selected_filter_count");
    // Defaulting to "" lets later code test with isEmpty after its null check, without
    // special-casing an absent argument.
    no_result_fallback = extras.getString(FALL_BACK_PARAM, "");
    user_location = extras.getBoolean("user_location", false);
    json_predefined_search = extras.getString("json_predefined_search", null);

    main_search_holder = (RelativeLayout) main_view.findViewById(R.id.main_search_holder);

    ll_filtros = (LinearLayout) main_view.findViewById(R.id.ll_filtros);
    // With no LayoutTransition, filter chips added or removed in ll_filtros appear and disappear
    // immediately, without animation.
    ll_filtros.setLayoutTransition(null);

    firstLoading = (CardLoading) main_view.findViewById(R.id.firstTimeLoading);

    endless = (RecyclerView) main_view.findViewById(R.id.listEndless);
    // A vertical manager, which is also handed to EndlessRecyclerOnScrollListener so it can tell
    // when the last row is reached.
    layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
    endless.setLayoutManager(layoutManager);

    ll_gps_warning = (LinearLayout) main_view.findViewById(R.id.ll_gps_warning);
    iw_close_gps_warning = (ImageView) main_view.findViewById(R.id.iw_close_gps_warning);
    tw_gps_feedback = (TextView) main_view.findViewById(R.id.tw_gps_feedback);

    sessionCommonPref = new SessionCommonPref(mActivity);
    sessionCiudad = new SessionCiudad(mActivity);

    inflaterMain = mActivity.getLayoutInflater();

    // The order of the next three calls matters. Price radio labels must exist before
    // populate_saved_filters compares the cached price against them. outside_filter_controls must
    // look up btn_order_options, btn_filter_price and btn_open_now before populate_saved_filters
    // writes their text and state.
    populate_price_radios();

    outside_filter_controls();

    populate_saved_filters();

    // Both arguments must be non-empty for a query to be parsed and loaded. Otherwise only the
    // view and its controls are set up.
    if (!json_string.isEmpty() && !search_type.isEmpty()) {
        Gson gson = new Gson();
        switch (search_type) {

            case "comments_relevance":
            case "restaurants_relevance":
                // Relevance searches parse the model directly. The action bar title comes from the
                // search_title argument, then from the query text q, and finally falls back to "".
                modelSearchFilter = gson.fromJson(json_string, ParamsSearchFilters.class);
                if (title_busqueda == null) {
                    if (modelSearchFilter.getQ() != null) {
                        title_busqueda = modelSearchFilter.getQ();
                    } else {
                        title_busqueda = "";
                    }
                }

                // Fires a background analytics event for the search. It does not touch the list or
                // the request.
                screen_busqueda_normal(modelSearchFilter);
                break;

            // A filter search, for example one coming back from the filter dialog. It parses the
            // same model type, but its analytics also record every active filter.
            case "filter_search":

                modelSearchFilter = gson.fromJson(json_string, ParamsSearchFilters.class);
                if (title_busqueda == null) {
                    if (modelSearchFilter.getQ() != null) {
                        title_busqueda = modelSearchFilter.getQ();
                    } else {
                        title_busqueda = "";
                    }
                }

                // The snapshot is taken before anything else edits the model. gps_refresh can then
                // replay the original request with a fresh location attached.
                if (user_location) {
                    json_gps_retry_search = gson.toJson(modelSearchFilter);
                }

                screen_busqueda_filtro(modelSearchFilter);
                break;
        }

        //Añadimos el adapter a nuestro endless scroll view
        bind_endless_scroll();

        // On a fresh fragment both fields are null, so the first page is requested. When the view
        // is recreated for the same fragment instance, the fields still hold the earlier list, so
        // the existing adapter is reattached without a new request.
        if (adapter == null && restaurants == null) {
            //Ejecutamos la peticion a la API a traves de un hilo en background
            new BusquedaTotal(0).execute("");
        } else {
            firstLoading.setVisibility(View.GONE);
            endless.setAdapter(adapter);
        }

        // The title chosen above is shown left-aligned in the host's action bar.
        mActivity.setActionbarTitle(title_busqueda);
        mActivity.alignTitleStart();
    }

    return main_view;
}

/**
 * Installs a new scroll listener each time it is called. result_filter_order calls it again after
 * clearing the list, so whatever the listener tracks starts from its initial values for the new
 * query.
 */
void bind_endless_scroll() {
    endless.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
        @Override
        public void onLoadMore(int current_page, int totalItemsCount) {
            // Requests the page at the server-given offset. For example, with next_page_offset 20
            // the next task sends offset 20, and BusquedaTotal writes it into modelSearchFilter
            // before serializing.
            if (next_page_index > 0) {
                new BusquedaTotal(next_page_index).execute("");
            } else {
                //Esto ocurre cuando el server responde con "0" en el indice de la siguiente pagina dando como resultado que ya no hay mas paginas de resultado
                last_request_count_rest = 0;
                // The notify call is posted rather than run directly, so it happens after the
                // current scroll callback has finished. The footer then rebinds with
                // last_request_count_rest at 0 and hides its spinner.
                if (adapter != null) {
                    //Show Footer "No more results"
                    endless.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        // Left empty, so scroll state changes trigger nothing beyond what the base listener does.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    });
}

/**
 * Rebuilds the request from the current selections and starts a new first page. It is the single
 * path used by the order radios, the price radios, the open-now button, chip removal and
 * delete-filters, so every change ends up with the same reset sequence.
 */
public void result_filter_order() {

    Gson gson = new Gson();

    // Any refinement becomes a filter search. doInBackground then takes the filter branch, and the
    // filter dialog receives filter_search as well.
    search_type = "filter_search";

    // Parses the model only when none exists yet, so edits already made to modelSearchFilter are
    // kept.
    if (modelSearchFilter == null && !json_string.isEmpty()) {
        modelSearchFilter = gson.fromJson(json_string, ParamsSearchFilters.class);
    }

    if (modelSearchFilter != null) {

        // OPEN NOW
        if (open_now_timestamp_selected > 0 && format_hour_open_now_selected != null) {
            // The open filter carries the tap moment as a string timestamp plus its formatted
            // hour. Both come from the open-now button or from the cached filter.
            ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
            temp_filter.setOpen("" + open_now_timestamp_selected);
            temp_filter.setFormat_hour(format_hour_open_now_selected);
            // Asignamos el filtro nuevamente al modelo de busqueda
            modelSearchFilter.setFilters(temp_filter);
        } else {
            //si no hay abierto ahora seleccionado limpiamos el filtro
            ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
            // Clearing both values removes the open-now condition from the request when the button
            // is off.
            temp_filter.setOpen(null);
            temp_filter.setFormat_hour(null);
            modelSearchFilter.setFilters(temp_filter);
        }

        //Cada que creamos un nuevo filtro, comenzamos la paginacion con offset 0
        modelSearchFilter.setOffset(0);

        // ORDER
        if (order_selected != null && !order_selected.isEmpty()) {
            // Sort o Ordenar
            ParamsSearchFilters.save_sort(order_selected);
            // The chosen order is also saved to the cache, so populate_saved_filters restores it
            // on the next results screen.
            modelSearchFilter.setSort(order_selected);
            // A location is attached only for distance ordering with a captured latitude. After a
            // failed GPS read, latitude is "", so no location is added and any location set
            // earlier stays on the model.
            if (order_selected.equals("distance") && latitude != null && !latitude.isEmpty()) {
                modelSearchFilter.setUser_location(new ParamsLocationModel(latitude, longitude));
            }
        } else {
            // No chosen order means relevance ordering, and the saved order is removed from the
            // cache.
            modelSearchFilter.setSort("relevance");
            ParamsSearchFilters.delete_sort();
        }

        // PRICE
        if (price_selected != null) {
            // The range is sent as the min and max of the city's chosen price button, and the
            // button itself is cached for the next screen.
            ParamsPriceRange paramsPriceRange = new ParamsPriceRange(price_selected.getMin(),
                    price_selected.getMax());
            modelSearchFilter.setPrice_range(paramsPriceRange);

            ParamsSearchFilters.save_price_range(price_selected);

        } else {
            // No price chosen clears the range from the request and from the cache.
            modelSearchFilter.setPrice_range(null);
            ParamsSearchFilters.delete_price_range();
        }

        //COCINA
        if (cocinas_selected != null) {
            // The cuisine selection is converted to an array. When the last cuisine chip is
            // removed the list is empty, which produces an empty array rather than null, and
            // update_filter_selected_count does not count it.
            ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
            temp_filter.setCuisine(cocinas_selected.toArray(new String[cocinas_selected.size()]));
            modelSearchFilter.setFilters(temp_filter);
        } else {
            ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
            temp_filter.setCuisine(null);
            modelSearchFilter.setFilters(temp_filter);
        }

        // ZONAS
        if (zonas_selected != null) {
            // Neighbourhoods follow the same rule as cuisines: a null list clears the field, and
            // an empty list sends an empty array.
            ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
            temp_filter.setNeighborhood(zonas_selected.toArray(new String[zonas_selected.size()]));
            modelSearchFilter.setFilters(temp_filter);
        } else {
            ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
            temp_filter.setNeighborhood(null);
            modelSearchFilter.setFilters(temp_filter);
        }

        //TYPE
        if (establecimientos_selected != null) {
            // Establishment types follow the same rule: a null list clears the field, and an empty
            // list sends an empty array.
            ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
            temp_filter.setType(establecimientos_selected.toArray(new String[establecimientos_selected.size()]));
            modelSearchFilter.setFilters(temp_filter);
        } else {
            ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
            temp_filter.setType(null);
            modelSearchFilter.setFilters(temp_filter);
        }

        //Realizamos modificaciones para enviar como nuestro parametro post para la busqueda json
        json_string = gson.toJson(modelSearchFilter);

        // Set before the list is emptied, so the footer bound for the empty list shows the spinner
        // instead of the no-more-results state.
        new_result_reseting = true;

        // The old listener is detached before the list shrinks and before next_page_index is
        // reset, so it cannot start a page request with the previous query's offset.
        endless.setOnScrollListener(null);

        // The list is cleared in place because the adapter reads this same object. An adapter that
        // does not exist yet needs nothing cleared.
        if (adapter != null && restaurants != null) {
            //Borramos todos los restaurantes de la vista
            restaurants.clear();
            adapter.notifyDataSetChanged();
        }

        // Removes the no-results view from a previous query, so a new empty result does not stack
        // a second copy on top of it.
        if (main_search_holder != null && main_search_holder.findViewById(R.id.holder_no_result) != null) {
            main_search_holder.removeView(main_search_holder.findViewById(R.id.holder_no_result));
        }

        // Resetting to 0 means nothing pages until the new first page reports its own next offset.
        next_page_index = 0;

        firstLoading.setVisibility(View.VISIBLE);

        //Añadimos el adapter a nuestro endless scroll view
        bind_endless_scroll();

        //Ejecutamos la peticion a la API a traves de un hilo en background
        search_generation++;
        // search_generation is raised on the line above before this task is built, because
        // BusquedaTotal copies the generation when it is constructed. Any task started earlier now
        // holds a stale value, and its onPostExecute drops the response.
        new BusquedaTotal(0).execute("");

        //Calculamos la cantidad de filtros seleccionados
        update_filter_selected_count();

    }
}

/**
 * Recomputes the badge count from modelSearchFilter. Each non-empty list counts as one and a price
 * range as one, and facility flags add actives_filters_count. For example, types [bar], cuisines
 * [A, B], a price and two facilities give 1+1+1+2 = 5. It also saves the filter and sort to the
 * cache.
 */
public void update_filter_selected_count() {
    if (modelSearchFilter != null) {
        filter_selected_count = 0;

        //Establecimientos
        if (modelSearchFilter.getParamsFiltersModel().getType() != null
                && modelSearchFilter.getParamsFiltersModel().getType().length > 0) {
            filter_selected_count++;
        }

        // Zonas
        if (modelSearchFilter.getParamsFiltersModel().getNeighborhood() != null
                && modelSearchFilter.getParamsFiltersModel().getNeighborhood().length > 0) {
            filter_selected_count++;
        }

        // Cocinas
        if (modelSearchFilter.getParamsFiltersModel().getCuisine() != null
                && modelSearchFilter.getParamsFiltersModel().getCuisine().length > 0) {
            filter_selected_count++;
        }

        // Price
        if (modelSearchFilter.getPrice_range() != null) {
            filter_selected_count++;
        }

        // Facilities
        filter_selected_count += modelSearchFilter.getParamsFiltersModel().actives_filters_count();


        //guardar el filtro en cache para persistirlo
        ParamsFiltersModel.save_cache_filter(modelSearchFilter.getParamsFiltersModel());

        //Guardar order en caché internal system
        ParamsSearchFilters.save_sort(modelSearchFilter.getSort());

        // Reads the badge through the menu item's action view, which onCreateOptionsMenu must
        // already have set.
        TextView tw_mi_filtros_count = (TextView) MenuItemCompat.getActionView(filtros_item)
                .findViewById(R.id.tw_mi_filtros_count);
        if (tw_mi_filtros_count != null) {
            tw_mi_filtros_count.setText("" + filter_selected_count);

            // A count of 0 hides the badge entirely instead of showing "0".
            if (filter_selected_count > 0) {
                tw_mi_filtros_count.setVisibility(View.VISIBLE);
            } else {
                tw_mi_filtros_count.setVisibility(View.GONE);
            }
        }
    }
}

/**
 * Labels the four price radios with the city's formatted prices, in array order. Buttons beyond
 * the fourth are ignored, radios without a matching button keep their layout text, and nothing
 * happens when no city session is active.
 */
public void populate_price_radios() {
    if (sessionCiudad.isLoggedIn()) {
        Paises.Countries.Cities.ButtonPrices[] buttonPrices = sessionCiudad.getCiudadInstance().getButtons_prices();
        int count = 0;
        for (Paises.Countries.Cities.ButtonPrices buttonPrice : buttonPrices) {
            String txt = buttonPrice.getPrice_formatted();

            switch (count) {
                case 0:
                    RadioButton rb_price_range1 = (RadioButton) main_view.findViewById(R.id.rb_price_range1);
                    rb_price_range1.setText(txt);
                    break;

                case 1:
                    RadioButton rb_price_range2 = (RadioButton) main_view.findViewById(R.id.rb_price_range2);
                    rb_price_range2.setText(txt);
                    break;

                case 2:
                    RadioButton rb_price_range3 = (RadioButton) main_view.findViewById(R.id.rb_price_range3);
                    rb_price_range3.setText(txt);
                    break;

                case 3:
                    RadioButton rb_price_range4 = (RadioButton) main_view.findViewById(R.id.rb_price_range4);
                    rb_price_range4.setText(txt);
                    break;
            }

            count++;
        }
    }
}

/**
 * Wires each order radio as a toggle. Tapping the order that is already chosen clears the group
 * and the choice, and tapping another order selects it. Every tap ends in result_filter_order, so
 * the list reloads in both cases.
 */
public void bind_event_buttons_sorts() {

    for (int id_rb : rb_orders) {

        RadioButton rb = (RadioButton) main_view.findViewById(id_rb);
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // id_rb is captured from the loop, so each listener knows which radio it belongs
                // to.
                switch (id_rb) {
                    case R.id.radioFood:
                        if (order_selected != null && order_selected.equals("food")) {
                            radio_order.clearCheck();
                            order_selected = null;
                            btn_order_options.setText("Ordenar");
                            btn_order_options.setActivated(false);
                            // Keeps the button marked as having its panel open, so the next tap on
                            // it hides the radio group instead of reopening it.
                            btn_order_options.setSelected(true);
                        } else {
                            order_selected = "food";
                            btn_order_options.setText("Orden: Comida");
                            btn_order_options.setActivated(true);
                        }
                        break;

                    case R.id.radioPopular:
                        if (order_selected != null && order_selected.equals("popularity")) {
                            radio_order.clearCheck();
                            order_selected = null;
                            btn_order_options.setText("Ordenar");
                            btn_order_options.setActivated(false);
                            btn_order_options.setSelected(true);
                        } else {
                            order_selected = "popularity";
                            btn_order_options.setText("Orden: Popular");
                            btn_order_options.setActivated(true);
                        }
                        break;

                    case R.id.radioDistance:
                        if (order_selected != null && order_selected.equals("distance")) {
                            radio_order.clearCheck();
                            order_selected = null;
                            btn_order_options.setText("Ordenar");
                            btn_order_options.setActivated(false);
                            btn_order_options.setSelected(true);
                        } else {
                            // Distance ordering needs a position. Without location access the
                            // choice is undone and the settings alert is shown. With access but no
                            // usable fix, the choice is undone and an error message is shown.
                            gps = new GPSTracker(mActivity);
                            if (gps.canGetLocation()) {
                                String latitude = gps.getLatitude() + "";
                                String longitude = gps.getLongitude() + "";

                                // The fix is compared as text. A value whose string form is
                                // exactly "0.0" on either axis is treated as no position, while a
                                // value such as 8.98 passes.
                                if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
                                    ResultSearchFragment.this.latitude = latitude;
                                    ResultSearchFragment.this.longitude = longitude;

                                    order_selected = "distance";
                                    btn_order_options.setText("Orden: Distancia");
                                    btn_order_options.setActivated(true);
                                } else {
                                    ResultSearchFragment.this.latitude = "";
                                    ResultSearchFragment.this.longitude = "";

                                    radio_order.clearCheck();
                                    order_selected = null;
                                    btn_order_options.setText("Ordenar");
                                    btn_order_options.setActivated(false);
                                    btn_order_options.setSelected(true);

                                    UtilsDegusta.show_accept_msg(getActivity(), "Hubo un error al obtener tu posición actual por favor inténtalo mas tarde.");
                                }

                            } else {
                                ResultSearchFragment.this.latitude = "";
                                ResultSearchFragment.this.longitude = "";

                                radio_order.clearCheck();
                                order_selected = null;
                                btn_order_options.setText("Ordenar");
                                btn_order_options.setActivated(false);
                                btn_order_options.setSelected(true);

                                gps.showSettingsAlert();
                            }
                        }
                        break;

                    case R.id.radioPrice:
                        if (order_selected != null && order_selected.equals("price")) {
                            radio_order.clearCheck();
                            order_selected = null;
                            btn_order_options.setText("Ordenar");
                            btn_order_options.setActivated(false);
                            btn_order_options.setSelected(true);
                        } else {
                            order_selected = "price";
                            btn_order_options.setText("Orden: Precio");
                            btn_order_options.setActivated(true);
                        }
                        break;
                }

                // Runs even after a failed distance pick, so the search reloads without any order.
                result_filter_order();
            }
        });
    }
}

/**
 * Wires each price radio as a toggle against the city's price buttons, read once at binding time.
 * Each case indexes buttonPrices directly, so the city is expected to have a button for every
 * radio it handles.
 */
public void bind_event_buttons_prices() {

    final Paises.Countries.Cities.ButtonPrices[] buttonPrices = sessionCiudad.getCiudadInstance().getButtons_prices();

    for (int id_rb : rb_prices) {

        RadioButton rb = (RadioButton) main_view.findViewById(id_rb);
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (id_rb) {
                    case R.id.rb_price_range1:
                        // The current choice is compared by formatted price text, not by object
                        // identity. A price restored from the cache therefore still toggles off
                        // when its radio is tapped again.
                        if (price_selected != null && price_selected.getPrice_formatted().equals(buttonPrices[0].getPrice_formatted())) {
                            rgroup_prices_ranges.clearCheck();
                            price_selected = null;

                            btn_filter_price.setText("Precio");
                            // The trailing dot marks the button as having no price chosen. It is
                            // removed whenever a price is selected.
                            btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.selector_ic_dot_price_filter), null);

                            btn_filter_price.setActivated(false);
                            btn_filter_price.setSelected(true);

                        } else {
                            price_selected = buttonPrices[0];

                            // The label repeats the radio's position as dollar signs, one for the
                            // first range up to four for the fourth.
                            btn_filter_price.setText("Precio: $");
                            btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            btn_filter_price.setActivated(true);
                        }

                        break;

                    case R.id.rb_price_range2:
                        if (price_selected != null && price_selected.getPrice_formatted().equals(buttonPrices[1].getPrice_formatted())) {
                            rgroup_prices_ranges.clearCheck();
                            price_selected = null;

                            btn_filter_price.setText("Precio");
                            btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.selector_ic_dot_price_filter), null);

                            btn_filter_price.setActivated(false);
                            btn_filter_price.setSelected(true);
                        } else {
                            price_selected = buttonPrices[1];

                            btn_filter_price.setText("Precio: $$");
                            btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            btn_filter_price.setActivated(true);
                        }
                        break;

                    case R.id.rb_price_range3:
                        if (price_selected != null && price_selected.getPrice_formatted().equals(buttonPrices[2].getPrice_formatted())) {
                            rgroup_prices_ranges.clearCheck();
                            price_selected = null;

                            btn_filter_price.setText("Precio");
                            btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.selector_ic_dot_price_filter), null);

                            btn_filter_price.setActivated(false);
                            btn_filter_price.setSelected(true);
                        } else {
                            price_selected = buttonPrices[2];

                            btn_filter_price.setText("Precio: $$$");
                            btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            btn_filter_price.setActivated(true);
                        }
                        break;

                    case R.id.rb_price_range4:
                        if (price_selected != null && price_selected.getPrice_formatted().equals(buttonPrices[3].getPrice_formatted())) {
                            rgroup_prices_ranges.clearCheck();
                            price_selected = null;

                            btn_filter_price.setText("Precio");
                            btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.selector_ic_dot_price_filter), null);

                            btn_filter_price.setActivated(false);
                            btn_filter_price.setSelected(true);
                        } else {
                            price_selected = buttonPrices[3];

                            btn_filter_price.setText("Precio: $$$$");
                            btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            btn_filter_price.setActivated(true);
                        }

                        break;
                }

                // Every price tap, whether it selects or clears, reloads the list through the
                // shared rebuild path.
                result_filter_order();
            }
        });
    }
}

/**
 * Looks up the secondary controls and wires the price and order buttons so that at most one of the
 * two radio groups is open. It also wires the open-now toggle and then binds the radio listeners.
 * On these buttons, activated means a value is chosen, and selected means the button's panel is
 * open or was left in toggle mode.
 */
public void outside_filter_controls() {

    //Grupo primario de radios de orden
    radio_order = (RadioGroup) main_view.findViewById(R.id.radioOrder);

    //Grupo secundario de radios de precios
    rgroup_prices_ranges = (RadioGroup) main_view.findViewById(R.id.rgroup_prices_ranges);

    //Botones fuera de filtros
    btn_filter_price = (Button) main_view.findViewById(R.id.btn_filter_price);
    // The order button opens and closes the order radio group, and its text shows the chosen
    // order.
    btn_order_options = (Button) main_view.findViewById(R.id.btn_order_options);

    btn_open_now = (Button) main_view.findViewById(R.id.btn_open_now);


    //Inicio Evento de botones de filtros secundarios

    //Abrir o cerrar variantes de radio de filtros
    btn_filter_price.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Opening the price panel resets the order button's selected state when no order is
            // chosen, so only one button looks open.
            if (order_selected == null) {
                btn_order_options.setSelected(false);
            }

            // When the button already shows a value or an open panel, a tap toggles the panel.
            // Otherwise the tap always opens it.
            if (btn_filter_price.isActivated() || btn_filter_price.isSelected()) {

                if (rgroup_prices_ranges.getVisibility() == View.VISIBLE) {
                    rgroup_prices_ranges.setVisibility(View.GONE);
                    btn_filter_price.setSelected(false);

                    // Closing the panel with no price chosen returns the button to its idle label
                    // and dot.
                    if (price_selected == null) {
                        btn_filter_price.setActivated(false);
                        btn_filter_price.setText("Precio");
                        btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.selector_ic_dot_price_filter), null);
                    }

                } else {

                    // Hides the order group first, so the two groups are never both visible.
                    if (radio_order.getVisibility() == View.VISIBLE) {
                        radio_order.setVisibility(View.GONE);
                    }

                    if (rgroup_prices_ranges.getVisibility() == View.GONE) {
                        rgroup_prices_ranges.setVisibility(View.VISIBLE);
                    }

                    btn_filter_price.setSelected(true);
                }
            } else {

                if (radio_order.getVisibility() == View.VISIBLE) {
                    radio_order.setVisibility(View.GONE);
                }

                if (rgroup_prices_ranges.getVisibility() == View.GONE) {
                    rgroup_prices_ranges.setVisibility(View.VISIBLE);
                }

                btn_filter_price.setSelected(true);
            }
        }
    });

    // Mirror of the price button's handler, with the roles of the two radio groups swapped.
    btn_order_options.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Opening the order panel resets the price button's selected state when no price is
            // chosen.
            if (price_selected == null) {
                btn_filter_price.setSelected(false);
            }

            if (btn_order_options.isActivated() || btn_order_options.isSelected()) {

                if (radio_order.getVisibility() == View.VISIBLE) {
                    radio_order.setVisibility(View.GONE);
                    btn_order_options.setSelected(false);

                    // Closing the panel with no order chosen returns the button to its idle label.
                    if (order_selected == null) {
                        btn_order_options.setActivated(false);
                        btn_order_options.setText("Ordenar");
                    }

                } else {

                    // Hides the price group first, so the two groups are never both visible.
                    if (rgroup_prices_ranges.getVisibility() == View.VISIBLE) {
                        rgroup_prices_ranges.setVisibility(View.GONE);
                    }

                    if (radio_order.getVisibility() == View.GONE) {
                        radio_order.setVisibility(View.VISIBLE);
                    }

                    btn_order_options.setSelected(true);
                }
            } else {

                if (rgroup_prices_ranges.getVisibility() == View.VISIBLE) {
                    rgroup_prices_ranges.setVisibility(View.GONE);
                }

                if (radio_order.getVisibility() == View.GONE) {
                    radio_order.setVisibility(View.VISIBLE);
                }

                btn_order_options.setSelected(true);
            }
        }
    });

    // Toggles the open-now filter and reloads. Turning it off clears both the timestamp and the
    // hour, and result_filter_order then drops the condition.
    btn_open_now.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (btn_open_now.isActivated()) {
                btn_open_now.setActivated(false);
                btn_open_now.setText("Abierto Ahora");
                format_hour_open_now_selected = null;
                open_now_timestamp_selected = 0;
            } else {
                btn_open_now.setActivated(true);

                // The calendar and formatter use the city's time zone and locale. The request
                // therefore carries the city's local time at the moment of the tap, and that
                // moment is cached and restored later instead of being re-read.
                Calendar cal = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
                SimpleDateFormat formatter = UtilsDegusta.get_local_date_format(sessionCiudad.getCiudadInstance().getTimezone(), sessionCiudad.getCiudadInstance().getLocale());

                format_hour_open_now_selected = formatter.format(cal.getTime());
                open_now_timestamp_selected = UtilsDegusta.date_to_timestamp(cal.getTime());

                btn_open_now.setText("Abierto " + format_hour_open_now_selected);
            }

            // Reloads in both directions of the toggle.
            result_filter_order();
        }
    });
    //Fin Evento de botones de filtros secundarios


    bind_event_buttons_sorts();

    // Bound last, after the radio groups and buttons they update have been looked up.
    bind_event_buttons_prices();

}

/**
 * Inflates a filter chip with ll_filtros as the parent for layout parameters but without attaching
 * it, then adds it explicitly after setting its text and click handler.
 */
void inflate_switch_filter(String str_filter, View.OnClickListener click_listener) {
    final Button btn_filter_search = (Button) inflaterMain.inflate(R.layout.btn_filter_search, ll_filtros, false);
    btn_filter_search.setText(str_filter);
    btn_filter_search.setOnClickListener(click_listener);
    ll_filtros.addView(btn_filter_search);
}

/**
 * Removes every chip and unchecks all price and order radios. Delete-filters calls it before
 * populate_saved_filters, so the controls are rebuilt from the emptied cache rather than added on
 * top of the old ones.
 */
void clean_all_view_selected() {
    ll_filtros.removeAllViews();
    ll_filtros.requestLayout();

    for (int id_rb : rb_prices) {
        RadioButton rb = (RadioButton) main_view.findViewById(id_rb);
        rb.setChecked(false);
    }

    RadioButton rb_distance = (RadioButton) main_view.findViewById(R.id.radioDistance);
    RadioButton rb_food = (RadioButton) main_view.findViewById(R.id.radioFood);
    RadioButton rb_price = (RadioButton) main_view.findViewById(R.id.radioPrice);
    RadioButton rb_popular = (RadioButton) main_view.findViewById(R.id.radioPopular);

    rb_distance.setChecked(false);
    rb_food.setChecked(false);
    rb_price.setChecked(false);
    rb_popular.setChecked(false);
}

/**
 * Restores order, price, open-now and facility choices from three cache keys into the fields and
 * the controls. Each key is read in its own try, so a failure in one does not skip the others.
 * modelSearchFilter is not touched here; the restored values take effect at the next
 * result_filter_order.
 */
void populate_saved_filters() {

    Gson gson = new Gson();

    //Obtenemos el orden seleccionado
    try {

        // A cached order chooses the radio and the label. A missing key resets the order to none
        // with the idle label.
        if (Reservoir.contains(CacheKeys.FILTERS_ORDER)) {
            String temp_order = Reservoir.get(CacheKeys.FILTERS_ORDER, String.class);
            if (temp_order != null) {
                order_selected = temp_order;

                String title_btn_order = "Ordenar";

                switch (order_selected) {
                    case "food":
                        ((RadioButton) main_view.findViewById(R.id.radioFood)).setChecked(true);
                        title_btn_order = "Orden: Comida";
                        break;

                    case "popularity":
                        ((RadioButton) main_view.findViewById(R.id.radioPopular)).setChecked(true);
                        title_btn_order = "Orden: Popular";
                        break;

                    case "distance":
                        ((RadioButton) main_view.findViewById(R.id.radioDistance)).setChecked(true);
                        title_btn_order = "Orden: Distancia";
                        break;

                    case "price":
                        ((RadioButton) main_view.findViewById(R.id.radioPrice)).setChecked(true);
                        title_btn_order = "Orden: Precio";
                        break;

                    // An unknown cached value is treated as no order, which leaves the label at
                    // the idle text.
                    default:
                        order_selected = null;
                        break;
                }

                if (order_selected != null) {
                    btn_order_options.setActivated(true);
                } else {
                    btn_order_options.setActivated(false);
                }

                //Cambiamos el titulo al boton order options
                btn_order_options.setText(title_btn_order);
            }

        } else {
            order_selected = null;
            btn_order_options.setActivated(false);
            btn_order_options.setText("Ordenar");
        }

    } catch (Exception e) {
        e.printStackTrace();
    }

    //Obtenemos el precio seleccionado
    try {

        // The cached price is matched to a radio by its formatted text, which
        // populate_price_radios has already set. If no radio matches, price_selected still holds
        // the cached value and the button turns activated with whatever label it already had.
        if (Reservoir.contains(CacheKeys.FIlTERS_PRICE)) {
            Paises.Countries.Cities.ButtonPrices temp_price = Reservoir.get(CacheKeys.FIlTERS_PRICE, Paises.Countries.Cities.ButtonPrices.class);

            if (temp_price != null) {
                price_selected = temp_price;

                for (int i = 0; i < rb_prices.length; i++) {
                    RadioButton rb_price_selected = (RadioButton) main_view.findViewById(rb_prices[i]);
                    CharSequence formated_rb = rb_price_selected.getText();
                    if (formated_rb.equals(price_selected.getPrice_formatted())) {
                        rb_price_selected.setChecked(true);

                        // The matched index gives the dollar label, so i = 2 gives "Precio: $$$".
                        if (i == 0) {
                            btn_filter_price.setText("Precio: $");
                        }

                        if (i == 1) {
                            btn_filter_price.setText("Precio: $$");
                        }

                        if (i == 2) {
                            btn_filter_price.setText("Precio: $$$");
                        }

                        if (i == 3) {
                            btn_filter_price.setText("Precio: $$$$");
                        }

                        break;
                    }
                }
            }

            if (price_selected != null) {
                btn_filter_price.setActivated(true);
                btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                btn_filter_price.setActivated(false);
                btn_filter_price.setText("Precio");
                btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.selector_ic_dot_price_filter), null);
            }

        } else {
            price_selected = null;
            btn_filter_price.setActivated(false);
            btn_filter_price.setText("Precio");
            btn_filter_price.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.selector_ic_dot_price_filter), null);
        }

    } catch (Exception e) {
        e.printStackTrace();
    }


    //OBTENER EL RESTO DE LOS FILTROS
    try {

        // The cached facility model decides the open-now state and which chips are shown.
        if (Reservoir.contains(CacheKeys.FILTERS_SEARCH)) {
            ParamsFiltersModel temp_model_filter = Reservoir.get(CacheKeys.FILTERS_SEARCH, ParamsFiltersModel.class);

            if (temp_model_filter != null) {

                //Abierto ahora
                if (temp_model_filter.getOpen() != null) {

                    // The cached open value is parsed as a long. A non-numeric value throws here,
                    // the shared catch handles it, and the chips below are then not built.
                    btn_open_now.setActivated(true);

                    format_hour_open_now_selected = temp_model_filter.getFormat_hour();
                    open_now_timestamp_selected = Long.parseLong(temp_model_filter.getOpen());

                    btn_open_now.setText("Abierto " + format_hour_open_now_selected);

                } else {

                    format_hour_open_now_selected = null;
                    open_now_timestamp_selected = 0;
                    btn_open_now.setActivated(false);
                    btn_open_now.setText("Abierto Ahora");
                }


                //Desayuno
                if (temp_model_filter.isBreakfast()) {
                    // Each facility flag set in the cache gets a chip. Tapping the chip clears
                    // that flag on modelSearchFilter, removes the chip and reloads, and it does
                    // nothing when no model has been parsed yet. The same pattern repeats for each
                    // flag below.
                    inflate_switch_filter("Desayuno", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setBreakfast(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }


                //Buffet
                if (temp_model_filter.isBuffet()) {
                    inflate_switch_filter("Buffet", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setBuffet(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }


                //Delivery
                if (temp_model_filter.isDelivery()) {
                    inflate_switch_filter("Envio a domicilio", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setDelivery(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }


                // Acceso Discapacitados Wheelchair
                if (temp_model_filter.isWheelchair()) {
                    inflate_switch_filter("Acceso a discapacitados", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setWheelchair(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }

                // Kosher
                if (temp_model_filter.isKosher()) {
                    inflate_switch_filter("Kosher", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setKosher(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }


                //Wifi
                if (temp_model_filter.isWifi()) {
                    inflate_switch_filter("Wi-Fi", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setWifi(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }


                //Dog Friendly
                if (temp_model_filter.isDogfriendly()) {
                    inflate_switch_filter("Dog Friendly", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setDogfriendly(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }

                // Menu Ejecutivo
                if (temp_model_filter.isExecutive()) {
                    inflate_switch_filter("Menu Ejecutivo", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setExecutive(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }

                // Valet Parking
                if (temp_model_filter.isValet()) {
                    inflate_switch_filter("Valet Parking", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setValet(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }

                // Estacionamiento
                if (temp_model_filter.isParking()) {
                    inflate_switch_filter("Tiene Estacionamientos", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setParking(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }

                // Vale Panamá
                if (temp_model_filter.isVale()) {
                    inflate_switch_filter("Vale Panamá", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setVale(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }

                // Filtro Descuentos
                if (temp_model_filter.isReservation_discount()) {
                    inflate_switch_filter("Descuento", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (modelSearchFilter != null) {
                                ParamsFiltersModel temp_filter = modelSearchFilter.getParamsFiltersModel();
                                temp_filter.setReservation_discount(false);
                                modelSearchFilter.setFilters(temp_filter);

                                json_string = gson.toJson(modelSearchFilter);

                                ll_filtros.removeView(v);

                                result_filter_order();
                            }
                        }
                    });
                }



                //Obtener cocinas seleccionadas
                String[] temp_cocinas = temp_model_filter.getCuisine();

                // Rebuilds the cuisine selection from the cache, with one chip per value. A chip
                // tap removes its value from cocinas_selected; with duplicate values only the
                // first occurrence goes. It then reloads, so an emptied list is sent as an empty
                // array.
                if (temp_cocinas != null && temp_cocinas.length > 0) {

                    cocinas_selected = new ArrayList<>();

                    for (final String cocina : temp_cocinas) {
                        cocinas_selected.add(cocina);

                        final Button btn_filter_search = (Button) inflaterMain.inflate(R.layout.btn_filter_search, ll_filtros, false);
                        btn_filter_search.setText(cocina);

                        btn_filter_search.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Removes by value, so each chip drops the string it was created
                                // for, whatever its position in the list.
                                cocinas_selected.remove(cocina);
                                ll_filtros.removeView(btn_filter_search);

                                result_filter_order();
                            }
                        });

                        ll_filtros.addView(btn_filter_search);
                    }
                }


                //Obtener Zonas seleccionadas
                String[] temp_zones = temp_model_filter.getNeighborhood();

                if (temp_zones != null && temp_zones.length > 0) {

                    // Neighbourhoods are rebuilt the same way as cuisines, each chip removing its
                    // own value.
                    zonas_selected = new ArrayList<>();

                    for (final String zona : temp_zones) {
                        zonas_selected.add(zona);

                        final Button btn_filter_search = (Button) inflaterMain.inflate(R.layout.btn_filter_search, ll_filtros, false);
                        btn_filter_search.setText(zona);
                        btn_filter_search.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                zonas_selected.remove(zona);
                                ll_filtros.removeView(btn_filter_search);

                                result_filter_order();
                            }
                        });

                        ll_filtros.addView(btn_filter_search);
                    }
                }


                //Obtener Establecimientos seleccionados
                String[] temp_estable = temp_model_filter.getType();

                if (temp_estable != null && temp_estable.length > 0) {

                    // Establishment types are rebuilt the same way as cuisines.
                    establecimientos_selected = new ArrayList<>();

                    for (final String establecimiento : temp_estable) {
                        establecimientos_selected.add(establecimiento);

                        final Button btn_filter_search = (Button) inflaterMain.inflate(R.layout.btn_filter_search, ll_filtros, false);
                        // Only the chip label is capitalized. The raw string stays in the
                        // selection list and in the request.
                        btn_filter_search.setText(WordUtils.capitalize(establecimiento));
                        btn_filter_search.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                establecimientos_selected.remove(establecimiento);
                                ll_filtros.removeView(btn_filter_search);

                                result_filter_order();
                            }
                        });

                        ll_filtros.addView(btn_filter_search);
                    }
                }
            }

        }

    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Sends the search analytics on a new thread. It first runs login_city, then reports city and
 * country, plus the query, order and search type when they are non-empty. Nothing is sent when no
 * city session results.
 */
public void screen_busqueda_normal(final ParamsSearchFilters modelSearchNormal) {

    if (modelSearchNormal != null) {

        Thread background_thread = new Thread(new Runnable() {
            @Override
            public void run() {

                //Login de ciudades
                mActivity.login_city();

                if (mActivity.getSessionCiudad().isLoggedIn()) {

                    Properties properties = new Properties()
                            .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId() + "")
                            .putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                            .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId() + "");

                    // Each optional property is added only when it has a non-empty value, so empty
                    // strings never reach the analytics client.
                    if (modelSearchNormal.getQ() != null && !modelSearchNormal.getQ().isEmpty()) {
                        properties.putValue("q", modelSearchNormal.getQ());
                    }

                    if (modelSearchNormal.getSort() != null && !modelSearchNormal.getSort().isEmpty()) {
                        properties.putValue("orden", modelSearchNormal.getSort());
                    }

                    if (modelSearchNormal.getSearch_type() != null && !modelSearchNormal.getSearch_type().isEmpty()) {
                        properties.putValue("tipo_busqueda", modelSearchNormal.getSearch_type());
                    }

                    // The search is recorded both as a screen and as a track event with the same
                    // name and properties.
                    Analytics.with(mActivity).screen("", "Busqueda", properties);
                    Analytics.with(mActivity).track("Busqueda", properties);
                }
            }
        });
        background_thread.start();
    }
}

/**
 * Called on every successful response. The banner appears only for a location-based search when
 * location access is unavailable: tapping it opens the settings alert, and the close icon hides
 * it.
 */
public void mostrar_gps_warning() {

    if (user_location) {
        final GPSTracker objGps = new GPSTracker(mActivity);
        if (objGps.canGetLocation()) {
            ll_gps_warning.setVisibility(View.GONE);
        } else {
            ll_gps_warning.setVisibility(View.VISIBLE);

            iw_close_gps_warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_gps_warning.setVisibility(View.GONE);
                }
            });

            ll_gps_warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objGps.showSettingsAlert();
                }
            });
        }
    } else {
        ll_gps_warning.setVisibility(View.GONE);
    }
}

/**
 * Callback from the base fragment while coordinates are being fetched. It changes the banner text
 * when the banner view exists.
 */
@Override
public void gps_feed_back() {
    super.gps_feed_back();
    if (tw_gps_feedback != null) {
        tw_gps_feedback.setText("Obteniendo coordenadas GPS...");
    }
}

/**
 * Callback from the base fragment when a location may be available. It replays the saved
 * location-based request with the new position, and for a geographic search adds a 2 km circle
 * around the user. It then clears the list, raises the generation and reloads the first page.
 */
@Override
public void gps_refresh() {
    super.gps_refresh();
    final GPSTracker objGps = new GPSTracker(mActivity);

    if (json_gps_retry_search != null && objGps.canGetLocation()) {

        Gson gson = new Gson();

        modelSearchFilter = gson.fromJson(json_gps_retry_search, ParamsSearchFilters.class);

        String latitude = objGps.getLatitude() + "";
        String longitude = objGps.getLongitude() + "";

        // As in the distance order, the string "0.0" on either axis means no position, and nothing
        // is reloaded.
        if (!latitude.equals("0.0") && !longitude.equals("0.0")) {

            ParamsLocationModel location = new ParamsLocationModel(latitude, longitude);
            modelSearchFilter.setUser_location(location);

            // Only geographic searches get the target circle. Other searches just carry the user's
            // location.
            if (modelSearchFilter.getSearch_type() != null && modelSearchFilter.getSearch_type().equalsIgnoreCase("geographic")) {
                ParamsTargetCircle paramsTarget = new ParamsTargetCircle(latitude, longitude, "2km");
                modelSearchFilter.setTarget_circle(paramsTarget);
            }


            // The list is cleared in place, the same way result_filter_order clears it, so the
            // adapter keeps its object.
            if (restaurants != null && adapter != null) {

                restaurants.clear();
                adapter.notifyDataSetChanged();
            }

            json_string = gson.toJson(modelSearchFilter);
            // The raise must come before the new task is constructed, so that any task still
            // running for the previous position drops its response.
            search_generation++;
            new BusquedaTotal(0).execute("");
        }
    }
}

/**
 * Runs a follow-up search when a result is empty or the request fails and a fallback mode is set.
 * The mode is cleared first, so an empty follow-up goes through the normal no-results path and
 * cannot loop. The follow-up keeps the current generation, so its response is accepted.
 */
public void handler_no_result_fallback() {
    if (no_result_fallback != null && !no_result_fallback.isEmpty()) {
        switch (no_result_fallback) {
            case FALL_BACK_ALMUERZO:
                // The lunch fallback widens the search type to restaurants. BusquedaTotal
                // serializes modelSearchFilter itself, so the change reaches the request.
                no_result_fallback = "";
                modelSearchFilter.setSearch_type("restaurants");
                Gson gson = new Gson();
                // This string is only logged. The request body is built again in doInBackground.
                String json_send_search = gson.toJson(modelSearchFilter);
                Log.v("json_send_search", json_send_search);

                //Ejecutamos la peticion a la API a traves de un hilo en background
                new BusquedaTotal(0).execute("");
                break;
            // Any other mode repeats the same request unchanged.
            default:
                no_result_fallback = "";
                new BusquedaTotal(0).execute("");
        }
    }
}

/**
 * Like screen_busqueda_normal, but it also reports each active facility flag as true and each list
 * as one comma-joined string. For example, cuisines [Italiana, Sushi] become "Italiana, Sushi".
 */
public void screen_busqueda_filtro(final ParamsSearchFilters filter_model) {

    if (filter_model != null) {

        Thread background_thread = new Thread(new Runnable() {
            @Override
            public void run() {

                //Login de ciudades
                mActivity.login_city();

                if (mActivity.getSessionCiudad().isLoggedIn()) {

                    Properties properties = new Properties()
                            .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId() + "")
                            .putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                            .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId() + "");

                    // Filtros
                    if (filter_model.getFilters() != null) {

                        // Only flags that are true are added, so a false flag is absent rather
                        // than reported as false.
                        if (filter_model.getFilters().isBreakfast()) {
                            properties.putValue("desayuno", true);
                        }

                        if (filter_model.getFilters().isBuffet()) {
                            properties.putValue("buffet", true);
                        }

                        if (filter_model.getFilters().isDelivery()) {
                            properties.putValue("envio_domicilio", true);
                        }

                        if (filter_model.getFilters().isDogfriendly()) {
                            properties.putValue("dog_friendly", true);
                        }

                        if (filter_model.getFilters().isExecutive()) {
                            properties.putValue("menu_ejecutivo", true);
                        }

                        if (filter_model.getFilters().isFoodie_discount()) {
                            properties.putValue("descuento_foodie", true);
                        }

                        if (filter_model.getFilters().isKosher()) {
                            properties.putValue("kosher", true);
                        }

                        if (filter_model.getFilters().isOnline_reservation()) {
                            properties.putValue("reserva_online", true);
                        }

                        if (filter_model.getFilters().isParking()) {
                            properties.putValue("parking", true);
                        }

                        if (filter_model.getFilters().isReservation_discount()) {
                            properties.putValue("descuento_reserva", true);
                        }

                        if (filter_model.getFilters().isWheelchair()) {
                            properties.putValue("acceso_discapacitados", true);
                        }

                        if (filter_model.getFilters().isWifi()) {
                            properties.putValue("wifi", true);
                        }

                        if (filter_model.getFilters().isValet()) {
                            properties.putValue("valet", true);
                        }


                        // Open-now is reported as a flag only; the timestamp itself is not sent to
                        // analytics.
                        if (filter_model.getFilters().getOpen() != null && !filter_model.getFilters().getOpen().isEmpty()) {
                            properties.putValue("abierto_ahora", true);
                        }

                        //Cocinas
                        if (filter_model.getFilters().getCuisine() != null && filter_model.getFilters().getCuisine().length > 0) {
                            // The first element is added without a separator and each later one
                            // with ", " before it.
                            String cocinas = "";
                            for (int i = 0; i < filter_model.getFilters().getCuisine().length; i++) {

                                if (i == 0) {
                                    cocinas += filter_model.getFilters().getCuisine()[i];
                                } else {
                                    cocinas += ", " + filter_model.getFilters().getCuisine()[i];
                                }
                            }

                            properties.putValue("cocinas", cocinas);
                        }

                        //Zonas
                        if (filter_model.getFilters().getNeighborhood() != null && filter_model.getFilters().getNeighborhood().length > 0) {
                            String zonas = "";
                            for (int i = 0; i < filter_model.getFilters().getNeighborhood().length; i++) {

                                if (i == 0) {
                                    zonas += filter_model.getFilters().getNeighborhood()[i];
                                } else {
                                    zonas += ", " + filter_model.getFilters().getNeighborhood()[i];
                                }
                            }

                            properties.putValue("zonas", zonas);
                        }

                        //Establecimientos o tipos de locales
                        if (filter_model.getFilters().getType() != null && filter_model.getFilters().getType().length > 0) {
                            String types = "";
                            for (int i = 0; i < filter_model.getFilters().getType().length; i++) {

                                if (i == 0) {
                                    types += filter_model.getFilters().getType()[i];
                                } else {
                                    types += ", " + filter_model.getFilters().getType()[i];
                                }
                            }

                            properties.putValue("tipo_lugar", types);
                        }
                    }

                    if (filter_model.getQ() != null && !filter_model.getQ().isEmpty()) {
                        properties.putValue("q", filter_model.getQ());
                    }

                    if (filter_model.getSort() != null && !filter_model.getSort().isEmpty()) {
                        properties.putValue("orden", filter_model.getSort());
                    }

                    if (filter_model.getPrice_range() != null) {
                        // The price range is reported as text in the form "min - max", for example
                        // "10 - 20".
                        properties.putValue("rango_precio", filter_model.getPrice_range().getMin() + " - " + filter_model.getPrice_range().getMax());
                    }

                    if (filter_model.getSearch_type() != null && !filter_model.getSearch_type().isEmpty()) {
                        properties.putValue("tipo_busqueda", filter_model.getSearch_type());
                    }

                    Analytics.with(mActivity).screen("", "Busqueda", properties);
                    Analytics.with(mActivity).track("Busqueda", properties);

                }
            }
        });
        background_thread.start();
    }
}


/**
 * Builds the filter menu item with a custom view that holds the count badge. A custom action view
 * does not forward taps to onOptionsItemSelected, so a click listener calls it explicitly, guarded
 * by isFirstClick.
 */
@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.filtros, menu);
    filtros_item = menu.findItem(R.id.btn_filtros_new);
    filtros_item.setActionView(R.layout.layout_menuitem_filtros_count);

    // The badge shows the count carried in from the arguments and is hidden when that count is 0.
    if (filter_selected_count > 0) {
        MenuItemCompat.setActionView(filtros_item, R.layout.layout_menuitem_filtros_count);
        TextView tw_mi_filtros_count = (TextView) MenuItemCompat.getActionView(filtros_item)
                .findViewById(R.id.tw_mi_filtros_count);
        tw_mi_filtros_count.setText("" + filter_selected_count);
        tw_mi_filtros_count.setVisibility(View.VISIBLE);
    } else {
        MenuItemCompat.setActionView(filtros_item, R.layout.layout_menuitem_filtros_count);
        TextView tw_mi_filtros_count = (TextView) MenuItemCompat.getActionView(filtros_item)
                .findViewById(R.id.tw_mi_filtros_count);
        tw_mi_filtros_count.setVisibility(View.GONE);
    }

    MenuItemCompat.getActionView(filtros_item).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        onOptionsItemSelected(filtros_item);
                    }
                }
            });

    super.onCreateOptionsMenu(menu, menuInflater);
}

/**
 * The filter item opens the filter dialog with the current request JSON, search type, title and
 * predefined-search marker. commitAllowingStateLoss lets the transaction run even after the
 * activity state has been saved.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {

    int itemId = item.getItemId();
    switch (itemId) {

        case R.id.btn_filtros_new:
            Bundle args = new Bundle();
            args.putString("search_json", json_string);
            args.putString("search_type", search_type);
            args.putString("search_title", title_busqueda);
            args.putString("json_predefined_search", json_predefined_search);

            FiltrosSearchDialog filtrosSearchDialog = new FiltrosSearchDialog();
            filtrosSearchDialog.setArguments(args);

            mActivity.getSupportFragmentManager().beginTransaction().add(filtrosSearchDialog, FiltrosSearchDialog.TAG).commitAllowingStateLoss();

            return true;

        default:
            return super.onOptionsItemSelected(item);
    }
}

/**
 * After the base class tears down the view, the inherited unbindDrawables runs on the root layout.
 */
@Override
public void onDestroyView() {
    super.onDestroyView();
    unbindDrawables(main_view);
}

/**
 * Loads one page of results. Construct it with the page offset, which is 0 for a new query. Each
 * instance runs once through execute. Its result is applied on the UI thread only when
 * search_generation has not changed since the task was created.
 */
class BusquedaTotal extends AsyncTask<String, Integer, String> {

    ApiDegustaPrivate apiRequest;
    Gson gson = new Gson();
    int offset;
    /**
     * Copied from the fragment when the task is constructed. Callers that start a new query raise
     * search_generation before constructing the task, so older tasks are the ones left with a
     * stale value.
     */
    int generation = search_generation;
    /**
     * Written in doInBackground and read in onPostExecute of the same run.
     */
    String key_cache;

    BusquedaTotal(int off) {
        offset = off;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on a worker thread and reads the shared modelSearchFilter and search_type. It returns
     * the response as a JSON string, from the cache or the network, or null when the request could
     * not be built or made.
     */
    protected String doInBackground(String... args) {

        String json_send_search;
        apiRequest = new ApiDegustaPrivate(mActivity, fragment_id);

        // Both handled branches serialize the same model. Only an offset above 0 is written into
        // it, so a first page keeps the offset of 0 set by result_filter_order.
        switch (search_type) {
            case "restaurants_relevance":
            case "comments_relevance":
                if (offset > 0) {
                    modelSearchFilter.setOffset(offset);
                }
                json_send_search = gson.toJson(modelSearchFilter);
                break;

            case "filter_search":
                if (offset > 0) {
                    modelSearchFilter.setOffset(offset);
                }
                json_send_search = gson.toJson(modelSearchFilter);
                break;
            // An unhandled search type leaves the body null, and the key and request below are
            // built from that.
            default:
                json_send_search = null;
                break;
        }

        if (json_send_search != null) {
            Log.v("json_send_search", json_send_search);
        }

        JSONObject json_result = null;
        String string_result = null;

        //Login de ciudades
        mActivity.login_city();

        // The key is the MD5 of the exact request JSON plus "_" and the city id. The offset is
        // part of the JSON, so page 0 and page 20 of the same query get different keys, and the
        // same query in another city never shares an entry.
        key_cache = UtilsDegusta.MD5(json_send_search) + "_" + mActivity.getSessionCiudad().getCiudadInstance().getId();

        try {
            // A missing or expired entry is deleted, and an exception is thrown on purpose so that
            // control reaches the network call in the catch block. Any other failure of the cache
            // read ends up on the same path.
            ResultSearch result_search = Reservoir.get(key_cache, ResultSearch.class);
            if (result_search == null || CacheKeys.is_expire(result_search.getExpire_time())) {
                Reservoir.delete(key_cache);
                throw new Exception();
            } else {
                string_result = gson.toJson(result_search);
                // Marks the result as cached so onPostExecute accepts it without an HTTP status
                // and does not store it again.
                cached = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            cached = false;
            try {
                // A body that does not parse as JSON ends the task with null. A null API response
                // leaves string_result null as well.
                json_result = apiRequest.call_search(new JSONObject(json_send_search));
                if (json_result != null) {
                    string_result = json_result.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return string_result;
    }

    /**
     * Runs on the UI thread. It drops stale responses, shows results or a no-results view,
     * triggers fallbacks and retries, and updates the paging state and the footer.
     */
    protected void onPostExecute(String result_string) {

        // A response for a query that was replaced meanwhile is dropped.
        if (generation != search_generation) {
            return;
        }

        // Both footer inputs are reset before processing, so the spinner state reflects this
        // response only.
        last_request_count_rest = 0;
        new_result_reseting = false;

        if (result_string != null) {
            Log.v("search", result_string);
        }

        // A response is used when the API answered 200 or the result came from the cache. Any
        // other case goes to the fallback branch at the end.
        if (apiRequest.getRequest_code() == 200 || cached) {
            ResultSearch result_search_total = gson.fromJson(result_string, ResultSearch.class);

            mostrar_gps_warning();

            // A null result, a missing results array and an empty array are all treated as no
            // results.
            if (result_search_total == null || result_search_total.getResults() == null || result_search_total.getResults().length <= 0) {

                if (no_result_fallback != null && !no_result_fallback.isEmpty()) {

                    handler_no_result_fallback();
                    // Returns before the loading card is hidden. Each fallback starts a new
                    // search, and that search's onPostExecute hides the card.
                    return;

                } else {

                    // The one-time comments retry changes both the search type the task reads and
                    // the type field inside the request. The loading card stays up until the retry
                    // responds.
                    if (retry_comments > 0) {
                        search_type = "comments_relevance";
                        retry_comments = 0;
                        modelSearchFilter.setSearch_type("comments");
                        new BusquedaTotal(0).execute("");
                        return;
                    } else {

                        // With no fallback and no retry left, a no-results view is added to the
                        // holder. result_filter_order removes it again on the next query.
                        LayoutInflater inflater = mActivity.getLayoutInflater();

                        if (main_search_holder != null) {
                            View view_no_result = inflater.inflate(R.layout.layout_no_result_search, main_search_holder, false);

                            if (view_no_result != null) {
                                final Button btn_delete_filters = (Button) view_no_result.findViewById(R.id.btn_delete_filters);

                                // Delete-filters sets empty lists, which result_filter_order sends
                                // as empty arrays that are not counted. It then resets the cached
                                // facility model, price and sort, and drops the user location.
                                // Views are cleared and repopulated from the emptied cache, which
                                // gives no chips, no price and no order, and the list reloads.
                                btn_delete_filters.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (UtilsDegusta.isFirstClick()) {
                                            if (modelSearchFilter != null) {
                                                zonas_selected = new ArrayList<>();
                                                cocinas_selected = new ArrayList<>();
                                                establecimientos_selected = new ArrayList<>();

                                                ParamsFiltersModel paramsFiltersModel = new ParamsFiltersModel();
                                                modelSearchFilter.setFilters(paramsFiltersModel);
                                                ParamsFiltersModel.save_cache_filter(paramsFiltersModel);

                                                modelSearchFilter.setPrice_range(null);
                                                ParamsSearchFilters.delete_price_range();

                                                modelSearchFilter.setSort("relevance");
                                                ParamsSearchFilters.delete_sort();

                                                modelSearchFilter.setUser_location(null);

                                                filter_selected_count = 0;
                                                clean_all_view_selected();
                                                populate_saved_filters();

                                                result_filter_order();
                                            }
                                        }
                                    }
                                });

                                // A predefined search hides the delete-filters button, since its
                                // filters come from the search itself.
                                if (json_predefined_search != null && !json_predefined_search.isEmpty()) {
                                    btn_delete_filters.setVisibility(View.GONE);
                                } else {
                                    btn_delete_filters.setVisibility(View.VISIBLE);
                                }

                                main_search_holder.addView(view_no_result);

                            }
                        }
                    }
                }
            } else {

                // Paging continues only from a non-empty result. After an empty result,
                // next_page_index keeps its earlier value, which is 0 for a new query.
                next_page_index = result_search_total.getNext_page_offset();

                // Guardamos el resultado de la busqueda en cache con expiracion de 2 minutos
                try {
                    // Only non-empty results fresh from the server are cached, with the
                    // two-minute expiry that doInBackground checks on the next identical request.
                    if (!cached) {
                        result_search_total.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                        Reservoir.put(key_cache, result_search_total);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Created lazily. Later pages and queries reuse the same list object.
            if (restaurants == null) {
                restaurants = new ArrayList<>();
            }

            // ADS
            if (result_search_total != null && result_search_total.getAds() != null) {
                // Ads are appended before this response's results, on every page that returns
                // them. The last ad is flagged; with three ads, the third gets setLast_ad(true).
                Restaurant[] restaurants_ads = result_search_total.getAds();
                int ads_size = restaurants_ads.length;

                int i = 0;
                for (Restaurant res_item : restaurants_ads) {

                    i++;
                    if (i == ads_size) {
                        res_item.setLast_ad(true);
                    }

                    res_item.setIs_ad(true);

                    try {
                        // Ads are cached under the same per-restaurant key and two-minute expiry
                        // as the results below. A failure here only skips caching; the ad is still
                        // added to the list.
                        res_item.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                        Reservoir.put(CacheKeys.RESTAURANT + res_item.getId(), res_item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    restaurants.add(res_item);
                }
            }


            // RESULTS
            if (result_search_total != null && result_search_total.getResults() != null) {

                // The page size drives the footer. A non-empty page keeps the spinner, and 0 hides
                // it.
                last_request_count_rest = result_search_total.getResults().length;

                for (int i = 0; i < last_request_count_rest; i++) {
                    Restaurant curren_restaurant = result_search_total.getResults()[i];

                    try {
                        /**
                         * Guardamos el restaurante con un control de expiracion de tan solo 2 minutos en
                         * el caso de que el usuario quiera ver el listado una cantidad de esa igual o menor,
                         * en cuyo caso recibiria el restaurante del cache y no del la API en tiempo real
                         */
                        curren_restaurant.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                        Reservoir.put(CacheKeys.RESTAURANT + curren_restaurant.getId(), curren_restaurant);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    restaurants.add(curren_restaurant);
                }
            }

            // The adapter is created on the first successful response. restaurants already exists
            // by then, so getItemCount can read it.
            if (adapter == null) {

                ResultSearchAdapter resultSearchAdapter = new ResultSearchAdapter(mActivity);
                adapter = new HeaderFooterRecyclerViewAdapter(resultSearchAdapter);
                endless.setAdapter(adapter);
            }

            // Redraws the whole list after the new rows are appended.
            adapter.notifyDataSetChanged();

        } else {
            // A failed request with a fallback mode set hands over to the fallback search and
            // keeps the loading card. Without a fallback mode, the card is hidden and the list
            // stays as it was.
            if (no_result_fallback != null && !no_result_fallback.isEmpty()) {
                handler_no_result_fallback();
                return;
            }
        }

        // Reached for every handled response except the early returns above.
        firstLoading.setVisibility(View.GONE);

        // No next page means the footer is rebound with a count of 0, which hides its spinner.
        if (next_page_index == 0) {
            if (adapter != null) {
                //Show Footer "No more results"
                last_request_count_rest = 0;
                adapter.notifyDataSetChanged();
            }
        }
    }
}

/**
 * Renders restaurant rows straight from the fragment's restaurants list. It implements the footer
 * interface so that HeaderFooterRecyclerViewAdapter can ask it for the loading footer.
 */
class ResultSearchAdapter extends RecyclerView.Adapter<ResultSearchAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView {

    private LayoutInflater inflater;

    /**
     * Holds the footer's root view, whose visibility onBindFooterView switches.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public View footer_loading;

        public FootViewHolder(View itemView) {
            super(itemView);
            footer_loading = itemView;
        }
    }

    /**
     * Caches the row's subviews so that binding a recycled row does not repeat the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View mRootView;

        TextView name;
        TextView zone;
        TextView cuisine;

        TextView price;
        TextView prom_food;
        TextView prom_service;
        TextView prom_decor;
        TextView reviews;

        TextView open_now;
        TextView distance;

        TextView ad_title;

        LinearLayout comment_holder;

        TextView tw_reservas_hoy;

        LinearLayout ll_item_search_score;

        ImageView riv_search_foto_1;
        ImageView riv_search_foto_2;
        ImageView riv_search_foto_3;
        ImageView riv_search_foto_4;

        TextView tw_simple_promo;

        ImageView iw_badge_best_rest;

        LinearLayout holder_discounts;

        public ViewHolder(View view) {
            super(view);
            mRootView = view;

            name = (TextView) view.findViewById(R.id.tw_rest_name);
            zone = (TextView) view.findViewById(R.id.tw_rest_zone);
            cuisine = (TextView) view.findViewById(R.id.tw_rest_cuisine);

            price = (TextView) view.findViewById(R.id.tw_rest_price);
            prom_food = (TextView) view.findViewById(R.id.tw_prom_food);
            prom_service = (TextView) view.findViewById(R.id.tw_prom_service);
            prom_decor = (TextView) view.findViewById(R.id.tw_prom_decor);
            reviews = (TextView) view.findViewById(R.id.tw_reviews);

            open_now = (TextView) view.findViewById(R.id.tw_open_now);
            distance = (TextView) view.findViewById(R.id.tw_distance);

            ad_title = (TextView) view.findViewById(R.id.tw_ad_title);

            comment_holder = (LinearLayout) view.findViewById(R.id.search_result_comments_holder);

            tw_reservas_hoy = (TextView) view.findViewById(R.id.tw_reservas_hoy);

            ll_item_search_score = (LinearLayout) view.findViewById(R.id.ll_item_search_score);

            // FOTOS
            riv_search_foto_1 = (ImageView) view.findViewById(R.id.riv_search_foto_1);
            riv_search_foto_2 = (ImageView) view.findViewById(R.id.riv_search_foto_2);
            riv_search_foto_3 = (ImageView) view.findViewById(R.id.riv_search_foto_3);
            riv_search_foto_4 = (ImageView) view.findViewById(R.id.riv_search_foto_4);

            // Simple Promo
            tw_simple_promo = (TextView) view.findViewById(R.id.tw_simple_promo);

            //Mejor Restaurante
            iw_badge_best_rest = (ImageView) view.findViewById(R.id.iw_badge_best_rest);

            holder_discounts = (LinearLayout) view.findViewById(R.id.holder_discounts);
        }
    }

    SessionManager sessionDg;

    /**
     * Makes sure the host's session is initialized before keeping its session manager.
     */
    public ResultSearchAdapter(Context context) {

        inflater = LayoutInflater.from(context);

        mActivity.init_session();
        sessionDg = mActivity.getSessionDg();
    }


    /**
     * Inflates the loading footer at full width and wrapped height.
     */
    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_super_loading, parent, false);
        v.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new FootViewHolder(v);
    }

    /**
     * Shows the spinner while a new query is loading, and hides it once the last response had no
     * results. In any other case the footer keeps its previous visibility. For example, a full
     * page leaves it visible, and an empty last page with no reset pending hides it.
     */
    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {

        FootViewHolder footViewHolder = (FootViewHolder) holder;
        View footer_loading = footViewHolder.footer_loading;

        if (last_request_count_rest == 0 && footer_loading != null && !new_result_reseting) {
            footer_loading.setVisibility(View.GONE);
        }

        if (new_result_reseting && footer_loading != null) {
            footer_loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new views.
        View mRootView = inflater.inflate(R.layout.item_search_result_normal_new, parent, false);
        return new ViewHolder(mRootView);
    }

    /**
     * Reads the live size of the shared list, so appends and clears in the fragment show up after
     * a notify.
     */
    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    /**
     * Binds every part of a row on each call, setting visibility in both directions so a recycled
     * row never keeps the previous restaurant's state.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Restaurant actual_rest = restaurants.get(position);

        if (actual_rest.is_ad()) {
            holder.ad_title.setVisibility(View.VISIBLE);
        } else {
            holder.ad_title.setVisibility(View.GONE);
        }

        // A positive distance is shown with its formatted text; 0 or less hides it.
        if (actual_rest.getDistance() > 0) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(actual_rest.getFormatted_distance());
        } else {
            holder.distance.setVisibility(View.GONE);
        }


        if (actual_rest.getHours_in_spanish() != null
                && actual_rest.getHours_in_spanish().getOpen_tag_for_search_results() != null
                && !actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().isEmpty()) {
            // The open tag is shown only when it is present and non-empty.
            holder.open_now.setText(actual_rest.getHours_in_spanish().getOpen_tag_for_search_results());
            holder.open_now.setVisibility(View.VISIBLE);
        } else {
            holder.open_now.setVisibility(View.GONE);
        }

        holder.name.setText(actual_rest.getRestaurant_name());

        // The neighbourhood line is hidden when the contact info has no neighbourhood.
        if (actual_rest.getContact_info().getNeighborhood() != null && !actual_rest.getContact_info().getNeighborhood().isEmpty()) {
            holder.zone.setText(actual_rest.getContact_info().getNeighborhood());
            holder.zone.setVisibility(View.VISIBLE);
        } else {
            holder.zone.setVisibility(View.GONE);
        }

        String str_cocinas = "";
        // Cuisines are joined with a middle dot, so [Italiana, Pizza] becomes "Italiana · Pizza".
        // An empty array hides the line with INVISIBLE, which keeps its space in the layout.
        for (int i = 0; i < actual_rest.getCuisine().length; i++) {
            if (i == 0) {
                str_cocinas += actual_rest.getCuisine()[i];
            } else {
                str_cocinas += " \u00B7 " + actual_rest.getCuisine()[i];
            }
        }

        if (!str_cocinas.isEmpty()) {
            holder.cuisine.setText(str_cocinas);
            holder.cuisine.setVisibility(View.VISIBLE);
        } else {
            holder.cuisine.setVisibility(View.INVISIBLE);
        }


        holder.price.setText(actual_rest.getScore().getFormatted_price());
        holder.prom_food.setText(actual_rest.getScore().getFood() + "");
        holder.prom_service.setText(actual_rest.getScore().getService() + "");
        holder.prom_decor.setText(actual_rest.getScore().getDecor() + "");

        // The price text is set first and then hidden when the price score is 0 or less.
        if (actual_rest.getScore().getPrice() > 0) {
            holder.price.setVisibility(View.VISIBLE);
        } else {
            holder.price.setVisibility(View.GONE);
        }

        // One review gives "1 Comentario" and three give "3 Comentarios". With no reviews the
        // score block is hidden.
        if (actual_rest.getScore().getReviews() > 0) {
            if (actual_rest.getScore().getReviews() > 1) {
                holder.reviews.setText(actual_rest.getScore().getReviews() + " Comentarios");
            } else {
                holder.reviews.setText(actual_rest.getScore().getReviews() + " Comentario");
            }

            holder.ll_item_search_score.setVisibility(View.VISIBLE);
            holder.reviews.setVisibility(View.VISIBLE);
        } else {
            holder.ll_item_search_score.setVisibility(View.GONE);
            holder.reviews.setVisibility(View.INVISIBLE);
        }

        //CONTROL DESCUENTOS y RESERVAS
        if (actual_rest.getServices().getReservation_details() != null &&
                actual_rest.getServices().getReservation_details().getOnline_reservation() > 0) {


            // Reservas disponibles en el dia actual
            if (actual_rest.getReservations_for_today() > 0) {

                // Reservas para hoy
                holder.tw_reservas_hoy.setVisibility(View.VISIBLE);

                // The reservation count uses the singular for exactly one, as in "1 reserva para
                // hoy", and the plural above that.
                if (actual_rest.getReservations_for_today() > 1) {
                    holder.tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reservas para hoy");
                } else {
                    holder.tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reserva para hoy");
                }

            } else {
                holder.tw_reservas_hoy.setVisibility(View.GONE);
            }

            // DESCUENTOS
            if (sessionCommonPref.get_degusta_global_config() != null
                    && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1) {

                // Discount chips are built only when the global config reports a reservation
                // system version above 1. Their icons are loaded from the config's CDN base.
                String core_cdn = sessionCommonPref.get_degusta_global_config().getCore_cdn();

                // Removes the chips of the restaurant this holder showed before.
                holder.holder_discounts.removeAllViews();

                if (actual_rest.getDiscounts() != null && actual_rest.getDiscounts().length > 0) {

                    // Only the first restaurant_tour benefit is kept and every other benefit is
                    // kept in order. For example, [tour, 2x1, tour, 10%] becomes [tour, 2x1, 10%].
                    List<RV2_RestaurantDiscountBenefit> discounts_benefits = new ArrayList<>();
                    boolean tour_exist = false;

                    for (int i = 0; i < actual_rest.getDiscounts().length; i++) {
                        RV2_RestaurantDiscountBenefit temp_benefit = actual_rest.getDiscounts()[i];
                        if (temp_benefit.getBenefit_type().equalsIgnoreCase("restaurant_tour")) {
                            if (!tour_exist) {
                                discounts_benefits.add(temp_benefit);
                                tour_exist = true;
                            }
                        } else {
                            discounts_benefits.add(temp_benefit);
                        }
                    }

                    // Counts the benefits beyond the first two, for the "+N" chip.
                    int benefits_counter = 0;

                    for (int i = 0; i < discounts_benefits.size(); i++) {

                        View itemDiscountView = inflater.inflate(R.layout.item_discount_search_result, holder.holder_discounts, false);

                        // mutate gives this chip its own copy of the drawable state, so recoloring
                        // it does not recolor other views using the same resource.
                        Drawable layer_mdrawble = ContextCompat.getDrawable(mActivity, R.drawable.box_discount_search_result).mutate();
                        GradientDrawable shape_element_layer = (GradientDrawable) ((LayerDrawable) layer_mdrawble).findDrawableByLayerId(R.id.item_shape_discount_layer);

                        ImageView iw_discount_icon = (ImageView) itemDiscountView.findViewById(R.id.iw_discount_icon);
                        TextView tw_discount_percent = (TextView) itemDiscountView.findViewById(R.id.tw_discount_percent);
                        TextView tw_discount_today = (TextView) itemDiscountView.findViewById(R.id.tw_discount_today);
                        TextView tw_discount_plus = (TextView) itemDiscountView.findViewById(R.id.tw_discount_plus);
                        View box_discount_benefit = itemDiscountView.findViewById(R.id.box_discount_benefit);


                        // The first two benefits become full chips and the rest are only counted.
                        // On the last index, a "+N" chip is added if any were counted. Five
                        // benefits give two chips and "+3"; three give two chips and "+1"; two
                        // give no plus chip.
                        if (i < 2) {

                            RV2_RestaurantDiscountBenefit current_benefit = discounts_benefits.get(i);

                            // The color string must be one that Color.parseColor accepts. It is
                            // applied to the text, the fill and a 1-pixel stroke.
                            if (!current_benefit.getDiscount_color().isEmpty() && shape_element_layer != null) {
                                tw_discount_today.setTextColor(Color.parseColor(current_benefit.getDiscount_color()));
                                shape_element_layer.setColor(Color.parseColor(current_benefit.getDiscount_color()));
                                shape_element_layer.setStroke(1, Color.parseColor(current_benefit.getDiscount_color()));
                                box_discount_benefit.setBackground(shape_element_layer);
                            }

                            // The today label is shown only when the active days field equals HOY,
                            // ignoring case.
                            if (current_benefit.getActive_days().equalsIgnoreCase("HOY")) {
                                tw_discount_today.setVisibility(View.VISIBLE);
                            } else {
                                tw_discount_today.setVisibility(View.GONE);
                            }

                            //DISCOUNT ICON CARTOON
                            String discount_percent_icon_url = core_cdn + "custom/img/discounts_icons/xxhdpi/" + current_benefit.getDiscount_type() + ".alt.png";
                            // The icon URL is built from the CDN base and the discount type with
                            // the alternate image. A 2x1 benefit uses the plain image, and a
                            // branded 2x1 uses its first brand's image name.
                            String discount_percent_icon = discount_percent_icon_url;

                            if (current_benefit.getBenefit_type().equalsIgnoreCase("degusta_2x1")) {
                                discount_percent_icon_url = core_cdn + "custom/img/discounts_icons/xxhdpi/" + current_benefit.getDiscount_type() + ".png";
                                discount_percent_icon = discount_percent_icon_url;
                            }

                            // BRANDS ICONS
                            if (current_benefit.getBenefit_type().equalsIgnoreCase("branded_2x1")
                                    && current_benefit.getBrand() != null && current_benefit.getBrand().length > 0) {
                                discount_percent_icon_url = core_cdn + "custom/img/discounts_icons/xxhdpi/" + current_benefit.getBrand()[0].getImg_name() + ".alt.png";
                                discount_percent_icon = discount_percent_icon_url;
                            }

                            // Loads the chosen icon into the chip.
                            PicassoCache.getPicassoInstance(mActivity)
                                    .load(discount_percent_icon)
                                    .into(iw_discount_icon);


                            //DISCOUNT PERCENT
                            if (current_benefit.getDiscount() > 0) {
                                // A positive discount is shown as a percentage, so 20 becomes "20%
                                // OFF". Otherwise a tour shows its button text and any other
                                // benefit shows its formatted text.
                                tw_discount_percent.setText(current_benefit.getDiscount() + "% OFF");
                            } else {

                                if (current_benefit.getBenefit_type().equalsIgnoreCase("restaurant_tour")) {
                                    tw_discount_percent.setText(current_benefit.getSearch_results_button_text());
                                } else {
                                    tw_discount_percent.setText(current_benefit.getBenefit_formatted());
                                }
                            }

                            // A regular chip shows its benefit box and hides the plus counter.
                            tw_discount_plus.setVisibility(View.GONE);
                            box_discount_benefit.setVisibility(View.VISIBLE);


                            // Agregamos el beneficio
                            holder.holder_discounts.addView(itemDiscountView);

                        } else {

                            benefits_counter++;
                        }

                        // ULTIMO
                        if (i == discounts_benefits.size() - 1) {
                            // The last view is added only as a "+N" chip, with the benefit box
                            // hidden. When the last index is within the first two, the benefit was
                            // already added above.
                            if (benefits_counter > 0) {
                                tw_discount_plus.setText("+" + benefits_counter);

                                tw_discount_plus.setVisibility(View.VISIBLE);
                                box_discount_benefit.setVisibility(View.GONE);

                                // Agregamos el beneficio
                                holder.holder_discounts.addView(itemDiscountView);
                            }
                        }
                    }

                    // The holder is shown whenever there is at least one discount.
                    holder.holder_discounts.setVisibility(View.VISIBLE);
                } else {

                    // NO HAY DESCUENTOS
                    View itemDiscountView = inflater.inflate(R.layout.item_no_discount_search_result, holder.holder_discounts, false);
                    // Without discounts, a single placeholder chip with a no-discount icon takes
                    // their place.
                    ImageView iw_no_discount = (ImageView) itemDiscountView.findViewById(R.id.iw_no_discount);

                    String no_discount_url = core_cdn + "custom/img/discounts_icons/xxhdpi/no_discount.alt.png";
                    PicassoCache.getPicassoInstance(mActivity).load(no_discount_url).into(iw_no_discount);

                    holder.holder_discounts.addView(itemDiscountView);

                    holder.holder_discounts.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Restaurants without online reservations show neither the reservation count nor any
            // discounts.
            holder.tw_reservas_hoy.setVisibility(View.GONE);
            holder.holder_discounts.setVisibility(View.GONE);
        }


        // COMENTARIOS
        final int[] ids_comments = new int[actual_rest.getComments().length];
        // Clears the comment views left over from the recycled row. ids_comments still records
        // every comment id, including those with empty text.
        holder.comment_holder.removeAllViews();

        if (actual_rest.getComments().length > 0) {

            for (int i = 0; i < actual_rest.getComments().length; i++) {

                SearchCommentRestaurant current_comment = actual_rest.getComments()[i];

                ids_comments[i] = current_comment.getId();

                View item_comment = inflater.inflate(R.layout.item_search_result_comment, holder.comment_holder, false);
                TextView tw_c = (TextView) item_comment.findViewById(R.id.tw_search_result_comment);
                // Only comments with non-empty text are added. Their highlight markup is rendered
                // with Html.fromHtml.
                if (!current_comment.getReview_with_highlights().isEmpty()) {
                    tw_c.setText(Html.fromHtml(current_comment.getReview_with_highlights()));

                    //Agregamos los comentarios que no estan vacios
                    holder.comment_holder.addView(item_comment);
                }
            }

            // The holder is visible whenever the array is non-empty, even when no comment view was
            // added.
            holder.comment_holder.setVisibility(View.VISIBLE);
        } else {
            holder.comment_holder.setVisibility(View.GONE);
        }

        // MEJOR RESTAURANTE
        if (actual_rest.getBest_restaurant() > 0) {

            // The badge icon is loaded for restaurants with a positive best-restaurant value.
            // Otherwise it is made INVISIBLE, which keeps its space.
            PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getBestRestaurantIconAltUrl()).into(holder.iw_badge_best_rest);
            holder.iw_badge_best_rest.setVisibility(View.VISIBLE);
        } else {
            holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
        }

        // ON CLICK EVENT
        View.OnClickListener onClickListenerRestaurante = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isFirstClick guards against repeated taps starting the restaurant screen twice.
                if (UtilsDegusta.isFirstClick()) {
                    Intent i = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                    // The restaurant id always goes in the intent. The comment ids are added only
                    // when there are any.
                    i.putExtra("id_restaurant", actual_rest.getId());

                    if (ids_comments.length > 0) {
                        i.putExtra("id_comments", ids_comments);
                    }
                    startActivity(i);
                }
            }
        };

        holder.mRootView.setOnClickListener(onClickListenerRestaurante);


        //Damos un placeholder para que solo se vea placeholder y no fotos anteriores (efecto de recyclerView)
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_1);
        // Cancelling pending loads keeps a photo requested for the row's previous restaurant from
        // arriving late into this recycled view.
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_2);
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_3);
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_4);
        holder.riv_search_foto_1.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
        holder.riv_search_foto_2.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
        holder.riv_search_foto_3.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
        holder.riv_search_foto_4.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));

        // ON CLICK EVENT FOTOS DE LOS RESTAURANTES
        holder.riv_search_foto_1.setOnClickListener(onClickListenerRestaurante);
        // Each photo opens the same restaurant screen as the row itself.
        holder.riv_search_foto_2.setOnClickListener(onClickListenerRestaurante);
        holder.riv_search_foto_3.setOnClickListener(onClickListenerRestaurante);
        holder.riv_search_foto_4.setOnClickListener(onClickListenerRestaurante);


        //LLENAMOS LOS DATOS DEL RESTAURANTE CON SU API DE FOTOS
        if (actual_rest.getPictures_preview() != null && actual_rest.getPictures_preview().length >= 4) {

            // Photos are loaded only when at least four preview URLs exist. An empty URL leaves
            // its placeholder, and fewer than four URLs leave all four placeholders.
            if (!actual_rest.getPictures_preview()[0].isEmpty()) {
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[0]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_1);
            }

            if (!actual_rest.getPictures_preview()[1].isEmpty()) {
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[1]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_2);
            }

            if (!actual_rest.getPictures_preview()[2].isEmpty()) {
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[2]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_3);
            }

            if (!actual_rest.getPictures_preview()[3].isEmpty()) {
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[3]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_4);
            }
        }

        // The simple promo line is shown only when it has text.
        if (actual_rest.getSimple_promo() != null && !actual_rest.getSimple_promo().isEmpty()) {
            holder.tw_simple_promo.setText(actual_rest.getSimple_promo());
            holder.tw_simple_promo.setVisibility(View.VISIBLE);
        } else {
            holder.tw_simple_promo.setVisibility(View.GONE);
        }
    }
}

}
