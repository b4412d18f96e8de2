/*
 * Binds a list of Picture items into the rows of a photo feed. A row is either a user photo, with
 * a like count, a like button and an options menu, or a sponsored ad when getAd() is above zero. A
 * footer loading view is shown or hidden from last_request_count. A like tap first changes the
 * first like entry and hands it to the activity through setLikesObject, then queues a
 * CommonLikeTask through add_cola_task_megusta before running it on the thread pool. Analytics
 * events for likes and ads are sent from new threads, and images load through the shared Picasso
 * instance, with one timestamped retry for a failed feed photo.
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
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.FeedFotosActivity;
import com.melbenia.degusta.android.activity.LikesPhotoDetailsActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoActivity;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.dialogFragment.OptionFeedPictureDialog;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.ImageLoadedCallback;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.viven.imagezoom.ImageZoomHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Supplies the footer callbacks of HeaderFooterRecyclerViewAdapter.FooterRecyclerView next to the
 * usual item callbacks; item rows come from listPictures by position and the footer from
 * layout_super_loading.
 */
public class FeedFotosAdapter extends RecyclerView.Adapter<FeedFotosAdapter.ViewHolder>
        implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView{

    /**
     * Held by reference as passed to the constructor, so changes the caller makes to this list
     * show up in getItemCount and in later binds.
     */
    private List<Picture> listPictures;
    private LayoutInflater inflater;
    /**
     * Used as the Context for inflating, Picasso and Analytics, and as the host that starts
     * activities, adds dialog fragments, and supplies both sessions and setLikesObject.
     */
    FeedFotosActivity activity;
    /**
     * Applied in onCreateViewHolder as the layout height of every feed photo view.
     */
    int width;
    /**
     * Read by onBindFooterView: 0 hides the footer view and any other value shows it. Set from
     * outside through the setter.
     */
    int last_request_count;

    public int getLast_request_count() {
        return last_request_count;
    }

    public void setLast_request_count(int last_request_count) {
        this.last_request_count = last_request_count;
    }

    /**
     * Like tasks that have been queued; a CopyOnWriteArrayList is created in the constructor so
     * add_cola_task_megusta can remove entries while it iterates.
     */
    List<CommonLikeTask> colaMegusta;

    public FeedFotosAdapter(FeedFotosActivity activity, List<Picture> listPictures, int width) {
        inflater = LayoutInflater.from(activity);
        this.listPictures = listPictures;
        this.activity = activity;
        this.width = width;
        this.colaMegusta = new CopyOnWriteArrayList<>();
    }

    /**
     * Must run before the task is executed, as the like listener in onBindViewHolder does. The new
     * task is added first and always kept; only the other queued tasks are checked against the
     * helper, one by one, with each task's own object id.
     */
    public void add_cola_task_megusta(CommonLikeTask task){
        if(colaMegusta!=null) {
            colaMegusta.add(task);
        }
        if(colaMegusta!=null && colaMegusta.size()>0){
            for (CommonLikeTask cola:colaMegusta){
                if(cola != task && UtilsDegusta.more_than_one_element_cola_like(colaMegusta,cola.getId_object())){
                    cola.cancel(true);
                    // colaMegusta is a CopyOnWriteArrayList, so removing a task inside this
                    // for-each is allowed: the loop walks a snapshot and never throws
                    // ConcurrentModificationException. Every older queued task for which
                    // UtilsDegusta.more_than_one_element_cola_like reports true for its object id
                    // is cancelled and dropped; the new task, added first, is skipped.
                    colaMegusta.remove(cola);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // The whole inflated layout becomes footer_loading in FootViewHolder, so hiding it hides
        // the entire footer, not just a spinner inside it.
        View view = inflater.inflate(R.layout.layout_super_loading, parent,false);
        // set the view's layout parameters
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FootViewHolder(view);
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        //hide the loading spinner when the last request returned nothing
        FootViewHolder vh = (FootViewHolder)holder;
        View footer_loading = vh.footer_loading;
        // For example, a last request of 0 items gives GONE and one of 12 gives VISIBLE; a null
        // view is left untouched.
        if(last_request_count == 0 && footer_loading!=null)footer_loading.setVisibility(View.GONE);
        else if(footer_loading!=null)footer_loading.setVisibility(View.VISIBLE);

    }

    /**
     * Keeps the footer root view so onBindFooterView can toggle its visibility without looking it
     * up again.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public View footer_loading;
        public FootViewHolder(View v) {
            super(v);
            this.footer_loading = v ;
        }
    }

    @Override
    public FeedFotosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item row uses layout_feed_foto; viewType is not read, so ad and photo rows share
        // one layout and differ only in what onBindViewHolder shows.
        View view = inflater.inflate(R.layout.layout_feed_foto, parent, false);
        ImageView feedPhoto = view.findViewById(R.id.feed_iw_photo);
        // A height equal to the given width makes the photo view square, matching the 1280x1280
        // centre-cropped image loaded in onBindViewHolder and retryPhoto.
        feedPhoto.getLayoutParams().height = this.width;
        // The photo view is registered with ImageZoomHelper once, when the holder is created, so
        // recycled rows keep it.
        ImageZoomHelper.setViewZoomable(feedPhoto);
        return new FeedFotosAdapter.ViewHolder(view);
    }



    @Override
    public int getItemCount() {
        // Counts only listPictures; the footer view is not part of this number.
        return listPictures.size();
    }


    public void track_like(Picture model,String tipo) {
        if(model==null || tipo==null || tipo.isEmpty())return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(activity!=null) {
                    activity.login_city();
                    SessionCiudad session = activity.getSessionCiudad();
                    String intent_url = "degusta://open/" + session.getCiudadInstance().getId() + "/restaurant/" + model.getId_restaurant() + "/picture/" + model.getId();
                    if(session.isLoggedIn()) {
                        Analytics.with(activity).track("Foto Gustada", new Properties()
                                .putValue("ciudad", session.getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", "" + session.getCiudadInstance().getId())
                                .putValue("ciudad_id_int", "" + session.getCiudadInstance().getId_city_int())
                                .putValue("pais", session.getPaisInstance().getName())
                                .putValue("pais_id", "" + session.getPaisInstance().getId())
                                .putValue(session.getPaisInstance().getName().toLowerCase()+"_id_rest", "" + model.getId_restaurant())
                                .putValue("nombre_restaurante", model.getRestaurant_name())
                                .putValue("id_rest", "" + model.getId_restaurant())
                                .putValue("tipo", tipo)
                                .putValue("display_name",model.getDisplay_name())
                                .putValue("id_user_local",""+model.getId_user_local())
                                .putValue("id_picture",""+model.getId())
                                .putValue("picture_url",model.getPicture_url())
                                .putValue("user_picture_url",model.getUser_picture_url())
                                .putValue("intent_url",intent_url)
                        );
                    }
                }
            }
        }).start();
    }


    /**
     * Called from onBindViewHolder for ad rows whose campaign id is above zero, so each bind of
     * such a row, including a rebind after scrolling, sends one "Publicidad Vista" event from a
     * new thread when the city session is logged in.
     */
    public void track_publicidad_vista(Picture model) {
        if(model==null)return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(activity!=null) {
                    activity.login_city();
                    final SessionCiudad session = activity.getSessionCiudad();
                    if(session.isLoggedIn()) {
                        Analytics.with(activity).track("Publicidad Vista", new Properties()
                                .putValue("id_art", model.getId_art())
                                .putValue("id_campaign", model.getId_campaign())
                                .putValue("ad_name", model.getDisplay_name())
                                .putValue("ad_title",model.getTitle())
                                .putValue("ciudad", session.getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", "" + session.getCiudadInstance().getId())
                                .putValue("ciudad_id_int", "" + session.getCiudadInstance().getId_city_int())
                                .putValue("pais", session.getPaisInstance().getName())
                                .putValue("pais_id", "" + session.getPaisInstance().getId()));
                    }
                }
            }
        }).start();


    }

    /**
     * Called from the ad photo click listener after the ad URL is opened. It sends "Publicidad
     * Abierta" with the same ad and city fields as track_publicidad_vista, again from a new thread
     * and only for a logged-in city session.
     */
    public void track_publicidad_abierta(Picture model) {
        if(model==null)return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(activity!=null) {
                    activity.login_city();
                    SessionCiudad session = activity.getSessionCiudad();
                    if(session.isLoggedIn()) {
                        Analytics.with(activity).track("Publicidad Abierta", new Properties()
                                .putValue("id_art", model.getId_art())
                                .putValue("id_campaign", model.getId_campaign())
                                .putValue("ad_name", model.getDisplay_name())
                                .putValue("ad_title",model.getTitle())
                                .putValue("ciudad", session.getCiudadInstance().getName())
                                .putValue("ciudad_id_ext", "" + session.getCiudadInstance().getId())
                                .putValue("ciudad_id_int", "" + session.getCiudadInstance().getId_city_int())
                                .putValue("pais", session.getPaisInstance().getName())
                                .putValue("pais_id", "" + session.getPaisInstance().getId())

                        );
                    }
                }
            }
        }).start();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Holders are reused across positions, so each branch below sets the visibility, text and
        // listeners that the other branch changes; leaving one out would carry state from a
        // previous row.
        final Picture model = listPictures.get(position);

        // Stays visible until the Picasso callback for the feed photo hides it.
        holder.progressBar.setVisibility(View.VISIBLE);

        // Ad rows hide publish time, options, like controls and the badge, and show the sponsored
        // label and description.
        if(model.getAd()>0){
            holder.tw_publish_time.setVisibility(View.GONE);
            holder.btn_options.setVisibility(View.GONE);
            holder.tw_ad_desc.setVisibility(View.VISIBLE);
            holder.tw_patrocinado.setVisibility(View.VISIBLE);
            holder.btn_megusta.setVisibility(View.GONE);
            holder.tw_count_megusta.setVisibility(View.GONE);
            holder.ll_likes_holder.setVisibility(View.GONE);
            holder.iw_user_badge.setVisibility(View.GONE);
            holder.tw_ad_desc.setText(model.getSubtitle());
            // Adds 63dp of right padding, converted to pixels for this screen, to the title; the
            // photo branch resets it to 0 for reused rows.
            holder.tw_title_photo.setPadding(0,0,(int)UtilsDegusta.convertDpToPixel(63,activity),0);
            // On ad rows the user name field shows the ad title instead of a person's name.
            holder.tw_user_name.setText(model.getTitle());
        }else{
            boolean has_likes = false;
            int likes_count = 0;
            holder.tw_publish_time.setVisibility(View.VISIBLE);
            holder.btn_options.setVisibility(View.VISIBLE);
            holder.tw_ad_desc.setVisibility(View.GONE);
            holder.tw_patrocinado.setVisibility(View.GONE);
            holder.btn_megusta.setVisibility(View.VISIBLE);
            holder.ll_likes_holder.setVisibility(View.VISIBLE);
            holder.tw_title_photo.setPadding(0,0,0,0);

            // Only the first element of getLikes() and its meGusta entry are read. For example, a
            // count of 7 with active 1 gives "7 Me gusta" shown and the button activated; a count
            // of 0 or no likes hides the count and deactivates the button.
            if(model.getLikes()!=null && model.getLikes().length>0){
                Picture.Like.LikeModel likeModel = model.getLikes()[0].getMeGusta();
                if(likeModel.getCount()>0){
                    holder.tw_count_megusta.setVisibility(View.VISIBLE);
                    holder.tw_count_megusta.setText(likeModel.getCount()+" Me gusta");
                    has_likes = true;
                    likes_count = likeModel.getCount();
                    if(likeModel.getActive()>0){
                        holder.btn_megusta.setActivated(true);
                    }else{
                        holder.btn_megusta.setActivated(false);
                    }
                }else{
                    holder.btn_megusta.setActivated(false);
                    holder.tw_count_megusta.setVisibility(View.GONE);
                }
            }else {
                holder.btn_megusta.setActivated(false);
                holder.tw_count_megusta.setVisibility(View.GONE);
            }

            // The count text gets a click listener only when there are likes; otherwise the view
            // is hidden, so a listener left from a reused row cannot be reached.
            if(has_likes){
                holder.tw_count_megusta.setText(likes_count+" Me gusta");
                holder.tw_count_megusta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the likes list only when UtilsDegusta.isFirstClick() returns true,
                        // passing the picture id and title.
                        if(UtilsDegusta.isFirstClick()){
                            Intent intent = new Intent(activity, LikesPhotoDetailsActivity.class);
                            intent.putExtra("id_picture", model.getId());
                            intent.putExtra("picture_title", model.getTitle());
                            activity.startActivity(intent);
                        }
                    }
                });
                holder.tw_count_megusta.setVisibility(View.VISIBLE);
            }else{
                holder.tw_count_megusta.setVisibility(View.GONE);
            }

            holder.tw_publish_time.setText(model.getPublished_formatted_date());
            holder.tw_user_name.setText(model.getDisplay_name());

            // The badge for the user level is looked up twice, once for the null check and once to
            // set it; a null result hides the badge view.
            if(UtilsDegusta.get_user_badge(activity,model.getUser_level())!=null) {
                holder.iw_user_badge.setImageDrawable(UtilsDegusta.get_user_badge(activity,model.getUser_level()));
                holder.iw_user_badge.setVisibility(View.VISIBLE);
            }else{
                holder.iw_user_badge.setVisibility(View.GONE);
            }

            // The button's activated state, set above from the active flag, decides between
            // "reset" and "set". Only "set" is followed by a like analytics event.
            holder.btn_megusta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Picture.Like m_Likes[] = model.getLikes();
                    // init_session runs before getSessionDg is read, so the login check uses a
                    // session prepared on this click.
                    activity.init_session();
                    if(activity.getSessionDg().isLoggedIn()){
                        if(holder.btn_megusta.isActivated()){
                            // When getLikes() holds at least one element, count and active
                            // flag are changed locally and handed to setLikesObject before the
                            // task runs, so the row reflects the tap at once. For example, a count
                            // of 4 becomes 3 on reset and 5 on set.
                            if(m_Likes!=null && m_Likes.length>0) {
                                m_Likes[0].getMeGusta().setCount(m_Likes[0].getMeGusta().getCount()-1);
                                m_Likes[0].getMeGusta().setActive(0);
                                activity.setLikesObject(position,m_Likes,"meGusta");
                            }
                            CommonLikeTask task = new CommonLikeTask("pictures",model.getId(),position,"reset","meGusta",activity);
                            add_cola_task_megusta(task);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }else{
                            if(m_Likes!=null && m_Likes.length>0) {
                                m_Likes[0].getMeGusta().setCount(m_Likes[0].getMeGusta().getCount()+1);
                                m_Likes[0].getMeGusta().setActive(1);
                                activity.setLikesObject(position,m_Likes,"meGusta");
                            }
                            CommonLikeTask task = new CommonLikeTask("pictures",model.getId(),position,"set","meGusta",activity);
                            add_cola_task_megusta(task);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            track_like(model,"meGusta");
                        }

                    }else{
                        //Open dialog login
                        MainLoginDialog fragment = new MainLoginDialog();
                        // A user who is not logged in gets the login dialog instead, with the
                        // picture id and an action string chosen by the current button state, so
                        // the same like or unlike can be carried out after login.
                        Bundle args = new Bundle();
                        args.putInt("login.action.id_object", model.getId());
                        if(holder.btn_megusta.isActivated()) {
                            args.putString("login.action", "degusta.megustafoto.reset");
                        }else{
                            args.putString("login.action", "degusta.megustafoto.set");
                        }
                        fragment.setArguments(args);
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state, where commit would throw.
                        activity.getSupportFragmentManager().beginTransaction().add(fragment, "dialog_main_login").commitAllowingStateLoss();
                    }
                }
            });

            holder.btn_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The options dialog gets the whole model serialized to JSON with Gson, plus
                    // the position bound for this row.
                    DialogFragment fragment = new OptionFeedPictureDialog();
                    Gson gson = new Gson();
                    Bundle args = new Bundle();
                    args.putString("json_model", gson.toJson(model));
                    args.putInt("position",position);
                    fragment.setArguments(args);
                    activity.getSupportFragmentManager().beginTransaction().add(fragment, "dialog_options_feed_pictures").commitAllowingStateLoss();
                }
            });
        }

        // Runs for both row kinds: a null or empty title hides the title view.
        if(model.getTitle()!=null && !model.getTitle().isEmpty()) {
            holder.tw_title_photo.setText(model.getTitle());
            holder.tw_title_photo.setVisibility(View.VISIBLE);
        }else{
            holder.tw_title_photo.setVisibility(View.GONE);
        }


        // Loads the square picture URL as ARGB_8888, resized to 1280x1280 with centre crop and no
        // fade. Success hides the progress bar. An error drops the URL from the Picasso cache and
        // tries once more through retryPhoto.
        PicassoCache.getPicassoInstance(activity) // context
                .load(model.getPicture_url_square())
                .config(Bitmap.Config.ARGB_8888)
                .resize(1280,1280)
                .centerCrop()
                .noFade()
                .into(holder.feed_iw_photo, new ImageLoadedCallback(holder.progressBar) {
                    @Override
                    public void onSuccess() {
                        if(progressBar!=null)progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(Exception exception) {
                        super.onError(exception);
                        PicassoCache.getPicassoInstance(activity).invalidate(model.getPicture_url_square());
                        retryPhoto(holder,model.getPicture_url_square());
                    }
                });

        // The author photo is loaded at 200x200 with centre crop and no callback, for ad rows as
        // well.
        PicassoCache.getPicassoInstance(activity) // context
                .load(model.getUser_picture_url())
                .resize(200,200)
                .centerCrop()
                .into(holder.riv_user_photo);

        // For photo rows, tapping the avatar or the name opens PerfilAjenoActivity for
        // id_user_local. Ad rows clear both listeners so a reused holder cannot open a profile.
        if(model.getAd()==0){
            holder.riv_user_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity.getApplicationContext(), PerfilAjenoActivity.class);
                    intent.putExtra("id_user_local", model.getId_user_local());
                    activity.startActivity(intent);
                }
            });
            holder.tw_user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity.getApplicationContext(), PerfilAjenoActivity.class);
                    intent.putExtra("id_user_local", model.getId_user_local());
                    activity.startActivity(intent);
                }
            });
        }else{
            holder.riv_user_photo.setOnClickListener(null);
            holder.tw_user_name.setOnClickListener(null);
        }

        if(model.getAd()==0) {
            // The photo click listener is reset on photo rows so the ad URL listener from a reused
            // ad row is dropped.
            holder.feed_iw_photo.setOnClickListener(null);
            holder.feed_iw_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()) {
                    }
                }
            });
            // A row from a blocked user stays in the list and in getItemCount, but it is hidden
            // and given 0x0 layout params so it takes no space. The else branch restores full
            // width and wrap height, because a reused holder may have been collapsed before.
            if (UtilsDegusta.is_user_blocked(activity, model.getId_user_multi())) {
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                holder.mRootView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.mRootView.setVisibility(View.VISIBLE);
            }
        }else{
            // Ad rows never go through the blocked check and are always restored to visible,
            // full-width layout for the same reuse reason.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if(model.getId_campaign()>0)track_publicidad_vista(model);
            holder.feed_iw_photo.setOnClickListener(null);
            holder.feed_iw_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the ad URL with ACTION_VIEW, letting the system pick the app, and then
                    // sends the opened event when the campaign id is above zero.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getAd_url()));
                    activity.startActivity(browserIntent);
                    if(model.getId_campaign()>0)track_publicidad_abierta(model);

                }
            });
        }
    }

    /**
     * Uses the same decode, resize and crop options as the first load, so a successful retry looks
     * the same. The cache is invalidated under the plain URL, without the time suffix.
     */
    public void retryPhoto(final ViewHolder holder, final String url){
        // The attempt appends the current time in milliseconds, so "a.jpg" becomes
        // "a.jpg?t=<millis>". A failure here invalidates the URL and is not retried again.
        PicassoCache.getPicassoInstance(activity) // context
                .load(url+"?t=" + System.currentTimeMillis())
                .config(Bitmap.Config.ARGB_8888)
                .resize(1280,1280)
                .centerCrop()
                .noFade()
                .into(holder.feed_iw_photo, new ImageLoadedCallback(holder.progressBar) {
                    @Override
                    public void onSuccess() {
                        if(progressBar!=null)progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(Exception exception) {
                        super.onError(exception);
                        PicassoCache.getPicassoInstance(activity).invalidate(url);
                    }
                });
    }

    /**
     * Looks up every child view of layout_feed_foto once, when the holder is created, so binding
     * only sets values and listeners on the stored references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tw_title_photo,tw_likes_text,tw_user_name,tw_count_megusta,tw_publish_time,tw_ad_desc,tw_patrocinado;
        RoundedImageView riv_user_photo;
        ImageButton btn_megusta;
        View btn_options,ll_likes_holder,mRootView;
        ProgressBar progressBar;
        ImageView feed_iw_photo,iw_user_badge;
        public ViewHolder(View itemView) {
            super(itemView);
            // The same view as itemView; onBindViewHolder hides it together with itemView for
            // blocked users.
            this.mRootView = itemView;

            tw_title_photo = itemView.findViewById(R.id.tw_title_photo);
            tw_ad_desc = itemView.findViewById(R.id.tw_ad_desc);
            tw_publish_time = itemView.findViewById(R.id.tw_publish_time);
            tw_likes_text = itemView.findViewById(R.id.tw_likes_text);
            tw_user_name = itemView.findViewById(R.id.tw_user_name);
            tw_count_megusta = itemView.findViewById(R.id.tw_count_megusta);
            tw_patrocinado = itemView.findViewById(R.id.tw_patrocinado);

            feed_iw_photo = itemView.findViewById(R.id.feed_iw_photo);
            riv_user_photo = itemView.findViewById(R.id.riv_user_photo);
            iw_user_badge = itemView.findViewById(R.id.iw_user_badge);

            btn_options = itemView.findViewById(R.id.btn_options);
            btn_megusta = itemView.findViewById(R.id.btn_megusta);
            ll_likes_holder = itemView.findViewById(R.id.ll_likes_holder);

            // The row's progress bar; the Picasso callbacks in onBindViewHolder and retryPhoto
            // hide it once the feed photo loads.
            progressBar = itemView.findViewById(R.id.progressBarFoto);

        }
    }
}
