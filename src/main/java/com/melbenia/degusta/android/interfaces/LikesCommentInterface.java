package com.melbenia.degusta.android.interfaces;

import com.melbenia.degusta.android.model.CommentRestaurant;

/**
 * Implemented by the screens that list reviews, so an adapter can update a review's likes before
 * the server answers.
 */
public interface LikesCommentInterface {
    void callBackLikeFake(int position, CommentRestaurant.Like[] likes, String type);
}
