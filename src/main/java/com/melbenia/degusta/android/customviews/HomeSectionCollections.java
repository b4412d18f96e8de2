/*
 * Builds the home-screen collections section from lists carried inside the HomeSection, so no
 * request is made. init_populate inflates the layout, binds title and tag, and sets up a
 * horizontal RecyclerView. When the section has at least one list, populate_collections fills the
 * RecyclerView and the layout is added to the container. Tapping the title or the "see all" link
 * opens ColeccionesActivity.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ColeccionesActivity;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.adapter.ColeccionesAdapter;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;

public class HomeSectionCollections {
    LinearLayout container;
    LayoutInflater inflater;
    TextView tw_section_title, tw_tag, tw_ver_todos;
    RecyclerView recyclerViewCollections;
    CardLoading loadingCollections;
    HomeSection homeSection;
    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    ColeccionesAdapter coleccionesAdapter;
    View layout_collections;


    public HomeSectionCollections(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity activity, BuscarHomeFragment2 fragment, HomeSection homeSection) {
        this.inflater = inflater;

        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = activity;
        this.fragment = fragment;

    }

    public void init_populate() {
        // Inflated unattached; the layout is added below only when there are lists.
        layout_collections = inflater.inflate(R.layout.home_section_collections, container, false);
        tw_section_title = layout_collections.findViewById(R.id.tw_section_title);
        tw_tag = layout_collections.findViewById(R.id.tw_tag);
        loadingCollections = layout_collections.findViewById(R.id.loadingCollections);
        recyclerViewCollections = layout_collections.findViewById(R.id.recyclerViewCollections);
        tw_ver_todos = layout_collections.findViewById(R.id.tw_ver_todos);

        tw_section_title.setText(homeSection.getSection_title());

        // The tag shows only when non-empty, and its hex colour gets a "#" prefix before
        // Color.parseColor.
        if (!homeSection.getTag().isEmpty()){
            tw_tag.setText(homeSection.getTag());
            if (!homeSection.getTag_color().isEmpty()){
                tw_tag.getBackground().setColorFilter(Color.parseColor("#"+homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);
        }else{
            tw_tag.setVisibility(View.GONE);
        }

        // The layout manager must be in place before populate_collections sets the adapter.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCollections.setLayoutManager(mLayoutManager);

        // With null or empty lists the section is never added. The listeners below are still set
        // on the detached views.
        if (homeSection.getLists() != null && homeSection.getLists().length > 0){
            populate_collections();
            // Detaching first keeps addView from throwing if the view already has a parent.
            if (layout_collections.getParent() != null){
                ((ViewGroup)layout_collections.getParent()).removeView(layout_collections);
            }
            container.addView(layout_collections);
        }

        // Title and "see all" both open ColeccionesActivity, and each does so only when
        // UtilsDegusta.isFirstClick() returns true.
        tw_section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()){
                    Intent my_intent = new Intent(mActivity, ColeccionesActivity.class);
                    mActivity.startActivity(my_intent);
                }
            }
        });

        tw_ver_todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()){
                    Intent my_intent = new Intent(mActivity, ColeccionesActivity.class);
                    mActivity.startActivity(my_intent);
                }
            }
        });
    }

    /**
     * This uses the views found in init_populate, so it must run after that. It always hides the
     * loading card first, even when there are no lists to show.
     */
    public void populate_collections() {
        loadingCollections.setVisibility(View.GONE);

        // The check is repeated so the method can be called on its own. The adapter receives every
        // list in the section.
        if (homeSection.getLists() != null && homeSection.getLists().length > 0){
            coleccionesAdapter = new ColeccionesAdapter(mActivity, homeSection.getLists());
            recyclerViewCollections.setAdapter(coleccionesAdapter);
            recyclerViewCollections.setVisibility(View.VISIBLE);
        }
    }

}
