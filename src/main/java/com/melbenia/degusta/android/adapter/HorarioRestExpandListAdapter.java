/*
 * Feeds an expandable list with a single group whose header shows whether a restaurant is open and
 * whose children are the days of its schedule. getGroupView reads the open status: "open_soon"
 * shows "Cerrado" plus a countdown in minutes or hours from a timestamp in seconds, or counts as
 * open once that time is reached; "open" and "closed" set their own text, color and icon.
 * getChildView writes each day and its hours, greying days whose hours read "cerrado". Both views
 * reuse convertView when given one.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.model.HoursSpanishRestaurant;

import java.util.List;

public class HorarioRestExpandListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private HoursSpanishRestaurant hoursSpanishRestaurant;
    private List<HoursSpanishRestaurant.WeekRestaurant.Day> dias_horario;

    public HorarioRestExpandListAdapter(Context context, HoursSpanishRestaurant hoursSpanishRestaurant,
                                 List<HoursSpanishRestaurant.WeekRestaurant.Day> dias_horario) {
        this.context = context;
        this.hoursSpanishRestaurant = hoursSpanishRestaurant;
        this.dias_horario = dias_horario;
    }

    /**
     * The group position is ignored because there is only one group; children index straight into
     * dias_horario.
     */
    @Override
    public HoursSpanishRestaurant.WeekRestaurant.Day getChild(int groupPosition, int childPosititon) {
        return this.dias_horario.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        HoursSpanishRestaurant.WeekRestaurant.Day day = getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_expand_horario, null);
        }

        TextView tw_dia = (TextView) convertView.findViewById(R.id.tw_dia);
        TextView tw_horas = (TextView) convertView.findViewById(R.id.tw_horas);

        tw_dia.setText(day.getDay());
        tw_horas.setText(day.getHours());

        // The comparison ignores case, so "Cerrado" or "CERRADO" both get the lighter gray.
        if (day.getHours().equalsIgnoreCase("cerrado")) {
            tw_dia.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            tw_horas.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
        } else {
            tw_dia.setTextColor(ContextCompat.getColor(context, R.color.text_gray2));
            tw_horas.setTextColor(ContextCompat.getColor(context, R.color.text_gray2));
        }

        if (day.getClass().getSimpleName().equalsIgnoreCase(hoursSpanishRestaurant.getCurrent_day())) {
            tw_dia.setTextColor(ContextCompat.getColor(context, R.color.black));
            tw_horas.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.dias_horario.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.hoursSpanishRestaurant.getCurrent_day();
    }

    @Override
    public int getGroupCount() {
        // Exactly one group exists, so the header is the only collapsible row and every day sits
        // under it.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_expand_horario_header, null);
        }

        TextView tw_open_status = (TextView) convertView.findViewById(R.id.tw_open_status);
        TextView tw_text_show = (TextView) convertView.findViewById(R.id.tw_text_show);
        View v_circle = convertView.findViewById(R.id.v_circle);

        // The open icon is the default; for a status other than open_soon, open or closed it
        // remains, and the texts keep whatever the inflated or reused view already held.
        Drawable statusIcon = ContextCompat.getDrawable(context, R.drawable.ic_hours_open);
        boolean flagAbierto = false;

        if (hoursSpanishRestaurant.getOpen_status().equalsIgnoreCase("open_soon")) {


            tw_open_status.setText("Cerrado");
            tw_open_status.setTextColor(ContextCompat.getColor(context, R.color.rojo_t));
            statusIcon = ContextCompat.getDrawable(context, R.drawable.ic_hours_closed);

            long currentTimeSecs = System.currentTimeMillis() / 1000;
            // Both values are in seconds, and dividing by 60 yields whole minutes; e.g. 5400
            // seconds ahead becomes 90 minutes, which is 60 or more, so 90 / 60 = 1 and "1hr" is
            // shown, while 9000 seconds gives 150 minutes and "2hrs".
            int diff_secs = (int) (Long.parseLong(hoursSpanishRestaurant.getOpen_soon_timestamp()) - currentTimeSecs);

            diff_secs = diff_secs / 60;

            // Integer division truncates, so an opening under 60 seconds away gives 0 minutes and
            // falls to the open branch.
            if (diff_secs > 0) {

                if (diff_secs >= 60) {
                    diff_secs = Math.round(diff_secs / 60);
                    if (diff_secs > 1)
                        tw_text_show.setText(hoursSpanishRestaurant.getText_to_show() + " "+ diff_secs + "hrs");
                    else
                        tw_text_show.setText(hoursSpanishRestaurant.getText_to_show() + " "+ diff_secs + "hr");
                } else
                    tw_text_show.setText(hoursSpanishRestaurant.getText_to_show()+ " "+ diff_secs + "min");
            } else {
                // Setting the flag hands this case to the open branch below, which replaces the
                // red color, the closed icon and the countdown text.
                tw_open_status.setText("Abierto");
                flagAbierto = true;
            }
        }

        // an "open_soon" whose opening time has already passed is shown as open
        if (flagAbierto || hoursSpanishRestaurant.getOpen_status().equalsIgnoreCase("open")) {
            tw_open_status.setText("Abierto");
            tw_open_status.setTextColor(ContextCompat.getColor(context, R.color.black));
            statusIcon = ContextCompat.getDrawable(context, R.drawable.ic_hours_open);
            tw_text_show.setText(hoursSpanishRestaurant.getToday());
        } else if (hoursSpanishRestaurant.getOpen_status().equalsIgnoreCase("closed")) {
            tw_open_status.setText("Cerrado");
            tw_open_status.setTextColor(ContextCompat.getColor(context, R.color.rojo_t));
            statusIcon = ContextCompat.getDrawable(context, R.drawable.ic_hours_closed);
            // For a closed status the second line is a fixed text rather than the value from
            // getToday.
            tw_text_show.setText("Cerrado por hoy");
        }

        // The icon is set once at the end so whichever branch ran last decides it.
        tw_open_status.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
