/*
 * Entry screen with two start buttons and two links that open specific experiences. Both start
 * buttons open ExperienceSerAnfiStep1Activity with no extras, and each link opens
 * ExperienceActivity with a fixed integer under id_experience. As on the step screens, a receiver
 * registered in onCreate and removed in onDestroy finishes this screen when an ACTION_CLOSE
 * broadcast from within the app arrives.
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

public class ExperienceSerAnfitrionActivity extends DegustaBaseActivity {

    Button btn_emepezar1;
    Button btn_emepezar2;

    /**
     * Click listeners work on any view, so these text views act as links.
     */
    TextView btn_ver_exp_1;
    TextView btn_ver_exp_2;

    CloseReceiver receiver;
    public final static String ACTION_CLOSE = "ExperienceSerAnfitrionActivity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experience_ser_anfitrion);
        baseCreate(savedInstanceState, "ExperienceSerAnfitrionActivity");

        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        // Must be paired with unregisterReceiver in onDestroy; the flag means only broadcasts sent
        // from within the app arrive.
        ContextCompat.registerReceiver(this, receiver, intentFilterLocal, ContextCompat.RECEIVER_NOT_EXPORTED);

        btn_emepezar1 = (Button) findViewById(R.id.btn_emepezar1);
        btn_emepezar2 = (Button) findViewById(R.id.btn_emepezar2);

        btn_ver_exp_1 = (TextView) findViewById(R.id.btn_ver_exp_1);
        btn_ver_exp_2 = (TextView) findViewById(R.id.btn_ver_exp_2);

        btn_emepezar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity does not finish here, so it stays open under the step screens.
                Intent intent = new Intent(ExperienceSerAnfitrionActivity.this, ExperienceSerAnfiStep1Activity.class);
                ExperienceSerAnfitrionActivity.this.startActivity(intent);
            }
        });

        btn_emepezar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same target as btn_emepezar1, so both buttons start the same sequence from step
                // 1.
                Intent intent = new Intent(ExperienceSerAnfitrionActivity.this, ExperienceSerAnfiStep1Activity.class);
                ExperienceSerAnfitrionActivity.this.startActivity(intent);
            }
        });

        btn_ver_exp_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(ExperienceSerAnfitrionActivity.this, ExperienceActivity.class);
                // The extra is an int, so the receiving screen must read it with an int getter; 35
                // is fixed here and not taken from data.
                intent1.putExtra("id_experience", 35);
                ExperienceSerAnfitrionActivity.this.startActivity(intent1);
            }
        });

        btn_ver_exp_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(ExperienceSerAnfitrionActivity.this, ExperienceActivity.class);
                // Same as the first link but with the fixed id 30.
                intent1.putExtra("id_experience", 30);
                ExperienceSerAnfitrionActivity.this.startActivity(intent1);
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
            // Besides matching the action, the null check keeps equals from being called on a
            // missing action.
            if(intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }
        }
    }
}
