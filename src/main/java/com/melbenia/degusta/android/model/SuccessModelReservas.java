/*
 * Holds a reservation reply: a status string, one ReservationDetails and an array of
 * RegistrationDetails, where each registration pairs a User.UserData with a session id.
 * ReservationDetails carries the reservation id, client and event fields, a diner count, a
 * discount, the date and hour in two string forms, and a Restaurant array. Every member is a plain
 * field with accessors and no logic, so nothing here validates or converts these values.
 */
package com.melbenia.degusta.android.model;

/**
 * The nested classes are non-static, so each instance holds a reference to an enclosing
 * SuccessModelReservas.
 */
public class SuccessModelReservas {

    /**
     * An array, unlike reservation_details, and null until set; check both null and length before
     * reading the first entry.
     */
    RegistrationDetails[] registration_details;
    ReservationDetails reservation_details;
    String status;

    public RegistrationDetails[] getRegistration_details() {
        return registration_details;
    }

    public void setRegistration_details(RegistrationDetails[] registration_details) {
        this.registration_details = registration_details;
    }

    public ReservationDetails getReservation_details() {
        return reservation_details;
    }

    public void setReservation_details(ReservationDetails reservation_details) {
        this.reservation_details = reservation_details;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * One object per reply, though its restaurant field is an array.
     */
    public class ReservationDetails{
        int id_reservation;
        String branch_desktop_url;
        /**
         * Stored and returned unchanged; the class neither computes nor checks it.
         */
        String validation_hash;
        String client_full_name;
        String user_email;
        String event_title;
        int diners;
        int discount;
        /**
         * usual_date and usual_hour sit beside military_date and military_hour as separate
         * strings; neither pair is derived from the other, so they can disagree if set
         * independently.
         */
        String usual_date;
        String usual_hour;
        String military_date;
        String military_hour;
        /**
         * A String while stats_revenue is an int, so combining the two needs parsing first.
         */
        String stats_unit_price;
        int stats_revenue;
        /**
         * Null until set; callers must check it before indexing.
         */
        Restaurant[] restaurant;

        public String getBranch_desktop_url() {
            return branch_desktop_url;
        }

        public void setBranch_desktop_url(String branch_desktop_url) {
            this.branch_desktop_url = branch_desktop_url;
        }

        public String getValidation_hash() {
            return validation_hash;
        }

        public void setValidation_hash(String validation_hash) {
            this.validation_hash = validation_hash;
        }

        public String getEvent_title() {
            return event_title;
        }

        public void setEvent_title(String event_title) {
            this.event_title = event_title;
        }

        public String getClient_full_name() {
            return client_full_name;
        }

        public void setClient_full_name(String client_full_name) {
            this.client_full_name = client_full_name;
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

        public int getId_reservation() {
            return id_reservation;
        }

        public void setId_reservation(int id_reservation) {
            this.id_reservation = id_reservation;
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

        public Restaurant[] getRestaurant() {
            return restaurant;
        }

        public void setRestaurant(Restaurant[] restaurant) {
            this.restaurant = restaurant;
        }

        public int getStats_revenue() {
            return stats_revenue;
        }

        public void setStats_revenue(int stats_revenue) {
            this.stats_revenue = stats_revenue;
        }

        public String getStats_unit_price() {
            return stats_unit_price;
        }

        public void setStats_unit_price(String stats_unit_price) {
            this.stats_unit_price = stats_unit_price;
        }

        public String getUser_email() {
            return user_email;
        }

        public void setUser_email(String user_email) {
            this.user_email = user_email;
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
    }

    /**
     * Pairs user data with a session id; the id is a String, not a number.
     */
    public class RegistrationDetails{
        /**
         * User.UserData is a nested type of User, which this class only references.
         */
        User.UserData user_data;
        String id_session;

        public String getId_session() {
            return id_session;
        }

        public void setId_session(String id_session) {
            this.id_session = id_session;
        }

        public User.UserData getUser_data() {
            return user_data;
        }

        public void setUser_data(User.UserData user_data) {
            this.user_data = user_data;
        }
    }
}
