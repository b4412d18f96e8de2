/*
 * Summary of one purchased experience: purchase and experience ids, name, formatted date and slot
 * hour, guest count, an old-entry flag, tax and total amounts, thumbnails, host details, locations
 * and short ticket records. Each field has a getter and setter. Nothing is derived from another
 * field, and array getters return the stored arrays rather than copies.
 */
package com.melbenia.degusta.android.model;

public class MyExperience {
    int id_purchase;
    int id_experience;
    String experience_name;
    String date_formatted;
    String slot_hour_formatted;
    /**
     * is_old is stored as an int, not a boolean, so callers decide which values count as old.
     */
    int is_old;
    int guest_count;
    /**
     * tax_percent is only stored. total is not recomputed from it, so the two must be set
     * consistently by the caller.
     */
    double tax_percent;
    double total;
    /**
     * total_formatted is a separate string and does not follow changes to total.
     */
    String total_formatted;
    /**
     * Two thumbnail strings for different aspect ratios, set independently.
     */
    String thumbnail_16x9;
    String thumbnail_1x1;
    String host_thumbnail;
    String host_name;
    /**
     * Reuses the Location type nested in ExperienceExtraInfo. The array is null until set.
     */
    ExperienceExtraInfo.Location[] location;
    /**
     * Each TicketShort holds a ticket id and the string vh. The array is null until set.
     */
    TicketShort[] ticket;

    public TicketShort[] getTicket() {
        return ticket;
    }

    public void setTicket(TicketShort[] ticket) {
        this.ticket = ticket;
    }

    public ExperienceExtraInfo.Location[] getLocation() {
        return location;
    }

    public void setLocation(ExperienceExtraInfo.Location[] location) {
        this.location = location;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getId_purchase() {
        return id_purchase;
    }

    public void setId_purchase(int id_purchase) {
        this.id_purchase = id_purchase;
    }

    public int getId_experience() {
        return id_experience;
    }

    public void setId_experience(int id_experience) {
        this.id_experience = id_experience;
    }

    public String getExperience_name() {
        return experience_name;
    }

    public void setExperience_name(String experience_name) {
        this.experience_name = experience_name;
    }

    public String getDate_formatted() {
        return date_formatted;
    }

    public void setDate_formatted(String date_formatted) {
        this.date_formatted = date_formatted;
    }

    public String getSlot_hour_formatted() {
        return slot_hour_formatted;
    }

    public void setSlot_hour_formatted(String slot_hour_formatted) {
        this.slot_hour_formatted = slot_hour_formatted;
    }

    public int getIs_old() {
        return is_old;
    }

    public void setIs_old(int is_old) {
        this.is_old = is_old;
    }

    public int getGuest_count() {
        return guest_count;
    }

    public void setGuest_count(int guest_count) {
        this.guest_count = guest_count;
    }

    public double getTax_percent() {
        return tax_percent;
    }

    public void setTax_percent(double tax_percent) {
        this.tax_percent = tax_percent;
    }

    public String getTotal_formatted() {
        return total_formatted;
    }

    public void setTotal_formatted(String total_formatted) {
        this.total_formatted = total_formatted;
    }

    public String getThumbnail_16x9() {
        return thumbnail_16x9;
    }

    public void setThumbnail_16x9(String thumbnail_16x9) {
        this.thumbnail_16x9 = thumbnail_16x9;
    }

    public String getThumbnail_1x1() {
        return thumbnail_1x1;
    }

    public void setThumbnail_1x1(String thumbnail_1x1) {
        this.thumbnail_1x1 = thumbnail_1x1;
    }

    public String getHost_thumbnail() {
        return host_thumbnail;
    }

    public void setHost_thumbnail(String host_thumbnail) {
        this.host_thumbnail = host_thumbnail;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    /**
     * Non-static inner class, so in Java a TicketShort instance must be created through an
     * enclosing MyExperience.
     */
    public class TicketShort{
        int id;
        String vh;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getVh() {
            return vh;
        }

        public void setVh(String vh) {
            this.vh = vh;
        }
    }
}
