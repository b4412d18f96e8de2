/*
 * Pairs a thread id with a state string for a chat state change; id_thread is 0 until set.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsSetChatState
{
    int id_thread;
    String state;

    public int getId_thread()
    {
        return id_thread;
    }

    public void setId_thread(int id_thread)
    {
        this.id_thread = id_thread;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }
}
