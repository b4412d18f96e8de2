/*
 * Shows suggested contacts for InviteFriendsAppActivity, each row with a Picasso-loaded photo, the
 * name and the email or phone text, using one row for the closed and dropdown views. Rows are
 * recycled through a ViewHolder kept in the view's tag. A tap first adds the contact as an email
 * or a phone entry, depending on isEmail(). It then adds the contact to the activity's real
 * selection keyed by getPosition_id() and asks the activity to hide its search list. setContacts
 * refills the base adapter's list in place.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.InviteFriendsAppActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.model.SpinnerContactModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SpinnerSuggestParaContactsAdapter extends ArrayAdapter<SpinnerContactModel> {
	
	 /**
	  * The list given to ArrayAdapter; setContacts keeps this reference and changes its contents,
	  * so lookups here and the base adapter's count read the same items.
	  */
	 private List<SpinnerContactModel> contacts;
	 
	    // Reference to the context.
	    private InviteFriendsAppActivity context;
	 
	    public SpinnerSuggestParaContactsAdapter(InviteFriendsAppActivity context, int resourceId,
	            List<SpinnerContactModel> contacts) {
	        super(context, resourceId, contacts);
	        this.contacts = contacts;
	        this.context = context;
	    }
	    
	    public void setContacts(final List<SpinnerContactModel> contacts) {
	      // The base adapter counts the list it was built with, so the new items go into that list.
	      if(contacts != this.contacts) {
	        // clear() empties the shared list and addAll copies the new items into it. The
	        // identity check above stops a call with the held list itself from clearing it and
	        // then copying nothing, which would leave the adapter empty.
	        clear();
	        addAll(contacts);
	      }
	    }
	    
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        return getCustomView(position, convertView, parent);
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            return getCustomView(position, convertView, parent);
	    }
	 
	    // This funtion called for each row ( Called data.size() times )
	    public View getCustomView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	// A null convertView means there is no row to recycle, so one is inflated and its
	    	// three child views are cached in a ViewHolder tag; otherwise the holder from the
	    	// earlier inflation is reused.
	    	if(convertView == null) {
	        // Inflating the layout for the custom Spinner
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.layout_item_suggest_mini_contact, parent, false);
	        
	        holder = new ViewHolder();
 	            
	        holder.riv_contact_photo = (RoundedImageView) convertView.findViewById(R.id.riv_contact_photo);
	        holder.tw_contact_name = (TextView) convertView.findViewById(R.id.tw_contact_name);
	        holder.tw_email_phone = (TextView) convertView.findViewById(R.id.tw_email_phone);              
	        
	        convertView.setTag(holder);
	        
	    	} else {
	    		holder = (ViewHolder) convertView.getTag();
	    	}
	        
	
	        SpinnerContactModel current_contact = contacts.get(position);
	        
	        holder.tw_contact_name.setText(current_contact.getName());
	        
	        holder.tw_email_phone.setText(current_contact.getEmail_phone());
	        
	        // Loads getPhoto() scaled to 80 by 80 pixels and center-cropped; Picasso ties the
	        // request to the image view, so on a recycled row this load replaces the earlier one.
	        PicassoCache.getPicassoInstance( context ).load(current_contact.getPhoto())
			.resize(80, 80).centerCrop()
			.placeholder(R.drawable.img_empty_phone_contact) // mientras se carga la imagen 
			.into( holder.riv_contact_photo );
	
	        // A new listener is set on every bind, so a recycled row always acts on the contact
	        // now shown in it.
	        convertView.setOnClickListener(new ItemOnClickListener(parent, current_contact));
	        return convertView;
	    }
		    
  	    /**
  	     * Caches one row's child views so rebinding a recycled row skips the findViewById lookups.
  	     */
  	    class ViewHolder {
  	    	RoundedImageView riv_contact_photo;
  	        TextView tw_contact_name;
  	        TextView tw_email_phone;
  	    }
  	    
	    class ItemOnClickListener implements View.OnClickListener {
	    	private View _parent;
	    	SpinnerContactModel contact;
	    	public ItemOnClickListener( ViewGroup parent, SpinnerContactModel current_contact ){
	    		_parent = parent;
	    		contact = current_contact;
	    	}
	    
	    	@Override
	    	public void onClick(View arg0) {
	    		// isEmail() decides which activity list receives getEmail_phone(); both branches
	    		// pass the same position id.
	    		if( contact.isEmail() ) {
	    			context.add_adapter_selected_email( contact.getPosition_id() , contact.getEmail_phone() );
	    		} else {
	    			context.add_adapter_selected_phone( contact.getPosition_id() , contact.getEmail_phone() );
	    		}
	    		
	    		// agrega el contacto
	    		context.add_adapter_real_selected( contact.getPosition_id(), contact );
	    		
	    		// Here the activity closes the list, instead of a back key being sent as in the
	    		// spinner adapters above.
	    		context.hide_list_search_para();
	    		
	    	}
	    }
	    
	

}
