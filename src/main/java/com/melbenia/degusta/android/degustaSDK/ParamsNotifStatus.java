/*
 * Settings entry for one notification, with an id and separate push and email status integers; it
 * is the element type of the array in ParamsConfigNotifications.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsNotifStatus {
    /**
     * The statuses are plain ints with no range check; unset values read as 0.
     */
    int push_status;
    int email_status;
    int id_notification;

    public int getEmail_status() {
        return email_status;
    }

    public void setEmail_status(int email_status) {
        this.email_status = email_status;
    }

    public int getId_notification() {
        return id_notification;
    }

    public void setId_notification(int id_notification) {
        this.id_notification = id_notification;
    }

    public int getPush_status() {
        return push_status;
    }

    public void setPush_status(int push_status) {
        this.push_status = push_status;
    }
}
