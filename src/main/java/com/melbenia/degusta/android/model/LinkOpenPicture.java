/*
 * Extends LinkBranch with the city, restaurant and picture ids used to open a picture. All three
 * are ints that default to 0.
 */
package com.melbenia.degusta.android.model;

public class LinkOpenPicture extends LinkBranch {
    int id_ciudad;
    int id_restaurant;
    int id_picture;

    public LinkOpenPicture() {
    }

    public int getId_ciudad() {
        return id_ciudad;
    }

    public void setId_ciudad(int id_ciudad) {
        this.id_ciudad = id_ciudad;
    }

    public int getId_picture() {
        return id_picture;
    }

    public void setId_picture(int id_picture) {
        this.id_picture = id_picture;
    }

    public int getId_restaurant() {
        return id_restaurant;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }
}
