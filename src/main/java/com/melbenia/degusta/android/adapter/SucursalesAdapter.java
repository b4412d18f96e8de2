/*
 * Lists restaurants in SucursalesActivity as recycled rows showing a thumbnail, the name, an
 * optional neighborhood and an optional reservation button. getView binds a Restaurant to a row
 * whose child views are cached through a ViewHolder tag. It then wires two taps. The row opens
 * RestaurantActivity for that restaurant's id. The button, shown only when online reservation is
 * offered, starts the intent built by UtilsDegusta.getIntentReservation. Both taps act only when
 * UtilsDegusta.isFirstClick() returns true.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.activity.SucursalesActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;

import java.util.List;

public class SucursalesAdapter extends BaseAdapter {
	/**
	 * Read directly for the count, items and ids, so every position asked for must be below its
	 * size.
	 */
	List<Restaurant> restaurants;
    private SucursalesActivity mActivity;
    LayoutInflater inflater;

    public SucursalesAdapter(SucursalesActivity mActivity,
                                 List<Restaurant> restaurants) {
        this.restaurants = restaurants;
        this.mActivity = mActivity;
        // The inflater is taken once from the activity and reused for every row.
        this.inflater = mActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return restaurants.size();
    }

    @Override
    public Object getItem(int position) {
        return restaurants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the restaurant's own id, not its position.
        return restaurants.get(position).getId();
    }

  	static class ViewHolder {
  	    ImageView iw_rest;
  	    TextView name;
  	    TextView zona;
  	    ImageView iw_btn_call;
  	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final Restaurant actual_rest = restaurants.get(position);

        View rowView = convertView;
        
        ViewHolder holder;

        // Only a newly inflated row looks up its child views; a recycled row brings its holder in
        // its tag.
        if (rowView == null) {
          rowView = inflater.inflate(R.layout.layout_list_sucursal, parent, false);
          holder = new ViewHolder();
          holder.name = (TextView) rowView.findViewById(R.id.tw_name_rest);
          holder.zona = (TextView) rowView.findViewById(R.id.tw_zona);
          holder.iw_btn_call = (ImageView) rowView.findViewById(R.id.iw_btn_call);
          holder.iw_rest = (ImageView) rowView.findViewById(R.id.iw_rest_img);
          rowView.setTag(holder);
        } else {
          holder = (ViewHolder) rowView.getTag();
        }
        
        holder.name.setText( actual_rest.getRestaurant_name() );
        
        // The neighborhood shows only when both contact info and neighborhood are present; the
        // VISIBLE call restores a recycled row that an earlier binding hid.
        if(actual_rest.getContact_info() != null && actual_rest.getContact_info().getNeighborhood() != null) {
          holder.zona.setText( actual_rest.getContact_info().getNeighborhood() );
          holder.zona.setVisibility(View.VISIBLE);
        } else {
          holder.zona.setVisibility(View.GONE);
        }
        
        // Replaced on each bind so the captured actual_rest matches the restaurant now shown in
        // the row.
        rowView.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if( UtilsDegusta.isFirstClick() ) {	
    				final Intent intent = new Intent( mActivity.getApplicationContext() , RestaurantActivity.class );
    				intent.putExtra("id_restaurant", actual_rest.getId() );
    				
    	    		mActivity.startActivity( intent );					
    			}
    		}
    	});
        
        // The button appears only when reservation details exist and getOnline_reservation() is
        // above zero; for example a value of 0 hides it.
        if(actual_rest.getServices().getReservation_details() != null && actual_rest.getServices().getReservation_details().getOnline_reservation() > 0){
        	holder.iw_btn_call.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			if( UtilsDegusta.isFirstClick() ) {			
	        			// The reservation intent is built from the id, name, plan letter, the
	        			// restaurant object and the source label "sucursales".
	        			Intent intentReservation = UtilsDegusta.getIntentReservation( mActivity, actual_rest.getId(), actual_rest.getRestaurant_name(), actual_rest.getPlan_letter(), actual_rest, "sucursales");
	        			mActivity.startActivity( intentReservation );
        			}
        		}
        	});
        	holder.iw_btn_call.setVisibility( View.VISIBLE );
        } else {
        	holder.iw_btn_call.setVisibility( View.GONE );
        }

        // The thumbnail loads through the shared Picasso instance at 200 by 200 center-cropped,
        // with rest_sin_foto shown until it arrives; on a recycled row it replaces the view's
        // earlier request.
        PicassoCache.getPicassoInstance( mActivity ).load( actual_rest.getThumbnail() )
        .placeholder(R.drawable.rest_sin_foto)
        .resize(200, 200).centerCrop()
        .into( holder.iw_rest );

        return rowView;
    }
}
