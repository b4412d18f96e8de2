/*
 * Shows one restaurant's position on a map and offers external apps to navigate there. onCreate
 * reads latitude, longitude, name and cuisine text from the intent, installs a map fragment and
 * requests the map asynchronously. onMapReady stores the map and calls setUpMap, which adds the
 * marker, sets the controls and centers the camera. Two text views start turn-by-turn navigation
 * to the same coordinates in other apps.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.fragment.DegustaSupportMapFragment;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapRestaurantActivity extends DegustaBaseActivity implements
        OnMapReadyCallback{
    private Toolbar mToolbar;
    private ActionBar mActionBar = null;
    DegustaSupportMapFragment mapFragment;
    TextView tw_waze,tw_google_maps;
    /**
     * The defaults of 0 remain when the intent has no extras, so the marker and the navigation
     * target would then sit at latitude 0, longitude 0.
     */
    double lat = 0;
    double lon = 0;
    String cuisine_implode = "";
    String name_rest = "";
    private GoogleMap mMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_restaurant);
        baseCreate(savedInstanceState,"MapRestaurantActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        alignTitleStart();
        activeDisplayBack();
        // Runs before setActionbarTitle, which shows name_rest.
        getExtras();
        setActionbarTitle(name_rest);

        setUpMapIfNeeded();

        tw_waze = (TextView) findViewById(R.id.tw_waze);
        tw_google_maps =(TextView) findViewById(R.id.tw_google_maps);

        // This navigation option appears only when the com.waze package is installed.
        if(UtilsDegusta.isPackageInstalled("com.waze",this)){
            tw_waze.setVisibility(View.VISIBLE);
        }else{
            tw_waze.setVisibility(View.GONE);
        }

        tw_waze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Deep link carrying the coordinates and navigate=yes. If no app can handle
                    // it, the catch opens that package's store listing instead.
                    String url = "waze://?ll="+lat+","+lon+"&navigate=yes";
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                    startActivity( intent );
                }
                catch ( ActivityNotFoundException ex  )
                {
                    Intent intent =
                            new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
                    startActivity(intent);
                }
            }
        });
        tw_google_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The google.navigation URI asks for directions to lat, lon, and setPackage limits
                // the intent to the Google Maps app.
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+lat+","+lon);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lat = extras.getDouble("lat", 0);
            lon = extras.getDouble("lon", 0);
            cuisine_implode = extras.getString("cuisine_implode", "");
            name_rest = extras.getString("name_rest", "");
        }
    }

    /**
     * mMap stays null until onMapReady runs, so any call before then creates and installs a new
     * fragment in mapa_holder. getMapAsync later calls onMapReady on this activity.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            mapFragment = DegustaSupportMapFragment.newInstance(false);
            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mapa_holder,mapFragment )
                    .commitAllowingStateLoss();

            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Does nothing until onMapReady has set mMap.
     */
    private void setUpMap(){
        if(mMap!=null){
            LatLng local_v = new LatLng(lat, lon);
            mMap.addMarker(new MarkerOptions()
                    .position(local_v)
                    .title(name_rest)
                    .snippet(cuisine_implode)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_for_map)));

            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(false);
            // From API 23, the my-location layer is enabled only when coarse location permission
            // has been granted. Below that level, permissions are granted at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // You can use the API that requires the permission.
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                mMap.setMyLocationEnabled(true);
            }

            // Centers on the marker at zoom 17, a close view of the surrounding streets.
            CameraUpdate zoom_camera_local = CameraUpdateFactory.newLatLngZoom(local_v, 17.0f);
            mMap.moveCamera(zoom_camera_local);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
