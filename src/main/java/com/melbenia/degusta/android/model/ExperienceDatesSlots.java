/*
 * Wraps one array of date slots. The getter returns that same array, which stays null until set.
 */
package com.melbenia.degusta.android.model;

public class ExperienceDatesSlots {

    ExperienceDateSlot[] date_slots;

    public ExperienceDateSlot[] getDate_slots() {
        return date_slots;
    }

    public void setDate_slots(ExperienceDateSlot[] date_slots) {
        this.date_slots = date_slots;
    }
}
