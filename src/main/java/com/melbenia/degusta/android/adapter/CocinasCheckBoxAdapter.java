/*
 * Shows cuisine names as checkboxes in a StickyListHeaders list, with a header for each first
 * character. A divider is shown under the last name of each group. Selection lives in
 * cocinas_selected, which is seeded from the preset names passed to the constructor and exposed
 * live through getCocinas_selected. On each bind, setCheckedCocina applies the presets, then the
 * checkbox is set from cocinas_selected. The first user click on any checkbox sets the presets to
 * null, so from then on only the user's clicks change the selection.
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

public class CocinasCheckBoxAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private LayoutInflater inflater;
	private String[] cocinas;
	/**
	 * Preset names, matched ignoring case; set to null on the first user click.
	 */
	private String[] cocinas_checked;
    /**
     * Removing before adding keeps each name at most once and moves it to the end. Adding "A" to
     * ["A","B"] gives ["B","A"].
     */
    private List<String> cocinas_selected;

    /**
     * Maps a one-character key to the names that start with it, in array order.
     */
    HashMap<String, List<String>> cocinas_section;

    public CocinasCheckBoxAdapter(Context activity, String[] cocinas, String[] checks) {
		inflater = LayoutInflater.from(activity);
		this.cocinas = cocinas;
        this.cocinas_selected = new CopyOnWriteArrayList<>();
        this.cocinas_checked = checks;

        load_sections();

        // Seeding with remove-then-add collapses duplicate presets; ["Pizza","Pizza"] leaves one
        // entry.
        if (this.cocinas_checked!=null && this.cocinas_checked.length>0) {
            for (String check : this.cocinas_checked) {
                cocinas_selected.remove(check);
                cocinas_selected.add(check);
            }
        }
	}

    /**
     * Every name must be non-empty, since its first character is taken as the key.
     */
    public void load_sections() {
        cocinas_section = new HashMap<>();
        for (String cocina: cocinas) {

            // The key is case-sensitive, so names starting with "a" and "A" fall into different
            // groups.
            String section = cocina.subSequence(0,1).charAt(0)+"";
            List<String> section_cocinas = new ArrayList<>();
            if (cocinas_section.get(section)!=null) section_cocinas = cocinas_section.get(section);
            section_cocinas.add(cocina);
            cocinas_section.put(section,section_cocinas);
        }
    }

    /**
     * Finds the first case-insensitive match in the name's group and reports whether it sits at
     * the last index. With group ["China","Criolla"], "Criolla" is at index 1 = size-1 and gets
     * true, while "China" gets false. If a group holds ["Pizza","Pizza"], both return false
     * because the match is always index 0.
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
		CheckBox checkBox;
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

    /**
     * Does nothing once the presets are null or empty. Otherwise it sets the box from the presets
     * and keeps cocinas_selected in step, adding the exact row text.
     */
    public void setCheckedCocina(CheckBox checkBox, final String text_cocina) {
        if (cocinas_checked!=null && cocinas_checked.length>0) {
            boolean checked = false;
            for (String cocina_checked:cocinas_checked) {
                if (cocina_checked.equalsIgnoreCase(text_cocina)) {
                    checked = true;
                }
            }
            if (checked) {

                checkBox.setChecked(true);
                cocinas_selected.remove(text_cocina);
                cocinas_selected.add(text_cocina);
            } else {
                checkBox.setChecked(false);
                cocinas_selected.remove(text_cocina);
            }
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final String text_cocina = this.cocinas[position];
		final ViewHolder holder;

		if(convertView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.checkbox_list_gancho, parent,false);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkbox_name);
			holder.view_border =  rowView.findViewById(R.id.view_border);
			// The holder is stored as the row's tag so a reused convertView skips the view
			// lookups.
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        setCheckedCocina(holder.checkBox,text_cocina);
		holder.checkBox.setText(text_cocina);
		// The selection decides the final checked state over what setCheckedCocina set.
		if (cocinas_selected!=null) {
			if (cocinas_selected.contains(text_cocina)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}
        final ViewHolder holder_click = holder;
        // CheckBox toggles its state before onClick runs, so isChecked() below reads the new
        // state.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dropping the presets stops setCheckedCocina from overriding the user's choices
                // when rows are rebound during scrolling.
                cocinas_checked = null;
                if (holder_click.checkBox.isChecked()) {
                    cocinas_selected.remove(text_cocina);
                    cocinas_selected.add(text_cocina);
                } else {
                    cocinas_selected.remove(text_cocina);
                }
            }
        });
        // Set in both branches because a reused row may carry the previous row's divider state.
        if (is_last_in_section(text_cocina)) {
            holder.view_border.setVisibility(View.VISIBLE);
        } else {
            holder.view_border.setVisibility(View.GONE);
        }

		return rowView;
	}

	/**
	 * Returns the live list, so callers see later clicks; CopyOnWriteArrayList iteration does not
	 * fail on concurrent changes.
	 */
	public List<String> getCocinas_selected() {
		return cocinas_selected;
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
