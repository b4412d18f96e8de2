/*
 * Lets the user move a map under a pin image and send the map's centre as a restaurant's corrected
 * location, as a "map" problem report. onCreate parses the restaurant from the "json_rest" extra,
 * finds the overlay views, starts map setup and wires the send button. setUpMapIfNeeded adds a map
 * fragment and requests the map asynchronously. onMapReady then stores it, centres it on the
 * restaurant's stored coordinates and raises the overlays above it. On send, the camera target at
 * that moment becomes the reported point, or 0.0 for both coordinates while no map is ready.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.AsyncTask.ReportProblemTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsReportProblem;
import com.melbenia.degusta.android.fragment.DegustaSupportMapFragment;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

public class WrongMapActivity extends DegustaBaseActivity implements OnMapReadyCallback {

    /**
     * These views are assigned only when a restaurant was parsed; onMapReady later brings them to
     * the front.
     */
    Button btn_enviar;
    Restaurant restaurant;
    TextView tw_title_map;
    ImageView pin_base;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_map);

        baseCreate(savedInstanceState, "WrongMapActivity");

        Bundle extras = getIntent().getExtras();

        if(extras != null){

            Gson gson = new Gson();
            String json = extras.getString("json_rest");
            restaurant = gson.fromJson(json, Restaurant.class);

        }

        if(restaurant != null){

            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle("");

            setActionbarTitle(restaurant.getRestaurant_name());
            alignTitleStart();
            activeDisplayBack();

            tw_title_map = (TextView) findViewById(R.id.tw_title_map);
            btn_enviar = (Button) findViewById(R.id.btn_enviar);
            pin_base = (ImageView) findViewById(R.id.pin_base);

            setUpMapIfNeeded();

            btn_enviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilsDegusta.isFirstClick()){

                        ParamsReportProblem paramsReportProblem = new ParamsReportProblem();
                        paramsReportProblem.setCase_problem("map");
                        paramsReportProblem.setApp_version(UtilsDegusta.getVersionName(WrongMapActivity.this));
                        paramsReportProblem.setDevice_name("ANDROID");
                        paramsReportProblem.setDevice_string(UtilsDegusta.getDeviceString());
                        paramsReportProblem.setDevice_type("mobile");

                        // The reported point is the camera target, which is the map's centre;
                        // before onMapReady sets mMap, latitude and longitude both stay 0.0.
                        double lat = 0.0;
                        if(mMap != null)
                            lat = mMap.getCameraPosition().target.latitude;

                        // The coordinates are sent as text built by concatenation; for example, a
                        // longitude of -74.05 becomes "-74.05".
                        paramsReportProblem.setLon(""+((mMap != null)?mMap.getCameraPosition().target.longitude:0.0));
                        paramsReportProblem.setLat(""+lat);

                        ReportProblemTask reportProblemTask = new ReportProblemTask(WrongMapActivity.this, paramsReportProblem, restaurant.getId());
                        reportProblemTask.execute("");
                    }
                }
            });
        }



    }

    /**
     * Created in setUpMapIfNeeded. mMap stays null until onMapReady, and both the send handler and
     * setUpMap check it before use.
     */
    DegustaSupportMapFragment mapFragment;
    private GoogleMap mMap;

    private void setUpMapIfNeeded() {
        
        // Without Google Play services no fragment is added and onMapReady never runs; the pin is
        // hidden and the error text is shown instead.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // Do a null check to confirm that we have not already instantiated the map.

            if (mMap == null) {
                // Try to obtain the map from the SupportMapFragment.
                mapFragment = DegustaSupportMapFragment.newInstance(false);
                // commitAllowingStateLoss lets the transaction run even after the activity state
                // was saved, at the risk of the change not being restored.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mapa_holder, mapFragment).commitAllowingStateLoss();
                // onMapReady receives the map once it is available; until then mMap is null.
                mapFragment.getMapAsync(this);
            }
        }else{
            TextView tw_error = (TextView) findViewById(R.id.tw_error_map);
            ImageView pin_base = (ImageView) findViewById(R.id.pin_base);

            if(tw_error != null && pin_base != null){
                pin_base.setVisibility(View.GONE);
                tw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setUpMap() {

        // Called only from onMapReady and needs both the map and the restaurant.
        if(mMap != null && restaurant != null){
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.getUiSettings().setCompassEnabled(false);

            // From Android M, the location layer needs a runtime permission. It is enabled only if
            // coarse location is already granted, and no permission is requested here. Older
            // versions get the permission at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int hasAccessCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

                if(hasAccessCoarseLocation == PackageManager.PERMISSION_GRANTED){
                    mMap.setMyLocationEnabled(true);
                }
            }
            else{
                mMap.setMyLocationEnabled(true);
            }

            // Centres on the restaurant's stored latitude and longitude at zoom 17, a street-level
            // view.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(restaurant.getContact_info().getLocation().getLat(),
                            restaurant.getContact_info().getLocation().getLon()), 17);
            mMap.moveCamera(cameraUpdate);
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        setUpMap();
        // Raises the title, send button and pin above the map's views so they stay visible and
        // tappable.
        tw_title_map.bringToFront();
        btn_enviar.bringToFront();
        pin_base.bringToFront();
    }

}
