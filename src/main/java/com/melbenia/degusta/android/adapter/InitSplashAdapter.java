/*
 * Pages a list of splash images in a ViewPager, one ImageView per page. instantiateItem inflates
 * the image layout, fills it from the page's asset through UtilsDegusta, adds it to the container
 * and returns the view itself as the page key. That is why isViewFromObject compares by identity
 * and destroyItem can cast the key back to a View to remove it.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.InitSplashActivity;
import com.melbenia.degusta.android.lib.UtilsDegusta;

import java.util.List;

public class InitSplashAdapter extends PagerAdapter {

    private Activity mActivity;
    private LayoutInflater inflater;
    List<InitSplashActivity.SplashPage> pages;

    public InitSplashAdapter(Activity activity, List<InitSplashActivity.SplashPage> pages) {

        this.mActivity = activity;
        inflater = LayoutInflater.from(activity);
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Positions run from 0 to getCount() - 1, so each maps directly to one SplashPage.
        InitSplashActivity.SplashPage page = pages.get(position);

        ImageView newView;
        // Inflating with attachToRoot false keeps the container's layout params while leaving the
        // explicit addView below as the single place the page is attached.
        newView = (ImageView) inflater.inflate(R.layout.layout_img_init_splash, view, false);
        UtilsDegusta.set_assets_to_iw(mActivity,newView,page.getAssest(),"bitmap");

        view.addView(newView);
        return newView;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        return v == object;
    }
}
