/*
 * Shows phone contacts in a spinner, using the same row for the closed spinner and for its
 * dropdown. A row tap reports the contact back to InviteFriendsAppActivity as an email or phone
 * selection plus the full record. It then sends a back key press to the root view.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.InviteFriendsAppActivity;
import com.melbenia.degusta.android.model.SpinnerContactModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SpinnerContactAdapter extends ArrayAdapter<SpinnerContactModel> {

    /**
     * Typed as InviteFriendsAppActivity because the click handler calls its selection methods.
     */
    private InviteFriendsAppActivity context;
    private List<SpinnerContactModel> contacts;

    public SpinnerContactAdapter(InviteFriendsAppActivity context, int textViewResourceId, List<SpinnerContactModel> objects) {
        super(context, textViewResourceId, objects);
        this.contacts = objects;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new row on every call and ignores convertView, so no view is reused. The icon
     * picks the email or phone drawable from contact.isEmail().
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
        View mySpinner = inflater.inflate(R.layout.layout_item_phone_contact, parent, false) ;

        SpinnerContactModel contact  = contacts.get(position);

        RoundedImageView riv_contact_photo = mySpinner.findViewById(R.id.riv_contact_photo);
        TextView tw_contact_name = mySpinner.findViewById(R.id.tw_contact_name);
        TextView tw_contact_details = mySpinner.findViewById(R.id.tw_email_phone);

        tw_contact_name.setText(contact.getName());
        tw_contact_details.setText(contact.getEmail_phone());

        if (contact.isEmail()) {
            riv_contact_photo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_email_phone_contact));
        } else {
            riv_contact_photo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_number_phone_contact));
        }


        // Each row gets its own listener bound to that row's contact and to the parent, whose root
        // view receives the key events.
        ItemOnClickListener onClickListener = new ItemOnClickListener(parent, contact);
        mySpinner.setOnClickListener(onClickListener);

        return mySpinner;
    }

    class ItemOnClickListener implements View.OnClickListener {

        private View _parent;
        SpinnerContactModel contact;

        public ItemOnClickListener(ViewGroup parent, SpinnerContactModel contact) {
            _parent = parent;
            this.contact = contact;
        }

        /**
         * Reports by position_id: first to the email or phone list, depending on isEmail, then the
         * whole contact to add_adapter_real_selected.
         */
        public void onClick(View v) {

            if (contact.isEmail()) {
                context.add_adapter_selected_email(contact.getPosition_id(), contact.getEmail_phone());
            } else {
                context.add_adapter_selected_phone(contact.getPosition_id(), contact.getEmail_phone());
            }

            context.add_adapter_real_selected(contact.getPosition_id(), contact);

            // Simulate a back press to close the spinner dropdown
            final View root = _parent.getRootView();
            // Both ACTION_DOWN and ACTION_UP are sent, forming one complete back press.
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        }
    }


}
