/*
 * Shows a second HTML bullet list and, when next is pressed, relays host_type from the intent that
 * opened it to ExperienceSerAnfiStep6Activity without checking the value. Going back finishes the
 * screen. An ACTION_CLOSE broadcast from within the app also finishes it, and it reaches the
 * screen even while step 6 or later screens sit on top, because next does not finish this one.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.HtmlTagHandler;

public class ExperienceSerAnfiStep5Activity extends DegustaBaseActivity {

    Button btn_prev;
    Button btn_next;

    String host_type;

    TextView tw_bullet_list;

    CloseReceiver receiver;
    /**
     * Public so another component can build the broadcast that closes this screen; the receiver
     * compares the action with this exact string.
     */
    public final static String ACTION_CLOSE = "ExperienceSerAnfiStep5Activity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experience_ser_anfi_step_5);
        baseCreate(savedInstanceState, "ExperienceSerAnfiStep5Activity");

        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        // Registered for the life of the activity and unregistered in onDestroy; skipping that
        // would leak the receiver.
        ContextCompat.registerReceiver(this, receiver, intentFilterLocal, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Returns "" when the key is absent or null; when there are no extras at all, the
            // field keeps its null.
            host_type = bundle.getString("host_type", "");
        }

        btn_prev = (Button) findViewById(R.id.btn_prev);
        btn_next = (Button) findViewById(R.id.btn_next);

        tw_bullet_list = (TextView) findViewById(R.id.tw_bullet_list);

        // The newlines between items are plain whitespace to the HTML parser and add no line
        // breaks of their own.
        String experiencesBullets = "" +
                "<ul>" +
                "<li>&nbsp;Eventos sin un anfitri\u00f3n especifico.</li>\n" +
                "<li>&nbsp;Un servicio que no est\u00e9 relacionado a experiencias gastron\u00f3micas (Venta de viveres, transportes, etc...)</li>\n" +
                "<li>&nbsp;Actividades que los invitados puedan encontrar de una forma f\u00e1cil por ellos mismos.</li>\n" +
                "<li>&nbsp;Experiencias impersonales y con muchos participantes (m\u00e1s de 20 por sesi\u00f3n)</li>\n" +
                "</ul>";

        // Tags the parser does not handle itself go to HtmlTagHandler, which the list layout
        // relies on.
        tw_bullet_list.setText(Html.fromHtml(experiencesBullets, null, new HtmlTagHandler()));

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExperienceSerAnfiStep5Activity.this, ExperienceSerAnfiStep6Activity.class);
                intent.putExtra("host_type", host_type);
                ExperienceSerAnfiStep5Activity.this.startActivity(intent);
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
