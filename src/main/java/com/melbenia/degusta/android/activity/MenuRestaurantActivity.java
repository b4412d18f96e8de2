/*
 * Shows a restaurant's menus as pages of a ViewPager with sliding tabs, loading them through
 * MenusTask, which serves a cached copy from Reservoir while it is unexpired and otherwise calls
 * the API and caches the reply. The task holds the activity weakly and, once done, builds a
 * PagerMenusAdapter and hands it to populate_menu_adapter, which jumps to the menu whose id came
 * in the intent. A broadcast of ACTION_CLOSE finishes the screen, and the camera action opens
 * photo upload or, without a session, a login dialog carrying the upload action. Opening the
 * screen also sends a Segment screen event from a background thread.
 */
package com.melbenia.degusta.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.PagerMenusAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.SlidingTabLayout;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.MenuRestaurant;
import com.melbenia.degusta.android.model.ResultMenusRestaurant;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MenuRestaurantActivity extends DegustaBaseActivity {

    ViewPager pagerMenus;
    ProgressBar loading;
    SlidingTabLayout sliding_tabs;
    int id_restaurant;
    int id_menu;
    String name_rest ;

    /**
     * Static with a WeakReference so the running task does not keep the activity alive; both
     * doInBackground and onPostExecute first check the reference and skip their work when it is
     * cleared.
     */
    static class MenusTask extends AsyncTask<String, Integer, String>{

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        int id_restaurant;
        WeakReference<DegustaBaseActivity> weakActivity;
        /**
         * One cache entry per restaurant, e.g. restaurant 42 uses CacheKeys.MENUS_REST followed by
         * "_42".
         */
        String menuKeyCache;
        /**
         * Set in doInBackground when the result came from the cache; onPostExecute then accepts it
         * without a 200 status and does not store it again.
         */
        boolean cached;

        MenusTask(int id_restaurant, DegustaBaseActivity activity) {

            this.id_restaurant = id_restaurant;
            weakActivity = new WeakReference<DegustaBaseActivity>(activity);
            menuKeyCache = CacheKeys.MENUS_REST + "_" + id_restaurant;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            Activity activity = weakActivity.get();
            String resp_string = null;
            if(activity != null){

                apiRequest = new ApiDegustaPrivate((DegustaBaseActivity) activity);
                try{

                    // A missing or unreadable entry makes Reservoir.get throw, which also lands in
                    // the API branch of the catch.
                    ResultMenusRestaurant resultMenusRestaurant = Reservoir.get(menuKeyCache, ResultMenusRestaurant.class);
                    if(resultMenusRestaurant != null && !CacheKeys.is_expire(resultMenusRestaurant.getExpire_time())){

                        resp_string = gson.toJson(resultMenusRestaurant);
                        cached = true;
                    }else{
                        Reservoir.delete(menuKeyCache);
                        // Expired or null entries are deleted, and the throw sends control to the
                        // catch block so cache misses, expiry and read errors all share one API
                        // path.
                        throw new Exception();
                    }

                }catch (Exception e){
                    // get from the api
                    JSONObject res = apiRequest.get_menus_restaurant(id_restaurant);
                    // A null API reply leaves resp_string null, which onPostExecute only logs when
                    // present.
                    if(res != null){
                        resp_string = res.toString();
                    }
                }



            }
            return resp_string;
        }

        @Override
        protected void onPostExecute(String s) {

            Activity activity = weakActivity.get();
            if(activity != null) {
                if(s != null)
                    Log.v("resp_menus", s);

                // The activity was alive in doInBackground too, which created apiRequest, so it is
                // set here.
                if (apiRequest.getRequest_code() == 200 || cached) {
                    ResultMenusRestaurant resultMenusRestaurant = gson.fromJson(s, ResultMenusRestaurant.class);

                    try{
                        // Errors while storing are only printed, so the menus still display even
                        // if caching fails.
                        if(resultMenusRestaurant != null && !cached) {
                            // Only a load from the server sets a new expiry; a cache hit keeps
                            // the entry's original TWO_MINUTES window.
                            resultMenusRestaurant.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(menuKeyCache, resultMenusRestaurant);
                        }


                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The pager is filled only when at least one menu came back; otherwise only
                    // the spinner is hidden below.
                    if (resultMenusRestaurant != null && resultMenusRestaurant.getMenus().length > 0) {

                        PagerMenusAdapter pagerMenusAdapter = new PagerMenusAdapter((DegustaBaseActivity) activity, resultMenusRestaurant, activity.getWindow().getDecorView().getRootView(), false);
                        ((MenuRestaurantActivity) activity).populate_menu_adapter(resultMenusRestaurant, pagerMenusAdapter);
                    }

                }

                ((MenuRestaurantActivity) activity).hide_loading();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        baseCreate(savedInstanceState, "MenuRestaurantActivity");

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            id_restaurant = bundle.getInt("id_restaurant");
            id_menu = bundle.getInt("id_menu", 0);
            name_rest = bundle.getString("name_rest", "");
        }

        // registrar un receiver para cerrar la ventana de menú
        IntentFilter intentFilter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering ACTION_CLOSE; this registration
        // is paired with unregisterReceiver in onDestroy.
        ContextCompat.registerReceiver(this, closeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }

        activeDisplayBack();
        pagerMenus = (ViewPager) findViewById(R.id.viewpagerMenus);
        loading = (ProgressBar) findViewById(R.id.firstTimeLoading);
        sliding_tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        // set custom tab colorizer
        sliding_tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {

                return ContextCompat.getColor(MenuRestaurantActivity.this, R.color.rojo);
            }

            @Override
            public int getDividerColor(int position) {

                return ContextCompat.getColor(MenuRestaurantActivity.this, android.R.color.transparent);
            }
        });

        // Passes actual_activity from the base class, which the task wraps in its WeakReference.
        new MenusTask(id_restaurant, actual_activity).execute("");

        screen_menu();
    }

    private CloseReceiver closeReceiver;
    public static final String ACTION_CLOSE = "menurestaurant.ACTION_CLOSE";
    class CloseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            // Checks the action string, so the filter and this test must both use ACTION_CLOSE.
            if(intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_camarita, menu);
        MenuItem btnCamarita = menu.findItem(R.id.btn_menu_camarita);

        // usar la llamada action view de un menu item
        MenuItemCompat.setActionView(btnCamarita, R.layout.layout_menuitem_camarita);
        // se agrega el onclick aquí
        View viewCamerita = MenuItemCompat.getActionView(btnCamarita);
        // With a custom action view set, this listener forwards the tap to onOptionsItemSelected
        // so the camera item still runs its branch there.
        viewCamerita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(UtilsDegusta.isFirstClick()) {
                    onOptionsItemSelected(btnCamarita);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.btn_menu_camarita) {

            // Records "menu" as where the photo flow started before either branch runs.
            DegustaApplication.setLast_origen_foto("menu");
            // primero iniciar sesión
            init_session();
            // init_session runs first so the login check reads the current session.
            if(getSessionDg().isLoggedIn()){

                // enviar a subir foto
                openSubirFoto(id_restaurant);

            }else{

                DialogFragment mainLoginDialog = new MainLoginDialog();
                Bundle bundle = new Bundle();
                // The dialog gets the upload action and the restaurant id as arguments.
                bundle.putString("login.action", "degusta.subirfoto");
                bundle.putInt("id_restaurant", id_restaurant);
                mainLoginDialog.setArguments(bundle);
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved.
                getSupportFragmentManager().beginTransaction().add(mainLoginDialog, "dialog_main_login").commitAllowingStateLoss();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * agregar el adaptador de menús al pager de menús
     */

    public void populate_menu_adapter(ResultMenusRestaurant menusRestaurant, PagerMenusAdapter pagerMenusAdapter) {

        /*
        * asignar el adaptador al pager
        * */
        pagerMenus.setAdapter(pagerMenusAdapter);
        //enviar las vistas al slidingTab
        if(menusRestaurant.getMenus().length > 1){
            // Tabs are wired only for two or more menus; with a single menu the tab strip gets no
            // pager and no page listener.
            sliding_tabs.setViewPager(pagerMenus);
            // setear los listeners de onpageselected
            sliding_tabs.setOnPageChangeListener(pagerMenusAdapter);
        }

        // setear la página a un menú en específico si es que id_menu tiene algo
        int menu_selected = 0;
        // Finds the index of the menu whose id is id_menu, e.g. menu ids 10, 20, 30 with id_menu
        // 20 give page 1; no match or an id_menu of 0 keeps page 0.
        if(id_menu > 0){
            int counter = 0;
            for(MenuRestaurant menu: menusRestaurant.getMenus()){
                if(menu.getId() == id_menu){
                    menu_selected = counter;
                    break;
                }
                counter++;
            }
        }
        pagerMenus.setCurrentItem(menu_selected);
        // Called directly so the adapter also handles the starting page, which matters most with
        // one menu, where no page listener is attached.
        pagerMenusAdapter.onPageSelected(menu_selected);
    }

    /**
     * esconder el progress bar de loading
     */

    public void hide_loading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * login_city and the Segment call run on a new thread off the UI thread; the event is sent
     * only when both the city session and its city instance exist.
     */
    public void screen_menu(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                login_city();
				// Segment
                if(getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null) {

                    // The last property's key is built from the lower-cased country name, e.g. a
                    // country named Chile gives "chile_id_rest".
                    Analytics.with(MenuRestaurantActivity.this).screen("", "Menu",
                            new Properties()
                                    .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("id_rest",  "" + id_restaurant)
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + ""));
                }

            }
        }).start();

    }
}
