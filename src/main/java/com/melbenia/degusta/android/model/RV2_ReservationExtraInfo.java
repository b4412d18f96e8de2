/*
 * Holds extra details for a reservation: several int flags, a few strings, one nested date-parts
 * object and an array of nested stats objects. Every accessor returns or stores its value
 * unchanged. Both nested classes are non-static inner classes, so each instance belongs to an
 * enclosing RV2_ReservationExtraInfo.
 */
package com.melbenia.degusta.android.model;

/**
 * Only affects compiler warnings about unused members.
 */
@SuppressWarnings("unused")
public class RV2_ReservationExtraInfo {
    /**
     * Package-private int fields that default to 0. Nothing here restricts them to particular
     * values or makes them depend on one another.
     */
    int incident;
    int client_was_reported;
    int client_seated;
    int client_low_assistance;
    int hidden_by_user;
    int hidden_by_time;
    /**
     * The incident text is kept separately from the incident int and is not derived from it.
     */
    String incident_report;
    String device;
    /**
     * Stored as a raw string with no format check.
     */
    String ip;
    String verification_type;
    /**
     * A single object, unlike stats, which is an array; either may be null until set.
     */
    RV2_ReservationExtraInfoDateParts date_parts;
    RV2_ReservationExtraInfoStats[] stats;

    public int getClient_was_reported() {
        return client_was_reported;
    }

    public void setClient_was_reported(int client_was_reported) {
        this.client_was_reported = client_was_reported;
    }

    public int getClient_seated() {
        return client_seated;
    }

    public void setClient_seated(int client_seated) {
        this.client_seated = client_seated;
    }

    public int getClient_low_assistance() {
        return client_low_assistance;
    }

    public void setClient_low_assistance(int client_low_assistance) {
        this.client_low_assistance = client_low_assistance;
    }

    public int getHidden_by_user() {
        return hidden_by_user;
    }

    public void setHidden_by_user(int hidden_by_user) {
        this.hidden_by_user = hidden_by_user;
    }

    public int getHidden_by_time() {
        return hidden_by_time;
    }

    public void setHidden_by_time(int hidden_by_time) {
        this.hidden_by_time = hidden_by_time;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getVerification_type() {
        return verification_type;
    }

    public void setVerification_type(String verification_type) {
        this.verification_type = verification_type;
    }

    public int getIncident() {
        return incident;
    }

    public void setIncident(int incident) {
        this.incident = incident;
    }

    public String getIncident_report() {
        return incident_report;
    }

    public void setIncident_report(String incident_report) {
        this.incident_report = incident_report;
    }

    /**
     * Returns the stored object itself, so setters called on it change this instance's date parts.
     */
    public RV2_ReservationExtraInfoDateParts getDate_parts() {
        return date_parts;
    }

    public void setDate_parts(RV2_ReservationExtraInfoDateParts date_parts) {
        this.date_parts = date_parts;
    }

    /**
     * Returns the stored array by reference; it may be null or empty.
     */
    public RV2_ReservationExtraInfoStats[] getStats() {
        return stats;
    }

    public void setStats(RV2_ReservationExtraInfoStats[] stats) {
        this.stats = stats;
    }

    /**
     * Non-static inner class: code must create it as outer.new
     * RV2_ReservationExtraInfoDateParts(), and each instance keeps a hidden reference to its
     * RV2_ReservationExtraInfo.
     */
    public class RV2_ReservationExtraInfoDateParts {
        int day;
        int year;
        /**
         * day, month and year are separate ints with no range check, so an invalid date such as
         * month 13 is accepted.
         */
        int month;
        /**
         * The short day and month names are stored apart from the numbers and are not computed
         * from them.
         */
        String day_short_name;
        String month_short_name;

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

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

        public String getDay_short_name() {
            return day_short_name;
        }

        public void setDay_short_name(String day_short_name) {
            this.day_short_name = day_short_name;
        }

        public String getMonth_short_name() {
            return month_short_name;
        }

        public void setMonth_short_name(String month_short_name) {
            this.month_short_name = month_short_name;
        }
    }

    /**
     * Also a non-static inner class, so creating one needs an enclosing RV2_ReservationExtraInfo
     * instance.
     */
    public class RV2_ReservationExtraInfoStats {
        int revenue;
        int revenue_local;
        /**
         * revenue_af is a float while revenue and revenue_local are ints, so it can hold fractions
         * but keeps only about seven significant digits.
         */
        float revenue_af;
        /**
         * Unit prices are strings, so they must be parsed before any arithmetic.
         */
        String unit_price;
        String unit_price_local;

        public float getRevenue_af() {
            return revenue_af;
        }

        public void setRevenue_af(float revenue_af) {
            this.revenue_af = revenue_af;
        }

        public String getUnit_price() {
            return unit_price;
        }

        public void setUnit_price(String unit_price) {
            this.unit_price = unit_price;
        }

        public String getUnit_price_local() {
            return unit_price_local;
        }

        public void setUnit_price_local(String unit_price_local) {
            this.unit_price_local = unit_price_local;
        }

        public int getRevenue() {
            return revenue;
        }

        public void setRevenue(int revenue) {
            this.revenue = revenue;
        }

        public int getRevenue_local() {
            return revenue_local;
        }

        public void setRevenue_local(int revenue_local) {
            this.revenue_local = revenue_local;
        }
    }
}
