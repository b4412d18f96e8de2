/*
 * Groups experience configuration into two top-level arrays: per-city settings and slot-range
 * entries. Each city record carries price and guest bounds, currency strings, policy texts, and
 * its own arrays of regions, tags and categories. All nested types are inner (non-static) classes,
 * so creating one needs an enclosing ConfigExperiencesModel, and every accessor reads or writes a
 * single field with no validation or copying.
 */
package com.melbenia.degusta.android.model;

public class ConfigExperiencesModel {
    ExperienceCitie[] experience_cities;
    /**
     * Slot ranges sit beside the city array rather than inside each city, so one list applies to
     * the whole model.
     */
    ExperienceSlotRangeConfig[] slot_ranges;


    public ExperienceCitie[] getExperience_cities() {
        return experience_cities;
    }

    public void setExperience_cities(ExperienceCitie[] experience_cities) {
        this.experience_cities = experience_cities;
    }

    public ExperienceSlotRangeConfig[] getSlot_ranges() {
        return slot_ranges;
    }

    public void setSlot_ranges(ExperienceSlotRangeConfig[] slot_ranges) {
        this.slot_ranges = slot_ranges;
    }

    /**
     * Per-city experience settings; none of the bounds are checked against each other, so min can
     * exceed max if set that way.
     */
    public class ExperienceCitie{
        int id_city;
        String city_name;
        String city_friendly_name;
        /**
         * The average price is a double, and its message string is set separately, so the text is
         * not derived from the number.
         */
        double price_average;
        String price_average_msg;
        String currency_symbol;
        String currency_code;
        /**
         * Price bounds are doubles while the step is an int; if the range is walked by the step,
         * min 10.0, max 50.0 and step 20 give 10.0, 30.0 and 50.0.
         */
        double price_min_range;
        double price_max_range;
        /**
         * An unset increment reads 0, which any code stepping through the price range by it has to
         * handle.
         */
        int price_increment_by;
        /**
         * Guest bounds are ints with no ordering check; both read 0 until set.
         */
        int guest_min_range;
        int guest_max_range;

        /**
         * Policy and terms texts are stored as raw strings with no format assumed here.
         */
        String cancellation_policies;
        String communication_policies;
        String refund_policies;
        String coupon_policies;
        String terms_and_conditions;

        /**
         * Regions use int ids while tags and categories use String ids, so matching ids across
         * these lists needs a conversion.
         */
        ConfigRegion[] regions;
        ConfigTag[] tags;
        ConfigCat[] categories;

        /**
         * Currency code and symbol are separate fields set independently, so nothing keeps them
         * consistent.
         */
        public String getCurrency_code() {
            return currency_code;
        }

        public void setCurrency_code(String currency_code) {
            this.currency_code = currency_code;
        }

        public String getCancellation_policies() {
            return cancellation_policies;
        }

        public void setCancellation_policies(String cancellation_policies) {
            this.cancellation_policies = cancellation_policies;
        }

        public String getCommunication_policies() {
            return communication_policies;
        }

        public void setCommunication_policies(String communication_policies) {
            this.communication_policies = communication_policies;
        }

        public String getRefund_policies() {
            return refund_policies;
        }

        public void setRefund_policies(String refund_policies) {
            this.refund_policies = refund_policies;
        }

        public String getCoupon_policies() {
            return coupon_policies;
        }

        public void setCoupon_policies(String coupon_policies) {
            this.coupon_policies = coupon_policies;
        }

        public String getTerms_and_conditions() {
            return terms_and_conditions;
        }

        public void setTerms_and_conditions(String terms_and_conditions) {
            this.terms_and_conditions = terms_and_conditions;
        }

        public ConfigCat[] getCategories() {
            return categories;
        }

        public void setCategories(ConfigCat[] categories) {
            this.categories = categories;
        }

        public int getId_city() {
            return id_city;
        }

        public void setId_city(int id_city) {
            this.id_city = id_city;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getCity_friendly_name() {
            return city_friendly_name;
        }

        public void setCity_friendly_name(String city_friendly_name) {
            this.city_friendly_name = city_friendly_name;
        }

        public double getPrice_average() {
            return price_average;
        }

        public void setPrice_average(double price_average) {
            this.price_average = price_average;
        }

        public String getPrice_average_msg() {
            return price_average_msg;
        }

        public void setPrice_average_msg(String price_average_msg) {
            this.price_average_msg = price_average_msg;
        }

        public String getCurrency_symbol() {
            return currency_symbol;
        }

        public void setCurrency_symbol(String currency_symbol) {
            this.currency_symbol = currency_symbol;
        }

        public double getPrice_min_range() {
            return price_min_range;
        }

        public void setPrice_min_range(double price_min_range) {
            this.price_min_range = price_min_range;
        }

        public double getPrice_max_range() {
            return price_max_range;
        }

        public void setPrice_max_range(double price_max_range) {
            this.price_max_range = price_max_range;
        }

        public int getPrice_increment_by() {
            return price_increment_by;
        }

        public void setPrice_increment_by(int price_increment_by) {
            this.price_increment_by = price_increment_by;
        }

        public int getGuest_min_range() {
            return guest_min_range;
        }

        public void setGuest_min_range(int guest_min_range) {
            this.guest_min_range = guest_min_range;
        }

        public int getGuest_max_range() {
            return guest_max_range;
        }

        public void setGuest_max_range(int guest_max_range) {
            this.guest_max_range = guest_max_range;
        }

        public ConfigRegion[] getRegions() {
            return regions;
        }

        public void setRegions(ConfigRegion[] regions) {
            this.regions = regions;
        }

        public ConfigTag[] getTags() {
            return tags;
        }

        public void setTags(ConfigTag[] tags) {
            this.tags = tags;
        }
    }

    /**
     * Region entry with an int id and a name.
     */
    public class ConfigRegion{
        int id;
        String name;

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
    }

    /**
     * Tag and category entries have the same shape but are distinct types, so an array of one
     * cannot be passed where the other is expected.
     */
    public class ConfigTag{
        String id;
        String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public class ConfigCat{
        String id;
        String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Slot-range entry with string id, name and description, each stored as given.
     */
    public class ExperienceSlotRangeConfig{
        String id;
        String name;
        String description;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
