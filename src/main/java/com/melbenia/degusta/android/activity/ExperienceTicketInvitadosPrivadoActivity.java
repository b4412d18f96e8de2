/*
 * Lets the user pick how many guests join a private booking and builds one placeholder guest
 * record per guest. onCreate reads the experience, flow data, date and hour from intent extras and
 * decodes the JSON with Gson. It then sets the number picker from the first extra_info entry of
 * the experience, capped at the experience's group_size_max. The next button builds the guest
 * list, wraps it in ExperienceGuests and forwards it with the unchanged extras to
 * ExperienceTicketOptionsActivity. An InvitadosReceiver, registered in onCreate and unregistered
 * in onDestroy, finishes the screen when an ACTION_CLOSE broadcast arrives.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceGuest;
import com.melbenia.degusta.android.model.ExperienceGuests;
import com.melbenia.degusta.android.model.FlowTicketExperienceExtraData;
import com.google.gson.Gson;
import com.travijuu.numberpicker.library.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class ExperienceTicketInvitadosPrivadoActivity extends DegustaBaseActivity {

    /**
     * Action string that other screens broadcast to close this activity.
     */
    public static final String ACTION_CLOSE = "ExperienceTicketInvitadosPrivadoActivity.ACTION_CLOSE";
    InvitadosReceiver receiver;

    int id_experience;
    /**
     * The date and hour arrive as strings and are passed on to the options screen unchanged.
     */
    String json_experience, json_flow_data, date, hour;

    Experience experience;
    FlowTicketExperienceExtraData flowData;
    /**
     * Created once per activity, so each tap on next replaces its guest array instead of adding to
     * it.
     */
    ExperienceGuests selectedGuests = new ExperienceGuests();

    NumberPicker number_picker;
    TextView tw_desc;
    Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_ticket_invitados_privado);
        baseCreate(savedInstanceState, "ExperienceTicketInvitadosPrivadoActivity");

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Agrega Invitados");
        alignTitleStart();
        activeDisplayBack();

        //REGISTRAMOS EL BROADCAST PARA CERRAR LA ACTIVITY
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(ACTION_CLOSE);
        receiver = new InvitadosReceiver();
        ContextCompat.registerReceiver(this, receiver, ifilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();

        // Missing keys fall back to 0 or an empty string; if the bundle itself is null, the string
        // fields stay null.
        if (extras != null) {
            id_experience = extras.getInt("id_experience", 0);
            json_experience = extras.getString("json_experience", "");
            json_flow_data = extras.getString("json_flow_data", "");
            date = extras.getString("date", "");
            hour = extras.getString("hour", "");
        }

        Gson gson = new Gson();

        if(json_experience != null && !json_experience.isEmpty()){
            experience = gson.fromJson(json_experience, Experience.class);
        }

        if(json_flow_data != null && !json_flow_data.isEmpty()){
            flowData = gson.fromJson(json_flow_data, FlowTicketExperienceExtraData.class);
        }

        tw_desc = findViewById(R.id.tw_desc);
        number_picker = (NumberPicker) findViewById(R.id.number_picker);
        btn_next = findViewById(R.id.btn_next);

        // Both this text and the picker's starting value come from entry 0 of the experience's
        // extra_info array.
        tw_desc.setText("Esta experiencia solo se puede reservar como privada desde "+ experience.getExtra_info()[0].getPrivate_group_min_price_formatted());

        // The picker starts at the private-group minimum and then gets a range from 1 to
        // group_size_max.
        number_picker.setValue(experience.getExtra_info()[0].getPrivate_group_min());
        number_picker.setMax(experience.getGroup_size_max());
        number_picker.setMin(1);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<ExperienceGuest> myguests = new ArrayList<>();

                // The loop counts from 1 so positions match guest numbers; for example, a value of
                // 3 yields "Invitado 1" to "Invitado 3" with pos_key 1 to 3.
                for(int i = 1; i <= number_picker.getValue(); i++){
                    ExperienceGuest guest = new ExperienceGuest();
                    guest.setFirst_name("Invitado "+i);
                    // Every placeholder gets is_main_guest 0, id_guest 0, status "alta" and empty
                    // text fields, so none of them is marked as the main guest.
                    guest.setIs_main_guest(0);
                    guest.setStatus("alta");
                    guest.setLast_name("");
                    guest.setGuest_request("");
                    guest.setPos_key(i);
                    guest.setId_guest(0);
                    guest.setEmail("");

                    myguests.add(guest);
                }

                // Copies the list into an array of exactly the picked size, because
                // ExperienceGuests stores its guests as an array.
                ExperienceGuest my_selected_guests[] = new ExperienceGuest[myguests.size()];
                myguests.toArray(my_selected_guests);
                selectedGuests.setMyguests(my_selected_guests);

                Gson gson = new Gson();

                Intent intent = new Intent(ExperienceTicketInvitadosPrivadoActivity.this, ExperienceTicketOptionsActivity.class);
                intent.putExtra("id_experience", id_experience);
                intent.putExtra("json_experience", json_experience);
                // flowData is serialized again rather than forwarding the received string; if it
                // is null, Gson writes "null".
                intent.putExtra("json_flow_data", gson.toJson(flowData));
                intent.putExtra("json_selected_guests", gson.toJson(selectedGuests));
                intent.putExtra("date", date);
                intent.putExtra("hour", hour);
                startActivity(intent);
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
    class InvitadosReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter admits only ACTION_CLOSE.
            if(intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }
        }

    }
}
