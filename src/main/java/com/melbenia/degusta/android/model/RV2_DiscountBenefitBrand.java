package com.melbenia.degusta.android.model;

/**
 * Brand of a discount: its name, colour and the icon file name on the CDN.
 */
public class RV2_DiscountBenefitBrand {
    String name;
    String color;
    String img_name;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getImg_name() {
        return img_name;
    }
}
