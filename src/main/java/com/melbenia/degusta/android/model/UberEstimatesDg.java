/*
 * Holds one long expire_time behind a getter and setter; nothing here compares it with a clock.
 */
package com.melbenia.degusta.android.model;

public class  UberEstimatesDg {
    long expire_time;

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }
}
