package com.melbenia.degusta.android.lib;

/**
 * Error raised by the app's own code (API errors worth reporting, an empty Facebook answer). It is
 * checked, so every throw sits in a try that reports it.
 */
public class DegustaException extends Exception {

    public DegustaException() {
        super();
    }

    public DegustaException(String message) {
        super(message);
    }
}
