/*
 * Holds one state string for a thread, null until set.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsThreadState
{
    String state;

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }
}
