/*
 * Pairs an id_gcm string with a long timestamp, both behind plain accessors.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsPingUnlockDiscounts {
    String id_gcm;
    /**
     * A long, so it stays 0 until set.
     */
    long timestamp;

    public String getId_gcm() {
        return id_gcm;
    }

    public void setId_gcm(String id_gcm) {
        this.id_gcm = id_gcm;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
