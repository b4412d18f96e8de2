/*
 * Builds one home-screen section that shows a single list as a titled picture card. init_populate
 * inflates the layout and copies the section title and tag into it. It also stores the first
 * list's id, name and picture, and makes taps on the title or the picture open ListaActivity for
 * that list. The card is added to the container only when the first list has at least one item;
 * otherwise it is built but never shown. The constructor only stores its arguments, so nothing
 * appears until init_populate runs.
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
import com.melbenia.degusta.android.activity.ListaActivity;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.model.HomeSection;

public class HomeSectionClosedCollection {
    LinearLayout container;
    LayoutInflater inflater;
    HomeSection homeSection;
    View layout_restaurant_tour;
    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    TextView tw_section_title, tw_tag;
    ImageView iw_section;
    /**
     * These keep 0 and "" when the section has no lists. The click listeners read them when
     * tapped, so they send whatever init_populate stored.
     */
    int id_list = 0;
    String name_list = "";

    public HomeSectionClosedCollection(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity activity, BuscarHomeFragment2 fragment, HomeSection homeSection) {
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = activity;
        this.fragment = fragment;
    }

    public void init_populate() {
        // Passing attachToRoot false returns the layout unattached, so the code at the end decides
        // whether to add it.
        layout_restaurant_tour = inflater.inflate(R.layout.home_section_restaurant_tour, container, false);
        tw_section_title = (TextView) layout_restaurant_tour.findViewById(R.id.tw_section_title);
        tw_tag = (TextView) layout_restaurant_tour.findViewById(R.id.tw_tag);
        iw_section = layout_restaurant_tour.findViewById(R.id.iw_section);

        tw_section_title.setText(homeSection.getSection_title());
        // Starts empty so a section without lists skips the image load below.
        String picture_url = "";

        if (homeSection.getLists() != null && homeSection.getLists().length > 0){
            id_list = homeSection.getLists()[0].getId_list();
            name_list = homeSection.getLists()[0].getList_name();
            picture_url = homeSection.getLists()[0].getPicture_url();
        }

        // With an empty url Picasso is never called, and the ImageView keeps whatever its layout
        // gives it.
        if (!picture_url.isEmpty()) {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(picture_url)
                    .into(iw_section);
        }

        // The tag pill shows only for a non-empty tag. Its colour is hex without the hash, so
        // "FF5722" becomes "#FF5722" for Color.parseColor and is drawn with SRC_OVER over the pill
        // background.
        if (!homeSection.getTag().isEmpty()){
            tw_tag.setText(homeSection.getTag());
            if (!homeSection.getTag_color().isEmpty()){
                tw_tag.getBackground().setColorFilter(Color.parseColor("#"+homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);
        }else{
            tw_tag.setVisibility(View.GONE);
        }

        // Title and image open the same list screen. list_picture is always sent empty, and
        // origen_open marks the home list as where the screen was opened from.
        tw_section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent list_intent = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                list_intent.putExtra("id_list", id_list);
                list_intent.putExtra("name_list", name_list);
                list_intent.putExtra("list_picture", "");
                list_intent.putExtra("origen_open", "home_lista");
                mActivity.startActivity(list_intent);
            }
        });
        iw_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent list_intent = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                list_intent.putExtra("id_list", id_list);
                list_intent.putExtra("name_list", name_list);
                list_intent.putExtra("list_picture", "");
                list_intent.putExtra("origen_open", "home_lista");
                mActivity.startActivity(list_intent);
            }
        });

        // A view can have only one parent, so detaching it first keeps addView from throwing
        // IllegalStateException.
        if (layout_restaurant_tour.getParent() != null){
            ((ViewGroup)layout_restaurant_tour.getParent()).removeView(layout_restaurant_tour);
        }

        // This repeats the first-list check and adds an item count, so a list with zero items
        // keeps the whole section out of the container.
        if (homeSection.getLists() != null &&
                homeSection.getLists().length > 0 &&
                homeSection.getLists()[0].getItems().getCount() > 0
        ) {
            container.addView(layout_restaurant_tour);
        }
    }
}
