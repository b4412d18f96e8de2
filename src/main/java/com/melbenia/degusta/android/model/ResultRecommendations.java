/*
 * Wraps an array of Restaurant under results, read through one getter.
 */
package com.melbenia.degusta.android.model;

public class ResultRecommendations {
    Restaurant[] results;

    public Restaurant[] getResults() {
        return results;
    }
}
