/*
 * Shows the hour slots of one selected date so the user can book an experience as a private group.
 * onCreate reads the experience, the date and the date slot from intent extras, decoding the JSON
 * ones with Gson. It then writes a formatted date header and inflates one row per hour slot.
 * Tapping a row's select view packs that slot into a FlowTicketExperienceExtraData and opens
 * ExperienceTicketInvitadosPrivadoActivity. If the slot has no hours, the screen forwards to
 * ExperienceTicketPrivateHoursSlotsActivity and finishes, and the request-hour link opens that
 * same screen. A CloseReceiver registered in onCreate and unregistered in onDestroy lets other
 * screens close this one with an ACTION_CLOSE broadcast.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceCalendar;
import com.melbenia.degusta.android.model.FlowTicketExperienceExtraData;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExperienceTicketHorarioActivity extends DegustaBaseActivity {
    /**
     * Action string that other screens broadcast to close this activity; the receiver ignores
     * every other action.
     */
    public static final String ACTION_CLOSE = "ExperienceTicketHorarioActivity.ACTION_CLOSE";

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    CloseReceiver receiver;
    int id_experience;
    /**
     * Raw values from the intent extras; json_experience and price_per_person are forwarded to
     * later screens exactly as received.
     */
    String json_experience, fecha_selected, price_per_person, json_fecha_slot;
    TextView tw_desc, tw_fecha, tw_solicitar_hora;
    LayoutInflater inflater;
    Calendar cal_fecha;
    Experience experience;
    /**
     * Decoded from json_fecha_slot and left null when that extra is missing or empty, which sends
     * the user straight to the private hours screen.
     */
    ExperienceCalendar.ExperienceCalendarDate fecha_slot;

    LinearLayoutCompat ll_hours_slots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_horario);
        baseCreate(savedInstanceState, "ExperienceTicketHorarioActivity");

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Horario");
        alignTitleStart();
        activeDisplayBack();

        //REGISTRAMOS EL BROADCAST PARA CERRAR LA ACTIVITY
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, receiver, ifilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Missing keys fall back to 0 or an empty string; if the whole bundle is null, the
            // string fields stay null.
            id_experience = extras.getInt("id_experience", 0);
            price_per_person = extras.getString("price_per_person", "");
            json_experience = extras.getString("json_experience", "");
            fecha_selected = extras.getString("fecha_selected", "");
            json_fecha_slot = extras.getString("json_fecha_slot", "");
        }

        Gson gson = new Gson();

        // Gson is called only on non-empty JSON, so experience and fecha_slot remain null
        // otherwise.
        if(json_experience != null && !json_experience.isEmpty()){
            experience = gson.fromJson(json_experience, Experience.class);
        }

        if(json_fecha_slot != null && !json_fecha_slot.isEmpty()){
            fecha_slot = gson.fromJson(json_fecha_slot, ExperienceCalendar.ExperienceCalendarDate.class);
        }

        //PARSEAMOS LA FECHA SELECCIONADA
        try{
            // The calendar starts at the current time, so a string that fails to parse leaves the
            // header showing today's date.
            cal_fecha = Calendar.getInstance();
            // Expects a four-digit year, two-digit month and two-digit day separated by hyphens.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            cal_fecha.setTime(sdf.parse(fecha_selected));
        }catch (ParseException ex){
            ex.printStackTrace();
        }

        inflater = this.getLayoutInflater();

        tw_desc = findViewById(R.id.tw_desc);
        tw_fecha= findViewById(R.id.tw_fecha);
        ll_hours_slots = findViewById(R.id.ll_hours_slots);
        tw_solicitar_hora = findViewById(R.id.tw_solicitar_hora);

        // The array is indexed with Calendar.MONTH, which is zero-based, so entry 0 is used for
        // the first month of the year.
        String[] meses_ini = getResources().getStringArray(R.array.arr_meses_ini);

        tw_desc.setText("Escoge el horario para tu grupo privado");
        // For month index 2, the entry at index 2 is lowercased and passed to
        // UtilsDegusta.ucFirst, then the day and year are appended in the form "name day, year".
        tw_fecha.setText(UtilsDegusta.ucFirst(meses_ini[cal_fecha.get(Calendar.MONTH)].toLowerCase()) +" "+ cal_fecha.get(Calendar.DAY_OF_MONTH) +", "+ cal_fecha.get(Calendar.YEAR));

        //CREAMOS LOS HORARIOS
        if(fecha_slot != null && fecha_slot.getHour_slots() != null && fecha_slot.getHour_slots().length > 0){

            // Clears any existing rows so each hour slot appears exactly once.
            ll_hours_slots.removeAllViews();

            for (ExperienceCalendar.ExperienceCalendarHour hora: fecha_slot.getHour_slots()){
                // Passing the parent with attachToRoot false applies its layout params, while
                // addView below does the actual attaching.
                View item = inflater.inflate(R.layout.layout_experience_hour_slot_private, ll_hours_slots, false);

                TextView tw_hour_range = item.findViewById(R.id.tw_hour_range);
                TextView tw_seleccionar = item.findViewById(R.id.tw_seleccionar);

                tw_hour_range.setText(hora.getStart_hour_formatted() +" - "+ hora.getEnd_hour_formatted());

                // Each listener captures the hora of its own loop pass, so every row books its own
                // hour range.
                tw_seleccionar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //SI YA VIENE CREADO, CREAMOS ESTA EXTRA DATA
                        FlowTicketExperienceExtraData flowData = new FlowTicketExperienceExtraData();
                        flowData.setStart_hour(hora.getStart_hour());
                        flowData.setStart_hour_formatted(hora.getStart_hour_formatted());
                        flowData.setEnd_hour(hora.getEnd_hour());
                        flowData.setEnd_hour_formatted(hora.getEnd_hour_formatted());
                        flowData.setUsual_date(fecha_slot.getUsual_date());
                        flowData.setSold_tickets(hora.getSold_tickets());
                        flowData.setAvailable_tickets(hora.getAvailable_tickets());
                        // These flags reach the next screens inside json_flow_data: private group
                        // set to true and create_slot set to false.
                        flowData.setIs_private_group(true);
                        flowData.setCreate_slot(false);

                        String json_flow_data = gson.toJson(flowData);

                        Intent intent = new Intent(ExperienceTicketHorarioActivity.this, ExperienceTicketInvitadosPrivadoActivity.class);
                        intent.putExtra("id_experience", id_experience);
                        intent.putExtra("json_experience", json_experience);
                        intent.putExtra("json_flow_data", json_flow_data);
                        // The date sent is the slot's military_date and the hour is the raw start
                        // hour, not the formatted text shown in the row.
                        intent.putExtra("date", fecha_slot.getMilitary_date());
                        intent.putExtra("hour", hora.getStart_hour());
                        startActivity(intent);
                    }
                });

                ll_hours_slots.addView(item);
            }

            ll_hours_slots.setVisibility(View.VISIBLE);

        }else{
            //NO HAY HORARIOS, LLEVAMOS A LA PANTALLA DE HORARIOS PRIVADOS
            ll_hours_slots.setVisibility(View.GONE);
            // When there are no hours, this hands off with the original extras and calls finish so
            // that going back skips this empty screen.
            Intent intent = new Intent(ExperienceTicketHorarioActivity.this, ExperienceTicketPrivateHoursSlotsActivity.class);
            intent.putExtra("fecha_selected", fecha_selected);
            intent.putExtra("id_experience", id_experience);
            intent.putExtra("price_per_person", price_per_person);
            intent.putExtra("json_experience", json_experience);
            startActivity(intent);
            finish();
        }

        tw_solicitar_hora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen opens only when UtilsDegusta.isFirstClick() returns true, whereas the
                // slot rows open on every tap.
                if(UtilsDegusta.isFirstClick()){
                    Intent intent = new Intent(ExperienceTicketHorarioActivity.this, ExperienceTicketPrivateHoursSlotsActivity.class);
                    intent.putExtra("fecha_selected", fecha_selected);
                    intent.putExtra("id_experience", id_experience);
                    intent.putExtra("price_per_person", price_per_person);
                    intent.putExtra("json_experience", json_experience);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * ON DESTROY ACTIVITY
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     *CLOSE RECEIVER
     */
    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter admits only ACTION_CLOSE.
            if(intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }
        }

    }
}
