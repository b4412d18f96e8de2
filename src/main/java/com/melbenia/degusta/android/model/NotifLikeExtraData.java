/*
 * Extends NotifExtraData, adding an intent_url string next to the inherited photo URL.
 */
package com.melbenia.degusta.android.model;

public class NotifLikeExtraData extends NotifExtraData {
    String intent_url;

    public NotifLikeExtraData() {
    }

    public String getIntent_url() {
        return intent_url;
    }

    public void setIntent_url(String intent_url) {
        this.intent_url = intent_url;
    }
}
