/*
 * Tells the sliding pane helper whether an AbsListView sits at its very top. An empty list counts
 * as ready, and so does one whose first item is shown with its top edge at or below the list's
 * top.
 */
package com.melbenia.degusta.android.customviews;

import android.view.View;
import android.widget.AbsListView;

public class AbsListViewDelegate implements ScrollableSlidingUpPaneLayoutHelper.ViewDelegate {

	public static final Class SUPPORTED_VIEW_CLASS = AbsListView.class;

	@Override
	public boolean isReadyForPull(View view, float x, float y) {
		final AbsListView absListView = (AbsListView)view;
		return (absListView.getCount() == 0) ||
				(absListView.getFirstVisiblePosition() == 0
					&& absListView.getChildAt(0) != null
					&& (absListView.getChildAt(0).getTop() >= 0));
	}
}
