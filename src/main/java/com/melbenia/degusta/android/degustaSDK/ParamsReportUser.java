/*
 * Report parameters for a user: device and app details, a user id and the complaint text, with
 * report_type fixed to "user" by the constructor. Unlike ParamsReportComment, it has no getter or
 * setter for report_type, so code outside this package cannot read or change that value.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsReportUser {
    String report_type;
    String device_type;
    String device_name;
    String device_string;
    String app_version;
    /**
     * An int, so an unset id reads as 0.
     */
    int id_user_multi;
    /**
     * Stored as given, with no length or emptiness check.
     */
    String complain;

    public ParamsReportUser() {
        report_type = "user";
    }

    public int getId_user_multi() {
        return id_user_multi;
    }

    public void setId_user_multi(int id_user_multi) {
        this.id_user_multi = id_user_multi;
    }

    public String getComplain() {
        return complain;
    }

    public void setComplain(String complain) {
        this.complain = complain;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_string() {
        return device_string;
    }

    public void setDevice_string(String device_string) {
        this.device_string = device_string;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
