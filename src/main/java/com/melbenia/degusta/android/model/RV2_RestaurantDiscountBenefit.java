/*
 * Describes one restaurant discount or benefit. It holds numeric discount, benefit, limit and
 * limited_time values; display strings for currency symbol, unit, color, formatted benefit and
 * button text; a conditions text; start and end dates as UTC strings; active days; a target; and
 * an array of brand entries. For the second half of the fields, all getters come before all
 * setters, but each accessor only reads or writes its own field. Nothing computes
 * benefit_formatted from benefit or checks that start_date_utc comes before end_date_utc.
 */
package com.melbenia.degusta.android.model;

public class RV2_RestaurantDiscountBenefit {

    String discount_type;
    String benefit_type;
    String currency_symbol;
    String unit;
    String discount_color;
    /**
     * Stored separately from the int benefit, so changing one does not update the other.
     */
    String benefit_formatted;
    int discount;
    int benefit;
    /**
     * No check ties limit to discount or benefit; zero is also simply the default for an unset
     * int.
     */
    int limit;
    int limited_time;
    String discount_conditions;
    /**
     * Dates are kept as raw strings; no parsing or time-zone handling happens in this class.
     */
    String start_date_utc;
    String end_date_utc;
    /**
     * Kept as one String, not a list; any splitting into days is left to callers.
     */
    String active_days;
    String target;
    String search_results_button_text;
    /**
     * The array reference is stored and returned without copying, and is null until set.
     */
    RV2_DiscountBenefitBrand [] brand;

    public RV2_DiscountBenefitBrand[] getBrand() {
        return brand;
    }

    public void setBrand(RV2_DiscountBenefitBrand[] brand) {
        this.brand = brand;
    }

    public String getSearch_results_button_text() {
        return search_results_button_text;
    }

    public void setSearch_results_button_text(String search_results_button_text) {
        this.search_results_button_text = search_results_button_text;
    }

    public String getBenefit_type() {
        return benefit_type;
    }

    public void setBenefit_type(String benefit_type) {
        this.benefit_type = benefit_type;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getBenefit_formatted() {
        return benefit_formatted;
    }

    public void setBenefit_formatted(String benefit_formatted) {
        this.benefit_formatted = benefit_formatted;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDiscount_color() {
        return discount_color;
    }

    public void setDiscount_color(String discount_color) {
        this.discount_color = discount_color;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public int getDiscount() {
        return discount;
    }

    public int getBenefit() {
        return benefit;
    }

    public int getLimit() {
        return limit;
    }

    public String getDiscount_conditions() {
        return discount_conditions;
    }

    public String getStart_date_utc() {
        return start_date_utc;
    }

    public String getEnd_date_utc() {
        return end_date_utc;
    }

    public int getLimited_time() {
        return limited_time;
    }

    public String getActive_days() {
        return active_days;
    }

    public String getTarget() {
        return target;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setBenefit(int benefit) {
        this.benefit = benefit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setDiscount_conditions(String discount_conditions) {
        this.discount_conditions = discount_conditions;
    }

    public void setStart_date_utc(String start_date_utc) {
        this.start_date_utc = start_date_utc;
    }

    public void setEnd_date_utc(String end_date_utc) {
        this.end_date_utc = end_date_utc;
    }

    public void setLimited_time(int limited_time) {
        this.limited_time = limited_time;
    }

    public void setActive_days(String active_days) {
        this.active_days = active_days;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
