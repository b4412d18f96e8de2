/*
 * Mutable data holder for one restaurant record: package-private fields hold identity, plan,
 * schedule, pictures, payment, promotion and delivery data, and each public getter or setter
 * returns or assigns its field unchanged. Non-static inner classes group sub-records such as
 * closure dates, payment display and delivery buttons, so each of their instances is tied to an
 * enclosing Restaurant. The only derived values are the two best-restaurant icon URLs, built from
 * a shared static base path and best_restaurant, and getPicturePos, which reads one slot of
 * pictures. Apart from that method's null check, nothing validates input, and arrays and nested
 * objects are stored and returned by reference.
 */
package com.melbenia.degusta.android.model;

/**
 * Fields never set keep Java defaults: 0 for the int, long and double fields, false for the
 * booleans, and null for strings, arrays and nested objects. Callers must therefore check values
 * such as score, hours or pictures for null before use.
 */
public class Restaurant {
    int id;
    int id_city_int;
    String restaurant_name;
    int id_plan;
    String plan_letter;
    /**
     * Raw list of payment method strings; payment_methods_show holds a separate Paymethod with
     * icon and text, and nothing in this class keeps the two in agreement.
     */
    String[] payment_methods;
    /**
     * Kept as an int rather than a boolean; no method here interprets its values, and
     * RestaurantList has its own highlight field that is not linked to this one.
     */
    int highlight;
    /**
     * Kept as a string; no method parses it or relates it to is_new.
     */
    String open_date;
    String[] cuisine;
    /**
     * Structured opening hours; hours_in_spanish and open_days are separate fields and are never
     * derived from this array, so updating one leaves the others as they were.
     */
    HourRestaurant[] hours;
    /**
     * Read by index in getPicturePos; pictures_preview and thumbnail are distinct fields with no
     * link to this array.
     */
    String[] pictures;
    ScoreRestaurant score;
    ServicesRestaurant services;
    ContactRestaurant contact_info;
    OpenDays open_days;
    String thumbnail;
    SearchCommentRestaurant[] comments;
    /**
     * Numeric distance kept beside the preformatted formatted_distance string; setting one never
     * updates the other, so both must be set together to stay consistent.
     */
    double distance;
    String formatted_distance;
    /**
     * Read by both isIs_ad() and is_ad(), which return the same value; setIs_ad is its only
     * setter.
     */
    boolean is_ad;
    /**
     * Stored as a long and never compared with a clock in this class; any expiry check belongs to
     * the caller, and an unset value stays 0.
     */
    long expire_time;
    boolean last_ad;
    String[] type;
    int is_new;
    String published_status;
    String url_to_share;
    HoursSpanishRestaurant hours_in_spanish;
    ClosedHolidays closed_for_holidays;
    Paymethod payment_methods_show;
    int id_group;
    int reservations_for_today;
    /**
     * These two arrays use distinct inner types with identical fields, so one array cannot hold
     * elements of the other's type.
     */
    Visa[] visa;
    Mastercard[] mastercard;
    Appetito[] appetito;
    int verified;
    String[] pictures_preview;
    RV2_RestaurantDiscountBenefit[] discounts;
    String simple_promo;
    /**
     * The four certificate fields are independent: no method here ties certificates_show to
     * certificates_enabled or applies certificates_percentage_increase to any value.
     */
    boolean certificates_show;
    boolean certificates_enabled;
    int certificates_percentage_increase;
    String certificates_message;
    /**
     * The banner and delivery provider arrays are independent; a banner's DeliveryButton is not
     * drawn from delivery_provider.
     */
    BannerRestaurantTour[] banner_restaurant_tour;
    DeliveryProvider[] delivery_provider;

    /**
     * Shared base path for the best-restaurant icons. Being static and not final, one reassignment
     * changes the URLs returned by every Restaurant instance, including ones already built.
     */
    static String cdn_url_best_rest = "https://cdn.example/mejores-restaurantes/";

    public int getBest_restaurant() {
        return best_restaurant;
    }

    public void setBest_restaurant(int best_restaurant) {
        this.best_restaurant = best_restaurant;
    }

    /**
     * Appends the normal folder and best_restaurant as a PNG name. With best_restaurant 3 the
     * result is the base path followed by normal/3.png, and an unset value gives normal/0.png
     * because the int defaults to 0.
     */
    public String getBestRestaurantIconUrl() {
        return cdn_url_best_rest + "normal/" + best_restaurant + ".png";
    }

    /**
     * Same construction as getBestRestaurantIconUrl under the alternativo folder, so
     * best_restaurant 3 gives the base path followed by alternativo/3.png.
     */
    public String getBestRestaurantIconAltUrl() {
        return cdn_url_best_rest + "alternativo/" + best_restaurant + ".png";
    }

    /**
     * Declared below its accessors; with no initializer it starts at 0, which the icon URL methods
     * turn into 0.png.
     */
    int best_restaurant;
    boolean experiences;

    public boolean isExperiences() {
        return experiences;
    }

    public void setExperiences(boolean experiences) {
        this.experiences = experiences;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to its elements are
     * visible through this Restaurant; the other array getters behave the same way.
     */
    public DeliveryProvider[] getDelivery_provider() {
        return delivery_provider;
    }

    public void setDelivery_provider(DeliveryProvider[] delivery_provider) {
        this.delivery_provider = delivery_provider;
    }

    public BannerRestaurantTour[] getBanner_restaurant_tour() {
        return banner_restaurant_tour;
    }

    public void setBanner_restaurant_tour(BannerRestaurantTour[] banner_restaurant_tour) {
        this.banner_restaurant_tour = banner_restaurant_tour;
    }

    /**
     * Discount record with dates and legal text kept as plain strings; discount is an int with no
     * range check, and text_discount is a separate string never derived from it.
     */
    public class Mastercard {
        String date_start;
        String date_stop;
        int discount;
        String legal;
        String status;
        String text_discount;
        String url;

        public String getDate_start() {
            return date_start;
        }

        public void setDate_start(String date_start) {
            this.date_start = date_start;
        }

        public String getDate_stop() {
            return date_stop;
        }

        public void setDate_stop(String date_stop) {
            this.date_stop = date_stop;
        }

        public int getDiscount() {
            return discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public String getLegal() {
            return legal;
        }

        public void setLegal(String legal) {
            this.legal = legal;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getText_discount() {
            return text_discount;
        }

        public void setText_discount(String text_discount) {
            this.text_discount = text_discount;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Field for field the same as the inner class above but a distinct type, so code handling both
     * must treat them separately or convert explicitly.
     */
    public class Visa {
        String date_start;
        String date_stop;
        int discount;
        String legal;
        String status;
        String text_discount;
        String url;

        public String getDate_start() {
            return date_start;
        }

        public void setDate_start(String date_start) {
            this.date_start = date_start;
        }

        public String getDate_stop() {
            return date_stop;
        }

        public void setDate_stop(String date_stop) {
            this.date_stop = date_stop;
        }

        public int getDiscount() {
            return discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public String getLegal() {
            return legal;
        }

        public void setLegal(String legal) {
            this.legal = legal;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getText_discount() {
            return text_discount;
        }

        public void setText_discount(String text_discount) {
            this.text_discount = text_discount;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Single icon and text pair. As a non-static inner class, creating one outside Restaurant
     * needs an enclosing instance, as in restaurant.new Paymethod(), and the same holds for the
     * other inner classes.
     */
    public class Paymethod {
        String icon;
        String text;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Closure period with from and to kept as unparsed strings; is_in_vacation is a stored flag,
     * not computed from those dates, so it can disagree with the range.
     */
    public class ClosedHolidays {
        String bg_color;
        String from;
        boolean is_in_vacation;
        Spanish spanish;
        String to;

        public String getBg_color() {
            return bg_color;
        }

        public void setBg_color(String bg_color) {
            this.bg_color = bg_color;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        /**
         * Named is_in_vacation() rather than following the isX pattern used for other booleans in
         * this class; it only returns the stored flag.
         */
        public boolean is_in_vacation() {
            return is_in_vacation;
        }

        public void setIs_in_vacation(boolean is_in_vacation) {
            this.is_in_vacation = is_in_vacation;
        }

        public Spanish getSpanish() {
            return spanish;
        }

        public void setSpanish(Spanish spanish) {
            this.spanish = spanish;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        /**
         * Nested two levels deep: an instance needs a ClosedHolidays, which itself needs a
         * Restaurant, as in closed.new Spanish(); range and title are plain strings.
         */
        public class Spanish {
            String range;
            String title;

            public String getRange() {
                return range;
            }

            public void setRange(String range) {
                this.range = range;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }

    /**
     * Holds a DeliveryButton, which is a sibling inner class of Restaurant rather than nested
     * here, so the button is created from a Restaurant instance, not from this banner.
     */
    public class BannerRestaurantTour {
        String background_menu_url;
        String background_url;
        DeliveryButton delivery_button;
        String disclaimer;

        public DeliveryButton getDelivery_button() {
            return delivery_button;
        }

        public void setDelivery_button(DeliveryButton delivery_button) {
            this.delivery_button = delivery_button;
        }

        public String getBackground_url() {
            return background_url;
        }

        public void setBackground_url(String background_url) {
            this.background_url = background_url;
        }

        public String getBackground_menu_url() {
            return background_menu_url;
        }

        public void setBackground_menu_url(String background_menu_url) {
            this.background_menu_url = background_menu_url;
        }

        public String getDisclaimer() {
            return disclaimer;
        }

        public void setDisclaimer(String disclaimer) {
            this.disclaimer = disclaimer;
        }
    }

    /**
     * Keeps several alternatives side by side: deeplink, url and download_app_url as targets, and
     * brand_icon_url with its 2x and alt variants. Nothing here chooses among them, and enabled is
     * only a stored flag.
     */
    public class DeliveryButton {
        String brand_color;
        String brand_icon_url;
        String brand_icon_url_2x;
        String brand_icon_url_alt;
        String brand_position;
        String deeplink;
        String download_app_url;
        boolean enabled;
        String package_android;
        String text;
        String url;

        public String getPackage_android() {
            return package_android;
        }

        public void setPackage_android(String package_android) {
            this.package_android = package_android;
        }

        public String getBrand_icon_url_2x() {
            return brand_icon_url_2x;
        }

        public void setBrand_icon_url_2x(String brand_icon_url_2x) {
            this.brand_icon_url_2x = brand_icon_url_2x;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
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

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getBrand_position() {
            return brand_position;
        }

        public void setBrand_position(String brand_position) {
            this.brand_position = brand_position;
        }

        public String getBrand_color() {
            return brand_color;
        }

        public void setBrand_color(String brand_color) {
            this.brand_color = brand_color;
        }

        public String getBrand_icon_url() {
            return brand_icon_url;
        }

        public void setBrand_icon_url(String brand_icon_url) {
            this.brand_icon_url = brand_icon_url;
        }

        public String getBrand_icon_url_alt() {
            return brand_icon_url_alt;
        }

        public void setBrand_icon_url_alt(String brand_icon_url_alt) {
            this.brand_icon_url_alt = brand_icon_url_alt;
        }

        public String getDownload_app_url() {
            return download_app_url;
        }

        public void setDownload_app_url(String download_app_url) {
            this.download_app_url = download_app_url;
        }
    }

    /**
     * One of two accessors for is_ad; is_ad() further down returns the same field, so both always
     * agree.
     */
    public boolean isIs_ad() {
        return is_ad;
    }

    public boolean isCertificates_show() {
        return certificates_show;
    }

    public void setCertificates_show(boolean certificates_show) {
        this.certificates_show = certificates_show;
    }

    public boolean isCertificates_enabled() {
        return certificates_enabled;
    }

    public void setCertificates_enabled(boolean certificates_enabled) {
        this.certificates_enabled = certificates_enabled;
    }

    public int getCertificates_percentage_increase() {
        return certificates_percentage_increase;
    }

    public void setCertificates_percentage_increase(int certificates_percentage_increase) {
        this.certificates_percentage_increase = certificates_percentage_increase;
    }

    public String getCertificates_message() {
        return certificates_message;
    }

    public void setCertificates_message(String certificates_message) {
        this.certificates_message = certificates_message;
    }

    public String getSimple_promo() {
        return simple_promo;
    }

    public void setSimple_promo(String simple_promo) {
        this.simple_promo = simple_promo;
    }

    public RV2_RestaurantDiscountBenefit[] getDiscounts() {
        return discounts;
    }

    public void setDiscounts(RV2_RestaurantDiscountBenefit[] discounts) {
        this.discounts = discounts;
    }

    public String[] getPictures_preview() {
        return pictures_preview;
    }

    public void setPictures_preview(String[] pictures_preview) {
        this.pictures_preview = pictures_preview;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public Appetito[] getAppetito() {
        return appetito;
    }

    public void setAppetito(Appetito[] appetito) {
        this.appetito = appetito;
    }

    public Mastercard[] getMastercard() {
        return mastercard;
    }

    public void setMastercard(Mastercard[] mastercard) {
        this.mastercard = mastercard;
    }

    public Visa[] getVisa() {
        return visa;
    }

    public void setVisa(Visa[] visa) {
        this.visa = visa;
    }

    public int getReservations_for_today() {
        return reservations_for_today;
    }

    public void setReservations_for_today(int reservations_for_today) {
        this.reservations_for_today = reservations_for_today;
    }

    public int getId_group() {
        return id_group;
    }

    public void setId_group(int id_group) {
        this.id_group = id_group;
    }

    public Paymethod getPayment_methods_show() {
        return payment_methods_show;
    }

    public void setPayment_methods_show(Paymethod payment_methods_show) {
        this.payment_methods_show = payment_methods_show;
    }

    public ClosedHolidays getClosed_for_holidays() {
        return closed_for_holidays;
    }

    public void setClosed_for_holidays(ClosedHolidays closed_for_holidays) {
        this.closed_for_holidays = closed_for_holidays;
    }

    public String getUrl_to_share() {
        return url_to_share;
    }

    public void setUrl_to_share(String url_to_share) {
        this.url_to_share = url_to_share;
    }

    public HoursSpanishRestaurant getHours_in_spanish() {
        return hours_in_spanish;
    }

    public void setHours_in_spanish(HoursSpanishRestaurant hours_in_spanish) {
        this.hours_in_spanish = hours_in_spanish;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public boolean isLast_ad() {
        return last_ad;
    }

    public void setLast_ad(boolean last_ad) {
        this.last_ad = last_ad;
    }

    public boolean is_ad() {
        return is_ad;
    }

    public void setIs_ad(boolean is_ad) {
        this.is_ad = is_ad;
    }

    public String getFormatted_distance() {
        return formatted_distance;
    }

    public void setFormatted_distance(String formatted_distance) {
        this.formatted_distance = formatted_distance;
    }

    public SearchCommentRestaurant[] getComments() {
        return comments;
    }

    public void setComments(SearchCommentRestaurant[] comments) {
        this.comments = comments;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns the string at index position, or an empty string when that slot is null; for
     * example, pictures {"a", null} with position 1 gives the empty string. A null pictures array
     * or a position outside 0 to length minus 1 is not guarded and throws NullPointerException or
     * ArrayIndexOutOfBoundsException.
     */
    public String getPicturePos(int position){
        if(pictures[position]!=null){
            return pictures[position];
        }else{
            return "";
        }
    }

    /**
     * Hands out the same array getPicturePos reads, so edits made through it change what
     * getPicturePos returns.
     */
    public String[] getPictures() {
        return pictures;
    }

    public void setPictures(String[] pictures) {
        this.pictures = pictures;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_city_int() {
        return id_city_int;
    }

    public void setId_city_int(int id_city_int) {
        this.id_city_int = id_city_int;
    }

    public String getRestaurant_name() {
        return restaurant_name;
    }

    public void setRestaurant_name(String restaurant_name) {
        this.restaurant_name = restaurant_name;
    }

    public int getId_plan() {
        return id_plan;
    }

    public void setId_plan(int id_plan) {
        this.id_plan = id_plan;
    }

    public String getPlan_letter() {
        return plan_letter;
    }

    public void setPlan_letter(String plan_letter) {
        this.plan_letter = plan_letter;
    }

    public String[] getPayment_methods() {
        return payment_methods;
    }

    public void setPayment_methods(String[] payment_methods) {
        this.payment_methods = payment_methods;
    }

    public int getHighlight() {
        return highlight;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public String getOpen_date() {
        return open_date;
    }

    public void setOpen_date(String open_date) {
        this.open_date = open_date;
    }

    public String[] getCuisine() {
        return cuisine;
    }

    public void setCuisine(String[] cuisine) {
        this.cuisine = cuisine;
    }

    public String[] getType() {
        return type;
    }

    public void setType(String[] type) {
        this.type = type;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public String getPublished_status() {
        return published_status;
    }

    public void setPublished_status(String published_status) {
        this.published_status = published_status;
    }

    public HourRestaurant[] getHours() {
        return hours;
    }

    public void setHours(HourRestaurant[] hours) {
        this.hours = hours;
    }

    public ScoreRestaurant getScore() {
        return score;
    }

    public void setScore(ScoreRestaurant score) {
        this.score = score;
    }

    public ServicesRestaurant getServices() {
        return services;
    }

    public void setServices(ServicesRestaurant services) {
        this.services = services;
    }

    public ContactRestaurant getContact_info() {
        return contact_info;
    }

    public void setContact_info(ContactRestaurant contact_info) {
        this.contact_info = contact_info;
    }

    public OpenDays getOpen_days() {
        return open_days;
    }

    public void setOpen_days(OpenDays open_days) {
        this.open_days = open_days;
    }


    /**
     * Returns the stored number as is; it is never recalculated from any location, so it reflects
     * only the last setDistance call.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
