/*
 * Adds one home-screen banner section made of a title, an optional coloured tag and an image, all
 * taken from a HomeSection. init_populate does the work in a single pass and makes no network
 * fetch of its own. The section's data string is JSON that is parsed into
 * HomeSectionBrandedExtraData, which supplies both the image URL and the landing id. Clicks on the
 * title and on the image open that landing in LandingBrandedAcitvity. The layout is always
 * attached to the container, and unlike the other home sections no expiry is returned.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.LandingBrandedAcitvity;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.model.HomeSection;
import com.melbenia.degusta.android.model.HomeSectionBrandedExtraData;
import com.google.gson.Gson;

public class HomeSectionLandingBranded {

    LayoutInflater inflater;
    View layout_landing;
    LinearLayout container;
    HomeSection homeSection;
    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    Gson gson = new Gson();
    /**
     * Stays null when the section carries no data string, and the click handlers then do nothing.
     */
    HomeSectionBrandedExtraData data;

    TextView tw_section_title;
    TextView tw_tag;
    ImageView iw_section;


    public HomeSectionLandingBranded(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity activity, BuscarHomeFragment2 fragment, HomeSection homeSection){
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = activity;
        this.fragment = fragment;
    }

    public void init_populate(){

        layout_landing = inflater.inflate(R.layout.home_section_landing_branded, container, false);
        tw_section_title = layout_landing.findViewById(R.id.tw_section_title);
        tw_tag = layout_landing.findViewById(R.id.tw_tag);
        iw_section = layout_landing.findViewById(R.id.iw_section);

        // An empty title hides the title view, but its click listener is still set below.
        if(homeSection.getSection_title().isEmpty()){
            tw_section_title.setVisibility(View.GONE);
        }else{
            tw_section_title.setText(homeSection.getSection_title());
            tw_section_title.setVisibility(View.VISIBLE);
        }


        if(!homeSection.getTag().isEmpty()){

            tw_tag.setText(homeSection.getTag());
            if(!homeSection.getTag_color().isEmpty()){
                // The tag is coloured the same way as in the other sections: the colour is stored
                // without '#', and an invalid value makes Color.parseColor throw
                // IllegalArgumentException.
                tw_tag.getBackground().setColorFilter(Color.parseColor("#"+homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);

        }else {
            tw_tag.setVisibility(View.GONE);
        }

        //PARSE DATA EXTRA
        if(homeSection.getData()!=null && !homeSection.getData().isEmpty()){
            // Gson maps the JSON string onto the extra-data model. The image loads through the
            // shared Picasso instance only when a mobile URL is present; otherwise the image view
            // keeps its layout default.
            data = gson.fromJson(homeSection.getData(), HomeSectionBrandedExtraData.class);

            if(data.getMobile_url()!=null && !data.getMobile_url().isEmpty()){
                PicassoCache.getPicassoInstance(mActivity).load(data.getMobile_url()).into(iw_section);
            }

        }


        tw_section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // data is checked at click time, so the title and the image open the landing only
                // when the extra data was parsed.
                if(data!=null){
                    Intent itlanding = new Intent(mActivity, LandingBrandedAcitvity.class);
                    itlanding.putExtra("id_landing", data.getId_landing());
                    mActivity.startActivity(itlanding);
                }
            }
        });

        iw_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(data!=null){
                    Intent itlanding = new Intent(mActivity, LandingBrandedAcitvity.class);
                    itlanding.putExtra("id_landing", data.getId_landing());
                    mActivity.startActivity(itlanding);
                }

            }
        });

        //Si tiene padre
        if(layout_landing.getParent()!=null) {
            ((ViewGroup) layout_landing.getParent()).removeView(layout_landing);
        }

        // The parent check just above prevents the IllegalStateException that addView throws for a
        // child that already has a parent.
        container.addView(layout_landing);

    }


}
