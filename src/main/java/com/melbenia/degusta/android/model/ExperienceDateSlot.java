/*
 * One slot as read-only fields: the date and both hours each raw and formatted, plus int ticket
 * counts and a message with its color.
 */
package com.melbenia.degusta.android.model;

/**
 * One date and hour an experience is available at, with its ticket counts.
 */
public class ExperienceDateSlot {
    String date;
    String date_formatted;
    String start_hour;
    String start_hour_formatted;
    String end_hour;
    String end_hour_formatted;
    /**
     * sold_tickets and available_tickets are separate ints; nothing here derives one from the
     * other or bounds them, so for example 10 sold and 0 available are stored as given.
     */
    int sold_tickets;
    int available_tickets;
    String available_message;
    String color_message;

    public String getDate() {
        return date;
    }

    public String getDate_formatted() {
        return date_formatted;
    }

    public String getStart_hour() {
        return start_hour;
    }

    public String getStart_hour_formatted() {
        return start_hour_formatted;
    }

    public String getEnd_hour() {
        return end_hour;
    }

    public String getEnd_hour_formatted() {
        return end_hour_formatted;
    }

    public int getSold_tickets() {
        return sold_tickets;
    }

    public int getAvailable_tickets() {
        return available_tickets;
    }

    public String getAvailable_message() {
        return available_message;
    }

    public String getColor_message() {
        return color_message;
    }
}
