/*
 * Holds one diner-count option for a reservation, along with its discount state. It carries a
 * party size, two int flags, a headline discount value with its type and description, an array of
 * RV2_DiscountBenefit entries, and an array of preferred benefits held in the nested
 * PreferredDiscountBenefit type. Every member is a plain field with a getter and setter, and no
 * method reads another field. Nothing therefore keeps the flags, the headline values and the two
 * arrays consistent with one another. Unset ints read 0, and unset strings and arrays read null
 * until something assigns them.
 */
package com.melbenia.degusta.android.model;

public class RV2_ReservationsDiner {

    /**
     * Party size this option stands for; no range is enforced, so zero or negative values are
     * stored as given.
     */
    int diners_number;
    /**
     * Kept as an int rather than a boolean, so callers choose their own test (for example != 0
     * versus == 1); nothing here limits it to 0 and 1.
     */
    int is_active;
    int has_discount;
    /**
     * Paired with max_discount_benefit_type, which says how to read this number; the two are set
     * separately and can disagree.
     */
    int max_discount_benefit;
    /**
     * A free String with no fixed set of values enforced here, so any comparison against it is
     * left to callers.
     */
    String max_discount_benefit_type;
    String discount_benefit_description;
    /**
     * The array reference is stored and returned as is, with no copy, so changing an element
     * through a returned array changes this object too.
     */
    RV2_DiscountBenefit [] discounts_benefits;

    /**
     * Uses this class's own nested PreferredDiscountBenefit, which is a different type from the
     * one nested in RV2_ReservationsHour even though both carry the same fields; arrays of one
     * cannot be assigned to the other.
     */
    PreferredDiscountBenefit [] preferred_discount_benefit;

    public PreferredDiscountBenefit[] getPreferred_discount_benefit() {
        return preferred_discount_benefit;
    }

    public void setPreferred_discount_benefit(PreferredDiscountBenefit[] preferred_discount_benefit) {
        this.preferred_discount_benefit = preferred_discount_benefit;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing RV2_ReservationsDiner and
     * must be created as diner.new PreferredDiscountBenefit() when built by hand.
     */
    public class PreferredDiscountBenefit{

        String pref_discount_benefit_type;
        /**
         * Paired with pref_discount_benefit_total and pref_discount_benefit_unit; no code here
         * computes one from another, so each must be set on its own.
         */
        int pref_discount_benefit;
        int pref_discount_benefit_total;
        String pref_discount_benefit_description;
        String pref_benefit_type;
        /**
         * An int rather than a boolean, with no range check.
         */
        int pref_limited_time;
        String pref_discount_benefit_unit;
        /**
         * Color is kept as a raw String; nothing here parses or checks its format.
         */
        String pref_discount_benefit_color;

        public String getPref_discount_benefit_type() {
            return pref_discount_benefit_type;
        }

        public void setPref_discount_benefit_type(String pref_discount_benefit_type) {
            this.pref_discount_benefit_type = pref_discount_benefit_type;
        }

        public int getPref_discount_benefit() {
            return pref_discount_benefit;
        }

        public void setPref_discount_benefit(int pref_discount_benefit) {
            this.pref_discount_benefit = pref_discount_benefit;
        }

        public int getPref_discount_benefit_total() {
            return pref_discount_benefit_total;
        }

        public void setPref_discount_benefit_total(int pref_discount_benefit_total) {
            this.pref_discount_benefit_total = pref_discount_benefit_total;
        }

        public String getPref_discount_benefit_description() {
            return pref_discount_benefit_description;
        }

        public void setPref_discount_benefit_description(String pref_discount_benefit_description) {
            this.pref_discount_benefit_description = pref_discount_benefit_description;
        }

        public String getPref_benefit_type() {
            return pref_benefit_type;
        }

        public void setPref_benefit_type(String pref_benefit_type) {
            this.pref_benefit_type = pref_benefit_type;
        }

        public int getPref_limited_time() {
            return pref_limited_time;
        }

        public void setPref_limited_time(int pref_limited_time) {
            this.pref_limited_time = pref_limited_time;
        }

        public String getPref_discount_benefit_unit() {
            return pref_discount_benefit_unit;
        }

        public void setPref_discount_benefit_unit(String pref_discount_benefit_unit) {
            this.pref_discount_benefit_unit = pref_discount_benefit_unit;
        }

        public String getPref_discount_benefit_color() {
            return pref_discount_benefit_color;
        }

        public void setPref_discount_benefit_color(String pref_discount_benefit_color) {
            this.pref_discount_benefit_color = pref_discount_benefit_color;
        }
    }

    public RV2_DiscountBenefit[] getDiscounts_benefits() {
        return discounts_benefits;
    }

    public void setDiscounts_benefits(RV2_DiscountBenefit[] discounts_benefits) {
        this.discounts_benefits = discounts_benefits;
    }

    public int getDiners_number() {
        return diners_number;
    }

    public void setDiners_number(int diners_number) {
        this.diners_number = diners_number;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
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

}
