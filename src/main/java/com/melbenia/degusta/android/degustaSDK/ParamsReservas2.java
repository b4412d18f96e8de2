/*
 * Collects a reservation for the restaurant given by id: guest name, e-mail, phone and gender,
 * party size, date, hour and shift, a comment, discount and benefit values, origin, a mileage
 * text, two integer flags, display texts and device details. Getters exist for the names, e-mail,
 * party size, date, hour, shift, the comment flag and the display texts, so later steps can read
 * back the chosen slot; the remaining values are write-only. No setter checks its input.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * Body of a reservation in the current reservation system, built step by step by the reservation
 * screens.
 */
public class ParamsReservas2 {
    /**
     * ParamsReservas has no restaurant id; here it is part of the body and stays 0 until set.
     */
    int id_restaurant;
    String first_name;
    String last_name;
    String email;
    String phone;
    String gender;
    int diners;
    String date;
    String hour;
    String id_shift;
    /**
     * Singular comment, where ParamsReservas uses comments, so the two classes are not
     * interchangeable where field names matter.
     */
    String comment;
    /**
     * discount, benefit and id_discount_rest are ints that stay 0 unless set.
     */
    int discount;
    int benefit;
    int id_discount_rest;
    String origin;
    /**
     * Kept as text, so any leading zeros or letters survive unchanged.
     */
    String copa_connectmiles;
    /**
     * Integer flag with a getter, so a later step can check it before the comment is used.
     */
    int disable_user_comment;
    /**
     * Named differently from cancel_previous_reservation in ParamsReservas; code filling one class
     * cannot reuse the other's field names.
     */
    int cancel_prev_reservation;
    /**
     * Display texts for date and hour, kept apart from the values that are sent.
     */
    String date_show;
    String hora_show;
    String device_type;
    String device_name;
    String device_string;
    String app_version;

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getDiners() {
        return diners;
    }

    public void setDiners(int diners) {
        this.diners = diners;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getId_shift() {
        return id_shift;
    }

    public void setId_shift(String id_shift) {
        this.id_shift = id_shift;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setBenefit(int benefit) {
        this.benefit = benefit;
    }

    public void setId_discount_rest(int id_discount_rest) {
        this.id_discount_rest = id_discount_rest;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setCopa_connectmiles(String copa_connectmiles) {
        this.copa_connectmiles = copa_connectmiles;
    }

    public int getDisable_user_comment() {
        return disable_user_comment;
    }

    public void setDisable_user_comment(int disable_user_comment) {
        this.disable_user_comment = disable_user_comment;
    }

    public void setCancel_prev_reservation(int cancel_prev_reservation) {
        this.cancel_prev_reservation = cancel_prev_reservation;
    }

    public String getDate_show() {
        return date_show;
    }

    public void setDate_show(String date_show) {
        this.date_show = date_show;
    }

    public String getHora_show() {
        return hora_show;
    }

    public void setHora_show(String hora_show) {
        this.hora_show = hora_show;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_string(String device_string) {
        this.device_string = device_string;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
