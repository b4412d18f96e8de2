/*
 * Shows one restaurant promotion in a screen section that is picked by plan. The constructor
 * stores the ids and the parent view, holds the activity only weakly and loads the icon font.
 * onPreExecute binds one of two sets of views depending on whether id_plan is positive, and
 * doInBackground asks ApiDegustaPrivate for the promotions and returns the JSON as text.
 * onPostExecute parses that text and either fills the bound views from the first published item or
 * hides the section. The three hooks share the view fields and the apiRequest that doInBackground
 * creates.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.model.ResultSimplePromotions;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SimplePromotionsRestTask extends DgAsyncRX {
    Gson gson = new Gson();
    /**
     * A weak reference keeps a pending request from holding a closed activity alive; every hook
     * re-reads it and does nothing once it is gone.
     */
    WeakReference<RestaurantActivity> weakActivity;
    int id_restaurant, id_plan;

    View main_view;
    LinearLayout simplePromoHolder;
    TextView tw_simple_promo_title,tw_simple_promo_text,tw_simple_promo_date,tw_simple_promo_bullhorn;

    Typeface awesomeFont;

    public SimplePromotionsRestTask(int _id_restaurant, int _id_plan, RestaurantActivity activity, View parent_view){
        this.id_restaurant = _id_restaurant;
        this.id_plan = _id_plan;
        this.main_view = parent_view;
        weakActivity = new WeakReference<>(activity);
        // The font is loaded here while the activity is strongly held, so it is ready for the
        // bullhorn icon in onPostExecute.
        awesomeFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Degusta.ttf");
    }

    @Override
    protected void onPreExecute() {
        RestaurantActivity activity = weakActivity.get();
        if(activity != null) {
            // Positive plan ids use the highlighted layout block and zero or negative ids use the
            // "_n" block; onPostExecute repeats the same test to choose the title and the icon.
            if (id_plan > 0) {
                simplePromoHolder = (LinearLayout) main_view.findViewById(R.id.holder_simple_promo);
                tw_simple_promo_title = (TextView) main_view.findViewById(R.id.tw_simple_promo_title);
                tw_simple_promo_text = (TextView) main_view.findViewById(R.id.tw_simple_promo_text);
                tw_simple_promo_date = (TextView) main_view.findViewById(R.id.tw_simple_promo_date);
                tw_simple_promo_bullhorn = (TextView) main_view.findViewById(R.id.tw_simple_promo_bullhorn);
            } else {
                simplePromoHolder = (LinearLayout) main_view.findViewById(R.id.holder_simple_promo_normal);
                tw_simple_promo_title = (TextView) main_view.findViewById(R.id.tw_simple_promo_title_n);
                tw_simple_promo_text = (TextView) main_view.findViewById(R.id.tw_simple_promo_text_n);
                tw_simple_promo_date = (TextView) main_view.findViewById(R.id.tw_simple_promo_date_n);
                tw_simple_promo_bullhorn = (TextView) main_view.findViewById(R.id.tw_simple_promo_bullhorn_n);
            }
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        RestaurantActivity activity = weakActivity.get();
        if(activity != null){
            apiRequest = new ApiDegustaPrivate(activity);
            // Errors are not shown to the user, so a failed call only yields a null result or a
            // non-200 code, and onPostExecute then leaves the views untouched.
            apiRequest.setDont_show_errors(true);
            apiRequest.setRx_java(true);
            JSONObject result = apiRequest.get_simple_promotions(id_restaurant);
            if(result != null){
                return result.toString();
            } else
                return null;
        } else
            return null;
    }

    @Override
    protected void onPostExecute(String s) {
        RestaurantActivity activity = weakActivity.get();
        // The activity is checked first, so apiRequest, which is set only when doInBackground saw
        // a live activity, is read only after that. Every view must have been found in
        // onPreExecute, and the response must be HTTP 200 with a body.
        if(activity != null && simplePromoHolder != null && tw_simple_promo_text != null &&
                tw_simple_promo_title != null && tw_simple_promo_date != null && tw_simple_promo_bullhorn != null &&
                apiRequest.getRequest_code() == 200 && s != null){
            ResultSimplePromotions resultSimplePromotions = gson.fromJson(s, ResultSimplePromotions.class);
            // Only the first published promotion is shown. A null or empty list hides the section
            // instead, so a response with zero published items sets the holder to GONE.
            if(resultSimplePromotions != null && resultSimplePromotions.getPublished() != null && resultSimplePromotions.getPublished().length > 0){
                String promo_title;
                if (id_plan > 0){
                    tw_simple_promo_bullhorn.setTypeface(awesomeFont);
                    tw_simple_promo_bullhorn.setVisibility(View.VISIBLE);
                    promo_title = "Promoción destacada";
                } else {
                    tw_simple_promo_bullhorn.setVisibility(View.GONE);
                    promo_title = "Promoción";
                }
                // The title is a fixed label, and the promotion's own text goes into the text view
                // below it.
                tw_simple_promo_title.setText(Html.fromHtml(promo_title));
                tw_simple_promo_text.setText(resultSimplePromotions.getPublished()[0].getText_promo());
                tw_simple_promo_date.setText(resultSimplePromotions.getPublished()[0].getDate_range_formatted());
                simplePromoHolder.setVisibility(View.VISIBLE);
            } else {
                simplePromoHolder.setVisibility(View.GONE);
            }

        }
    }
}
