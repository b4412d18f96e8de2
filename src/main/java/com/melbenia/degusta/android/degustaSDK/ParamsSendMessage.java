/*
 * Carries a message to the receiver given by id, with a subject and text; all three are set only.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsSendMessage {
    int id_receiver;
    String subject;
    String message;

    public void setId_receiver(int id_receiver) {
        this.id_receiver = id_receiver;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
