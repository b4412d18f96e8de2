/*
 * Adapts a list of Picture objects into a RecyclerView feed, with a rank banner as header and a
 * loading spinner as footer supplied through the HeaderFooterRecyclerViewAdapter callbacks. Each
 * photo row is bound in onBindViewHolder, where ad rows hide the social controls and open an
 * external URL, while regular rows show like counts, restaurant data and option and like buttons.
 * A like tap updates the in-memory counts through MisFotosActivity.setLikesObject first, then
 * queues a CommonLikeTask in colaMegusta before starting it on the thread pool; logged-out users
 * get a login dialog instead. Photos load through the shared Picasso instance with one
 * cache-busting retry, and the caller sets last_request_count so the footer knows whether more
 * pages are expected.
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.AsyncTask.CommonLikeTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.LikesPhotoDetailsActivity;
import com.melbenia.degusta.android.activity.MisFotosActivity;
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

/**
 * Regular photo rows go through onCreateViewHolder and onBindViewHolder, while the header and
 * footer rows are created and bound through the HeaderRecyclerView and FooterRecyclerView
 * callbacks implemented below.
 */
public class FeedMisFotosAdapter  extends RecyclerView.Adapter<FeedMisFotosAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView, HeaderFooterRecyclerViewAdapter.HeaderRecyclerView {
    private LayoutInflater inflater;
    /**
     * Backing list read by position in onBindViewHolder and by size in getItemCount, so it must
     * not be null.
     */
    private List<Picture> listPictures;
    MisFotosActivity activity;
    /**
     * Applied in onCreateViewHolder as the pixel height of every photo view.
     */
    int width;
    /**
     * Starts at 0, so the footer stays hidden until the caller stores a non-zero count with
     * setLast_request_count.
     */
    int last_request_count;
    /**
     * A CopyOnWriteArrayList lets add_cola_task_megusta remove tasks inside its for-each loop
     * without a ConcurrentModificationException, because the loop walks a snapshot taken when it
     * starts.
     */
    List<CommonLikeTask> colaMegusta;
    public FeedMisFotosAdapter(MisFotosActivity context, List<Picture> data, int width){
        inflater= LayoutInflater.from(context);
        this.listPictures = data;
        this.activity = context;
        this.width = width;
        this.colaMegusta = new CopyOnWriteArrayList<>();

    }
    /**
     * Only swaps the reference; no notify call is made here, so the caller must tell the
     * RecyclerView that the data changed.
     */
    public void updateData(List<Picture> data){
        listPictures = data;
    }

    public int getLast_request_count() {
        return last_request_count;
    }

    public void setLast_request_count(int last_request_count) {
        this.last_request_count = last_request_count;
    }
    /**
     * Queues a like/unlike task. After the new task is added, every other queued task for which
     * UtilsDegusta.more_than_one_element_cola_like returns true for that task's object id is
     * cancelled with interruption and removed.
     */
    public void add_cola_task_megusta(CommonLikeTask commonLikeTask) {
        if (colaMegusta != null) {
            colaMegusta.add(commonLikeTask);
        }
        if (colaMegusta != null && colaMegusta.size() > 0) {
            // The new task is already in the list, so it is skipped by the identity check and
            // survives; only the other entries can be cancelled.
            for (CommonLikeTask task : colaMegusta) {
                if (task != commonLikeTask && UtilsDegusta.more_than_one_element_cola_like(colaMegusta, task.getId_object())) {
                    task.cancel(true);
                    colaMegusta.remove(task);
                }
            }
        }
    }
    /**
     * Sends a "Foto Gustada" analytics event on a new background thread, returning early when the
     * picture is null or tipo is null or empty, and sending nothing unless the city session
     * reports a logged-in user.
     */
    public void  track_like(final Picture picture, final String tipo ){

        if( picture == null || tipo == null || tipo.isEmpty()){
            return ;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ( activity == null){
                    return ;
                }
                // Runs before the session is read on this worker thread, so the session fields
                // used below are read only after login_city returns.
                activity.login_city();
                SessionCiudad session = activity.getSessionCiudad();
                String degudta_url = "degusta://open/"+session.getCiudadInstance().getId() +"/restaurant/"+ picture.getId_restaurant()+"/picture/"+ picture.getId();
                if (session.isLoggedIn()){
                    // One property key is derived from the country name, e.g. country "Chile"
                    // produces the key "chile_id_rest" holding the restaurant id.
                    Analytics.with(activity).track("Foto Gustada", new Properties()
                            .putValue("ciudad",session.getCiudadInstance().getName() )
                            .putValue("ciudad_id_ext", session.getCiudadInstance().getId() + "")
                            .putValue("ciudad_id_int", session.getCiudadInstance().getId_city_int() + "")
                            .putValue("pais",session.getPaisInstance().getName())
                            .putValue("pais_id", session.getPaisInstance().getId() + "")
                            .putValue(session.getPaisInstance().getName().toLowerCase()+"_id_rest",(picture.getId_restaurant() + ""))
                            .putValue("nombre_restaurante", picture.getRestaurant_name())
                            .putValue("id_rest", picture.getId_restaurant()+"")
                            .putValue("tipo", tipo)
                            .putValue("display_name", picture.getDisplay_name())
                            .putValue("id_user_local", picture.getId_user_local()+"")
                            .putValue("id_picture", picture.getId()+"")
                            .putValue("picture_url", picture.getPicture_url())
                            .putValue("user_picture_url", picture.getUser_picture_url())
                            .putValue("intent_url", degudta_url));

                }
            }
        }).start();


    }
    @Override
    public int getItemCount() {
        // Counts only pictures; header and footer rows are not part of this total.
        return listPictures.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int layoutResId) {
        // The inflated footer layout itself is the loading indicator, so FootViewHolder keeps the
        // root view and visibility toggles the whole footer.
        View view = inflater.inflate(R.layout.layout_super_loading, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FootViewHolder(view);
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int postion) {
        FootViewHolder footer = (FootViewHolder) holder;

        View footer_loading = footer.footer_loading;
        // The loading footer is hidden once the last request returned 0 items, and shown again
        // otherwise.
        if ( last_request_count == 0 && footer_loading != null){
            footer_loading.setVisibility(View.GONE);
        } else if (footer_loading != null) {
            footer_loading.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public FeedMisFotosAdapter.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // The photo view's existing layout params are changed in place, so the height set next
        // takes effect without a setLayoutParams call.
        final View mView = inflater.inflate(R.layout.layout_feed_foto_user, recyclerView, false);
        ImageView img = (ImageView) mView.findViewById(R.id.feed_iw_photo);
        ViewGroup.LayoutParams mLp = img.getLayoutParams();
        mLp.height = width;
        // Makes the photo pinch-zoomable through ImageZoomHelper for every row created here.
        ImageZoomHelper.setViewZoomable(img);
        return new FeedMisFotosAdapter.ViewHolder(mView);
    }
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int layoutResId) {
        View view = inflater.inflate(R.layout.layout_ranktop_banner, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int postion) {
        HeaderViewHolder header = (HeaderViewHolder) holder;
        // Holders are recycled, so every path below ends by setting visibility explicitly instead
        // of relying on a previous bind.
        header.tw_top_text.setVisibility(View.VISIBLE);
        if (activity.getSessionDg() != null && activity.getSessionDg().getUserInstance() != null){
            User user = activity.getSessionDg().getUserInstance();
            // The banner text comes only from the first entry of rank_main_country and only when
            // that entry has a pictures rank; any other case hides the text.
            if (user.getUser_data().getRank_main_country() != null && user.getUser_data().getRank_main_country().length > 0 && user.getUser_data().getRank_main_country()[0].getPictures() != null){
                String mssg = user.getUser_data().getRank_main_country()[0].getPictures().getMessage();
                // Placeholders are replaced before Html.fromHtml, e.g. "Top !#rank#! in
                // !#country#!" with rank 5 and country "Chile" becomes "Top <font
                // color=#ffb71c>5<strong></strong></font> in Chile", which renders the rank in
                // orange.
                mssg = mssg.replace("!#rank#!","<font color=#ffb71c>"+user.getUser_data().getRank_main_country()[0].getPictures().getRank() +"<strong></strong></font>");
                mssg = mssg.replace("!#country#!",user.getUser_data().getRank_main_country()[0].getPictures().getCountry());
                header.tw_top_text.setText(Html.fromHtml(mssg));
                Drawable img = ContextCompat.getDrawable(activity, R.drawable.ic_camera_blue_bubble);

                header.tw_top_text.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                header.tw_top_text.setVisibility(View.VISIBLE);
            }else{
                header.tw_top_text.setVisibility(View.GONE);
            }
        }else{
            header.tw_top_text.setVisibility(View.GONE);
        }
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Picture picture=listPictures.get(position);
        // Shown on every bind and hidden only by the Picasso success callbacks in this method or
        // in retryPhoto.
        holder.progressBar.setVisibility(View.VISIBLE);
        // Rows with ad above 0 hide publish time, options, like button, like count and restaurant
        // header, and show the subtitle instead.
        if( picture.getAd() > 0 ){
            holder.tw_publish_time.setVisibility(View.GONE);
            holder.btn_options.setVisibility(View.GONE);
            holder.tw_ad_desc.setVisibility(View.VISIBLE);
            holder.btn_megusta.setVisibility(View.GONE);
            holder.tw_count_megusta.setVisibility(View.GONE);
            holder.ll_likes_holder.setVisibility(View.GONE);
            holder.ll_picture_user_header.setVisibility(View.GONE);
            holder.tw_ad_desc.setText(picture.getSubtitle());
            // 63dp of right padding on the title is converted to pixels here; the non-ad branch
            // resets it to 0 because holders are reused across row types.
            int convertDpToPixelInt = (int) UtilsDegusta.convertDpToPixel(63f, activity);
            holder.tw_title_photo.setPadding(0,0,convertDpToPixelInt,0);
        }else {

            holder.tw_publish_time.setVisibility(View.VISIBLE);
            holder.btn_options.setVisibility(View.VISIBLE);
            holder.tw_ad_desc.setVisibility(View.GONE);
            holder.btn_megusta.setVisibility(View.VISIBLE);
            holder.ll_picture_user_header.setVisibility(View.VISIBLE);
            holder.ll_likes_holder.setVisibility(View.VISIBLE);
            holder.tw_title_photo.setPadding(0,0,0,0);
            // Only the first Like entry's meGusta model is read; hide ends up true only when that
            // count is above 0, and in that case the count label is shown, not hidden.
            int megusta_count = 0;
            boolean hide = true;
            if (picture.getLikes() != null && picture.getLikes().length > 0) {
                Picture.Like.LikeModel megusta = picture.getLikes()[0].getMeGusta();
                if (megusta.getCount() > 0) {
                    holder.tw_count_megusta.setVisibility(View.VISIBLE);
                    holder.tw_count_megusta.setText(megusta.getCount() + " Me gusta");
                    // The button's activated state mirrors whether the current user has liked the
                    // photo, and the like click handler reads it back to decide between set and
                    // reset.
                    if (megusta.getActive() > 0) {
                        holder.btn_megusta.setActivated(true);
                    } else {
                        holder.btn_megusta.setActivated(false);
                    }
                    megusta_count = megusta.getCount();
                    hide = true;
                } else {
                    hide = false;
                    holder.btn_megusta.setActivated(false);
                    holder.tw_count_megusta.setVisibility(View.GONE);
                }

            } else {
                hide = false;
                holder.btn_megusta.setActivated(false);
                holder.tw_count_megusta.setVisibility(View.GONE);
            }

            if (hide) {
                holder.tw_count_megusta.setText(megusta_count + " Me gusta");
                holder.tw_count_megusta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The likes list screen opens only when UtilsDegusta.isFirstClick()
                        // returns true, receiving the picture id and title as extras.
                        if (UtilsDegusta.isFirstClick()) {
                            Intent it = new Intent(activity, LikesPhotoDetailsActivity.class);
                            it.putExtra("id_picture", picture.getId());
                            it.putExtra("picture_title", picture.getTitle());
                            activity.startActivity(it);
                        }
                    }
                });
                holder.tw_count_megusta.setVisibility(View.VISIBLE);
            } else {
                holder.tw_count_megusta.setVisibility(View.GONE);
            }
            holder.tw_publish_time.setText(picture.getPublished_formatted_date());
            holder.tw_name_rest.setText(picture.getRestaurant_name());
            // The neighborhood line appears only for a non-null, non-empty value.
            if (picture.getRestaurant_neighborhood() != null && !picture.getRestaurant_neighborhood().isEmpty()) {
                holder.tw_zona.setText(picture.getRestaurant_neighborhood());
                holder.tw_zona.setVisibility(View.VISIBLE);
            } else {
                holder.tw_zona.setVisibility(View.GONE);
            }
            holder.ll_picture_user_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the restaurant header opens RestaurantActivity for the picture's
                    // restaurant, guarded by the same isFirstClick check.
                    if (UtilsDegusta.isFirstClick()) {
                        Intent it = new Intent(activity, RestaurantActivity.class);
                        it.putExtra("id_restaurant", picture.getId_restaurant());
                        activity.startActivity(it);
                    }
                }
            });
            // Restaurant thumbnail is fetched at 200x200, center-cropped, with a placeholder shown
            // until it loads or if it fails.
            PicassoCache.getPicassoInstance(activity).load(picture.getRestaurant_picture_url()).resize(200, 200).centerCrop().placeholder(R.drawable.placeholder_no_rest_picture).into(holder.riv_rest);

            holder.btn_megusta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The likes array is read at click time, so it reflects any count already
                    // changed by an earlier tap on this picture.
                    final Picture.Like[] megustas = picture.getLikes();
                    // init_session runs before getSessionDg is used, so the logged-in check below
                    // reads the session that init_session prepared.
                    activity.init_session();
                    if (activity.getSessionDg().isLoggedIn()){
                        // An activated button means the photo is already liked: the count drops by
                        // one, e.g. 4 becomes 3, active becomes 0 and a "reset" task is sent;
                        // otherwise the count rises by one, active becomes 1, a "set" task is sent
                        // and the like is tracked.
                        if (holder.btn_megusta.isActivated()) {
                            if (megustas != null && megustas.length > 0) {
                                megustas[0].getMeGusta().setCount(megustas[0].getMeGusta().getCount() - 1);
                                megustas[0].getMeGusta().setActive(0);
                                // The local model is updated through the activity before the
                                // network task runs, so the displayed count changes without
                                // waiting for the server.
                                activity.setLikesObject(position, megustas, "meGusta");
                            }
                            // Queued before executeOnExecutor so add_cola_task_megusta can cancel
                            // other queued tasks for the same picture before this one starts.
                            CommonLikeTask task = new CommonLikeTask("pictures", picture.getId(), position, "reset", "meGusta", activity);
                            add_cola_task_megusta(task);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        } else {
                            if (megustas != null && megustas.length > 0) {
                                megustas[0].getMeGusta().setCount(megustas[0].getMeGusta().getCount() + 1);
                                megustas[0].getMeGusta().setActive(1);
                                activity.setLikesObject(position, megustas, "meGusta");
                            }
                            CommonLikeTask task = new CommonLikeTask("pictures", picture.getId(), position, "set", "meGusta", activity);
                            add_cola_task_megusta(task);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            // Only setting a like is sent to analytics; removing one is not.
                            track_like(picture, "meGusta");
                        }
                    }else{
                        // Logged-out users get the login dialog with the picture id and the action
                        // they attempted, chosen from the button's current activated state.
                        DialogFragment dialogFragment = new MainLoginDialog();
                        Bundle bundle = new Bundle();
                        bundle.putInt("login.action.id_object", picture.getId());
                        if (holder.btn_megusta.isActivated()) {
                            bundle.putString("login.action", "degusta.megustafoto.reset" );
                        }else{
                            bundle.putString("login.action", "degusta.megustafoto.set" );
                        }

                        dialogFragment.setArguments(bundle);
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        // commitAllowingStateLoss lets the dialog be added even if the activity
                        // has already saved its state.
                        ft.add(dialogFragment, "dialog_main_login").commitAllowingStateLoss();
                    }
                }
            });

            holder.btn_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment dialogFragment = new OptionFeedPictureDialog();
                    Gson gson = new Gson();
                    Bundle bundle = new Bundle();
                    // The options dialog receives the whole picture serialized to JSON with Gson,
                    // plus the adapter position it came from.
                    bundle.putString("json_model", gson.toJson(picture));
                    bundle.putInt("position", position);
                    dialogFragment.setArguments(bundle);
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.add(dialogFragment, "dialog_options_feed_pictures").commitAllowingStateLoss();
                }
            });
        }

        // The title is handled for both ad and regular rows, and hidden when null or empty.
        if (picture.getTitle() != null && !picture.getTitle().isEmpty()) {
            holder.tw_title_photo.setText(picture.getTitle());
            holder.tw_title_photo.setVisibility(View.VISIBLE);
        } else {

            holder.tw_title_photo.setVisibility(View.GONE);
        }
        String murl = picture.getPicture_url_square();
        // The square photo is requested as ARGB_8888, resized to 1280x1280 and center-cropped
        // without fade; on failure the cached entry for that URL is invalidated and retryPhoto
        // makes one more attempt.
        PicassoCache.getPicassoInstance(activity).load(murl).config(Bitmap.Config.ARGB_8888).resize(1280, 1280).centerCrop().noFade().into(holder.feed_iw_photo, new ImageLoadedCallback(holder.progressBar) {
            @Override
            public void onSuccess() {
                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                PicassoCache.getPicassoInstance(activity).invalidate(picture.getPicture_url_square());
                retryPhoto(holder, picture.getPicture_url_square());
            }
        });
        // Listeners are replaced on each bind because holders are reused between ad and regular
        // rows; any ad value other than 0 takes the else path.
        if( picture.getAd() == 0 ) {
            holder.feed_iw_photo.setOnClickListener(null);
            holder.feed_iw_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                    }
                }
            });
        }else{
            holder.feed_iw_photo.setOnClickListener(null);
            holder.feed_iw_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ad rows open getAd_url() with an ACTION_VIEW intent, so the system picks
                    // which app shows the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(picture.getAd_url()));
                    activity.startActivity(intent);
                }
            });
        }
    }
    public void retryPhoto(final ViewHolder holder, final String murl){
        // Each retry appends "?t=" plus the current time in milliseconds, so every attempt
        // requests a distinct URL and skips any cached copy, e.g. "photo.jpg?t=1700000000000". A
        // failure here invalidates the plain URL and is not retried again.
        PicassoCache.getPicassoInstance(activity).load(murl+"?t="+ System.currentTimeMillis()).config(Bitmap.Config.ARGB_8888).resize(1280,1280).centerCrop().noFade().into(holder.feed_iw_photo, new ImageLoadedCallback(holder.progressBar) {
            @Override
            public void onSuccess() {
                if ( this.progressBar != null){
                    this.progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception ex) {
                super.onError(ex);
                PicassoCache.getPicassoInstance(activity).invalidate(murl);
            }
        });
    }

    /**
     * Holds the footer root, which is the loading layout itself, so onBindFooterView can show or
     * hide the whole footer.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {

        public View footer_loading;

        public FootViewHolder(View itemView) {
            super(itemView);
            this.footer_loading = itemView;
        }
    }
    /**
     * Holds the banner text view that onBindHeaderView fills from the user's rank data.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public  TextView tw_top_text;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.tw_top_text = (TextView) itemView.findViewById(R.id.tw_top_text);
        }
    }
    /**
     * Looks up every row view once when the row is created, so binding only sets values and
     * listeners on the stored references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mRootView;
        TextView tw_title_photo;
        TextView tw_ad_desc;
        TextView tw_publish_time;
        TextView tw_name_rest;
        TextView tw_zona;
        TextView tw_count_megusta;
        View ll_picture_user_header;
        ImageView feed_iw_photo;
        RoundedImageView riv_rest;
        ImageButton btn_megusta;
        View btn_options;
        View ll_likes_holder;
        ProgressBar progressBar;
        public ViewHolder(View mView) {
            super(mView);
            mRootView = mView;
            tw_title_photo = (TextView)mView.findViewById(R.id.tw_title_photo);
            tw_ad_desc = (TextView)mView.findViewById(R.id.tw_ad_desc);
            tw_publish_time = (TextView)mView.findViewById(R.id.tw_publish_time);
            tw_name_rest = (TextView)mView.findViewById(R.id.tw_name_rest);
            tw_zona = (TextView)mView.findViewById(R.id.tw_zona);
            ll_picture_user_header = mView.findViewById(R.id.ll_picture_user_header);
            tw_count_megusta = (TextView)mView.findViewById(R.id.tw_count_megusta);
            feed_iw_photo = (ImageView)mView.findViewById(R.id.feed_iw_photo);
            riv_rest = (RoundedImageView)mView.findViewById(R.id.riv_rest);
            btn_options = mView.findViewById(R.id.btn_options);
            btn_megusta = (ImageButton)mView.findViewById(R.id.btn_megusta);
            ll_likes_holder = mView.findViewById(R.id.ll_likes_holder);
            // The progress bar is handed to each ImageLoadedCallback, whose success handler hides
            // it once the photo has loaded.
            this.progressBar=(ProgressBar)mView.findViewById(R.id.progressBarFoto);
        }
    }
}
