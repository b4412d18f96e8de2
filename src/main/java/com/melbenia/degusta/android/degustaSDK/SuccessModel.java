/*
 * Holds a status string and an optional user message from a response; BorrarCuentaTwoDialog treats
 * a status of "ok", in any letter case, as success.
 */
package com.melbenia.degusta.android.degustaSDK;

public class SuccessModel
{
    String status;
    String user_msg;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getUser_msg()
    {
        return user_msg;
    }

    public void setUser_msg(String user_msg)
    {
        this.user_msg = user_msg;
    }
}
