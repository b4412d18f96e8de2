/*
 * Holds one discount or benefit as plain fields, with a getter and setter for each that return or
 * store the value unchanged. No method here computes, validates or converts anything. The is_*
 * values are kept as int, the start and end times as String, and the brands as an array of
 * RV2_DiscountBenefitBrand, so any parsing or meaning is left to the code that reads them.
 */
package com.melbenia.degusta.android.model;

/**
 * Only silences compiler warnings about unused members; it changes nothing at run time.
 */
@SuppressWarnings("unused")
public class RV2_DiscountBenefit {
    /**
     * Fields have no access modifier, so any class in this package can read or write them directly
     * and skip the accessors. An int left unset reads as 0 and a reference left unset reads as
     * null.
     */
    int is_active;
    int is_active_now;
    int is_legacy;
    int id;
    int is_published;
    /**
     * Numeric benefit value. benefit_name and benefit_formatted are separate strings and nothing
     * here derives them from it, so setting one leaves the others unchanged.
     */
    int benefit;
    String discount_color;
    String discount_class;
    String discount_type;
    String discount_type_name;
    /**
     * Stored as int, so a fractional discount such as 12.5 cannot be held here.
     */
    int discount;
    /**
     * Array reference shared with callers. setBrand stores the passed array without copying it,
     * and getBrand hands back that same array, so changes to its elements show through on both
     * sides.
     */
    RV2_DiscountBenefitBrand[] brand;
    String discount_title;
    String benefit_name;
    /**
     * Kept as a String, unlike the int id field above.
     */
    String id_audience;
    String audience_name;
    String discount_conditions;
    /**
     * Declares three String fields in one statement; each has its own getter and setter below.
     */
    String title2x1, subtitle2x1, clarification2x1;
    /**
     * Start and end times are raw strings. Nothing here parses them or checks that the start comes
     * before the end.
     */
    String date_time_start_utc;
    String date_time_end_utc;
    /**
     * Nothing here enforces this limit, and an unset value reads as 0.
     */
    int max_diner_limit;
    int time_limited;
    int order;
    String status;
    String associated_menu;
    int id_associated_menu;
    String benefit_formatted;
    String benefit_type;

    /**
     * Returns the stored array itself, which is null until setBrand is called.
     */
    public RV2_DiscountBenefitBrand[] getBrand() {
        return brand;
    }

    public void setBrand(RV2_DiscountBenefitBrand[] brand) {
        this.brand = brand;
    }

    public String getTitle2x1() {
        return title2x1;
    }

    public void setTitle2x1(String title2x1) {
        this.title2x1 = title2x1;
    }

    public String getSubtitle2x1() {
        return subtitle2x1;
    }

    public void setSubtitle2x1(String subtitle2x1) {
        this.subtitle2x1 = subtitle2x1;
    }

    public String getClarification2x1() {
        return clarification2x1;
    }

    public void setClarification2x1(String clarification2x1) {
        this.clarification2x1 = clarification2x1;
    }

    /**
     * The associated menu's id and name are stored independently, so keeping them consistent is up
     * to the caller.
     */
    public int getId_associated_menu() {
        return id_associated_menu;
    }

    public void setId_associated_menu(int id_associated_menu) {
        this.id_associated_menu = id_associated_menu;
    }

    public String getAssociated_menu() {
        return associated_menu;
    }

    public void setAssociated_menu(String associated_menu) {
        this.associated_menu = associated_menu;
    }

    /**
     * Returns whatever string was last set; it is not built from benefit or benefit_type.
     */
    public String getBenefit_formatted() {
        return benefit_formatted;
    }

    public void setBenefit_formatted(String benefit_formatted) {
        this.benefit_formatted = benefit_formatted;
    }

    public String getBenefit_type() {
        return benefit_type;
    }

    public void setBenefit_type(String benefit_type) {
        this.benefit_type = benefit_type;
    }

    public String getDiscount_title() {
        return discount_title;
    }

    public void setDiscount_title(String discount_title) {
        this.discount_title = discount_title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the int discount as stored, with no range check; a negative or very large value
     * comes back unchanged.
     */
    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    /**
     * discount_type and discount_type_name are separate fields and are not kept in step by this
     * class.
     */
    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public String getDiscount_type_name() {
        return discount_type_name;
    }

    public void setDiscount_type_name(String discount_type_name) {
        this.discount_type_name = discount_type_name;
    }

    public String getDiscount_color() {
        return discount_color;
    }

    public void setDiscount_color(String discount_color) {
        this.discount_color = discount_color;
    }

    public String getDiscount_class() {
        return discount_class;
    }

    public void setDiscount_class(String discount_class) {
        this.discount_class = discount_class;
    }

    public int getBenefit() {
        return benefit;
    }

    public void setBenefit(int benefit) {
        this.benefit = benefit;
    }

    public String getBenefit_name() {
        return benefit_name;
    }

    public void setBenefit_name(String benefit_name) {
        this.benefit_name = benefit_name;
    }

    public String getId_audience() {
        return id_audience;
    }

    public void setId_audience(String id_audience) {
        this.id_audience = id_audience;
    }

    public String getAudience_name() {
        return audience_name;
    }

    public void setAudience_name(String audience_name) {
        this.audience_name = audience_name;
    }

    public String getDiscount_conditions() {
        return discount_conditions;
    }

    public void setDiscount_conditions(String discount_conditions) {
        this.discount_conditions = discount_conditions;
    }

    /**
     * Returned as the raw string; the caller must parse it before comparing times.
     */
    public String getDate_time_start_utc() {
        return date_time_start_utc;
    }

    public void setDate_time_start_utc(String date_time_start_utc) {
        this.date_time_start_utc = date_time_start_utc;
    }

    public String getDate_time_end_utc() {
        return date_time_end_utc;
    }

    public void setDate_time_end_utc(String date_time_end_utc) {
        this.date_time_end_utc = date_time_end_utc;
    }

    public int getMax_diner_limit() {
        return max_diner_limit;
    }

    public void setMax_diner_limit(int max_diner_limit) {
        this.max_diner_limit = max_diner_limit;
    }

    /**
     * Plain int; nothing here treats it as a boolean or restricts it to particular values.
     */
    public int getTime_limited() {
        return time_limited;
    }

    public void setTime_limited(int time_limited) {
        this.time_limited = time_limited;
    }

    public int getIs_published() {
        return is_published;
    }

    public void setIs_published(int is_published) {
        this.is_published = is_published;
    }

    /**
     * Accessors for the field named order, which holds an int with no check on its range.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    /**
     * is_active and is_active_now are independent ints; setting one does not change the other.
     */
    public int getIs_active_now() {
        return is_active_now;
    }

    public void setIs_active_now(int is_active_now) {
        this.is_active_now = is_active_now;
    }

    public int getIs_legacy() {
        return is_legacy;
    }

    public void setIs_legacy(int is_legacy) {
        this.is_legacy = is_legacy;
    }

    /**
     * status is a free-form String; no check limits it to known values.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
