/*
 * Callback with one method that hands over a result typed only as Object.
 */
package com.melbenia.degusta.android.degustaSDK;

public interface CallbackApiDegusta {
    void onResponse(Object obj);
}
