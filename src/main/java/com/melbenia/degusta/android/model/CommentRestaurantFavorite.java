/*
 * Holds a published date-time string and a days-left int, both stored and returned unchanged, with
 * no parsing, date arithmetic or bounds check.
 */
package com.melbenia.degusta.android.model;

public class CommentRestaurantFavorite {

    String published_date_time;
    int days_left;

    public String getPublished_date_time() {
        return published_date_time;
    }

    public void setPublished_date_time(String published_date_time) {
        this.published_date_time = published_date_time;
    }

    public int getDays_left() {
        return days_left;
    }

    public void setDays_left(int days_left) {
        this.days_left = days_left;
    }
}
