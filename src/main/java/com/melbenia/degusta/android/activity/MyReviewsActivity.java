/*
 * Lists the user's reviews for the selected city in a RecyclerView, loading them in pages by
 * offset. Each page comes from MyReviewsTask. It reads a Reservoir cache entry keyed by city, user
 * and offset, and falls back to the API when that entry is missing or expired. The parsed
 * ResultComments go to updateReviews, which appends to commentsUser and creates or refreshes the
 * adapter. The endless scroll listener asks for the next page at an offset equal to the current
 * item count. A like callback and an ACTION_UPDATE broadcast both clear the cached pages; the
 * broadcast also drops the list and adapter and reloads from offset 0.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.CommentsUserAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.fragment.PerfilFragment;
import com.melbenia.degusta.android.interfaces.LikesCommentInterface;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.ResponseLikeComment;
import com.melbenia.degusta.android.model.ResultComments;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyReviewsActivity extends DegustaBaseActivity implements LikesCommentInterface {

    /**
     * Broadcast action that makes RefreshReviews clear the cache and reload from the first page.
     */
    public static final String ACTION_UPDATE = "my_reviews.UPDATE";

    View btn_change_city;
    TextView tw_ciudad;
    TextView tw_no_elements;
    View holder_no_elements;

    String name_city;
    int id_ciudad;
    int id_user_multi;
    /**
     * Shared by updateReviews (which appends), callBackLikeFake (which edits likes in place) and
     * resetAdapterData (which sets it to null).
     */
    List<CommentRestaurant> commentsUser;
    RecyclerView recyclerViewComments;
    CardLoading loading;

    HeaderFooterRecyclerViewAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * Set to the adapter's item count on each load-more. It is the next page's offset and the top
     * cache-key suffix cleared by the delete loops.
     */
    int actual_offset = 0;

    private RefreshReviews refreshReviews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_reviews);

        baseCreate(savedInstanceState, "MyReviewsActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        setActionbarTitle("Mis reseñas");
        alignTitleStart();
        activeDisplayBack();

        IntentFilter intf_update = new IntentFilter(ACTION_UPDATE);
        refreshReviews = new RefreshReviews();
        // Registered as not exported, so only this app's broadcasts reach it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(MyReviewsActivity.this, refreshReviews, intf_update, ContextCompat.RECEIVER_NOT_EXPORTED);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewComments = (RecyclerView) findViewById(R.id.listview_comentarios);
        recyclerViewComments.setLayoutManager(layoutManager);

        login_city();

        // With no session city the name is empty and the id is 0, and that 0 then appears in every
        // cache key.
        name_city = getSessionCiudad()!=null?getSessionCiudad().getCiudadInstance().getName():"";
        id_ciudad = getSessionCiudad()!=null?getSessionCiudad().getCiudadInstance().getId():0;

        init_session();

        // Chained without null checks, so a signed-in user with user data must exist at this
        // point.
        id_user_multi = getSessionDg().getUserInstance().getUser_data().getId_user_multi();

        loading = (CardLoading) findViewById(R.id.firstTimeLoading);
        holder_no_elements = findViewById(R.id.holder_no_elements);
        tw_no_elements = (TextView)findViewById(R.id.tw_no_elements);
        tw_no_elements.setText("No tienes reseñas en " + name_city);
        tw_ciudad = (TextView) findViewById(R.id.tw_ciudad_label);

        tw_ciudad.setText("Ciudad Seleccionada: "+name_city);

        btn_change_city = findViewById(R.id.btn_change_city);
        btn_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent i = new Intent(getApplicationContext(), CambiarCiudadActivity.class);
                    i.putExtra(CambiarCiudadActivity.REOPEN, "misreviews");
                    startActivity(i);
                }
            }
        });

        // ENDLESS LISTENER RECYCLER_VIEW
        recyclerViewComments.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // Does nothing until the first page has built the adapter. With 30 loaded items it
                // requests offset 30; with 12 it only sets the adapter's last request count to 0.
                if (adapter != null) {
                    actual_offset = adapter.getAdaptee().getItemCount();
                    if(adapter.getAdaptee().getItemCount()>=30){
                        new MyReviewsTask(actual_offset).execute("");
                    }else{
                        ((CommentsUserAdapter)adapter.getAdaptee()).setLast_request_count(0);
                    }
                }
            }
        });

        // The first page always starts at offset 0.
        new MyReviewsTask(0).execute("");

        screen_reviews();
    }

    /**
     * Sends a Segment screen event on a new thread, and only when the city session reports logged
     * in. It runs login_city first and passes city and country names and ids as properties.
     */
    public void screen_reviews(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                login_city();
                if(getSessionCiudad().isLoggedIn()) {
                    Analytics.with(MyReviewsActivity.this).screen("", "Perfil Reseñas", new Properties()
                            .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                            .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                            .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                    );
                }
            }
        }).start();
    }

    @Override
    public void callBackLikeFake(int id_comment, CommentRestaurant.Like[] likes, String type) {
        if(commentsUser!=null && commentsUser.size() >0 && adapter!=null && likes!=null) {
            Log.v("update_likes_comments", "true");
            try{
                if(type!=null && type.equalsIgnoreCase("meGusta")) {
                    this.commentsUser.get(id_comment).getLikes()[0].setMeGusta(likes[0].getMeGusta());
                }else{
                    this.commentsUser.get(id_comment).getLikes()[0].setMuyUtil(likes[0].getMuyUtil());
                }
            }catch (IndexOutOfBoundsException ex){
                ex.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void likeCallBack(int code, int id_comment, ResponseLikeComment likeresult, String type) {
        // Acts only on code 200 with a result. It applies the likes, then deletes every cached
        // page key with a suffix from 0 to actual_offset, so the next load of those pages goes to
        // the server.
        if(code == 200 && likeresult!=null) {
            callBackLikeFake(id_comment, likeresult.getLikes(), type);
            // With actual_offset 60 it deletes suffixes 0 through 60, which covers the page keys
            // 0, 30 and 60 when pages hold 30 items.
            for (int i = 0; i <= actual_offset; i++) {
                try {
                    Reservoir.delete(CacheKeys.PERSONAL_USER_REVIEWS+"_"+id_ciudad+"_"+id_user_multi+"_"+i);
                }catch(Exception ee){ee.printStackTrace();}
            }
            Intent broadcastIntent = new Intent(PerfilFragment.ACTION_REFRESH_COMMENTS);
            // Setting the package keeps the refresh broadcast for PerfilFragment inside this app.
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Appends a page to commentsUser. last_request_count is the page length when it is 30 or more,
     * and 0 otherwise. The first call builds the adapter and decides once between the list and the
     * empty message. Later calls push the list into the existing adapter and notify it.
     */
    public void updateReviews(ResultComments comments){

        if (commentsUser == null) {
            commentsUser = new ArrayList<>();
        }

        int last_request_count = 0;

        if (comments.getComments() != null && comments.getComments().length > 0) {

            for (int i = 0; i < comments.getComments().length; i++) {
                commentsUser.add(comments.getComments()[i]);
            }

            if(comments.getComments().length>=30){
                last_request_count = comments.getComments().length;
            }
        }

        if (adapter == null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // size.x, the display width in pixels, is passed to the adapter.
            adapter = new HeaderFooterRecyclerViewAdapter(new CommentsUserAdapter(MyReviewsActivity.this, commentsUser, size.x, last_request_count));
            recyclerViewComments.setAdapter(adapter);

            if(comments.getComments()!=null && comments.getComments().length > 0){
                holder_no_elements.setVisibility(View.GONE);
                recyclerViewComments.setVisibility(View.VISIBLE);
            }else{
                holder_no_elements.setVisibility(View.VISIBLE);
                recyclerViewComments.setVisibility(View.GONE);
            }
        } else {
            ((CommentsUserAdapter) adapter.getAdaptee()).updateData(commentsUser);
            ((CommentsUserAdapter) adapter.getAdaptee()).setLast_request_count(last_request_count);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterReceiver(refreshReviews);
    }

    /**
     * Loads one page at the given offset, from cache when an unexpired entry exists and from the
     * API otherwise. onPostExecute hides the loader, parses the page, caches fresh server pages
     * and passes the result to updateReviews.
     */
    public class MyReviewsTask extends AsyncTask<String, Integer, String>
    {
        ApiDegustaPrivate apiRequest;
        String key_cache_my_reviews;
        Gson gson = new Gson();

        boolean cached_my_reviews = false;
        int offset = 0;

        public MyReviewsTask(int offset){
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String json_do = null;
            // With actual_activity null nothing is fetched; null is returned and onPostExecute
            // only hides the loader.
            if(actual_activity!=null) {
                apiRequest = new ApiDegustaPrivate(MyReviewsActivity.this);
                // City 5, user 7 and offset 30 give the key PERSONAL_USER_REVIEWS + "_5_7_30".
                key_cache_my_reviews = CacheKeys.PERSONAL_USER_REVIEWS+"_"+id_ciudad+"_"+id_user_multi+"_"+offset;

                try{
                    ResultComments resultComments = Reservoir.get(key_cache_my_reviews, ResultComments.class);
                    if(resultComments!=null && !CacheKeys.is_expire(resultComments.getExpire_time())){
                        json_do = gson.toJson(resultComments);
                        cached_my_reviews = true;
                    }else{
                        Reservoir.delete(key_cache_my_reviews);
                        // Throwing sends a missing or expired entry down the same catch path as
                        // any Reservoir exception, so every such case falls back to the network.
                        throw new Exception();
                    }
                }catch (Exception e){
                    JSONObject response = apiRequest.get_user_logget_comments(offset);
                    if(response!=null){
                        json_do = response.toString();
                    }
                }
            }
            return json_do;
        }

        @Override
        protected void onPostExecute(String json_my_reviews ) {
            super.onPostExecute(json_my_reviews);

            if(loading!=null){
                loading.setVisibility(View.GONE);
            }

            if(json_my_reviews!=null) {

                Log.d("r_user_comments", json_my_reviews);

                // A cached page skips the status check because no request was made. apiRequest is
                // non-null here whenever the JSON is, since both are set in the same branch.
                if(apiRequest.getRequest_code()==200 || cached_my_reviews) {
                    ResultComments db_comments = gson.fromJson(json_my_reviews, ResultComments.class);
                    try {
                        // Only a page fresh from the server is stored, with a two-minute expiry; a
                        // page read from the cache keeps its original expiry.
                        if (!cached_my_reviews) {
                            db_comments.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache_my_reviews, db_comments);
                        }
                    }catch (Exception e){ e.printStackTrace();}

                    // Cache write failures are only logged, so the page is still shown.
                    updateReviews(db_comments);
                }
            }
        }
    }

    /**
     * Clears the cached pages up to actual_offset and sets the list and adapter to null. The next
     * updateReviews then builds a new adapter and decides again whether the empty message shows.
     */
    public void resetAdapterData(){
        for (int i=0; i<=actual_offset; i++){
            try {
                Reservoir.delete(CacheKeys.PERSONAL_USER_REVIEWS + "_" + id_ciudad + "_" + id_user_multi + "_" + i);
            }catch(Exception ee){ ee.printStackTrace(); }
        }
        commentsUser = null;
        adapter = null;
    }

    class RefreshReviews extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only ACTION_UPDATE; the check repeats that before resetting.
            if(intent.getAction().equals(MyReviewsActivity.ACTION_UPDATE)) {
                resetAdapterData();
                // The loader shown here is hidden again in MyReviewsTask.onPostExecute.
                loading.setVisibility(View.VISIBLE);
                new MyReviewsTask(0).execute("");
            }
        }
    }
}
