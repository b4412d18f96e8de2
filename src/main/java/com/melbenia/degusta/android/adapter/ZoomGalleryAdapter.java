/*
 * ViewPager adapter with one zoomable page per Picture, each showing a spinner while Picasso loads
 * the picture's square URL at 1280x1280. Restaurant pictures fall back to an error drawable. Other
 * pictures clear the failed URL from Picasso's cache and retry once through retryPhoto with a
 * timestamped URL. getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every
 * page and picks up pictures replaced through setPictures. The context must be an Activity,
 * because each page is inflated with its layout inflater.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.lib.ImageLoadedCallback;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.model.Picture;
import com.squareup.picasso.NetworkPolicy;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ZoomGalleryAdapter extends PagerAdapter {

	private Picture[] pictures;
	private Context context;

	/**
	 * Only the array is replaced here. The pager shows the new pictures after
	 * notifyDataSetChanged, because getItemPosition reports every old page as gone.
	 */
	public void setPictures(Picture[] pictures){
		this.pictures = pictures;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The cast throws ClassCastException when the adapter was built with a non-Activity
		// context.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_foto_zoomview, container, false);

		final ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.tiw_picture);

		// FIT_TO_SCREEN scales the image to the page, and it is applied again once a bitmap
		// arrives.
		imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		final ProgressBar progressBar = view.findViewById(R.id.progressBarFoto);
		final Picture picture = pictures[position];
		progressBar.setVisibility(View.VISIBLE);

		// Restaurant pictures get an error drawable and a callback that hides the spinner; other
		// pictures use a callback that hides the spinner and retries on failure.
		if(picture.isRestaurant_pic()){
			PicassoCache.getPicassoInstance(context).load(picture.getPicture_url_square())
					.error(R.drawable.error_no_rest_picture)
					.config(Bitmap.Config.ARGB_8888)
					.resize(1280, 1280).centerCrop()
					.networkPolicy(NetworkPolicy.NO_CACHE)
					.into(imageView, new ImageLoadedCallback(progressBar));
		}else{
			PicassoCache.getPicassoInstance(context).load(picture.getPicture_url_square())
					.config(Bitmap.Config.ARGB_8888)
					.resize(1280, 1280).centerCrop()
					.networkPolicy(NetworkPolicy.NO_CACHE)
					.into(imageView, new ImageLoadedCallback(progressBar) {
						@Override
						public void onSuccess() {
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
							// Setting the display type again after the bitmap loads fits the new
							// image to the screen.
							imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
						}

						@Override
						public void onError(Exception e) {
							super.onError(e);
							// The failed URL is evicted from Picasso's memory cache before the
							// single retry.
							PicassoCache.getPicassoInstance(context).invalidate(picture.getPicture_url_square());
							retryPhoto(imageView, progressBar, picture.getPicture_url_square());
						}
					});
		}

		// Each page's image view is tagged "tiw_" plus its position, for example "tiw_3" for
		// position 3.
		imageView.setTag("tiw_" + position);
		container.addView(view);
		// The returned view is the page key that isViewFromObject compares by identity and
		// destroyItem removes.
		return view;

	}

	public void retryPhoto(final ImageViewTouch imageView, final ProgressBar progressBar, final String url){
		// The timestamp query makes the attempt a distinct URL; a failure invalidates the plain
		// url and is not retried again.
		PicassoCache.getPicassoInstance(context).load(url + "?t=" + System.currentTimeMillis())
				.config(Bitmap.Config.ARGB_8888)
				.resize(1280, 1280).centerCrop()
				.networkPolicy(NetworkPolicy.NO_CACHE)
				.into(imageView, new ImageLoadedCallback(progressBar) {
					@Override
					public void onSuccess() {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(Exception e) {
						super.onError(e);
						PicassoCache.getPicassoInstance(context).invalidate(url);
					}
				});
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pictures.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public ZoomGalleryAdapter(Context context, Picture[] pictures) {
		this.pictures = pictures;
		this.context = context;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-create each page on notifyDataSetChanged
		// instead of keeping the old views.
		return PagerAdapter.POSITION_NONE;
	}

}
