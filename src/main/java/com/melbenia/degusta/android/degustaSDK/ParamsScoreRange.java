/*
 * Holds minimum scores for service, decor and food as doubles with plain accessors.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsScoreRange {
    /**
     * No range or ordering is enforced, and each minimum defaults to 0.0 when unset.
     */
    double service_min;
    double decor_min;
    double food_min;

    public double getService_min() {
        return service_min;
    }

    public void setService_min(double service_min) {
        this.service_min = service_min;
    }

    public double getDecor_min() {
        return decor_min;
    }

    public void setDecor_min(double decor_min) {
        this.decor_min = decor_min;
    }

    public double getFood_min() {
        return food_min;
    }

    public void setFood_min(double food_min) {
        this.food_min = food_min;
    }
}
