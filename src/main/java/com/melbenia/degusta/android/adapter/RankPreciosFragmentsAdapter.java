/*
 * A tabbed pager of ranking pages, one page per tab title, where each page is a
 * RankingPricesSortTypeFragment built from its title. Every branch of getItem, including default,
 * does the same thing, so the page count and page content depend only on the tabs array.
 */
package com.melbenia.degusta.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melbenia.degusta.android.fragment.RankingPricesSortTypeFragment;

public class RankPreciosFragmentsAdapter extends FragmentPagerAdapter {

    String[] tabs = {"Comida", "Servicio", "Ambiente"};

    public RankPreciosFragmentsAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Replaces the titles that drive the count, labels and fragment arguments; fragments that
     * FragmentPagerAdapter has already created keep the title they were built with.
     */
    public void setTabs(String[] tabs){
        this.tabs = tabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return RankingPricesSortTypeFragment.newInstance(tabs[position]);
            case 1:
                return RankingPricesSortTypeFragment.newInstance(tabs[position]);

            case 2:
                return RankingPricesSortTypeFragment.newInstance(tabs[position]);
            default:
                return RankingPricesSortTypeFragment.newInstance(tabs[position]);
        }
    }

    @Override
    public int getCount() {
        return tabs.length;
    }
}
