/*
 * Runs the second step of rating an experience. It collects a title and a review text to go with
 * the rating from ExperienceCalificarActivityOne and sends them through MakeReviewTask. Finish is
 * enabled only while both fields have text, and the click handler checks this again. It needs a
 * review ticket in the extras; without a parsed ticket the activity finishes. When the server
 * accepts the review and returns status "ok" with a user message, that message is shown. Accepting
 * it broadcasts ACTION_CLOSE so both steps close.
 */
package com.melbenia.degusta.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.EditTextDegusta;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsMakeReviewExperience;
import com.melbenia.degusta.android.degustaSDK.SuccessModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ExperienceReviewTicket;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceCalificarActivityTwo extends DegustaBaseActivity {

    int id_experience;
    int id_ticket;
    /**
     * Comes from the first step, which starts this screen only with a rating of at least 1.
     */
    int rating;
    String experience_hash_review;

    TextView tw_title;
    EditTextDegusta et_title, et_review;
    Button btn_omitir, btn_finalizar;
    ExperienceReviewTicket reviewTicket;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_calificar_two);

        baseCreate(savedInstanceState, "ExperienceCalificarActivityTwo");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Califica tu experiencia");
        alignTitleStart();
        activeDisplayClose();

        //bundleo
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Gson gson = new Gson();
            id_experience = extras.getInt("id_experience", 0);
            id_ticket = extras.getInt("id_ticket", 0);
            experience_hash_review = extras.getString("experience_hash_review", "");
            rating = extras.getInt("rating", 0);
            String json_review_ticket = extras.getString("json_review_ticket", "");
            // The empty default leaves reviewTicket null, which leads to finish() at the end of
            // onCreate.
            if (!json_review_ticket.isEmpty()) {
                reviewTicket = gson.fromJson(json_review_ticket, ExperienceReviewTicket.class);
            }
        } else {
            this.finish();
        }

        tw_title = (TextView) findViewById(R.id.tw_title);
        et_title = (EditTextDegusta) findViewById(R.id.et_title);
        et_review = (EditTextDegusta) findViewById(R.id.et_review);
        btn_omitir = (Button) findViewById(R.id.btn_omitir);
        btn_finalizar = (Button) findViewById(R.id.btn_finalizar);

        // One watcher serves both fields and recomputes the button state from both texts after
        // each change. For example, clearing the title disables Finish even if the review still
        // has text.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String edit_title = et_title.getText().toString();
                String edit_review = et_review.getText().toString();
                if (!edit_title.isEmpty() && !edit_review.isEmpty()) {
                    btn_finalizar.setEnabled(true);
                } else {
                    btn_finalizar.setEnabled(false);
                }
            }
        };

        // Attached before the prefill below, so those setText calls also run through the watcher.
        et_title.addTextChangedListener(textWatcher);
        et_review.addTextChangedListener(textWatcher);

        if (reviewTicket != null) {
            tw_title.setText("¿Cómo fue tu experiencia en " + reviewTicket.getExperience_name() + "?");
            if (reviewTicket.getReview_info() != null && reviewTicket.getReview_info().length > 0) {
                et_title.setText(reviewTicket.getReview_info()[0].getTitle());
                et_review.setText(reviewTicket.getReview_info()[0].getReview());
                // Enabled whenever an earlier review exists, even if its title or text is empty;
                // the click handler rechecks both.
                btn_finalizar.setEnabled(true);
            }

            btn_finalizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()) {
                        String edit_title = et_title.getText().toString();
                        String edit_review = et_review.getText().toString();
                        // Rechecked because the button's enabled state can be set without both
                        // fields having text.
                        if (!edit_title.isEmpty() && !edit_review.isEmpty()) {
                            // Carries the ids, the first step's rating and the two texts; the hash
                            // is not added here.
                            ParamsMakeReviewExperience paramsMakeReviewExperience = new ParamsMakeReviewExperience();
                            paramsMakeReviewExperience.setId_experience(id_experience);
                            paramsMakeReviewExperience.setId_ticket(id_ticket);
                            paramsMakeReviewExperience.setRating(rating);
                            paramsMakeReviewExperience.setReview(edit_review);
                            paramsMakeReviewExperience.setTitle(edit_title);
                            MakeReviewTask makeReviewTask = new MakeReviewTask(paramsMakeReviewExperience);
                            makeReviewTask.execute("");
                        } else {
                            UtilsDegusta.show_accept_msg(ExperienceCalificarActivityTwo.this, "Debes llenar todos los campos.");
                        }
                    }
                }
            });


        } else {
            this.finish();
        }
    }

    /**
     * Sends the review in the background; onPostExecute decides whether both rating screens close.
     */
    public class MakeReviewTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson;
        ParamsMakeReviewExperience params;

        public MakeReviewTask(ParamsMakeReviewExperience myParams) {
            gson = new Gson();
            params = myParams;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A loading dialog covers the request and is hidden in onPostExecute for every
            // outcome.
            UtilsDegusta.show_loading_dialog(ExperienceCalificarActivityTwo.this, "Enviando..");
        }

        @Override
        protected String doInBackground(String... strings) {
            String mResponse = null;

            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ExperienceCalificarActivityTwo.this);
                try {
                    // The params are turned into JSON by Gson and then parsed into a JSONObject. A
                    // JSONException leaves mResponse null, which shows the retry message.
                    JSONObject mJsonReponse = apiRequest.make_review_experience(new JSONObject(gson.toJson(params)));

                    if (mJsonReponse != null) {
                        mResponse = mJsonReponse.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return mResponse;
        }

        @Override
        protected void onPostExecute(String mResponse) {
            super.onPostExecute(mResponse);
            UtilsDegusta.hide_loading_dialog();

            // With no response the user gets a retry message and the form stays open, so the
            // review can be sent again.
            if (mResponse == null) {
                UtilsDegusta.show_accept_msg(ExperienceCalificarActivityTwo.this, "No se pudo enviar tu reseña. Inténtalo de nuevo.");
                return;
            }
            if (mResponse != null) {
                Log.v("r_review_ticket", mResponse);
                // Only a 200 code whose body has status "ok" and a non-empty user message leads to
                // closing. Any other response hides the dialog and leaves the screen as it is,
                // with no message.
                if (apiRequest.getRequest_code() == 200) {
                    SuccessModel successModel = gson.fromJson(mResponse, SuccessModel.class);
                    if (successModel != null) {
                        if (successModel.getStatus() != null && successModel.getStatus().equalsIgnoreCase("ok") &&
                                successModel.getUser_msg() != null && !successModel.getUser_msg().isEmpty()) {
                            UtilsDegusta.show_accept_msg(ExperienceCalificarActivityTwo.this, successModel.getUser_msg(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Restricted to this package. ExperienceCalificarActivityOne
                                    // is registered for this action, so it closes before this
                                    // activity finishes.
                                    Intent intent = new Intent(ExperienceCalificarActivityOne.ACTION_CLOSE);
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                    ExperienceCalificarActivityTwo.this.finish();
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
