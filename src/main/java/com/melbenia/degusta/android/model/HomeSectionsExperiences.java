/*
 * Wraps the experience sections array; getSections returns null when no array was set.
 */
package com.melbenia.degusta.android.model;

public class HomeSectionsExperiences {
    HomeSectionExperience[] sections;

    public HomeSectionExperience[] getSections() {
        return sections;
    }
}
