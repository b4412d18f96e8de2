package com.melbenia.degusta.android.lib;

import android.content.Context;

/**
 * Keys of the Reservoir disk cache and the cache lifetimes. change_keys_environment prefixes every
 * key with the API environment and the current city, so entries of another city or environment are
 * never read back. Lifetimes are in seconds; expire times are epoch milliseconds.
 */
public class CacheKeys {

    public static final int TWO_MINUTES = 2 * 60;
    public static final int ONE_DAY = 24 * 60 * 60;
    public static final int ONE_MONTH = 30 * ONE_DAY;

    public static String RESTAURANT = "dg_restaurant_";
    public static String COMMENT_REST = "dg_comment_rest";
    public static String COUNTRIES = "dg_countries";
    public static String DISCOUNT_RESTAURANTS = "dg_discount_restaurants";
    public static String DISHES_REST = "dg_dishes_rest";
    public static String MENUS_REST = "dg_menus_rest";
    public static String MENUS_REST_TOUR = "dg_menus_rest_tour";
    public static String LISTAS = "dg_listas";
    public static String FILTERS_SEARCH = "dg_filters_search";
    public static String FIlTERS_PRICE = "dg_filters_price";
    public static String FILTERS_ORDER = "dg_filters_order";
    public static String PERFIL_AJENO = "dg_perfil_ajeno";
    public static String PERFIL_AJENO_COMMENTS = "dg_perfil_ajeno_comments";
    public static String PERFIL_AJENO_FOTOS = "dg_perfil_ajeno_fotos";
    public static String PERFIL_AJENO_VISITADOS = "dg_perfil_ajeno_visitados";
    public static String PERSONAL_USER_PHOTOS = "dg_personal_user_photos";
    public static String PERSONAL_USER_REVIEWS = "dg_personal_user_reviews";
    public static String PHOTOS_USER_REST = "dg_photos_user_rest";
    public static String POINT_SYSTEM_CACHE = "dg_point_system";
    public static String RANK_PRICES_CACHE = "dg_rank_prices";
    public static String USERS_RANK_CACHE = "dg_users_rank";

    /**
     * Rebuilds every key as name_environment_city. The environment is a short hash of the API base
     * URL, so production and sandbox never share entries.
     */
    public static void change_keys_environment(Context context, int id_ciudad) {
        String environment = new SessionCommonPref(context).get_environment();
        String suffix = "_" + UtilsDegusta.MD5(environment).substring(0, 8) + "_" + id_ciudad;

        RESTAURANT = "dg_restaurant" + suffix + "_";
        COMMENT_REST = "dg_comment_rest" + suffix;
        COUNTRIES = "dg_countries" + suffix;
        DISCOUNT_RESTAURANTS = "dg_discount_restaurants" + suffix;
        DISHES_REST = "dg_dishes_rest" + suffix;
        MENUS_REST = "dg_menus_rest" + suffix;
        MENUS_REST_TOUR = "dg_menus_rest_tour" + suffix;
        LISTAS = "dg_listas" + suffix;
        FILTERS_SEARCH = "dg_filters_search" + suffix;
        FIlTERS_PRICE = "dg_filters_price" + suffix;
        FILTERS_ORDER = "dg_filters_order" + suffix;
        PERFIL_AJENO = "dg_perfil_ajeno" + suffix;
        PERFIL_AJENO_COMMENTS = "dg_perfil_ajeno_comments" + suffix;
        PERFIL_AJENO_FOTOS = "dg_perfil_ajeno_fotos" + suffix;
        PERFIL_AJENO_VISITADOS = "dg_perfil_ajeno_visitados" + suffix;
        PERSONAL_USER_PHOTOS = "dg_personal_user_photos" + suffix;
        PERSONAL_USER_REVIEWS = "dg_personal_user_reviews" + suffix;
        PHOTOS_USER_REST = "dg_photos_user_rest" + suffix;
        POINT_SYSTEM_CACHE = "dg_point_system" + suffix;
        RANK_PRICES_CACHE = "dg_rank_prices" + suffix;
        USERS_RANK_CACHE = "dg_users_rank" + suffix;
    }

    /**
     * Absolute expiry, in epoch milliseconds, for an entry stored now that lives the given seconds.
     */
    public static long get_expire_time(int seconds) {
        return System.currentTimeMillis() + seconds * 1000L;
    }

    /**
     * True once the stored expiry (epoch milliseconds) has passed. 0, as left by an entry never
     * stamped, counts as expired.
     */
    public static boolean is_expire(long expire_time) {
        return expire_time <= System.currentTimeMillis();
    }
}
