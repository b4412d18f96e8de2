package com.melbenia.degusta.android.model;

/**
 * A picture folder of the gallery. An empty absolute_path stands for the recent pictures.
 */
public class SpinnerFolderModel {
    String name;
    String absolute_path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbsolute_path() {
        return absolute_path;
    }

    public void setAbsolute_path(String absolute_path) {
        this.absolute_path = absolute_path;
    }
}
