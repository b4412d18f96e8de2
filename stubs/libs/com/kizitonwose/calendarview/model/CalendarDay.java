// Stand-in for kizitonwose CalendarView 1.x (com.kizitonwose.calendarview), not served here.
package com.kizitonwose.calendarview.model;

import java.time.LocalDate;

public class CalendarDay {
    private final LocalDate date;
    private final DayOwner owner;

    public CalendarDay(LocalDate date, DayOwner owner) {
        this.date = date;
        this.owner = owner;
    }

    public LocalDate getDate() {
        return date;
    }

    public DayOwner getOwner() {
        return owner;
    }
}
