package com.melbenia.degusta.android.model;

/**
 * Delivery link data of a restaurant (Appetito 24). Strings are stored as received.
 */
public class Appetito {
    String delivery_cost_formatted;
    String deeplink_a24;
    String url_a24;

    public String getDelivery_cost_formatted() {
        return delivery_cost_formatted;
    }

    public String getDeeplink_a24() {
        return deeplink_a24;
    }

    public String getUrl_a24() {
        return url_a24;
    }
}
