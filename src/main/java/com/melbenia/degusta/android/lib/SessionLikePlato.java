/*
 * Keeps two dish models as Gson JSON in their own preferences file: one for general dish data and
 * one for dishes recommended by the user. Each create method stores its model and also sets a
 * logged-in flag, which isLoggedIn reads. logoutPlatos removes every key in the file, including
 * that flag.
 */
package com.melbenia.degusta.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.melbenia.degusta.android.model.SessionModelPlato;
import com.melbenia.degusta.android.model.SessionModelRecommendDish;
import com.google.gson.Gson;

public class SessionLikePlato {

    private static final String PREF_NAME = "PlatosLikePref";
    public static final String KEY_SESSION_DISHES_DATA = "dishesSessionData";
    public static final String KEY_SESSION_USER_DISHES_DATA = "dishesRecommendedByUserData";
    private static final String IS_LOGIN = "IsLoggedIn";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    Activity activity;
    int PRIVATE_MODE = 0;

    /**
     * The context is used without a null check, so it must not be null.
     */
    public SessionLikePlato(Context context, Activity _activity) {
        this._context = context;
        this.activity = _activity;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }//contructor

    //SESION de corteza de dishes
    public void createPlatoSession(SessionModelPlato objData) {
        Gson gson = new Gson();
        String data = gson.toJson(objData);
        editor.putString(KEY_SESSION_DISHES_DATA, data);
        // Both create methods set this flag, so isLoggedIn only reports that some dish data was
        // saved since the last logoutPlatos.
        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }//crear

    //obtener platos session
    public SessionModelPlato getPlatosSesion() {
        Gson gson = new Gson();
        // When nothing is stored, Gson receives null and returns null, so callers get null rather
        // than an empty model. getRecommendedByUser works the same way.
        SessionModelPlato objDish = gson.fromJson(pref.getString(KEY_SESSION_DISHES_DATA, null),
                SessionModelPlato.class);
        return objDish;
    }//obtain dishes session

    //SESION DE DISHES R USER
    public void createRecommendedDishSession(SessionModelRecommendDish objData) {
        Gson gson = new Gson();
        String data = gson.toJson(objData);
        editor.putString(KEY_SESSION_USER_DISHES_DATA, data);
        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }//crear

    //obtener platos session
    public SessionModelRecommendDish getRecommendedByUser() {
        Gson gson = new Gson();
        SessionModelRecommendDish objDishR = gson.fromJson(pref.getString(KEY_SESSION_USER_DISHES_DATA, null),
                SessionModelRecommendDish.class);
        return objDishR;
    }//obtain dishes session

    /**
     * Get stored session data
     */
    //CHK_LOGIN
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }//chck login

    //Log out user
    public void logoutPlatos() {
        //limpiendo sharedPreferences data
        editor.clear();
        // The staged clear removes every key in this file on commit, IS_LOGIN included, so
        // isLoggedIn returns false and both getters return null afterwards.
        editor.commit();
    }//logout


}//Session
