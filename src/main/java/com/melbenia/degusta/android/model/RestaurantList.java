/*
 * Mutable holder pairing one Restaurant with promotion data for it: a description, three picture
 * URLs, a discount window and type, an audience, a shift and a range text. Every getter and setter
 * stores or returns its value unchanged, with no parsing of the date strings and no check of the
 * discount.
 */
package com.melbenia.degusta.android.model;

public class RestaurantList {

    String description;
    String picture_url;
    String picture_url_square;
    String thumbnail_url_square;
    /**
     * Start and stop are kept as raw strings; nothing here compares them or checks that start
     * precedes stop.
     */
    String discount_start;
    String discount_stop;
    String discount_type;
    String audience;
    String hot_deal_shift;
    /**
     * Promotion discount as a plain int, separate from the discount fields inside Restaurant's
     * nested types and not checked against any range.
     */
    int discount;
    String hot_deal_range_text;
    /**
     * Separate from Restaurant.highlight; setting one leaves the other unchanged, so readers must
     * pick which level they mean.
     */
    int highlight;
    /**
     * Restaurant reference, null until set; getRestaurant returns the same object, so edits made
     * through it affect this entry.
     */
    Restaurant restaurant;

    public String getDiscount_start() {
        return discount_start;
    }

    public void setDiscount_start(String discount_start) {
        this.discount_start = discount_start;
    }

    public String getDiscount_stop() {
        return discount_stop;
    }

    public void setDiscount_stop(String discount_stop) {
        this.discount_stop = discount_stop;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public String getHot_deal_shift() {
        return hot_deal_shift;
    }

    public void setHot_deal_shift(String hot_deal_shift) {
        this.hot_deal_shift = hot_deal_shift;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getHot_deal_range_text() {
        return hot_deal_range_text;
    }

    public void setHot_deal_range_text(String hot_deal_range_text) {
        this.hot_deal_range_text = hot_deal_range_text;
    }

    public int getHighlight() {
        return highlight;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getPicture_url_square() {
        return picture_url_square;
    }

    public void setPicture_url_square(String picture_url_square) {
        this.picture_url_square = picture_url_square;
    }

    public String getThumbnail_url_square() {
        return thumbnail_url_square;
    }

    public void setThumbnail_url_square(String thumbnail_url_square) {
        this.thumbnail_url_square = thumbnail_url_square;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }
}
