package com.melbenia.degusta.android.model;

/**
 * The restaurants of one group (branches). expire_time is set on the device when cached.
 */
public class Sucursales {
    String group_name;
    Items items;
    long expire_time;

    public String getGroup_name() {
        return group_name;
    }

    public Items getItems() {
        return items;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public class Items {
        Restaurant[] restaurants;

        public Restaurant[] getRestaurants() {
            return restaurants;
        }
    }
}
