/*
 * Holds a count and an array of restaurants that are set separately, so nothing here keeps count
 * equal to the array length, and getRestaurants returns the stored array itself.
 */
package com.melbenia.degusta.android.model;

/**
 * One favourites list (saved or visited) with its count.
 */
public class FavoriteModel {
    int count;
    Restaurant[] restaurants;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Restaurant[] getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(Restaurant[] restaurants) {
        this.restaurants = restaurants;
    }
}
