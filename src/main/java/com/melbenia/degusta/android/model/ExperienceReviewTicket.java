/*
 * Review state of one ticket: a status string, the experience and buyer details, and review_info,
 * an array of inner ReviewInfo objects. Access is read-only.
 */
package com.melbenia.degusta.android.model;

/**
 * Review of one experience ticket, with the review written so far if any.
 */
public class ExperienceReviewTicket {
    String status;
    String experience_name;
    String buyer_name;
    String buyer_pic;
    /**
     * review_info is null until set and may also be empty, so callers check both before reading
     * element 0.
     */
    ReviewInfo[] review_info;

    public String getStatus() {
        return status;
    }

    public String getExperience_name() {
        return experience_name;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public String getBuyer_pic() {
        return buyer_pic;
    }

    public ReviewInfo[] getReview_info() {
        return review_info;
    }

    public class ReviewInfo {
        int rating;
        String rating_name;
        String title;
        String review;
        String date_formatted;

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

        public String getDate_formatted() {
            return date_formatted;
        }
    }
}
