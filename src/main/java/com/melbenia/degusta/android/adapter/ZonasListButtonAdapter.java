/*
 * Adapter for a sticky-header list of zone names shown as tappable text. Rows are grouped under
 * their first character, with a border under the last zone of each group, using the same section
 * map as the checkbox variant. Tapping a zone clears cached filters and saves a filter holding
 * just that neighborhood plus the "food" sort. It then passes the search parameters as JSON to a
 * new ResultSearchFragment, which replaces the activity's content frame. Zone strings must be
 * non-empty, because headers and sections read their first character.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.fragment.ResultSearchFragment;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ZonasListButtonAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private String[] zonas;
    HashMap<String, List<String>> zonas_section;
    private LayoutInflater inflater;
    AppCompatActivity mActivity;

    /**
     * The context is used only for the inflater, and the activity supplies the fragment manager on
     * click. Sections are built here so is_last_in_section works from the first getView.
     */
    public ZonasListButtonAdapter(Context context, AppCompatActivity activity, String[] zonas) {
        inflater = LayoutInflater.from(context);
        this.zonas = zonas;
        mActivity = activity;
        load_sections();
    }

    /**
     * The key is the case-sensitive first character, and zones keep array order within a key.
     * Example: Barranco, Breña, Surco give B mapped to Barranco and Breña, and S mapped to Surco.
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
     * The result is true only when the first case-insensitive match sits at the last index of its
     * group. In the example above only Breña and Surco get a border.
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
    public int getCount() {
        return zonas.length;
    }

    @Override
    public Object getItem(int position) {
        return zonas[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is stable only while the array is unchanged.
        return position;
    }

    class ViewHolder {
        TextView textView;
        View view_border;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String text_zona = zonas[position];
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.textview_simple_list_2,parent , false);
            holder.textView = (TextView) convertView.findViewById(R.id.tw_simple_list);
            holder.view_border = convertView.findViewById(R.id.view_border);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(text_zona);

        // The listener is set again on every getView and captures the text of the zone this row
        // currently shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search starts only when UtilsDegusta.isFirstClick() returns true.
                if (UtilsDegusta.isFirstClick()) {
                    //Limpiar filtros previos
                    ParamsFiltersModel.delete_cache_filter();

                    // The filter holds exactly one field: a one-element neighborhood array
                    // containing the tapped zone.
                    ParamsFiltersModel params_fitlers_maps = new ParamsFiltersModel();
                    String[] neighborhood = new String[1];
                    neighborhood[0] = text_zona;
                    params_fitlers_maps.setNeighborhood(neighborhood);

                    ParamsFiltersModel.save_cache_filter(params_fitlers_maps);

                    // The search asks for restaurants sorted by "food", ten at a time, with the
                    // single-neighborhood filter attached.
                    ParamsSearchFilters paramsSearchFilters = new ParamsSearchFilters();
                    paramsSearchFilters.setSearch_type("restaurants");
                    paramsSearchFilters.setSort("food");
                    paramsSearchFilters.setLimit(10);
                    paramsSearchFilters.setParamsFiltersModel(params_fitlers_maps);
                    //cuando cocinamos filtros el sort tambien lo reseteamos
                    ParamsSearchFilters.save_sort("food");

                    // The fragment gets the parameters as JSON under "search_json", the zone as
                    // its title, and a filter count of 1, which matches the one neighborhood set
                    // above.
                    Gson gson = new Gson();
                    Bundle extras = new Bundle();
                    extras.putString("search_json", gson.toJson(paramsSearchFilters));
                    extras.putString("search_type","filter_search");
                    extras.putString("search_title",neighborhood[0]);
                    extras.putInt("selected_filter_count",1);

                    // The result fragment replaces whatever is in content_frame and goes on the
                    // back stack under its TAG, so Back returns to this list.
                    // commitAllowingStateLoss commits even after the activity has saved its state.
                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    Fragment fragment = new ResultSearchFragment();
                    fragment.setArguments(extras);
                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, fragment, ResultSearchFragment.TAG)
                            .addToBackStack(ResultSearchFragment.TAG)
                            .commitAllowingStateLoss();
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

}
