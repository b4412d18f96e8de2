/*
 * Pairs a restaurant id with a dish name as plain fields, with id_restaurant defaulting to 0 and
 * name_dish to null until set.
 */
package com.melbenia.degusta.android.model;

public class RecommendDishSession {

    int id_restaurant;
    String name_dish;

    public int getId_restaurant() {
        return id_restaurant;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }
    public String getName_dish() {
        return name_dish;
    }

    public void setName_dish(String name_dish) {
        this.name_dish = name_dish;
    }

}
