/*
 * Keeps the signed-in user's session in a private SharedPreferences file: the user record and the
 * saved and visited favorites lists, each stored as Gson JSON, plus a login flag and a
 * discount-unlock timestamp. createLoginSession sets the flag, and most other methods act only
 * when isLoggedIn reads it back as true. Every change reads the stored JSON, rebuilds it, writes
 * it back with commit(), and then sends broadcasts limited to this app's package so screens can
 * refresh. When a favorite is added or removed, the matching counter inside the user record is
 * changed to match the list. identify sends the user's traits and the Firebase device token to
 * Segment analytics, and logoutUser and logoutInApp clear all of this local state.
 */
package com.melbenia.degusta.android.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.fragment.PerfilFragment;
import com.melbenia.degusta.android.model.FavoriteModel;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.User;
import com.melbenia.degusta.android.model.UserFavoritesModel;
import com.melbenia.degusta.android.services.LogoutUserService;
import com.melbenia.degusta.android.services.UpdateCityDataService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.AnalyticsContext;
import com.segment.analytics.Options;
import com.segment.analytics.Traits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance wraps one preferences file; several instances built on the same context share the
 * same stored data, because each commit writes straight to the file.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Shared preferences file name
    private static final String PREF_NAME = "DegustaSessionPref";
    /**
     * Flag key that isLoggedIn reads; editor.clear() in logoutInApp removes it, so the flag reads
     * as false after logout.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    /**
     * Holds the whole User JSON, including the session id and the nested user_data that
     * updateUserData replaces.
     */
    public static final String KEY_USER_DATA = "userData";
    /**
     * Holds UserFavoritesModel JSON with separate saved and visited lists, each with its own
     * count.
     */
    public static final String KEY_USER_FAVORITES = "userFavorites";
    /**
     * Stored as a long with no unit fixed here; get_unlock_discounts_ts returns 0 until something
     * is saved and again after logout.
     */
    public static final String KEY_UNLOCK_DISCOUNTS = "userUnlockDiscountsTS";

    public SessionManager(Context context){
        this._context = context;
        // PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE, so only this app can read the
        // file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // The single editor is kept for the object's lifetime, and every write below is followed
        // by commit(), which writes synchronously before returning.
        editor = pref.edit();
    }

    public void createLoginSession(String userData){
        User user_instance = new Gson().fromJson(userData, User.class);

        // Data without a usable session id is dropped: nothing is stored and the login flag keeps
        // its old value, so a login answer with an empty session id leaves the user logged out.
        if(user_instance == null || user_instance.getId_session() == null || user_instance.getId_session().isEmpty())
            return;

        UtilsDegusta.setExecuting_ping(false);

        // Storing user data in pref
        editor.putString(KEY_USER_DATA, userData);

        // Mark as logged in and commit changes
        editor.putBoolean(IS_LOGIN, true);
        // The user data and the login flag are applied in the same commit, so a reader never sees
        // the flag set without the user JSON.
        editor.commit();
    }

    /**
     * Parses the full User JSON and reads the profile from its nested user_data; the other
     * overload takes that nested object's JSON directly.
     */
    public void identify(final String jsonUser, final DegustaBaseActivity activity) {

        // Parsing and both identify calls run on a new thread, while the token request below
        // starts at once on the calling thread, so the two may finish in either order.
        new Thread(new Runnable() {
            public void run() {
                User userData = new Gson().fromJson(jsonUser, User.class);

                if(userData != null) {
                    // Called before the check below, so the city session is set up before
                    // isLoggedIn is read.
                    activity.login_city();
                    if (activity.getSessionCiudad().isLoggedIn()) {
                        // All Integration
                        Analytics.with(activity).identify(userData.getUser_data().getEmail(), new Traits()
                                        .putValue("nombre", userData.getUser_data().getFirst_name())
                                        .putValue("first_name", userData.getUser_data().getFirst_name())
                                        .putValue("last_name", userData.getUser_data().getLast_name())
                                        .putValue("pais_id", "" + activity.getSessionCiudad().getPaisInstance().getId())
                                        .putValue("" + activity.getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id", "" + userData.getUser_data().getId_user_local())
                                        .putValue("userId", userData.getUser_data().getEmail())
                                        .putValue("email", userData.getUser_data().getEmail())
                                        .putValue("id_user_multi", "" + userData.getUser_data().getId_user_multi())
                                        .putValue("points", "" + userData.getUser_data().getPoints())
                                        .putValue("number_of_reviews", "" + userData.getUser_data().getNumber_of_reviews())
                                        .putValue("number_of_photos", "" + userData.getUser_data().getNumber_of_photos())
                                        .putValue("user_level", "" + userData.getUser_data().getLevel())
                                        .putValue("user_level_name", userData.getUser_data().getLevel_name_show())
                                        .putValue("foodie", "" + userData.getUser_data().getFoodie())

                                , new Options().setIntegration("Firebase", false));

                        // Firebase Integration
                        Analytics.with(activity).identify(Analytics.with(activity).getAnalyticsContext().traits().anonymousId(), new Traits()
                                        .putValue("pais_id", "" + activity.getSessionCiudad().getPaisInstance().getId())
                                        .putValue("points", "" + userData.getUser_data().getPoints())
                                        .putValue("number_of_reviews", "" + userData.getUser_data().getNumber_of_reviews())
                                        .putValue("number_of_photos", "" + userData.getUser_data().getNumber_of_photos())
                                        .putValue("user_level", "" + userData.getUser_data().getLevel())
                                        .putValue("user_level_name", userData.getUser_data().getLevel_name_show())
                                        .putValue("foodie", "" + userData.getUser_data().getFoodie())

                                , new Options().setIntegration("All", false).setIntegration("Firebase", true));
                    }
                }
            }
        }).start();

        // Asks Firebase Messaging for the push token; the callback stores it in the Segment
        // context whether or not the identify thread has sent anything.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // isComplete is true for failed tasks as well; getResult then throws, and
                        // the catch below logs it, so a failed token request only prints a stack
                        // trace.
                        if (task.isComplete()) {
                            try {
                                String device_token = task.getResult();
                                if (device_token != null && !device_token.isEmpty()) {
                                    Analytics.with(activity).getAnalyticsContext().putDeviceToken(device_token);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Same two identify calls as the overload above, but without login_city; a null sessionCiudad
     * or a logged-out city session skips analytics, while the token request below still runs.
     */
    public void identify(final String jsonUserData, final Context context, final SessionCiudad sessionCiudad) {

        new Thread(new Runnable() {
            public void run() {
                User.UserData userData = new Gson().fromJson(jsonUserData, User.UserData.class);

                if(userData != null) {
                    // The first call identifies by email with the Firebase integration turned off;
                    // the second uses the anonymous id with only Firebase on, so Firebase never
                    // receives the email or name traits.
                    if (sessionCiudad != null && sessionCiudad.isLoggedIn()) {
                        // All Integration
                        Analytics.with(context).identify(userData.getEmail(), new Traits()
                                        .putValue("nombre", userData.getFirst_name())
                                        .putValue("first_name", userData.getFirst_name())
                                        .putValue("last_name", userData.getLast_name())
                                        .putValue("pais_id", "" + sessionCiudad.getPaisInstance().getId())
                                        .putValue("" + sessionCiudad.getPaisInstance().getName().toLowerCase() + "_id", "" + userData.getId_user_local())
                                        .putValue("userId", userData.getEmail())
                                        .putValue("email", userData.getEmail())
                                        .putValue("id_user_multi", "" + userData.getId_user_multi())
                                        .putValue("points", "" + userData.getPoints())
                                        .putValue("number_of_reviews", "" + userData.getNumber_of_reviews())
                                        .putValue("number_of_photos", "" + userData.getNumber_of_photos())
                                        .putValue("user_level", "" + userData.getLevel())
                                        .putValue("user_level_name", userData.getLevel_name_show())
                                        .putValue("foodie", "" + userData.getFoodie())

                                , new Options().setIntegration("Firebase", false));

                        // Firebase Integration
                        Analytics.with(context).identify(Analytics.with(context).getAnalyticsContext().traits().anonymousId(), new Traits()
                                        .putValue("pais_id", "" + sessionCiudad.getPaisInstance().getId())
                                        .putValue("points", "" + userData.getPoints())
                                        .putValue("number_of_reviews", "" + userData.getNumber_of_reviews())
                                        .putValue("number_of_photos", "" + userData.getNumber_of_photos())
                                        .putValue("user_level", "" + userData.getLevel())
                                        .putValue("user_level_name", userData.getLevel_name_show())
                                        .putValue("foodie", "" + userData.getFoodie())

                                , new Options().setIntegration("All", false).setIntegration("Firebase", true));
                    }
                }
            }
        }).start();

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isComplete()) {
                            try {
                                String device_token = task.getResult();
                                if (device_token != null && !device_token.isEmpty()) {
                                    Analytics.with(context).getAnalyticsContext().putDeviceToken(device_token);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Campaign data is attached only while the city session reports a login; otherwise it is
     * dropped and not kept for later.
     */
    public static void segment_utm(final Context context, AnalyticsContext.Campaign campaignData){
        SessionCiudad sessionCiudad = new SessionCiudad(context);

        if (sessionCiudad.isLoggedIn()){
            Analytics.with(context).getAnalyticsContext().putCampaign(campaignData);
        }
    }

    /**
     * Reads five utm query parameters from a deep-link URI and maps each non-empty one onto a
     * Segment campaign field; utm_name becomes the campaign name.
     */
    public static void segment_utm_deep_link(final Context context, Uri data){

        if(data != null){
            String utm_name = data.getQueryParameter("utm_name");
            String utm_source = data.getQueryParameter("utm_source");
            String utm_medium = data.getQueryParameter("utm_medium");
            String utm_term = data.getQueryParameter("utm_term");
            String utm_content = data.getQueryParameter("utm_content");

            // Set as soon as any one parameter is present, so a link carrying only utm_source=mail
            // still forwards a campaign that has just a source.
            boolean hasCampaignData = false;
            AnalyticsContext.Campaign campaignData = new AnalyticsContext.Campaign();

            if(utm_name != null && !utm_name.isEmpty()){
                campaignData.putName(utm_name);
                hasCampaignData = true;
            }

            if(utm_medium != null && !utm_medium.isEmpty()){
                campaignData.putMedium(utm_medium);
                hasCampaignData = true;
            }

            if(utm_source != null && !utm_source.isEmpty()){
                campaignData.putSource(utm_source);
                hasCampaignData = true;
            }

            if(utm_term != null && !utm_term.isEmpty()){
                campaignData.putTerm(utm_term);
                hasCampaignData = true;
            }

            if(utm_content != null && !utm_content.isEmpty()){
                campaignData.putContent(utm_content);
                hasCampaignData = true;
            }

            if(hasCampaignData){
                segment_utm(context, campaignData);
            }
        }
    }

    /**
     * Replaces only the nested user_data inside the stored User and keeps the session id and the
     * rest of the stored object.
     */
    public void updateUserData(String userDataString){
        if(isLoggedIn()) {
            Gson gson = new Gson();
            User.UserData userData = gson.fromJson(userDataString, User.UserData.class);

            // An id_user_multi of 0 or less counts as an invalid answer and leaves the stored data
            // untouched, with no broadcasts sent.
            if(userData != null && userData.getId_user_multi() > 0) {
                User userDeApp = getUserInstance();
                if(userDeApp != null){
                    userDeApp.setUser_data(userData);

                    userDataString = gson.toJson(userDeApp);
                    // Storing user data in pref
                    editor.putString(KEY_USER_DATA, userDataString);
                    editor.commit();

                    // setPackage keeps both broadcasts inside this app; they are sent only after
                    // commit() has returned, so receivers read the new data.
                    Intent i = new Intent("home.ACTION_UPDATED_USER_DATA");
                    i.setPackage(_context.getPackageName());
                    _context.sendBroadcast(i);

                    Intent intent = new Intent(PerfilFragment.ACTION_REFRESH);
                    intent.setPackage(_context.getPackageName());
                    _context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * A null argument while logged in clears the favorites; putString with a null value removes
     * the key, so getFavorites returns null afterwards. Nothing is written when logged out.
     */
    public void updateFavorites(String userFavoritesString, boolean notify_update_perfil){

        if (isLoggedIn() && userFavoritesString == null) {
            editor.putString(KEY_USER_FAVORITES, null);
            editor.commit();
        }

        if (isLoggedIn() && userFavoritesString != null) {
            // Storing favorites in pref
            editor.putString(KEY_USER_FAVORITES, userFavoritesString);
            editor.commit();

            // Both list screens are told to refresh on every non-null update, whether the change
            // was to saved or to visited.
            Intent saved = new Intent("saved.ACTION_LIST_REFRESH");
            saved.setPackage(_context.getPackageName());
            _context.sendBroadcast(saved);

            Intent visited = new Intent("visited.ACTION_LIST_REFRESH");
            visited.setPackage(_context.getPackageName());
            _context.sendBroadcast(visited);

            // The profile broadcast is optional; both add_rest_favorite and remove_rest_favorite
            // pass true.
            if (notify_update_perfil){
                Intent perfil = new Intent("perfil.ACTION_UPDATE_FAV");
                perfil.setPackage(_context.getPackageName());
                _context.sendBroadcast(perfil);
            }
        }
    }

    /**
     * Rewrites the stored user even when the increment is skipped; nothing is written only when no
     * user is stored.
     */
    public void sum_count_saved(){
        User userDeApp = getUserInstance();
        User.UserData userData = null;

        if(userDeApp != null)
            userData = userDeApp.getUser_data();

        // getFavorites reads what is stored at the moment of the call. add_rest_favorite calls
        // this method after it writes the new favorites.
        if(getFavorites() != null && getFavorites().getSaved() != null && userDeApp != null && userData != null) {
            // Adds one to the user's saved-restaurant counter, so a counter of 4 becomes 5.
            userData.setSaved_restaurants(userData.getSaved_restaurants() + 1);
        }

        if(userDeApp != null) {
            userDeApp.setUser_data(userData);
            String userDataString = new Gson().toJson(userDeApp);
            // Storing user data in pref
            editor.putString(KEY_USER_DATA, userDataString);
            editor.commit();
        }
    }

    /**
     * Mirror of sum_count_saved for the visited counter and list.
     */
    public void sum_count_visited(){
        User userDeApp = getUserInstance();
        User.UserData userData = null;

        if(userDeApp != null)
            userData = userDeApp.getUser_data();

        if(getFavorites() != null && getFavorites().getVisited() != null && userDeApp != null && userData != null) {
            userData.setVisited_restaurants(userData.getVisited_restaurants() + 1);
        }

        if(userDeApp != null) {
            userDeApp.setUser_data(userData);
            String userDataString = new Gson().toJson(userDeApp);
            // Storing user data in pref
            editor.putString(KEY_USER_DATA, userDataString);
            editor.commit();
        }
    }

    /**
     * Decrements the saved counter by one, skipping it when the counter is already 0, so the
     * counter never goes below zero.
     */
    public void dif_count_saved(){
        User userDeApp = getUserInstance();
        User.UserData userData = null;

        if(userDeApp != null)
            userData = userDeApp.getUser_data();

        // Checks the favorites that are currently stored; remove_rest_favorite calls this before
        // it writes the filtered list, so the saved list it sees is the old one.
        if(getFavorites() != null && getFavorites().getSaved() != null && userDeApp != null && userData != null && userData.getSaved_restaurants() > 0) {
            userData.setSaved_restaurants(userData.getSaved_restaurants() - 1);
        }

        if(userDeApp != null) {
            userDeApp.setUser_data(userData);
            String userDataString = new Gson().toJson(userDeApp);
            // Storing user data in pref
            editor.putString(KEY_USER_DATA, userDataString);
            editor.commit();
        }
    }

    /**
     * Mirror of dif_count_saved for visited, with the same floor at zero.
     */
    public void dif_count_visited(){
        User userDeApp = getUserInstance();
        User.UserData userData = null;

        if(userDeApp != null)
            userData = userDeApp.getUser_data();

        if(getFavorites() != null && getFavorites().getVisited() != null && userDeApp != null && userData != null && userData.getVisited_restaurants() > 0) {
            userData.setVisited_restaurants(userData.getVisited_restaurants() - 1);
        }

        if(userDeApp != null) {
            userDeApp.setUser_data(userData);
            String userDataString = new Gson().toJson(userDeApp);
            // Storing user data in pref
            editor.putString(KEY_USER_DATA, userDataString);
            editor.commit();
        }
    }

    /**
     * Appends a restaurant to the saved list when type equals "saved", ignoring case; any other
     * type value goes to visited. Existing entries are not checked, so adding the same restaurant
     * twice stores it twice.
     */
    public void add_rest_favorite(Restaurant restaurant, String type){
        Gson gson = new Gson();
        UserFavoritesModel userFavoritesModel;

        if(restaurant != null) {
            // Starts an empty model when no favorites are stored, so the first addition creates
            // the saved or visited list.
            if (getFavorites() == null)
                userFavoritesModel = new UserFavoritesModel();
            else
                userFavoritesModel = getFavorites();

            if (type.equalsIgnoreCase("saved")) {
                List<Restaurant> restaurantList = new ArrayList<>();
                int count = 0;

                // Old entries are copied only when the stored count is above 0; the new array is
                // built from scratch and then replaces the old FavoriteModel.
                if (userFavoritesModel.getSaved() != null && userFavoritesModel.getSaved().getCount() > 0) {

                    restaurantList.addAll(new ArrayList<Restaurant>(Arrays.asList(userFavoritesModel.getSaved().getRestaurants())));
                }
                restaurantList.add(restaurant);

                if(userFavoritesModel.getSaved() != null)
                    count = userFavoritesModel.getSaved().getCount();

                FavoriteModel newFav = new FavoriteModel();
                // The new count is the stored count plus one, so a list with count 2 becomes 3
                // with the new restaurant last.
                newFav.setCount(count + 1);
                newFav.setRestaurants(restaurantList.toArray(new Restaurant[restaurantList.size()]));
                userFavoritesModel.setSaved(newFav);
            } else {
                List<Restaurant> restaurantList = new ArrayList<>();
                int count = 0;

                if (userFavoritesModel.getVisited() != null && userFavoritesModel.getVisited().getCount() > 0) {

                    restaurantList.addAll(new ArrayList<Restaurant>(Arrays.asList(userFavoritesModel.getVisited().getRestaurants())));
                }
                restaurantList.add(restaurant);

                if(userFavoritesModel.getVisited() != null)
                    count = userFavoritesModel.getVisited().getCount();

                FavoriteModel newFav = new FavoriteModel();
                newFav.setCount(count + 1);
                newFav.setRestaurants(restaurantList.toArray(new Restaurant[restaurantList.size()]));
                userFavoritesModel.setVisited(newFav);
            }

            // Favorites are written before the counter update, because sum_count_saved and
            // sum_count_visited read the stored favorites to decide whether to increment.
            updateFavorites(gson.toJson(userFavoritesModel), true);

            if (type.equalsIgnoreCase("saved"))
                sum_count_saved();
            else
                sum_count_visited();
        }
    }

    /**
     * Removes every entry whose id matches from the chosen list; ids of 0 or below are ignored.
     */
    public void remove_rest_favorite(int id_restaurant, String type){
        Gson gson = new Gson();
        UserFavoritesModel userFavoritesModel;

        if(id_restaurant > 0) {
            if (getFavorites() == null)
                userFavoritesModel = new UserFavoritesModel();
            else
                userFavoritesModel = getFavorites();

            if (type.equalsIgnoreCase("saved")) {
                List<Restaurant> restaurantList = new ArrayList<>();

                // With no list or a stored count of 0 the model is left as it is, but it is still
                // written back by updateFavorites below.
                if (userFavoritesModel.getSaved() != null && userFavoritesModel.getSaved().getCount() > 0) {
                    for(int i=0; i < userFavoritesModel.getSaved().getRestaurants().length; i++){

                        Restaurant rest = userFavoritesModel.getSaved().getRestaurants()[i];

                        if(rest.getId() != id_restaurant){
                            restaurantList.add(rest);
                        }
                    }

                    // The number of entries dropped, so two copies of one restaurant give 2 and
                    // lead to two counter decrements below.
                    int removed = userFavoritesModel.getSaved().getRestaurants().length - restaurantList.size();
                    FavoriteModel newFav = new FavoriteModel();
                    // The stored count minus the entries dropped, so a count of 3 with one match becomes 2.
                    newFav.setCount(userFavoritesModel.getSaved().getCount() - removed);
                    newFav.setRestaurants(restaurantList.toArray(new Restaurant[restaurantList.size()]));

                    userFavoritesModel.setSaved(newFav);
                    // One decrement per removed entry keeps the user's saved counter equal to what
                    // was taken out of the list, within its floor at zero.
                    for (int r = 0; r < removed; r++)
                        dif_count_saved();
                }
            } else {
                List<Restaurant> restaurantList = new ArrayList<>();
                if (userFavoritesModel.getVisited() != null && userFavoritesModel.getVisited().getCount() > 0) {

                    for(int i=0; i < userFavoritesModel.getVisited().getRestaurants().length; i++){

                        Restaurant rest = userFavoritesModel.getVisited().getRestaurants()[i];

                        if(rest.getId() != id_restaurant){
                            restaurantList.add(rest);
                        }
                    }

                    int removed = userFavoritesModel.getVisited().getRestaurants().length - restaurantList.size();
                    FavoriteModel newFav = new FavoriteModel();
                    newFav.setCount(userFavoritesModel.getVisited().getCount() - removed);
                    newFav.setRestaurants(restaurantList.toArray(new Restaurant[restaurantList.size()]));

                    userFavoritesModel.setVisited(newFav);
                    // Same per-entry decrement for the visited counter.
                    for (int r = 0; r < removed; r++)
                        dif_count_visited();
                }
            }

            updateFavorites(gson.toJson(userFavoritesModel), true);
        }
    }

    /**
     * Returns null when nothing is stored, because Gson gives null for a null JSON string; callers
     * check for this before using the model.
     */
    public UserFavoritesModel getFavorites(){
        Gson gson = new Gson();
        return gson.fromJson(pref.getString(SessionManager.KEY_USER_FAVORITES, null), UserFavoritesModel.class);
    }

    /**
     * The session id is read before the local data is cleared, because logoutInApp removes the
     * stored user.
     */
    public void logoutUser(int id_ciudad){
        String session_id = null;
        if(isLoggedIn())
            session_id = getUserInstance().getId_session();

        // The server-side logout runs in LogoutUserService with the city id and the session id;
        // the session id is null when no login flag was set.
        Intent i = new Intent(_context, LogoutUserService.class);
        i.putExtra("id_ciudad", id_ciudad);
        i.putExtra("id_session", session_id);
        _context.startService(i);

        // Local logout runs right after the service is started, without waiting for the server
        // request to finish.
        logoutInApp();
    }

    public void logoutInApp(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // Removes every key in this preferences file: the user, the favorites, the login flag and
        // the discount timestamp.
        editor.commit();

        FacebookDg.callFacebookLogout();

        Analytics.with(_context).reset();

        // A failure to clear the Reservoir cache is only logged, so the rest of the logout still
        // runs.
        try{
            Reservoir.clear();
        }catch (Exception e){
            e.printStackTrace();
        }

        // A separate preferences store, which is why its notification, badge and reservation data
        // are cleared one by one here.
        SessionCommonPref pref = new SessionCommonPref(_context);
        pref.clear_notifications();
        pref.clear_badge();
        pref.clear_reserva_data();

        // Starts the city data service once the local state has been wiped.
        Intent i = new Intent(_context, UpdateCityDataService.class);
        _context.startService(i);
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        // False both when no one has logged in yet and after logoutInApp has cleared the file.
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Parses a fresh User on every call, so changes to the returned object are not saved until
     * they are written back with the editor.
     */
    public User getUserInstance(){
        Gson gson = new Gson();
        return gson.fromJson(pref.getString(SessionManager.KEY_USER_DATA, null), User.class);
    }

    public void save_unlock_discounts_ts(long ts){
        editor.putLong(SessionManager.KEY_UNLOCK_DISCOUNTS, ts);
        editor.commit();
    }

    public long get_unlock_discounts_ts(){
        return pref.getLong(SessionManager.KEY_UNLOCK_DISCOUNTS, 0);
    }

    class TestRest{
        String restaurant_name;
        int id_restaurant, id_country;
    }
}
