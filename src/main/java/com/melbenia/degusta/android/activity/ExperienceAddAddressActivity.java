/*
 * Collects a delivery address for an experience ticket: a zone from a spinner, street, apartment,
 * notes and phone typed by the user, and a map point chosen on a separate screen whose coordinates
 * arrive through a package-local broadcast. Each relevant change re-runs check_to_send, which
 * enables the save and confirm buttons only when zone, street, coordinates and phone are all set.
 * An address passed in with a positive id is updated on the server by UpdateAddressTask. Otherwise
 * it is either saved with a user alias by AddAddressTask or kept only in session preferences under
 * a fixed alias. Every successful path broadcasts a close action and a selected-address action
 * carrying the address as JSON, then finishes. The map preview is a gesture-free marker view that
 * is replaced by a static bitmap once it has loaded.
 */
package com.melbenia.degusta.android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.SpinnerRegionAdapter;
import com.melbenia.degusta.android.customviews.CheckBoxDegusta;
import com.melbenia.degusta.android.customviews.EditTextDegusta;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsExperienceUserAddress;
import com.melbenia.degusta.android.fragment.DegustaSupportMapFragment;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.DeliveryAddress;
import com.melbenia.degusta.android.model.DeliveryAddressLocation;
import com.melbenia.degusta.android.model.DeliveryZones;
import com.melbenia.degusta.android.model.ResultAddDeliveryAddress;
import com.melbenia.degusta.android.model.SpinnerRegionModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives map callbacks from the embedded fragment: onMapReady draws the marker and onMapLoaded
 * swaps the live map for a snapshot. actual_activity, baseCreate and the action bar helpers are
 * inherited from DegustaBaseActivity.
 */
public class ExperienceAddAddressActivity extends DegustaBaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    Spinner sp_regions;
    TextView tw_mask_region;
    RelativeLayout holder_select_location;
    DeliveryZones deliveryZones;
    /**
     * Stays null until a zone is picked in the spinner or matched from a passed address;
     * check_to_send requires it to be non-null with an id above zero.
     */
    DeliveryZones.Zone zoneSelected = null;
    SessionCommonPref sessionCommonPref;
    /**
     * Parsed from the "json_address" extra. When present, populate_address_passed fills the form
     * from it, and its id decides between confirm mode (id above zero) and save mode.
     */
    DeliveryAddress deliveryAddress;
    ImageView location_mask;
    RelativeLayout map_holder;
    private GoogleMap mMap;
    SupportMapFragment mapFragment;
    TextView tw_error_map;
    ImageView transparent_image_map;
    /**
     * 0.0 in either coordinate means no location has been chosen. Every check here treats a single
     * zero as unset, so lat 40.4 with lon 0.0 counts as missing.
     */
    double latSelected = 0.0;
    double lonSelected = 0.0;
    EditTextDegusta et_phone;
    EditTextDegusta et_direccion;
    EditTextDegusta et_apt;
    EditTextDegusta et_notes;
    Button btn_save;
    Button btn_confirm;
    CheckBoxDegusta checkbox_save_dir;
    AddAddressReceiver receiver;
    /**
     * Action that AddAddressReceiver accepts; the intent must carry "lat" and "lon" double extras.
     */
    public final static String ACTION_NEW_LOCATION = "ExperienceAddAddressActivity.ACTION_NEW_LOCATION";

    /**
     * Builds a fresh Zone through deliveryZones instead of reusing a list element, copying only
     * the id and name from the spinner model. It shows the name on the mask text view and
     * re-evaluates the buttons, because the zone is one of the four required fields.
     */
    @Override
    public void selected_region(SpinnerRegionModel spinnerRegionModel){
        zoneSelected = deliveryZones.newInstanceZone();
        zoneSelected.setId(spinnerRegionModel.getId());
        zoneSelected.setRegion(spinnerRegionModel.getName());
        tw_mask_region.setText(zoneSelected.getRegion());

        check_to_send();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_add_address);

        baseCreate(savedInstanceState , "ExperienceAddAddressActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Introduce la dirección");
        alignTitleStart();
        activeDisplayBack();

        //broadcast para recibir la ubicación seleccionada en el mapa
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NEW_LOCATION);
        receiver = new AddAddressReceiver();
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


            // With no extras the activity finishes. Each JSON extra defaults to an empty string,
            // and an empty string skips parsing, so deliveryZones or deliveryAddress then stays
            // null.
            Bundle extras = getIntent().getExtras();

            if (extras != null) {

                Gson gson = new Gson();

                String json_delivery_zones = extras.getString("json_delivery_zones", "");
                String json_address = extras.getString("json_address", "");

                if (!json_delivery_zones.isEmpty()) {
                    deliveryZones = gson.fromJson(json_delivery_zones, DeliveryZones.class);
                }
                if (!json_address.isEmpty()) {
                    deliveryAddress = gson.fromJson(json_address, DeliveryAddress.class);
                }


            } else {
                finish();
            }

            sessionCommonPref = new SessionCommonPref(this);

            sp_regions = findViewById(R.id.sp_regions);
            tw_mask_region = findViewById(R.id.tw_mask_region);
            holder_select_location = findViewById(R.id.holder_select_location);
            transparent_image_map = findViewById(R.id.transparent_image_map);
            tw_error_map = findViewById(R.id.tw_error_map);
            map_holder = findViewById(R.id.map_holder);
            location_mask = findViewById(R.id.location_mask);
            et_direccion = findViewById(R.id.et_direccion);
            et_apt = findViewById(R.id.et_apt);
            et_notes = findViewById(R.id.et_notes);
            et_phone = findViewById(R.id.et_phone);
            checkbox_save_dir = findViewById(R.id.checkbox_save_dir);
            btn_save = findViewById(R.id.btn_save);
            btn_confirm = findViewById(R.id.btn_confirm);

            //llenado de spinner customizado con las zonas recibidas
            List<SpinnerRegionModel> options = new ArrayList<>();

            // Spinner options keep the order of the received zones and copy only name and id. A
            // null or empty zone array finishes the activity because no zone could be chosen.
            if (deliveryZones != null && deliveryZones.getDelivery_zones().length > 0){
                for (DeliveryZones.Zone zone : deliveryZones.getDelivery_zones()){
                    SpinnerRegionModel model = new SpinnerRegionModel();

                    model.setName(zone.getRegion());
                    model.setId(zone.getId());

                    options.add(model);
                }

            }else{
                //close activity invalid params
                finish();
            }

            final SpinnerRegionAdapter adapter = new SpinnerRegionAdapter(this, R.layout.layout_item_sp_region, options);
            sp_regions.setAdapter(adapter);
            // The mask text view sits in place of the spinner's own display; tapping it opens the
            // spinner dropdown, and selected_region later replaces its placeholder text.
            tw_mask_region.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    sp_regions.performClick();
                }

            });

            tw_mask_region.setText("Selecciona una zona");

            // Opens the map picker only when UtilsDegusta.isFirstClick() returns true. The current
            // coordinates are passed only when both are non-zero, so a first visit starts without
            // a preset point.
            holder_select_location.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if (UtilsDegusta.isFirstClick()) {
                        //abrir pantalla para seleccionar en mapa dirección
                        Intent intent = new Intent(ExperienceAddAddressActivity.this, ExperienceAddMapActivity.class);
                        if (latSelected != 0.0 && lonSelected != 0.0) {
                            intent.putExtra("lat", latSelected);
                            intent.putExtra("lon", lonSelected);
                        }
                        startActivity(intent);

                    }
                }

            });

            // Only the street and phone fields have watchers, because apartment and notes are
            // optional and never affect whether the buttons are enabled.
            et_direccion.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    check_to_send();
                }
            });
            et_phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    check_to_send();

                }
            });
            // Builds request params from the form. An empty apartment or notes field is left unset
            // rather than sent as an empty string. If the save checkbox is ticked, an alias dialog
            // leads to a server save; otherwise the address is kept only locally.
            btn_save.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if (UtilsDegusta.isFirstClick()) {
                        if (btn_save.isEnabled()) {

                            final ParamsExperienceUserAddress params = new ParamsExperienceUserAddress();

                            // The button is enabled by check_to_send only when zoneSelected is
                            // non-null with an id above zero, and isEnabled is checked just above.
                            params.setId_zone(zoneSelected.getId());
                            params.setAddress_line_1(et_direccion.getText().toString());

                            String address_line_2 = et_apt.getText().toString();
                            if (!address_line_2.isEmpty()){
                                params.setAddress_line_2(address_line_2);
                            }

                            String notes = et_notes.getText().toString();
                            if (!notes.isEmpty()){
                                params.setNotes(notes);
                            }

                            params.setLat(latSelected);
                            params.setLon(lonSelected);
                            params.setPhone(et_phone.getText().toString());

                            if (checkbox_save_dir.isChecked()){
                                //dialog nombre de dirección
                                LayoutInflater factory = getLayoutInflater();
                                // The dialog view is inflated with no parent because
                                // AlertDialog.setView attaches it later.
                                final View view_alias = factory.inflate(R.layout.layout_dialog_alias_address, null);
                                final AlertDialog alertAlias = new AlertDialog.Builder(ExperienceAddAddressActivity.this).create();

                                final EditTextDegusta et_alias = view_alias.findViewById(R.id.et_alias);
                                Button btn_agregar_dir = view_alias.findViewById(R.id.btn_agregar_dir);
                                final TextView tw_error = view_alias.findViewById(R.id.tw_error);

                                // Hides the alias error as soon as the user edits the alias after
                                // a failed attempt.
                                et_alias.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        tw_error.setVisibility(View.GONE);
                                    }
                                });
                                // An empty alias shows the error and keeps the dialog open. A
                                // non-empty alias is stored in params, the dialog is dismissed,
                                // and AddAddressTask performs the server save.
                                btn_agregar_dir.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v){
                                        if (UtilsDegusta.isFirstClick()) {

                                            String _alias = et_alias.getText().toString();
                                            if(!_alias.isEmpty()){

                                                params.setAddress_alias(_alias);

                                                alertAlias.dismiss();

                                                new AddAddressTask(params).execute("");

                                            }else{
                                                tw_error.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    }
                                });

                                alertAlias.setView(view_alias);
                                alertAlias.show();
                            }else{

                                //el alias de la dirección no guardada es fijo
                                Gson mGson = new Gson();
                                DeliveryAddress new_delivery_address = new DeliveryAddress();
                                new_delivery_address.setAddress_alias("Dirección");
                                new_delivery_address.setAddress_line_1(params.getAddress_line_1());
                                new_delivery_address.setAddress_line_2(params.getAddress_line_2());
                                new_delivery_address.setId_zone(params.getId_zone());
                                new_delivery_address.setId(0);
                                new_delivery_address.setNotes(params.getNotes());
                                new_delivery_address.setPhone(params.getPhone());
                                DeliveryAddressLocation deliveryAddressLocation = new DeliveryAddressLocation();
                                deliveryAddressLocation.setLat(params.getLat());
                                deliveryAddressLocation.setLon(params.getLon());
                                new_delivery_address.setLocation(deliveryAddressLocation);


                                //save address session and refresh notify to parent
                                sessionCommonPref.save_temp_exp_address(new_delivery_address);
                                //cerrar lista de selección de dirección
                                Intent intent_close = new Intent("ExperienceTicketSelectAddressActivity.ACTION_CLOSE");
                                intent_close.setPackage(getPackageName());
                                sendBroadcast(intent_close);
                                //mandar a actualizar lista de selección
                                Intent intent = new Intent("ExperienceTicketAddressActivity.ACTION_SELECTED_ADDRESS");
                                intent.putExtra("json_address", mGson.toJson(new_delivery_address));
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);

                                finish();

                            }
                        }
                    }
                }

            });

            // Confirm works only when an address was passed in. It reuses that address's alias and
            // sends its id separately so the server updates the existing record instead of
            // creating a new one.
            btn_confirm.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if (UtilsDegusta.isFirstClick()){

                        if (btn_confirm.isEnabled() && deliveryAddress != null){

                            final ParamsExperienceUserAddress params = new ParamsExperienceUserAddress();

                            params.setId_zone(zoneSelected.getId());
                            params.setAddress_line_1(et_direccion.getText().toString());

                            String address_line_2 = et_apt.getText().toString();
                            if (!address_line_2.isEmpty()){
                                params.setAddress_line_2(address_line_2);
                            }

                            String notes = et_notes.getText().toString();
                            if (!notes.isEmpty()){
                                params.setNotes(notes);
                            }

                            params.setLat(latSelected);
                            params.setLon(lonSelected);
                            params.setPhone(et_phone.getText().toString());

                            params.setAddress_alias(deliveryAddress.getAddress_alias());

                            new UpdateAddressTask(params, deliveryAddress.getId()).execute("");

                        }
                    }
                }
            });

            // Runs after all listeners are attached, so the setText calls inside it also fire the
            // street and phone watchers.
            populate_address_passed();
    }

    /**
     * Copies a passed address into the form and state. With no address it does nothing and the
     * form stays empty with the placeholder zone text.
     */
    public void populate_address_passed(){
        if (deliveryAddress != null){

            //dirección ya guardada: se confirma; si no, se puede guardar
            if (deliveryAddress.getId() > 0){
                checkbox_save_dir.setVisibility(View.GONE);
                btn_confirm.setVisibility(View.VISIBLE);
                btn_save.setVisibility(View.GONE);
            }else{
                checkbox_save_dir.setVisibility(View.VISIBLE);
                btn_confirm.setVisibility(View.GONE);
                btn_save.setVisibility(View.VISIBLE);
            }

            // Matches the address's zone by id and keeps the actual list element. If no zone
            // matches, zoneSelected and the mask text stay unchanged, and check_to_send keeps the
            // buttons disabled while zoneSelected is null.
            for (DeliveryZones.Zone zone : deliveryZones.getDelivery_zones()){
                if (zone.getId() == deliveryAddress.getId_zone()){
                    zoneSelected = zone;
                    tw_mask_region.setText(zone.getRegion());
                    break;
                }
            }

            et_direccion.setText(deliveryAddress.getAddress_line_1());
            if (deliveryAddress.getAddress_line_2() != null && !deliveryAddress.getAddress_line_2().isEmpty()){
                et_apt.setText(deliveryAddress.getAddress_line_2());
            }
            // The stored coordinates become the selection, so the map preview and check_to_send
            // use them directly.
            latSelected = deliveryAddress.getLocation().getLat();
            lonSelected = deliveryAddress.getLocation().getLon();

            // Clearing mMap makes setUpMapIfNeeded build a new fragment that replaces whatever
            // map_holder held before, and the location mask is hidden in favour of the map.
            mMap = null;
            setUpMapIfNeeded();
            location_mask.setVisibility(View.GONE);
            map_holder.setVisibility(View.VISIBLE);


            if (deliveryAddress.getNotes() != null && !deliveryAddress.getNotes().isEmpty()){
                et_notes.setText(deliveryAddress.getNotes());
            }
            et_phone.setText(deliveryAddress.getPhone());

            //init eneable buttonsl to send
            check_to_send();


        }
    }

    /**
     * The buttons are enabled only when all four checks pass: a zone with id above zero, a
     * non-empty street, both coordinates non-zero, and a non-empty phone. Example: zone 3, street
     * "Calle 1", lat 40.4, lon -3.7 but an empty phone leaves both buttons disabled. Both buttons
     * always share the same state; visibility alone decides which one the user sees.
     */
    public void check_to_send(){

        boolean enable_to_send = true;

        boolean is_region_ok = (zoneSelected != null && zoneSelected.getId() > 0);

        if (!is_region_ok){
            enable_to_send = false;
        }

        boolean is_address_ok = !et_direccion.getText().toString().isEmpty();
        if (!is_address_ok){
            enable_to_send = false;
        }

        // True only when neither coordinate is 0.0; lat 40.4 with lon 0.0 gives false.
        boolean is_select_location_ok = !(latSelected == 0.0 || lonSelected == 0.0);
        if (!is_select_location_ok){
            enable_to_send = false;
        }

        boolean is_phone_ok = !et_phone.getText().toString().isEmpty();
        if (!is_phone_ok){
            enable_to_send = false;
        }

        if (enable_to_send){
            btn_save.setEnabled(true);
            btn_confirm.setEnabled(true);

        }else{
            btn_save.setEnabled(false);
            btn_confirm.setEnabled(false);
        }

    }

    /**
     * Does nothing to the map unless Play services reports SUCCESS; in any other case the error
     * text is shown. A new DegustaSupportMapFragment replaces the content of map_holder, and
     * getMapAsync later calls onMapReady. commitAllowingStateLoss lets the transaction run even
     * after the activity's state has been saved, for example when the receiver fires while the
     * screen is in the background.
     */
    private void setUpMapIfNeeded() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // Do a null check to confirm that we have not already instantiated the map.
            if (mMap == null) {
                try {
                    mapFragment = DegustaSupportMapFragment.newInstance(true);
                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                    mFragmentTransaction.replace(R.id.map_holder, mapFragment).commitAllowingStateLoss();

                    mapFragment.getMapAsync(this);
                }catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (tw_error_map != null) {

                tw_error_map.setVisibility(View.VISIBLE);
            }
            // there's problem with Google Play Services
        }
    }

    /**
     * Draws only when both coordinates are non-zero and the map exists. It disables buildings and
     * all gestures so the preview cannot be moved, centres on the point at zoom 17, and registers
     * onMapLoaded so the map can then be replaced by a snapshot.
     */
    private void setUpMap() {
        if (latSelected != 0.0 && lonSelected != 0.0 && mMap != null){
            final LatLng position = new LatLng(latSelected, lonSelected);
            mMap.setBuildingsEnabled(false);

                        MarkerOptions options =new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_for_map));
            mMap.addMarker(options);

            mMap.getUiSettings().setScrollGesturesEnabled(false);
            mMap.getUiSettings().setAllGesturesEnabled(false);
            float zoomLevel = (float) 17.0;
            CameraUpdate cUpdate = CameraUpdateFactory.newLatLngZoom(position, zoomLevel);
            mMap.moveCamera(cUpdate);

            mMap.setOnMapLoadedCallback(this);
        }

    }

    /**
     * View.GONE captures the live map into transparent_image_map and then hides the fragment view.
     * View.VISIBLE shows the fragment again and hides the image. Each branch acts only when the
     * fragment view is in the opposite state, and any other value is ignored.
     */
    public void setSnapshot(int isVisibledMap) {
        switch (isVisibledMap) {
            case View.GONE:
                if (mapFragment.getView() != null) {
                    if (mapFragment.getView().getVisibility() == View.VISIBLE) {
                        //reemplazar el mapa por una imagen estática
                        mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

                            @Override
                            public void onSnapshotReady(Bitmap snapshot) {
                                if (transparent_image_map != null && mapFragment.getView() != null && mapFragment != null) {

                                    transparent_image_map.setImageBitmap(snapshot);
                                    transparent_image_map.setVisibility(View.VISIBLE);
                                    mapFragment.getView().setVisibility(View.GONE);
                                }
                            }
                        });

                    }
                }
                break;

            case View.VISIBLE:

                if (mapFragment.getView() != null) {
                    if (mapFragment.getView().getVisibility() == View.GONE){
                        mapFragment.getView().setVisibility(View.VISIBLE);
                        transparent_image_map.setVisibility(View.GONE);
                    }
                }

                break;
        }
    }


    /**
     * The map is stored first because setUpMap returns without drawing while mMap is null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();
    }

    /**
     * Called once the map has rendered, after setUpMap registered this callback, so the snapshot
     * captures the finished marker view.
     */
    @Override
    public void onMapLoaded() {
        if (mMap != null) {
            setSnapshot(View.GONE);
        }
    }

    /**
     * Pairs with the registration in onCreate so the receiver does not outlive the activity.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        //DESREGISTRAR RECEIVER
        unregisterReceiver(receiver);
    }

    /**
     * Runs a server save of a new address. The loading dialog is shown on the UI thread, params
     * are posted off the main thread, and the result returns to the UI thread. Only a 200 code
     * with status "ok" (any case) and at least one address triggers the broadcasts and finish; any
     * other outcome just hides the dialog and leaves the form open.
     */
    public class AddAddressTask extends AsyncTask<String, Integer, String>
    {
        ApiDegustaPrivate apiRequest;
        ParamsExperienceUserAddress params;
        Gson gson = new Gson();

        public AddAddressTask(ParamsExperienceUserAddress params){
            super();
            this.params = params;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ExperienceAddAddressActivity.this, "Guardando..");
        }

        @Override
        protected String doInBackground(String... param)
        {
            String r = null;
            // actual_activity is an inherited field. When it is null no request is made and null
            // is returned, so onPostExecute only hides the dialog.
            if(actual_activity != null)
            {
                apiRequest = new ApiDegustaPrivate(ExperienceAddAddressActivity.this);

                try {
                    // Gson turns the params' field names into JSON keys, and the string is
                    // re-parsed into the JSONObject that ApiDegustaPrivate accepts. Unset optional
                    // fields such as notes are left out of the output when they are null.
                    JSONObject params_json = new JSONObject(gson.toJson(params));
                    JSONObject result = this.apiRequest.add_delivery_addresses(params_json);

                    if(result!=null){
                        r = result.toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return r;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            UtilsDegusta.hide_loading_dialog();

            // The result can only be non-null when apiRequest was created in doInBackground, so
            // this null check comes before apiRequest is read.
            if (result != null)
            {
                Log.v("r_save_addr", result);

                if (apiRequest.getRequest_code()==200)
                {
                    ResultAddDeliveryAddress resultAddDeliveryAddress =  gson.fromJson(result, ResultAddDeliveryAddress.class);

                    if (resultAddDeliveryAddress != null && resultAddDeliveryAddress.getStatus() != null){
                        if (resultAddDeliveryAddress.getStatus().equalsIgnoreCase("ok") && resultAddDeliveryAddress.getAddresses().length > 0){
                            //just return the new address

                            //cerrar lista de selección de dirección
                            Intent intent_close = new Intent("ExperienceTicketSelectAddressActivity.ACTION_CLOSE");
                            intent_close.setPackage(getPackageName());
                            sendBroadcast(intent_close);

                            //mandar a actualizar lista de selección
                            Intent intent = new Intent("ExperienceTicketAddressActivity.ACTION_SELECTED_ADDRESS");
                            // Only the first address in the response is forwarded, serialized
                            // again as JSON under the same "json_address" key used by the
                            // local-only path.
                            intent.putExtra("json_address", gson.toJson(resultAddDeliveryAddress.getAddresses()[0]));
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);



                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as AddAddressTask, but it calls the update endpoint with the id of the passed
     * address and shows a different loading text.
     */
    public class UpdateAddressTask extends AsyncTask<String, Integer, String>
    {
        ApiDegustaPrivate apiRequest;
        ParamsExperienceUserAddress params;
        Gson gson = new Gson();
        int id_address;

        public UpdateAddressTask(ParamsExperienceUserAddress params, int id_address){
            super();
            this.params = params;
            this.id_address = id_address;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ExperienceAddAddressActivity.this, "Confirmando..");
        }

        @Override
        protected String doInBackground(String... param)
        {
            String r = null;
            if(actual_activity != null)
            {
                apiRequest = new ApiDegustaPrivate(ExperienceAddAddressActivity.this);

                try {
                    JSONObject params_json = new JSONObject(gson.toJson(params));
                    // The address id goes as a separate argument; params itself carries no id.
                    JSONObject result = this.apiRequest.update_delivery_addresses(params_json, this.id_address);

                    if(result!=null){
                        r = result.toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return r;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            UtilsDegusta.hide_loading_dialog();

            if (result != null)
            {
                Log.v("r_update_addr", result);

                // Any code other than 200, or a body whose status is not "ok" or has no addresses,
                // leaves the screen open with no message.
                if (apiRequest.getRequest_code()==200)
                {
                    ResultAddDeliveryAddress resultUpdateDeliveryAddress =  gson.fromJson(result, ResultAddDeliveryAddress.class);

                    if (resultUpdateDeliveryAddress != null && resultUpdateDeliveryAddress.getStatus() != null){
                        if (resultUpdateDeliveryAddress.getStatus().equalsIgnoreCase("ok") && resultUpdateDeliveryAddress.getAddresses().length > 0){
                            //just return the new address

                            //cerrar lista de selección de dirección
                            Intent intent_close = new Intent("ExperienceTicketSelectAddressActivity.ACTION_CLOSE");
                            intent_close.setPackage(getPackageName());
                            sendBroadcast(intent_close);

                            //mandar a actualizar lista de selección
                            Intent intent = new Intent("ExperienceTicketAddressActivity.ACTION_SELECTED_ADDRESS");
                            intent.putExtra("json_address", gson.toJson(resultUpdateDeliveryAddress.getAddresses()[0]));
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);

                            finish();

                        }
                    }
                }
            }
        }
    }

    /**
     * An inner, non-static receiver, so it writes this activity's coordinate fields and map state
     * directly.
     */
    class AddAddressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already restricts it, and intents
            // without extras are ignored.
            if (intent.getAction() != null && intent.getAction().equals(ACTION_NEW_LOCATION) && intent.getExtras() != null){
                //mostrar mapa en esa locación
                double lat = intent.getExtras().getDouble("lat", 0.0);
                double lon = intent.getExtras().getDouble("lon", 0.0);
                // Ignored unless both coordinates are non-zero, which matches the rule in
                // check_to_send.
                if (lat != 0.0 && lon != 0.0){
                    latSelected = lat;
                    lonSelected = lon;
                    // Clearing mMap forces a new map fragment for the new point, since
                    // setUpMapIfNeeded skips setup while a map exists. The buttons are then
                    // re-evaluated because location is a required field.
                    mMap = null;
                    setUpMapIfNeeded();
                    location_mask.setVisibility(View.GONE);
                    map_holder.setVisibility(View.VISIBLE);

                    check_to_send();
                }
            }
        }
    }

}
