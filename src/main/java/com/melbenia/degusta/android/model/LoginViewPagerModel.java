/*
 * Mutable holder for one carousel page, with two texts and two int resource ids; every field has a
 * getter and a setter with no checks, so an unset id stays 0.
 */
package com.melbenia.degusta.android.model;

/**
 * One page of the login carousel. icon and picture_background are drawable resource ids.
 */
public class LoginViewPagerModel {
    String title;
    String description;
    /**
     * 0 is not a valid Android resource id, so an unset icon or background has no drawable to
     * load.
     */
    int icon;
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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getPicture_background() {
        return picture_background;
    }

    public void setPicture_background(int picture_background) {
        this.picture_background = picture_background;
    }
}
