/*
 * A mutable holder for one carousel page, filled through its setters and read back through its
 * getters. Nothing is checked, so null texts or a 0 background are kept as they are given.
 */
package com.melbenia.degusta.android.model;

/**
 * One page of the foodie section carousel. picture_background is a drawable resource id.
 */
public class SeccionFoodiePageModel {
    String title;
    String description;
    int picture_background;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPicture_background() {
        return picture_background;
    }

    public void setPicture_background(int picture_background) {
        this.picture_background = picture_background;
    }
}
