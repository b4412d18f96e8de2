/*
 * Holds user rankings for three measures, pictures, points and reviews. Each measure sits in a
 * RankTypeHolder that splits it into a current-year, an all-time and a partial view. Every view
 * pairs a UserRankRow array with a separate current_user row, and the partial view also carries an
 * Interval of months and days. The outer class adds a count, a next-page offset and an
 * expire_time. All members are plain fields with getters and setters, so none of these values is
 * checked or computed here.
 */
package com.melbenia.degusta.android.model;

/**
 * All nested classes are non-static inner classes, so each instance holds a reference to an
 * enclosing ResultUsersRank and cannot be created without one.
 */
public class ResultUsersRank {
    int count;
    int next_page_offset;
    /**
     * The three holders share one shape; each is null until set, so callers must check it before
     * descending into its views.
     */
    RankTypeHolder pictures;
    RankTypeHolder points;
    RankTypeHolder reviews;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNext_page_offset() {
        return next_page_offset;
    }

    public void setNext_page_offset(int next_page_offset) {
        this.next_page_offset = next_page_offset;
    }

    public RankTypeHolder getPictures() {
        return pictures;
    }

    public void setPictures(RankTypeHolder pictures) {
        this.pictures = pictures;
    }

    public RankTypeHolder getPoints() {
        return points;
    }

    public void setPoints(RankTypeHolder points) {
        this.points = points;
    }

    public RankTypeHolder getReviews() {
        return reviews;
    }

    public void setReviews(RankTypeHolder reviews) {
        this.reviews = reviews;
    }

    /**
     * Declared after the accessors but part of the same object; the class only stores it and never
     * compares it with the clock.
     */
    long expire_time;

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    /**
     * Groups the three time windows for one measure; any of them is null until set.
     */
    public class RankTypeHolder{
        CurrentYearRank current_year;
        AllTimeRank all_time;
        PartialRank partial;

        public CurrentYearRank getCurrent_year() {
            return current_year;
        }

        public void setCurrent_year(CurrentYearRank current_year) {
            this.current_year = current_year;
        }

        public AllTimeRank getAll_time() {
            return all_time;
        }

        public void setAll_time(AllTimeRank all_time) {
            this.all_time = all_time;
        }

        public PartialRank getPartial() {
            return partial;
        }

        public void setPartial(PartialRank partial) {
            this.partial = partial;
        }
    }

    /**
     * Length of the partial window as separate months and days; no conversion is done, so months =
     * 0, days = 45 and months = 1, days = 15 remain different values.
     */
    public class Interval{
        int months;
        int days;

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public int getMonths() {
            return months;
        }

        public void setMonths(int months) {
            this.months = months;
        }
    }

    /**
     * Unlike AllTimeRank and CurrentYearRank, this view also carries the Interval that bounds it.
     */
    public class PartialRank{
        Interval interval;
        CurrentUserRankRow current_user;
        UserRankRow[] ranking;

        public Interval getInterval() {
            return interval;
        }

        public void setInterval(Interval interval) {
            this.interval = interval;
        }

        public CurrentUserRankRow getCurrent_user() {
            return current_user;
        }

        public void setCurrent_user(CurrentUserRankRow current_user) {
            this.current_user = current_user;
        }

        public UserRankRow[] getRanking() {
            return ranking;
        }

        public void setRanking(UserRankRow[] ranking) {
            this.ranking = ranking;
        }
    }

    /**
     * Same fields as CurrentYearRank but a distinct type, so the two cannot be swapped for each
     * other in code even when their contents match.
     */
    public class AllTimeRank{
        CurrentUserRankRow current_user;
        UserRankRow[] ranking;

        public CurrentUserRankRow getCurrent_user() {
            return current_user;
        }

        public void setCurrent_user(CurrentUserRankRow current_user) {
            this.current_user = current_user;
        }

        public UserRankRow[] getRanking() {
            return ranking;
        }

        public void setRanking(UserRankRow[] ranking) {
            this.ranking = ranking;
        }
    }

    public class CurrentYearRank{
        CurrentUserRankRow current_user;
        UserRankRow[] ranking;

        public UserRankRow[] getRanking() {
            return ranking;
        }

        public void setRanking(UserRankRow[] ranking) {
            this.ranking = ranking;
        }

        public CurrentUserRankRow getCurrent_user() {
            return current_user;
        }

        public void setCurrent_user(CurrentUserRankRow current_user) {
            this.current_user = current_user;
        }
    }

    /**
     * Row for the current user within one ranking view; it holds the counters for all three
     * measures, not only the one that view ranks by.
     */
    public class CurrentUserRankRow{
        /**
         * A String, not an int, so numeric ordering or arithmetic on it needs parsing first.
         */
        String rank;
        String display_name;
        String picture_url;
        String picture_url_large;
        int points;
        int reviews;
        int pictures;
        /**
         * Stored as given; nothing here derives it from points or from other rows.
         */
        int remaining_to_rank;
        /**
         * An int flag rather than a boolean; the class does no mapping, so callers compare the raw
         * number.
         */
        int belongs_to_this_ranking;
        int id_main_country;
        int level;
        /**
         * Display text kept beside the numeric level; the class does not keep the two consistent.
         */
        String level_name_show;
        int id_user_local;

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

        public int getBelongs_to_this_ranking() {
            return belongs_to_this_ranking;
        }

        public void setBelongs_to_this_ranking(int belongs_to_this_ranking) {
            this.belongs_to_this_ranking = belongs_to_this_ranking;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public int getId_main_country() {
            return id_main_country;
        }

        public void setId_main_country(int id_main_country) {
            this.id_main_country = id_main_country;
        }

        public int getId_user_local() {
            return id_user_local;
        }

        public void setId_user_local(int id_user_local) {
            this.id_user_local = id_user_local;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getLevel_name_show() {
            return level_name_show;
        }

        public void setLevel_name_show(String level_name_show) {
            this.level_name_show = level_name_show;
        }

        public String getPicture_url() {
            return picture_url;
        }

        public void setPicture_url(String picture_url) {
            this.picture_url = picture_url;
        }

        public String getPicture_url_large() {
            return picture_url_large;
        }

        public void setPicture_url_large(String picture_url_large) {
            this.picture_url_large = picture_url_large;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public int getRemaining_to_rank() {
            return remaining_to_rank;
        }

        public void setRemaining_to_rank(int remaining_to_rank) {
            this.remaining_to_rank = remaining_to_rank;
        }
    }
}
