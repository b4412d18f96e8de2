/*
 * Packs a Facebook sign-in: the account id and token, first and last name, gender and e-mail, the
 * device type, name and string, the app version, and two integer flags.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * Facebook login or registration. force_registration 1 registers even when the e-mail already has
 * an account.
 */
public class ParamsFacebookLoginModel {
    String id;
    String token;
    String first_name;
    String last_name;
    String gender;
    String email;
    String device_type;
    String device_name;
    String device_string;
    String app_version;
    /**
     * Integer flag rather than a boolean; the constructor sets it and setValidated_email can
     * overwrite it before sending.
     */
    int validated_email;
    int force_registration;

    /**
     * Takes all twelve values in field order; afterwards only the e-mail and the two flags can be
     * changed, and the e-mail is the only value with a getter.
     */
    public ParamsFacebookLoginModel(String id, String token, String first_name, String last_name, String gender, String email, String device_type, String device_name, String device_string, String app_version, int validated_email, int force_registration) {
        this.id = id;
        this.token = token;
        this.first_name = first_name;
        this.last_name = last_name;
        this.gender = gender;
        this.email = email;
        this.device_type = device_type;
        this.device_name = device_name;
        this.device_string = device_string;
        this.app_version = app_version;
        this.validated_email = validated_email;
        this.force_registration = force_registration;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setValidated_email(int validated_email) {
        this.validated_email = validated_email;
    }

    public void setForce_registration(int force_registration) {
        this.force_registration = force_registration;
    }
}
