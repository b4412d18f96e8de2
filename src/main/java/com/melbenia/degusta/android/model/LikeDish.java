package com.melbenia.degusta.android.model;

/**
 * Reply to liking a dish: its new like count.
 */
public class LikeDish {
    int likes;

    public int getLikes() {
        return likes;
    }
}
