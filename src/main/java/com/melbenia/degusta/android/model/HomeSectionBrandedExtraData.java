/*
 * Plain holder for a branded home section: a landing id, the brand in two spellings, image URLs,
 * main and call-to-action texts, and call-to-action colours. It only stores values through getters
 * and setters.
 */
package com.melbenia.degusta.android.model;

public class HomeSectionBrandedExtraData {
    int id_landing;
    /**
     * brand and brand_lc are separate fields, and no method lowercases one into the other.
     */
    String brand;
    String brand_lc;
    /**
     * The URL strings are stored as given and are not checked or parsed here.
     */
    String background_url;
    String mobile_url;
    String logo_url;
    String main_text;
    String cta_text;
    /**
     * The colours are kept as plain strings; turning them into colour values is left to the code
     * that reads them.
     */
    String cta_bg_color;
    String cta_fg_color;

    /**
     * Fields stay null, or 0 for id_landing, until set.
     */
    public HomeSectionBrandedExtraData() {
    }

    public String getMobile_url() {
        return mobile_url;
    }

    public void setMobile_url(String mobile_url) {
        this.mobile_url = mobile_url;
    }

    public int getId_landing() {
        return id_landing;
    }

    public void setId_landing(int id_landing) {
        this.id_landing = id_landing;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand_lc() {
        return brand_lc;
    }

    public void setBrand_lc(String brand_lc) {
        this.brand_lc = brand_lc;
    }

    public String getBackground_url() {
        return background_url;
    }

    public void setBackground_url(String background_url) {
        this.background_url = background_url;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getMain_text() {
        return main_text;
    }

    public void setMain_text(String main_text) {
        this.main_text = main_text;
    }

    public String getCta_text() {
        return cta_text;
    }

    public void setCta_text(String cta_text) {
        this.cta_text = cta_text;
    }

    public String getCta_bg_color() {
        return cta_bg_color;
    }

    public void setCta_bg_color(String cta_bg_color) {
        this.cta_bg_color = cta_bg_color;
    }

    public String getCta_fg_color() {
        return cta_fg_color;
    }

    public void setCta_fg_color(String cta_fg_color) {
        this.cta_fg_color = cta_fg_color;
    }
}
