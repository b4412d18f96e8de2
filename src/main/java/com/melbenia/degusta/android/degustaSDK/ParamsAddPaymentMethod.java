/*
 * Mutable bean carrying the values for adding a payment method: eight fields, each with a plain
 * getter and setter that stores or returns the value unchanged. Nothing is validated or derived,
 * so every String may be null and make_default is false until set.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsAddPaymentMethod {

    /**
     * Fields are package-private, so classes in this package can read them without going through
     * the accessors.
     */
    String type;
    String transaction_code;
    /**
     * Primitive boolean, so an unset flag reads as false rather than absent.
     */
    boolean make_default;
    String blob;
    String month_year;
    String cc_suffix;
    String transient_token_jwt;
    String cci;

    public String getCc_suffix() {
        return cc_suffix;
    }

    public void setCc_suffix(String cc_suffix) {
        this.cc_suffix = cc_suffix;
    }

    public String getMonth_year() {
        return month_year;
    }

    public void setMonth_year(String month_year) {
        this.month_year = month_year;
    }

    public String getTransient_token_jwt() {
        return transient_token_jwt;
    }

    public void setTransient_token_jwt(String transient_token_jwt) {
        this.transient_token_jwt = transient_token_jwt;
    }

    public String getCci() {
        return cci;
    }

    public void setCci(String cci) {
        this.cci = cci;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTransaction_code() {
        return transaction_code;
    }

    public void setTransaction_code(String transaction_code) {
        this.transaction_code = transaction_code;
    }

    public boolean isMake_default() {
        return make_default;
    }

    public void setMake_default(boolean make_default) {
        this.make_default = make_default;
    }

    public String getBlob() {
        return blob;
    }

    public void setBlob(String blob) {
        this.blob = blob;
    }
}
