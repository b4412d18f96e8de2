/*
 * Shows a restaurant's comments in a vertical list that loads ten at a time, and uses the filtered
 * layout when the launching intent's type is "filtered". onCreate reads the extras first, starts
 * the first CommentsRestaurantTask with no adapter and a count of 0, and attaches a scroll
 * listener that starts further tasks from the wrapped adapter's current item count. Like results
 * reach the list in two ways: likeCallBack applies a server response and then broadcasts a
 * comments update, while LikeCommentReceiver handles ACTION_ME_GUSTA broadcasts by finding the
 * comment by its id. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.AsyncTask.CommentsRestaurantTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.CommentsRestaurantAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.interfaces.LikesCommentInterface;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.ResponseLikeComment;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.List;

public class MasComentariosActivity extends DegustaBaseActivity implements
        LikesCommentInterface {
    RecyclerView listViewComments;
    LinearLayoutManager layoutManager;
    /**
     * get_data fills these from the launching extras; type and name_rest stay null and the ints
     * stay 0 when there are no extras.
     */
    String name_rest;
    String type;
    int filter_count;
    int id_restaurant;
    CardLoading firstLoading;
    String comentarios_title;
    /**
     * Registered in onCreate as not exported, so only broadcasts from this app reach it; onDestroy
     * must unregister it.
     */
    private LikeCommentReceiver likeCommentReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView because type decides which layout is inflated.
        get_data();
        if (type != null && type.equals("filtered")) {
            setContentView(R.layout.activity_comentarios_filtrados);
        }else{
            setContentView(R.layout.activity_mas_comentarios);
        }
        baseCreate(savedInstanceState, "MasComentariosActivity");

        IntentFilter filterLikeComment = new IntentFilter();
        filterLikeComment.addAction("superbase.ACTION_ME_GUSTA");
        likeCommentReceiver = new LikeCommentReceiver();
        ContextCompat.registerReceiver(this, likeCommentReceiver, filterLikeComment, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle(name_rest);
        alignTitleStart();
        activeDisplayBack();

        listViewComments = (RecyclerView) findViewById(R.id.listview_comentarios);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listViewComments.setLayoutManager(layoutManager);
        firstLoading=(CardLoading) findViewById(R.id.firstTimeLoadingComments);
        // The display width (size.x) is passed to every CommentsRestaurantTask this screen starts.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        listViewComments.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int total_items) {
                // Scrolling starts another task only when the list already holds at least 10
                // comments, and it passes the current count. For example, 10 items start a task
                // with 10 and 7 items start none, so a short first page never pages further.
                if (listViewComments.getAdapter() != null){
                    if (((HeaderFooterRecyclerViewAdapter) listViewComments.getAdapter()).getAdaptee() != null){
                        int count_comments = ((HeaderFooterRecyclerViewAdapter) listViewComments.getAdapter()).getAdaptee().getItemCount();
                        if (count_comments>=10){
                            CommentsRestaurantTask commentsTask = new CommentsRestaurantTask(actual_activity, listViewComments,firstLoading, (HeaderFooterRecyclerViewAdapter)listViewComments.getAdapter(), id_restaurant,count_comments,10,0,type,filter_count,size.x);
                            commentsTask.execute("");
                        }
                    }
                }

            }

            @Override
            public void onScrollStateChanged (RecyclerView recyclerView, int newState){
        /*Do Nothing*/

            }
        });
        // The first load passes a null adapter and a count of 0, unlike the paging path, which
        // passes the list's current adapter and item count.
        CommentsRestaurantTask commentsTask = new CommentsRestaurantTask(this, listViewComments,firstLoading, null, id_restaurant,0,10,0,type,filter_count,size.x);
        commentsTask.execute("");

        // populate_view repeats the title only when name_rest is non-empty; the earlier
        // setActionbarTitle call runs even with a null name.
        populate_view();
        screen_comentarios();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver left registered would keep this
        // activity referenced after it is destroyed.
        unregisterReceiver(likeCommentReceiver);
    }

    /**
     * Applies a likes array to the comment at index id_comment in the inner adapter's data, then
     * refreshes both the inner adapter and the wrapping adapter. Nothing happens when there is no
     * adapter, no data, an empty list or null likes.
     */
    @Override
    public void callBackLikeFake(int id_comment,CommentRestaurant.Like[] likes, String action ) {
        List<CommentRestaurant> data = null;
        CommentsRestaurantAdapter adapter;
        if (listViewComments.getAdapter() != null){
            adapter = (CommentsRestaurantAdapter) ((HeaderFooterRecyclerViewAdapter)listViewComments.getAdapter()).getAdaptee();
            if (adapter != null){
                data = adapter.getData();
            }
        }else{
            adapter = null;
        }

        if (data!=null && data.size()>0 && adapter != null && likes!=null){
            Log.v("update_likes_comments","true");
            try{
                // An action of "meGusta", in any letter case, copies only the meGusta value from
                // likes[0]; any other action, including null, copies only muyUtil.
                if (action != null && action.equalsIgnoreCase("meGusta")){
                    data.get(id_comment).getLikes()[0].setMeGusta(likes[0].getMeGusta());
                }else{
                    data.get(id_comment).getLikes()[0].setMuyUtil(likes[0].getMuyUtil());
                }
            }catch (IndexOutOfBoundsException ex){
                ex.printStackTrace();
            }
            adapter.updateData(data);
            adapter.notifyDataSetChanged();
            listViewComments.getAdapter().notifyDataSetChanged();
        }

    }

    @Override
    public void likeCallBack(int code_http, int id_comment, ResponseLikeComment data, String action) {
        // Only a 200 response with a body updates the list; setPackage limits the follow-up
        // broadcast to this app's package.
        if (code_http == 200){
            if (data!=null){
                callBackLikeFake(id_comment,data.getLikes(),action);
                Intent updateCommentsIntent = new Intent("restaurant.ACTION_UPDATE_COMMENTS");
                updateCommentsIntent.setPackage(getPackageName());
                sendBroadcast(updateCommentsIntent);
            }
        }

    }


    /**
     * Finds the comment whose id matches the broadcast's id_object and passes its position and the
     * action to the adapter's trigger_megusta.
     */
    class LikeCommentReceiver extends BroadcastReceiver {
        /**
         * Receiver for List like
         */

        public LikeCommentReceiver() {
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("receiver","likecomment");
            // Without extras, id_comment stays 0 and nothing changes; extras that lack the action
            // key give "set".
            int id_comment = 0;
            String action = "";
            if (intent.getExtras()!=null){
                id_comment = intent.getExtras().getInt("id_object");
                action = intent.getExtras().getString("action","set");
            }
            List<CommentRestaurant> data = null;
            CommentsRestaurantAdapter adapter = null;
            boolean found = false;
            int position = 0;
            if (id_comment>0){
                if (listViewComments.getAdapter() != null){
                    adapter = (CommentsRestaurantAdapter) ((HeaderFooterRecyclerViewAdapter)listViewComments.getAdapter()).getAdaptee();
                    if (adapter!=null){
                        data = adapter.getData();
                    }

                }else{
                    adapter = null;
                }
                if (data!=null && data.size()>0){
                    // The loop does not stop at the first match, so with duplicate ids the last
                    // matching position is used.
                    for (int i = 0;i<data.size();i++){
                        if (data.get(i).getId() == id_comment){
                            found = true;
                            position = i;
                        }
                    }
                }
            }

            // Actualiza el "me gusta" del comentario recibido
            if (intent.getAction().equals("superbase.ACTION_ME_GUSTA")){
                // The position is used only when a match was found, because otherwise it stays 0.
                if (id_comment > 0 && found){
                    if (adapter != null){
                        adapter.trigger_megusta(position,action);
                    }
                }
            }
        }
    }

    /**
     * Builds the screen title ("Comentarios", or "Comentarios Filtrados" for the filtered type)
     * and reports it to Analytics from a background thread, after login_city and only when the
     * city session is logged in.
     */
    public void screen_comentarios(){
        comentarios_title = "Comentarios";
        if (type != null && type.equals("filtered")){
            comentarios_title = comentarios_title + " Filtrados";
        }
        new Thread(new Runnable(){
            public void run() {
                login_city();
                if (getSessionCiudad().isLoggedIn()){
                    // The last property key is the lower-cased country name plus "_id_rest", so a
                    // country named "Peru" gives "peru_id_rest".
                    Analytics.with(MasComentariosActivity.this).screen("", comentarios_title, new Properties()
                            .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId() + "")
                            .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                            .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                            .putValue("nombre_restaurante", name_rest)
                            .putValue("id_rest", id_restaurant + "")
                            .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + ""));
                }
            }
        }).start();
    }

    /**
     * getInt returns 0 for a missing key, so an absent id_restaurant or filter_count reads as 0.
     */
    public void get_data(){
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            name_rest = extras.getString("name_rest");
            id_restaurant = extras.getInt("id_restaurant");
            type = extras.getString("type");
            filter_count = extras.getInt("filter_count");

        }
    }



   public void populate_view(){
       if (name_rest != null && !name_rest.isEmpty()){
           setActionbarTitle(name_rest);
       }


   }

}
