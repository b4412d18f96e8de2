/*
 * One experience review for display: the buyer's name and picture, a formatted date, an int rating
 * with its name, a title and the text, all read-only through getters.
 */
package com.melbenia.degusta.android.model;

public class ExperienceReview {
    String buyer_name;
    String buyer_pic;
    String date_formatted;
    int rating;
    String rating_name;
    String title;
    String review;

    public String getBuyer_name() {
        return buyer_name;
    }

    public String getBuyer_pic() {
        return buyer_pic;
    }

    public String getDate_formatted() {
        return date_formatted;
    }

    public int getRating() {
        return rating;
    }

    public String getRating_name() {
        return rating_name;
    }

    public String getTitle() {
        return title;
    }

    public String getReview() {
        return review;
    }
}
