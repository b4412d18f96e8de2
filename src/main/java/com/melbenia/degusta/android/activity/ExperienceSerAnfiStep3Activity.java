/*
 * Asks the user to pick one of three host kinds and forwards the pick to the next step. Tapping a
 * row container toggles its radio button, and the RadioGroupPlus listener turns the checked
 * button's id into host_type ("host", "brand" or "restaurant"). The next button opens
 * ExperienceSerAnfiStep4Activity with host_type as an extra only once a value is set; otherwise it
 * shows a prompt. The previous button and an ACTION_CLOSE broadcast from within the app both
 * finish the screen, and the close receiver lives from onCreate to onDestroy.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.UtilsDegusta;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

public class ExperienceSerAnfiStep3Activity extends DegustaBaseActivity {

    Button btn_prev;
    Button btn_next;

    /**
     * Stays null until the radio group reports a checked button, which is how the next button
     * tells that no choice has been made yet.
     */
    String host_type;

    CloseReceiver receiver;
    public final static String ACTION_CLOSE = "ExperienceSerAnfiStep3Activity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experience_ser_anfi_step_3);
        baseCreate(savedInstanceState, "ExperienceSerAnfiStep3Activity");

        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        // Only broadcasts from inside the app are delivered; onDestroy must unregister this
        // receiver.
        ContextCompat.registerReceiver(this, receiver, intentFilterLocal, ContextCompat.RECEIVER_NOT_EXPORTED);

        btn_prev = (Button) findViewById(R.id.btn_prev);
        btn_next = (Button) findViewById(R.id.btn_next);

        LinearLayout layoutAnfi = (LinearLayout) findViewById(R.id.rb_holder_anfi);
        LinearLayout layoutRestAnfi = (LinearLayout) findViewById(R.id.rb_holder_rest_anfi);
        LinearLayout layoutBrandAnfi = (LinearLayout) findViewById(R.id.rb_holder_brand_anfi);

        RadioButton rb_rest_anfi = (RadioButton) findViewById(R.id.rb_rest_anfi);
        RadioButton rb_brand_anfi = (RadioButton) findViewById(R.id.rb_brand_anfi);
        RadioButton rb_anfi = (RadioButton) findViewById(R.id.rb_anfi);

        RadioGroupPlus radioGroup = (RadioGroupPlus) findViewById(R.id.radio_group_holder);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means nothing has been picked yet. The empty check also blocks an empty
                // value, though the listener only stores one of three non-empty strings.
                if(host_type != null && !host_type.isEmpty()){
                    Intent intent = new Intent(ExperienceSerAnfiStep3Activity.this, ExperienceSerAnfiStep4Activity.class);
                    intent.putExtra("host_type", host_type);
                    ExperienceSerAnfiStep3Activity.this.startActivity(intent);
                }else{
                    UtilsDegusta.show_accept_msg(ExperienceSerAnfiStep3Activity.this, "Selecciona el tipo de anfitri\u00f3n");
                }
            }
        });

        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The whole row is tappable, not only the radio button. RadioButton.toggle only checks an
        // unchecked button and never unchecks it, so tapping a selected row again changes nothing.
        layoutAnfi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_anfi.toggle();
            }
        });

        layoutRestAnfi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_rest_anfi.toggle();
            }
        });

        layoutBrandAnfi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_brand_anfi.toggle();
            }
        });


        radioGroup.setOnCheckedChangeListener(new RadioGroupPlus.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroupPlus group, int checkedId) {
                // Ids not listed leave host_type unchanged, so the last recognised choice stays.
                // Example: checking rb_brand_anfi sets host_type to "brand", which is the value
                // step 4 receives.
                switch (checkedId){
                    case R.id.rb_anfi:
                        host_type = "host";
                        break;
                    case R.id.rb_brand_anfi:
                        host_type = "brand";
                        break;
                    case R.id.rb_rest_anfi:
                        host_type = "restaurant";
                        break;
                }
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
            // The filter already limits delivery to ACTION_CLOSE; this check also skips an intent
            // whose action is null.
            if(intent.getAction() != null && intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }
        }
    }
}
