/*
 * Reports a picture with a text cause, plus the device type, name and string and the app version
 * it was sent from. All five values are write-only and unchecked.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsPictureReport {
    String cause;
    String device_type;
    String device_name;
    String device_string;
    String app_version;

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_string(String device_string) {
        this.device_string = device_string;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
