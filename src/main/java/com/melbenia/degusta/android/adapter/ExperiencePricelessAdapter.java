/*
 * Feeds a header-and-footer RecyclerView with experience cards. The header shows a banner title,
 * background and logo from HomeSectionBannerExpData, each row shows one Experience, and the footer
 * is a loading view. The constructor looks up the current city's experience config once, and rows
 * use it to prefix prices with that city's currency symbol. Banner images are paths joined to the
 * global core CDN prefix. Paging callers swap data through setResults and
 * setLast_request_count_exp, which only replace fields; the footer hides once the last request
 * returned zero items, and a row tap opens ExperienceActivity for that experience.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.util.Log;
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
import com.melbenia.degusta.android.model.HomeSectionBannerExpData;

import java.util.ArrayList;

/**
 * The header and footer hooks below override methods of these two interfaces.
 */
public class ExperiencePricelessAdapter extends RecyclerView.Adapter<ExperiencePricelessAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.HeaderRecyclerView, HeaderFooterRecyclerViewAdapter.FooterRecyclerView {

    private LayoutInflater inflater;
    DegustaBaseActivity mActivity;
    ArrayList<Experience> results;
    HomeSectionBannerExpData data;
    SessionCommonPref sessionCommonPref;
    SessionManager sessionDg;
    /**
     * Stays null when no experiences config is stored or no city in it matches the current one;
     * prices are then shown without a currency symbol.
     */
    ConfigExperiencesModel.ExperienceCitie actualCityConfig = null;
    /**
     * Item count of the latest page request; zero makes onBindFooterView hide the loading footer.
     */
    int last_request_count_exp;

    public ExperiencePricelessAdapter(DegustaBaseActivity mActivity, HomeSectionBannerExpData data, ArrayList<Experience> results, int last_request_count_exp) {
        this.mActivity = mActivity;
        inflater = LayoutInflater.from(mActivity);

        mActivity.init_session();
        sessionDg = mActivity.getSessionDg();

        this.results = results;
        this.data = data;
        this.sessionCommonPref = new SessionCommonPref(mActivity);
        this.last_request_count_exp = last_request_count_exp;

        // A local instance, separate from the field, serves only the city lookup below.
        SessionCommonPref sessionCommonPref = new SessionCommonPref(mActivity);
        mActivity.login_city();

        if (sessionCommonPref.get_experiences_config() != null) {
            //Buscamos y obtenemos la configuración de la ciudad actual
            ConfigExperiencesModel.ExperienceCitie[] experienceCities = sessionCommonPref.get_experiences_config().getExperience_cities();
            // Takes the first city whose id equals the current city's id and stops there.
            for (ConfigExperiencesModel.ExperienceCitie experienceCitie : experienceCities) {
                if (experienceCitie.getId_city() == mActivity.getSessionCiudad().getCiudadInstance().getId()) {
                    actualCityConfig = experienceCitie;
                    break;
                }
            }
        }
    }

    /**
     * Only stores the count; the footer reflects it the next time it is bound.
     */
    public void setLast_request_count_exp(int last_request_count_exp) {
        this.last_request_count_exp = last_request_count_exp;
    }

    /**
     * Replaces the list reference read by getItemCount and onBindViewHolder; the adapter does not
     * notify itself here.
     */
    public void setResults(ArrayList<Experience> results) {
        this.results = results;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_super_loading, parent, false);
        // Full width, with height wrapped to content.
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FootViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_header_experience_priceless, parent, false);
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

        // The header is filled only when at least one text exists; otherwise its views keep their
        // inflated state and this method leaves its visibility alone.
        if (data != null && data.getTexts() != null && data.getTexts().length > 0) {
            //Seteamos el texto
            headerViewHolder.tw_title.setText(data.getTexts()[0].getContent());

            //Obtenemos el background e icon
            String background = null;
            String icon = null;
            HomeSectionBannerExpData.Images[] images = data.getImages();
            // There is no break, so if several images share an id the last one wins; images must
            // be non-null whenever texts are present.
            for (HomeSectionBannerExpData.Images image : images) {
                if (image.getId().equalsIgnoreCase("background-section-top")) {
                    background = image.getUrl();
                }
                if (image.getId().equalsIgnoreCase("logo-section-top")) {
                    icon = image.getUrl();
                }
            }
            //Seteamos estos en los iws
            String core_cdn = sessionCommonPref.get_degusta_global_config().getCore_cdn();

            if (background != null && !background.isEmpty()) {
                String urlimage = core_cdn + background;
                PicassoCache.getPicassoInstance(mActivity).load(urlimage).into(headerViewHolder.iw_background);
            }
            if (icon != null && !icon.isEmpty()) {
                String urlimage = core_cdn + icon;
                PicassoCache.getPicassoInstance(mActivity).load(urlimage).into(headerViewHolder.iw_icon);
            }

            headerViewHolder.header_view.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_experience_feed_box_priceless, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Experience experience = results.get(position);

        holder.tw_experience_name.setText(experience.getName());

        if (experience.getScore() > 0) {
            // Prefixing "" turns the score into a String, so setText receives text rather than a
            // number.
            holder.tw_prom.setText("" + experience.getScore());
            holder.tw_prom.setVisibility(View.VISIBLE);
        } else {
            holder.tw_prom.setVisibility(View.GONE);
        }

        // Joins categories with ", " and skips "Acepta Niños"; i counts only the names added, so
        // the separator never leads, e.g. [Acepta Niños, Vinos, Tapas] gives "Vinos, Tapas".
        int i = 0;
        String text_category = "";
        for (String category : experience.getCategories()) {
            if (!category.equalsIgnoreCase("Acepta Niños")) {
                text_category += i != 0 ? ", " + category : category;
                i++;
            }
        }

        if (!text_category.isEmpty()) {
            holder.tw_experience_category.setText(text_category);
            holder.tw_experience_category.setVisibility(View.VISIBLE);
        } else {
            holder.tw_experience_category.setVisibility(View.GONE);
        }


        // For type "mastercard", compared ignoring case, the card shows the brand icon from the
        // banner's "icon-section-box" image and hides the near-availability message; every other
        // type does the reverse.
        if (experience.getId_experience_type().equalsIgnoreCase("mastercard")) {
            String core_cdn = sessionCommonPref.get_degusta_global_config().getCore_cdn();

            String icon = null;
            // The icon is looked up only when banner texts exist, mirroring the header check;
            // otherwise the icon view is still made visible but no new image is loaded into it.
            if (data != null && data.getTexts() != null && data.getTexts().length > 0) {
                HomeSectionBannerExpData.Images[] images = data.getImages();
                for (HomeSectionBannerExpData.Images image : images) {
                    if (image.getId().equalsIgnoreCase("icon-section-box")) {
                        icon = image.getUrl();
                    }
                }
            }

            if (icon != null && !icon.isEmpty()) {
                Log.v("logo", icon);
                String urlimage = core_cdn + icon;
                PicassoCache.getPicassoInstance(mActivity).load(urlimage).into(holder.iw_brand_icon);
            }

            holder.iw_brand_icon.setVisibility(View.VISIBLE);
            holder.tw_near_availability_msg.setVisibility(View.GONE);
        } else {
            //Mensaje de disponibilidad cercana
            if (experience.getNear_availability_message() != null && experience.getNear_availability_message().length > 0) {
                Experience.NearAvailabilityMessage nearAvailabilityMessage = experience.getNear_availability_message()[0];
                holder.tw_near_availability_msg.setText(nearAvailabilityMessage.getMessage());
                holder.tw_near_availability_msg.setTextColor(Color.parseColor(nearAvailabilityMessage.getText_color()));

                //Seteamos color al drawable del top
                LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.box_near_availability_share).mutate();
                GradientDrawable being_near = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_near);
                being_near.setColor(Color.parseColor(nearAvailabilityMessage.getBg_color()));
                // A 1 px stroke in the same colour as the fill.
                being_near.setStroke(1, Color.parseColor(nearAvailabilityMessage.getBg_color()));
                holder.tw_near_availability_msg.setBackground(being_near);
                holder.tw_near_availability_msg.setVisibility(View.VISIBLE);
            } else {
                holder.tw_near_availability_msg.setVisibility(View.GONE);
            }
            holder.iw_brand_icon.setVisibility(View.GONE);
        }

        // With a city config the symbol is prefixed directly, e.g. "$" and "25" give "$25".
        if (actualCityConfig != null) {
            holder.tw_price_per_person.setText(actualCityConfig.getCurrency_symbol() + experience.getPrice_per_person());
        } else {
            holder.tw_price_per_person.setText(experience.getPrice_per_person());
        }

        holder.tw_duration.setText(Html.fromHtml("por persona <b>·</b> " + experience.getDuration_formatted()));

        //Aplicamos disponible hoy
        if (experience.getIs_open_today() > 0) {
            holder.tw_near_availability_date.setText("Disponible hoy");
        } else {
            holder.tw_near_availability_date.setText(experience.getNear_availability_date());
        }

        //Modalidades experiencias
        if (experience.getOnline_experience() > 0) {
            holder.tw_online.setVisibility(View.VISIBLE);
        } else {
            holder.tw_online.setVisibility(View.GONE);
        }

        // The placeholder shows until the 4:3 thumbnail loads; getThumbnails() must not be null.
        PicassoCache.getPicassoInstance(mActivity).load(experience.getThumbnails().getThumbnail_4x3())
                .placeholder(R.drawable.placeholder_experiences)
                .into(holder.iw_experience);


        // The listener is replaced on every bind so a recycled row opens the experience it now
        // shows.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(mActivity, ExperienceActivity.class);
                    intent.putExtra("id_experience", experience.getId());
                    intent.putExtra("origen", "home_experiencias");
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        FootViewHolder footViewHolder = (FootViewHolder) holder;

        View footer_loading = footViewHolder.footer_loading;

        // Only ever hides the footer; a nonzero count leaves it as it is.
        if (last_request_count_exp == 0 && footer_loading != null) {
            footer_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the experiences in results, which must not be null.
        return results.size();
    }

    /**
     * Holds the card's views; mRootView is the whole item and takes the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View mRootView;

        TextView tw_experience_name;
        TextView tw_experience_category;
        TextView tw_prom;
        ImageView iw_experience;
        TextView tw_near_availability_msg;
        TextView tw_price_per_person;
        TextView tw_duration;
        TextView tw_near_availability_date;
        TextView tw_online;
        ImageView iw_brand_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;

            this.tw_experience_name = (TextView) itemView.findViewById(R.id.tw_experience_name);
            this.tw_experience_category = (TextView) itemView.findViewById(R.id.tw_experience_category);
            this.tw_prom = (TextView) itemView.findViewById(R.id.tw_prom);
            this.iw_experience = (ImageView) itemView.findViewById(R.id.iw_experience);
            this.tw_near_availability_msg = (TextView) itemView.findViewById(R.id.tw_near_availability_msg);
            this.tw_price_per_person = (TextView) itemView.findViewById(R.id.tw_price_per_person);
            this.tw_duration = (TextView) itemView.findViewById(R.id.tw_duration);
            this.tw_near_availability_date = (TextView) itemView.findViewById(R.id.tw_near_availability_date);
            this.tw_online = itemView.findViewById(R.id.tw_online);
            this.iw_brand_icon = itemView.findViewById(R.id.iw_brand_icon);
        }
    }

    /**
     * header_view is the whole header item, made visible once banner texts are bound.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View header_view;
        public TextView tw_title;
        public ImageView iw_background;
        public ImageView iw_icon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.header_view = itemView;

            tw_title = itemView.findViewById(R.id.tw_title);
            iw_background = itemView.findViewById(R.id.iw_background);
            iw_icon = itemView.findViewById(R.id.iw_icon);
        }
    }

    /**
     * The whole footer item is the loading view that onBindFooterView may hide.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public View footer_loading;

        public FootViewHolder(View itemView) {
            super(itemView);
            this.footer_loading = itemView;
        }
    }
}
