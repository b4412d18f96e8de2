package com.melbenia.degusta.android.model;

/**
 * Reply to adding a payment method. Only status is read, as "ok" on success.
 */
public class AddPaymentSuccess {
    String status;

    public String getStatus() {
        return status;
    }
}
