/*
 * Describes one bookable time slot. It holds a military_hour string, a UsualHour pair of hour and
 * period, a shift id, int flags for selection, activity and discount, a headline discount with its
 * type and description, and the same two benefit arrays as RV2_ReservationsDiner. Each member is
 * an independent field with a getter and setter, and no method derives one value from another. As
 * a result, military_hour and usual_hour can disagree unless whoever fills them keeps them in
 * step. Unset fields read 0 or null.
 */
package com.melbenia.degusta.android.model;

public class RV2_ReservationsHour {

    /**
     * Typed as the PreferredDiscountBenefit nested below, not the one in RV2_ReservationsDiner;
     * arrays of the two cannot be assigned to each other even though their fields match.
     */
    PreferredDiscountBenefit [] preferred_discount_benefit;
    RV2_DiscountBenefit [] discounts_benefits;
    /**
     * Kept as a String; nothing here parses or validates its format.
     */
    String military_hour;
    UsualHour usual_hour;
    /**
     * id_shift is a String while the counts and flags beside it are ints, so it is compared as
     * text.
     */
    String id_shift;
    /**
     * Int flag with no range check; setting it on one hour does not clear it on any other
     * RV2_ReservationsHour, so any single-selection rule has to be kept by the caller.
     */
    int selected_hour;
    int is_active;
    /**
     * Like is_active, an int flag read however the caller chooses; it is not derived from whether
     * discounts_benefits is empty.
     */
    int has_discount;
    int max_discount_benefit;
    String max_discount_benefit_type;
    String discount_benefit_description;


    public PreferredDiscountBenefit[] getPreferred_discount_benefit() {
        return preferred_discount_benefit;
    }

    public void setPreferred_discount_benefit(PreferredDiscountBenefit[] preferred_discount_benefit) {
        this.preferred_discount_benefit = preferred_discount_benefit;
    }

    public RV2_DiscountBenefit[] getDiscounts_benefits() {
        return discounts_benefits;
    }

    public void setDiscounts_benefits(RV2_DiscountBenefit[] discounts_benefits) {
        this.discounts_benefits = discounts_benefits;
    }

    public String getMilitary_hour() {
        return military_hour;
    }

    public void setMilitary_hour(String military_hour) {
        this.military_hour = military_hour;
    }

    public UsualHour getUsual_hour() {
        return usual_hour;
    }

    public void setUsual_hour(UsualHour usual_hour) {
        this.usual_hour = usual_hour;
    }

    public String getId_shift() {
        return id_shift;
    }

    public void setId_shift(String id_shift) {
        this.id_shift = id_shift;
    }

    public int getSelected_hour() {
        return selected_hour;
    }

    public void setSelected_hour(int selected_hour) {
        this.selected_hour = selected_hour;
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

    /**
     * Non-static inner class, so an instance needs an enclosing RV2_ReservationsHour (hour.new
     * PreferredDiscountBenefit()); its eight package-private fields are declared partly above and
     * partly below the first accessors.
     */
    public class PreferredDiscountBenefit{
        String pref_discount_benefit_type;
        String pref_discount_benefit_color;

        public String getPref_discount_benefit_color() {
            return pref_discount_benefit_color;
        }

        public void setPref_discount_benefit_color(String pref_discount_benefit_color) {
            this.pref_discount_benefit_color = pref_discount_benefit_color;
        }

        public String getPref_discount_benefit_type() {
            return pref_discount_benefit_type;
        }

        public void setPref_discount_benefit_type(String pref_discount_benefit_type) {
            this.pref_discount_benefit_type = pref_discount_benefit_type;
        }

        /**
         * These fields continue the list begun at the top of the class; declaration order has no
         * effect on the accessors.
         */
        String pref_discount_benefit_description;
        int pref_discount_benefit;
        int pref_discount_benefit_total;
        String pref_benefit_type;
        int pref_limited_time;
        String pref_discount_benefit_unit;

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


    }


    /**
     * Non-static inner class holding hour and period as two free strings; neither is parsed, and
     * both are filled independently of military_hour.
     */
    public class UsualHour{

        String hour;
        String period;

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }
    }
}
