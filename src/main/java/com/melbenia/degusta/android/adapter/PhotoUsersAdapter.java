/*
 * Shows a restaurant's user photos as a list of square thumbnails. Each bind loads the thumbnail
 * through the shared Picasso instance while a progress bar is visible. If that load fails, the
 * code clears the cache entry and reloads once through the two-argument overload. A tap on an ad
 * item opens the ad link, and a tap on any other item opens FeedFotosActivity at that photo. Items
 * from blocked users are collapsed to zero size. The constructor casts the context to
 * DegustaBaseActivity, so it must be one.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.FeedFotosActivity;
import com.melbenia.degusta.android.lib.ImageLoadedCallback;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.NetworkPolicy;

import java.util.List;

public class PhotoUsersAdapter extends RecyclerView.Adapter<PhotoUsersAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private DegustaBaseActivity mActivity;
    /**
     * The restaurant id and name are not used for display; they are only passed as extras when a
     * non-ad photo is tapped.
     */
    int id_restaurant;
    String name_rest;
    /**
     * The list is kept by reference, and the item count follows its current size.
     */
    private List<Picture> listUserPictures;


    public PhotoUsersAdapter(Context context, List<Picture> listUserPictures, int id_restaurant, String name_rest) {
        this.inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException when the context is not a DegustaBaseActivity.
        mActivity = (DegustaBaseActivity) context;
        this.listUserPictures = listUserPictures;
        this.id_restaurant = id_restaurant;
        this.name_rest = name_rest;

    }

    @Override
    public PhotoUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup v, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = this.inflater.inflate(R.layout.fotos_usuarios_restaurant, v, false);
        return new PhotoUsersAdapter.ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.listUserPictures.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
            final Picture photo = this.listUserPictures.get(position);
            // A recycled holder may still show the previous image's state, so the progress bar is
            // shown again on every bind and hidden only by the success callback.
            holder.progressBar.setVisibility(View.VISIBLE);
            PicassoCache.getPicassoInstance(mActivity)
                    .load(photo.getThumbnail_url_square())
                    .resize(300, 300).centerCrop()
                    .into(holder.imgPhoto, new ImageLoadedCallback(holder.progressBar) {
                        @Override
                        public void onSuccess() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onError(Exception e) {
                            // The plain URL's cached entry is dropped before the retry, so a
                            // broken cached image is not served again. The overload then loads a
                            // timestamped URL with NO_CACHE.
                            super.onError(e);
                            PicassoCache.getPicassoInstance(mActivity).invalidate(photo.getThumbnail_url_square());
                            // retry without cache
                            onBindViewHolder(holder, photo);
                        }
            });
            // Items with getAd() greater than 0 are ads. They are always shown, whether or not the
            // poster is blocked, and never get the blocked-user check.
            if(photo.getAd()>0){
                holder.itemView.setVisibility(View.VISIBLE);
                // Layout params are set again on every bind because this holder may have been
                // collapsed to 0x0 for a blocked user on an earlier bind.
                RecyclerView.LayoutParams adParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                // A 5dp end margin is converted to pixels and truncated to int, and it matches the
                // spacing used for normal visible items.
                adParams.setMarginEnd((int)UtilsDegusta.convertDpToPixel(5, mActivity));
                holder.itemView.setLayoutParams(adParams);
                holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // ACTION_VIEW with the parsed ad URL lets the system pick the app that
                        // opens the link.
                        i.setData(Uri.parse(photo.getAd_url()));
                        mActivity.startActivity(i);
                    }
                });
            }else {
                holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The extras tell the feed screen which restaurant's photos to show, what
                        // title to use, and which photo id to scroll to.
                        Intent i = new Intent(mActivity.getApplicationContext(), FeedFotosActivity.class);
                        i.putExtra("id_restaurant", id_restaurant);
                        i.putExtra("name_rest", name_rest);
                        i.putExtra("scroll_id", photo.getId());
                        mActivity.startActivity(i);

                    }
                });
                // A blocked user's photo is hidden with GONE and also sized 0x0, so it leaves no
                // gap or margin in the list. Its image is still requested above.
                if(UtilsDegusta.is_user_blocked(mActivity, photo.getId_user_multi())){
                    holder.itemView.setVisibility(View.GONE);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(0, 0);
                    holder.itemView.setLayoutParams(params);
                }else {
                    // This undoes any earlier collapse if the holder is reused for a photo from a
                    // user who is not blocked.
                    holder.itemView.setVisibility(View.VISIBLE);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    params.setMarginEnd((int)UtilsDegusta.convertDpToPixel(5, mActivity));
                    holder.itemView.setLayoutParams(params);
                }
            }
    }

    /**
     * Reload path used after a failed load. The "?t=" timestamp makes each attempt a distinct URL,
     * and NO_CACHE skips the cache read, so every attempt goes to the network. On error it
     * invalidates the URL and does not retry again.
     */
    public void onBindViewHolder(final ViewHolder holder, final Picture photo) {
        holder.progressBar.setVisibility(View.VISIBLE);
        PicassoCache.getPicassoInstance(mActivity)
                .load(photo.getThumbnail_url_square()+"?t="+System.currentTimeMillis())
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .resize(300, 300).centerCrop()
                .into(holder.imgPhoto, new ImageLoadedCallback(holder.progressBar) {
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        // The callback invalidates the plain URL, not the timestamped one. It does
                        // not call back into this method, so a failed reload ends here.
                        PicassoCache.getPicassoInstance(mActivity).invalidate(photo.getThumbnail_url_square());
                    }
                });
    }

    /**
     * Each holder looks up the image and progress views once per inflated item, and every later
     * bind reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected RoundedImageView imgPhoto;
        protected ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imgPhoto = itemView.findViewById(R.id.riv_img_user_photo);
            this.progressBar = itemView.findViewById(R.id.progressBarFoto);
        }
    }

}
