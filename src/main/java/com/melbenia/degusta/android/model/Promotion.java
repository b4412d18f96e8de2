/*
 * Data holder for several promotion blocks, each in its own field: two PromotionBanner fields, one
 * PromotionGlovo, three fields of the shared PromotionsDetails type, and one
 * PromotionsDetailsUber. Each block type nests a config array with its own element type. No method
 * computes or validates anything, and getters return the stored references. All nested types are
 * non-static inner classes, so creating one directly needs an instance of its enclosing class.
 */
package com.melbenia.degusta.android.model;

public class Promotion {

    /**
     * The class offers no setter for either banner field; code in this package can still assign
     * these package-private fields directly.
     */
    PromotionBanner banner_experiencias;
    PromotionBanner banner_restaurantes;

    public PromotionBanner getBanner_restaurantes() {
        return banner_restaurantes;
    }

    public PromotionBanner getBanner_experiencias() {
        return banner_experiencias;
    }

    public PromotionGlovo getGlovo() {
        return glovo;
    }

    public void setGlovo(PromotionGlovo glovo) {
        this.glovo = glovo;
    }

    /**
     * Its config holds ConfigGlovo entries with url and deeplink Strings, both null until set.
     */
    PromotionGlovo glovo;
    /**
     * vale, mastercard and ticket_nycwff share PromotionsDetails, so all three carry
     * ConfigMastercard config entries whatever the field name.
     */
    PromotionsDetails vale;

    public PromotionsDetails getVale() {
        return vale;
    }

    public void setVale(PromotionsDetails vale) {
        this.vale = vale;
    }

    PromotionsDetails mastercard;

    public PromotionsDetails getMastercard() {
        return mastercard;
    }

    public void setMastercard(PromotionsDetails mastercard) {
        this.mastercard = mastercard;
    }

    /**
     * PromotionsDetailsUber repeats the six scalar fields of PromotionsDetails but is an unrelated
     * class, so code typed for one cannot take the other.
     */
    PromotionsDetailsUber uber;


    public PromotionsDetailsUber getUber() {
        return uber;
    }

    public void setUber(PromotionsDetailsUber uber) {
        this.uber = uber;
    }

    PromotionsDetails ticket_nycwff;


    public PromotionsDetails getTicket_nycwff() {
        return ticket_nycwff;
    }

    public void setTicket_nycwff(PromotionsDetails ticket_nycwff) {
        this.ticket_nycwff = ticket_nycwff;
    }

    /**
     * Read-only from outside the package: every member, here and in its nested Config, Disclaimer
     * and Picture, has a getter and no setter.
     */
    public class PromotionBanner {

        int id;
        String title;
        String description;
        /**
         * Array of Config; null until assigned, and getConfig hands back the stored array itself.
         */
        Config[] config;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public Config[] getConfig() {
            return config;
        }

        /**
         * Inner class of PromotionBanner, so direct creation needs a banner instance: banner.new
         * Config().
         */
        public class Config {

            /**
             * Inside PromotionBanner, the name Picture resolves to the nested
             * PromotionBanner.Picture, which shadows com.melbenia.degusta.android.model.Picture.
             * This array does not hold the model class.
             */
            Picture[] pictures;

            public String getUrl() {
                return url;
            }

            public Picture[] getPictures() {
                return pictures;
            }

            public Disclaimer[] getDisclaimer() {
                return disclaimer;
            }

            String url;

            /**
             * An array of Disclaimer, null until assigned.
             */
            Disclaimer[] disclaimer;

        }

        /**
         * Splits text into a base part and a link part, each with its own color String, plus
         * link_url and a link_underline flag that defaults to false.
         */
        public class Disclaimer {
            String base_text;
            String base_text_color;
            String link_text;
            String link_text_color;
            String link_url;
            boolean link_underline;

            public String getBase_text() {
                return base_text;
            }

            public String getBase_text_color() {
                return base_text_color;
            }

            public String getLink_text() {
                return link_text;
            }

            public String getLink_text_color() {
                return link_text_color;
            }

            public String getLink_url() {
                return link_url;
            }

            public boolean isLink_underline() {
                return link_underline;
            }

        }

        /**
         * Three Strings, platform, url and banner_id, all null until set; none is parsed or
         * checked here.
         */
        public class Picture {
            String platform;
            String url;
            String banner_id;

            public String getPlatform() {
                return platform;
            }

            public String getUrl() {
                return url;
            }

            public String getBanner_id() {
                return banner_id;
            }
        }
    }

    /**
     * Unlike PromotionBanner, this class and its ConfigGlovo have setters for every field.
     */
    public class PromotionGlovo {

        int id;
        ConfigGlovo[] config;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public ConfigGlovo[] getConfig() {
            return config;
        }

        public void setConfig(ConfigGlovo[] config) {
            this.config = config;
        }


        /**
         * url and deeplink are stored independently; neither falls back to the other when null.
         */
        public class ConfigGlovo {

            String url;
            String deeplink;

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



    /**
     * This one inner class backs three different Promotion fields, each with its own instance;
     * changing one instance's config array does not touch the others unless the same array was
     * passed to more than one setter.
     */
    public class PromotionsDetails {

        int id;
        String title;
        String list_pix;
        String description;
        String home_pix;
        String logo_pix;
        /**
         * setConfig stores the caller's array, so later edits to that array show through
         * getConfig.
         */
        ConfigMastercard[] config;

        public ConfigMastercard[] getConfig() {
            return config;
        }

        public void setConfig(ConfigMastercard[] config) {
            this.config = config;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getHome_pix() {
            return home_pix;
        }

        public void setHome_pix(String home_pix) {
            this.home_pix = home_pix;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getList_pix() {
            return list_pix;
        }

        public void setList_pix(String list_pix) {
            this.list_pix = list_pix;
        }

        public String getLogo_pix() {
            return logo_pix;
        }

        public void setLogo_pix(String logo_pix) {
            this.logo_pix = logo_pix;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        /**
         * The background color and home title are Strings used as given; show_home defaults to
         * false until set.
         */
        public class ConfigMastercard {

            String bg_color;
            String home_title;
            boolean show_home;

            public String getBg_color() {
                return bg_color;
            }

            public void setBg_color(String bg_color) {
                this.bg_color = bg_color;
            }

            public String getHome_title() {
                return home_title;
            }

            public void setHome_title(String home_title) {
                this.home_title = home_title;
            }

            public boolean isShow_home() {
                return show_home;
            }

            public void setShow_home(boolean show_home) {
                this.show_home = show_home;
            }
        }
    }

    /**
     * A separate class from PromotionsDetails with the same scalar fields; only its config type,
     * ConfigUber, differs.
     */
    public class PromotionsDetailsUber {

        int id;
        String title;
        String list_pix;
        String description;
        String home_pix;
        String logo_pix;
        ConfigUber[] config;

        public ConfigUber[] getConfig() {
            return config;
        }

        public void setConfig(ConfigUber[] config) {
            this.config = config;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getHome_pix() {
            return home_pix;
        }

        public void setHome_pix(String home_pix) {
            this.home_pix = home_pix;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getList_pix() {
            return list_pix;
        }

        public void setList_pix(String list_pix) {
            this.list_pix = list_pix;
        }

        public String getLogo_pix() {
            return logo_pix;
        }

        public void setLogo_pix(String logo_pix) {
            this.logo_pix = logo_pix;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        /**
         * Holds two ConfigData slots, registered and unregistered; nothing here decides which one
         * a caller reads, and either can be null.
         */
        public class ConfigUber {

            ConfigData unregistered;
            ConfigData registered;

            public ConfigData getRegistered() {
                return registered;
            }

            public void setRegistered(ConfigData registered) {
                this.registered = registered;
            }

            public ConfigData getUnregistered() {
                return unregistered;
            }

            public void setUnregistered(ConfigData unregistered) {
                this.unregistered = unregistered;
            }


            /**
             * Inner class of ConfigUber, four levels deep: direct creation needs a chain of
             * enclosing instances ending in configUber.new ConfigData().
             */
            public class ConfigData {

                /**
                 * These fields start as empty strings rather than null, so a fresh instance
                 * returns non-null values; a setter called with null stores null.
                 */
                String text = "";
                /**
                 * font_size is a String and is never parsed here.
                 */
                String font_size = "";
                String deeplink = "";

                public String getDeeplink() {
                    return deeplink;
                }

                public void setDeeplink(String deeplink) {
                    this.deeplink = deeplink;
                }

                public String getFont_size() {
                    return font_size;
                }

                public void setFont_size(String font_size) {
                    this.font_size = font_size;
                }

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }
            }
        }
    }

}
