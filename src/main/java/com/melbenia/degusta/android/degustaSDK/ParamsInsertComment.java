/*
 * Holds a restaurant review: the restaurant id, four integer scores, the review text, a
 * reservation value, the restaurant's name and the device and app details. The id, scores, text
 * and name have getters, so a saved draft can refill the form; the reservation and device values
 * can only be set. No setter checks a range or rejects null.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * A review to create or edit. Kept on the device as a draft until it is sent.
 */
public class ParamsInsertComment {
    int id_restaurant;
    /**
     * The four scores are plain ints with no range check; any value a caller sets, including 0
     * when nothing is set, is kept as is.
     */
    int food;
    int service;
    int decor;
    int price;
    String review;
    /**
     * Set only; there is no getter, so a restored draft cannot tell what was stored here.
     */
    int reservation;
    String name_rest;
    String device_type;
    String device_name;
    String device_string;
    String app_version;

    public int getId_restaurant() {
        return id_restaurant;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public int getFood() {
        return food;
    }

    public void setFood(int food) {
        this.food = food;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getDecor() {
        return decor;
    }

    public void setDecor(int decor) {
        this.decor = decor;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setReservation(int reservation) {
        this.reservation = reservation;
    }

    public String getName_rest() {
        return name_rest;
    }

    public void setName_rest(String name_rest) {
        this.name_rest = name_rest;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_string(String device_string) {
        this.device_string = device_string;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
