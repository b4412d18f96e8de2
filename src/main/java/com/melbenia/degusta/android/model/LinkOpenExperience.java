/*
 * Extends LinkBranch with the city id and experience id needed to open an experience. Both ints
 * default to 0 until set.
 */
package com.melbenia.degusta.android.model;

public class LinkOpenExperience extends LinkBranch {
    int id_ciudad;
    int id_experience;

    public LinkOpenExperience() {
    }

    public int getId_ciudad() {
        return id_ciudad;
    }

    public void setId_ciudad(int id_ciudad) {
        this.id_ciudad = id_ciudad;
    }

    public int getId_experience() {
        return id_experience;
    }

    public void setId_experience(int id_experience) {
        this.id_experience = id_experience;
    }
}
