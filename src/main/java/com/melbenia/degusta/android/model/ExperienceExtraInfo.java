/*
 * Holds the detail record of one experience as a tree of plain fields: scalar values on the outer
 * object and arrays of nested types beneath it. No method computes anything. Each getter returns
 * its stored field, and each setter replaces it. Every value therefore comes from whoever fills
 * the fields, through a setter or through direct or reflective field writes. All nested types are
 * inner (non-static) classes, so creating any of them needs an enclosing ExperienceExtraInfo
 * instance. Fields that are never filled keep Java defaults: null for strings and arrays, 0 for
 * numbers.
 */
package com.melbenia.degusta.android.model;

/**
 * Many fields have a getter but no setter, for example host, tags and packages. Outside this
 * package those fields can be filled only by reflection, so code that builds an instance by hand
 * can't set them.
 */
public class ExperienceExtraInfo {
    /**
     * An int, so it holds only whole numbers; it stays 0 when never filled, which looks the same
     * as a real zero.
     */
    int commission_percent;
    String id_gallery;
    Host host;
    String experience_description;
    String suggestions;
    String communication_policies;
    String cancellation_policies;
    /**
     * The array fields start as null, not as empty arrays, so a loop over getTags() or any other
     * array getter must check for null first.
     */
    Tag[] tags;
    Location[] locations;
    Package[] packages;
    ExperienceMedia[] media;
    /**
     * duration and reviews_count are plain ints with no range check here; an unfilled value reads
     * as 0.
     */
    int duration;
    ExperienceInclude[] include;
    int reviews_count;
    AdminHost[] admin_hosts;
    /**
     * private_group is held as a String while private_group_min is an int; no code here converts
     * one or checks it against the other.
     */
    String private_group;
    int private_group_min;
    Requirement[] requirements;
    String experience_type;
    VipDetail[] vip_details;
    MainCategoryDetail[] main_category_details;
    BrandedSection[] branded_section;
    NecessaryItem[] necessary_items;
    String necessary_items_title;
    /**
     * The numeric price and its formatted text are separate fields with separate setters. For
     * example, setPrivate_group_min_price(25.0) leaves private_group_min_price_formatted as it
     * was, so both must be set together to stay in step.
     */
    double private_group_min_price;
    String private_group_min_price_formatted;
    String include_title;

    public String getInclude_title() {
        return include_title;
    }

    public void setInclude_title(String include_title) {
        this.include_title = include_title;
    }

    public double getPrivate_group_min_price() {
        return private_group_min_price;
    }

    public void setPrivate_group_min_price(double private_group_min_price) {
        this.private_group_min_price = private_group_min_price;
    }

    public String getPrivate_group_min_price_formatted() {
        return private_group_min_price_formatted;
    }

    public void setPrivate_group_min_price_formatted(String private_group_min_price_formatted) {
        this.private_group_min_price_formatted = private_group_min_price_formatted;
    }



    /**
     * order is a plain int carried with each item; nothing here sorts necessary_items by it, so
     * the array keeps whatever order it was filled in.
     */
    public class NecessaryItem{
        String title;
        int order;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }

    /**
     * Each field is an independent String; top_title_icon_alt has its own setter and is not
     * derived from top_title_icon.
     */
    public class BrandedSection{
        String background_img;
        String icon;
        String top_title_icon;
        String tag_title;
        String top_title_icon_alt;

        public String getTop_title_icon_alt() {
            return top_title_icon_alt;
        }

        public void setTop_title_icon_alt(String top_title_icon_alt) {
            this.top_title_icon_alt = top_title_icon_alt;
        }

        public String getTag_title() {
            return tag_title;
        }

        public void setTag_title(String tag_title) {
            this.tag_title = tag_title;
        }

        public String getBackground_img() {
            return background_img;
        }

        public void setBackground_img(String background_img) {
            this.background_img = background_img;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTop_title_icon() {
            return top_title_icon;
        }

        public void setTop_title_icon(String top_title_icon) {
            this.top_title_icon = top_title_icon;
        }
    }

    /**
     * Has the same two fields as VipDetail but is a distinct type, so an array of one can't be
     * assigned to the other; only this type has setters.
     */
    public class MainCategoryDetailInner{
        String icon_url;
        String description;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }
    }

    /**
     * Groups a title with its own array of inner entries, giving two levels, main_category_details
     * and then details; either level can be null when not filled.
     */
    public class MainCategoryDetail{
        String title;
        MainCategoryDetailInner[] details;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public MainCategoryDetailInner[] getDetails() {
            return details;
        }

        public void setDetails(MainCategoryDetailInner[] details) {
            this.details = details;
        }
    }

    public class VipDetail{
        String icon_url;
        String description;

        public String getDescription() {
            return description;
        }

        public String getIcon_url() {
            return icon_url;
        }
    }

    /**
     * id and order are separate ints, and nothing here ties order to the element's position in the
     * requirements array.
     */
    public class Requirement{
        int id;
        String title;
        String description;
        int order;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {return description;}

        public int getOrder() {
            return order;
        }
    }

    /**
     * The boolean activation flag and the int licence type are stored apart; nothing here reads
     * the licence type only when the flag is true.
     */
    public class AdminHost{
        int id_user_multi;
        String first_name;
        String last_name;
        String email;
        boolean zoom_activated;
        int zoom_licence_type;

        public int getZoom_licence_type() {
            return zoom_licence_type;
        }

        public boolean isZoom_activated() {
            return zoom_activated;
        }

        public int getId_user_multi() {
            return id_user_multi;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getEmail() {
            return email;
        }
    }

    public String getPrivate_group() {
        return private_group;
    }

    public int getPrivate_group_min() {
        return private_group_min;
    }

    public int getReviews_count() {
        return reviews_count;
    }

    public int getDuration() {
        return duration;
    }

    public String getExperience_type() {
        return experience_type;
    }

    public String getExperience_description() {
        return experience_description;
    }

    public String getCancellation_policies() {
        return cancellation_policies;
    }

    public String getCommunication_policies() {
        return communication_policies;
    }

    public String getSuggestions() {
        return suggestions;
    }

    public int getCommission_percent() {
        return commission_percent;
    }

    public String getId_gallery() {
        return id_gallery;
    }

    /**
     * Returns the stored reference itself, so a change a caller makes to the Host, or to any array
     * returned by these getters, is seen by every other holder of this object.
     */
    public Host getHost() {
        return host;
    }

    public Tag[] getTags() {
        return tags;
    }

    public Location[] getLocations() {
        return locations;
    }

    public Package[] getPackages() {
        return packages;
    }

    public ExperienceMedia[] getMedia() {
        return media;
    }

    public ExperienceInclude[] getInclude() {
        return include;
    }

    public AdminHost[] getAdmin_hosts() {
        return admin_hosts;
    }

    public Requirement[] getRequirements() {
        return requirements;
    }

    public VipDetail[] getVip_details() {
        return vip_details;
    }

    public MainCategoryDetail[] getMain_category_details() {
        return main_category_details;
    }

    /**
     * Stores the given array reference as is, without copying, so later changes to the caller's
     * array show through this object.
     */
    public void setMain_category_details(MainCategoryDetail[] main_category_details) {
        this.main_category_details = main_category_details;
    }

    public BrandedSection[] getBranded_section() {
        return branded_section;
    }

    public void setBranded_section(BrandedSection[] branded_section) {
        this.branded_section = branded_section;
    }

    public NecessaryItem[] getNecessary_items() {
        return necessary_items;
    }

    public void setNecessary_items(NecessaryItem[] necessary_items) {
        this.necessary_items = necessary_items;
    }

    public String getNecessary_items_title() {
        return necessary_items_title;
    }

    public void setNecessary_items_title(String necessary_items_title) {
        this.necessary_items_title = necessary_items_title;
    }

    /**
     * PictureHost is nested inside Host, which is itself inner to ExperienceExtraInfo, so building
     * one by hand takes both enclosing instances, e.g. info.new Host() and then host.new
     * PictureHost().
     */
    public class  Host{
        String name;
        String bio;
        public class PictureHost{
            String media_1x1;
            String thumbnail_1x1;
            int id_multimedia;

            public String getMedia_1x1() {
                return media_1x1;
            }

            public String getThumbnail_1x1() {
                return thumbnail_1x1;
            }

            public int getId_multimedia() {
                return id_multimedia;
            }
        }
        /**
         * This field is declared after the nested class, but it is still an ordinary field of
         * Host. It stays null when no picture was filled, so getPicture().getMedia_1x1() needs a
         * null check first.
         */
        PictureHost picture;

        public String getName() {
            return name;
        }

        public String getBio() {
            return bio;
        }

        public PictureHost getPicture() {
            return picture;
        }
    }

    /**
     * id is a String while category is an int, so code that compares tags must compare ids with
     * equals, not ==.
     */
    public class Tag{
        String id;
        String name;
        int category;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCategory() {
            return category;
        }
    }

    /**
     * is_main_location is an int, not a boolean, so a test reads it as a number. lat and lon are
     * doubles that stay 0.0 when not filled, which can't be told apart from a real zero
     * coordinate.
     */
    public class Location{
        String type;
        int id;
        int id_region;
        int is_main_location;
        String region;
        String city;
        String country;
        double lat;
        double lon;
        String title;
        String description;

        public String getType() {
            return type;
        }

        /**
         * This is the only setter in Location; every other field is filled by field writes.
         */
        public void setType(String type) {
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public int getId_region() {
            return id_region;
        }

        public int getIs_main_location() {
            return is_main_location;
        }

        public String getRegion() {
            return region;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Inside ExperienceExtraInfo, the simple name Package means this inner class and hides
     * java.lang.Package; code outside refers to it as ExperienceExtraInfo.Package. price and
     * formatted_price are stored independently.
     */
    public class Package{
        int id;
        String name;
        String description;
        double price;
        String formatted_price;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public double getPrice() {
            return price;
        }

        public String getFormatted_price() {
            return formatted_price;
        }
    }

    /**
     * Holds three aspect variants, each in a full and a thumbnail form, as six independent
     * Strings. Any of them may be null when not filled, so a caller picking one must check it.
     * main_picture, resized and resize_progress are ints read as numbers.
     */
    public class ExperienceMedia{
        int id;
        String type;
        String module;
        int main_picture;
        int resize_progress;
        int resized;
        String filename;
        String etag;
        int order;
        String title;
        String subtitle;
        String media_16x9;
        String media_4x3;
        String media_1x1;
        String thumbnail_16x9;
        String thumbnail_4x3;
        String thumbnail_1x1;

        public String getType() {
            return type;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getFilename() {
            return filename;
        }

        public int getOrder() {
            return order;
        }

        public String getModule() {
            return module;
        }

        public int getMain_picture() {
            return main_picture;
        }

        public int getResized() {
            return resized;
        }

        public int getResize_progress() {
            return resize_progress;
        }

        public String getEtag() {
            return etag;
        }

        public String getMedia_16x9() {
            return media_16x9;
        }

        public String getMedia_4x3() {
            return media_4x3;
        }

        public String getMedia_1x1() {
            return media_1x1;
        }

        public String getThumbnail_16x9() {
            return thumbnail_16x9;
        }

        public String getThumbnail_4x3() {
            return thumbnail_4x3;
        }

        public String getThumbnail_1x1() {
            return thumbnail_1x1;
        }
    }

    /**
     * id is a String here, unlike the int ids of Requirement and Package. order is carried as
     * given, and nothing here sorts by it.
     */
    public class ExperienceInclude{
        String id;
        String title;
        String icon;
        String description;
        int order;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getDescription() {
            return description;
        }

        public int getOrder() {
            return order;
        }
    }
}
