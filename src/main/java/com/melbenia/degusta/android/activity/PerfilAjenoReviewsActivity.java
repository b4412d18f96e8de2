/*
 * Shows another user's comments in a paged list. Each page comes from a Reservoir cache entry
 * keyed by city, user and offset, or else from the API in an AsyncTask, and is appended to
 * commentsUser. More pages are requested only once the adapter holds at least 30 items, at an
 * offset equal to that item count. "superbase.ACTION_ME_GUSTA" broadcasts are matched to a comment
 * by id and passed to the adapter's trigger_megusta. Like results from LikesCommentInterface
 * update counts, drop cached pages and broadcast refreshes to the restaurant and profile screens.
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
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.CommentsUserAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.interfaces.LikesCommentInterface;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.ResponseLikeComment;
import com.melbenia.degusta.android.model.ResultComments;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PerfilAjenoReviewsActivity extends DegustaBaseActivity implements LikesCommentInterface {
    View holder_no_elements;
    List<CommentRestaurant> commentsUser;
    RecyclerView recyclerViewComments;
    String display_name,json_user;
    User.UserData userData;
    HeaderFooterRecyclerViewAdapter adapter;
    /**
     * actual_offset holds the item count at the latest paging request. It is also the upper bound
     * of the cache keys deleted in likeCallBack.
     */
    int id_user_local,actual_offset = 0;
    ProgressBar loading;
    LinearLayoutManager layoutManager;

    private LikeCommentReceiver likeCommentReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_ajeno_reviews);
        baseCreate(savedInstanceState,"PerfilAjenoReviewsActivity");

        IntentFilter filter = new IntentFilter();
        filter.addAction("superbase.ACTION_ME_GUSTA");
        likeCommentReceiver = new LikeCommentReceiver();
        // Registered not-exported, so only broadcasts from this app arrive. It is unregistered in
        // onDestroy.
        ContextCompat.registerReceiver(this,likeCommentReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_user_local = extras.getInt("id_user_local",0);
            display_name = extras.getString("display_name","");
            json_user = extras.getString("json_user","");
        }

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Comentarios de " + display_name);
        alignTitleStart();
        activeDisplayBack();

        login_city();

        if(json_user != null && !json_user.isEmpty()){
            Gson gson = new Gson();
            userData = gson.fromJson(json_user, User.UserData.class);
        }

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerViewComments = (RecyclerView) findViewById(R.id.listview_comentarios);
        recyclerViewComments.setLayoutManager(layoutManager);

        loading = (ProgressBar) findViewById(R.id.firstTimeLoading);
        holder_no_elements = findViewById(R.id.holder_no_elements);

        recyclerViewComments.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page,int offset) {

                if(adapter != null){
                    // With 30 items, the next request uses offset 30, and after a second full
                    // page, offset 60. With 12 items, no request is made and the adapter's
                    // last_request_count is set to 0.
                    if(adapter.getAdaptee().getItemCount() >= 30){

                        actual_offset = adapter.getAdaptee().getItemCount();
                        new UserReviewsTask(actual_offset).execute("");

                    }else{
                        ((CommentsUserAdapter)(adapter.getAdaptee())).setLast_request_count(0);
                    }
                }
            }
            // This override has an empty body and does not call super, so the superclass's
            // handling of scroll state changes is not run.
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
            }
        });

        // First page at offset 0. Later pages come from the scroll listener above.
        new UserReviewsTask(0).execute("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(likeCommentReceiver);
    }

    /**
     * Looks for the comment whose id equals the broadcast's id_object. If ids repeat, the last
     * match wins. Without extras the id stays 0, so both the search and the forward are skipped.
     * The action defaults to "set".
     */
    class LikeCommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("receiver","likecomment");
            int id_object_like = 0;
            String _accion = "";
            boolean found_id = false;
            int position = 0;

            if(intent.getExtras() != null) {
                 id_object_like = intent.getExtras().getInt("id_object");
                 _accion = intent.getExtras().getString("action", "set");
            }if (id_object_like > 0 && commentsUser != null && commentsUser.size() > 0) {
                for (int i = 0; i < commentsUser.size(); i++) {
                    if (commentsUser.get(i).getId() == id_object_like) {
                        position = i;
                        found_id = true;
                    }
                }
            }
            // Forwards only when a matching comment was found and the adapter exists, passing its
            // list position and the action.
            if (intent.getAction().equals("superbase.ACTION_ME_GUSTA") && id_object_like > 0 && found_id && adapter != null) {
                ((CommentsUserAdapter)(adapter.getAdaptee())).trigger_megusta(position,_accion);
            }
        }
    }

    /**
     * Loads one comment page at offset: from the cache first, then from the API. On the UI thread
     * it stores fresh results and appends them through updateReviews.
     */
    public class UserReviewsTask extends AsyncTask<String, Integer, String> {
        int offset;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        boolean cached = false;
        String key_cache;

        public UserReviewsTask(int off_s) {
            this.offset = off_s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            String response = null;

            // When actual_activity is null, null is returned and onPostExecute only hides the
            // spinner.
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(PerfilAjenoReviewsActivity.this);
                // For city 7, user 42 and offset 30, the key ends in "_7_42_30".
                key_cache = CacheKeys.PERFIL_AJENO_COMMENTS+"_"+getSessionCiudad().getCiudadInstance().getId()+"_"+id_user_local+"_"+offset;

                try{
                    ResultComments _result = Reservoir.get(key_cache, ResultComments.class);

                    // A missing or expired entry is deleted, and the thrown Exception routes to
                    // the API request below. Any Reservoir failure goes there as well.
                    if(_result == null || CacheKeys.is_expire(_result.getExpire_time())){
                        Reservoir.delete(key_cache);
                        throw new Exception();
                    }

                    // Turned back into JSON, so the cached and server paths give onPostExecute the
                    // same kind of string.
                    response = gson.toJson(_result);
                    cached = true;
                }catch (Exception e){

                    // try to recover the request if cache is not available
                    JSONObject r_commets = apiRequest.get_user_comments(id_user_local,offset);
                    if(r_commets != null) {
                        response = r_commets.toString();
                    }
                }
            }
            return response;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if(PerfilAjenoReviewsActivity.this.loading != null) PerfilAjenoReviewsActivity.this.loading.setVisibility(View.GONE);

            if(response != null){
                Log.d("r_user_comments", response);
                // A server result needs code 200. A cache hit is accepted through cached, since no
                // request was made.
                if(apiRequest.getRequest_code() == 200 || cached){
                    ResultComments _result = gson.fromJson(response, ResultComments.class);

                    try{
                        // Only a result fresh from the server is stored, with a two-minute expiry.
                        if (!cached) {
                            _result.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache, _result);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    updateReviews(_result);
                }
            }
        }
    }

    /**
     * Appends the page, then either builds the adapter, choosing the userData constructor when
     * userData is present, or updates the existing one. On the first call, this page alone decides
     * whether the list or the empty view is shown. Later calls leave visibility unchanged.
     */
    public void updateReviews(ResultComments _result){
        if(commentsUser == null){
            commentsUser = new ArrayList<>();
        }

        int last_req_count = 0;

        if(_result.getComments() != null &&  _result.getComments().length > 0){
            for (int i=0;i<_result.getComments().length;i++){
                commentsUser.add(_result.getComments()[i]);
            }
            // The adapter gets the page size only for full pages. For example, 30 comments give
            // 30, while 18 comments give 0.
            last_req_count = (_result.getComments().length >= 30 ? _result.getComments().length : 0);
        }

        if(adapter == null){
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            if(userData != null) {
                adapter = new HeaderFooterRecyclerViewAdapter(new CommentsUserAdapter(PerfilAjenoReviewsActivity.this, commentsUser, size.x, last_req_count,userData));
            }else{
                adapter = new HeaderFooterRecyclerViewAdapter(new CommentsUserAdapter(PerfilAjenoReviewsActivity.this, commentsUser, size.x, last_req_count));
            }

            recyclerViewComments.setAdapter(adapter);

            if(_result.getComments() != null && _result.getComments().length > 0){
                holder_no_elements.setVisibility(View.GONE);
                recyclerViewComments.setVisibility(View.VISIBLE);
            }else{ // no comments :(
                holder_no_elements.setVisibility(View.VISIBLE);
                recyclerViewComments.setVisibility(View.GONE);
            }
        }else{
            ((CommentsUserAdapter)adapter.getAdaptee()).updateData(commentsUser);
            ((CommentsUserAdapter)adapter.getAdaptee()).setLast_request_count(last_req_count);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callBackLikeFake(int _position, CommentRestaurant.Like[] _likes,String _accion) {
        // Only an action of "meGusta", in any case, copies the new meGusta count into the first
        // Like entry. Other actions change nothing but still redraw the list. An index out of
        // range is caught and logged.
        if(commentsUser != null && commentsUser.size() > 0 && adapter != null && _likes != null) {
            Log.v("update_likes_comments", "true");
            try {
                if(_accion != null && _accion.equalsIgnoreCase("meGusta")){
                    commentsUser.get(_position).getLikes()[0].setMeGusta(_likes[0].getMeGusta());
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void likeCallBack(int _status, final int _position, ResponseLikeComment _response,String _accion) {
        // save fake like position and object
        if(_status == 200 && _response != null){
            callBackLikeFake(_position,_response.getLikes(),_accion);

            // delete last cache result status pref
            for(int i=0;i<=actual_offset;i++){
                try {
                    Reservoir.delete(CacheKeys.PERFIL_AJENO_COMMENTS+"_"+getSessionCiudad().getCiudadInstance().getId()+"_"+id_user_local+"_"+i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // send broadcast to refresh data in restaurant view
            Intent intent = new Intent("restaurant.ACTION_UPDATE_COMMENTS");
            // setPackage limits delivery to receivers in this app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            // send broadcast to refresh data in perfil view
            Intent intent2 = new Intent(PerfilAjenoActivity.ACTION_REFRESH_COMMENTS);
            intent2.setPackage(getPackageName());
            sendBroadcast(intent2);
        }
    }
}
