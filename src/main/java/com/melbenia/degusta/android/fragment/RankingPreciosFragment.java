/*
 * Hosts the price ranking tabs: a ViewPager backed by RankPreciosFragmentsAdapter, with a
 * SlidingTabLayout as its tab strip. onCreateView inflates the layout, sets up the host activity's
 * action bar and sends an analytics screen event. onViewCreated then wires the pager and the tabs.
 * The order matters: setUpPager reads main_view, which onCreateView assigns, and setUpTabColor
 * needs the mSlidingTabLayout that setUpPager looks up.
 */
package com.melbenia.degusta.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.adapter.RankPreciosFragmentsAdapter;
import com.melbenia.degusta.android.lib.SlidingTabLayout;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class RankingPreciosFragment extends FragmentDegusta {

    View main_view;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    RankPreciosFragmentsAdapter fragmentsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setFragment_id("RankingPreciosFragment");
        setHasOptionsMenu(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        main_view = inflater.inflate(R.layout.fragment_ranking_precios_tabs, container, false);

        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // HomeActivity2.
        DegustaBaseActivity activity = (HomeActivity2) getActivity();

        activity.backButtonEnabled();
        activity.shouldDisplayHomeUp();
        activity.setActionbarTitle("Ranking Restaurantes");
        activity.activeDisplayBack();
        screen_ranking();
        return main_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setUpPager(view);

        setUpTabColor();
    }


    void setUpPager(View view) {
        mViewPager = (ViewPager) main_view.findViewById(R.id.viewpager);
        // The child fragment manager nests the tab pages inside this fragment's lifecycle.
        fragmentsAdapter = new RankPreciosFragmentsAdapter(getChildFragmentManager());

        mViewPager.setAdapter(fragmentsAdapter);
        fragmentsAdapter.notifyDataSetChanged();

        mSlidingTabLayout = (SlidingTabLayout) main_view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setTextSize(15);
        mSlidingTabLayout.setTypeFace("OpenSans-Semibold.ttf");
        // These setters receive color resource ids, not resolved color values.
        mSlidingTabLayout.setmColorLabelsActive(R.color.text_gray2);
        mSlidingTabLayout.setmColorLabelsOff(R.color.text_gray);

        // Called after the adapter is attached to the pager.
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    void setUpTabColor() {
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same gray indicator, and the dividers are transparent.
                return getResources().getColor(R.color.text_gray2);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(android.R.color.transparent);
            }

        });
    }

    public void screen_ranking() {

        // Runs on a new thread so the session reads and the analytics call stay off the main
        // thread; the event is sent only when the city session is logged in, with ids turned into
        // strings by concatenation.
        new Thread(new Runnable() {
            @Override
            public void run() {

                mActivity.login_city();
                if (mActivity.getSessionCiudad().isLoggedIn()) {
                    Analytics.with(mActivity).screen("", "Listado Ranking", new Properties().putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName()).putValue("ciudad_id_ext", "" + mActivity.getSessionCiudad().getCiudadInstance().getId()).putValue("ciudad_id_int", "" + mActivity.getSessionCiudad().getCiudadInstance().getId_city_int()).putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName()).putValue("pais_id", "" + mActivity.getSessionCiudad().getPaisInstance().getId()));
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the drawables in the view tree; a new tree is inflated on the next
        // onCreateView, so nothing is reused afterwards.
        unbindDrawables(main_view);
    }


}
