/*
 * Loads a restaurant's promotions and adds one inflated card per promotion to a horizontal strip.
 * onPreExecute takes the layout inflater and finds the scroll view and its inner row in the parent
 * view. doInBackground calls the v2 promotions endpoint through ApiDegustaPrivate and hands back
 * the JSON as text, and onPostExecute parses it with Gson and builds the cards. Cards with media
 * load a thumbnail and open a full-size picture dialog on tap. The activity is held weakly and is
 * checked again in each hook.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.ExpandPicturePromotionV2Dialog;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.model.ResultSimplePromoV2;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SimplePromotionsRestV2Task extends DgAsyncRX {
    Gson gson = new Gson();
    WeakReference<RestaurantActivity> weakActivity;
    int id_restaurant, id_plan;

    View main_view;
    LinearLayoutCompat ll_simple_promo_v2;
    HorizontalScrollView hs_simple_promo_v2;

    Typeface awesomeFont;
    LayoutInflater inflater;

    public SimplePromotionsRestV2Task(int _id_restaurant, int _id_plan, RestaurantActivity activity, View parent_view){
        this.id_restaurant = _id_restaurant;
        this.id_plan = _id_plan;
        this.main_view = parent_view;
        weakActivity = new WeakReference<>(activity);
        awesomeFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Degusta.ttf");
    }

    @Override
    protected void onPreExecute() {
        RestaurantActivity activity = weakActivity.get();
        if(activity != null) {
            // The inflater is kept in a field because onPostExecute inflates each card with it.
            inflater = activity.getLayoutInflater();
            hs_simple_promo_v2 = (HorizontalScrollView) main_view.findViewById(R.id.hs_simple_promo_v2);
            ll_simple_promo_v2 = (LinearLayoutCompat) main_view.findViewById(R.id.ll_simple_promo_v2);
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        RestaurantActivity activity = weakActivity.get();
        if(activity != null){
            apiRequest = new ApiDegustaPrivate(activity);
            // Errors stay silent, so a failure shows up only as a null result or a non-200 request
            // code, and the strip is left as it was.
            apiRequest.setDont_show_errors(true);
            apiRequest.setRx_java(true);
            JSONObject result = apiRequest.get_simple_promotions_v2(id_restaurant);
            if(result != null){
                return result.toString();
            } else
                return null;
        } else
            return null;
    }

    @Override
    protected void onPostExecute(String s) {
        final RestaurantActivity mActivity = weakActivity.get();
        // Only the scroll view is null-checked, but ll_simple_promo_v2 and inflater are set in the
        // same onPreExecute branch. apiRequest is read only after the activity check, because it
        // is created only when doInBackground saw a live activity.
        if(mActivity != null && hs_simple_promo_v2 != null &&
                apiRequest.getRequest_code() == 200 && s != null){
            ResultSimplePromoV2 resultSimplePromotions = gson.fromJson(s, ResultSimplePromoV2.class);
            if(resultSimplePromotions != null && resultSimplePromotions.getPublished() != null && resultSimplePromotions.getPublished().length > 0){
                for (final ResultSimplePromoV2.SimplePromotionV2 simplePromotionV2 : resultSimplePromotions.getPublished()){

                    // With attachToRoot set to false, the row supplies the layout params but the
                    // card is not attached yet; addView below adds it after its fields are filled.
                    View promotion_item = inflater.inflate(R.layout.layout_simple_promo_v2, ll_simple_promo_v2,false);

                    ImageView iw_promo = promotion_item.findViewById(R.id.iw_promo);
                    TextView tw_title = promotion_item.findViewById(R.id.tw_title);
                    TextView tw_description = promotion_item.findViewById(R.id.tw_description);
                    TextView tw_type_promo_name = promotion_item.findViewById(R.id.tw_type_promo_name);

                    tw_title.setText(simplePromotionV2.getTitle());
                    tw_description.setText(simplePromotionV2.getDetail());
                    tw_type_promo_name.setText(simplePromotionV2.getType_promo_name());

                    // Only the first media entry is used: its square thumbnail fills the image,
                    // and its original URL goes to the expand dialog. A card with no media hides
                    // the image and gets no click listener.
                    if(simplePromotionV2.getMedia() != null && simplePromotionV2.getMedia().length > 0){
                        PicassoCache.getPicassoInstance(mActivity)
                                .load(simplePromotionV2.getMedia()[0].getThumbnail_1x1())
                                .into(iw_promo);
                        iw_promo.setVisibility(View.VISIBLE);
                        promotion_item.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                DialogFragment fragment_pic = new ExpandPicturePromotionV2Dialog();
                                Bundle args_pic = new Bundle();
                                // The loop variable is final, so each listener reads its own
                                // card's promotion when tapped rather than the last one in the
                                // loop.
                                args_pic.putString("url_picture", simplePromotionV2.getMedia()[0].getMedia_original());
                                fragment_pic.setArguments(args_pic);
                                // commitAllowingStateLoss lets the dialog be added even after the
                                // activity state has been saved, but the transaction may then be
                                // lost.
                                mActivity.getSupportFragmentManager().beginTransaction().add(fragment_pic, "dialog_expand_pic_promo_v2").commitAllowingStateLoss();
                            }
                        });
                    } else {
                        iw_promo.setVisibility(View.GONE);
                    }

                    ll_simple_promo_v2.addView(promotion_item);

                }
                // The strip is made visible only when at least one promotion was parsed; otherwise
                // its visibility is not changed.
                hs_simple_promo_v2.setVisibility(View.VISIBLE);
            }

        }
    }
}
