/*
 * Shows the delivery time slots for one experience, lets the user check one, and sends it back by
 * broadcast. The extras supply id_experience, military_hour and an optional previously chosen
 * slot, and the first two are passed straight to get_delivery_hours. populate_hours adds one radio
 * button per enabled slot, tagged "start/end", and checks the one that matches the earlier choice.
 * Saving maps the checked button's tag back to an enabled slot. It then broadcasts that slot as
 * JSON to this app's package and finishes.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.DeliveryHour;
import com.melbenia.degusta.android.model.DeliveryHours;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ExperienceTicketSelectDeliveryHourActivity extends DegustaBaseActivity {

    /**
     * Request parameters read from the extras. They default to 0 and "" when the keys are absent.
     */
    int id_experience;
    String military_hour;
    CardLoading loading;
    View holder_hours;
    RadioGroup rgroup_hours;
    Button btn_save;
    /**
     * Last loaded response. Save does nothing until it is set and holds at least one slot.
     */
    DeliveryHours hours;
    /**
     * The previously chosen slot. It is matched against loaded slots by start and end strings,
     * ignoring case.
     */
    DeliveryHour deliveryHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_select_delivery_hour);
        this.baseCreate(savedInstanceState, "ExperienceTicketSelectDeliveryHourActivity");
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }
        this.setActionbarTitle("Horario de Entrega");
        this.alignTitleStart();
        this.activeDisplayBack();

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            Gson gson = new Gson();

            this.id_experience = extras.getInt("id_experience",0);
            this.military_hour = extras.getString("military_hour","");
            String json_hour = extras.getString("json_selected_hour","");
            if(!json_hour.isEmpty()){
                deliveryHour = gson.fromJson(json_hour, DeliveryHour.class);
            }
        }else{
            finish();
        }

        loading = findViewById(R.id.loading);
        holder_hours = findViewById(R.id.holder_hours);
        rgroup_hours = findViewById(R.id.rgroup_hours);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()){
                    // Save is enabled only once some button is checked, so getCheckedRadioButtonId
                    // is expected to point at a real button here.
                    if(btn_save.isEnabled() && hours!=null && hours.getHours().length>0){

                        RadioButton selected_rbutton = rgroup_hours.findViewById(rgroup_hours.getCheckedRadioButtonId());
                        // Tags are built in populate_hours as start + "/" + end, so a tag
                        // "0900/1100" splits into "0900" and "1100".
                        String[] ext = selected_rbutton.getTag().toString().split("/");
                        DeliveryHour found = null;
                        // Only enabled slots are searched, the same set that got buttons, and the
                        // first slot whose bounds both match wins.
                        for (DeliveryHour h: hours.getHours()) {
                            if(h.isEnabled() && h.getStart_hour().equalsIgnoreCase(ext[0]) && h.getEnd_hour().equalsIgnoreCase(ext[1])){
                                found = h;
                                break;
                            }
                        }

                        if(found!=null){
                            Gson gson = new Gson();
                            // setPackage limits delivery to this app. The screen closes only when
                            // a matching slot was found and sent under "json_hour".
                            Intent nintent = new Intent("ExperienceTicketAddressActivity.ACTION_SELECTED_HOUR");
                            nintent.putExtra("json_hour", gson.toJson(found));
                            nintent.setPackage(getPackageName());
                            sendBroadcast(nintent);
                            finish();
                        }
                    }
                }
            }
        });

        //get hours
        new GetDeliveryHoursTask().execute("");
    }

    public class GetDeliveryHoursTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0){
            if(actual_activity!=null){
                apiRequest = new ApiDegustaPrivate(ExperienceTicketSelectDeliveryHourActivity.this);
                JSONObject response = apiRequest.get_delivery_hours(id_experience, military_hour);
                if(response!=null){
                    return response.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hidden whatever the outcome. holder_hours becomes visible only through
            // populate_hours, so a failed request shows neither.
            loading.setVisibility(View.GONE);
            if(result!=null){

                Log.v("r_hours", result);

                if(this.apiRequest.getRequest_code()==200){
                    DeliveryHours dhours = this.gson.fromJson(result, DeliveryHours.class);
                    populate_hours(dhours);
                }
            }
        }
    }

    public void populate_hours(DeliveryHours dhours){
        LayoutInflater inflater = getLayoutInflater();
        // Stored even when empty, so the save handler's length check keeps it from acting.
        hours = dhours;
        if(dhours.getHours()!=null && dhours.getHours().length>0){

            for(DeliveryHour dhour: dhours.getHours()){
                if(dhour.isEnabled()){
                    RadioButton rb = (RadioButton)inflater.inflate(R.layout.layout_radiobutton_delivery_hour, rgroup_hours, false);
                    // Each inflated button gets a fresh id because RadioGroup tracks the checked
                    // child by id, and inflated copies would otherwise share the layout's id.
                    rb.setId(View.generateViewId());
                    rb.setTag(dhour.getStart_hour()+"/"+dhour.getEnd_hour());
                    rb.setText(dhour.getStart_hour_formatted()+" - "+dhour.getEnd_hour_formatted());
                    // Matching the earlier choice checks this button and enables save directly,
                    // because the change listener is attached only after the loop.
                    if(deliveryHour!=null && dhour.getEnd_hour().equalsIgnoreCase(this.deliveryHour.getEnd_hour()) && dhour.getStart_hour().equalsIgnoreCase(this.deliveryHour.getStart_hour())){
                        rb.setChecked(true);
                        this.btn_save.setEnabled(true);
                    }
                    rgroup_hours.addView(rb);
                }
            }

            rgroup_hours.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // -1 means no button is checked, which keeps save disabled.
                    if( rgroup_hours.getCheckedRadioButtonId() != -1){
                        btn_save.setEnabled(true);
                    }else{
                        btn_save.setEnabled(false);
                    }
                }
            });
        }
        // Shown even when no slot is enabled, which leaves the group empty.
        holder_hours.setVisibility(View.VISIBLE);
    }
}
