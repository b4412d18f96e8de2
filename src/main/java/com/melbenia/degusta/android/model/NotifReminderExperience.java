/*
 * Holds the data of an experience reminder notification: experience id, ticket id, the string vh
 * and a rating URL.
 */
package com.melbenia.degusta.android.model;

public class NotifReminderExperience {
    int id_experience;
    /**
     * The ticket id and vh are kept together here, the same pairing used by
     * MyExperience.TicketShort.
     */
    int id_ticket;
    String vh;
    /**
     * Stored as given and null until set.
     */
    String rating_url;

    public NotifReminderExperience() {
    }

    public String getRating_url() {
        return rating_url;
    }

    public void setRating_url(String rating_url) {
        this.rating_url = rating_url;
    }

    public int getId_experience() {
        return id_experience;
    }

    public void setId_experience(int id_experience) {
        this.id_experience = id_experience;
    }

    public int getId_ticket() {
        return id_ticket;
    }

    public void setId_ticket(int id_ticket) {
        this.id_ticket = id_ticket;
    }

    public String getVh() {
        return vh;
    }

    public void setVh(String vh) {
        this.vh = vh;
    }
}
