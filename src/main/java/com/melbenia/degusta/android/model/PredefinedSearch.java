/*
 * Carries every parameter of one search: text query, sort, type, neighbourhood and cuisine lists,
 * price bounds, location and open-time settings, a score range, a fallback and a row of feature
 * flags. Fields the app may change have setters, while most feature flags, the icon, open,
 * neighbourhoods and cuisines have only getters, so they keep whatever was set when the object was
 * filled, or their defaults.
 */
package com.melbenia.degusta.android.model;

import com.melbenia.degusta.android.degustaSDK.ParamsScoreRange;

/**
 * A ready-made search of the city or built by the app (dinner, lunch, ...). Flags are ints, above 0
 * meaning on.
 */
public class PredefinedSearch {
    String search_name;
    String search_type;
    String awesome_icon;
    /**
     * Free-text query; setQ replaces it without trimming or checks.
     */
    String q;
    String sort;
    String[] types;
    String[] neighborhoods;
    String[] cuisines;
    /**
     * The price bounds are ints with no check that min is below max; 0 is also the default when
     * unset, so a 0 bound cannot be told apart from a missing one here.
     */
    int price_min;
    int price_max;
    /**
     * An int flag, while target_circle beside it is a boolean, so the two are tested differently.
     */
    int user_location;
    boolean target_circle;
    /**
     * open is read-only here, while open_timestamp can be set; the timestamp stays 0 until it is
     * set.
     */
    int open;
    long open_timestamp;
    /**
     * The score range uses the SDK's ParamsScoreRange type and is null unless set.
     */
    ParamsScoreRange score_range;
    /**
     * Fallback stored as a string; null when no fallback was set.
     */
    String no_result_fallback;
    /**
     * Feature flags: each int is 0 when absent, and only online_reservation among them has a
     * setter.
     */
    int parking;
    int executive;
    int dogfriendly;
    int wifi;
    int delivery;
    int kosher;
    int buffet;
    int wheelchair;
    int online_reservation;
    int reservation_discount;
    int foodie_discount;
    int vale;

    public String getSearch_name() {
        return search_name;
    }

    public void setSearch_name(String search_name) {
        this.search_name = search_name;
    }

    public String getSearch_type() {
        return search_type;
    }

    public void setSearch_type(String search_type) {
        this.search_type = search_type;
    }

    public String getAwesome_icon() {
        return awesome_icon;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public String[] getNeighborhoods() {
        return neighborhoods;
    }

    public String[] getCuisines() {
        return cuisines;
    }

    public int getPrice_min() {
        return price_min;
    }

    public void setPrice_min(int price_min) {
        this.price_min = price_min;
    }

    public int getPrice_max() {
        return price_max;
    }

    public void setPrice_max(int price_max) {
        this.price_max = price_max;
    }

    public int getUser_location() {
        return user_location;
    }

    public void setUser_location(int user_location) {
        this.user_location = user_location;
    }

    public boolean getTarget_circle() {
        return target_circle;
    }

    public void setTarget_circle(boolean target_circle) {
        this.target_circle = target_circle;
    }

    public int getOpen() {
        return open;
    }

    public long getOpen_timestamp() {
        return open_timestamp;
    }

    public void setOpen_timestamp(long open_timestamp) {
        this.open_timestamp = open_timestamp;
    }

    public ParamsScoreRange getScore_range() {
        return score_range;
    }

    public void setScore_range(ParamsScoreRange score_range) {
        this.score_range = score_range;
    }

    public String getNo_result_fallback() {
        return no_result_fallback;
    }

    public void setNo_result_fallback(String no_result_fallback) {
        this.no_result_fallback = no_result_fallback;
    }

    public int getParking() {
        return parking;
    }

    public int getExecutive() {
        return executive;
    }

    public int getDogfriendly() {
        return dogfriendly;
    }

    public int getWifi() {
        return wifi;
    }

    public int getDelivery() {
        return delivery;
    }

    public int getKosher() {
        return kosher;
    }

    public int getBuffet() {
        return buffet;
    }

    public int getWheelchair() {
        return wheelchair;
    }

    public int getOnline_reservation() {
        return online_reservation;
    }

    public void setOnline_reservation(int online_reservation) {
        this.online_reservation = online_reservation;
    }

    public int getReservation_discount() {
        return reservation_discount;
    }

    public int getFoodie_discount() {
        return foodie_discount;
    }

    public int getVale() {
        return vale;
    }
}
