/*
 * Binds an array of experiences into RecyclerView cards that show only name, host and a 1x1
 * thumbnail, using the older flat card layout. Tapping a card opens ExperienceActivity with the
 * experience id and the fixed origen "home_experiencias". The constructor reads the session's city
 * and the stored experiences config in the same way as the newer adapter. onCreateViewHolder
 * inflates a card, ViewHolder caches its three subviews, and onBindViewHolder fills them by
 * position.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.ExperienceActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.Experience;

public class AdapterListHomeExperienceOld extends RecyclerView.Adapter<AdapterListHomeExperienceOld.ViewHolder> {

    private LayoutInflater inflater;

    private Activity mActivity;
    Experience[] experiences;
    ConfigExperiencesModel.ExperienceCitie actualCityConfig = null;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The experiences
     * array must not be null, because getItemCount reads its length.
     */
    public AdapterListHomeExperienceOld(Context context, Experience[] experiences){

        inflater = LayoutInflater.from(context);
        this.mActivity = (Activity) context;
        this.experiences = experiences;

        //obtengo configuraciones:
        SessionCommonPref sessionCommonPref = new SessionCommonPref(mActivity);
        SessionCiudad session = new SessionCiudad(mActivity);
        // The loop stops at the first city whose id equals the session city's id; with no config
        // or no match, actualCityConfig stays null.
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
    public AdapterListHomeExperienceOld.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        // The view is inflated with the parent for layout params but not attached; RecyclerView
        // attaches it.
        itemView = inflater.inflate(R.layout.layout_experience_box_flat_old, parent, false);
        AdapterListHomeExperienceOld.ViewHolder vr = new AdapterListHomeExperienceOld.ViewHolder(itemView);
        return vr;
    }

    @Override
    public int getItemCount() {
        return experiences.length;
    }

    @Override
    public void onBindViewHolder(AdapterListHomeExperienceOld.ViewHolder viewHolder, int i) {

        // Each row reads the array at the bound position, so the array must not change length
        // without the adapter being notified.
        final Experience experience = experiences[i];
        viewHolder.tw_experience_name.setText(experience.getName());
        viewHolder.tw_host_name.setText(experience.getHost_name());

        //IMAGE
        PicassoCache.getPicassoInstance(mActivity).load(experience.getThumbnails().getThumbnail_1x1()).placeholder(R.drawable.placeholder_experiences).into(viewHolder.iw_experience);

        //On click listener
        viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only a tap that UtilsDegusta.isFirstClick() accepts starts the detail activity.
                if(UtilsDegusta.isFirstClick()){
                    Intent detail_activity = new Intent(AdapterListHomeExperienceOld.this.mActivity, ExperienceActivity.class);
                    detail_activity.putExtra("id_experience", experience.getId());
                    // The origen extra is always "home_experiencias" here, whatever screen holds
                    // this adapter.
                    detail_activity.putExtra("origen", "home_experiencias");
                    AdapterListHomeExperienceOld.this.mActivity.startActivity(detail_activity);
                }
            }
        });

    }

    /**
     * Holds the root view for the click listener plus the three subviews this layout binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View mRootView;

        protected ImageView iw_experience;
        protected TextView tw_experience_name, tw_host_name;


        public ViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;

            iw_experience = (ImageView) itemView.findViewById(R.id.iw_experience);
            tw_experience_name = (TextView) itemView.findViewById(R.id.tw_experience_name);
            tw_host_name = (TextView) itemView.findViewById(R.id.tw_host_name);
        }

    }

}
