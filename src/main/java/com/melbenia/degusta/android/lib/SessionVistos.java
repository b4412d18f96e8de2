/*
 * Keeps a recently-viewed restaurant list for each city id, stored as a single Gson JSON blob in
 * its own preferences file. addRestaurant reads the blob, takes that city's entry out, trims the
 * list to at most LIMIT entries, moves or adds the restaurant to the front, puts the city entry
 * back at the end, and commits. get_city_vistos reads the same blob and returns the matching city
 * entry.
 */
package com.melbenia.degusta.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.VistosModel;
import com.melbenia.degusta.android.model.VistosTotalModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionVistos {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    Activity activity;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "VistosCiudadPref";

    private static final String IS_LOGIN = "IsLoggedIn";

    /**
     * Upper bound on each city's list; adding a restaurant to a full list first drops the entry at
     * the end.
     */
    private static final int LIMIT = 20;

    public static final String KEY_VISTOS_DATA = "vistosData";

    public SessionVistos(Context context, Activity activity){
        this._context = context;
        this.activity = activity;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void addRestaurant(Restaurant restaurant, int id_ciudad){
        Gson gson = new Gson();
        VistosTotalModel vistosTotal =  gson.fromJson(pref.getString(KEY_VISTOS_DATA, null), VistosTotalModel.class);
        List<VistosModel> vistosPerCity = new ArrayList<>();
        VistosModel vistosCity = null;

        if(vistosTotal == null)
            vistosTotal = new VistosTotalModel();
        else
            vistosPerCity = vistosTotal.getVistosModels();

        if(vistosPerCity.size() > 0){
            for(VistosModel v : vistosPerCity){
                if(v.getId_ciudad() == id_ciudad){
                    // The loop stops with break right after the removal, so the iterator never
                    // advances over the changed list.
                    vistosPerCity.remove(v);
                    vistosCity = v;
                    break;
                }
            }
        }

        if(vistosCity == null){
            vistosCity = new VistosModel();
        }

        List<Restaurant> restaurants = new ArrayList<>();
        if(vistosCity.getRestaurantList() != null){
            restaurants = vistosCity.getRestaurantList();
        }

        // Drop the oldest entry once the list is full
        if(vistosCity.getRestaurantList() != null && vistosCity.getRestaurantList().size() >= LIMIT){
            // New entries are inserted at index 0, so the last index holds the oldest one. This
            // trim happens before the duplicate check, so re-adding a restaurant to a full list of
            // 20 leaves 19 entries.
            restaurants.remove(restaurants.size()-1);
        }

        if(restaurants.size() > 0){
            for(Restaurant r : restaurants){
                if(r.getId() == restaurant.getId()){
                    // Removes an earlier copy of the same restaurant id so that it appears only
                    // once, at the front.
                    restaurants.remove(r);
                    break;
                }
            }
        }

        restaurants.add(0, restaurant);

        vistosCity.setRestaurantList(restaurants);
        vistosCity.setId_ciudad(id_ciudad);
        // The city entry is appended after being taken out above, so the most recently updated
        // city ends up last in the list.
        vistosPerCity.add(vistosCity);
        vistosTotal.setVistosModels(vistosPerCity);

        String vistosString = gson.toJson(vistosTotal);
        editor.putString(KEY_VISTOS_DATA, vistosString);
        editor.commit();
    }

    public VistosModel get_city_vistos(int id_ciudad){
        VistosTotalModel vistosTotal =  new Gson().fromJson(pref.getString(KEY_VISTOS_DATA, null), VistosTotalModel.class);
        VistosModel vistosCity = new VistosModel();

        if(vistosTotal != null && vistosTotal.getVistosModels() != null && vistosTotal.getVistosModels().size() > 0) {
            for (VistosModel v : vistosTotal.getVistosModels()) {
                if (v.getId_ciudad() == id_ciudad) {
                    vistosCity = v;
                    break;
                }
            }
        }

        // Returns a new, empty VistosModel when nothing is stored or no entry matches the city, so
        // the result is never null.
        return vistosCity;
    }
}
