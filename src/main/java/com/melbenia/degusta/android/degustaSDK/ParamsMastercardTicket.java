/*
 * Holds the data for a Mastercard ticket: the reservation id, date and hour, a name, first and
 * last name, a document id, a number of digits and a phone.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * Request for a Mastercard ticket after a reservation. The last filled values are kept on the
 * device to fill the form next time.
 */
public class ParamsMastercardTicket {
    int id_reservation;
    String reservation_date;
    String reservation_hour;
    /**
     * Only nombre, apellido, document_id, digits and phone have getters, so only they can be read
     * back to refill the form; the reservation id, date, hour and this name are set only.
     */
    String name;
    String nombre;
    String apellido;
    String document_id;
    /**
     * Stored as an int, so leading zeros are lost: digits typed as 0123 would be held as 123.
     */
    int digits;
    String phone;

    public void setId_reservation(int id_reservation) {
        this.id_reservation = id_reservation;
    }

    public void setReservation_date(String reservation_date) {
        this.reservation_date = reservation_date;
    }

    public void setReservation_hour(String reservation_hour) {
        this.reservation_hour = reservation_hour;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getDocument_id() {
        return document_id;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public int getDigits() {
        return digits;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
