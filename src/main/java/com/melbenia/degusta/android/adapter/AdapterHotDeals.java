/*
 * Binds a RestaurantList array into hot-deal cards, each showing the restaurant name, its
 * neighborhood in parentheses, the deal's percentage and range text, a food score when positive,
 * and a square picture. Tapping a card opens RestaurantActivity for that restaurant.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.RestaurantList;
import com.squareup.picasso.NetworkPolicy;

public class AdapterHotDeals extends RecyclerView.Adapter<AdapterHotDeals.ViewHolder> {

    RestaurantList[] restaurants;
    private LayoutInflater inflater;
    private DegustaBaseActivity mActivity;
    int id_list;

    public AdapterHotDeals(DegustaBaseActivity activity, RestaurantList[] restaurantLists, int id_l) {
        inflater = LayoutInflater.from(activity);
        this.mActivity = activity;
        this.restaurants = restaurantLists;
        id_list = id_l;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_hot_deal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null array yields an empty list, so onBindViewHolder is never asked to read from it.
        return (restaurants != null ? this.restaurants.length : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Each RestaurantList entry wraps a Restaurant: discount, range text and picture URL are
        // read from the entry itself, while name, score and neighborhood come from the wrapped
        // Restaurant.
        final Restaurant restaurant = restaurants[position].getRestaurant();

        // A food score of zero or less hides the badge with GONE; the else branch is needed
        // because a recycled holder keeps the visibility of its last binding.
        if (restaurant.getScore().getFood() > 0) {
            holder.tw_prom.setText("" + restaurant.getScore().getFood());
            holder.tw_prom.setVisibility(View.VISIBLE);
        } else {
            holder.tw_prom.setVisibility(View.GONE);
        }
        holder.tw_rest_name.setText(restaurant.getRestaurant_name());
        // Example: a discount of 25 renders as "25% OFF".
        holder.tw_discount.setText(restaurants[position].getDiscount() + "% OFF");
        holder.tw_limited.setText(restaurants[position].getHot_deal_range_text());

        holder.tw_zona.setText("(" + restaurant.getContact_info().getNeighborhood() + ")");

        // The picture is resized and center-cropped to a 300x300 square; NO_CACHE makes Picasso
        // skip its disk cache and load it through the network.
        PicassoCache.getPicassoInstance(mActivity)
                .load(restaurants[position].getPicture_url_square())
                .placeholder(R.drawable.placeholder_no_foto_feed)
                .resize(300, 300)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .centerCrop()
                .into(holder.iw_rest);

        holder.root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored unless UtilsDegusta.isFirstClick() returns true; the restaurant
                // id travels to RestaurantActivity as the "id_restaurant" extra.
                if (!UtilsDegusta.isFirstClick()) {
                    return;
                }
                Intent intent_rest = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                intent_rest.putExtra("id_restaurant", restaurant.getId());
                mActivity.startActivity(intent_rest);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected View root_view;
        protected ImageView iw_rest;
        protected TextView tw_rest_name;
        protected TextView tw_prom, tw_discount, tw_limited, tw_zona;

        public ViewHolder(View item_view) {
            super(item_view);

            // root_view is looked up by id inside the inflated card rather than being the card
            // itself, so that child is what receives the click listener.
            root_view = item_view.findViewById(R.id.root_view);
            iw_rest = item_view.findViewById(R.id.iw_rest);
            tw_rest_name = item_view.findViewById(R.id.tw_rest_name);
            tw_prom = item_view.findViewById(R.id.tw_prom);
            tw_discount = item_view.findViewById(R.id.tw_discount);
            tw_limited = item_view.findViewById(R.id.tw_limited);
            tw_zona = item_view.findViewById(R.id.tw_zona);
        }

    }
}
