/*
 * Wraps the view of the Google Maps support fragment in a TouchableWrapper, so touches on the map
 * can go to a listener set through setTouchListener. A scroll flag, set by newInstance(boolean)
 * and kept across recreation under "DegustaScroll", stretches the map past its container with
 * negative margins. onCreateView then notifies a parent fragment that implements
 * OnMapReadyListener and clears the backgrounds of the map's surface views.
 */
package com.melbenia.degusta.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.melbenia.degusta.android.lib.TouchableWrapper;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DegustaSupportMapFragment extends SupportMapFragment {

    //original content view
    private View mOriginalContentView;

    private TouchableWrapper mTouchView;
    private boolean scroll;
    private static String TAG = "CustomMapFragment";

    /**
     * Usable only after onCreateView, since mTouchView is created there and is null before that.
     */
    public void setTouchListener(TouchableWrapper.OnTouchListener onTouchListener) {
        mTouchView.setTouchListener(onTouchListener);
    }

    public static DegustaSupportMapFragment newInstance(boolean scroll) {
        DegustaSupportMapFragment f =  new DegustaSupportMapFragment();
        f.setScroll(scroll);
        return f;
    }

    public boolean isScroll() {
        return scroll;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    /**
     * This factory only stores the options under "MapOptions"; the scroll flag keeps its default
     * of false.
     */
    public static DegustaSupportMapFragment newInstance(GoogleMapOptions options) {
        DegustaSupportMapFragment f = new DegustaSupportMapFragment();
        Bundle arguments = new Bundle();
        // Pass options:
        arguments.putParcelable("MapOptions", options);
        f.setArguments(arguments);
        return f;
    }

    /**
     * A parent fragment implements this to be called each time this fragment's view is created.
     * The call does not wait for the map itself to be ready.
     */
    public interface OnMapReadyListener {
        void onMapReady();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("DegustaScroll", scroll);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        try {
            mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
            if (savedInstanceState != null) {
                // A saved value overrides the one set by the factory; the current value is the
                // fallback when the key is absent.
                scroll = savedInstanceState.getBoolean("DegustaScroll", scroll);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if(scroll){
                // With scroll on, 100dp converted to pixels for this screen is taken off the top
                // and bottom margins, so the map reaches past its container by that much on both
                // sides.
                params.setMargins(0,(int)UtilsDegusta.convertDpToPixel(-100f,getActivity()),0,(int)UtilsDegusta.convertDpToPixel(-100f,getActivity()));
            }
            if(mOriginalContentView != null){
                mOriginalContentView.setLayoutParams(params);

                Fragment pFrag = this.getParentFragment();
                if(pFrag != null && pFrag instanceof OnMapReadyListener) {
                    ((OnMapReadyListener) pFrag).onMapReady();
                }

                setMapTransparent((ViewGroup) mOriginalContentView);
            }

            mTouchView = new TouchableWrapper(getActivity());
            mTouchView.addView(mOriginalContentView);

            return mTouchView;

        }catch (NullPointerException e){
            // A NullPointerException anywhere while building the view is recorded in Crashlytics,
            // and the method returns null. The fragment then has no view and mTouchView stays
            // unset.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            crashlytics.setCustomKey("degustaSupportMapFragment","null pointer");
        }
        return null;
    }

    /**
     * Walks the view tree depth-first, recursing into every ViewGroup and giving each SurfaceView
     * a fully transparent background.
     */
    private void setMapTransparent(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(0x00000000);
            }
        }
    }

}
