/*
 * Lets the user pick a contact category; each of the five buttons opens ContactarActivity with its
 * own contact_type value. A CloseReceiver for ACTION_CLOSE is registered in onCreate and
 * unregistered in onDestroy. When ContactarActivity broadcasts that action after a successful
 * submission, this screen finishes as well, so the user lands past both screens.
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
import com.melbenia.degusta.android.lib.UtilsDegusta;

public class ContactarStepOneActivity extends DegustaBaseActivity {
    Button btn_soporte_reservas,btn_soporte_tecnico,btn_soporte_cuenta,btn_soporte_restaurantes,btn_soporte_otra;
    private CloseReceiver closeReceiver;
    /**
     * ContactarActivity builds its close intent from this constant, so both sides always use the
     * same action string.
     */
    public static final String ACTION_CLOSE = "contactar_step_activity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactar_step_one);
        baseCreate(savedInstanceState,"ContactarStepOneActivity");

        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Contáctate con Degusta");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter filter=new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver. The
        // registration is undone in onDestroy.
        ContextCompat.registerReceiver(this, closeReceiver, filter,ContextCompat.RECEIVER_NOT_EXPORTED);

        btn_soporte_reservas=findViewById(R.id.btn_soporte_reservas);
        btn_soporte_tecnico=findViewById(R.id.btn_soporte_tecnico);
        btn_soporte_cuenta=findViewById(R.id.btn_soporte_cuenta);
        btn_soporte_restaurantes=findViewById(R.id.btn_soporte_restaurantes);
        btn_soporte_otra=findViewById(R.id.btn_soporte_otra);

        btn_soporte_reservas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the other four buttons, this opens the form only when
                // UtilsDegusta.isFirstClick() returns true.
                if(UtilsDegusta.isFirstClick()){
                    open_contacto("reservation");
                }

            }
        });

        btn_soporte_tecnico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()){
                    open_contacto("tech_support");
                }

            }
        });

        btn_soporte_cuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()){
                    open_contacto("account");
                }

            }
        });

        btn_soporte_restaurantes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()){
                    open_contacto("restaurant_support");
                }

            }
        });

        btn_soporte_otra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()){
                    open_contacto("other");
                }

            }
        });
    }

    public void open_contacto(String contact_type) {
        Intent contactar_intent = new Intent(this, ContactarActivity.class);
        // The key must match the "contact_type" that ContactarActivity reads from its extras. A
        // mismatch leaves the form's category as "".
        contactar_intent.putExtra("contact_type",contact_type);
        startActivity(contactar_intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the receiver does not outlive this activity.
        unregisterReceiver(closeReceiver);
    }

    class CloseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action=intent.getAction();
            // Finishes this screen only for ACTION_CLOSE, even though the filter already limits
            // delivery to that action.
            if(action.equals(ACTION_CLOSE)){

                finish();

            }
        }
    }
}
