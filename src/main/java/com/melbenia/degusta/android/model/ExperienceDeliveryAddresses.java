/*
 * Wraps one array of delivery addresses. The getter returns that same array, which stays null
 * until set.
 */
package com.melbenia.degusta.android.model;

public class ExperienceDeliveryAddresses {

    DeliveryAddress[] addresses;


    public DeliveryAddress[] getAddresses() {
        return addresses;
    }

    public void setAddresses(DeliveryAddress[] addresses) {
        this.addresses = addresses;
    }
}
