/*
 * Holds published promotions as nested read-only data. The outer array holds SimplePromotionV2
 * entries, each with a title, detail, type_promo_name and an array of Media. Each Media gives a
 * media_original and a thumbnail_1x1 string.
 */
package com.melbenia.degusta.android.model;

public class ResultSimplePromoV2 {
    SimplePromotionV2[] published;

    public SimplePromotionV2[] getPublished() {
        return published;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing ResultSimplePromoV2.
     */
    public class SimplePromotionV2 {
        String title;
        String detail;
        String type_promo_name;
        Media[] media;

        public String getTitle() {
            return title;
        }

        public String getDetail() {
            return detail;
        }

        public String getType_promo_name() {
            return type_promo_name;
        }

        public Media[] getMedia() {
            return media;
        }

        public class Media {
            String media_original;
            String thumbnail_1x1;

            public String getMedia_original() {
                return media_original;
            }

            public String getThumbnail_1x1() {
                return thumbnail_1x1;
            }
        }
    }
}
