/*
 * Carries one page of experience search results: a count, a next-page offset and an Experience
 * array, with plain accessors.
 */
package com.melbenia.degusta.android.model;

public class ResultSearchExperiences {

    /**
     * Stored on its own; nothing here keeps it equal to results.length.
     */
    int count;
    int next_page_offset;
    Experience[] results;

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

    public Experience[] getResults() {
        return results;
    }

    public void setResults(Experience[] results) {
        this.results = results;
    }
}
