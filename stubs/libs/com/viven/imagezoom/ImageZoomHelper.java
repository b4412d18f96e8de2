// Stand-in for the ImageZoom library (com.viven.imagezoom), not served here.
package com.viven.imagezoom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pinch-to-zoom over the whole screen for views marked zoomable. The activity hands every touch
 * to onDispatchTouchEvent; a two-finger pinch that starts on a zoomable view lifts a copy of it
 * into an overlay that grows and follows the fingers, and drops it when a finger lifts.
 */
public class ImageZoomHelper {

    private static final Map<View, Boolean> zoomableViews = new WeakHashMap<>();
    private static final Map<View, Boolean> zoomSwitches = new WeakHashMap<>();

    private final Activity activity;
    private View zoomedView;
    private FrameLayout overlay;
    private View shade;
    private ImageView copy;
    private Bitmap copyBitmap;
    private float startDistance;
    private float startMidX, startMidY;
    private final int[] viewLocation = new int[2];

    public ImageZoomHelper(Activity activity) {
        this.activity = activity;
    }

    public static void setViewZoomable(View view) {
        zoomableViews.put(view, Boolean.TRUE);
    }

    /**
     * Turns zoom on or off for the view and every view inside it.
     */
    public static void setZoom(View view, boolean enabled) {
        zoomSwitches.put(view, enabled);
    }

    public boolean onDispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (zoomedView == null) {
            if (ev.getPointerCount() == 2 && action == MotionEvent.ACTION_POINTER_DOWN) {
                View target = findZoomable(ev);
                if (target != null && target.getWidth() > 0 && target.getHeight() > 0) {
                    startZoom(target, ev);
                    return true;
                }
            }
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && ev.getPointerCount() >= 2) {
            float scale = Math.max(1f, distance(ev) / startDistance);
            copy.setScaleX(scale);
            copy.setScaleY(scale);
            copy.setX(viewLocation[0] + midX(ev) - startMidX);
            copy.setY(viewLocation[1] + midY(ev) - startMidY);
            shade.setAlpha(Math.min(0.8f, (scale - 1f) / 2f));
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            endZoom();
        }
        return true;
    }

    private View findZoomable(MotionEvent ev) {
        View root = activity.getWindow().getDecorView();
        int[] location = new int[2];
        for (View view : new ArrayList<>(zoomableViews.keySet())) {
            if (view == null || !view.isShown() || view.getRootView() != root || !zoomOn(view)) {
                continue;
            }
            view.getLocationInWindow(location);
            boolean inside = true;
            for (int i = 0; i < 2; i++) {
                float x = ev.getX(i) - location[0];
                float y = ev.getY(i) - location[1];
                inside &= x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
            }
            if (inside) {
                return view;
            }
        }
        return null;
    }

    private static boolean zoomOn(View view) {
        View current = view;
        while (true) {
            if (Boolean.FALSE.equals(zoomSwitches.get(current))) {
                return false;
            }
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                return true;
            }
            current = (View) parent;
        }
    }

    private void startZoom(View target, MotionEvent ev) {
        zoomedView = target;
        target.getLocationInWindow(viewLocation);
        copyBitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        target.draw(new Canvas(copyBitmap));

        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        overlay = new FrameLayout(activity);
        shade = new View(activity);
        shade.setBackgroundColor(0xFF000000);
        shade.setAlpha(0f);
        overlay.addView(shade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        copy = new ImageView(activity);
        copy.setImageBitmap(copyBitmap);
        overlay.addView(copy, new FrameLayout.LayoutParams(target.getWidth(), target.getHeight()));
        copy.setX(viewLocation[0]);
        copy.setY(viewLocation[1]);
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        startDistance = Math.max(1f, distance(ev));
        startMidX = midX(ev);
        startMidY = midY(ev);
        target.setVisibility(View.INVISIBLE);
    }

    /**
     * The copy is dropped at once and the view shown again in the same step, while the library
     * animates the zoomed copy back to the view's place before showing it.
     */
    private void endZoom() {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        zoomedView.setVisibility(View.VISIBLE);
        copy.setImageDrawable(null);
        copyBitmap.recycle();
        zoomedView = null;
        overlay = null;
        shade = null;
        copy = null;
        copyBitmap = null;
    }

    private static float distance(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    private static float midX(MotionEvent ev) {
        return (ev.getX(0) + ev.getX(1)) / 2f;
    }

    private static float midY(MotionEvent ev) {
        return (ev.getY(0) + ev.getY(1)) / 2f;
    }
}
