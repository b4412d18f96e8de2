/*
 * Describes one saved payment method: its identifiers, gateway, default and status values, a hash
 * and an array of cards, each card exposing only a number suffix, a brand id, an expired flag and
 * a formatted expiry.
 */
package com.melbenia.degusta.android.model;

/**
 * A payment method of the user. validation_hash goes back to the server with a purchase paid with
 * this method.
 */
public class PaymentMethodModel {
    String payment_id;
    String gateway;
    boolean is_default;
    String status;
    String validation_hash;
    /**
     * An array even for a single method; it is null when unset, so code must check it before
     * reading index 0.
     */
    CreditCard[] credit_card;

    public String getPayment_id() {
        return payment_id;
    }

    public String getGateway() {
        return gateway;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public String getStatus() {
        return status;
    }

    public String getValidation_hash() {
        return validation_hash;
    }

    public CreditCard[] getCredit_card() {
        return credit_card;
    }

    public class CreditCard {
        String number_suffix;
        String brand_id;
        /**
         * Expiry comes as a flag plus display text; no date is held, so it cannot be checked
         * locally.
         */
        boolean is_expired;
        String expiration_formatted;

        public String getNumber_suffix() {
            return number_suffix;
        }

        public String getBrand_id() {
            return brand_id;
        }

        public boolean isIs_expired() {
            return is_expired;
        }

        public String getExpiration_formatted() {
            return expiration_formatted;
        }
    }
}
