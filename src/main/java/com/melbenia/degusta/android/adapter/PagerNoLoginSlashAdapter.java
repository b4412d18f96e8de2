/*
 * Feeds the no-login splash ViewPager with one page per NoLoginSplashModel. instantiateItem
 * inflates the page layout, sets the plain title and the HTML-parsed description, and loads the
 * circle and main picture drawables by resource id into rounded image views. It then adds the page
 * to the container and returns it as its own key, which isViewFromObject compares by identity and
 * destroyItem removes.
 */
package com.melbenia.degusta.android.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.model.NoLoginSplashModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PagerNoLoginSlashAdapter extends PagerAdapter {

    private DegustaBaseActivity mActivity;
    private LayoutInflater inflater;
    List<NoLoginSplashModel> pages;

    public PagerNoLoginSlashAdapter(DegustaBaseActivity mActivity,  List<NoLoginSplashModel> pages) {

        this.mActivity = mActivity;
        this.pages = pages;
        inflater = LayoutInflater.from(mActivity);

    }





    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false; the view is added to the container once, at the end of this
        // method.
        View itemView = inflater.inflate(R.layout.layout_page_no_login_splash, container, false);

        TextView title = (TextView) itemView.findViewById(R.id.tw_title);
        TextView desc = (TextView) itemView.findViewById(R.id.tw_desc);
        RoundedImageView background = (RoundedImageView) itemView.findViewById(R.id.riv_main_picture);
        RoundedImageView circle = (RoundedImageView) itemView.findViewById(R.id.riv_circle_middle);

        // position ranges from 0 to getCount minus one, so get stays within the list.
        NoLoginSplashModel modelnew = pages.get(position);
        title.setText(modelnew.getTitulo());
        desc.setText(Html.fromHtml(modelnew.getDesc()));

        // Both getters return drawable resource ids resolved through the activity context.
        circle.setImageDrawable(ContextCompat.getDrawable(mActivity,modelnew.getCircle_dw()));
        background.setImageDrawable(ContextCompat.getDrawable(mActivity, modelnew.getMain_picture()));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
