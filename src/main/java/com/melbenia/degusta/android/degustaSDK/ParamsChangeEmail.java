/*
 * Carries one new email string through a plain getter and setter, with no format check.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsChangeEmail {
    String new_email;

    public String getNew_email() {
        return new_email;
    }

    public void setNew_email(String new_email) {
        this.new_email = new_email;
    }
}
