package com.melbenia.degusta.android.model;

/**
 * One person to invite to the app.
 */
public class EmailInvite {
    String name;
    String email;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
