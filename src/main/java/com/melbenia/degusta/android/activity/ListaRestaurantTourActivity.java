/*
 * Shows one restaurant list as a vertical feed under a toolbar that fades from transparent to a
 * solid color as the user scrolls. onCreate reads the list id and title from the intent extras,
 * sets up the toolbar and the scroll handling, then starts ListaRegularTask, which loads the list
 * from the Reservoir cache or from the API on a background thread. That task's onPostExecute
 * passes the parsed Lista to populate_list_feed, screen_lista and hide_list_loading, or finishes
 * the activity on a 404. The share item in the options menu builds a short link from the session's
 * country id, city id and list id.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.RestaurantsFromListTourAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.ExclusiveSectionDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Lista;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.RestaurantList;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListaRestaurantTourActivity extends DegustaBaseActivity {

    /**
     * id_list comes from the intent extras and id_ciudad from the logged-in city session; both go
     * into the cache key and the API request of ListaRegularTask.
     */
    int id_list, id_ciudad;
    String name_list, list_picture, origen_open;
    Toolbar toolbar_degusta;
    CardLoading firstLoading;
    /**
     * Set once screen_lista has started its analytics events, so later calls send nothing.
     */
    boolean send_screen = false;
    RecyclerView listRestaurantView;
    HeaderFooterRecyclerViewAdapter restaurantsFromListAdapter;
    MenuItem opts_share_list;
    /**
     * Solid color that the toolbar and status bar background fade toward; onCreate picks it from
     * the stored environment.
     */
    int mToolbarBackgroundColor;
    /**
     * Last tint applied to the status bar, back button and share icon, either "white" or "black".
     * The scroll handler compares against it so it repaints only when the tint changes.
     */
    String current_color_icons = "white";
    View v_status_bar_background;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_restaurant_tour);
        baseCreate(savedInstanceState, "ListaRestaurantTourActivity");

        // With no extras, id_list stays 0 and name_list stays null; populate_list_feed then takes
        // the title from the loaded list.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_list = extras.getInt("id_list");
            name_list  = extras.getString("name_list","");
            list_picture  = extras.getString("list_picture","");
            origen_open  = extras.getString("origen_open","home_lista");
        }

        SessionCommonPref session_casual_pref = new SessionCommonPref(this);
        String current_environment = session_casual_pref.get_environment();
        // Only a case-insensitive match with this sandbox base address gives the yellow toolbar
        // color; any other environment gives white.
        if(current_environment.equalsIgnoreCase("https://sandbox.restaurant-guide.example/")) {
            mToolbarBackgroundColor = getResources().getColor(R.color.tuscany_yellow);
        }else{
            mToolbarBackgroundColor = getResources().getColor(R.color.white);
        }

        firstLoading = (CardLoading) findViewById(R.id.firstTimeLoading);
        toolbar_degusta = (Toolbar) findViewById(R.id.toolbar_degusta);
        v_status_bar_background = findViewById(R.id.v_status_bar_background);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        listRestaurantView = (RecyclerView) findViewById(R.id.recyclerView);
        listRestaurantView.setLayoutManager(layoutManager);

        if(this.getSupportActionBar()!=null) {
            this.getSupportActionBar().setTitle("");
        }

        // The title starts fully transparent, and the scroll handler raises its alpha as the
        // header scrolls away.
        setActionbarTitle(name_list);
        setAlphaToolbarTitle(0);
        alignTitleStart();
        activeDisplayBack();
        set_status_bar_transparent();
        login_city();

        // id_ciudad stays 0 when there is no logged-in city session.
        sessionCiudad = getSessionCiudad();

        if(sessionCiudad!=null && sessionCiudad.isLoggedIn()){
            id_ciudad = sessionCiudad.getCiudadInstance().getId();
        }
        changeBackButtonColor(R.color.white);
        if(listRestaurantView!=null){
            // Scroll distance after which the toolbar is fully opaque: 160dp converted to pixels.
            final int top_riv = (int) UtilsDegusta.convertDpToPixel(160,ListaRestaurantTourActivity.this);
            final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // y is the list's total vertical scroll offset in pixels, so the alpha follows
                    // the scroll position, not the size of the last scroll step.
                    int y = listRestaurantView.computeVerticalScrollOffset();
                    if(y >= top_riv){
                        UtilsDegusta.setBackgroundAlpha(toolbar_degusta,1f,mToolbarBackgroundColor);
                        UtilsDegusta.setBackgroundAlpha(v_status_bar_background,1f,mToolbarBackgroundColor);
                        setAlphaToolbarTitle(1);

                        //Send light
                        if(!current_color_icons.equalsIgnoreCase("black")){
                            set_status_bar_color(0,true);
                            changeBackButtonColor(R.color.black);
                            change_icons_options_color(R.color.black);

                            current_color_icons = "black";
                        }
                    }else {
                        // Linear fraction of top_riv already scrolled; the *100 and /100 cancel
                        // out, so this is y / top_riv. With top_riv 320px, y 160 gives 0.5 and the
                        // icons stay white, because the test below is strictly greater. y 200
                        // gives 0.625 and the icons switch to black.
                        float calculo_alpha = (((y * 100f) / top_riv) / 100f);
                        if(calculo_alpha > 0){
                            UtilsDegusta.setBackgroundAlpha(toolbar_degusta,calculo_alpha,mToolbarBackgroundColor);
                            UtilsDegusta.setBackgroundAlpha(v_status_bar_background,calculo_alpha,mToolbarBackgroundColor);
                            setAlphaToolbarTitle(calculo_alpha);

                            // Past half opacity the background is light enough that dark icons and
                            // a light status bar are used.
                            if(calculo_alpha > 0.5){
                                //Send light
                                if(!current_color_icons.equalsIgnoreCase("black")){
                                    set_status_bar_color(0,true);
                                    changeBackButtonColor(R.color.black);
                                    change_icons_options_color(R.color.black);

                                    current_color_icons = "black";
                                }

                            }else{
                                //Send white
                                if(!current_color_icons.equalsIgnoreCase("white")){
                                    set_status_bar_transparent();
                                    changeBackButtonColor(R.color.white);
                                    change_icons_options_color(R.color.white);
                                    current_color_icons = "white";
                                }
                            }
                        }else{
                            // At the very top, with a zero offset, everything is reset to
                            // transparent and the white icons are restored.
                            UtilsDegusta.setBackgroundAlpha(toolbar_degusta,0f,mToolbarBackgroundColor);
                            UtilsDegusta.setBackgroundAlpha(v_status_bar_background,0f,mToolbarBackgroundColor);
                            setAlphaToolbarTitle(0);

                            if(!current_color_icons.equalsIgnoreCase("white")){
                                set_status_bar_transparent();
                                changeBackButtonColor(R.color.white);
                                change_icons_options_color(R.color.white);
                                current_color_icons = "white";
                            }
                        }

                    }
                }
            };

            // The scroll listener is registered on the view tree only when the list is touched.
            // Removing it first means repeated touch events keep at most one registration, and
            // returning false lets the RecyclerView still handle the touch itself.
            listRestaurantView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    listRestaurantView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                    listRestaurantView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                    return false;
                }
            });
        }

        //Run the first time the action
        new ListaRegularTask(id_ciudad, id_list, this).execute("");
    }

    /**
     * Tints the share action view. It reads opts_share_list, so it depends on onCreateOptionsMenu
     * having set that field. Each call loads a fresh drawable and applies the color with SRC_ATOP.
     */
    public void change_icons_options_color(int color){
        ImageButton btn_menu_list = (ImageButton) MenuItemCompat.getActionView(opts_share_list);

        Drawable drawable_share = ContextCompat.getDrawable(this, R.drawable.selector_ic_share_rest);
        if(drawable_share!=null) {
            drawable_share.setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_ATOP);
        }
        btn_menu_list.setImageDrawable(drawable_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lista, menu);

        // Kept in a field so the scroll handler, hide_share_btn and the click listener below can
        // reach the share item.
        opts_share_list = menu.findItem(R.id.btn_menu_share_list);

        // A custom action view replaces the plain menu item, so its clicks do not reach
        // onOptionsItemSelected by themselves. The listener below forwards them, but only when
        // UtilsDegusta.isFirstClick() returns true.
        MenuItemCompat.setActionView(opts_share_list, R.layout.layout_menuitem_share_list);
        MenuItemCompat.getActionView(opts_share_list).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(UtilsDegusta.isFirstClick()) {
                    onOptionsItemSelected(opts_share_list);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.btn_menu_share_list:
                compartirLista();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares a link built from the session's country id, city id and the list id; with country 2,
     * city 5 and list 12 the text ends in l-2-5-12. The subject uses name_list, which may still be
     * the title from the intent extras.
     */
    public void compartirLista() {
        login_city();
        int ciudad_id = getSessionCiudad().getCiudadInstance().getId();
        int pais_id = getSessionCiudad().getPaisInstance().getId();
        init_session();
        String url_to_share = "";
        url_to_share = "https://short.restaurant-guide.example/l-"+pais_id+"-"+ciudad_id+"-"+id_list;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Degusta - "+name_list);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url_to_share);
        startActivity(Intent.createChooser(sendIntent, "Compartir en"));
    }

    /**
     * Hides the share action view when there is one; if the menu has not been created yet, nothing
     * happens.
     */
    public void hide_share_btn(){
        if(opts_share_list!=null && opts_share_list.getActionView()!=null) {
            opts_share_list.getActionView().setVisibility(View.GONE);
        }
    }
    /**
     * Static, and it holds the activity only through a WeakReference, so a running task does not
     * keep a closed activity alive. Each step checks the reference before using the activity.
     */
    static class ListaRegularTask extends AsyncTask<String, Integer, String> {
        private final Gson gson = new Gson();
        private ApiDegustaPrivate apiRequest;
        WeakReference<ListaRestaurantTourActivity> weakActivty;
        int id_list, id_ciudad;
        /**
         * True when the result came from the cache. onPostExecute then accepts it without a 200
         * response and does not store it again.
         */
        boolean cached_lista = false;
        String key_cache_lista;

        public ListaRegularTask(int id_ciudad, int id_list, ListaRestaurantTourActivity localActivity) {
            this.weakActivty = new WeakReference<>(localActivity);
            this.id_ciudad = id_ciudad;
            this.id_list = id_list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            ListaRestaurantTourActivity activity = weakActivty.get();
            Lista lista_request_object;

            if(activity!=null){

                apiRequest = new ApiDegustaPrivate(activity);
                // The cache key joins the LISTAS prefix, the city id and the list id with
                // underscores. City 5 and list 12 give the prefix followed by _5_12, so the same
                // list cached for another city has a separate entry.
                key_cache_lista = CacheKeys.LISTAS+"_"+id_ciudad+"_"+id_list;
                try {
                    // A missing or expired entry is deleted and an exception is thrown on purpose
                    // so that control falls into the catch block. An exception from Reservoir
                    // itself also ends up there, and in every such case the list is fetched from
                    // the API.
                    lista_request_object = Reservoir.get(key_cache_lista,Lista.class);
                    if(lista_request_object!=null && !CacheKeys.is_expire(lista_request_object.getExpire_time())) {
                        result = gson.toJson(lista_request_object);
                        cached_lista = true;
                    }else{
                        Reservoir.delete(key_cache_lista);
                        throw new Exception();
                    }
                } catch (Exception e) {

                    // result stays null when the API returns no JSON, and onPostExecute then does
                    // nothing.
                    JSONObject json = apiRequest.get_lista(id_list,false);
                    if (json != null) {
                        result = json.toString();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            ListaRestaurantTourActivity activity = weakActivty.get();

            // A null result or a released activity skips all UI work. If the activity is still
            // alive, its loading card stays on screen.
            if(result!=null && activity!=null) {
                Log.v("resp_restaurants_lista",result);
                // On a cache hit apiRequest has made no request, so cached_lista is what admits
                // the result. Any status other than 200 or 404 is ignored.
                if(apiRequest.getRequest_code()==200 || cached_lista) {
                    Lista object_lista = null;
                    object_lista = gson.fromJson(result, Lista.class);

                    if (object_lista != null) {
                        try{
                            // Only a list fresh from the server is stored, with a two-minute
                            // expiry. A cached list keeps its original expiry.
                            if (!cached_lista) {
                                object_lista.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                Reservoir.put(key_cache_lista,object_lista);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs only when the JSON parsed to a Lista; the loading card below is
                        // hidden either way.
                        activity.populate_list_feed(object_lista.getItems().getRestaurants(),object_lista.getList_type(),object_lista);
                        activity.screen_lista(object_lista.getId_list(),object_lista.getList_name());
                    }

                    activity.hide_list_loading();
                }else if(apiRequest.getRequest_code() == 404){
                    // A 404 means the server has no such list, so the screen is closed.
                    activity.finish();
                }
            }
        }
    }


    public void hide_list_loading(){
        if(firstLoading!=null){
            firstLoading.setVisibility(View.GONE);
        }
    }

    /**
     * An empty array leaves the feed unset. For "foodies" lists, a user who is not logged in, or
     * whose foodie value is 0 or less, gets ExclusiveSectionDialog with close_list set, and the
     * method returns before any adapter is built.
     */
    public void populate_list_feed(RestaurantList[] list,String list_type, Lista lista) {

        if(list.length > 0) {
            // Fills in the title from the server when the intent supplied none.
            if(name_list == null || name_list.isEmpty()){
                name_list = lista.getList_name();
                setActionbarTitle(name_list);
            }

            if(list_type!=null && !list_type.isEmpty() && list_type.equalsIgnoreCase("foodies")){
                init_session();
                if(!getSessionDg().isLoggedIn() || getSessionDg().getUserInstance()==null || getSessionDg().getUserInstance().getUser_data()==null || getSessionDg().getUserInstance().getUser_data().getFoodie()<=0){
                    DialogFragment dialog_section = new ExclusiveSectionDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("close_list", true);
                    dialog_section.setArguments(bundle);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // commitAllowingStateLoss lets the dialog be added even when this runs from
                    // onPostExecute after the activity state was saved.
                    ft.add(dialog_section, "dialog_exclusive_section").commitAllowingStateLoss();
                    return;
                }
            }

            // The screen width in pixels, size.x, is passed to the adapter.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Each restaurant in the list is also cached under its own key with a two-minute
            // expiry. A failed put is printed and the loop continues.
            for (int li = 0; li < list.length; li++) {
                Restaurant i_rest = list[li].getRestaurant();
                try{
                    i_rest.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                    Reservoir.put(CacheKeys.RESTAURANT+i_rest.getId(),i_rest);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The list adapter is wrapped in HeaderFooterRecyclerViewAdapter before it is
            // attached.
            restaurantsFromListAdapter = new HeaderFooterRecyclerViewAdapter(
                    new RestaurantsFromListTourAdapter(ListaRestaurantTourActivity.this, list, size.x, list_type, lista));
            listRestaurantView.setAdapter(restaurantsFromListAdapter);

            listRestaurantView.setPadding(0, 0, 0, (int) UtilsDegusta.convertDpToPixel(4, this));
        }
    }

    /**
     * Sends one screen event and one "Lista Abierta" track event carrying city, country, list and
     * origin. This happens only for a positive id and a non-empty name, and only if the city
     * session is logged in.
     */
    public void screen_lista(final int id_list, final String name_list){
        if(!send_screen && id_list > 0 && name_list != null && !name_list.isEmpty()) {
            // The session reads and analytics calls run on a new thread, off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    login_city();
                    if (getSessionCiudad().isLoggedIn()) {
                        Analytics.with(ListaRestaurantTourActivity.this).screen("", "Lista", new Properties()
                                .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                                .putValue("nombre_lista", name_list)
                                .putValue("id_list",id_list+"")
                                .putValue("origen",origen_open));

                        Analytics.with(ListaRestaurantTourActivity.this).track("Lista Abierta", new Properties()
                                .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                .putValue("nombre_lista", name_list)
                                .putValue("id_list", id_list + "")
                                .putValue("origen", origen_open));
                    }
                }
            }).start();
            // Set on the calling thread right after the thread starts, so a second call before the
            // events go out still does not send them again.
            send_screen = true;
        }
    }
}
