/*
 * Shows each ModelObjectLikes.Details entry of the given list as a recycled row with a rounded
 * picture and a display name. Tapping a row opens PerfilAjenoActivity with that entry's
 * id_user_local, but only when UtilsDegusta.isFirstClick() returns true.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.PerfilAjenoActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ModelObjectLikes;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class UserLikeAdapter extends BaseAdapter {
	List<ModelObjectLikes.Details> users;
    private Activity mActivity;
    LayoutInflater inflater;

    public UserLikeAdapter(Activity mActivity,
                                 List<ModelObjectLikes.Details> users) {
        this.users = users;
        this.mActivity = mActivity;
        this.inflater = mActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's getId_user_local(), the same value later sent with the profile
        // intent.
        return users.get(position).getId_user_local();
    }

  	static class ViewHolder {
  		TextView tw_user_name;
  		RoundedImageView riv_user;
  	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final ModelObjectLikes.Details detalle = users.get(position);

        View rowView = convertView;
        
        ViewHolder holder;

        // Only a newly inflated row looks up its views; recycled rows take the holder from their
        // tag.
        if (rowView == null) {
          rowView = inflater.inflate(R.layout.layout_user_like_owner, parent, false);
          holder = new ViewHolder();
          holder.tw_user_name = (TextView) rowView.findViewById(R.id.tw_user_name);
          holder.riv_user = (RoundedImageView) rowView.findViewById(R.id.riv_user);
          rowView.setTag(holder);
        } else {
          holder = (ViewHolder) rowView.getTag();
        }
        
        holder.tw_user_name.setText( detalle.getDisplay_name() );

        // The picture loads at 200 by 200 center-cropped, with placeholder_img until ready;
        // Picasso replaces any earlier request on the same recycled view.
        PicassoCache.getPicassoInstance( mActivity ).load( detalle.getUser_picture_url() )
        .placeholder(R.drawable.placeholder_img)
        .resize(200, 200).centerCrop()
        .into( holder.riv_user );
        
        // A fresh listener on every bind keeps the captured detalle matching the row on screen.
        rowView.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if( UtilsDegusta.isFirstClick() ) {
		            Intent intent = new Intent(mActivity, PerfilAjenoActivity.class);
	            	intent.putExtra( "id_user_local" ,
	            			detalle.getId_user_local());
		            mActivity.startActivity( intent);    			
    			}		
    		}
    	});

        return rowView;
    }
}
