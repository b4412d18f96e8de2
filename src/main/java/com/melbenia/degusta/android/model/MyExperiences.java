/*
 * Wraps an array of MyExperience entries. The field is null until set and is returned without
 * copying.
 */
package com.melbenia.degusta.android.model;

public class MyExperiences {
    MyExperience[] myexperiences;

    public MyExperience[] getMyexperiences() {
        return myexperiences;
    }

    public void setMyexperiences(MyExperience[] myexperiences) {
        this.myexperiences = myexperiences;
    }
}
