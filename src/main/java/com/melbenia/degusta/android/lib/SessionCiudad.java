/*
 * Keeps the user's chosen country and city in the "DegustaCiudadPref" shared preferences:
 * createCiudadSession saves the whole country as JSON with the city id, city index and country id,
 * and the getters rebuild objects from that JSON on every call. A stored flag marks that a choice
 * exists; logoutCiudad erases the file, after which getCiudadInstance returns null.
 */
package com.melbenia.degusta.android.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melbenia.degusta.android.model.Paises;
import com.google.gson.Gson;

public class SessionCiudad {

    SharedPreferences pref;


    /**
     * One editor is opened per instance and reused by every write method.
     */
    SharedPreferences.Editor editor;

    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "DegustaCiudadPref";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // keys
    private static String KEY_CIUDAD = "ciudad_actual";
    private static String KEY_PAIS = "pais_actual";
    private static String KEY_INDEX_CIUDAD = "index_ciudad";
    public static final String KEY_CITY_DATA = "cityData";
    Activity activity;


    @SuppressLint("CommitPrefEdits")
    // Constructor
    public SessionCiudad(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    @SuppressLint("CommitPrefEdits")
    // Constructor
    public SessionCiudad(Context context, Activity activity){
        this._context = context;
        this.activity = activity;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createCiudadSession(int ciudad, int pais, int index_ciudad, Paises.Countries countries){

        // Runs before the new data is written, so it compares the previously stored city with the
        // new one; index_ciudad must be a valid index into countries.getCities() or this throws.
        if(getCiudadInstance() != null &&
                getCiudadInstance().getExperiences() != countries.getCities()[index_ciudad].getExperiences()){
            Intent i = new Intent("home.ACTION_TOTAL_REFRESH_D");
            // Limiting the broadcast to this app's package keeps other apps from receiving it.
            i.setPackage(_context.getPackageName());
            _context.sendBroadcast(i);
        }
        Gson gson = new Gson();
        String json = gson.toJson(countries);
        // Storing login value as TRUE
        editor.putString(KEY_CITY_DATA, json);
        editor.putInt(KEY_CIUDAD, ciudad);
        editor.putInt(KEY_INDEX_CIUDAD, index_ciudad);
        editor.putInt(KEY_PAIS, pais);
        editor.putBoolean(IS_LOGIN, true);
        // commit writes synchronously, so the new city is stored before the cache keys are
        // switched on the next line.
        editor.commit();

        CacheKeys.change_keys_environment(_context,ciudad);
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void logoutCiudad(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
    }

    public Paises.Countries.Cities getCiudadInstance(){
        if(this.isLoggedIn()){
            Gson gson = new Gson();
            String json = pref.getString(KEY_CITY_DATA, null);
            // Falls back to index 0 if no index was stored.
            int index_city = pref.getInt(KEY_INDEX_CIUDAD, 0);
            Paises.Countries countries = gson.fromJson(json, Paises.Countries.class);
            return countries.getCities()[index_city];
        }else {
            return null;
        }
    }

    public int getCiudadIndex(){
        return pref.getInt(KEY_INDEX_CIUDAD, 0);
    }

    /**
     * Unlike getCiudadInstance this skips the login check; with no saved JSON, Gson returns null.
     */
    public Paises.Countries getPaisInstance(){
        Gson gson = new Gson();
        String json = pref.getString(KEY_CITY_DATA, null);
        return gson.fromJson(json, Paises.Countries.class);
    }
}
