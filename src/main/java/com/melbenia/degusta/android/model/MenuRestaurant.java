/*
 * Structures a menu in three nested levels: the menu, its sections and each section's items, each
 * level a non-static inner class of the one above. All values arrive through fields without
 * setters except id_sticky_header, the one value that can be assigned after creation.
 */
package com.melbenia.degusta.android.model;

/**
 * A menu of a restaurant, made of sections of items.
 */
public class MenuRestaurant {
    int id;
    String name;
    MenuSection[] sections;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public MenuSection[] getSections() {
        return sections;
    }

    public class MenuSection {
        int id;
        String name;
        String description;
        ItemMenu[] items;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public ItemMenu[] getItems() {
            return items;
        }

        /**
         * id_sticky_header is set on the device: the position of the section the item is listed
         * under.
         */
        public class ItemMenu {
            int id;
            /**
             * A section id kept on the item itself, separate from the enclosing MenuSection
             * object.
             */
            int id_section;
            String name;
            String description;
            /**
             * Numeric price kept next to its formatted text; the two are not tied together here.
             */
            double price;
            String price_formatted;
            String thumbnail_picture_url;
            /**
             * Count of pictures for the item, while only one thumbnail URL is kept.
             */
            int total_pictures;
            /**
             * Defaults to 0 until setId_sticky_header assigns a position.
             */
            int id_sticky_header;

            public int getId() {
                return id;
            }

            public int getId_section() {
                return id_section;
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

            public String getPrice_formatted() {
                return price_formatted;
            }

            public String getThumbnail_picture_url() {
                return thumbnail_picture_url;
            }

            public int getTotal_pictures() {
                return total_pictures;
            }

            public int getId_sticky_header() {
                return id_sticky_header;
            }

            public void setId_sticky_header(int id_sticky_header) {
                this.id_sticky_header = id_sticky_header;
            }
        }
    }
}
