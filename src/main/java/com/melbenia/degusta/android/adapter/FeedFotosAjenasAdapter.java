/*
 * Binds a list of Picture items into a RecyclerView feed for PerfilAjenoFotosActivity, with a
 * ranking banner as header and a loading view as footer. Each row shows a photo and title, plus
 * either restaurant details and like controls or, for ads, a subtitle and an outside link. A tap
 * on the like button changes the like data in the model, passes it back through the activity, and
 * starts a CommonLikeTask that goes through the colaMegusta queue, where tasks already queued may
 * be cancelled. Photos load through the shared PicassoCache instance, and a failed main photo is
 * retried once with a cache-busting url. Likes that are set are also sent to Segment analytics on
 * a background thread.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.LikesPhotoDetailsActivity;
import com.melbenia.degusta.android.activity.PerfilAjenoFotosActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.dialogFragment.MainLoginDialog;
import com.melbenia.degusta.android.dialogFragment.OptionFeedPictureDialog;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.ImageLoadedCallback;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.melbenia.degusta.android.model.User;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.viven.imagezoom.ImageZoomHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedFotosAjenasAdapter extends RecyclerView.Adapter<FeedFotosAjenasAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView, HeaderFooterRecyclerViewAdapter.HeaderRecyclerView {

    /**
     * Size of the last page request, set from outside; when it is 0, onBindFooterView hides the
     * loading footer.
     */
    int last_request_count;
    PerfilAjenoFotosActivity activity;
    private LayoutInflater inflater;
    private List<Picture> mData;
    /**
     * Like tasks still pending. It is built as a CopyOnWriteArrayList so that
     * add_cola_task_megusta can remove entries while it loops over the list.
     */
    List<CommonLikeTask> colaMegusta;
    /**
     * Side length in pixels for each photo; onCreateViewHolder gives the photo view this height.
     */
    int width;
    /**
     * Profile data for the header banner; when it is null the banner text is hidden.
     */
    User.UserData userData;

    /**
     * Swaps the backing list without notifying the RecyclerView, so rows change on screen only
     * after a notify call follows.
     */
    public void updateData(List<Picture> mData){
        this.mData = mData;
    }

    public int getLast_request_count() {
        return last_request_count;
    }

    public void setLast_request_count(int last_request_count) {
        this.last_request_count = last_request_count;
    }

    /**
     * Queues a like task. Tasks already queued are then cancelled and dropped when
     * UtilsDegusta.more_than_one_element_cola_like returns true for their object id. The pass
     * skips the new task, so it is never cancelled by its own call.
     */
    public void add_cola_task_megusta(final CommonLikeTask task){
        if(colaMegusta != null) colaMegusta.add(task);
        if(colaMegusta != null && colaMegusta.size() > 0){
            // The for-each walks a snapshot of the copy-on-write list, so calling remove inside
            // the loop throws no ConcurrentModificationException.
            for ( final CommonLikeTask c_task : colaMegusta){
                boolean esMayor = c_task != task && UtilsDegusta.more_than_one_element_cola_like(colaMegusta,c_task.getId_object());
                if(esMayor){
                    c_task.cancel(true);
                    colaMegusta.remove(c_task);
                }
            }
        }


    }
    /**
     * Sends a "Foto Gustada" Segment event for a liked picture. It returns at once on a null model
     * or a null or empty tipo. The rest runs on a new thread so the click handler is not blocked,
     * and nothing is sent when the activity is null or the city session is not logged in.
     */
    public void track_like(final Picture model, final String tipo){
        if(model == null || tipo == null || tipo.isEmpty()) return;

        new Thread(new Runnable() {
            public void run() {
                if (activity != null) {
                    activity.login_city();
                    SessionCiudad sessionCiudad = activity.getSessionCiudad();
                    String deeplink = "degusta://open/" + sessionCiudad.getCiudadInstance().getId() + "/restaurant/" + model.getId_restaurant() + "/picture/" + model.getId();

                    if (sessionCiudad.isLoggedIn()) {
                        // One property key is built from the lower-cased country name, so a
                        // country named "Chile" gives the key "chile_id_rest". Numeric ids are
                        // turned into strings by concatenation.
                        Analytics.with(activity)
                                .track("Foto Gustada", new Properties()
                                        .putValue("ciudad", sessionCiudad.getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext", sessionCiudad.getCiudadInstance().getId() + "")
                                        .putValue("ciudad_id_int", sessionCiudad.getCiudadInstance().getId_city_int() + "")
                                        .putValue("pais", sessionCiudad.getPaisInstance().getName())
                                        .putValue("pais_id", sessionCiudad.getPaisInstance().getId() + "")
                                        .putValue(sessionCiudad.getPaisInstance().getName().toLowerCase() + "_id_rest", model.getId_restaurant() + "")
                                        .putValue("nombre_restaurante", model.getRestaurant_name())
                                        .putValue("id_rest", model.getId_restaurant() + "")
                                        .putValue("tipo", tipo)
                                        .putValue("display_name", model.getDisplay_name())
                                        .putValue("id_user_local", model.getId_user_local() + "")
                                        .putValue("id_picture", model.getId() + "")
                                        .putValue("picture_url", model.getPicture_url())
                                        .putValue("user_picture_url", model.getUser_picture_url())
                                        .putValue("intent_url", deeplink)
                                );
                    }
                }
            }

        }).start();
    }
    /**
     * The activity serves as the context for inflating views, loading images, showing dialogs and
     * navigation. The like queue starts empty.
     */
    public FeedFotosAjenasAdapter(PerfilAjenoFotosActivity activity, List<Picture> data, int width, User.UserData userData) {
        inflater = LayoutInflater.from(activity);
        this.mData = data;
        this.activity = activity;
        this.width = width;
        this.userData = userData;
        colaMegusta = new CopyOnWriteArrayList();
    }
    @Override
    public int getItemCount() {
        // Counts only the pictures in mData; the header and footer rows are not part of this
        // count.
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_super_loading,parent,false);
        // The footer spans the full width and wraps its content in height.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FootViewHolder(view);
    }


    @Override
    public void onBindFooterView(RecyclerView.ViewHolder rHolder, int position) {

        FootViewHolder fHolder = (FootViewHolder) rHolder;

        View loading = fHolder.footer_loading;

        // The footer is hidden only when the last request returned no items; for any other count
        // its visibility is left unchanged.
        if (last_request_count == 0 && loading != null) {
            loading.setVisibility(View.GONE);
        }


    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_feed_foto_user,parent,false);

        ImageView feed_iw_photo = (ImageView)view.findViewById(R.id.feed_iw_photo);
        // Gives the photo a fixed height equal to the width passed to the constructor. For
        // example, a width of 1080 makes the photo area 1080 pixels tall.
        feed_iw_photo.getLayoutParams().height = this.width;

        // Lets ImageZoomHelper handle pinch-zoom on the photo.
        ImageZoomHelper.setViewZoomable(feed_iw_photo);

        return new ViewHolder(view);
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_ranktop_banner,parent,false);
        // The banner spans the full width and wraps its content in height.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder rHolder, int positionHeader) {

        HeaderViewHolder hHolder = (HeaderViewHolder) rHolder;

        TextView text_top = hHolder.tw_top_text;
        final Drawable drawable_txt;

        // Starts visible; the checks below hide it again when no ranking data is present.
        text_top.setVisibility(View.VISIBLE);

        if(userData != null) {
            // Needs a non-empty rank array whose first entry has pictures data; any other case
            // hides the banner text.
            if(userData.getRank_main_country() != null && userData.getRank_main_country().length > 0 &&
                    userData.getRank_main_country()[0].getPictures() != null){
                drawable_txt = ContextCompat.getDrawable(activity, R.drawable.ic_camera_blue_bubble);
                String txt_rank = userData.getRank_main_country()[0].getPictures().getMessage();
                String txt_count = "<font color=#ffb71c>" + userData.getRank_main_country()[0].getPictures().getRank() + "<strong></strong></font>";
                String txt_country = userData.getRank_main_country()[0].getPictures().getCountry();

                // Fills the message placeholders. For example, "Top !#rank#! in !#country#!" with
                // rank 3 and country "Chile" becomes "Top <font
                // color=#ffb71c>3<strong></strong></font> in Chile", and Html.fromHtml then shows
                // the number in that color.
                txt_rank = txt_rank.replace("!#rank#!",txt_count)
                        .replace("!#country#!",txt_country);

                text_top.setText(Html.fromHtml(txt_rank));
                // Puts the camera bubble icon to the left of the text.
                text_top.setCompoundDrawablesWithIntrinsicBounds(drawable_txt, null, null, null);
                text_top.setVisibility(View.VISIBLE);
            }else{
                text_top.setVisibility(View.GONE);
            }
        }else{
            text_top.setVisibility(View.GONE);
        }




    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Picture model = mData.get(position);

        // The progress bar shows until the photo load callback hides it.
        holder.progressBar.setVisibility(View.VISIBLE);

        // A row with getAd() above 0 is an ad. It hides the time, options, likes and restaurant
        // header, shows the subtitle, and pads the title by 63dp on the right. The else branch
        // sets every one of these back, because holders are reused between ad rows and picture
        // rows.
        if(model.getAd() > 0){
            holder.tw_publish_time.setVisibility(View.GONE);
            holder.btn_options.setVisibility(View.GONE);
            holder.tw_ad_desc.setVisibility(View.VISIBLE);
            holder.btn_megusta.setVisibility(View.GONE);
            holder.tw_count_megusta.setVisibility(View.GONE);
            holder.ll_likes_holder.setVisibility(View.GONE);
            holder.ll_picture_user_header.setVisibility(View.GONE);
            holder.tw_ad_desc.setText(model.getSubtitle());
            holder.tw_title_photo.setPadding(0,0,(int)UtilsDegusta.convertDpToPixel(63f,activity),0);
        }else{
            holder.tw_publish_time.setVisibility(View.VISIBLE);
            holder.btn_options.setVisibility(View.VISIBLE);
            holder.tw_ad_desc.setVisibility(View.GONE);
            holder.btn_megusta.setVisibility(View.VISIBLE);
            holder.ll_picture_user_header.setVisibility(View.VISIBLE);
            holder.ll_likes_holder.setVisibility(View.VISIBLE);
            holder.tw_title_photo.setPadding(0,0,0,0);

            boolean megusta = false;
            int count_megusta = 0;


            // Only the meGusta model of the first Like entry is read.
            if(model.getLikes() != null && model.getLikes().length > 0 ){

                Picture.Like.LikeModel megustaObject = model.getLikes()[0].getMeGusta();

                // A count above 0 shows the count and takes the button state from the active flag.
                // A count of 0 leaves the button inactive whatever that flag holds.
                if(megustaObject.getCount() > 0){
                    holder.tw_count_megusta.setVisibility(View.VISIBLE);
                    holder.tw_count_megusta.setText(megustaObject.getCount()+" Me gusta");

                    if(megustaObject.getActive() > 0){
                        holder.btn_megusta.setActivated(true);
                    }else{
                        holder.btn_megusta.setActivated(false);
                    }

                    count_megusta = megustaObject.getCount();
                    megusta = true;
                }else{
                    holder.btn_megusta.setActivated(false);
                    holder.tw_count_megusta.setVisibility(View.GONE);

                }

            }else{
                holder.btn_megusta.setActivated(false);
                holder.tw_count_megusta.setVisibility(View.GONE);
            }

            // megusta is true only when the count above was positive; the count text then opens
            // the list of users who liked the picture.
            if(megusta){
                holder.tw_count_megusta.setText(count_megusta+" Me gusta");
                holder.tw_count_megusta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(UtilsDegusta.isFirstClick()){
                            // Passes the picture's id and title so LikesPhotoDetailsActivity can
                            // load and label the list.
                            Intent intent1 = new Intent(activity, LikesPhotoDetailsActivity.class);
                            intent1.putExtra("id_picture",model.getId());
                            intent1.putExtra("picture_title",model.getTitle());
                            activity.startActivity(intent1);
                        }
                    }
                });
                holder.tw_count_megusta.setVisibility(View.VISIBLE);
            }else{
                holder.tw_count_megusta.setVisibility(View.GONE);
            }

            holder.tw_publish_time.setText(model.getPublished_formatted_date());
            holder.tw_name_rest.setText(model.getRestaurant_name());

            // The neighborhood line is hidden when it is null or empty.
            if(model.getRestaurant_neighborhood() != null && !model.getRestaurant_neighborhood().isEmpty()) {
                holder.tw_zona.setText(model.getRestaurant_neighborhood());
                holder.tw_zona.setVisibility(View.VISIBLE);
            }else{
                holder.tw_zona.setVisibility(View.GONE);
            }

            // Tapping the restaurant header opens RestaurantActivity for this picture's
            // restaurant.
            holder.ll_picture_user_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(UtilsDegusta.isFirstClick()){
                        Intent intent = new Intent(activity, RestaurantActivity.class);
                        intent.putExtra("id_restaurant",model.getId_restaurant());

                        activity.startActivity(intent);

                    }
                }
            });

            // Restaurant thumbnail, cropped to 200x200, with a placeholder shown until it arrives.
            PicassoCache.getPicassoInstance(activity)
                    .load(model.getRestaurant_picture_url())
                    .resize(200,200)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_no_rest_picture)
                    .into(holder.riv_rest);

            // The button's activated flag, not the model, decides between set and reset. For a
            // logged-in user the first Like entry changes at once and goes to
            // activity.setLikesObject before the server task runs, so the row reflects the tap
            // without waiting. For example, count 4 and active 1 become count 3 and active 0. The
            // position used is the one captured when this row was bound.
            holder.btn_megusta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Picture.Like[] likes = model.getLikes();
                    activity.init_session();
                    if(activity.getSessionDg().isLoggedIn()) {
                        if (holder.btn_megusta.isActivated()) {
                            if (likes != null && likes.length > 0) {
                                likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() - 1);
                                likes[0].getMeGusta().setActive(0);
                                activity.setLikesObject(position, likes,"meGusta");
                            }
                            CommonLikeTask task = new CommonLikeTask("pictures",model.getId(),position,"reset","meGusta",activity);
                            // The task enters the queue before it runs, so add_cola_task_megusta
                            // can cancel tasks already queued for it first. THREAD_POOL_EXECUTOR
                            // lets like tasks run in parallel rather than one after another.
                            add_cola_task_megusta(task);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
                        } else {
                            if (likes != null && likes.length > 0) {
                                likes[0].getMeGusta().setCount(likes[0].getMeGusta().getCount() + 1);
                                likes[0].getMeGusta().setActive(1);
                                activity.setLikesObject(position, likes,"meGusta");
                            }
                            CommonLikeTask task = new CommonLikeTask("pictures",model.getId(),position,"set","meGusta",activity);
                            add_cola_task_megusta(task);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
                            // Only new likes are tracked; removing a like sends no event.
                            track_like(model,"meGusta");
                        }
                    }else{
                        // A user who is not logged in gets the login dialog instead. It carries
                        // the picture id and the set or reset action that matches the current
                        // button state.
                        MainLoginDialog dialog = new MainLoginDialog();

                        Bundle b = new Bundle();
                        b.putInt("login.action.id_object",model.getId());
                        if (holder.btn_megusta.isActivated()) {
                            b.putString("login.action","degusta.megustafoto.reset");
                        }else{
                            b.putString("login.action","degusta.megustafoto.set");
                        }
                        dialog.setArguments(b);

                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // saved its state, though the transaction can then be lost if the activity
                        // is restored.
                        ft.add(dialog,"dialog_main_login").commitAllowingStateLoss();
                    }

                }
            });


            // The options dialog gets the whole model serialized to JSON by Gson, along with its
            // position in the list.
            holder.btn_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionFeedPictureDialog dialog = new OptionFeedPictureDialog();
                    Gson gson = new Gson();

                    Bundle b = new Bundle();
                    b.putString("json_model", gson.toJson(model));
                    b.putInt("position",position);
                    dialog.setArguments(b);

                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.add(dialog,"dialog_options_feed_pictures").commitAllowingStateLoss();

                }
            });
        }



        // The title applies to ad rows and picture rows alike; an empty title hides the view.
        if(model.getTitle() != null && !model.getTitle().isEmpty()){
            holder.tw_title_photo.setText(model.getTitle());
            holder.tw_title_photo.setVisibility(View.VISIBLE);
        }else{
            holder.tw_title_photo.setVisibility(View.GONE);
        }

        // Main photo is loaded as a 1280x1280 center crop in ARGB_8888 with no fade. The callback
        // hides the holder's progress bar on success.
        PicassoCache.getPicassoInstance(activity)
                .load(model.getPicture_url_square())
                .config(Bitmap.Config.ARGB_8888)
                .resize(1280,1280)
                .centerCrop()
                .noFade()
                .into(holder.feed_iw_photo, new ImageLoadedCallback(holder.progressBar){
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        // Drops the failed url from the cache before the single retry in
                        // retryPhoto.
                        PicassoCache.getPicassoInstance(activity).invalidate(model.getPicture_url_square());
                        retryPhoto(holder,model.getPicture_url_square());

                    }
                });


        // The photo's click listener is replaced on every bind, since a recycled holder may still
        // carry the listener of an ad row or a picture row.
        if(model.getAd() == 0){

            holder.feed_iw_photo.setOnClickListener(null);
            holder.feed_iw_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilsDegusta.isFirstClick()){

                    }
                }
            });

        }else{

            holder.feed_iw_photo.setOnClickListener(null);
            // An ad photo opens getAd_url() through an ACTION_VIEW intent, so the system picks the
            // app that handles the link.
            holder.feed_iw_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(model.getAd_url()));
                    activity.startActivity(i);
                }
            });

        }

    }

    /**
     * Reloads after a failed load. The url gets a "?t=<current millis>" suffix so each attempt has
     * a new cache key, for example "x.jpg?t=1700000000000". A failure here invalidates the url and
     * is not retried again. Resize, config and crop match onBindViewHolder so a retried image
     * looks the same.
     */
    public void retryPhoto(final ViewHolder holder, final String url){

        PicassoCache.getPicassoInstance(activity)
                .load(url+"?t="+System.currentTimeMillis())
                .config(Bitmap.Config.ARGB_8888)
                .resize(1280,1280)
                .centerCrop()
                .noFade()
                .into(holder.feed_iw_photo, new ImageLoadedCallback(holder.progressBar){
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        // Invalidates the plain url, not the one with the ?t= suffix that was
                        // requested.
                        PicassoCache.getPicassoInstance(activity).invalidate(url);
                    }
                });

    }


    /**
     * Holds the views of one picture row, looked up once when the holder is created so binding
     * does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mRootView;
        TextView tw_title_photo,tw_ad_desc, tw_publish_time,tw_name_rest,tw_zona, tw_count_megusta;
        View ll_picture_user_header;
        ImageView feed_iw_photo;
        RoundedImageView riv_rest;
        View btn_options;
        ImageButton btn_megusta;
        View ll_likes_holder;
        /**
         * Spinner over the photo, passed to ImageLoadedCallback and hidden once a load succeeds.
         */
        ProgressBar progressBar;

        public ViewHolder(View mRootView){
            super(mRootView);
            this.mRootView = mRootView;

            tw_title_photo = (TextView)mRootView.findViewById(R.id.tw_title_photo);
            tw_ad_desc = (TextView)mRootView.findViewById(R.id.tw_ad_desc);
            tw_publish_time = (TextView)mRootView.findViewById(R.id.tw_publish_time);
            tw_name_rest = (TextView)mRootView.findViewById(R.id.tw_name_rest);
            tw_zona = (TextView)mRootView.findViewById(R.id.tw_zona);
            tw_count_megusta = (TextView)mRootView.findViewById(R.id.tw_count_megusta);
            ll_picture_user_header = mRootView.findViewById(R.id.ll_picture_user_header);
            feed_iw_photo = (ImageView)mRootView.findViewById(R.id.feed_iw_photo);
            riv_rest = (RoundedImageView)mRootView.findViewById(R.id.riv_rest);
            btn_options = mRootView.findViewById(R.id.btn_options);
            btn_megusta = (ImageButton) mRootView.findViewById(R.id.btn_megusta);
            ll_likes_holder = mRootView.findViewById(R.id.ll_likes_holder);
            progressBar = (ProgressBar)mRootView.findViewById(R.id.progressBarFoto);
        }
    }

    /**
     * Footer holder; footer_loading is the whole inflated view, so hiding it hides the entire
     * footer.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public View footer_loading;

        public FootViewHolder(View view) {
            super(view);
            footer_loading = view;
        }
    }


    /**
     * Header holder that keeps the banner TextView filled in by onBindHeaderView.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tw_top_text;

        public HeaderViewHolder(View header) {
            super(header);
            tw_top_text = (TextView)header.findViewById(R.id.tw_top_text);

        }
    }
}
