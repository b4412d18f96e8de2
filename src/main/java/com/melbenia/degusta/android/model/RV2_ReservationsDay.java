/*
 * Holds one calendar day for reservations: its names and numbers, a blocked flag, the largest
 * discount or benefit with its type, color and description, and an array of preferred discount
 * benefits. Accessors return or store values unchanged. The nested PreferredDiscountBenefit has
 * getters only, so its fields are filled by direct field access from this package or by
 * reflection.
 */
package com.melbenia.degusta.android.model;

/**
 * Only silences compiler warnings about unused members.
 */
@SuppressWarnings("unused")
public class RV2_ReservationsDay {
    /**
     * blocked and has_discount are plain ints that default to 0; nothing here links them to the
     * discount fields.
     */
    int blocked;
    /**
     * The maximum benefit's value, type, color and description are separate fields; setting one
     * does not update the others.
     */
    int max_discount_benefit;
    int has_discount;
    String max_discount_benefit_type;
    String discount_benefit_description;
    String day_short_name;
    String day_name;
    String month_short_name;
    /**
     * The date string, day_number and the day and month names are stored independently and are not
     * checked against one another.
     */
    String date;
    int day_number;
    /**
     * Shared array reference: the setter stores it without copying and the getter returns it. It
     * may be null or empty.
     */
    PreferredDiscountBenefit [] preferred_discount_benefit;
    /**
     * today is a String field, not a computed check against the current date.
     */
    String today;
    String max_discount_benefit_color;

    /**
     * Returns the stored array itself, which may be null.
     */
    public PreferredDiscountBenefit[] getPreferred_discount_benefit() {
        return preferred_discount_benefit;
    }

    public void setPreferred_discount_benefit(PreferredDiscountBenefit[] preferred_discount_benefit) {
        this.preferred_discount_benefit = preferred_discount_benefit;
    }

    public String getMax_discount_benefit_color() {
        return max_discount_benefit_color;
    }

    public void setMax_discount_benefit_color(String max_discount_benefit_color) {
        this.max_discount_benefit_color = max_discount_benefit_color;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getDay_short_name() {
        return day_short_name;
    }

    public void setDay_short_name(String day_short_name) {
        this.day_short_name = day_short_name;
    }

    public String getDay_name() {
        return day_name;
    }

    public void setDay_name(String day_name) {
        this.day_name = day_name;
    }

    public int getDay_number() {
        return day_number;
    }

    public void setDay_number(int day_number) {
        this.day_number = day_number;
    }

    public String getMonth_short_name() {
        return month_short_name;
    }

    public void setMonth_short_name(String month_short_name) {
        this.month_short_name = month_short_name;
    }

    public int getBlocked() {
        return blocked;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHas_discount() {
        return has_discount;
    }

    public void setHas_discount(int has_discount) {
        this.has_discount = has_discount;
    }

    public String getMax_discount_benefit_type() {
        return max_discount_benefit_type;
    }

    public void setMax_discount_benefit_type(String max_discount_benefit_type) {
        this.max_discount_benefit_type = max_discount_benefit_type;
    }

    public int getMax_discount_benefit() {
        return max_discount_benefit;
    }

    public void setMax_discount_benefit(int max_discount_benefit) {
        this.max_discount_benefit = max_discount_benefit;
    }

    public String getDiscount_benefit_description() {
        return discount_benefit_description;
    }

    public void setDiscount_benefit_description(String discount_benefit_description) {
        this.discount_benefit_description = discount_benefit_description;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing RV2_ReservationsDay. It has no
     * setters, so its package-private fields can be written only directly by code in this package
     * or by reflection.
     */
    public class PreferredDiscountBenefit {
        int pref_limited_time;
        /**
         * pref_discount_benefit and pref_discount_benefit_total are independent ints; the total is
         * not computed from anything here.
         */
        int pref_discount_benefit;
        int pref_discount_benefit_total;
        String pref_discount_benefit_color;
        /**
         * The unit, type, color and description strings are returned exactly as stored.
         */
        String pref_discount_benefit_unit;
        String pref_discount_benefit_type;
        String pref_discount_benefit_description;
        String pref_benefit_type;

        public String getPref_discount_benefit_color() {
            return pref_discount_benefit_color;
        }

        public void setPref_discount_benefit_color(String pref_discount_benefit_color) {
            this.pref_discount_benefit_color = pref_discount_benefit_color;
        }

        public String getPref_discount_benefit_type() {
            return pref_discount_benefit_type;
        }

        public int getPref_discount_benefit() {
            return pref_discount_benefit;
        }

        public int getPref_discount_benefit_total() {
            return pref_discount_benefit_total;
        }

        public String getPref_discount_benefit_description() {
            return pref_discount_benefit_description;
        }

        public String getPref_benefit_type() {
            return pref_benefit_type;
        }

        public int getPref_limited_time() {
            return pref_limited_time;
        }

        public String getPref_discount_benefit_unit() {
            return pref_discount_benefit_unit;
        }
    }
}
