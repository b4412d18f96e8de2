/*
 * Sender profile of a chat message, mostly write-only: every field has a setter, yet only
 * user_picture_url has a getter, so the other values are read only by direct field access.
 */
package com.melbenia.degusta.android.model;

/**
 * Sender data attached to a chat message.
 */
public class ChatMessageUser {
    /**
     * id_user_local is an int identifier, separate from the string username and display_name.
     */
    int id_user_local;
    String first_name;
    String last_name;
    String username;
    String email;
    String gender;
    String display_name;
    String user_picture_url;

    public void setId_user_local(int id_user_local) {
        this.id_user_local = id_user_local;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getUser_picture_url() {
        return user_picture_url;
    }

    public void setUser_picture_url(String user_picture_url) {
        this.user_picture_url = user_picture_url;
    }
}
