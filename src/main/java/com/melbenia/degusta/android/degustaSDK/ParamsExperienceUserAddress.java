/*
 * Holds an address the user gives for an experience: an alias, two address lines, a zone id, a
 * phone, notes and coordinates. Every value except the alias has a getter, so a stored instance
 * can refill an address form; no setter checks its input.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsExperienceUserAddress {
    String address_alias;
    String address_line_1;
    String address_line_2;
    /**
     * An unset zone stays 0, since it is a primitive int.
     */
    int id_zone;
    String phone;
    String notes;
    /**
     * Coordinates are doubles here, unlike the string coordinates of ParamsLocationModel and
     * ParamsTargetCircle; an unset one reads as 0.0.
     */
    double lat;
    double lon;

    public void setAddress_alias(String address_alias) {
        this.address_alias = address_alias;
    }

    public String getAddress_line_1() {
        return address_line_1;
    }

    public void setAddress_line_1(String address_line_1) {
        this.address_line_1 = address_line_1;
    }

    public String getAddress_line_2() {
        return address_line_2;
    }

    public void setAddress_line_2(String address_line_2) {
        this.address_line_2 = address_line_2;
    }

    public int getId_zone() {
        return id_zone;
    }

    public void setId_zone(int id_zone) {
        this.id_zone = id_zone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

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
