/*
 * Holder for a reservations result: a status string, a count, a days_ago value and an array of
 * inner Reserva records, each a flat set of one reservation's fields plus its restaurant data. All
 * accessors pass values through unchanged. Count is stored on its own and is never recomputed from
 * the reservations array, so the two can differ.
 */
package com.melbenia.degusta.android.model;

public class ResultMisReservas {
    String status;
    /**
     * Independent of reservations: setReservations does not update it, and a null or empty array
     * leaves it at whatever was last set, 0 by default.
     */
    int count;
    /**
     * Kept as given; no method here uses it to filter or date the reservations.
     */
    int days_ago;
    Reserva[] reservations;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDays_ago() {
        return days_ago;
    }

    public void setDays_ago(int days_ago) {
        this.days_ago = days_ago;
    }

    public Reserva[] getReservations() {
        return reservations;
    }

    public void setReservations(Reserva[] reservations) {
        this.reservations = reservations;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Non-static inner class, so instances need a ResultMisReservas, as in result.new Reserva().
     * Its status field and the outer status are different fields that are never synchronized.
     */
    public class Reserva {
        /**
         * cancelable, is_canceled and is_old are ints rather than booleans and default to 0; no
         * method here turns them into yes or no or derives one from another.
         */
        int cancelable;
        int day_number;
        int diners;
        int discount;
        String first_name;
        int id;
        int id_city;
        /**
         * Plain id next to the restaurant array; nothing checks that it matches the id of any
         * Restaurant in that array.
         */
        int id_restaurant;
        int is_canceled;
        int is_old;
        String last_name;
        /**
         * Date and hour are held twice, as military_date and military_hour and as usual_date and
         * usual_hour, all strings; nothing converts between the forms, so each pair must be filled
         * on its own.
         */
        String military_date;
        String military_hour;
        /**
         * day_number, month_short_name and year repeat date parts as separate fields; none is
         * derived from military_date or usual_date, so they can disagree.
         */
        String month_short_name;
        String registration_date;
        String restaurant_name;
        String restaurant_picture_url;
        String status;
        String usual_date;
        String usual_hour;
        int year;
        /**
         * Kept as an opaque string; no hashing or comparison happens in this class.
         */
        String validation_hash;
        /**
         * An array of Restaurant despite the singular name; it is stored and returned by
         * reference, may be null or empty, and has no accessor for a single entry.
         */
        Restaurant[] restaurant;
        String event_title;
        String branch_desktop_url;
        String status_msg;

        public String getStatus_msg() {
            return status_msg;
        }

        public void setStatus_msg(String status_msg) {
            this.status_msg = status_msg;
        }

        public String getRestaurant_picture_url() {
            return restaurant_picture_url;
        }

        public void setRestaurant_picture_url(String restaurant_picture_url) {
            this.restaurant_picture_url = restaurant_picture_url;
        }

        public String getBranch_desktop_url() {
            return branch_desktop_url;
        }

        public void setBranch_desktop_url(String branch_desktop_url) {
            this.branch_desktop_url = branch_desktop_url;
        }

        public String getEvent_title() {
            return event_title;
        }

        public void setEvent_title(String event_title) {
            this.event_title = event_title;
        }

        public Restaurant[] getRestaurant() {
            return restaurant;
        }

        public void setRestaurant(Restaurant[] restaurant) {
            this.restaurant = restaurant;
        }

        public String getValidation_hash() {
            return validation_hash;
        }

        public void setValidation_hash(String validation_hash) {
            this.validation_hash = validation_hash;
        }

        public int getCancelable() {
            return cancelable;
        }

        public void setCancelable(int cancelable) {
            this.cancelable = cancelable;
        }

        public int getDay_number() {
            return day_number;
        }

        public void setDay_number(int day_number) {
            this.day_number = day_number;
        }

        public int getDiners() {
            return diners;
        }

        public void setDiners(int diners) {
            this.diners = diners;
        }

        public int getDiscount() {
            return discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId_city() {
            return id_city;
        }

        public void setId_city(int id_city) {
            this.id_city = id_city;
        }

        public int getId_restaurant() {
            return id_restaurant;
        }

        public void setId_restaurant(int id_restaurant) {
            this.id_restaurant = id_restaurant;
        }

        public int getIs_canceled() {
            return is_canceled;
        }

        public void setIs_canceled(int is_canceled) {
            this.is_canceled = is_canceled;
        }

        public int getIs_old() {
            return is_old;
        }

        public void setIs_old(int is_old) {
            this.is_old = is_old;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public String getMilitary_date() {
            return military_date;
        }

        public void setMilitary_date(String military_date) {
            this.military_date = military_date;
        }

        public String getMilitary_hour() {
            return military_hour;
        }

        public void setMilitary_hour(String military_hour) {
            this.military_hour = military_hour;
        }

        public String getMonth_short_name() {
            return month_short_name;
        }

        public void setMonth_short_name(String month_short_name) {
            this.month_short_name = month_short_name;
        }

        public String getRegistration_date() {
            return registration_date;
        }

        public void setRegistration_date(String registration_date) {
            this.registration_date = registration_date;
        }

        public String getRestaurant_name() {
            return restaurant_name;
        }

        public void setRestaurant_name(String restaurant_name) {
            this.restaurant_name = restaurant_name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUsual_date() {
            return usual_date;
        }

        public void setUsual_date(String usual_date) {
            this.usual_date = usual_date;
        }

        public String getUsual_hour() {
            return usual_hour;
        }

        public void setUsual_hour(String usual_hour) {
            this.usual_hour = usual_hour;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }
}
