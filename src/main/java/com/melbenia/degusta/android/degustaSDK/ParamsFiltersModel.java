/*
 * Holds search-filter selections, counts how many are active, and saves or clears them in the
 * Reservoir cache. The selections are an opening-hour value, arrays of types, cuisines and
 * neighborhoods, and a set of boolean amenity and discount flags. save_cache_filter writes one
 * instance under CacheKeys.FILTERS_SEARCH, while delete_cache_filter removes that key together
 * with the price and order keys. The class implements Serializable, and its setters store values
 * as given, except setType, which capitalizes each entry first.
 */
package com.melbenia.degusta.android.degustaSDK;

import android.util.Log;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.lib.CacheKeys;

import java.io.Serializable;

import org.apache.commons.lang3.text.WordUtils;

public class ParamsFiltersModel implements Serializable {

    String format_hour;
    String open;
    /**
     * C-style array declarations; these three arrays are not counted by actives_filters_count.
     */
    String type[];
    String cuisine[];
    String neighborhood[];
    boolean parking;
    boolean executive;
    boolean dogfriendly;
    boolean wifi;
    boolean delivery;
    boolean kosher;
    boolean buffet;
    boolean wheelchair;
    boolean online_reservation;
    boolean reservation_discount;
    boolean foodie_discount;
    boolean valet;
    /**
     * vale and valet are separate flags, and both are counted as active filters.
     */
    boolean vale;
    /**
     * mastercard, breakfast and only_clients are stored but not included in actives_filters_count.
     */
    boolean mastercard;
    boolean breakfast;
    boolean only_clients;



    /**
     * Stores the whole object under FILTERS_SEARCH; any exception is printed and swallowed, so the
     * caller gets no signal that the write failed.
     */
    public static void save_cache_filter(ParamsFiltersModel params){

        try {
            Reservoir.put(CacheKeys.FILTERS_SEARCH, params);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Removes the search, price and order cache entries, each in its own try block, so a failure
     * on one key still lets the remaining deletes run.
     */
    public static void delete_cache_filter(){

        Log.v("delete_filters","true");

        try {
            Reservoir.delete(CacheKeys.FILTERS_SEARCH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Reservoir.delete(CacheKeys.FIlTERS_PRICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Reservoir.delete(CacheKeys.FILTERS_ORDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one for each of thirteen boolean flags that is true, plus one when open is non-null and
     * non-empty, so the result ranges from 0 to 14. For example, parking and wifi true with open
     * set to a non-empty string gives 3, while open set to "" adds nothing.
     */
    public int actives_filters_count(){

        int actives_filters=0;

        if (isParking())actives_filters++;
        if (isExecutive())actives_filters++;
        if (isDogfriendly())actives_filters++;
        if (isWifi())actives_filters++;
        if (isDelivery())actives_filters++;
        if (isKosher())actives_filters++;
        if (isBuffet())actives_filters++;
        if (isWheelchair())actives_filters++;
        if (isOnline_reservation())actives_filters++;
        if (isReservation_discount())actives_filters++;
        if (isFoodie_discount())actives_filters++;
        // The null check comes first, so isEmpty is never called on a null open.
        if (getOpen()!=null && !getOpen().isEmpty())actives_filters++;
        if (isVale())actives_filters++;
        if (isValet())actives_filters++;


        return actives_filters;

    }

    public boolean isOnly_clients() {
        return only_clients;
    }

    public void setOnly_clients(boolean only_clients) {
        this.only_clients = only_clients;
    }

    public boolean isVale() {
        return vale;
    }

    public void setVale(boolean vale) {
        this.vale = vale;
    }

    public boolean isMastercard() {
        return mastercard;
    }

    public void setMastercard(boolean mastercard) {
        this.mastercard = mastercard;
    }

    public boolean isBreakfast() {
        return breakfast;
    }

    public void setBreakfast(boolean breakfast) {
        this.breakfast = breakfast;
    }

    public String getFormat_hour() {
        return format_hour;
    }

    public void setFormat_hour(String format_hour) {
        this.format_hour = format_hour;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String[] getType() {
        return type;
    }

    /**
     * Capitalizes each entry in place with WordUtils.capitalize, which upper-cases the first
     * letter of every whitespace-separated word, so "fast food" becomes "Fast Food". Because the
     * caller's array is modified and then stored, the caller sees the change too. A null or empty
     * array skips the loop and is stored as is.
     */
    public void setType(String[] type) {
        if(type!=null && type.length>0){

            for (int i=0;i<type.length;i++){
                type[i]= WordUtils.capitalize(type[i]);
            }
            

        }

        this.type = type;
    }

    public String[] getCuisine() {
        return cuisine;
    }

    public void setCuisine(String[] cuisine) {
        this.cuisine = cuisine;
    }

    public String[] getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String[] neighborhood) {
        this.neighborhood=neighborhood;
    }






    public boolean isParking() {
        return parking;
    }

    public void setParking(boolean parking) {
        this.parking = parking;
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public boolean isDogfriendly() {
        return dogfriendly;
    }

    public void setDogfriendly(boolean dogfriendly) {
        this.dogfriendly = dogfriendly;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public boolean isKosher() {
        return kosher;
    }

    public void setKosher(boolean kosher) {
        this.kosher = kosher;
    }

    public boolean isBuffet() {
        return buffet;
    }

    public void setBuffet(boolean buffet) {
        this.buffet = buffet;
    }

    public boolean isWheelchair() {
        return wheelchair;
    }

    public void setWheelchair(boolean wheelchair) {
        this.wheelchair = wheelchair;
    }

    public boolean isOnline_reservation() {
        return online_reservation;
    }

    public void setOnline_reservation(boolean online_reservation) {
        this.online_reservation = online_reservation;
    }

    public boolean isReservation_discount() {
        return reservation_discount;
    }

    public void setReservation_discount(boolean reservation_discount) {
        this.reservation_discount = reservation_discount;
    }

    public boolean isFoodie_discount() {
        return foodie_discount;
    }

    public void setFoodie_discount(boolean foodie_discount) {
        this.foodie_discount = foodie_discount;
    }

    public boolean isValet() {
        return valet;
    }

    public void setValet(boolean valet) {
        this.valet = valet;
    }
}
