package com.melbenia.degusta.android.degustaSDK;

/**
 * action is "set" or "clear"; param is the list, "saved" or "visited".
 */
public class ParamsFavorite {
    int id_restaurant;
    String action;
    String param;

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
