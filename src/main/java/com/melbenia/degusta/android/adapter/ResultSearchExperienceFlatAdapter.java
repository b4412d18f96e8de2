/*
 * Binds experience search results into the flat card layout and supplies a loading footer through
 * FooterRecyclerView. The constructor resolves the session city's experience config once, and its
 * currency symbol prefixes every price. Brand badges come from each experience's own type info,
 * and mastercard experiences do not get special handling for them here. The caller changes data
 * and footer state through the setters. These only assign fields and call no notify method. A card
 * tap opens ExperienceActivity.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ExperienceActivity;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Experience;

import java.util.ArrayList;

public class ResultSearchExperienceFlatAdapter extends RecyclerView.Adapter<ResultSearchExperienceFlatAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView {

    private LayoutInflater inflater;

    SessionManager sessionDg;
    DegustaBaseActivity mActivity;
    SessionCommonPref sessionCommonPref;
    ArrayList<Experience> results;
    /**
     * Remains null when no config is stored or no city id matches, and prices are then printed
     * without a symbol.
     */
    ConfigExperiencesModel.ExperienceCitie actualCityConfig=null;

    /**
     * Used only in onBindFooterView: zero hides the footer unless new_result_reseting is true.
     */
    int last_request_count_exp;

    /**
     * True forces the loading footer visible on every footer bind.
     */
    boolean new_result_reseting;

    /**
     * Order matters: init_session precedes getSessionDg and login_city precedes reading the
     * session city. The first config with a matching id_city is kept, so duplicates resolve to the
     * earliest.
     */
    public ResultSearchExperienceFlatAdapter(DegustaBaseActivity mActivity, ArrayList<Experience> results, int last_request_count_exp) {
        this.mActivity = mActivity;
        this.inflater = LayoutInflater.from(mActivity);
        mActivity.init_session();
        this.sessionDg = mActivity.getSessionDg();
        this.results = results;
        this.last_request_count_exp = last_request_count_exp;
        this.sessionCommonPref = new SessionCommonPref(mActivity);

        SessionCommonPref sessionCommonPref = new SessionCommonPref(mActivity);
        mActivity.login_city();

        // Guards only the stored config; the city list and session city are used without null
        // checks.
        if (sessionCommonPref.get_experiences_config()!=null) {
            for (ConfigExperiencesModel.ExperienceCitie _expc : sessionCommonPref.get_experiences_config().getExperience_cities()) {
                if (_expc.getId_city() == mActivity.getSessionCiudad().getCiudadInstance().getId()) {
                    actualCityConfig = _expc;
                    break;
                }
            }
        }
    }

    public void setNew_result_reseting(boolean new_result_reseting) {
        this.new_result_reseting = new_result_reseting;
    }

    /**
     * Replaces the reference read by getItemCount and binding; a null list would throw there.
     */
    public void setResults(ArrayList<Experience> results) {
        this.results = results;
    }

    public void setLast_request_count_exp(int last_request_count_exp) {
        this.last_request_count_exp = last_request_count_exp;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_super_loading, parent, false);
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return new FootViewHolder(v);
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        View footer_loading = ((FootViewHolder)holder).footer_loading;
        // Count 0 with no reset gives GONE and a reset gives VISIBLE. Any other case, e.g. count 3
        // with no reset, keeps whatever visibility the footer had.
        if (last_request_count_exp==0 && footer_loading!=null && !new_result_reseting) { footer_loading.setVisibility(View.GONE); }
        if (new_result_reseting && footer_loading!=null) { footer_loading.setVisibility(View.VISIBLE); }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.layout_experience_feed_box_flat, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Every optional view is explicitly shown or hidden in each branch because recycled holders
     * keep the previous item's state.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        final Experience experience = results.get(i);

        viewHolder.tw_experience_name.setText(experience.getName());

        if (experience.getScore()>0) {
            viewHolder.tw_prom.setText(""+experience.getScore());

            viewHolder.tw_prom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tw_prom.setVisibility(View.GONE);
        }



        // Joins categories with ", ", skipping any equal to "Acepta Niños" regardless of case.
        // puntero counts kept entries so no separator leads: ["Bar","Acepta niños","Cata"] yields
        // "Bar, Cata". An empty result hides the label.
        String categories = "";
        int puntero=0;
        for (String _cat : experience.getCategories()) {
            if (!_cat.equalsIgnoreCase("Acepta Niños")) {
                categories+= puntero==0?_cat:", "+_cat;
                puntero++;
            }
        }

        if (!categories.isEmpty()) {
            viewHolder.tw_experience_category.setText(categories);
            viewHolder.tw_experience_category.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tw_experience_category.setVisibility(View.GONE);
        }



        // Mastercard experiences never show the availability message. Others show the first
        // message when one exists.
        if (experience.getId_experience_type().equalsIgnoreCase("mastercard")) {
            viewHolder.tw_near_availability_msg.setVisibility(View.GONE);
        } else {

            if (experience.getNear_availability_message() != null && experience.getNear_availability_message().length>0) {

                Experience.NearAvailabilityMessage msg = experience.getNear_availability_message()[0];

                viewHolder.tw_near_availability_msg.setText(msg.getMessage());
                // Color.parseColor throws IllegalArgumentException if the server colour string is
                // malformed.
                viewHolder.tw_near_availability_msg.setTextColor(Color.parseColor(msg.getText_color()));

                // mutate() keeps the recolouring local to this card. Only the item_near layer,
                // filled and stroked 1px with the background colour, is set as the background.
                LayerDrawable background = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.box_near_availability_share_blue).mutate();
                GradientDrawable shape = (GradientDrawable) background.findDrawableByLayerId(R.id.item_near);
                shape.setColor(Color.parseColor(msg.getBg_color()));
                shape.setStroke(1, Color.parseColor(msg.getBg_color()));


                viewHolder.tw_near_availability_msg.setBackground(shape);
                viewHolder.tw_near_availability_msg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tw_near_availability_msg.setVisibility(View.GONE);
            }

        }


        if (actualCityConfig!=null) {
            // Example: symbol "$" and price "30" show "$30"; with no city config only "30".
            viewHolder.tw_price_per_person.setText(actualCityConfig.getCurrency_symbol()+experience.getPrice_per_person());
        } else {
            viewHolder.tw_price_per_person.setText(experience.getPrice_per_person());
        }




        // A positive is_open_today shows a fixed "today" label instead of the next date.
        if (experience.getIs_open_today()>0) {
            viewHolder.tw_near_availability_date.setText("Disponible hoy");
        } else {
            viewHolder.tw_near_availability_date.setText(experience.getNear_availability_date());
        }



        PicassoCache.getPicassoInstance(mActivity).load(experience.getThumbnails().getThumbnail_4x3()).placeholder(R.drawable.placeholder_experiences).into(viewHolder.iw_experience);


        // The badge uses only the first type-info entry: its logo goes into the icon and its
        // colour onto the CardView. Without type info the whole card holder is hidden.
        if (experience.getExperience_type_info() != null && experience.getExperience_type_info().length>0) {

            Experience.ExperienceTypeInfo eti = experience.getExperience_type_info()[0];

            PicassoCache.getPicassoInstance(mActivity).load(eti.getLogo()).into(viewHolder.iw_brand_icon);
            viewHolder.brand_holder.setCardBackgroundColor(Color.parseColor(eti.getBg_color()));
            viewHolder.brand_holder.setVisibility(View.VISIBLE);

        } else {
            viewHolder.brand_holder.setVisibility(View.GONE);
        }


        // Rebuilt each bind so the click uses this bind's experience. isFirstClick gates the
        // launch, and the extras carry the id and origin "buscador".
        viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (UtilsDegusta.isFirstClick()) {
                    Intent _intent = new Intent(mActivity, ExperienceActivity.class);
                    _intent.putExtra("id_experience", experience.getId());
                    _intent.putExtra("origen", "buscador");
                    mActivity.startActivity(_intent);

                }
            }
        });

    }




    /**
     * Binds all child views once; brand_holder wraps the brand icon, so hiding it hides the icon
     * too.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View mRootView;
        TextView tw_experience_name;
        TextView tw_prom;
        TextView tw_experience_category;
        ImageView iw_experience;

        TextView tw_near_availability_msg;
        TextView tw_price_per_person;
        TextView tw_near_availability_date;
        protected CardView brand_holder;
        protected ImageView iw_brand_icon;

        public ViewHolder(View view) {
            super(view);
            mRootView = view;

            tw_experience_name = (TextView) view.findViewById(R.id.tw_experience_name);
            tw_experience_category = (TextView) view.findViewById(R.id.tw_experience_category);
            tw_prom = (TextView) view.findViewById(R.id.tw_prom);
            iw_experience = (ImageView) view.findViewById(R.id.iw_experience);

            tw_near_availability_msg = (TextView) view.findViewById(R.id.tw_near_availability_msg);
            tw_price_per_person = (TextView) view.findViewById(R.id.tw_price_per_person);
            tw_near_availability_date = (TextView) view.findViewById(R.id.tw_near_availability_date);

            iw_brand_icon = (ImageView) view.findViewById(R.id.iw_brand_icon);
            brand_holder = (CardView) view.findViewById(R.id.brand_holder);
        }
    }

    /**
     * The footer root is the footer_loading view, so its visibility governs the entire footer row.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public View footer_loading;

        public FootViewHolder(View view) {
            super(view);
            footer_loading = view;
        }
    }

}
