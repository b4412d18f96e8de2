/*
 * Wraps the reservations array; getReservations returns null when none was set.
 */
package com.melbenia.degusta.android.model;

public class RV2_MyReservations {
    RV2_Reservation[] reservations;

    public RV2_Reservation[] getReservations() {
        return reservations;
    }
}
