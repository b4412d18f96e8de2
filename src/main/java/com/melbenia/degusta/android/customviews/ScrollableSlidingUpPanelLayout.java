/*
 * Wraps the library's SlidingUpPanelLayout with a simpler listener and a few short helpers. The
 * constructor installs ScrollableSlidingUpPaneLayoutHelper, so the panel checks the child's scroll
 * position before it takes a drag. setPanelSlideListener adapts a four-callback listener onto the
 * library's slide and state-change listener, with one registration at a time.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Sliding panel (the photo grid under the crop view) whose scrollable child scrolls first and
 * drags the panel only from its top. Adds the older panel calls GalleryChooseActivity uses on top
 * of the library's layout.
 */
public class ScrollableSlidingUpPanelLayout extends SlidingUpPanelLayout {

    /**
     * Callbacks are named after the panel's resting states. onPanelHalfExpanded stands for the
     * library's ANCHORED state.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelHalfExpanded(View panel);
    }

    /**
     * The adapter last added to the library, kept so it can be removed when another listener is
     * set.
     */
    private SlidingUpPanelLayout.PanelSlideListener registeredListener;

    /**
     * The shorter constructors chain to the three-argument one, so the scroll helper is installed
     * however the layout is built.
     */
    public ScrollableSlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public ScrollableSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScrollableViewHelper(new ScrollableSlidingUpPaneLayoutHelper());
    }

    public void setSlidingEnabled(boolean enabled) {
        setTouchEnabled(enabled);
    }

    /**
     * Only EXPANDED counts. ANCHORED, DRAGGING and every other state return false.
     */
    public boolean isFullyExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }

    public void collapsePane() {
        setPanelState(PanelState.COLLAPSED);
    }

    /**
     * Replaces the previous listener.
     */
    public void setPanelSlideListener(final PanelSlideListener listener) {
        // The old adapter is removed first, so two listeners never fire for one slide. Passing
        // null only clears the current one.
        if (registeredListener != null) {
            removePanelSlideListener(registeredListener);
            registeredListener = null;
        }
        if (listener == null) return;

        registeredListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                listener.onPanelSlide(panel, slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                // Any other new state, such as DRAGGING or HIDDEN, reaches no callback.
                if (newState == PanelState.COLLAPSED) {
                    listener.onPanelCollapsed(panel);
                } else if (newState == PanelState.EXPANDED) {
                    listener.onPanelExpanded(panel);
                } else if (newState == PanelState.ANCHORED) {
                    listener.onPanelHalfExpanded(panel);
                }
            }
        };
        addPanelSlideListener(registeredListener);
    }
}
