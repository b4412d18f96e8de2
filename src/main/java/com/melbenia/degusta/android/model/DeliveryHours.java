/*
 * Wraps a DeliveryHour array in one field, passed by reference without copying.
 */
package com.melbenia.degusta.android.model;

public class DeliveryHours {
    DeliveryHour[] hours;

    public DeliveryHour[] getHours() {
        return hours;
    }

    public void setHours(DeliveryHour[] hours) {
        this.hours = hours;
    }
}
