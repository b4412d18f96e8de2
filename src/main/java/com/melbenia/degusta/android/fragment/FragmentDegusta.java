/*
 * Base fragment that keeps a handle on its host activity, listens for two GPS broadcasts while
 * resumed, and clears shared application state when its view goes away. onAttach stores the host
 * as DegustaBaseActivity, and the later lifecycle methods use it, so every host must be that type.
 * Each onResume registers a new GpsRefreshReceiver that passes ACTION_GPS_ENABLED to gps_refresh
 * and ACTION_GPS_ENABLED_FEEDBACK to gps_feed_back. onPause unregisters it, and onDestroy repeats
 * this only if it is still set. Static and protected helpers unbind drawables from a view tree and
 * measure the action bar and content area.
 */
package com.melbenia.degusta.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.lib.DegustaApplication;

import java.lang.ref.WeakReference;

public class FragmentDegusta extends Fragment {

    /**
     * Set in onAttach by casting the host activity, so a host that does not extend
     * DegustaBaseActivity makes attachment throw ClassCastException.
     */
    public DegustaBaseActivity mActivity;
    public static final String ACTION_GPS_ENABLED = "FragmentDegusta.ACTION_GPS_ENABLED";
    public static final String ACTION_GPS_ENABLED_FEEDBACK = "FragmentDegusta.ACTION_GPS_ENABLED_FEEDBACK";
    private GpsRefreshReceiver gpsRefreshReceiver;
    public String fragment_id;

    public void setFragment_id(String id) {
        // The hash code keeps ids of different instances apart
        this.fragment_id = id + hashCode();
    }

    public String getFragment_id() {
        return this.fragment_id;
    }

    @Override
    public void onDestroyView() {
        // Only fragments given an id through setFragment_id remove their entry from the
        // application; a null or empty id skips the call.
        if(this.fragment_id != null && !this.fragment_id.isEmpty()){
            DegustaApplication contextApp = (DegustaApplication) mActivity.getApplicationContext();
            contextApp.remove_closed_action(this.fragment_id);
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (DegustaBaseActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter gpsRefreshFragmentFilter = new IntentFilter();
        gpsRefreshFragmentFilter.addAction(ACTION_GPS_ENABLED);
        gpsRefreshFragmentFilter.addAction(ACTION_GPS_ENABLED_FEEDBACK);
        // A fresh receiver is made on every resume, so each pause must unregister it or
        // registrations would pile up on the activity.
        gpsRefreshReceiver = new GpsRefreshReceiver(this);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(mActivity,gpsRefreshReceiver,
                gpsRefreshFragmentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        if (gpsRefreshReceiver != null) {
            try{
                mActivity.unregisterReceiver(gpsRefreshReceiver);
                // Clearing the field lets onDestroy skip a second unregister; if unregistering
                // throws, the field stays set and onDestroy tries again.
                gpsRefreshReceiver = null;
            }catch (IllegalArgumentException e){
                // receiver was not registered
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (gpsRefreshReceiver != null) {
            try{
                mActivity.unregisterReceiver(gpsRefreshReceiver);
                gpsRefreshReceiver = null;
            }catch (IllegalArgumentException e){
                // receiver was not registered
            }
        }
        super.onDestroy();
    }

    static class GpsRefreshReceiver extends BroadcastReceiver {

        WeakReference<FragmentDegusta> weakReference;
        FragmentDegusta fragmentDegusta;

        GpsRefreshReceiver(FragmentDegusta fragmentDegusta){
            weakReference = new WeakReference<>(fragmentDegusta);
            this.fragmentDegusta = weakReference.get();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(fragmentDegusta == null) return;
            // An intent carries one action, so at most one hook fires; the filter admits only
            // these two actions, so getAction is not null here.
            if(intent.getAction().equals(ACTION_GPS_ENABLED)) {
                fragmentDegusta.gps_refresh();
            }
            if(intent.getAction().equals(ACTION_GPS_ENABLED_FEEDBACK)) {
                fragmentDegusta.gps_feed_back();
            }
        }
    }

    /**
     * Empty hooks that subclasses override to react to the two GPS broadcasts.
     */
    public void gps_refresh() {}

    public void gps_feed_back() {}

    /**
     * Walks the view tree depth first, clearing background callbacks and ImageView bitmaps so
     * drawables stop referencing the views.
     */
    public static void unbindDrawables(View view) {
        if(view == null) return;

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                unbindDrawables(vg.getChildAt(i));
            }
            // AdapterView throws UnsupportedOperationException on removeAllViews, so its children
            // are unbound but left attached.
            if(view instanceof AdapterView) return;
            vg.removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here because onAttach runs before onCreate.
        if(mActivity instanceof HomeActivity2)
            ((HomeActivity2) mActivity).internet_banner_position(false);
    }

    protected int getActionBarSize() {
        Activity activity = getActivity();
        if (activity == null)
            return 0;
        TypedValue tv = new TypedValue();
        int[] textSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrTextSize = 0;
        TypedArray a = activity
                .obtainStyledAttributes(tv.data, textSizeAttr);
        // Returns -1 when the attribute has no dimension; with no attached activity the method
        // returns 0 before reaching this point.
        int actionBarHeight = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        a.recycle();
        return actionBarHeight;
    }

    protected int getScreenHeight() {
        Activity activity = getActivity();
        if (activity == null)
            return 0;
        // Height of the content area, which stays 0 until layout has measured it.
        int containerViewHeight = activity.findViewById(android.R.id.content)
                .getHeight();
        return containerViewHeight;
    }
}
