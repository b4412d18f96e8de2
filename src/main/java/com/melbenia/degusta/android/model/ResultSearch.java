package com.melbenia.degusta.android.model;

/**
 * One page of a restaurant search, with the sponsored restaurants apart. expire_time is set on the
 * device when cached.
 */
public class ResultSearch {
    Restaurant[] results;
    Restaurant[] ads;
    int next_page_offset;
    long expire_time;

    public Restaurant[] getResults() {
        return results;
    }

    public Restaurant[] getAds() {
        return ads;
    }

    public int getNext_page_offset() {
        return next_page_offset;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }
}
