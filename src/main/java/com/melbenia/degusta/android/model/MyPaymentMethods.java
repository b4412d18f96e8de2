/*
 * Wraps an array of PaymentMethodModel entries. The array is null until set and the getter returns
 * it uncopied.
 */
package com.melbenia.degusta.android.model;

public class MyPaymentMethods {
    PaymentMethodModel[] payment_methods;

    public MyPaymentMethods() {
    }

    public PaymentMethodModel[] getPayment_methods() {
        return payment_methods;
    }

    public void setPayment_methods(PaymentMethodModel[] payment_methods) {
        this.payment_methods = payment_methods;
    }
}
