/*
 * Strips non-digits on every text change and passes the rest to update_brand_icon. That method
 * asks get_brand for a brand from the leading digits and swaps the start compound drawable only
 * when the brand differs from the one shown. init runs from each constructor and shows the gray
 * icon at once, so the field has an icon before any typing.
 */
package com.melbenia.degusta.android.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;

/**
 * Card number field that shows the card brand at its start as the number is typed: Visa (4...),
 * Mastercard (51-55, 2221-2720) or a plain card. The end drawable set in the layout is kept.
 */
public class CreditCardEditText extends AppCompatEditText {

    /**
     * Starts as null so the first update_brand_icon("") call, whose brand is "", counts as a
     * change and sets the gray icon.
     */
    private String current_brand = null;

    public CreditCardEditText(Context context) {
        super(context);
        init();
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Separators are removed first, so "5 1-2" is checked as "512".
                update_brand_icon(s.toString().replaceAll("\\D", ""));
            }
        });
        update_brand_icon("");
    }

    /**
     * Puts a number read elsewhere (the card scanner) in the field, with the cursor at its end.
     */
    public void setCopyPastedText(String number) {
        setText(number);
        if (getText() != null) {
            // Moves the cursor after the last character; setText alone does not keep the cursor at
            // the end.
            setSelection(getText().length());
        }
    }

    /**
     * "visa", "mastercard" or "" for the digits typed so far.
     */
    private static String get_brand(String digits) {
        // The checks run in order. "5" alone gives "" until a second digit arrives. "2345" gives
        // 23, which is not in 51-55, then 2345, which is above 2720, so it returns "". "2221"
        // returns mastercard.
        if (digits.startsWith("4")) {
            return "visa";
        }
        if (digits.length() >= 2) {
            // parseInt cannot fail here because the caller passes digits only.
            int two = Integer.parseInt(digits.substring(0, 2));
            if (two >= 51 && two <= 55) {
                return "mastercard";
            }
        }
        if (digits.length() >= 4) {
            int four = Integer.parseInt(digits.substring(0, 4));
            if (four >= 2221 && four <= 2720) {
                return "mastercard";
            }
        }
        return "";
    }

    private void update_brand_icon(String digits) {
        String brand = get_brand(digits);
        // Skips reloading the drawable on keystrokes that keep the same brand.
        if (brand.equals(current_brand)) {
            return;
        }
        current_brand = brand;

        int res = R.drawable.ic_credit_card_gray;
        if (brand.equals("visa")) {
            res = R.drawable.ic_credit_card_visa;
        } else if (brand.equals("mastercard")) {
            res = R.drawable.ic_credit_card_mastercard;
        }
        Drawable icon = ContextCompat.getDrawable(getContext(), res);
        // The array is ordered start, top, end, bottom; only the start slot is replaced, so the
        // layout's other drawables stay.
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, drawables[1], drawables[2], drawables[3]);
    }
}
