/*
 * Shows nearby venues on a Google map and lets the user search again around the current view.
 * onCreate copies the cached nearby list from DegustaApplication and builds the map only if that
 * list is non-empty. getMapAsync then calls onMapReady, which runs setUpMap: it adds one marker
 * per venue and records each marker id against its restaurant id, so that tapping the info window
 * opens RestaurantActivity. A search button or menu item measures the visible radius with
 * getDistanceRadio and runs BusquedaTotal in the background; process_search blocks a second search
 * while one runs and keeps the spinner circle looping. Results are merged by
 * populate_new_restaurants, which skips ids already on the map.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.Circle;
import com.melbenia.degusta.android.customviews.CircleAngleAnimation;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsLocationModel;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.degustaSDK.ParamsTargetCircle;
import com.melbenia.degusta.android.fragment.DegustaSupportMapFragment;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.GPSTracker;
import com.melbenia.degusta.android.lib.TouchableWrapper;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultSearch;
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
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CercanosMapActivity extends DegustaBaseActivity   implements
        OnMapReadyCallback,GoogleMap.OnInfoWindowClickListener
{
    /**
     * Created in populateClusterManager; populate_new_restaurants does nothing while it is still
     * null, so new results are ignored until the map has been set up.
     */
    private ClusterManager<MyItemCluster> mClusterManager;
    TextView tw_change_city;
    /**
     * Snapshot of the application's nearby list taken in onCreate; stays null when that list is
     * missing or empty, and then the map is never built.
     */
    Restaurant[] restaurants;
    /**
     * Every restaurant on the map, keyed by restaurant id; populate_new_restaurants uses it to
     * skip venues that already have a marker.
     */
    HashMap<Integer,Restaurant> restaurantHashMap= new HashMap<>();
    TextView btn_buscar_area;
    Circle circle;
    CircleAngleAnimation animation;
    /**
     * True from BusquedaTotal.onPreExecute to onPostExecute; it blocks overlapping searches and
     * tells the animation listener whether to restart the spinner.
     */
    boolean process_search=false;
    LayoutInflater inflater;
    View btn_listado;
    private GoogleMap mMap;
    DegustaSupportMapFragment mapFragment;



    /**
     * Maps a score level from 0 to 5 to a pin drawable for each venue type; getMarkerIcon picks
     * the map by type and the entry by level.
     */
    HashMap<Integer,Integer> icon_type_restaurante = new HashMap<Integer,Integer>(){{
                                                                   put(0,R.drawable.pin_for_map_restaurant_0);
                                                                   put(1,R.drawable.pin_for_map_restaurant_1);
                                                                   put(2,R.drawable.pin_for_map_restaurant_2);
                                                                   put(3,R.drawable.pin_for_map_restaurant_3);
                                                                   put(4,R.drawable.pin_for_map_restaurant_4);
                                                                   put(5,R.drawable.pin_for_map_restaurant_5);
                                                               }};
    HashMap<Integer,Integer> icon_type_bar = new HashMap<Integer,Integer>(){{
                                                                   put(0,R.drawable.pin_for_map_bar_0);
                                                                   put(1,R.drawable.pin_for_map_bar_1);
                                                                   put(2,R.drawable.pin_for_map_bar_2);
                                                                   put(3,R.drawable.pin_for_map_bar_3);
                                                                   put(4,R.drawable.pin_for_map_bar_4);
                                                                   put(5,R.drawable.pin_for_map_bar_5);
                                                               }};
    HashMap<Integer,Integer> icon_type_helado = new HashMap<Integer,Integer>(){{
                                                                   put(0,R.drawable.pin_for_map_helado_0);
                                                                   put(1,R.drawable.pin_for_map_helado_1);
                                                                   put(2,R.drawable.pin_for_map_helado_2);
                                                                   put(3,R.drawable.pin_for_map_helado_3);
                                                                   put(4,R.drawable.pin_for_map_helado_4);
                                                                   put(5,R.drawable.pin_for_map_helado_5);
                                                               }};
    HashMap<Integer,Integer> icon_type_panaderia = new HashMap<Integer,Integer>(){{
                                                                   put(0,R.drawable.pin_for_map_pan_0);
                                                                   put(1,R.drawable.pin_for_map_pan_1);
                                                                   put(2,R.drawable.pin_for_map_pan_2);
                                                                   put(3,R.drawable.pin_for_map_pan_3);
                                                                   put(4,R.drawable.pin_for_map_pan_4);
                                                                   put(5,R.drawable.pin_for_map_pan_5);
                                                               }};
    HashMap<Integer,Integer> icon_type_chocolateria = new HashMap<Integer,Integer>(){{
                                                                   put(0,R.drawable.pin_for_map_choco_0);
                                                                   put(1,R.drawable.pin_for_map_choco_1);
                                                                   put(2,R.drawable.pin_for_map_choco_2);
                                                                   put(3,R.drawable.pin_for_map_choco_3);
                                                                   put(4,R.drawable.pin_for_map_choco_4);
                                                                   put(5,R.drawable.pin_for_map_choco_5);
                                                               }};
    HashMap<Integer,Integer> icon_type_cafe = new HashMap<Integer,Integer>(){{
                                                                   put(0,R.drawable.pin_for_map_cafe_0);
                                                                   put(1,R.drawable.pin_for_map_cafe_1);
                                                                   put(2,R.drawable.pin_for_map_cafe_2);
                                                                   put(3,R.drawable.pin_for_map_cafe_3);
                                                                   put(4,R.drawable.pin_for_map_cafe_4);
                                                                   put(5,R.drawable.pin_for_map_cafe_5);
                                                               }};
    HashMap<Integer,Integer> icon_type_foodtruck = new HashMap<Integer,Integer>(){{
                                                                   put(0,R.drawable.pin_for_map_foodtruck_0);
                                                                   put(1,R.drawable.pin_for_map_foodtruck_1);
                                                                   put(2,R.drawable.pin_for_map_foodtruck_2);
                                                                   put(3,R.drawable.pin_for_map_foodtruck_3);
                                                                   put(4,R.drawable.pin_for_map_foodtruck_4);
                                                                   put(5,R.drawable.pin_for_map_foodtruck_5);
                                                               }};
    HashMap<Integer,Integer> icon_type_pasteleria = new HashMap<Integer,Integer>(){{
                                                                   put(0,R.drawable.pin_for_map_pastel_0);
                                                                   put(1,R.drawable.pin_for_map_pastel_1);
                                                                   put(2,R.drawable.pin_for_map_pastel_2);
                                                                   put(3,R.drawable.pin_for_map_pastel_3);
                                                                   put(4,R.drawable.pin_for_map_pastel_4);
                                                                   put(5,R.drawable.pin_for_map_pastel_5);
                                                               }};
    /**
     * Keyed by the map's marker id string, holding the restaurant id that the info window click
     * listener sends to RestaurantActivity.
     */
    HashMap<String , Integer> id_restaurants_markers = new HashMap<>();

    Gson gson ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the views below are looked up; findViewById would return
        // null otherwise.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cercanos_map);
        baseCreate(savedInstanceState, "CambiarCiudadActivity");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Cercanos");
        alignTitleStart();
        activeDisplayBack();

        // Screen size in pixels; its width sizes the square search circle further down.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        inflater = getLayoutInflater();
        btn_buscar_area=(TextView)findViewById(R.id.btn_buscar_area);
        btn_listado=findViewById(R.id.btn_listado);
        tw_change_city=(TextView)findViewById(R.id.tw_change_city);
        btn_buscar_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button as soon as it is tapped; the map touch listener in setUpMap
                // shows it again when the user moves the map.
                btn_buscar_area.setVisibility(View.GONE);

                if (!process_search) {
                    double[] results = getDistanceRadio();
                    LatLng center_zoom = mMap.getCameraPosition().target;
                    // km is positive exactly when m is, so "m" is chosen only when
                    // getDistanceRadio returns zeros, for example when the map is null.
                    String unidad = results[0] > 0 ? "km" : "m";
                    double distance = results[0] > 0 ? results[0] : results[1];

                    new BusquedaTotal(center_zoom.latitude, center_zoom.longitude, distance, unidad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });
        // Builds the "city, country" label; either part stays empty when the session has no
        // instance, so with neither the label reads ", ".
        String ciudad="";
        String pais="";
        if(getSessionCiudad()!=null && getSessionCiudad().getCiudadInstance()!=null)
            ciudad=getSessionCiudad().getCiudadInstance().getCity_display_name();
        if(getSessionCiudad()!=null && getSessionCiudad().getPaisInstance()!=null)
            pais=getSessionCiudad().getPaisInstance().getCountry_display_name();
        tw_change_city.setText(ciudad+", "+pais);
        tw_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the city picker only when UtilsDegusta.isFirstClick() returns true, which
                // filters repeated taps.
                if(UtilsDegusta.isFirstClick()) {
                    Intent mIntent = new Intent(CercanosMapActivity.this, CambiarCiudadActivity.class);
                    startActivity(mIntent);
                }
            }
        });
        btn_listado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the map the way the back key does, returning to the screen that opened
                // it.
                onBackPressed();
            }
        });


        // The circle is sized to a square of the screen width; with a 6 px stroke its inner size
        // is width minus 12 so the stroke stays inside the view, e.g. 1080 becomes 1068.
        circle = (Circle) this.findViewById(R.id.circle_zona_search);
        ViewGroup.LayoutParams layout_params = circle.getLayoutParams();
        layout_params.width = size.x;
        layout_params.height = size.x;
        circle.setStrokeWidth(6);
        circle.update_dimensions(size.x - 12, size.x - 12);


        circle.bringToFront();


        // One full 360 degree sweep per second; the listener below restarts it on each end while
        // process_search is true, and that is where the looping comes from.
        animation = new CircleAngleAnimation(circle, 360);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.INFINITE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The loop stops once onPostExecute clears process_search, because the next end
                // then starts no new sweep.
                if (process_search) {
                    circle.startAnimation(animation);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

          DegustaApplication app= (DegustaApplication)getApplication();
          // The list is copied into an array because populateClusterManager iterates a
          // Restaurant[].
          if(app!=null && app.getRestaurantesCercanos()!=null && app.getRestaurantesCercanos().size()>0) {
              restaurants = new Restaurant[app.getRestaurantesCercanos().size()];
              app.getRestaurantesCercanos().toArray(restaurants);
              Log.v("size_cercanos",""+app.getRestaurantesCercanos().size());
              }
        if (restaurants!=null && restaurants.length > 0) {
            setUpMapIfNeeded();
        }
    }
    /**
     * Builds the map only once. It checks that Google Play services is available, swaps a new map
     * fragment into mapa_holder and asks for the map asynchronously, which calls onMapReady. When
     * the services are not available it shows the error text instead, if that view exists in the
     * layout.
     */
    private void setUpMapIfNeeded() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            if (mMap == null) {
                mapFragment=DegustaSupportMapFragment.newInstance(false);
                getSupportFragmentManager().
                        beginTransaction()
                        .replace(R.id.mapa_holder, mapFragment )
                        .commitAllowingStateLoss();
                mapFragment.getMapAsync(this);
            }
        } else {
            TextView tw_error_map=(TextView)findViewById(R.id.tw_error_map);
            if(tw_error_map!=null)
                tw_error_map.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns the pin drawable for a venue type and score level. The type is lowercased and
     * matched against the Spanish names; any unknown type falls back to the restaurant pins. The
     * level must be a key from 0 to 5, since any other value makes get return null and unboxing it
     * into int throws a NullPointerException.
     */
    public int getMarkerIcon(int level,String type){
        int result;


        switch (type.toLowerCase()){
            case "bar":
                result=icon_type_bar.get(level);
                break;
            case "restaurante":
                result=icon_type_restaurante.get(level);
                break;
            case "heladería":
                result=icon_type_helado.get(level);
                break;
            case "cafetería":
                result=icon_type_cafe.get(level);
                break;
            case "chocolatería":
                result=icon_type_chocolateria.get(level);
                break;
            case "panadería":
                result=icon_type_panaderia.get(level);
                break;
            case "pastelería":
                result=icon_type_pasteleria.get(level);
                break;
            case "food truck":
                result=icon_type_foodtruck.get(level);
                break;
            default:
                result=icon_type_restaurante.get(level);
                break;
        }
        return  result;
    }
    /**
     * Adds one marker per cached restaurant and wires the camera idle and info window click
     * listeners. Each marker's icon is a bitmap of the marker_bubble_box layout showing the food
     * score, and its marker id is stored in id_restaurants_markers. A ClassCastException thrown
     * anywhere in this setup is caught and only printed, leaving the remaining markers unadded.
     */
    public void populateClusterManager() {
      try {
          mClusterManager = new ClusterManager<>(this, mMap);
          // A one-element array so the anonymous listener can replace the stored position; it is
          // updated only when the zoom level changes.
          final CameraPosition[] mPreviousCameraPosition = {null};


          mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
              public void onCameraIdle() {

                  CameraPosition position = mMap.getCameraPosition();
                  if (mPreviousCameraPosition[0] == null || mPreviousCameraPosition[0].zoom != position.zoom) {
                      mPreviousCameraPosition[0] = mMap.getCameraPosition();
                  }
              }
          });
          // This anonymous listener, not the activity's own empty onInfoWindowClick, is the one
          // registered with the map.
          mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
              @Override
              public void onInfoWindowClick(Marker marker) {
                  // Only markers added for a restaurant are registered in id_restaurants_markers.
                  // Taps on other markers, or on ids of 0 or less, do nothing.
                  Integer id_restaurant=id_restaurants_markers.get(marker.getId());
                  if(id_restaurant!=null && id_restaurant>0){
                      Intent i = new Intent(getApplicationContext(), RestaurantActivity.class);
                      i.putExtra("id_restaurant", (int) id_restaurant);
                      startActivity(i);
                  }
              }
          });
          if(restaurants!=null && restaurants.length>0) {
              for (int i = 0; i < restaurants.length; i++) {
                  Restaurant current_restaurant = restaurants[i];
                  String cocinas = "";

                  // Joins the cuisines with " / ", e.g. ["Peruana", "Criolla"] gives "Peruana /
                  // Criolla"; an empty array leaves the string empty.
                  for (int j = 0; j < current_restaurant.getCuisine().length; j++) {
                      cocinas += (j == 0) ? current_restaurant.getCuisine()[j] : " / " + current_restaurant.getCuisine()[j];
                  }

                  MyItemCluster clusterItem = new MyItemCluster(current_restaurant.getContact_info().getLocation().getLat(), current_restaurant.getContact_info().getLocation().getLon(), current_restaurant.getRestaurant_name(), cocinas, current_restaurant.getId(), current_restaurant.getType(), current_restaurant.getScore().getFood(), current_restaurant.getScore().getHas_few_reviews());
                  // Recording the id here lets later searches recognise this venue as already
                  // shown.
                  restaurantHashMap.put(current_restaurant.getId(), current_restaurant);
                  LatLng restaurant_location = new LatLng(current_restaurant.getContact_info().getLocation().getLat(), current_restaurant.getContact_info().getLocation().getLon());

                  View layout = inflater.inflate(R.layout.marker_bubble_box, null);
                  TextView tw_prom = (TextView) layout.findViewById(R.id.tw_prom);
                  // The score is shown as Java prints a double, e.g. 4.2 becomes "4.2".
                  tw_prom.setText("" + current_restaurant.getScore().getFood());
                  IconGenerator iconGenerator = new IconGenerator(this);
                  // A null background leaves only the inflated bubble layout in the generated
                  // bitmap.
                  iconGenerator.setBackground(null);
                  iconGenerator.setContentView(layout);
                  Bitmap icon = iconGenerator.makeIcon();

                  Marker marker = mMap.addMarker
                          (
                                  new MarkerOptions()
                                          .position(restaurant_location)
                                          .icon(BitmapDescriptorFactory.fromBitmap(icon))
                                          .title(current_restaurant.getRestaurant_name())
                          );
                  // Without this entry, tapping this marker's info window would find no id and do
                  // nothing.
                  id_restaurants_markers.put(marker.getId(), current_restaurant.getId());
                  marker.showInfoWindow();
              }
          }

      }catch(ClassCastException e){
          e.printStackTrace();
      }
    }

    /**
     * Runs once the map exists. It sets up the UI controls and the location layer, centres the
     * camera on the GPS fix, makes any map touch show the search-area button, then adds the
     * markers and the info window adapter. Markers must be added before createInfoWindow only in
     * the sense that both need mMap set; neither runs while mMap is null.
     */
    private void setUpMap() {
        if(mMap!=null) {
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(false);
            // From Android M on, the location layer is enabled only if coarse location permission
            // is already granted; this method never asks for it. Older versions grant it at
            // install, so the layer is enabled directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                mMap.setMyLocationEnabled(true);
            }
            GPSTracker tracker = new GPSTracker(this);
            if (tracker.canGetLocation()) {
                LatLng latlng=new LatLng(tracker.getLatitude(),tracker.getLongitude());
                // Zoom 17 frames a few streets around the user; without a GPS fix the camera stays
                // at the map's default position.
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, 17);
                mMap.moveCamera(update);
            }
            // A touch on the map offers a new search of the area that is now visible.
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
            populateClusterManager();
            createInfoWindow();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map reference must be stored before setUpMap, which does nothing while mMap is null.
        this.mMap=map;
        setUpMap();
    }
    /**
     * Returns the distance from the camera target to the left edge at mid-height, i.e. half the
     * visible width, as {kilometres, metres}. Both entries stay 0 when the map is null. Example:
     * from latitude 0 with a longitude difference of 0.01 degrees, dLng is 0.0001745 rad, a is
     * about 7.6e-9, c is about 1.745e-4, and the distance is 6371 × 1.745e-4 ≈ 1.11 km, so the
     * result is {1.11, 1110}.
     */
    public double[] getDistanceRadio(){
        double[] result=new double[2];

        if(mMap!=null) {
            LatLng center_zoom = mMap.getCameraPosition().target;

            // Point on the left edge, half the map height down.
             int height_map = (mapFragment.getView()!=null)?(mapFragment.getView().getHeight() / 2):0;
             // If the fragment view is not laid out yet, the height is 0 and the point becomes the
             // top-left corner.
             Point j_map = new  Point(0, height_map);
             LatLng other_zoom = mMap.getProjection().fromScreenLocation(j_map);
            double lotitude1 = center_zoom.latitude;
            double lotitude2 = other_zoom.latitude;
            double longitude1 = center_zoom.longitude;
            double longitude2 = other_zoom.longitude;

            // Haversine distance between the camera target and that point.
            double earthRadius = 6371; //kilometers
            double dLat = Math.toRadians((lotitude2 - lotitude1));
            double dLng = Math.toRadians((longitude2 - longitude1));
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.cos(Math.toRadians(lotitude1)) * Math.cos(Math.toRadians(lotitude2)) *
                            Math.sin(dLng / 2) * Math.sin(dLng / 2);
            // Uses asin, not atan2, for the central angle; the two agree for the short distances
            // seen on screen.
            double c = 2 * Math.asin(Math.sqrt(a));
            double dist = earthRadius * c;
            result[0] = dist / 1;
            result[1] = (dist *1000);
        }
        return result;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same search as the on-screen button: with a 1.2 km radius the request asks for the
        // circle "1.2km" around the camera target.
        switch(id) {
            case R.id.btn_buscar_zona:
                if (!process_search) {
                    double[] results = getDistanceRadio();
                    LatLng center_zoom = mMap.getCameraPosition().target;
                    String unidad = results[0] > 0 ? "km" : "m";
                    double distance = results[0] > 0 ? results[0] : results[1];

                    new BusquedaTotal(center_zoom.latitude, center_zoom.longitude, distance, unidad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return true;
                // The home arrow enabled by activeDisplayBack closes this screen.
                case android.R.id.home:
                    finish();
                    return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Merges search results into the map. Each id not yet in restaurantHashMap gets a plain
     * default-icon marker with the fixed snippet "Prueba" and a registered marker id; ids already
     * present are skipped, so repeating the same search adds nothing. Nothing happens until
     * populateClusterManager has created mClusterManager, or when the result or its array is null
     * or empty.
     */
    public void populate_new_restaurants(ResultSearch result_search) {
        if (mClusterManager != null && result_search != null && result_search.getResults() != null) {
            if (result_search.getResults().length > 0) {

                for (int i = 0; i < result_search.getResults().length; i++) {
                    Restaurant current_restaurant = result_search.getResults()[i];
                    Restaurant restaurant_on_map = restaurantHashMap.get(current_restaurant.getId());
                    if (restaurant_on_map == null) {

                        String cocinas = "";
                        for (int j = 0; j < current_restaurant.getCuisine().length; j++) {
                            cocinas += (j == 0) ? current_restaurant.getCuisine()[j] : " / " + current_restaurant.getCuisine()[j];
                        }

                        MyItemCluster clusterItem = new MyItemCluster(current_restaurant.getContact_info().getLocation().getLat(), current_restaurant.getContact_info().getLocation().getLon(), current_restaurant.getRestaurant_name(), cocinas, current_restaurant.getId(), current_restaurant.getType(), current_restaurant.getScore().getFood(), current_restaurant.getScore().getHas_few_reviews());

                        restaurantHashMap.put(current_restaurant.getId(), current_restaurant);

                        LatLng ll = new LatLng(current_restaurant.getContact_info().getLocation().getLat(), current_restaurant.getContact_info().getLocation().getLon());
                        MarkerOptions mo = new MarkerOptions();
                        mo.position(ll);
                        // A null icon gives the map's default pin, not the score bubble used for
                        // the first markers.
                        mo.icon(null);
                        mo.snippet("Prueba");
                        mo.title(current_restaurant.getRestaurant_name());

                        final Marker addedMarker = mMap.addMarker(mo);
                        id_restaurants_markers.put(addedMarker.getId(), current_restaurant.getId());

                        // The map shows one info window at a time, so each call closes the
                        // previous one and only the last new marker keeps its window open.
                        addedMarker.showInfoWindow();
                        // The Handler is bound to the thread running this method (the main thread
                        // when called from onPostExecute), and it repeats the call 100 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addedMarker.showInfoWindow();
                            }
                        }, 100);
                    }
                }
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so this activity adds no items of its
        // own to the action bar.
        return true;
    }
    @Override
    public void onInfoWindowClick(Marker marker){
    }
    /**
     * Runs one geographic search around a point. The constructor builds the filter on the calling
     * thread, onPreExecute locks the map and starts the spinner, doInBackground posts the request,
     * and onPostExecute merges the results and unlocks the map. The string parameters of execute
     * are not used.
     */
    class BusquedaTotal extends AsyncTask<String, Integer, ResultSearch>{
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        ParamsSearchFilters modelSearchFilter;
        BusquedaTotal(double lat, double lon, double radio, String unidades) {
            // The radius is sent as the number followed by its unit, e.g. 1.2 and "km" give
            // "1.2km".
            ParamsTargetCircle target_cicle = new ParamsTargetCircle(""+lat, ""+lon, radio+unidades);
            modelSearchFilter = new ParamsSearchFilters();
            modelSearchFilter.setSearch_type("geographic");
            modelSearchFilter.setSort("distance");
            // At most 100 results, nearest first, with no ads.
            modelSearchFilter.setLimit(100);
            modelSearchFilter.setNo_ads(true);
            modelSearchFilter.setTarget_circle(target_cicle);
            GPSTracker tracker=new GPSTracker(CercanosMapActivity.this);
            ParamsLocationModel model=null;
            // Attaches the user's own coordinates as strings when a fix is available; without one
            // it shows GPSTracker's settings alert and sends no user location.
            if(tracker.canGetLocation()) {
                String latitud = "" + tracker.getLatitude();
                String longitud = "" + tracker.getLongitude();
                if (latitud.equals("0.0") || longitud.equals("0.0")){
                    model=new ParamsLocationModel(latitud,longitud);
                }
                else
                    model=new ParamsLocationModel(latitud,longitud);
            }
            else
                tracker.showSettingsAlert();
            if(model!=null)
                modelSearchFilter.setUser_location(model);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the animation starts so that its first onAnimationEnd restarts it.
            process_search=true;
            circle.setVisibility(View.VISIBLE);
            circle.startAnimation(animation);
            circle.bringToFront();
            // Scrolling is disabled during the search so the searched area stays in view.
            if(mMap!=null)
               mMap.getUiSettings().setScrollGesturesEnabled(false);
        }

        @Override
        protected ResultSearch doInBackground(String... params) {
            // Serialises the filter to JSON with Gson and posts it. The response is parsed into a
            // ResultSearch only when the request code is 200 and a body came back; a JSONException
            // or any other code returns null.
            apiRequest = new ApiDegustaPrivate(CercanosMapActivity.this);
            String json = gson.toJson(modelSearchFilter);
            String resp_string = null;
            try {
                JSONObject resp = apiRequest.call_search(new JSONObject(json));
                if (resp != null) {
                    resp_string = resp.toString();
                    Log.v("resp",resp_string);
                } else {
                    resp_string = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int code = apiRequest.getRequest_code();
            ResultSearch result_search=null;
            if(code==200 && resp_string!=null) {
                result_search = gson.fromJson(resp_string, ResultSearch.class);
            }
            return result_search;
        }

        /**
         * Runs on the main thread. Null results skip the merge, but the circle, scrolling and
         * process_search are always reset, which also ends the spinner loop and allows the next
         * search.
         */
        protected void onPostExecute(ResultSearch result_search) {
            if(result_search!=null) {
                populate_new_restaurants(result_search);
            }
               circle.setVisibility(View.GONE);
                if (mMap != null)
                    mMap.getUiSettings().setScrollGesturesEnabled(true);
            process_search=false;
        }

    }

    /**
     * Immutable cluster item holding a venue's position, name, joined cuisines, id, types, food
     * score and few-reviews flag; OwnRendring reads it to choose an icon and register the marker.
     */
    public class MyItemCluster implements ClusterItem{
        private final LatLng mPosition;
        private final String mTitle;
        private final String mSnippet;
        private final int id_restaurant;
        private final String[] type;
        private final double food;
        private final int has_few_reviews;
        public MyItemCluster(double lat, double lng,String mTitle,String snippet,int id,String[] type,double food,int few) {
            this.mPosition = new LatLng(lat, lng);
            this.mTitle = mTitle;
            this.mSnippet = snippet;
            this.id_restaurant=id;
            this.type=type;
            this.food=food;
            this.has_few_reviews=few;
        }

        public int getHas_few_reviews() {
            return has_few_reviews;
        }

        public double getFood() {
            return food;
        }

        public String[] getType() {
            return type;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }
        /**
         * Returns the same value as getSnippet.
         */
        public String getmSnippet() {
            return mSnippet;
        }

        @Override
        public String getSnippet() {
            return mSnippet;
        }
        public int getId_restaurant(){
            return this.id_restaurant;
        }
    }
    /**
     * Cluster renderer that gives each venue a typed pin by score and records the created marker's
     * id so that info window taps can find the restaurant.
     */
    public class OwnRendring extends DefaultClusterRenderer<MyItemCluster> {
        public OwnRendring(Context context, GoogleMap map,
                           ClusterManager<MyItemCluster> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItemCluster clusterItem,
                                                   MarkerOptions markerOptions) {
            markerOptions.title(clusterItem.getTitle());
            markerOptions.snippet(clusterItem.getmSnippet());
            double food=clusterItem.getFood();
            // The first listed type picks the pin family; an empty type array falls back to
            // "restaurante".
            String tipo="restaurante";
            if(clusterItem.getType().length>0)
                tipo=clusterItem.getType()[0];
            // A positive few-reviews flag forces level 0; otherwise the food score picks the
            // level, e.g. 3.7 gives level 3 and 4.6 gives level 5.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(
                            clusterItem.getHas_few_reviews()>0?getMarkerIcon(0,tipo): //0
                            (food >=4.5)?getMarkerIcon(5,tipo): //5
                            ((food >=4.0 && food <=4.4))?getMarkerIcon(4,tipo): //4
                            ((food >=3.0 && food <=3.9))?getMarkerIcon(3,tipo): //3
                            ((food >=2.0 && food <=2.9))?getMarkerIcon(2,tipo): //2
                            ((food >=1.0 && food <=1.9))?getMarkerIcon(1,tipo): //1
                            getMarkerIcon(0,tipo) //0
                    )
            );
            super.onBeforeClusterItemRendered(clusterItem, markerOptions);
        }

        @Override
        protected void onClusterItemRendered(MyItemCluster clusterItem, Marker marker) {
            // Registers the real marker id only once the renderer has created the marker, since
            // MarkerOptions carry no id.
            id_restaurants_markers.put(marker.getId(),clusterItem.getId_restaurant());
            super.onClusterItemRendered(clusterItem, marker);
        }
    }
    /**
     * Installs an adapter that keeps the default info window frame and fills it with the marker's
     * title, plus its snippet on a second line when there is one; both are parsed as HTML. Markers
     * from populateClusterManager have no snippet, so they show only the name.
     */
    private void createInfoWindow() {
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            //Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            //Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker arg0) {

                View v = LayoutInflater.from(CercanosMapActivity.this).
                        inflate(R.layout.amu_info_window, null);

                // Title, plus the snippet on a second line when present
                TextView window = (TextView) v.findViewById(R.id.window);
                if(arg0.getSnippet()!=null){
                    window.setText(Html.fromHtml(arg0.getTitle() +"<br>"+arg0.getSnippet()));
                }else {
                    window.setText(Html.fromHtml(arg0.getTitle()));
                }

                return v;
            }
        });
    }





}
