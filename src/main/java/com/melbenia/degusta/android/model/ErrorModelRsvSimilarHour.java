/*
 * An error reply with a message for the user and a nested ExtraData describing the conflicting
 * reservation. Every value is read-only through a getter; dates, hours and the formatted benefit
 * are display strings, while diners, discount and benefit are ints. ExtraData is a non-static
 * inner class, so it exists only inside an ErrorModelRsvSimilarHour.
 */
package com.melbenia.degusta.android.model;

/**
 * Error returned when the user already holds a reservation near the requested hour; extra_data
 * tells which one.
 */
public class ErrorModelRsvSimilarHour {
    String user_msg;
    /**
     * extra_data is null until set, so callers must check getExtra_data() before reading its
     * fields.
     */
    ExtraData extra_data;

    public String getUser_msg() {
        return user_msg;
    }

    public ExtraData getExtra_data() {
        return extra_data;
    }

    /**
     * The reservation the user already holds.
     */
    public class ExtraData {
        int id_reservation;
        String restaurant_name;
        String neighborhood;
        String first_name;
        String last_name;
        int diners;
        String usual_date;
        String usual_hour;
        /**
         * discount and benefit are ints, while the discount and benefit strings below are separate
         * fields; nothing here ties the numbers to the strings.
         */
        int discount;
        int benefit;
        String discount_type;
        String discount_title;
        String discount_color;
        String benefit_name;
        String benefit_formatted;

        public int getId_reservation() {
            return id_reservation;
        }

        public String getRestaurant_name() {
            return restaurant_name;
        }

        public String getNeighborhood() {
            return neighborhood;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public int getDiners() {
            return diners;
        }

        public String getUsual_date() {
            return usual_date;
        }

        public String getUsual_hour() {
            return usual_hour;
        }

        public int getDiscount() {
            return discount;
        }

        public int getBenefit() {
            return benefit;
        }

        public String getDiscount_type() {
            return discount_type;
        }

        public String getDiscount_title() {
            return discount_title;
        }

        public String getDiscount_color() {
            return discount_color;
        }

        public String getBenefit_name() {
            return benefit_name;
        }

        public String getBenefit_formatted() {
            return benefit_formatted;
        }
    }
}
