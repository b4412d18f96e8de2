/*
 * Shows a user's pictures as a two-column grid of square thumbnails and opens a zoom gallery when
 * one is tapped. The constructor and updateData both call prepare_json_to_send, which serializes
 * the non-ad pictures to JSON and builds one shared Intent carrying that list, the user id and,
 * when available, an offset. getView sizes each cell from the given width, loads the thumbnail
 * through PicassoCache, and on click only stamps the tapped picture's id onto that shared Intent
 * before starting it.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.MisFotosActivity;
import com.melbenia.degusta.android.activity.ZoomGalleryActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Picture;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GridMisFotosAdapter extends BaseAdapter {

    public static int COL_NUMBER = 2;
    public static int ROW_SEPARATION = 2;

    private Context mContext;
    List<Picture> pictures;
    int width;
    Intent i_zoom;
    String json_pictures_to_send;

    int id_user_multi;

    /**
     * Fields are assigned before prepare_json_to_send runs because it reads the list, the context
     * and id_user_multi.
     */
    public GridMisFotosAdapter(Context mContext,List<Picture> pictures,int width,int id_user_multi) {
        this.mContext = mContext;
        this.pictures = pictures;
        this.width = width;
        this.id_user_multi = id_user_multi;

        prepare_json_to_send();
    }

    /**
     * Going through this method keeps the prebuilt Intent's JSON in step with the grid; assigning
     * pictures alone would leave the gallery showing the old list.
     */
    public void updateData(List<Picture> pictures){
        this.pictures = pictures;

        prepare_json_to_send();
    }

    public void prepare_json_to_send(){

        // Only pictures whose getAd() is 0 reach the gallery, so the JSON can hold fewer entries
        // than getCount reports; an empty list serializes to an empty array.
        List<Picture> pictures_found = new ArrayList<Picture>();
        for(Picture pl : pictures){
            if(pl.getAd() == 0) {
                pictures_found.add(pl);
            }
        }

        Picture[] output_array = new Picture[pictures_found.size()];
        Gson gson = new Gson();
        json_pictures_to_send = gson.toJson(pictures_found.toArray(output_array));

        i_zoom = new Intent(mContext.getApplicationContext(), ZoomGalleryActivity.class);
        i_zoom.putExtra("list_pictures", json_pictures_to_send);
        i_zoom.putExtra("id_user_multi", id_user_multi);
        i_zoom.putExtra("origen", "Perfil Fotos");
        i_zoom.putExtra("flag_user_photos", true);
        // The offset is read once here, so a later offset change reaches the Intent only on the
        // next updateData.
        if(mContext instanceof MisFotosActivity){
            MisFotosActivity activity = (MisFotosActivity)mContext;
            i_zoom.putExtra("actual_offset", activity.getActual_offset());
        }
    }

    public int getCount() {
        return pictures.size();
    }

    public Object getItem(int position) {
        return pictures.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private static AbsListView.LayoutParams param;
    public View getView(int position, View convertView, ViewGroup parent) {
        final Picture pictureActual = pictures.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Each square side is half the width minus the separation; e.g. a width of 1080 and a
        // 6-pixel separation give 540 - 6 = 534 pixels.
        int pixeles = (int)UtilsDegusta.convertDpToPixel(ROW_SEPARATION,mContext);
        int widthCoverPills = (width/COL_NUMBER)-pixeles;
        imageView.setLayoutParams(param = new AbsListView.LayoutParams(widthCoverPills,widthCoverPills));


        String thumbnailUrl = pictureActual.getThumbnail_url_square();
        PicassoCache.getPicassoInstance(mContext).load(thumbnailUrl)
                .placeholder(R.drawable.placeholder_gallery_wait)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared Intent is rewritten at click time, so id_picture always holds the
                // most recently tapped picture.
                if(UtilsDegusta.isFirstClick()) {
                    i_zoom.putExtra("id_picture", pictureActual.getId());
                    mContext.startActivity(i_zoom);
                }
            }
        });

        return imageView;
    }

}
