/*
 * Binds a list of restaurant comments to RecyclerView rows and supplies a loading footer through
 * the FooterRecyclerView interface. Each bound row shows the author's data and level stars, the
 * food/service/decor ratings, the owner's reply, up to four picture thumbnails and a like section.
 * Clicks on a row open the author's profile, a photo feed, the comment detail screen, an options
 * dialog or a login dialog. A like change is written into the comment model first and reported to
 * the activity through LikesCommentInterface.callBackLikeFake. A CommonLikeTask is then queued in
 * colaMegusta and run on the thread pool. The type "filtered" switches the row layout and enables
 * a count banner on the first row, limit caps the item count, and last_request_count drives the
 * footer.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.CommentActivity;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.FeedFotosActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoActivity;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.dialogFragment.OptionCommentDialog;
import com.melbenia.degusta.android.interfaces.LikesCommentInterface;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.ExpandableTextView;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.RatingBarProm;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.CommentRestaurant;
import com.melbenia.degusta.android.model.OwnerComment;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommentsRestaurantAdapter extends RecyclerView.Adapter<CommentsRestaurantAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView {
    /**
     * Pending like tasks, shared by trigger_megusta and the like-button listener. A copy-on-write
     * list is used so that add_cola_task_megusta can remove entries while it iterates.
     */
    List<CommonLikeTask> colaMegusta = new CopyOnWriteArrayList<CommonLikeTask>();

    private LayoutInflater inflater;
    private List<CommentRestaurant> commentsRestaurant;
    /**
     * When greater than zero, getItemCount never reports more than this many rows. Zero or a
     * negative value means no cap.
     */
    private int limit;
    private DegustaBaseActivity mActivity;
    /**
     * When this is zero, onBindFooterView hides the loading footer.
     */
    private int last_request_count;
    /**
     * Built by populate_ids_to_send and read by the picture click listener, which adds the scroll
     * target and title before starting it.
     */
    Intent i_zoom;
    /**
     * Width and height given to each thumbnail cell.
     */
    int height_c;
    /**
     * The value "filtered" selects the filtered row layout and makes each ViewHolder look up the
     * banner view. Any other value, including null, uses the normal layout.
     */
    private String type;
    /**
     * Count written into the banner on the first row of a filtered list. The banner is hidden when
     * this is zero or less.
     */
    int filter_count;

    /**
     * The context is cast to DegustaBaseActivity, so any other context throws ClassCastException.
     * type stays null here, so rows use the normal layout and show no banner.
     */
    public CommentsRestaurantAdapter(Context context, List<CommentRestaurant> data, int limit, int last_request_count, int height_c) {
        this.inflater = LayoutInflater.from(context);
        this.commentsRestaurant = data;
        this.limit = limit;
        this.mActivity = (DegustaBaseActivity)context;
        this.last_request_count = last_request_count;
        this.height_c = height_c;

    }

    /**
     * Same as the other constructor, but also takes type and filter_count for the
     * filtered-comments variant.
     */
    public CommentsRestaurantAdapter(Context context, List<CommentRestaurant> data, int limit, int last_request_count, String type, int filter_count, int height_c) {
        this.inflater = LayoutInflater.from(context);
        this.commentsRestaurant = data;
        this.limit = limit;
        this.mActivity = (DegustaBaseActivity)context;
        this.last_request_count = last_request_count;
        this.type = type;
        this.filter_count = filter_count;
        this.height_c = height_c;

    }

    /**
     * Queues a like task. After the new task is added, every other queued task for which
     * UtilsDegusta.more_than_one_element_cola_like reports true on its object id is cancelled and
     * removed. Removing entries inside the loop is allowed because the list iterates over a
     * snapshot.
     */
    public void add_cola_task_megusta(CommonLikeTask obj) {
        if (colaMegusta != null) {
            colaMegusta.add(obj);
        }
        if (colaMegusta != null && colaMegusta.size() > 0) {
            for (CommonLikeTask item : colaMegusta) {
                // The check receives the live list, not the snapshot being iterated. Its answer
                // for later items can change as earlier duplicates are removed in this same loop.
                if (item != obj && UtilsDegusta.more_than_one_element_cola_like(colaMegusta, item.getId_object())) {
                    item.cancel(true);
                    colaMegusta.remove(item);
                }
            }
        }
    }

    /**
     * Applies a like or un-like to the comment at position without a button press. Only the exact
     * string "reset" decrements the count and clears active; any other value, null included,
     * increments and sets active. For example, count 3 with "reset" becomes count 2, active 0.
     * mActivity is cast to LikesCommentInterface unchecked, so the activity must implement it.
     */
    public void trigger_megusta(int position, String reset) {
        if (commentsRestaurant != null) {
            final CommentRestaurant actualComment = commentsRestaurant.get(position);
            // likes[0] is read directly, so the comment must carry a non-empty likes array.
            CommentRestaurant.Like[] likes = actualComment.getLikes();
            if (actualComment != null) {
                Log.v("trigger_m", "true");
                if (reset != null && reset.equals("reset")) {
                    likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() - 1);
                    likes[0].getMeGusta().setActive(0);

                } else {
                    likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() + 1);
                    likes[0].getMeGusta().setActive(1);

                }
                ((LikesCommentInterface)mActivity).callBackLikeFake(position, likes, "meGusta");

                // The reset argument is passed through unchanged, so the task receives null or any
                // other value as given, not a normalised "set".
                CommonLikeTask task = new CommonLikeTask("comments", actualComment.getId(), position, reset, "meGusta", mActivity);
                // The task is queued before it starts, so older queued tasks for the same comment
                // are cancelled first. executeOnExecutor with THREAD_POOL_EXECUTOR lets tasks run
                // in parallel instead of on AsyncTask's serial default.
                add_cola_task_megusta(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
    }

    public int getLast_request_count() {
        return last_request_count;
    }

    public void setLast_request_count(int last_request_count) {
        this.last_request_count = last_request_count;
    }

    /**
     * Finds the comment with the given id and collects the ids of all its pictures, not only the
     * four thumbnails shown. The ids go into a new i_zoom intent for FeedFotosActivity. For
     * example, pictures with ids 11, 12 and 13 give the extra [11, 12, 13]. When nothing is
     * collected, i_zoom is not reassigned.
     */
    public void populate_ids_to_send(int id_comment_selected) {
        List<Integer> ids = new ArrayList<Integer>();
        for (CommentRestaurant cmnt:commentsRestaurant) {
            if (id_comment_selected != cmnt.getId()) {
                continue;
            }
           if (cmnt != null && cmnt.getPictures() != null && cmnt.getPictures().length > 0) {
                for (int i = 0; i < cmnt.getPictures().length; i++) {
                    ids.add(cmnt.getPictures()[i].getId());
                }
            }
            // Stops at the first matching comment, so only one comment's pictures are used even if
            // ids repeat.
            break;
        }
        if (ids.size() > 0) {
            // The list is copied into a primitive int[] because that is the array type passed to
            // putExtra.
            int[] photos = new int[ids.size()];
            for (int i = 0; i < ids.size();i++) {
                photos[i] = ids.get(i);
            }
            this.i_zoom = new Intent(mActivity.getApplicationContext(), FeedFotosActivity.class);
            i_zoom.putExtra("ids_empty_pictures", photos);
            i_zoom.putExtra("origen", "Fotos Comentario");

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // The footer is the loading layout, stretched to full width with content height.
        View view = inflater.inflate(R.layout.layout_super_loading, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FootViewHolder(view);
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        // This only ever hides the footer; no branch here sets it back to visible when the count
        // is non-zero.
        FootViewHolder recycle_view = ((FootViewHolder) holder);
        View footer_loading = recycle_view.footer_loading;
        if (last_request_count == 0) {
            if (footer_loading != null) {
                footer_loading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public CommentsRestaurantAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mLayout;
        // Must match the condition in ViewHolder's constructor, which looks up banner_filtrados
        // only for the filtered layout.
        if (this.type != null && this.type.equals("filtered")) {
            mLayout = inflater.inflate(R.layout.layout_comment_filtered_restaurant, parent, false);
        } else {
            mLayout = inflater.inflate(R.layout.layout_comment_restaurant, parent, false);
        }
        CommentsRestaurantAdapter.ViewHolder holder = new CommentsRestaurantAdapter.ViewHolder(mLayout);
        return holder;
    }

    @Override
    public int getItemCount() {
        // With limit 5, eight comments give 5 and three comments give 3. With limit 0, all
        // comments are counted, and a null list gives 0.
        if (commentsRestaurant != null) {
            if (limit > 0) {
                if (commentsRestaurant.size() >= limit) {
                    return limit;
                } else {
                    return commentsRestaurant.size();
                }
            }
            return commentsRestaurant.size();
        } else {
            return 0;
        }
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView. The rows refresh only after a
     * later notify, such as the one in hola.
     */
    public void updateData(List<CommentRestaurant> mLista) {
        commentsRestaurant = mLista;
    }

    public List<CommentRestaurant> getData() {
        return commentsRestaurant;
    }


    public void update_last_count(int new_count) {
        last_request_count = new_count;
    }

    /**
     * Logs, then forces a full rebind of every visible row.
     */
    public void hola() {
        Log.v("hola", "entro al llamado");
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every bind below reads getBasic_user_data()[0] without a length check, so each comment
        // must carry at least one user entry.
        final CommentRestaurant actualComment  = commentsRestaurant.get(position);


        // Recycled holders can carry a visible banner from position 0, so every other row hides it
        // explicitly. banner_filtrados is null outside filtered mode, hence the null check.
        if (this.type != null && this.type.equals("filtered") && holder.banner_filtrados != null) {
            if (position == 0) {
                if (filter_count > 0) {
                    TextView tw_count_filter = (TextView) holder.banner_filtrados.findViewById(R.id.tw_count_filtered);
                    tw_count_filter.setText(filter_count  + " Comentarios no recomendados");
                    holder.banner_filtrados.setVisibility(View.VISIBLE);
                } else {
                    holder.banner_filtrados.setVisibility(View.GONE);
                }
            } else {
                holder.banner_filtrados.setVisibility(View.GONE);
            }

        }

        // Each click listener in this method acts only when UtilsDegusta.isFirstClick returns
        // true.
        View.OnClickListener PerfilListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent i_perfil_ajeno = new Intent(mActivity.getApplicationContext(), PerfilAjenoActivity.class);
                    i_perfil_ajeno.putExtra("id_user_local",actualComment.getBasic_user_data()[0].getId());
                    mActivity.startActivity(i_perfil_ajeno);
                }
            }
        };

        holder.tw_user_comment_name.setText(actualComment.getBasic_user_data()[0].getDisplay_name());
        holder.tw_user_comment_lvl_name.setText(actualComment.getBasic_user_data()[0].getLevel_name_show());
        // Html.fromHtml renders the number bold in black, followed by plain text.
        holder.tw_user_comment_points.setText(Html.fromHtml("<font color=#000><b>" + actualComment.getBasic_user_data()[0].getPoints() + "</b></font> puntos"));
        holder.tw_user_comment_reviews.setText(Html.fromHtml("<font color=#000><b>" + actualComment.getBasic_user_data()[0].getNumber_of_reviews() + "</b></font> comentarios"));
        holder.tw_user_comment_publish_date.setText(actualComment.getPublished_date_spanish());
        // Trimming is switched on before the text is set, so the expandable view applies it to the
        // new review.
        holder.tw_user_comment_review.setTrim(true);
        holder.tw_user_comment_review.setText(actualComment.getReview().trim());
        holder.tw_user_comment_lvl_name.setTextColor(UtilsDegusta.get_user_badge_color(mActivity, actualComment.getBasic_user_data()[0].getLevel()));
        holder.header_comment_row.setOnClickListener(PerfilListener);

        // Only the first owner response is shown. The else branch hides the block so a recycled
        // row does not keep an old reply.
        if (actualComment.getOwner_response() != null && actualComment.getOwner_response().length > 0) {
            OwnerComment res_comment = actualComment.getOwner_response()[0];
            holder.tw_answer_owner.setText(Html.fromHtml("<b>" + res_comment.getRestaurant_name() + "</b> Respondio:"));
            holder.tw_user_rest_answer.setText(res_comment.getResponse());
            holder.answer_holder.setVisibility(View.VISIBLE);
        } else {
            holder.answer_holder.setVisibility(View.GONE);
        }

        holder.rb_user_comment_food.setRating(actualComment.getFood());
        holder.rb_user_comment_service.setRating(actualComment.getService());
        holder.rb_user_comment_decor.setRating(actualComment.getDecor());

        // The dialog receives the whole comment serialised to JSON with Gson, plus the row
        // position. When it reports a block, this row is hidden at once and the full list is
        // rebound.
        holder.btn_options_comment.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              OptionCommentDialog dialog = new OptionCommentDialog();
                                                              Gson gson = new Gson();
                                                              Bundle bundle = new Bundle();
                                                              bundle.putString("json_model", gson.toJson(actualComment));
                                                              bundle.putInt("position", position);
                                                              dialog.setArguments(bundle);
                                                              dialog.setOnCommentBlocked(new OptionCommentDialog.OnCommentBlocked() {
                                                                  @Override
                                                                  public void onCommentBlocked() {
                                                                      if (holder != null) {
                                                                          if (holder.mRootView != null) {
                                                                              holder.mRootView.setVisibility(View.GONE);
                                                                              holder.mRootView.invalidate();
                                                                          }
                                                                      }
                                                                      notifyDataSetChanged();
                                                                  }
                                                              });
                                                              // commitAllowingStateLoss lets the dialog be added
                                                              // even after the activity has saved its state, at
                                                              // the cost of the transaction possibly not being
                                                              // restored.
                                                              mActivity.getSupportFragmentManager().beginTransaction().add(dialog, "dialog_options_comments").commitAllowingStateLoss();
                                                          }
                                                      });
        // Holders are recycled, so old thumbnails must be removed before adding new ones;
        // otherwise they would pile up.
        holder.pictures_of_comment.removeAllViews();
        if (actualComment.getPictures() != null && actualComment.getPictures().length > 0) {
            // At most four cells are built. For example, with seven pictures num is 4, and the
            // fourth cell (i == 3) shows "+ 3 fotos".
            int num = (actualComment.getPictures().length <= 4)?actualComment.getPictures().length:4;
            for (int i = 0; i < num;i++) {
                View row_pics = inflater.inflate(R.layout.layout_picture_of_comment, holder.pictures_of_comment, false);
                FrameLayout holder_pic = (FrameLayout)row_pics.findViewById(R.id.holder_picture_of_comment);
                holder_pic.getLayoutParams().width = height_c;
                holder_pic.getLayoutParams().height = height_c;
                ImageView item = (ImageView)row_pics.findViewById(R.id.riv_picture_of_comment);
                TextView more_pics = (TextView)row_pics.findViewById(R.id.tw_count_more_pictures);
                // RGB_565 uses two bytes per pixel instead of four. Every thumbnail is resized to
                // 300x300 and centre-cropped before it is placed in the cell.
                Picasso.get()
                        .load(actualComment.getPictures()[i].getThumbnail_url_square())
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.placeholder_gallery_wait)
                        .resize(300, 300)
                        .centerCrop()
                        .into(item);
                if (i == 3 && actualComment.getPictures().length > 4) {
                    more_pics.setText("+ " + (actualComment.getPictures().length - 4) + " fotos");
                    more_pics.setVisibility(View.VISIBLE);
                } else {
                    more_pics.setVisibility(View.GONE);
                }
                // Copied into a final local so the click listener opens the feed scrolled to this
                // particular picture.
                final int id_picture = actualComment.getPictures()[i].getId();
                row_pics.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UtilsDegusta.isFirstClick()) {
                            // The intent is rebuilt at click time from all of this comment's
                            // pictures. The listener then adds the scroll target and, when user
                            // data exists, a toolbar title.
                            populate_ids_to_send(actualComment.getId());
                            if (i_zoom != null) {
                                i_zoom.putExtra("scroll_id", id_picture);
                                if (actualComment.getBasic_user_data() != null && actualComment.getBasic_user_data().length > 0) {
                                    i_zoom.putExtra("toolbar_title", "Fotos en comentario de " + actualComment.getBasic_user_data()[0].getDisplay_name());
                                }
                                mActivity.startActivity(i_zoom);
                            }
                        }
                    }
                });
                holder.pictures_of_comment.addView(row_pics);
            }
        }

        // The badge drawable depends on the user's level. A null result hides the badge view.
        if (UtilsDegusta.get_user_badge(mActivity,actualComment.getBasic_user_data()[0].getLevel()) != null) {
            holder.iw_user_badge.setImageDrawable(UtilsDegusta.get_user_badge(mActivity,actualComment.getBasic_user_data()[0].getLevel()));
            holder.iw_user_badge.setVisibility(View.VISIBLE);
        } else {
            holder.iw_user_badge.setVisibility(View.GONE);
        }

        // Exactly one of the four level bars is shown. Foodie ≤ 0 gives n; foodie > 0 with level ≤
        // 7 gives f; level 8 gives d; level above 8 gives d_pro. For example, foodie 1 and level 9
        // show d_pro with the level_stars count.
        if (actualComment.getBasic_user_data()[0].getFoodie() > 0) {
            if (actualComment.getBasic_user_data()[0].getLevel() > 7) {
                if (actualComment.getBasic_user_data()[0].getLevel() > 8) {
                    holder.rb_user_comment_lvl_d_pro.setVisibility(View.VISIBLE);
                    holder.rb_user_comment_lvl_d.setVisibility(View.GONE);
                    holder.rb_user_comment_lvl_f.setVisibility(View.GONE);
                    holder.rb_user_comment_lvl_n.setVisibility(View.GONE);
                    holder.rb_user_comment_lvl_d_pro.setRating(actualComment.getBasic_user_data()[0].getLevel_stars().getNum());
                }else {
                    holder.rb_user_comment_lvl_d_pro.setVisibility(View.GONE);
                    holder.rb_user_comment_lvl_d.setVisibility(View.VISIBLE);
                    holder.rb_user_comment_lvl_f.setVisibility(View.GONE);
                    holder.rb_user_comment_lvl_n.setVisibility(View.GONE);
                    holder.rb_user_comment_lvl_d.setRating(actualComment.getBasic_user_data()[0].getLevel_stars().getNum());
                }
            } else {
                holder.rb_user_comment_lvl_d_pro.setVisibility(View.GONE);
                holder.rb_user_comment_lvl_d.setVisibility(View.GONE);
                holder.rb_user_comment_lvl_f.setVisibility(View.VISIBLE);
                holder.rb_user_comment_lvl_n.setVisibility(View.GONE);
                holder.rb_user_comment_lvl_f.setRating(actualComment.getBasic_user_data()[0].getLevel_stars().getNum());
            }
        } else {
            holder.rb_user_comment_lvl_d_pro.setVisibility(View.GONE);
            holder.rb_user_comment_lvl_d.setVisibility(View.GONE);
            holder.rb_user_comment_lvl_f.setVisibility(View.GONE);
            holder.rb_user_comment_lvl_n.setVisibility(View.VISIBLE);
            holder.rb_user_comment_lvl_n.setRating(actualComment.getBasic_user_data()[0].getLevel_stars().getNum());
        }


        // The like section and the share listener are bound only when the likes array is
        // non-empty; otherwise the section is hidden.
        if (actualComment.getLikes() != null && actualComment.getLikes().length > 0) {

            holder.ll_likes.setVisibility(View.VISIBLE);
            UtilsDegusta.like_comment_count_view_controller(actualComment.getLikes()[0], holder.tw_megusta, holder.ll_likes_count_holder);
            CommentRestaurant.Like.LikeModel megusta = actualComment.getLikes()[0].getMeGusta();
            CommentRestaurant.Like.LikeModel m_util = actualComment.getLikes()[0].getMuyUtil();
            // The button is activated only when the count is positive and active is positive. A
            // count of 0 with active 1 still shows it as not activated.
            if (megusta.getCount() > 0) {
                if (megusta.getActive() > 0) {
                    holder.btn_megusta.setActivated(true);
                } else {
                    holder.btn_megusta.setActivated(false);
                }
            } else {
                holder.btn_megusta.setActivated(false);
            }
            // The toggle direction comes from the button's current activated state, not from the
            // model. The session is re-initialised before the login check.
            holder.btn_megusta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final CommentRestaurant.Like[] likes = actualComment.getLikes();
                    mActivity.init_session();
                    if (mActivity.getSessionDg().isLoggedIn()) {
                        // Un-like path: decrement and clear active in the model, then queue a
                        // "reset" task. This listener does not change the button's activated
                        // state; the screen only changes through the activity callback or a later
                        // rebind.
                        if (holder.btn_megusta.isActivated()) {
                            likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() - 1);
                            likes[0].getMeGusta().setActive(0);

                            if (mActivity instanceof LikesCommentInterface) {
                                ((LikesCommentInterface)mActivity).callBackLikeFake(position, likes, "meGusta");
                            }

                            CommonLikeTask task = new CommonLikeTask("comments", actualComment.getId(), position, "reset", "meGusta", mActivity);
                            add_cola_task_megusta(task);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                        } else {

                            // Like path: increment and set active, then queue a "set" task. Only
                            // this path calls track_like_comment.
                            likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() + 1);
                            likes[0].getMeGusta().setActive(1);
                            if (mActivity instanceof LikesCommentInterface) {
                                ((LikesCommentInterface)mActivity).callBackLikeFake(position,likes, "meGusta");
                            }

                            CommonLikeTask task = new CommonLikeTask("comments", actualComment.getId(), position, "set", "meGusta", mActivity);
                            add_cola_task_megusta(task);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            UtilsDegusta.track_like_comment(mActivity, actualComment, "meGusta");
                        }
                    } else {

                        // A logged-out user gets the login dialog instead. It carries the comment
                        // id and the pending action, reset or set, chosen from the button's
                        // current state.
                        MainLoginDialog login_dialog = new MainLoginDialog();
                        Bundle bundleArgs = new Bundle();
                        bundleArgs.putInt("login.action.id_object", actualComment.getId());
                        if (holder.btn_megusta.isActivated()) {

                            bundleArgs.putString("login.action", "degusta.megusta.reset");
                        } else {
                            bundleArgs.putString("login.action", "degusta.megusta.set");
                        }
                        login_dialog.setArguments(bundleArgs);
                        mActivity.getSupportFragmentManager().beginTransaction().add(login_dialog, "dialog_main_login").commitAllowingStateLoss();
                    }
                }
            });

            // Share is bound only in this branch, so rows without likes get no share listener.
            holder.btn_share.setOnClickListener(UtilsDegusta.compartirComentario(mActivity, actualComment, "restaurant_all_comments"));

        } else {
            holder.ll_likes.setVisibility(View.GONE);
        }

        // Before opening CommentActivity, the comment is stored in Reservoir under COMMENT_REST
        // plus "_" plus its id, with a two-minute expiry. A cache failure is only printed, so
        // navigation still happens.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    try {
                        String key = CacheKeys.COMMENT_REST + "_" + actualComment.getId() ;
                        actualComment.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                        Reservoir.put(key, actualComment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent i_comment = new Intent(mActivity, CommentActivity.class);
                    i_comment.putExtra("id_comment", actualComment.getId());
                    // The restaurant name extra is added only when the comment carries a non-empty
                    // restaurant array.
                    if (actualComment.getRestaurant() != null && actualComment.getRestaurant().length > 0) {
                        i_comment.putExtra("name_rest", actualComment.getRestaurant()[0].getName());
                    }
                    mActivity.startActivity(i_comment);
                }
            }
        });

        // The avatar uses the rest_sin_foto placeholder while loading and is resized and
        // centre-cropped to 300x300.
        Picasso.get()
                .load(actualComment.getBasic_user_data()[0].getUser_picture_url())
                .placeholder(R.drawable.rest_sin_foto)
                .resize(300,300)
                .centerCrop()
                .into(holder.riv_user_comment_picture);
        // Rows by blocked users collapse to zero-size layout params as well as GONE, so they leave
        // no gap. The else branch restores full size, because a recycled holder may have been
        // collapsed before.
        if (UtilsDegusta.is_user_blocked(mActivity, actualComment.getBasic_user_data()[0].getId_multi())) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            holder.mRootView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            holder.mRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every child view once per inflated row. banner_filtrados stays null unless the
     * adapter is in filtered mode, which is why onBindViewHolder null-checks it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mRootView;
        TextView tw_user_comment_name;
        TextView tw_user_comment_lvl_name;
        TextView tw_user_comment_points;
        TextView tw_user_comment_reviews;
        TextView tw_user_comment_publish_date;
        ExpandableTextView tw_user_comment_review;
        RoundedImageView riv_user_comment_picture;
        RatingBar rb_user_comment_lvl_n;
        RatingBar rb_user_comment_lvl_f;
        RatingBar rb_user_comment_lvl_d;
        RatingBar rb_user_comment_lvl_d_pro;
        RatingBarProm rb_user_comment_food;
        RatingBarProm rb_user_comment_service;
        RatingBarProm rb_user_comment_decor;
        RelativeLayout btn_options_comment;
        ImageView iw_user_badge;

        LinearLayout answer_holder;
        TextView tw_answer_owner;
        ExpandableTextView tw_user_rest_answer;
        View header_comment_row;
        LinearLayout pictures_of_comment;
        LinearLayout ll_likes;
        Button btn_megusta;
        Button btn_share;
        TextView tw_megusta;
        LinearLayout ll_likes_count_holder;
        View banner_filtrados;
        public ViewHolder(View view) {
            super(view);
            mRootView = view;
            tw_user_comment_name = (TextView) view.findViewById(R.id.tw_user_comment_name);
            tw_user_comment_lvl_name = (TextView) view.findViewById(R.id.tw_user_comment_lvl_name);
            tw_user_comment_points = (TextView) view.findViewById(R.id.tw_user_comment_points);
            tw_user_comment_reviews = (TextView) view.findViewById(R.id.tw_user_comment_reviews);
            tw_user_comment_publish_date = (TextView) view.findViewById(R.id.tw_user_comment_publish_date);
            tw_user_comment_review = (ExpandableTextView) view.findViewById(R.id.tw_user_comment_review);
            riv_user_comment_picture = (RoundedImageView) view.findViewById(R.id.riv_user_comment_picture);
            rb_user_comment_lvl_n = (RatingBar) view.findViewById(R.id.rb_user_comment_lvl_n);
            rb_user_comment_lvl_f = (RatingBar) view.findViewById(R.id.rb_user_comment_lvl_f);
            rb_user_comment_lvl_d =  (RatingBar) view.findViewById(R.id.rb_user_comment_lvl_d);
            rb_user_comment_lvl_d_pro =  (RatingBar) view.findViewById(R.id.rb_user_comment_lvl_d_pro);
            rb_user_comment_food = (RatingBarProm) view.findViewById(R.id.rb_user_comment_food);
            rb_user_comment_service = (RatingBarProm) view.findViewById(R.id.rb_user_comment_service);
            rb_user_comment_decor = (RatingBarProm) view.findViewById(R.id.rb_user_comment_decor);
            btn_options_comment = (RelativeLayout) view.findViewById(R.id.btn_options_comment);
            iw_user_badge = (ImageView) view.findViewById(R.id.iw_user_badge);
            answer_holder = (LinearLayout)view.findViewById(R.id.answer_holder);
            tw_answer_owner = (TextView)view.findViewById(R.id.tw_answer_owner);
            tw_user_rest_answer = (ExpandableTextView)view.findViewById(R.id.tw_user_rest_answer);
            header_comment_row = view.findViewById(R.id.header_comment_row);
            pictures_of_comment = (LinearLayout) view.findViewById(R.id.pictures_of_comment);

            ll_likes = (LinearLayout)view.findViewById(R.id.ll_likes);
            btn_megusta = (Button)view.findViewById(R.id.btn_megusta);
            btn_share = (Button) view.findViewById(R.id.btn_share);
            tw_megusta = (TextView) view.findViewById(R.id.tw_megusta);
            ll_likes_count_holder = (LinearLayout)view.findViewById(R.id.ll_likes_count_holder);
            if (CommentsRestaurantAdapter.this.type != null && CommentsRestaurantAdapter.this.type.equals("filtered") ) {
                banner_filtrados = view.findViewById(R.id.banner_filtrados);
            }

        }
    }

    /**
     * Holder for the loading footer. The whole inflated item view is the loading indicator that
     * onBindFooterView hides.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public View footer_loading;

        public FootViewHolder(View itemView) {
            super(itemView);
            this.footer_loading = itemView;
        }
    }
}
