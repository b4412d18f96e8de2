package com.melbenia.degusta.android.degustaSDK;

/**
 * The user's position for a search. Coordinates are sent as strings.
 */
public class ParamsLocationModel {
    String lat;
    String lon;

    public ParamsLocationModel() {
    }

    public ParamsLocationModel(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
