/*
 * Second step of contacting a host: shows the host's picture and name, takes a message and sends
 * it to the API through ContactarTask. The experience JSON from the first step is parsed with
 * Gson. Values from it override the host_name and picture_exp extras. The send button is a custom
 * action view that forwards clicks to onOptionsItemSelected. That method checks the message,
 * builds ParamsContactHostExperience, and adds the user id only for a logged-in session. On a 200
 * response whose status is "ok", the task opens the chat inbox and the new thread, broadcasts the
 * first step's close action and finishes.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsContactHostExperience;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.SuccessModelContactHost;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceContactHostTwoActivity extends DegustaBaseActivity {


    int id_experience;
    String reason;
    String json_experience;
    String host_name;
    String picture_exp;
    RoundedImageView iw_experience;
    TextView tw_experience_name;
    EditText et_message;
    Experience experience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_contact_host_two);
        baseCreate(savedInstanceState, "ExperienceContactHostTwoActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Contacta al anfitrión");
        alignTitleStart();
        activeDisplayBack();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras fall back to id 14 and empty strings. With no extras at all, reason,
            // host_name and picture_exp stay null.
            id_experience = extras.getInt("id_experience", 14);
            json_experience = extras.getString("json_experience", "");
            reason = extras.getString("reason","");
            host_name = extras.getString("host_name","");
            picture_exp = extras.getString("picture_exp","");
        } else {
            id_experience = 14;
        }

        // Parsed only when JSON was passed. Otherwise experience stays null, and the header falls
        // back to the host_name and picture_exp extras.
        if (json_experience != null && !json_experience.isEmpty()) experience = new Gson().fromJson(json_experience, Experience.class);

        et_message = (EditText) findViewById(R.id.et_message);
        iw_experience = (RoundedImageView) findViewById(R.id.iw_experience);
        tw_experience_name = (TextView) findViewById(R.id.tw_experience_name);

        if (experience != null) {
            // The picture comes from the first extra_info entry, but only when that array is
            // non-empty. Otherwise the picture_exp extra is kept.
            if (experience.getExtra_info() != null && experience.getExtra_info().length > 0) {
                picture_exp = experience.getExtra_info()[0].getHost().getPicture().getThumbnail_1x1();
            }

            if (!experience.getHost_name().isEmpty()) host_name = experience.getHost_name();
        }

        // The placeholder drawable is shown in iw_experience until the loaded picture replaces it.
        PicassoCache.getPicassoInstance(ExperienceContactHostTwoActivity.this).load(picture_exp)
                .placeholder(R.drawable.placeholder_search_photos)
                .into(iw_experience);

        tw_experience_name.setText("Contacta con " + host_name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contacto_anfitrion, menu);

        final MenuItem btn_menu_enviar = menu.findItem(R.id.btn_menu_enviar);
        // A custom action view takes clicks itself, so they no longer reach onOptionsItemSelected;
        // the listener below forwards them by hand.
        MenuItemCompat.setActionView(btn_menu_enviar, R.layout.layout_menuitem_enviar_msg_anfitrion);
        MenuItemCompat.getActionView(btn_menu_enviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced with isFirstClick so one tap cannot start two sends.
                if (UtilsDegusta.isFirstClick()) ExperienceContactHostTwoActivity.this.onOptionsItemSelected(btn_menu_enviar);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_menu_enviar) {
            String message = et_message.getText().toString();
            // Runs before the getSessionDg() login check below.
            init_session();
            // An empty message shows a prompt and sends nothing. The item still counts as handled.
            if (message != null && !message.isEmpty()) {
                ParamsContactHostExperience paramsContactHost = new ParamsContactHostExperience();
                paramsContactHost.setMessage(message);
                paramsContactHost.setId_experience(id_experience);
                paramsContactHost.setReason(reason);

                // Guests send no id_prospect_user; the field is left unset in the params.
                if (getSessionDg().isLoggedIn()) paramsContactHost.setId_prospect_user(getSessionDg().getUserInstance().getUser_data().getId_user_multi());

                ContactarTask ct = new ContactarTask(paramsContactHost);
                // The string argument is ignored by doInBackground, which uses the params passed
                // to the constructor.
                ct.execute("");
            } else {
                UtilsDegusta.show_accept_msg(ExperienceContactHostTwoActivity.this, "Debes escribir un mensaje");
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps apiRequest as a field so onPostExecute can read the HTTP status of the same request
     * that produced the body.
     */
    public class ContactarTask extends AsyncTask<String, Integer, String> {
        ParamsContactHostExperience params;
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;

        public ContactarTask(ParamsContactHostExperience params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsDegusta.show_loading_dialog(ExperienceContactHostTwoActivity.this, "Enviando..");
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            // apiRequest is created only inside this branch. When actual_activity is null the
            // result is null, and onPostExecute skips every use of apiRequest.
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ExperienceContactHostTwoActivity.this);
                try {
                    // The params are turned into JSON by Gson and then wrapped in a JSONObject for
                    // the API call. A parse failure is caught below and leaves result null.
                    JSONObject new_result = apiRequest.contact_host_experience(new JSONObject(gson.toJson(params)));

                    if (new_result != null) result = new_result.toString();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            UtilsDegusta.hide_loading_dialog();
            // A null result only hides the loading dialog. The screen stays open with no message.
            if (s != null) {
                Log.v("r_contact", s);
                // A non-200 code, or a status other than "ok" (checked case-insensitively), also
                // leaves the screen open with nothing shown.
                if (apiRequest.getRequest_code() == 200) {
                    SuccessModelContactHost success_result = gson.fromJson(s, SuccessModelContactHost.class);
                    if (success_result != null && success_result.getStatus() != null && success_result.getStatus().equalsIgnoreCase("ok")) {

                        // The inbox starts first and the chat on top of it, so pressing back from
                        // the new thread returns to the inbox.
                        Intent intent = new Intent(ExperienceContactHostTwoActivity.this, ChatInboxActivity.class);
                        startActivity(intent);

                        Intent openChatActIntent = new Intent(ExperienceContactHostTwoActivity.this, ChatActivity.class);
                        openChatActIntent.putExtra("id_thread", success_result.getId_thread());
                        startActivity(openChatActIntent);

                        Intent intent_close = new Intent(ExperienceContactHostOneActivity.ACTION_CLOSE);
                        // setPackage limits the broadcast to this app, which the first screen's
                        // not-exported receiver requires in order to get it.
                        intent_close.setPackage(getPackageName());
                        sendBroadcast(intent_close);

                        // Together with the broadcast, this closes both contact screens.
                        ExperienceContactHostTwoActivity.this.finish();
                    }
                }
            }
        }
    }
}
