/*
 * Lets the user choose phone contacts and send them an app invitation, by SMS for phone numbers
 * and through one server request for email addresses. On create, a background task reads the
 * device contacts into PhoneContact objects. populate_contacts then binds them to a sticky-header
 * list and flattens every email and phone into a search entry tagged with the contact's index.
 * Text typed for a recipient goes to search_destinatario, which shows a filtered suggestion list
 * below the field, and the public add_/remove_ methods forward picks into the adapter. The send
 * menu item starts SendShareTask with the adapter's selections, message and sender name; when SMS
 * permission is missing, the permission callback starts the send again.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.PhoneContactsAdapter;
import com.melbenia.degusta.android.adapter.SpinnerSuggestParaContactsAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsInviteFriendsApp;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.EmailInvite;
import com.melbenia.degusta.android.model.PhoneContact;
import com.melbenia.degusta.android.model.SpinnerContactModel;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class InviteFriendsAppActivity extends DegustaBaseActivity {

    StickyListHeadersListView lw_contacts;
    ListView lw_search_para;
    ProgressBar loading;
    PhoneContactsAdapter adapter;
    View footer_view_suggest;
    SpinnerSuggestParaContactsAdapter suggestParaContactsAdapter;
    /**
     * Filled by readContacts on a background thread and read on the UI thread only after
     * GetContacts.onPostExecute; null until then.
     */
    List<PhoneContact> contacts;
    /**
     * Holds one entry per email and one per phone number of every contact, each tagged with the
     * index of its contact in contacts.
     */
    List<SpinnerContactModel> list_for_search;
    Toast mToastSms,mToastSend;
    /**
     * seeToast becomes true once the user taps accept on the SMS toast, which stops show_toast_sms
     * from showing it again. expand_msj_detail mirrors the adapter's detail state, so the adapter
     * is notified only when that state flips.
     */
    boolean seeToast=false,expand_msj_detail=true;
    /**
     * Scroll distance in pixels, 10dp converted for this screen, below which the message detail in
     * the list stays expanded.
     */
    int min_to_hide_detail;
    /**
     * Kept so the custom action view and the permission callback can both call
     * onOptionsItemSelected with this item.
     */
    MenuItem send_friends;
    /**
     * Request code passed to requestPermissions in SendShareTask and matched in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends_to_app);
        //------------------------------------ INICIALIZANDO COMPONENTES COMUNES ------------------------------------------------------
        baseCreate(savedInstanceState,"InviteFriendsAppActivity");
        //------------------------------------ CABECERA DE ACTIVITY ------------------------------------------------------
        // custom actionbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Invita a tus amigos");
        alignTitleCenter(6);
        activeDisplayBack();
        // Routes the toolbar's navigation button to onBackPressed, so that tap also asks for
        // confirmation while recipients are selected.
        backButtonCustom();

        //------------------------------------ AUTOWIRING ------------------------------------------------------
        loading = findViewById(R.id.loading);
        lw_contacts = findViewById(R.id.lw_contacts);
        lw_search_para =findViewById(R.id.lw_search_para);
        // One footer view reused for every search; search_destinatario removes it before adding
        // it, so it is attached at most once.
        footer_view_suggest = new View(this);
        min_to_hide_detail = (int) UtilsDegusta.convertDpToPixel(10.0F, this);


        // Both toasts are built up front, so their show and hide methods only need a null check.
        create_toast_sms();
        create_toast_enviado();
        //------------------------------------ LLAMADA DE CONTACTOS PRIMARIOS ------------------------------------------------------
        new GetContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }


    public void show_toast_sms(){
        // The SMS toast shows until the user dismisses it once with its accept label.
        if(mToastSms!=null && !seeToast){
            mToastSms.show();
        }
    }
    /**
     * Builds a toast with a custom inflated view; its accept label cancels the toast and sets
     * seeToast so it is not shown again.
     */
    public void create_toast_sms(){
        mToastSms=null;
        LayoutInflater inflater = getLayoutInflater();
        View toastContainer = inflater.inflate(R.layout.layout_sms_toast, null);
        TextView tw_aceptar = toastContainer.findViewById(R.id.tw_aceptar);
        tw_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mToastSms!=null){
                    mToastSms.cancel();
                    seeToast=true;
                }
            }
        });
        mToastSms = new Toast(this);
        mToastSms.setGravity(Gravity.BOTTOM, 0, 0);
        mToastSms.setDuration(Toast.LENGTH_LONG);
        mToastSms.setView(toastContainer);
    }
    public void hide_toast_sms(){
        if(mToastSms!=null){
            mToastSms.cancel();
        }
    }


    /**
     * Builds the "sent" confirmation toast, shown by SendShareTask after a successful send just
     * before the activity finishes.
     */
    public void create_toast_enviado(){
        mToastSend =null;
        LayoutInflater inflater = getLayoutInflater();
        View toastContainer = inflater.inflate(R.layout.layout_send_invites_toast, null);

        mToastSend = new Toast(this);
        mToastSend.setGravity(Gravity.BOTTOM, 0, 0);
        mToastSend.setDuration(Toast.LENGTH_LONG);
        mToastSend.setView(toastContainer);
    }
    public void show_toast_enviado(){
        if(mToastSend !=null){
            mToastSend.show();
        }
    }


    @SuppressLint("NewApi")
    public class GetContacts extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            readContacts();
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading.setVisibility(View.GONE);
            populate_contacts();
        }
    }
    /**
     * Adds up the natural heights of every row the suggestion list's adapter produces, measured
     * with unspecified specs so each row takes its content size. For example, three rows of 120px
     * give 360.
     */
    private int getTotalHeightofListView() {
        ListAdapter mAdapter = lw_search_para.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++){
            View mView = mAdapter.getView(i, null, lw_search_para);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
        }
        return totalHeight;
    }

    /**
     * Queries every contact and keeps only those whose HAS_PHONE_NUMBER is above zero. For each
     * kept contact it runs two more queries, one for phone numbers and one for emails, plus a
     * photo lookup, so a contact with emails but no phone is skipped. Each call starts a fresh
     * list, and reading needs contacts permission.
     */
    public void readContacts() {
        contacts = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // An empty result skips the loop, but the cursor is still closed below.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // The provider returns this flag as a string, so it is parsed before the
                // comparison.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    PhoneContact contacto = new PhoneContact();

                    contacto.setName(name);
                    List<String> phoneNumbers = new ArrayList<>();
                    {
                        String phoneNo;
                        // The contact id is bound to the ? placeholder, so only this contact's
                        // phone rows are returned.
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phoneNumbers.add(phoneNo);
                        }
                        pCur.close();
                    }
                    contacto.setPhoneNumbers(phoneNumbers);

                    // EMAILS
                    List<String> emails = new ArrayList<>();
                    {
                        // Same pattern as the phone query; the Email.DATA column holds the
                        // address.
                        Cursor emailCur = cr.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        String email;
                        while (emailCur.moveToNext()) {
                            email = emailCur.getString(
                                    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            emails.add(email);
                        }
                        emailCur.close();

                    }
                    contacto.setEmails(emails);

                    Uri photo_uri = getPhotoUri(cr, id);
                    contacto.setPhoto_uri(photo_uri);
                    contacts.add(contacto);
                }
            }
        }
        cur.close();
    }
    public Uri getPhotoUri(ContentResolver contentResolver, String contactId) {
        try {
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID + "=? AND "
                                    + ContactsContract.Data.MIMETYPE + "=?",
                            new String[]{contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);

            if (cursor == null) {
                return null;
            }
            // A first row only proves a photo exists; nothing is read from it, so this branch just
            // goes on to close the cursor.
            if (cursor.moveToFirst()) {

            } else {
                cursor.close();
                return null;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Runs only when at least one contact was read. Otherwise adapter stays null, and every
     * handler that checks adapter does nothing.
     */
    public void populate_contacts(){
        if(contacts!=null && contacts.size()>0){
            adapter = new PhoneContactsAdapter(this,contacts);
            lw_contacts.setAdapter(adapter);
            lw_contacts.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scroll movement, touch or fling, collapses the mini contacts in the
                    // adapter.
                    if(scrollState!=SCROLL_STATE_IDLE){
                        if(adapter!=null){
                            adapter.setExpand_mini_contacts(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    View c = view.getChildAt(0);
                    // Estimates the scroll offset from the first visible row, assuming all rows
                    // are the same height. For example, position 2, height 100 and top -30 give 30
                    // + 200 = 230.
                    int scrolly= -c.getTop() + view.getFirstVisiblePosition()*c.getHeight();
                    if(adapter!=null){
                        // At or below the threshold the message detail is expanded, above it
                        // collapsed. The flag check keeps notifyDataSetChanged from running on
                        // every scroll callback.
                        if(scrolly<=min_to_hide_detail){
                            if(!expand_msj_detail){
                                expand_msj_detail=true;
                                adapter.setExpand_msj_detail(expand_msj_detail);
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            if(expand_msj_detail){
                                expand_msj_detail=false;
                                adapter.setExpand_msj_detail(expand_msj_detail);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }                }
            });
            // Any touch on the contact list hides the keyboard opened for the adapter header's
            // recipient field. Returning false lets the list still handle the touch and scroll.
            lw_contacts.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(adapter!=null){
                        if(adapter.getHeader_holder()!=null && adapter.getHeader_holder().et_para!=null){
                            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(adapter.getHeader_holder().et_para.getWindowToken(), 0);
                        }
                    }
                    return false;
                }
            });
            // Flattens contacts into search entries, emails first and then phones. id_con grows
            // once per contact, so position_id equals the contact's index in contacts. For
            // example, the contact at index 0 with one email and two phones yields three entries,
            // all with position_id 0.
            list_for_search=new ArrayList<>();
            SpinnerContactModel spinnerContactModel;
            int id_con=0;
            for (PhoneContact c :contacts) {
                if(c.getEmails()!=null && c.getEmails().size()>0){
                    for (String email:c.getEmails()) {
                        spinnerContactModel=new SpinnerContactModel();
                        spinnerContactModel.setPosition_id(id_con);
                        spinnerContactModel.setEmail(true);
                        spinnerContactModel.setEmail_phone(email);
                        spinnerContactModel.setName(c.getName());
                        spinnerContactModel.setPhoto(c.getPhoto_uri());
                        list_for_search.add(spinnerContactModel);
                    }
                }
                if(c.getPhoneNumbers()!=null && c.getPhoneNumbers().size()>0){
                    for (String phone:c.getPhoneNumbers()) {
                        spinnerContactModel=new SpinnerContactModel();
                        spinnerContactModel.setPosition_id(id_con);
                        spinnerContactModel.setEmail(false);
                        spinnerContactModel.setEmail_phone(phone);
                        spinnerContactModel.setName(c.getName());
                        spinnerContactModel.setPhoto(c.getPhoto_uri());
                        list_for_search.add(spinnerContactModel);
                    }
                }
                id_con++;
            }
        }
    }
    /**
     * Matches entries whose name contains the filter, ignoring case, and shows them under the
     * recipient field. A null or empty filter hides the suggestions. Each call builds a new
     * adapter, after clearing the previous one.
     */
    public void search_destinatario(String filter_name) {
        List<SpinnerContactModel> auxResult = new ArrayList<>();
        if(suggestParaContactsAdapter!=null){
            suggestParaContactsAdapter.clear();
        }
        if(filter_name!=null && !filter_name.isEmpty()){
            for (SpinnerContactModel sugerencia_actual : list_for_search) {
                if (sugerencia_actual.getName().toLowerCase().contains(filter_name.toLowerCase()) ) {
                    auxResult.add(sugerencia_actual);
                }
            }

            suggestParaContactsAdapter = new SpinnerSuggestParaContactsAdapter(this, R.layout.layout_item_suggest_mini_contact, auxResult);
            lw_search_para.setAdapter(suggestParaContactsAdapter);

            RelativeLayout.LayoutParams params_suggest = (RelativeLayout.LayoutParams) lw_search_para.getLayoutParams();
            // The top margin comes from the adapter so the suggestions start just below the
            // recipient field.
            params_suggest.setMargins(0, adapter.offset_et_para(), 0, 0);//Left Top Right Bottom
            lw_search_para.setLayoutParams(params_suggest);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Fills the rest of the screen below the suggestion rows. For example, a 1920px screen
            // with 360px of rows and a 400px offset gives 1160. A negative result is clamped to
            // zero.
            int footer_height=size.y-(getTotalHeightofListView()+adapter.offset_et_para());
            if(footer_height<0){
                footer_height=0;
            }

            //AGREGA FOOTER DE ALTURA RESTANTE
            AbsListView.LayoutParams params_layout = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    footer_height
            );
            footer_view_suggest.setLayoutParams(params_layout);

            // Tapping the empty area below the suggestions closes them and hides the keyboard.
            // Returning false lets the touch continue to the list.
            footer_view_suggest.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(lw_search_para.getVisibility()==View.VISIBLE){
                        lw_search_para.setVisibility(View.GONE);
                    }
                    if(adapter!=null){
                        if(adapter.getHeader_holder()!=null && adapter.getHeader_holder().et_para!=null){
                            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(adapter.getHeader_holder().et_para.getWindowToken(), 0);
                        }
                    }
                    return false;
                }
            });
            // Removing first keeps the single footer view from being attached twice across
            // repeated searches.
            lw_search_para.removeFooterView(footer_view_suggest);
            lw_search_para.addFooterView(footer_view_suggest);

            // A zero-height footer would add nothing, so it is taken off again.
            if(footer_height<=0){
                lw_search_para.removeFooterView(footer_view_suggest);
                lw_search_para.invalidate();
            }


            // The list is shown only when at least one name matched.
            if (auxResult.size() > 0) {
                lw_search_para.setVisibility(View.VISIBLE);
            } else {
                lw_search_para.setVisibility(View.GONE);
            }
        }else{
            lw_search_para.setVisibility(View.GONE);
        }

    }
    public void hide_list_search_para(){
        lw_search_para.setVisibility(View.GONE);
    }
    /**
     * Forwards an email picked for the contact at position_id and redraws the list; does nothing
     * before contacts are bound.
     */
    public void add_adapter_selected_email(int position_id,String email){
        if(adapter!=null){
            adapter.add_selected_email(position_id,email);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Same as the email variant, for a phone number.
     */
    public void add_adapter_selected_phone(int position_id,String phone){
        if(adapter!=null){
            adapter.add_selected_phone(position_id,phone);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Records the chosen entry in the adapter's selection map, which SendShareTask later reads;
     * the list is not redrawn here.
     */
    public void add_adapter_real_selected(int position_id,SpinnerContactModel spinnerContactModel){
        if(adapter!=null){
            adapter.add_real_selected(position_id,spinnerContactModel);
        }
    }
    public void remove_adapter_real_selected(int position_id){
        if(adapter!=null){
            adapter.remove_real_selected(position_id);
        }
    }

    //----------------------------------------- ACTION BAR ------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_inv_friends, menu);

        // The item uses a custom action view, and taps on such a view do not reach
        // onOptionsItemSelected by themselves. The listener forwards them, but only when
        // UtilsDegusta.isFirstClick() returns true.
        send_friends=menu.findItem(R.id.btn_send_friends);
        MenuItemCompat.setActionView(send_friends, R.layout.layout_menuitem_inv_friends_send);

        MenuItemCompat.getActionView(send_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()){
                    onOptionsItemSelected(send_friends);
                }
            }
        });
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. Send checks name and message separately, so with both empty
        // two messages are shown. A task starts only when both are present, with a store link
        // built from this package name.
        switch (item.getItemId()){
            case android.R.id.home:finish();return true;
            case R.id.btn_send_friends:
                // With no contacts bound there is nothing to send, so the press is consumed
                // silently.
                if(adapter==null){
                    return true;
                }
                ConcurrentHashMap<Integer, SpinnerContactModel> temp_selected = adapter.getReal_selected();
                String temp_msj= adapter.getTemp_et_msj();
                String temp_nombre= adapter.getTemp_et_nombre();
                if(temp_nombre==null || temp_nombre.isEmpty()){
                    UtilsDegusta.show_accept_msg(this,"Debes escribir tu nombre");
                }
                if(temp_msj==null || temp_msj.isEmpty()){
                    UtilsDegusta.show_accept_msg(this,"Debes escribir un mensaje para la invitación");
                }else if(temp_nombre!=null && !temp_nombre.isEmpty()){
                    UtilsDegusta.show_loading_dialog(this,"Enviando..");
                    new SendShareTask(temp_selected,temp_msj,temp_nombre,"market://details?id=" + getPackageName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
      // Asks for confirmation only when the adapter exists and at least one recipient is selected.
      // SI finishes the activity; NO and cancelling the dialog keep it open.
      if(adapter!=null){
          ConcurrentHashMap<Integer, SpinnerContactModel> temp_selected = adapter.getReal_selected();
          if(temp_selected!=null && temp_selected.size()>0){
              new AlertDialog.Builder(this)
                      .setTitle("Atrás")
                      .setMessage("¿Esta seguro?")
                      .setOnCancelListener(new DialogInterface.OnCancelListener() {
                              @Override
                              public void onCancel(DialogInterface dialog) {
                              }
                      })
                      .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                              finish();
                          }
                      }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                          }
                      }).show();
          }else{
              super.onBackPressed();
          }
      }else{
          super.onBackPressed();
      }
    }

    //----------------------------------------- ACTION BACK ------------------------------------------------------------------
    public void backButtonCustom() {
        // Assumes the layout contains this toolbar; its navigation tap goes through the same
        // confirmation as the system back key.
        Toolbar t = findViewById(R.id.toolbar_degusta);
        t.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sends the invitations off the main thread: an SMS per phone entry, and one API request for
     * all email entries. The selection map is the adapter's own map, passed in by
     * onOptionsItemSelected. good_send decides between the success and failure paths in
     * onPostExecute.
     */
    public class SendShareTask extends AsyncTask<String, Integer, String> {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        ConcurrentHashMap<Integer, SpinnerContactModel> real_selected;
        String msj, branchLink, sender_name;
        boolean good_send=false;
        public SendShareTask(ConcurrentHashMap<Integer, SpinnerContactModel> real_selected, String msj, String sender_name, String branchLink) {
            this.real_selected=real_selected;
            this.msj = msj;
            this.branchLink=branchLink;
            this.sender_name=sender_name;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Sends each phone entry as an SMS as the loop reaches it and collects email entries for
         * one request. With a null or empty selection map good_send stays false, so onPostExecute
         * shows the failure message.
         */
        protected String doInBackground(String... urls) {
            apiRequest = new ApiDegustaPrivate(InviteFriendsAppActivity.this);
            ParamsInviteFriendsApp paramsInviteFriendsApp = new ParamsInviteFriendsApp();
            paramsInviteFriendsApp.setBranch_link(branchLink);
            paramsInviteFriendsApp.setSender_name(sender_name);
            if(real_selected!=null && real_selected.size()>0) {
                List<EmailInvite> emails = new ArrayList<>();
                for (SpinnerContactModel s:real_selected.values() ) {
                    if(s.isEmail()){
                        EmailInvite ei=new EmailInvite();
                        ei.setEmail(s.getEmail_phone());
                        ei.setName(s.getName());
                        emails.add(ei);
                    }else{
                        // Runtime SMS permission is checked only from Android M up; below that the
                        // permission is granted at install time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(InviteFriendsAppActivity.this,Manifest.permission.SEND_SMS)!= PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(InviteFriendsAppActivity.this, new String[]{Manifest.permission.SEND_SMS},MY_PERMISSIONS_REQUEST_SEND_SMS);
                                // cancel(true) does not end this method, so it returns here before
                                // the email request below runs. Because the task is cancelled,
                                // AsyncTask calls onCancelled instead of onPostExecute.
                                cancel(true);
                                return null;
                            } else {
                                // The SMS text is the user's message, a space, then the store
                                // link.
                                UtilsDegusta.sendSMS(s.getEmail_phone(), msj + " " + branchLink + "");
                            }
                        }else{
                            UtilsDegusta.sendSMS(s.getEmail_phone(), msj + " " + branchLink + "");
                        }
                    }
                }
                // When only phone entries were selected, no request is made and the send counts as
                // successful.
                if(emails.size()>0){
                    paramsInviteFriendsApp.setEmails(emails.toArray(new EmailInvite[emails.size()]));
                    JSONObject json=null;
                    String r=null;
                    try {
                        Log.v("json_param",gson.toJson(paramsInviteFriendsApp));
                        // Gson serializes the parameters, and the string is parsed into a
                        // JSONObject for the API call; the same JSON is logged first.
                        json= apiRequest.invite_friends_to_app(new JSONObject(gson.toJson(paramsInviteFriendsApp)));
                        if(json!=null){
                            r=json.toString();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // Success is judged by the request's status code, not by the response body.
                    if(apiRequest.getRequest_code()== 200){
                        good_send=true;
                    }
                    return r;
                }else{
                    good_send=true;
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            UtilsDegusta.hide_loading_dialog();
            if(good_send){
                sessionCommonPref.set_vio_share_app_popup();
                hide_toast_sms();
                show_toast_enviado();
                finish();
            }else{
                UtilsDegusta.show_accept_msg(InviteFriendsAppActivity.this,"Hubo un problema al enviar las invitaciones. por favor intentelo mas tarde");
            }
        }
        @Override
        protected void onCancelled(String res) {
            super.onCancelled(res);
            UtilsDegusta.hide_loading_dialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(send_friends!=null){
                        onOptionsItemSelected(send_friends);
                    }
                }
                return;
            }
        }
    }
}
