/*
 * Collects a reservation: guest name, e-mail, phone and gender, party size, date, hour and shift,
 * comments and origin, two integer flags, two display texts and device details. Getters exist only
 * for the names, e-mail, party size, date and the two display texts; every other value is
 * write-only. Nothing validates, so a zero party size or a null date is passed on as is.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * Body of a reservation in the first reservation system. date_show and hora_show are the texts
 * shown back to the user.
 */
public class ParamsReservas {
    String first_name;
    String last_name;
    String email;
    String phone;
    String gender;
    /**
     * Party size as an int; it stays 0 unless set.
     */
    int diners;
    String date;
    String hour;
    /**
     * The shift id is text here, while the party size is numeric.
     */
    String id_shift;
    String comments;
    String origin;
    /**
     * This and cancel_previous_reservation are integer flags that stay 0 unless a setter is
     * called.
     */
    int create_user_account;
    int cancel_previous_reservation;
    /**
     * date_show and hora_show hold texts for display, separate from date and hour, so the sent
     * values and the shown ones may differ in format.
     */
    String date_show;
    String hora_show;
    String device_type;
    String device_name;
    String device_string;
    String app_version;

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

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setId_shift(String id_shift) {
        this.id_shift = id_shift;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setCreate_user_account(int create_user_account) {
        this.create_user_account = create_user_account;
    }

    public void setCancel_previous_reservation(int cancel_previous_reservation) {
        this.cancel_previous_reservation = cancel_previous_reservation;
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
