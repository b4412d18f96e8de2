/*
 * Where a restaurant is and how to call it, with a nested Location giving latitude and longitude
 * as doubles; every field is read-only through a getter.
 */
package com.melbenia.degusta.android.model;

/**
 * Address and phones of a restaurant. dial_phone values are the numbers to dial, the others are for
 * display.
 */
public class ContactRestaurant {
    String address;
    String neighborhood;
    String main_phone;
    String alt_phone;
    String dial_phone;
    String dial_phone_alt;
    /**
     * location is null until set, and then getLocation().getLat() throws a NullPointerException.
     */
    Location location;

    public String getAddress() {
        return address;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getMain_phone() {
        return main_phone;
    }

    public String getAlt_phone() {
        return alt_phone;
    }

    public String getDial_phone() {
        return dial_phone;
    }

    public String getDial_phone_alt() {
        return dial_phone_alt;
    }

    public Location getLocation() {
        return location;
    }

    public class Location {
        double lat;
        double lon;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }
}
