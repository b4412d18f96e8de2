/*
 * Carries a list of RV2_ReservationsHour slots with an info message and an error message. All
 * three are set independently, so an error_message can sit beside a non-empty hours array; callers
 * decide which to show and must allow for null in each.
 */
package com.melbenia.degusta.android.model;

public class RV2_ReservationsHours {

    String info_message;
    String error_message;
    RV2_ReservationsHour [] hours;

    public String getInfo_message() {
        return info_message;
    }

    public void setInfo_message(String info_message) {
        this.info_message = info_message;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public RV2_ReservationsHour[] getHours() {
        return hours;
    }

    public void setHours(RV2_ReservationsHour[] hours) {
        this.hours = hours;
    }
}
