/*
 * Holds the filters of an experience search: categories, tags and their display names, regions,
 * slot ranges, a price band, guest count, an availability window, a restaurant id, a sort key and
 * paging. Array setters store the reference they are given and array getters return it, so a
 * caller that changes such an array afterwards also changes this object. The restaurant id, sort
 * key and offset have no getters.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * Body of an experience search. Unset numbers are sent as 0, which the server reads as no filter.
 */
public class ParamsSearchExperiences {
    /**
     * Arrays left unset stay null rather than empty.
     */
    String[] categories;
    String[] tags;
    String[] tags_display_names;
    int[] regions;
    String[] slot_range;
    /**
     * Float prices; an unset bound is 0.0.
     */
    float price_min;
    float price_max;
    int guest_quantity;
    /**
     * Dates travel as strings, so no date format is checked here.
     */
    String date_available_start;
    String date_available_end;
    int id_restaurant;
    String sort;
    /**
     * Paging pair; offset has no getter, so only limit can be read back, and both stay 0 unless
     * set.
     */
    int limit;
    int offset;

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String[] getTags_display_names() {
        return tags_display_names;
    }

    public void setTags_display_names(String[] tags_display_names) {
        this.tags_display_names = tags_display_names;
    }

    public int[] getRegions() {
        return regions;
    }

    public void setRegions(int[] regions) {
        this.regions = regions;
    }

    public String[] getSlot_range() {
        return slot_range;
    }

    public void setSlot_range(String[] slot_range) {
        this.slot_range = slot_range;
    }

    public float getPrice_min() {
        return price_min;
    }

    public void setPrice_min(float price_min) {
        this.price_min = price_min;
    }

    public float getPrice_max() {
        return price_max;
    }

    public void setPrice_max(float price_max) {
        this.price_max = price_max;
    }

    public int getGuest_quantity() {
        return guest_quantity;
    }

    public void setGuest_quantity(int guest_quantity) {
        this.guest_quantity = guest_quantity;
    }

    public String getDate_available_start() {
        return date_available_start;
    }

    public void setDate_available_start(String date_available_start) {
        this.date_available_start = date_available_start;
    }

    public String getDate_available_end() {
        return date_available_end;
    }

    public void setDate_available_end(String date_available_end) {
        this.date_available_end = date_available_end;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
