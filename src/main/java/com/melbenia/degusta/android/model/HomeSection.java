/*
 * Describes one home-feed section: its type, titles, tag and tag colour, an int lifetime, a raw
 * data string and an array of lists, each list with an Items block holding a count. There are no
 * setters or constructor arguments, so every field keeps its default of 0 or null unless code in
 * this package or reflection sets it.
 */
package com.melbenia.degusta.android.model;

/**
 * One section of the home feed. data is a JSON string whose content depends on section_type.
 */
public class HomeSection {
    int id;
    String section_type;
    String section_string;
    String section_title;
    String tag;
    String tag_color;
    int expires_in;
    /**
     * Left as an unparsed string, so callers must decode it according to section_type; it is null
     * when unset.
     */
    String data;
    HomeSectionList[] lists;

    public int getId() {
        return id;
    }

    public String getSection_type() {
        return section_type;
    }

    public String getSection_string() {
        return section_string;
    }

    public String getSection_title() {
        return section_title;
    }

    public String getTag() {
        return tag;
    }

    public String getTag_color() {
        return tag_color;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getData() {
        return data;
    }

    public HomeSectionList[] getLists() {
        return lists;
    }

    /**
     * Non-static inner class, so each list instance belongs to an enclosing HomeSection instance.
     */
    public class HomeSectionList {
        int id_list;
        String list_name;
        String list_type;
        String picture_url;
        String thumbnail_url_square;
        Items items;

        public int getId_list() {
            return id_list;
        }

        public String getList_name() {
            return list_name;
        }

        public String getList_type() {
            return list_type;
        }

        public String getPicture_url() {
            return picture_url;
        }

        public String getThumbnail_url_square() {
            return thumbnail_url_square;
        }

        public Items getItems() {
            return items;
        }

        public class Items {
            /**
             * Stays 0 when unset, so it then reads as zero items.
             */
            int count;

            public int getCount() {
                return count;
            }
        }
    }
}
