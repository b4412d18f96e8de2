package com.melbenia.degusta.android.model;

/**
 * The home feed. hash_version changes when the server changes the sections.
 */
public class HomeSections {
    String hash_version;
    HomeSection[] sections;

    public String getHash_version() {
        return hash_version;
    }

    public HomeSection[] getSections() {
        return sections;
    }
}
