/*
 * Lets the user pick a location by panning a map under a fixed centre pin. Pressing save
 * broadcasts the camera target as lat and lon and finishes. The map arrives asynchronously in
 * onMapReady, which sets up the camera and raises the overlay views above the map. CloseReceiver
 * lets other screens in the app close this one with ACTION_CLOSE; it is registered in onCreate and
 * unregistered in onDestroy.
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

public class ExperienceAddMapActivity extends DegustaBaseActivity implements OnMapReadyCallback {


    /**
     * Intent action that CloseReceiver reacts to; the receiver is registered as not exported.
     */
    public static final String ACTION_CLOSE = "ExperienceAddMapActivity.ACTION_CLOSE";
    DegustaSupportMapFragment mapFragment;
    private GoogleMap mMap;
    TextView tw_title_map;
    Button btn_guardar;
    ImageView pin_base;
    /**
     * Optional start point taken from the intent extras. 0.0 means absent, and if either
     * coordinate is 0 the point is ignored in setUpMap.
     */
    double lat = 0.0;
    double lon = 0.0;
    private CloseReceiver closeReceiver;
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_add_map);
        baseCreate(savedInstanceState, "ExperienceAddMapActivity");

        //Ocultamos el titulo de la barra de acciones para usar el custom title
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        setActionbarTitle("Buscar en el mapa");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter close_filter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // Must be paired with the unregisterReceiver call in onDestroy.
        ContextCompat.registerReceiver(this, closeReceiver, close_filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        gson = new Gson();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lat = extras.getDouble("lat", 0.0);
            lon = extras.getDouble("lon", 0.0);
        }

        tw_title_map = findViewById(R.id.tw_title_map);
        btn_guardar = findViewById(R.id.btn_guardar);
        pin_base = findViewById(R.id.pin_base);

        setUpMapIfNeeded();

        btn_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mMap stays null until onMapReady runs, so taps before then do nothing.
                if (UtilsDegusta.isFirstClick() && mMap != null) {

                    double lat_center = 0.0;
                    double lon_center = 0.0;

                    if (mMap != null)
                        lat_center = mMap.getCameraPosition().target.latitude;

                    if (mMap != null)
                        lon_center = mMap.getCameraPosition().target.longitude;

                    // The picked point is the camera target under the fixed pin, sent only to this
                    // app's package.
                    Intent intent = new Intent("ExperienceAddAddressActivity.ACTION_NEW_LOCATION");
                    intent.putExtra("lat", lat_center);
                    intent.putExtra("lon", lon_center);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Adds the map fragment only when Google Play services report SUCCESS and no map is held yet.
     * commitAllowingStateLoss lets the transaction commit even after state has been saved. Without
     * Play services, the pin is hidden and the error text is shown instead.
     */
    private void setUpMapIfNeeded() {

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

            if (mMap == null) {

                mapFragment = DegustaSupportMapFragment.newInstance(false);
                getSupportFragmentManager().beginTransaction().replace(R.id.mapa_holder, mapFragment).commitAllowingStateLoss();
                mapFragment.getMapAsync(this);
            }

        } else {

            TextView error_map = findViewById(R.id.tw_error_map);
            ImageView pin_base = findViewById(R.id.pin_base);
            if (error_map != null && pin_base != null) {
                pin_base.setVisibility(View.GONE);
                error_map.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The camera is moved up to three times at zoom 17: to the city default, then to the GPS fix,
     * then to the coordinates from the intent. Each available step overrides the one before, so
     * passed coordinates win over GPS, and GPS wins over the city default.
     */
    private void setUpMap() {

        if (mMap != null) {

            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(false);

            // Below Android M the permission is granted at install time, so the my-location layer
            // is enabled without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    mMap.setMyLocationEnabled(true);
                }
            } else {
                mMap.setMyLocationEnabled(true);
            }

            // login_city is called before sessionCiudad is read below.
            login_city();

            if (sessionCiudad != null && sessionCiudad.isLoggedIn() &&
                    sessionCiudad.getCiudadInstance() != null &&
                    sessionCiudad.getCiudadInstance().getDefault_location() != null) {
                CameraUpdate def_v = CameraUpdateFactory.newLatLngZoom(new LatLng(
                        sessionCiudad.getCiudadInstance().getDefault_location().getLat(),
                        sessionCiudad.getCiudadInstance().getDefault_location().getLon()), 17);
                mMap.moveCamera(def_v);
            }

            GPSTracker gps = new GPSTracker(this);
            if (gps.canGetLocation()) {
                CameraUpdate def_v_current = CameraUpdateFactory.newLatLngZoom(new LatLng(
                        gps.getLatitude(), gps.getLongitude()), 17);
                mMap.moveCamera(def_v_current);
            }

            // A point lying exactly on the equator or the prime meridian counts as absent here.
            if (lat != 0 && lon != 0) {
                CameraUpdate def_v_current = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17);
                mMap.moveCamera(def_v_current);
            }
        }
    }

    /**
     * bringToFront keeps the title, button and pin above the map view that the fragment adds.
     */
    @Override
    public void onMapReady(GoogleMap gMap) {
        mMap = gMap;
        setUpMap();
        tw_title_map.bringToFront();
        btn_guardar.bringToFront();
        pin_base.bringToFront();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    /**
     * Finishes this activity when it receives ACTION_CLOSE.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_CLOSE))
                finish();
        }
    }
}
