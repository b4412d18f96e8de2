/*
 * Shows one purchased experience in detail: header info, host, payment card, price breakdown, and
 * either a contact-host panel or a review section. onCreate decodes the MyExperience passed as
 * JSON in the intent and starts GetPurchaseTask. A 200 response from that task becomes
 * ExperiencePurchaseInfo for populate_purchase, which fills the page from both objects. For a past
 * experience that has a ticket, populate_purchase starts GetReviewTicketTask, and an "ok" result
 * from it goes to populate_review. Both tasks and every click listener read myExperience, so it
 * must be set before any task starts.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ExperiencePurchaseInfo;
import com.melbenia.degusta.android.model.ExperienceReviewTicket;
import com.melbenia.degusta.android.model.GuestPackage;
import com.melbenia.degusta.android.model.MyExperience;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class MyExperienceDetailsActivity extends DegustaBaseActivity {
    /**
     * loading covers the purchase request and loading_review covers only the review request. Each
     * is hidden in its own task's onPostExecute.
     */
    CardLoading loading, loading_review;
    /**
     * Set once in onCreate from the intent JSON. It stays null when the extra is missing or empty.
     */
    MyExperience myExperience;
    /**
     * Made visible only at the end of populate_purchase, after all its parts are filled.
     */
    View holder_experience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_experience_details);
        this.baseCreate(savedInstanceState, "MyExperienceDetailsActivity");
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        this.setActionbarTitle("Mis Experiencias");
        this.alignTitleStart();
        this.activeDisplayBack();

        Intent intent = getIntent();
        if(intent.getExtras() != null){
            Gson gson = new Gson();
            // The empty-string default makes a missing key behave the same as an empty value.
            String json_my_experience = intent.getExtras().getString("json_my_experience", "");
            if(!json_my_experience.isEmpty()){
                // Gson decodes the extra into MyExperience. Its id_purchase and id_experience
                // drive the purchase request.
                myExperience = gson.fromJson(json_my_experience, MyExperience.class);
            }else{
                finish();
            }
        }else{
            finish();
        }

        holder_experience = findViewById(R.id.holder_experience);
        loading_review = (CardLoading)findViewById(R.id.loading_review);
        loading = (CardLoading)findViewById(R.id.loading);

        // finish() does not stop onCreate, so skip the request without an experience
        if(myExperience != null){
            GetPurchaseTask task = new GetPurchaseTask();
            task.execute("");
        }
    }

    /**
     * Fetches the purchase record for myExperience. apiRequest is kept so onPostExecute reads the
     * status code of the same request.
     */
    public class GetPurchaseTask extends AsyncTask<String, Integer, String> {
        Gson gson;
        ApiDegustaPrivate apiRequest;

        public GetPurchaseTask(){
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(MyExperienceDetailsActivity.this);
                JSONObject response = apiRequest.get_purchase(myExperience.getId_purchase(), myExperience.getId_experience());
                if(response != null) {
                    return response.toString();
                }else{
                    return null;
                }
            }else{
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is hidden on every outcome. holder_experience only becomes visible
            // through populate_purchase, so a failed or non-200 request leaves the detail page
            // hidden.
            loading.setVisibility(View.GONE);
            if(result != null){
                Log.v("r_my_purchase", result);
                if(apiRequest.getRequest_code() == 200){
                    ExperiencePurchaseInfo purchaseInfo = gson.fromJson(result, ExperiencePurchaseInfo.class);
                    populate_purchase(purchaseInfo);
                }
            }
        }
    }

    /**
     * Fetches the user's review for one ticket, identified by the experience id, the ticket id and
     * the ticket's vh value. populate_purchase passes the values of the first ticket.
     */
    public class GetReviewTicketTask extends AsyncTask<String, Integer, String> {
        int id_experience;
        int id_ticket;
        String experience_hash_review;
        Gson gson;
        ApiDegustaPrivate apiRequest;

        public GetReviewTicketTask(int id_experience, int id_ticket, String experience_hash_review){
            this.id_experience = id_experience;
            this.id_ticket = id_ticket;
            this.experience_hash_review = experience_hash_review;
            gson = new Gson();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This spinner is shown here because the review request starts later, from
            // populate_purchase, rather than with the page.
            loading_review.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(MyExperienceDetailsActivity.this);
                JSONObject response = apiRequest.get_review_ticket(id_experience, id_ticket, experience_hash_review);
                if(response != null) {
                    return response.toString();
                }else{
                    return null;
                }
            }else{
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading_review.setVisibility(View.GONE);
            if(result != null){
                Log.v("r_review_ticket", result);
                if(apiRequest.getRequest_code() == 200){
                    ExperienceReviewTicket r_experience_ticket = gson.fromJson(result, ExperienceReviewTicket.class);
                    if(r_experience_ticket != null){
                        // Only a non-null status equal to "ok", in any case, reaches
                        // populate_review. Any other status leaves the review and rating sections
                        // unchanged.
                        if(r_experience_ticket.getStatus() != null && r_experience_ticket.getStatus().equalsIgnoreCase("ok")){
                            populate_review(r_experience_ticket);
                        }
                    }
                }
            }
        }
    }

    /**
     * When review_info has at least one entry, shows the first entry as the existing review and
     * hides the rating prompt. Otherwise it shows the prompt and wires btn_calificar to open
     * ExperienceCalificarActivityOne. The prompt passes the experience id and the first ticket's
     * id and vh, the same values used to fetch the review.
     */
    public void populate_review(ExperienceReviewTicket experienceReviewTicket){
        LinearLayout ll_calificar = (LinearLayout)findViewById(R.id.ll_calificar);
        Button btn_calificar = (Button)findViewById(R.id.btn_calificar);

        LinearLayout ll_review = (LinearLayout)findViewById(R.id.ll_review);
        ImageView iw_buyer_pic = (ImageView)findViewById(R.id.iw_buyer_pic);
        TextView tw_buyer_name = (TextView)findViewById(R.id.tw_buyer_name);
        TextView tw_date = (TextView)findViewById(R.id.tw_date);
        TextView tw_title = (TextView)findViewById(R.id.tw_title);
        RatingBar rb_score = (RatingBar)findViewById(R.id.rb_score);
        TextView tw_rating_name = (TextView)findViewById(R.id.tw_rating_name);
        TextView tw_review = (TextView)findViewById(R.id.tw_review);

        if(experienceReviewTicket.getReview_info() != null && experienceReviewTicket.getReview_info().length > 0){
            ExperienceReviewTicket.ReviewInfo reviewInfo = experienceReviewTicket.getReview_info()[0];

            tw_date.setText(reviewInfo.getDate_formatted());
            tw_buyer_name.setText(experienceReviewTicket.getBuyer_name());
            // The title must be non-null here. An empty title hides the view instead of showing a
            // blank line.
            if(!reviewInfo.getTitle().isEmpty()){
                tw_title.setText(reviewInfo.getTitle());
                tw_title.setVisibility(View.VISIBLE);
            }else{
                tw_title.setVisibility(View.GONE);
            }
            rb_score.setRating(reviewInfo.getRating());
            tw_review.setText(reviewInfo.getReview());
            // A rating name X is shown as "(X)".
            tw_rating_name.setText("("+reviewInfo.getRating_name()+")");
            // With an empty picture URL, no image is loaded and the view keeps what the layout
            // gives it.
            if(!experienceReviewTicket.getBuyer_pic().isEmpty()){
                Picasso.get().load(experienceReviewTicket.getBuyer_pic()).into(iw_buyer_pic);
            }

            ll_review.setVisibility(View.VISIBLE);
            ll_calificar.setVisibility(View.GONE);
        }else{
            btn_calificar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ExperienceCalificarActivityOne.class);
                    intent.putExtra("id_experience", myExperience.getId_experience());
                    intent.putExtra("id_ticket", myExperience.getTicket()[0].getId());
                    intent.putExtra("experience_hash_review", myExperience.getTicket()[0].getVh());
                    startActivity(intent);
                }
            });

            ll_review.setVisibility(View.GONE);
            ll_calificar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Header fields come from the myExperience decoded from the intent. Payment, breakdown and
     * totals come from the fetched purchase info.
     */
    public void populate_purchase(ExperiencePurchaseInfo experiencePurchaseInfo){
        LayoutInflater li = getLayoutInflater();

        RoundedImageView riv_experience;
        TextView tw_experience_name, tw_experience_date, tw_experience_hour, tw_city_name, tw_host_name;
        ImageView iw_host;
        TextView tw_total, tw_itbms, tw_subtotal;
        View holder_itbms;
        LinearLayout ll_breake_down = null;
        LinearLayout ll_duda, ll_calificar, ll_review;
        Button btn_contactar_anfitrion;

        riv_experience = (RoundedImageView)findViewById(R.id.riv_experience);
        tw_experience_name = (TextView)findViewById(R.id.tw_experience_name);
        tw_experience_date = (TextView)findViewById(R.id.tw_experience_date);
        tw_experience_hour = (TextView)findViewById(R.id.tw_experience_hour);
        tw_city_name = (TextView)findViewById(R.id.tw_city_name);
        iw_host = (ImageView)findViewById(R.id.iw_host);
        tw_host_name = (TextView)findViewById(R.id.tw_host_name);
        holder_itbms = findViewById(R.id.holder_itbms);
        tw_itbms = (TextView)findViewById(R.id.tw_ibms);
        tw_subtotal = (TextView)findViewById(R.id.tw_subtotal);
        tw_total = (TextView)findViewById(R.id.tw_total);
        ll_duda = (LinearLayout)findViewById(R.id.ll_duda);
        btn_contactar_anfitrion = (Button)findViewById(R.id.btn_contactar_anfitrion);
        ll_calificar = (LinearLayout)findViewById(R.id.ll_calificar);
        ll_review = (LinearLayout)findViewById(R.id.ll_review);
        Button btn_ver_experiencia = (Button)findViewById(R.id.btn_ver_experiencia);

        ll_breake_down = (LinearLayout)findViewById(R.id.ll_breakdown);
        View holder_pay_method = findViewById(R.id.holder_pay_method);
        ImageView iw_credit_type = (ImageView)findViewById(R.id.iw_credit_type);
        TextView tw_credit_num = (TextView)findViewById(R.id.tw_credit_num);
        TextView tw_expire_date = (TextView)findViewById(R.id.tw_expire_date);

        tw_experience_name.setText(myExperience.getExperience_name());
        tw_experience_date.setText(myExperience.getDate_formatted());
        tw_experience_hour.setText(myExperience.getSlot_hour_formatted());

        if(myExperience.getThumbnail_1x1() != null && !myExperience.getThumbnail_1x1().isEmpty()){
            PicassoCache.getPicassoInstance(this).load(myExperience.getThumbnail_1x1()).into(riv_experience);
        }

        // Only the first location is shown, as "city, country". With no location, the line is
        // hidden.
        if(myExperience.getLocation() != null && myExperience.getLocation().length > 0){
            tw_city_name.setText(myExperience.getLocation()[0].getCity()+", "+myExperience.getLocation()[0].getCountry());
            tw_city_name.setVisibility(View.VISIBLE);
        }else{
            tw_city_name.setVisibility(View.GONE);
        }

        tw_host_name.setText(myExperience.getHost_name());
        if(myExperience.getHost_thumbnail() != null && !myExperience.getHost_thumbnail().isEmpty()){
            PicassoCache.getPicassoInstance(this).load(myExperience.getHost_thumbnail()).into(iw_host);
        }

        // is_old above zero marks a past experience. Its question panel is hidden, and if a ticket
        // exists the review request chooses between the review and rating panels. Otherwise the
        // experience is upcoming, so both review panels are hidden and the contact-host panel is
        // shown.
        if(myExperience.getIs_old() > 0){
            if(myExperience.getTicket() != null && myExperience.getTicket().length > 0){
                GetReviewTicketTask getReviewTicketTask = new GetReviewTicketTask(myExperience.getId_experience(), myExperience.getTicket()[0].getId(), myExperience.getTicket()[0].getVh());
                getReviewTicketTask.execute("");
            }else{
                // Without a ticket there is nothing to review or rate, so both panels are hidden.
                ll_review.setVisibility(View.GONE);
                ll_calificar.setVisibility(View.GONE);
            }
            ll_duda.setVisibility(View.GONE);
        }else{
            btn_contactar_anfitrion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyExperienceDetailsActivity.this, ExperienceContactHostTwoActivity.class);
                    intent.putExtra("id_experience", myExperience.getId_experience());
                    intent.putExtra("host_name", myExperience.getHost_name());
                    intent.putExtra("picture_exp", myExperience.getThumbnail_1x1());
                    intent.putExtra("reason", "question");
                    startActivity(intent);
                }
            });
            ll_review.setVisibility(View.GONE);
            ll_calificar.setVisibility(View.GONE);
            ll_duda.setVisibility(View.VISIBLE);
        }

        btn_ver_experiencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The experience screen opens only when UtilsDegusta.isFirstClick returns true.
                if(UtilsDegusta.isFirstClick()){
                    Intent itemIntent = new Intent(MyExperienceDetailsActivity.this, ExperienceActivity.class);
                    itemIntent.putExtra("id_experience", myExperience.getId_experience());
                    itemIntent.putExtra("origen", "mis_experiencias");
                    startActivity(itemIntent);
                }
            }
        });

        // Only the first payment method and its first credit card are shown. With none, the
        // payment section is hidden.
        if(experiencePurchaseInfo.getPayment_method() != null && experiencePurchaseInfo.getPayment_method().length > 0){
            if(experiencePurchaseInfo.getPayment_method()[0].getCredit_card() != null && experiencePurchaseInfo.getPayment_method()[0].getCredit_card().length > 0){
                ExperiencePurchaseInfo.ExperiencePayMethodCreditCard experiencePayMethodCreditCard = experiencePurchaseInfo.getPayment_method()[0].getCredit_card()[0];
                // Brand is matched without regard to case. "visa" and "mastercard" get their own
                // icons, and any other brand keeps the gray generic card.
                Drawable iw_cc_img = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_gray);
                if(experiencePayMethodCreditCard.getBrand_id().equalsIgnoreCase("visa")){
                    iw_cc_img = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_visa);
                }
                if(experiencePayMethodCreditCard.getBrand_id().equalsIgnoreCase("mastercard")){
                    iw_cc_img = ContextCompat.getDrawable(this, R.drawable.ic_credit_card_mastercard);
                }
                iw_credit_type.setImageDrawable(iw_cc_img);
                // Only the card suffix follows the masking dots. For example, suffix 4242 shows as
                // "···· 4242".
                tw_credit_num.setText("···· "+experiencePayMethodCreditCard.getNumber_suffix());
                tw_expire_date.setText("Expiración "+experiencePayMethodCreditCard.getExpiration_formatted());
                holder_pay_method.setVisibility(View.VISIBLE);
            }else{
                holder_pay_method.setVisibility(View.GONE);
            }
        }else{
            holder_pay_method.setVisibility(View.GONE);
        }

        // Rows are cleared first, so a second call to populate_purchase does not append another
        // copy of the breakdown.
        ll_breake_down.removeAllViews();

        View row;
        if(experiencePurchaseInfo.getBreakdown() != null && experiencePurchaseInfo.getBreakdown().length > 0){
            for(GuestPackage this_package:experiencePurchaseInfo.getBreakdown()){
                // Inflating with attachToRoot false gives the row the container's layout params.
                // The row is added explicitly at the end of the loop.
                row = li.inflate(R.layout.layout_breakdown_checkout, ll_breake_down, false);
                TextView tw_desc = (TextView)row.findViewById(R.id.tw_desc);
                TextView tw_price_total = (TextView)row.findViewById(R.id.tw_price_total);
                TextView tw_package_name = (TextView)row.findViewById(R.id.tw_package_name);

                tw_desc.setText(this_package.getPackage_info());
                tw_price_total.setText(this_package.getPackage_price_total_formatted());
                // The package name appears in parentheses only when it is non-empty; otherwise its
                // view is hidden.
                if(!this_package.getPackage_name().isEmpty()){
                    tw_package_name.setText("("+this_package.getPackage_name()+")");
                    tw_package_name.setVisibility(View.VISIBLE);
                }else{
                    tw_package_name.setVisibility(View.GONE);
                }
                ll_breake_down.addView(row);
            }
        }

        // When tax is included in the price, the tax row is hidden. Otherwise it appears only for
        // a positive tax amount. Example: tax_included 0 and tax_amount 7 shows the formatted
        // amount, while tax_included 1 hides the row whatever the amount.
        if(experiencePurchaseInfo.getTax_included() > 0){
            holder_itbms.setVisibility(View.GONE);
        }else{
            if(experiencePurchaseInfo.getTax_amount() > 0){
                tw_itbms.setText(experiencePurchaseInfo.getTax_amount_formatted());
                holder_itbms.setVisibility(View.VISIBLE);
            }else{
                holder_itbms.setVisibility(View.GONE);
            }
        }

        tw_subtotal.setText(experiencePurchaseInfo.getSubtotal_formatted());
        // The total shows the paid amount from the response, not a sum computed here from subtotal
        // and tax.
        tw_total.setText(experiencePurchaseInfo.getPaid_amount_formatted());

        holder_experience.setVisibility(View.VISIBLE);
    }
}
