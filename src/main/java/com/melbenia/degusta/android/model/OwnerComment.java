package com.melbenia.degusta.android.model;

/**
 * Answer of the restaurant owner to a review.
 */
public class OwnerComment {
    String restaurant_name;
    String response;

    public String getRestaurant_name() {
        return restaurant_name;
    }

    public String getResponse() {
        return response;
    }
}
