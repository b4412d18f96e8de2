/*
 * Holds the city id, restaurant id and restaurant name carried by an approved-comment
 * notification. The ids default to 0 and the name to null.
 */
package com.melbenia.degusta.android.model;

public class NotifApprovedComment {
    int id_ciudad;
    int id_restaurant;
    String restaurant_name;

    public NotifApprovedComment() {
    }

    public String getRestaurant_name() {
        return restaurant_name;
    }

    public void setRestaurant_name(String restaurant_name) {
        this.restaurant_name = restaurant_name;
    }

    public int getId_ciudad() {
        return id_ciudad;
    }

    public void setId_ciudad(int id_ciudad) {
        this.id_ciudad = id_ciudad;
    }

    public int getId_restaurant() {
        return id_restaurant;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }
}
