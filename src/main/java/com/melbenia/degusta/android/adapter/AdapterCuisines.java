/*
 * Shows cuisine thumbnails in a RecyclerView and turns a tap into a filtered restaurant search. On
 * a tap, the cached filters are cleared and a new filter holding only that cuisine's name is
 * saved. A restaurant search sorted by "food" with a limit of 10 is built and serialised to JSON.
 * ResultSearchFragment then opens in the activity's content frame with a back-stack entry.
 */
package com.melbenia.degusta.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.fragment.ResultSearchFragment;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ResultCuisines;
import com.google.gson.Gson;

public class AdapterCuisines extends RecyclerView.Adapter<AdapterCuisines.ViewHolder> {
    private LayoutInflater inflater;
    private DegustaBaseActivity mActivity;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    ResultCuisines.RCuisine[] cuisines;

    public AdapterCuisines(DegustaBaseActivity activity, ResultCuisines.RCuisine[] data){
        this.inflater = LayoutInflater.from(activity);
        this.mActivity = activity;
        this.cuisines = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_tipo_cocina, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return cuisines != null ? cuisines.length : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final ResultCuisines.RCuisine cuisine = cuisines[position];
        // Loads the cuisine's thumbnail_16x9 image through the shared Picasso instance.
        PicassoCache.getPicassoInstance(mActivity).load(cuisine.getThumbnail_16x9()).into(holder.iw_cocina);

        holder.root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap only acts when UtilsDegusta.isFirstClick() returns true.
                if(UtilsDegusta.isFirstClick()){

                    // The old cached filter is deleted before the new one is saved, so the search
                    // starts from this single cuisine; the "food" sort is saved the same way
                    // below.
                    ParamsFiltersModel.delete_cache_filter();

                    ParamsFiltersModel paramsFiltersModel = new ParamsFiltersModel();

                    String [] cuisines = {cuisine.getName()};

                    paramsFiltersModel.setCuisine(cuisines);
                    ParamsFiltersModel.save_cache_filter(paramsFiltersModel);


                    ParamsSearchFilters paramsSearchFilters = new ParamsSearchFilters();
                    paramsSearchFilters.setSearch_type("restaurants");
                    paramsSearchFilters.setSort("food");
                    paramsSearchFilters.setLimit(10);
                    paramsSearchFilters.setParamsFiltersModel(paramsFiltersModel);

                    ParamsSearchFilters.save_sort("food");

                    Gson gson = new Gson();

                    Bundle bundle = new Bundle();
                    bundle.putString("search_json", gson.toJson(paramsSearchFilters));
                    bundle.putString("search_type", "filter_search");
                    // The title is the cuisine name and the filter count is 1, matching the single
                    // filter set above.
                    bundle.putString("search_title", cuisines[0]);
                    bundle.putInt("selected_filter_count", 1);

                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    Fragment fragment = new ResultSearchFragment();
                    fragment.setArguments(bundle);
                    // Because the replace is added to the back stack, Back returns to the cuisine
                    // list. commitAllowingStateLoss also lets the transaction run after the
                    // activity state was saved.
                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, fragment, ResultSearchFragment.TAG)
                            .addToBackStack(ResultSearchFragment.TAG)
                            .commitAllowingStateLoss();

                }

            }
        });

    }


    /**
     * Looks up the tap target and the image view once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iw_cocina;
        protected View root_view;

        public ViewHolder(View itemView) {
            super(itemView);

            root_view = itemView.findViewById(R.id.root_view);
            iw_cocina = (ImageView) itemView.findViewById(R.id.iw_cocina);

        }

    }

}
