// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview), not served here.
package com.kizitonwose.calendarview.ui;

import android.view.View;

/**
 * Holds a day cell or month header view; subclasses look up their child views once.
 */
public class ViewContainer {
    private final View view;

    public ViewContainer(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
