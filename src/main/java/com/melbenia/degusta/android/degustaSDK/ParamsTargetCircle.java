/*
 * Describes the circle a search is limited to, with string coordinates and a string radius. Every
 * value has a getter and setter.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * Circle a search is limited to. Coordinates are strings; radius carries its unit, e.g. "2km" or
 * "500m".
 */
public class ParamsTargetCircle {
    String lat;
    String lon;
    String radius;

    public ParamsTargetCircle() {
    }

    /**
     * Leaves radius null; use the three-argument form or setRadius when a radius is needed.
     */
    public ParamsTargetCircle(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Stores all three values as given, with no parsing of the radius text.
     */
    public ParamsTargetCircle(String lat, String lon, String radius) {
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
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

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }
}
