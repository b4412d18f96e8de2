/*
 * Backs a spinner of chosen contacts in InviteFriendsAppActivity. The closed spinner shows a
 * compact row with only the contact's name. Each dropdown row shows an icon, the name, the email
 * or phone text and a delete button. Tapping delete asks the activity to drop the contact
 * identified by its getPosition_id(), then closes the dropdown by sending a back key press to the
 * window's root view.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.InviteFriendsAppActivity;
import com.melbenia.degusta.android.model.SpinnerContactModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SpinnerDeleteMiniContactAdapter extends ArrayAdapter<SpinnerContactModel> {
	 
    /**
     * This is the same list object handed to ArrayAdapter, which takes its count from it, so
     * reading rows here by position stays in step with the base adapter.
     */
    private List<SpinnerContactModel> contacts;
 
    // Reference to the context.
    private InviteFriendsAppActivity context;
 
    public SpinnerDeleteMiniContactAdapter(InviteFriendsAppActivity context, int resourceId,
            List<SpinnerContactModel> contacts) {
        super(context, resourceId, contacts);
        this.contacts = contacts;
        this.context = context;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
 
    /**
     * Builds the closed spinner view: a compact row from layout_mini_phone_contact_mask holding
     * only the name of the contact at position. convertView is not reused, so each call inflates a
     * new view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	   
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	
	    View cv = inflater.inflate(R.layout.layout_mini_phone_contact_mask, parent, false);
	    
	    SpinnerContactModel current_contact = contacts.get(position);
	    
	    TextView tw_contact_name = (TextView) cv.findViewById(R.id.tw_mini_contact_name);
	    tw_contact_name.setText(current_contact.getName());
	    
	    return cv;
           
    }
 
    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View v, ViewGroup parent) {
        // Inflating the layout for the custom Spinner
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Dropdown rows are inflated on every call and v is ignored, so each row gets its own
        // delete listener bound to its own contact.
        View layout = inflater.inflate(R.layout.layout_item_mini_contact_delete, parent, false);
 
        // Declaring and Typecasting the textview in the inflated layout
        SpinnerContactModel current_contact = contacts.get(position);
        
        RoundedImageView riv_mini_contact_photo = (RoundedImageView) layout.findViewById(R.id.riv_contact_photo);
        
        TextView tw_contact_name = (TextView) layout.findViewById(R.id.tw_contact_name);
        
        TextView tw_contact_email = (TextView) layout.findViewById(R.id.tw_email_phone);              
        
        ImageButton btn_delete_contact = (ImageButton) layout.findViewById(R.id.btn_delete_contact);
        
        tw_contact_name.setText(current_contact.getName());
        
        tw_contact_email.setText(current_contact.getEmail_phone());
        
        // isEmail() only picks the icon: true shows the email image and false the phone number
        // image, while the text beside it is getEmail_phone() in both cases.
        if( current_contact.isEmail() ) {
        	riv_mini_contact_photo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_email_phone_contact));
        } else {
        	riv_mini_contact_photo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_number_phone_contact));
        }
        
        // The listener goes on the delete button, not on the whole row, and keeps parent so that
        // on click it can reach the popup's root view.
        btn_delete_contact.setOnClickListener(new ItemOnClickListener(parent, current_contact));
        
        return layout;
    }
    
    /**
     * Binds one dropdown row's parent view and contact; as an inner class it reaches the activity
     * through the adapter's context field.
     */
    class ItemOnClickListener implements View.OnClickListener {
    	private View _parent;
    	SpinnerContactModel contact;
    	public ItemOnClickListener( ViewGroup parent, SpinnerContactModel current_contact ){
    		_parent = parent;
    		contact = current_contact;
    	}
    
    	@Override
    	public void onClick(View arg0) {
    		
    		// The activity removes the contact, keyed by getPosition_id(), before the popup is
    		// closed.
    		context.remove_adapter_real_selected(contact.getPosition_id());

            final View parentView = _parent.getRootView();
            
            // simulate a back press to close the dropdown
            parentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The up event completes the down event sent just before it, so the root view receives
            // one full back press rather than a lone down.
            parentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
   		
    	}
    }
    
 
}
