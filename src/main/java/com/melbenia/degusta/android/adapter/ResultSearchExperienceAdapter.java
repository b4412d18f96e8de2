/*
 * Turns a list of Experience search results into RecyclerView cards and supplies a loading footer
 * through the FooterRecyclerView interface. The constructor finds the experience config for the
 * session city once, and every bound card uses its currency symbol as a price prefix. The owning
 * screen replaces data with setResults and setLast_request_count_exp and toggles
 * new_result_reseting. None of these setters calls a notify method, so a redraw has to be
 * requested elsewhere. Tapping a card opens ExperienceActivity for that experience.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ResultSearchExperienceAdapter extends RecyclerView.Adapter<ResultSearchExperienceAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView {

    private LayoutInflater inflater;

    SessionManager sessionDg;
    DegustaBaseActivity mActivity;
    SessionCommonPref sessionCommonPref;
    ArrayList<Experience> results;
    /**
     * Stays null when no experiences config is stored or no entry matches the session city, and
     * prices are then shown without a currency symbol.
     */
    ConfigExperiencesModel.ExperienceCitie actualCityConfig=null;

    /**
     * Read only by onBindFooterView: a value of zero hides the loading footer, unless a reset is
     * in progress.
     */
    int last_request_count_exp;

    /**
     * When true, the footer is forced visible whatever last_request_count_exp holds.
     */
    boolean new_result_reseting;

    /**
     * init_session runs before getSessionDg and login_city runs before the session city is read.
     * The loop keeps the first config whose id_city equals the session city id, so with duplicate
     * ids the earliest entry wins.
     */
    public ResultSearchExperienceAdapter(DegustaBaseActivity mActivity, ArrayList<Experience> results, int last_request_count_exp) {
        this.mActivity = mActivity;
        this.inflater = LayoutInflater.from(mActivity);
        mActivity.init_session();
        this.sessionDg = mActivity.getSessionDg();
        this.results = results;
        this.last_request_count_exp = last_request_count_exp;
        this.sessionCommonPref = new SessionCommonPref(mActivity);

        SessionCommonPref sessionCommonPref = new SessionCommonPref(mActivity);
        mActivity.login_city();

        // Only the stored config is null-checked; getExperience_cities and the session city are
        // dereferenced directly.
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
     * Swaps the list reference that getItemCount and onBindViewHolder read directly; results must
     * never be null.
     */
    public void setResults(ArrayList<Experience> results) {
        this.results = results;
    }

    public void setLast_request_count_exp(int last_request_count_exp) {
        this.last_request_count_exp = last_request_count_exp;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // The footer row fills the width and wraps its height, using the loading layout.
        View v = inflater.inflate(R.layout.layout_super_loading, parent, false);
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return new FootViewHolder(v);
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        View footer_loading = ((FootViewHolder)holder).footer_loading;
        // Trace: count 0 with no reset hides the footer, and a reset shows it. For count 5 with no
        // reset the visibility is left untouched, so a footer hidden earlier stays hidden until
        // the reset flag is set.
        if (last_request_count_exp==0 && footer_loading!=null && !new_result_reseting) { footer_loading.setVisibility(View.GONE); }
        if (new_result_reseting && footer_loading!=null) { footer_loading.setVisibility(View.VISIBLE); }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.layout_experience_feed_box, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Each optional view is set to VISIBLE or GONE in both branches because holders are recycled,
     * and a stale state from a previous item would otherwise remain.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        final Experience experience = results.get(i);

        viewHolder.tw_experience_name.setText(experience.getName());

        // Only a positive score is shown; the empty-string concatenation turns the number into
        // text.
        if (experience.getScore()>0) {
            viewHolder.tw_prom.setText(""+experience.getScore());

            viewHolder.tw_prom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tw_prom.setVisibility(View.GONE);
        }



        // Categories are joined with ", " and any equal to "Acepta Niños" (ignoring case) are
        // skipped. puntero counts only the kept ones, so the separator never leads:
        // ["Cena","acepta niños","Vino"] gives "Cena, Vino". If nothing is kept, the label is
        // hidden.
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



        // The mastercard type shows a logo built from the global config's CDN base plus a fixed
        // path and hides the availability message. Every other type hides the logo and may show a
        // message instead.
        if (experience.getId_experience_type().equalsIgnoreCase("mastercard")) {

            String ic_mastercard = sessionCommonPref.get_degusta_global_config().getCore_cdn()+ "custom/img/experiencias/secciones/mastercard/ic_mastercard_logo.png?t=4";
            PicassoCache.getPicassoInstance(mActivity).load(ic_mastercard).into(viewHolder.iw_brand_icon);

            viewHolder.iw_brand_icon.setVisibility(View.VISIBLE);

            viewHolder.tw_near_availability_msg.setVisibility(View.GONE);

        } else {

            // Only the first message in the array is used. Color.parseColor throws
            // IllegalArgumentException on a malformed colour string.
            if (experience.getNear_availability_message() != null && experience.getNear_availability_message().length>0) {

                Experience.NearAvailabilityMessage msg = experience.getNear_availability_message()[0];

                viewHolder.tw_near_availability_msg.setText(msg.getMessage());
                viewHolder.tw_near_availability_msg.setTextColor(Color.parseColor(msg.getText_color()));

                // mutate() gives this card its own drawable state, so recolouring does not change
                // other views inflated from the same resource. Fill and a 1px stroke both take the
                // message background colour, and only the item_near layer becomes the background.
                LayerDrawable background = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.box_near_availability_share).mutate();
                GradientDrawable shape = (GradientDrawable) background.findDrawableByLayerId(R.id.item_near);
                shape.setColor(Color.parseColor(msg.getBg_color()));
                shape.setStroke(1, Color.parseColor(msg.getBg_color()));


                viewHolder.tw_near_availability_msg.setBackground(shape);
                viewHolder.tw_near_availability_msg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tw_near_availability_msg.setVisibility(View.GONE);
            }

            viewHolder.iw_brand_icon.setVisibility(View.GONE);

        }


        if (actualCityConfig!=null) {
            // With a symbol "$" and price "45" this shows "$45".
            viewHolder.tw_price_per_person.setText(actualCityConfig.getCurrency_symbol()+experience.getPrice_per_person());
        } else {
            viewHolder.tw_price_per_person.setText(experience.getPrice_per_person());
        }

        // Passed through Html.fromHtml so the separating dot renders bold.
        viewHolder.tw_duration.setText(Html.fromHtml("por persona <b>·</b> "+experience.getDuration_formatted()));


        // A positive is_open_today replaces the next-available date with a fixed label.
        if (experience.getIs_open_today()>0) {
            viewHolder.tw_near_availability_date.setText("Disponible hoy");
        } else {
            viewHolder.tw_near_availability_date.setText(experience.getNear_availability_date());
        }


        if (experience.getOnline_experience()>0) {
            viewHolder.tw_online.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tw_online.setVisibility(View.GONE);
        }


        // The placeholder shows until Picasso delivers the 4:3 thumbnail.
        PicassoCache.getPicassoInstance(mActivity).load(experience.getThumbnails().getThumbnail_4x3()).placeholder(R.drawable.placeholder_experiences).into(viewHolder.iw_experience);


        // A new listener is set on each bind and captures this bind's experience, so a recycled
        // row opens the item it currently shows. It launches only when isFirstClick returns true
        // and passes the id together with the origin "buscador".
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
     * Looks up all child views once at creation so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View mRootView;
        TextView tw_experience_name;
        TextView tw_prom;
        TextView tw_experience_category;
        ImageView iw_experience;

        TextView tw_near_availability_msg;
        TextView tw_price_per_person;
        TextView tw_duration;
        TextView tw_near_availability_date;
        TextView tw_online;
        ImageView iw_brand_icon;

        public ViewHolder(View view) {
            super(view);
            mRootView = view;

            tw_experience_name = (TextView) view.findViewById(R.id.tw_experience_name);
            tw_experience_category = (TextView) view.findViewById(R.id.tw_experience_category);
            tw_prom = (TextView) view.findViewById(R.id.tw_prom);
            iw_experience = (ImageView) view.findViewById(R.id.iw_experience);

            tw_near_availability_msg = (TextView) view.findViewById(R.id.tw_near_availability_msg);
            tw_price_per_person = (TextView) view.findViewById(R.id.tw_price_per_person);
            tw_duration = (TextView) view.findViewById(R.id.tw_duration);
            tw_near_availability_date = (TextView) view.findViewById(R.id.tw_near_availability_date);

            tw_online = (TextView) view.findViewById(R.id.tw_online);
            iw_brand_icon = (ImageView) view.findViewById(R.id.iw_brand_icon);
        }
    }

    /**
     * The inflated footer root itself is footer_loading, so visibility changes hide or show the
     * whole footer row.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public View footer_loading;

        public FootViewHolder(View view) {
            super(view);
            footer_loading = view;
        }
    }

}
