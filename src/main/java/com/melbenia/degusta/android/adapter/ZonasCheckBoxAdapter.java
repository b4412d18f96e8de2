/*
 * Adapter for a sticky-header list of zone names shown as checkboxes, grouped under a header made
 * from each zone's first character. Checked zones are kept in zonas_selected, which the
 * constructor seeds from zonas_checked and each checkbox click updates. load_sections maps each
 * first character to its zones in array order, and is_last_in_section uses that map to draw a
 * border under the last row of each group. Every zone string must be non-empty, because the header
 * and section code reads its first character.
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ZonasCheckBoxAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private String[] zonas, zonas_checked;
    HashMap<String, List<String>> zonas_section;
    private List<String> zonas_selected;
    private LayoutInflater inflater;

    public ZonasCheckBoxAdapter(Context context, String[] zonas, String[] zonas_checked) {
        inflater = LayoutInflater.from(context);
        this.zonas = zonas;
        // A CopyOnWriteArrayList allows removes and adds from click listeners while
        // getZonas_selected callers iterate the same list.
        zonas_selected = new CopyOnWriteArrayList<String>();
        this.zonas_checked = zonas_checked;
        load_sections();
        // Each checked string is added as given, then again in the row's own spelling when it
        // matches case-insensitively. The remove-then-add pairs keep every value in the list once.
        // Example: checked "miraflores" with row "Miraflores" leaves both spellings selected, so
        // the row renders checked.
        if (this.zonas_checked!=null && this.zonas_checked.length>0){
            for (String zona:this.zonas_checked){
                zonas_selected.remove(zona);
                zonas_selected.add(zona);
            }
            for (String row:this.zonas){
                for (String zona:this.zonas_checked){
                    if (zona.equalsIgnoreCase(row)){
                        zonas_selected.remove(row);
                        zonas_selected.add(row);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return zonas.length;
    }

    @Override
    public Object getItem(int position) {
        return zonas[position];
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position, so ids are only stable while the array is unchanged.
        return position;
    }

    /**
     * Views are cached in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        CheckBox checkBox;
        View view_border;
    }

    /**
     * Runs only when pre-checked zones were supplied. The box follows zonas_selected, where the
     * constructor put the row text of each pre-checked zone (matched case-insensitively).
     */
    public void setCheckedZona(CheckBox checkBox, String zona){
        //Hay que chequear aquellos que ya estaban seleccionados previamente
        if (this.zonas_checked!=null && this.zonas_checked.length>0){
            checkBox.setChecked(zonas_selected.contains(zona));
        }
    }

    /**
     * The key is the case-sensitive first character. Example: Barranco, Breña, Surco give B mapped
     * to Barranco and Breña, and S mapped to Surco.
     */
    public void load_sections(){
        zonas_section = new HashMap<>();
        for (String zona:zonas){
            String section = zona.subSequence(0,1).charAt(0) + "";
            List<String> zonas = new ArrayList<>();
            if (zonas_section.get(section)!=null){
                zonas = zonas_section.get(section);
            }
            zonas.add(zona);
            zonas_section.put(section, zonas);
        }
    }

    /**
     * The zone is found by its first case-insensitive match in its group, and the result is true
     * only at the group's last index. With the example above, Breña (index 1 of 2) gives true and
     * Barranco gives false. A zone whose key is absent gives false.
     */
    public boolean is_last_in_section(String zona){
        String section = zona.subSequence(0,1).charAt(0) + "";
        List<String> zonas_from_map = zonas_section.get(section);
        boolean is_last = false;
        boolean is_in = false;
        int index_last = 0;
        if (zonas_from_map!=null){
            for (int i=0; i< zonas_from_map.size();i++){
                if (zonas_from_map.get(i).equalsIgnoreCase(zona)){
                    is_in = true;
                    index_last =i;
                    break;
                }
            }
        }
        if (is_in && zonas_from_map.size()-1 == index_last){
            is_last = true;
        }
        return is_last;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String text_zona = zonas[position];
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.checkbox_list_gancho,parent , false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_name);
            holder.view_border = convertView.findViewById(R.id.view_border);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When zonas_selected is non-empty, the membership check below runs after this call and
        // decides the box's state.
        setCheckedZona(holder.checkBox, text_zona);
        holder.checkBox.setText(text_zona);
        if (zonas_selected!=null && zonas_selected.size()>0){
            if (zonas_selected.contains(text_zona)){
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }
        }

        // The listener is reassigned on every getView and captures this row's text. isChecked
        // already reflects the toggled state when onClick runs.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if  (holder.checkBox.isChecked()) {
                    zonas_selected.remove(text_zona);
                    zonas_selected.add(text_zona);
                }else {
                    zonas_selected.remove(text_zona);
                }
            }
        });

        // The border appears only under the last zone of each first-character group.
        if (is_last_in_section(text_zona)){
            holder.view_border.setVisibility(View.VISIBLE);
        }else {
            holder.view_border.setVisibility(View.GONE);
        }

        return convertView;
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.item_letter_stick_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.letter_header_stick);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as first char in name
        String headerText = "" + zonas[position].subSequence(0, 1).charAt(0);
        holder.text.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        //return the first character of the zone as ID because this is what headers are based upon
        return zonas[position].subSequence(0, 1).charAt(0);
    }

    /**
     * This returns the live list, not a copy, so changes made by the caller affect which boxes
     * render checked.
     */
    public List<String> getZonas_selected() {
        return zonas_selected;
    }
}
