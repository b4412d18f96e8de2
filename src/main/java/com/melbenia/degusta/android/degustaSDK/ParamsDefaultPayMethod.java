/*
 * Holds a single make_default flag, which stays false until setMake_default(true) is called.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsDefaultPayMethod {
    boolean make_default;

    public boolean isMake_default() {
        return make_default;
    }

    public void setMake_default(boolean make_default) {
        this.make_default = make_default;
    }
}
