/*
 * Lets the user pick a delivery address for an experience ticket and keeps that choice in sync
 * with the add/edit address screen. onCreate registers a receiver that is not exported, reads any
 * preselected address from the extras and starts the delivery zones request. When that request
 * succeeds it stores the zones and then requests the user's addresses. populate_addrs draws one
 * row per address plus any temporary address from the session prefs, and ticks the row whose id
 * matches selected_adrs. A new-address broadcast makes that address the selection and reloads the
 * list, while a close broadcast finishes the screen.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.DeliveryAddress;
import com.melbenia.degusta.android.model.DeliveryZones;
import com.melbenia.degusta.android.model.ExperienceDeliveryAddresses;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ExperienceTicketSelectAddressActivity extends DegustaBaseActivity {

    /**
     * Broadcast actions handled by SelectAddrReceiver. ACTION_NEW_ADDRR is expected to carry the
     * address JSON under "json_address".
     */
    public static final String ACTION_CLOSE  = "ExperienceTicketSelectAddressActivity.ACTION_CLOSE";
    public static final String ACTION_NEW_ADDRR= "ExperienceTicketSelectAddressActivity.ACTION_NEW_ADDRR";

    SessionCommonPref sessionCommonPref;
    View holder_addr;
    CardLoading loading;
    TextView btn_add;
    TextView tw_add;
    LinearLayout ll_address;
    View holder_add_dir;
    /**
     * The address shown as ticked, matched by id. It is set from the launch extras or from a
     * new-address broadcast and may be null.
     */
    DeliveryAddress selected_adrs;
    /**
     * Stays null until the zones request returns 200. While it is null the add button and label do
     * nothing.
     */
    DeliveryZones deliveryZones;
    SelectAddrReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_select_address);
        this.baseCreate(savedInstanceState, "ExperienceTicketSelectAddressActivity");
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }
        this.setActionbarTitle("Dirección de Entrega");
        this.alignTitleStart();
        this.activeDisplayBack();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NEW_ADDRR);
        filter.addAction(ACTION_CLOSE);
        receiver = new SelectAddrReceiver();
        // Registered before any loading starts, so a broadcast that arrives mid-load is still
        // handled. RECEIVER_NOT_EXPORTED keeps other apps from delivering to it. It is released in
        // onDestroy.
        ContextCompat.registerReceiver(this,receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();

        if(extras!=null){
            // The "" default lets a missing key skip parsing, leaving selected_adrs null so no row
            // gets ticked.
            String json_addr = extras.getString("json_selected_address", "");
            if(json_addr!=null && !json_addr.isEmpty()){
                selected_adrs = gson.fromJson(json_addr, DeliveryAddress.class);
            }
        }

        sessionCommonPref = new SessionCommonPref(this);
        holder_addr = findViewById(R.id.holder_addr);
        loading = findViewById(R.id.loading);
        btn_add = findViewById(R.id.btn_add);
        tw_add = findViewById(R.id.tw_add);
        ll_address = findViewById(R.id.ll_address);
        holder_add_dir = findViewById(R.id.holder_add_dir);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()){
                    // The add screen gets the zones as JSON, so the tap is ignored until the zones
                    // have loaded.
                    if (deliveryZones!=null){
                        Gson gson1 = new Gson();
                        Intent intent = new Intent(ExperienceTicketSelectAddressActivity.this, ExperienceAddAddressActivity.class);
                        intent.putExtra("json_delivery_zones", gson1.toJson(deliveryZones));
                        startActivity(intent);
                    }
                }
            }
        };
        btn_add.setOnClickListener(listener);
        tw_add.setOnClickListener(listener);


        // Starts the load chain: zones first, then addresses from
        // GetDeliveryZonesTask.onPostExecute.
        new GetDeliveryZonesTask().execute("");
    }

    public class GetUserAddressTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0){
            // actual_activity is held by the base activity. When it is null nothing is requested,
            // and onPostExecute only hides the spinner without touching apiRequest.
            if(actual_activity!=null){
                apiRequest = new ApiDegustaPrivate(ExperienceTicketSelectAddressActivity.this);
                JSONObject response = apiRequest.get_delivery_addresses();
                if(response!=null){
                    return response.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hidden whatever the outcome, so a failed request leaves the spinner gone and
            // holder_addr unchanged.
            loading.setVisibility(View.GONE);
            if(result!=null){

                Log.v("r_addrs", result);

                // A body that comes with any code other than 200 is logged but not rendered.
                if(this.apiRequest.getRequest_code()==200){
                    ExperienceDeliveryAddresses addrs = this.gson.fromJson(result, ExperienceDeliveryAddresses.class);
                    populate_addrs(addrs);
                }
            }
        }
    }

    /**
     * Unlike the address task it never hides the spinner. If the request fails, the spinner stays
     * up and the addresses are never requested.
     */
    public class GetDeliveryZonesTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0){
            if(actual_activity!=null){
                apiRequest = new ApiDegustaPrivate(ExperienceTicketSelectAddressActivity.this);
                JSONObject response = apiRequest.get_delivery_zones();
                if(response!=null){
                    return response.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null){

                Log.v("r_addrs", result);

                if(this.apiRequest.getRequest_code()==200){
                    DeliveryZones dZones = this.gson.fromJson(result, DeliveryZones.class);
                    deliveryZones = dZones;
                    // Chaining here means deliveryZones is already set when the rows are built, so
                    // each row's click passes real zones JSON.
                    new GetUserAddressTask().execute("");
                }
            }
        }
    }

    public void populate_addrs(ExperienceDeliveryAddresses addrs){
        // Copied into a mutable list because the list from Arrays.asList is fixed-size, and the
        // add below would throw UnsupportedOperationException.
        List<DeliveryAddress> list = new CopyOnWriteArrayList<>(Arrays.asList(addrs.getAddresses()));
        // A temporary address from the session prefs is added as the last row. While one exists,
        // the add prompt is hidden.
        if(sessionCommonPref.get_temp_exp_address()!=null){
            list.add(sessionCommonPref.get_temp_exp_address());
            holder_add_dir.setVisibility(View.GONE);
        }else {
            holder_add_dir.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = getLayoutInflater();
        // Cleared first so that a reload after a new address replaces the rows instead of
        // appending to them.
        ll_address.removeAllViews();
        for (final DeliveryAddress da: list){
            View vaddr = inflater.inflate(R.layout.layout_row_user_delivery_address, ll_address, false);
            TextView tw_alias = vaddr.findViewById(R.id.tw_alias);
            TextView tw_address = vaddr.findViewById(R.id.tw_address);
            ImageView iw_gancho = vaddr.findViewById(R.id.iw_gancho);

            tw_alias.setText(da.getAddress_alias());
            tw_address.setText(da.getAddress_line_1());

            // The tick follows the id: if selected_adrs has id 57, only the row whose address id
            // is 57 shows iw_gancho.
            if(selected_adrs!=null && this.selected_adrs.getId()==da.getId()){
                iw_gancho.setVisibility(View.VISIBLE);
            }else{
                iw_gancho.setVisibility(View.GONE);
            }

            // Each row opens the add/edit screen with both the zones and that row's own address,
            // so the user edits it there.
            vaddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilsDegusta.isFirstClick()){
                        Gson gson1 = new Gson();
                        Intent intent = new Intent(ExperienceTicketSelectAddressActivity.this, ExperienceAddAddressActivity.class);
                        intent.putExtra("json_delivery_zones", gson1.toJson(deliveryZones));
                        intent.putExtra("json_address", gson1.toJson(da));
                        startActivity(intent);
                    }
                }
            });

            ll_address.addView(vaddr);
        }
        // The container is shown only after all rows exist. The receiver hides it again while a
        // reload runs.
        holder_addr.setVisibility(View.VISIBLE);
    }

    class SelectAddrReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            Gson gson = new Gson();
            // Both actions are checked separately, and a null action matches neither.
            if(intent.getAction()!=null && intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }

            if(intent.getAction()!=null && intent.getAction().equals(ACTION_NEW_ADDRR)){
                Bundle b =intent.getExtras();
                if(b!=null){
                    String json_address = b.getString("json_address", "");

                    Log.v("add", json_address);

                    // An empty or missing payload changes nothing and triggers no reload.
                    if(!json_address.isEmpty()){
                        DeliveryAddress new_addr = gson.fromJson(json_address, DeliveryAddress.class);

                        // Set before the reload so populate_addrs ticks the new address once it
                        // appears in the fresh list.
                        selected_adrs = new_addr;
                        holder_addr.setVisibility(View.GONE);
                        loading.setVisibility(View.VISIBLE);

                        new GetUserAddressTask().execute("");
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(this.receiver);
    }
}
