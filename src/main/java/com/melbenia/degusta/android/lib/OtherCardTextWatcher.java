/*
 * Reformats a card number field as the user types. All non-digit characters are stripped, the
 * digits are cut to 16 and regrouped in fours separated by spaces, and the field text is replaced
 * only when it differs. After each change it asks the hosting activity, when it is one of two
 * add-card activity types, to re-check its button state.
 */
package com.melbenia.degusta.android.lib;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.melbenia.degusta.android.activity.ExperienceAddCardActivity;
import com.melbenia.degusta.android.activity.WalletAddCardActivity;

/**
 * Formats a card number (any brand but Amex) as groups of four digits, "4111 1111 1111 1111", at
 * most 16 digits, and asks the add-card screen to re-check its button after each change.
 */
public class OtherCardTextWatcher implements TextWatcher {

    private static final int MAX_DIGITS = 16;

    private final EditText editText;
    private final Activity activity;
    /**
     * True while afterTextChanged edits the text, so the nested callback caused by s.replace
     * returns at once.
     */
    private boolean formatting = false;

    public OtherCardTextWatcher(EditText editText, Activity activity) {
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        formatting = true;

        // Example: "4111-11112" gives the digits "411111112", which are regrouped as "4111 1111
        // 2".
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(0, MAX_DIGITS);
        }
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // Comparing first avoids an edit, and a cursor move, when the text is already formatted.
        if (!formatted.toString().equals(s.toString())) {
            s.replace(0, s.length(), formatted.toString());
            // Puts the cursor after the last character of the new text.
            editText.setSelection(s.length());
        }

        formatting = false;
        // Runs on every call that is not nested, including calls where nothing was reformatted.
        check_activity_button(activity);
    }

    /**
     * Any other activity type is ignored.
     */
    static void check_activity_button(Activity activity) {
        if (activity instanceof ExperienceAddCardActivity) {
            ((ExperienceAddCardActivity) activity).check_btn_state();
        } else if (activity instanceof WalletAddCardActivity) {
            ((WalletAddCardActivity) activity).check_btn_state();
        }
    }
}
