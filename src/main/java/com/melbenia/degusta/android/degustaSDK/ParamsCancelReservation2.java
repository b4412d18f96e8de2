/*
 * Carries who cancelled a reservation and the resulting status; both values can only be set, never
 * read back here.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsCancelReservation2 {
    String cancel_by;
    String cancel_status;

    public void setCancel_by(String cancel_by) {
        this.cancel_by = cancel_by;
    }

    public void setCancel_status(String cancel_status) {
        this.cancel_status = cancel_status;
    }
}
