/*
 * Carries a payment-signing record as six strings: API key id, secret key, merchant id, reference
 * code, signature and status. Each accessor stores or returns its string unchanged.
 */
package com.melbenia.degusta.android.model;

public class CybersourceSignature {
    String api_key_id;
    String secret_key;
    String merchant_id;
    String reference_code;
    /**
     * The signature is only held here; nothing in this class computes it from the other fields or
     * checks it against them.
     */
    String signature;
    String status;

    public String getApi_key_id() {
        return api_key_id;
    }

    public void setApi_key_id(String api_key_id) {
        this.api_key_id = api_key_id;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getReference_code() {
        return reference_code;
    }

    public void setReference_code(String reference_code) {
        this.reference_code = reference_code;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
