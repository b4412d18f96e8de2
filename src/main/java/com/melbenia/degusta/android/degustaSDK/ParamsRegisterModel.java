/*
 * Registration values set once through the constructor; there are no getters or setters, so only
 * code in this package can read or change the fields afterwards.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsRegisterModel {
    String last_name;
    String first_name;
    String gender;
    String email;
    String password;
    String autogenerate_username;
    String device_name;
    String device_type;
    String device_string;
    String app_version;

    /**
     * The parameter order differs from the field order: device_type comes before device_name here,
     * so callers must pass them in that sequence.
     */
    public ParamsRegisterModel(String last_name, String first_name, String gender, String email, String password, String autogenerate_username, String device_type, String device_name, String device_string, String app_version) {
        this.last_name = last_name;
        this.first_name = first_name;
        this.gender = gender;
        this.email = email;
        this.password = password;
        this.autogenerate_username = autogenerate_username;
        this.device_name = device_name;
        this.device_type = device_type;
        this.device_string = device_string;
        this.app_version = app_version;
    }
}
