/*
 * Feeds region names to a spinner hosted by any DegustaBaseActivity, inflating
 * layout_item_sp_region for both the closed view and each dropdown row. A tap on a dropdown row
 * passes its region to the activity's selected_region. It then dismisses the popup by sending a
 * back key down and up to the root view. The closed view reuses the same row but strips its
 * listener so taps reach the spinner.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.model.SpinnerRegionModel;

import java.util.List;

public class SpinnerRegionAdapter extends ArrayAdapter<SpinnerRegionModel> {
	
	 /**
	  * Same list object passed to ArrayAdapter, so positions from the base adapter's count index
	  * it directly.
	  */
	 private List<SpinnerRegionModel> regions;
	 
	    // Reference to the context.
	    private DegustaBaseActivity context;
	 
	    public SpinnerRegionAdapter(DegustaBaseActivity context, int resourceId,
	            List<SpinnerRegionModel> regions) {
	        super(context, resourceId, regions);
	        this.regions = regions;
	        this.context = context;
	    }
	    
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        return getCustomView(position, convertView, parent);
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View view = getCustomView(position, convertView, parent);
	            // The closed view leaves taps to the spinner so that the dropdown opens.
	            view.setOnClickListener(null);
	            view.setClickable(false);
	            return view;
	    }
	 
	    // This funtion called for each row ( Called data.size() times )
	    public View getCustomView(int position, View v, ViewGroup parent) {
	        // Inflating the layout for the custom Spinner
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        // Inflates fresh on each call and leaves v unused, so no row ever carries another
	        // region's listener.
	        View layout = inflater.inflate(R.layout.layout_item_sp_region, parent, false);
	 
	        // Declaring and Typecasting the textview in the inflated layout
	        SpinnerRegionModel current_region = regions.get(position);
	        TextView tw_region = (TextView) layout.findViewById(R.id.tw_region);
	       
	        tw_region.setText(current_region.getName());
	
	        // With the row handling the tap, the spinner's built-in selection is bypassed; the
	        // listener both reports the choice and closes the dropdown.
	        layout.setOnClickListener(new ItemOnClickListener(parent, current_region));
	        return layout;
	    }
	    
	    /**
	     * Binds one row's region with the parent view needed to find the window root on click.
	     */
	    class ItemOnClickListener implements View.OnClickListener {
	    	private View _parent;
	    	SpinnerRegionModel region;
	    	public ItemOnClickListener( ViewGroup parent, SpinnerRegionModel current_region ){
	    		_parent = parent;
	    		region = current_region;
	    	}
	    
	    	@Override
	    	public void onClick(View arg0) {
	    		
	    		// Reports the choice before closing, so the activity already holds the region when
	    		// the popup goes away.
	    		context.selected_region( region );

               final View parentView = _parent.getRootView();
	            
	            // simulate a back press to close the dropdown
                parentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Completes the key press begun by the down event, giving the root view a whole
                // back press.
                parentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                
	    		
	    	}
	    }

}
