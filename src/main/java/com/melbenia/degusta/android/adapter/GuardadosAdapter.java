/*
 * Lists saved restaurants, binding each row of item_rest_favorito through a ViewHolder cached in
 * the row's tag. getView fills name, zone, joined cuisines, price and the three averages, toggles
 * the price and score blocks by their values, and, when the shared global config reports a
 * reservations system above version 1, shows either a percentage discount or a benefit with its
 * icon. Every bind resets the row's click listener to open RestaurantActivity for that row's
 * restaurant id and loads the thumbnail with a placeholder. The SessionCommonPref built in the
 * constructor is read on each bind for that config.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class GuardadosAdapter extends BaseAdapter{

    List<Restaurant> restaurants;
    private Activity mActivity;
    LayoutInflater inflater;

    SessionCommonPref sessionCommonPref;
    public GuardadosAdapter(Activity activity, List<Restaurant> restaurants) {
        this.restaurants = restaurants;
        mActivity = activity;
        inflater = mActivity.getLayoutInflater();

        sessionCommonPref = new SessionCommonPref(mActivity);
    }

    @Override
    public int getCount() {
        return restaurants.size();
    }

    @Override
    public Object getItem(int position) {
        return restaurants.get(position);
    }

    /**
     * Uses the restaurant's own id rather than the position, so the id follows the item if the
     * list order changes.
     */
    @Override
    public long getItemId(int position) {
        return restaurants.get(position).getId();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Restaurant actual_rest = restaurants.get(position);

        final ViewHolder holder;
        // Views are looked up only when a row is inflated; a recycled row reuses the holder from
        // its tag, so each branch below must set every view it may have changed before.
        if(convertView == null) {

            convertView = inflater.inflate(R.layout.item_rest_favorito,parent, false);

            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.tw_rest_name);
            holder.zone = (TextView)convertView.findViewById(R.id.tw_rest_zone);
            holder.cuisine = (TextView)convertView.findViewById(R.id.tw_rest_cuisine);
            holder.price = (TextView)convertView.findViewById(R.id.tw_rest_price);

            holder.prom_food = (TextView)convertView.findViewById(R.id.tw_prom_food);
            holder.prom_service = (TextView)convertView.findViewById(R.id.tw_prom_service);
            holder.prom_decor = (TextView)convertView.findViewById(R.id.tw_prom_decor);

            holder.reviews = (TextView)convertView.findViewById(R.id.tw_reviews);

            holder.riv_rest = (RoundedImageView)convertView.findViewById(R.id.riv_img_rest);
            holder.saved_badge = (ImageView)convertView.findViewById(R.id.iw_saved_badge);
            holder.ll_item_search_score = (LinearLayout)convertView.findViewById((R.id.ll_item_search_score));

            holder.ll_discount_2 = convertView.findViewById(R.id.ll_discount_2);
            holder.ll_benefit_2 = convertView.findViewById(R.id.ll_benefit_2);

            holder.tw_discount_2 = (TextView) convertView.findViewById(R.id.tw_discount_2);
            holder.tw_discount_hasta_2 = (TextView) convertView.findViewById(R.id.tw_discount_hasta_2);

            holder.iw_benefit_icon = (ImageView) convertView.findViewById(R.id.iw_benefit_icon);
            holder.tw_benefit_description = (TextView) convertView.findViewById(R.id.tw_benefit_description);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.saved_badge.setVisibility(View.VISIBLE);
        holder.name.setText( actual_rest.getRestaurant_name());
        holder.zone.setText(actual_rest.getContact_info().getNeighborhood());
        String cuisine_join = "";
        // Joins cuisines with " · " placed before every entry except the first, e.g.
        // {"Italiana","Pizza"} gives "Italiana · Pizza"; an empty array gives "".
        for(int i=0;i < actual_rest.getCuisine().length;i++){
            String cuisine_conector = " · ";
            cuisine_conector = (i == 0)? "" : cuisine_conector;
            cuisine_join += cuisine_conector + actual_rest.getCuisine()[i];
        }
        holder.cuisine.setText(cuisine_join);
        holder.price.setText(actual_rest.getScore().getFormatted_price());

        // Concatenating with an empty string hands setText text rather than a number.
        holder.prom_food.setText(""+actual_rest.getScore().getFood());
        holder.prom_service.setText(""+actual_rest.getScore().getService());
        holder.prom_decor.setText(""+actual_rest.getScore().getDecor());

        holder.reviews.setText(actual_rest.getScore().getReviews() + " comentarios");

        // Price text stays only when the score's price is above zero; the formatted string is
        // still set either way.
        if(actual_rest.getScore().getPrice() > 0){
            holder.price.setVisibility(View.VISIBLE);
        }else{
            holder.price.setVisibility(View.GONE);
        }

        // The score block hides for restaurants with no reviews, so zero averages are not shown.
        if(actual_rest.getScore().getReviews() > 0) {
            holder.ll_item_search_score.setVisibility(View.VISIBLE);
        }else{
            holder.ll_item_search_score.setVisibility(View.GONE);
        }

        // Reservation discounts and benefits (reservations system v2)
        if(sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1) {

            // A zero or negative max discount/benefit hides both rows; otherwise
            // getMax_is_discount picks which of the two is shown.
            if(actual_rest.getServices().getReservation_details().getMax_discount_benefit() > 0){

                // SHOW MAX DISCOUNT
                if(actual_rest.getServices().getReservation_details().getMax_is_discount() > 0){
                    holder.tw_discount_2.setText(actual_rest.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");

                    // The extra label appears only when more than one discount exists, e.g. a
                    // count of 3 shows it next to "20% OFF", a count of 1 hides it.
                    if (actual_rest.getServices().getReservation_details().getDiscount_count() > 1) {
                        holder.tw_discount_hasta_2.setVisibility(View.VISIBLE);
                    } else {
                        holder.tw_discount_hasta_2.setVisibility(View.GONE);
                    }

                    holder.ll_discount_2.setVisibility(View.VISIBLE);
                    holder.ll_benefit_2.setVisibility(View.GONE);
                }

                // SHOW MAX BENEFIT
                else{
                    holder.tw_benefit_description.setText(actual_rest.getServices().getReservation_details().getDiscount_benefit_description());

                    // The benefit icon is fetched by URL from the benefit type through
                    // UtilsDegusta, loaded without a placeholder.
                    PicassoCache.getPicassoInstance(mActivity)
                            .load(UtilsDegusta.getUrlDiscountXXXHDPI(mActivity,actual_rest.getServices().getReservation_details().getMax_discount_benefit_type()))
                            .into(holder.iw_benefit_icon);

                    holder.ll_discount_2.setVisibility(View.GONE);
                    holder.ll_benefit_2.setVisibility(View.VISIBLE);
                }

            } else {
                holder.ll_discount_2.setVisibility(View.GONE);
                holder.ll_benefit_2.setVisibility(View.GONE);
            }

        }
        else{
            holder.ll_discount_2.setVisibility(View.GONE);
            holder.ll_benefit_2.setVisibility(View.GONE);
        }


        // A new listener is set on every bind so a recycled row opens the restaurant it currently
        // shows, not the one it was first built for; isFirstClick gates repeated taps.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                    intent.putExtra("id_restaurant", actual_rest.getId());
                    mActivity.startActivity(intent);
                }
            }
        });

        // A null or empty thumbnail is passed as null so the placeholder image shows instead of a
        // request for an empty path; images are resized to 300 by 300 and center-cropped.
        PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getThumbnail() == null || actual_rest.getThumbnail().isEmpty() ? null : actual_rest.getThumbnail()).placeholder(R.drawable.rest_sin_foto).resize(300,300).centerCrop().into(holder.riv_rest);
        return convertView;
    }


    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    static class ViewHolder {
        TextView name;
        TextView zone;
        TextView price;
        TextView cuisine;
        RoundedImageView riv_rest;

        TextView prom_food;
        TextView prom_service;
        TextView prom_decor;
        TextView reviews;
        ImageView saved_badge;
        LinearLayout ll_item_search_score;

        // Reservation discount/benefit views
        protected View ll_discount_2;
        protected View ll_benefit_2;
        protected TextView tw_discount_2;
        protected TextView tw_discount_hasta_2;

        protected ImageView iw_benefit_icon;
        protected TextView tw_benefit_description;
    }

}
