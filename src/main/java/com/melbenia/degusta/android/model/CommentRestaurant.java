/*
 * One review of a restaurant: four int scores (food, service, decor, price), the text, and arrays
 * of related data, some of the inner types below. Every top-level field except expire_time is
 * read-only through getters, so only expire_time can be written. The inner classes are non-static,
 * so creating any of them needs an existing CommentRestaurant.
 */
package com.melbenia.degusta.android.model;

/**
 * One review of a restaurant with its author, likes, pictures and owner answers. expire_time is set
 * on the device when the review is cached.
 */
public class CommentRestaurant {
    int id;
    int food;
    int service;
    int decor;
    int price;
    String review;
    String published_date_spanish;
    String rejected_message;
    CommentRestaurantFavorite[] restaurant_favorite;
    /**
     * basic_user_data, likes and restaurant are arrays of the inner types below; the getters
     * return them as stored, so a null or empty array reaches the caller unchanged.
     */
    BasicUserData[] basic_user_data;
    Like[] likes;
    Picture[] pictures;
    RestaurantInfo[] restaurant;
    OwnerComment[] owner_response;
    /**
     * No unit is fixed for expire_time here; it stays 0 until setExpire_time is called.
     */
    long expire_time;

    public int getId() {
        return id;
    }

    public int getFood() {
        return food;
    }

    public int getService() {
        return service;
    }

    public int getDecor() {
        return decor;
    }

    public int getPrice() {
        return price;
    }

    public String getReview() {
        return review;
    }

    public String getPublished_date_spanish() {
        return published_date_spanish;
    }

    public String getRejected_message() {
        return rejected_message;
    }

    public CommentRestaurantFavorite[] getRestaurant_favorite() {
        return restaurant_favorite;
    }

    public BasicUserData[] getBasic_user_data() {
        return basic_user_data;
    }

    public Like[] getLikes() {
        return likes;
    }

    public Picture[] getPictures() {
        return pictures;
    }

    public RestaurantInfo[] getRestaurant() {
        return restaurant;
    }

    public OwnerComment[] getOwner_response() {
        return owner_response;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    /**
     * Author of the review.
     */
    public class BasicUserData {
        int id;
        int id_multi;
        String display_name;
        String user_picture_url;
        int level;
        String level_name_show;
        /**
         * level_stars is a nested object, so the star count is read as getLevel_stars().getNum(),
         * which throws a NullPointerException when level_stars is null.
         */
        LevelStars level_stars;
        int foodie;
        int points;
        int number_of_reviews;

        public int getId() {
            return id;
        }

        public int getId_multi() {
            return id_multi;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public String getUser_picture_url() {
            return user_picture_url;
        }

        public int getLevel() {
            return level;
        }

        public String getLevel_name_show() {
            return level_name_show;
        }

        public LevelStars getLevel_stars() {
            return level_stars;
        }

        public int getFoodie() {
            return foodie;
        }

        public int getPoints() {
            return points;
        }

        public int getNumber_of_reviews() {
            return number_of_reviews;
        }

        public class LevelStars {
            int num;

            public int getNum() {
                return num;
            }
        }
    }

    /**
     * Like counters of the review, one per like type.
     */
    public class Like {
        /**
         * LikeModel is non-static inside Like, so each counter can only be created from an
         * existing Like instance.
         */
        LikeModel meGusta;
        LikeModel muyUtil;

        public LikeModel getMeGusta() {
            return meGusta;
        }

        public void setMeGusta(LikeModel meGusta) {
            this.meGusta = meGusta;
        }

        public LikeModel getMuyUtil() {
            return muyUtil;
        }

        public void setMuyUtil(LikeModel muyUtil) {
            this.muyUtil = muyUtil;
        }

        /**
         * active is above 0 when the current user gave this like.
         */
        public class LikeModel {
            /**
             * Both count and active have setters, so a like can be changed in place; for example
             * count 4 with active 0 can become count 5 with active 1.
             */
            int count;
            int active;

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getActive() {
                return active;
            }

            public void setActive(int active) {
                this.active = active;
            }
        }
    }

    /**
     * The reviewed restaurant.
     */
    public class RestaurantInfo {
        int id;
        String name;
        String neighborhood;
        String restaurant_picture_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNeighborhood() {
            return neighborhood;
        }

        public String getRestaurant_picture_url() {
            return restaurant_picture_url;
        }
    }
}
