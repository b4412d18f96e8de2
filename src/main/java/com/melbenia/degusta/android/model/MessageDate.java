/*
 * Groups chat messages under one date, held both raw and formatted for display; all three fields
 * have their own setters, so nothing keeps them consistent with each other.
 */
package com.melbenia.degusta.android.model;

/**
 * The chat messages of one day.
 */
public class MessageDate {
    String date;
    String date_formatted;
    ChatMessage[] messages;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_formatted() {
        return date_formatted;
    }

    public void setDate_formatted(String date_formatted) {
        this.date_formatted = date_formatted;
    }

    public ChatMessage[] getMessages() {
        return messages;
    }

    public void setMessages(ChatMessage[] messages) {
        this.messages = messages;
    }
}
