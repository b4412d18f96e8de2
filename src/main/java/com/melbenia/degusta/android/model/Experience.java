/*
 * Describes one experience listing as mutable fields with getters and setters, plus three inner
 * holder types for thumbnails, type entries and availability messages. The outer object points to
 * arrays or single instances of these inner types, so a listing is read by walking from the
 * Experience to each array and then to each element. Dates, prices and most flags are stored
 * exactly as given, as strings or ints, and nothing here parses, orders or cross-checks them.
 */
package com.melbenia.degusta.android.model;

public class Experience {

    /**
     * Fields are package-private and start at their Java defaults until set: null for strings,
     * arrays and the thumbnail holder, and 0 for the int and double fields.
     */
    int id;
    String name;
    String url_to_share;
    String id_experience_type;
    String start_date;
    String end_date;
    String status;
    /**
     * Array getters such as this one return the stored array itself, not a copy. Writing into the
     * returned array therefore changes this Experience as well, and callers must handle null when
     * nothing was set.
     */
    NearAvailabilityMessage[] near_availability_message;
    double score;
    /**
     * The plain date and its ISO 8601 counterpart are separate strings. Setting one leaves the
     * other untouched, so the two can disagree.
     */
    String near_availability_date;
    String near_availability_date_iso8601;
    int near_availability_share;
    /**
     * The price is held as text rather than a number, so arithmetic on it needs the caller to
     * parse it first.
     */
    String price_per_person;
    /**
     * The fields vip, highlighted, is_available, is_open_today and online_experience are ints, not
     * booleans, and nothing here restricts them to 0 or 1. A reader comparing against 1 will
     * therefore treat a stored 2 differently from a reader testing for non-zero.
     */
    int vip;
    String[] categories;
    /**
     * No check keeps group_size_min at or below group_size_max. A min of 8 and a max of 4 are
     * stored as given.
     */
    int group_size_min;
    int group_size_max;
    String duration_formatted;
    Thumbnail thumbnails;
    int highlighted;
    String host_name;
    int is_available;
    int is_open_today;
    int online_experience;
    ExperienceTypeInfo[] experience_type_info;
    ExperienceExtraInfo[] extra_info;

    public ExperienceTypeInfo[] getExperience_type_info() {
        return experience_type_info;
    }

    public void setExperience_type_info(ExperienceTypeInfo[] experience_type_info) {
        this.experience_type_info = experience_type_info;
    }

    public String getNear_availability_date_iso8601() {
        return near_availability_date_iso8601;
    }

    public void setNear_availability_date_iso8601(String near_availability_date_iso8601) {
        this.near_availability_date_iso8601 = near_availability_date_iso8601;
    }

    public String getUrl_to_share() {
        return url_to_share;
    }

    public void setUrl_to_share(String url_to_share) {
        this.url_to_share = url_to_share;
    }

    public int getIs_open_today() {
        return is_open_today;
    }

    public void setIs_open_today(int is_open_today) {
        this.is_open_today = is_open_today;
    }

    public int getOnline_experience() {
        return online_experience;
    }

    public void setOnline_experience(int online_experience) {
        this.online_experience = online_experience;
    }

    public ExperienceExtraInfo[] getExtra_info() {
        return extra_info;
    }

    public NearAvailabilityMessage[] getNear_availability_message() {
        return near_availability_message;
    }

    public void setNear_availability_message(NearAvailabilityMessage[] near_availability_message) {
        this.near_availability_message = near_availability_message;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getNear_availability_share() {
        return near_availability_share;
    }

    public void setNear_availability_share(int near_availability_share) {
        this.near_availability_share = near_availability_share;
    }

    public String getNear_availability_date() {
        return near_availability_date;
    }

    public void setNear_availability_date(String near_availability_date) {
        this.near_availability_date = near_availability_date;
    }

    public String getPrice_per_person() {
        return price_per_person;
    }

    public void setPrice_per_person(String price_per_person) {
        this.price_per_person = price_per_person;
    }

    public int getGroup_size_min() {
        return group_size_min;
    }

    public void setGroup_size_min(int group_size_min) {
        this.group_size_min = group_size_min;
    }

    public int getGroup_size_max() {
        return group_size_max;
    }

    public void setGroup_size_max(int group_size_max) {
        this.group_size_max = group_size_max;
    }

    public String getDuration_formatted() {
        return duration_formatted;
    }

    public void setDuration_formatted(String duration_formatted) {
        this.duration_formatted = duration_formatted;
    }

    public Experience.Thumbnail getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Experience.Thumbnail thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getId_experience_type() {
        return id_experience_type;
    }

    public void setId_experience_type(String id_experience_type) {
        this.id_experience_type = id_experience_type;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(int highlighted) {
        this.highlighted = highlighted;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public int getIs_available() {
        return is_available;
    }

    public void setIs_available(int is_available) {
        this.is_available = is_available;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Thumbnail is a non-static inner class, so creating one with new needs an enclosing
     * Experience, written as experience.new Thumbnail(). Each instance also keeps a reference to
     * that Experience.
     */
    public class Thumbnail {

        /**
         * These are three independent strings. None falls back to another, and each stays null
         * until its setter is called.
         */
        String thumbnail_16x9;
        String thumbnail_4x3;
        String thumbnail_1x1;


        public String getThumbnail_16x9() {
            return thumbnail_16x9;
        }

        public void setThumbnail_16x9(String thumbnail_16x9) {
            this.thumbnail_16x9 = thumbnail_16x9;
        }

        public String getThumbnail_4x3() {
            return thumbnail_4x3;
        }

        public void setThumbnail_4x3(String thumbnail_4x3) {
            this.thumbnail_4x3 = thumbnail_4x3;
        }

        public String getThumbnail_1x1() {
            return thumbnail_1x1;
        }

        public void setThumbnail_1x1(String thumbnail_1x1) {
            this.thumbnail_1x1 = thumbnail_1x1;
        }
    }

    /**
     * This is also a non-static inner class and needs an Experience instance to construct. It
     * pairs two strings and validates neither.
     */
    public class ExperienceTypeInfo {

        String logo;
        String bg_color;

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getBg_color() {
            return bg_color;
        }

        public void setBg_color(String bg_color) {
            this.bg_color = bg_color;
        }
    }

    /**
     * This is another non-static inner class. Each element of near_availability_message carries
     * its own text and colours, so an array of two messages can hold two different colour pairs.
     */
    public class NearAvailabilityMessage {

        String message;
        String text_color;
        String bg_color;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getText_color() {
            return text_color;
        }

        public void setText_color(String text_color) {
            this.text_color = text_color;
        }

        public String getBg_color() {
            return bg_color;
        }

        public void setBg_color(String bg_color) {
            this.bg_color = bg_color;
        }
    }
}
