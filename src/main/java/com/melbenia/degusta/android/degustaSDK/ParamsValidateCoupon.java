/*
 * Names a coupon code together with the product type id and product id it is checked against; both
 * ids are ints that default to 0 when unset.
 */
package com.melbenia.degusta.android.degustaSDK;

public class ParamsValidateCoupon
{
    String coupon_code;
    int id_product_type;
    int id_product;

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public int getId_product_type() {
        return id_product_type;
    }

    public void setId_product_type(int id_product_type) {
        this.id_product_type = id_product_type;
    }

    public int getId_product() {
        return id_product;
    }

    public void setId_product(int id_product) {
        this.id_product = id_product;
    }
}
