/*
 * Lists the logged-in user's photos for the session city, loading more pages as the list scrolls.
 * MisFotosTask fetches a page by offset, reading it from Reservoir when a copy is there and
 * unexpired, or otherwise from the server, and caching new pages for two minutes. updateFotos
 * appends each page to listPictures and counts its non-ad pictures in real_offset, which becomes
 * the offset of the next request. Like and delete callbacks patch the list, purge the cached pages
 * and broadcast so other screens refresh. An ACTION_UPDATE broadcast clears everything and reloads
 * from offset 0.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.FeedMisFotosAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.fragment.PerfilTabPhotos;
import com.melbenia.degusta.android.lib.CacheKeys;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MisFotosActivity extends DegustaBaseActivity {

    View holder_no_elements, btn_change_city;
    TextView tw_no_elements, tw_ciudad;
    ProgressBar loading;
    List<Picture> listPictures;
    RecyclerView recyclerView;
    HeaderFooterRecyclerViewAdapter adapter;
    /**
     * actual_offset keeps the last offset reported by the scroll listener and bounds the
     * cache-purge loops. real_offset counts only the non-ad pictures held and is what gets
     * requested.
     */
    int actual_offset = 0;
    int real_offset;
    String name_city;

    //reload vars
    int id_ciudad, id_user_multi;

    // ImateZoom
    ImageZoomHelper imageZoomHelper;

    private RefreshPictures refreshPictures;
    public static final String ACTION_UPDATE = "my_fotos.UPDATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_fotos);
        baseCreate(savedInstanceState, "MisFotosActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Mis fotos");
        alignTitleStart();
        activeDisplayBack();

        /* Register Pictures refresher */
        IntentFilter filter = new IntentFilter(ACTION_UPDATE);
        refreshPictures = new RefreshPictures();
        // The receiver is not exported, so only this app can trigger a refresh. It is unregistered
        // in onDestroy.
        ContextCompat.registerReceiver(this, refreshPictures, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //login if necesary
        login_city();

        // Get City Name
        name_city = getSessionCiudad() != null
                && getSessionCiudad().getCiudadInstance() != null
                ? getSessionCiudad().getCiudadInstance().getName()
                : "";

        id_ciudad = getSessionCiudad() != null
                && getSessionCiudad().getCiudadInstance() != null
                ? getSessionCiudad().getCiudadInstance().getId()
                : 0;

        // load user session
        init_session();

        // get user multi from session
        id_user_multi = getSessionDg().getUserInstance() != null
                && getSessionDg().getUserInstance().getUser_data() != null
                ? getSessionDg().getUserInstance().getUser_data().getId_user_multi()
                : 0;

        // ImateZoom
        imageZoomHelper = new ImageZoomHelper(this);

        loading = (ProgressBar) findViewById(R.id.firstTimeLoading);
        holder_no_elements = findViewById(R.id.holder_no_elements);
        tw_no_elements = (TextView) findViewById(R.id.tw_no_elements);
        tw_no_elements.setText("No tienes fotos en " + name_city);
        tw_ciudad = (TextView) findViewById(R.id.tw_ciudad_label);
        tw_ciudad.setText("Ciudad Seleccionada: " + name_city);

        btn_change_city = findViewById(R.id.btn_change_city);

        btn_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(getApplicationContext(), CambiarCiudadActivity.class);
                    intent.putExtra(CambiarCiudadActivity.REOPEN, "misfotos");
                    startActivity(intent);
                }
            }
        });

        // Set Recycler View
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewMisFotos);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The listener's offset is stored only for cache purging; the page actually requested
        // starts at real_offset. For example, a first page of 10 items with 2 ads sets real_offset
        // to 8, so the next request asks for offset 8.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int offset) {
                actual_offset = offset;
                new MisFotosTask(real_offset).execute("");
            }
        });

        // Set Loading View
        loading.setVisibility(View.VISIBLE);

        //start
        new MisFotosTask(0).execute("");

        //screen events
        screen_mis_fotos();
    }


    /**
     * The zoom helper sees every touch first, and a touch it consumes never reaches the views
     * below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // ImageZoom
        if (imageZoomHelper.onDispatchTouchEvent(ev))
            return true;

        return super.dispatchTouchEvent(ev);
    }

    /*
    Functions
     */
    public void screen_mis_fotos() {
        // login_city and the analytics call run on a background thread. The screen event is sent
        // only when the city session reports being logged in.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                //login if necesary
                login_city();

                if (getSessionCiudad().isLoggedIn()) {
                    Analytics.with(MisFotosActivity.this).screen("", "Perfil Fotos",
                            new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                                    .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId()));
                }
            }
        });

        thread.start();
    }

    public int getActual_offset() {
        return actual_offset;
    }

    /*
      Populate Data
     */
    public void updateFotos(Pictures respObject) {

        // The list is created lazily here, because a reset sets it back to null.
        if (listPictures == null)
            listPictures = new ArrayList<>();

        if (respObject.getPictures() != null && respObject.getPictures().length > 0) {
            // Every picture is appended, but only those with getAd() == 0 advance real_offset. A
            // page of 3 photos and 1 ad adds 4 items and raises real_offset by 3.
            for (int i = 0; i < respObject.getPictures().length; i++) {
                listPictures.add(respObject.getPictures()[i]);
                // Update real offset to count only normal pictures i.e in real offset
                if (respObject.getPictures()[i].getAd() == 0)
                    real_offset++;
            }
        }

        // The adapter is built on the first page, or after a reset, using the screen width. Only
        // that page decides between the list and the "no photos" holder; later pages just refresh
        // the same list.
        if (adapter == null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            adapter = new HeaderFooterRecyclerViewAdapter(
                    new FeedMisFotosAdapter(this, listPictures, width));
            recyclerView.setAdapter(adapter);

            if (respObject.getPictures() != null && respObject.getPictures().length > 0) {
                holder_no_elements.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                holder_no_elements.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            FeedMisFotosAdapter adapterFeed = (FeedMisFotosAdapter) adapter.getAdaptee();
            adapterFeed.updateData(listPictures);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the "meGusta" action copies a value, taken from the first like entry; a picture with no
     * likes array is left as it is. A bad position or an empty likes array throws
     * IndexOutOfBoundsException, which is logged, and the list is still redrawn.
     */
    public void setLikesObject(int pos, Picture.Like[] likes, String accion) {

        // Does nothing while the list is empty, the adapter has not been built, or likes is null.
        if (listPictures != null && listPictures.size() > 0 && adapter != null) {
            if (likes != null) {
                Log.v("update_likes", "true");
                if (accion != null) {
                    try {
                        if (accion.equalsIgnoreCase("meGusta") && listPictures.get(pos).getLikes() != null)
                            listPictures.get(pos)
                                    .getLikes()[0].setMeGusta(likes[0].getMeGusta());

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void likeCallBack(int request_code, int pos, ResponseLikeModel respLike, String accion) {
        // Failed or empty like responses are ignored, so neither the list nor the cache changes.
        if (request_code != 200 || respLike == null) {
            return;
        }

        setLikesObject(pos, respLike.getLikes(), accion);

        // Remove cache from cache manager
        for (int i = 0; i <= actual_offset; i++) {
            try {
                String key = CacheKeys.PERSONAL_USER_PHOTOS + "_" + id_ciudad + "_" + id_user_multi + "_" + i;
                Reservoir.delete(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // setPackage keeps the refresh broadcast inside this app.
        Intent in = new Intent(PerfilTabPhotos.ACTION_REFRESH);
        in.setPackage(getPackageName());
        sendBroadcast(in);
    }

    /**
     * Removing a non-ad picture lowers real_offset, so the next page request stays in step with
     * the pictures the server still has. Ads are removed without changing it.
     */
    public void updateDeletePicture(Picture picture, int pos_feed) {
        if (listPictures != null && adapter != null) {
            Log.v("delete", "update_feed");
            if (listPictures.get(pos_feed).getAd() == 0)
                real_offset--;
            listPictures.remove(pos_feed);
            adapter.notifyDataSetChanged();
            
            delete_cahe();
            
            // Update reviews fragments
            Intent intent = new Intent("my_reviews.UPDATE");
            // Sent only to this app's package, so review screens can reload after the delete.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    /**
     * Uses the same key pattern and range as the purge in likeCallBack.
     */
    public void delete_cahe() {
        // Remove cache from cache manager
        for (int i = 0; i <= actual_offset; i++) {
            try {
                String key = CacheKeys.PERSONAL_USER_PHOTOS + "_" + id_ciudad + "_" + id_user_multi + "_" + i;
                Reservoir.delete(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Reset the current Adater
    public void resetPicutresAdapterData() {
        // Clearing the adapter and list makes the next updateFotos rebuild the adapter and recheck
        // the empty state. real_offset returns to 0 so paging restarts.
        recyclerView.setAdapter(null);
        adapter = null;
        listPictures = null;
        real_offset = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(refreshPictures);
    }

    /**
     * Broadcast receiver to refresh the Picture Adapter.
     */
    class RefreshPictures extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Resets the data, shows the spinner and requests offset 0 again.
            if (action.equals(ACTION_UPDATE)) {
                // Refreshing Pictures
                resetPicutresAdapterData();
                loading.setVisibility(View.VISIBLE);
                new MisFotosTask(0).execute("");
            }
        }
    }

    // Async Class
    public class MisFotosTask extends AsyncTask<String, Integer, String> {

        int offset;
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        /**
         * cached_my_pictures marks that this task's response came from the cache, which lets it
         * skip the status check and the re-save.
         */
        boolean cached_my_pictures = false;
        String key_cache_my_photos;


        public MisFotosTask(int offset) {
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String resp = null;
            if (actual_activity != null) {
                apiRequest = new ApiDegustaPrivate(MisFotosActivity.this);

                //action pictures cache
                key_cache_my_photos = CacheKeys.PERSONAL_USER_PHOTOS + "_" + id_ciudad + "_" +
                        id_user_multi + "_" + offset;

                // The key joins city id, user multi id and offset, for example
                // PERSONAL_USER_PHOTOS + "_5_77_0" for the first page.
                try {
                    Pictures caccheObject = Reservoir.get(key_cache_my_photos, Pictures.class);

                    // A missing or expired page, or any error reading the cache, falls through to
                    // the server request in the catch branch.
                    if (caccheObject == null || CacheKeys.is_expire(caccheObject.getExpire_time())) {
                        // Delete the item
                        Reservoir.delete(key_cache_my_photos);
                        throw new Exception();
                    }

                    // Cache Object is fine, Parse to String Object
                    resp = gson.toJson(caccheObject);
                    // The cached object was turned back into JSON above, so both paths give
                    // onPostExecute a string.
                    cached_my_pictures = true;

                } catch (Exception e) {
                    // Get from the Web Server if there is a error on the Cached Object

                    JSONObject respObject = apiRequest.get_user_logget_pictures(offset);

                    if (respObject != null) {
                        resp = respObject.toString();
                    }
                }
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);

            // The spinner is hidden whatever the outcome.
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }

            if (resp != null) {
                Log.d("r_user_pictures", resp);

                // A cached page needs no status check; a server page must have returned 200 to be
                // shown.
                if (apiRequest.getRequest_code() == 200 || cached_my_pictures) {
                    Pictures respObject = gson.fromJson(resp, Pictures.class);

                    // Save on Cache Manager
                    try {
                        // Only a page fresh from the server is saved, with a two-minute expiry; a
                        // cached page keeps its original expiry. A failure to save is only logged.
                        if (!cached_my_pictures) {
                            respObject.setExpire_time(CacheKeys.get_expire_time(
                                    CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache_my_photos, respObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each successful page is appended to the list, whether it came from the cache
                    // or the server.
                    updateFotos(respObject);
                }
            }
        }
    }
}
