/*
 * Holds the catalogue of countries, each with its cities and per-city settings, plus one global
 * configuration object. Countries, Cities and their price and location types are non-static inner
 * classes, so each instance hangs off an enclosing instance. Every server value has only a getter;
 * expire_time is the single field with a setter and stays 0 until it is set.
 */
package com.melbenia.degusta.android.model;

/**
 * Countries and cities the app works in, with the global configuration. expire_time is set on the
 * device when cached.
 */
public class Paises {
    /**
     * The getter returns this array itself, so changes made through it show in this object.
     */
    Countries[] countries;
    DegustaGlobalConfig degusta_global_config;
    long expire_time;

    public Countries[] getCountries() {
        return countries;
    }

    public DegustaGlobalConfig getDegusta_global_config() {
        return degusta_global_config;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    /**
     * One country. web is the country's domain, used for the terms pages.
     */
    public class Countries {
        int id;
        String name;
        String country_display_name;
        String web;
        String price_caption;
        /**
         * A plain boolean, unlike the int flags of Cities, and false when absent.
         */
        boolean certificates_prepaid_on_menu;
        String certificate_conditions;
        String certificate_conditions_benefit;
        /**
         * Cities of this country; null when unset, not an empty array.
         */
        Cities[] cities;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCountry_display_name() {
            return country_display_name;
        }

        public String getWeb() {
            return web;
        }

        public String getPrice_caption() {
            return price_caption;
        }

        public boolean isCertificates_prepaid_on_menu() {
            return certificates_prepaid_on_menu;
        }

        public String getCertificate_conditions() {
            return certificate_conditions;
        }

        public String getCertificate_conditions_benefit() {
            return certificate_conditions_benefit;
        }

        public Cities[] getCities() {
            return cities;
        }

        /**
         * One city and its settings. id is the city segment of the API paths.
         */
        public class Cities {
            int id;
            /**
             * A second integer city id held beside id; the two are separate fields and need not
             * match.
             */
            int id_city_int;
            int id_country;
            String name;
            String city_display_name;
            /**
             * Timezone and locale are kept as raw strings, and turning them into TimeZone or
             * Locale objects is left to callers.
             */
            String timezone;
            String locale;
            /**
             * Promotions and price buttons are arrays read straight from the fields; an unset one
             * is null, so loops must check before iterating.
             */
            Promotion[] promotions;
            ButtonPrices[] buttons_prices;
            GlobalPriceRange global_price_range;
            /**
             * The reference price bounds are ints, while the middle value comes only as formatted
             * text, so no numeric medium price exists here.
             */
            int reference_price_low;
            int reference_price_high;
            String reference_price_medium_formatted;
            /**
             * The city's feature switches are ints rather than booleans, and each reads 0 when
             * absent.
             */
            int recommended_new;
            int experiences;
            int online_reservation;
            int foodie_discount;
            int mastercard;
            int cabify;
            /**
             * Hour and minute are separate ints with no range check; both are 0 when unset, which
             * reads as midnight.
             */
            int dinner_time_hour;
            int dinner_time_minute;
            /**
             * Plain string arrays of filter and search choices, each null when unset.
             */
            String[] filters;
            String[] establishment_types;
            String[] neighborhoods;
            String[] cuisines;
            PredefinedSearch[] predefined_search;
            DefaultLocation default_location;

            public int getId() {
                return id;
            }

            public int getId_city_int() {
                return id_city_int;
            }

            public int getId_country() {
                return id_country;
            }

            public String getName() {
                return name;
            }

            public String getCity_display_name() {
                return city_display_name;
            }

            public String getTimezone() {
                return timezone;
            }

            public String getLocale() {
                return locale;
            }

            public Promotion[] getPromotions() {
                return promotions;
            }

            public ButtonPrices[] getButtons_prices() {
                return buttons_prices;
            }

            public GlobalPriceRange getGlobal_price_range() {
                return global_price_range;
            }

            public int getReference_price_low() {
                return reference_price_low;
            }

            public int getReference_price_high() {
                return reference_price_high;
            }

            public String getReference_price_medium_formatted() {
                return reference_price_medium_formatted;
            }

            public int getRecommended_new() {
                return recommended_new;
            }

            public int getExperiences() {
                return experiences;
            }

            public int getOnline_reservation() {
                return online_reservation;
            }

            public int getFoodie_discount() {
                return foodie_discount;
            }

            public int getMastercard() {
                return mastercard;
            }

            public int getCabify() {
                return cabify;
            }

            public int getDinner_time_hour() {
                return dinner_time_hour;
            }

            public int getDinner_time_minute() {
                return dinner_time_minute;
            }

            public String[] getFilters() {
                return filters;
            }

            public String[] getEstablishment_types() {
                return establishment_types;
            }

            public String[] getNeighborhoods() {
                return neighborhoods;
            }

            public String[] getCuisines() {
                return cuisines;
            }

            public PredefinedSearch[] getPredefined_search() {
                return predefined_search;
            }

            public DefaultLocation getDefault_location() {
                return default_location;
            }

            /**
             * One price button of the search filters.
             */
            public class ButtonPrices {
                /**
                 * min and max are the int bounds of the button's range, with their label texts
                 * next to them; nothing here checks that min is at most max.
                 */
                int min;
                int max;
                String price_formatted;
                String price_range_title;

                public int getMin() {
                    return min;
                }

                public int getMax() {
                    return max;
                }

                public String getPrice_formatted() {
                    return price_formatted;
                }

                public String getPrice_range_title() {
                    return price_range_title;
                }
            }

            /**
             * Limits of the average price a review may give, with the message shown past each
             * limit.
             */
            public class GlobalPriceRange {
                /**
                 * Each bound has its matching message: with min 10 and max 500, a value under 10
                 * pairs with error_min and one over 500 with error_max; nothing here checks that
                 * min is below max.
                 */
                int min;
                int max;
                String error_min;
                String error_max;

                public int getMin() {
                    return min;
                }

                public int getMax() {
                    return max;
                }

                public String getError_min() {
                    return error_min;
                }

                public String getError_max() {
                    return error_max;
                }
            }

            /**
             * Latitude and longitude as doubles; both are 0.0 when unset, which is a real point on
             * the map rather than a missing marker.
             */
            public class DefaultLocation {
                double lat;
                double lon;

                public double getLat() {
                    return lat;
                }

                public double getLon() {
                    return lon;
                }
            }
        }
    }
}
