/*
 * Callback for EditTextKeyboardEvent's back-key release, carrying its current text.
 */
package com.melbenia.degusta.android.customviews;

public interface EditTextImeBackListener {
    public abstract void onImeBack(EditTextKeyboardEvent ctrl, String text);
}
