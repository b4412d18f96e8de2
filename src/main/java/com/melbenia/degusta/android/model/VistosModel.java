/*
 * Pairs a city id with a list of Restaurant through getters and setters. The setter stores the
 * list reference and the getter returns that same reference, so a change made through either is
 * seen by both.
 */
package com.melbenia.degusta.android.model;

import java.util.List;

/**
 * Restaurants recently seen in one city, kept on the device.
 */
public class VistosModel {
    int id_ciudad;
    List<Restaurant> restaurantList;

    public int getId_ciudad() {
        return id_ciudad;
    }

    public void setId_ciudad(int id_ciudad) {
        this.id_ciudad = id_ciudad;
    }

    public List<Restaurant> getRestaurantList() {
        return restaurantList;
    }

    public void setRestaurantList(List<Restaurant> restaurantList) {
        this.restaurantList = restaurantList;
    }
}
