/*
 * RecyclerView adapter that turns each Restaurant in the list into a card showing its name, food
 * score, neighborhood, today's reservation count, a discount or benefit badge and a thumbnail.
 * Tapping a card opens RestaurantActivity for that restaurant. Which badge views are used depends
 * on the reservations system version in the global config from SessionCommonPref. Version 2 and
 * above uses the percentage-or-benefit views. Otherwise the older single discount view is used,
 * and SessionManager's login and foodie state picks which discount it shows. The context given to
 * the constructor must be an Activity.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.squareup.picasso.NetworkPolicy;

import java.util.List;

public class VistosRecientementeAdapter extends RecyclerView.Adapter<VistosRecientementeAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Activity mActivity;
    Context context;
    List<Restaurant> restaurants;
    SessionManager sessionDg;
    SessionCommonPref sessionCommonPref;


    public VistosRecientementeAdapter(Context context, List<Restaurant> restaurants){
        this.inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException for a non-Activity context. mActivity is later used
        // for Picasso and to start RestaurantActivity.
        this.mActivity = (Activity)context;
        this.context = context;
        this.restaurants = restaurants;
        // Both session objects are created once here and read again on every bind, so config or
        // login changes show up when rows are rebound.
        sessionDg = new SessionManager(context);
        sessionCommonPref = new SessionCommonPref(context);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never reached with a null list.
        return restaurants == null ? 0 : restaurants.size();
    }

    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.layout_rest_vistos_section, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        Restaurant restaurant = restaurants.get(position);
        String thumbnail = restaurant != null ? restaurant.getThumbnail() : null;
        // All binding, including the click listener, happens only for non-null entries.
        if (restaurant != null){
            holder.tw_rest_name.setText(restaurant.getRestaurant_name());
            // The score is shown only when a score object exists and its food value is positive. A
            // food score of 0.0 hides the view rather than showing "0.0".
            if (restaurant.getScore() != null && restaurant.getScore().getFood() > 0.0){
                holder.tw_prom_food.setText("" + restaurant.getScore().getFood());
                holder.tw_prom_food.setVisibility(View.VISIBLE);
            }else {
                holder.tw_prom_food.setVisibility(View.GONE);
            }
            holder.tw_zone.setText(restaurant.getContact_info().getNeighborhood());
            // The count picks the Spanish singular or plural: 1 gives "1 reserva para hoy", 3
            // gives "3 reservas para hoy", and 0 hides the line.
            if (restaurant.getReservations_for_today() > 0){
                if (restaurant.getReservations_for_today() > 1) {
                    holder.tw_today_reservation.setText(restaurant.getReservations_for_today() + " reservas para hoy");
                }else {
                    holder.tw_today_reservation.setText(restaurant.getReservations_for_today() + " reserva para hoy");
                }
                holder.tw_today_reservation.setVisibility(View.VISIBLE);
            }else {
                holder.tw_today_reservation.setVisibility(View.GONE);
            }

            //DESC O BENEFITS
            if (sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1) {
                //V2
                holder.ll_discount.setVisibility(View.GONE);
                // In V2 the old discount container is always hidden. A positive
                // max_discount_benefit shows exactly one V2 view: the percentage badge when
                // max_is_discount is positive, otherwise the benefit description and icon.
                if (restaurant.getServices().getReservation_details().getMax_discount_benefit() > 0){
                    if (restaurant.getServices().getReservation_details().getMax_is_discount() > 0) {
                        // For example, a max of 20 shows "20% OFF". The extra view
                        // tw_discount_hasta_2 appears only when discount_count is above 1.
                        holder.tw_discount_2.setText(restaurant.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");
                        if (restaurant.getServices().getReservation_details().getDiscount_count() > 1) {
                            holder.tw_discount_hasta_2.setVisibility(View.VISIBLE);
                        } else {
                            holder.tw_discount_hasta_2.setVisibility(View.GONE);
                        }
                        holder.ll_discount_2.setVisibility(View.VISIBLE);
                        holder.ll_benefit_2.setVisibility(View.GONE);
                    }else {
                        holder.tw_benefit_description.setText(restaurant.getServices().getReservation_details().getDiscount_benefit_description());
                        // The icon URL comes from UtilsDegusta using the benefit type, and is
                        // loaded into the benefit image view.
                        PicassoCache.getPicassoInstance(context).load(UtilsDegusta.getUrlDiscountXXXHDPI(context,restaurant.getServices().getReservation_details().getMax_discount_benefit_type())).into(holder.iw_benefit_icon);
                        holder.ll_discount_2.setVisibility(View.GONE);
                        holder.ll_benefit_2.setVisibility(View.VISIBLE);
                    }
                }else {
                    // With no discount or benefit, both V2 views are hidden so a recycled holder
                    // shows neither.
                    holder.ll_discount_2.setVisibility(View.GONE);
                    holder.ll_benefit_2.setVisibility(View.GONE);
                }

            }else {
                // The V2 views are hidden first because holders are recycled and may still show V2
                // content from an earlier bind.
                holder.ll_discount_2.setVisibility(View.GONE);
                holder.ll_benefit_2.setVisibility(View.GONE);
                //V1
                if (restaurant.getServices().getReservation_details().getFoodie_discount()>0){
                    // When a foodie discount exists, a logged-in user whose foodie value is
                    // positive sees it. Everyone else sees the reservation discount, or nothing.
                    // Example: foodie 30 and reservation 10 show "30%" to a foodie user and "10%"
                    // to others.
                    if(!(sessionDg.isLoggedIn() && sessionDg.getUserInstance() != null && sessionDg.getUserInstance().getUser_data().getFoodie()>0)){
                        if (restaurant.getServices().getReservation_details().getReservation_discount()>0){
                            holder.tw_discount.setText(restaurant.getServices().getReservation_details().getReservation_discount() + "%");
                            holder.ll_discount.setVisibility(View.VISIBLE);
                        }else {
                            // INVISIBLE, unlike GONE, keeps the badge's space so the card layout
                            // does not shift.
                            holder.ll_discount.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        holder.tw_discount.setText(restaurant.getServices().getReservation_details().getFoodie_discount() + "%");
                        holder.ll_discount.setVisibility(View.VISIBLE);
                    }
                }else if (restaurant.getServices().getReservation_details().getReservation_discount()>0){
                    // Without a foodie discount, the reservation discount is shown alone when it
                    // is positive.
                    holder.tw_discount.setText(restaurant.getServices().getReservation_details().getReservation_discount() + "%");
                    holder.ll_discount.setVisibility(View.VISIBLE);
                }else {
                    holder.ll_discount.setVisibility(View.INVISIBLE);
                }
            }

            // The thumbnail is resized to 300x300 and center-cropped. The placeholder is shown
            // until it loads, and NO_CACHE skips reading Picasso's disk cache.
            PicassoCache.getPicassoInstance(mActivity).load(thumbnail)
                    .placeholder(R.drawable.placeholder_no_foto_feed)
                    .resize(300,300)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .centerCrop().into(holder.iw_rest);

            // The listener is replaced on every bind and captures this position's restaurant, so a
            // recycled view always opens the restaurant it currently shows.
            holder.root_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Navigation runs only when UtilsDegusta.isFirstClick() returns true.
                    if(UtilsDegusta.isFirstClick()){
                        Intent intent = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        // RestaurantActivity receives the restaurant id under the key
                        // "id_restaurant".
                        intent.putExtra("id_restaurant", restaurant.getId());
                        mActivity.startActivity(intent);
                    }
                }
            });


            // The layout includes a "see all" view, and this list always hides it.
            holder.more_view.setVisibility(View.GONE);
        }

    }

    /**
     * Each view is looked up once per holder, so binding never calls findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        protected View more_view, root_view;
        protected ImageView iw_rest;
        protected TextView tw_rest_name, tw_zone, tw_prom_food, tw_discount, tw_today_reservation;
        protected LinearLayout ll_discount;
        protected View ll_discount_2, ll_benefit_2;
        protected TextView tw_discount_2, tw_discount_hasta_2;
        protected ImageView iw_benefit_icon;
        protected TextView tw_benefit_description;

        public ViewHolder (View view){
            super(view);

            more_view = view.findViewById(R.id.rl_ver_todos);
            root_view = view.findViewById(R.id.root_view);
            iw_rest = view.findViewById(R.id.iw_rest);
            tw_rest_name = view.findViewById(R.id.tw_rest_name);
            tw_zone = view.findViewById(R.id.tw_rest_zone);
            tw_prom_food = view.findViewById(R.id.tw_prom);
            tw_discount = view.findViewById(R.id.tw_discount);
            tw_today_reservation = view.findViewById(R.id.tw_reservas_hoy);
            ll_discount = view.findViewById(R.id.ll_discount);
            ll_discount_2 = view.findViewById(R.id.ll_discount_2);
            ll_benefit_2 = view.findViewById(R.id.ll_benefit_2);
            tw_discount_2 = view.findViewById(R.id.tw_discount_2);
            tw_discount_hasta_2 = view.findViewById(R.id.tw_discount_hasta_2);
            iw_benefit_icon = view.findViewById(R.id.iw_benefit_icon);
            tw_benefit_description = view.findViewById(R.id.tw_benefit_description);

        }
    }
}
