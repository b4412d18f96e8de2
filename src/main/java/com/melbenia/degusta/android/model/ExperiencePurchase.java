/*
 * Holds the result of a purchase: a status, a message for the user and a purchase detail. That
 * detail branches into discounts, transaction entries with gateway data and the purchased
 * experience. Every method is a plain getter or setter. All nested types are inner classes, so
 * each needs an ExperiencePurchase instance to be created. ExperiencePurchaseInfo reuses
 * PurchaseDiscount and PurchaseExperience, which ties that class to this one.
 */
package com.melbenia.degusta.android.model;

/**
 * status and purchase have getters only; user_msg is the one field on the outer class with a
 * setter.
 */
public class ExperiencePurchase {
    String status;
    String user_msg;

    public String getUser_msg() {
        return user_msg;
    }

    public void setUser_msg(String user_msg) {
        this.user_msg = user_msg;
    }

    public String getStatus() {
        return status;
    }
    /**
     * Declared after the status accessors but an ordinary field; it is null until filled, so
     * getPurchase().getId() needs a check first.
     */
    ExperiencePurchaseDetail purchase;

    public ExperiencePurchaseDetail getPurchase() {
        return purchase;
    }

    /**
     * The five amount fields are separate doubles, and nothing here computes one from another;
     * paid_amount, for example, is not derived as total minus discounts, so each value is only
     * what was stored.
     */
    public class ExperiencePurchaseDetail{
        int id;
        int id_user_buyer;
        double total_amount;
        double paid_amount;
        double tax_amount;
        double discount_amount_total;
        PurchaseDiscount[] discounts;
        double credits_used;
        String currency;
        /**
         * An array, so one purchase can carry several transaction entries; it is null, not empty,
         * when not filled.
         */
        TransactionDetails[] transaction_details;
        PurchaseExperience experience;

        public int getId() {
            return id;
        }

        public int getId_user_buyer() {
            return id_user_buyer;
        }

        public double getTotal_amount() {
            return total_amount;
        }

        public double getPaid_amount() {
            return paid_amount;
        }

        public double getTax_amount() {
            return tax_amount;
        }

        public double getDiscount_amount_total() {
            return discount_amount_total;
        }

        public PurchaseDiscount[] getDiscounts() {
            return discounts;
        }

        public double getCredits_used() {
            return credits_used;
        }

        public String getCurrency() {
            return currency;
        }

        public PurchaseExperience getExperience() {
            return experience;
        }

        public TransactionDetails[] getTransaction_details() {
            return transaction_details;
        }
    }

    /**
     * status, msg, user_msg and gateway_response_status are plain Strings with no fixed set of
     * values enforced here, so comparisons must use equals.
     */
    public class TransactionDetails{
        String status;
        String transaction_code;
        String msg;
        String user_msg;
        String gateway_response_status;
        TransCyberSource cybersource;
        String gateway;

        public String getStatus() {
            return status;
        }

        public String getTransaction_code() {
            return transaction_code;
        }

        public String getMsg() {
            return msg;
        }

        public String getUser_msg() {
            return user_msg;
        }

        public String getGateway_response_status() {
            return gateway_response_status;
        }

        public TransCyberSource getCybersource() {
            return cybersource;
        }

        public String getGateway() {
            return gateway;
        }
    }

    /**
     * status_code is an int kept beside the String auth_status, and submit_time_utc stays text
     * that nothing here parses.
     */
    public class TransCyberSource{
        String auth_status;
        int status_code;
        String reconciliationId;
        String brand;
        String brand_id;
        String submit_time_utc;
        CyberSourceResponseCode response_code;

        public String getAuth_status() {
            return auth_status;
        }

        public int getStatus_code() {
            return status_code;
        }

        public String getReconciliationId() {
            return reconciliationId;
        }

        public String getBrand() {
            return brand;
        }

        public String getBrand_id() {
            return brand_id;
        }

        public String getSubmit_time_utc() {
            return submit_time_utc;
        }

        public CyberSourceResponseCode getResponse_code() {
            return response_code;
        }
    }

    /**
     * Four independent Strings reached through a transaction entry's gateway data and then its
     * response code; each step in that chain can be null and needs a check.
     */
    public class CyberSourceResponseCode{
        String status;
        String reason;
        String message;
        String action;

        public String getStatus() {
            return status;
        }

        public String getReason() {
            return reason;
        }

        public String getMessage() {
            return message;
        }

        public String getAction() {
            return action;
        }
    }

    /**
     * discount_amount and discount_amount_formatted are independent; setDiscount_amount_formatted
     * changes only the text, so the text can disagree with the number.
     */
    public class PurchaseDiscount{
        String discount_type;
        String description;
        String reference_id;
        double discount_amount;
        String discount_amount_formatted;

        public String getDiscount_amount_formatted() {
            return discount_amount_formatted;
        }

        public void setDiscount_amount_formatted(String discount_amount_formatted) {
            this.discount_amount_formatted = discount_amount_formatted;
        }

        public String getDiscount_type() {
            return discount_type;
        }

        public String getDescription() {
            return description;
        }

        public String getReference_id() {
            return reference_id;
        }

        public double getDiscount_amount() {
            return discount_amount;
        }
    }

    /**
     * is_private_group is an int, not a boolean, so any check reads it as a number.
     */
    public class PurchaseExperience {
        int id;
        String name;
        int is_private_group;

        public int getIs_private_group() {
            return is_private_group;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
