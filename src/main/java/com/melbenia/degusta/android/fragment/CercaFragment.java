/*
 * Shows restaurants near the device's location, sorted by distance, as a scrolling list of cards.
 * onCreateView builds one shared search body (modelSearchFilter) and fills its user location and
 * target circle from GPSTracker. createCercaView wires the buttons and starts a BusquedaTotal task
 * once a location is known. That task posts the body, appends the parsed restaurants to the shared
 * restaurants list, hands the list to the application object, and then attaches a
 * ResultSearchAdapter on the main thread to bind each card. Refresh, open-now, retry and
 * gps_refresh all empty the list through refreshlistData before a new search from offset 0, and
 * canSearch gates every search start.
 */
package com.melbenia.degusta.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.CercanosMapActivity;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsLocationModel;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.degustaSDK.ParamsTargetCircle;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.GPSTracker;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_RestaurantDiscountBenefit;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultSearch;
import com.melbenia.degusta.android.model.SearchCommentRestaurant;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited mActivity, fragment_id and unbindDrawables, and overrides gps_refresh and
 * gps_feed_back. View work runs on the main thread, except BusquedaTotal.doInBackground, which
 * writes restaurants, next_page_index and last_request_count_rest from a pool thread.
 */
public class CercaFragment extends FragmentDegusta {

    public static String TAG = "cercaFragment";
    SessionCommonPref sessionCommonPref;
    /**
     * Number of rows the latest search returned. The footer hides its loader when this is 0, and
     * onPostExecute resets it to 0 after every search, so the loader is hidden once a search
     * finishes.
     */
    private int last_request_count_rest;
    /**
     * Accumulated results, created lazily as a CopyOnWriteArrayList in doInBackground and cleared
     * in place by refreshlistData. Null means no response has been parsed yet, and createCercaView
     * treats that differently from an empty list.
     */
    private List<Restaurant> restaurants;
    private HeaderFooterRecyclerViewAdapter adapter;
    private RecyclerView endless;
    private LinearLayoutManager layoutManager;
    /**
     * Offset the server reported for the next page. refreshlistData resets it to 0 and only a
     * non-empty response updates it; onPostExecute re-notifies the adapter only while it is still
     * 0.
     */
    private int next_page_index;
    private CardLoading firstLoading;
    private ImageButton ib_refresh;
    private TextView tw_change_city;
    private View btn_open_now, btn_map_cerca;
    private Button btn_activar_gps;
    private TextView tw_gps_feedback;
    private boolean flagOpenNowFilter = false;
    /**
     * Latest RecyclerView scroll state, written by the scroll listener and read by the refresh and
     * open-now handlers.
     */
    private int scroll_state = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * True once a location is stored in modelSearchFilter. Each path that starts a BusquedaTotal
     * checks it, either directly or by reaching the open-now branch that requires it.
     */
    private boolean canSearch= false;
    /**
     * Single request body reused by every search. Handlers change its location and filters, and
     * doInBackground sets its offset just before serializing it with Gson.
     */
    private ParamsSearchFilters modelSearchFilter;
    private View main_view;
    private RelativeLayout holder_no_near;
    /**
     * Task started most recently; onPreExecute cancels it before registering its replacement.
     */
    private BusquedaTotal runningSearch;

    public CercaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class keeps this id as fragment_id, which doInBackground later passes to
        // ApiDegustaPrivate. The internet banner is moved only when the host is a HomeActivity2.
        super.setFragment_id("CercaFragment");
        setHasOptionsMenu(false);
        if(this.mActivity instanceof HomeActivity2){
            ((HomeActivity2) this.mActivity).internet_banner_position(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        main_view = inflater.inflate(R.layout.fragment_cerca, container, false);

        layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        endless = (RecyclerView) main_view.findViewById(R.id.listEndless);
        endless.setLayoutManager(layoutManager);
        // Geographic search, sorted by distance, with limit 100 and no_ads true. These stay fixed
        // for the fragment's life, while location, filters and offset change per search.
        modelSearchFilter = new ParamsSearchFilters();
        modelSearchFilter.setSearch_type("geographic");
        modelSearchFilter.setSort("distance");
        modelSearchFilter.setLimit(100);
        modelSearchFilter.setNo_ads(true);
        refreshlistData();
        holder_no_near = (RelativeLayout)main_view.findViewById(R.id.holder_no_near);
        firstLoading = (CardLoading) main_view.findViewById(R.id.firstTimeLoading);
        ib_refresh = (ImageButton) main_view.findViewById(R.id.ib_refresh);
        tw_change_city = (TextView) main_view.findViewById(R.id.tw_change_city);
        btn_open_now = main_view.findViewById(R.id.btn_open_now);
        btn_map_cerca = main_view.findViewById(R.id.btn_map_cerca);
        sessionCommonPref = new SessionCommonPref(mActivity);
        GPSTracker gpsTracker = new GPSTracker(mActivity);
        ParamsLocationModel params_location_model = null;
        ParamsTargetCircle params_target_location = null;
        // Here both branches store the reported coordinates, so any reading from a tracker that
        // can get a location enables searching, including a 0.0 value. gps_refresh instead refuses
        // a 0.0 coordinate.
        if(gpsTracker.canGetLocation()){
            String lat_user = gpsTracker.getLatitude() + "";
            String lng_user = gpsTracker.getLongitude() + "";
            if(lat_user.equals("0.0") || lng_user.equals("0.0")){
                params_location_model = new ParamsLocationModel(lat_user, lng_user);
                params_target_location = new ParamsTargetCircle(lat_user, lng_user);
                canSearch = true;
            }else{
                params_location_model = new ParamsLocationModel(lat_user, lng_user);
                params_target_location = new ParamsTargetCircle(lat_user, lng_user);
                canSearch = true;
            }

        }else{
            // No location provider: the placeholder is replaced with the no-GPS layout, whose
            // button opens the system location settings. tw_gps_feedback is assigned only in this
            // branch, so gps_feed_back has a view to update only after it ran.
            holder_no_near.removeAllViews();
            holder_no_near.setVisibility(View.VISIBLE);
            View no_gps_view = inflater.inflate(R.layout.layout_no_gps,holder_no_near,false);
            btn_activar_gps = (Button) no_gps_view.findViewById(R.id.btn_activar_gps);
            tw_gps_feedback = (TextView) no_gps_view.findViewById(R.id.tw_gps_feedback);
            btn_activar_gps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iten_gps_settings = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mActivity.startActivity(iten_gps_settings);
                }
            });
            // The first-load spinner is hidden because no search will start while canSearch is
            // false.
            firstLoading.setVisibility(View.GONE);
            holder_no_near.addView(no_gps_view);
        }
        // The two models are either both set or both null. When they are null, the body keeps
        // whatever location it already held.
        if(params_location_model != null && params_target_location != null){
            modelSearchFilter.setUser_location(params_location_model);
            modelSearchFilter.setTarget_circle(params_target_location);
        }
        // Must run after canSearch is decided, because createCercaView starts the first search
        // only when canSearch is true.
        createCercaView();
        return main_view;
    }

    @Override
    public void gps_refresh() {
        super.gps_refresh();
        canSearch= false;
        GPSTracker gpsTracker = new GPSTracker(mActivity);
        ParamsLocationModel params_location_model = null;
        ParamsTargetCircle params_target_location = null;
        if(gpsTracker.canGetLocation()){
            String lat_user = gpsTracker.getLatitude() + "";
            String lng_user = gpsTracker.getLongitude() + "";
            // A double prints as "0.0" when it is exactly zero, so a fix with either coordinate at
            // exactly 0 is refused here.
            if(!lat_user.equals("0.0") && !lng_user.equals("0.0")){
                params_location_model = new ParamsLocationModel(lat_user, lng_user);
                params_target_location = new ParamsTargetCircle(lat_user, lng_user);
                canSearch = true;
            }

        }
        if(params_location_model != null && params_target_location!= null){
            modelSearchFilter.setUser_location(params_location_model);
            modelSearchFilter.setTarget_circle(params_target_location);
            refreshlistData();
            holder_no_near.setVisibility(View.GONE);
            firstLoading.setVisibility(View.VISIBLE);
            createCercaView();
        }
    }

    @Override
    public void gps_feed_back() {
        super.gps_feed_back();
        if(tw_gps_feedback != null){
            tw_gps_feedback.setText("Obteniendo coordenadas Gps por favor espere...");
        }
    }

    /**
     * Takes no arguments; all state is built in onCreate and onCreateView.
     */
    public static CercaFragment newInstance() {
        CercaFragment fragment = new CercaFragment();
        return fragment;
    }

    /**
     * Reports a "Cercanos Lista" screen event to Segment on a new thread, after login_city, and
     * only when the city session is logged in. The properties carry the city name, its external
     * and internal ids, and the country name and id, with each id converted to a string. A null
     * activity does nothing.
     */
    public static void screen_cercanos(final DegustaBaseActivity mActivity){
        if(mActivity != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mActivity.login_city();
                    if(mActivity.getSessionCiudad().isLoggedIn()){
                        Analytics.with(mActivity).screen("", "Cercanos Lista", new Properties().putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName()).putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId() +"").putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() +"").putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName()).putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId() + ""));
                    }
                }
            }).start();
        }

    }


    /**
     * Resets paging and empties the list in place instead of replacing it, so the adapter, which
     * reads restaurants on every call, sees zero rows after the notify. The RecyclerView stays
     * hidden until onPostExecute shows it again, and endless must already be set.
     */
    public void refreshlistData(){
        next_page_index = 0;
        last_request_count_rest =  0;
        if (restaurants != null)
            restaurants.clear();
        if(adapter != null) {
            Log.v("adapter", "update_cercanos");
            adapter.notifyDataSetChanged();
        }
        endless.setVisibility(View.GONE);
    }

    /**
     * Wires the listeners and picks one of three starts, described at each branch below. It is
     * called from both onCreateView and gps_refresh, so the listeners are set again on every call.
     */
    private void createCercaView(){

        // Only the scroll state is recorded; it gates the refresh and open-now taps.
        endless.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scroll_state = newState;
            }
        });

        if(adapter == null && restaurants == null){
            if(DegustaApplication.isInternetConnected && canSearch){
                // Offset 0 starts a fresh search. THREAD_POOL_EXECUTOR lets the task run alongside
                // other AsyncTasks rather than queuing on the serial executor. This first branch
                // runs only when nothing is built yet and the app reports internet.
                new BusquedaTotal(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }else if(restaurants != null && restaurants.size() == 0 && canSearch){
            // The list exists but is empty, for example right after refreshlistData: the loader is
            // shown and a new search starts.
            holder_no_near.setVisibility(View.GONE);
            firstLoading.setVisibility(View.VISIBLE);
            new BusquedaTotal(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }else{
            // Any other state, such as an adapter left from an earlier search with no list behind
            // it, reattaches the adapter and hides the loader without sending a request.
            firstLoading.setVisibility(View.GONE);
            endless.setAdapter(adapter);
        }

        ib_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the list is being dragged or is settling. scroll_state
                // starts as SCROLL_STATE_IDLE.
                if(scroll_state == RecyclerView.SCROLL_STATE_IDLE){
                    // The location is re-read on every tap. canSearch is cleared first, so a
                    // failed read leaves searching disabled.
                    canSearch = false;
                        //inicializamos el gps para obtener coordenadas
                        ParamsLocationModel params_location_model = null;
                        ParamsTargetCircle params_target_location = null;
                        GPSTracker gpsTracker = new GPSTracker(mActivity);
                        // As in onCreateView, both branches below store the coordinates, so any
                        // reading from an available provider enables searching.
                        if(gpsTracker.canGetLocation()){
                            String lat_user = gpsTracker.getLatitude() + "";
                            String lng_user = gpsTracker.getLongitude() + "";
                            if(lat_user.equals("0.0") || lng_user.equals("0.0")){
                                params_location_model = new ParamsLocationModel(lat_user, lng_user);
                                params_target_location = new ParamsTargetCircle(lat_user, lng_user);
                                canSearch = true;
                            }else{
                                params_location_model = new ParamsLocationModel(lat_user, lng_user);
                                params_target_location = new ParamsTargetCircle(lat_user, lng_user);
                                canSearch = true;
                            }
                        } else{
                            // Without a provider, a settings dialog appears. The body keeps its
                            // previous location, but canSearch stays false, so the list below is
                            // emptied and no search starts.
                            gpsTracker.showSettingsAlert();
                        }
                        if(params_location_model != null && params_target_location!= null){
                            modelSearchFilter.setUser_location(params_location_model);
                            modelSearchFilter.setTarget_circle(params_target_location);
                        }
                        // Runs whether or not a location was found, so every tap empties the list.
                        refreshlistData();

                        if(canSearch){
                            holder_no_near.setVisibility(View.GONE);
                            firstLoading.setVisibility(View.VISIBLE);
                            new BusquedaTotal(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }

                }

            }
        });

        btn_open_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scroll_state == RecyclerView.SCROLL_STATE_IDLE){
                    // An active filter or disabled searching turns the filter off and removes
                    // filters from the body. performClick then runs the refresh handler
                    // synchronously, which re-reads GPS and searches again.
                    if(btn_open_now.isActivated() || !canSearch){
                        flagOpenNowFilter = false;
                        btn_open_now.setActivated(false);
                        modelSearchFilter.setFilters(null);
                        ib_refresh.performClick();
                    }else{
                        //activamos el filtro de abierto ahora y consultamos los datos desde el principio
                        refreshlistData();
                        btn_open_now.setActivated(true);
                        holder_no_near.setVisibility(View.GONE);
                        firstLoading.setVisibility(View.VISIBLE);
                        flagOpenNowFilter = true;
                        ParamsFiltersModel params_filters_model = new ParamsFiltersModel();
                        // The filter carries the current time in two forms: a timestamp from
                        // UtilsDegusta.date_to_timestamp, and a 12-hour string in US locale. For
                        // example, 15:05 becomes "03:05 PM".
                        Calendar calendar = Calendar.getInstance();
                        long date_timestamp_now = UtilsDegusta.date_to_timestamp(calendar.getTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                        String formatted_hour = sdf.format(calendar.getTime());
                        params_filters_model.setFormat_hour(formatted_hour);
                        params_filters_model.setOpen(date_timestamp_now + "");
                        modelSearchFilter.setFilters(params_filters_model);
                        new BusquedaTotal(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                }
            }
        });

        // Loads the city session before its names are read for the location label.
        mActivity.login_city();
        String ciudad = "";
        String pais = "";
        // Each part falls back to an empty string, so with no session the label reads ", ".
        ciudad = (mActivity.getSessionCiudad() != null && mActivity.getSessionCiudad().getCiudadInstance() != null) ? mActivity.getSessionCiudad().getCiudadInstance().getCity_display_name() : "";

        pais = (mActivity.getSessionCiudad() != null && mActivity.getSessionCiudad().getPaisInstance() != null) ? mActivity.getSessionCiudad().getPaisInstance().getCountry_display_name() : "";
        tw_change_city.setText(ciudad + ", "+ pais);
        tw_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both navigation taps in this method pass through UtilsDegusta.isFirstClick()
                // before starting an activity.
                if(UtilsDegusta.isFirstClick()){
                    Intent i = new Intent(mActivity.getApplicationContext(), CambiarCiudadActivity.class);
                    startActivity(i);
                }
            }
        });

        //boton para abrir en mapa
        btn_map_cerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(UtilsDegusta.isFirstClick()){
                    // The map opens only when at least one restaurant is loaded. The intent
                    // carries no extras.
                    if (restaurants != null && restaurants.size() > 0) {
                        Intent i = new Intent(mActivity.getApplicationContext(), CercanosMapActivity.class);
                        startActivity(i);
                    } else {
                        UtilsDegusta.show_accept_msg(mActivity, "No encontramos restaurantes cerca de ti.");
                    }
                }


            }
        });

    }

    /**
     * One search request: it serializes the shared body with the given offset and posts it, then
     * parses and appends the results on a pool thread and updates the views on the main thread.
     * Every caller here passes offset 0.
     */
    class BusquedaTotal extends AsyncTask<String, Integer, ResultSearch> {
        ApiDegustaPrivate apiRequest;
        int offset;
        /**
         * The same Gson instance serializes the request body and parses the response.
         */
        Gson gson = new Gson();

        BusquedaTotal(int offs) {
            this.offset = offs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every search starts from offset 0, so a newer search supersedes one still running,
            // which would otherwise append its rows to the same list.
            if(runningSearch != null)
                runningSearch.cancel(false);
            runningSearch = this;
        }

        @Override
        protected void onPostExecute(ResultSearch resultSearch) {
            //resultados busqueda

            if(adapter == null || restaurants == null || restaurants.isEmpty()){
                adapter = new HeaderFooterRecyclerViewAdapter(new ResultSearchAdapter(mActivity));
            }
            // Zeroing the count makes the footer hide its loader on its next bind.
            last_request_count_rest = 0;

            adapter.notifyDataSetChanged();
            if(adapter != null){
                endless.setAdapter(adapter);
                endless.setVisibility(View.VISIBLE);
            }
            // Empty or failed search: the placeholder is replaced with the no-results layout. Its
            // retry button restarts from offset 0 without re-reading the location, and does
            // nothing while canSearch is false.
            if (restaurants  == null || restaurants.isEmpty()) {
                holder_no_near.removeAllViews();
                holder_no_near.setVisibility(View.VISIBLE);
                View no_near_rest_v  = (mActivity.getLayoutInflater().inflate(R.layout.layout_no_near_restaurants,holder_no_near,false));
                Button btn_retry =  (Button) no_near_rest_v.findViewById(R.id.btn_retry);
                btn_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(canSearch){
                            holder_no_near.setVisibility(View.GONE);
                            firstLoading.setVisibility(View.VISIBLE);
                            new BusquedaTotal(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }

                    }
                });
                holder_no_near.addView(no_near_rest_v);
            } else {
                holder_no_near.setVisibility(View.GONE);
            }

            firstLoading.setVisibility(View.GONE);
            // next_page_index is still 0 after an empty or failed response, or when the server
            // reported 0 as the next offset.
            if (next_page_index == 0 && adapter != null) {
                last_request_count_rest = 0;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected ResultSearch doInBackground(String... strings) {
            ResultSearch results = null;
            apiRequest = new ApiDegustaPrivate(mActivity, fragment_id);
            String result = null;


            modelSearchFilter.setOffset(offset);
            String postBody = gson.toJson(modelSearchFilter);
            try {
                // The Gson string is parsed back into a JSONObject for call_search. A
                // JSONException leaves result null.
                JSONObject json_res = apiRequest.call_search(new JSONObject(postBody));
                if(json_res != null)
                    result = json_res.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            last_request_count_rest = 0;
            // Only an HTTP 200 with a body is parsed. On a JSONException or an error code, null is
            // returned and onPostExecute falls back to whatever the list already holds. A cancelled
            // search parses nothing and gets onCancelled instead of onPostExecute.
            if (apiRequest.getRequest_code() == 200 && result != null && !isCancelled()) {
                results = gson.fromJson(result, ResultSearch.class);
                // The next offset is taken only from a non-empty page, so an empty page leaves
                // next_page_index unchanged.
                if (results != null && results.getResults() != null && results.getResults().length > 0)
                    next_page_index = results.getNext_page_offset();

                // A CopyOnWriteArrayList lets the main thread iterate over a stable snapshot while
                // this thread appends.
                if (restaurants == null)
                    restaurants = new CopyOnWriteArrayList<Restaurant>();
                if (results != null && results.getResults() != null) {
                    // Holds the page size until onPostExecute resets it to 0. Rows are appended in
                    // server order after any rows already in the list.
                    last_request_count_rest = results.getResults().length;
                    for (int i = 0; i < last_request_count_rest; i++) {
                        Restaurant nuevo_result = results.getResults()[i];
                        if (restaurants != null) {
                            restaurants.add(nuevo_result);
                        }
                    }
                    // After each append, the same list reference is passed to the application
                    // object.
                    if(restaurants != null){
                        //actualizamos el listado de restaurantes cercanos en el instance de la app
                        ((DegustaApplication) mActivity.getApplication()).setRestaurantesCercanos(restaurants);
                    }
                }
            }
            return results;
        }
    }

    /**
     * Binds one card per restaurant. Through HeaderFooterRecyclerViewAdapter it also adds a 10dp
     * spacer header and a loading footer. It reads the fragment's restaurants list directly, so
     * clearing or appending to that list must be followed by a notify on the wrapper.
     */
    class ResultSearchAdapter extends RecyclerView.Adapter<ResultSearchAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView, HeaderFooterRecyclerViewAdapter.HeaderRecyclerView {
        SessionManager sessionDg;
        private LayoutInflater inflater;

        /**
         * init_session runs first so that getSessionDg has a session to return.
         */
        public ResultSearchAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mActivity.init_session();
            sessionDg = mActivity.getSessionDg();
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View footer = inflater.inflate(R.layout.layout_super_loading, parent, false);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(footer);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            try{
                FootViewHolder footerHolder = (FootViewHolder) holder;
                View super_footer_loading = footerHolder.footer_loading;
                if (last_request_count_rest == 0 && super_footer_loading != null)
                    super_footer_loading.setVisibility(View.GONE);
            }catch(ClassCastException e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            View header = inflater.inflate(R.layout.layout_space_header_cercanos, parent, false);
            // The header height is 10dp converted to pixels for the current display.
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UtilsDegusta.convertDpToPixel(10.0F, mActivity)));
            return new HeadViewHolder(header);
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_search_result_normal_new, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return restaurants != null ? restaurants.size() : 0;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Guards against a stale position after the list shrank: the row is hidden and left
            // unbound.
            if(restaurants.size() <= position ){
                holder.mRootView.setVisibility(View.GONE);
                return;
            }
            final Restaurant actual_rest = restaurants.get(position);
            if(actual_rest == null)
                return;

            if(actual_rest.is_ad()){
                holder.ad_title.setVisibility(View.VISIBLE);
            }else{
                holder.ad_title.setVisibility(View.GONE);
            }
            // A distance of 0 or less hides the label; otherwise the server-formatted text is
            // shown.
            if(actual_rest.getDistance() > 0){
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(actual_rest.getFormatted_distance());
            }else{
                holder.distance.setVisibility(View.GONE);
            }

            // The open tag is uppercased for display and hidden when it is missing or empty.
            if(actual_rest.getHours_in_spanish() != null && actual_rest.getHours_in_spanish().getOpen_tag_for_search_results() != null && !actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().isEmpty()){
                holder.open_now.setText(actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().toUpperCase());
                holder.open_now.setVisibility(View.VISIBLE);
            }else{
                holder.open_now.setVisibility(View.GONE);
            }
            holder.name.setText(actual_rest.getRestaurant_name());

            if(actual_rest.getContact_info().getNeighborhood() != null && !actual_rest.getContact_info().getNeighborhood().isEmpty()){
                holder.zone.setText(actual_rest.getContact_info().getNeighborhood());
                holder.zone.setVisibility(View.VISIBLE);
            }else{
                holder.zone.setVisibility(View.GONE);
            }
            // Cuisines are joined with " · ", so [A, B, C] gives "A · B · C". An empty array gives
            // "", and the row turns INVISIBLE but keeps its space.
            String real_cuisine = "";
            for(int i = 0; i < actual_rest.getCuisine().length; i++){
                real_cuisine += (i==0) ? ""+actual_rest.getCuisine()[i] : " · "+actual_rest.getCuisine()[i];
            }
            if(!real_cuisine.isEmpty()){
                holder.cuisine.setText(real_cuisine);
                holder.cuisine.setVisibility(View.VISIBLE);
            }else{
                holder.cuisine.setVisibility(View.INVISIBLE);
            }
            // The price text is set before its visibility is decided; it shows only when the
            // numeric price is above 0.
            holder.price.setText(actual_rest.getScore().getFormatted_price());
            holder.prom_food.setText(actual_rest.getScore().getFood() + "");
            holder.prom_service.setText(actual_rest.getScore().getService()+"");
            holder.prom_decor.setText(actual_rest.getScore().getDecor()+"");

            if(actual_rest.getScore().getPrice() > 0){
                holder.price.setVisibility(View.VISIBLE);
            }else{
                holder.price.setVisibility(View.GONE);
            }
            // The singular is used only for exactly one review: 1 gives "1 comentario" and 3 gives
            // "3 comentarios". With no reviews, the score row is GONE and the review text is
            // INVISIBLE.
            if(actual_rest.getScore().getReviews() > 0){
                if(actual_rest.getScore().getReviews() > 1)
                    holder.reviews.setText(actual_rest.getScore().getReviews() + " comentarios");
                else
                    holder.reviews.setText(actual_rest.getScore().getReviews() + " comentario");

                holder.ll_item_search_score.setVisibility(View.VISIBLE);
                holder.reviews.setVisibility(View.VISIBLE);
            }else{
                holder.ll_item_search_score.setVisibility(View.GONE);
                holder.reviews.setVisibility(View.INVISIBLE);
            }

            // The reservations block applies only when online_reservation is above 0. Otherwise
            // both the today count and the discounts container are hidden.
            if(actual_rest.getServices().getReservation_details() != null && actual_rest.getServices().getReservation_details().getOnline_reservation() > 0){
                // Same plural rule as for reviews: 1 gives "1 reserva para hoy" and 2 gives "2
                // reservas para hoy".
                if(actual_rest.getReservations_for_today() > 0) {
                    holder.tw_reservas_hoy.setVisibility(View.VISIBLE);
                    if (actual_rest.getReservations_for_today() > 1)
                        holder.tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reservas para hoy");
                    else
                        holder.tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reserva para hoy");
                }else{
                    holder.tw_reservas_hoy.setVisibility(View.GONE);
                }

                // Discounts are drawn only when the global config exists and
                // reservations_system_version is above 1.0. CORE_CDN prefixes every icon URL
                // below, and the container is emptied first because the holder may be reused.
                if(sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1.0){
                    String CORE_CDN = sessionCommonPref.get_degusta_global_config().getCore_cdn();
                    holder.holder_discounts.removeAllViews();

                    if(actual_rest.getDiscounts() != null && actual_rest.getDiscounts().length > 0 ){
                        //hay descuentos y se debe desplegar el layout correspondiente

                        int hidden_count = 0;
                        // At most two discount chips are shown; the rest are only counted. With
                        // four discounts, indices 0 and 1 become chips, indices 2 and 3 raise
                        // hidden_count to 2, and on the last index that view is added showing "+2"
                        // with its benefit box hidden. With one or two discounts, no "+" view is
                        // added.
                        for (int i = 0; i < actual_rest.getDiscounts().length; i++) {
                            View inflate_discount = inflater.inflate(R.layout.item_discount_search_result,holder.holder_discounts, false);

                            // mutate() gives this chip its own drawable state, so recoloring it
                            // does not affect other users of the same resource.
                            LayerDrawable drawable_layer = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.box_discount_search_result).mutate();
                            GradientDrawable gradientDrawable = (GradientDrawable)drawable_layer.findDrawableByLayerId(R.id.item_shape_discount_layer);
                            final ImageView iw_discount_icon = (ImageView) inflate_discount.findViewById(R.id.iw_discount_icon);
                            final TextView tw_discount_percent = (TextView) inflate_discount.findViewById(R.id.tw_discount_percent);
                            final TextView tw_discount_today = (TextView) inflate_discount.findViewById(R.id.tw_discount_today);
                            final TextView tw_discount_plus = (TextView) inflate_discount.findViewById(R.id.tw_discount_plus);
                            final View box_discount_benefit = inflate_discount.findViewById(R.id.box_discount_benefit);

                            if(i < 2){
                                //desplegamos solo 2 descuentos en la lista de resultados

                                final RV2_RestaurantDiscountBenefit actual_discount = actual_rest.getDiscounts()[i];


                                // The color is parsed from the discount's string and applied to
                                // both the text and the shape. An empty string keeps the
                                // resource's default colors, and so does a missing shape layer.
                                if(!actual_discount.getDiscount_color().isEmpty() && gradientDrawable != null){
                                    tw_discount_today.setTextColor(Color.parseColor(actual_discount.getDiscount_color()));
                                    gradientDrawable.setColor(Color.parseColor(actual_discount.getDiscount_color()));
                                    gradientDrawable.setStroke(1,Color.parseColor(actual_discount.getDiscount_color()));
                                    box_discount_benefit.setBackground(gradientDrawable);
                                }

                                //mostramos text de descuento de hoy o no
                                if(actual_discount.getActive_days().equalsIgnoreCase("HOY")){
                                    tw_discount_today.setVisibility(View.VISIBLE);
                                }else{
                                    tw_discount_today.setVisibility(View.GONE);
                                }

                                //URL imagenes de los beneficios
                                String image_benefit_url = CORE_CDN + "custom/img/discounts_icons/xxhdpi/"+actual_discount.getDiscount_type()+".alt.png";
                                // The default file name is the discount type plus ".alt.png". A
                                // degusta_2x1 benefit switches to the plain ".png" of the same
                                // type.
                                if(actual_discount.getBenefit_type().equalsIgnoreCase("degusta_2x1")){
                                    image_benefit_url = CORE_CDN + "custom/img/discounts_icons/xxhdpi/"+actual_discount.getDiscount_type()+".png";
                                }
                                PicassoCache.getPicassoInstance(mActivity).load(image_benefit_url).into(iw_discount_icon);

                                // A positive discount of 20 shows "20% OFF". Otherwise, a
                                // restaurant_tour benefit shows its button text, and any other
                                // benefit shows its formatted text.
                                if(actual_discount.getDiscount() > 0) {
                                    tw_discount_percent.setText(actual_discount.getDiscount() + "% OFF");
                                }else{
                                    if(actual_discount.getBenefit_type().equalsIgnoreCase("restaurant_tour")){
                                        tw_discount_percent.setText(actual_discount.getSearch_results_button_text());
                                    }else{
                                        tw_discount_percent.setText(actual_discount.getBenefit_formatted());
                                    }
                                }
                                tw_discount_plus.setVisibility(View.GONE);
                                box_discount_benefit.setVisibility(View.VISIBLE);
                                holder.holder_discounts.addView(inflate_discount);
                            }else{
                                hidden_count = hidden_count + 1;
                            }

                            if (i == actual_rest.getDiscounts().length - 1) {
                                if(hidden_count > 0){
                                    tw_discount_plus.setText("+" + hidden_count);
                                    tw_discount_plus.setVisibility(View.VISIBLE);
                                    box_discount_benefit.setVisibility(View.GONE);
                                    holder.holder_discounts.addView(inflate_discount);
                                }

                            }
                        }

                        holder.holder_discounts.setVisibility(View.VISIBLE);
                    }else{
                        //desplegamos aviso de que el restaurante no tiene descuentos
                        View inflate_no_discount = inflater.inflate(R.layout.item_no_discount_search_result,holder.holder_discounts, false);
                        // With no discounts, a single no-discount chip fills the container, with
                        // its icon loaded from CORE_CDN.
                        final ImageView iw_no_discount = (ImageView) inflate_no_discount.findViewById(R.id.iw_no_discount);
                        String image_no_discount_url = CORE_CDN + "custom/img/discounts_icons/xxhdpi/no_discount.alt.png";
                        PicassoCache.getPicassoInstance(mActivity).load(image_no_discount_url).into(iw_no_discount);
                        holder.holder_discounts.addView(inflate_no_discount);
                        holder.holder_discounts.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                holder.tw_reservas_hoy.setVisibility(View.GONE);
                holder.holder_discounts.setVisibility(View.GONE);
            }

            // Comments are rebuilt on every bind. A comment whose highlighted review is empty is
            // skipped, and the rest go through Html.fromHtml so markup in the highlights is
            // rendered as styling.
            int comments_size = actual_rest.getComments().length;
            holder.comment_holder.removeAllViews();
            if (comments_size > 0) {
                for (int i = 0; i < comments_size; i++) {

                    SearchCommentRestaurant comment = actual_rest.getComments()[i];
                    View holder_comments = inflater.inflate(R.layout.item_search_result_comment, holder.comment_holder, false);
                    TextView tw_search_result_comment = (TextView) holder_comments.findViewById(R.id.tw_search_result_comment);
                    if (!comment.getReview_with_highlights().isEmpty()) {
                        tw_search_result_comment.setText(Html.fromHtml(comment.getReview_with_highlights()));
                        holder.comment_holder.addView(holder_comments);
                    }
                }
            }
            // The listener captures this restaurant and opens RestaurantActivity with its id under
            // "id_restaurant". Each bind replaces the previous listener.
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilsDegusta.isFirstClick()){
                        Intent i = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        i.putExtra("id_restaurant", actual_rest.getId());
                        startActivity(i);
                    }

                }
            });
            // Placeholders are set first so a reused card does not keep the previous photos.
            // Remote images load only when at least four previews exist, and an empty URL keeps
            // its placeholder.
            holder.riv_search_foto_1.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_2.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_3.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_4.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            if(actual_rest.getPictures_preview() != null && actual_rest.getPictures_preview().length >= 4){
                if(!actual_rest.getPictures_preview()[0].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity)
                            .load(actual_rest.getPictures_preview()[0])
                            .placeholder(R.drawable.placeholder_search_photos)
                            .into(holder.riv_search_foto_1);
                }
                if(!actual_rest.getPictures_preview()[1].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity)
                            .load(actual_rest.getPictures_preview()[1])
                            .placeholder(R.drawable.placeholder_search_photos)
                            .into(holder.riv_search_foto_2);
                }
                if(!actual_rest.getPictures_preview()[2].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity)
                            .load(actual_rest.getPictures_preview()[2])
                            .placeholder(R.drawable.placeholder_search_photos)
                            .into(holder.riv_search_foto_3);
                }
                if(!actual_rest.getPictures_preview()[3].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity)
                            .load(actual_rest.getPictures_preview()[3])
                            .placeholder(R.drawable.placeholder_search_photos)
                            .into(holder.riv_search_foto_4);
                }
            }
            // The promo line appears only when simple_promo is non-empty.
            if(actual_rest.getSimple_promo() != null && !actual_rest.getSimple_promo().isEmpty()){
                holder.tw_simple_promo.setText(actual_rest.getSimple_promo());
                holder.tw_simple_promo.setVisibility(View.VISIBLE);
            }else{
                holder.tw_simple_promo.setVisibility(View.GONE);
            }
        }

        /**
         * Holder for the spacer header; it keeps only the inflated view.
         */
        public class HeadViewHolder extends RecyclerView.ViewHolder {
            public View space_header;

            public HeadViewHolder(View view) {
                super(view);
                space_header = view;

            }
        }

        /**
         * Holder for the footer. footer_loading is the whole inflated loading layout, which
         * onBindFooterView hides.
         */
        public class FootViewHolder extends RecyclerView.ViewHolder {
            public View footer_loading;

            public FootViewHolder(View view) {
                super(view);
                footer_loading = view;

            }
        }

        /**
         * Looks up the card's child views once per inflated item, so binding does not search the
         * view tree again.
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
            LinearLayout holder_discounts;
            ImageView riv_search_foto_1;
            ImageView riv_search_foto_2;
            ImageView riv_search_foto_3;
            ImageView riv_search_foto_4;
            TextView tw_simple_promo;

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
                tw_reservas_hoy = (TextView)view.findViewById(R.id.tw_reservas_hoy);
                ll_item_search_score = (LinearLayout)view.findViewById(R.id.ll_item_search_score);
                riv_search_foto_1 = (ImageView) view.findViewById(R.id.riv_search_foto_1);
                riv_search_foto_2 = (ImageView) view.findViewById(R.id.riv_search_foto_2);
                riv_search_foto_3 = (ImageView) view.findViewById(R.id.riv_search_foto_3);
                riv_search_foto_4 = (ImageView) view.findViewById(R.id.riv_search_foto_4);
                tw_simple_promo = (TextView) view.findViewById(R.id.tw_simple_promo);
                holder_discounts = (LinearLayout) view.findViewById(R.id.holder_discounts);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindDrawables(main_view);
    }
}
