/*
 * A mutable bean for one chat message and its sender data: every field has a setter, so a message
 * can be built on the device field by field and changed in place later. Several times of the
 * message sit side by side as strings (date, date_time, hour_format, milli_time, time_add). None
 * is parsed or kept consistent with the others here, so whoever sets one must also set the others
 * that readers use.
 */
package com.melbenia.degusta.android.model;

/**
 * One chat message. A message written on the device is built with status "enviando" until the
 * server confirms it.
 */
public class ChatMessage {
    int id;
    /**
     * id_thread, date_time and milli_time have setters but no getters, so outside this class they
     * can only be read by direct field access within the package.
     */
    int id_thread;
    int id_user_multi_sender;
    String message;
    String type;
    String status;
    String date;
    String date_time;
    String hour_format;
    String milli_time;
    String time_add;
    /**
     * Sender data is held as an array; getUser and setUser pass the array itself, not a copy.
     */
    ChatMessageUser[] user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setId_thread(int id_thread) {
        this.id_thread = id_thread;
    }

    public int getId_user_multi_sender() {
        return id_user_multi_sender;
    }

    public void setId_user_multi_sender(int id_user_multi_sender) {
        this.id_user_multi_sender = id_user_multi_sender;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getHour_format() {
        return hour_format;
    }

    public void setHour_format(String hour_format) {
        this.hour_format = hour_format;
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

    public ChatMessageUser[] getUser() {
        return user;
    }

    public void setUser(ChatMessageUser[] user) {
        this.user = user;
    }
}
