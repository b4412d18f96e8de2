/*
 * Holds one reservation as plain fields, with a getter and setter for each that return or store
 * the value unchanged. The date and hour are kept in several independent string forms, next to a
 * UTC string and an int timestamp. Discount details, brands, extra info, client details and
 * restaurants sit in nested fields or arrays. Nothing here derives one field from another, checks
 * ranges or parses dates, so keeping related fields consistent is up to the callers.
 */
package com.melbenia.degusta.android.model;

/**
 * Only silences compiler warnings about unused members; it has no run-time effect.
 */
@SuppressWarnings("unused")
public class RV2_Reservation {
    /**
     * No access modifier, so classes in this package can read and write these fields directly. An
     * int left unset reads as 0 and a reference left unset reads as null.
     */
    int id;
    /**
     * No check here; zero or negative diner counts are stored as given.
     */
    int diners;
    /**
     * id_discount and discount are separate ints; setting one does not update the other.
     */
    int id_discount;
    int discount;
    int id_city;
    int id_restaurant;
    int is_edited;
    int is_old;
    /**
     * id_shift is a String while the other ids here are int, so compare it as text.
     */
    String id_shift;
    String id_connect_miles;
    String discount_type;
    String discount_conditions;
    String first_name;
    String last_name;
    /**
     * usual_date, usual_hour, military_date and military_hour are four independent strings for the
     * same moment. Changing one does not rewrite the others, so any edit must update all four,
     * plus datetime_utc and timestamp_date.
     */
    String usual_date;
    String usual_hour;
    String military_date;
    String military_hour;
    /**
     * Raw timezone string; nothing here applies it to the date fields.
     */
    String timezone;
    String registration_date;
    String last_modified_date;
    String datetime_utc;
    /**
     * A 32-bit int, so any value above 2147483647 cannot be stored in it.
     */
    int timestamp_date;
    String status;
    String status_message;
    /**
     * readonly, cancelable, is_canceled and is_onthego are plain ints. No method ties them
     * together; for example, setIs_canceled does not touch cancelable.
     */
    int readonly;
    int cancelable;
    int is_canceled;
    int is_onthego;
    int benefit;
    /**
     * Declares two String fields in one statement; each has its own getter and setter.
     */
    String benefit_name, benefit_formatted;
    /**
     * The brand array, like the other array fields, is stored and returned by reference, never
     * copied.
     */
    RV2_DiscountBenefitBrand[] brand;
    /**
     * Stored and returned as given; this class computes no hash.
     */
    String validation_hash;
    String reason_for_cancel;
    String source;
    String booking_type;
    String comment;
    String celebration_type;
    String client_message;
    String event_title;
    String discount_title;
    String discount_type_name;
    String discount_color;
    String branch_desktop_url;
    /**
     * These three arrays are null until set and may be empty, so callers should check both before
     * taking an element.
     */
    RV2_ReservationExtraInfo[] extra_info;
    RV2_ReservationClient[] client_detail;
    /**
     * An array of Restaurant, even though a reservation names a single id_restaurant; the two
     * fields are not linked here.
     */
    Restaurant[] restaurant;

    /**
     * Returns the stored array itself, so changes to its elements affect this reservation.
     */
    public RV2_DiscountBenefitBrand[] getBrand() {
        return brand;
    }

    public void setBrand(RV2_DiscountBenefitBrand[] brand) {
        this.brand = brand;
    }

    public String getId_connect_miles() {
        return id_connect_miles;
    }

    public void setId_connect_miles(String id_connect_miles) {
        this.id_connect_miles = id_connect_miles;
    }

    public String getBenefit_formatted() {
        return benefit_formatted;
    }

    public void setBenefit_formatted(String benefit_formatted) {
        this.benefit_formatted = benefit_formatted;
    }

    /**
     * Returns the same array setExtra_info stored, or null if it was never set.
     */
    public RV2_ReservationExtraInfo[] getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(RV2_ReservationExtraInfo[] extra_info) {
        this.extra_info = extra_info;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
    }

    public String getDiscount_title() {
        return discount_title;
    }

    public void setDiscount_title(String discount_title) {
        this.discount_title = discount_title;
    }

    public String getClient_message() {
        return client_message;
    }

    public void setClient_message(String client_message) {
        this.client_message = client_message;
    }

    public String getDiscount_type_name() {
        return discount_type_name;
    }

    public void setDiscount_type_name(String discount_type_name) {
        this.discount_type_name = discount_type_name;
    }

    public String getDiscount_color() {
        return discount_color;
    }

    public void setDiscount_color(String discount_color) {
        this.discount_color = discount_color;
    }

    /**
     * benefit is an int, while benefit_name and benefit_formatted hold separate text that is not
     * derived from it.
     */
    public int getBenefit() {
        return benefit;
    }

    public void setBenefit(int benefit) {
        this.benefit = benefit;
    }

    /**
     * Only an id; the discount text fields below are kept separately and not looked up from it.
     */
    public int getId_discount() {
        return id_discount;
    }

    public void setId_discount(int id_discount) {
        this.id_discount = id_discount;
    }

    public String getBenefit_name() {
        return benefit_name;
    }

    public void setBenefit_name(String benefit_name) {
        this.benefit_name = benefit_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDiners() {
        return diners;
    }

    public void setDiners(int diners) {
        this.diners = diners;
    }

    public String getId_shift() {
        return id_shift;
    }

    public void setId_shift(String id_shift) {
        this.id_shift = id_shift;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public String getDiscount_conditions() {
        return discount_conditions;
    }

    public void setDiscount_conditions(String discount_conditions) {
        this.discount_conditions = discount_conditions;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public int getId_restaurant() {
        return id_restaurant;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public int getId_city() {
        return id_city;
    }

    public void setId_city(int id_city) {
        this.id_city = id_city;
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

    public String getRegistration_date() {
        return registration_date;
    }

    public void setRegistration_date(String registration_date) {
        this.registration_date = registration_date;
    }

    public String getLast_modified_date() {
        return last_modified_date;
    }

    public void setLast_modified_date(String last_modified_date) {
        this.last_modified_date = last_modified_date;
    }

    /**
     * Returns the timezone string unchanged; no conversion happens.
     */
    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getDatetime_utc() {
        return datetime_utc;
    }

    public void setDatetime_utc(String datetime_utc) {
        this.datetime_utc = datetime_utc;
    }

    /**
     * Returns the raw int; its unit and origin are not defined in this class.
     */
    public int getTimestamp_date() {
        return timestamp_date;
    }

    public void setTimestamp_date(int timestamp_date) {
        this.timestamp_date = timestamp_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_message() {
        return status_message;
    }

    public void setStatus_message(String status_message) {
        this.status_message = status_message;
    }

    public int getReadonly() {
        return readonly;
    }

    public void setReadonly(int readonly) {
        this.readonly = readonly;
    }

    public int getCancelable() {
        return cancelable;
    }

    public void setCancelable(int cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Returns the stored int as is; canceling a reservation does not set this field automatically.
     */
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

    public int getIs_edited() {
        return is_edited;
    }

    public void setIs_edited(int is_edited) {
        this.is_edited = is_edited;
    }

    public int getIs_onthego() {
        return is_onthego;
    }

    public void setIs_onthego(int is_onthego) {
        this.is_onthego = is_onthego;
    }

    /**
     * Plain accessor; the value is neither checked nor produced here.
     */
    public String getValidation_hash() {
        return validation_hash;
    }

    public void setValidation_hash(String validation_hash) {
        this.validation_hash = validation_hash;
    }

    public String getReason_for_cancel() {
        return reason_for_cancel;
    }

    public void setReason_for_cancel(String reason_for_cancel) {
        this.reason_for_cancel = reason_for_cancel;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCelebration_type() {
        return celebration_type;
    }

    public void setCelebration_type(String celebration_type) {
        this.celebration_type = celebration_type;
    }

    public String getBranch_desktop_url() {
        return branch_desktop_url;
    }

    public void setBranch_desktop_url(String branch_desktop_url) {
        this.branch_desktop_url = branch_desktop_url;
    }

    /**
     * Returns the stored client array, which may be null or empty.
     */
    public RV2_ReservationClient[] getClient_detail() {
        return client_detail;
    }

    public void setClient_detail(RV2_ReservationClient[] client_detail) {
        this.client_detail = client_detail;
    }

    /**
     * Returns the stored Restaurant array by reference, which may be null or empty.
     */
    public Restaurant[] getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant[] restaurant) {
        this.restaurant = restaurant;
    }
}
