/*
 * A latitude and longitude pair as doubles with setters, each 0.0 until set; no range is checked.
 */
package com.melbenia.degusta.android.model;

public class DeliveryAddressLocation {
    double lat;
    double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
