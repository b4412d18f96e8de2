package com.melbenia.degusta.android.model;

/**
 * State change of a chat thread pushed through Pusher.
 */
public class ChatPusherThreadState {
    int id_user_multi_owner_state;

    public int getId_user_multi_owner_state() {
        return id_user_multi_owner_state;
    }
}
