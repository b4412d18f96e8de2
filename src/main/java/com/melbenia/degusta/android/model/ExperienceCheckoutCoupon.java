/*
 * A checkout coupon's code, texts and two used amounts, with and without credits; the amounts are
 * stored formatted as strings, so they serve for display, not arithmetic.
 */
package com.melbenia.degusta.android.model;

public class ExperienceCheckoutCoupon {
    String code;
    String description;
    String message;
    String amount_used_formatted;
    String amount_used_with_credits_formatted;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public String getAmount_used_formatted() {
        return amount_used_formatted;
    }

    public String getAmount_used_with_credits_formatted() {
        return amount_used_with_credits_formatted;
    }
}
