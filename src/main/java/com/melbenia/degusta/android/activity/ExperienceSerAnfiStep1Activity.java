/*
 * Introductory wizard screen built on the base activity: it sets a blank, start-aligned toolbar
 * with a back arrow and wires the two buttons. A second receiver, separate from the base one,
 * lives from onCreate to onDestroy and listens only for ACTION_CLOSE.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;

/**
 * First step of the host wizard, opened from ExperienceSerAnfitrionActivity. It only introduces
 * the application: next opens step 2, back or ACTION_CLOSE (sent once the application is
 * accepted) ends it.
 */
public class ExperienceSerAnfiStep1Activity extends DegustaBaseActivity {

    Button btn_prev;
    Button btn_next;

    CloseReceiver receiver;
    public final static String ACTION_CLOSE = "ExperienceSerAnfiStep1Activity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experience_ser_anfi_step_1);
        // Called after setContentView so the base can find the toolbar in this layout.
        baseCreate(savedInstanceState, "ExperienceSerAnfiStep1Activity");

        // Both title paths are blanked, because setActionbarTitle writes the action bar title only
        // when the layout has no toolbar text view.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        // Not exported, so only broadcasts sent from inside the app close this screen.
        ContextCompat.registerReceiver(this, receiver, intentFilterLocal, ContextCompat.RECEIVER_NOT_EXPORTED);

        btn_prev = (Button) findViewById(R.id.btn_prev);
        btn_next = (Button) findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays on the stack, so going back from step 2 returns here.
                Intent intent = new Intent(ExperienceSerAnfiStep1Activity.this, ExperienceSerAnfiStep2Activity.class);
                ExperienceSerAnfiStep1Activity.this.startActivity(intent);
            }
        });

        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The base onDestroy unregisters only its own receiver, so this one is removed separately.
        unregisterReceiver(receiver);
    }

    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }
        }
    }
}
