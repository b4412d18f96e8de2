/*
 * Plain holder pairing an address id with a status string, a message and an array of
 * DeliveryAddress entries. No validation happens here, so id_address stays 0 and the rest stay
 * null until set.
 */
package com.melbenia.degusta.android.model;

public class ResultAddDeliveryAddress {
    int id_address;
    String status;
    String user_msg;
    DeliveryAddress[] addresses;

    public int getId_address() {
        return id_address;
    }

    public void setId_address(int id_address) {
        this.id_address = id_address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser_msg() {
        return user_msg;
    }

    public void setUser_msg(String user_msg) {
        this.user_msg = user_msg;
    }

    public DeliveryAddress[] getAddresses() {
        return addresses;
    }

    public void setAddresses(DeliveryAddress[] addresses) {
        this.addresses = addresses;
    }
}
