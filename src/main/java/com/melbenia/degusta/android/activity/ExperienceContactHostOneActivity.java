/*
 * First step of contacting a host: the user chooses between asking a question and requesting a
 * private group. Either button opens ExperienceContactHostTwoActivity and passes on the experience
 * id and JSON received here, plus a "reason" string. A receiver for ACTION_CLOSE is registered in
 * onCreate and unregistered in onDestroy. The second screen broadcasts that action after a
 * successful send, so this screen also closes and does not stay in the back stack.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.UtilsDegusta;

public class ExperienceContactHostOneActivity extends DegustaBaseActivity {

    private CloseReceiver closeReceiver;
    /**
     * Must match the action the second screen broadcasts; the receiver below compares against this
     * same constant.
     */
    public static final String ACTION_CLOSE =  "ExperienceContactHostOneActivity.ACTION_CLOSE";
    int id_experience;
    String json_experience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_contact_host_one);
        baseCreate(savedInstanceState, "ExperienceContactHostOneActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Contacta al anfitrión");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app, so the sender must make its
        // intent package-specific, as the second screen does.
        ContextCompat.registerReceiver(this, closeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing id falls back to 14, the same default the second screen uses.
            // json_experience stays null when there are no extras at all.
            id_experience = extras.getInt("id_experience", 14);
            json_experience = extras.getString("json_experience", "");
        } else {
            id_experience = 14;
        }

        LinearLayout btn_question = (LinearLayout) findViewById(R.id.btn_question);
        LinearLayout btn_private_group = (LinearLayout) findViewById(R.id.btn_private_group);

        btn_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFirstClick gates the tap so a quick double tap does not start two copies of
                // the next screen.
                if (UtilsDegusta.isFirstClick()) {
                    Intent i = new Intent(ExperienceContactHostOneActivity.this, ExperienceContactHostTwoActivity.class);
                    i.putExtra("id_experience", id_experience);
                    i.putExtra("json_experience", json_experience);
                    // The second screen sends this value to the API as the contact reason; the
                    // other button sends "private-group".
                    i.putExtra("reason","question");
                    startActivity(i);
                }
            }
        });

        btn_private_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent i = new Intent(ExperienceContactHostOneActivity.this, ExperienceContactHostTwoActivity.class);
                    i.putExtra("id_experience", id_experience);
                    i.putExtra("json_experience", json_experience);
                    i.putExtra("reason","private-group");
                    startActivity(i);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving it out would keep the receiver
        // registered after the activity is gone.
        unregisterReceiver(closeReceiver);
    }

    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ACTION_CLOSE finishes the screen; the action check also ignores intents that
            // carry no action.
            if (action != null && action.equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }
}
