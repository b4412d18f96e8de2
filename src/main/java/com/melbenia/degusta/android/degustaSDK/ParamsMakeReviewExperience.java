/*
 * Carries a review of an experience: the experience and ticket ids, an integer rating, a title and
 * the text. All five values are write-only and no setter checks ranges or empty input.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsMakeReviewExperience {
    int id_experience;
    int id_ticket;
    int rating;
    String title;
    String review;

    public void setId_experience(int id_experience) {
        this.id_experience = id_experience;
    }

    public void setId_ticket(int id_ticket) {
        this.id_ticket = id_ticket;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReview(String review) {
        this.review = review;
    }
}
