/*
 * Shows a restaurant's menus as ViewPager pages and, as a page-change listener, copies the
 * selected menu's name into a title TextView found in main_view. Each page flattens its menu's
 * sections into one item list tagged with section indexes. It hands that list and the section list
 * to a MenuAdapter on a sticky-header list view, passing the tour flag along. getCount,
 * getPageTitle and instantiateItem all index the same menus array, so it must be non-null and
 * stable while the pager is live.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.model.MenuRestaurant;
import com.melbenia.degusta.android.model.ResultMenusRestaurant;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PagerMenusAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

    private Activity mActivity;
    private View main_view;

    private LayoutInflater inflater;
    private ResultMenusRestaurant resultMenusRestaurant;
    boolean is_tour;

    public PagerMenusAdapter(Activity mActivity, ResultMenusRestaurant resultMenusRestaurant, View main_view, boolean is_tour) {

        this.inflater = LayoutInflater.from(mActivity);
        this.mActivity = mActivity;
        this.resultMenusRestaurant = resultMenusRestaurant;
        this.main_view = main_view;
        this.is_tour = is_tour;
    }

    @Override
    public int getCount() {
        return resultMenusRestaurant.getMenus().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return resultMenusRestaurant.getMenus()[position].getName();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // The title view is looked up on every selection; when main_view lacks it, the selection
        // changes no text.
        TextView title = (TextView)main_view.findViewById(R.id.tw_title_menu);

        if (title != null) {
            title.setText(getPageTitle(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        MenuRestaurant menu = resultMenusRestaurant.getMenus()[position];

        View itemView = inflater.inflate(R.layout.layout_menu_total, container, false);

        StickyListHeadersListView listview = (StickyListHeadersListView) itemView.findViewById(R.id.listview_menu);

        List<MenuRestaurant.MenuSection.ItemMenu> list = new ArrayList<MenuRestaurant.MenuSection.ItemMenu>();
        List<MenuRestaurant.MenuSection> sections = new ArrayList<MenuRestaurant.MenuSection>();

        // With a null menu or no sections, the page is still added but its list view gets no
        // adapter.
        if(menu != null) {

            if (menu.getSections().length > 0) {

                for (int i = 0; i < menu.getSections().length; i++) {

                    MenuRestaurant.MenuSection section = menu.getSections()[i];
                    // Every section is added, even one with no items, so header ids stay equal to
                    // positions in sections.
                    sections.add(section);

                    if (section.getItems().length > 0) {

                        for (int index = 0; index < section.getItems().length; index++) {

                            MenuRestaurant.MenuSection.ItemMenu item = section.getItems()[index];

                            // Items are grouped under the header of their section index
                            item.setId_sticky_header(i);

                            // Example: sections with 2, 0 and 1 items give a list of three items
                            // with header ids 0, 0 and 2; the ids set here change the shared model
                            // items.
                            list.add(item);
                        }

                    }
                }

                listview.setAdapter(new MenuAdapter(mActivity, list, sections, is_tour));
            }
        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
