/*
 * Pairs a URL path string with an int state for one grid photo. The implicit constructor leaves
 * them as null and 0.
 */
package com.melbenia.degusta.android.model;

public class ModelGridViewPhoto {
    String url_path;
    int state;

    public String getUrl_path() {
        return url_path;
    }

    public void setUrl_path(String url_path) {
        this.url_path = url_path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
