/*
 * Shows one restaurant review and lets the user like it. onCreate reads the comment id and
 * restaurant name from the intent, registers a like-broadcast receiver and starts CommentTask.
 * CommentTask returns the comment as JSON, from an unexpired Reservoir entry or else from the API,
 * and populate_comment draws the author, ratings, owner reply, level bars, pictures and like
 * controls. populate_comment also stores the comment in the commentRestaurant field, which the
 * receiver and callbacks read. A like tap updates the count and button at once, queues a
 * CommonLikeTask through add_cola_task_megusta and runs it. likeCallBack, the
 * LikesCommentInterface entry given to each task, forwards results to callBackLikeFake, which
 * syncs the view and broadcasts refresh intents.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.dialogFragment.OptionCommentDialog;
import com.melbenia.degusta.android.interfaces.LikesCommentInterface;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.ExpandableTextView;
import com.melbenia.degusta.android.lib.RatingBarProm;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.OwnerComment;
import com.melbenia.degusta.android.model.ResponseLikeComment;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class CommentActivity extends DegustaBaseActivity implements LikesCommentInterface{
    /**
     * Action bar title: first taken from the intent extras, then replaced by the restaurant name
     * from the loaded comment.
     */
    String name_rest;
    ProgressBar loading;
    ScrollView scrollView;
    /**
     * height_c is the side in pixels of each square picture thumbnail, a quarter of the screen
     * width less 7dp; on a 1080 px wide screen where 7dp converts to 21 px, that gives 270 - 21 =
     * 249.
     */
    int id_comment, height_c;
    /**
     * Zoom intent built by populate_ids_to_send; it stays null while the comment has no pictures,
     * and the picture click then does nothing.
     */
    Intent i_zoom;
    Point size;
    LayoutInflater inflater;
    /**
     * Null until populate_comment runs, so the receiver and callBackLikeFake check it before
     * touching the views.
     */
    CommentRestaurant commentRestaurant;
    /**
     * Copy-on-write so add_cola_task_megusta can remove entries while iterating the same list
     * without a ConcurrentModificationException.
     */
    List<CommonLikeTask> colaMegusta = new CopyOnWriteArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_restaurant);
        baseCreate(savedInstanceState, "CommentActivity");
        // REGISTERS
        IntentFilter filter = new IntentFilter();
        // The receiver is not exported, so only this app can deliver this action to it; it is
        // unregistered in onDestroy.
        filter.addAction("superbase.ACTION_ME_GUSTA");
        likeCommentReceiver = new LikeCommentReceiver();
        ContextCompat.registerReceiver(this, likeCommentReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // END REGISTERS RECEIVER
        Bundle extras = getIntent().getExtras();
        // Without extras, id_comment stays 0 and name_rest stays null, and the task still runs for
        // id 0.
        if(extras != null){
            id_comment = extras.getInt("id_comment");
            name_rest = extras.getString("name_rest", "");
        }
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle(name_rest);
        alignTitleStart();
        activeDisplayBack();
        loading = (ProgressBar) findViewById(R.id.loading);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        inflater = getLayoutInflater();
        //dimensiones del dispositivo
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        size = new Point();
        d.getSize(size);
        // Four thumbnails fit across one row; the 7dp is taken off each one for spacing.
        height_c = (size.x / 4) - ((int)UtilsDegusta.convertDpToPixel(7, this));
        //empezamos a hacer la tarea
        new CommentTask(id_comment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }
    private LikeCommentReceiver likeCommentReceiver;
    /**
     * Turns a like broadcast for the shown comment into a tap on the like button, so it goes
     * through the same optimistic update, login check and task queueing as a real tap.
     */
    class LikeCommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("receiver", "likecomment");
            // A missing extra leaves the id at 0, which the check below rejects.
            int id_comment = 0;
            if(intent.getExtras() != null){
                id_comment = intent.getExtras().getInt("id_object");
            }
            // Acts only when the broadcast names the comment currently shown and the comment has
            // already loaded; any other id is ignored.
            if(id_comment > 0 && commentRestaurant != null && commentRestaurant.getId() == id_comment
                    && intent.getAction().equals("superbase.ACTION_ME_GUSTA")){
                // agregamos en la cola de like
                if(id_comment > 0){
                    Button btn_megusta = (Button) findViewById(R.id.btn_megusta);
                    if(btn_megusta != null){
                        // performClick toggles the current state: an activated button sends a
                        // reset, an inactive one sends a set.
                        btn_megusta.performClick();
                    }
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(likeCommentReceiver);
    }
    @Override
    public void callBackLikeFake(int id_restaurant, CommentRestaurant.Like[] likes, String action) {
        if(commentRestaurant != null){
            Button btn_megusta = (Button) findViewById(R.id.btn_megusta);
            TextView tw_megusta = (TextView) findViewById(R.id.tw_megusta);
            LinearLayout ll_likes_count_holder = (LinearLayout) findViewById(R.id.ll_likes_count_holder);
            UtilsDegusta.like_comment_count_view_controller(likes[0], tw_megusta, ll_likes_count_holder);
            if(action != null){
                if(action.equalsIgnoreCase("meGusta")){
                    // Writes the server's meGusta state back into the stored comment, so the next
                    // tap decides set or reset from that state.
                    commentRestaurant.getLikes()[0].setMeGusta(likes[0].getMeGusta());
                    paint_active_megusta(btn_megusta, likes[0].getMeGusta());
                }
            }
            Intent i = new Intent("restaurant.ACTION_UPDATE_COMMENTS");
            // setPackage limits delivery to receivers inside this app.
            i.setPackage(getPackageName());
            sendBroadcast(i);
            Intent ii = new Intent(PerfilAjenoActivity.ACTION_REFRESH_COMMENTS);
            ii.setPackage(getPackageName());
            sendBroadcast(ii);
        }
    }

    @Override
    public void likeCallBack(int id_restaurant, String review_action, ResponseLikeComment responseLikeComment, String action) {
        // Null or empty responses are dropped, so the view keeps the optimistic state set by the
        // click.
        if(responseLikeComment != null && responseLikeComment.getLikes() != null){
            if(responseLikeComment.getLikes().length > 0){
                callBackLikeFake(0, responseLikeComment.getLikes(), action);
            }
        }
    }

    /**
     * Adds the new task, then cancels and removes every other queued task for which
     * more_than_one_element_cola_like reports more than one entry with its id_object. Rapid
     * toggles on one comment thus leave the newest request running.
     */
    public void add_cola_task_megusta(CommonLikeTask commonLikeTask){
        // encola la nueva y cancela y quita las tareas anteriores del mismo objeto
        if(colaMegusta != null){
            colaMegusta.add(commonLikeTask);
        }
        if(colaMegusta != null && colaMegusta.size() > 0){
            for(CommonLikeTask taskNew : colaMegusta){
                if(taskNew != commonLikeTask && UtilsDegusta.more_than_one_element_cola_like(colaMegusta, taskNew.getId_object())){
                    // cancel(true) may interrupt a task already running on its worker thread.
                    taskNew.cancel(true);
                    colaMegusta.remove(taskNew);
                }
            }
        }
        // The new task is added before the sweep and skipped by it, so the sweep never cancels it.
    }
    /**
     * Activated only when both count and active are above zero; count 0 with active 1 stays
     * deactivated, and a null button or model leaves the state untouched.
     */
    public void paint_active_megusta(Button btn_megusta, CommentRestaurant.Like.LikeModel megusta){
        if (btn_megusta != null && megusta != null) {
            if(megusta.getCount() > 0){
                if(megusta.getActive() > 0){
                    btn_megusta.setActivated(true);
                }else{
                    btn_megusta.setActivated(false);
                }
            }else{
                btn_megusta.setActivated(false);
            }
        }
    }
    /**
     * Collects the ids of all pictures, not only the four thumbnails shown, into an int array for
     * FeedFotosActivity. With no pictures i_zoom is not rebuilt.
     */
    public void populate_ids_to_send(CommentRestaurant commentRestaurant){
        List<Integer> ids_pictures = new ArrayList<>();
        if(commentRestaurant != null){
            if(commentRestaurant.getPictures() != null){
                if(commentRestaurant.getPictures().length > 0){
                    for(int i = 0; i < commentRestaurant.getPictures().length; i++){
                        ids_pictures.add(commentRestaurant.getPictures()[i].getId());
                    }
                }
            }
        }
        if(ids_pictures.size() > 0){
            int[] array_ids = new int[ids_pictures.size()];
            for(int i = 0; i<ids_pictures.size(); i++){
                array_ids[i] = ids_pictures.get(i);
            }
            i_zoom = new Intent(CommentActivity.this, FeedFotosActivity.class);
            i_zoom.putExtra("ids_empty_pictures", array_ids);
            i_zoom.putExtra("origen", "Fotos Comentario");
        }
    }
    /**
     * Indexes getBasic_user_data()[0] without a check, so the comment must carry at least one user
     * entry. All view work is skipped when the layout lacks tw_user_comment_name.
     */
    public void populate_comment(final CommentRestaurant commentRestaurant){
        this.commentRestaurant=commentRestaurant;
        // Tag passed to every CommonLikeTask started for this comment.
        final String tag_comment = "tag_comment_"+commentRestaurant.getId();
        View.OnClickListener change_view_user_clicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the author's profile only when UtilsDegusta.isFirstClick allows it.
                if(UtilsDegusta.isFirstClick()){
                    Intent user = new Intent(CommentActivity.this, PerfilAjenoActivity.class);
                    user.putExtra("id_user_local", commentRestaurant.getBasic_user_data()[0].getId());
                    startActivity(user);
                }
            }
        };
        TextView tw_user_comment_name = (TextView) findViewById(R.id.tw_user_comment_name);
        TextView tw_user_comment_lvl_name = (TextView) findViewById(R.id.tw_user_comment_lvl_name);
        TextView tw_user_comment_points = (TextView) findViewById(R.id.tw_user_comment_points);
        TextView tw_user_comment_reviews = (TextView) findViewById(R.id.tw_user_comment_reviews);
        TextView tw_user_comment_publish_date = (TextView) findViewById(R.id.tw_user_comment_publish_date);
        TextView tw_user_comment_review = (TextView) findViewById(R.id.tw_user_comment_review);
        RoundedImageView riv_user_comment_picture = (RoundedImageView) findViewById(R.id.riv_user_comment_picture);
        RatingBar rb_user_comment_lvl_n = (RatingBar) findViewById(R.id.rb_user_comment_lvl_n);
        RatingBar rb_user_comment_lvl_f = (RatingBar) findViewById(R.id.rb_user_comment_lvl_f);
        RatingBar rb_user_comment_lvl_d = (RatingBar) findViewById(R.id.rb_user_comment_lvl_d);
        RatingBar rb_user_comment_lvl_d_pro = (RatingBar) findViewById(R.id.rb_user_comment_lvl_d_pro);
        // ratings
        RatingBar rb_user_comment_food = (RatingBarProm) findViewById(R.id.rb_user_comment_food);
        RatingBar rb_user_comment_service = (RatingBarProm) findViewById(R.id.rb_user_comment_service);
        RatingBar rb_user_comment_decor = (RatingBarProm) findViewById(R.id.rb_user_comment_decor);
        // end rate
        RelativeLayout btn_options_comment = (RelativeLayout) findViewById(R.id.btn_options_comment);
        ImageView iw_user_badge = (ImageView) findViewById(R.id.iw_user_badge);
        LinearLayout answer_holder = (LinearLayout) findViewById(R.id.answer_holder);
        TextView tw_answer_owner = (TextView) findViewById(R.id.tw_answer_owner);
        ExpandableTextView tw_user_rest_answer = (ExpandableTextView) findViewById(R.id.tw_user_rest_answer);
        // btn like y share
        LinearLayout ll_likes = (LinearLayout) findViewById(R.id.ll_likes);
        final Button btn_megusta = (Button) findViewById(R.id.btn_megusta);
        Button btn_share = (Button) findViewById(R.id.btn_share);
        final TextView tw_megusta = (TextView) findViewById(R.id.tw_megusta);
        final LinearLayout ll_likes_count_holder = (LinearLayout) findViewById(R.id.ll_likes_count_holder);
        if(tw_user_comment_name != null){
            //chekear respuesta del admin del bar
            if(commentRestaurant.getOwner_response() != null){
                if(commentRestaurant.getOwner_response().length > 0){
                    OwnerComment oc = commentRestaurant.getOwner_response()[0];
                    // Html.fromHtml renders the restaurant name in bold before "Respondio:".
                    tw_answer_owner.setText(Html.fromHtml("<b>"+oc.getRestaurant_name()+"</b> Respondio:"));
                    tw_user_rest_answer.setText(oc.getResponse());
                    answer_holder.setVisibility(View.VISIBLE);
                }else{
                    answer_holder.setVisibility(View.GONE);
                }
            }else{
                answer_holder.setVisibility(View.GONE);
            }
            //chequear respuesta del admin del bar
            tw_user_comment_name.setText(commentRestaurant.getBasic_user_data()[0].getDisplay_name());
            tw_user_comment_lvl_name.setText(commentRestaurant.getBasic_user_data()[0].getLevel_name_show());
            tw_user_comment_points.setText(Html.fromHtml("<font color=#000><b>"+commentRestaurant.getBasic_user_data()[0].getPoints()+"</b></font> puntos"));
            tw_user_comment_reviews.setText(Html.fromHtml("<font color=#000><b>"+commentRestaurant.getBasic_user_data()[0].getNumber_of_reviews()+"</b></font> comentarios"));
            tw_user_comment_publish_date.setText(commentRestaurant.getPublished_date_spanish());
            tw_user_comment_review.setText(commentRestaurant.getReview().trim());
            tw_user_comment_lvl_name.setTextColor(UtilsDegusta.get_user_badge_color(this, commentRestaurant.getBasic_user_data()[0].getLevel()));
            rb_user_comment_food.setRating(commentRestaurant.getFood());
            rb_user_comment_service.setRating(commentRestaurant.getService());
            rb_user_comment_decor.setRating(commentRestaurant.getDecor());
            View header_comment_row = findViewById(R.id.header_comment_row);
            LinearLayout pictures_of_comment = (LinearLayout) findViewById(R.id.pictures_of_comment);
            if(header_comment_row != null){
                header_comment_row.setOnClickListener(change_view_user_clicked);
            }
            // A null badge drawable for the level hides the badge view instead of leaving an old
            // image.
            if(UtilsDegusta.get_user_badge(this, commentRestaurant.getBasic_user_data()[0].getLevel()) != null){
                iw_user_badge.setImageDrawable(UtilsDegusta.get_user_badge(this, commentRestaurant.getBasic_user_data()[0].getLevel()));
                iw_user_badge.setVisibility(View.VISIBLE);
            }else{
                iw_user_badge.setVisibility(View.GONE);
            }
            //actualizar el titulo del nombre
            if(commentRestaurant.getRestaurant() != null){
                if(commentRestaurant.getRestaurant().length > 0){
                    // The name from the payload replaces the title from the intent extras.
                    name_rest = commentRestaurant.getRestaurant()[0].getName();
                    setActionbarTitle(name_rest);
                }
            }
            // setup del btn Opciones comment user dueño del comment
            btn_options_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptionCommentDialog optionCommentDialog = new OptionCommentDialog();
                    Gson gson = new Gson();
                    Bundle b = new Bundle();
                    // The dialog gets the comment serialized with Gson. If it reports the comment
                    // blocked, this screen finishes.
                    b.putString("json_model", gson.toJson(commentRestaurant));
                    optionCommentDialog.setArguments(b);
                    optionCommentDialog.setOnCommentBlocked(new OptionCommentDialog.OnCommentBlocked() {
                        @Override
                        public void onCommentBlocked() {
                            finish();
                        }
                    });
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // state has been saved.
                    getSupportFragmentManager().beginTransaction().add(optionCommentDialog, "dialog_options_comments").commitAllowingStateLoss();
                }
            });

            //end setup btn
            // imagenes de Level view
            if(commentRestaurant.getBasic_user_data()[0].getFoodie() > 0){
                if(commentRestaurant.getBasic_user_data()[0].getLevel() > 7){
                    if(commentRestaurant.getBasic_user_data()[0].getLevel() > 8){
                        rb_user_comment_lvl_d_pro.setVisibility(View.VISIBLE);
                        rb_user_comment_lvl_d.setVisibility(View.GONE);
                        rb_user_comment_lvl_f.setVisibility(View.GONE);
                        rb_user_comment_lvl_n.setVisibility(View.GONE);
                        rb_user_comment_lvl_d_pro.setRating(commentRestaurant.getBasic_user_data()[0].getLevel_stars().getNum());
                    }else{
                        rb_user_comment_lvl_d_pro.setVisibility(View.GONE);
                        rb_user_comment_lvl_d.setVisibility(View.VISIBLE);
                        rb_user_comment_lvl_f.setVisibility(View.GONE);
                        rb_user_comment_lvl_n.setVisibility(View.GONE);
                        rb_user_comment_lvl_d.setRating(commentRestaurant.getBasic_user_data()[0].getLevel_stars().getNum());
                    }
                }else{
                    rb_user_comment_lvl_d_pro.setVisibility(View.GONE);
                    rb_user_comment_lvl_d.setVisibility(View.GONE);
                    rb_user_comment_lvl_f.setVisibility(View.VISIBLE);
                    rb_user_comment_lvl_n.setVisibility(View.GONE);
                    rb_user_comment_lvl_f.setRating(commentRestaurant.getBasic_user_data()[0].getLevel_stars().getNum());
                }
            }else{
                rb_user_comment_lvl_d_pro.setVisibility(View.GONE);
                rb_user_comment_lvl_d.setVisibility(View.GONE);
                rb_user_comment_lvl_f.setVisibility(View.GONE);
                rb_user_comment_lvl_n.setVisibility(View.VISIBLE);
                rb_user_comment_lvl_n.setRating(commentRestaurant.getBasic_user_data()[0].getLevel_stars().getNum());
            }
            //end imagenes de level view
            // setup del like
            if(commentRestaurant.getLikes() != null){
                if(commentRestaurant.getLikes().length >0){
                    ll_likes.setVisibility(View.VISIBLE);
                    CommentRestaurant.Like like = commentRestaurant.getLikes()[0];
                    UtilsDegusta.like_comment_count_view_controller(like, tw_megusta, ll_likes_count_holder);
                    // Label is the count followed by " Me gusta", e.g. a count of 3 gives "3 Me
                    // gusta".
                    tw_megusta.setText(commentRestaurant.getLikes()[0].getMeGusta().getCount()+" Me gusta");
                    final CommentRestaurant.Like.LikeModel megusta = commentRestaurant.getLikes()[0].getMeGusta();
                    // pintar los botones
                    paint_active_megusta(btn_megusta, megusta);
                    // END pintar
                    btn_megusta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the stored array at click time, so it sees values written back
                            // by callBackLikeFake.
                            CommentRestaurant.Like[] like = commentRestaurant.getLikes();
                            CommonLikeTask commonLikeTask;
                            // The session is initialised before isLoggedIn is checked.
                            init_session();
                            // comprobar session activa
                            if(getSessionDg().isLoggedIn()){
                                // An activated button means the user already likes the comment, so
                                // the count drops by one (5 becomes 4), active is cleared and a
                                // "reset" request is sent.
                                if(btn_megusta.isActivated()){
                                    like[0].getMeGusta().setCount(like[0].getMeGusta().getCount()-1);
                                    like[0].getMeGusta().setActive(0);
                                    UtilsDegusta.like_comment_count_view_controller(like[0], tw_megusta, ll_likes_count_holder);
                                    paint_active_megusta(btn_megusta, like[0].getMeGusta());
                                    //ejecutar el async para meGusta
                                    commonLikeTask = new CommonLikeTask("comments", commentRestaurant.getId(), tag_comment, "reset", "meGusta", CommentActivity.this);
                                    add_cola_task_megusta(commonLikeTask);
                                    commonLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                }else{
                                    // Not yet liked: the count rises by one, active becomes 1, a
                                    // "set" request is sent, and only this path records a tracking
                                    // event.
                                    like[0].getMeGusta().setCount(like[0].getMeGusta().getCount()+1);
                                    like[0].getMeGusta().setActive(1);
                                    UtilsDegusta.like_comment_count_view_controller(like[0], tw_megusta, ll_likes_count_holder);
                                    paint_active_megusta(btn_megusta, like[0].getMeGusta());
                                    //ejecutar el async para meGusta
                                    commonLikeTask = new CommonLikeTask("comments", commentRestaurant.getId(), tag_comment, "set", "meGusta", CommentActivity.this);
                                    add_cola_task_megusta(commonLikeTask);
                                    commonLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                    // tracker
                                    UtilsDegusta.track_like_comment(CommentActivity.this, commentRestaurant, "meGusta");
                                }
                            }else{
                                // session inactiva, debemos mostrar el dialog de login
                                DialogFragment mainLoginDialog = new MainLoginDialog();
                                Bundle b = new Bundle();
                                b.putInt("login.action.id_object", commentRestaurant.getId());
                                if(btn_megusta.isActivated()){
                                    b.putString("login.action", "degusta.megusta.reset");
                                }else{
                                    b.putString("login.action", "degusta.megusta.set");
                                }
                                mainLoginDialog.setArguments(b);
                                getSupportFragmentManager().beginTransaction().add(mainLoginDialog, "dialog_main_login").commitAllowingStateLoss();
                            }
                        }
                    });
                    // setup del share
                    btn_share.setOnClickListener(UtilsDegusta.compartirComentario(CommentActivity.this, commentRestaurant, "comment_view"));
                    //end share
                }else{
                    ll_likes.setVisibility(View.GONE);
                }
            }else{
                ll_likes.setVisibility(View.GONE);
            }
            //end like
            // setup de las imagenes subidas en el comment
            pictures_of_comment.removeAllViews();
            if(commentRestaurant.getPictures() != null){
                if(commentRestaurant.getPictures().length > 0){
                    // At most four thumbnails are shown; with 7 pictures, four appear and the
                    // fourth is labelled "+ 3 fotos".
                    int max = 4;
                    if(commentRestaurant.getPictures().length <= max){
                        max = commentRestaurant.getPictures().length;
                    }
                    for (int i = 0; i < max; i++){
                        View v = inflater.inflate(R.layout.layout_picture_of_comment, pictures_of_comment, false);
                        FrameLayout holder_picture_of_comment = (FrameLayout) v.findViewById(R.id.holder_picture_of_comment);
                        // Each holder is forced to the square size computed in onCreate.
                        holder_picture_of_comment.getLayoutParams().width = height_c;
                        holder_picture_of_comment.getLayoutParams().height = height_c;
                        RoundedImageView riv_picture_of_comment = (RoundedImageView) v.findViewById(R.id.riv_picture_of_comment);
                        TextView tw_count_more_pictures = (TextView) v.findViewById(R.id.tw_count_more_pictures);
                        // RGB_565 uses two bytes per pixel instead of four; the image is resized
                        // to 300x300 and center-cropped.
                        Picasso.get().load(commentRestaurant.getPictures()[i].getThumbnail_url_square()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholder_gallery_wait).resize(300,300).centerCrop().into(riv_picture_of_comment);
                        // mostrar si la cant total es mayor a 4
                        int j = i;
                        // Only the fourth thumbnail (index 3) gets the overflow label, and only
                        // when more pictures remain.
                        if(j == 3 && commentRestaurant.getPictures().length > (j+1)){
                            tw_count_more_pictures.setText("+ "+(commentRestaurant.getPictures().length-(j+1))+" fotos");
                            tw_count_more_pictures.setVisibility(View.VISIBLE);
                        }else{
                            tw_count_more_pictures.setVisibility(View.GONE);
                        }
                        // onclick event
                        final int id_picture = commentRestaurant.getPictures()[j].getId();
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(UtilsDegusta.isFirstClick()){
                                    // The intent is rebuilt on every click; the gallery opens only
                                    // when the comment has pictures.
                                    populate_ids_to_send(commentRestaurant);
                                    if(i_zoom != null){
                                        i_zoom.putExtra("scroll_id", id_picture);
                                        if(commentRestaurant.getBasic_user_data() != null){
                                            if(commentRestaurant.getBasic_user_data().length > 0){
                                                // The gallery title names the author only when user
                                                // data is present.
                                                i_zoom.putExtra("toolbar_title", "Fotos en comentario de "+commentRestaurant.getBasic_user_data()[0].getDisplay_name());
                                            }
                                        }
                                        startActivity(i_zoom);
                                    }
                                }
                            }
                        });
                        //end onclick;
                        pictures_of_comment.addView(v);
                    }
                }
            }
            //end imagenes del comment
            Picasso.get().load(commentRestaurant.getBasic_user_data()[0].getUser_picture_url()).placeholder(R.drawable.rest_sin_foto).resize(300,300).centerCrop().into(riv_user_comment_picture);
            // The content stays hidden until it is fully populated.
            scrollView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Loads one comment off the main thread. cached_comment records whether the JSON came from the
     * cache, which decides in onPostExecute whether the result needs a 200 status and a cache
     * write.
     */
    public class CommentTask extends AsyncTask<String, Integer, String>{
        int id_comment;
        boolean cached_comment = false;
        String key_cache_comment;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        public CommentTask(int id_comment){
            this.id_comment = id_comment;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String r = null;
            // With no current activity, r stays null and onPostExecute only hides the loader.
            DegustaBaseActivity actual_activity = CommentActivity.this.actual_activity;
            if(actual_activity != null){
                apiRequest = new ApiDegustaPrivate(CommentActivity.this);
                // The key is CacheKeys.COMMENT_REST, an underscore and the id, so each comment has
                // its own cache entry.
                key_cache_comment = CacheKeys.COMMENT_REST+"_"+id_comment;
                boolean r_is_json = false;
                try{
                    // Any exception from the cache read, or a missing or expired entry, ends in
                    // the catch below, which fetches from the server.
                    CommentRestaurant commentRestaurant = Reservoir.get(key_cache_comment, CommentRestaurant.class);
                    if(commentRestaurant != null){
                        if(!CacheKeys.is_expire(commentRestaurant.getExpire_time())){
                            r = gson.toJson(commentRestaurant);
                            cached_comment = true;
                            r_is_json = true;
                        }
                    }
                    // An expired or missing entry is deleted, then the throw jumps to the network
                    // fetch.
                    if(!r_is_json){
                        Reservoir.delete(key_cache_comment);
                        throw new Exception();
                    }
                }catch (Exception e){
                    // sin cache valido, se pide al servidor
                    JSONObject jj = apiRequest.get_comment_by_id(id_comment);
                    if(jj != null){
                        r = jj.toString();
                    }
                }
            }
            return r;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(loading!= null){
                loading.setVisibility(View.GONE);
            }
            if(s != null){
                Log.d("r_one_comment", s);
                // Server data is accepted only on HTTP 200, cached data always; apiRequest is set
                // whenever s is non-null, because both come from the same branch.
                if(apiRequest.getRequest_code() == 200 || cached_comment){
                    CommentRestaurant commentRestaurant = gson.fromJson(s, CommentRestaurant.class);
                    try{
                        if(!cached_comment){
                            // Fresh server data is stamped to expire after CacheKeys.TWO_MINUTES
                            // and stored. Cached data is not stored again, so its expiry is not
                            // extended.
                            commentRestaurant.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache_comment, commentRestaurant);
                        }
                    }catch (Exception e){
                        // A failed cache write is only logged, and the comment is still shown.
                        e.printStackTrace();
                    }
                    populate_comment(commentRestaurant);
                }
            }
        }
    }
}
