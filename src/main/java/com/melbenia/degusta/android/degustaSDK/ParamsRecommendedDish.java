/*
 * Names a dish to recommend at the restaurant given by its id; both values are set only.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsRecommendedDish {
    int id_restaurant;
    String name;

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public void setName(String name) {
        this.name = name;
    }
}
