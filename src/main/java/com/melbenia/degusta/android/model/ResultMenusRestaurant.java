/*
 * Holder pairing an array of MenuRestaurant entries with a long expire_time; both come back
 * exactly as set, null and 0 by default.
 */
package com.melbenia.degusta.android.model;

public class ResultMenusRestaurant {
    long expire_time;
    MenuRestaurant[] menus;

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public MenuRestaurant[] getMenus() {
        return menus;
    }

    public void setMenus(MenuRestaurant[] menus) {
        this.menus = menus;
    }
}
