/*
 * Holds a problem report about a restaurant: the form's case, the report text, another problem, a
 * name, address, phone, e-mail, hours and coordinates, plus device and app details. Only
 * case_problem can be read back, and no setter checks its input.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * A problem reported on a restaurant. case_problem tells which form sent it; only that form's
 * fields are filled.
 */
public class ParamsReportProblem {
    String case_problem;
    String report;
    String other_problem;
    String name;
    String address;
    String phone;
    String email;
    String hours;
    /**
     * Coordinates travel as strings, so no numeric format or range is enforced here.
     */
    String lat;
    String lon;
    String device_type;
    String device_name;
    String device_string;
    String app_version;

    /**
     * The only getter, so callers can branch on which form filled the object without reading any
     * other field.
     */
    public String getCase_problem() {
        return case_problem;
    }

    public void setCase_problem(String case_problem) {
        this.case_problem = case_problem;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public void setOther_problem(String other_problem) {
        this.other_problem = other_problem;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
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
