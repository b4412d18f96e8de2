/*
 * Reads routing extras from the launching intent, makes sure a city session matches the requested
 * host, city name or city id, and then opens the requested screens and finishes. onCreate copies
 * the extras into fields and starts TraerCiudades. Unless the requested city is already the
 * session city, its background step loads the country list from the Reservoir cache or from the
 * API. onPostExecute picks the city, stores it in SessionCiudad, and opens restaurant screens and
 * the screen named by extra_action. It then reopens home, sends one in-app broadcast and finishes,
 * so every screen opened depends on the fields set in onCreate.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.model.NotifExtraDataChatMessage;
import com.melbenia.degusta.android.model.Paises;
import com.melbenia.degusta.android.model.UserNotifications;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Holds no state beyond one launch: every field below is filled once in onCreate and read later by
 * TraerCiudades and handler_extra_action.
 */
public class ProxyCityActivity extends DegustaBaseActivity {
    String host;
    /**
     * Matched case-insensitively against the city names of every country in the list.
     */
    String city_name;

    String name_rest;
    /**
     * Integer ids use 0 for absent, and most checks below treat only values above 0 as present.
     */
    int id_restaurant =0;
    int id_ciudad =0;
    int id_picture = 0;
    int id_user_local = 0;
    int id_list = 0;
    String no_list_type;
    String name_list;
    String list_picture;
    String open_next_rest;
    String open_after_home_frag;
    String uri_search;
    String extra_action;
    /**
     * Unlike the other ids this is a String, so open_certificate tests it for null and empty
     * rather than for a positive value.
     */
    String id_certificate;
    int id_comment=0;
    int id_message=0;
    int id_reservation=0;
    String validation_hash;
    int id_menu=0;
    int id_experience=0;
    int id_purchase = 0;
    int id_ticket = 0;
    int id_landing = 0;
    String experience_hash_review;
    String utm_campaign;
    /**
     * Parsed from the json_notif extra and left null when that extra is missing; the
     * notification-based actions do nothing while it is null.
     */
    UserNotifications.Notification notification;

    /**
     * Defaults to true; when no restaurant id was given, a true value makes the home screen reopen
     * with FLAG_ACTIVITY_CLEAR_TOP.
     */
    boolean clear_top = true;

    ProgressBar loading;

    /**
     * Shared by onCreate and TraerCiudades, which uses it both to serialise cached data and to
     * parse the JSON string.
     */
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_city);
        baseCreate(savedInstanceState,"ProxyCityActivity");

        Bundle extras = getIntent().getExtras();

        // Without extras every field keeps its initializer (strings null, ints 0, clear_top true),
        // and the city task still runs.
        if(extras != null)
        {
            host = extras.getString("host","");
            city_name = extras.getString("city_name","");
            name_rest = extras.getString("name_rest","");
            no_list_type = extras.getString("no_list_type","");
            name_list = extras.getString("name_list","");
            list_picture = extras.getString("list_picture","");
            open_next_rest = extras.getString("open_next_rest","");
            open_after_home_frag = extras.getString("open_after_home_frag","");
            uri_search = extras.getString("uri_search","");
            validation_hash = extras.getString("validation_hash","");
            // Defaults to null rather than "", because null is what handler_extra_action and
            // onPostExecute test for to skip the action step.
            extra_action = extras.getString("extra_action",null);

            id_restaurant = extras.getInt("id_restaurant",0);
            id_ciudad = extras.getInt("id_ciudad",0);
            id_picture = extras.getInt("id_picture",0);
            id_user_local = extras.getInt("id_user_local",0);
            id_list = extras.getInt("id_list",0);
            id_comment = extras.getInt("id_comment",0);
            id_message = extras.getInt("id_message",0);
            id_reservation = extras.getInt("id_reservation",0);
            id_certificate = extras.getString("id_certificate","");
            id_menu = extras.getInt("id_menu",0);
            id_experience = extras.getInt("id_experience",0);
            id_purchase = extras.getInt("id_purchase",0);
            id_ticket = extras.getInt("id_ticket",0);
            id_landing = extras.getInt("id_landing",0);
            experience_hash_review = extras.getString("experience_hash_review","");
            clear_top = extras.getBoolean("clear_top",true);
            utm_campaign = extras.getString("utm_campaign","");

            // Only deserialised when the extra exists, so notification stays null otherwise.
            if(extras.getString("json_notif",null) != null )
                notification = gson.fromJson(extras.getString("json_notif",null), UserNotifications.Notification.class);
            
        }

        loading = (ProgressBar) findViewById(R.id.loading);

        // City resolution runs off the main thread; all screen launching waits for its
        // onPostExecute.
        new TraerCiudades().execute("");

    }

    /**
     * Opens the screen named by extra_action, using the fields read in onCreate. An unknown
     * action, or a required id that is not positive, opens nothing. It is called from
     * onPostExecute only after a city has been resolved.
     */
    public void handler_extra_action()
    {
        if(extra_action != null)
        {
            switch (extra_action)
            {
                case "open_reservation":
                    new SessionCommonPref(getApplicationContext());

                    Intent intent = new Intent(getApplicationContext(),ReservaCompartidaActivity2.class);
                    intent.putExtra("id_reservation",id_reservation);
                    intent.putExtra("id_restaurant",id_restaurant);
                    intent.putExtra("validation_hash",validation_hash);
                    startActivity(intent);
                    break;
                case "open_calificar":
                    intent = new Intent(getApplicationContext(),RestaurantActivity.class);
                    intent.putExtra("utm_campaign",utm_campaign);
                    intent.putExtra("id_restaurant",id_restaurant);
                    intent.putExtra("open_next","calificar");
                    startActivity(intent);
                    break;
                case "open_select_calificar":
                    intent = new Intent(getApplicationContext(),SelectRestaurantActivity.class);
                    intent.putExtra("utm_campaign",utm_campaign);
                    intent.putExtra(SelectRestaurantActivity.ACTION_NEXT, SelectRestaurantActivity.ACTION_CALIFICAR);
                    startActivity(intent);
                    break;
                // A single picture id is wrapped in a one-element array that also serves as the
                // scroll target; for example id_picture 57 gives ids {57} and scroll_id 57.
                case "open_picture":
                    if(id_picture > 0)
                    {
                        int[] ids = new int[1];
                        ids[0]=id_picture;
                        Intent intent2 = new Intent(getApplicationContext(),FeedFotosActivity.class);
                        intent2.putExtra("ids_empty_pictures",ids);
                        intent2.putExtra("origen","Deeplink");
                        intent2.putExtra("scroll_id",id_picture);
                        startActivity(intent2);
                    }

                    break;
                case "open_list":
                    // Unlike open_picture, this case starts the list screen without checking
                    // id_list, so 0 is passed through when the extra was missing.
                    Intent intent2 = new Intent(getApplicationContext(),ListaActivity.class);
                    intent2.putExtra("id_list",id_list);
                    intent2.putExtra("name_list",name_list);
                    intent2.putExtra("no_list_type",no_list_type);
                    intent2.putExtra("list_picture",list_picture);
                    intent2.putExtra("origen_open","deeplink");
                    startActivity(intent2);
                    break;
                case "open_notification_picture":
                    if (notification != null)
                    {
                        int[] ids = new int[1];
                        // The notification's object id is used as the picture id here.
                        ids[0]=notification.getId_obj();
                        Intent intent3 = new Intent(getApplicationContext(),FeedFotosActivity.class);
                        intent3.putExtra("ids_empty_pictures",ids);
                        intent3.putExtra("origen","Notificación");
                        intent3.putExtra("scroll_id",ids[0]);
                        startActivity(intent3);
                    }
                    break;
                case "open_perfil_ajeno":
                    if(id_user_local > 0) {
                        Intent intent3 = new Intent(getApplicationContext(), PerfilAjenoActivity.class);
                        intent3.putExtra("id_user_local", id_user_local);
                        startActivity(intent3);
                    }
                    break;
                case "open_menu":
                    Intent intent3 = new Intent(getApplicationContext(),MenuRestaurantActivity.class);
                    intent3.putExtra("id_restaurant",id_restaurant);
                    // id_menu is attached only when positive, so the menu screen receives no
                    // id_menu extra otherwise.
                    if(id_menu > 0)
                        intent3.putExtra("id_menu",id_menu);
                    startActivity(intent3);

                    break;
                case "open_comment":
                    // intent2 is declared in the open_list case; switch cases share one scope in
                    // Java, so this case must assign it before use and will not compile if that
                    // declaration moves.
                    intent2 = new Intent(getApplicationContext(),CommentActivity.class);
                    intent2.putExtra("id_comment",id_comment);
                    intent2.putExtra("name_rest",name_rest);
                    startActivity(intent2);
                    break;
                case "open_notification_comment":
                    if(notification != null) {
                        intent2 = new Intent(getApplicationContext(), CommentActivity.class);
                        intent2.putExtra("id_comment", notification.getId_obj());
                        intent2.putExtra("name_rest", name_rest);
                        startActivity(intent2);
                    }
                    break;
                case "open_more_comments":
                    if(id_restaurant > 0) {
                        intent2 = new Intent(getApplicationContext(), MasComentariosActivity.class);
                        intent2.putExtra("id_restaurant", id_restaurant);
                        intent2.putExtra("name_rest", name_rest);
                        startActivity(intent2);
                    }
                    break;
                case "open_experience":
                    if(id_experience>0) {
                        Intent intent_ = new Intent(getApplicationContext(), ExperienceActivity.class);
                        intent_.putExtra("id_experience",id_experience);
                        intent_.putExtra("origen","deeplink");
                        startActivity(intent_);
                    }
                    break;
                case "open_landing_branded":
                    if(id_landing > 0) {
                        Intent intent_ = new Intent(getApplicationContext(), LandingBrandedAcitvity.class);
                        intent_.putExtra("id_landing",id_landing);
                        intent_.putExtra("origen","deeplink");
                        startActivity(intent_);
                    }
                    break;
                case "open_review_experience":
                    // id_experience, id_ticket and the review hash are passed as they are, even
                    // when zero or empty.
                    Intent intent_ = new Intent(getApplicationContext(), ExperienceCalificarActivityOne.class);
                    intent_.putExtra("id_experience",id_experience);
                    intent_.putExtra("id_ticket", id_ticket);
                    intent_.putExtra("experience_hash_review", experience_hash_review);
                    startActivity(intent_);
                    break;
                case "open_contact":
                    startActivity(new Intent(getApplicationContext(), ContactarActivity.class));
                    break;
                case "open_message":
                    if(id_message > 0) {
                        Intent intent_m = new Intent(getApplicationContext(), MessageActivity.class);
                        intent_m.putExtra("id_message", id_message);
                        startActivity(intent_m);
                    }
                    break;
                case "open_message_response":
                    if(id_message > 0) {
                        Intent intent_m = new Intent(getApplicationContext(), MessageActivity.class);
                        intent_m.putExtra("id_message", id_message);
                        intent_m.putExtra("action", "response");
                        startActivity(intent_m);
                    }
                    break;
                case "open_chat_inbox":
                    // Nothing opens for this action when the user is not logged in.
                    init_session();
                    if(getSessionDg().isLoggedIn())
                    {
                        Intent intent_c = new Intent(getApplicationContext(), ChatInboxActivity.class);
                        intent_c.putExtra("open_thread",true);

                        intent_c.putExtra("id_experience",id_experience);
                        intent_c.putExtra("id_purchase",id_purchase);
                        startActivity(intent_c);
                    }
                    break;
                case "open_experience_priceless":
                    startActivity(new Intent(getApplicationContext(), ExperienciasPricelessMActivity.class));
                    break;
                case "open_chat_message":
                    if(notification != null)
                    {

                        // The inbox is started first and the chat second, so the chat sits on top
                        // and going back from it lands in the inbox.
                        startActivity(new Intent(getApplicationContext(), ChatInboxActivity.class));

                        Gson gson = new Gson();
                        NotifExtraDataChatMessage extraDataChatMessage = gson.fromJson(notification.getExtra_data(),NotifExtraDataChatMessage.class);

                        // The thread id comes from the notification's extra_data JSON; a thread id
                        // of 0 or less leaves only the inbox open.
                        if(extraDataChatMessage.getId_thread() > 0)
                        {
                            Intent intent_c = new Intent(getApplicationContext(), ChatActivity.class);
                            intent_c.putExtra("id_thread",extraDataChatMessage.getId_thread());
                            startActivity(intent_c);

                        }

                    }
                    break;
                case "open_points_system":
                    startActivity(new Intent(getApplicationContext(),PointSystemActivity.class));
                    break;
                case "open_certificate":
                    // The null check is needed because this id is a String.
                    if(id_certificate != null && !id_certificate.isEmpty())
                    {
                        Intent intent_ct = new Intent(getApplicationContext(),CertificateActivity.class);
                        intent_ct.putExtra("id_certificate",id_certificate);
                        startActivity(intent_ct);
                    }
                    break;
            }
        }
    }

    /**
     * Fields here are set in doInBackground and then read in onPostExecute on the main thread, so
     * flag_cached and flag_same_city carry the background outcome to the routing step.
     */
    class TraerCiudades extends AsyncTask<String,Integer,String>
    {
        Paises paises;
        SessionCiudad sessionCiudad;
        SessionCommonPref sessionCommonPref;
        ApiDegustaPrivate apiRequest;

        boolean flag_cached=false;
        boolean flag_same_city = false;

        @Override
        protected String doInBackground(String... params) {
            sessionCiudad = new SessionCiudad(getApplicationContext(),ProxyCityActivity.this);
            sessionCommonPref = new SessionCommonPref(ProxyCityActivity.this);

            // Example: with session city 3 and id_ciudad 3 the flag is true and nothing is
            // fetched; with id_ciudad 0 it stays false.
            if(id_ciudad > 0 && sessionCiudad.isLoggedIn() && sessionCiudad.getCiudadInstance().getId() == id_ciudad)
                flag_same_city = true;

            // apiRequest is created even when nothing is fetched, because onPostExecute always
            // reads its request code.
            apiRequest = new ApiDegustaPrivate(ProxyCityActivity.this);

            if(!flag_same_city) {

                try {
                    // A valid cached entry is serialised back to JSON, so onPostExecute parses a
                    // single string format whether the data came from the cache or the network.
                    if (Reservoir.contains(CacheKeys.COUNTRIES)) {
                        paises = Reservoir.get(CacheKeys.COUNTRIES, Paises.class);

                        // A null or expired entry is deleted and an exception is thrown to jump
                        // into the catch block, which then fetches from the API.
                        if (paises == null || CacheKeys.is_expire(paises.getExpire_time())) {
                            Reservoir.delete(CacheKeys.COUNTRIES);
                            throw new Exception();
                        } else {
                            flag_cached = true;
                            return gson.toJson(paises);
                        }
                    } else {
                        JSONObject obj = apiRequest.get_cities();
                        return obj.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch also covers Reservoir errors. If the API returns nothing,
                    // execution falls through to return null.
                    JSONObject obj = apiRequest.get_cities();
                    if (obj != null)
                        return obj.toString();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The progress bar is hidden whatever the outcome.
            loading.setVisibility(View.GONE);

            // city_id stays 0 unless a match is found below, which blocks session creation and all
            // restaurant and extra_action routing.
            int city_id = 0;
            int city_index = 0;
            Paises.Countries data_country=null;
            Paises.Countries.Cities data_city=null;

            // The result is parsed only when the API answered 200 or the cache was used; for the
            // same-city case s is null and this block is skipped.
            if(apiRequest.getRequest_code()==200 || flag_cached)
            {
               paises =  gson.fromJson(s, Paises.class);

               if(paises != null)
               {
                   // The global config is saved whenever a list is parsed, whether it came from
                   // the cache or the network.
                   sessionCommonPref.save_degusta_global_config(paises.getDegusta_global_config());

                   // Only freshly fetched data is written back, with an expiry of
                   // CacheKeys.TWO_MINUTES; a cached copy keeps its original expiry.
                   if(!flag_cached) {
                       try {
                           paises.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                           Reservoir.put(CacheKeys.COUNTRIES, paises);
                       }catch (Exception ex)
                       {
                           ex.printStackTrace();
                       }
                   }

                   Paises.Countries[] data_paises = paises.getCountries();

                   if(data_paises != null)
                   {
                       // For each country the host test runs first, then the city-name search,
                       // then the id search. Each match overwrites the previous one, so the last
                       // match in the loop wins. For example, a host match in country A followed
                       // by id_ciudad matching index 2 of a later country B resolves to B, index
                       // 2.
                       for (int i = 0;i<data_paises.length;i++)
                       {
                            Paises.Countries data = data_paises[i];

                            if( ("www."+ data.getWeb()).equalsIgnoreCase(host) )
                            {
                                // A host match always selects the country's first city, index 0.
                                city_id = data.getCities()[0].getId();
                                data_country = data;
                                data_city = data.getCities()[0];
                                city_index = 0;
                            }

                           if(city_name!=null && !city_name.isEmpty()) {
                               for (int j = 0; j < data.getCities().length; j++) {
                                   Paises.Countries.Cities city_data = data.getCities()[j];
                                   if (city_data != null && city_data.getName().equalsIgnoreCase(city_name)) {
                                       city_id = city_data.getId();
                                       data_country = data;
                                       city_index = j;
                                       data_city = city_data;
                                   }
                               }
                           }

                           if(id_ciudad > 0)
                           {
                               for (int j = 0; j < data.getCities().length; j++) {
                                   Paises.Countries.Cities city_data = data.getCities()[j];

                                   if (city_data != null && city_data.getId() == id_ciudad) {
                                       city_id = city_data.getId();
                                       data_country = data;
                                       city_index = j;
                                       data_city = city_data;
                                   }
                               }
                           }

                          }
                   }

               }
            }

            // When the city is unchanged, nothing was parsed, so the values are taken from the
            // current session instead.
            if(flag_same_city)
            {
                city_id = sessionCiudad.getCiudadInstance().getId();
                data_city = sessionCiudad.getCiudadInstance();
                data_country = sessionCiudad.getPaisInstance();
            }

            // All restaurant and extra_action routing requires a resolved city; otherwise control
            // skips to the home and broadcast steps.
            if(city_id > 0 && data_city != null)
            {

                // The session is rewritten only when the city changed. It stores the city id, its
                // country id, its index within that country and the country itself.
                if(!flag_same_city) {
                    sessionCiudad.createCiudadSession(data_city.getId(), data_city.getId_country(), city_index, data_country);
                }
               // With both ids present, the restaurant screen is opened and the photo feed for
               // that picture is started on top of it.
               if(id_restaurant > 0 && id_picture > 0)
               {
                   Intent intent = new Intent(getApplicationContext(),RestaurantActivity.class);
                   intent.putExtra("id_restaurant",id_restaurant);
                   startActivity(intent);

                   int[] ids = new int[1];
                   ids[0]=id_picture;
                   Intent intent2 = new Intent(getApplicationContext(),FeedFotosActivity.class);
                   intent2.putExtra("ids_empty_pictures",ids);
                   intent2.putExtra("origen","Intent Url");
                   intent2.putExtra("scroll_id",id_picture);
                   startActivity(intent2);
               }else if(id_restaurant > 0)
               {
                   Intent intent = new Intent(getApplicationContext(),RestaurantActivity.class);
                   intent.putExtra("id_restaurant",id_restaurant);
                   // open_next_rest is forwarded as open_next only when it is non-empty.
                   if(open_next_rest != null && !open_next_rest.isEmpty())
                   {
                       intent.putExtra("open_next",open_next_rest);
                   }
                   startActivity(intent);
               }

               // Extra actions start after any restaurant screens, so their screen ends up on top.
               if(extra_action != null)
               {
                   handler_extra_action();
               }


            }

            // This runs even when no city was resolved; a nonzero restaurant id or a false
            // clear_top leaves the home screen alone.
            if(id_restaurant == 0 && clear_top) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            // Exactly one broadcast is sent per run, limited to this app's package by setPackage.
            // A pending after-home action, with an optional uri_search, takes priority; otherwise
            // the broadcast reports either the new-city or the same-city flow.
            if(open_after_home_frag != null && !open_after_home_frag.isEmpty())
            {
                Intent intent = new Intent("home.ACTION_AFTER_HOME_ACTION");
                intent.putExtra("open_after_home_frag",open_after_home_frag);
                if(uri_search != null && !uri_search.isEmpty())
                    intent.putExtra("uri_search",uri_search);

                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }else if(!flag_same_city)
            {
                Intent intent = new Intent("home.ACTION_FLUJO_INIT_CITY");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }else
            {
                Intent intent = new Intent("home.ACTION_FLUJO_SAME_CITY");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }


           // The activity shows only a progress bar, so it finishes once everything has been
           // launched.
           finish();
        }
    }
}
