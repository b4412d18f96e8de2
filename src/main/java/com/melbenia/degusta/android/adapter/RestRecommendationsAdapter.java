/*
 * A RecyclerView adapter that shows recommended restaurants as cards with a name, a food score, a
 * neighborhood and a thumbnail. Tapping a card opens RestaurantActivity with that restaurant's id.
 * A null array yields no rows, and a null entry leaves its row unbound.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.squareup.picasso.NetworkPolicy;

public class RestRecommendationsAdapter extends RecyclerView.Adapter<RestRecommendationsAdapter.ViewHolder> {

    Restaurant[] restaurants;
    private LayoutInflater inflater;
    private DegustaBaseActivity mActivity;

    Typeface awesomeFont;
    Typeface regularFont;

    public RestRecommendationsAdapter(DegustaBaseActivity mActivity, Restaurant[] restaurants) {
        this.inflater = LayoutInflater.from(mActivity);
        this.mActivity = mActivity;
        this.restaurants = restaurants;

        // Both typefaces are read from the app's assets once, when the adapter is built, rather
        // than on every bind.
        awesomeFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Degusta.ttf");
        regularFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/proximanova-semibold.ttf");
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.layout_rest_otra_recomendacion, parent, false);
        ViewHolder viewHolder = new ViewHolder(layout);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero items instead of failing.
        return restaurants != null ? restaurants.length : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Restaurant restaurant = restaurants[position];
        String imgUrl = restaurant != null ? restaurant.getThumbnail() : null;
        // When the entry is null, the binding below is skipped for that position.
        if (restaurant != null) {

            holder.tw_rest_name.setText(restaurant.getRestaurant_name());

            // The score shows only when a score object exists and its food value is positive, so
            // 4.5 appears as "4.5" while 0.0 hides the view.
            if(restaurant.getScore() != null && restaurant.getScore().getFood() > 0.0){
                holder.tw_prom_food.setText("" + restaurant.getScore().getFood());
                holder.tw_prom_food.setVisibility(View.VISIBLE);
            }else{
                holder.tw_prom_food.setVisibility(View.GONE);
            }

            // getContact_info() must be non-null for every bound restaurant.
            holder.tw_zone.setText(restaurant.getContact_info().getNeighborhood());

            // Picasso loads the thumbnail at 300x300 with a center crop and shows the placeholder
            // while it loads. NO_CACHE skips the disk cache and forces a network fetch.
            PicassoCache.getPicassoInstance(mActivity)
                    .load(imgUrl)
                    .placeholder(R.drawable.placeholder_no_foto_feed)
                    .resize(300,300)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .centerCrop()
                    .into(holder.iw_rest);


            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UtilsDegusta.isFirstClick()) {
                        // The intent is built with the application context but started from the
                        // activity, so the new screen joins the activity's task.
                        Intent intent = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        intent.putExtra("id_restaurant", restaurant.getId());
                        mActivity.startActivity(intent);
                    }
                }
            });
        }
    }



    /**
     * Looks up the row's views once per holder. tw_zone maps to R.id.tw_rest_zone and tw_prom_food
     * maps to R.id.tw_prom.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected View root_view;
        protected ImageView iw_rest;
        protected TextView tw_rest_name;
        protected TextView tw_zone;
        protected TextView tw_prom_food;

        public ViewHolder(View view) {
            super(view);
            root_view = view.findViewById(R.id.root_view);
            iw_rest = (ImageView) view.findViewById(R.id.iw_rest);
            tw_rest_name = (TextView) view.findViewById(R.id.tw_rest_name);
            tw_zone = (TextView) view.findViewById(R.id.tw_rest_zone);
            tw_prom_food = (TextView) view.findViewById(R.id.tw_prom);
        }
    }
}
