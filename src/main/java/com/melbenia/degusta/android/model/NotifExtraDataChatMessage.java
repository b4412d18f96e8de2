/*
 * Holds the chat id, thread id and display name carried by a chat message notification.
 */
package com.melbenia.degusta.android.model;

public class NotifExtraDataChatMessage {
    /**
     * The chat and thread ids are separate ints that default to 0.
     */
    int id_chat;
    int id_thread;
    String display_name;

    public NotifExtraDataChatMessage() {
    }

    public int getId_chat() {
        return id_chat;
    }

    public void setId_chat(int id_chat) {
        this.id_chat = id_chat;
    }

    public int getId_thread() {
        return id_thread;
    }

    public void setId_thread(int id_thread) {
        this.id_thread = id_thread;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}
