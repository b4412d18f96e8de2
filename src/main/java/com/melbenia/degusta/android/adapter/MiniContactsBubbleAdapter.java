/*
 * Shows the contacts picked for invitation as small bubbles, each with a name, an email or phone
 * icon and a photo. At construction and in updateData, the values of a ConcurrentHashMap are
 * copied into a list, in the map's iteration order. Each bubble hosts a Spinner holding only its
 * own contact through SpinnerDeleteMiniContactAdapter. A mask layout lies over the spinner and
 * forwards taps to it so its dropdown opens. updateData only swaps the list, so a redraw needs
 * notifyDataSetChanged afterwards.
 */
package com.melbenia.degusta.android.adapter;

import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.InviteFriendsAppActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.SpinnerContactModel;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.List;

public class MiniContactsBubbleAdapter extends BaseAdapter{

    InviteFriendsAppActivity context;
    /**
     * This is a copy of the map's values, so later changes to the map show only after updateData.
     */
    List<SpinnerContactModel> real_selected;

    LayoutInflater inflater;

    /**
     * The display width in pixels, read once in the constructor and reused as every spinner's
     * width.
     */
    int screen_width;
    int sp_height;

    public MiniContactsBubbleAdapter(InviteFriendsAppActivity activity, ConcurrentHashMap<Integer, SpinnerContactModel> contacts){
        context = activity;
        real_selected = new ArrayList<>(contacts.values());
        inflater = context.getLayoutInflater();

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills the point with the display size in pixels; only the x value is kept.
        display.getSize(size);
        screen_width = size.x;

        // The 28 is passed to convertDpToPixel, so it is treated as dp and becomes a
        // device-dependent pixel height.
        float pxAbajo = 28;
        sp_height = (int) UtilsDegusta.convertDpToPixel(pxAbajo, context);
    }

    @Override
    public int getCount() {
        return real_selected.size();
    }

    @Override
    public Object getItem(int i) {
        return real_selected.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void updateData(ConcurrentHashMap<Integer, SpinnerContactModel> contacts){
        // A fresh copy replaces the old list, and observers are not notified here.
        real_selected = new ArrayList<>(contacts.values());
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final SpinnerContactModel contactito = real_selected.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_mini_phone_contact, parent, false);
            holder = new ViewHolder();
            holder.tw_mini_contact_name = convertView.findViewById(R.id.tw_mini_contact_name);
            holder.iw_mini_contact_photo = convertView.findViewById(R.id.iw_mini_contact_photo);
            holder.iw_mini_contact_type = convertView.findViewById(R.id.iw_mini_contact_type);
            holder.sp_delete_contact = convertView.findViewById(R.id.sp_delete_contact);
            holder.ll_mask_for_spinner = convertView.findViewById(R.id.ll_mask_for_spinner);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The spinner gets new layout params on every bind: as wide as the screen and sp_height
        // tall.
        FrameLayout.LayoutParams paramssp = new FrameLayout.LayoutParams(screen_width, sp_height);
        holder.sp_delete_contact.setLayoutParams(paramssp);

        holder.tw_mini_contact_name.setText(contactito.getName());
        if (contactito.isEmail()){
            holder.iw_mini_contact_type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dropdown_email));
        }else{
            holder.iw_mini_contact_type.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dropdown_phone_number));
        }

        // Each bind builds a one-item list and a new adapter, so this row's spinner dropdown only
        // ever holds this row's contact.
        List<SpinnerContactModel> real_selected_sp = new ArrayList<>();
        real_selected_sp.add(contactito);
        SpinnerDeleteMiniContactAdapter select_contacts_adapter = new SpinnerDeleteMiniContactAdapter(context, R.layout.layout_item_mini_contact_delete, real_selected_sp);
        holder.sp_delete_contact.setAdapter(select_contacts_adapter);

        // A final local lets the anonymous listener reach the spinner of the row being bound. The
        // listener is replaced on every bind, so it never points at a previous row's spinner.
        final Spinner sp_d = holder.sp_delete_contact;
        holder.ll_mask_for_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick on a Spinner opens its dropdown, so a tap on the mask acts like a
                // tap on the spinner.
                sp_d.performClick();
            }
        });

        // The photo is loaded at 80x80 center-cropped, with the empty-contact image shown until it
        // arrives.
        PicassoCache.getPicassoInstance(context).load(contactito.getPhoto()).resize(80,80).centerCrop().placeholder(R.drawable.img_empty_phone_contact).into(holder.iw_mini_contact_photo);


        return convertView;
    }

    static class ViewHolder {
        TextView tw_mini_contact_name;
        ImageView iw_mini_contact_photo;
        ImageView iw_mini_contact_type;
        Spinner sp_delete_contact;
        LinearLayout ll_mask_for_spinner;
    }
}
