/*
 * A mutable id and name pair with plain getters and setters; id is 0 until set.
 */
package com.melbenia.degusta.android.model;

public class SpinnerRegionModel {
    int id;
    String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
