/*
 * Wraps an array of Lista under lists, read through one getter.
 */
package com.melbenia.degusta.android.model;

public class ResultList {
    Lista[] lists;

    public Lista[] getLists() {
        return lists;
    }
}
