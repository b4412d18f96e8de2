/*
 * Plain data holder for one row of a user ranking, filled and read only through its getters and
 * setters, which store and return each field unchanged. There is no constructor, so any field
 * never set keeps its Java default: null for the text fields and 0 for the numeric ones.
 */
package com.melbenia.degusta.android.model;

/**
 * Mutable bean with no validation; a setter accepts any value, including negative counts or a null
 * string.
 */
public class UserRankRow {

    /**
     * Held as an int rather than a boolean, so callers compare it against a number instead of
     * testing it directly.
     */
    int belongs_to_this_ranking;
    /**
     * The rank is stored as text, so sorting or comparing rows by rank needs parsing first; an
     * unset rank reads back as null.
     */
    String rank, display_name, level_name_show, picture_url, picture_url_large;
    /**
     * Each of these reads back as 0 until its setter is called, so a missing value and a real zero
     * look the same to callers.
     */
    int id_user_local, points, level, current_user, pictures, reviews, remaining_to_rank, id_main_country;

    public int getBelongs_to_this_ranking() {
        return belongs_to_this_ranking;
    }

    public void setBelongs_to_this_ranking(int belongs_to_this_ranking) {
        this.belongs_to_this_ranking = belongs_to_this_ranking;
    }

    public int getPictures() {
        return pictures;
    }

    public void setPictures(int pictures) {
        this.pictures = pictures;
    }

    public int getReviews() {
        return reviews;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
    }

    public int getRemaining_to_rank() {
        return remaining_to_rank;
    }

    public void setRemaining_to_rank(int remaining_to_rank) {
        this.remaining_to_rank = remaining_to_rank;
    }

    public int getId_main_country() {
        return id_main_country;
    }

    public void setId_main_country(int id_main_country) {
        this.id_main_country = id_main_country;
    }

    public String getPicture_url_large() {
        return picture_url_large;
    }

    public void setPicture_url_large(String picture_url_large) {
        this.picture_url_large = picture_url_large;
    }

    /**
     * Returns the stored text as is, which may be null when the row was never given a rank.
     */
    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public int getId_user_local() {
        return id_user_local;
    }

    public void setId_user_local(int id_user_local) {
        this.id_user_local = id_user_local;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getLevel_name_show() {
        return level_name_show;
    }

    public void setLevel_name_show(String level_name_show) {
        this.level_name_show = level_name_show;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public int getCurrent_user() {
        return current_user;
    }

    public void setCurrent_user(int current_user) {
        this.current_user = current_user;
    }
}
