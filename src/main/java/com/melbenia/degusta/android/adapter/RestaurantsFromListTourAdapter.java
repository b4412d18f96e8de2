/*
 * Binds a list's restaurant-tour entries into a RecyclerView. A header row shows the list's name,
 * its optional description and its picture. Each item row shows one restaurant's name, cuisines,
 * food score, square photo, open tag and up to two tour prices. The constructor captures the
 * hosting activity and its session. After that, the RecyclerView calls onCreateViewHolder and
 * onBindViewHolder for items and the header interface methods for the header. Tapping a row or its
 * button opens RestaurantActivity with the restaurant's id.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Lista;
import com.melbenia.degusta.android.model.RV2_RestaurantDiscountBenefit;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.RestaurantList;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Item positions index restaurants directly, so any header offset must be removed before binding.
 * getItemCount counts restaurants only, not the header.
 */
public class RestaurantsFromListTourAdapter extends RecyclerView.Adapter<RestaurantsFromListTourAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.HeaderRecyclerView{

    private LayoutInflater inflater;
    private Activity mActivity;

    Context context;
    /**
     * Kept by reference, not copied. Its length is the item count, and any entry may wrap a null
     * restaurant.
     */
    RestaurantList[] restaurants;
    SessionCommonPref sessionCommonPref;
    /**
     * Pixel width given to the header row's layout params.
     */
    int width;

    SessionManager sessionDg;
    String core_cdn;
    String list_type;
    Lista lista;

    /**
     * context must be an Activity that is also a DegustaBaseActivity, or the casts below throw
     * ClassCastException.
     */
    public RestaurantsFromListTourAdapter(Context context, RestaurantList[] restaurants, int width, String list_type, Lista lista) {
        this.inflater = LayoutInflater.from(context);
        this.mActivity = (Activity) context;
        this.context = context;
        this.restaurants = restaurants;
        this.width = width;
        this.list_type = list_type;
        this. lista = lista;

        sessionCommonPref = new SessionCommonPref(context);
        core_cdn = sessionCommonPref.get_degusta_global_config().getCore_cdn();

        ((DegustaBaseActivity) mActivity).init_session();
        // The session is read only after init_session has been called on the same activity.
        sessionDg = ((DegustaBaseActivity) mActivity).getSessionDg();
    }

    //MANDATORY OVERRIDABLE METHODS

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.layout_restaurant_from_list_rest_tour, parent, false);

        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return restaurants.length;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_header_lista, parent, false);
        // Forces the header to the constructor's width with a height that wraps its content.
        view.setLayoutParams(new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT));
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder view = (HeaderViewHolder)holder;
        view.tw_title_list.setText(lista.getList_name());
        // A null or empty description hides the view with GONE, so it takes no space in the
        // header.
        if(lista.getDescription()!=null && !lista.getDescription().isEmpty()) {
            view.tw_description_list.setText(lista.getDescription());
            view.tw_description_list.setVisibility(View.VISIBLE);
        }else{
            view.tw_description_list.setVisibility(View.GONE);
        }

        // The header uses the global Picasso instance, unlike the rows, and shows the placeholder
        // until the list picture arrives.
        Picasso.get()
                .load(lista.getPicture_url())
                .placeholder(R.drawable.placeholder_no_foto_feed)
                .into(view.iw_list);

        view.header_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // If an entry has no restaurant, its row is cleared and its click listeners removed.
        final Restaurant restaurant = restaurants[position].getRestaurant();
        // The square picture comes from the list entry, not from the Restaurant object.
        String picture_url_square = restaurants[position].getPicture_url_square();

        if(restaurant!=null) {
            holder.tw_name_rest.setText(restaurant.getRestaurant_name());

            String cuisine = "";
            if (restaurant.getCuisine() != null) {
                // Joins cuisines with ", " and no leading separator; for example ["Peruana",
                // "Criolla"] becomes "Peruana, Criolla". A null or empty array leaves the string
                // empty.
                for (int i = 0; i < restaurant.getCuisine().length; i++) {
                    cuisine = cuisine + (i == 0 ? restaurant.getCuisine()[i] : ", " +
                            restaurant.getCuisine()[i]);
                }
            }

            if (!cuisine.isEmpty()) {
                holder.tw_cuisine.setText(cuisine);
                holder.tw_cuisine.setVisibility(View.VISIBLE);
            } else {
                holder.tw_cuisine.setText("");
                // INVISIBLE rather than GONE, so the row keeps its layout even when no cuisine is
                // listed.
                holder.tw_cuisine.setVisibility(View.INVISIBLE);
            }

            // String concatenation turns the food score into text, whatever its numeric type.
            holder.tw_prom_food.setText("" + restaurant.getScore().getFood());

            // Clears the picture a recycled row still holds, so the previous restaurant's photo is
            // not shown while the new one loads.
            holder.iw_img_main.setImageBitmap(null);

            // NO_CACHE skips the disk cache and fetches from the network. resize then centerCrop
            // scales the image to fill a 600x600 square and trims the overflow.
            PicassoCache.getPicassoInstance(mActivity).load(picture_url_square)
                    .resize(600, 600)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .centerCrop().into(holder.iw_img_main);

            // The whole inflated row is clickable. Navigation happens only when
            // UtilsDegusta.isFirstClick() returns true, and the final restaurant captured here
            // carries the id.
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        Intent i = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        i.putExtra("id_restaurant", restaurant.getId());
                        mActivity.startActivity(i);
                    }
                }
            });

            // Same target and extra as the row click, so the button and the row lead to the same
            // screen.
            holder.btn_reservar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        Intent i = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        i.putExtra("id_restaurant", restaurant.getId());
                        mActivity.startActivity(i);
                    }
                }
            });

            // First "restaurant_tour" benefit is shown as lunch, any later one as dinner
            RV2_RestaurantDiscountBenefit rV2_lunch = null;
            RV2_RestaurantDiscountBenefit rV2_diner = null;
            for (RV2_RestaurantDiscountBenefit rV2_RestaurantDiscountBenefit : restaurant.getDiscounts()) {
                // equalsIgnoreCase also matches any casing of the type. With tour benefits A, B
                // and C in that order, lunch is A and dinner is C, because each later match
                // overwrites rV2_diner.
                if (rV2_RestaurantDiscountBenefit.getBenefit_type().equalsIgnoreCase("restaurant_tour") && rV2_lunch == null) {
                    rV2_lunch = rV2_RestaurantDiscountBenefit;
                } else if (rV2_RestaurantDiscountBenefit.getBenefit_type().equalsIgnoreCase("restaurant_tour") && rV2_lunch != null) {
                    rV2_diner = rV2_RestaurantDiscountBenefit;
                }
            }
            if (rV2_lunch != null) {
                // Label format is unit, ": ", currency symbol, then benefit; for example unit
                // "Menu", symbol "$" and benefit "20" give "Menu: $20".
                holder.tw_menu_lunch.setText(rV2_lunch.getUnit() + ": " + rV2_lunch.getCurrency_symbol() + rV2_lunch.getBenefit());
                holder.tw_menu_lunch.setVisibility(View.VISIBLE);
            } else {
                holder.tw_menu_lunch.setVisibility(View.GONE);
            }

            if (rV2_diner != null) {
                holder.tw_menu_diner.setText(rV2_diner.getUnit() + ": " + rV2_diner.getCurrency_symbol() + rV2_diner.getBenefit());
                holder.tw_menu_diner.setVisibility(View.VISIBLE);
            } else {
                holder.tw_menu_diner.setVisibility(View.GONE);
            }

            // The open tag is shown in upper case only when the hours object and its tag are both
            // present and the tag is non-empty; otherwise it is hidden.
            if(restaurant.getHours_in_spanish() != null &&  restaurant.getHours_in_spanish().getOpen_tag_for_search_results() != null && !restaurant.getHours_in_spanish().getOpen_tag_for_search_results().isEmpty()){
                holder.tw_open_now.setText(restaurant.getHours_in_spanish().getOpen_tag_for_search_results().toUpperCase());
                holder.tw_open_now.setVisibility(View.VISIBLE);
            }else{
                holder.tw_open_now.setVisibility(View.GONE);
            }

        } else {
            holder.tw_name_rest.setText("");
            holder.tw_cuisine.setText("");
            holder.tw_prom_food.setText("");
            // Cancelling the pending load stops an image requested for an earlier restaurant from
            // landing on this cleared row.
            PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.iw_img_main);
            holder.iw_img_main.setImageBitmap(null);
            holder.root_view.setOnClickListener(null);
            holder.btn_reservar.setOnClickListener(null);
            holder.tw_menu_lunch.setVisibility(View.GONE);
            holder.tw_menu_diner.setVisibility(View.GONE);
            holder.tw_open_now.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every child view once when the row is created, so binding does no findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected View root_view;
        protected ImageView iw_img_main;
        protected TextView tw_name_rest;
        protected TextView tw_cuisine;
        protected TextView tw_prom_food;
        protected TextView tw_open_now;
        protected TextView tw_menu_lunch;
        protected TextView tw_menu_diner;
        protected Button btn_reservar;

        public ViewHolder(View view) {
            super(view);
            root_view = view;

            iw_img_main = (ImageView) view.findViewById(R.id.iw_img_main);
            tw_name_rest = (TextView) view.findViewById(R.id.tw_name_rest);
            tw_cuisine = (TextView) view.findViewById(R.id.tw_cuisine);
            tw_prom_food = (TextView) view.findViewById(R.id.tw_prom_food);
            tw_open_now = (TextView) view.findViewById(R.id.tw_open_now);
            tw_menu_lunch = (TextView) view.findViewById(R.id.tw_menu_lunch);
            tw_menu_diner = (TextView) view.findViewById(R.id.tw_menu_diner);
            btn_reservar = (Button) view.findViewById(R.id.btn_reservar);
        }
    }

    /**
     * Holds the header's title, description and image views. header_view is the root, which
     * onBindHeaderView makes visible.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View header_view;
        public TextView tw_title_list;
        public TextView tw_description_list;
        public ImageView iw_list;

        public HeaderViewHolder(View v) {
            super(v);
            this.header_view = v;
            tw_title_list = (TextView)v.findViewById(R.id.tw_title_list);
            tw_description_list = (TextView)v.findViewById(R.id.tw_description_list);
            iw_list = (ImageView)v.findViewById(R.id.iw_list);
        }
    }
}
