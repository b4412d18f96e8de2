/*
 * Wraps a ChatThread array in one field, passed by reference without copying.
 */
package com.melbenia.degusta.android.model;

public class ChatThreads {
    ChatThread[] threads;

    public ChatThread[] getThreads() {
        return threads;
    }

    public void setThreads(ChatThread[] threads) {
        this.threads = threads;
    }
}
