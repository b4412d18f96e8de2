/*
 * Shows establishment names as checkbox rows under sticky headers, where rows that share a first
 * character share a header, and keeps the names the user has ticked in one shared list. The
 * constructor seeds that list from the pre-checked array. getView brings each recycled checkbox in
 * line with the list, and each row's click listener adds or removes its name.
 * getEstablecimientos_selected hands out that same list object, so a caller reads the live
 * selection.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melbenia.degusta.android.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class EstablecimientosChkBoxAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Row labels by position; every entry must be non-empty because both header methods read its
     * first character.
     */
    private String[] establishment_list;
    private LayoutInflater inflater;
    /**
     * Current selection; every insert is a remove followed by an add, which keeps each name in it
     * at most once.
     */
    private List<String> establecimientos_selected;
    /**
     * After construction, only whether this array is null or empty is checked, as the gate for
     * setCheckedZona.
     */
    private String[] establecimientos_checked;

    public EstablecimientosChkBoxAdapter(Context context, String[] establishment_list, String[] establecimientos_checked) {
        inflater = LayoutInflater.from(context);
        this.establishment_list = establishment_list;
        this.establecimientos_selected = new ArrayList<String>();
        this.establecimientos_checked = establecimientos_checked;


        // Removing before adding collapses repeats, so a checked array of {"A","B","A"} becomes
        // [A], then [A, B], then [B, A].
        if (establecimientos_checked != null && establecimientos_checked.length > 0) {
            for (String establecimiento_checked : establecimientos_checked) {
                establecimientos_selected.remove(establecimiento_checked);
                establecimientos_selected.add(establecimiento_checked);
            }
        }
    }

    @Override
    public int getCount() {
        return establishment_list.length;
    }

    @Override
    public Object getItem(int position) {
        return establishment_list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the box from the selected list, compared ignoring case, and mirrors that state in the
     * selected list. Does nothing when the initial checked array is null or empty.
     */
    public void setCheckedZona(CheckBox checkBox, String establecimiento_item) {
        // The gate is the constructor's array, not the current selection, so an adapter created
        // with nothing pre-checked never runs this body and getView's own check decides the box.
        if (establecimientos_checked != null && establecimientos_checked.length > 0) {
            boolean boo_checked = false;
            // Scans the whole list without breaking; any case-insensitive match sets the flag.
            for (String establecimiento_checked : establecimientos_selected) {
                if (establecimiento_checked.equalsIgnoreCase(establecimiento_item)) {
                    boo_checked = true;
                }
            }
            if (boo_checked) {
                checkBox.setChecked(true);
                establecimientos_selected.remove(establecimiento_item);
                establecimientos_selected.add(establecimiento_item);


            } else {
                checkBox.setChecked(false);
                establecimientos_selected.remove(establecimiento_item);
            }
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final String text_lugar = establishment_list[position];
        final EstablecimientosChkBoxAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new EstablecimientosChkBoxAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.checkbox_list_gancho, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_name);
            convertView.setTag(holder);
        } else {
            holder = (EstablecimientosChkBoxAdapter.ViewHolder) convertView.getTag();
        }

        // setCheckedZona runs first, and the case-sensitive contains check below then overrides
        // its result whenever the selection is non-empty; with an empty selection the box keeps
        // what setCheckedZona set.
        setCheckedZona(holder.checkBox, text_lugar);
        holder.checkBox.setText(text_lugar);


        if (establecimientos_selected != null && establecimientos_selected.size() > 0) {
            if (establecimientos_selected.contains(text_lugar)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        // A new listener is attached on every bind so a reused row updates the name it now shows;
        // by the time onClick runs the CheckBox has already toggled, so isChecked() gives the new
        // state.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (holder.checkBox.isChecked()) {
                    establecimientos_selected.remove(text_lugar);
                    establecimientos_selected.add(text_lugar);
                } else {
                    establecimientos_selected.remove(text_lugar);
                }
            }
        });

        return convertView;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        EstablecimientosChkBoxAdapter.HeaderViewHolder holder;
        if (convertView == null) {
            holder = new EstablecimientosChkBoxAdapter.HeaderViewHolder();
            convertView = inflater.inflate(R.layout.item_letter_stick_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.letter_header_stick);
            convertView.setTag(holder);
        } else {
            holder = (EstablecimientosChkBoxAdapter.HeaderViewHolder) convertView.getTag();
        }
        //set header text as first char in name
        String headerText = "" + establishment_list[position].subSequence(0, 1).charAt(0);
        holder.text.setText(headerText);
        return convertView;
    }

    /**
     * The first character widened to long, so every name starting with 'B' maps to 66 and falls
     * under one header.
     */
    @Override
    public long getHeaderId(int position) {
        //return the first character of the name as ID because this is what headers are based upon
        return establishment_list[position].subSequence(0, 1).charAt(0);
    }

    /**
     * Holders are stored with setTag on first inflation and read back on reuse, so findViewById
     * runs once per view.
     */
    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        CheckBox checkBox;
    }

    /**
     * Returns the list itself, so the caller sees later clicks too.
     */
    public List<String> getEstablecimientos_selected() {
        return establecimientos_selected;
    }
}
