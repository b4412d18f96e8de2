/*
 * Fetches one page of a restaurant's comments, or the comments with given ids, from the private
 * API on a background thread, then builds the comment rows on the UI thread. If a
 * RestaurantActivity already holds a parsed result, onPreExecute picks it up and doInBackground
 * makes no request. onPostExecute parses the JSON into resultComments and broadcasts the load
 * status. It then either inflates pending, rejected and published rows into LinearLayouts under
 * main_view, or, when main_view is null, appends the comments to a RecyclerView adapter's list.
 * Thumbnail clicks share the i_zoom intent built by populate_ids_to_send, and like clicks share
 * the colaMegusta queue of like tasks.
 */
package com.melbenia.degusta.android.AsyncTask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.CalificarActivityOne;
import com.melbenia.degusta.android.activity.CommentActivity;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.FeedFotosActivity;
import com.melbenia.degusta.android.activity.MasComentariosActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.adapter.CommentsRestaurantAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.dialogFragment.OptionCommentDialog;
import com.melbenia.degusta.android.dialogFragment.ValidarCorreoDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.ExpandableTextView;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.RatingBarProm;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.OwnerComment;
import com.melbenia.degusta.android.model.ResultComments;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class CommentsRestaurantTask extends DgAsyncRX {

    /**
     * Paging offset sent to get_comments_restaurant; it is ignored when comments are fetched by id
     * or reused from the activity.
     */
    int offset;
    /**
     * limit is the page size sent to the API; in adapter mode, a positive limit also makes a new
     * adapter start with a last request count of 0.
     */
    int limit, id_restaurant;
    /**
     * Passed unchanged to CommentsRestaurantAdapter when this task creates the adapter.
     */
    int show_items;
    /**
     * type selects the comment listing in the API call and in the adapter; name_restaurant goes
     * into launched intents and is left null by the RecyclerView constructor.
     */
    String type, name_restaurant;
    /**
     * A non-null main_view selects inline mode, where rows are inflated into its holders;
     * firstloading is the progress view that onPreExecute shows and onPostExecute hides.
     */
    View main_view, firstloading;
    /**
     * Either parsed from the response or taken from RestaurantActivity in onPreExecute; when it is
     * already non-null, doInBackground skips the network call.
     */
    ResultComments resultComments;
    /**
     * Adapter mode only; when null here, onPostExecute creates the adapter and attaches it to
     * listview.
     */
    HeaderFooterRecyclerViewAdapter adapter;
    RecyclerView listview;
    /**
     * height_c is the side in pixels of each square comment thumbnail, derived in the constructors
     * from width.
     */
    int filter_count, width, height_c;
    /**
     * Set only by the RestaurantActivity constructor; it makes onPreExecute try to reuse the
     * activity's cached ResultComments.
     */
    boolean restaurantActivityFlag = false;
    /**
     * Photo-viewer intent, built by populate_ids_to_send and then started by a thumbnail click
     * handler.
     */
    Intent i_zoom;
    /**
     * Held weakly so the running task does not keep the activity alive; every use must handle
     * get() returning null.
     */
    WeakReference<DegustaBaseActivity> weakActivity;
    Gson gson = new Gson();
    /**
     * When non-empty, doInBackground fetches exactly these comments instead of a paged listing.
     */
    int[] ids_comments;
    /**
     * Like tasks started from this task's rows; a CopyOnWriteArrayList lets add_cola_task_megusta
     * remove entries while it iterates.
     */
    List<CommonLikeTask> colaMegusta = new CopyOnWriteArrayList<>();

    /**
     * Queues the new task, then cancels and drops the older queued like tasks for which
     * more_than_one_element_cola_like reports a duplicate id.
     */
    public void add_cola_task_megusta(CommonLikeTask commonLikeTask) {
        if (colaMegusta != null) {
            colaMegusta.add(commonLikeTask);
        }
        if (colaMegusta != null && colaMegusta.size() > 0) {
            // CopyOnWriteArrayList iterates over a snapshot, so removing tasks inside this loop
            // does not throw ConcurrentModificationException. The task being queued is skipped,
            // so it is never cancelled here.
            for (CommonLikeTask task : colaMegusta) {
                // The helper is given the whole queue, new task included, so an older task on the
                // same object id can be found and cancelled while the newest request survives.
                boolean result_cola = task != commonLikeTask && UtilsDegusta.more_than_one_element_cola_like(colaMegusta, task.getId_object());
                if (result_cola) {
                    task.cancel(true);
                    colaMegusta.remove(task);
                }
            }
        }
    }

    /**
     * Collects the picture ids of the published comment with id_comment, in display order, and
     * turns them into a FeedFotosActivity intent. Only resultComments.getComments() is searched,
     * so pending and rejected comments never produce an intent. If nothing matches or the comment
     * has no pictures, i_zoom is not reassigned. For a comment with pictures 11, 12 and 13, the
     * result is ids_send {11, 12, 13}.
     */
    public void populate_ids_to_send(int id_comment) {
        List<Integer> ids_fotos = new ArrayList<Integer>();

        DegustaBaseActivity mActivity = weakActivity.get();
        // With the activity gone there is no context for the intent, so nothing is built.
        if(mActivity!=null) {

            CommentRestaurant[] comments = resultComments.getComments();
            for (int e = 0; e < comments.length; e++) {
                CommentRestaurant comment = comments[e];
                if (id_comment == comment.getId()) {
                    if (comment != null && comment.getPictures() != null && comment.getPictures().length > 0) {
                        for (int i = 0; i < comment.getPictures().length; i++) {
                            ids_fotos.add(comment.getPictures()[i].getId());
                        }
                    }
                    // Stops at the first comment with this id; later duplicates are never read.
                    break;
                }
            }

            // The intent is built only for at least one id, so FeedFotosActivity never receives an
            // empty array from here.
            if (ids_fotos.size() > 0) {
                // Unboxes the list into the int[] form that the "ids_empty_pictures" extra
                // carries.
                int[] ids_send = new int[ids_fotos.size()];
                for (int i = 0; i < ids_fotos.size(); i++) {
                    ids_send[i] = ids_fotos.get(i);
                }

                i_zoom = new Intent(mActivity.getApplicationContext(), FeedFotosActivity.class);
                i_zoom.putExtra("ids_empty_pictures", ids_send);
                i_zoom.putExtra("origen", "Fotos Comentario");
            }
        }
    }

    /**
     * Inline-mode constructor: rows go into main_view's holders, and no adapter or comment ids are
     * set.
     */
    public CommentsRestaurantTask(DegustaBaseActivity mActivity, View firstloading, View main_view, int id_restaurant, int offset, int limit, int show_items, String type, String name_restaurant, int width) {
        this.weakActivity = new WeakReference<DegustaBaseActivity>(mActivity);
        this.offset = offset;
        this.id_restaurant = id_restaurant;
        this.limit = limit;
        this.show_items = show_items;
        this.firstloading = firstloading;
        this.main_view = main_view;
        this.type = type;
        this.name_restaurant = name_restaurant;
        this.width = width;
        // One quarter of the width minus 10dp, so four thumbnails fit in a row; for width 1080 on
        // a 3x screen, 10dp is 30px and height_c is 270 - 30 = 240.
        this.height_c = width / 4 - (int) UtilsDegusta.convertDpToPixel(10, mActivity);
    }

    /**
     * Adapter-mode constructor: main_view stays null, so onPostExecute fills listview through a
     * HeaderFooterRecyclerViewAdapter and name_restaurant stays null.
     */
    public CommentsRestaurantTask(DegustaBaseActivity mActivity, RecyclerView listview, View firstloading, HeaderFooterRecyclerViewAdapter adapter, int id_restaurant, int offset, int limit, int show_items, String type, int filter_count, int width) {
        this.weakActivity = new WeakReference<DegustaBaseActivity>(mActivity);
        this.adapter = adapter;
        this.offset = offset;
        this.id_restaurant = id_restaurant;
        this.listview = listview;
        this.limit = limit;
        this.show_items = show_items;
        this.firstloading = firstloading;
        this.type = type;
        this.filter_count = filter_count;
        this.width = width;
        this.height_c = width / 4 - (int) UtilsDegusta.convertDpToPixel(10, mActivity);
    }

    /**
     * RestaurantActivity constructor: inline mode that can fetch by comment ids and can reuse the
     * activity's already loaded result.
     */
    public CommentsRestaurantTask(RestaurantActivity mActivity, View firstloading, View main_view, int id_restaurant, int offset, int limit, int show_items, String type, String name_restaurant, int[] ids_comments, int width) {
        this.weakActivity = new WeakReference<DegustaBaseActivity>(mActivity);
        this.offset = offset;
        this.id_restaurant = id_restaurant;
        this.limit = limit;
        this.show_items = show_items;
        this.firstloading = firstloading;
        this.main_view = main_view;
        this.type = type;
        this.name_restaurant = name_restaurant;
        this.ids_comments = ids_comments;
        this.restaurantActivityFlag = true;
        this.width = width;
        this.height_c = width / 4 - (int) UtilsDegusta.convertDpToPixel(10, mActivity);
    }


    /**
     * Runs on the UI thread before doInBackground, so the cached result read here decides whether
     * a request is made.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The loading view is shown only in inline mode, though onPostExecute hides it in both
        // modes.
        if (this.main_view != null) {
            firstloading.setVisibility(View.VISIBLE);
        }

        DegustaBaseActivity mActivity = weakActivity.get();
        if (mActivity != null && this.restaurantActivityFlag) {
            // The cast is sound because restaurantActivityFlag is set only by the constructor that
            // takes a RestaurantActivity.
            resultComments = ((RestaurantActivity) mActivity).getResultComments();//Entramos caso especial.
        }
    }

    /**
     * Returns the raw JSON text, or null when the request returned nothing or a reused result made
     * a request unnecessary.
     */
    @Override
    protected String doInBackground(String... arg0) {
        JSONObject json1 = null;

        DegustaBaseActivity mActivity = weakActivity.get();

        // apiRequest is the inherited field, and onPostExecute reads its request code, so it is
        // created here even when no request follows.
        apiRequest = new ApiDegustaPrivate(mActivity);
        apiRequest.setRx_java(true);

        // Only with no reused result is the API called; otherwise null is returned and
        // onPostExecute works from resultComments.
        if (resultComments == null) {//En caso especial
            // Explicit comment ids take precedence over the type/limit/offset listing.
            if (ids_comments != null && ids_comments.length > 0) {
                json1 = apiRequest.get_comments_by_id(id_restaurant, ids_comments);
            } else {
                json1 = apiRequest.get_comments_restaurant(type, id_restaurant, limit, offset);
            }
            if (json1 != null) {
                return json1.toString();
            }
        }
        return null;
    }

    /**
     * A like button is active only when the like count is positive and the active flag is
     * positive: count 3 with active 1 activates it, while count 0 with active 1 does not. A null
     * button or model leaves the button's state unchanged.
     */
    public void paint_active_megusta(Button btn_megusta, CommentRestaurant.Like.LikeModel megusta) {
        if (btn_megusta != null) {
            if (megusta != null) {
                if (megusta.getCount() > 0) {
                    if (megusta.getActive() > 0) {
                        btn_megusta.setActivated(true);
                    } else {
                        btn_megusta.setActivated(false);
                    }
                } else {
                    btn_megusta.setActivated(false);
                }
            }

        }
    }

    /**
     * Inflates one comment row, fills its views and listeners, and appends it to comments_holder.
     * It does nothing for a null holder or a blocked author. The first entry of
     * getBasic_user_data() is read throughout, so each comment needs at least one. is_pending dims
     * the text and removes the profile link and likes bar; margin chooses a top-and-bottom border
     * over a bottom-only one.
     */
    public void populate_comment_main_view(CommentRestaurant comment, LinearLayout comments_holder, LayoutInflater vi, DegustaBaseActivity mActivity, boolean is_pending, boolean margin) {
        if (comments_holder != null) {
            if (!UtilsDegusta.is_user_blocked(mActivity, comment.getBasic_user_data()[0].getId_multi())) {
                View comment_main_view = vi.inflate(R.layout.layout_comment_restaurant, comments_holder, false);
                // The same string is set as the row's tag at the end and handed to every
                // CommonLikeTask created for this row.
                final String tag_comment = "tag_comment_" + comment.getId();
                final CommentRestaurant actualComment = comment;

                OnClickListener listener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A click is acted on only when UtilsDegusta.isFirstClick() returns true,
                        // so this listener can ignore some clicks.
                        if (UtilsDegusta.isFirstClick()) {
                            Intent intent = new Intent(mActivity.getApplicationContext(), PerfilAjenoActivity.class);
                            intent.putExtra("id_user_local", actualComment.getBasic_user_data()[0].getId());
                            mActivity.startActivity(intent);
                        }
                    }
                };

                View main_holder_comments = comment_main_view.findViewById(R.id.main_holder_comment);
                if (margin) {
                    // Published rows after the first get a top border too; the first published row
                    // and every pending or rejected row get only a bottom border.
                    main_holder_comments.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.border_top_bottom_grisborde3_bgwhite));
                } else {
                    main_holder_comments.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.border_bottom_grisborde3_bgwhite));
                }

                TextView user_comment_name = (TextView) comment_main_view.findViewById(R.id.tw_user_comment_name);
                TextView level_user = (TextView) comment_main_view.findViewById(R.id.tw_user_comment_lvl_name);
                TextView points_user = (TextView) comment_main_view.findViewById(R.id.tw_user_comment_points);
                TextView comments_user = (TextView) comment_main_view.findViewById(R.id.tw_user_comment_reviews);
                TextView published_date = (TextView) comment_main_view.findViewById(R.id.tw_user_comment_publish_date);
                ExpandableTextView comment_text = (ExpandableTextView) comment_main_view.findViewById(R.id.tw_user_comment_review);

                TextView tw_comment_fav_pin = (TextView) comment_main_view.findViewById(R.id.tw_comment_pin);

                RoundedImageView rounded_userpic_comment = (RoundedImageView) comment_main_view.findViewById(R.id.riv_user_comment_picture);

                RatingBar rtlvl_n = (RatingBar) comment_main_view.findViewById(R.id.rb_user_comment_lvl_n);
                RatingBar rtlvl_f = (RatingBar) comment_main_view.findViewById(R.id.rb_user_comment_lvl_f);
                RatingBar rtlvl_d = (RatingBar) comment_main_view.findViewById(R.id.rb_user_comment_lvl_d);
                RatingBar rtlvl_d_p = (RatingBar) comment_main_view.findViewById(R.id.rb_user_comment_lvl_d_pro);
                RatingBarProm rt_comment_food = (RatingBarProm) comment_main_view.findViewById(R.id.rb_user_comment_food);
                RatingBarProm rt_comment_service = (RatingBarProm) comment_main_view.findViewById(R.id.rb_user_comment_service);
                RatingBarProm rt_comment_decor = (RatingBarProm) comment_main_view.findViewById(R.id.rb_user_comment_decor);

                RelativeLayout comment_options_btn = (RelativeLayout) comment_main_view.findViewById(R.id.btn_options_comment);

                ImageView badge_iw = (ImageView) comment_main_view.findViewById(R.id.iw_user_badge);

                LinearLayout answer_holder = (LinearLayout) comment_main_view.findViewById(R.id.answer_holder);
                TextView tw_answer_owner = (TextView) comment_main_view.findViewById(R.id.tw_answer_owner);
                ExpandableTextView rest_answer = (ExpandableTextView) comment_main_view.findViewById(R.id.tw_user_rest_answer);

                //Likes.
                LinearLayout ll_likes = (LinearLayout) comment_main_view.findViewById(R.id.ll_likes);

                Button btn_megusta = (Button) comment_main_view.findViewById(R.id.btn_megusta);
                Button btn_share = (Button) comment_main_view.findViewById(R.id.btn_share);
                TextView tw_megusta = (TextView) comment_main_view.findViewById(R.id.tw_megusta);
                LinearLayout ll_likes_count_holder = (LinearLayout) comment_main_view.findViewById(R.id.ll_likes_count_holder);

                // Only the first owner response is shown; with none, the answer block is hidden.
                if(comment.getOwner_response()!=null && comment.getOwner_response().length>0){
                    OwnerComment oc = comment.getOwner_response()[0];
                    // Html.fromHtml renders the restaurant name in bold before the fixed Spanish
                    // label.
                    tw_answer_owner.setText(Html.fromHtml("<b>"+oc.getRestaurant_name()+"</b> Respondio:"));
                    rest_answer.setText(oc.getResponse());
                    answer_holder.setVisibility(View.VISIBLE);
                }else{
                    answer_holder.setVisibility(View.GONE);
                }

                user_comment_name.setText(comment.getBasic_user_data()[0].getDisplay_name());
                level_user.setText(comment.getBasic_user_data()[0].getLevel_name_show());
                // The user's points and review count are rendered in bold black through HTML font
                // tags, followed by fixed Spanish labels.
                points_user.setText(Html.fromHtml(("<font color=#000><b>" + comment.getBasic_user_data()[0].getPoints() + "</b></font> puntos")));
                comments_user.setText(Html.fromHtml(("<font color=#000><b>" + comment.getBasic_user_data()[0].getNumber_of_reviews() + "</b></font> comentarios")));
                published_date.setText(comment.getPublished_date_spanish());
                // Surrounding whitespace is trimmed from the review text before display.
                comment_text.setText(comment.getReview().trim());

                level_user.setTextColor(UtilsDegusta.get_user_badge_color(mActivity, comment.getBasic_user_data()[0].getLevel()));
                // Pending and rejected rows both pass is_pending as true, so both get the soft
                // grey text.
                if (is_pending) {
                    comment_text.setTextColor(ContextCompat.getColor(mActivity, R.color.gris_suave));
                }

                // The pin is shown whenever restaurant_favorite has at least one entry.
                if (comment.getRestaurant_favorite() != null && comment.getRestaurant_favorite().length > 0) {
                    tw_comment_fav_pin.setVisibility(View.VISIBLE);
                } else {
                    tw_comment_fav_pin.setVisibility(View.GONE);
                }

                // The options dialog gets the whole comment serialized by Gson under "json_model";
                // commitAllowingStateLoss lets the transaction commit even after the activity has
                // saved its state.
                comment_options_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment dialog = new OptionCommentDialog();
                        Gson gson = new Gson();
                        Bundle bundle = new Bundle();
                        bundle.putString("json_model", gson.toJson(actualComment));
                        dialog.setArguments(bundle);
                        FragmentManager v4_fm = mActivity.getSupportFragmentManager();
                        FragmentTransaction v4_ft = v4_fm.beginTransaction();
                        v4_ft.add(dialog, "dialog_options_comments");
                        v4_ft.commitAllowingStateLoss();
                    }
                });

                rt_comment_food.setRating(comment.getFood());
                rt_comment_service.setRating(comment.getService());
                rt_comment_decor.setRating(comment.getDecor());
                View header_comment_row = comment_main_view.findViewById(R.id.header_comment_row);
                LinearLayout holder_image_comments = (LinearLayout) comment_main_view.findViewById(R.id.pictures_of_comment);

                // Pending rows get an explicit null listener, so their header does not open the
                // author's profile.
                if (header_comment_row != null) {
                    if (!is_pending) {
                        header_comment_row.setOnClickListener(listener);
                    } else {
                        header_comment_row.setOnClickListener(null);
                    }
                }

                // A null badge drawable for the user's level hides the badge view.
                if (UtilsDegusta.get_user_badge(mActivity, comment.getBasic_user_data()[0].getLevel()) != null) {
                    badge_iw.setImageDrawable(UtilsDegusta.get_user_badge(mActivity, comment.getBasic_user_data()[0].getLevel()));
                    badge_iw.setVisibility(View.VISIBLE);
                } else {
                    badge_iw.setVisibility(View.GONE);
                }

	    		/*LOGICA GAMIFICACION*/
                if (comment.getBasic_user_data()[0].getFoodie() > 0) {
                    // One of the four level bars is shown, chosen by foodie and level: a positive
                    // foodie value with level above 8 selects the pro bar, with level 8 the d bar,
                    // with level 7 or below the f bar, and a foodie value of 0 or less selects the
                    // n bar whatever the level. For example, foodie 1 and level 9 show rtlvl_d_p
                    // with the level_stars count.
                    if (comment.getBasic_user_data()[0].getLevel() > 7) {
                        if (comment.getBasic_user_data()[0].getLevel() > 8) {
                            rtlvl_d_p.setVisibility(View.VISIBLE);
                            rtlvl_d.setVisibility(View.GONE);
                            rtlvl_f.setVisibility(View.GONE);
                            rtlvl_n.setVisibility(View.GONE);
                            rtlvl_d_p.setRating(comment.getBasic_user_data()[0].getLevel_stars().getNum());
                        } else {
                            rtlvl_d_p.setVisibility(View.GONE);
                            rtlvl_d.setVisibility(View.VISIBLE);
                            rtlvl_f.setVisibility(View.GONE);
                            rtlvl_n.setVisibility(View.GONE);
                            rtlvl_d.setRating(comment.getBasic_user_data()[0].getLevel_stars().getNum());
                        }
                    } else {
                        rtlvl_d_p.setVisibility(View.GONE);
                        rtlvl_d.setVisibility(View.GONE);
                        rtlvl_f.setVisibility(View.VISIBLE);
                        rtlvl_n.setVisibility(View.GONE);
                        rtlvl_f.setRating(comment.getBasic_user_data()[0].getLevel_stars().getNum());
                    }
                } else {
                    rtlvl_d_p.setVisibility(View.GONE);
                    rtlvl_d.setVisibility(View.GONE);
                    rtlvl_f.setVisibility(View.GONE);
                    rtlvl_n.setVisibility(View.VISIBLE);
                    rtlvl_n.setRating(comment.getBasic_user_data()[0].getLevel_stars().getNum());
                }

                // Every like sent from this row uses the "meGusta" type.
                final String type_like = "meGusta";//inicialmente por defecto. otro: muyUtil
                // The likes bar appears only for published rows with at least one Like entry, and
                // only likes[0] is read.
                if (comment.getLikes() != null && comment.getLikes().length > 0 && !is_pending) {
                    ll_likes.setVisibility(View.VISIBLE);
                    CommentRestaurant.Like.LikeModel megusta, muyutil;
                    megusta = comment.getLikes()[0].getMeGusta();
                    muyutil = comment.getLikes()[0].getMuyUtil();

                    // The count label and its holder are refreshed from the same Like object that
                    // the click handler later edits.
                    UtilsDegusta.like_comment_count_view_controller(comment.getLikes()[0], tw_megusta, ll_likes_count_holder);

                    paint_active_megusta(btn_megusta, megusta);

                    // The like toggle updates the model and the UI before the server call returns.
                    // With count 5 and active 1, a click gives count 4, active 0, a deactivated
                    // button and a "reset" task. Each task is queued first, which cancels older
                    // queued tasks for the same comment, and then runs on THREAD_POOL_EXECUTOR.
                    btn_megusta.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommentRestaurant.Like[] likes1 = actualComment.getLikes();
                            // The session is initialised before isLoggedIn() is read, so the check
                            // reflects the current stored session.
                            mActivity.init_session();
                            if (mActivity.getSessionDg().isLoggedIn()) {
                                CommonLikeTask mTask;
                                // The button's activated state, not the model, decides between
                                // removing and adding the like.
                                if (btn_megusta.isActivated()) {
                                    likes1[0].getMeGusta().setCount(likes1[0].getMeGusta().getCount() - 1);
                                    likes1[0].getMeGusta().setActive(0);
                                    UtilsDegusta.like_comment_count_view_controller(likes1[0], tw_megusta, ll_likes_count_holder);
                                    paint_active_megusta(btn_megusta, likes1[0].getMeGusta());
                                    mTask = new CommonLikeTask("comments", actualComment.getId(), tag_comment, "reset", type_like, mActivity);
                                    add_cola_task_megusta(mTask);
                                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                } else {
                                    likes1[0].getMeGusta().setCount(likes1[0].getMeGusta().getCount() + 1);
                                    likes1[0].getMeGusta().setActive(1);
                                    UtilsDegusta.like_comment_count_view_controller(likes1[0], tw_megusta, ll_likes_count_holder);
                                    paint_active_megusta(btn_megusta, likes1[0].getMeGusta());
                                    mTask = new CommonLikeTask("comments", actualComment.getId(), tag_comment, "set", type_like, mActivity);
                                    add_cola_task_megusta(mTask);
                                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                    // Tracking runs only when a like is added, never when it is
                                    // removed.
                                    UtilsDegusta.track_like_comment(mActivity, actualComment, "meGusta");
                                }
                            } else {
                                // Without a session, the login dialog receives the comment id and
                                // the like action chosen from the current button state.
                                DialogFragment dialogfLogin = new MainLoginDialog();
                                Bundle bundleLogin = new Bundle();
                                bundleLogin.putInt("login.action.id_object", actualComment.getId());
                                if (btn_megusta.isActivated()) {
                                    bundleLogin.putString("login.action", "degusta.megusta.reset");
                                } else {
                                    bundleLogin.putString("login.action", "degusta.megusta.set");
                                }
                                dialogfLogin.setArguments(bundleLogin);
                                FragmentManager loginfm = mActivity.getSupportFragmentManager();
                                FragmentTransaction loginft = loginfm.beginTransaction();
                                loginft.add(dialogfLogin, "dialog_main_login");
                                loginft.commitAllowingStateLoss();
                            }
                        }
                    });

                    // The share listener is attached only where the likes bar is shown.
                    btn_share.setOnClickListener(UtilsDegusta.compartirComentario(mActivity, actualComment, "restaurant"));

                } else {
                    ll_likes.setVisibility(View.GONE);
                }

                //Por defecto limpiamos el holder.
                holder_image_comments.removeAllViews();

                // At most four thumbnails are built: k = min(4, number of pictures). With 6
                // pictures, four tiles are built and the fourth carries "+2 fotos".
                if (comment.getPictures() != null && comment.getPictures().length > 0) {
                    int k = 4;
                    if (comment.getPictures().length <= 4) {
                        k = comment.getPictures().length;
                    }

                    for (int i = 0; i < k; i++) {
                        View picture = vi.inflate(R.layout.layout_picture_of_comment, holder_image_comments, false);
                        FrameLayout picture_holder = (FrameLayout) picture.findViewById(R.id.holder_picture_of_comment);

                        // Tiles are square, height_c on each side, taken from the width given to
                        // the constructor.
                        picture_holder.getLayoutParams().width = height_c;
                        picture_holder.getLayoutParams().height = height_c;
                        RoundedImageView riv_picture_of_comment = (RoundedImageView) picture.findViewById(R.id.riv_picture_of_comment);
                        TextView tw_count_more_pictures = (TextView) picture.findViewById(R.id.tw_count_more_pictures);
                        // Picasso decodes with RGB_565 and a 300x300 center crop, showing a
                        // placeholder until the image arrives.
                        Picasso.get().load(comment.getPictures()[i].getThumbnail_url_square())
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.drawable.placeholder_gallery_wait)
                                .resize(300, 300)
                                .centerCrop()
                                .into(riv_picture_of_comment);

                        // Only the fourth tile shows the overflow count, and only when more than
                        // four pictures exist.
                        if (i == 3 && comment.getPictures().length > 4) {
                            final int count = comment.getPictures().length - 4;
                            tw_count_more_pictures.setText("+" + count + " fotos");
                            tw_count_more_pictures.setVisibility(View.VISIBLE);
                        } else {
                            tw_count_more_pictures.setVisibility(View.GONE);
                        }

                        // Captured per tile so each click handler knows which picture was tapped.
                        final int id_picture = comment.getPictures()[i].getId();
                        picture.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (UtilsDegusta.isFirstClick()) {
                                    // populate_ids_to_send is rebuilt on each click from the
                                    // current resultComments; it assigns i_zoom only when this
                                    // comment's pictures are found.
                                    populate_ids_to_send(actualComment.getId());
                                    if (i_zoom != null) {
                                        // scroll_id carries the tapped picture's id, and the
                                        // toolbar title is added only when the comment has author
                                        // data.
                                        i_zoom.putExtra("scroll_id", id_picture);
                                        if (actualComment.getBasic_user_data() != null && actualComment.getBasic_user_data().length > 0) {
                                            i_zoom.putExtra("toolbar_title", "Fotos en comentario de " + actualComment.getBasic_user_data()[0].getDisplay_name());
                                        }
                                        mActivity.startActivity(i_zoom);
                                    }
                                }
                            }
                        });
                        holder_image_comments.addView(picture);
                    }
                }

                // The author's avatar is loaded with a 300x300 center crop and a fallback
                // placeholder.
                Picasso.get().load(comment.getBasic_user_data()[0].getUser_picture_url()).placeholder(R.drawable.rest_sin_foto).resize(300, 300).centerCrop().into(rounded_userpic_comment);

                // Before CommentActivity opens, the comment is cached in Reservoir under
                // COMMENT_REST_<id> with a two-minute expiry. A failure to cache is only printed,
                // so navigation still happens.
                comment_main_view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (UtilsDegusta.isFirstClick()) {
                            try {
                                String key_comment = CacheKeys.COMMENT_REST + "_" + comment.getId();
                                comment.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                                Reservoir.put(key_comment, comment);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            Intent intent = new Intent(mActivity, CommentActivity.class);
                            intent.putExtra("id_comment", comment.getId());
                            intent.putExtra("name_rest", name_restaurant);
                            mActivity.startActivity(intent);
                        }
                    }
                });

                // The tag is set before the row is attached, under the same string passed to the
                // like tasks.
                comment_main_view.setTag(tag_comment);
                comments_holder.addView(comment_main_view);
            }
        }
    }

    /**
     * Runs on the UI thread with the JSON text, or with null when a reused result made the request
     * unnecessary.
     */
    @Override
    protected void onPostExecute(String response) {
        DegustaBaseActivity mActivity = weakActivity.get();

        // The loading view is hidden whether or not the response succeeded.
        firstloading.setVisibility(View.GONE);
        // Work continues on an HTTP 200 from this request, or on a result reused from the activity
        // even without a successful request.
        if (apiRequest.getRequest_code() == 200 || resultComments != null) {

            // A reused result is not parsed again; only fresh responses go through Gson.
            if (resultComments == null) {
                resultComments = gson.fromJson(response, ResultComments.class);
            }

            if (resultComments != null) {

                // The broadcast carries the restaurant id and, when present, the first rejected
                // and the first pending comment as JSON plus the rating status and message.
                Intent intent_complete = new Intent("restaurant.ACTION_LOADED_COMMENTS");
                intent_complete.putExtra("id_restaurant", this.id_restaurant);


                if (resultComments.getRejected_comments() != null && resultComments.getRejected_comments().length > 0) {
                    if (resultComments.getRejected_comments()[0] != null) {
                        intent_complete.putExtra("rejected_comment", gson.toJson(resultComments.getRejected_comments()[0]));
                    }
                }

                if (resultComments.getPending_comments() != null && resultComments.getPending_comments().length > 0) {
                    if (resultComments.getPending_comments()[0] != null) {
                        intent_complete.putExtra("pending_comment", gson.toJson(resultComments.getPending_comments()[0]));
                    }
                }

                if (resultComments.getRecently_reviewed() != null) {
                    intent_complete.putExtra("puede_calificar_status", resultComments.getRecently_reviewed().getStatus());
                    intent_complete.putExtra("puede_calificar_msg", resultComments.getRecently_reviewed().getMsg());
                }

                // setPackage limits the broadcast to receivers in this app's own package.
                intent_complete.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent_complete);


                // In adapter mode this is the adapter's existing list, so new comments are
                // appended after those already loaded; otherwise it is a fresh list.
                List<CommentRestaurant> comments;

                if (adapter != null) {
                    comments = ((CommentsRestaurantAdapter) adapter.getAdaptee()).getData();
                } else {
                    comments = new ArrayList<CommentRestaurant>();
                }

                if (main_view != null) {
                    TextView btn_filter_comments = (TextView) main_view.findViewById(R.id.btn_filter_comments);

                    View holder_comment_btns = main_view.findViewById(R.id.holder_comment_btns);
                    View btn_first_comment = main_view.findViewById(R.id.btn_first_comment);
                    View btn_first_comment_holder = main_view.findViewById(R.id.btn_first_comment_holder);

                    View btn_more_comments = main_view.findViewById(R.id.btn_more_comments);
                    View tw_more_comments = main_view.findViewById(R.id.tw_more_comments);

                    // With comments, the more-comments controls replace the first-comment button;
                    // without comments, the reverse. Both happen only when all five views exist in
                    // main_view.
                    if (resultComments.getComments().length > 0) {
                        if (holder_comment_btns != null && btn_first_comment != null && btn_more_comments != null && btn_first_comment_holder != null
                                && tw_more_comments != null) {
                            holder_comment_btns.setVisibility(View.VISIBLE);
                            btn_first_comment.setVisibility(View.GONE);
                            btn_first_comment_holder.setVisibility(View.GONE);
                            btn_more_comments.setVisibility(View.VISIBLE);
                            tw_more_comments.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder_comment_btns != null && btn_first_comment != null && btn_more_comments != null && btn_first_comment_holder != null
                                && tw_more_comments != null) {
                            holder_comment_btns.setVisibility(View.GONE);
                            btn_first_comment.setVisibility(View.VISIBLE);
                            btn_first_comment_holder.setVisibility(View.VISIBLE);
                            btn_more_comments.setVisibility(View.GONE);
                            tw_more_comments.setVisibility(View.GONE);

                            // For a signed-in user, an existing rejected or pending comment opens
                            // the rating screen in edit mode with that comment's JSON. Otherwise
                            // status 0 opens a new rating, a non-zero status with a message shows
                            // the message, and a non-zero status with an empty message does
                            // nothing. A user who is not signed in gets the login dialog with the
                            // rating action.
                            btn_first_comment.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (UtilsDegusta.isFirstClick()) {
                                        mActivity.init_session();
                                        if (mActivity.getSessionDg().isLoggedIn()) {
                                            // The defaults of 0 and null apply when the response
                                            // has no recently_reviewed block, so the rating screen
                                            // opens.
                                            int puede_calificar_status = 0;
                                            String puede_calificar_msg = null;
                                            if (resultComments.getRecently_reviewed() != null) {
                                                puede_calificar_status = resultComments.getRecently_reviewed().getStatus();
                                                puede_calificar_msg = resultComments.getRecently_reviewed().getMsg();
                                            }
                                            String rejected_comment = null;
                                            String pending_comment = null;
                                            if (resultComments.getRejected_comments() != null && resultComments.getRejected_comments().length > 0) {
                                                if (resultComments.getRejected_comments()[0] != null) {
                                                    rejected_comment = gson.toJson(resultComments.getRejected_comments()[0]);
                                                }
                                            }
                                            if (resultComments.getPending_comments() != null && resultComments.getPending_comments().length > 0) {
                                                if (resultComments.getPending_comments()[0] != null) {
                                                    pending_comment = gson.toJson(resultComments.getPending_comments()[0]);
                                                }
                                            }

                                            Intent intent = new Intent(mActivity, CalificarActivityOne.class);

                                            if (rejected_comment != null || pending_comment != null) {//Caso especial.
                                                intent.putExtra("id_restaurant", id_restaurant);
                                                intent.putExtra("name_rest", name_restaurant);
                                                intent.putExtra("edit_flag", true);

                                                if (rejected_comment != null) {
                                                    intent.putExtra("json_edit", rejected_comment);
                                                }
                                                // Written after the rejected extra, so a pending
                                                // comment replaces a rejected one under "json_edit".
                                                if (pending_comment != null) {
                                                    intent.putExtra("json_edit", pending_comment);
                                                }
                                                mActivity.startActivity(intent);
                                            } else {
                                                if (puede_calificar_status == 0) {
                                                    intent.putExtra("id_restaurant", id_restaurant);
                                                    intent.putExtra("name_rest", name_restaurant);
                                                    mActivity.startActivity(intent);
                                                } else if (puede_calificar_msg != null && !puede_calificar_msg.isEmpty()) {
                                                    UtilsDegusta.show_accept_msg(mActivity, puede_calificar_msg);
                                                }
                                            }
                                        } else {
                                            DialogFragment dialogfLogin = new MainLoginDialog();
                                            Bundle bundleLogin = new Bundle();
                                            bundleLogin.putString("login.action", "degusta.calificar");
                                            bundleLogin.putInt("id_restaurant", id_restaurant);
                                            bundleLogin.putString("name_rest", name_restaurant);
                                            dialogfLogin.setArguments(bundleLogin);
                                            FragmentManager loginfm = mActivity.getSupportFragmentManager();
                                            FragmentTransaction loginft = loginfm.beginTransaction();
                                            loginft.add(dialogfLogin, "dialog_main_login");
                                            loginft.commitAllowingStateLoss();
                                        }
                                    }
                                }
                            });
                        }
                    }

                    // The filtered-review link appears only for a positive count and opens
                    // MasComentariosActivity with type "filtered" and that count.
                    if (btn_filter_comments != null) {
                        if (resultComments.getCount_filtered() > 0) {
                            btn_filter_comments.setText("En este momento hay " + resultComments.getCount_filtered() + " rese\u00f1as no recomendadas");
                            btn_filter_comments.setVisibility(View.VISIBLE);
                            btn_filter_comments.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (UtilsDegusta.isFirstClick()) {
                                        Intent intent = new Intent(mActivity.getApplicationContext(), MasComentariosActivity.class);
                                        intent.putExtra("id_restaurant", id_restaurant);
                                        intent.putExtra("name_rest", name_restaurant);
                                        intent.putExtra("type", "filtered");
                                        intent.putExtra("filter_count", resultComments.getCount_filtered());
                                        mActivity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            btn_filter_comments.setVisibility(View.GONE);
                        }
                    }
                }

                //Populate comentarios pendientes.
                LayoutInflater vi = LayoutInflater.from(mActivity);
                // Pending comments are rendered dimmed and without a top border, and their section
                // becomes visible.
                if (main_view != null && resultComments.getPending_comments() != null && resultComments.getPending_comments().length > 0) {//Caso de tener comentario sin aprobar.
                    LinearLayout holder_pending_comments = (LinearLayout) main_view.findViewById(R.id.holder_pending_comments);
                    LinearLayout title_pending_comments = (LinearLayout) main_view.findViewById(R.id.title_pending_comments);
                    View validacion_correo_banner = main_view.findViewById(R.id.validar_correo_banner);
                    TextView tw_editar_comment = (TextView) main_view.findViewById(R.id.tw_editar_comment);


                    for (int i = 0; i < resultComments.getPending_comments().length; i++) {
                        final CommentRestaurant pending_comment = resultComments.getPending_comments()[i];
                        populate_comment_main_view(pending_comment, holder_pending_comments, vi, mActivity, true, false);

                        // The edit listener is replaced on each pass, so the edit link ends up
                        // editing the last pending comment.
                        if (tw_editar_comment != null) {
                            tw_editar_comment.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, CalificarActivityOne.class);
                                    intent.putExtra("id_restaurant", id_restaurant);
                                    intent.putExtra("name_rest", name_restaurant);
                                    intent.putExtra("edit_flag", true);
                                    intent.putExtra("json_edit", gson.toJson(pending_comment));
                                    mActivity.startActivity(intent);
                                }
                            });
                        }
                    }

                    // The email banner is hidden for a signed-in user whose status equals "alta"
                    // ignoring case and shown with a validation dialog otherwise; without a
                    // session its visibility is not touched.
                    mActivity.init_session();
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        if (mActivity.getSessionDg().getUserInstance().getUser_data().getStatus().equalsIgnoreCase("alta")) {

                            if (validacion_correo_banner != null) {
                                //Ocultamos
                                validacion_correo_banner.setVisibility(View.GONE);

                            }

                        } else {
                            if (validacion_correo_banner != null) {
                                validacion_correo_banner.setVisibility(View.VISIBLE);

                                validacion_correo_banner.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DialogFragment dialog = new ValidarCorreoDialog();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("valid_email", false);
                                        // The email is read from the session when the banner is
                                        // clicked, not when the listener is attached.
                                        bundle.putString("email_user", mActivity.getSessionDg().getUserInstance().getUser_data().getEmail());
                                        dialog.setArguments(bundle);
                                        FragmentManager v4_fm = mActivity.getSupportFragmentManager();
                                        FragmentTransaction v4_ft = v4_fm.beginTransaction();
                                        v4_ft.add(dialog, "dialog_cambiar_email");
                                        v4_ft.commitAllowingStateLoss();
                                    }
                                });
                            }
                        }
                    }

                    if (title_pending_comments != null) {
                        title_pending_comments.setVisibility(View.VISIBLE);
                    }

                    if (holder_pending_comments != null) {
                        holder_pending_comments.setVisibility(View.VISIBLE);
                    }

                } else {
                    // With no pending comments, the pending title and holder are hidden in inline
                    // mode.
                    if (main_view != null) {
                        LinearLayout holder_pending_comments = (LinearLayout) main_view.findViewById(R.id.holder_pending_comments);
                        LinearLayout title_pending_comments = (LinearLayout) main_view.findViewById(R.id.title_pending_comments);
                        if (title_pending_comments != null) {
                            title_pending_comments.setVisibility(View.GONE);
                        }

                        if (holder_pending_comments != null) {
                            holder_pending_comments.setVisibility(View.GONE);
                        }
                    }
                }

                // Rejected comments are handled like pending ones, with a rejection reason shown
                // above them.
                if (main_view != null && resultComments.getRejected_comments() != null && resultComments.getRejected_comments().length > 0) {

                    LinearLayout holder_rejected_comments = (LinearLayout) main_view.findViewById(R.id.holder_rejected_comments);
                    LinearLayout title_rejected_comments = (LinearLayout) main_view.findViewById(R.id.title_rejected_comments);
                    ExpandableTextView tw_rejected_reason = (ExpandableTextView) main_view.findViewById(R.id.tw_rejected_reason);
                    TextView tw_editar_comment_r = (TextView) main_view.findViewById(R.id.tw_editar_comment_r);


                    for (int i = 0; i < resultComments.getRejected_comments().length; i++) {
                        final CommentRestaurant rejected_comment = resultComments.getRejected_comments()[i];

                        // The reason view is rewritten on each pass, so it ends up showing the
                        // last rejected comment's message, or hidden when that message is empty.
                        if (tw_rejected_reason != null) {
                            if (rejected_comment.getRejected_message() != null && !rejected_comment.getRejected_message().isEmpty()) {
                                tw_rejected_reason.setText(rejected_comment.getRejected_message());
                                tw_rejected_reason.setVisibility(View.VISIBLE);
                            } else {
                                tw_rejected_reason.setVisibility(View.GONE);
                            }
                        }

                        populate_comment_main_view(rejected_comment, holder_rejected_comments, vi, mActivity, true, false);

                        if (tw_editar_comment_r != null) {
                            // As with pending comments, the last rejected comment is the one the
                            // edit link opens.
                            tw_editar_comment_r.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, CalificarActivityOne.class);
                                    intent.putExtra("id_restaurant", id_restaurant);
                                    intent.putExtra("name_rest", name_restaurant);
                                    intent.putExtra("edit_flag", true);
                                    intent.putExtra("json_edit", gson.toJson(rejected_comment));
                                    mActivity.startActivity(intent);
                                }
                            });
                        }
                    }

                    if (title_rejected_comments != null) {
                        title_rejected_comments.setVisibility(View.VISIBLE);
                    }

                    if (holder_rejected_comments != null) {
                        holder_rejected_comments.setVisibility(View.VISIBLE);
                    }

                } else {
                    // With no rejected comments, the rejected title and holder are hidden in
                    // inline mode.
                    if (main_view != null) {
                        LinearLayout holder_rejected_comments = (LinearLayout) main_view.findViewById(R.id.holder_rejected_comments);
                        LinearLayout title_rejected_comments = (LinearLayout) main_view.findViewById(R.id.title_rejected_comments);
                        if (title_rejected_comments != null) {
                            title_rejected_comments.setVisibility(View.GONE);
                        }

                        if (holder_rejected_comments != null) {
                            holder_rejected_comments.setVisibility(View.GONE);
                        }
                    }
                }

                // Each published comment is added to the shared list; in inline mode it is also
                // rendered, with the border flag false only for index 0.
                for (int i = 0; i < resultComments.getComments().length; i++) {
                    comments.add(resultComments.getComments()[i]);
                    if (main_view != null) {
                        LinearLayout holder_comments = (LinearLayout) main_view.findViewById(R.id.holder_comments);
                        boolean margin_bool = i != 0;
                        populate_comment_main_view(resultComments.getComments()[i], holder_comments, vi, mActivity, false, margin_bool);
                    }
                }


                //Propagamos resultComment data
                if (mActivity != null) {
                    // The parsed result is stored back on RestaurantActivity, where a later task
                    // built with restaurantActivityFlag picks it up in onPreExecute and skips the
                    // request.
                    if (mActivity instanceof RestaurantActivity) {
                        RestaurantActivity mActivityRes = (RestaurantActivity) mActivity;
                        mActivityRes.setResultComments(resultComments);
                        if (mActivityRes.getFlagScroll()) {
                            mActivityRes.updateScrollPosition();
                        }
                    }
                }

                // A null main_view means adapter mode, as set up by the RecyclerView constructor.
                if (main_view == null) {//Significa que vamos a utilizar un adapter
                    if (adapter == null) {
                        // A new adapter starts with a last request count of 0 when a positive
                        // limit was given, and otherwise with the number of comments just
                        // returned.
                        if (limit > 0) {
                            adapter = new HeaderFooterRecyclerViewAdapter(new CommentsRestaurantAdapter(mActivity, comments, show_items, 0, type, filter_count, height_c));
                        } else {
                            adapter = new HeaderFooterRecyclerViewAdapter(new CommentsRestaurantAdapter(mActivity, comments, show_items, resultComments.getComments().length, type, filter_count, height_c));
                        }
                        listview.setAdapter(adapter);
                    } else {
                        // On a later page, the last request count becomes the adapter's item count
                        // when comments arrived and 0 when the page was empty, before the data is
                        // swapped in.
                        if (resultComments.getComments().length > 0) {
                            ((CommentsRestaurantAdapter) adapter.getAdaptee()).setLast_request_count(adapter.getItemCount());
                        } else {
                            ((CommentsRestaurantAdapter) adapter.getAdaptee()).setLast_request_count(0);
                        }
                        ((CommentsRestaurantAdapter) adapter.getAdaptee()).updateData(comments);
                        // The whole list is rebound, since comments may have been appended
                        // anywhere after the previous end.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
