/*
 * Carries an action, the object it acts on and a notification id for changing one notification;
 * the strings stay null and id_notification stays 0 until their setters run.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsSetNotification
{
    String action;
    String action_on_object;
    int id_notification;

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public String getAction_on_object()
    {
        return action_on_object;
    }

    public void setAction_on_object(String action_on_object)
    {
        this.action_on_object = action_on_object;
    }

    public int getId_notification()
    {
        return id_notification;
    }

    public void setId_notification(int id_notification)
    {
        this.id_notification = id_notification;
    }
}
