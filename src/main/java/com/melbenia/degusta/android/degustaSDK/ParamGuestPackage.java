/*
 * Plain holder of one guest's details and the package picked for them, filled in through setters.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * One ticket of an experience checkout: the guest and the package chosen for them.
 */
public class ParamGuestPackage {
    /**
     * package_id is the only field with a getter; the others are only set here. An unset int stays
     * 0 and an unset String stays null.
     */
    int package_id;
    int id;
    String first_name;
    String last_name;
    String email;
    String guest_request;

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setGuest_request(String guest_request) {
        this.guest_request = guest_request;
    }
}
