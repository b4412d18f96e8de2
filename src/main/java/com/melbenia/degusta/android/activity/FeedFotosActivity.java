/*
 * Shows a vertical, zoomable feed of pictures for a restaurant, a menu item or a fixed group of
 * picture ids, with a second list for picture search results. onCreate reads the intent extras,
 * registers two package-local receivers and starts a PhotoUsersTask at offset 0. That task serves
 * a valid Reservoir cache entry or calls ApiDegustaPrivate, caches network results, and hands them
 * to updateListPhotosUser, which appends them, counts non-ad pictures in real_offset and builds
 * the adapter. Search submits cancel pending SearchFotosTask instances and feed updateSearchList.
 * When scroll_id is set, a restaurant feed keeps requesting pages until that picture appears, then
 * scrolls to it once.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.FeedFotosAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.melbenia.degusta.android.model.Pictures;
import com.melbenia.degusta.android.model.ResponseLikeModel;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.viven.imagezoom.ImageZoomHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class FeedFotosActivity extends DegustaBaseActivity{

    /**
     * Spinner shown only while the first page of a search (offset 0) is loading.
     */
    CardLoading loadingSearch;
    TextView tw_empty_search;

    /**
     * Wraps a FeedFotosAdapter over listUserPictures; null until a batch arrives while no target
     * picture is being sought. resetPicutresAdapterData nulls it so the next batch builds a fresh
     * adapter.
     */
    private HeaderFooterRecyclerViewAdapter picturesUserAdapter;
    /**
     * Nulled on every new search submit so updateSearchList builds a new adapter for the new
     * result list.
     */
    private HeaderFooterRecyclerViewAdapter picturesSearchAdapter;
    RecyclerView listEndlessSearch;
    /**
     * Search tasks started and not yet finished; each removes itself in onPostExecute, and a new
     * query cancels every task still held here.
     */
    List<SearchFotosTask> colaSearch;
    LinearLayoutManager layoutManagerS;

    /**
     * Used as the toolbar title only when name_rest is null or empty.
     */
    String toolbar_title;
    /**
     * Becomes true once a picture whose id equals scroll_id is found in listUserPictures; reset by
     * the update broadcast.
     */
    boolean scroll_find = false;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy.
     */
    private CloseReceiver closeReceiver;
    private RefreshPictures refreshPictures;



    /**
     * Accumulated main-feed pictures, ads included, in arrival order; this is the list given to
     * FeedFotosAdapter, so positions from the adapter index into it.
     */
    private List<Picture> listUserPictures;
    private List<Picture> listUserPicturesSearch;

    ImageZoomHelper imageZoomHelper;
    /**
     * Last item count passed by the scroll listener. The like and delete handlers clear cache pages
     * 0 through this value inclusive.
     */
    int actual_offset = 0;
    /**
     * Number of non-ad pictures (getAd() == 0) loaded so far, used as the offset of the next
     * restaurant page; a page of 10 with 2 ads adds 8. Deleting a non-ad picture lowers it by one,
     * never below 0.
     */
    int real_offset = 0;
    /**
     * Item count reported by the search scroll listener; reset to 0 on each new query.
     */
    int offset_search = 0;
    /**
     * Query reused by search load-more requests; cleared by the close button.
     */
    String last_query_search = "";
    /**
     * Part of the personal-photos cache key cleared on delete; stays 0 when there is no city
     * session or no city instance.
     */
    int id_ciudad;
    public int getActual_offset() {
        return actual_offset;
    }

    /**
     * Main feed list; it and listEndlessSearch swap visibility and zoom when the search view
     * expands or collapses.
     */
    RecyclerView recyclerPictureEndless;
    int id_restaurant;
    int id_menu_item;
    String name_rest;

    /**
     * Part of the personal-photos cache key; stays 0 when no user is logged in.
     */
    int id_user_multi = 0;

    /**
     * Index of the sought picture in listUserPictures; with several matches the last one wins.
     */
    int scroll_position = 0;
    /**
     * Id of the picture to scroll to, from the extras or the update broadcast; 0 means none is
     * sought.
     */
    int scroll_id = 0;
    /**
     * Ensures scrollToPosition runs only once per search for scroll_id.
     */
    boolean scroll_done = false;

    public int getId_restaurant() {
        return id_restaurant;
    }

    /**
     * Explicit picture ids; when no restaurant or menu item is given, these are loaded as one
     * group. A non-empty array also hides the search menu item.
     */
    int[] ids_empty_pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_fotos);
        baseCreate(savedInstanceState, "FeedFotosActivity");

        // Without extras all ids stay 0 and the arrays null, so the check further down starts no
        // load at all.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            id_restaurant = bundle.getInt("id_restaurant");
            id_menu_item = bundle.getInt("id_menu_item");
            name_rest = bundle.getString("name_rest");
            scroll_id = bundle.getInt("scroll_id");
            ids_empty_pictures = bundle.getIntArray("ids_empty_pictures");
            toolbar_title = bundle.getString("toolbar_title", "");

        }

        // Session calls are made before reading the city and user so their instances are
        // available.
        login_city();

        if (getSessionCiudad() != null) {
            if (getSessionCiudad().getCiudadInstance() != null) {
                id_ciudad = getSessionCiudad().getCiudadInstance().getId();
            }
        } else {
            id_ciudad = 0;
        }

        init_session();
        if (getSessionDg().isLoggedIn()) {
            id_user_multi = getSessionDg().getUserInstance().getUser_data().getId_user_multi();
        }

        imageZoomHelper = new ImageZoomHelper(this);

        // Receivers are not exported, so only broadcasts from this app reach them.
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseReceiver();
        ContextCompat.registerReceiver(this,closeReceiver,filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter_refresh = new IntentFilter(ACTION_UPDATE);
        refreshPictures = new RefreshPictures();
        ContextCompat.registerReceiver(this,refreshPictures,filter_refresh, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        if(name_rest != null && !name_rest.isEmpty()) {
            setActionbarTitle(name_rest);
        }else{
            setActionbarTitle(toolbar_title);
        }

        alignTitleStart();
        activeDisplayBack();
        // Each list gets its own layout manager; the endless scroll listeners below measure
        // against these managers.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerPictureEndless  = (RecyclerView ) findViewById(R.id.listEndless);
        recyclerPictureEndless.setLayoutManager(linearLayoutManager);

        layoutManagerS = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listEndlessSearch  = (RecyclerView ) findViewById(R.id.listEndlessSearch);
        listEndlessSearch.setLayoutManager(layoutManagerS);

        loadingSearch = (CardLoading) findViewById(R.id.loadingSearch);
        tw_empty_search = (TextView) findViewById(R.id.tw_empty_search);
        colaSearch = new CopyOnWriteArrayList<>();

        // Loading starts only when at least one picture source is present. Only a restaurant feed
        // gets endless scrolling; menu-item and id-group feeds come from a single request.
        if(id_restaurant > 0 || (ids_empty_pictures != null && ids_empty_pictures.length > 0) || id_menu_item > 0) {
            if(id_restaurant > 0) {
                recyclerPictureEndless.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page, int totalItemsCount) {
                        actual_offset = totalItemsCount;
                        // The page is requested at real_offset (non-ad pictures loaded so far),
                        // not at the item count just stored in actual_offset. actual_offset is kept
                        // only as the upper bound for the cache-clearing loops.
                        new PhotoUsersTask(real_offset, id_restaurant, FeedFotosActivity.this, getWindow().getDecorView().getRootView()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                });
            }

           resetPicutresAdapterData();
            screen_feed_fotos();
            new PhotoUsersTask(0, id_restaurant, FeedFotosActivity.this, getWindow().getDecorView().getRootView()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The zoom helper sees each touch first; when it consumes the event, normal dispatch is
        // skipped.
        return imageZoomHelper.onDispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
        unregisterReceiver(refreshPictures);
    }

    /**
     * Sends the screen event on a background thread and skips it when no city session is logged
     * in; the properties include a key built from the lower-cased country name.
     */
    public void screen_feed_fotos(){
        new Thread(new Runnable() {
            public void run() {
                login_city();

                if(getSessionCiudad().isLoggedIn()) {
                    Analytics.with(FeedFotosActivity.this).screen("", "Feed Fotos", new Properties()
                            .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                            .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                            .putValue("nombre_restaurante", name_rest)
                            .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                            .putValue("id_rest", "" + id_restaurant)
                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", "" + id_restaurant)
                    );
                }
            }
        }).start();
    }

    /**
     * Builds the camera and search actions; camera shows only for a restaurant feed, search only
     * when no explicit picture-id group was given.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_feed_fotos, menu);

        MenuItem camarita = menu.findItem(R.id.btn_menu_camarita);

        MenuItem searchMenuItem = menu.findItem(R.id.btn_menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        MenuItemCompat.setActionView(camarita,R.layout.layout_menuitem_camarita);

        // The custom action view does not route clicks to the menu item, so this listener forwards
        // them to onOptionsItemSelected when UtilsDegusta.isFirstClick() returns true.
        MenuItemCompat.getActionView(camarita).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) onOptionsItemSelected(camarita);
            }
        });

        if(id_restaurant > 0) {
            MenuItemCompat.getActionView(camarita).setVisibility(View.VISIBLE);
            camarita.setVisible(true);
        }else{
            camarita.setVisible(false);
            MenuItemCompat.getActionView(camarita).setVisibility(View.GONE);
        }

        if(ids_empty_pictures != null && ids_empty_pictures.length > 0){
            searchMenuItem.setVisible(false);
        }else{
            searchMenuItem.setVisible(true);
        }

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        searchAutoComplete.setHintTextColor(ContextCompat.getColor(FeedFotosActivity.this,R.color.text_gray));
        searchAutoComplete.setTextColor(ContextCompat.getColor(FeedFotosActivity.this,R.color.black));

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        // Tints the Toolbar's private mCollapseIcon through reflection; any failure is ignored and
        // the icon keeps its default tint.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_degusta);
            Field f = toolbar.getClass().getDeclaredField("mCollapseIcon");
            f.setAccessible(true);
            Drawable drawable = (Drawable) f.get(toolbar);
            if(drawable != null) {
                drawable.setTint(ContextCompat.getColor(FeedFotosActivity.this,R.color.black));
            }
        } catch (Exception e) {
        }

        searchView.setQueryHint("Buscar platos..");

        // Clearing last_query_search here means a later load-more before a new submit searches
        // with an empty query.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset query on close
                searchAutoComplete.setText("");
                last_query_search= "";
                MenuItemCompat.collapseActionView(searchMenuItem);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Empty submits do nothing. Otherwise every pending search is cancelled, the
                // result list and adapter are dropped, and a fresh scroll listener replaces the
                // old one so its page counting starts from zero.
                if(!query.isEmpty()) {
                    for (SearchFotosTask pending : colaSearch) {
                        pending.cancel(true);
                    }
                    colaSearch.clear();
                    last_query_search = query;
                    listUserPicturesSearch = null;
                    picturesSearchAdapter = null;
                    offset_search = 0;
                    listEndlessSearch.setOnScrollListener(null);
                    listEndlessSearch.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManagerS) {

                        @Override
                        public void onLoadMore(int current_page, int totalItemsCount) {
                            // Search pages are requested at the total item count, ads included,
                            // unlike the main feed, which uses real_offset.
                            offset_search = totalItemsCount;
                            SearchFotosTask nextTask = new SearchFotosTask(last_query_search,offset_search, id_restaurant, FeedFotosActivity.this);
                            colaSearch.add(nextTask);
                            nextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    });
                    SearchFotosTask firstTask = new SearchFotosTask(query,0, id_restaurant, FeedFotosActivity.this);
                    colaSearch.add(firstTask);
                    // The first page runs on the serial executor, while load-more pages run on the
                    // thread pool.
                    firstTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
                }


                // Returning false lets SearchView also perform its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Expanding shows the search list and moves zoom to it; collapsing hides the search list,
        // spinner and empty text and gives the main feed back its visibility and zoom.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            // Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                loadingSearch.setVisibility(View.GONE);
                listEndlessSearch.setVisibility(View.GONE);
                tw_empty_search.setVisibility(View.GONE);
                recyclerPictureEndless.setVisibility(View.VISIBLE);
                ImageZoomHelper.setZoom(recyclerPictureEndless,true);
                ImageZoomHelper.setZoom(listEndlessSearch,false);

                return true;  // Return true to collapse action view
            }

            // Called when SearchView is expanding
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                listEndlessSearch.setVisibility(View.VISIBLE);
                recyclerPictureEndless.setVisibility(View.GONE);
                ImageZoomHelper.setZoom(recyclerPictureEndless,false);
                ImageZoomHelper.setZoom(listEndlessSearch,true);

                return true;  // Return true to expand action view
            }
        });



        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The camera action opens the upload screen for id_restaurant when logged in; otherwise it
        // shows the login dialog with an action and the restaurant id in its arguments.
        // commitAllowingStateLoss lets the dialog be added even after state has been saved.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.btn_menu_camarita) {
            DegustaApplication.setLast_origen_foto("feed");
            init_session();
            if (getSessionDg().isLoggedIn()) {
                openSubirFoto(id_restaurant);
            } else {
                DialogFragment fragment = new MainLoginDialog();
                Bundle args = new Bundle();
                args.putString("login.action", "degusta.subirfoto");
                args.putInt("id_restaurant", id_restaurant);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(fragment, "dialog_main_login").commitAllowingStateLoss();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts only on request code 200 with a non-null model: it patches the in-memory list, then
     * deletes cached pages so later loads refetch. With actual_offset 20 it deletes the restaurant
     * keys _0 through _20; the id-group key (ids {5, 9} give "_5,9") and the menu-item key are
     * deleted on every pass.
     */
    @Override
    public void likeCallBack(int request_code, int likePosition, ResponseLikeModel responseLikeModel, String tag) {
        if(request_code == 200) {
            if (responseLikeModel != null) {
                setLikesObject(likePosition, responseLikeModel.getLikes(), tag);

                for(int offset = 0; offset <= actual_offset; offset ++){
                    try {
                        String key_cache_user_photos = CacheKeys.PHOTOS_USER_REST + "_" + id_restaurant + "_" + offset;
                        String id_pictures = "";
                        if(ids_empty_pictures != null && ids_empty_pictures.length > 0){
                            for(int i = 0; i < ids_empty_pictures.length; i++){
                                id_pictures += (i == 0) ? ids_empty_pictures[i] : ","+ids_empty_pictures[i];
                            }
                        }
                        String key_cache_user_photos2 = CacheKeys.PHOTOS_USER_REST + "_"+id_pictures;
                        if(id_menu_item > 0){
                            Reservoir.delete(CacheKeys.PHOTOS_USER_REST + "_menu_item_" + id_menu_item);
                        }
                        Reservoir.delete(key_cache_user_photos2);
                        Reservoir.delete(key_cache_user_photos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }

        }
    }

    /**
     * Does nothing unless the main list is non-empty, the adapter exists and likes is non-null.
     * The adapter is notified even when tag is null or does not match.
     */
    public void setLikesObject(int position , Picture.Like[] likes, String tag){
        if(listUserPictures != null && listUserPictures.size() > 0 && picturesUserAdapter != null) {
            if (likes != null) {
                Log.i("update_likes", "true");
                if(tag != null){
                    try {
                        if (tag.equalsIgnoreCase("meGusta") && listUserPictures.get(position).getLikes() != null) {
                            // Only the "meGusta" tag is applied, and only to the first like entry; a
                            // picture with no likes array is left as it is. A bad position or an empty
                            // likes array throws IndexOutOfBoundsException, which is caught and skipped.
                            listUserPictures.get(position).getLikes()[0].setMeGusta(likes[0].getMeGusta());
                        }

                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }

                }
                picturesUserAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Call before reloading from offset 0, so the next batch starts a new list and adapter.
     */
    public void resetPicutresAdapterData(){
        listUserPictures = null;
        picturesUserAdapter = null;
    }
    /**
     * position must be an index into listUserPictures. After removal it clears personal and
     * restaurant cache pages 0 through actual_offset, then broadcasts three update actions limited
     * to this package so other screens reload.
     */
    public void updateDeletePicture(Picture picture, int position){
        if(listUserPictures != null && picturesUserAdapter != null){
            Log.v("delete","update_feed");
            Picture removed = listUserPictures.remove(position);
            // Only non-ad pictures count toward real_offset, so removing an ad leaves the next
            // page offset unchanged.
            if (removed != null && removed.getAd() == 0 && real_offset > 0) {
                real_offset --;
            }
            picturesUserAdapter.notifyDataSetChanged();
            for(int offset = 0; offset <= actual_offset; offset ++) {
                try {
                    String key_cache_user_photos = CacheKeys.PERSONAL_USER_PHOTOS + "_" + id_ciudad + "_" + id_user_multi + "_" + offset;
                    Reservoir.delete(key_cache_user_photos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    String key_cache_user_photos = CacheKeys.PHOTOS_USER_REST + "_" + id_restaurant+ "_" + offset;
                    Reservoir.delete(key_cache_user_photos);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            Intent resturant_intent = new Intent("restaurant.ACTION_UPDATE_PICTURES");
            resturant_intent.setPackage(getPackageName());
            sendBroadcast(resturant_intent);
            Intent my_reviews_intent = new Intent("my_reviews.UPDATE");
            my_reviews_intent.setPackage(getPackageName());
            sendBroadcast(my_reviews_intent);
            Intent my_feed_intent = new Intent("my_fotos.UPDATE");
            my_feed_intent.setPackage(getPackageName());
            sendBroadcast(my_feed_intent);


        }

    }
    /**
     * Appends a batch and counts its non-ad pictures. While seeking scroll_id the adapter is not
     * built; each batch without the target requests the next page at real_offset. When the target
     * arrives, the adapter is built over everything loaded and the list scrolls to it.
     */
    public void updateListPhotosUser(Pictures pictures){
        if(listUserPictures == null){
            listUserPictures = new ArrayList<Picture>();
        }
        if(pictures != null && pictures.getPictures() != null) {
            for (int i = 0; i < pictures.getPictures().length; i++) {
                listUserPictures.add(pictures.getPictures()[i]);

                if(pictures.getPictures()[i].getAd() == 0) {
                    real_offset ++;
                }
            }
            // Rescans the whole list on every batch, not just the new pictures.
            for(int i = 0; i < listUserPictures.size(); i ++){
                if(listUserPictures.get(i).getId() == scroll_id && scroll_id > 0) {
                    scroll_position = i;
                    scroll_find = true;
                }
            }
            // The target cannot appear in this feed: stop seeking it and show what was loaded.
            if (scroll_id > 0 && !scroll_find && (pictures.getPictures().length == 0 || id_restaurant <= 0 || id_menu_item > 0)) {
                scroll_id = 0;
            }

            // Built once per list; the display width in pixels is passed to the adapter.
            if (picturesUserAdapter == null && (scroll_id == 0 || scroll_find)) {
                Display display = getWindowManager().getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);

                picturesUserAdapter = new HeaderFooterRecyclerViewAdapter(new FeedFotosAdapter(this, listUserPictures, size.x));
                recyclerPictureEndless.setAdapter(picturesUserAdapter);
            }
            if (picturesUserAdapter != null) {
                // The last request count is the adapter's item count after a non-empty batch, and
                // 0 after an empty batch or while the list holds 30 or fewer pictures.
                if (pictures.getPictures().length > 0) {
                    ((FeedFotosAdapter) picturesUserAdapter.getAdaptee()).setLast_request_count(picturesUserAdapter.getAdaptee().getItemCount());
                } else {
                    ((FeedFotosAdapter) picturesUserAdapter.getAdaptee()).setLast_request_count(0);
                }
                if(listUserPictures.size() <= 30){
                    ((FeedFotosAdapter) picturesUserAdapter.getAdaptee()).setLast_request_count(0);
                }

                picturesUserAdapter.notifyDataSetChanged();
            }

        }
        if(scroll_find && !scroll_done){
            scroll_done = true;
            recyclerPictureEndless.scrollToPosition(scroll_position);
        }
        // Chains the next restaurant page while seeking; a null response stops the chain because
        // updateListPhotosUser is not called.
        if(scroll_id > 0 && !scroll_find && pictures != null && pictures.getPictures() != null) {
            new PhotoUsersTask(real_offset, id_restaurant, FeedFotosActivity.this, getWindow().getDecorView().getRootView()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

    }


    /**
     * While a target picture is still being sought, the first-load spinner stays visible across
     * chained pages.
     */
    public void hide_main_progress(){
        if(scroll_id ==0 || scroll_find) {
            CardLoading loadingCard = (CardLoading) findViewById(R.id.firstTimeLoading);
            if (loadingCard != null) {
                loadingCard.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Runs one search page; holds the activity weakly for the request but reads the outer views
     * and colaSearch directly.
     */
    public class SearchFotosTask extends AsyncTask<String, Integer,String> {

        String q;
        int offset;
        int id_restaurant;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        WeakReference<FeedFotosActivity> weakActivty;


        public SearchFotosTask(String q,int offset, int id_restaurant, FeedFotosActivity degustaBaseActivity){
            this.offset = offset;
            this.id_restaurant = id_restaurant;
            weakActivty = new WeakReference<>(degustaBaseActivity);
            this.q = q;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page of a query swaps the list out for the spinner; later pages load
            // under the visible list.
            if(offset == 0) {
                tw_empty_search.setVisibility(View.GONE);
                loadingSearch.setVisibility(View.VISIBLE);
                listEndlessSearch.setVisibility(View.GONE);
            }
        }

        /**
         * Aborts the running request on a separate thread; apiRequest is null if doInBackground
         * has not created it yet, and then nothing is aborted.
         */
        @Override
        protected void onCancelled(){
            super.onCancelled();

            if(apiRequest != null) {

                new Thread(new Runnable() {
                    public void run() {
                        try{
                            Log.v("cancel","true");
                            apiRequest.abort();
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        }

        /**
         * Search results are never cached; error display is turned off for these requests.
         */
        @Override
        protected String doInBackground(String... params) {

            FeedFotosActivity activity = weakActivty.get();
            JSONObject res = null;
            String respuesta = null;
            if (activity != null) {
                apiRequest = new ApiDegustaPrivate(activity);
                apiRequest.setDont_show_errors(true);
                res = apiRequest.search_pictures(id_restaurant,q,offset);
                if(res != null) {
                    respuesta = res.toString();
                }
            }
            return respuesta;
        }

        /**
         * Always leaves colaSearch and hides the spinner, even when the response is null or not
         * 200; only a 200 response is parsed and shown.
         */
        @Override
        protected void onPostExecute(String resp) {
            colaSearch.remove(SearchFotosTask.this);
            FeedFotosActivity degustaBaseActivity = weakActivty.get();
            loadingSearch.setVisibility(View.GONE);
            if(resp != null) {
                if (degustaBaseActivity != null) {
                    Log.v("resp_search_fotos", resp);
                    if (apiRequest.getRequest_code() == 200) {
                        Pictures pictures = gson.fromJson(resp, Pictures.class);
                        degustaBaseActivity.updateSearchList(pictures);
                    }
                }
            }

        }
    }
    /**
     * Loads one main-feed page from the cache or the network. It holds the activity weakly for the
     * request, while reading the outer source ids directly to build the cache key and to pick the
     * endpoint.
     */
    public class PhotoUsersTask extends AsyncTask<String, Integer,String> {

        int offset;
        int id_restaurant;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        WeakReference<FeedFotosActivity> weakActivty;
        String key_cache_user_photos;
        boolean cached_user_pictures = false;
        View main_view;

        public PhotoUsersTask(int offset, int id_restaurant, FeedFotosActivity degustaBaseActivity, View main_view){
            this.offset = offset;
            this.id_restaurant = id_restaurant;
            weakActivty = new WeakReference<>(degustaBaseActivity);
            this.main_view = main_view;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {

            FeedFotosActivity activity = weakActivty.get();
            JSONObject res = null;
            String respuesta = null;
            if (activity != null) {
                apiRequest = new ApiDegustaPrivate(activity);
                // The key follows the same priority as the request: a menu item has a single key
                // whatever the offset; a restaurant key adds the offset (restaurant 7, offset 16
                // gives "_7_16"); otherwise the picture ids are joined with commas.
                if(id_menu_item > 0){
                    key_cache_user_photos = CacheKeys.PHOTOS_USER_REST + "_menu_item_" + id_menu_item;
                }else if(id_restaurant > 0){
                    key_cache_user_photos = CacheKeys.PHOTOS_USER_REST + "_" + id_restaurant+ "_" + offset;
                }else{
                    String id_pictures = "";
                    if(ids_empty_pictures != null && ids_empty_pictures.length > 0){
                        for(int i = 0; i < ids_empty_pictures.length; i++){
                            id_pictures += (i == 0) ? ids_empty_pictures[i] : ","+ids_empty_pictures[i];
                        }
                    }
                    key_cache_user_photos = CacheKeys.PHOTOS_USER_REST + "_"+id_pictures;
                }

                Pictures my_rest_fotos = null;
                // A missing or expired entry is deleted and an exception is thrown to fall into
                // the network branch; any Reservoir error also ends up there.
                try{
                    my_rest_fotos = Reservoir.get(key_cache_user_photos, Pictures.class);
                    if(my_rest_fotos == null || CacheKeys.is_expire(my_rest_fotos.getExpire_time())){
                        Reservoir.delete(key_cache_user_photos);
                        throw new Exception();
                    }
                    respuesta = gson.toJson(my_rest_fotos);
                    cached_user_pictures = true;
                } catch (Exception e) {
                    if(id_menu_item > 0) {
                        res = apiRequest.get_menu_item_photos(id_menu_item);
                    }else if(id_restaurant > 0){
                        res = apiRequest.get_restaurant_pictures(id_restaurant, true, offset);
                    }else{

                        res = apiRequest.get_group_of_pictures(ids_empty_pictures);

                    }
                    if(res != null) {
                        respuesta = res.toString();
                    }
                }
            }
            return respuesta;
        }

        @Override
        protected void onPostExecute(String resp) {

            FeedFotosActivity degustaBaseActivity = weakActivty.get();
            if(resp != null) {
                if (degustaBaseActivity != null) {
                    Log.v("resp_fotos", resp);
                    // apiRequest is set before the cache check, so the request code can be read
                    // even for a cached result, which is accepted whatever that code is.
                    if (apiRequest.getRequest_code() == 200 || cached_user_pictures) {
                        Pictures pictures = gson.fromJson(resp, Pictures.class);


                        if (pictures != null && !cached_user_pictures) {
                            // A network result is stored with a fresh two-minute expiry; one read
                            // from the cache keeps its original expiry.
                            try {
                                // Every network result is stored with a fresh two-minute expiry.
                                // One just read from the cache keeps its original expiry.
                                pictures.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                Reservoir.put(key_cache_user_photos, pictures);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        degustaBaseActivity.updateListPhotosUser(pictures);
                    }
                    // Runs even when the response code is not 200, so a failed load still hides
                    // the spinner unless a target picture is being sought.
                    degustaBaseActivity.hide_main_progress();

                }

            }

        }
    }

    /**
     * Both actions are received only through the package-local receivers registered in onCreate.
     */
    public static final String ACTION_CLOSE = "feed_fotos.ACTION_CLOSE";
    public static final String ACTION_UPDATE = "feed_fotos.UPDATE";

    /**
     * Same append-and-adapter flow as the main feed, but without ad counting or scroll seeking;
     * the empty-text view shows whenever the accumulated search list is empty.
     */
    public void updateSearchList(Pictures pictures) {

        if(listUserPicturesSearch == null){
            listUserPicturesSearch = new ArrayList<Picture>();
        }
        if(pictures != null && pictures.getPictures() != null) {
            for (int i = 0; i < pictures.getPictures().length; i++) {
                listUserPicturesSearch.add(pictures.getPictures()[i]);
                pictures.getPictures()[i].getAd();
            }
            if (picturesSearchAdapter == null) {
                Display display = getWindowManager().getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);

                picturesSearchAdapter = new HeaderFooterRecyclerViewAdapter(new FeedFotosAdapter(this, listUserPicturesSearch, size.x));
                listEndlessSearch.setAdapter(picturesSearchAdapter);
            }
            if (picturesSearchAdapter != null) {
                if (pictures.getPictures().length > 0) {
                    ((FeedFotosAdapter) picturesSearchAdapter.getAdaptee()).setLast_request_count(picturesSearchAdapter.getAdaptee().getItemCount());
                } else {
                    ((FeedFotosAdapter) picturesSearchAdapter.getAdaptee()).setLast_request_count(0);
                }
                if(listUserPicturesSearch.size() <= 30){
                    ((FeedFotosAdapter) picturesSearchAdapter.getAdaptee()).setLast_request_count(0);
                }

                picturesSearchAdapter.notifyDataSetChanged();
            }

        }
        if(listUserPicturesSearch.size() == 0){
            tw_empty_search.setVisibility(View.VISIBLE);
        }else{
            tw_empty_search.setVisibility(View.GONE);
        }

        listEndlessSearch.setVisibility(View.VISIBLE);
    }


    /**
     * Lets other screens close this activity with an ACTION_CLOSE broadcast.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(FeedFotosActivity.ACTION_CLOSE)){
                finish();
            }
        }
    }

    /**
     * Reloads the main feed from offset 0 and seeks the picture in the "id_object" extra; a
     * still-valid cached page 0 is served from Reservoir rather than refetched.
     */
    class RefreshPictures extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("receiver","update_feed");
            if(intent.getAction().equals(ACTION_UPDATE)){
                scroll_id = intent.getExtras().getInt("id_object");
                scroll_done = false;
                scroll_find = false;
                real_offset = 0;
                resetPicutresAdapterData();
                new PhotoUsersTask(0, id_restaurant, FeedFotosActivity.this, getWindow().getDecorView().getRootView()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }

        }
    }

}
