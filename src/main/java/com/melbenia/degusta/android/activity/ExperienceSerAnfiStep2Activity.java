/*
 * Shows one screen of a sequence of step screens. The next button opens
 * ExperienceSerAnfiStep3Activity without finishing this screen, so this screen stays beneath it.
 * The previous button finishes it and returns to the screen below. A receiver registered in
 * onCreate and removed in onDestroy finishes the screen when an ACTION_CLOSE broadcast from within
 * the app arrives, even while later steps cover it.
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

public class ExperienceSerAnfiStep2Activity extends DegustaBaseActivity {

    Button btn_prev;
    Button btn_next;

    CloseReceiver receiver;
    /**
     * Action string another component puts on a broadcast to close this screen; CloseReceiver
     * compares the incoming action with this exact value.
     */
    public final static String ACTION_CLOSE = "ExperienceSerAnfiStep2Activity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experience_ser_anfi_step_2);
        baseCreate(savedInstanceState, "ExperienceSerAnfiStep2Activity");

        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app. This
        // registration must stay paired with the unregister in onDestroy, or the receiver outlives
        // the destroyed activity and leaks.
        ContextCompat.registerReceiver(this, receiver, intentFilterLocal, ContextCompat.RECEIVER_NOT_EXPORTED);

        btn_prev = (Button) findViewById(R.id.btn_prev);
        btn_next = (Button) findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExperienceSerAnfiStep2Activity.this, ExperienceSerAnfiStep3Activity.class);
                ExperienceSerAnfiStep2Activity.this.startActivity(intent);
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
