package com.melbenia.degusta.android.model;

/**
 * Scores of a restaurant. has_few_reviews is above 0 when there are too few reviews for the
 * averages to count.
 */
public class ScoreRestaurant {
    double food;
    double service;
    double decor;
    int price;
    String formatted_price;
    String price_category;
    int reviews;
    double popularity;
    int has_few_reviews;

    public double getFood() {
        return food;
    }

    public double getService() {
        return service;
    }

    public double getDecor() {
        return decor;
    }

    public int getPrice() {
        return price;
    }

    public String getFormatted_price() {
        return formatted_price;
    }

    public String getPrice_category() {
        return price_category;
    }

    public int getReviews() {
        return reviews;
    }

    public double getPopularity() {
        return popularity;
    }

    public int getHas_few_reviews() {
        return has_few_reviews;
    }
}
