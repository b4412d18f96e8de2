/*
 * Holds the display and link settings for one delivery option as plain mutable fields with
 * matching accessors, and does no computation of its own. Text, colours, sizes, icon addresses and
 * links are all kept as raw strings, so any parsing or validation happens in whatever code reads
 * them. Callers store values through the setters and later read them back. No call order is
 * required, and nothing synchronizes access across threads.
 */
package com.melbenia.degusta.android.model;

public class DeliveryProvider {

    /**
     * Fields have default access, so any class in this package can read or write them without
     * going through the accessors. An unset String is null, an unset boolean is false and an unset
     * int is 0.
     */
    String text;
    boolean enabled;
    /**
     * This is only a stored flag, and none of the getters below consult it. Picking between a
     * plain value and its _alt counterpart (text_color or text_color_alt, bg_color or
     * bg_color_alt, border_color or border_color_alt, and so on) is left to the caller.
     */
    boolean is_alt;
    String text_color;
    String text_color_alt;
    /**
     * Size and style are strings rather than numbers, so a value such as "14" must be converted by
     * the reader. Nothing here checks that it is numeric.
     */
    String text_size;
    String text_style;
    String bg_color;
    String bg_color_alt;
    String icon_position;
    String icon_url_app;
    String icon_url_app_2x;
    String icon_url_app_alt;
    String icon_url_app_alt_2x;
    /**
     * This is also kept as a string. The class never turns it into a number, so a reader must
     * parse it in whatever format it holds.
     */
    String icon_url_app_aspect_ratio;
    String icon_url_web;
    boolean show_border;
    String border_color;
    String border_color_alt;
    /**
     * This is the only numeric field, and it is independent of show_border. A fresh object reports
     * width 0 with the border off, and setting a width of 2 does not switch the border on.
     */
    int border_width;
    String url;
    String deeplink;
    String package_android;
    String download_app_url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The accessor names keep the snake_case field names as they stand, with the boolean "is"
     * prefix added in front, which is why this getter is isIs_alt and the one below is
     * isShow_border.
     */
    public boolean isIs_alt() {
        return is_alt;
    }

    public void setIs_alt(boolean is_alt) {
        this.is_alt = is_alt;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getText_color_alt() {
        return text_color_alt;
    }

    public void setText_color_alt(String text_color_alt) {
        this.text_color_alt = text_color_alt;
    }

    public String getText_size() {
        return text_size;
    }

    public void setText_size(String text_size) {
        this.text_size = text_size;
    }

    public String getText_style() {
        return text_style;
    }

    public void setText_style(String text_style) {
        this.text_style = text_style;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getBg_color_alt() {
        return bg_color_alt;
    }

    public void setBg_color_alt(String bg_color_alt) {
        this.bg_color_alt = bg_color_alt;
    }

    public String getIcon_position() {
        return icon_position;
    }

    public void setIcon_position(String icon_position) {
        this.icon_position = icon_position;
    }

    public String getIcon_url_app() {
        return icon_url_app;
    }

    public void setIcon_url_app(String icon_url_app) {
        this.icon_url_app = icon_url_app;
    }

    public String getIcon_url_app_2x() {
        return icon_url_app_2x;
    }

    public void setIcon_url_app_2x(String icon_url_app_2x) {
        this.icon_url_app_2x = icon_url_app_2x;
    }

    public String getIcon_url_app_alt() {
        return icon_url_app_alt;
    }

    public void setIcon_url_app_alt(String icon_url_app_alt) {
        this.icon_url_app_alt = icon_url_app_alt;
    }

    public String getIcon_url_app_alt_2x() {
        return icon_url_app_alt_2x;
    }

    public void setIcon_url_app_alt_2x(String icon_url_app_alt_2x) {
        this.icon_url_app_alt_2x = icon_url_app_alt_2x;
    }

    public String getIcon_url_app_aspect_ratio() {
        return icon_url_app_aspect_ratio;
    }

    public void setIcon_url_app_aspect_ratio(String icon_url_app_aspect_ratio) {
        this.icon_url_app_aspect_ratio = icon_url_app_aspect_ratio;
    }

    public String getIcon_url_web() {
        return icon_url_web;
    }

    public void setIcon_url_web(String icon_url_web) {
        this.icon_url_web = icon_url_web;
    }

    public boolean isShow_border() {
        return show_border;
    }

    public void setShow_border(boolean show_border) {
        this.show_border = show_border;
    }

    public String getBorder_color() {
        return border_color;
    }

    public void setBorder_color(String border_color) {
        this.border_color = border_color;
    }

    public String getBorder_color_alt() {
        return border_color_alt;
    }

    public void setBorder_color_alt(String border_color_alt) {
        this.border_color_alt = border_color_alt;
    }

    public int getBorder_width() {
        return border_width;
    }

    public void setBorder_width(int border_width) {
        this.border_width = border_width;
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

    public String getPackage_android() {
        return package_android;
    }

    public void setPackage_android(String package_android) {
        this.package_android = package_android;
    }

    public String getDownload_app_url() {
        return download_app_url;
    }

    public void setDownload_app_url(String download_app_url) {
        this.download_app_url = download_app_url;
    }
}
