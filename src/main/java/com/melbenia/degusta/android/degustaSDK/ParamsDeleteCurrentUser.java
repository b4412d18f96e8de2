/*
 * Carries one reason string through a plain getter and setter; it is null until set.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsDeleteCurrentUser {
    String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
