/*
 * Holds an array of cuisines, each with a name and a thumbnail_16x9 string, read through getters
 * only.
 */
package com.melbenia.degusta.android.model;

public class ResultCuisines {
    RCuisine[] cuisines;

    public RCuisine[] getCuisines() {
        return cuisines;
    }

    public class RCuisine {
        String name;
        String thumbnail_16x9;

        public String getName() {
            return name;
        }

        public String getThumbnail_16x9() {
            return thumbnail_16x9;
        }
    }
}
