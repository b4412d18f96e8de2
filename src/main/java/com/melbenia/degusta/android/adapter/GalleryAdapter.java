/*
 * Feeds a grid of local photo files to GalleryChooseActivity. Each cell is a square
 * RoundedImageView whose size comes from the PhotoView's width, and Picasso loads the file into it
 * at 200x200. The first time position 0 is bound, its bitmap goes to set_bitmap_crop, it is marked
 * state 1 and it becomes postSelect; first_click stops this from happening again. Cells with state
 * 1 are dimmed through active, and all others are drawn at full opacity through inactive. setData
 * and selectItem only store a value and do not redraw the grid.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.GalleryChooseActivity;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ModelGridViewPhoto;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class GalleryAdapter extends BaseAdapter {
    /*****************************************
     * VARIABLES
     ******************************************/
    // Gridview
    private int layoutResourceId;
    private Context context;
    private List<ModelGridViewPhoto> data = new ArrayList<ModelGridViewPhoto>();
    private PhotoView mImageView;
    /**
     * Space in dp subtracted from each cell's side.
     */
    public static int ROW_SEPARATION = 2;
    /**
     * Number of cells that share the PhotoView's width.
     */
    public static int ROW_NUMBER = 4;
    /**
     * Static, so every adapter shares it; getView rebuilds it on each call.
     */
    private static AbsListView.LayoutParams param;
    /**
     * Stays false until position 0 has been auto-selected once.
     */
    private boolean first_click;

    // Item selected
    private int postSelect = 0;

    /*****************************************
     * CONSTRUCTOR
     ******************************************/
    public GalleryAdapter(Context context, int layoutResourceId, List<ModelGridViewPhoto> data, PhotoView mImageView) {
        super();
        this.layoutResourceId=layoutResourceId;
        this.context=context;
        this.data=data;
        this.mImageView=mImageView;


    }

    public void setData(List<ModelGridViewPhoto> data){
        this.data=data;
    }

    /*****************************************
     * FUNCIONES
     ******************************************/
    @Override
    public int getCount() {
        return data.size();
    }
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void selectItem(int position) {
        postSelect = position;
    }
    public int getPostSelect()
    {
        return postSelect;
    }

    /**
     * Dims the selected cell to 0.3 alpha. The border is the same as in inactive, so alpha alone
     * marks the selection.
     */
    public void active(RoundedImageView v){
        v.setAlpha((float) 0.3);
        v.setBorderColor(context.getResources().getColor(R.color.white));
        v.setBorderWidth(2.0f);

    }

    public void inactive(RoundedImageView v){
        v.setAlpha((float) 1.0);
        v.setBorderColor(context.getResources().getColor(R.color.white));
        v.setBorderWidth(2.0f);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        // Inflates only when no recycled view is passed in; the holder is kept as the row's tag
        // for reuse.
        if(row == null) {
            LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.image = (RoundedImageView)row.findViewById(R.id.riv_gallery_photo);
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }
        int space = (int)UtilsDegusta.convertDpToPixel((float)ROW_SEPARATION, context);
        // If space is 6 px and the PhotoView is 1080 px wide, each cell is 1080/4 − 6 = 264 px
        // square.
        int size = (mImageView.getWidth()/ROW_NUMBER)-(space);
        param = new AbsListView.LayoutParams(size, size);
        holder.image.setLayoutParams(param);

        // La primera foto se selecciona y se recorta por defecto
        if(!first_click){
            if(position==0){
                // Only the model's state is marked here; other cells' state values are left
                // untouched.
                Bitmap bmp=UtilsDegusta.getBitmap((Activity)context, data.get(position).getUrl_path());
                ((GalleryChooseActivity)context).set_bitmap_crop(bmp);
                postSelect = position;
                data.get(position).setState(1);
                first_click=true;
            }
        }

        // The dimmed look follows the model's state, not postSelect.
        if(data.get(position).getState()==1) {
            active(holder.image);
        }
        else {

            inactive(holder.image);
        }

        // Paths are read as local files, not as URLs.
        File file = new File(data.get(position).getUrl_path());
        Picasso.get()
                .load(file)
                .placeholder(R.drawable.placeholder_img)
                .resize(200, 200)
                .centerCrop()
                .into(holder.image);
        return row;
    }

    static class ViewHolder {
        RoundedImageView image;
    }

    /**
     * Maps the EXIF rotate constants to 90, 180 or 270 degrees; every other value, including
     * normal orientation, gives 0.
     */
    private static int exifToDegrees(int rotation) {
        if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        return 0;
    }
}
