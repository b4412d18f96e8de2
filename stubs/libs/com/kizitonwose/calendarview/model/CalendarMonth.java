// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview), not served here.
package com.kizitonwose.calendarview.model;

import java.time.YearMonth;

public class CalendarMonth {
    private final YearMonth yearMonth;

    public CalendarMonth(YearMonth yearMonth) {
        this.yearMonth = yearMonth;
    }

    /**
     * 1 for January to 12 for December.
     */
    public int getMonth() {
        return yearMonth.getMonthValue();
    }

    public int getYear() {
        return yearMonth.getYear();
    }
}
