/*
 * Dishes of one restaurant with a total count and an expiry time; the dish array, each dish's
 * likes and expire_time can be replaced in place, while names, ids and percent_bar are read-only.
 */
package com.melbenia.degusta.android.model;

/**
 * Dishes recommended by users for one restaurant, with their like counts.
 */
public class DishesRestaurant {
    /**
     * count is stored apart from dishes, so it need not equal dishes.length after setDishes.
     */
    int count;
    Dish[] dishes;
    long expire_time;

    public int getCount() {
        return count;
    }

    public Dish[] getDishes() {
        return dishes;
    }

    public void setDishes(Dish[] dishes) {
        this.dishes = dishes;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public class Dish {
        int id;
        String name;
        int likes;
        int percent_bar;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public int getPercent_bar() {
            return percent_bar;
        }
    }
}
