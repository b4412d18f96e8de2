/*
 * Wraps an array of ParamsNotifStatus entries; the setter keeps the caller's array, not a copy.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsConfigNotifications {
    ParamsNotifStatus[] notifications;

    public ParamsNotifStatus[] getNotifications() {
        return notifications;
    }

    public void setNotifications(ParamsNotifStatus[] notifications) {
        this.notifications = notifications;
    }
}
