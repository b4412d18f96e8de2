/*
 * Backs a sticky-header list of phone contacts in which the user picks one email or phone number
 * per contact and toggles contacts into a set of recipients. getHeaderId returns 0 for every row,
 * so one header sits above the whole list; it holds the recipient search field, the message and
 * sender-name fields, and a summary of the chosen recipients that can expand into a bubble list.
 * Rows, the header and MiniContactsBubbleAdapter all share real_selected, keyed by row position.
 * The header is rebuilt on every rebind, so the text of its three fields is kept in the temp_
 * fields by TextWatchers and written back on each bind.
 */
package com.melbenia.degusta.android.adapter;

import android.graphics.Point;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.InviteFriendsAppActivity;
import com.melbenia.degusta.android.customviews.ListViewWrapContent;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.PhoneContact;
import com.melbenia.degusta.android.model.SpinnerContactModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PhoneContactsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private LayoutInflater inflater;
	/**
	 * Read by position in getView; every selection map below uses the same row positions as its
	 * keys.
	 */
	List<PhoneContact> contacts;
	/**
	 * Chosen email per row position. add_selected_email and add_selected_phone keep a position out
	 * of the other map, so a row holds at most one chosen address kind through those methods.
	 */
	ConcurrentHashMap<Integer, String> emails_selected;
	ConcurrentHashMap<Integer, String> numbers_selected;
	/**
	 * Recipients the user has toggled on. The same map instance is handed to
	 * MiniContactsBubbleAdapter and returned by getReal_selected, so changes made here show up
	 * there after updateData.
	 */
	ConcurrentHashMap<Integer, SpinnerContactModel> real_selected;
	InviteFriendsAppActivity mActivity;
	MiniContactsBubbleAdapter miniContactsBubbleAdapter;
	int screen_width;
	int sp_para_s_height;
	/**
	 * Holder of the most recently bound header. It is reassigned on every getHeaderView call, and
	 * the focus listeners and offset_et_para read it, so they always act on the latest header
	 * views.
	 */
	HeaderViewHolder header_holder;
	public static class HeaderViewHolder{
		public TextView tw_contacts_title;
		public ListViewWrapContent lw_contacts_bubble;
		public EditText et_para;
		public TextView tw_join_mini_contacts;
		
		public View ll_msj_detail;
		public EditText et_msj;
		
		public EditText et_nombre;
	}
	
	/**
	 * -1 means no header field has claimed focus. The delayed focus runnables only act when it is
	 * -1 or equal to their own header position.
	 */
	private int lastFocussedPosition = -1;
	/**
	 * Created on the thread that builds the adapter; used only to post the 200 ms delayed focus
	 * restores.
	 */
	private Handler handler = new Handler();
	/**
	 * When true the header shows the bubble list of recipients in place of the one-line summary.
	 */
	boolean expand_mini_contacts = false;
	String temp_et_para = "";
	/**
	 * Default message text, shown in et_msj until the user edits it.
	 */
	String temp_et_msj = "Hola, probaste el app de Degusta?";
	String temp_et_nombre = "";
	/**
	 * Starts true, so the message detail block is visible until et_para gains focus.
	 */
	boolean expand_msj_detail = true;
	
	public void setExpand_mini_contacts(boolean expand_mini_contacts) {
		this.expand_mini_contacts = expand_mini_contacts;
	}
	
	public void setExpand_msj_detail(boolean expand_msj_detail) {
		this.expand_msj_detail = expand_msj_detail;
	}


	public PhoneContactsAdapter(InviteFriendsAppActivity activity, List<PhoneContact> contacts) {
		mActivity = activity;
		this.contacts = contacts;
		emails_selected=new ConcurrentHashMap<Integer, String>();
		numbers_selected=new ConcurrentHashMap<Integer, String>();
		real_selected=new ConcurrentHashMap<Integer, SpinnerContactModel>();
		inflater = LayoutInflater.from(mActivity);
		miniContactsBubbleAdapter=new MiniContactsBubbleAdapter(mActivity, real_selected);
		

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// Se declara el tamaño
		Point size = new Point();
		display.getSize(size);
		screen_width = size.x;
		// 26 dp converted to pixels for the current display density.
		sp_para_s_height=(int) UtilsDegusta.convertDpToPixel(26.0f, mActivity);
		
		// The session is initialised before it is read; the sender name is prefilled only for a
		// logged-in user and otherwise stays empty.
		mActivity.init_session();
		if(mActivity.getSessionDg()!=null && mActivity.getSessionDg().isLoggedIn()){
			// First and last name joined by one space.
			temp_et_nombre=mActivity.getSessionDg().getUserInstance().getUser_data().getFirst_name()+" "+mActivity.getSessionDg().getUserInstance().getUser_data().getLast_name();
		}
		
	}
	
	public String getTemp_et_nombre() {
		return temp_et_nombre;
	}
	
	public String getTemp_et_msj() {
		return temp_et_msj;
	}
	
	public HeaderViewHolder getHeader_holder() {
		return header_holder;
	}
	
	/**
	 * Returns the top of et_para inside the header plus 38.3 dp. header_holder is null until
	 * getHeaderView has run once, so this must not be called before the header is bound.
	 */
	public int offset_et_para(){
		return header_holder.et_para.getTop() + (int) UtilsDegusta.convertDpToPixel(38.3f, mActivity);
	}

	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		// View-holder pattern: child views are looked up once per inflated header and reused from
		// the tag afterwards.
		if (convertView == null) {
			header_holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.layout_header_contacts_activity, parent,
					false);
			header_holder.tw_contacts_title=(TextView) convertView.findViewById(R.id.tw_title_contacts);
			header_holder.lw_contacts_bubble=(ListViewWrapContent) convertView.findViewById(R.id.lw_contacts_bubble);
			header_holder.et_para=(EditText) convertView.findViewById(R.id.et_para);
			header_holder.tw_join_mini_contacts=(TextView) convertView.findViewById(R.id.tw_join_mini_contacts);
			header_holder.ll_msj_detail=convertView.findViewById(R.id.ll_msj_detail);
			header_holder.et_msj=(EditText) convertView.findViewById(R.id.et_msj);
			
			header_holder.et_nombre=(EditText) convertView.findViewById(R.id.et_nombre);
			
			convertView.setTag(header_holder);
		} else {
			header_holder = (HeaderViewHolder) convertView.getTag();
		}
		
		if(expand_msj_detail){
			header_holder.ll_msj_detail.setVisibility(View.VISIBLE);
		}else{
			header_holder.ll_msj_detail.setVisibility(View.GONE);
		}
		
		// Builds an HTML summary from at most the first four values in map iteration order;
		// ConcurrentHashMap gives no insertion order. Names are HTML-escaped because the string is
		// parsed with Html.fromHtml. With six recipients A to F the text becomes "A, B, C, D, 2
		// más..." with the tail in bold and colour.
		String miniContactsText="";
		if(real_selected.size()>0){
			int it=0;
			for (SpinnerContactModel s : real_selected.values()) {
	            if(it<4){
	            	String safeName=TextUtils.htmlEncode(String.valueOf(s.getName()));
	            	miniContactsText+=miniContactsText.isEmpty()?safeName:", "+safeName;
	            }
	            it++;
	        }
			
			if(real_selected.size()>4){
				miniContactsText+=", <font color='#1a538b'><b>"+(real_selected.size()-4)+" m\u00e1s...</b></font>";
			}
			
			header_holder.tw_join_mini_contacts.setText( Html.fromHtml(miniContactsText));
			header_holder.tw_join_mini_contacts.setVisibility(View.VISIBLE);
		}else{
			header_holder.tw_join_mini_contacts.setText("");
			header_holder.tw_join_mini_contacts.setVisibility(View.GONE);
		}
		// Tapping the summary only sets the flag; notifyDataSetChanged makes the list rebind the
		// header, and the block below then shows the bubble list.
		header_holder.tw_join_mini_contacts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				expand_mini_contacts=true;
				notifyDataSetChanged();
			}
		});
		// When collapsed, the summary reappears only if at least one recipient exists; with none
		// it stays GONE from the branch above.
		if(expand_mini_contacts){
			header_holder.lw_contacts_bubble.setVisibility(View.VISIBLE);
			header_holder.tw_join_mini_contacts.setVisibility(View.GONE);
		}else{
			header_holder.lw_contacts_bubble.setVisibility(View.GONE);
			if(real_selected.size()>0){
				header_holder.tw_join_mini_contacts.setVisibility(View.VISIBLE);
			}
		}
		
		// Reassigned on each bind; the bubble adapter itself is created once in the constructor.
		header_holder.lw_contacts_bubble.setAdapter(miniContactsBubbleAdapter);
		
		
		// The watcher is detached before the stored text is written back, so the restore does not
		// trigger another search, and it is attached again after the listener is set.
		header_holder.et_para.removeTextChangedListener(watcher);
		header_holder.et_para.setText(temp_et_para);
		// On focus the header views are changed directly, without a rebind: the bubble list and
		// message detail collapse, and the flags are cleared so later rebinds agree. After 200 ms
		// focus is requested again and the cursor is moved to the end of the stored text, but only
		// if no other position holds the claim.
		header_holder.et_para.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					expand_mini_contacts=false;
					expand_msj_detail=false;
					header_holder.lw_contacts_bubble.setVisibility(View.GONE);
					if(real_selected.size()>0){
						header_holder.tw_join_mini_contacts.setVisibility(View.VISIBLE);
					}
					header_holder.ll_msj_detail.setVisibility(View.GONE);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(lastFocussedPosition == -1 || lastFocussedPosition == position ) {
								lastFocussedPosition = position;
								
								header_holder.et_para.requestFocus();
								header_holder.et_para.setSelection(temp_et_para.length());
								
							}
							
						}
					}, 200);
					
				}else{
					// Losing focus releases the claim so the next field that gains focus may
					// restore itself.
					lastFocussedPosition=-1;
				}
			}
		});
		header_holder.et_para.addTextChangedListener(watcher);
		
		
		// Same detach, restore and reattach order as et_para, but focus here changes no visibility
		// and starts no search.
		header_holder.et_msj.removeTextChangedListener(watcherMsj);
		header_holder.et_msj.setText(temp_et_msj);
		header_holder.et_msj.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(lastFocussedPosition == -1 || lastFocussedPosition == position ) {
								lastFocussedPosition = position;
								
								header_holder.et_msj.requestFocus();
								header_holder.et_msj.setSelection(temp_et_msj.length());
								
							}
							
						}
					}, 200);
					
				}else{
					lastFocussedPosition=-1;
				}
			}
		});
		header_holder.et_msj.addTextChangedListener(watcherMsj);
		
		
		// Same pattern for the sender name, restored from temp_et_nombre.
		header_holder.et_nombre.removeTextChangedListener(watcherName);
		header_holder.et_nombre.setText(temp_et_nombre);
		header_holder.et_nombre.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(lastFocussedPosition == -1 || lastFocussedPosition == position ) {
								lastFocussedPosition = position;
								
								header_holder.et_nombre.requestFocus();
								header_holder.et_nombre.setSelection(temp_et_nombre.length());
								
							}
							
						}
					}, 200);
					
				}else{
					lastFocussedPosition=-1;
				}
			}
		});
		
		header_holder.et_nombre.addTextChangedListener(watcherName);
		
		return convertView;
	}
	

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they are not stable if the contacts list changes.
		return position;
	}

	@Override
	public long getHeaderId(int position) {
		// A single header id for all rows puts the one header above the entire list.
		return 0;
	}
	
	static class ViewHolder {
		Spinner spinner;
		RoundedImageView riv_contact_photo;
		TextView tw_contact_name;
		TextView tw_email_phone;
		ImageButton dropdown_btn;
		View ll_mask_spinner;
	}
	
	public ConcurrentHashMap<Integer, SpinnerContactModel> getReal_selected() {
		return real_selected;
	}
	
	/**
	 * Records the email for the row and drops any number chosen for it.
	 */
	public void add_selected_email(int position, String email) {
        emails_selected.put(position, email);
        numbers_selected.remove(position);
    }
	
	public void add_selected_phone(int position, String number) {
        numbers_selected.put(position, number);
        emails_selected.remove(position);
    }
	
	/**
	 * Adds or replaces the recipient and refreshes the bubble list. This adapter is not notified
	 * here; the caller in getView does that. Choosing a phone number rather than an email makes
	 * the activity show its SMS notice.
	 */
	public void add_real_selected(int original_position, SpinnerContactModel model) {
        real_selected.put(original_position, model);
        miniContactsBubbleAdapter.updateData(real_selected);
        miniContactsBubbleAdapter.notifyDataSetChanged();
        if(!model.isEmail()){
        	mActivity.show_toast_sms();
        }
    }
	
	/**
	 * Unlike add_real_selected, this notifies this adapter too, so the row and the header summary
	 * are redrawn.
	 */
	public void remove_real_selected(int original_position) {
        real_selected.remove(original_position);
        notifyDataSetChanged();
        miniContactsBubbleAdapter.updateData(real_selected);
        miniContactsBubbleAdapter.notifyDataSetChanged();
    }


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final PhoneContact contactData = contacts.get(position);
		// A fresh list of spinner entries is built on each bind, one per email followed by one per
		// phone number.
		List<SpinnerContactModel> spinner_contacts=new ArrayList<SpinnerContactModel>();
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.layout_item_spinner_contact, parent, false);
			holder = new ViewHolder();
			holder.spinner=(Spinner) convertView.findViewById(R.id.sp_contact_phone);
			holder.riv_contact_photo=(RoundedImageView) convertView.findViewById(R.id.riv_contact_photo);
			holder.tw_contact_name=(TextView) convertView.findViewById(R.id.tw_contact_name);
			holder.tw_email_phone=(TextView) convertView.findViewById(R.id.tw_email_phone);
			holder.dropdown_btn=(ImageButton) convertView.findViewById(R.id.dropdown_btn);
			holder.ll_mask_spinner=convertView.findViewById(R.id.ll_mask_spinner);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tw_contact_name.setText(contactData.getName());
		// Set when the address stored for this position still matches, ignoring case, one of the
		// contact's emails or numbers.
		boolean select_auto=false;
		if(contactData.getEmails()!=null && contactData.getEmails().size()>0){
			for (String email: contactData.getEmails()) {
				SpinnerContactModel spcm=new SpinnerContactModel();
				spcm.setPosition_id(position);
				spcm.setEmail(true);
				spcm.setEmail_phone(email);
				spcm.setName(contactData.getName());
				spcm.setPhoto(contactData.getPhoto_uri());
				spinner_contacts.add(spcm);
				if(emails_selected.get(position) !=null && emails_selected.get(position).equalsIgnoreCase(email)){
					holder.tw_email_phone.setText(email);
					UtilsDegusta.setBackgroundDrawable(holder.dropdown_btn, ContextCompat.getDrawable(mActivity, R.drawable.selector_dropdown_email_press));
					select_auto=true;
				}
			}
        }
		if(contactData.getPhoneNumbers()!=null && contactData.getPhoneNumbers().size()>0){
			for (String number: contactData.getPhoneNumbers()) {
				SpinnerContactModel spcm=new SpinnerContactModel();
				spcm.setPosition_id(position);
				spcm.setEmail(false);
				spcm.setEmail_phone(number);
				spcm.setName(contactData.getName());
				spcm.setPhoto(contactData.getPhoto_uri());
				spinner_contacts.add(spcm);
				// Numbers are checked after emails, so if both maps matched, the number's text and
				// phone background win.
				if(numbers_selected.get(position) !=null && numbers_selected.get(position).equalsIgnoreCase(number)){
					holder.tw_email_phone.setText(number);
					UtilsDegusta.setBackgroundDrawable(holder.dropdown_btn, ContextCompat.getDrawable(mActivity, R.drawable.selector_dropdown_phone_number));
					select_auto=true;
				}
			}
        }
		// With no stored match the first email is chosen, or failing that the first number, and
		// recorded in its map so that a tap on the mask can select it.
		if(!select_auto){
			if(contactData.getEmails()!=null && contactData.getEmails().size()>0){
				holder.tw_email_phone.setText(contactData.getEmails().get(0));
				emails_selected.put(position, contactData.getEmails().get(0));
				UtilsDegusta.setBackgroundDrawable(holder.dropdown_btn, ContextCompat.getDrawable(mActivity, R.drawable.selector_dropdown_email_press));
			}else if(contactData.getPhoneNumbers()!=null && contactData.getPhoneNumbers().size()>0){
				holder.tw_email_phone.setText(contactData.getPhoneNumbers().get(0));
				numbers_selected.put(position, contactData.getPhoneNumbers().get(0));
				UtilsDegusta.setBackgroundDrawable(holder.dropdown_btn, ContextCompat.getDrawable(mActivity, R.drawable.selector_dropdown_phone_number));	
			}
		}
        
        // Selected rows show a fixed selected image in place of the photo; other rows load the
        // contact photo through Picasso, resized to 300 by 300 and centre-cropped, with a
        // placeholder.
        if(real_selected.get(position)!=null){
        	holder.tw_email_phone.setSelected(true);
        	holder.tw_contact_name.setSelected(true);
        	holder.dropdown_btn.setSelected(true);
        	holder.riv_contact_photo.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.img_selected_phone_contact));
    	}else{
    		holder.tw_email_phone.setSelected(false);
    		holder.tw_contact_name.setSelected(false);
    		holder.dropdown_btn.setSelected(false);
    		PicassoCache.getPicassoInstance(mActivity).load(contactData.getPhoto_uri()).resize(300, 300).centerCrop().placeholder(R.drawable.img_empty_phone_contact).into(holder.riv_contact_photo);
    	}
        
        // A new spinner adapter is created for each bind from the entries built above.
        SpinnerContactAdapter adapter = new SpinnerContactAdapter(mActivity, R.layout.layout_item_phone_contact, spinner_contacts);
		holder.spinner.setAdapter(adapter);
		
		final Spinner spinner_final=holder.spinner;
		// The dropdown button opens the spinner by forwarding a click to it.
		holder.dropdown_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spinner_final.performClick();
			}
		});
		// The mask is raised above its siblings so that row taps reach its click listener.
		holder.ll_mask_spinner.bringToFront();
		holder.ll_mask_spinner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping toggles the row: a selected row is removed; otherwise a recipient is
				// built from whichever address is stored, preferring the email, and added. A row
				// with neither stored does nothing.
				if(real_selected.get(position)!=null){
					remove_real_selected(position);
	        	}else if(emails_selected.get(position)!= null || numbers_selected.get(position) != null){
	        		SpinnerContactModel spcr=new SpinnerContactModel();
	                spcr.setPosition_id(position);
	                spcr.setName(contactData.getName());
	                spcr.setPhoto(contactData.getPhoto_uri());
	                if(emails_selected.get(position)!=null){
		            	spcr.setEmail(true);
		                spcr.setEmail_phone(emails_selected.get(position));
	                }else{
		                spcr.setEmail(false);
		                spcr.setEmail_phone(numbers_selected.get(position));
	                }
	                add_real_selected(position, spcr);
	    			// Needed because add_real_selected refreshes only the bubble adapter, not this
	    			// list.
	    			notifyDataSetChanged();
	        	}
			}
		});
		return convertView;
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {


		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit is stored first, so a header rebind restores it, and then passed to the
			// activity's recipient search.
			temp_et_para=s.toString();
			mActivity.search_destinatario(temp_et_para);

		}
	};
	
	
	private TextWatcher watcherMsj = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {


		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only stores the text; getTemp_et_msj exposes it.
			temp_et_msj=s.toString();

		}
	};
	
	private TextWatcher watcherName = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {


		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only stores the text; getTemp_et_nombre exposes it.
			temp_et_nombre=s.toString();
		}
	};
	
}
