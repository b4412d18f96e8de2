/*
 * Models a paged availability calendar as a tree: the calendar holds months, each month holds
 * dates, and each date holds hour slots with ticket counts. A reader walks months, then dates,
 * then hour_slots, checking each array for null, since every array starts unset. The next_month
 * and next_year values are stored alongside for the caller. Nothing here computes them or ties
 * count to the arrays.
 */
package com.melbenia.degusta.android.model;

public class ExperienceCalendar {

    String status;
    /**
     * The count field is set independently of months, so a calendar reporting count 3 while months
     * has length 2 is accepted as is. In that case, a loop bounded by count instead of
     * months.length runs past the end.
     */
    int count;
    /**
     * Month and year are plain ints with no range check and no fixed numbering base, so whether
     * the first month is 0 or 1 depends on the data supplied.
     */
    int next_month;
    int next_year;
    ExperienceCalendarMonth[] months;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNext_month() {
        return next_month;
    }

    public void setNext_month(int next_month) {
        this.next_month = next_month;
    }

    public int getNext_year() {
        return next_year;
    }

    public void setNext_year(int next_year) {
        this.next_year = next_year;
    }

    public ExperienceCalendarMonth[] getMonths() {
        return months;
    }

    public void setMonths(ExperienceCalendarMonth[] months) {
        this.months = months;
    }

    /**
     * Like the two classes below, this is a non-static inner class, so each one needs an enclosing
     * ExperienceCalendar to be created with new.
     */
    public class ExperienceCalendarMonth {

        int month;
        int year;
        ExperienceCalendarDate[] dates;


        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public ExperienceCalendarDate[] getDates() {
            return dates;
        }

        public void setDates(ExperienceCalendarDate[] dates) {
            this.dates = dates;
        }
    }

    public class ExperienceCalendarDate {

        /**
         * The two date strings are stored separately, and setting one does not update the other.
         */
        String usual_date;
        String military_date;
        ExperienceCalendarHour[] hour_slots;
        int total_sold;
        /**
         * This field is a real boolean, unlike the int flags in the hour slots. It is not derived
         * from total_sold or from the slots' ticket counts.
         */
        boolean is_blocked;


        public boolean isIs_blocked() {
            return is_blocked;
        }

        public void setIs_blocked(boolean is_blocked) {
            this.is_blocked = is_blocked;
        }

        public String getMilitary_date() {
            return military_date;
        }

        public void setMilitary_date(String military_date) {
            this.military_date = military_date;
        }

        public String getUsual_date() {
            return usual_date;
        }

        public void setUsual_date(String usual_date) {
            this.usual_date = usual_date;
        }

        public ExperienceCalendarHour[] getHour_slots() {
            return hour_slots;
        }

        public void setHour_slots(ExperienceCalendarHour[] hour_slots) {
            this.hour_slots = hour_slots;
        }

        public int getTotal_sold() {
            return total_sold;
        }

        public void setTotal_sold(int total_sold) {
            this.total_sold = total_sold;
        }
    }

    public class ExperienceCalendarHour {

        String timestamp_date;
        String start_hour;
        String start_hour_formatted;
        String end_hour;
        String end_hour_formatted;
        /**
         * This is an int flag with no range check. It stays 0 until set.
         */
        int is_editable;
        /**
         * The sold_tickets and available_tickets fields are independent ints. Nothing keeps them
         * non-negative or adds them together, and a date's total_sold is not recomputed from its
         * slots.
         */
        int sold_tickets;
        int available_tickets;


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
}
