/*
 * Describes one home screen section: id, display order, type and engine strings, texts, icon,
 * background image, status, a hide-button flag, search parameter entries and banner entries.
 * Getters hand back the stored references, and arrays are not copied, so a caller that changes an
 * element of a returned array changes this object. Banners use the inner SectionBanner class,
 * which carries an id, an image URL and a deeplink string.
 */
package com.melbenia.degusta.android.model;

public class HomeSectionExperience {
    int id;
    /**
     * order is a plain int. Sorting sections by it, and dealing with equal values, happens outside
     * this class.
     */
    int order;
    String section_type;
    String section_string;
    String section_title;
    String section_subtitle;
    /**
     * The description colour is kept as a separate string next to the description.
     */
    String section_description;
    String section_description_color;
    String section_icon;
    String section_alias;
    String background_img;
    String status;
    /**
     * The array fields start as null. Callers iterating search_params or section_banner must
     * handle null as well as an empty array.
     */
    SearchParamsSectionExperiences[] search_params;
    /**
     * Defaults to false until set.
     */
    boolean hide_button;
    String section_engine;
    SectionBanner[] section_banner;

    public HomeSectionExperience() {
    }

    /**
     * Returns the array itself, so changes made by the caller show through here.
     */
    public SectionBanner[] getSection_banner() {
        return section_banner;
    }

    public void setSection_banner(SectionBanner[] section_banner) {
        this.section_banner = section_banner;
    }

    public boolean isHide_button() {
        return hide_button;
    }

    public void setHide_button(boolean hide_button) {
        this.hide_button = hide_button;
    }

    public SearchParamsSectionExperiences[] getSearch_params() {
        return search_params;
    }

    public void setSearch_params(SearchParamsSectionExperiences[] search_params) {
        this.search_params = search_params;
    }

    public String getSection_engine() {
        return section_engine;
    }

    public void setSection_engine(String section_engine) {
        this.section_engine = section_engine;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSection_type() {
        return section_type;
    }

    public void setSection_type(String section_type) {
        this.section_type = section_type;
    }

    public String getSection_string() {
        return section_string;
    }

    public void setSection_string(String section_string) {
        this.section_string = section_string;
    }

    public String getSection_title() {
        return section_title;
    }

    public void setSection_title(String section_title) {
        this.section_title = section_title;
    }

    public String getSection_subtitle() {
        return section_subtitle;
    }

    public void setSection_subtitle(String section_subtitle) {
        this.section_subtitle = section_subtitle;
    }

    public String getSection_description() {
        return section_description;
    }

    public void setSection_description(String section_description) {
        this.section_description = section_description;
    }

    public String getSection_description_color() {
        return section_description_color;
    }

    public void setSection_description_color(String section_description_color) {
        this.section_description_color = section_description_color;
    }

    public String getSection_icon() {
        return section_icon;
    }

    public void setSection_icon(String section_icon) {
        this.section_icon = section_icon;
    }

    public String getSection_alias() {
        return section_alias;
    }

    public void setSection_alias(String section_alias) {
        this.section_alias = section_alias;
    }

    public String getBackground_img() {
        return background_img;
    }

    public void setBackground_img(String background_img) {
        this.background_img = background_img;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * SectionBanner is a non-static inner class, so in Java each instance is tied to an enclosing
     * HomeSectionExperience and is created as outer.new SectionBanner().
     */
    public class SectionBanner {
        /**
         * The banner id is a String, unlike the int id of the enclosing section.
         */
        String id;
        String url;
        String deeplink;

        public SectionBanner() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }
    }
}
