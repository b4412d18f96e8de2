package com.melbenia.degusta.android.degustaSDK;

/**
 * The host's answer to a private group request.
 */
public class ParamsConfirmationPrivateExperience {
    int id_experience;
    String status;

    public void setId_experience(int id_experience) {
        this.id_experience = id_experience;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
