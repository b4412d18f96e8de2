/*
 * A DrawerLayout that remembers whether a child has asked it not to intercept touches. For
 * multi-touch events it lifts that request for a single dispatch so the drawer still handles them,
 * then restores it. An IllegalArgumentException thrown during dispatch is logged, and the event is
 * reported as not handled.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class ArthurDrawerLayout extends DrawerLayout {

    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent.
     */
    private boolean IntercepterDisallowed = false;

    public ArthurDrawerLayout(Context context) {
        super(context);
    }

    public ArthurDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArthurDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override

    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        IntercepterDisallowed = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The flag is true here, so setting it back to true after the dispatch restores the
        // child's original request.
        if(ev.getPointerCount() > 1 && IntercepterDisallowed) {
            requestDisallowInterceptTouchEvent(false);
            boolean val = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return val;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Reached only after a caught IllegalArgumentException, so the event counts as not
        // consumed.
        return false;

    }

}
