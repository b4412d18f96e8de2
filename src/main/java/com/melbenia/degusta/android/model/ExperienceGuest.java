/*
 * One guest as a mutable bean: every field except phone has a setter, so a guest can be filled in
 * on the device, while phone can be read but not set through a method.
 */
package com.melbenia.degusta.android.model;

/**
 * A guest of the user for experience tickets. pos_key is the ticket position the guest fills on the
 * device.
 */
public class ExperienceGuest {
    int id_guest;
    String first_name;
    String last_name;
    String email;
    String phone;
    String guest_request;
    /**
     * is_main_guest is an int flag, not a boolean, so checks compare it with a number; nothing
     * here stops more than one guest from having it set.
     */
    int is_main_guest;
    String status;
    /**
     * pos_key is 0 until setPos_key is called.
     */
    int pos_key;

    public int getId_guest() {
        return id_guest;
    }

    public void setId_guest(int id_guest) {
        this.id_guest = id_guest;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getGuest_request() {
        return guest_request;
    }

    public void setGuest_request(String guest_request) {
        this.guest_request = guest_request;
    }

    public int getIs_main_guest() {
        return is_main_guest;
    }

    public void setIs_main_guest(int is_main_guest) {
        this.is_main_guest = is_main_guest;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPos_key() {
        return pos_key;
    }

    public void setPos_key(int pos_key) {
        this.pos_key = pos_key;
    }
}
