package com.melbenia.degusta.android.model;

/**
 * A review found by a search, with the searched words marked in HTML.
 */
public class SearchCommentRestaurant {
    int id;
    String review_with_highlights;

    public int getId() {
        return id;
    }

    public String getReview_with_highlights() {
        return review_with_highlights;
    }
}
