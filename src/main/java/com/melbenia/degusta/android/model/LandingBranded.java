/*
 * Models a brand's landing page as one Brand header and an array of Section entries, both
 * non-static inner classes tied to the enclosing landing object. The header holds only display
 * text and image URLs, and each section pairs a type and a title with a raw parameter string and
 * an int lifetime.
 */
package com.melbenia.degusta.android.model;

/**
 * Landing page of a brand: the brand itself and its sections.
 */
public class LandingBranded {
    Brand brand;
    Section[] sections;

    public Brand getBrand() {
        return brand;
    }

    public Section[] getSections() {
        return sections;
    }

    /**
     * All brand header fields are strings, and a missing one reads as null.
     */
    public class Brand {
        String brand;
        String landing_title;
        String landing_description;
        String landing_bg_url;
        String logo_url;

        public String getBrand() {
            return brand;
        }

        public String getLanding_title() {
            return landing_title;
        }

        public String getLanding_description() {
            return landing_description;
        }

        public String getLanding_bg_url() {
            return landing_bg_url;
        }

        public String getLogo_url() {
            return logo_url;
        }
    }

    /**
     * section_parameters is a JSON string, read as SectionParamsLandingBrand.
     */
    public class Section {
        int section_id;
        String section_type;
        String section_title;
        String section_parameters;
        /**
         * Lifetime value of the section; it is 0 when not set.
         */
        int expires_in;

        public int getSection_id() {
            return section_id;
        }

        public String getSection_type() {
            return section_type;
        }

        public String getSection_title() {
            return section_title;
        }

        public String getSection_parameters() {
            return section_parameters;
        }

        public int getExpires_in() {
            return expires_in;
        }
    }
}
