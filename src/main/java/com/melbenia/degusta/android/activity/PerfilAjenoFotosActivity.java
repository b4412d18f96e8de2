/*
 * Shows another user's photos in a paged vertical list. Each page is read from a Reservoir cache
 * entry keyed by city, user and offset, or else fetched from the API in an AsyncTask. The result
 * is then appended to listPictures, which builds the adapter or refreshes it. Reaching the end of
 * the list starts a task at real_offset, and an ACTION_UPDATE broadcast clears everything and
 * reloads from offset 0. Like results change the first Like entry of a picture and drop the cached
 * pages, so later loads go to the server. The receiver registered in onCreate is unregistered in
 * onDestroy.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.FeedFotosAjenasAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.model.Picture;
import com.melbenia.degusta.android.model.Pictures;
import com.melbenia.degusta.android.model.ResponseLikeModel;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;
import com.viven.imagezoom.ImageZoomHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PerfilAjenoFotosActivity extends DegustaBaseActivity {

    /**
     * Action handled by RefreshPictures. The receiver is registered not-exported, so only
     * broadcasts from this app reach it.
     */
    public static final String ACTION_UPDATE = "perfil_ajeno_fotos.UPDATE";

    View holder_no_elements;
    List<Picture> listPictures;
    String display_name,json_user;
    User.UserData userData;
    int id_user_local;
    ProgressBar loading;

    RecyclerView recyclerView;
    HeaderFooterRecyclerViewAdapter adapter;

    /**
     * Counts only the appended pictures whose getAd() is 0, and is used as the server offset of
     * the next page. For example, a page of 10 pictures with 2 ads adds 8.
     * resetPicutresAdapterData sets it back to 0.
     */
    int real_offset;
    /**
     * Last offset reported by the scroll listener. likeCallBack deletes the cache keys with
     * suffixes 0 through this value.
     */
    int actual_offset =0;

    ImageZoomHelper imageZoomHelper;

    private RefreshPictures refreshPictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_ajeno_fotos);
        baseCreate(savedInstanceState,"PerfilAjenoFotosActivity");

        Bundle extras = getIntent().getExtras();
        // Without extras, the fields keep their defaults: 0 for id_user_local and null for the
        // strings.
        if (extras != null) {
            id_user_local = extras.getInt("id_user_local",0);
            display_name = extras.getString("display_name","");
            json_user = extras.getString("json_user","");
        }

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Fotos de " + display_name);
        alignTitleStart();
        activeDisplayBack();

        IntentFilter filter = new IntentFilter(PerfilAjenoFotosActivity.ACTION_UPDATE);
        refreshPictures = new RefreshPictures();
        ContextCompat.registerReceiver(this,refreshPictures, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        login_city();

        // userData stays null when json_user is missing or empty, and is passed to
        // FeedFotosAjenasAdapter as it is.
        if(json_user != null && !json_user.isEmpty()){
            Gson gson = new Gson();
            userData = gson.fromJson(json_user, User.UserData.class);
        }
        imageZoomHelper = new ImageZoomHelper(this);

        loading = (ProgressBar) findViewById(R.id.firstTimeLoading);

        holder_no_elements = findViewById(R.id.holder_no_elements);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewMisFotos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The listener's own offset is only recorded here. The request uses real_offset, so ad
        // rows in the list do not shift the server offset.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page,int offset) {
                actual_offset = offset;
                new UserFotosTask(real_offset).execute("");
            }
        });

        // onPostExecute hides the spinner whether or not the load succeeds.
        loading.setVisibility(View.VISIBLE);
        new UserFotosTask(0).execute("");
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // The zoom helper sees each touch first. When it consumes the touch, the normal dispatch
        // is skipped.
        return imageZoomHelper.onDispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    /**
     * Loads one page at offset: from the cache first, then from the API. On the UI thread it
     * stores fresh results and hands the page to updateFotos.
     */
    public class UserFotosTask extends AsyncTask<String, Integer, String> {
        int offset;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        boolean cached = false;
        String key_cache;

        public UserFotosTask(int off_s) {
            this.offset = off_s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            String response = null;

            // When actual_activity is null, no lookup is made and null is returned, so
            // onPostExecute only hides the spinner.
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(PerfilAjenoFotosActivity.this);
                // For city 7, user 42 and the first page, the key is PERFIL_AJENO_FOTOS followed
                // by "_7_42_0".
                key_cache =
                        (getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() !=null ?
                                CacheKeys.PERFIL_AJENO_FOTOS+"_"+getSessionCiudad().getCiudadInstance().getId()+"_"+id_user_local+"_"+offset
                                : "");
                try{
                    Pictures pictures = Reservoir.get(key_cache, Pictures.class);

                    // A missing or expired entry is deleted, and the thrown Exception sends
                    // control to the API fallback. Any failure inside Reservoir ends up there too.
                    if(pictures == null || CacheKeys.is_expire(pictures.getExpire_time())){
                        Reservoir.delete(key_cache);
                        throw new Exception();
                    }

                    // The cached object is turned back into JSON, so both paths give onPostExecute
                    // a string in the same form.
                    response = gson.toJson(pictures);
                    cached = true;
                }catch (Exception e){
                    // try to recover the request if cache is not available
                    JSONObject r_pictures = apiRequest.get_user_pictures(id_user_local,offset);
                    if(r_pictures != null) {
                        response = r_pictures.toString();
                    }
                }
            }
            return response;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if(PerfilAjenoFotosActivity.this.loading != null) PerfilAjenoFotosActivity.this.loading.setVisibility(View.GONE);

            if(response != null){
                Log.d("r_user_pictures", response);
                // A server response is used only with code 200. A cache hit is accepted through
                // cached, since no request was made.
                if(apiRequest.getRequest_code() == 200 || cached){
                    Pictures pictures = gson.fromJson(response, Pictures.class);
                    try{
                        // Only results fresh from the server are stored, so a cache hit keeps its
                        // original expiry.
                        if (!cached) {
                            pictures.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache,pictures);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    updateFotos(pictures);
                }
            }
        }
    }

    /**
     * Appends the page to listPictures. The first call creates the adapter at the screen width,
     * and shows either the list or the empty view based on this page alone. Later calls only hand
     * the grown list to the adapter and redraw it, leaving visibility unchanged.
     */
    public void updateFotos(Pictures _pictures){
        if(listPictures == null)  listPictures = new ArrayList<>();
        if(_pictures.getPictures() != null &&  _pictures.getPictures().length > 0){
            for (int i=0;i<_pictures.getPictures().length;i++){
                listPictures.add(_pictures.getPictures()[i]);
                if(_pictures.getPictures()[i].getAd() == 0){
                    real_offset++;
                }
            }
        }

        // adapter is null on the first load and after resetPicutresAdapterData.
        if(adapter == null){
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            adapter = new HeaderFooterRecyclerViewAdapter(new FeedFotosAjenasAdapter(PerfilAjenoFotosActivity.this, listPictures, size.x, userData));

            recyclerView.setAdapter(adapter);

            if(_pictures.getPictures() != null && _pictures.getPictures().length > 0){
                holder_no_elements.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else{ // no pictures :(
                holder_no_elements.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }else{
            ((FeedFotosAjenasAdapter)adapter.getAdaptee()).updateData(listPictures);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * _position is an index into listPictures. Only the first Like entry is changed: "seVeDelicioso" (any
     * case) updates that counter, and any other _accion updates the buena foto counter. A picture with no
     * likes array is left as it is. A stale index or an empty likes array ends in the catch.
     */
    public void setLikesObject(final int _position, Picture.Like[] likes,String _accion) {
        if (listPictures != null && listPictures.size() > 0 && adapter != null && likes != null) {
            Log.v("update_likes", "true");

            try {
                if(listPictures.get(_position).getLikes() != null && _accion != null && _accion.equalsIgnoreCase("seVeDelicioso")){
                    listPictures.get(_position).getLikes()[0].setSeVeDelicioso(likes[0].getSeVeDelicioso());
                }else if(listPictures.get(_position).getLikes() != null){
                    listPictures.get(_position).getLikes()[0].setBuenaFoto(likes[0].getBuenaFoto());
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Redraws the whole list, not just the row at _position.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On status 200 with a response, copies the new counts into the list. It then deletes the
     * cached pages for every suffix from 0 to actual_offset, so later tasks for those offsets
     * query the server. For example, actual_offset 20 means 21 deletions. Each failure is logged
     * and the loop goes on.
     */
    public void likeCallBack(int _status, final int _position, ResponseLikeModel _response,String _accion) {
        // save fake like position and object

        if(_status == 200 && _response != null){
            setLikesObject(_position,_response.getLikes(),_accion);

            // delete last cache result status pref
            for(int i=0;i<=actual_offset;i++){
                try {
                    Reservoir.delete(CacheKeys.PERFIL_AJENO_FOTOS+"_"+PerfilAjenoFotosActivity.this.getSessionCiudad().getCiudadInstance().getId()+"_"+id_user_local+"_"+i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the data, then reloads page 0, so the list is rebuilt instead of being appended to.
     */
    class RefreshPictures extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(PerfilAjenoFotosActivity.ACTION_UPDATE)) {
                resetPicutresAdapterData();

                loading.setVisibility(View.VISIBLE);
                new UserFotosTask(0).execute("");
            }
        }
    }

    /**
     * Dropping the adapter makes the next updateFotos build a new one. actual_offset is left as it
     * is.
     */
    public void resetPicutresAdapterData(){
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
}
