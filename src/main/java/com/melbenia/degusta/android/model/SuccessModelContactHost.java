/*
 * Holds a reply made of a status string, a user_msg text and an int thread id, each with a plain
 * getter and setter.
 */
package com.melbenia.degusta.android.model;

public class SuccessModelContactHost {
    String status;
    String user_msg;
    /**
     * 0 until set, as int fields default to zero.
     */
    int id_thread;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser_msg() {
        return user_msg;
    }

    public void setUser_msg(String user_msg) {
        this.user_msg = user_msg;
    }

    public int getId_thread() {
        return id_thread;
    }

    public void setId_thread(int id_thread) {
        this.id_thread = id_thread;
    }
}
