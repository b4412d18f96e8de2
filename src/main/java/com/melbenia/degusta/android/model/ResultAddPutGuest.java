package com.melbenia.degusta.android.model;

/**
 * Reply to adding or editing a guest, with the user's guest list after the change.
 */
public class ResultAddPutGuest {
    String status;
    ExperienceGuest[] myguests;

    public String getStatus() {
        return status;
    }

    public ExperienceGuest[] getMyguests() {
        return myguests;
    }
}
