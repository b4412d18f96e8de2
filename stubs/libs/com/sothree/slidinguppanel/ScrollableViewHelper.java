// Stand-in for AndroidSlidingUpPanel (com.sothree.slidinguppanel): the served 3.4.0 AAR needs the old support library, which is not served.
package com.sothree.slidinguppanel;

import android.view.View;

/**
 * Tells the panel whether its scrollable child is scrolled away from its top. The panel takes a
 * downward drag over that child only when this returns 0.
 */
public class ScrollableViewHelper {

    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView == null) {
            return 0;
        }
        return scrollableView.canScrollVertically(isSlidingUp ? -1 : 1) ? 1 : 0;
    }
}
