/*
 * Shows restaurants near the user's GPS position, or inside the visible map area, as map markers
 * and as rows in a sliding list. onCreateView builds a geographic search model from GPS and wires
 * the buttons. Once the map arrives through onMapReady, createCercaView starts a BusquedaTotal
 * task, which appends results to the shared restaurants list; the adapter and
 * populateMarkersManager both read that list. Each camera stop redraws marker icons on a worker
 * thread. Filter changes from the order sheet, the open-now and discount buttons, the chips or a
 * CercaReceiver broadcast all go through resultFilter, which clears the list and markers and
 * starts a new search. A generation counter bumped by refreshlistData makes a superseded search
 * drop its results.
 */
package com.melbenia.degusta.android.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.adapter.ResultSearchCercanosAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.Circle;
import com.melbenia.degusta.android.customviews.CircleAngleAnimation;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsLocationModel;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.degustaSDK.ParamsTargetCircle;
import com.melbenia.degusta.android.dialogFragment.FiltrosSearchDialog;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.GPSTracker;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.TouchableWrapper;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_RestaurantDiscountBenefit;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultSearch;
import com.melbenia.degusta.android.model.SearchCommentRestaurant;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.maps.android.ui.IconGenerator;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Objects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the map's ready callback. The receiver lives from onResume to onPause, and
 * the views and request model are built in onCreateView. The map is requested in onViewCreated and
 * comes back later through onMapReady, the first point where a search can start.
 */
public class CercaFragment2 extends FragmentDegusta implements OnMapReadyCallback {
    public static String TAG = "cercaFragment2";
    private View main_view;
    private RecyclerView recyclerViewCercanos;
    private LinearLayoutManager layoutManager;
    private HeaderFooterRecyclerViewAdapter adapter;
    /**
     * Set when GPS can report a position, in onCreateView or gps_refresh. createCercaView starts
     * no search while it is false.
     */
    private boolean canSearch=false;
    private CercaReceiver cercaReceiver;
    /**
     * Action handled by CercaReceiver. The extras carry the filter JSON under search_json and the
     * dialog's filter count under selected_filter_count.
     */
    public static String ACTION_SEARCH_RESULT="CercaFragment2.ACTION_SEARCH_RESULT";
    RelativeLayout rl_no_gps;
    SlidingUpPanelLayout upPanelLayout;
    RelativeLayout btn_filters;
    /**
     * Next offset reported by the server for paging. refreshlistData resets it to 0, and it is
     * updated only when a response has at least one result.
     */
    private int next_page_index;
    /**
     * Result count of the last response. The worker writes it, and onPostExecute and
     * refreshlistData zero it again.
     */
    private int last_request_count_rest;
    /*loading view card*/
    CardLoading firstLoading;
    Button btn_order_options;
    Button btn_open_now;
    Button btn_discount;
    TextView btn_buscar_area;
    /**
     * Open-now filter state: a timestamp and its display text, set together by the open-now button
     * or by a dialog result. resultFilter treats a timestamp of 0 or a null text as the filter
     * being off.
     */
    long open_now_timestamp_selected;
    String format_hour_open_now_selected;
    CircleAngleAnimation animation;
    Circle circle;
    SessionCommonPref sessionCommonPref;
    /**
     * Google map
     */
    private GoogleMap mMap;
    DegustaSupportMapFragment mapFragment;
    /**
     * Request model shared by the UI handlers and the background search. populateFiltersFromResult
     * replaces it with a new object, and BusquedaTotal writes its offset from a worker thread just
     * before serializing it.
     */
    private ParamsSearchFilters modelSearchFilter;
    LinearLayout ll_filtros;
    LayoutInflater inflater;
    LayoutInflater inflaterMain;
    int filter_selected_count;
    LinearLayout ll_no_result;
    ImageView iw_filtros_off;
    LinearLayout ll_count_filters;
    TextView tw_count_filtered;
    /**
     * Results of the current search. A marker's tag is an index into this list. Once created the
     * list object is not replaced, so the adapter built on it sees later clears and appends. It is
     * a CopyOnWriteArrayList because the worker appends while the main thread reads.
     */
    List<Restaurant> restaurants;
    HashMap<Integer,Restaurant> restaurantHashMap = new HashMap<>();
    View holder_selected_marker;
    /**
     * Serialized copy of modelSearchFilter that the filters dialog receives. Each filter change
     * re-serializes it, so the dialog opens with the current state.
     */
    String json_string;
    /**
     * Last RecyclerView scroll state, written by the scroll listener set in createCercaView.
     */
    private int scroll_state = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Marker the user tapped, drawn in the active style, or null when nothing is selected.
     * redrawMarkerZoom skips it so the active icon is not overwritten.
     */
    Marker selected_marker = null;
    /**
     * Maps a list index to its marker. Writes, and the copy taken in redrawMarkerZoom, synchronize
     * on this map because redrawing runs on a worker thread.
     */
    HashMap<Integer,Marker> added_markers = new HashMap<>();
    /**
     * Sort key sent with the request: popularity, distance or food.
     */
    String order_selected;
    /**
     * Cuisines and establishment types taken from a dialog result. Null means no filter of that
     * kind, and resultFilter then sends null for it.
     */
    List<String> cocinas_selected;
    List<String> establecimientos_selected;
    /**
     * True from onPreExecute until a current search's onPostExecute. While true, the circle
     * animation restarts each time it ends and the search-area button starts nothing.
     */
    boolean process_search = false;
    /**
     * Bumped by refreshlistData. A search started under an older value is discarded.
     */
    private int search_generation = 0;
    final double multi_marker_abiertos = 1.0;
    /**
     * Number of dot markers allowed per bubble marker in redrawMarkerZoom.
     */
    final int multi_marker_puntos = 2;

    /**
     * Registers a fresh receiver on each resume. RECEIVER_NOT_EXPORTED keeps broadcasts from other
     * apps out.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction(ACTION_SEARCH_RESULT);
        cercaReceiver = new CercaReceiver();
        ContextCompat.registerReceiver(mActivity, cercaReceiver, intentFilters, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters the receiver from onResume. An IllegalArgumentException from a receiver that is
     * already unregistered is caught and ignored.
     */
    @Override
    public void onPause() {
        if (cercaReceiver != null) {
            try {
                mActivity.unregisterReceiver(cercaReceiver);
            } catch (IllegalArgumentException e) {
                //ignore
            }
        }
        super.onPause();
    }

    /**
     * Repeats the unregister done in onPause. Once onPause has run this call throws
     * IllegalArgumentException, which is caught and ignored.
     */
    @Override
    public void onDestroy() {
        if (cercaReceiver != null) {
            try {
                mActivity.unregisterReceiver(cercaReceiver);
            } catch (IllegalArgumentException e) {
                //ignore
            }
        }
        super.onDestroy();
    }

    /**
     * Creates the preferences helper before any view exists. populateSelectedMarker later reads
     * the global config through it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setFragment_id("CercaFragment2");
        setHasOptionsMenu(false);
        sessionCommonPref = new SessionCommonPref(mActivity);
        if(mActivity instanceof HomeActivity2) ((HomeActivity2) mActivity).internet_banner_position(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        main_view = inflater.inflate(R.layout.fragment_cerca2, container, false);
        rl_no_gps = (RelativeLayout) main_view.findViewById(R.id.rl_no_gps);
        upPanelLayout = (SlidingUpPanelLayout) main_view.findViewById(R.id.main_layout);
        firstLoading = (CardLoading) main_view.findViewById(R.id.firstLoading);
        holder_selected_marker = main_view.findViewById(R.id.holder_selected_marker);
        btn_buscar_area = (TextView) main_view.findViewById(R.id.btn_buscar_area);
        btn_order_options = (Button) main_view.findViewById(R.id.btn_order_options);
        btn_open_now = (Button) main_view.findViewById(R.id.btn_open_now);
        btn_discount = (Button) main_view.findViewById(R.id.btn_discount);
        btn_filters = (RelativeLayout) main_view.findViewById(R.id.btn_filters);
        iw_filtros_off = (ImageView) main_view.findViewById(R.id.iw_filtros_off);
        ll_count_filters = (LinearLayout) main_view.findViewById(R.id.ll_count_filters);
        tw_count_filtered = (TextView) main_view.findViewById(R.id.tw_count_filtered);
        ll_filtros = (LinearLayout) main_view.findViewById(R.id.ll_filtros);
        ll_no_result = (LinearLayout) main_view.findViewById(R.id.ll_no_result);
        inflaterMain = mActivity.getLayoutInflater();
        layoutManager = new LinearLayoutManager(mActivity, LinearLayout.VERTICAL, false);
        recyclerViewCercanos = (RecyclerView) main_view.findViewById(R.id.recyclerViewCercanos);
        recyclerViewCercanos.setLayoutManager(layoutManager);
        /*delete filtro cache*/
        ParamsFiltersModel.delete_cache_filter();
        // Default request: geographic search sorted by popularity, at most 100 results, no ads.
        // order_selected and the sort button label are set to match it.
        modelSearchFilter = new ParamsSearchFilters();
        modelSearchFilter.setSearch_type("geographic");
        modelSearchFilter.setSort("popularity");
        modelSearchFilter.setLimit(100);
        modelSearchFilter.setNo_ads(true);
        order_selected = "popularity";
        btn_order_options.setText("Popularidad");
        btn_order_options.setActivated(true);
        // The search circle is a square as wide as the screen. On a 1080 px wide display the view
        // is 1080 × 1080 and the drawn circle 1068 × 1068, which leaves room for the 6 px stroke
        // on each side.
        Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        circle = (Circle) main_view.findViewById(R.id.circle_zona_search);
        circle.getLayoutParams().width = point.x;
        circle.getLayoutParams().height = point.x;
        circle.setStrokeWidth(6);
        circle.update_dimensions(point.x - 12, point.x - 12);
        circle.bringToFront();
        // One full 360 degree sweep lasting one second.
        animation = new CircleAngleAnimation(circle, 360);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.INFINITE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Restarting here keeps the sweep looping until onPostExecute sets process_search back
            // to false.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (process_search) {
                    circle.startAnimation(animation);
                }
            }
        });

        // Must run after recyclerViewCercanos is found, because refreshlistData hides it. It also
        // bumps the search generation.
        refreshlistData();
        /*get gps*/
        GPSTracker gps = new GPSTracker(mActivity);
        /*obtain location object*/
        ParamsLocationModel locationModel = null;
        ParamsTargetCircle paramsTargetCircle = null;
        // When GPS can report a position, the user location and an initial target circle are built
        // from it and searching is allowed. Otherwise the no-GPS panel replaces the sliding panel,
        // and its button opens the system location settings.
        if (gps.canGetLocation()) {
            String latitude = gps.getLatitude() + "";
            String longitude = gps.getLongitude() + "";
            if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
                locationModel = new ParamsLocationModel(latitude, longitude);
                paramsTargetCircle = new ParamsTargetCircle(latitude, longitude);
                canSearch=true;
            } else {
                locationModel = new ParamsLocationModel(latitude, longitude);
                paramsTargetCircle = new ParamsTargetCircle(latitude, longitude);
                canSearch=true;
            }
            rl_no_gps.setVisibility(View.GONE);
            upPanelLayout.setVisibility(View.VISIBLE);
        } else {
            // can't get location
            gps.setTriggerBroadcast(true);
            Button btn_activar_gps = (Button) main_view.findViewById(R.id.btn_activar_gps);
            btn_activar_gps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mActivity.startActivity(intent);
                }
            });
            rl_no_gps.setVisibility(View.VISIBLE);
            upPanelLayout.setVisibility(View.GONE);
        }
        // Both models are non-null only in the GPS branch above. Without a position the request
        // carries no location or target.
        if (locationModel != null&&paramsTargetCircle!=null) {
            modelSearchFilter.setUser_location(locationModel);
            modelSearchFilter.setTarget_circle(paramsTargetCircle);
        }
        /*build json string to send to filters dialog*/
        Gson gson = new Gson();
        // Stores the filters and sort through the static helpers, then serializes the model for
        // the filters dialog.
        ParamsFiltersModel.save_cache_filter(modelSearchFilter.getFilters());
        ParamsSearchFilters.save_sort(order_selected);
        json_string = gson.toJson(modelSearchFilter);

        // Search this area. The button hides itself, and if no search is running the target circle
        // becomes the camera center plus the visible radius with an m suffix: a 600 m × 800 m view
        // sends 475.0m. The camera reads and clearMarkers need mMap to be set.
        btn_buscar_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_buscar_area.setVisibility(View.GONE);
                if (process_search == false) {
                    LatLng latLngCenter = mMap.getCameraPosition().target;
                    VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
                    double mapRadio = getMapVisibleRadius(visibleRegion);
                    ParamsTargetCircle paramsTargetCircle = new ParamsTargetCircle(latLngCenter.latitude+"",latLngCenter.longitude+"",mapRadio+"m");
                    modelSearchFilter.setTarget_circle(paramsTargetCircle);
                    ParamsLocationModel paramsLocationModel=null;
                    /*get gps*/
                    GPSTracker gps = new GPSTracker(mActivity);
                    // The user location is refreshed from GPS. Without GPS the settings alert
                    // appears and the previous location stays in the model.
                    if (gps.canGetLocation()){
                        String latitude = gps.getLatitude() + "";
                        String longitude = gps.getLongitude() + "";
                        if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
                            paramsLocationModel = new ParamsLocationModel(latitude, longitude);
                        } else {
                            paramsLocationModel = new ParamsLocationModel(latitude, longitude);
                        }
                    }else {
                        // can't get location
                        gps.showSettingsAlert();
                    }
                    if (paramsLocationModel!=null){
                        modelSearchFilter.setUser_location(paramsLocationModel);
                    }
                    // refreshlistData must run before the BusquedaTotal constructor so the new
                    // task captures the bumped generation. clearMarkers removes the old markers
                    // before the new results add theirs.
                    refreshlistData();
                    clearMarkers();
                    // Passing true turns on the circle sweep and blocks map scrolling until the
                    // results arrive.
                    new BusquedaTotal(0, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }
        });
        bindEventsFilters();
        return main_view;
    }


    /**
     * Sends a Busqueda Cercanos analytics event on a new thread. Nothing is sent when the model is
     * null, or when the session city is still not logged in after login_city. The model object is
     * read when the thread runs, not copied at the call.
     */
    public void track_busqueda(ParamsSearchFilters modelSearchFilter) {
		/*obtain values form model*/
        if (modelSearchFilter != null) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    mActivity.login_city();
                    if (mActivity.getSessionCiudad().isLoggedIn()) {
                        // City and country names and ids come from the session. q, sort and search
                        // type are added below only when non-empty.
                        Properties properties = new Properties().putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName()).putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId() + "").putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() + "").putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName()).putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId() + "");
                        if (modelSearchFilter.getQ() != null && !modelSearchFilter.getQ().isEmpty())
                            properties.putValue("q", modelSearchFilter.getQ());
                        if (modelSearchFilter.getSort() != null && !modelSearchFilter.getSort().isEmpty())
                            properties.putValue("orden", modelSearchFilter.getSort());
                        if (modelSearchFilter.getSearch_type() != null && !modelSearchFilter.getSearch_type().isEmpty())
                            properties.putValue("tipo_busqueda", modelSearchFilter.getSearch_type());
                        {
                            Analytics.with(mActivity).track("Busqueda Cercanos", properties);
                        }

                    }
                }
            });
            thread.start();
        }
    }

    /**
     * A positive count shows the number badge and activates the button. Zero or less shows the off
     * icon instead.
     */
    private void tintFilterBtn(int selected_filters_count) {
        if (selected_filters_count > 0) {
            Log.v("ff", "" + selected_filters_count);
            tw_count_filtered.setText(selected_filters_count + "");
            btn_filters.setActivated(true);
            iw_filtros_off.setVisibility(View.GONE);
            ll_count_filters.setVisibility(View.VISIBLE);
        } else {
            btn_filters.setActivated(false);
            iw_filtros_off.setVisibility(View.VISIBLE);
            ll_count_filters.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a filter JSON from the dialog. It replaces modelSearchFilter, fills in a missing
     * target circle and user location, syncs the open-now and discount buttons and rebuilds the
     * chip row. resultFilter then recomputes the count and re-tints the button, replacing the
     * count passed in here.
     */
    private void populateFiltersFromResult(String search_json, int selected_counts) {
        /*objetos usados*/
        Gson gson = new Gson();
        /*1_obtenemos el objeto*/
        modelSearchFilter = gson.fromJson(search_json, ParamsSearchFilters.class);
        // A missing circle is rebuilt from the camera with the visible radius. A circle at 0.0,0.0
        // takes the camera center but keeps its own radius. Both paths read mMap, so the map must
        // be ready.
        if (modelSearchFilter.getTarget_circle()==null){
            LatLng latLngCenter = mMap.getCameraPosition().target;
            VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
            double mapRadio = getMapVisibleRadius(visibleRegion);
            ParamsTargetCircle paramsTargetCircle = new ParamsTargetCircle(latLngCenter.latitude+"",latLngCenter.longitude+"",mapRadio+"m");
            modelSearchFilter.setTarget_circle(paramsTargetCircle);
        }else if (modelSearchFilter.getTarget_circle()!=null){
            if (modelSearchFilter.getTarget_circle().getLat().equals("0.0")&&modelSearchFilter.getTarget_circle().getLon().equals("0.0")){
                LatLng latLngCenter = mMap.getCameraPosition().target;
                ParamsTargetCircle paramsTargetCircle = new ParamsTargetCircle(latLngCenter.latitude+"",latLngCenter.longitude+"",modelSearchFilter.getTarget_circle().getRadius());
                modelSearchFilter.setTarget_circle(paramsTargetCircle);
            }
        }
        // GPS fills the user location only when the JSON has none. If GPS is unavailable the
        // settings alert appears and the location stays null.
        if (modelSearchFilter.getUser_location()==null) {
            GPSTracker gps = new GPSTracker(mActivity);
            ParamsLocationModel paramsLocationModel = null;
            if (gps.canGetLocation()) {
                String latitude = gps.getLatitude() + "";
                String longitude = gps.getLongitude() + "";
                if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
                    paramsLocationModel = new ParamsLocationModel(latitude, longitude);
                } else {
                    paramsLocationModel = new ParamsLocationModel(latitude, longitude);
                }
            } else {
                // can't get location
                gps.showSettingsAlert();
            }
            if (paramsLocationModel != null) {
                modelSearchFilter.setUser_location(paramsLocationModel);
            }
        }
        Log.v("search",gson.toJson(modelSearchFilter));

        // The buttons and chips below depend on the filters object. resultFilter still runs at the
        // end when that object is null.
        if (modelSearchFilter.getFilters() != null) {
            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getFilters();
            tintFilterBtn(selected_counts);
            /*search now activated*/
            if (paramsFiltersModel.getOpen() != null && !paramsFiltersModel.getOpen().isEmpty()) {
                btn_open_now.setActivated(true);
                format_hour_open_now_selected = paramsFiltersModel.getFormat_hour();
                // The open value is a timestamp stored as a string. Long.parseLong throws
                // NumberFormatException on a value that is not numeric.
                open_now_timestamp_selected = Long.parseLong(paramsFiltersModel.getOpen());
                btn_open_now.setText("Abierto " + format_hour_open_now_selected);
            } else {
                btn_open_now.setActivated(false);
                btn_open_now.setText("Abierto Ahora");
                format_hour_open_now_selected = null;
                open_now_timestamp_selected = 0;
            }
            // The chip row is rebuilt from scratch, so no chip from an earlier result stays.
            ll_filtros.removeAllViews();

            // Each amenity chip below works the same way. A tap clears its flag on the current
            // modelSearchFilter, refreshes json_string for the dialog, removes the chip and runs a
            // new search through resultFilter.
            if (paramsFiltersModel.isBreakfast()) {
                inflate_switch_filter("Desayuno", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modelSearchFilter != null) {
                            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                            paramsFiltersModel.setBreakfast(false);
                            modelSearchFilter.setFilters(paramsFiltersModel);
                            json_string = gson.toJson(modelSearchFilter);
                            ll_filtros.removeView(v);
                            resultFilter();
                        }
                    }
                });
            }
            /*delivery*/
            if (paramsFiltersModel.isDelivery()) {
                inflate_switch_filter("Envio a domicilio", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modelSearchFilter != null) {
                            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                            paramsFiltersModel.setDelivery(false);
                            modelSearchFilter.setFilters(paramsFiltersModel);
                            json_string = gson.toJson(modelSearchFilter);
                            ll_filtros.removeView(v);
                            resultFilter();
                        }
                    }
                });
            }
            /*wheelchair*/
            if (paramsFiltersModel.isWheelchair()) {
                inflate_switch_filter("Acceso a discapacitados", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modelSearchFilter != null) {
                            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                            paramsFiltersModel.setWheelchair(false);
                            modelSearchFilter.setFilters(paramsFiltersModel);
                            json_string = gson.toJson(modelSearchFilter);
                            ll_filtros.removeView(v);
                            resultFilter();
                        }
                    }
                });
            }
            /*kosher*/
            if (paramsFiltersModel.isKosher()) {
                inflate_switch_filter("Kosher", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modelSearchFilter != null) {
                            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                            paramsFiltersModel.setKosher(false);
                            modelSearchFilter.setFilters(paramsFiltersModel);
                            json_string = gson.toJson(modelSearchFilter);
                            ll_filtros.removeView(v);
                            resultFilter();
                        }
                    }
                });
            }
			/*wifi*/
            if (paramsFiltersModel.isWifi()) {
                inflate_switch_filter("Wi-Fi", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modelSearchFilter != null) {
                            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                            paramsFiltersModel.setWifi(false);
                            modelSearchFilter.setFilters(paramsFiltersModel);
                            json_string = gson.toJson(modelSearchFilter);
                            ll_filtros.removeView(v);
                            resultFilter();
                        }
                    }
                });
            }
			/*dogfriendly*/
            if (paramsFiltersModel.isDogfriendly()) {
                inflate_switch_filter("Dog Friendly", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modelSearchFilter != null) {
                            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                            paramsFiltersModel.setDogfriendly(false);
                            modelSearchFilter.setFilters(paramsFiltersModel);
                            json_string = gson.toJson(modelSearchFilter);
                            ll_filtros.removeView(v);
                            resultFilter();
                        }
                    }
                });
            }
			/*executive*/
            if (paramsFiltersModel.isExecutive()) {
                inflate_switch_filter("Menu Ejecutivo", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modelSearchFilter != null) {
                            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                            paramsFiltersModel.setExecutive(false);
                            modelSearchFilter.setFilters(paramsFiltersModel);
                            json_string = gson.toJson(modelSearchFilter);
                            ll_filtros.removeView(v);
                            resultFilter();
                        }
                    }
                });
            }
			/*valet*/
            if (paramsFiltersModel.isValet()) {
                inflate_switch_filter("Valet Parking", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modelSearchFilter != null) {
                            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                            paramsFiltersModel.setValet(false);
                            modelSearchFilter.setFilters(paramsFiltersModel);
                            json_string = gson.toJson(modelSearchFilter);
                            ll_filtros.removeView(v);
                            resultFilter();
                        }
                    }
                });
            }
			/*parking*/
            if (paramsFiltersModel.isParking()) {
                inflate_switch_filter("Tiene Estacionamientos", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modelSearchFilter != null) {
                            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                            paramsFiltersModel.setParking(false);
                            modelSearchFilter.setFilters(paramsFiltersModel);
                            json_string = gson.toJson(modelSearchFilter);
                            ll_filtros.removeView(v);
                            resultFilter();
                        }
                    }
                });
            }
			/*vales*/
            if (paramsFiltersModel.isVale()) {
                inflate_switch_filter("Vale Panam\u00E1", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modelSearchFilter != null) {
                            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                            paramsFiltersModel.setVale(false);
                            modelSearchFilter.setFilters(paramsFiltersModel);
                            json_string = gson.toJson(modelSearchFilter);
                            ll_filtros.removeView(v);
                            resultFilter();
                        }
                    }
                });
            }
            // The discount button mirrors the reservation_discount flag of the incoming filters.
            if (paramsFiltersModel.isReservation_discount()) {
                btn_discount.setActivated(true);
            } else {
                btn_discount.setActivated(false);
            }
            // Cuisine chips fill cocinas_selected, and a tap removes that entry. resultFilter
            // turns the list back into the cuisine array. A null or empty array leaves
            // cocinas_selected null.
            String[] cuisine = paramsFiltersModel.getCuisine();
            cocinas_selected = null;
            if (cuisine != null && cuisine.length > 0) {
                cocinas_selected = new ArrayList<>();
                for (final String cocina : cuisine) {
                    cocinas_selected.add(cocina);
                    Button btn_filter_search = (Button) inflaterMain.inflate(R.layout.btn_filter_search2, ll_filtros, false);
                    btn_filter_search.setText(cocina);
                    btn_filter_search.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by value. With duplicate names only the first matching entry
                            // goes.
                            cocinas_selected.remove(cocina);
                            ll_filtros.removeView(btn_filter_search);
                            resultFilter();
                        }
                    });
                    ll_filtros.addView(btn_filter_search);
                }
            }
            // Type chips work like the cuisine ones. The label is capitalized word by word, so
            // food truck shows as Food Truck, while the raw value stays in the list for the
            // request.
            String[] type = paramsFiltersModel.getType();
            establecimientos_selected = null;
            if (type != null && type.length > 0) {
                establecimientos_selected = new ArrayList<>();
                for (final String establecimiento : type) {
                    establecimientos_selected.add(establecimiento);
                    Button btn_filter_search = (Button) inflaterMain.inflate(R.layout.btn_filter_search2, ll_filtros, false);
                    btn_filter_search.setText(WordUtils.capitalize(establecimiento));
                    btn_filter_search.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            establecimientos_selected.remove(establecimiento);
                            ll_filtros.removeView(btn_filter_search);
                            resultFilter();
                        }
                    });
                    ll_filtros.addView(btn_filter_search);
                }
            }
        }
        resultFilter();

    }


    /**
     * Inflates a chip with ll_filtros as layout parent but unattached, sets its label and tap
     * action, then appends it at the end of the row.
     */
    void inflate_switch_filter(String title, View.OnClickListener onClickListener) {
        Button btn_filter_search = (Button) inflaterMain.inflate(R.layout.btn_filter_search2, ll_filtros, false);
        btn_filter_search.setText(title);
        btn_filter_search.setOnClickListener(onClickListener);
        ll_filtros.addView(btn_filter_search);
    }

	
	/*create all info*/

    public void bindEventsFilters() {
        // The order, open-now and discount handlers each end in resultFilter, which starts a new
        // search. The filters button instead hands the current JSON to the dialog.
        btn_order_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bottom sheet with three sort options. The radio matching order_selected starts
                // checked.
                final BottomSheetDialog dialog = new BottomSheetDialog(mActivity, R.style.Theme_Design_BottomSheetDialog);
                final View bs_view = LayoutInflater.from(mActivity).inflate(R.layout.bottom_sheet_order_search2, upPanelLayout, false);
                final RadioButton radioDistance = (RadioButton) bs_view.findViewById(R.id.radioDistance);
                RadioButton radioPopular = (RadioButton) bs_view.findViewById(R.id.radioPopular);
                RadioButton radioFood = (RadioButton) bs_view.findViewById(R.id.radioFood);
                if (order_selected != null && order_selected.equalsIgnoreCase("food")) {
                    radioFood.setChecked(true);
                }
                if (order_selected != null && order_selected.equalsIgnoreCase("distance")) {
                    radioDistance.setChecked(true);
                }
                if (order_selected != null && order_selected.equalsIgnoreCase("popularity")) {
                    radioPopular.setChecked(true);
                }
                // Shared by the three radios. Distance needs a GPS reading. With one, it sets
                // distance sort and the user location. If both coordinates read 0.0, it falls back
                // to popularity and shows an error message. If GPS is unavailable, it falls back
                // to popularity, shows the settings alert and leaves the location unchanged. Every
                // branch then dismisses the sheet and reruns the search.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ParamsLocationModel locationModel = null;
                        switch (v.getId()) {
                            case R.id.radioDistance:
                                /*get gps*/
                                GPSTracker gps = new GPSTracker(mActivity);
                                if (gps.canGetLocation()) {
                                    String latitude = gps.getLatitude() + "";
                                    String longitude = gps.getLongitude() + "";
                                    if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
                                        locationModel = new ParamsLocationModel(latitude, longitude);
                                        order_selected = "distance";
                                        btn_order_options.setText("Distancia");
                                        btn_order_options.setActivated(true);
                                    } else {
                                        locationModel = new ParamsLocationModel(latitude, longitude);
                                        order_selected = "popularity";
                                        btn_order_options.setText("Popularidad");
                                        btn_order_options.setActivated(false);
                                        // In both fallbacks the button ends up not activated but
                                        // selected, unlike an explicit popularity choice, which
                                        // activates it.
                                        btn_order_options.setSelected(true);
                                        /*show error alert*/
                                        UtilsDegusta.show_accept_msg(getActivity(), "Hubo un error al obtener tu posición actual por favor inténtalo mas tarde.");
                                    }
                                } else {
                                    // can't get location
                                    order_selected = "popularity";
                                    btn_order_options.setText("Popularidad");
                                    btn_order_options.setActivated(false);
                                    btn_order_options.setSelected(true);
                                    gps.showSettingsAlert();
                                    break;
                                }
                                if (locationModel != null) {
                                    modelSearchFilter.setUser_location(locationModel);
                                }
                                break;
                            case R.id.radioFood:
                                /*build order selected*/
                                order_selected = "food";
                                btn_order_options.setText("Mejor comida");
                                btn_order_options.setActivated(true);
                                break;
                            case R.id.radioPopular:
                                order_selected = "popularity";
                                btn_order_options.setText("Popularidad");
                                btn_order_options.setActivated(true);
                                break;
                        }
                        dialog.dismiss();
                        resultFilter();
                    }
                };
                radioDistance.setOnClickListener(listener);
                radioPopular.setOnClickListener(listener);
                radioFood.setOnClickListener(listener);
                dialog.setContentView(bs_view);
                dialog.show();
            }
        });

        btn_open_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // login_city runs first because the activating branch reads the session city's
                // timezone and locale. Toggling off clears the timestamp and label. Toggling on
                // takes the current time in the city's timezone, formats it for the label and
                // stores it as a timestamp.
                mActivity.login_city();
                /*set time status*/
                if (btn_open_now.isActivated()) {
                    btn_open_now.setActivated(false);
                    btn_open_now.setText("Abierto Ahora");
                    format_hour_open_now_selected = null;
                    open_now_timestamp_selected = 0;
                } else {
                    btn_open_now.setActivated(true);
                    Calendar calendar = UtilsDegusta.get_local_calendar(mActivity.getSessionCiudad().getCiudadInstance().getTimezone());
                    SimpleDateFormat local_date_format = UtilsDegusta.get_local_date_format(mActivity.getSessionCiudad().getCiudadInstance().getTimezone(), mActivity.getSessionCiudad().getCiudadInstance().getLocale());
                    format_hour_open_now_selected = local_date_format.format(calendar.getTime());
                    open_now_timestamp_selected = UtilsDegusta.date_to_timestamp(calendar.getTime());
                    btn_open_now.setText("Abierto " + format_hour_open_now_selected);
                }
                resultFilter();
            }
        });
        // Flips the reservation_discount flag in step with the button's activated state, keeps
        // json_string current and reruns the search.
        btn_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                if (btn_discount.isActivated()) {
                    btn_discount.setActivated(false);

                    if (modelSearchFilter != null) {
                        ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                        paramsFiltersModel.setReservation_discount(false);
                        modelSearchFilter.setFilters(paramsFiltersModel);
                        json_string = gson.toJson(modelSearchFilter);
                    }
                } else {
                    btn_discount.setActivated(true);
                    if (modelSearchFilter != null) {
                        ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
                        paramsFiltersModel.setReservation_discount(true);
                        modelSearchFilter.setFilters(paramsFiltersModel);
                        json_string = gson.toJson(modelSearchFilter);
                    }
                }
                resultFilter();
            }
        });

        // Opens the filters dialog with the current request JSON. commitAllowingStateLoss lets the
        // add go through even after the activity has saved its state.
        btn_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundlePass = new Bundle();
                bundlePass.putString("search_json", json_string);
                bundlePass.putString("search_type", "geographic");
                bundlePass.putString("search_title", "");
                bundlePass.putBoolean("is_cercanos",true);
                FiltrosSearchDialog filtrosSearchDialog = new FiltrosSearchDialog();
                filtrosSearchDialog.setArguments(bundlePass);
                mActivity.getSupportFragmentManager().
                        beginTransaction().add(filtrosSearchDialog, FiltrosSearchDialog.TAG).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Rebuilds the request from the screen's state and starts a fresh search. Defaults are reset
     * first (geographic, 100 results, no ads, offset 0), then sort, open-now, cuisine and type are
     * applied. The count adds one for a cuisine list, one for a type list, one for a price range
     * and the model's own active flags. Cuisines chosen, no types, a price range and two flags
     * give 1 + 0 + 1 + 2 = 4.
     */
    public void resultFilter() {
        int selected_filters_count = 0;
        /*objetos usados*/
        Gson gson = new Gson();
        modelSearchFilter.setSearch_type("geographic");
        modelSearchFilter.setSort("popularity");
        modelSearchFilter.setLimit(100);
        modelSearchFilter.setNo_ads(true);
        modelSearchFilter.setOffset(0);
        /*update order*/
        if (order_selected != null && !order_selected.isEmpty()) {
            // An empty or null order sorts by popularity and deletes the stored sort.
            ParamsSearchFilters.save_sort(order_selected);
            modelSearchFilter.setSort(order_selected);
        } else {
            modelSearchFilter.setSort("popularity");
            ParamsSearchFilters.delete_sort();
        }
        /*open now*/
        if (open_now_timestamp_selected > 0 && format_hour_open_now_selected != null) {
            // Open-now is sent only when the timestamp is positive and the label exists. Otherwise
            // open and its format are cleared.
            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
            paramsFiltersModel.setOpen(open_now_timestamp_selected + "");
            paramsFiltersModel.setFormat_hour(format_hour_open_now_selected);
            modelSearchFilter.setFilters(paramsFiltersModel);
        } else {
            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
            paramsFiltersModel.setOpen(null);
            paramsFiltersModel.setFormat_hour(null);
            modelSearchFilter.setFilters(paramsFiltersModel);
        }
        // A non-null list is sent as an array; null clears that filter in the request.
        if (cocinas_selected != null) {
            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
            paramsFiltersModel.setCuisine(cocinas_selected.toArray(new String[cocinas_selected.size()]));
            modelSearchFilter.setFilters(paramsFiltersModel);
            selected_filters_count++;
        } else {
            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
            paramsFiltersModel.setCuisine(null);
            modelSearchFilter.setFilters(paramsFiltersModel);
        }
        if (establecimientos_selected != null) {
            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
            paramsFiltersModel.setType(establecimientos_selected.toArray(new String[establecimientos_selected.size()]));
            modelSearchFilter.setFilters(paramsFiltersModel);
            selected_filters_count++;
        } else {
            ParamsFiltersModel paramsFiltersModel = modelSearchFilter.getParamsFiltersModel();
            paramsFiltersModel.setType(null);
            modelSearchFilter.setFilters(paramsFiltersModel);
        }
        if (modelSearchFilter.getPrice_range() != null) {
            selected_filters_count++;
        }
        selected_filters_count += modelSearchFilter.getFilters().actives_filters_count();
        tintFilterBtn(selected_filters_count);
        // The filter cache and json_string are refreshed before the search, so the dialog reopens
        // with exactly what was sent.
        ParamsFiltersModel.save_cache_filter(modelSearchFilter.getFilters());
        /*info to json*/
        json_string = gson.toJson(modelSearchFilter);
        // Order matters here. refreshlistData bumps the generation before the BusquedaTotal
        // constructor captures it, and clearMarkers needs mMap to be set.
        refreshlistData();
        clearMarkers();
        firstLoading.setVisibility(View.VISIBLE);
        // No circle sweep here. The loading card shown just above is hidden again in
        // onPostExecute.
        new BusquedaTotal(0, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Resets paging, then under the fragment's lock bumps the generation and empties the list in
     * place. The append in doInBackground holds the same lock, so a running search either finishes
     * its append before the clear or sees the new generation and adds nothing. The list object is
     * kept, so the adapter built on it stays attached.
     */
    public void refreshlistData() {
        next_page_index = 0;
        last_request_count_rest = 0;
        // restaurants is null until the first search creates it.
        synchronized (this) {
            search_generation++;
            if (restaurants!=null){
                restaurants.clear();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The list stays hidden until onPostExecute shows it again.
        recyclerViewCercanos.setVisibility(View.GONE);
    }

    /**
     * Sets the inflater used for marker icons, discount chips and comment rows, adds the panel
     * listener, then requests the map.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = getLayoutInflater();
        /*adding panel listener*/
        upPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Expanding or dragging the list panel hides the selected restaurant card. The
                // next marker tap shows it again.
                if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED) || newState.equals(SlidingUpPanelLayout.PanelState.DRAGGING)) {
                    holder_selected_marker.setVisibility(View.GONE);
                }
            }
        });
        setUpMapIfNeeded();
    }

    /**
     * A new map fragment is created only while mMap is null, and getMapAsync later calls
     * onMapReady with the map. gps_refresh sets mMap to null to force a new fragment. If Play
     * services report anything but SUCCESS, the error text is shown instead of a map.
     */
    private void setUpMapIfNeeded() {
        // Only create the map when Google Play services are available
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (ConnectionResult.SUCCESS == errorCode) {
            if (mMap == null) {
                mapFragment = DegustaSupportMapFragment.newInstance(false);
                getChildFragmentManager().beginTransaction().replace(R.id.mapa_holder, mapFragment).commitAllowingStateLoss();
                mapFragment.getMapAsync(this);
            }
        } else {
            TextView tw_error_map = (TextView) main_view.findViewById(R.id.tw_error_map);
            if (tw_error_map != null) {
                tw_error_map.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called when the map is ready: configures it and starts the nearby search.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();
        createCercaView();
    }

    /* ----------------------- Core ------------------- */
    private void setUpMap() {
        // No compass and zoom 5 or closer. The location layer turns on only with coarse location
        // granted on Android 6 and later; older versions enable it directly. The camera starts at
        // the GPS position at zoom 17 when GPS can report one.
        if (mMap != null) {
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.setMinZoomPreference(5f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                mMap.setMyLocationEnabled(true);
            }
            /*get gps*/
            GPSTracker gps = new GPSTracker(mActivity);
            /*obtain location object*/
            if (gps.canGetLocation()) {
                Double latdouble = gps.getLatitude();
                Double londouble = gps.getLongitude();
                LatLng position = new LatLng(latdouble, londouble);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 17);
                mMap.moveCamera(cameraUpdate);
            }
            // Any touch on the map shows the search-this-area button and raises it above its
            // siblings.
            mapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
                @Override
                public void onTouch() {
                    if (btn_buscar_area != null) {
                        btn_buscar_area.setVisibility(View.VISIBLE);
                        btn_buscar_area.bringToFront();
                    }

                }

                @Override
                public void onRelease() {
                }
            });
            /*my location button*/
            View parent = (View) main_view.findViewById(R.id.mapa_holder).findViewById(Integer.parseInt("1")).getParent();
            // The button's layout rules are changed in place: the top anchor is dropped and the
            // bottom anchor is set. Its margins become 180 px on the right and 60 px at the
            // bottom.
            View locationButton = parent.findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.setMargins(0, 0, 180, 60);
        }
    }

    /**
     * Returns a fragment with no arguments; all setup happens in the lifecycle methods.
     */
    public static CercaFragment2 newInstance() {
        CercaFragment2 cercaFragment = new CercaFragment2();
        return cercaFragment;

    }

    private ArrayList<Integer> reorderVisibleMarkers(ArrayList<Integer> internal_markers) {
        ArrayList<Integer> external_markers = new ArrayList<>();
        /*create the comparator*/
        class CustomComparator implements Comparator<Restaurant> {
            @Override
            public int compare(Restaurant o1, Restaurant o2) {
                if (o1.getScore().getPopularity() == o2.getScore().getPopularity()) {
                    return 0;
                } else if (o1.getScore().getPopularity() > o2.getScore().getPopularity()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        }
        Collections.sort(restaurants, new CustomComparator());
        return external_markers;
    }

    /**
     * Runs on a worker thread after the camera stops and picks an icon for each marker. Up to
     * abiertos_cantidad markers inside the visible radius get a bubble with the food score, twice
     * that many more get a dot, and the rest get an invisible icon. Icons are built here and
     * applied on the main thread through handler.
     */
    private void redrawMarkerZoom(final CameraPosition cameraPosition, ArrayList<String> markers_zoom, Handler handler, int id_rest_selected) {
        float zoom_change = cameraPosition.zoom;
        if (added_markers != null && added_markers.size() > 0) {
            /*number of bubble markers grows with the zoom level*/
            int abiertos_cantidad = (int) Math.round(0.0000007518075 * Math.pow(zoom_change, 5.916459) + 1);
            final HashMap<Integer, Marker> markers_snapshot;
            // The copy is taken under the map's lock, so main-thread changes during the loop do
            // not disturb the iteration. Markers are visited in the copy's key order, which
            // decides who gets the bubbles.
            synchronized (added_markers) {
                markers_snapshot = new HashMap<>(added_markers);
            }
            final Iterator<Integer> iterator = markers_snapshot.keySet().iterator();
            int puntos_mostrar = abiertos_cantidad * multi_marker_puntos;
            while (iterator.hasNext()) {
                Bitmap bitmap_icon = null;
                Integer i = iterator.next();
                // The selected marker keeps its active icon from tintMarker. With no selection the
                // id is 0, and the null check keeps marker 0 from being skipped.
                if (id_rest_selected == i && selected_marker != null)
                    continue;
                // The bubble takes the first establishment type for its icon (restaurante when
                // there is none) and shows the food score, or -- when the score is 0 or below.
                if (markers_zoom.contains(i.toString()) && abiertos_cantidad > 0) {
                    try {
                        // The marker key is the index into restaurants set in
                        // populateMarkersManager.
                        Restaurant restaurant = restaurants.get(i);
                        /*obtain */
                        String establecimiento_tipo = null;
                        if (restaurant.getType().length > 0) {
                            establecimiento_tipo = restaurant.getType()[0];
                        } else {
                            establecimiento_tipo = "restaurante";
                        }
                        /*create custom marker icon*/
                        final View view = inflater.inflate(R.layout.marker_bubble_box, null);
                        final TextView tw_prom = (TextView) view.findViewById(R.id.tw_prom);
                        final ImageView iw_local_type = (ImageView) view.findViewById(R.id.iw_local_type);
                        iw_local_type.setImageDrawable(ContextCompat.getDrawable(mActivity, getMarkerIcon(establecimiento_tipo, false)));
                        if (restaurant.getScore().getFood() > 0.0)
                            tw_prom.setText(restaurant.getScore().getFood() + "");
                        else tw_prom.setText("--");
                        IconGenerator iconGenerator = new IconGenerator(mActivity);
                        iconGenerator.setBackground(null);
                        iconGenerator.setContentView(view);
                        bitmap_icon = iconGenerator.makeIcon();
                        abiertos_cantidad--;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (markers_zoom.contains(i.toString()) && puntos_mostrar > 0) {
                    // Once the bubbles run out, in-radius markers get dots until puntos_mostrar
                    // reaches 0.
                    final View view = inflater.inflate(R.layout.marker_circle_box, null);
                    IconGenerator iconGenerator = new IconGenerator(mActivity);
                    iconGenerator.setBackground(null);
                    iconGenerator.setContentView(view);
                    bitmap_icon = iconGenerator.makeIcon();
                    puntos_mostrar--;
                } else {
                    // Markers outside the radius, and in-radius ones past both quotas, get an
                    // invisible icon. The marker stays on the map but shows nothing.
                    final View view = inflater.inflate(R.layout.marker_invisible_box, null);
                    IconGenerator iconGenerator = new IconGenerator(mActivity);
                    iconGenerator.setBackground(null);
                    iconGenerator.setContentView(view);
                    bitmap_icon = iconGenerator.makeIcon();
                }

                // Markers may only be changed on the main thread. The icon is applied only if
                // added_markers still holds the same marker under this index. If clearMarkers or a
                // newer search ran in between, the check fails and the icon is dropped.
                if (bitmap_icon != null) {
                    Bitmap finalBitmap_icon = bitmap_icon;
                    /*Draw result in the main thread*/
                    handler.post(() -> {
                        Marker marker = added_markers.get(i);
                        if (marker != null && marker == markers_snapshot.get(i))
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(finalBitmap_icon));
                    });
                }

            }
        }
    }

    /**
     * Redraws one marker as a bubble in the active style (active pin, active triangle and border,
     * white score text) or the normal one (black text), finding the restaurant through the tag
     * index. It runs on the main thread from the click handlers.
     */
    private void tintMarker(Marker marker, boolean selected) {
        if (marker != null) {
            // The tag holds the list index set when the marker was added.
            Restaurant restaurant = restaurants.get(Integer.parseInt(marker.getTag().toString()));
            if (restaurant != null) {
                IconGenerator iconGenerator = new IconGenerator(mActivity);
                /*obtain */
                String establecimiento_tipo = null;
                if (restaurant.getType().length > 0) {
                    establecimiento_tipo = restaurant.getType()[0];
                } else {
                    establecimiento_tipo = "restaurante";
                }
                /*create custom marker icon*/
                final View view = inflater.inflate(R.layout.marker_bubble_box, null);
                final TextView tw_prom = (TextView) view.findViewById(R.id.tw_prom);
                final ImageView iw_local_type = (ImageView) view.findViewById(R.id.iw_local_type);
                final View burbuja = view.findViewById(R.id.burbuja);
                final ImageView iw_triangle = (ImageView) view.findViewById(R.id.iw_triangle);
                final View line_fix = view.findViewById(R.id.line_fix);
                if (restaurant.getScore().getFood() > 0.0)
                    tw_prom.setText(restaurant.getScore().getFood() + "");
                else tw_prom.setText("--");
                if (selected) {
                    iw_local_type.setImageDrawable(ContextCompat.getDrawable(mActivity, getMarkerIcon(establecimiento_tipo, true)));
                    iw_triangle.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.triangle_right_market_active));
                    burbuja.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.border_bubble_marker_active));
                    tw_prom.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    line_fix.setBackgroundColor(Color.parseColor("#E43C2F"));
                } else {
                    iw_local_type.setImageDrawable(ContextCompat.getDrawable(mActivity, getMarkerIcon(establecimiento_tipo, false)));
                    iw_triangle.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.triangle_right_market));
                    burbuja.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.border_bubble_marker));
                    tw_prom.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
                    line_fix.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                iconGenerator.setBackground(null);
                iconGenerator.setContentView(view);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
            }
        }
    }

    /**
     * Returns 95% of half the diagonal of the visible area, in meters. Width is measured across at
     * the average latitude of each side edge, and height along the middle longitude from far to
     * near. A 600 m × 800 m view gives a 1000 m diagonal, a 500 m radius and 475 m.
     */
    private double getMapVisibleRadius(final VisibleRegion visibleRegion) {
        final float[] distanceWidth = new float[1];
        final float[] distanceHeight = new float[1];
        LatLng farRight = visibleRegion.farRight;
        LatLng farLeft = visibleRegion.farLeft;
        LatLng nearRight = visibleRegion.nearRight;
        LatLng nearLeft = visibleRegion.nearLeft;

        Location.distanceBetween(
                (farLeft.latitude + nearLeft.latitude) / 2,
                farLeft.longitude,
                (farRight.latitude + nearRight.latitude) / 2,
                farRight.longitude,
                distanceWidth
        );

        Location.distanceBetween(
                farRight.latitude,
                (farRight.longitude + farLeft.longitude) / 2,
                nearRight.latitude,
                (nearRight.longitude + nearLeft.longitude) / 2,
                distanceHeight
        );

        double distanceDiagonal = Math.sqrt(Math.pow(distanceWidth[0], 2) + Math.pow(distanceHeight[0], 2));
        double radius = distanceDiagonal / 2;

        return 0.95 * radius;
    }

    /**
     * Collects the tags, as strings, of markers whose straight-line distance from the camera
     * target is at most the visible radius. redrawMarkerZoom matches markers by these strings.
     * Every marker stored in added_markers gets a tag first, which requireNonNull relies on.
     */
    public ArrayList<String> obtainMarkersInRadius(CameraPosition cameraPosition, final VisibleRegion visibleRegion) {
        double mapRadio = getMapVisibleRadius(visibleRegion);
        ArrayList<String> array_ids = new ArrayList<>();
        for (Marker marker : added_markers.values()) {
            if (marker != null) {
                LatLng markerPos = marker.getPosition();
                float[] results = new float[1];
                Location.distanceBetween(markerPos.latitude, markerPos.longitude, cameraPosition.target.latitude, cameraPosition.target.longitude, results);
                if (results[0] <= mapRadio) {
                    array_ids.add(Objects.requireNonNull(marker.getTag()).toString());
                }
            }
        }
        return array_ids;
    }

    /**
     * Fills the card shown over the map for a tapped restaurant: ad label, distance, open tag,
     * name, zone, cuisines, scores, reviews, reservation and discount chips, highlighted comments,
     * four photos and a promo line. Each part is hidden when its data is missing. The card view is
     * reused for every tap, so every field is set or hidden again here.
     */
    private void populateSelectedMarker(Restaurant actual_rest) {
        TextView tw_rest_name = (TextView) holder_selected_marker.findViewById(R.id.tw_rest_name);
        TextView tw_rest_zone = (TextView) holder_selected_marker.findViewById(R.id.tw_rest_zone);
        TextView tw_rest_cuisine = (TextView) holder_selected_marker.findViewById(R.id.tw_rest_cuisine);
        TextView tw_rest_price = (TextView) holder_selected_marker.findViewById(R.id.tw_rest_price);
        TextView tw_prom_food = (TextView) holder_selected_marker.findViewById(R.id.tw_prom_food);
        TextView tw_prom_service = (TextView) holder_selected_marker.findViewById(R.id.tw_prom_service);
        TextView tw_prom_decor = (TextView) holder_selected_marker.findViewById(R.id.tw_prom_decor);
        TextView tw_reviews = (TextView) holder_selected_marker.findViewById(R.id.tw_reviews);
        TextView tw_open_now = (TextView) holder_selected_marker.findViewById(R.id.tw_open_now);
        TextView tw_distance = (TextView) holder_selected_marker.findViewById(R.id.tw_distance);
        TextView tw_ad_title = (TextView) holder_selected_marker.findViewById(R.id.tw_ad_title);
        LinearLayout comments_holder = (LinearLayout) holder_selected_marker.findViewById(R.id.search_result_comments_holder);
        TextView tw_reservas_hoy = (TextView) holder_selected_marker.findViewById(R.id.tw_reservas_hoy);
        LinearLayout ll_item_search_score = (LinearLayout) holder_selected_marker.findViewById(R.id.ll_item_search_score);
        /*fotos*/
        ImageView riv_search_foto_1 = (ImageView) holder_selected_marker.findViewById(R.id.riv_search_foto_1);
        ImageView riv_search_foto_2 = (ImageView) holder_selected_marker.findViewById(R.id.riv_search_foto_2);
        ImageView riv_search_foto_3 = (ImageView) holder_selected_marker.findViewById(R.id.riv_search_foto_3);
        ImageView riv_search_foto_4 = (ImageView) holder_selected_marker.findViewById(R.id.riv_search_foto_4);
        TextView tw_simple_promo = (TextView) holder_selected_marker.findViewById(R.id.tw_simple_promo);
        LinearLayout holder_discounts = (LinearLayout) holder_selected_marker.findViewById(R.id.holder_discounts);
        if (actual_rest.is_ad()) {
            tw_ad_title.setVisibility(View.VISIBLE);
        } else {
            tw_ad_title.setVisibility(View.GONE);
        }
        // Distance appears only when it is positive, using the server's formatted text.
        if (actual_rest.getDistance() > 0.0) {
            tw_distance.setVisibility(View.VISIBLE);
            tw_distance.setText(actual_rest.getFormatted_distance());
        } else {
            tw_distance.setVisibility(View.GONE);
        }
        if (actual_rest.getHours_in_spanish() != null && actual_rest.getHours_in_spanish().getOpen_tag_for_search_results() != null && !actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().isEmpty()) {
            tw_open_now.setText(actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().toUpperCase());
            tw_open_now.setVisibility(View.VISIBLE);
        } else {
            tw_open_now.setVisibility(View.GONE);
        }
        tw_rest_name.setText(actual_rest.getRestaurant_name());
        if (actual_rest.getContact_info().getNeighborhood() != null && !actual_rest.getContact_info().getNeighborhood().isEmpty()) {
            tw_rest_zone.setText(actual_rest.getContact_info().getNeighborhood());
            tw_rest_zone.setVisibility(View.VISIBLE);
        } else {
            tw_rest_zone.setVisibility(View.GONE);
        }
        // Cuisines are joined with a middle dot, so Italiana and Pizza become Italiana · Pizza. An
        // empty array makes the line INVISIBLE, so it keeps its space.
        String cuisines = "";
        for (int i = 0; i < actual_rest.getCuisine().length; i++) {
            cuisines += (i == 0) ? actual_rest.getCuisine()[i] : " \u00b7 " + actual_rest.getCuisine()[i];
        }
        if (!cuisines.isEmpty()) {
            tw_rest_cuisine.setText(cuisines);
            tw_rest_cuisine.setVisibility(View.VISIBLE);
        } else {
            tw_rest_cuisine.setVisibility(View.INVISIBLE);
        }
        // Price text is set here but shown only when the numeric price is positive. The three
        // scores are shown as their raw numbers.
        tw_rest_price.setText(actual_rest.getScore().getFormatted_price());
        tw_prom_food.setText(actual_rest.getScore().getFood() + "");
        tw_prom_service.setText(actual_rest.getScore().getService() + "");
        tw_prom_decor.setText(actual_rest.getScore().getDecor() + "");
        /*is price enable*/
        if (actual_rest.getScore().getPrice() > 0) {
            tw_rest_price.setVisibility(View.VISIBLE);
        } else {
            tw_rest_price.setVisibility(View.GONE);
        }
        // One review shows 1 comentario and three show 3 comentarios. With none, the score row
        // goes away and the review label turns INVISIBLE, keeping its space.
        if (actual_rest.getScore().getReviews() > 0) {
            if (actual_rest.getScore().getReviews() > 1)
                tw_reviews.setText(actual_rest.getScore().getReviews() + " comentarios");
            else
                tw_reviews.setText(actual_rest.getScore().getReviews() + " comentario");
            ll_item_search_score.setVisibility(View.VISIBLE);
            tw_reviews.setVisibility(View.VISIBLE);
        } else {
            ll_item_search_score.setVisibility(View.GONE);
            tw_reviews.setVisibility(View.INVISIBLE);
        }
        // Reservation info and discount chips need a restaurant with online reservation. The chips
        // also need a global config whose reservations system version is above 1.0.
        if (actual_rest.getServices().getReservation_details() != null && actual_rest.getServices().getReservation_details().getOnline_reservation() > 0) {
            if (actual_rest.getReservations_for_today() > 0) {
                tw_reservas_hoy.setVisibility(View.VISIBLE);
                if (actual_rest.getReservations_for_today() > 1) {
                    tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reservas para hoy");
                } else {
                    tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reserva para hoy");
                }
            } else {
                tw_reservas_hoy.setVisibility(View.GONE);
            }
            /*Ponemos el fix de los descuentos*/
            if (sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1.0) {
                String core_cdn_url = sessionCommonPref.get_degusta_global_config().getCore_cdn();
                // The holder is emptied first because the card is reused from the previous tap.
                holder_discounts.removeAllViews();
                if (actual_rest.getDiscounts() != null && actual_rest.getDiscounts().length > 0) {
                    // The first two discounts get full chips, and the rest are only counted. At
                    // the last index, a counter view shows +N. Five discounts give two chips and
                    // +3; two discounts give two chips and no counter.
                    int rest = 0;
                    for (int i = 0; i < actual_rest.getDiscounts().length; i++) {
                        // mutate gives this drawable its own state, so coloring one chip does not
                        // tint other users of the same resource.
                        View view_discount = inflater.inflate(R.layout.item_discount_search_result, holder_discounts, false);
                        /*check the first 2*/
                        GradientDrawable item_shape_discount = (GradientDrawable) ((LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.box_discount_search_result).mutate()).findDrawableByLayerId(R.id.item_shape_discount_layer);
                        ImageView iw_discount_icon = (ImageView) view_discount.findViewById(R.id.iw_discount_icon);
                        TextView tw_discount_percent = (TextView) view_discount.findViewById(R.id.tw_discount_percent);
                        TextView tw_discount_today = (TextView) view_discount.findViewById(R.id.tw_discount_today);
                        TextView tw_discount_plus = (TextView) view_discount.findViewById(R.id.tw_discount_plus);
                        View box_discount_benefit = view_discount.findViewById(R.id.box_discount_benefit);
                        if (i < 2) {
                            RV2_RestaurantDiscountBenefit discount_benefit_item = actual_rest.getDiscounts()[i];
                            // The color is applied only when it is non-empty and the shape layer
                            // was found. Color.parseColor throws IllegalArgumentException for text
                            // it cannot parse.
                            if (!discount_benefit_item.getDiscount_color().isEmpty() && item_shape_discount != null) {
                                tw_discount_today.setTextColor(Color.parseColor(discount_benefit_item.getDiscount_color()));
                                item_shape_discount.setColor(Color.parseColor(discount_benefit_item.getDiscount_color()));
                                item_shape_discount.setStroke(1, Color.parseColor(discount_benefit_item.getDiscount_color()));
                                box_discount_benefit.setBackground(item_shape_discount);
                            }
                            // The today badge shows only when the active days equal HOY, ignoring
                            // case.
                            if (discount_benefit_item.getActive_days().equalsIgnoreCase("HOY")) {
                                tw_discount_today.setVisibility(View.VISIBLE);
                            } else {
                                tw_discount_today.setVisibility(View.GONE);
                            }
                            // The icon file name comes from the discount type under the CDN base.
                            // degusta_2x1 benefits use the plain .png and all others the .alt.png
                            // variant.
                            String icon_url = core_cdn_url + "custom/img/discounts_icons/xxhdpi/" + discount_benefit_item.getDiscount_type() + ".alt.png";
                            if (discount_benefit_item.getBenefit_type().equalsIgnoreCase("degusta_2x1")) {
                                icon_url = core_cdn_url + "custom/img/discounts_icons/xxhdpi/" + discount_benefit_item.getDiscount_type() + ".png";
                            }
                            PicassoCache.getPicassoInstance(mActivity).load(icon_url).into(iw_discount_icon);
                            // A positive discount shows as a percentage, for example 20% OFF.
                            // Otherwise the label is the tour button text for restaurant_tour, or
                            // the formatted benefit.
                            if (discount_benefit_item.getDiscount() > 0) {
                                tw_discount_percent.setText(discount_benefit_item.getDiscount() + "% OFF");
                            } else {
                                /*get text by benefit_type*/
                                if (discount_benefit_item.getBenefit_type().equalsIgnoreCase("restaurant_tour")) {
                                    tw_discount_percent.setText(discount_benefit_item.getSearch_results_button_text());
                                } else {
                                    tw_discount_percent.setText(discount_benefit_item.getBenefit_formatted());
                                }
                            }
                            tw_discount_plus.setVisibility(View.GONE);
                            box_discount_benefit.setVisibility(View.VISIBLE);
                            holder_discounts.addView(view_discount);
                        } else {
                            rest++;
                        }
                        if (i == (actual_rest.getDiscounts().length - 1) && rest > 0) {
                            tw_discount_plus.setText("+" + rest);
                            tw_discount_plus.setVisibility(View.VISIBLE);
                            box_discount_benefit.setVisibility(View.GONE);
                            holder_discounts.addView(view_discount);
                        }
                    }
                    holder_discounts.setVisibility(View.VISIBLE);
                } else {
                    // With no discounts, a single placeholder view with the no-discount icon fills
                    // the row.
                    View view_discount = inflater.inflate(R.layout.item_no_discount_search_result, holder_discounts, false);
                    ImageView iw_no_discount = (ImageView) view_discount.findViewById(R.id.iw_no_discount);
                    String icon_url = core_cdn_url + "custom/img/discounts_icons/xxhdpi/no_discount.alt.png";
                    PicassoCache.getPicassoInstance(mActivity).load(icon_url).into(iw_no_discount);
                    holder_discounts.addView(view_discount);
                    holder_discounts.setVisibility(View.VISIBLE);
                }
            }


        } else {
            // Without online reservation, the reservation line and the discount row are both
            // hidden.
            tw_reservas_hoy.setVisibility(View.GONE);
            holder_discounts.setVisibility(View.GONE);
        }
		/*cantidad de comentarios*/
        int cantidad_comentarios = actual_rest.getComments().length;
        // Each comment with non-empty highlighted text is rendered from HTML and added; empty ones
        // are skipped.
        comments_holder.removeAllViews();
        if (cantidad_comentarios > 0) {
            /*llenado de comentarios*/
            for (int i = 0; i < cantidad_comentarios; i++) {
                SearchCommentRestaurant searchCommentRestaurant = actual_rest.getComments()[i];
                View view = inflater.inflate(R.layout.item_search_result_comment, comments_holder, false);
                TextView tw_search_result_comment = (TextView) view.findViewById(R.id.tw_search_result_comment);
                if (!searchCommentRestaurant.getReview_with_highlights().isEmpty()) {
                    tw_search_result_comment.setText(Html.fromHtml(searchCommentRestaurant.getReview_with_highlights()));
                    comments_holder.addView(view);
                }
            }
        }
        /*click opens the restaurant*/
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                    intent.putExtra("id_restaurant", actual_rest.getId());
                    startActivity(intent);
                }
            }
        };
        // The card and all four photos open the restaurant screen with this restaurant's id, and
        // only when isFirstClick allows it.
        holder_selected_marker.setOnClickListener(onClickListener);
        // Pending loads for the previous restaurant are canceled and placeholders set first, so an
        // older image cannot land in a slot after the reset.
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(riv_search_foto_1);
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(riv_search_foto_2);
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(riv_search_foto_3);
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(riv_search_foto_4);
        riv_search_foto_1.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
        riv_search_foto_2.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
        riv_search_foto_3.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
        riv_search_foto_4.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));

        riv_search_foto_1.setOnClickListener(onClickListener);
        riv_search_foto_2.setOnClickListener(onClickListener);
        riv_search_foto_3.setOnClickListener(onClickListener);
        riv_search_foto_4.setOnClickListener(onClickListener);

        // Photos load only when at least four previews exist; with fewer, all four placeholders
        // stay. An empty URL leaves that slot's placeholder.
        if (actual_rest.getPictures_preview() != null && actual_rest.getPictures_preview().length >= 4) {
            if (!actual_rest.getPictures_preview()[0].isEmpty())
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[0]).placeholder(R.drawable.placeholder_search_photos).into(riv_search_foto_1);
            if (!actual_rest.getPictures_preview()[1].isEmpty())
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[1]).placeholder(R.drawable.placeholder_search_photos).into(riv_search_foto_2);
            if (!actual_rest.getPictures_preview()[2].isEmpty())
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[2]).placeholder(R.drawable.placeholder_search_photos).into(riv_search_foto_3);
            if (!actual_rest.getPictures_preview()[3].isEmpty())
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[3]).placeholder(R.drawable.placeholder_search_photos).into(riv_search_foto_4);
        }
        /*simple promo*/
        if (actual_rest.getSimple_promo() != null && !actual_rest.getSimple_promo().isEmpty()) {
            tw_simple_promo.setText(actual_rest.getSimple_promo());
            tw_simple_promo.setVisibility(View.VISIBLE);
        } else {
            tw_simple_promo.setVisibility(View.GONE);
        }
    }

    /**
     * Installs the camera-idle, marker-click and map-click listeners, then adds one invisible
     * marker per restaurant, tagged with its list index. Visible icons come later from
     * redrawMarkerZoom. onPostExecute calls this after each search, so the listeners are set again
     * each time.
     */
    public void populateMarkersManager() {
        if (mMap != null) {
            try {
                // After each camera stop, the in-radius tags and the selected id are gathered on
                // the main thread. The icons are then built on a new single-thread executor, and
                // shutdown lets that thread end once its one task is done.
                mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        CameraPosition cameraPosition = mMap.getCameraPosition();
                        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
                        /*consultar los markers visibles*/
                        ArrayList<String> marker_in_radio = obtainMarkersInRadius(cameraPosition, visibleRegion);
                        int id_rest_selected = 0;
                        if (selected_marker != null) {
                            id_rest_selected = Integer.parseInt(Objects.requireNonNull(selected_marker.getTag()).toString());
                        }
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        int finalId_rest_selected = id_rest_selected;
                        executor.execute(() -> {
                                redrawMarkerZoom(cameraPosition, marker_in_radio, handler, finalId_rest_selected);
                        });
                        executor.shutdown();
                    }
                });
                // The lambda parameter hides the field, so this.selected_marker is the previous
                // selection, which is put back to the normal style before the new one is marked.
                // Returning false lets the map also run its default marker handling.
                mMap.setOnMarkerClickListener(selected_marker -> {
                    Restaurant actual_rest = restaurants.get(Integer.parseInt(Objects.requireNonNull(selected_marker.getTag()).toString()));
                    if (actual_rest != null) {
                        Log.v("marker", "click " + actual_rest.getRestaurant_name());

                        String establecimiento_tipo = null;
                        if (actual_rest.getType().length > 0) {
                            establecimiento_tipo = actual_rest.getType()[0];
                        } else {
                            establecimiento_tipo = "restaurante";
                        }
                        if (this.selected_marker != null) {
                            tintMarker(this.selected_marker, false);
                        }
                        this.selected_marker = selected_marker;
                        tintMarker(selected_marker, true);
                        populateSelectedMarker(actual_rest);
                    }
                    holder_selected_marker.setVisibility(View.VISIBLE);
                    return false;
                });

                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        Log.v("marker", "release");
                        if (selected_marker != null) {
                            tintMarker(selected_marker, false);
                            selected_marker = null;
                        }
                        holder_selected_marker.setVisibility(View.GONE);
                    }
                });

                // Markers start invisible. Tag i ties each marker to restaurants.get(i), and the
                // same index keys added_markers. The put is synchronized because redrawMarkerZoom
                // copies the map from a worker thread.
                if (restaurants != null && restaurants.size() > 0) {
                    for (int i = 0; i < restaurants.size(); i++) {
                        Restaurant rest = restaurants.get(i);
                        restaurantHashMap.put(rest.getId(), rest);
                        // Coordinates come from the restaurant's contact info; a missing location
                        // throws here.
                        LatLng latLng = new LatLng(rest.getContact_info().getLocation().getLat(), rest.getContact_info().getLocation().getLon());
                        /*marker invisible*/
                        final View view = inflater.inflate(R.layout.marker_invisible_box, null);
                        IconGenerator iconGenerator = new IconGenerator(mActivity);
                        iconGenerator.setBackground(null);
                        iconGenerator.setContentView(view);
                        Bitmap bitmap_icon = iconGenerator.makeIcon();
                        Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap_icon)));
                        if (marker != null) {
                            marker.setTag(i);
                            synchronized (added_markers) {
                                added_markers.put(i, marker);
                            }
                        }
                        if (marker != null) marker.setTag(i);
                    }
                }
                // Animates to the current zoom. When the camera then settles, the idle listener
                // set above assigns the visible icons.
                mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom));
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps an establishment type, lowercased, to its pin drawable in the active or normal variant.
     * The accented Spanish names must match exactly, and unknown types fall back to the restaurant
     * pin. A null type throws NullPointerException.
     */
    public int getMarkerIcon(String establecimiento_tipo, boolean active) {
        switch (establecimiento_tipo.toLowerCase()) {
            case "restaurante":
                return active ? R.drawable.pin_for_map_restaurant_circle_active : R.drawable.pin_for_map_restaurant_circle;
            case "cafetería":
                return active ? R.drawable.pin_for_map_cafe_circle_active : R.drawable.pin_for_map_cafe_circle;
            case "heladería":
                return active ? R.drawable.pin_for_map_helado_circle_active : R.drawable.pin_for_map_helado_circle;
            case "chocolatería":
                return active ? R.drawable.pin_for_map_choco_circle_active : R.drawable.pin_for_map_choco_circle;
            case "panadería":
                return active ? R.drawable.pin_for_map_pan_circle_active : R.drawable.pin_for_map_pan_circle;
            case "food truck":
                return active ? R.drawable.pin_for_map_foodtruck_circle_active : R.drawable.pin_for_map_foodtruck_circle;
            case "pastelería":
                return active ? R.drawable.pin_for_map_pastel_circle_active : R.drawable.pin_for_map_pastel_circle;
            case "bar":
                return active ? R.drawable.pin_for_map_bar_circle_active : R.drawable.pin_for_map_bar_circle;
            default:
                return active ? R.drawable.pin_for_map_restaurant_circle_active : R.drawable.pin_for_map_restaurant_circle;
        }
    }

    /**
     * The search runs only while the list is missing or empty, the device is online, a location
     * was obtained and the map is ready. The target circle comes from the camera.
     */
    private void createCercaView() {
        // The listener only records the scroll state into scroll_state.
        recyclerViewCercanos.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scroll_state = newState;
            }
        });
        // Skips when results are already loaded, for example when the map is created again.
        if (restaurants == null || restaurants.isEmpty()) {
            // The target circle is rebuilt from the camera and replaces the GPS-only circle from
            // onCreateView. This search runs without the circle sweep.
            if (DegustaApplication.isInternetConnected && canSearch && mMap != null) {
                /*call restaurants*/
                LatLng latLngCenter = mMap.getCameraPosition().target;
                VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
                double mapRadio = getMapVisibleRadius(visibleRegion);
                ParamsTargetCircle paramsTargetCircle = new ParamsTargetCircle(latLngCenter.latitude+"",latLngCenter.longitude+"",mapRadio+"m");
                modelSearchFilter.setTarget_circle(paramsTargetCircle);
                new BusquedaTotal(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    /**
     * Re-reads GPS after a location change. When neither coordinate reads 0.0, it sets location
     * and target, clears the list, shows the loading card and sets mMap to null so
     * setUpMapIfNeeded builds a new map. createCercaView then finds no map and starts nothing; the
     * search starts when onMapReady calls it again. If either coordinate reads 0.0, canSearch
     * stays false and nothing else changes.
     */
    @Override
    public void gps_refresh() {
        super.gps_refresh();
        canSearch=false;
        /*get gps*/
        GPSTracker gps = new GPSTracker(mActivity);
        /*obtain location object*/
        if (gps.canGetLocation()) {
            rl_no_gps.setVisibility(View.GONE);
            upPanelLayout.setVisibility(View.VISIBLE);
            String latitude = gps.getLatitude() + "";
            String longitude = gps.getLongitude() + "";
            ParamsLocationModel locationModel=null;
            ParamsTargetCircle paramsTargetCircle=null;
            if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
                locationModel = new ParamsLocationModel(latitude, longitude);
                paramsTargetCircle = new ParamsTargetCircle(latitude, longitude);
                canSearch=true;
            }
            if (locationModel != null&&paramsTargetCircle!=null) {
                modelSearchFilter.setUser_location(locationModel);
                modelSearchFilter.setTarget_circle(paramsTargetCircle);
                refreshlistData();
                firstLoading.setVisibility(View.VISIBLE);
                mMap = null;
                setUpMapIfNeeded();
                createCercaView();
            }
        } else {
            // can't get location
            rl_no_gps.setVisibility(View.VISIBLE);
            upPanelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void gps_feed_back() {
        super.gps_feed_back();
    }

    /**
     * Drops the selection and the index-to-marker map, then removes every marker from the map. The
     * identity check in redrawMarkerZoom discards icon updates that were already posted. Requires
     * mMap.
     */
    private void clearMarkers(){
        selected_marker = null;
        synchronized (added_markers) {
            added_markers.clear();
        }
        mMap.clear();
    }

    /**
     * Handles the filter-result broadcast on the main thread. A non-empty search_json is applied
     * through populateFiltersFromResult, and the count defaults to 0 when it is absent.
     */
    class CercaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_SEARCH_RESULT)) {
                if (intent.getExtras() != null) {
                    String search_json_filters = intent.getStringExtra("search_json");
                    int selected_filter_count = intent.getIntExtra("selected_filter_count", 0);
                    if (search_json_filters != null && !search_json_filters.isEmpty()) {
                        populateFiltersFromResult(search_json_filters, selected_filter_count);
                    }
                }
            }
        }
    }

    /**
     * Busqueda de todos los restaurantes
     */
    class BusquedaTotal extends AsyncTask<String, Integer, ResultSearch> {
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        private int offset;
        private boolean circleAnim = false;
        /**
         * Captured when the task is constructed on the main thread. Results are appended and
         * applied only if refreshlistData has not bumped search_generation since then.
         */
        private final int generation = search_generation;

        /**
         * Starts a search at the given offset without the circle sweep.
         */
        BusquedaTotal(int offset) {
            this.offset = offset;
        }

        BusquedaTotal(int offset, boolean circleAnim) {
            this.offset = offset;
            this.circleAnim = circleAnim;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks a search in flight, which blocks the search-area button and keeps the circle
            // animation looping.
            process_search = true;
            // During a search-area search, the sweep runs over the map and map scrolling is turned
            // off.
            if (circleAnim) {
                circle.setVisibility(View.VISIBLE);
                circle.startAnimation(animation);
                circle.bringToFront();
                if (mMap != null)
                    mMap.getUiSettings().setScrollGesturesEnabled(false);
            }
        }

        @Override
        protected ResultSearch doInBackground(String... arg0) {
            ResultSearch result = null;
            String result_string = null;
            apiRequest = new ApiDegustaPrivate(mActivity, fragment_id);
            /*offset*/
            modelSearchFilter.setOffset(offset);
            // The offset was written into the shared model just above, so this serialized request
            // carries this task's offset. The local json_string hides the field of the same name.
            String json_string = gson.toJson(modelSearchFilter);
            Log.v("search_cercanos", json_string);
            try {
                JSONObject jsonobj = apiRequest.call_search(new JSONObject(json_string));
                if (jsonobj != null)
                    result_string = jsonobj.toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            last_request_count_rest = 0;
            // Results are used only on HTTP 200 with a body. Any other outcome leaves result null
            // and the list unchanged, and a JSONException is only logged.
            if (apiRequest.getRequest_code() == 200 && result_string != null) {
                result = gson.fromJson(result_string, ResultSearch.class);
                /*offset*/
                if (result != null && result.getResults() != null && result.getResults().length > 0) {
                    // Updated only when the response has at least one result.
                    next_page_index = result.getNext_page_offset();
                }
                // Appends under the same lock that refreshlistData uses, so a stale task appends
                // nothing. The list is created on the first successful response.
                synchronized (CercaFragment2.this) {
                    if (generation == search_generation) {
                        /*obtain restaurants list*/
                        if (restaurants == null) {
                            restaurants = new CopyOnWriteArrayList<>();
                        }
                        if (result != null && result.getResults() != null) {
                            last_request_count_rest = result.getResults().length;
                            for (int i = 0; i < last_request_count_rest; i++) {
                                Restaurant restaurant = result.getResults()[i];
                                if (restaurants != null)
                                    restaurants.add(restaurant);
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(final ResultSearch result) {
            Log.v("busqueda_cercanos", gson.toJson(result));
            // A task superseded by refreshlistData stops here, so its results do not redraw the
            // screen or send analytics.
            if (generation != search_generation) {
                return;
            }
            track_busqueda(modelSearchFilter);
            // Runs both for a sweeping search and when a circle is still on screen, so scroll
            // gestures are restored either way.
            if (circleAnim || circle.getVisibility() == View.VISIBLE) {
                // This undoes what onPreExecute did for this or an earlier circle search, which
                // re-enables map scrolling.
                circle.setVisibility(View.GONE);
                if (mMap != null)
                    mMap.getUiSettings().setScrollGesturesEnabled(true);
            }

            process_search = false;
            // The adapter is built once around the restaurants list and then kept. The list is
            // never replaced, so later searches only need a notify.
            if (adapter == null) {
                synchronized (CercaFragment2.this) {
                    if (restaurants == null) {
                        restaurants = new CopyOnWriteArrayList<>();
                    }
                }
                adapter = new HeaderFooterRecyclerViewAdapter(new ResultSearchCercanosAdapter(mActivity, restaurants));
            }
            // Adds markers for the current list. clearMarkers already removed the previous
            // search's markers before this task started.
            populateMarkersManager();
            last_request_count_rest = 0;
            if (adapter != null) {
                recyclerViewCercanos.setAdapter(adapter);
                recyclerViewCercanos.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
            // The list is empty if no 200 response has ever arrived.
            if (restaurants == null || restaurants.isEmpty()) {
                ll_no_result.setVisibility(View.VISIBLE);
                recyclerViewCercanos.setVisibility(View.GONE);
            } else {
                ll_no_result.setVisibility(View.GONE);
            }
            firstLoading.setVisibility(View.GONE);

            /*submit the adapter*/
            if (next_page_index == 0&&adapter!=null) {
                // A zero next page index triggers one more refresh of the list rows.
                last_request_count_rest = 0;
                adapter.notifyDataSetChanged();
            }
		}
	}
}
