/*
 * Wraps an array of RV2_ReservationsDay; the getter returns the stored array itself, possibly
 * null.
 */
package com.melbenia.degusta.android.model;

@SuppressWarnings("unused")
public class RV2_ReservationsDays {
    RV2_ReservationsDay [] dates;

    public RV2_ReservationsDay[] getDates() {
        return dates;
    }

    public void setDates(RV2_ReservationsDay[] dates) {
        this.dates = dates;
    }
}
