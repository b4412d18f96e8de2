/*
 * Binds a RecyclerView of pictures, where each row is either a regular post or an ad. A regular
 * post shows a restaurant header, a like button with its count, and an options menu. An ad shows a
 * subtitle, and tapping its photo opens ad_url. A logged-in like tap changes the first Like entry
 * of the Picture in place, redraws the list and starts a CommonLikeTask on the thread pool. Before
 * that, add_cola_task_megusta drops earlier queued tasks that UtilsDegusta flags. A logged-out tap
 * opens MainLoginDialog with the pending action instead. If the main photo fails to load,
 * retryPhoto tries once more with a different URL. All binds share listPictures, activity and
 * colaMegusta.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.LikesPhotoDetailsActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.dialogFragment.OptionFeedPictureDialog;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.ImageLoadedCallback;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedPerfilTabFotosAdapter extends RecyclerView.Adapter<FeedPerfilTabFotosAdapter.ViewHolder> {
    /**
     * Backing list for every bind; the like click edits its Picture objects in place, so the
     * change shows on the next redraw.
     */
    private List<Picture> listPictures;
    private LayoutInflater inflater;
    /**
     * Pixel height given to feed_iw_photo in each newly inflated row.
     */
    int width;
    int last_request_count;
    /**
     * Queue of like tasks. Its iterator walks a snapshot, so add_cola_task_megusta can remove
     * entries inside its for-each loop without a ConcurrentModificationException.
     */
    List<CommonLikeTask> colaMegusta;
    /**
     * Supplies the inflater, both session objects, the fragment manager and the context used for
     * Picasso and for every Intent started here.
     */
    DegustaBaseActivity activity;

    public FeedPerfilTabFotosAdapter(DegustaBaseActivity activity, List<Picture> listPictures, int width) {
        this.inflater = LayoutInflater.from(activity);
        this.listPictures = listPictures;
        this.activity = activity;
        this.width = width;
        colaMegusta = new CopyOnWriteArrayList<>();
    }

    /**
     * Only swaps the list reference. The caller must notify the adapter afterwards, or
     * getItemCount and onBindViewHolder will read the new list while the RecyclerView still holds
     * the old layout.
     */
    public void updateData(List<Picture> listPictures) {
        this.listPictures = listPictures;
    }


    public int getLast_request_count() {
        return last_request_count;
    }

    public void setLast_request_count(int last_request_count) {
        this.last_request_count = last_request_count;
    }

    /**
     * Appends the new task first. Every other queued task for which
     * more_than_one_element_cola_like reports true is then cancelled, with interruption, and
     * dropped.
     */
    public void add_cola_task_megusta(CommonLikeTask task) {
        if (colaMegusta != null)
            colaMegusta.add(task);
        if (colaMegusta != null && colaMegusta.size() > 0) {
            // The loop sees the list as it was when iteration began, so removing entries during
            // the loop skips none of the remaining ones.
            for (CommonLikeTask like_remove : colaMegusta) {
                if (like_remove != task && UtilsDegusta.more_than_one_element_cola_like(colaMegusta, like_remove.getId_object())) {
                    like_remove.cancel(true);
                    colaMegusta.remove(like_remove);
                }
            }
        }
    }


    /**
     * Returns at once on a null model or a null or empty type. Otherwise it does the session
     * lookup and the analytics call on a new thread rather than on the caller's thread, which here
     * is the like click handler.
     */
    public void track_like(final Picture model, final String type) {


        if (model == null) return;
        if (type == null || type.isEmpty()) return;


        Thread track_like = new Thread(new Runnable() {
            @Override
            public void run() {

                if (activity != null) {
                    // login_city runs before getSessionCiudad, the same order the like click uses
                    // before it reads the city session.
                    activity.login_city();
                    SessionCiudad ses = activity.getSessionCiudad();
                    String deep_link = "degusta://open/" + ses.getCiudadInstance().getId() + "/restaurant/" + model.getId_restaurant() + "/picture/" + model.getId();

                    // Nothing is tracked for a logged-out session; the thread just ends.
                    if (ses.isLoggedIn()) {
                        // One property key is built from the lowercased country name, so a country
                        // named "Peru" gives "peru_id_rest"; id_rest carries the same restaurant
                        // id under a fixed key.
                        Analytics.with(activity
                        ).track("Foto Gustada",
                                new Properties().putValue("ciudad", ses.getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext", ses.getCiudadInstance().getId() + "")
                                        .putValue("ciudad_id_int", ses.getCiudadInstance().getId_city_int() + "")
                                        .putValue("pais", ses.getPaisInstance().getName())
                                        .putValue("pais_id", ses.getPaisInstance().getId() + "")
                                        .putValue(ses.getPaisInstance().getName().toLowerCase() + "_id_rest", model.getId_restaurant() + "")
                                        .putValue("nombre_restaurante", model.getRestaurant_name())
                                        .putValue("id_rest", model.getId_restaurant() + "")
                                        .putValue("tipo", type)
                                        .putValue("display_name", model.getDisplay_name())
                                        .putValue("id_user_local", model.getId_user_local() + "")
                                        .putValue("id_picture", model.getId() + "")
                                        .putValue("picture_url", model.getPicture_url())
                                        .putValue("user_picture_url", model.getUser_picture_url())
                                        .putValue("intent_url", deep_link)
                        );
                    }


                }
            }
        });

        track_like.start();
    }


    @Override
    public int getItemCount() {
        return listPictures.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        View view;

        // The switch has only a default case, so every view type gets layout_feed_foto_user.
        switch (type) {
            default:
                view = this.inflater.inflate(R.layout.layout_feed_foto_user, viewGroup, false);
                ImageView feed_iw_photo = view.findViewById(R.id.feed_iw_photo);
                // The height is set once at inflation, so a recycled row keeps it and
                // onBindViewHolder never needs to resize the photo.
                feed_iw_photo.getLayoutParams().height = this.width;

                break;

        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Picture model = listPictures.get(position);

        // Shown on every bind and hidden by a successful load, or when the single retry in
        // retryPhoto fails.
        holder.progressBar.setVisibility(View.VISIBLE);

        // Any ad value above 0 makes the row an ad. The branch hides the post-only views and shows
        // the subtitle in tw_ad_desc.
        if (model.getAd() > 0) {
            holder.tw_publish_time.setVisibility(View.GONE);
            holder.btn_options.setVisibility(View.GONE);

            holder.tw_ad_desc.setVisibility(View.VISIBLE);
            holder.ll_likes_holder.setVisibility(View.GONE);
            holder.tw_count_megusta.setVisibility(View.GONE);
            holder.ll_picture_user_header.setVisibility(View.GONE);
            holder.tw_ad_desc.setText(model.getSubtitle());
            // Ad titles get a 63dp right padding, converted to pixels for the device. The post
            // branch resets it to 0, so a recycled row does not keep the padding.
            holder.tw_title_photo.setPadding(0, 0, (int) UtilsDegusta.convertDpToPixel(63, this.activity), 0);
        } else {
            // Holders are recycled between ads and posts, so this branch must show again every
            // view that the ad branch hid.
            holder.tw_publish_time.setVisibility(View.VISIBLE);
            holder.btn_options.setVisibility(View.VISIBLE);

            holder.tw_ad_desc.setVisibility(View.GONE);
            holder.btn_megusta.setVisibility(View.VISIBLE);
            holder.ll_picture_user_header.setVisibility(View.VISIBLE);
            holder.ll_likes_holder.setVisibility(View.VISIBLE);
            holder.tw_title_photo.setPadding(0, 0, 0, 0);

            int like_count = 0;
            boolean hide_tw_megusta = true;
            /*
                Actualizamos el contador de "Me gusta" y el estado del boton
             */

            if (model.getLikes() != null && model.getLikes().length > 0) {
                // Only the meGusta data of the first Like entry is read. A count of 0 hides the
                // counter and leaves the button inactive, whatever the active flag says.
                Picture.Like.LikeModel megusta_data = model.getLikes()[0].getMeGusta();
                if (megusta_data.getCount() > 0) {
                    hide_tw_megusta = false;
                    holder.tw_count_megusta.setVisibility(View.VISIBLE);
                    holder.tw_count_megusta.setText(megusta_data.getCount() + " Me gusta");
                    like_count = megusta_data.getCount();
                    // The button's activated state mirrors the active flag. The click handler
                    // later reads that state to choose between "reset" and "set".
                    if (megusta_data.getActive() > 0) {
                        holder.btn_megusta.setActivated(true);
                    } else
                        holder.btn_megusta.setActivated(false);

                } else {
                    holder.btn_megusta.setActivated(false);
                    holder.tw_count_megusta.setVisibility(View.GONE);
                }

            } else {
                holder.btn_megusta.setActivated(false);
                holder.tw_count_megusta.setVisibility(View.GONE);
            }

            if (hide_tw_megusta == false) {
                holder.tw_count_megusta.setText(like_count + " Me gusta");
                // The counter tap opens LikesPhotoDetailsActivity with the picture id and title,
                // but only when UtilsDegusta.isFirstClick returns true.
                holder.tw_count_megusta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (UtilsDegusta.isFirstClick()) {
                            Intent i = new Intent(FeedPerfilTabFotosAdapter.this.activity, LikesPhotoDetailsActivity.class);
                            i.putExtra("id_picture", model.getId());
                            i.putExtra("picture_title", model.getTitle());
                            FeedPerfilTabFotosAdapter.this.activity.startActivity(i);
                        }
                    }
                });
                holder.tw_count_megusta.setVisibility(View.VISIBLE);

            } else {
                holder.tw_count_megusta.setVisibility(View.GONE);

            }

            holder.tw_publish_time.setText(model.getPublished_formatted_date());
            holder.tw_name_rest.setText(model.getRestaurant_name());
            // A null or empty neighborhood hides tw_zona, so a recycled row does not show a stale
            // value.
            if (model.getRestaurant_neighborhood() != null && !model.getRestaurant_neighborhood().isEmpty()) {
                holder.tw_zona.setText(model.getRestaurant_neighborhood());
                holder.tw_zona.setVisibility(View.VISIBLE);
            } else {
                holder.tw_zona.setVisibility(View.GONE);
            }


            // Tapping the header opens RestaurantActivity for the picture's restaurant, guarded by
            // the same isFirstClick check.
            holder.ll_picture_user_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()) {
                        Intent i = new Intent(FeedPerfilTabFotosAdapter.this.activity, RestaurantActivity.class);
                        i.putExtra("id_restaurant", model.getId_restaurant());
                        FeedPerfilTabFotosAdapter.this.activity.startActivity(i);
                    }
                }
            });

            // Loads the restaurant avatar, center-cropped to 200x200, with a placeholder shown
            // until it loads.
            PicassoCache.getPicassoInstance(activity)
                    .load(model.getRestaurant_picture_url())
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_no_rest_picture)
                    .into(holder.riv_rest);
            /*
                Seteamos el listener en el boton de me gusta
             */

            holder.btn_megusta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads likes[0] only when the likes array is non-empty.
                    Picture.Like[] likes = model.getLikes();
                    /* Se encola una task por cada cambio de me gusta
                     */
                    FeedPerfilTabFotosAdapter.this.activity.init_session();

                    if (FeedPerfilTabFotosAdapter.this.activity.getSessionDg().isLoggedIn()) {

                        // The button state set during bind decides the action. For example, an
                        // active like with count 5 becomes count 4 with active 0, and a "reset"
                        // task is queued. The model changes before notifyDataSetChanged, so the
                        // redraw shows the new count before the task completes.
                        if (holder.btn_megusta.isActivated()) {
                            if (likes != null && likes.length > 0) {
                                likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() - 1);
                                likes[0].getMeGusta().setActive(0);
                            }
                            notifyDataSetChanged();

                            // The task gets the position captured when this row was bound.
                            CommonLikeTask like_task = new CommonLikeTask("pictures", model.getId(), position, "reset", "meGusta", FeedPerfilTabFotosAdapter.this.activity);
                            add_cola_task_megusta(like_task);
                            like_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

                        } else {
                            if (likes != null && likes.length > 0) {
                                likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() + 1);
                                likes[0].getMeGusta().setActive(1);
                            }
                            notifyDataSetChanged();

                            CommonLikeTask like_task = new CommonLikeTask("pictures", model.getId(), position, "set", "meGusta", FeedPerfilTabFotosAdapter.this.activity);
                            add_cola_task_megusta(like_task);
                            like_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            // Only the "set" path sends the analytics event; a "reset" is not
                            // tracked.
                            track_like(model, "meGusta");

                        }
                        // Deletes the cached user-photos entry so the next read fetches fresh like
                        // data. The key is PERSONAL_USER_PHOTOS, then "_" with the city id, "_"
                        // with the user's id_user_multi, and "_0"; city 3 and user 15 end in
                        // "_3_15_0". An IOException is only printed, and the like still stands.
                        try {
                            FeedPerfilTabFotosAdapter.this.activity.login_city();
                            Reservoir.delete(CacheKeys.PERSONAL_USER_PHOTOS + "_" + FeedPerfilTabFotosAdapter.this.activity.getSessionCiudad().getCiudadInstance().getId() + "_" + FeedPerfilTabFotosAdapter.this.activity.getSessionDg().getUserInstance().getUser_data().getId_user_multi() + "_0");

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The login dialog gets the picture id and the action to replay, chosen
                        // from the current button state. commitAllowingStateLoss lets the add go
                        // through even after the activity has saved its state.
                        DialogFragment dlg = new MainLoginDialog();
                        Bundle bundle = new Bundle();
                        bundle.putInt("login.action.id_object", model.getId());
                        if (holder.btn_megusta.isActivated()) {
                            bundle.putString("login.action", "degusta.megustafoto.reset");
                        } else {
                            bundle.putString("login.action", "degusta.megustafoto.set");
                        }
                        dlg.setArguments(bundle);
                        FeedPerfilTabFotosAdapter.this.activity.getSupportFragmentManager().beginTransaction().add(dlg, "dialog_main_login").commitAllowingStateLoss();
                    }

                }
            });
            /****************************************************************************************************************
             * Seteamos el listener en el boton de opciones
             ***********************************************************************************************************
             */

            holder.btn_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the whole Picture to OptionFeedPictureDialog as Gson JSON, together
                    // with the bound position.
                    DialogFragment dialog = new OptionFeedPictureDialog();
                    Gson gson = new Gson();
                    Bundle args = new Bundle();
                    args.putString("json_model", gson.toJson(model));
                    args.putInt("position", position);
                    dialog.setArguments(args);
                    FeedPerfilTabFotosAdapter.this.activity.getSupportFragmentManager().beginTransaction().add(dialog, "dialog_options_feed_pictures").commitAllowingStateLoss();
                }
            });

        }

        // Runs for both ads and posts; an empty or null title hides the view.
        if (model.getTitle() != null && !model.getTitle().isEmpty()) {
            holder.tw_title_photo.setText(model.getTitle());
            holder.tw_title_photo.setVisibility(View.VISIBLE);
        } else {
            holder.tw_title_photo.setVisibility(View.GONE);
        }

        // Loads the square photo as an ARGB_8888 bitmap, center-cropped to 1280x1280 without fade.
        // On error it removes the URL from Picasso's cache and calls retryPhoto once; that call
        // does not retry again.
        PicassoCache.getPicassoInstance(activity)
                .load(model.getPicture_url_square())
                .config(Bitmap.Config.ARGB_8888)
                .resize(1280, 1280)
                .centerCrop()
                .noFade()
                .into(holder.feed_iw_photo,
                        new ImageLoadedCallback(holder.progressBar) {
                            @Override
                            public void onSuccess() {
                                if (this.progressBar != null) {
                                    this.progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                super.onError(e);
                                PicassoCache.getPicassoInstance(activity).invalidate(model.getPicture_url_square());
                                retryPhoto(holder, model.getPicture_url_square());
                            }
                        });

        // Posts clear any click listener left from a recycled ad row. Ads open ad_url through
        // ACTION_VIEW, so the system picks the app that handles the link.
        if (model.getAd() == 0) {

            holder.feed_iw_photo.setOnClickListener(null);

        } else {

            holder.feed_iw_photo.setOnClickListener(null);
            holder.feed_iw_photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(model.getAd_url()));
                    activity.startActivity(i);
                }
            });
        }


    }


    /**
     * Appends "?t=" plus the current milliseconds, so each attempt requests a URL that differs
     * from every earlier one. A failure here is not retried again.
     */
    public void retryPhoto(final FeedPerfilTabFotosAdapter.ViewHolder holder, final String url) {

        PicassoCache.getPicassoInstance(activity)
                .load(url + "?t=" + System.currentTimeMillis())
                .config(Bitmap.Config.ARGB_8888)
                .resize(1280, 1280)
                .centerCrop()
                .noFade()
                .into(holder.feed_iw_photo,
                        new ImageLoadedCallback(holder.progressBar) {
                            @Override
                            public void onSuccess() {
                                if (this.progressBar != null) {
                                    this.progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                super.onError(e);
                                PicassoCache.getPicassoInstance(activity).invalidate(url);
                                if (this.progressBar != null) {
                                    this.progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
    }


    public class FootViewHolder extends RecyclerView.ViewHolder {
        public View footer_loading;

        public FootViewHolder(View view) {
            super(view);
            footer_loading = view;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tw_top_text;

        public HeaderViewHolder(View view) {
            super(view);
            tw_top_text = view.findViewById(R.id.tw_top_text);
        }
    }

    /**
     * Looks up every child view once per inflated row, so binds reuse the references without
     * calling findViewById again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mRootView;
        TextView tw_title_photo, tw_ad_desc;
        TextView tw_publish_time, tw_count_megusta, tw_name_rest, tw_zona;
        View ll_picture_user_header, btn_options, ll_likes_holder;
        RoundedImageView riv_rest;
        ImageView feed_iw_photo;
        ImageButton btn_megusta;
        ProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);
            mRootView = view;

            tw_title_photo = (TextView) view.findViewById(R.id.tw_title_photo);
            tw_ad_desc = (TextView) view.findViewById(R.id.tw_ad_desc);

            tw_publish_time = (TextView) view.findViewById(R.id.tw_publish_time);
            tw_name_rest = (TextView) view.findViewById(R.id.tw_name_rest);
            tw_zona = (TextView) view.findViewById(R.id.tw_zona);

            ll_picture_user_header = view.findViewById(R.id.ll_picture_user_header);

            tw_count_megusta = (TextView) view.findViewById(R.id.tw_count_megusta);
            riv_rest = (RoundedImageView) view.findViewById(R.id.riv_rest);
            feed_iw_photo = (ImageView) view.findViewById(R.id.feed_iw_photo);
            btn_options = view.findViewById(R.id.btn_options);
            btn_megusta = (ImageButton) view.findViewById(R.id.btn_megusta);
            ll_likes_holder = view.findViewById(R.id.ll_likes_holder);
            // The spinner is found by the progressBarFoto id. The bind shows it and the image
            // callbacks hide it.
            progressBar = (ProgressBar) view.findViewById(R.id.progressBarFoto);


        }
    }
}
