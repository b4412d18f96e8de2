/*
 * Carries a dish photo to upload: the image text, a title, the restaurant and menu item ids, and
 * the device name and type and app version. All values are write-only and unchecked.
 */
package com.melbenia.degusta.android.degustaSDK;

/**
 * A dish photo to upload. img is the JPEG in base64.
 */
public class ParamsUploadPhoto {
    String img;
    String title;
    int id_restaurant;
    /**
     * Stays 0 unless set, since it is a primitive int.
     */
    int id_menu_item;
    /**
     * Unlike several other request classes, there is no device string field here.
     */
    String device_name;
    String device_type;
    String app_version;

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public void setId_menu_item(int id_menu_item) {
        this.id_menu_item = id_menu_item;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
