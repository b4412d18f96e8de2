/*
 * Carries the priced summary of one checkout as mutable fields with getters and setters. Each
 * amount appears twice, as a double and as a string with a _formatted suffix. The class never
 * derives one form from the other, never formats numbers and never does the tax or credit
 * arithmetic itself, so which form a caller uses is up to it. The breakdown and coupon arrays are
 * handed out by reference.
 */
package com.melbenia.degusta.android.model;

public class ExperienceCheckout {

    int id_experience;
    int id_user_buyer;
    /**
     * The subtotal, tax_amount, total and total_using_credits fields are all set independently.
     * For example, subtotal 100.0 with tax_amount 21.0 does not make total 121.0: total keeps
     * whatever setTotal last stored, or 0.0 if it was never set.
     */
    double subtotal;
    String subtotal_formatted;
    /**
     * The tax_ratio value is stored as given, with no check on its range or scale, and setting it
     * does not recompute tax_amount.
     */
    double tax_ratio;
    String tax_name;
    double tax_amount;
    String tax_amount_formatted;
    /**
     * This is an int flag rather than a boolean, with no range check. It starts at 0, and none of
     * the amounts here change when it does.
     */
    int tax_included;
    /**
     * Credit amounts are doubles like the prices, so any sums a caller forms from them carry
     * binary floating-point rounding. The matching strings are separate values and are not
     * refreshed when the doubles change.
     */
    double credits_available;
    String credits_available_formatted;
    double total;
    String total_formatted;
    double total_using_credits;
    String total_using_credits_formatted;
    /**
     * The currency symbol is kept apart from the formatted strings, and nothing here checks that
     * those strings use it.
     */
    String currency_symbol;
    double credits_for_purchase;
    String credits_for_purchase_formatted;
    /**
     * Both arrays are stored and returned by reference with no copy, so edits to a returned array
     * show up in this object. Either array may be null if it was never set.
     */
    GuestPackage[] breakdown;
    ExperienceCheckoutCoupon[] coupon;
    /**
     * This is the only true boolean flag in the class; tax_included above stays an int.
     */
    boolean is_private_group;
    /**
     * The preauthorization and cancellation texts are free strings, stored and returned unchanged.
     */
    String preauthorization_text;
    String cancellation_policy_text;

    public String getCancellation_policy_text() {
        return cancellation_policy_text;
    }

    public void setCancellation_policy_text(String cancellation_policy_text) {
        this.cancellation_policy_text = cancellation_policy_text;
    }

    public String getPreauthorization_text() {
        return preauthorization_text;
    }

    public void setPreauthorization_text(String preauthorization_text) {
        this.preauthorization_text = preauthorization_text;
    }

    public boolean isIs_private_group() {
        return is_private_group;
    }

    public void setIs_private_group(boolean is_private_group) {
        this.is_private_group = is_private_group;
    }

    public String getTotal_formatted() {
        return total_formatted;
    }

    public void setTotal_formatted(String total_formatted) {
        this.total_formatted = total_formatted;
    }

    public String getSubtotal_formatted() {
        return subtotal_formatted;
    }

    public void setSubtotal_formatted(String subtotal_formatted) {
        this.subtotal_formatted = subtotal_formatted;
    }

    public String getTax_amount_formatted() {
        return tax_amount_formatted;
    }

    public void setTax_amount_formatted(String tax_amount_formatted) {
        this.tax_amount_formatted = tax_amount_formatted;
    }

    public String getCredits_available_formatted() {
        return credits_available_formatted;
    }

    public void setCredits_available_formatted(String credits_available_formatted) {
        this.credits_available_formatted = credits_available_formatted;
    }

    public String getTotal_using_credits_formatted() {
        return total_using_credits_formatted;
    }

    public void setTotal_using_credits_formatted(String total_using_credits_formatted) {
        this.total_using_credits_formatted = total_using_credits_formatted;
    }

    public String getCredits_for_purchase_formatted() {
        return credits_for_purchase_formatted;
    }

    public void setCredits_for_purchase_formatted(String credits_for_purchase_formatted) {
        this.credits_for_purchase_formatted = credits_for_purchase_formatted;
    }

    public ExperienceCheckoutCoupon[] getCoupon() {
        return coupon;
    }

    public void setCoupon(ExperienceCheckoutCoupon[] coupon) {
        this.coupon = coupon;
    }

    public GuestPackage[] getBreakdown() {
        return breakdown;
    }

    public void setBreakdown(GuestPackage[] breakdown) {
        this.breakdown = breakdown;
    }

    public double getCredits_for_purchase() {
        return credits_for_purchase;
    }

    public void setCredits_for_purchase(double credits_for_purchase) {
        this.credits_for_purchase = credits_for_purchase;
    }

    public int getId_experience() {
        return id_experience;
    }

    public void setId_experience(int id_experience) {
        this.id_experience = id_experience;
    }

    public int getId_user_buyer() {
        return id_user_buyer;
    }

    public void setId_user_buyer(int id_user_buyer) {
        this.id_user_buyer = id_user_buyer;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public double getTax_ratio() {
        return tax_ratio;
    }

    public void setTax_ratio(double tax_ratio) {
        this.tax_ratio = tax_ratio;
    }

    public String getTax_name() {
        return tax_name;
    }

    public void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public double getTax_amount() {
        return tax_amount;
    }

    public void setTax_amount(double tax_amount) {
        this.tax_amount = tax_amount;
    }

    public int getTax_included() {
        return tax_included;
    }

    public void setTax_included(int tax_included) {
        this.tax_included = tax_included;
    }

    public double getCredits_available() {
        return credits_available;
    }

    public void setCredits_available(double credits_available) {
        this.credits_available = credits_available;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotal_using_credits() {
        return total_using_credits;
    }

    public void setTotal_using_credits(double total_using_credits) {
        this.total_using_credits = total_using_credits;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }
}
