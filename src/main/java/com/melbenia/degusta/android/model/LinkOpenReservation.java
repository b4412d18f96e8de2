/*
 * Extends LinkBranch with the city, restaurant and reservation ids, plus the string vh, used to
 * open a reservation.
 */
package com.melbenia.degusta.android.model;

public class LinkOpenReservation extends LinkBranch {
    int id_ciudad;
    int id_restaurant;
    int id_reservation;
    /**
     * vh is kept and returned exactly as set. It stays null until set.
     */
    String vh;

    public LinkOpenReservation() {
    }

    public int getId_ciudad() {
        return id_ciudad;
    }

    public void setId_ciudad(int id_ciudad) {
        this.id_ciudad = id_ciudad;
    }

    public int getId_reservation() {
        return id_reservation;
    }

    public void setId_reservation(int id_reservation) {
        this.id_reservation = id_reservation;
    }

    public int getId_restaurant() {
        return id_restaurant;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public String getVh() {
        return vh;
    }

    public void setVh(String vh) {
        this.vh = vh;
    }
}
