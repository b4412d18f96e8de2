/*
 * Data holder for one picture entry. Each package-private field has a getter and setter, and no
 * method computes, validates or ties two fields together, so for example restaurant_pic,
 * id_restaurant and restaurant_name are set independently. Unset ints read 0, Strings and the
 * likes array read null, and restaurant_pic reads false. The likes field holds a Like array in
 * which each Like carries three LikeModel count/active pairs; both types are non-static inner
 * classes, so each instance needs an enclosing Picture or Like.
 */
package com.melbenia.degusta.android.model;

public class Picture {

    boolean restaurant_pic;

    /**
     * Read and written as a plain int; no method here tests it or ties it to ad_url.
     */
    int ad;
    /**
     * Both are kept as Strings; neither is parsed or derived from the other here, so they can
     * differ.
     */
    String published_timestamp;
    String published_formatted_date;

    int id;
    String title;
    String display_name;
    String subtitle;

    String picture_url;
    String picture_url_square;
    String thumbnail_url_square;
    /**
     * Null until set, and setLikes stores the caller's array reference, so later changes to that
     * array show through getLikes.
     */
    Like[] likes;

    String user_picture_url;
    String ad_url;

    /**
     * Accessors here sit above their fields; a method body may use a field declared later in the
     * class, so this order has no effect.
     */
    public int getId_campaign() {
        return id_campaign;
    }

    public void setId_campaign(int id_campaign) {
        this.id_campaign = id_campaign;
    }

    int id_campaign;

    public int getId_art() {
        return id_art;
    }

    public void setId_art(int id_art) {
        this.id_art = id_art;
    }

    int id_art;

    public int getId_user_multi() {
        return id_user_multi;
    }

    public void setId_user_multi(int id_user_multi) {
        this.id_user_multi = id_user_multi;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    /**
     * id_user_multi, user_level, id_user_local and id are four separate ints; none is derived from
     * another.
     */
    int id_user_multi;
    int user_level;

    String restaurant_neighborhood;
    String restaurant_picture_url;

    public String getRestaurant_neighborhood() {
        return restaurant_neighborhood;
    }

    public void setRestaurant_neighborhood(String restaurant_neighborhood) {
        this.restaurant_neighborhood = restaurant_neighborhood;
    }

    public String getRestaurant_picture_url() {
        return restaurant_picture_url;
    }

    public void setRestaurant_picture_url(String restaurant_picture_url) {
        this.restaurant_picture_url = restaurant_picture_url;
    }

    public boolean isRestaurant_pic() {
        return restaurant_pic;
    }

    public void setRestaurant_pic(boolean restaurant_pic) {
        this.restaurant_pic = restaurant_pic;
    }

    public int getId_restaurant() {
        return id_restaurant;
    }

    public void setId_restaurant(int id_restaurant) {
        this.id_restaurant = id_restaurant;
    }

    public String getRestaurant_name() {
        return restaurant_name;
    }

    public void setRestaurant_name(String restaurant_name) {
        this.restaurant_name = restaurant_name;
    }

    int id_restaurant;
    String restaurant_name;

    /**
     * Stored as an int; this class applies no range to it.
     */
    public int getErasable() {
        return erasable;
    }

    public void setErasable(int erasable) {
        this.erasable = erasable;
    }

    int erasable;

    public String getUrl_to_share() {
        return url_to_share;
    }

    public void setUrl_to_share(String url_to_share) {
        this.url_to_share = url_to_share;
    }

    String url_to_share;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_user_local() {
        return id_user_local;
    }

    public void setId_user_local(int id_user_local) {
        this.id_user_local = id_user_local;
    }

    int id_user_local;

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPublished_timestamp() {
        return published_timestamp;
    }

    public void setPublished_timestamp(String published_timestamp) {
        this.published_timestamp = published_timestamp;
    }

    public String getPublished_formatted_date() {
        return published_formatted_date;
    }

    public void setPublished_formatted_date(String published_formatted_date) {
        this.published_formatted_date = published_formatted_date;
    }

    public int getAd() {
        return ad;
    }

    public void setAd(int ad) {
        this.ad = ad;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getUser_picture_url() {
        return user_picture_url;
    }

    public void setUser_picture_url(String user_picture_url) {
        this.user_picture_url = user_picture_url;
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

    /**
     * Non-static inner class: creating one directly needs an enclosing Picture, written as
     * picture.new Like().
     */
    public class Like {

        /**
         * Three independent LikeModel slots; any of them stays null if never set.
         */
        LikeModel buenaFoto;
        LikeModel meGusta;
        LikeModel seVeDelicioso;

        public LikeModel getMeGusta() {
            return meGusta;
        }

        public void setMeGusta(LikeModel meGusta) {
            this.meGusta = meGusta;
        }

        public LikeModel getBuenaFoto() {
            return buenaFoto;
        }

        public void setBuenaFoto(LikeModel buenaFoto) {
            this.buenaFoto = buenaFoto;
        }

        public LikeModel getSeVeDelicioso() {
            return seVeDelicioso;
        }

        public void setSeVeDelicioso(LikeModel seVeDelicioso) {
            this.seVeDelicioso = seVeDelicioso;
        }

        /**
         * Inner class of Like, so direct creation needs a Like instance: like.new LikeModel().
         */
        public class LikeModel {
            /**
             * count and active are plain ints with no link between them; nothing here adjusts
             * count when active changes.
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
     * Returns the stored array itself, so callers can modify its elements in place.
     */
    public Like[] getLikes() {
        return likes;
    }

    public void setLikes(Like[] likes) {
        this.likes = likes;
    }

}
