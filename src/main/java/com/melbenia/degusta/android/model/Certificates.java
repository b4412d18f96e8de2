/*
 * Keeps the user's gift certificates as one array of inner Certificate objects, each a flat set of
 * fields read through getters only. No method here fills or changes a field, and the class adds no
 * checks, defaults or conversions.
 */
package com.melbenia.degusta.android.model;

/**
 * List of the user's gift certificates. certificates is null until set.
 */
public class Certificates {
    /**
     * getCertificates returns this same array, not a copy, so changing an element changes what
     * every other holder of the array sees.
     */
    Certificate[] certificates;

    public Certificate[] getCertificates() {
        return certificates;
    }

    /**
     * One gift certificate. status is "enabled" or "used" as the server sends it; amounts that are
     * only shown are kept as strings.
     */
    public class Certificate {
        /**
         * id_certificate is a String while id_city and id_restaurant are ints, so it must be
         * compared with equals rather than ==.
         */
        String id_certificate;
        int id_city;
        int id_restaurant;
        String restaurant_name;
        String first_name;
        String last_name;
        String amount;
        /**
         * benefit_amount is an int, unlike the string amount and certificate_value, so only it can
         * be used in arithmetic without parsing.
         */
        int benefit_amount;
        String certificate_value;
        String extra_benefit;
        String certificate_conditions;
        String purchase_date;
        String qr_code;
        String status;

        public String getId_certificate() {
            return id_certificate;
        }

        public int getId_city() {
            return id_city;
        }

        public int getId_restaurant() {
            return id_restaurant;
        }

        public String getRestaurant_name() {
            return restaurant_name;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getAmount() {
            return amount;
        }

        public int getBenefit_amount() {
            return benefit_amount;
        }

        public String getCertificate_value() {
            return certificate_value;
        }

        public String getExtra_benefit() {
            return extra_benefit;
        }

        public String getCertificate_conditions() {
            return certificate_conditions;
        }

        public String getPurchase_date() {
            return purchase_date;
        }

        public String getQr_code() {
            return qr_code;
        }

        public String getStatus() {
            return status;
        }
    }
}
