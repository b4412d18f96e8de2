package com.melbenia.degusta.android.model;

/**
 * One page of reviews. pending_comments and rejected_comments are the user's own reviews not yet
 * published.
 */
public class ResultComments {
    int count;
    int count_filtered;
    CommentRestaurant[] comments;
    CommentRestaurant[] pending_comments;
    CommentRestaurant[] rejected_comments;
    RecentlyReviewed recently_reviewed;
    long expire_time;

    public int getCount() {
        return count;
    }

    public int getCount_filtered() {
        return count_filtered;
    }

    public CommentRestaurant[] getComments() {
        return comments;
    }

    public CommentRestaurant[] getPending_comments() {
        return pending_comments;
    }

    public CommentRestaurant[] getRejected_comments() {
        return rejected_comments;
    }

    public RecentlyReviewed getRecently_reviewed() {
        return recently_reviewed;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    /**
     * Whether the user may review the restaurant now; msg explains why not.
     */
    public class RecentlyReviewed {
        int status;
        String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }
}
