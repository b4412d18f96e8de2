package com.melbenia.degusta.android.lib;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows spaces and dashes as their non-breaking forms, so a TextView wraps the text where the line
 * ends instead of moving whole words to the next line.
 */
public class WordBreakTransformationMethod extends ReplacementTransformationMethod {

    private static WordBreakTransformationMethod instance;

    private static final char[] dash = new char[]{'-', '\u2011'};
    private static final char[] space = new char[]{' ', '\u00A0'};

    private static final char[] original = new char[]{dash[0], space[0]};
    private static final char[] replacement = new char[]{dash[1], space[1]};

    private WordBreakTransformationMethod() {
    }

    public static WordBreakTransformationMethod getInstance() {
        if (instance == null) {
            instance = new WordBreakTransformationMethod();
        }
        return instance;
    }

    @Override
    protected char[] getOriginal() {
        return original;
    }

    @Override
    protected char[] getReplacement() {
        return replacement;
    }
}
