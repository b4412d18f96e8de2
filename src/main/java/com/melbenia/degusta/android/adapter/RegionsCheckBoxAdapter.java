/*
 * Supplies a sticky-header list of regions with one checkbox per region, grouped under headers
 * keyed by the first character of each name. The selected region ids live in regions_selected. The
 * constructor seeds it from regions_checked, getView re-applies it to each row, and each checkbox
 * click updates it and then hands the whole list to the dialog's callBackSelectedRegions. The
 * constructor calls load_sections before any row is drawn, because is_last_in_section reads the
 * letter-to-names map it builds to decide where a row gets a bottom border.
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
import com.melbenia.degusta.android.dialogFragment.FiltroZonasExperiencesDialog;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RegionsCheckBoxAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private ConfigExperiencesModel.ConfigRegion[] regions;
    /**
     * Region ids currently selected. Each id appears at most once, because every insertion first
     * removes any existing copy. As a copy-on-write list, any iterator taken on it sees a snapshot
     * that later clicks do not change.
     */
    private List<Integer> regions_selected;
    /**
     * Ids preselected by the caller. Besides seeding the selection, a null or empty array makes
     * setCheckedZona do nothing.
     */
    private int[] regions_checked;
    FiltroZonasExperiencesDialog dialog;
    /**
     * Maps the first character of each region name, as a one-character string, to the names
     * starting with it, kept in array order.
     */
    HashMap<String,List<String>> region_section;

    public RegionsCheckBoxAdapter(Context context, ConfigExperiencesModel.ConfigRegion[] regions, int[] regions_checked, FiltroZonasExperiencesDialog dialog)
    {
        inflater = LayoutInflater.from(context);
        this.regions = regions;
        this.regions_selected = new CopyOnWriteArrayList<>();
        this.regions_checked = regions_checked;
        this.dialog = dialog;
        load_sections();

        // esto es para cargar los que vienen seleccionados desde un principio
        if(this.regions_checked != null && this.regions_checked.length > 0) {
            // Duplicate ids in regions_checked collapse to one entry, because an existing copy is
            // removed before the id is appended again.
            for (int regionChecked : this.regions_checked) {
                if (this.regions_selected.indexOf(regionChecked) >= 0) {
                    // indexOf returns an int, so this calls remove(int index) and removes by
                    // position. Passing the int id directly would instead remove whatever element
                    // sits at that index.
                    this.regions_selected.remove(this.regions_selected.indexOf(regionChecked));
                }
                this.regions_selected.add(regionChecked);
            }
        }

    }

    @Override
    public int getCount() {
        return regions.length;
    }

    @Override
    public Object getItem(int position) {
        return regions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCheckedZona(CheckBox cb, int idZona)
    {

        // Does nothing when regions_checked is null or empty. Otherwise the box is set from
        // the current regions_selected for this id alone.
        if(regions_checked != null && regions_checked.length > 0) {
            boolean isSeted = regions_selected.contains(idZona);

            // A selected id is removed and then re-added, so it stays in the list but moves to the
            // end.
            if (isSeted) {

                cb.setChecked(true);
                if (regions_selected.indexOf(idZona) >= 0) {
                    regions_selected.remove(regions_selected.indexOf(idZona));
                }
                regions_selected.add(idZona);

            } else {

                cb.setChecked(false);
                if (regions_selected.indexOf(idZona) >= 0) {
                    regions_selected.remove(regions_selected.indexOf(idZona));
                }
            }
        }
    }

    /**
     * Rebuilds the map from scratch on every call. A region with an empty name makes
     * subSequence(0, 1) throw.
     */
    public void load_sections()
    {
        region_section = new HashMap<>();

        for (ConfigExperiencesModel.ConfigRegion conf : this.regions)
        {
            String letter = conf.getName().subSequence(0, 1).charAt(0) + "";
            List<String> zonas = new ArrayList<>();
            if(region_section.get(letter) != null)
                zonas = region_section.get(letter);
            zonas.add(conf.getName());
            region_section.put(letter, zonas);
        }

    }

    /**
     * Finds the first case-insensitive match of the name in its letter group and reports whether
     * that match is the group's last entry. Example: "Lima" and "Lurín" both map to "L". "Lurín"
     * is at index 1 of a list of size 2, so it gives true, while "Lima" gives false. A name
     * missing from the map, or a repeated name whose first match is not last, gives false.
     */
    public boolean is_last_in_section(String name_zona)
    {
        boolean result = false;
        String letter = name_zona.subSequence(0, 1).charAt(0) + "";
        List<String> zonas = region_section.get(letter);
        boolean inList = false;
        int idx = 0;

        if(zonas != null)
            for(int zi=0;zi < zonas.size(); zi++)
            {
                if(zonas.get(zi).equalsIgnoreCase(name_zona)){
                    inList = true;
                    idx = zi;
                    break;
                }
            }

        if(inList && zonas.size() - 1 == idx)
            result = true;

        return result;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        final ViewHolder holder;
        final ConfigExperiencesModel.ConfigRegion region = regions[position];
        final String name = region.getName();
        if (view == null)
        {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.checkbox_list_gancho, parent , false);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_name);
            holder.view_border = view.findViewById(R.id.view_border);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }

        // Applies the preselected state first. The block below then overrides it from
        // regions_selected whenever that list is not empty.
        setCheckedZona(holder.checkBox, region.getId());
        holder.checkBox.setText(name);

        if(regions_selected != null && regions_selected.size() > 0) {
            if (regions_selected.contains(region.getId())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        /**
         * On Click event for Single Checkbox
         */
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CheckBox toggles itself before onClick runs, so isChecked() already holds the
                // new state. The id is appended when the box is checked and removed when it is
                // unchecked.
                if(holder.checkBox.isChecked()){

                    if(regions_selected.indexOf(region.getId()) >= 0){
                        regions_selected.remove(regions_selected.indexOf(region.getId()));
                    }
                    regions_selected.add(region.getId());

                }else{
                    if(regions_selected.indexOf(region.getId()) >= 0){
                        regions_selected.remove(regions_selected.indexOf(region.getId()));
                    }
                }

                // The dialog receives the adapter's own list instance, so later clicks keep
                // changing what it holds.
                dialog.callBackSelectedRegions(regions_selected);
            }
        });

        // VEMOS SI ES LA ULTIMA DE SU CATEGORÍA PARA AGREGAR BORDE O NO
        if(is_last_in_section(name))
            holder.view_border.setVisibility(View.VISIBLE);
        else
            holder.view_border.setVisibility(View.GONE);


        return view;
    }

    /**
     * Holds the cached child views of one row in the row's tag, so a recycled row skips
     * findViewById.
     */
    class ViewHolder { CheckBox checkBox; View view_border; }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        ConfigExperiencesModel.ConfigRegion region = regions[position];

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.item_letter_stick_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.letter_header_stick);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        //set header text as first char in name
        String headerText = "" + region.getName().subSequence(0, 1).charAt(0);
        // The header shows the same first character that getHeaderId uses, so each header's label
        // matches its grouping.
        holder.text.setText(headerText);

        return convertView;
    }

    /**
     * The header id is the first character's code widened to a long. It is case-sensitive, so 'a'
     * and 'A' get separate headers. The library draws a new header wherever this id changes
     * between neighbouring positions.
     */
    @Override
    public long getHeaderId(int position) {
        //return the first character of the region name as ID because this is what headers are based upon
        return regions[position].getName().subSequence(0, 1).charAt(0);
    }

    class HeaderViewHolder {
        TextView text;
    }
}
