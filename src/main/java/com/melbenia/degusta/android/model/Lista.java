/*
 * Describes a restaurant list with its display data and an Items block holding a count and the
 * restaurant entries. Server fields have only getters, while expire_time also has a setter, so it
 * can be changed after the object exists.
 */
package com.melbenia.degusta.android.model;

/**
 * A list (collection) of restaurants. expire_time is set on the device when the list is cached.
 */
public class Lista {
    int id_list;
    String list_name;
    String list_type;
    String description;
    String picture_url;
    String thumbnail_url_square;
    Items items;
    /**
     * A long that stays 0 until setExpire_time is called.
     */
    long expire_time;

    public int getId_list() {
        return id_list;
    }

    public String getList_name() {
        return list_name;
    }

    public String getList_type() {
        return list_type;
    }

    public String getDescription() {
        return description;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public String getThumbnail_url_square() {
        return thumbnail_url_square;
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

    /**
     * count and the restaurants array are separate fields, so count need not equal the array
     * length.
     */
    public class Items {
        int count;
        RestaurantList[] restaurants;

        public int getCount() {
            return count;
        }

        public RestaurantList[] getRestaurants() {
            return restaurants;
        }
    }
}
