/*
 * Takes host_type from the launching intent and passes it to ExperienceSerAnfiFormActivity when
 * next is pressed. The previous button or an ACTION_CLOSE broadcast from within the app finishes
 * the screen.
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

public class ExperienceSerAnfiStep6Activity extends DegustaBaseActivity {

    Button btn_prev;
    Button btn_next;

    /**
     * Read once in onCreate and only forwarded; null if the launching intent had no extras.
     */
    String host_type;


    CloseReceiver receiver;
    public final static String ACTION_CLOSE = "ExperienceSerAnfiStep6Activity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experience_ser_anfi_step_6);
        baseCreate(savedInstanceState, "ExperienceSerAnfiStep6Activity");

        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        // Only in-app broadcasts are delivered; the matching unregister in onDestroy keeps the
        // receiver from outliving the activity.
        ContextCompat.registerReceiver(this, receiver, intentFilterLocal, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // A missing or null host_type becomes "" through the default argument.
            host_type = bundle.getString("host_type", "");
        }

        btn_prev = (Button) findViewById(R.id.btn_prev);
        btn_next = (Button) findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so it stays below the form and can be returned to
                // with back or closed by an ACTION_CLOSE broadcast.
                Intent intent = new Intent(ExperienceSerAnfiStep6Activity.this, ExperienceSerAnfiFormActivity.class);
                intent.putExtra("host_type", host_type);
                ExperienceSerAnfiStep6Activity.this.startActivity(intent);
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
            // The filter already restricts delivery to ACTION_CLOSE; the extra check guards
            // against a null action.
            if(intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }
        }
    }
}
