/*
 * Holds a promotion's status, client and promo text, an affiliation flag and several image and
 * banner URL strings, all as plain fields with getters and setters and no logic.
 */
package com.melbenia.degusta.android.model;

public class SuperPromo {
    String status;
    /**
     * A boolean, unlike the int flags in other models, so it defaults to false; it is read through
     * isIs_affiliated, which keeps the field name in the accessor.
     */
    boolean is_affiliated;
    String client;
    String promo;
    /**
     * Image URLs are plain strings; nothing here checks their form or that they are non-null.
     */
    String picture_url;
    String picture_url_square;
    String thumbnail_url_square;
    /**
     * Four banner strings in two pairs, banner with banner_ap and banner2 with banner2_ap; the
     * class stores them independently and does not choose among them.
     */
    String banner;
    String banner_ap;
    String banner2;
    String banner2_ap;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isIs_affiliated() {
        return is_affiliated;
    }

    public void setIs_affiliated(boolean is_affiliated) {
        this.is_affiliated = is_affiliated;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getPicture_url_square() {
        return picture_url_square;
    }

    public void setPicture_url_square(String picture_url_square) {
        this.picture_url_square = picture_url_square;
    }

    public String getThumbnail_url_square() {
        return thumbnail_url_square;
    }

    public void setThumbnail_url_square(String thumbnail_url_square) {
        this.thumbnail_url_square = thumbnail_url_square;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner_ap() {
        return banner_ap;
    }

    public void setBanner_ap(String banner_ap) {
        this.banner_ap = banner_ap;
    }

    public String getBanner2() {
        return banner2;
    }

    public void setBanner2(String banner2) {
        this.banner2 = banner2;
    }

    public String getBanner2_ap() {
        return banner2_ap;
    }

    public void setBanner2_ap(String banner2_ap) {
        this.banner2_ap = banner2_ap;
    }
}
