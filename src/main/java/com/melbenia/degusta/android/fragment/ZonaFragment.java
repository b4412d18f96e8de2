/*
 * Shows the current city's neighborhoods in a sticky-header list and reports a "Listado Zona"
 * screen event to Segment Analytics. onCreateView configures the host's action bar, fills the list
 * from a new SessionCiudad, then starts the analytics report on its own thread. The host must be a
 * HomeActivity2, because it is cast to that type.
 */
package com.melbenia.degusta.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.adapter.ZonasListButtonAdapter;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ZonaFragment extends FragmentDegusta {
    StickyListHeadersListView stickyList;
    SessionCiudad sessionCiudad;
    View main_view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the id "ZonaFragment" with the base class and contributes no options menu.
        super.setFragment_id("ZonaFragment");
        setHasOptionsMenu(false);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        main_view = inflater.inflate(R.layout.fragment_zonas, container, false);

        HomeActivity2 h2 = (HomeActivity2) getActivity();
        h2.backButtonEnabled();
        h2.shouldDisplayHomeUp();


        h2.setActionbarTitle("Zonas");
        h2.alignTitleStart();

        // Runs after main_view is inflated, since populate_zonas looks up the list inside it.
        populate_zonas();

        screen_zona();

        return main_view;
    }

    /**
     * Runs off the main thread: it calls login_city, then sends the event only when the city
     * session is logged in, with numeric ids turned into strings.
     */
    public void screen_zona() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mActivity.login_city();

                if(mActivity.getSessionCiudad().isLoggedIn()) {
                    Analytics.with(mActivity).screen("", "Listado Zona",
                            new Properties()
                                    .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", "" +mActivity.getSessionCiudad().getCiudadInstance().getId() )
                                    .putValue("ciudad_id_int", "" +mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() )
                                    .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", "" + mActivity.getSessionCiudad().getPaisInstance().getId()));
                }
            }
        }).start();
    }

    public void populate_zonas() {
        sessionCiudad = new SessionCiudad(getActivity().getApplicationContext(),mActivity);
        String[] zonas_array = sessionCiudad.getCiudadInstance().getNeighborhoods();

        // Copies the neighborhood names into a new array of the same length, so the adapter gets
        // its own array; an empty array gives an empty list.
        String[] zonas = new String[zonas_array.length];

        for(int i=0;i < zonas_array.length; i++){
            zonas[i] = zonas_array[i];
        }


        stickyList = (StickyListHeadersListView) main_view.findViewById(R.id.listZonas);

        ZonasListButtonAdapter mAdapter = new ZonasListButtonAdapter(mActivity,mActivity,zonas);

        stickyList.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After the base class cleanup, passes the inflated tree to unbindDrawables.
        unbindDrawables(main_view);
    }



}
