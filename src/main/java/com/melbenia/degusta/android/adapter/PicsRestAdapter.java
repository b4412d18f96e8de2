/*
 * Shows a restaurant's header pictures in a ViewPager, one page for each URL. A page with a
 * non-empty URL loads the image cropped to 720x540. Touching such a page stops the activity's page
 * timer, and releasing it resets the timer. Tapping it opens ZoomGalleryActivity with a gallery
 * that lists the restaurant pictures first and then the user pictures that are not ads. That list
 * is sent as a JSON array.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.activity.ZoomGalleryActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PicsRestAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private RestaurantActivity mActivity;
    /**
     * The URL array may be null, and the page count is then zero. The same array is used again to
     * build the gallery list when a page is tapped.
     */
    String[] urls;
    int id_restaurant;

    public PicsRestAdapter(RestaurantActivity context, String[] urls, int id_restaurant) {
        this.inflater = LayoutInflater.from(context);
        mActivity = context;
        this.urls = urls;
        this.id_restaurant = id_restaurant;
    }

    @Override public int getCount() {
        if(this.urls !=null)
            return this.urls.length;
        else
            return 0;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override public Object instantiateItem(ViewGroup pager, final int position) {
        View view = this.inflater.inflate(R.layout.img_perfil_restaurant, pager, false);
        ImageView iw_restaurant = view.findViewById(R.id.flexible_viewpager);
        VideoView vw_restaurant = view.findViewById(R.id.vw_restaurant);

        final String urlItem = this.urls[position];

        // An empty URL gives a page with no image load, no touch or click handling, and a video
        // view whose visibility is left as inflated.
        if(!urlItem.isEmpty()){
                PicassoCache.getPicassoInstance(mActivity).load(urlItem)
                        .placeholder(R.drawable.placeholder_no_rest_picture)
                        .error(R.drawable.error_no_rest_picture)
                        .resize(720, 540).centerCrop()
                        .into(iw_restaurant);

            // The listener returns false, so the touch is not consumed and the click listener and
            // the pager's swipe handling still receive it.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mActivity.stopPageTimer();
                            break;
                        case MotionEvent.ACTION_UP:
                        // ACTION_CANCEL resets the timer as well, so the timer also restarts when
                        // a swipe takes over the gesture and no ACTION_UP arrives.
                        case MotionEvent.ACTION_CANCEL:
                            // User released the screen or the gesture was taken by the pager
                            mActivity.resetPageTimer();

                    }
                    return false;
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery opens only when UtilsDegusta.isFirstClick() returns true.
                    if(UtilsDegusta.isFirstClick() && mActivity instanceof RestaurantActivity){
                        List<Picture> listUserPictures = mActivity.getListUserPictures();
                        if(listUserPictures ==null){
                            listUserPictures = new ArrayList<>();
                        }
                        List<Picture> newList_photo = new ArrayList<>();
                        // Each restaurant picture gets its array index as its id and sits at that
                        // same index in the list. Because these pictures come first, the tapped
                        // page's position also points at the right gallery entry. For example,
                        // with 3 URLs and 2 user pictures that are not ads, the list has 5 entries
                        // and tapping page 1 opens entry 1.
                        for(int i =0;i<urls.length;i++){
                            Picture pic = new Picture();
                            pic.setId(i);
                            pic.setPicture_url_square(urls[i]);
                            pic.setRestaurant_pic(true);
                            newList_photo.add(pic);
                        }

                        // user pictures follow, ads excluded
                        for(Picture pic : listUserPictures){
                            if(pic.getAd() == 0){
                                newList_photo.add(pic);
                            }
                        }

                        Intent intent= new Intent(mActivity.getApplicationContext(),ZoomGalleryActivity.class);
                        intent.putExtra("origen", "Restaurante Foto");
                        Picture[] arrayPictures = new Picture[newList_photo.size()];
                        Gson gson = new Gson();
                        // toArray fills arrayPictures, which was presized to the list's length,
                        // and Gson then turns it into one JSON string for the extra.
                        newList_photo.toArray(arrayPictures);
                        intent.putExtra("id_picture", position);
                        intent.putExtra("list_pictures", gson.toJson(arrayPictures));
                        intent.putExtra("id_restaurant", id_restaurant);
                        // The gallery starts at offset 0 and is marked as opened from a restaurant
                        // picture.
                        intent.putExtra("actual_offset", 0);
                        intent.putExtra("rest_selected", true);
                        mActivity.startActivity(intent);
                    }

                }
            });
            vw_restaurant.setVisibility(View.GONE);

        }
        pager.addView(view);
        return view;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
