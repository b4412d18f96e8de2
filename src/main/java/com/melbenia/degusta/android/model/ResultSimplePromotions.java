/*
 * Wraps an array of published promotions, each a SimplePromotion holding a restaurant id, promo
 * text, a status, an expired flag and dates as both raw and preformatted strings. Neither class
 * has a setter; each offers only getters.
 */
package com.melbenia.degusta.android.model;

public class ResultSimplePromotions {
    SimplePromotion[] published;

    /**
     * Non-static inner class, so each instance is tied to an enclosing ResultSimplePromotions, and
     * code outside must create one through an outer instance.
     */
    public class SimplePromotion{
        int id;
        int id_restaurant;
        String text_promo;
        /**
         * Dates stay strings; nothing here parses them or checks that the start comes before the
         * end.
         */
        String date_start;
        String date_end;
        String date_start_formatted;
        String date_end_formatted;
        String date_range_formatted;
        String date_created_formatted;
        int expired;
        String status;

        public int getId() {
            return id;
        }

        public int getId_restaurant() {
            return id_restaurant;
        }

        public String getText_promo() {
            return text_promo;
        }

        public String getDate_start() {
            return date_start;
        }

        public String getDate_end() {
            return date_end;
        }

        public String getDate_start_formatted() {
            return date_start_formatted;
        }

        public String getDate_end_formatted() {
            return date_end_formatted;
        }

        public String getDate_range_formatted() {
            return date_range_formatted;
        }

        public String getDate_created_formatted() {
            return date_created_formatted;
        }

        public int getExpired() {
            return expired;
        }

        public String getStatus() {
            return status;
        }
    }

    public SimplePromotion[] getPublished() {
        return published;
    }
}
