/*
 * Read-only checkout line with a name, an info text and a total price, with no setters.
 */
package com.melbenia.degusta.android.model;

/**
 * One line of the checkout breakdown.
 */
public class GuestPackage {
    String package_name;
    String package_info;
    /**
     * The total exists only as formatted text, so no numeric amount is available here.
     */
    String package_price_total_formatted;

    public String getPackage_name() {
        return package_name;
    }

    public String getPackage_info() {
        return package_info;
    }

    public String getPackage_price_total_formatted() {
        return package_price_total_formatted;
    }
}
