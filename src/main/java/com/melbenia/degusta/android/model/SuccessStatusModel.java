/*
 * Holds only a status string, null until set, with a getter and setter.
 */
package com.melbenia.degusta.android.model;

public class SuccessStatusModel {
    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
