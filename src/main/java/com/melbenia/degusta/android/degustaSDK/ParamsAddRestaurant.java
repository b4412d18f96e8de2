/*
 * Holds the form fields of a suggested restaurant, each set on its own through a setter. Only
 * name, address and extra_info can be read back.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * A restaurant suggested by the user. lat and lon are sent as strings.
 */
public class ParamsAddRestaurant {
    /**
     * Every field is a String, so none has a numeric default, and any field never set stays null.
     */
    String name;
    String address;
    String phone;
    String cuisine;
    String hours;
    /**
     * Coordinates are kept as text, so a caller must turn a number such as -12.0464 into a String
     * before passing it to setLat or setLon.
     */
    String lat;
    String lon;
    String extra_info;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }
}
