/*
 * One delivery address as a fully mutable bean: every field has a getter and a setter, so an
 * address can be built on the device and edited before use. The coordinates live in a separate
 * DeliveryAddressLocation object that is stored and returned by reference, not copied.
 */
package com.melbenia.degusta.android.model;

/**
 * A delivery address of the user for experiences that are delivered.
 */
public class DeliveryAddress {
    /**
     * id defaults to 0 until setId is called.
     */
    int id;
    String address_alias;
    String address_line_1;
    String address_line_2;
    /**
     * id_zone is an int id; nothing here checks it against any list of zones.
     */
    int id_zone;
    String phone;
    String notes;
    DeliveryAddressLocation location;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress_alias() {
        return address_alias;
    }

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

    public DeliveryAddressLocation getLocation() {
        return location;
    }

    public void setLocation(DeliveryAddressLocation location) {
        this.location = location;
    }
}
