/*
 * Drives the foodie-section ViewPager, one page per SeccionFoodiePageModel in list order. Each
 * page shows an HTML-parsed title and description over a background drawable given by resource id.
 * The inflated view is added to the container and returned as its own key, so isViewFromObject
 * tests identity and destroyItem removes that view.
 */
package com.melbenia.degusta.android.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.model.SeccionFoodiePageModel;

import java.util.List;

public class PagerSeccionFoodie  extends PagerAdapter {

    private DegustaBaseActivity mActivity;
    private LayoutInflater inflater;
    List<SeccionFoodiePageModel> pages;

    public PagerSeccionFoodie(DegustaBaseActivity mActivity,  List<SeccionFoodiePageModel> pages) {

        this.mActivity = mActivity;
        inflater = LayoutInflater.from(mActivity);
        this.pages = pages;


    }





    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached on inflate; the addView call below attaches it.
        View itemView = inflater.inflate(R.layout.layout_page_seccion_foodie, container, false);

        TextView title = (TextView) itemView.findViewById(R.id.tw_title);
        TextView desc = (TextView) itemView.findViewById(R.id.tw_desc);
        ImageView background = (ImageView) itemView.findViewById(R.id.iw_bg);

        SeccionFoodiePageModel page = pages.get(position);
        // Unlike the login pager, the title here is parsed as HTML too, so tags in it are rendered
        // rather than shown.
        title.setText(Html.fromHtml(page.getTitle()));
        desc.setText(Html.fromHtml(page.getDescription()));


        background.setImageDrawable(ContextCompat.getDrawable(mActivity, page.getPicture_background()));
        container.addView(itemView);

        return itemView;
    }

    @Override
    public int getCount() {
        // The page count follows the list passed to the constructor, which is held by reference.
        return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
