/*
 * Read-only client contact data for a reservation: first and last name, e-mail and phone, all
 * strings that are null when unset.
 */
package com.melbenia.degusta.android.model;

/**
 * The client a reservation is made for.
 */
public class RV2_ReservationClient {
    String first_name;
    String last_name;
    String email;
    String phone;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
