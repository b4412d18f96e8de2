/*
 * Carries the single e-mail address of a password recovery request.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsRecoverPassword {
    String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
