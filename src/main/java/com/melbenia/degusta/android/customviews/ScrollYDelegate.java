package com.melbenia.degusta.android.customviews;

import android.view.View;

/**
 * A Delegate which uses the View's vertical scroll offset to determine if the
 * view is scrolled to the top. As soon as the view's scrollY value is > 0 it
 * will return false from {@link #isReadyForPull(View, float, float)}
 */
public class ScrollYDelegate implements ScrollableSlidingUpPaneLayoutHelper.ViewDelegate {

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        // Any positive scroll offset means the content is scrolled down, so the pull is refused.
        // Zero or a negative offset counts as ready.
        return view.getScrollY() <= 0;
    }

}
