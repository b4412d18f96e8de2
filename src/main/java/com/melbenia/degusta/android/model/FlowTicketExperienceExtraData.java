/*
 * Plain holder for the extra data of a ticketed experience flow: sold and available ticket counts,
 * private-group flags, a usual date, and start and end hours. Every field is a bare value with a
 * getter and setter. No method computes or checks one field against another.
 */
package com.melbenia.degusta.android.model;

public class FlowTicketExperienceExtraData {
    /**
     * Sold and available counts are stored independently, so nothing keeps them consistent or
     * non-negative.
     */
    int sold_tickets;
    int available_tickets;
    boolean is_private_group;
    String usual_date;
    /**
     * Each hour is kept as a raw string and as a formatted string, set separately. Nothing here
     * derives one from the other, so a caller that changes one must also change the other.
     */
    String start_hour;
    String start_hour_formatted;
    String end_hour;
    String end_hour_formatted;
    /**
     * Boolean flags default to false until a setter runs.
     */
    boolean create_slot;
    boolean solicitud_privado;

    /**
     * Leaves every field at its Java default: 0 for counts, false for flags, null for strings.
     */
    public FlowTicketExperienceExtraData() {
        //Default constructor
    }

    public boolean isSolicitud_privado() {
        return solicitud_privado;
    }

    public void setSolicitud_privado(boolean solicitud_privado) {
        this.solicitud_privado = solicitud_privado;
    }

    public boolean isCreate_slot() {
        return create_slot;
    }

    public void setCreate_slot(boolean create_slot) {
        this.create_slot = create_slot;
    }

    public int getSold_tickets() {
        return sold_tickets;
    }

    public void setSold_tickets(int sold_tickets) {
        this.sold_tickets = sold_tickets;
    }

    public int getAvailable_tickets() {
        return available_tickets;
    }

    public void setAvailable_tickets(int available_tickets) {
        this.available_tickets = available_tickets;
    }

    public boolean isIs_private_group() {
        return is_private_group;
    }

    public void setIs_private_group(boolean is_private_group) {
        this.is_private_group = is_private_group;
    }

    public String getUsual_date() {
        return usual_date;
    }

    public void setUsual_date(String usual_date) {
        this.usual_date = usual_date;
    }

    public String getStart_hour() {
        return start_hour;
    }

    public void setStart_hour(String start_hour) {
        this.start_hour = start_hour;
    }

    public String getStart_hour_formatted() {
        return start_hour_formatted;
    }

    public void setStart_hour_formatted(String start_hour_formatted) {
        this.start_hour_formatted = start_hour_formatted;
    }

    public String getEnd_hour() {
        return end_hour;
    }

    public void setEnd_hour(String end_hour) {
        this.end_hour = end_hour;
    }

    public String getEnd_hour_formatted() {
        return end_hour_formatted;
    }

    public void setEnd_hour_formatted(String end_hour_formatted) {
        this.end_hour_formatted = end_hour_formatted;
    }
}
