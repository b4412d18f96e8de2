/*
 * Holds a single img string behind a plain getter and setter.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsProfilePicture {
    String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
