/*
 * Holds a purchase summary for display. Each money value appears twice, as a double and as a
 * formatted String, next to tax settings, the currency, discounts, the purchased experience, a
 * per-guest breakdown and payment methods. Every member is a getter or setter over one field, so
 * nothing keeps the numeric and text forms in step or recomputes totals. Discounts and the
 * experience reuse inner types of ExperiencePurchase. The two payment types here are inner classes
 * too, so all of them need an enclosing instance to be created.
 */
package com.melbenia.degusta.android.model;

public class ExperiencePurchaseInfo {
    int id;
    int id_user_buyer;
    /**
     * subtotal and subtotal_formatted are set separately; e.g. setSubtotal(40.0) leaves the text
     * as it was. The same holds for the paid, tax, credits and discount pairs.
     */
    double subtotal;
    String subtotal_formatted;
    double paid_amount;
    String paid_amount_formatted;
    double tax_amount;
    String tax_amount_formatted;
    /**
     * tax_ratio is stored as given, and nothing here multiplies it into tax_amount, so tax_amount
     * keeps its stored value even after the ratio changes.
     */
    double tax_ratio;
    String tax_name;
    /**
     * An int, not a boolean, so a check reads it as a number; it is 0 when never set.
     */
    int tax_included;
    double credits_used;
    String credits_used_formatted;
    String currency;
    double discount_amount_total;
    String discount_amount_total_formatted;
    /**
     * These are inner classes of ExperiencePurchase, so building one by hand needs an
     * ExperiencePurchase instance, e.g. purchase.new PurchaseDiscount().
     */
    ExperiencePurchase.PurchaseDiscount[] discounts;
    ExperiencePurchase.PurchaseExperience experience;
    /**
     * breakdown and payment_method start as null, and their setters replace them whole with the
     * given array, without copying it.
     */
    GuestPackage[] breakdown;
    ExperiencePayMethodShort[] payment_method;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_user_buyer() {
        return id_user_buyer;
    }

    public void setId_user_buyer(int id_user_buyer) {
        this.id_user_buyer = id_user_buyer;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public String getSubtotal_formatted() {
        return subtotal_formatted;
    }

    public void setSubtotal_formatted(String subtotal_formatted) {
        this.subtotal_formatted = subtotal_formatted;
    }

    public double getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(double paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getPaid_amount_formatted() {
        return paid_amount_formatted;
    }

    public void setPaid_amount_formatted(String paid_amount_formatted) {
        this.paid_amount_formatted = paid_amount_formatted;
    }

    public double getTax_amount() {
        return tax_amount;
    }

    public void setTax_amount(double tax_amount) {
        this.tax_amount = tax_amount;
    }

    public String getTax_amount_formatted() {
        return tax_amount_formatted;
    }

    public void setTax_amount_formatted(String tax_amount_formatted) {
        this.tax_amount_formatted = tax_amount_formatted;
    }

    public double getTax_ratio() {
        return tax_ratio;
    }

    public void setTax_ratio(double tax_ratio) {
        this.tax_ratio = tax_ratio;
    }

    public String getTax_name() {
        return tax_name;
    }

    public void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public int getTax_included() {
        return tax_included;
    }

    public void setTax_included(int tax_included) {
        this.tax_included = tax_included;
    }

    public double getCredits_used() {
        return credits_used;
    }

    public void setCredits_used(double credits_used) {
        this.credits_used = credits_used;
    }

    public String getCredits_used_formatted() {
        return credits_used_formatted;
    }

    public void setCredits_used_formatted(String credits_used_formatted) {
        this.credits_used_formatted = credits_used_formatted;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getDiscount_amount_total() {
        return discount_amount_total;
    }

    public void setDiscount_amount_total(double discount_amount_total) {
        this.discount_amount_total = discount_amount_total;
    }

    public String getDiscount_amount_total_formatted() {
        return discount_amount_total_formatted;
    }

    public void setDiscount_amount_total_formatted(String discount_amount_total_formatted) {
        this.discount_amount_total_formatted = discount_amount_total_formatted;
    }

    public ExperiencePurchase.PurchaseDiscount[] getDiscounts() {
        return discounts;
    }

    public void setDiscounts(ExperiencePurchase.PurchaseDiscount[] discounts) {
        this.discounts = discounts;
    }

    public ExperiencePurchase.PurchaseExperience getExperience() {
        return experience;
    }

    public void setExperience(ExperiencePurchase.PurchaseExperience experience) {
        this.experience = experience;
    }

    public GuestPackage[] getBreakdown() {
        return breakdown;
    }

    public void setBreakdown(GuestPackage[] breakdown) {
        this.breakdown = breakdown;
    }

    public ExperiencePayMethodShort[] getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(ExperiencePayMethodShort[] payment_method) {
        this.payment_method = payment_method;
    }

    /**
     * expiration_month and expiration_year are Strings, and is_expired is a separate boolean.
     * Nothing here derives is_expired from the date, so it reflects only what was stored.
     */
    public class ExperiencePayMethodCreditCard{
        String number_suffix;
        String brand;
        String brand_id;
        boolean is_expired;
        String expiration_month;
        String expiration_year;
        String expiration_formatted;

        public String getNumber_suffix() {
            return number_suffix;
        }

        public void setNumber_suffix(String number_suffix) {
            this.number_suffix = number_suffix;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(String brand_id) {
            this.brand_id = brand_id;
        }

        public boolean isIs_expired() {
            return is_expired;
        }

        public void setIs_expired(boolean is_expired) {
            this.is_expired = is_expired;
        }

        public String getExpiration_month() {
            return expiration_month;
        }

        public void setExpiration_month(String expiration_month) {
            this.expiration_month = expiration_month;
        }

        public String getExpiration_year() {
            return expiration_year;
        }

        public void setExpiration_year(String expiration_year) {
            this.expiration_year = expiration_year;
        }

        public String getExpiration_formatted() {
            return expiration_formatted;
        }

        public void setExpiration_formatted(String expiration_formatted) {
            this.expiration_formatted = expiration_formatted;
        }
    }

    /**
     * type is a free String and credit_card is an array, so one entry can hold several cards or
     * none; nothing here checks that type matches whether any cards are present.
     */
    public class ExperiencePayMethodShort{
        String type;
        ExperiencePayMethodCreditCard[] credit_card;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ExperiencePayMethodCreditCard[] getCredit_card() {
            return credit_card;
        }

        public void setCredit_card(ExperiencePayMethodCreditCard[] credit_card) {
            this.credit_card = credit_card;
        }
    }
}
