/*
 * Holds the time slots offered for a date: regular hour slots with ticket counts, private hour
 * slots with a create flag, and a date string. Every member is a getter or setter over one field.
 * Both slot types are inner classes that need an enclosing instance to be created. Hours and dates
 * stay as text, so nothing here parses them, orders them or checks that a slot ends after it
 * starts.
 */
package com.melbenia.degusta.android.model;

public class ExperienceTicketPrivateHoursSlots {
    HourSlot[] hour_slots;
    PrivateHourSlot[] private_hour_slots;
    /**
     * Kept as a String; nothing here parses it or relates it to the timestamp_date of each
     * HourSlot.
     */
    String usual_date;

    public String getUsual_date() {
        return usual_date;
    }

    public void setUsual_date(String usual_date) {
        this.usual_date = usual_date;
    }

    public PrivateHourSlot[] getPrivate_hour_slots() {
        return private_hour_slots;
    }

    public void setPrivate_hour_slots(PrivateHourSlot[] private_hour_slots) {
        this.private_hour_slots = private_hour_slots;
    }

    public HourSlot[] getHour_slots() {
        return hour_slots;
    }

    public void setHour_slots(HourSlot[] hour_slots) {
        this.hour_slots = hour_slots;
    }

    /**
     * sold_tickets and available_tickets are independent ints, and available is not computed from
     * sold. For example, after setSold_tickets(5), available_tickets keeps its old value.
     */
    public class HourSlot{
        int sold_tickets;
        int available_tickets;
        String end_hour;
        String end_hour_formatted;
        String start_hour;
        String start_hour_formatted;
        /**
         * An int, not a boolean, so a check reads it as a number; it is 0 when never set.
         */
        int is_editable;
        String timestamp_date;

        public String getTimestamp_date() {
            return timestamp_date;
        }

        public void setTimestamp_date(String timestamp_date) {
            this.timestamp_date = timestamp_date;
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

        public int getIs_editable() {
            return is_editable;
        }

        public void setIs_editable(int is_editable) {
            this.is_editable = is_editable;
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
    }

    /**
     * Unlike HourSlot, it carries no ticket counts and no date. create_slot is a boolean, false
     * when never set.
     */
    public class PrivateHourSlot{
        String start_hour;
        String start_hour_formatted;
        String end_hour;
        String end_hour_formatted;
        boolean create_slot;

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

        public boolean isCreate_slot() {
            return create_slot;
        }

        public void setCreate_slot(boolean create_slot) {
            this.create_slot = create_slot;
        }
    }
}
