/*
 * Shows a user's profile details from two intent extras: "display_name" for the action bar title
 * and "extra_info", a JSON string parsed into User.UserData.ExtraInfo. onCreate does all the work
 * once. Each profile field fills its TextView when non-null and non-empty; otherwise its row
 * LinearLayout is set to GONE. The blog, Twitter and Instagram rows also get click listeners that
 * open a URL through an ACTION_VIEW intent. The sobre_mi_top container is hidden when none of
 * those three rows is shown.
 */
package com.melbenia.degusta.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;

public class SobreMiActivity extends DegustaBaseActivity {

    /**
     * Each ll_ row pairs with one tw_ TextView and one ExtraInfo getter below, and is hidden when
     * that value is empty.
     */
    LinearLayout sobre_mi_top, ll_about_me, ll_fav_rest,ll_fav_food,ll_acomp,
    ll_best_dish,ll_discover,ll_fav_dessert,ll_blog,ll_twitter,ll_instagram,ll_fav_day_to_eat,ll_fav_wine,ll_fav_beer,ll_fav_food_show;
    TextView tw_blog_url,tw_twitter_url,tw_instagram_url,tw_about_me,tw_fav_res,tw_fav_food,tw_fav_acomp,tw_best_dish,tw_recent_disc,tw_fav_dessert,tw_fav_day_to_eat,tw_fav_wine,tw_fav_beer,tw_fav_food_show;
    /**
     * The click listeners read this field when tapped, not when they are created.
     */
    User.UserData.ExtraInfo extraInfo;
    /**
     * Defaults to "" so the title is set to an empty string when there is no bundle.
     */
    String display_name = "";
    /**
     * Starts false and is only ever set to true by the three link checks. They must therefore run
     * before it is read at the sobre_mi_top check.
     */
    boolean flag_sobremitop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre_mi);
        baseCreate(savedInstanceState,"SobreMiActivity");

        Bundle bundle = getIntent().getExtras();
        Gson gson = new Gson();
        if(bundle!=null) {
            display_name = bundle.getString("display_name","");
            // A missing "extra_info" key yields a null string, for which Gson returns null. The
            // null-check below then skips all field handling.
            extraInfo = gson.fromJson(bundle.getString("extra_info"),User.UserData.ExtraInfo.class);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle(display_name);
        alignTitleStart();
        activeDisplayBack();

        sobre_mi_top = (LinearLayout)findViewById(R.id.sobre_mi_top);
        ll_about_me = (LinearLayout)findViewById(R.id.ll_about_me);
        ll_fav_rest = (LinearLayout)findViewById(R.id.ll_fav_rest);
        ll_fav_food = (LinearLayout)findViewById(R.id.ll_fav_food);
        ll_acomp = (LinearLayout)findViewById(R.id.ll_acomp);
        ll_best_dish = (LinearLayout)findViewById(R.id.ll_best_dish);
        ll_discover = (LinearLayout)findViewById(R.id.ll_discover);
        ll_fav_dessert = (LinearLayout)findViewById(R.id.ll_fav_dessert);
        ll_blog = (LinearLayout)findViewById(R.id.ll_blog);
        ll_twitter = (LinearLayout)findViewById(R.id.ll_twitter);
        ll_instagram = (LinearLayout)findViewById(R.id.ll_instagram);
        ll_fav_day_to_eat = (LinearLayout)findViewById(R.id.ll_fav_day_to_eat);
        ll_fav_wine = (LinearLayout)findViewById(R.id.ll_fav_wine);
        ll_fav_beer = (LinearLayout)findViewById(R.id.ll_fav_beer);
        ll_fav_food_show = (LinearLayout)findViewById(R.id.ll_fav_food_show);

        tw_blog_url = (TextView)findViewById(R.id.tw_blog_url);
        tw_twitter_url = (TextView)findViewById(R.id.tw_twitter_url);
        tw_instagram_url = (TextView)findViewById(R.id.tw_instagram_url);
        tw_about_me = (TextView)findViewById(R.id.tw_about_me);
        tw_fav_res = (TextView)findViewById(R.id.tw_fav_res);
        tw_fav_food = (TextView)findViewById(R.id.tw_fav_food);
        tw_fav_acomp = (TextView)findViewById(R.id.tw_fav_acomp);
        tw_best_dish = (TextView)findViewById(R.id.tw_best_dish);
        tw_recent_disc = (TextView)findViewById(R.id.tw_recent_disc);
        tw_fav_dessert = (TextView)findViewById(R.id.tw_fav_dessert);
        tw_fav_day_to_eat = (TextView)findViewById(R.id.tw_fav_day_to_eat);
        tw_fav_wine = (TextView)findViewById(R.id.tw_fav_wine);
        tw_fav_beer = (TextView)findViewById(R.id.tw_fav_beer);
        tw_fav_food_show = (TextView)findViewById(R.id.tw_fav_food_show);

        if(extraInfo!=null) {
            // The blog uses two fields: blog_to_show is the visible text and blog is the URL
            // opened. With text but no URL, the row shows but is not clickable, and it still
            // counts as shown for sobre_mi_top.
            if(extraInfo.getBlog_to_show()!=null && !extraInfo.getBlog_to_show().isEmpty()) {
                tw_blog_url.setText(extraInfo.getBlog_to_show());
                if(extraInfo.getBlog()!=null && !extraInfo.getBlog().isEmpty()) {
                    tw_blog_url.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If no app can handle the URL, ActivityNotFoundException is caught
                            // and printed, so the tap has no visible effect.
                            String url = extraInfo.getBlog();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                flag_sobremitop = true;
            } else {
                ll_blog.setVisibility(View.GONE);
            }

            if(extraInfo.getTwitter()!=null && !extraInfo.getTwitter().isEmpty()) {
                tw_twitter_url.setText(extraInfo.getTwitter());
                tw_twitter_url.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://twitter.com/"+extraInfo.getTwitter().substring(1);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                flag_sobremitop = true;
            } else {
                ll_twitter.setVisibility(View.GONE);
            }

            if(extraInfo.getInstagram()!=null && !extraInfo.getInstagram().isEmpty()) {
                tw_instagram_url.setText(extraInfo.getInstagram());
                tw_instagram_url.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://instagram.com/"+extraInfo.getInstagram();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                flag_sobremitop = true;
            } else {
                ll_instagram.setVisibility(View.GONE);
            }

            // sobre_mi_top is hidden only when the blog, Twitter and Instagram rows were all
            // hidden above.
            if(!flag_sobremitop) {
                sobre_mi_top.setVisibility(View.GONE);
            }

            // The remaining fields follow one pattern, and each touches only its own TextView and
            // row, so their order does not matter. GONE removes a row from layout entirely rather
            // than leaving a blank gap.
            if(extraInfo.getAbout_me()!=null && !extraInfo.getAbout_me().isEmpty()) {
                tw_about_me.setText(extraInfo.getAbout_me());
            } else {
                ll_about_me.setVisibility(View.GONE);
            }

            if(extraInfo.getFavorite_restaurant()!=null && !extraInfo.getFavorite_restaurant().isEmpty()) {
                tw_fav_res.setText(extraInfo.getFavorite_restaurant());
            } else {
                ll_fav_rest.setVisibility(View.GONE);
            }

            if(extraInfo.getFavorite_food_type()!=null && !extraInfo.getFavorite_food_type().isEmpty()) {
                tw_fav_food.setText(extraInfo.getFavorite_food_type());
            } else {
                ll_fav_food.setVisibility(View.GONE);
            }

            if(extraInfo.getFavorite_side_dish()!=null && !extraInfo.getFavorite_side_dish().isEmpty()) {
                tw_fav_acomp.setText(extraInfo.getFavorite_side_dish());
            } else {
                ll_acomp.setVisibility(View.GONE);
            }

            if(extraInfo.getBest_eaten_dish()!=null && !extraInfo.getBest_eaten_dish().isEmpty()) {
                tw_best_dish.setText(extraInfo.getBest_eaten_dish());
            } else {
                ll_best_dish.setVisibility(View.GONE);
            }

            if(extraInfo.getBest_recent_discovery()!=null && !extraInfo.getBest_recent_discovery().isEmpty()) {
                tw_recent_disc.setText(extraInfo.getBest_recent_discovery());
            } else {
                ll_discover.setVisibility(View.GONE);
            }

            if(extraInfo.getFavorite_dessert()!=null && !extraInfo.getFavorite_dessert().isEmpty()) {
                tw_fav_dessert.setText(extraInfo.getFavorite_dessert());
            } else {
                ll_fav_dessert.setVisibility(View.GONE);
            }

            if(extraInfo.getFavorite_beer()!=null && !extraInfo.getFavorite_beer().isEmpty()) {
                tw_fav_beer.setText(extraInfo.getFavorite_beer());
            } else {
                ll_fav_beer.setVisibility(View.GONE);
            }

            if(extraInfo.getFavorite_wine()!=null && !extraInfo.getFavorite_wine().isEmpty()) {
                tw_fav_wine.setText(extraInfo.getFavorite_wine());
            } else {
                ll_fav_wine.setVisibility(View.GONE);
            }

            if(extraInfo.getFavorite_food_show()!=null && !extraInfo.getFavorite_food_show().isEmpty()) {
                tw_fav_food_show.setText(extraInfo.getFavorite_food_show());
            } else {
                ll_fav_food_show.setVisibility(View.GONE);
            }

            // This is the last field. There is no branch for a null extraInfo, so in that case no
            // row and no sobre_mi_top is hidden and the layout's defaults stay visible.
            if(extraInfo.getFavorite_day_to_eat()!=null && !extraInfo.getFavorite_day_to_eat().isEmpty()) {
                tw_fav_day_to_eat.setText(extraInfo.getFavorite_day_to_eat());
            } else {
                ll_fav_day_to_eat.setVisibility(View.GONE);
            }
        }
    }
}
