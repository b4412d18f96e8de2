/*
 * Shows a bullet list rendered from an HTML string, and when next is pressed passes host_type,
 * received from the previous step, on to ExperienceSerAnfiStep5Activity. The previous button and
 * an ACTION_CLOSE broadcast from within the app both finish the screen. The close receiver is
 * registered in onCreate and removed in onDestroy.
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

public class ExperienceSerAnfiStep4Activity extends DegustaBaseActivity {

    Button btn_prev;
    Button btn_next;

    /**
     * Filled from the launching intent and passed unchanged to step 5; it stays null only when the
     * intent has no extras at all.
     */
    String host_type;

    TextView tw_bullet_list;


    CloseReceiver receiver;
    public final static String ACTION_CLOSE = "ExperienceSerAnfiStep4Activity.ACTION_CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experience_ser_anfi_step_4);
        baseCreate(savedInstanceState, "ExperienceSerAnfiStep4Activity");

        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        setActionbarTitle("");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        // Must stay paired with unregisterReceiver in onDestroy so the receiver does not outlive
        // the activity.
        ContextCompat.registerReceiver(this, receiver, intentFilterLocal, ContextCompat.RECEIVER_NOT_EXPORTED);


        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The two-argument getString returns the default when the key is missing or maps to
            // null, so a bundle without host_type yields "" rather than null.
            host_type = bundle.getString("host_type", "");
        }

        btn_prev = (Button) findViewById(R.id.btn_prev);
        btn_next = (Button) findViewById(R.id.btn_next);

        tw_bullet_list = (TextView) findViewById(R.id.tw_bullet_list);

        // Bullets are built as HTML. &nbsp; keeps a space between the bullet and the text.
        String experiencesBullets = "" +
                "<ul>" +
                "<li>&nbsp;Esta guiada por un anfitri\u00f3n apasionado y con alto conocimiento.</li>\n" +
                "<li>&nbsp;Los invitados participan activamente o est\u00e1n inmersos en la actividad.</li>\n" +
                "<li>&nbsp;Da a los invitados un lugar especial en la comunidad Foodie.</li>\n" +
                "<li>&nbsp;Cuenta la perspectiva \u00fanica del anfitrion.</li>\n" +
                "</ul>";

        // The three-argument Html.fromHtml takes no image getter and hands tags its parser does
        // not handle to HtmlTagHandler, so the list rendering depends on that handler.
        tw_bullet_list.setText(Html.fromHtml(experiencesBullets, null, new HtmlTagHandler()));


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExperienceSerAnfiStep4Activity.this, ExperienceSerAnfiStep5Activity.class);
                // Nothing is checked here; whatever host_type holds, including null or empty, goes
                // to the next step.
                intent.putExtra("host_type", host_type);
                ExperienceSerAnfiStep4Activity.this.startActivity(intent);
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
