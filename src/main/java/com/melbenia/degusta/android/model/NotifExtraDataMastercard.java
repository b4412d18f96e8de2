/*
 * Read-only notification payload with a city id, a restaurant id and a restaurant name; the ids
 * stay 0 when they are not set.
 */
package com.melbenia.degusta.android.model;

/**
 * Extra data of a Mastercard notification.
 */
public class NotifExtraDataMastercard {
    int id_city;
    int id_restaurant;
    String restaurant_name;

    public int getId_city() {
        return id_city;
    }

    public int getId_restaurant() {
        return id_restaurant;
    }

    public String getRestaurant_name() {
        return restaurant_name;
    }
}
