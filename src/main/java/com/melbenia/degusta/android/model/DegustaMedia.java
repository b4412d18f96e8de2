/*
 * Describes one media item: id, type, title, subtitle, filename and etag, then strings for
 * full-size and thumbnail variants in 16x9, 4x3, 1x1, 4x5 and original shapes, plus order, module,
 * main-picture and resize values. Every accessor reads or writes one field directly, and no
 * variant is derived from another or from filename, so each must be set on its own.
 */
package com.melbenia.degusta.android.model;

public class DegustaMedia {
    int id;
    String type;
    String title;
    String subtitle;
    String filename;
    /**
     * The etag is stored as given and not compared or recomputed here.
     */
    String etag;
    /**
     * Media and thumbnail fields pair by shape, such as media_16x9 with thumbnail_16x9; the 4x5
     * and original pairs are declared further down but behave the same.
     */
    String media_16x9;
    String media_4x3;
    String media_1x1;
    String thumbnail_16x9;
    String thumbnail_4x3;
    String thumbnail_1x1;
    String thumbnail_4x5;
    String media_4x5;
    String media_original;
    String thumbnail_original;
    /**
     * order is an int with no uniqueness or range check, so two items can share a position.
     */
    int order;
    String module;
    /**
     * main_picture and resized are ints, not booleans, reading 0 until set.
     */
    int main_picture;
    int resized;
    /**
     * resize_progress accepts any int, including negatives or values above 100, since the setter
     * has no bound check.
     */
    int resize_progress;

    public String getMedia_4x5() {
        return media_4x5;
    }

    public void setMedia_4x5(String media_4x5) {
        this.media_4x5 = media_4x5;
    }

    public String getMedia_original() {
        return media_original;
    }

    public void setMedia_original(String media_original) {
        this.media_original = media_original;
    }

    public String getThumbnail_4x5() {
        return thumbnail_4x5;
    }

    public void setThumbnail_4x5(String thumbnail_4x5) {
        this.thumbnail_4x5 = thumbnail_4x5;
    }

    public String getThumbnail_original() {
        return thumbnail_original;
    }

    public void setThumbnail_original(String thumbnail_original) {
        this.thumbnail_original = thumbnail_original;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getMain_picture() {
        return main_picture;
    }

    public void setMain_picture(int main_picture) {
        this.main_picture = main_picture;
    }

    public int getResized() {
        return resized;
    }

    public void setResized(int resized) {
        this.resized = resized;
    }

    public int getResize_progress() {
        return resize_progress;
    }

    public void setResize_progress(int resize_progress) {
        this.resize_progress = resize_progress;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getMedia_16x9() {
        return media_16x9;
    }

    public void setMedia_16x9(String media_16x9) {
        this.media_16x9 = media_16x9;
    }

    public String getMedia_4x3() {
        return media_4x3;
    }

    public void setMedia_4x3(String media_4x3) {
        this.media_4x3 = media_4x3;
    }

    public String getMedia_1x1() {
        return media_1x1;
    }

    public void setMedia_1x1(String media_1x1) {
        this.media_1x1 = media_1x1;
    }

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
