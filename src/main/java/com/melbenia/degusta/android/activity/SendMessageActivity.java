/*
 * Builds and sends a reply to a message that arrives as JSON in the "json_msg" intent extra.
 * onCreate parses that JSON into a Message and fills the header views. It pre-fills the editor
 * with a quoted copy of the original and wires the send button. On send, the listener builds a
 * ParamsSendMessage and runs SendMessageTask. The task shows a loading dialog, posts the request
 * through ApiDegustaPrivate on a background thread, and closes the activity once the user
 * acknowledges a successful reply.
 */
package com.melbenia.degusta.android.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSendMessage;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Message;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends DegustaBaseActivity {

    RoundedImageView riv_user;
    TextView tw_name_user,tw_publish_time,tw_subject;
    Gson gson;
    /**
     * Parsed original message. It stays null when the extra is missing or empty, in which case no
     * text is filled and the send button gets no listener.
     */
    Message message;
    EditText et_message;
    Button btn_enviar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        baseCreate(savedInstanceState,"MessageActivity");

        gson = new Gson();

        Bundle bundle = getIntent().getExtras();
        String json_msg = null;
        if(bundle!=null) {
            json_msg = bundle.getString("json_msg",null);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        alignTitleStart();
        activeDisplayBack();

        // With no message, finish() is only requested: onCreate keeps running and looks up the
        // views, but the reply block below is skipped because message is null.
        if(json_msg!=null && !json_msg.isEmpty()) {
            message = gson.fromJson(json_msg,Message.class);
            setActionbarTitle("Responder");
        } else {
            setActionbarTitle("Nuevo mensaje");
            finish();
        }

        riv_user = (RoundedImageView) findViewById(R.id.riv_user);
        tw_name_user = (TextView) findViewById(R.id.tw_name_user);
        tw_publish_time = (TextView) findViewById(R.id.tw_publish_time);
        tw_subject = (TextView) findViewById(R.id.tw_subject);
        et_message = (EditText) findViewById(R.id.et_messsage);
        btn_enviar = (Button) findViewById(R.id.btn_enviar);

        if(message!=null) {
            // The quote is built as HTML so Html.fromHtml turns each <br> into a line break. The
            // four leading breaks leave empty lines above the separator, sender and date, and the
            // body is prefixed with ">".
            String html_msg = "<br><br><br><br> --------------------------------------------- <br> De: "+message.getDisplay_name()+"<br>";
            html_msg += "Recibido: "+message.getDate()+"<br>";
            html_msg += ">"+message.getBody();

            et_message.setText(Html.fromHtml(html_msg));
            tw_subject.setText("RE: "+message.getSubject());
            tw_name_user.setText(message.getDisplay_name());
            tw_publish_time.setText(message.getDate());

            // An empty picture URL skips the Picasso load, so riv_user keeps whatever the layout
            // gives it.
            if(!message.getPicture_url().isEmpty()) {
                PicassoCache.getPicassoInstance(this)
                        .load(message.getPicture_url())
                        .placeholder(R.drawable.placeholder_img)
                        .resize(200,200)
                        .centerCrop()
                        .into(riv_user);
            }

            btn_enviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Proceeds only when UtilsDegusta.isFirstClick() returns true; taps it rejects
                    // do nothing.
                    if(UtilsDegusta.isFirstClick()) {
                        String msg = et_message.getText().toString();
                        // The field starts pre-filled with the quote, so this check only fires
                        // when the user has cleared all of it; the quote itself is sent as part of
                        // the message.
                        if(msg == null || msg.isEmpty()) {
                            UtilsDegusta.show_accept_msg(SendMessageActivity.this,"El mensaje no puede estar vacio");
                        } else {
                            ParamsSendMessage params = new ParamsSendMessage();
                            params.setMessage(et_message.getText().toString());
                            params.setSubject(tw_subject.getText().toString());
                            // The reply goes to the original sender's local user id, with the "RE:
                            // " subject shown in tw_subject.
                            params.setId_receiver(message.getId_user_local());

                            // The "" argument is ignored; doInBackground reads this.params, the
                            // task's own field, not its varargs.
                            new SendMessageTask(params).execute("");
                        }
                    }
                }
            });

        }
    }

    public class SendMessageTask extends AsyncTask<String, Integer, String> {

        Gson gson = new Gson();
        ParamsSendMessage params;
        ApiDegustaPrivate apiRequest;
        public SendMessageTask(ParamsSendMessage params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(SendMessageActivity.this,"Enviando..");
        }

        @Override
        protected String doInBackground(String... params) {
            String r_send_msg = null;
            // Returning null here is handled in onPostExecute like an empty response: the dialog
            // is hidden and nothing else happens.
            if(actual_activity == null) {
                return null;
            }

            apiRequest = new ApiDegustaPrivate(SendMessageActivity.this);

            try {
                // The params are serialised with Gson and re-parsed into a JSONObject for the API
                // call. A JSONException is only printed and leaves the result null.
                JSONObject r = apiRequest.send_message(new JSONObject(gson.toJson(this.params)));
                if(r!=null) {
                    r_send_msg = r.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return r_send_msg;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            UtilsDegusta.hide_loading_dialog();
            if(s!=null) {
                Log.v("r_send_msg",s);
                // Success needs both a 200 code recorded on apiRequest and a status of "ok" in any
                // letter case. Otherwise the loading dialog just closes and the user stays on the
                // form with the text intact.
                if(apiRequest.getRequest_code()==200) {
                    SuccessModel response = gson.fromJson(s,SuccessModel.class);
                    if(response!=null && response.getStatus()!=null && response.getStatus().equalsIgnoreCase("ok")) {
                        // The activity finishes only from this dialog's click handler, so the user
                        // sees the server's message before the screen closes.
                        apiRequest.mostrar_user_msg(SendMessageActivity.this, response.getUser_msg(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SendMessageActivity.this.finish();
                            }
                        },false);
                    }
                }
            }
        }
    }
}
