/*
 * Builds a one-page ViewPager adapter listing the users who gave a "Megusta" like. The constructor
 * filters the model's details into list_megusta. When any exist, it swaps the page title for
 * markup carrying the count. getPageTitle then unescapes that title, and instantiateItem inflates
 * a ListView page backed by a UserLikeAdapter over the filtered list. Each page view is returned
 * as its own key, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.model.ModelObjectLikes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class PagerLikesDetailsPhoto extends PagerAdapter {

    private Activity mActivity;
    private LayoutInflater inflater;
    /**
     * Maps page index to title; getCount returns its size, so there is exactly one page while only
     * key 0 is ever put.
     */
    private HashMap<Integer, String> titulos = new HashMap<Integer, String>() {{
        put(0, "Me gusta");
    }};
    private ModelObjectLikes modelObjectLikes;
    List<ModelObjectLikes.Details> list_megusta = new ArrayList<>();

    public PagerLikesDetailsPhoto(Activity mActivity, ModelObjectLikes modelObjectLikes) {
        this.mActivity = mActivity;
        this.modelObjectLikes = modelObjectLikes;
        this.inflater = mActivity.getLayoutInflater();

        // Matching ignores case, so "megusta" and "MEGUSTA" both count; each detail needs a
        // non-null like type here.
        for(ModelObjectLikes.Details detail :modelObjectLikes.getDetails()){
            if(detail.getLike_type().equalsIgnoreCase("Megusta")){
                list_megusta.add(detail);
            }
        }

        // With at least one like, the plain title is replaced by font markup holding a character
        // reference and the count, e.g. 3 likes give "...&#xf004; 3...".
        if(list_megusta.size()>0){
            titulos.put(0,"<font color=#ff5253>&#xf004; "+list_megusta.size()+"</font>");
        }
    }

    @Override
    public int getCount() {
        return titulos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // unescapeXml turns entities such as the character reference into characters; the font
        // tags stay as literal text in the returned title.
        return StringEscapeUtils.unescapeXml(titulos.get(position));


    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.layout_page_likes_photo_users, container, false);
        ListView listLikes = (ListView)itemView.findViewById(R.id.listLikes);
        List<ModelObjectLikes.Details> pagelist = new ArrayList<>();
        // Only position 0 is filled; any other position would keep the empty list.
        switch (position){
            //Megusta
            case 0:
                pagelist = list_megusta;
                break;

        }

        listLikes.setAdapter(new UserLikeAdapter(mActivity,pagelist));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
