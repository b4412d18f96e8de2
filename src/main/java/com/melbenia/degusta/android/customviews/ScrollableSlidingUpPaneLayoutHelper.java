package com.melbenia.degusta.android.customviews;

import android.view.View;
import android.widget.AbsListView;

import com.sothree.slidinguppanel.ScrollableViewHelper;

/**
 * Tells ScrollableSlidingUpPanelLayout whether its scrollable child is at its top, so a drag
 * down moves the panel only then. Lists are asked through AbsListViewDelegate, other views
 * through their scroll offset (ScrollYDelegate).
 */
public class ScrollableSlidingUpPaneLayoutHelper extends ScrollableViewHelper {

    public interface ViewDelegate {
        /**
         * True when the view shows its first content, so a pull can move the panel.
         */
        boolean isReadyForPull(View view, float x, float y);
    }

    private final ViewDelegate listDelegate = new AbsListViewDelegate();
    private final ViewDelegate scrollDelegate = new ScrollYDelegate();

    @Override
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView == null) return 0;
        ViewDelegate delegate = AbsListViewDelegate.SUPPORTED_VIEW_CLASS.isInstance(scrollableView)
                ? listDelegate : scrollDelegate;
        // 0 lets the panel take the drag; any positive value leaves it to the child.
        return delegate.isReadyForPull(scrollableView, 0, 0) ? 0 : 1;
    }
}
