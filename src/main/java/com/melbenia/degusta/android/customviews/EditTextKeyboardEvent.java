/*
 * Edit text that reports a back-key release to a listener before the soft keyboard consumes the
 * key, and passes along the field's current text. The listener is optional and is set after
 * construction through a setter.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextKeyboardEvent extends EditText {

    /**
     * Stays null until setOnEditTextImeBackListener is called; while it is null, back releases are
     * not reported.
     */
    private EditTextImeBackListener mOnImeBack;

    public EditTextKeyboardEvent(Context context) {
        super(context);
    }

    public EditTextKeyboardEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextKeyboardEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs before the input method handles the key, so back is seen even while the keyboard is
     * open. Only the ACTION_UP of KEYCODE_BACK notifies the listener, so one press fires it once
     * rather than on both down and up.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(mOnImeBack != null) mOnImeBack.onImeBack(this, this.getText().toString());
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }
}
