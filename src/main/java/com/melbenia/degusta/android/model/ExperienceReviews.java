/*
 * Holds one page of reviews along with a count and the offset of the next page. The three fields
 * are independent, so count need not equal reviews.length.
 */
package com.melbenia.degusta.android.model;

public class ExperienceReviews {
    int count;
    int next_page_offset;
    ExperienceReview[] reviews;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNext_page_offset() {
        return next_page_offset;
    }

    public void setNext_page_offset(int next_page_offset) {
        this.next_page_offset = next_page_offset;
    }

    public ExperienceReview[] getReviews() {
        return reviews;
    }

    public void setReviews(ExperienceReview[] reviews) {
        this.reviews = reviews;
    }
}
