/*
 * Carries an invite request: a sender name, an array of EmailInvite entries and a link string,
 * each with plain accessors.
 */
package com.melbenia.degusta.android.degustaSDK;

import com.melbenia.degusta.android.model.EmailInvite;

public class ParamsInviteFriendsApp {
    String sender_name;
    /**
     * The setter keeps the array reference; it is null until set, and duplicate addresses are not
     * checked.
     */
    EmailInvite[] emails;
    String branch_link;

    public String getBranch_link() {
        return branch_link;
    }

    public void setBranch_link(String branch_link) {
        this.branch_link = branch_link;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public EmailInvite[] getEmails() {
        return emails;
    }

    public void setEmails(EmailInvite[] emails) {
        this.emails = emails;
    }
}
