package com.melbenia.degusta.android.model;

/**
 * Reply to the ping. popup is a message to show; timestamp is kept to unlock discounts.
 */
public class UserPing {
    long timestamp;
    String popup;

    public long getTimestamp() {
        return timestamp;
    }

    public String getPopup() {
        return popup;
    }
}
