package com.melbenia.degusta.android.model;

/**
 * Values a certificate can be bought for at one restaurant.
 */
public class CertificatesValues {
    CertificateValue[] certificate_values;

    public CertificateValue[] getCertificate_values() {
        return certificate_values;
    }

    /**
     * text is the label shown in the picker; amount is what the buyer pays and final_amount the
     * value of the certificate.
     */
    public class CertificateValue {
        String text;
        double amount;
        double final_amount;

        public String getText() {
            return text;
        }

        public double getAmount() {
            return amount;
        }

        public double getFinal_amount() {
            return final_amount;
        }
    }
}
