/*
 * Implements the step where the user places a new restaurant on a map. It deserializes the draft
 * and city id from the intent and requests a map fragment once Google Play services are available.
 * When the map is ready, it centres the camera on the session city's default location, then on the
 * GPS position if one is available. The next button stores the camera target as the restaurant's
 * coordinates and passes the draft on to AddRestaurantInfoActivity. A receiver registered in
 * onCreate and removed in onDestroy finishes the screen when the final step broadcasts
 * ACTION_CLOSE.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsAddRestaurant;
import com.melbenia.degusta.android.fragment.DegustaSupportMapFragment;
import com.melbenia.degusta.android.lib.GPSTracker;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

public class AddRestaurantMapActivity extends SlideBaseActivity implements OnMapReadyCallback {

    DegustaSupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady runs or when Play services are missing; the next button ignores
     * clicks while it is null.
     */
    private GoogleMap mMap;
    ParamsAddRestaurant paramsAddRestaurant;
    Gson gson;

    Button btn_next;
    ImageView pin_base;
    TextView tw_title_map;

    int id_ciudad_next;

    /**
     * Sent by AddRestaurantInfoActivity after a successful submission.
     */
    public static final String ACTION_CLOSE = "add_rest_map.ACTION_CLOSE";
    private CloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_restaurant_map);
        baseCreate(savedInstanceState, "AddRestaurantMapActivity");

        if(getSupportActionBar()!=null)
            getSupportActionBar().setTitle("");
        setActionbarTitle("Buscar en el mapa");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // The receiver is not exported, so it only gets broadcasts from this app; the unregister
        // in onDestroy must stay paired with this registration.
        ContextCompat.registerReceiver(this, closeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        gson = new Gson();

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){

            String param_add_rest = bundle.getString("param_add_rest");
            paramsAddRestaurant = gson.fromJson(param_add_rest,ParamsAddRestaurant.class);

            // 0 when the extra is missing, because Bundle.getInt defaults to 0.
            id_ciudad_next = bundle.getInt("id_ciudad_next");

        }

        tw_title_map = (TextView) findViewById(R.id.tw_title_map);
        btn_next = (Button) findViewById(R.id.btn_next);

        pin_base = (ImageView) findViewById(R.id.pin_base);

        setUpMapIfNeeded();

        // Without a draft the next button gets no listener.
        if(paramsAddRestaurant!=null){
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick() && mMap!=null) {

                        Intent i = new Intent(getApplicationContext(),AddRestaurantInfoActivity.class);
                        // The camera target is the centre of the map view, the point under the pin
                        // overlay. The null checks repeat the guard above, so the 0 fallback does
                        // not occur in practice.
                        double lat = mMap != null? mMap.getCameraPosition().target.latitude:0;
                        double lon = mMap != null? mMap.getCameraPosition().target.longitude:0;
                        // Coordinates are stored as strings by concatenation, e.g. -12.0464
                        // becomes "-12.0464".
                        paramsAddRestaurant.setLat(""+lat);
                        paramsAddRestaurant.setLon(""+lon);
                        i.putExtra("param_add_rest",gson.toJson(paramsAddRestaurant));
                        i.putExtra("id_ciudad_next",id_ciudad_next);
                        startActivity(i);

                    }
                }
            });
        }

    }
    /**
     * Replaces the fragment in mapa_holder only while no map exists yet, and receives the map
     * asynchronously through onMapReady.
     */
    private void setUpMapIfNeeded() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {

            if (mMap == null) {
                mapFragment = DegustaSupportMapFragment.newInstance(false);
                getSupportFragmentManager().beginTransaction().replace(R.id.mapa_holder, mapFragment).commitAllowingStateLoss();
                mapFragment.getMapAsync(this);
            }

        }else{

            // When Play services are missing, the error text replaces the pin and mMap stays null,
            // so the next button never proceeds.
            TextView tw_map = (TextView) findViewById(R.id.tw_error_map);
            ImageView pin_base = (ImageView) findViewById(R.id.pin_base);

            if(tw_map!=null && pin_base!=null) {
                pin_base.setVisibility(View.GONE);
                tw_map.setVisibility(View.VISIBLE);
            }

        }

    }

    private void setUpMap() {

        if (mMap != null) {

            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(false);

            // On Android 6 and above the my-location layer is enabled only if coarse location
            // permission is already granted; this code never requests it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                mMap.setMyLocationEnabled(true);
            }

            login_city();
            if (sessionCiudad != null && sessionCiudad.isLoggedIn()
                    && sessionCiudad.getCiudadInstance() != null
                    && sessionCiudad.getCiudadInstance().getDefault_location() != null) {

                // Zoom 17 is used for both the city default and the GPS position. This move runs
                // first, so a GPS fix below overrides it.
                CameraUpdate center=
                        CameraUpdateFactory.newLatLngZoom(new LatLng(sessionCiudad.getCiudadInstance().getDefault_location().getLat(),
                                sessionCiudad.getCiudadInstance().getDefault_location().getLon()), 17);
                mMap.moveCamera(center);
            }

            GPSTracker gps = new GPSTracker(this);

            // check if GPS enabled
            if (gps.canGetLocation()) {
                CameraUpdate center=
                        CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(),
                                gps.getLongitude()), 17);
                mMap.moveCamera(center);
            }

        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap=googleMap;

        setUpMap();

        // The map fragment is added to the layout at runtime, so the title, button and pin are
        // raised again so they are drawn above it.
        tw_title_map.bringToFront();
        btn_next.bringToFront();
        pin_base.bringToFront();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    class CloseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter only admits ACTION_CLOSE; this check repeats it before finishing.
            if(intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }

        }
    }

}
