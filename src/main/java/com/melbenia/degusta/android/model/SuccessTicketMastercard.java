/*
 * Holds a reply made of a status string, a user_msg text and an int count of tickets obtained,
 * each behind a plain getter and setter.
 */
package com.melbenia.degusta.android.model;

public class SuccessTicketMastercard {
    String status;
    String user_msg;
    /**
     * 0 until set; nothing here checks that it is non-negative.
     */
    int tickets_obtained;

    public int getTickets_obtained() {
        return tickets_obtained;
    }

    public void setTickets_obtained(int tickets_obtained) {
        this.tickets_obtained = tickets_obtained;
    }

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
}
