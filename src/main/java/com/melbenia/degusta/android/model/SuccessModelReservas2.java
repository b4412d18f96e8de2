/*
 * Read-only reply holding a status string and an array of RV2_Reservation under
 * reservation_details.
 */
package com.melbenia.degusta.android.model;

public class SuccessModelReservas2 {
    String status;
    RV2_Reservation[] reservation_details;

    public String getStatus() {
        return status;
    }

    public RV2_Reservation[] getReservation_details() {
        return reservation_details;
    }
}
