/*
 * Gathers the values submitted for buying an experience: delivery details, the chosen date and
 * hour, payment and validation values, the total, guest packages, coupon and credit options, and
 * influencer fields. Every field has a plain getter and setter that stores or returns it
 * unchanged, and no method cross-checks fields, so for instance delivery_hour_start is never
 * compared with delivery_hour_end. Primitive fields start at 0, 0.0 or false and object fields at
 * null until a setter runs.
 */
package com.melbenia.degusta.android.degustaSDK;

import com.melbenia.degusta.android.model.DeliveryAddress;

public class ParamsExperiencePurchase {

    /**
     * Integer id of a saved delivery address, 0 when unset; the user_delivery_address array below
     * is a separate field, and neither is cleared when the other is set.
     */
    int id_user_delivery_address;
    String delivery_hour_start;
    String delivery_hour_end;
    /**
     * The setter keeps the caller's array reference, so later edits to that array show up here.
     */
    DeliveryAddress[] user_delivery_address;

    String date;
    String hour;
    int id_experience;
    /**
     * id_payment is a String while id_experience is an int, so the two ids go through differently
     * typed setters.
     */
    String id_payment;
    String validation_hash;
    /**
     * Held as a double, so an amount such as 0.1 + 0.2 is stored as 0.30000000000000004, not as an
     * exact decimal.
     */
    double total_amount;
    boolean is_private_group;
    boolean create_slot;
    String coupon_code;
    boolean use_credits;
    String id_influencer;
    String time_influencer;


    public String getId_influencer() {
        return id_influencer;
    }

    public void setId_influencer(String id_influencer) {
        this.id_influencer = id_influencer;
    }

    public String getTime_influencer() {
        return time_influencer;
    }

    public void setTime_influencer(String time_influencer) {
        this.time_influencer = time_influencer;
    }

    public boolean isCreate_slot() {
        return create_slot;
    }

    public void setCreate_slot(boolean create_slot) {
        this.create_slot = create_slot;
    }

    public int getId_user_delivery_address() {
        return id_user_delivery_address;
    }

    public void setId_user_delivery_address(int id_user_delivery_address) {
        this.id_user_delivery_address = id_user_delivery_address;
    }

    public String getDelivery_hour_start() {
        return delivery_hour_start;
    }

    public void setDelivery_hour_start(String delivery_hour_start) {
        this.delivery_hour_start = delivery_hour_start;
    }

    public String getDelivery_hour_end() {
        return delivery_hour_end;
    }

    public void setDelivery_hour_end(String delivery_hour_end) {
        this.delivery_hour_end = delivery_hour_end;
    }

    public DeliveryAddress[] getUser_delivery_address() {
        return user_delivery_address;
    }

    public void setUser_delivery_address(DeliveryAddress[] user_delivery_address) {
        this.user_delivery_address = user_delivery_address;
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

    public int getId_experience() {
        return id_experience;
    }

    public void setId_experience(int id_experience) {
        this.id_experience = id_experience;
    }

    public String getId_payment() {
        return id_payment;
    }

    public void setId_payment(String id_payment) {
        this.id_payment = id_payment;
    }

    public String getValidation_hash() {
        return validation_hash;
    }

    public void setValidation_hash(String validation_hash) {
        this.validation_hash = validation_hash;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public boolean isIs_private_group() {
        return is_private_group;
    }

    public void setIs_private_group(boolean is_private_group) {
        this.is_private_group = is_private_group;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public ParamGuestPackage[] getGuest_packages() {
        return guest_packages;
    }

    public void setGuest_packages(ParamGuestPackage[] guest_packages) {
        this.guest_packages = guest_packages;
    }

    /**
     * Declared after its accessors; Java resolves fields across the whole class body, so this
     * order has no effect.
     */
    ParamGuestPackage[] guest_packages;

    public boolean isUse_credits() {
        return use_credits;
    }

    public void setUse_credits(boolean use_credits) {
        this.use_credits = use_credits;
    }
}
