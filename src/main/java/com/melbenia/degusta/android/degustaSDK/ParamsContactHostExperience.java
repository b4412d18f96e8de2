/*
 * Parameter object for contacting a host about an experience: a reason and a message plus three
 * integer ids, each exposed through a plain getter and setter.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsContactHostExperience {

    String reason;
    /**
     * The three id fields are primitive ints, so any id left unset reads as 0, not null.
     */
    int id_experience;
    int id_purchase;
    int id_prospect_user;
    String message;



    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getId_experience() {
        return id_experience;
    }

    public void setId_experience(int id_experience) {
        this.id_experience = id_experience;
    }

    public int getId_purchase() {
        return id_purchase;
    }

    public void setId_purchase(int id_purchase) {
        this.id_purchase = id_purchase;
    }

    public int getId_prospect_user() {
        return id_prospect_user;
    }

    public void setId_prospect_user(int id_prospect_user) {
        this.id_prospect_user = id_prospect_user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
