/*
 * Shows an array of experiences as RecyclerView cards. The constructor works out shared state
 * once: it matches the current session city against the stored experiences config to get currency
 * settings, and loads the month abbreviations. onBindViewHolder then fills each card from one
 * Experience plus that shared state. A tap on a card opens ExperienceActivity for that experience.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ExperienceActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Experience;

import java.util.Calendar;

public class ExperiencesRestAdapter extends RecyclerView.Adapter<ExperiencesRestAdapter.ViewHolder> {

    private DegustaBaseActivity mActivity;
    Experience[] experiences;
    SessionCommonPref sessionCommonPref;
    /**
     * Stays null when no config is stored or no entry matches the current city; prices are then
     * shown without a currency symbol.
     */
    ConfigExperiencesModel.ExperienceCitie actualCityConfig = null;
    /**
     * Indexed directly by Calendar.MONTH, which runs from 0 to 11, so the array needs at least
     * twelve entries or binding throws.
     */
    String[] arr_meses_ini;
    private LayoutInflater inflater;

    public ExperiencesRestAdapter(DegustaBaseActivity activity, Experience[] experiences) {
        this.inflater = LayoutInflater.from(activity);
        this.mActivity = activity;
        this.experiences = experiences;

        sessionCommonPref = new SessionCommonPref(mActivity);
        // Runs before the session city is read in the matching loop below.
        this.mActivity.login_city();
        if (sessionCommonPref.get_experiences_config() != null) {
            for (ConfigExperiencesModel.ExperienceCitie experienceCitie : sessionCommonPref.get_experiences_config().getExperience_cities()) {
                // The first entry whose id equals the current city id wins; any later entry with
                // the same id is ignored.
                if (experienceCitie.getId_city() == this.mActivity.getSessionCiudad().getCiudadInstance().getId()) {
                    actualCityConfig = experienceCitie;
                    break;
                }
            }
        }
        arr_meses_ini = mActivity.getResources().getStringArray(R.array.arr_meses_ini);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_restaurant_experience, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list instead of failing.
        return (experiences != null) ? experiences.length : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Experience experience = experiences[position];
        holder.tw_experience_name.setText(experience.getName());
        // A score of zero or below hides the badge. Both branches set visibility so a recycled
        // holder never keeps a previous card's badge.
        if (experience.getScore() > 0) {
            holder.tw_prom.setText("" + experience.getScore());
            holder.tw_prom.setVisibility(View.VISIBLE);
        } else {
            holder.tw_prom.setVisibility(View.GONE);
        }

        String allRestCat = "";
        int i = 0;
        // Skips "Acepta Niños" in any letter case. i counts only kept categories, so the separator
        // goes before every kept item but the first; ["Italiana", "Acepta Niños", "Vegana"] gives
        // "Italiana, Vegana".
        for (String cat : experience.getCategories()) {
            if (!cat.equalsIgnoreCase("Acepta Niños")) {
                allRestCat += (i != 0) ? ", " + cat : cat;
                i++;
            }
        }
        if (!allRestCat.isEmpty()) {
            holder.tw_experience_category.setText(allRestCat);
            holder.tw_experience_category.setVisibility(View.VISIBLE);
        } else {
            holder.tw_experience_category.setVisibility(View.GONE);
        }

        if (actualCityConfig != null) {
            // The symbol is joined with no space, so "$" and "250" show as "$250".
            holder.tw_price_per_person.setText(actualCityConfig.getCurrency_symbol() + experience.getPrice_per_person());
        } else {
            holder.tw_price_per_person.setText(experience.getPrice_per_person());
        }
        // fromHtml renders the separating dash in bold.
        holder.tw_min_per_person.setText(Html.fromHtml("por persona <b>-</b> " + experience.getDuration_formatted()));
        if (experience.getIs_open_today() > 0) {
            holder.tw_near_availability_date.setText("Disponible hoy");
        } else {
            // Day 7 with MONTH 2 shows "7 " followed by arr_meses_ini[2], lowercased and then
            // passed through ucFirst.
            Calendar calendar = UtilsDegusta.getCalendarFromDateString(experience.getNear_availability_date_iso8601(), "yyyy-MM-dd");
            String dispDate = calendar.get(Calendar.DAY_OF_MONTH) + " " +
                    UtilsDegusta.ucFirst(arr_meses_ini[calendar.get(Calendar.MONTH)]
                            .toLowerCase());
            holder.tw_near_availability_date.setText(dispDate);
        }

        PicassoCache.getPicassoInstance(mActivity).load(experience.getThumbnails().getThumbnail_4x3())
                .placeholder(R.drawable.placeholder_experiences)
                .into(holder.iw_experience);

        // Only the first type info's logo is used. The view is hidden otherwise, so a recycled
        // holder does not show another card's logo.
        if (experience.getExperience_type_info() != null && experience.getExperience_type_info().length > 0) {
            PicassoCache.getPicassoInstance(mActivity).load(experience.getExperience_type_info()[0].getLogo())
                    .placeholder(R.drawable.placeholder_experiences)
                    .into(holder.iw_brand);
            holder.iw_brand.setVisibility(View.VISIBLE);
        } else {
            holder.iw_brand.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so it captures this position's experience rather
        // than one from an earlier bind.
        holder.root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts only when isFirstClick returns true; taps it rejects open
                // nothing.
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(mActivity, ExperienceActivity.class);
                    intent.putExtra("id_experience", experience.getId());
                    // Tells ExperienceActivity that it was opened from this restaurant list.
                    intent.putExtra("origen", "restaurante");
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up the card's views once per inflated layout, so binding a recycled card does not call
     * findViewById again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected View root_view;
        protected ImageView iw_experience;
        protected TextView tw_near_availability_date;
        protected ImageView iw_brand;
        protected TextView tw_prom;
        protected TextView tw_experience_name;
        protected TextView tw_experience_category;
        protected TextView tw_price_per_person;
        protected TextView tw_min_per_person;

        public ViewHolder(View view) {
            super(view);
            this.root_view = view;
            this.iw_experience = view.findViewById(R.id.iw_experience);
            this.tw_near_availability_date = view.findViewById(R.id.tw_near_availability_date);
            this.iw_brand = view.findViewById(R.id.iw_brand);
            this.tw_prom = view.findViewById(R.id.tw_prom);
            this.tw_experience_name = view.findViewById(R.id.tw_experience_name);
            this.tw_experience_category = view.findViewById(R.id.tw_experience_category);
            this.tw_price_per_person = view.findViewById(R.id.tw_price_per_person);
            this.tw_min_per_person = view.findViewById(R.id.tw_min_per_person);
        }
    }
}
