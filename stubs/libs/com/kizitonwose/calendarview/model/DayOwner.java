// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview), not served here.
package com.kizitonwose.calendarview.model;

/**
 * Which month a cell's date belongs to, seen from the month grid that shows it.
 */
public enum DayOwner {
    PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH
}
