/*
 * Extends LinkBranch with the city id and restaurant id used to open a restaurant. Both default to
 * 0.
 */
package com.melbenia.degusta.android.model;

public class LinkOpenRestaurant extends LinkBranch {
    int id_ciudad;
    int id_restaurant;

    public LinkOpenRestaurant() {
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
