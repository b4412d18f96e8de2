/*
 * Report parameters for a comment: device and app details, a user id, the complaint text, the
 * comment and restaurant name, and the comment id. The constructor presets report_type to
 * "comment", and every other field has a plain getter and setter pair.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsReportComment {

    String report_type;
    String device_type;
    String device_name;
    String device_string;
    String app_version;
    /**
     * The two ids are ints, so an id left unset reads as 0.
     */
    int id_user_multi;
    String complain;
    /**
     * comment and name_rest are kept apart from complain; none of them is checked for length or
     * emptiness.
     */
    String comment;
    String name_rest;
    int id_comment;

    /**
     * Presetting report_type means a freshly built object already carries "comment";
     * setReport_type can overwrite it with any value, including null.
     */
    public ParamsReportComment() {
        report_type = "comment";
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getName_rest() {
        return name_rest;
    }

    public void setName_rest(String name_rest) {
        this.name_rest = name_rest;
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

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;



    }

    public int getId_comment() {
        return id_comment;
    }

    public void setId_comment(int id_comment) {
        this.id_comment = id_comment;
    }
}
