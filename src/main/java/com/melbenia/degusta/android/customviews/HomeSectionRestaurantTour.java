/*
 * Builds a home section that shows one list as a picture with a title. init_populate inflates the
 * layout and takes the id, name and picture URL from the first entry of homeSection.getLists(). It
 * loads the picture through PicassoCache and makes both the title and the image open
 * ListaRestaurantTourActivity for that list. The layout is added to the container only when that
 * first list has items. It is built once and returns no expiry.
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
import com.melbenia.degusta.android.activity.ListaRestaurantTourActivity;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.model.HomeSection;

public class HomeSectionRestaurantTour {


    LayoutInflater inflater;
    LinearLayout container;
    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    View layout_restaurant_tour;
    HomeSection homeSection;
    TextView tw_section_title;
    TextView tw_tag;
    ImageView iw_section;
    /**
     * These keep 0 and "" when the section has no lists. The click listeners read them when
     * clicked, not when created.
     */
    int id_list = 0;
    String name_list = "";

    public HomeSectionRestaurantTour(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity, BuscarHomeFragment2 fragment, HomeSection homeSection) {
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = mActivity;
        this.fragment = fragment;
    }

    public void init_populate(){

        layout_restaurant_tour = inflater.inflate(R.layout.home_section_restaurant_tour,container,false);

        tw_section_title = (TextView)layout_restaurant_tour.findViewById(R.id.tw_section_title);
        tw_tag = (TextView)layout_restaurant_tour.findViewById(R.id.tw_tag);
        iw_section = (ImageView)layout_restaurant_tour.findViewById(R.id.iw_section);

        tw_section_title.setText(homeSection.getSection_title());

        String picture_url = "";
        if(homeSection.getLists()!=null && homeSection.getLists().length>0){
            id_list = homeSection.getLists()[0].getId_list();
            name_list = homeSection.getLists()[0].getList_name();
            picture_url = homeSection.getLists()[0].getPicture_url();
        }

        // With no list or an empty URL, the image view keeps whatever the layout gives it.
        if (!picture_url.isEmpty()) {
            PicassoCache.getPicassoInstance(mActivity).load(picture_url).into(iw_section);
        }

        // getTag() must not be null. A colour like "FF5722" is parsed as "#FF5722", and an
        // unparsable value makes Color.parseColor throw.
        if(!homeSection.getTag().isEmpty()){
            tw_tag.setText(homeSection.getTag());
            if(!homeSection.getTag_color().isEmpty()) {
                tw_tag.getBackground().setColorFilter(Color.parseColor("#" + homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);

        }else{
            tw_tag.setVisibility(View.GONE);
        }

        tw_section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the image load, this has no click guard, so every tap starts the
                // activity. list_picture is always sent as an empty string.
                Intent intent_goto = new Intent(mActivity.getApplicationContext(), ListaRestaurantTourActivity.class);
                intent_goto.putExtra("id_list",id_list);
                intent_goto.putExtra("name_list",name_list);
                intent_goto.putExtra("list_picture","");
                intent_goto.putExtra("origen_open","home_lista");
                mActivity.startActivity(intent_goto);
            }
        });

        iw_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_goto = new Intent(mActivity.getApplicationContext(), ListaRestaurantTourActivity.class);
                intent_goto.putExtra("id_list",id_list);
                intent_goto.putExtra("name_list",name_list);
                intent_goto.putExtra("list_picture","");
                intent_goto.putExtra("origen_open","home_lista");
                mActivity.startActivity(intent_goto);
            }
        });

        // A freshly inflated view with attachToRoot false has no parent. This detach only matters
        // if it somehow has one, since addView rejects a parented child.
        if(layout_restaurant_tour.getParent()!=null) {
            ((ViewGroup) layout_restaurant_tour.getParent()).removeView(layout_restaurant_tour);
        }

        // getItems() must not be null for the first list. A section with no lists, or whose first
        // list has a count of 0, is built but never added.
        if(homeSection.getLists()!=null && homeSection.getLists().length>0 && homeSection.getLists()[0].getItems().getCount() > 0 ){

            container.addView(layout_restaurant_tour);

        }

    }

}
