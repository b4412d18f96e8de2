/*
 * Runs the first step of rating an experience. It loads the review ticket for the experience id,
 * ticket id and hash passed in the extras, then shows a star rating, prefilled when an earlier
 * review exists. Next passes the whole-star rating and the serialized ticket to
 * ExperienceCalificarActivityTwo. This screen stays underneath and closes when
 * ExperienceCalificarActivityTwo broadcasts ACTION_CLOSE after a successful submission. Any load
 * failure closes the screen, sometimes after showing a message.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.customviews.RatingBarBigStarExperience;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ErrorApiModel;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ExperienceReviewTicket;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ExperienceCalificarActivityOne extends DegustaBaseActivity {

    /**
     * Broadcast by ExperienceCalificarActivityTwo once the review has been accepted, so this
     * screen closes along with it.
     */
    public static final String ACTION_CLOSE = "ExperienceCalificarActivityOne.ACTION_CLOSE";

    /**
     * Read from the extras; the two ids default to 0 and the hash defaults to an empty string.
     */
    int id_experience;
    int id_ticket;
    String experience_hash_review;

    RatingBarBigStarExperience rb_rating;
    TextView tw_title;
    Button btn_omitir, btn_next;
    View main_holder;
    CardLoading loading;
    CloseReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_calificar_one);

        baseCreate(savedInstanceState, "ExperienceCalificarActivityOne");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Califica tu experiencia");
        alignTitleStart();
        activeDisplayClose();

        //REGISTRO DE RECEIVER
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLOSE);
        receiver = new CloseReceiver();
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


        //bundleo
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_experience = extras.getInt("id_experience", 0);
            id_ticket = extras.getInt("id_ticket", 0);
            experience_hash_review = extras.getString("experience_hash_review", "");
        } else {
            this.finish();
        }

        tw_title = (TextView) findViewById(R.id.tw_title);
        rb_rating = (RatingBarBigStarExperience) findViewById(R.id.rb_rating);
        btn_omitir = (Button) findViewById(R.id.btn_omitir);
        btn_next = (Button) findViewById(R.id.btn_next);
        main_holder = findViewById(R.id.main_holder);
        loading = (CardLoading) findViewById(R.id.loading);

        // The rating is truncated to an int, so any value below one star, such as 0.5, gives 0 and
        // keeps Next disabled.
        rb_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                int mRating = (int) rb_rating.getRating();
                if (mRating > 0) {
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setEnabled(false);
                }
            }
        });

        // The string argument is ignored by doInBackground.
        GetReviewTicketTask reviewClass = new GetReviewTicketTask();
        reviewClass.execute("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Fetches the review ticket in the background and decides in onPostExecute whether to show the
     * form or close the screen.
     */
    public class GetReviewTicketTask extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;
        Gson gson;

        public GetReviewTicketTask() {
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String mResponse = null;

            // actual_activity comes from the base class. When it is null, no request is made and
            // null is returned, which closes the screen.
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(ExperienceCalificarActivityOne.this);
                apiRequest.setOwn_error_dialog(true);

                JSONObject mJsonReponse = apiRequest.get_review_ticket(id_experience, id_ticket, experience_hash_review);
                if (mJsonReponse != null) {
                    mResponse = mJsonReponse.toString();
                }
            }

            return mResponse;
        }

        @Override
        protected void onPostExecute(String mResponse) {
            super.onPostExecute(mResponse);
            // The loader is hidden for every outcome; the form becomes visible only through
            // populate_review.
            loading.setVisibility(View.GONE);

            if (mResponse != null) {
                Log.v("r_review_ticket", mResponse);
                // apiRequest is read only when mResponse is non-null, which means doInBackground
                // created it. Outcomes: a 200 code with status "ok" shows the form; a 200 code
                // with any other body closes the screen.
                if (apiRequest.getRequest_code() == 200) {
                    ExperienceReviewTicket experienceReviewTicket = gson.fromJson(mResponse, ExperienceReviewTicket.class);
                    if (experienceReviewTicket != null) {
                        if (experienceReviewTicket.getStatus() != null && experienceReviewTicket.getStatus().equalsIgnoreCase("ok")) {
                            populate_review(experienceReviewTicket);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    // A non-200 body is read as an error model. If it has a user message, the
                    // screen closes after the user accepts it; otherwise it closes at once.
                    ErrorApiModel errorApiModel = gson.fromJson(mResponse, ErrorApiModel.class);
                    if (errorApiModel != null) {
                        if (errorApiModel.getUser_msg() != null && !errorApiModel.getUser_msg().isEmpty()) {
                            UtilsDegusta.show_accept_msg(ExperienceCalificarActivityOne.this, errorApiModel.getUser_msg(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Fills the title and rating from the ticket, wires Next, and only then reveals the form.
     */
    public void populate_review(final ExperienceReviewTicket experienceReviewTicket) {
        tw_title.setText("¿Cómo fue tu experiencia en " + experienceReviewTicket.getExperience_name() + "?");

        // An earlier review prefills its first entry's rating and enables Next whatever that value
        // is; the click handler re-checks it.
        if (experienceReviewTicket.getReview_info() != null && experienceReviewTicket.getReview_info().length > 0) {
            rb_rating.setRating(experienceReviewTicket.getReview_info()[0].getRating());
            btn_next.setEnabled(true);
        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continues only when UtilsDegusta.isFirstClick() returns true.
                if (UtilsDegusta.isFirstClick()) {
                    int mRating = (int) rb_rating.getRating();
                    // Checked again because Next may have been enabled by the prefill rather than
                    // by the user.
                    if (mRating > 0) {
                        Gson gson = new Gson();
                        String jsonReview = gson.toJson(experienceReviewTicket);

                        // Passes the ids, the truncated rating, the hash and the ticket JSON, all
                        // of which ExperienceCalificarActivityTwo reads from its extras.
                        Intent start = new Intent(ExperienceCalificarActivityOne.this, ExperienceCalificarActivityTwo.class);
                        start.putExtra("id_experience", id_experience);
                        start.putExtra("id_ticket", id_ticket);
                        start.putExtra("rating", mRating);
                        start.putExtra("experience_hash_review", experience_hash_review);
                        start.putExtra("json_review_ticket", jsonReview);

                        startActivity(start);
                    } else {
                        UtilsDegusta.show_accept_msg(ExperienceCalificarActivityOne.this, "Debes seleccionar la cantidad de estrellas.");
                    }
                }
            }
        });

        main_holder.setVisibility(View.VISIBLE);
    }

    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            // Compared only after the null-action check above, so equals is never called on null.
            if (intent.getAction().equals(ACTION_CLOSE)) {
                ExperienceCalificarActivityOne.this.finish();
            }
        }
    }
}
