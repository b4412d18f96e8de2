package com.melbenia.degusta.android.lib;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a card expiry as "MM/YY": the slash is added after the two month digits while typing
 * and not put back when deleting; a one-digit month before a year gets its leading zero. The add-card screen re-checks its
 * button after each change.
 */
public class TwoDigitsCardTextWatcher implements TextWatcher {

    private final EditText editText;
    private final Activity activity;
    private boolean formatting = false;
    private boolean deleting = false;

    public TwoDigitsCardTextWatcher(EditText editText, Activity activity) {
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        deleting = count > after;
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

        String text = s.toString();
        String formatted;
        int slash = text.indexOf('/');
        if (slash >= 0) {
            // Month and year as split by the user or a scanned "7/31".
            String month = text.substring(0, slash).replaceAll("\\D", "");
            String year = text.substring(slash + 1).replaceAll("\\D", "");
            if (month.length() > 2) month = month.substring(0, 2);
            if (year.length() > 2) year = year.substring(0, 2);
            if (month.length() == 1 && !year.isEmpty()) month = "0" + month;
            formatted = month.isEmpty() ? year : month + "/" + year;
        } else {
            String digits = text.replaceAll("\\D", "");
            if (digits.length() > 4) {
                digits = digits.substring(0, 4);
            }
            if (digits.length() > 2) {
                formatted = digits.substring(0, 2) + "/" + digits.substring(2);
            } else if (digits.length() == 2 && !deleting) {
                formatted = digits + "/";
            } else {
                formatted = digits;
            }
        }
        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
            editText.setSelection(s.length());
        }

        formatting = false;
        OtherCardTextWatcher.check_activity_button(activity);
    }
}
