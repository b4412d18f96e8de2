/*
 * Keeps the available credits both as a double and as a preformatted string.
 */
package com.melbenia.degusta.android.model;

public class MyCredits {
    /**
     * The double and the formatted string are set independently, so they can disagree if only one
     * is updated.
     */
    double credits_available;
    String credits_available_formatted;

    public double getCredits_available() {
        return credits_available;
    }

    public void setCredits_available(double credits_available) {
        this.credits_available = credits_available;
    }

    public String getCredits_available_formatted() {
        return credits_available_formatted;
    }

    public void setCredits_available_formatted(String credits_available_formatted) {
        this.credits_available_formatted = credits_available_formatted;
    }
}
