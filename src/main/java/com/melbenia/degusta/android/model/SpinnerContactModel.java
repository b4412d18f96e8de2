/*
 * A mutable record of one contact entry, set field by field and read back through getters. Nothing
 * ties the fields together, so a caller must set email to agree with what email_phone holds.
 */
package com.melbenia.degusta.android.model;

import android.net.Uri;

/**
 * One e-mail or phone number of a contact, offered in the invite suggestions. email is true for an
 * e-mail.
 */
public class SpinnerContactModel {
    /**
     * position_id is whatever int the caller assigns; nothing here keeps it unique.
     */
    int position_id;
    String name;
    String email_phone;
    boolean email;
    /**
     * photo stays null until setPhoto is called.
     */
    Uri photo;

    public int getPosition_id() {
        return position_id;
    }

    public void setPosition_id(int position_id) {
        this.position_id = position_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail_phone() {
        return email_phone;
    }

    public void setEmail_phone(String email_phone) {
        this.email_phone = email_phone;
    }

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public Uri getPhoto() {
        return photo;
    }

    public void setPhoto(Uri photo) {
        this.photo = photo;
    }
}
