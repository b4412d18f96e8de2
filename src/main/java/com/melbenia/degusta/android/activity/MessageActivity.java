/*
 * Shows a single message fetched by id. MessageTask loads it in the background; a 200 response is
 * parsed into a Message and shown by populate_message, a 404 closes the screen, and any other
 * outcome only hides the loading card. The reply button opens SendMessageActivity with the whole
 * message as JSON. When the action extra is "response", the reply screen opens right after the
 * message is filled in. The scroll view is made visible only once a message has been shown.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Message;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONObject;

public class MessageActivity extends DegustaBaseActivity {


    ScrollView scrollView;
    CardLoading loading;
    RoundedImageView riv_user;
    TextView tw_name_user, tw_publish_time, tw_subject, tw_message;
    Button btn_response;
    String action;
    /**
     * id_message defaults to 0 when the extra is missing, and action stays null unless it is
     * supplied.
     */
    int id_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        baseCreate(savedInstanceState, "MessageActivity");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            id_message = extras.getInt("id_message", 0);
            action = extras.getString("action", null);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Mensaje");
        alignTitleStart();
        activeDisplayBack();

        loading = (CardLoading) findViewById(R.id.loading);
        riv_user = (RoundedImageView) findViewById(R.id.riv_user);
        tw_name_user = (TextView) findViewById(R.id.tw_name_user);
        tw_publish_time = (TextView) findViewById(R.id.tw_publish_time);
        tw_subject = (TextView) findViewById(R.id.tw_subject);
        tw_message = (TextView) findViewById(R.id.tw_messsage);
        btn_response = (Button) findViewById(R.id.btn_response);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        new MessageTask(id_message).execute("");
    }


    /**
     * A null message returns early, so the content stays hidden.
     */
    public void populate_message(final Message message) {
        if (message == null) {
            return;
        }

        tw_message.setText(message.getBody());
        tw_subject.setText(message.getSubject());
        tw_name_user.setText(message.getDisplay_name());
        tw_publish_time.setText(message.getDate());

        // The avatar is loaded only for a non-empty URL. It shows a placeholder while loading and
        // is resized to 200x200 with a centre crop.
        if (!message.getPicture_url().isEmpty()) {
            PicassoCache.getPicassoInstance(this).load(message.getPicture_url()).placeholder(R.drawable.placeholder_img)
                    .resize(200,200).centerCrop().into(riv_user);
        }

        btn_response.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply screen opens only when UtilsDegusta.isFirstClick() returns true. The
                // message travels under the "json_msg" extra as Gson JSON.
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(MessageActivity.this, SendMessageActivity.class);
                    Gson gson = new Gson();
                    String msg_json = gson.toJson(message);
                    intent.putExtra("json_msg", msg_json);
                    startActivity(intent);
                }
            }
        });

        // The match on "response" ignores case. This runs after the listener is set, so
        // performClick reaches the reply handler and still passes through the isFirstClick check.
        if (action != null && !action.isEmpty() &&
                action.equalsIgnoreCase("response")) {
            btn_response.performClick();
        }

        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * This is an inner class, so it reads the activity's views and calls populate_message
     * directly.
     */
    public class MessageTask extends AsyncTask<String, Integer, String> {

        int id_message;
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;


        public MessageTask(int id_message) {
            this.id_message = id_message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String resp = null;
            // If actual_activity is null, no request is made and resp stays null.
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(MessageActivity.this);

                JSONObject respObject = apiRequest.get_message(id_message);

                if (respObject != null) {
                    resp = respObject.toString();
                }
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);

            // The loading card is hidden whatever the result, including a null response.
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }

            if (resp != null) {
                Log.d("r_message", resp);

                // Status 200 fills in the message and 404 finishes the activity; any other code
                // leaves the screen as it is.
                if (apiRequest.getRequest_code() == 200) {
                    Message message = gson.fromJson(resp, Message.class);
                    populate_message(message);
                } else if (apiRequest.getRequest_code() == 404) {
                    finish();
                }
            }
        }
    }
}
