package com.melbenia.degusta.android.AsyncTask;

import android.os.AsyncTask;

public abstract class DegustaProgressTask extends AsyncTask<String, Integer, String> {
    /**
     * Wraps the single value in the array that the varargs publishProgress expects.
     */
    public void publishProgressDg(int progress) {
        publishProgress(new Integer[]{Integer.valueOf(progress)});
    }
}
