/*
 * Shows the current city's cuisines in a sticky-header list and records a screen view for it.
 * onCreateView sets up the host's action bar, fills the list from the stored city session and then
 * starts a background analytics call. The layout must be inflated first, because populate_cocinas
 * looks the list up inside main_view.
 */
package com.melbenia.degusta.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.adapter.CocinasListButtonAdapter;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CocinaFragment  extends FragmentDegusta{
    View main_view;
    StickyListHeadersListView stickyList;
    SessionCiudad sessionCiudad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setFragment_id("CocinaFragment");
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        main_view = inflater.inflate(R.layout.fragment_cocina, container, false);

        // The cast requires the fragment to be hosted by HomeActivity2; any other host throws
        // ClassCastException here.
        HomeActivity2 actAct = (HomeActivity2) getActivity();
        actAct.backButtonEnabled();
        actAct.shouldDisplayHomeUp();
        actAct.setActionbarTitle("Cocinas");
        actAct.alignTitleStart();

        populate_cocinas();
        screen_cocina();

        return main_view;
    }


    public void screen_cocina(){
        // The work runs off the main thread. The screen event is sent after login_city, and only
        // when the city session then reports being logged in; otherwise nothing is tracked. Ids
        // become strings by concatenation with an empty string.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //taggeo de la pantalla de listado de cocinas
                mActivity.login_city();
                if(mActivity.getSessionCiudad().isLoggedIn()){
                    Analytics.with(mActivity).screen("","Listado Cocina", new Properties()
                            .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", ""+mActivity.getSessionCiudad().getCiudadInstance().getId())
                            .putValue("ciudad_id_int", ""+mActivity.getSessionCiudad().getCiudadInstance().getId_city_int())
                            .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", ""+mActivity.getSessionCiudad().getPaisInstance().getId()));
                }
            }
        }).start();
    }

    public void populate_cocinas() {
        // A new SessionCiudad is built on every call, so the list reflects the city stored when
        // the view is created.
        sessionCiudad = new SessionCiudad(mActivity.getApplicationContext(),mActivity);
        String[] cuisinesResponse = sessionCiudad.getCiudadInstance().getCuisines();
        // The loop copies the cuisines into a new array of equal length, so the adapter does not
        // hold the array returned by getCuisines; an empty array gives an empty list.
        String[] cocinas = new String[cuisinesResponse.length];
        for (int i = 0; i<cuisinesResponse.length; i++){
            cocinas[i] = cuisinesResponse[i];
        }

        stickyList = (StickyListHeadersListView) main_view.findViewById(R.id.listCocinas);
        CocinasListButtonAdapter adapter = new CocinasListButtonAdapter(mActivity, mActivity, cocinas);
        stickyList.setAdapter(adapter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drawables of the whole inflated tree are unbound when the view is torn down.
        unbindDrawables(main_view);
    }


}
