/*
 * Holds a user id and a state string, each with a plain getter and setter.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsBlockUser {
    /**
     * Defaults to 0 when never set, as an int cannot be null.
     */
    int id_user_multi;


    String state;



    public int getId_user_multi() {
        return id_user_multi;
    }

    public void setId_user_multi(int id_user_multi) {
        this.id_user_multi = id_user_multi;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
