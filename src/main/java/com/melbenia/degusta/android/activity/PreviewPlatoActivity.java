/*
 * Shows a dish photo from a file path in a square frame, lets the user name the dish with
 * suggestions taken from the restaurant's menus, and hands the upload to a background service.
 * onCreate loads the image, gets the menus from the Reservoir cache or from MenusTask, and then
 * wires the search listeners. Each text change runs SearchDish, which fills platosEncontrados off
 * the main thread through search_in_menus and then rebuilds the suggestion rows on the main thread
 * through populate_result_search. Picking a row sets id_plato_selected and plato_text_selected,
 * and any edit that no longer matches clears them. The send action calls enviar_foto, which starts
 * UploadPhotoService, broadcasts close actions and finishes.
 */
package com.melbenia.degusta.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.customviews.TextViewProxima;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.MenuRestaurant;
import com.melbenia.degusta.android.model.ResultMenusRestaurant;
import com.melbenia.degusta.android.services.UploadPhotoService;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PreviewPlatoActivity extends DegustaBaseActivity
{

    /**
     * Registered in onCreate and unregistered in onDestroy; it reloads the image each time
     * ACTION_SHOW_IMAGE arrives while the activity exists.
     */
    private PreviewReceiver prevReceiver;
    /**
     * The receiver is registered as not exported, so only broadcasts from inside the app reach it
     * with this action.
     */
    public static final String ACTION_SHOW_IMAGE = "PreviewPlatoActivity.ACTION_SHOW_IMAGE";

    /**
     * Display size in pixels; only its width is used, to size the image view.
     */
    Point size;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the text watcher checks it before
     * touching the button view.
     */
    MenuItem btn_menu_enviar;
    String orientation;
    /**
     * Path read from the "file_name" extra; the same path is passed to the upload service as
     * "photo_filename".
     */
    String fileName;
    SessionCommonPref sessionCommonPref;

    /**
     * Built as MENUS_REST + "_" + id, e.g. "..._42" for restaurant 42, the same key MenusTask
     * writes to.
     */
    String menuKeyCache;
    /**
     * Null until the cache or MenusTask supplies it; while null, search_in_menus finds nothing and
     * no suggestions appear.
     */
    ResultMenusRestaurant menusRestaurant;

    /**
     * Written by search_in_menus on a background thread and read by populate_result_search on the
     * main thread; the copy-on-write list lets the loop read a stable snapshot.
     */
    List<ModelSuggestPlato> platosEncontrados = new CopyOnWriteArrayList<>();

    /**
     * Stays 0 when the intent has no extras.
     */
    int id_restaurant;
    /**
     * 0 means no suggestion is chosen; this value is sent as "id_menu_item".
     */
    int id_plato_selected;
    /**
     * Text of the chosen suggestion; the text watcher compares the field against it to decide
     * whether the choice still holds.
     */
    String plato_text_selected;

    ImageView mImageViewPlato;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_foto_plato);

        baseCreate(savedInstanceState, "PreviewPlatoActivity");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SHOW_IMAGE);
        prevReceiver = new PreviewReceiver();
        // Must be matched by the unregisterReceiver call in onDestroy, or the receiver outlives
        // the activity.
        ContextCompat.registerReceiver(this, prevReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        set_status_bar_color(0, true);

        sessionCommonPref = new SessionCommonPref(PreviewPlatoActivity.this);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("");
        }

        activeDisplayBack();

        mImageViewPlato = (ImageView) findViewById(R.id.iw_plato);

        Display display = getWindowManager().getDefaultDisplay();

        size = new Point();
        display.getSize(size);

        // Height is the screen width, so the image box is square: on a 1080-pixel-wide screen it
        // is 1080 x 1080.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size.x);
        mImageViewPlato.setLayoutParams(params);

        // get_menus_data sets id_restaurant before any search can use it, and event_search_plato
        // needs the inflated layout to find its views.
        populate_image_data();
        get_menus_data();
        event_search_plato();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(prevReceiver);
    }

    class PreviewReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Ignores any other action the filter might deliver.
            if (intent.getAction().equals(PreviewPlatoActivity.ACTION_SHOW_IMAGE))
            {
                populate_image_data();
            }
        }
    }

    /**
     * One matching menu item, with its section and menu names kept so the suggestion row can show
     * where the dish comes from.
     */
    public class ModelSuggestPlato
    {
        int id_item;
        int id_section;
        String menu_name, name_item, name_section;

        public String getMenu_name()
        {
            return menu_name;
        }

        public void setMenu_name(String menu_name)
        {
            this.menu_name = menu_name;
        }

        public int getId_item()
        {
            return id_item;
        }

        public void setId_item(int id_item)
        {
            this.id_item = id_item;
        }

        public int getId_section()
        {
            return id_section;
        }

        public void setId_section(int id_section)
        {
            this.id_section = id_section;
        }

        public String getName_section()
        {
            return name_section;
        }

        public void setName_section(String name_section)
        {
            this.name_section = name_section;
        }

        public String getName_item()
        {
            return name_item;
        }

        public void setName_item(String name_item)
        {
            this.name_item = name_item;
        }
    }

    /**
     * Builds the upload request from the current state: restaurant id, the chosen item id (0 when
     * the name was typed by hand), the photo path and the title, which may be null.
     */
    public void enviar_foto(String photo_title)
    {
        Intent service = new Intent(actual_activity, UploadPhotoService.class);
        service.putExtra("app_version", UtilsDegusta.getVersionName(actual_activity));
        service.putExtra("id_restaurant", id_restaurant);

        service.putExtra("id_menu_item", id_plato_selected);
        service.putExtra("photo_filename", fileName);
        service.putExtra("photo_title", photo_title);

        SessionCiudad sessionCiudad = new SessionCiudad(actual_activity.getApplicationContext(), actual_activity);
        // The city id is added only when the city session reports it is logged in; otherwise the
        // extra is absent.
        if (sessionCiudad.isLoggedIn())
        {
            service.putExtra("id_ciudad", sessionCiudad.getCiudadInstance().getId());
        }

        // The service is started before finish so the upload does not depend on this activity
        // staying alive.
        actual_activity.startService(service);

        // enviar broadcast para cerrar actividades
        Intent toCloseBroadCastIntent = new Intent("subir_foto.ACTION_CLOSE");
        Intent toCloseBroadCastIntent2 = new Intent("subir_foto2.ACTION_CLOSE");

        // Setting the package keeps these close broadcasts inside this app.
        toCloseBroadCastIntent.setPackage(getPackageName());
        toCloseBroadCastIntent2.setPackage(getPackageName());
        sendBroadcast(toCloseBroadCastIntent);
        sendBroadcast(toCloseBroadCastIntent2);

        toCloseBroadCastIntent = new Intent("gallery_foto.ACTION_CLOSE");
        toCloseBroadCastIntent.setPackage(getPackageName());
        sendBroadcast(toCloseBroadCastIntent);

        toCloseBroadCastIntent = new Intent("feed_fotos.ACTION_CLOSE");
        toCloseBroadCastIntent.setPackage(getPackageName());
        sendBroadcast(toCloseBroadCastIntent);

        toCloseBroadCastIntent = new Intent("menurestaurant.ACTION_CLOSE");
        toCloseBroadCastIntent.setPackage(getPackageName());
        sendBroadcast(toCloseBroadCastIntent);

        finish();
    }

    /**
     * A cached copy is used only when it exists and has not expired; an expired copy is deleted.
     * Both misses throw on purpose so that they, and any exception from Reservoir, end in the
     * catch block that starts MenusTask.
     */
    public void get_menus_data()
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            id_restaurant = extras.getInt("id_restaurant");
        }

        // Without extras this becomes the key for restaurant 0.
        menuKeyCache = CacheKeys.MENUS_REST + "_" + id_restaurant;

        try
        {
            ResultMenusRestaurant cachedMenus = Reservoir.get(menuKeyCache, ResultMenusRestaurant.class);

            if (cachedMenus != null)
            {
                if (!CacheKeys.is_expire(cachedMenus.getExpire_time()))
                {
                    menusRestaurant = cachedMenus;
                } else
                {
                    Reservoir.delete(menuKeyCache);
                    throw new Exception();
                }
            } else
            {
                throw new Exception();
            }
        } catch (Exception ex)
        {
            MenusTask menusTask = new MenusTask(id_restaurant, this);
            menusTask.execute("");
        }
    }

    /**
     * Fetches a restaurant's menus on a background thread and, on the main thread, hands them to
     * the activity and caches them. It holds the activity only weakly, so a finished activity can
     * be collected and the task then does nothing.
     */
    static class MenusTask extends AsyncTask<String, Integer, String> {
        WeakReference<DegustaBaseActivity> weakActivity;
        ApiDegustaPrivate apiRequest;
        Gson gson;

        String menuKeyCache;
        int id_restaurant;

        MenusTask(int id_restaurant, PreviewPlatoActivity activity) {
            gson = new Gson();
            weakActivity = new WeakReference<>(activity);
            this.id_restaurant = id_restaurant;
            // Computed the same way as in get_menus_data so that the entry written here is the one
            // read there.
            this.menuKeyCache = CacheKeys.MENUS_REST + "_" + id_restaurant;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            DegustaBaseActivity degustaBaseActivity = weakActivity.get();
            if (degustaBaseActivity != null) {
                apiRequest = new ApiDegustaPrivate(degustaBaseActivity);
                // A null response leaves the result null.
                JSONObject getMenusResponseJsonObject = apiRequest.get_menus_restaurant(id_restaurant);

                if (getMenusResponseJsonObject != null) {
                    return getMenusResponseJsonObject.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Activity activity = weakActivity.get();

            if (result != null) {
                Log.v("resp_menus", result);
            }

            // apiRequest is null when the activity was already gone before the background step, so
            // nothing is parsed.
            if (apiRequest != null) {
                // Only a 200 status is parsed; any other code leaves menusRestaurant unchanged.
                if (apiRequest.getRequest_code() == 200) {
                    if (activity != null) {
                        ResultMenusRestaurant data = gson.fromJson(result, ResultMenusRestaurant.class);

                        if (data != null) {
                            ((PreviewPlatoActivity) activity).setMenusRestaurant(data);
                            try {
                                // Stamped with an expiry two minutes ahead, which is_expire checks
                                // on the next read.
                                long expire_time = CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES);
                                data.setExpire_time(expire_time);
                                Reservoir.put(menuKeyCache, data);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public void setMenusRestaurant(ResultMenusRestaurant menusRestaurant)
    {
        this.menusRestaurant = menusRestaurant;
    }

    /**
     * Runs search_in_menus off the main thread, then renders the results on it. A new task starts
     * on each text change, with the query fixed when the task is created.
     */
    static class SearchDish extends AsyncTask<String, Integer, String> {
        WeakReference<Activity> weakActivity;
        String q;

        SearchDish(String q, PreviewPlatoActivity activity) {
            this.q = q;
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            PreviewPlatoActivity previewPlatoActivity = (PreviewPlatoActivity) weakActivity.get();
            if (previewPlatoActivity != null) {
                previewPlatoActivity.search_in_menus(q);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            PreviewPlatoActivity previewPlatoActivity = (PreviewPlatoActivity) weakActivity.get();

            if (previewPlatoActivity != null) {
                // View changes happen here because onPostExecute runs on the main thread.
                previewPlatoActivity.populate_result_search();
            }
        }
    }

    /**
     * Always clears the rows and hides the holder first, then shows the holder and inflates one
     * row per match only when there is at least one match and all three views exist.
     */
    public void populate_result_search()
    {
        final EditText plato_et = (EditText) findViewById(R.id.plato_edittext);
        final LinearLayout ll_suggest = (LinearLayout) findViewById(R.id.ll_suggest_plato);
        final RelativeLayout holder_suggest = (RelativeLayout) findViewById(R.id.holder_suggest_plato);

        final LayoutInflater inf = LayoutInflater.from(actual_activity);

        if (ll_suggest != null && holder_suggest != null)
        {
            ll_suggest.removeAllViews();
            holder_suggest.setVisibility(View.INVISIBLE);
        }

        if (platosEncontrados.size() > 0 && ll_suggest != null && holder_suggest != null && plato_et != null)
        {
            holder_suggest.setVisibility(View.VISIBLE);

            for (final ModelSuggestPlato suggestPlato : platosEncontrados)
            {
                View viewItem = inf.inflate(R.layout.layout_suggest_dish, ll_suggest, false);
                TextView tw_item = (TextView) viewItem.findViewById(R.id.tw_item_name);
                TextView tw_desc = (TextView) viewItem.findViewById(R.id.tw_desc_name);

                tw_item.setText(suggestPlato.getName_item());

                if (menusRestaurant != null)
                {
                    // With more than one menu the row also names the menu, e.g. "Cena - Postres";
                    // with one menu it shows only "Postres".
                    if (menusRestaurant.getMenus().length > 1)
                    {
                        tw_desc.setText(suggestPlato.getMenu_name() + " - " + suggestPlato.getName_section());
                    } else
                    {
                        tw_desc.setText(suggestPlato.getName_section());
                    }
                } else
                {
                    tw_desc.setText(suggestPlato.getName_section());
                }

                viewItem.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String show_dish;
                        // A short section and a short item are joined: section "Postres" and item
                        // "Tres leches" give "Postres - Tres leches"; a section of three or more
                        // words or an item of four or more words shows only the item name.
                        if (UtilsDegusta.countWords(suggestPlato.getName_section()) <= 2 && UtilsDegusta.countWords(suggestPlato.getName_item()) <= 3)
                        {
                            show_dish = suggestPlato.getName_section() + " - " + suggestPlato.getName_item();
                        } else
                        {
                            show_dish = suggestPlato.getName_item();
                        }

                        // plato_text_selected is set before setText, because setText fires
                        // onTextChanged, which compares the field with it; in the other order the
                        // chosen id would be reset to 0.
                        id_plato_selected = suggestPlato.getId_item();
                        plato_text_selected = show_dish;
                        plato_et.setText(show_dish);
                        // Puts the cursor at the end of the inserted text.
                        plato_et.setSelection(show_dish.length());

                        actual_activity.hideSoftKeyboard();

                        if (ll_suggest != null)
                        {
                            ll_suggest.removeAllViews();
                            holder_suggest.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                ll_suggest.addView(viewItem);
            }
        } else
        {
            if (holder_suggest != null)
            {
                holder_suggest.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Case-insensitive substring match over every item of every section of every menu. An item is
     * added when its section name or its own name contains the query, at most once thanks to the
     * else-if, so "pos" adds every item of a "Postres" section. The list is cleared first, so only
     * the latest query's matches remain.
     */
    public void search_in_menus(String q)
    {
        platosEncontrados.clear();

        q = q.toLowerCase();

        if (menusRestaurant != null && menusRestaurant.getMenus().length > 0)
        {
            for (int i = 0; i < menusRestaurant.getMenus().length; i++)
            {
                MenuRestaurant menu = menusRestaurant.getMenus()[i];

                for (int j = 0; j < menu.getSections().length; j++)
                {
                    MenuRestaurant.MenuSection section = menu.getSections()[j];
                    String name_section = section.getName().toLowerCase();

                    for (int k = 0; k < section.getItems().length; k++)
                    {
                        MenuRestaurant.MenuSection.ItemMenu itemMenu = section.getItems()[k];
                        String name_item = itemMenu.getName().toLowerCase();

                        // Built for each item but kept only when it matches.
                        ModelSuggestPlato modelSuggestPlato = new ModelSuggestPlato();
                        modelSuggestPlato.setId_item(itemMenu.getId());
                        modelSuggestPlato.setId_section(itemMenu.getId_section());
                        modelSuggestPlato.setName_section(section.getName());
                        modelSuggestPlato.setName_item(itemMenu.getName());
                        modelSuggestPlato.setMenu_name(menu.getName());

                        if (name_section.contains(q))
                        {
                            platosEncontrados.add(modelSuggestPlato);
                        }

                        else if (name_item.contains(q))
                        {
                            platosEncontrados.add(modelSuggestPlato);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides suggestions when the soft keyboard closes and starts a search on each change to the
     * dish field.
     */
    public void event_search_plato()
    {
        EditText plato_et = (EditText) findViewById(R.id.plato_edittext);
        LinearLayout ll_suggest = (LinearLayout) findViewById(R.id.ll_suggest_plato);
        RelativeLayout holder_suggest = (RelativeLayout) findViewById(R.id.holder_suggest_plato);

        final View activityRootView = getWindow().getDecorView().getRootView();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                getWindow().getDecorView().getRootView().getWindowVisibleDisplayFrame(r);

                int screenHeight = getWindow().getDecorView().getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // Anything up to 15% of the height is taken as navigation bars rather than a
                // keyboard.
                if (keypadHeight <= screenHeight * 0.15)
                {
                    // keyboard is closed
                    if (ll_suggest != null)
                    {
                        ll_suggest.removeAllViews();
                        holder_suggest.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        plato_et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text that differs from the chosen suggestion drops the selection, so a
                // hand-edited name is sent with id 0.
                if (plato_text_selected == null || !plato_text_selected.equals(plato_et.getText().toString()))
                {
                    plato_text_selected = null;
                    id_plato_selected = 0;
                }

                // Non-empty text activates the send button view and starts a search; empty text
                // deactivates it and clears the suggestions.
                if (!plato_et.getText().toString().isEmpty())
                {
                    if (btn_menu_enviar != null)
                    {
                        View buttonView = MenuItemCompat.getActionView(btn_menu_enviar);
                        buttonView.setActivated(true);
                    }

                    SearchDish search_dish = new SearchDish(plato_et.getText().toString(), PreviewPlatoActivity.this);
                    search_dish.execute("");
                } else
                {
                    if (btn_menu_enviar != null)
                    {
                        View buttonView = MenuItemCompat.getActionView(btn_menu_enviar);
                        buttonView.setActivated(false);
                    }

                    if (ll_suggest != null)
                    {
                        ll_suggest.removeAllViews();
                        holder_suggest.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads the path and orientation from the intent and loads the file into the square view; the
     * broadcast receiver calls this again to reload it.
     */
    public void populate_image_data()
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            fileName = extras.getString("file_name");
            orientation = extras.getString("orientation");
            extras.getInt("orientation_degree");

            File imageFile = new File(fileName);

            try
            {
                Picasso.get()
                        .load(imageFile)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(mImageViewPlato);
            } catch (OutOfMemoryError e)
            {
                e.printStackTrace();

                // On OutOfMemoryError the image is loaded again, resized to 400 x 400 and
                // center-cropped.
                Picasso.get()
                        .load(imageFile)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(400, 400)
                        .centerCrop()
                        .into(mImageViewPlato);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enviar_prew_plato, menu);

        btn_menu_enviar = menu.findItem(R.id.btn_menu_enviar);
        // A custom action view replaces the default item, so taps reach it through the listener
        // below, not through the menu.
        MenuItemCompat.setActionView(btn_menu_enviar, R.layout.layout_menuitem_enviar_prew_plato);

        final View btn_enviar_plato = MenuItemCompat.getActionView(btn_menu_enviar);
        btn_enviar_plato.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Forwards the tap only when UtilsDegusta.isFirstClick returns true.
                if (UtilsDegusta.isFirstClick())
                {
                    onOptionsItemSelected(btn_menu_enviar);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.btn_menu_enviar)
        {
            EditText plato_et = (EditText) findViewById(R.id.plato_edittext);

            String nombre_plato = null;

            if (plato_et.getText() != null)
            {
                if (plato_et.getText().toString().isEmpty() == false)
                {
                    nombre_plato = plato_et.getText().toString();
                }
            }

            // An empty field opens a confirmation dialog: "Enviar" sends with a null title, and
            // "Cancelar" closes it and asks the keyboard to show for the field again.
            if (nombre_plato == null)
            {
                // Always null on this branch; it is copied into a final local so the dialog
                // listener can use it.
                final String photo_title = nombre_plato;

                TextViewProxima tw_titulo_plato = new TextViewProxima(this);
                tw_titulo_plato.setText("Recuerda el Nombre del Plato");
                tw_titulo_plato.setTextSize(17);
                tw_titulo_plato.setPadding(10, 15, 10, 10);
                tw_titulo_plato.setGravity(Gravity.CENTER);
                tw_titulo_plato.setFontName("semibold");
                tw_titulo_plato.setTextColor(ContextCompat.getColor(this, R.color.black));

                new AlertDialog.Builder(this)
                        .setCustomTitle(tw_titulo_plato)
                        .setMessage("Para la comunidad es importante\n\n¿Deseas enviar la foto sin nombre?")
                        .setPositiveButton("Enviar", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                enviar_foto(photo_title);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();

                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null)
                                {
                                    imm.showSoftInput(plato_et, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }
                        }).show();
            } else
            {
                // A typed name is sent at once, without the dialog.
                enviar_foto(nombre_plato);
            }

            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
