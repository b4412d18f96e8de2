/*
 * Mutable contact record built through setters: a name, lists of numbers and e-mails, and an
 * Android Uri for the photo.
 */
package com.melbenia.degusta.android.model;

import android.net.Uri;
import java.util.List;

/**
 * A contact read from the phone, with all its e-mails and numbers.
 */
public class PhoneContact {
    String name;
    /**
     * The setters store the given list itself, so later changes to that list show through the
     * getters.
     */
    List<String> phoneNumbers;
    List<String> emails;
    /**
     * Stays null when no photo Uri was set.
     */
    Uri photo_uri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public Uri getPhoto_uri() {
        return photo_uri;
    }

    public void setPhoto_uri(Uri photo_uri) {
        this.photo_uri = photo_uri;
    }
}
