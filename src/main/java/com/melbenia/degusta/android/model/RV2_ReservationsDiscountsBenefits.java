/*
 * Wraps a single array of RV2_DiscountBenefit entries; the getter hands back the stored array
 * itself, and it stays null until set.
 */
package com.melbenia.degusta.android.model;

public class RV2_ReservationsDiscountsBenefits {

    RV2_DiscountBenefit [] discounts_benefits;

    public RV2_DiscountBenefit[] getDiscounts_benefits() {
        return discounts_benefits;
    }

    public void setDiscounts_benefits(RV2_DiscountBenefit[] discounts_benefits) {
        this.discounts_benefits = discounts_benefits;
    }
}
