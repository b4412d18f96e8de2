/*
 * Read-only record of a received message: sender id, name and picture URL, subject, body and the
 * date as an unparsed string.
 */
package com.melbenia.degusta.android.model;

/**
 * A private message received from another user.
 */
public class Message {
    int id_user_local;
    String display_name;
    String picture_url;
    String subject;
    String body;
    /**
     * The date is kept as text, so parse it before comparing or sorting.
     */
    String date;

    public int getId_user_local() {
        return id_user_local;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }
}
