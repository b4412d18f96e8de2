/*
 * Three read-only strings from an upload reply. url_to_share is returned exactly as stored.
 */
package com.melbenia.degusta.android.model;

/**
 * Reply to a photo upload.
 */
public class UploadPhotoModel {
    String restaurant_name;
    String title;
    String url_to_share;

    public String getRestaurant_name() {
        return restaurant_name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl_to_share() {
        return url_to_share;
    }
}
