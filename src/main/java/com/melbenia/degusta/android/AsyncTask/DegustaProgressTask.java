/*
 * Lets code outside the task publish integer progress through the protected publishProgress.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.os.AsyncTask;

public abstract class DegustaProgressTask extends AsyncTask<String, Integer, String> {
    public void publishProgressDg(int progress) {
        publishProgress(progress);
    }
}
