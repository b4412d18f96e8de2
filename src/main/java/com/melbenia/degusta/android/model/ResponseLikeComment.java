package com.melbenia.degusta.android.model;

/**
 * Reply to liking a review: the review's like counters after the change.
 */
public class ResponseLikeComment {
    CommentRestaurant.Like[] likes;

    public CommentRestaurant.Like[] getLikes() {
        return likes;
    }
}
