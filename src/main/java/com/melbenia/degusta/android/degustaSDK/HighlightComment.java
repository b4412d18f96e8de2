/*
 * Holds an opening and closing tag pair, and the constructor sets both to HTML bold.
 */
package com.melbenia.degusta.android.degustaSDK;

public class HighlightComment {

    String pre_tag;
    String post_tag;

    HighlightComment() {
        pre_tag = "<b>";
        post_tag = "</b>";
    }

}
