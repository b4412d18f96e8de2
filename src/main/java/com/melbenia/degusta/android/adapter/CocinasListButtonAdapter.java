/*
 * Lists cuisine names in a StickyListHeaders list grouped by first character, with a divider under
 * the last name of each group. Tapping a name runs a restaurant search filtered by that one
 * cuisine. The click handler clears the cached filter and caches a fresh ParamsFiltersModel
 * holding only the tapped cuisine. It wraps that model in ParamsSearchFilters with search type
 * "restaurants", sort "food" and limit 10, and also saves the sort on its own. The request is
 * serialized to JSON with Gson into a Bundle, and a ResultSearchFragment with that Bundle replaces
 * R.id.content_frame in the host activity and is pushed onto the back stack.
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

public class CocinasListButtonAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private LayoutInflater inflater;
	private String[] cocinas;
    /**
     * Used only for its support FragmentManager; inflation uses the separate Context passed to the
     * constructor.
     */
    AppCompatActivity mActivity;
    HashMap<String, List<String>> cocinas_section;

    public CocinasListButtonAdapter(Context activity,AppCompatActivity appCompatActivity, String[] cocinas) {
		inflater = LayoutInflater.from(activity);
		this.cocinas = cocinas;
        this.mActivity = appCompatActivity;
        load_sections();
	}

    /**
     * Groups names by their case-sensitive first character; every name must be non-empty.
     */
    public void load_sections() {
        cocinas_section = new HashMap<>();
        for (String cocina: cocinas) {

            String section = cocina.subSequence(0,1).charAt(0)+"";
            List<String> section_cocinas = new ArrayList<>();
            if (cocinas_section.get(section)!=null) section_cocinas = cocinas_section.get(section);
            section_cocinas.add(cocina);
            cocinas_section.put(section,section_cocinas);
        }
    }

    /**
     * Reports whether the name's first case-insensitive match is the final entry of its group. In
     * group ["Peruana","Pizza"], "Pizza" returns true and "Peruana" false.
     */
    public boolean is_last_in_section(String cocina) {
        boolean is_last_in_section = false;
        String section = cocina.subSequence(0,1).charAt(0)+"";
        List<String> section_cocinas = cocinas_section.get(section);
        boolean encontrado = false;
        int position = 0;
        if (section_cocinas!=null) {
            for (int i = 0;i < section_cocinas.size();i++) {
                if (section_cocinas.get(i).equalsIgnoreCase(cocina)) {
                    encontrado = true;
                    position = i;
                    break;
                }
            }
        }
        if (encontrado) {
            if ((section_cocinas.size()-1) == position) {
                is_last_in_section = true;
            }
        }

        return is_last_in_section;
    }

	class ViewHolder {
		TextView textView;
		View view_border;
	}

	@Override
	public int getCount() {
		return cocinas.length;
	}

	@Override
	public Object getItem(int position) {
		return cocinas[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final String text_cocina = this.cocinas[position];
		final ViewHolder holder;

		if(convertView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.textview_simple_list_2, parent,false);

			holder.textView = (TextView) rowView.findViewById(R.id.tw_simple_list);
			holder.view_border =  rowView.findViewById(R.id.view_border);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(text_cocina);

        // The click target is the TextView, not the whole row, and the listener is replaced on
        // each bind to capture this row's name.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()) {
                    //realizar filtro con string
                    ParamsFiltersModel.delete_cache_filter();
                    ParamsFiltersModel paramsFiltersModel = new ParamsFiltersModel();
                    String[] values = {text_cocina};
                    paramsFiltersModel.setCuisine(values);

                    ParamsFiltersModel.save_cache_filter(paramsFiltersModel);

                    ParamsSearchFilters paramsSearchFilters = new ParamsSearchFilters();
                    paramsSearchFilters.setSearch_type("restaurants");
                    paramsSearchFilters.setSort("food");
                    paramsSearchFilters.setLimit(10);
                    paramsSearchFilters.setParamsFiltersModel(paramsFiltersModel);

                    // The sort "food" is stored through save_sort as well as on the request
                    // object.
                    ParamsSearchFilters.save_sort("food");
                    Gson gson = new Gson();
                    Bundle params = new Bundle();
                    // The fragment gets the whole request as JSON. The title is the cuisine name,
                    // and the filter count is 1 because exactly one cuisine is set.
                    params.putString("search_json",gson.toJson(paramsSearchFilters));
                    params.putString("search_type", "filter_search");
                    params.putString("search_title", values[0]);
                    params.putInt("selected_filter_count", 1);

                    FragmentManager fm = mActivity.getSupportFragmentManager();
                    Fragment queryFrag = new ResultSearchFragment();
                    queryFrag.setArguments(params);
                    // replace plus addToBackStack lets Back return to this list.
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state, at the cost of the transaction being lost if that state
                    // is restored.
                    fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, queryFrag, ResultSearchFragment.TAG).addToBackStack(ResultSearchFragment.TAG).commitAllowingStateLoss();
                }
            }
        });
        // Set both ways because reused rows keep the previous row's visibility.
        if (is_last_in_section(text_cocina)) {
            holder.view_border.setVisibility(View.VISIBLE);
        } else {
            holder.view_border.setVisibility(View.GONE);
        }

		return rowView;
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
        String headerText = cocinas[position].subSequence(0, 1).charAt(0)+"";
        holder.text.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        //return the first character of the cuisine as ID because this is what headers are based upon
        return cocinas[position].subSequence(0, 1).charAt(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
