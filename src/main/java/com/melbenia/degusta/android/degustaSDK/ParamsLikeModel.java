package com.melbenia.degusta.android.degustaSDK;

/**
 * action is "set" or "reset"; type is the like type, e.g. "meGusta".
 */
public class ParamsLikeModel {
    String action;
    String type;

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(String type) {
        this.type = type;
    }
}
