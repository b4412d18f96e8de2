/*
 * Holds one photo URL string for a notification and is the base class that NotifLikeExtraData
 * extends.
 */
package com.melbenia.degusta.android.model;

public class NotifExtraData {
    String url_foto;

    public NotifExtraData() {
    }

    public String getUrl_foto() {
        return url_foto;
    }

    public void setUrl_foto(String url_foto) {
        this.url_foto = url_foto;
    }
}
