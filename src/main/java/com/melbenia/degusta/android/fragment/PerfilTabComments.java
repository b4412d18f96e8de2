/*
 * Shows the logged-in user's latest reviews in a profile tab, with a ranking banner, a city review
 * count, per-comment cards and an empty state. onCreateView builds the view once and starts
 * MyReviewsTask, which fetches a page of three comments off the main thread. When the response
 * code is 200, it parses the JSON with Gson and hands the result to populate_comments. Like taps
 * on a card update the local model and the button at once, then queue a CommonLikeTask through
 * add_cola_task_megusta. The gallery intent i_zoom is shared by every picture tile on the screen.
 */
package com.melbenia.degusta.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.FeedFotosActivity;
import com.melbenia.degusta.android.activity.MyReviewsActivity;
import com.melbenia.degusta.android.activity.RankingUsersActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.activity.SelectRestaurantActivity;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.lib.ExpandableTextView;
import com.melbenia.degusta.android.lib.RatingBarProm;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.ResultComments;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PerfilTabComments extends FragmentDegusta {


    private View main_view;


    private LinearLayout holder_last_comments;
    private CardLoading loadingComments;
    private LinearLayout holder_comments_btns;
    private Button btn_more_comments;
    private TextView tw_count_reviews_country;
    private TextView tw_top_calificadores;
    private Intent i_zoom;
    private LinearLayout ll_empty_comments;
    private Button btn_empty_comments;
    private TextView tw_empty_comments;
    /**
     * A CopyOnWriteArrayList lets add_cola_task_megusta remove tasks inside its for-each loop,
     * because the loop walks a snapshot and so does not throw ConcurrentModificationException.
     */
    private List<CommonLikeTask> colaMegusta=new CopyOnWriteArrayList<CommonLikeTask>();

    /**
     * Read once in onCreateView; populate_comments uses it for the ranking banner and its click
     * check.
     */
    private User actualUser;

    SessionManager sessionDg;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // main_view is cached, so view lookup, session read and the fetch run only on the first
        // call; later calls return the same view without reloading.
        if(main_view==null) {
            main_view = inflater.inflate(R.layout.fragment_perfil_tab_comments, container, false);
            loadingComments = (CardLoading) main_view.findViewById(R.id.loadingComments);
            holder_last_comments= (LinearLayout) main_view.findViewById(R.id.holder_last_comments);

            holder_comments_btns= (LinearLayout) main_view.findViewById(R.id.holder_comment_btns);
            btn_more_comments= (Button) main_view.findViewById(R.id.btn_more_comments);
            tw_count_reviews_country= (TextView) main_view.findViewById(R.id.tw_count_reviews_country);

            tw_top_calificadores = (TextView) main_view.findViewById(R.id.tw_top_calificadores);

            ll_empty_comments= (LinearLayout) main_view.findViewById(R.id.ll_empty_comments);
            btn_empty_comments=(Button) main_view.findViewById(R.id.btn_empty_comment);
            tw_empty_comments= (TextView) main_view.findViewById(R.id.tw_empty_comments);

            sessionDg = new SessionManager(mActivity);

            actualUser = sessionDg.getUserInstance();
            // Starts the asynchronous load. loadingComments stays visible until MyReviewsTask
            // finishes.
            get_comments();
        }
        return main_view;
    }

    /**
     * Queues a like request. Then any other queued task that
     * UtilsDegusta.more_than_one_element_cola_like reports as sharing its object id with others is
     * cancelled and dropped. The pass skips the new task, so it never cancels it.
     */
    public void add_cola_task_megusta(CommonLikeTask new_task){

        if(colaMegusta!=null){
            colaMegusta.add(new_task);
        }

        if(colaMegusta!=null && colaMegusta.size()>0){
            for(CommonLikeTask my_current_task : colaMegusta){
                if(my_current_task != new_task && UtilsDegusta.more_than_one_element_cola_like(colaMegusta,my_current_task.getId_object())){
                    my_current_task.cancel(true);
                    colaMegusta.remove(my_current_task);
                }
            }
        }




    }
    /**
     * Activates the button only when the model has a positive count and a positive active flag.
     * For example, count 0 with active 1 leaves it deactivated. A null button or null model leaves
     * the button's state unchanged.
     */
    public void paint_active_megusta(Button btn_like, CommentRestaurant.Like.LikeModel megusta){

        if(btn_like!=null && megusta!=null){
            if(megusta.getCount()>0){
                if(megusta.getActive()>0){
                    btn_like.setActivated(true);

                }else{
                    btn_like.setActivated(false);
                }
            }else{
                btn_like.setActivated(false);
            }
        }
    }
    /**
     * Same rule as paint_active_megusta, applied to the muyUtil model.
     */
    public void paint_active_muyutil(Button btn_like, CommentRestaurant.Like.LikeModel muyutil){

        if(btn_like!=null && muyutil!=null){
            if(muyutil.getCount()>0){
                if(muyutil.getActive()>0){
                    btn_like.setActivated(true);

                }else{
                    btn_like.setActivated(false);
                }
            }else{
                btn_like.setActivated(false);
            }
        }
    }
    /**
     * THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting in the
     * serial queue. The empty string argument is not read by doInBackground.
     */
    public void get_comments(){
        MyReviewsTask my_reviews = new MyReviewsTask();
        my_reviews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }
    /**
     * Rebuilds the whole comment list from one page of results. If the page is null or has no
     * comments, it shows the empty state in the else branch instead. It runs on the UI thread,
     * called from MyReviewsTask.onPostExecute.
     */
    public void populate_comments(final ResultComments rcomments){
        if(rcomments!=null && rcomments.getComments()!=null && rcomments.getComments().length>0) {

            final LayoutInflater inflater2 = mActivity.getLayoutInflater();
            // Runs before getSessionCiudad is read for the count text and the banner click below.
            mActivity.login_city();
            // If any view field is null and main_view exists, the views are looked up again from
            // main_view so the null checks below can pass.
            if(loadingComments==null || holder_last_comments==null || holder_comments_btns==null || btn_more_comments==null || tw_count_reviews_country==null || tw_top_calificadores==null){
                if(main_view!=null){
                    loadingComments = (CardLoading) main_view.findViewById(R.id.loadingComments);
                    holder_last_comments= (LinearLayout) main_view.findViewById(R.id.holder_last_comments);

                    holder_comments_btns= (LinearLayout) main_view.findViewById(R.id.holder_comment_btns);
                    btn_more_comments= (Button) main_view.findViewById(R.id.btn_more_comments);
                    tw_count_reviews_country= (TextView) main_view.findViewById(R.id.tw_count_reviews_country);
                    tw_top_calificadores = (TextView) main_view.findViewById(R.id.tw_top_calificadores);
                }

            }
            // Hides the empty state, which may still be visible if an earlier load returned no
            // comments.
            if(ll_empty_comments!=null){
                ll_empty_comments.setVisibility(View.GONE);
            }


            // The banner appears only when the user has at least one main-country rank entry with
            // review data. Only the first entry is used.
            if(actualUser!=null && actualUser.getUser_data()!=null && actualUser.getUser_data().getRank_main_country()!=null && actualUser.getUser_data().getRank_main_country().length>0 && actualUser.getUser_data().getRank_main_country()[0].getReviews()!=null){
                Drawable yellow_bubble = ContextCompat.getDrawable(mActivity,R.drawable.ic_comment_yellow_bubble);

                String message = actualUser.getUser_data().getRank_main_country()[0].getReviews().getMessage();
                // Replaces the placeholders in the server message: the rank is wrapped in a yellow
                // font tag, and the country name is inserted as plain text. Html.fromHtml then
                // renders the markup.
                message=message.replace("!#rank#!","<font color=#ffb71c>"+actualUser.getUser_data().getRank_main_country()[0].getReviews().getRank()+"<strong></strong></font>");
                message=message.replace("!#country#!",actualUser.getUser_data().getRank_main_country()[0].getReviews().getCountry());
                if(tw_top_calificadores!=null){
                    tw_top_calificadores.setText(Html.fromHtml(message));
                    tw_top_calificadores.setCompoundDrawablesWithIntrinsicBounds(yellow_bubble,null,null,null );
                    tw_top_calificadores.setVisibility(View.VISIBLE);
                    tw_top_calificadores.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.login_city();
                            // Opens the ranking screen only when the current city's display name
                            // matches the ranking country, ignoring case. Otherwise the tap does
                            // nothing.
                            if(mActivity.getSessionCiudad().getCiudadInstance().getCity_display_name().equalsIgnoreCase(actualUser.getUser_data().getRank_main_country()[0].getReviews().getCountry())){
                                Intent i_ranking_user = new Intent(mActivity, RankingUsersActivity.class);

                                mActivity.startActivity(i_ranking_user);
                            }
                        }
                    });
                }

            }
            if(tw_count_reviews_country!=null){
                // Uses the total count reported by the server, not the length of the comments
                // array, which holds at most one page.
                tw_count_reviews_country.setText(rcomments.getCount()+" comentarios en "+mActivity.getSessionCiudad().getCiudadInstance().getCity_display_name());
                tw_count_reviews_country.setVisibility(View.VISIBLE);
                tw_count_reviews_country.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The city change screen opens only when UtilsDegusta.isFirstClick()
                        // returns true.
                        if(UtilsDegusta.isFirstClick()){
                            Intent i_change_city = new Intent(mActivity, CambiarCiudadActivity.class);
                            startActivity(i_change_city);
                        }
                    }
                });
            }

            Display display = mActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Each thumbnail tile is a quarter of the screen width minus 10dp. For example, on a
            // 1080px-wide screen where 10dp converts to 30px, the tile is 270 - 30 = 240px square.
            int width_4th_display=(size.x/4)-(int) UtilsDegusta.convertDpToPixel(10,mActivity);

            // Gathers the ids of every picture from every comment, in order, including pictures
            // beyond the four tiles shown per card. The gallery therefore lists them all.
            List<Integer>ids_pictures_comments_for_feed_gallery=new ArrayList<>();
            for(int i=0;i<rcomments.getComments().length;i++){
                CommentRestaurant commentF = rcomments.getComments()[i];
                if(commentF!=null && commentF.getPictures()!=null && commentF.getPictures().length>0){
                    for(int j=0;j<commentF.getPictures().length;j++){
                        ids_pictures_comments_for_feed_gallery.add(commentF.getPictures()[j].getId());
                    }
                }
            }
            // i_zoom is built only when at least one id exists. The tile click handler checks it
            // for null before using it.
            if(ids_pictures_comments_for_feed_gallery.size()>0){
                int[] ids_empty_pictures= new int[ids_pictures_comments_for_feed_gallery.size()];
                for(int i = 0;i<ids_pictures_comments_for_feed_gallery.size();i++){
                    ids_empty_pictures[i] = ids_pictures_comments_for_feed_gallery.get(i).intValue();
                }
                i_zoom= new Intent(mActivity.getApplicationContext(),FeedFotosActivity.class);

                i_zoom.putExtra("ids_empty_pictures",ids_empty_pictures);
                i_zoom.putExtra("origen","Comentario Foto");
            }
            if(holder_last_comments!=null){
                // Clears old cards so that a second population does not append duplicates.
                holder_last_comments.removeAllViews();
            }
            for(int i=0;i<rcomments.getComments().length;i++){
                final CommentRestaurant commentData = rcomments.getComments()[i];
                View comment_layout = inflater2.inflate(R.layout.layout_comment_user, holder_last_comments,false);
                // This tag marks the card view and is also passed to each CommonLikeTask built for
                // this comment.
                final String tag_comment="tag_comment_"+commentData.getId();
                comment_layout.setTag(tag_comment);
                TextView tw_rest_comment_name = (TextView) comment_layout.findViewById(R.id.tw_rest_comment_name);
                TextView tw_rest_zone = (TextView) comment_layout.findViewById(R.id.tw_rest_zone);
                TextView tw_rest_comment_publish_date = (TextView) comment_layout.findViewById(R.id.tw_rest_comment_publish_date);
                ExpandableTextView tw_user_comment_review = (ExpandableTextView) comment_layout.findViewById(R.id.tw_user_comment_review);
                RoundedImageView riv_rest_comment_picture = (RoundedImageView) comment_layout.findViewById(R.id.riv_rest_comment_picture);


                RatingBarProm rb_user_comment_food = (RatingBarProm) comment_layout.findViewById(R.id.rb_user_comment_food);
                RatingBarProm rb_user_comment_service = (RatingBarProm) comment_layout.findViewById(R.id.rb_user_comment_service);
                RatingBarProm rb_user_comment_decor = (RatingBarProm) comment_layout.findViewById(R.id.rb_user_comment_decor);

                LinearLayout pictures_of_comment = (LinearLayout) comment_layout.findViewById(R.id.pictures_of_comment);
                View header_comment_row = comment_layout.findViewById(R.id.header_comment_row);

                // Each comment must carry at least one restaurant entry. The name, zone, picture
                // and click target all read index 0 without a check.
                tw_rest_comment_name.setText(commentData.getRestaurant()[0].getName());
                tw_rest_zone.setText(commentData.getRestaurant()[0].getNeighborhood());
                tw_rest_comment_publish_date.setText(commentData.getPublished_date_spanish());

                tw_user_comment_review.setTrim(true);
                tw_user_comment_review.setText(commentData.getReview().trim());

                rb_user_comment_food.setRating(commentData.getFood());
                rb_user_comment_service.setRating(commentData.getService());
                rb_user_comment_decor.setRating(commentData.getDecor());

                LinearLayout ll_likes = (LinearLayout) comment_layout.findViewById(R.id.ll_likes);
                final Button btn_megusta = (Button) comment_layout.findViewById(R.id.btn_megusta);
                Button btn_share = (Button) comment_layout.findViewById(R.id.btn_share);
                final TextView tw_megusta = (TextView) comment_layout.findViewById(R.id.tw_megusta);
                final LinearLayout ll_likes_count_holder = (LinearLayout) comment_layout.findViewById(R.id.ll_likes_count_holder);

                pictures_of_comment.removeAllViews();
                //Todo Hacer un holder para las fotos de los comentarios
                if(commentData.getPictures()!=null && commentData.getPictures().length>0){

                    // Caps the tiles at four. For example, 2 pictures give 2 tiles, and 7 pictures
                    // give 4 tiles.
                    int max_images;
                    if(commentData.getPictures().length<=4){
                        max_images = commentData.getPictures().length;
                    }else{
                        max_images=4;
                    }
                    for(int j=0;j<max_images;j++){
                        View image_of_picture_of_comment = inflater2.inflate(R.layout.layout_picture_of_comment, pictures_of_comment,false);
                        FrameLayout holder_picture_of_comment = (FrameLayout) image_of_picture_of_comment.findViewById(R.id.holder_picture_of_comment);
                        holder_picture_of_comment.getLayoutParams().width=width_4th_display;
                        holder_picture_of_comment.getLayoutParams().height=width_4th_display;
                        RoundedImageView riv_picture_of_comment = (RoundedImageView) image_of_picture_of_comment.findViewById(R.id.riv_picture_of_comment);
                        TextView tw_count_more_pictures = (TextView) image_of_picture_of_comment.findViewById(R.id.tw_count_more_pictures);
                        Picasso.get().load(commentData.getPictures()[j].getThumbnail_url_square())
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.drawable.placeholder_gallery_wait)
                                .resize(300, 300)
                                .centerCrop()
                                .into(riv_picture_of_comment);
                        final int j_save= j;
                        // The fourth tile (index 3) carries the overflow label when there are more
                        // than four pictures. For example, 7 pictures show "+ 3 fotos".
                        if(j_save==3 && commentData.getPictures().length>4){
                            tw_count_more_pictures.setText("+ "+(commentData.getPictures().length - 4)+" fotos");
                            tw_count_more_pictures.setVisibility(View.VISIBLE);
                        }else{
                            tw_count_more_pictures.setVisibility(View.GONE);
                        }
                        // The picture id is captured per tile so the gallery can scroll to the
                        // photo that was tapped.
                        final int id_picture = commentData.getPictures()[j_save].getId();
                        image_of_picture_of_comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(UtilsDegusta.isFirstClick()){
                                    if(i_zoom!=null){
                                        // Every tile shares the one i_zoom intent. Each tap
                                        // overwrites scroll_id, and also toolbar_title when user
                                        // data is present, before launching.
                                        i_zoom.putExtra("scroll_id",id_picture);
                                        if(commentData.getBasic_user_data()!=null && commentData.getBasic_user_data().length>0){
                                            i_zoom.putExtra("toolbar_title","Fotos en comentario de "+commentData.getBasic_user_data()[0].getDisplay_name());
                                        }
                                        mActivity.startActivity(i_zoom);
                                    }
                                }

                            }
                        });
                        pictures_of_comment.addView(image_of_picture_of_comment);
                    }

                }




                // The like section is shown only when the comment has a non-empty likes array, and
                // only its first entry is used.
                if(commentData.getLikes()!=null && commentData.getLikes().length>0) {
                    ll_likes.setVisibility(View.VISIBLE);
                    UtilsDegusta.like_comment_count_view_controller(commentData.getLikes()[0], tw_megusta, ll_likes_count_holder);
                    CommentRestaurant.Like.LikeModel megusta = commentData.getLikes()[0].getMeGusta();
                    commentData.getLikes()[0].getMuyUtil();
                    paint_active_megusta(btn_megusta, megusta);
                    btn_megusta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommentRestaurant.Like[] likes_local = commentData.getLikes();
                            // init_session runs before the login check, so the check reads the
                            // current session.
                            mActivity.init_session();
                            if (mActivity.getSessionDg().isLoggedIn()) {
                                // The button's activated state decides the action: an active like
                                // is reset and an inactive one is set.
                                if (btn_megusta.isActivated()) {

                                    // Optimistic update: the count and active flag change locally,
                                    // and the UI is repainted before the request runs. For
                                    // example, count 5 and active 1 become count 4 and active 0.
                                    likes_local[0].getMeGusta().setCount(likes_local[0].getMeGusta().getCount() - 1);
                                    likes_local[0].getMeGusta().setActive(0);
                                    UtilsDegusta.like_comment_count_view_controller(likes_local[0], tw_megusta, ll_likes_count_holder);
                                    paint_active_megusta(btn_megusta, likes_local[0].getMeGusta());
                                    //execute task
                                    final CommonLikeTask like_task = new CommonLikeTask("comments", commentData.getId(), tag_comment, "reset", "meGusta", mActivity);
                                    // The task is queued before it is executed, so older queued
                                    // tasks for the same comment are cancelled first.
                                    add_cola_task_megusta(like_task);
                                    like_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                                } else {
                                    likes_local[0].getMeGusta().setCount(likes_local[0].getMeGusta().getCount() + 1);
                                    likes_local[0].getMeGusta().setActive(1);
                                    UtilsDegusta.like_comment_count_view_controller(likes_local[0], tw_megusta, ll_likes_count_holder);
                                    paint_active_megusta(btn_megusta, likes_local[0].getMeGusta());
                                    //execute task
                                    final CommonLikeTask like_task = new CommonLikeTask("comments", commentData.getId(), tag_comment, "set", "meGusta", mActivity);
                                    add_cola_task_megusta(like_task);
                                    like_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                    // Tracking runs only when a like is set, not when it is reset.
                                    UtilsDegusta.track_like_comment(mActivity,commentData,"meGusta");
                                }
                            } else {
                                //mostrar login
                                DialogFragment myLogin = new MainLoginDialog();
                                // The login dialog gets the comment id and the pending action,
                                // reset or set, chosen by the button's current state.
                                Bundle myArg = new Bundle();
                                myArg.putInt("login.action.id_object",commentData.getId());

                                if(btn_megusta.isActivated()){
                                    myArg.putString("login.action", "degusta.megusta.reset");
                                }else{
                                    myArg.putString("login.action","degusta.megusta.set");
                                }
                                myLogin.setArguments(myArg);
                                // commitAllowingStateLoss lets the dialog be added even after the
                                // activity has saved its state, at the cost of that transaction
                                // not being restored.
                                mActivity.getSupportFragmentManager().beginTransaction().add(myLogin, "dialog_main_login").commitAllowingStateLoss();
                            }

                        }
                    });
                    // The share button gets its listener only inside this branch, so it has none
                    // when the comment has no likes.
                    btn_share.setOnClickListener(UtilsDegusta.compartirComentario(mActivity,commentData,"current_user_profile"));


                }else{
                    ll_likes.setVisibility(View.GONE);
                }


                Picasso.get().load(commentData.getRestaurant()[0].getRestaurant_picture_url())
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.rest_sin_foto)
                        .resize(300, 300)
                        .centerCrop()
                        .into(riv_rest_comment_picture);
                // Tapping the card header opens the restaurant, using the id of the comment's
                // first restaurant entry.
                header_comment_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(UtilsDegusta.isFirstClick()){
                            Intent i_restaurant = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                            i_restaurant.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i_restaurant.putExtra("id_restaurant", commentData.getRestaurant()[0].getId());
                            mActivity.startActivity(i_restaurant);
                        }

                    }
                });
                if(holder_last_comments!=null){
                    holder_last_comments.addView(comment_layout);
                }

            }
            if(holder_last_comments!=null){
                holder_last_comments.setVisibility(View.VISIBLE);
            }
            if(holder_comments_btns!=null){
                if(rcomments.getCount()>3) {
                    holder_comments_btns.setVisibility(View.VISIBLE);
                    btn_more_comments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()){
                                Intent i_my_reviews = new Intent(mActivity.getApplicationContext(), MyReviewsActivity.class);
                                mActivity.startActivity(i_my_reviews);
                            }
                        }
                    });
                    btn_more_comments.setText("Leer todos los comentarios (" + rcomments.getCount() + ")");
                }else{
                    holder_comments_btns.setVisibility(View.GONE);
                }
            }


        }else{


            // Reached when the result is null, has a null comments array, or has zero comments.
            if(ll_empty_comments!=null){
                ll_empty_comments.setVisibility(View.VISIBLE);
            }
            if(btn_empty_comments!=null){
                btn_empty_comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(UtilsDegusta.isFirstClick()){
                            Intent i_select_restaurant = new Intent(mActivity, SelectRestaurantActivity.class);
                            // The ACTION_NEXT extra set to ACTION_CALIFICAR tells the selection
                            // screen which flow should follow the restaurant choice.
                            i_select_restaurant.putExtra(SelectRestaurantActivity.ACTION_NEXT,SelectRestaurantActivity.ACTION_CALIFICAR);
                            startActivity(i_select_restaurant);
                        }

                    }
                });
            }

            if(tw_empty_comments!=null){
                tw_empty_comments.setText("No has escrito ningún comentario todavía.");

            }
            if(tw_count_reviews_country!=null){
                // The empty-state text still names the current city from the city session.
                tw_count_reviews_country.setText("Aún no tienes comentarios en "+mActivity.getSessionCiudad().getCiudadInstance().getCity_display_name());
                tw_count_reviews_country.setVisibility(View.VISIBLE);
                tw_count_reviews_country.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(UtilsDegusta.isFirstClick()){
                            Intent i_change_city = new Intent(mActivity, CambiarCiudadActivity.class);
                            startActivity(i_change_city);
                        }
                    }
                });


            }


        }

    }
    /**
     * Loads one page of the user's comments in the background and hands the parsed page to
     * populate_comments on the UI thread.
     */
    public class MyReviewsTask extends AsyncTask<String, Integer, String> {
        /**
         * Nothing here assigns offset, so as an int field it stays at its default of zero and the
         * first page is requested.
         */
        int offset;

        ApiDegustaPrivate apiRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        Gson gson = new Gson();
        @Override
        protected String doInBackground(String... params) {

            apiRequest = new ApiDegustaPrivate(mActivity,"PerfilTabComments");

            // Asks for three comments starting at offset. A null response makes doInBackground
            // return null.
            JSONObject reviewsObject = apiRequest.get_user_logget_comments(offset,3);
            if (reviewsObject != null) {
                return reviewsObject.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loading card is hidden whether or not the request succeeded.
            if(loadingComments!=null){
                loadingComments.setVisibility(View.GONE);
            }
            // On a null result nothing else happens: neither the list nor the empty state is
            // shown.
            if (result != null) {
                Log.d("r_user_comments",result);
                // Only a 200 response is parsed. apiRequest was set in doInBackground, which
                // always runs before this method.
                if (apiRequest.getRequest_code() == 200) {

                    ResultComments rcomments = gson.fromJson(result, ResultComments.class);

                    // Called from onPostExecute, so populate_comments touches views on the UI
                    // thread.
                    populate_comments(rcomments);
                }

            }

        }
    }
}
