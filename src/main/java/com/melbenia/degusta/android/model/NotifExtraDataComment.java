/*
 * Holds only the restaurant name for a comment notification.
 */
package com.melbenia.degusta.android.model;

public class NotifExtraDataComment {
    /**
     * Stays null until set.
     */
    String restaurant_name;

    public NotifExtraDataComment() {
    }

    public String getRestaurant_name() {
        return restaurant_name;
    }

    public void setRestaurant_name(String restaurant_name) {
        this.restaurant_name = restaurant_name;
    }
}
