/*
 * Adds a single banner section for experiences to a home screen container, built from a
 * HomeSection. init_populate sets the title and an optional colored tag. When the section carries
 * JSON data, it parses that data to pick a background image from the CDN and makes both the title
 * and the banner open the experiences activity with that raw data. The view is added to the
 * container whether or not data is present.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ExperienciasPricelessMActivity;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;
import com.melbenia.degusta.android.model.HomeSectionBannerExpData;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

public class HomeSectionBannerExperiencia {

    LayoutInflater inflater;
    LinearLayout container;
    HomeSection homeSection;
    DegustaBaseActivity mActivity;
    SessionCommonPref sessionCommonPref;

    View layout_banner_exp;
    TextView tw_section_title, tw_tag;
    RoundedImageView iw_banner;

    public HomeSectionBannerExperiencia(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity,
                                        BuscarHomeFragment2 fragment, HomeSection homeSection) {
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = mActivity;
        this.sessionCommonPref = new SessionCommonPref(mActivity);
    }

    public void init_populate(){
        layout_banner_exp = inflater.inflate(R.layout.home_section_banner_experiencia, container, false);
        tw_section_title = (TextView) layout_banner_exp.findViewById(R.id.tw_section_title);
        tw_tag = (TextView) layout_banner_exp.findViewById(R.id.tw_tag);
        iw_banner = (RoundedImageView) layout_banner_exp.findViewById(R.id.iw_banner);

        tw_section_title.setText(homeSection.getSection_title());

        // getTag() must not be null. An empty tag hides the tag label.
        if (!homeSection.getTag().isEmpty()) {
            tw_tag.setText(homeSection.getTag());
            if (!homeSection.getTag_color().isEmpty()) {
                // The color is stored without a leading hash, so "ff8800" becomes "#ff8800".
                // Color.parseColor throws IllegalArgumentException on text it can't parse.
                String bg_color = "#" + homeSection.getTag_color();
                tw_tag.getBackground().setColorFilter(Color.parseColor(bg_color), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);
        } else {
            tw_tag.setVisibility(View.GONE);
        }

        // Without data the banner keeps no image and neither the title nor the banner responds to
        // clicks.
        if (homeSection.getData() != null && !homeSection.getData().isEmpty()) {
            String banner_url = null;
            Gson gson = new Gson();
            HomeSectionBannerExpData bannerExpData = gson.fromJson(homeSection.getData(), HomeSectionBannerExpData.class);
            // The id match ignores case, and the loop doesn't stop at the first hit, so the last
            // matching image wins.
            for (HomeSectionBannerExpData.Images image_item: bannerExpData.getImages()) {
                if (image_item.getId().equalsIgnoreCase("background-home-app")) {
                    banner_url = image_item.getUrl();
                }
            }
            if (banner_url != null && !banner_url.isEmpty()) {
                // The image url from the data is relative and is joined to the core CDN base
                // before loading.
                banner_url = sessionCommonPref.get_degusta_global_config().getCore_cdn() + banner_url;
                PicassoCache.getPicassoInstance(mActivity).load(banner_url).into(iw_banner);
            }

            tw_section_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity starts only when UtilsDegusta.isFirstClick() returns true. It
                    // receives the section title and the unparsed JSON data.
                    if (UtilsDegusta.isFirstClick()) {
                        Intent intent = new Intent(mActivity, ExperienciasPricelessMActivity.class);
                        intent.putExtra("title", homeSection.getSection_title());
                        intent.putExtra("json_data", homeSection.getData());
                        mActivity.startActivity(intent);
                    }
                }
            });

            iw_banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        Intent intent = new Intent(mActivity, ExperienciasPricelessMActivity.class);
                        intent.putExtra("title", homeSection.getSection_title());
                        intent.putExtra("json_data", homeSection.getData());
                        mActivity.startActivity(intent);
                    }
                }
            });
        }

        // The view was inflated with attachToRoot false, so it normally has no parent; detaching
        // it keeps addView from throwing.
        if (layout_banner_exp.getParent() != null) {
            ((ViewGroup) layout_banner_exp.getParent()).removeView(layout_banner_exp);
        }
        container.addView(layout_banner_exp);

    }

}
