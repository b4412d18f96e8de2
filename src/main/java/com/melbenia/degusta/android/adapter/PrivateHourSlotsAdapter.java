/*
 * Lists private hour slots as radio-button rows and keeps a single selection by index rather than
 * through a RadioGroup. Tapping a row stores its position and calls notifyDataSetChanged, so every
 * visible row redraws its checked state and text color from that one index. getSelectedHour then
 * returns the chosen slot, or null if nothing has been chosen yet.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.model.ExperienceTicketPrivateHoursSlots;

public class PrivateHourSlotsAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    ExperienceTicketPrivateHoursSlots.PrivateHourSlot[] hourSlots;
    private Activity mActivity;
    /**
     * -1 means no slot has been chosen; any other value is a position in hourSlots.
     */
    private int selectedIndex = -1;

    public PrivateHourSlotsAdapter(Activity activity,
                                   ExperienceTicketPrivateHoursSlots.PrivateHourSlot[] hourSlots) {
        this.hourSlots = hourSlots;
        this.mActivity = activity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return hourSlots.length;
    }

    @Override
    public Object getItem(int position) {
        return hourSlots[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ExperienceTicketPrivateHoursSlots.PrivateHourSlot privateHourSlot = hourSlots[position];
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_row_private_hour,parent,false);
            holder = new ViewHolder();
            holder.rb_hour = (RadioButton) convertView.findViewById(R.id.rb_hour);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.rb_hour.setText(privateHourSlot.getStart_hour_formatted());
        // Both branches set the checked state and the color, because a recycled view would
        // otherwise keep the look of the row it showed before.
        if (position == selectedIndex) {
            holder.rb_hour.setChecked(true);
            holder.rb_hour.setTextColor(ContextCompat.getColor(mActivity,R.color.azul_chillon2));
        }
        else {
            holder.rb_hour.setChecked(false);
            holder.rb_hour.setTextColor(ContextCompat.getColor(mActivity,R.color.black));

        }

        // The listener covers the whole row and is rebuilt on each bind so it captures this row's
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        RadioButton rb_hour;
    }

    /**
     * Returns null until a row has been tapped; the index refers to the array given to the
     * constructor.
     */
    public ExperienceTicketPrivateHoursSlots.PrivateHourSlot getSelectedHour(){
        if (selectedIndex!=-1){
            return hourSlots[selectedIndex];
        }
        return null;
    }

}
