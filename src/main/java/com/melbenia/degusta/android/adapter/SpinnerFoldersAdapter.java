/*
 * Supplies folder rows to a spinner in GalleryChooseActivity, using one layout showing the folder
 * name for both the closed view and the dropdown. Each dropdown row carries its own click
 * listener. That listener reports the folder to the activity through onFolderChange and then
 * closes the popup with a synthetic back key press. The closed view drops that listener so the
 * spinner itself can open.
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
import com.melbenia.degusta.android.activity.GalleryChooseActivity;
import com.melbenia.degusta.android.model.SpinnerFolderModel;

import java.util.List;

public class SpinnerFoldersAdapter extends ArrayAdapter<SpinnerFolderModel>{
	GalleryChooseActivity mActivity;
	 
	 /**
	  * Starts as the list handed to ArrayAdapter; getCustomView looks up rows in it by position.
	  */
	 private List<SpinnerFolderModel> folders;
	 
	    public SpinnerFoldersAdapter(GalleryChooseActivity mActivity, int resourceId,
	            List<SpinnerFolderModel> folders) {
	        super(mActivity, resourceId, folders);
	        this.folders = folders;
	        this.mActivity = mActivity;
	    }
	    
	    /**
	     * Only swaps the field used for row lookup; the list the base adapter was built with, and
	     * the count it reports, stay as they were.
	     */
	    public void setFolders(final List<SpinnerFolderModel> folders) {
	      this.folders = folders;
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
	        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        // A new row is inflated on every call and v is not reused, so each row's listener
	        // refers to its own folder.
	        View layout = inflater.inflate(R.layout.layout_spinner_folder_foto, parent, false);
	 
	        // Declaring and Typecasting the textview in the inflated layout
	        SpinnerFolderModel current_folder = folders.get(position);
	        TextView tw_folder_name = (TextView) layout.findViewById(R.id.tw_folder_name);
	       
	        tw_folder_name.setText(current_folder.getName());
	        // Because the row handles the tap itself, the spinner's built-in item selection does
	        // not run; this listener does the reporting and the closing instead.
	        layout.setOnClickListener(new ItemOnClickListener(parent, current_folder));
	        return layout;
	    }
	    
	    /**
	     * Holds the dropdown's parent, used to reach the window root, and the folder of the row it
	     * was made for.
	     */
	    class ItemOnClickListener implements View.OnClickListener {
	    	private View _parent;
	    	SpinnerFolderModel folder;
	    	public ItemOnClickListener( ViewGroup parent, SpinnerFolderModel current_folder ){
	    		_parent = parent;
	    		folder = current_folder;
	    	}
	    
	    	@Override
	    	public void onClick(View arg0) {
	    		// The activity receives the new folder before the popup is dismissed.
	    		mActivity.onFolderChange(folder);
	    		
	    		//cerramos el dropdown
	    		final View parentView = _parent.getRootView();
	            
	    		parentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	    		// Paired with the down event above, so the root view gets a complete back key
	    		// press.
	    		parentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	    		
	    	}
	    }
	    
	
}
