/*
 * Confirms how many tickets the user has accumulated, read from the tickets_obtained extra, and
 * closes when the button is pressed.
 */
package com.melbenia.degusta.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbenia.degusta.android.R;

public class MastercardTicketConfirmActivity extends DegustaBaseActivity {
    int tickets_obtained;
    TextView tw_tickets_obtained;
    Button btn_entendido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mastercard_ticket_confirm);
        baseCreate(savedInstanceState, "MastercardTicketConfirmActivity");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extras bundle or key leaves the count at 0, which is then shown as "Tienes
            // 0 tickets Acumulados".
            tickets_obtained = extras.getInt("tickets_obtained",0);
        }

        tw_tickets_obtained = (TextView) findViewById(R.id.tw_tickets_obtained);
        btn_entendido = (Button) findViewById(R.id.btn_entendido);

        tw_tickets_obtained.setText("Tienes " + tickets_obtained + " tickets Acumulados");



        btn_entendido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
