/*
 * Supplies the login ViewPager with one page per LoginViewPagerModel, in list order.
 * instantiateItem inflates a page and fills its title, HTML description, background and icon from
 * the model at that position. It adds the page to the container and returns the view itself as the
 * page key, which isViewFromObject matches by identity and destroyItem removes.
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
import com.melbenia.degusta.android.model.LoginViewPagerModel;

import java.util.List;

public class PagerMainLoginv2  extends PagerAdapter {

    private DegustaBaseActivity mActivity;
    private LayoutInflater inflater;
    List<LoginViewPagerModel> pages;

    public PagerMainLoginv2(DegustaBaseActivity mActivity,  List<LoginViewPagerModel> pages) {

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
        // Inflated with attachToRoot false so the layout params come from the container, while
        // adding stays explicit below.
        View itemView = inflater.inflate(R.layout.layout_page_login_vp, container, false);

        TextView title = (TextView) itemView.findViewById(R.id.tw_title);
        TextView desc = (TextView) itemView.findViewById(R.id.tw_desc);
        ImageView background = (ImageView) itemView.findViewById(R.id.iw_bg);
        ImageView icon = (ImageView) itemView.findViewById(R.id.iw_icon);

        LoginViewPagerModel modelnew = pages.get(position);
        title.setText(modelnew.getTitle());
        desc.setText(Html.fromHtml(modelnew.getDescription()));

        // The model holds drawable resource ids, resolved here through the activity context.
        background.setImageDrawable(ContextCompat.getDrawable(mActivity, modelnew.getPicture_background()));
        icon.setImageDrawable(ContextCompat.getDrawable(mActivity, modelnew.getIcon()));
        container.addView(itemView);

        return itemView;
    }

    @Override
    public int getCount() {
        // The list is kept by reference, so changes to it need notifyDataSetChanged before the
        // pager sees a new count.
        return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
