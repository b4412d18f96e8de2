/*
 * Wraps one array of guests; the getter and setter pass the same array reference through
 * unchanged.
 */
package com.melbenia.degusta.android.model;

public class ExperienceGuests {
    ExperienceGuest[] myguests;

    public ExperienceGuest[] getMyguests() {
        return myguests;
    }

    public void setMyguests(ExperienceGuest[] myguests) {
        this.myguests = myguests;
    }
}
