/*
 * Holds one id_gcm string, set at construction and replaceable through its setter.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsPing {
    String id_gcm;

    public ParamsPing(String id_gcm) {
        this.id_gcm = id_gcm;
    }

    public String getId_gcm() {
        return id_gcm;
    }

    public void setId_gcm(String id_gcm) {
        this.id_gcm = id_gcm;
    }
}
