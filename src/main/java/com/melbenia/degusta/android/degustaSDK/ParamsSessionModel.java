/*
 * Holds login credentials plus device and app version details for opening a session; with no
 * getters or setters, the values are fixed by the constructor and readable only through the
 * package-private fields.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsSessionModel
{
    String login_name;
    String password;
    String device_name;
    String device_type;
    String device_string;
    String app_version;

    public ParamsSessionModel(String login_name, String password, String device_name, String device_type, String device_string, String app_version)
    {
        this.login_name = login_name;
        this.password = password;
        this.device_name = device_name;
        this.device_type = device_type;
        this.device_string = device_string;
        this.app_version = app_version;
    }
}
