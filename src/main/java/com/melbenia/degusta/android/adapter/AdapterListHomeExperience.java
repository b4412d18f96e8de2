/*
 * Shows an array of experiences as cards in a RecyclerView, with name, host, thumbnail, score, a
 * price in the current city's currency and a badge for the experience type. Tapping a card opens
 * ExperienceActivity with the experience id and the origen tag given at construction. The
 * constructor looks up the stored experiences config for the city in the current session once, and
 * every row reads that result. onCreateViewHolder inflates each card and ViewHolder caches its
 * subviews. onBindViewHolder then fills them in, setting each optional view to either visible or
 * gone because holders are recycled between rows.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ExperienceActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Experience;

public class AdapterListHomeExperience extends RecyclerView.Adapter<AdapterListHomeExperience.ViewHolder> {

    private LayoutInflater inflater;

    private Activity mActivity;
    Experience[] experiences;
    ConfigExperiencesModel.ExperienceCitie actualCityConfig = null;
    String origen;

    /**
     * The context must be an Activity, or the cast throws ClassCastException; it is kept to start
     * the detail screen. The experiences array must not be null, because getItemCount reads its
     * length.
     */
    public AdapterListHomeExperience(Context context, Experience[] experiences, String origen){

        inflater = LayoutInflater.from(context);
        this.mActivity = (Activity) context;
        this.experiences = experiences;
        this.origen = origen;

        //obtengo configuraciones:
        SessionCommonPref sessionCommonPref = new SessionCommonPref(mActivity);
        SessionCiudad session = new SessionCiudad(mActivity);
        // The first city whose id matches the session city becomes actualCityConfig. If there is
        // no config or no city matches, the field stays null and every row hides its price.
        if(sessionCommonPref.get_experiences_config() != null){
            for(ConfigExperiencesModel.ExperienceCitie city : sessionCommonPref.get_experiences_config().getExperience_cities()){
                if(city.getId_city() == session.getCiudadInstance().getId()){
                    actualCityConfig = city;
                    break;
                }
            }
        }
    }

    @Override
    public AdapterListHomeExperience.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // attaches the item view itself.
        itemView = inflater.inflate(R.layout.layout_experience_box_flat, parent, false);
        AdapterListHomeExperience.ViewHolder vr = new AdapterListHomeExperience.ViewHolder(itemView);
        return vr;
    }

    @Override
    public int getItemCount() {
        return experiences.length;
    }

    @Override
    public void onBindViewHolder(AdapterListHomeExperience.ViewHolder viewHolder, int i) {

        final Experience experience = experiences[i];
        viewHolder.tw_experience_name.setText(experience.getName());
        viewHolder.tw_host_name.setText(experience.getHost_name());

        //IMAGE
        PicassoCache.getPicassoInstance(mActivity).load(experience.getThumbnails().getThumbnail_1x1()).placeholder(R.drawable.placeholder_experiences).into(viewHolder.iw_experience);

        //On click listener
        viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The detail screen starts only when UtilsDegusta.isFirstClick() accepts the tap.
                if(UtilsDegusta.isFirstClick()){
                    Intent detail_activity = new Intent(AdapterListHomeExperience.this.mActivity, ExperienceActivity.class);
                    detail_activity.putExtra("id_experience", experience.getId());
                    detail_activity.putExtra("origen", origen);
                    AdapterListHomeExperience.this.mActivity.startActivity(detail_activity);
                }
            }
        });

        //Promedio de puntuacion:
        if(experience.getScore() > 0){
            // Only a positive score is shown, and it is converted to text first; a score of zero
            // or less hides the view.
            viewHolder.tw_prom.setText(experience.getScore()+"");
            viewHolder.tw_prom.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tw_prom.setVisibility(View.GONE);
        }

        // The price is the city's currency symbol followed directly by the price per person, so a
        // symbol "$" and a price of 45 give "$45".
        if(actualCityConfig != null){
            viewHolder.tw_price.setText(actualCityConfig.getCurrency_symbol()+experience.getPrice_per_person());
            viewHolder.tw_price.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tw_price.setVisibility(View.GONE);
        }

        // Only the first type-info entry sets the badge. Its bg_color must be a string
        // Color.parseColor accepts, such as "#FF8800", or the bind throws
        // IllegalArgumentException.
        if(experience.getExperience_type_info() != null &&  experience.getExperience_type_info().length > 0){
            Experience.ExperienceTypeInfo experienceTypeInfo = experience.getExperience_type_info()[0];
            PicassoCache.getPicassoInstance(mActivity).load(experienceTypeInfo.getLogo()).into(viewHolder.iw_brand_icon);
            viewHolder.brand_holder.setCardBackgroundColor(Color.parseColor(experienceTypeInfo.getBg_color()));
            viewHolder.brand_holder.setVisibility(View.VISIBLE);
        }else{
            viewHolder.brand_holder.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up each subview once per inflated card, so repeated binds do not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View mRootView;

        protected ImageView iw_experience;
        protected TextView tw_experience_name, tw_host_name, tw_prom, tw_price;
        protected ImageView iw_brand_icon;
        protected CardView brand_holder;

        public ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;

            iw_experience = (ImageView) itemView.findViewById(R.id.iw_experience);
            tw_experience_name = (TextView) itemView.findViewById(R.id.tw_experience_name);
            tw_host_name = (TextView) itemView.findViewById(R.id.tw_host_name);
            tw_prom = (TextView) itemView.findViewById(R.id.tw_prom);
            tw_price = (TextView) itemView.findViewById(R.id.tw_price);
            iw_brand_icon = (ImageView) itemView.findViewById(R.id.iw_brand_icon);
            brand_holder = (CardView) itemView.findViewById(R.id.brand_holder);
        }

    }

}
