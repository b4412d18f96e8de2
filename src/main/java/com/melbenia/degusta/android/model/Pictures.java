/*
 * Holds a batch of Picture entries with a count and an expire_time, each stored as given.
 */
package com.melbenia.degusta.android.model;

public class Pictures {

    /**
     * Set independently of the pictures array; nothing here keeps count equal to pictures.length.
     */
    int count;
    Picture[] pictures;
    long expire_time;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Picture[] getPictures() {
        return pictures;
    }

    public void setPictures(Picture[] pictures) {
        this.pictures = pictures;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }
}
