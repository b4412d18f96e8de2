/*
 * Collects the inputs of an experience checkout: date, hour, guest packages, an optional coupon
 * code and two flags. Accessors store and return values unchanged, and no date or hour format is
 * checked here.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsExperienceCheckout {

    String date;
    String hour;
    /**
     * The array is kept by reference; it is null until set, as nothing initializes it.
     */
    ParamGuestPackage[] guest_packages;
    String coupon_code;
    /**
     * Both flags are primitive booleans, so unset means false; the getters use the is prefix,
     * giving isIs_private_group.
     */
    boolean is_private_group;
    boolean create_slot;



    public boolean isCreate_slot() {
        return create_slot;
    }

    public void setCreate_slot(boolean create_slot) {
        this.create_slot = create_slot;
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

    public ParamGuestPackage[] getGuest_packages() {
        return guest_packages;
    }

    public void setGuest_packages(ParamGuestPackage[] guest_packages) {
        this.guest_packages = guest_packages;
    }



}
