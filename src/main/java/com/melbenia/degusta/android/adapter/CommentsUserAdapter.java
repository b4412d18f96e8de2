/*
 * RecyclerView adapter that lists a user's restaurant comments, with a rank banner above them and
 * a loading footer below. Each bound row shows the restaurant, the review, three ratings, up to
 * four picture thumbnails and a like button. Likes are shown right away: the like count in the
 * model is changed, the activity is told through callBackLikeFake, and a CommonLikeTask is then
 * queued in colaMegusta and run on the thread pool. Tapping a thumbnail first rebuilds the shared
 * i_zoom intent for that comment through populate_ids_to_send and then starts it, so that call
 * must come before i_zoom is read.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.FeedFotosActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.interfaces.LikesCommentInterface;
import com.melbenia.degusta.android.lib.ExpandableTextView;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.RatingBarProm;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.User;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The header and footer methods come from the two HeaderFooterRecyclerViewAdapter interfaces.
 * getItemCount counts comment rows only.
 */
public class CommentsUserAdapter extends RecyclerView.Adapter<CommentsUserAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView, HeaderFooterRecyclerViewAdapter.HeaderRecyclerView {

    /**
     * Holds the caller's list by reference, so changes the caller makes to it show up here.
     * updateData swaps in another list.
     */
    private List<CommentRestaurant> commentsUser;
    private LayoutInflater inflater;
    private DegustaBaseActivity mActivity;
    /**
     * Drives the footer: zero hides the loading view and any other value shows it. The change only
     * appears when the footer is bound again.
     */
    private int last_request_count;
    int width;//ancho del dispositivo
    int height_c;//altura de cada widget imageview
    /**
     * Set only by populate_ids_to_send and stays null until a call finds at least one picture. A
     * later call that finds none leaves the previous intent in place.
     */
    Intent i_zoom;
    /**
     * Copy-on-write, so the iteration in add_cola_task_megusta can remove entries while it loops.
     * Tasks leave the list only when they are cancelled there.
     */
    List<CommonLikeTask> colaMegusta = new CopyOnWriteArrayList<>();
    /**
     * Null when the first constructor is used. The header then falls back to the session user.
     */
    User.UserData actualUser;

    /**
     * The context must be a DegustaBaseActivity, because the cast throws ClassCastException
     * otherwise.
     */
    public CommentsUserAdapter(Context context, List<CommentRestaurant> allComments, int width, int last_request_count) {
        inflater = LayoutInflater.from(context);
        this.commentsUser = allComments;
        mActivity = (DegustaBaseActivity)context;
        this.last_request_count = last_request_count;
        this.width = width;
        // Side of each square thumbnail: a quarter of the width minus the helper's value for 10f,
        // cut to int. For example, width 1080 and a helper result of 30.0 give 270 - 30 = 240.
        this.height_c = (width / 4) - (int)(UtilsDegusta.convertDpToPixel(10f,mActivity));

    }
    /**
     * Same as the other constructor, but it also stores a user for the header, so the session is
     * not consulted.
     */
    public CommentsUserAdapter(Context context, List<CommentRestaurant> allComments, int width, int last_request_count, User.UserData actualUser) {
        inflater = LayoutInflater.from(context);
        this.commentsUser = allComments;
        mActivity = (DegustaBaseActivity)context;
        this.last_request_count = last_request_count;
        this.width = width;
        this.height_c = (width / 4) - (int)(UtilsDegusta.convertDpToPixel(10f,mActivity));
        this.actualUser = actualUser;
    }
    /**
     * Queues a like task for a comment. Older queued tasks that the helper flags for the same
     * object id are then cancelled, so quick repeated taps do not keep several requests for one
     * comment in flight.
     */
    public void add_cola_task_megusta(CommonLikeTask commonLikeTask) {
        if (this.colaMegusta!=null) {
            this.colaMegusta.add(commonLikeTask);
        }

        if (this.colaMegusta!=null && this.colaMegusta.size()>0) {
            for (CommonLikeTask asunTask_inside : this.colaMegusta) {
                if (asunTask_inside != commonLikeTask && UtilsDegusta.more_than_one_element_cola_like(this.colaMegusta, asunTask_inside.getId_object())) {
                    //cancel it
                    asunTask_inside.cancel(true);
                    // The list is a CopyOnWriteArrayList, so the for-each loop walks a snapshot
                    // and removing here does not throw ConcurrentModificationException. Each older
                    // task for which the helper reports true for its object id is cancelled and
                    // dropped; the new one is skipped.
                    this.colaMegusta.remove(asunTask_inside);
                }
            }
        }
    }

    public int getLast_request_count() {
        return last_request_count;
    }

    /**
     * Only the stored value changes here. The footer shows or hides on its next bind.
     */
    public void setLast_request_count(int last_request_count) {
        this.last_request_count = last_request_count;
    }

    /**
     * Applies a like change to the comment at position. Only the exact action "reset" lowers the
     * count and clears active. Anything else, null included, adds one and sets active to 1. For
     * example, count 5 with "set" becomes 6 and active 1. The action is passed on to the task
     * unchanged. The comment needs at least one Like entry, and the activity must implement
     * LikesCommentInterface because the cast here is unchecked.
     */
    public void trigger_megusta(int position, String  action) {

        if (this.commentsUser!=null) {
            CommentRestaurant actualComment = this.commentsUser.get(position);

            CommentRestaurant.Like likes[] = actualComment.getLikes();

            if (actualComment != null) {
                Log.v("trigger_m", "true");
                if (action!=null && action.equals("reset")) {
                    //reset: visualmente vuelve el count a uno atras
                    likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() - 1);
                    likes[0].getMeGusta().setActive(0);
                } else {
                    likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() + 1);
                    likes[0].getMeGusta().setActive(1);
                }
                ((LikesCommentInterface) mActivity).callBackLikeFake(position, likes, "meGusta");
                CommonLikeTask asuntTask = new CommonLikeTask("comments", actualComment.getId(), position, action, "meGusta", this.mActivity);
                // The task is queued before it runs, so the queue can cancel older tasks for the
                // same comment first.
                add_cola_task_megusta(asuntTask);

                // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than one after another on
                // the serial executor.
                asuntTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }
    /**
     * Gathers the picture ids of every comment, in list order, into i_zoom's "ids_empty_pictures"
     * extra. Two comments with 2 and 3 pictures give an array of 5 ids. Null comments and comments
     * without pictures are skipped.
     */
    public void populate_ids_to_send() {
        List <Integer> id_pictures = new ArrayList<Integer>();
        int i= 0;
        for (CommentRestaurant comment : this.commentsUser) {

            if (comment!=null && comment.getPictures()!=null && comment.getPictures().length > 0) {
                for (i = 0; i < comment.getPictures().length; i++) {
                    id_pictures.add(comment.getPictures()[i].getId());
                }
            }
        }

        // i_zoom is only replaced when at least one id was found.
        if (id_pictures.size()>0) {
            int[] final_ids = new int[id_pictures.size()];
            for (i = 0; i < id_pictures.size(); i++) {
                final_ids[i] = id_pictures.get(i);
            }
            this.i_zoom = new Intent(mActivity.getApplicationContext(), FeedFotosActivity.class);
            this.i_zoom.putExtra("ids_empty_pictures", final_ids);
            this.i_zoom.putExtra("origen","Fotos Comentario");
        }
    }

    /**
     * Same as the other overload, but only the first comment whose id equals id_comment is used.
     * The loop stops at that match, even when the match has no pictures.
     */
    public void populate_ids_to_send(int id_comment) {
        List <Integer> id_pictures = new ArrayList<Integer>();
        int i= 0;
        for (CommentRestaurant comment : this.commentsUser) {
            if (id_comment!=comment.getId()) {
                continue;
            } else {
                if (comment!=null && comment.getPictures()!=null && comment.getPictures().length > 0) {
                    for (i = 0; i < comment.getPictures().length; i++) {
                        id_pictures.add(comment.getPictures()[i].getId());
                    }
                }
                break;
            }
        }

        if (id_pictures.size()>0) {
            int[] final_ids = new int[id_pictures.size()];
            for (i = 0; i < id_pictures.size(); i++) {
                final_ids[i] = id_pictures.get(i);
            }
            this.i_zoom = new Intent(mActivity.getApplicationContext(), FeedFotosActivity.class);
            this.i_zoom.putExtra("ids_empty_pictures", final_ids);
            this.i_zoom.putExtra("origen","Fotos Comentario");
        }
    }
    /**
     * The footer is the loading layout, stretched to full width with wrap-content height.
     */
    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_super_loading, parent, false);
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FootViewHolder(v);
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        FootViewHolder footViewHolder = (FootViewHolder) holder;
        View mFooter = footViewHolder.footer_loading;

        //removerlo de la footer view, si no hay foto para pedir
        if (this.last_request_count==0) {
            if (mFooter!=null) {
                mFooter.setVisibility(View.GONE);
            }
        } else if (mFooter!=null) {
            mFooter.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_ranktop_banner, parent, false);
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HeaderViewHolder(v);
    }

    /**
     * Chooses the user from the constructor first, then from the session, and hides the text when
     * neither is there. The view is made visible first and hidden again only on the failing
     * branches.
     */
    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder h = (HeaderViewHolder) holder;

        TextView tw_top_text = h.tw_top_text;
        tw_top_text.setVisibility(View.VISIBLE);

        User.UserData actualUser_final;
        if (this.actualUser==null) {
            if (mActivity.getSessionDg()!=null && mActivity.getSessionDg().getUserInstance()!=null) {
                actualUser_final = mActivity.getSessionDg().getUserInstance().getUser_data();
            } else {
                actualUser_final = null;
            }
        } else {
            actualUser_final = this.actualUser;
        }

        if (actualUser_final!=null) {
            // Needs a first rank entry with non-null reviews. Without it the banner text is
            // hidden.
            if (actualUser_final.getRank_main_country()!=null && actualUser_final.getRank_main_country().length>0
               && actualUser_final.getRank_main_country()[0].getReviews() !=null) {
                Drawable yellowReviewsDrawable = ContextCompat.getDrawable(mActivity, R.drawable.ic_comment_yellow_bubble);
                String message_reviws="";

                message_reviws = actualUser_final.getRank_main_country()[0].getReviews().getMessage();
                // Fills the template placeholders. For example, "Top !#rank#! in !#country#!" with
                // rank 7 becomes "Top <font color=#ffb71c>7<strong></strong></font> in " followed
                // by the country. Html.fromHtml then turns the tag into colored text.
                message_reviws = message_reviws.
                        replace("!#rank#!","<font color=#ffb71c>"+actualUser_final.getRank_main_country()[0].getReviews().getRank()+"<strong></strong></font>");
                message_reviws = message_reviws.
                        replace("!#country#!",actualUser_final.getRank_main_country()[0].getReviews().getCountry());

                tw_top_text.setText(Html.fromHtml(message_reviws));
                // The yellow bubble is drawn at its intrinsic size, left of the text.
                tw_top_text.setCompoundDrawablesWithIntrinsicBounds(yellowReviewsDrawable, null, null, null);
                tw_top_text.setVisibility(View.VISIBLE);
            } else {
                tw_top_text.setVisibility(View.GONE);
            }
        } else {
            tw_top_text.setVisibility(View.GONE);
        }

    }
    /**
     * Holds the banner TextView so each bind can skip the lookup.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tw_top_text;
        public HeaderViewHolder(View view) {
            super(view);
            tw_top_text = (TextView) view.findViewById(R.id.tw_top_text);
        }
    }

    /**
     * The whole inflated footer view is the loading element that gets hidden or shown.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public View footer_loading;
        public FootViewHolder(View view) {
            super(view);
            this.footer_loading = view;
        }
    }

    /**
     * One row layout is used for every comment. Header and footer views are created through their
     * own methods.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = inflater.inflate(R.layout.layout_comment_user, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;

    }


    @Override
    public int getItemCount() {
        return commentsUser.size();
    }

    /**
     * Only the reference is swapped. RecyclerView redraws only after the caller calls one of the
     * notify methods.
     */
    public void updateData(List<CommentRestaurant> viewModels) {
        commentsUser = viewModels;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<CommentRestaurant> getData() {
        return commentsUser;
    }

    /**
     * Assumes each comment has at least one restaurant entry and a non-null review. Click
     * listeners capture actualComment and position as they are at bind time.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final CommentRestaurant actualComment = this.commentsUser.get(position);
        final ViewHolder holder = viewHolder;
        holder.tw_rest_comment_name.setText(actualComment.getRestaurant()[0].getName());
        holder.tw_rest_zone.setText(actualComment.getRestaurant()[0].getNeighborhood());

        holder.tw_rest_comment_publish_date.setText(actualComment.getPublished_date_spanish());

        holder.tw_user_comment_review.setTrim(true);
        holder.tw_user_comment_review.setText(actualComment.getReview().trim());

        holder.rb_user_comment_food.setRating(actualComment.getFood());
        holder.rb_user_comment_service.setRating(actualComment.getService());
        holder.rb_user_comment_decor.setRating(actualComment.getDecor());

        // Rows are recycled, so thumbnails from the previously bound comment must be removed
        // before new ones are added.
        holder.pictures_of_comment.removeAllViews();
        int max_children=0;
        if (actualComment.getPictures()!=null && actualComment.getPictures().length>0) {
            // como maximo se muestran 4 fotos
            max_children = (actualComment.getPictures().length>4) ? 4 : actualComment.getPictures().length;
            int i = 0;
            for (i = 0; i<max_children;i++) {
                View pictureOfComment = inflater.inflate(R.layout.layout_picture_of_comment, holder.pictures_of_comment,false);
                FrameLayout container_picture_comment = (FrameLayout)pictureOfComment.findViewById(R.id.holder_picture_of_comment);
                // Every thumbnail is a square whose side is height_c pixels.
                container_picture_comment.getLayoutParams().width = this.height_c;
                container_picture_comment.getLayoutParams().height = this.height_c;
                RoundedImageView picture = (RoundedImageView)pictureOfComment.findViewById(R.id.riv_picture_of_comment);
                TextView mas_fotos_tw = (TextView) pictureOfComment.findViewById(R.id.tw_count_more_pictures);

                // RGB_565 uses half the memory per pixel of ARGB_8888. The image is cut down to
                // 300x300 and center-cropped before it is shown.
                Picasso.get()
                        .load(actualComment.getPictures()[i].getThumbnail_url_square())
                        .config(Bitmap.Config.RGB_565).placeholder(R.drawable.placeholder_gallery_wait)
                        .resize(300, 300)
                        .centerCrop()
                        .into(picture);

                // The fourth slot carries an overlay with the count of pictures not shown. For
                // example, 7 pictures give "+ 3 fotos".
                if (i==3 && actualComment.getPictures().length>4) {
                    mas_fotos_tw.setText("+ " +(actualComment.getPictures().length - 4) + " fotos");
                    mas_fotos_tw.setVisibility(View.VISIBLE);
                } else {
                    mas_fotos_tw.setVisibility(View.GONE);
                }
                // Copied into a final local so the click listener can read this picture's id.
                final int id_picture = actualComment.getPictures()[i].getId();

                pictureOfComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs only when UtilsDegusta.isFirstClick() returns true. The intent is
                        // then rebuilt for this comment alone, so scroll_id points into that
                        // comment's ids.
                        if (UtilsDegusta.isFirstClick()) {
                            populate_ids_to_send(actualComment.getId());
                            if (CommentsUserAdapter.this.i_zoom!=null) {
                                CommentsUserAdapter.this.i_zoom.putExtra("scroll_id",id_picture);
                                if (actualComment.getBasic_user_data()!=null && actualComment.getBasic_user_data().length>0) {
                                    // The title is set only when basic user data is present.
                                    // Otherwise any title already on the reused intent stays.
                                    CommentsUserAdapter.this.i_zoom.putExtra("toolbar_title", "Fotos en comentario de " + actualComment.getBasic_user_data()[0].getDisplay_name() );
                                }

                                CommentsUserAdapter.this.mActivity.startActivity(CommentsUserAdapter.this.i_zoom);
                            }
                        }
                    }
                });

                holder.pictures_of_comment.addView(pictureOfComment);

            }

        }
        // The like section shows only when the comment has at least one Like entry. Otherwise the
        // whole block is hidden.
        if (actualComment.getLikes()!=null && actualComment.getLikes().length>0) {
            holder.ll_likes.setVisibility(View.VISIBLE);
            UtilsDegusta.like_comment_count_view_controller(actualComment.getLikes()[0], holder.tw_megusta, holder.ll_likes_count_holder);

            // 2 - Setting the color icon if the current user, like the element.
            CommentRestaurant.Like.LikeModel meGusta = actualComment.getLikes()[0].getMeGusta();
            actualComment.getLikes()[0].getMuyUtil();

            // The button looks active only when the count is positive and active is above zero.
            if (meGusta.getCount() >0 ) {
                if (meGusta.getActive() > 0) {
                    holder.btn_megusta.setActivated(true);
                } else {
                    holder.btn_megusta.setActivated(false);
                }
            } else {
                holder.btn_megusta.setActivated(false);
            }

            // The choice between set and reset comes from the button's activated state when it is
            // tapped, not from the model.
            holder.btn_megusta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check if the element was gusted.
                    CommentRestaurant.Like likes[] = actualComment.getLikes();

                    // The session is set up before the login check, so getSessionDg is read after
                    // init_session.
                    mActivity.init_session();
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        // Activated means the user already likes the comment, so this tap undoes
                        // it.
                        if (holder.btn_megusta.isActivated()) {
                            //reset: visualmente vuelve el count a uno atras
                            likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() - 1);
                            likes[0].getMeGusta().setActive(0);
                            if (mActivity instanceof LikesCommentInterface) {
                                ((LikesCommentInterface) mActivity).callBackLikeFake(position, likes, "meGusta");
                            }
                            // CREO UNA CLASE TASK NUEVA POR CADA LIKE, para controlar el ingreso de los likes
                            CommonLikeTask asuntTask = new CommonLikeTask("comments", actualComment.getId(), position, "reset", "meGusta", CommentsUserAdapter.this.mActivity);
                            add_cola_task_megusta(asuntTask);

                            asuntTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        } else {
                            //set
                            likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() + 1);
                            likes[0].getMeGusta().setActive(1);
                            if (mActivity instanceof LikesCommentInterface) {
                                ((LikesCommentInterface) mActivity).callBackLikeFake(position, likes, "meGusta");
                            }

                            // CREO UNA CLASE TASK NUEVA POR CADA LIKE, para controlar el ingreso de los likes
                            CommonLikeTask asuntTask = new CommonLikeTask("comments",  actualComment.getId(), position, "set", "meGusta",CommentsUserAdapter.this.mActivity);

                            add_cola_task_megusta(asuntTask);

                            asuntTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                            // Tracking is sent only when a like is added, not when one is removed.
                            UtilsDegusta.track_like_comment(CommentsUserAdapter.this.mActivity, actualComment, "meGusta");

                        }
                    }	else {
                        //NOT LOGGED IN
                        DialogFragment dialog = new MainLoginDialog();
                        Bundle args = new Bundle();
                        args.putInt("login.action.id_object", actualComment.getId());
                        if (holder.btn_megusta.isActivated()) {
                            args.putString("login.action", "degusta.megusta.reset");
                        } else {
                            args.putString("login.action", "degusta.megusta.set");
                        }
                        dialog.setArguments(args);
                        FragmentManager fm = CommentsUserAdapter.this.mActivity.getSupportFragmentManager();
                        // commitAllowingStateLoss lets the dialog be added without an
                        // IllegalStateException after the activity has saved its state.
                        fm.beginTransaction().add(dialog, "dialog_main_login").commitAllowingStateLoss();
                    }
                }
            });



            // The share listener comes ready-made from the helper, tagged "user_all_comments".
            holder.btn_share.setOnClickListener(UtilsDegusta.compartirComentario(this.mActivity,actualComment,"user_all_comments"));
        } else {
            holder.ll_likes.setVisibility(View.GONE);

        }

        // The restaurant picture uses the same 300x300 RGB_565 center-crop load, with a no-photo
        // placeholder.
        Picasso.get()
                .load(actualComment.getRestaurant()[0].getRestaurant_picture_url())
                .config(Bitmap.Config.RGB_565).placeholder(R.drawable.rest_sin_foto)
                .resize(300, 300)
                .centerCrop()
                .into(holder.riv_rest_comment_picture);
        // Tapping the row header opens RestaurantActivity for the first restaurant entry. It runs
        // only when isFirstClick returns true.
        View.OnClickListener click_row_restaurant = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent i = new Intent(CommentsUserAdapter.this.mActivity.getApplicationContext(),RestaurantActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("id_restaurant",actualComment.getRestaurant()[0].getId());
                    CommentsUserAdapter.this.mActivity.startActivity(i);
                }
            }
        };
        holder.header_comment_row.setOnClickListener(click_row_restaurant);

    }


    /**
     * Looks up every child view once when a row is inflated, so binds can skip findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View mRootView;
        TextView tw_rest_comment_name;
        TextView tw_rest_zone;
        TextView tw_rest_comment_publish_date;
        ExpandableTextView tw_user_comment_review;
        RoundedImageView riv_rest_comment_picture;
        RatingBarProm rb_user_comment_food;
        RatingBarProm rb_user_comment_service;
        RatingBarProm rb_user_comment_decor;
        LinearLayout pictures_of_comment;
        LinearLayout ll_likes;
        Button btn_megusta;
        Button btn_share;
        TextView tw_megusta;
        LinearLayout ll_likes_count_holder;
        View header_comment_row;

        public ViewHolder(View v) {
            super(v);
            mRootView = v;
            tw_rest_comment_name = (TextView) v.findViewById(R.id.tw_rest_comment_name);
            tw_rest_zone = (TextView) v.findViewById(R.id.tw_rest_zone);
            tw_rest_comment_publish_date = (TextView) v.findViewById(R.id.tw_rest_comment_publish_date);

            tw_user_comment_review = (ExpandableTextView) v.findViewById(R.id.tw_user_comment_review);
            riv_rest_comment_picture = (RoundedImageView) v.findViewById(R.id.riv_rest_comment_picture);

            rb_user_comment_food  = (RatingBarProm) v.findViewById(R.id.rb_user_comment_food);
            rb_user_comment_service  = (RatingBarProm) v.findViewById(R.id.rb_user_comment_service);
            rb_user_comment_decor  = (RatingBarProm) v.findViewById(R.id.rb_user_comment_decor);
            pictures_of_comment = (LinearLayout)v.findViewById(R.id.pictures_of_comment);
            ll_likes = (LinearLayout) v.findViewById(R.id.ll_likes);
            btn_megusta = (Button) v.findViewById(R.id.btn_megusta);
            btn_share = (Button) v.findViewById(R.id.btn_share);
            tw_megusta = (TextView) v.findViewById(R.id.tw_megusta);
            ll_likes_count_holder = (LinearLayout) v.findViewById(R.id.ll_likes_count_holder);
            header_comment_row = v.findViewById(R.id.header_comment_row);
        }

    }

}
