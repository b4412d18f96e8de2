/*
 * Mutable holder for a coupon validation reply: a status, a message meant for the user and the
 * coupon code, each stored and returned unchanged.
 */
package com.melbenia.degusta.android.model;

public class ValidateCoupon {
    /**
     * Kept as a string, so callers compare status values as text; null until set.
     */
    String status;
    String user_msg;
    String coupon_code;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getUser_msg() {
        return user_msg;
    }
    public void setUser_msg(String user_msg) {
        this.user_msg = user_msg;
    }
    public String getCoupon_code() {
        return coupon_code;
    }
    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }
}
