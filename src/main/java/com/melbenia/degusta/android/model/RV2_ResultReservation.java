/*
 * Wraps an array of RV2_Reservation details, returned by reference and null until set; no element
 * count is enforced.
 */
package com.melbenia.degusta.android.model;

public class RV2_ResultReservation {

    RV2_Reservation [] reservation_details;

    public RV2_Reservation[] getReservation_details() {
        return reservation_details;
    }

    public void setReservation_details(RV2_Reservation[] reservation_details) {
        this.reservation_details = reservation_details;
    }
}
