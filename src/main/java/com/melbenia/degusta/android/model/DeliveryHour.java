/*
 * One time window as read-only strings plus an enabled flag, which is false when never set. Raw
 * and formatted hours are separate fields, and nothing here keeps them in step.
 */
package com.melbenia.degusta.android.model;

/**
 * One delivery time window. Hours are kept raw and formatted.
 */
public class DeliveryHour {
    String start_hour;
    String start_hour_formatted;
    String end_hour;
    String end_hour_formatted;
    boolean enabled;

    public String getStart_hour() {
        return start_hour;
    }

    public String getStart_hour_formatted() {
        return start_hour_formatted;
    }

    public String getEnd_hour() {
        return end_hour;
    }

    public String getEnd_hour_formatted() {
        return end_hour_formatted;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
