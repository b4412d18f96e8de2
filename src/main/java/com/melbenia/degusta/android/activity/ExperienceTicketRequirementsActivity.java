/*
 * Shows an experience's guest requirements and its per-person price. Unless opened in view-only
 * mode, it also lets the user continue to ExperienceTicketInvitadosActivity. onCreate reads the
 * extras, rebuilds the Experience from JSON and looks up the session city in the stored
 * experiences config to get the currency symbol. It then inflates one row per requirement of the
 * first extra-info entry. The flow data, date and hour it receives are passed on unchanged, and an
 * ACTION_CLOSE broadcast finishes the screen.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.ExperienceExtraInfo;
import com.google.gson.Gson;

public class ExperienceTicketRequirementsActivity extends DegustaBaseActivity {

    TextView tw_price_per_person;
    Experience experience;

    String json_experience;
    int id_experience;
    LinearLayout ll_requisitos;

    TextView tw_req_title;

    String json_flow_data;

    /**
     * When true, the bottom area holding the accept button is hidden, so the screen becomes
     * read-only.
     */
    boolean only_show;
    LinearLayout ll_bottom_info;

    String date ;
    String hour ;

    Button btn_aceptar;

    CloseReceiver receiver;

    /**
     * Sent by later steps of the flow to close this screen; registered not exported, so only this
     * app's broadcasts arrive.
     */
    public static final String ACTION_CLOSE = "ExperienceTicketRequirementsActivity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_requirements);

        baseCreate(savedInstanceState, "ExperienceTicketRequirementsActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Requerimientos");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilter_exclude = new IntentFilter();
        intentFilter_exclude.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        ContextCompat.registerReceiver(this, receiver, intentFilter_exclude, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_experience = extras.getInt("id_experience", 0);
            json_experience = extras.getString("json_experience", "");
            json_flow_data = extras.getString("json_flow_data", "");
            // Absent keys default to id 0, empty strings and a non-view-only screen.
            only_show = extras.getBoolean("only_show", false);
            date = extras.getString("date", "");
            hour = extras.getString("hour", "");
        }

        Gson gson = new Gson();
        if (json_experience != null && !json_experience.isEmpty()) {
            experience = gson.fromJson(json_experience, Experience.class);
        }

        ll_requisitos = (LinearLayout) findViewById(R.id.ll_requisitos);
        tw_price_per_person = (TextView) findViewById(R.id.tw_price_per_person);
        btn_aceptar = (Button) findViewById(R.id.btn_aceptar);
        ll_bottom_info = (LinearLayout) findViewById(R.id.ll_bottom_info);

        tw_req_title = (TextView) findViewById(R.id.tw_req_title);
        // Html.fromHtml turns the <br> tags into line breaks, spreading the title over three
        // lines.
        tw_req_title.setText(Html.fromHtml("Revisa los<br>requerimientos<br>para invitados"));

        if (only_show) {
            ll_bottom_info.setVisibility(View.GONE);
        } else {
            ll_bottom_info.setVisibility(View.VISIBLE);
        }

        // Holds the first configured city whose id matches the session city; it stays null when
        // there is no config or no match, and then the price line is hidden.
        ConfigExperiencesModel.ExperienceCitie selectedCitie = null;
        if (sessionCommonPref.get_experiences_config() != null) {
            for (ConfigExperiencesModel.ExperienceCitie citie : sessionCommonPref.get_experiences_config().getExperience_cities()) {
                if (citie.getId_city() == sessionCiudad.getCiudadInstance().getId()) {
                    selectedCitie = citie;
                    break;
                }
            }
        }

        if (selectedCitie != null) {
            // Joins currency symbol, price and suffix, e.g. symbol "$" and price "25" give "$25 /
            // por persona".
            tw_price_per_person.setText(selectedCitie.getCurrency_symbol() + experience.getPrice_per_person() + " / por persona");
            tw_price_per_person.setVisibility(View.VISIBLE);
        } else {
            tw_price_per_person.setVisibility(View.GONE);
        }

        LayoutInflater inflater = getLayoutInflater();
        if (experience != null && experience.getExtra_info() != null && experience.getExtra_info().length > 0) {
            // Only the requirements of the first extra-info entry are shown; any later entries are
            // ignored.
            if (experience.getExtra_info()[0].getRequirements() != null && experience.getExtra_info()[0].getRequirements().length > 0) {
                for (ExperienceExtraInfo.Requirement requirement : experience.getExtra_info()[0].getRequirements()) {

                    // Inflating against ll_requisitos without attaching gives the row its parent's
                    // layout params, so addView below must still add it.
                    View view_req = inflater.inflate(R.layout.layout_experience_requirement, ll_requisitos, false);
                    TextView tw_title = (TextView) view_req.findViewById(R.id.tw_title);
                    TextView tw_description = (TextView) view_req.findViewById(R.id.tw_description);

                    tw_title.setText(requirement.getTitle());
                    tw_description.setText(requirement.getDescription());

                    ll_requisitos.addView(view_req);
                }
            }
        }

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Forwards the received values unchanged; this screen adds nothing to the flow
                // data.
                Intent intentI = new Intent(ExperienceTicketRequirementsActivity.this, ExperienceTicketInvitadosActivity.class);
                intentI.putExtra("id_experience", id_experience);
                intentI.putExtra("json_experience", json_experience);
                intentI.putExtra("json_flow_data", json_flow_data);
                intentI.putExtra("date", date);
                intentI.putExtra("hour", hour);
                ExperienceTicketRequirementsActivity.this.startActivity(intentI);
            }
        });

    }

    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)) {
                // Closes this screen when a later step of the flow broadcasts ACTION_CLOSE.
                ExperienceTicketRequirementsActivity.this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the receiver registration in onCreate.
        unregisterReceiver(receiver);
    }
}
