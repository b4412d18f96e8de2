/*
 * Holds the details of a guest for an experience booking, filled in field by field through
 * setters.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * Body to add or edit a saved guest. save_guest 1 keeps the guest in the user's list.
 */
public class ParamsAddInvitadoExperiencia {
    /**
     * Only first_name and save_guest can be read back. Text fields that are never set stay null.
     */
    String first_name;
    String last_name;
    String email;
    String phone;
    String guest_request;
    /**
     * An int flag, not a boolean. It stays 0 when setSave_guest is never called, so the guest is
     * not kept by default.
     */
    int save_guest;

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGuest_request(String guest_request) {
        this.guest_request = guest_request;
    }

    public int getSave_guest() {
        return save_guest;
    }

    public void setSave_guest(int save_guest) {
        this.save_guest = save_guest;
    }
}
