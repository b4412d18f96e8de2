package com.melbenia.degusta.android.model;

/**
 * Reply to recommending a dish.
 */
public class RecommendedDish {
    String message;

    public String getMessage() {
        return message;
    }
}
