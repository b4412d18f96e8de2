/*
 * Groups the diner-count options offered for a reservation with a minimum and maximum count and an
 * int switch for the user comment. min_diners and max_diners are not checked against each other or
 * against the length of the diners array.
 */
package com.melbenia.degusta.android.model;

public class RV2_ReservationsDiners {

    int disable_user_comment;
    int min_diners;
    int max_diners;
    /**
     * Null until set; the getter returns this same array, not a copy.
     */
    RV2_ReservationsDiner [] diners;

    public int getDisable_user_comment() {
        return disable_user_comment;
    }

    public void setDisable_user_comment(int disable_user_comment) {
        this.disable_user_comment = disable_user_comment;
    }

    public int getMin_diners() {
        return min_diners;
    }

    public void setMin_diners(int min_diners) {
        this.min_diners = min_diners;
    }

    public int getMax_diners() {
        return max_diners;
    }

    public void setMax_diners(int max_diners) {
        this.max_diners = max_diners;
    }

    public RV2_ReservationsDiner[] getDiners() {
        return diners;
    }

    public void setDiners(RV2_ReservationsDiner[] diners) {
        this.diners = diners;
    }
}
