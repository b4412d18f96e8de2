/*
 * Carries minimum and maximum integer prices and an optional display text; nothing checks that min
 * is at most max.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * Price range of a search.
 */
public class ParamsPriceRange {
    int min;
    int max;
    /**
     * Has no getter, so it can only be set; the two-argument constructor leaves it null.
     */
    String price_formatted;

    public ParamsPriceRange() {
    }

    /**
     * Sets only the bounds; call setPrice_formatted separately when a display text is needed.
     */
    public ParamsPriceRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setPrice_formatted(String price_formatted) {
        this.price_formatted = price_formatted;
    }
}
