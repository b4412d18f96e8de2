/*
 * Holds one chat message for a thread: the thread id, the text, a type, and two time values kept
 * as strings. Everything but the thread id can be read back.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsSendChat {
    int id_thread;
    String message;
    String type;
    /**
     * Both time values are strings, so whatever format the caller writes is kept without parsing.
     */
    String milli_time;
    String time_add;

    public void setId_thread(int id_thread) {
        this.id_thread = id_thread;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMilli_time() {
        return milli_time;
    }

    public void setMilli_time(String milli_time) {
        this.milli_time = milli_time;
    }

    public String getTime_add() {
        return time_add;
    }

    public void setTime_add(String time_add) {
        this.time_add = time_add;
    }
}
