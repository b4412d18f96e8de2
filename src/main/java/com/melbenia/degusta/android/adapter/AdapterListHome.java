/*
 * Fills the home list's restaurant rows from a RestaurantList array and repeats the array
 * endlessly: getItemCount reports Integer.MAX_VALUE and onBindViewHolder folds each position back
 * into the array with a modulo. Binding reads the global config from SessionCommonPref to choose
 * between a newer badge set (reservations system version above 1.0) and a plain percentage badge.
 * It reads the logged-in user from SessionManager to decide whether the foodie discount applies.
 * Because holders are recycled, each branch sets the visibility, and where needed the size and
 * background, of the badge views it could touch. Tapping a row opens RestaurantActivity for that
 * restaurant.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_DiscountBenefitBrand;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.RestaurantList;
import com.melbenia.degusta.android.model.ScoreRestaurant;

/**
 * Adapter para la lista del home, con efecto carrusel "infinito".
 * En realidad, el size del Adapter ha sido puesto intencionalmente a Integer.MAX_VALUE
 **/
public class AdapterListHome extends RecyclerView.Adapter<AdapterListHome.ViewHolder> {

    RestaurantList [] restaurants;
    private LayoutInflater inflater;
    private Activity mActivity;
    SessionCommonPref sessionCommonPref;
    SessionManager sessionDg;
    Context context;

    /**
     * The context is cast to Activity and later used to start RestaurantActivity, so a
     * non-Activity context fails here with a ClassCastException. Both preference helpers are built
     * once and queried on every bind.
     */
    public AdapterListHome(Context context, RestaurantList [] restaurantLists) {
        inflater = LayoutInflater.from(context);
        this.mActivity = (Activity) context;
        this.context = context;
        this.restaurants = restaurantLists;
        sessionCommonPref = new SessionCommonPref(context);
        sessionDg = new SessionManager(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_nuevo_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Maps the virtual position onto the array. With 5 entries, position 12 gives 12 % 5 = 2,
        // the third entry, so the sequence repeats every 5 rows. The array therefore needs at
        // least one entry.
        int position_real = position % restaurants.length;

        final Restaurant restaurant = restaurants[position_real].getRestaurant();
        final String picture_url_square = restaurants[position_real].getPicture_url_square();

        // With a null Restaurant the row is blanked, so it keeps no text, badge or click target
        // of whatever entry last used this holder.
        if (restaurant != null) {

            holder.tw_rest_name.setText(restaurant.getRestaurant_name());
            // The 2x1 logo is turned back on only in the branded_2x1 branch below, so it is reset
            // here for every bound restaurant.
            holder.iw_2x1_logo.setVisibility(View.GONE);

            // The newer badge set is used only when the global config exists and its reservations
            // system version exceeds 1.0: a version of 2.0 takes this branch, while 1.0 or a
            // missing config falls to the plain percentage badge below. The plain badge and the
            // HOY tag are hidden first, and only the large 2x1 branches show the HOY tag again.
            if (sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1.0) {

                holder.ll_discount.setVisibility(View.GONE);

                holder.ll_benefit_large_hoy.setVisibility(View.GONE);



                // At most one of the four containers (special discount, plain discount, small
                // benefit, large benefit) becomes visible below. The choice depends first on
                // whether the maximum is a discount (max_is_discount > 0), then on the benefit
                // type and display mode.
                if (restaurant.getServices().getReservation_details().getMax_discount_benefit() > 0) {

                    if (restaurant.getServices().getReservation_details().getMax_is_discount() > 0) {
                        // For the two type strings matched here, the icon comes from
                        // getUrlAltDiscountXXXHDPI, except that the second one is overridden with
                        // getUrlDiscountXXXHDPI. A maximum of 30 gives the text "30% OFF".
                        if (restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("banistmo") || restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")) {
                            String url_icons = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity, restaurant.getServices().getReservation_details().getMax_discount_benefit_type());

                            if(restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")){
                                url_icons = UtilsDegusta.getUrlDiscountXXXHDPI(mActivity, restaurant.getServices().getReservation_details().getMax_discount_benefit_type());
                            }

                            PicassoCache.getPicassoInstance(mActivity)
                                    .load(url_icons)
                                    .into(holder.iw_discount_ban_icon);

                            holder.tw_discount_banistmo.setText(restaurant.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");
                            holder.ll_discount_banistmo.setVisibility(View.VISIBLE);

                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.GONE);

                        } else {
                            // The plain discount badge uses the same "N% OFF" text.
                            // tw_discount_hasta_2 shows only when discount_count > 1, so it is
                            // visible for 2 and hidden for 1.
                            holder.tw_discount_2.setText(restaurant.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");
                            if (restaurant.getServices().getReservation_details().getDiscount_count() > 1) {
                                holder.tw_discount_hasta_2.setVisibility(View.VISIBLE);
                            } else {
                                holder.tw_discount_hasta_2.setVisibility(View.GONE);
                            }
                            holder.ll_discount_2.setVisibility(View.VISIBLE);
                            holder.ll_discount_banistmo.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        }

                    } else {
                        // Benefits whose display mode is "large" (case ignored) use the large
                        // badge, whose size and background depend on the benefit type. Any other
                        // mode falls to the small icon-and-description badge.
                        if(restaurant.getServices().getReservation_details().getDisplay_mode().equalsIgnoreCase("large")){
                            PicassoCache.getPicassoInstance(mActivity)
                                    .load(UtilsDegusta.getUrlDiscountXXXHDPILarge(mActivity, restaurant.getServices().getReservation_details().getMax_discount_benefit_type()))
                                    .into(holder.iw_benefit_large);

                            if(restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("degusta_2x1")){
                                // The rounded box drawable is a layer list. Its shape layer is
                                // filled with the fixed color #E5193A, and that layer alone
                                // becomes the frame's background.
                                Drawable box_obj = ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1);
                                LayerDrawable layer_obj = (LayerDrawable) box_obj;
                                GradientDrawable shape = (GradientDrawable)layer_obj.findDrawableByLayerId(R.id.item_shape_discount_layer);
                                shape.setColor(Color.parseColor("#E5193A"));
                                holder.ll_benefit_large.setBackground(shape);

                                // The image is 60x52dp inside a 50x44dp frame with a -6dp start
                                // margin, so it is larger than the frame and shifted past its
                                // start edge. The frame's padding is cleared so it does not shrink
                                // the content further.
                                LinearLayout.LayoutParams layoutParams_l = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                int height_l = (int) UtilsDegusta.convertDpToPixel(52, mActivity);
                                int width_l = (int) UtilsDegusta.convertDpToPixel(60, mActivity);
                                layoutParams_l.width = width_l;
                                layoutParams_l.height = height_l;
                                layoutParams_l.setMarginStart(-(int) UtilsDegusta.convertDpToPixel(6, mActivity));
                                holder.iw_benefit_large.setLayoutParams(layoutParams_l);


                                RelativeLayout.LayoutParams layoutParams_frame = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                int height_frame = (int) UtilsDegusta.convertDpToPixel(44, mActivity);
                                int width_frame = (int) UtilsDegusta.convertDpToPixel(50, mActivity);
                                layoutParams_frame.width = width_frame;
                                layoutParams_frame.height = height_frame;
                                holder.ll_benefit_large.setPadding(0,0,0,0);
                                holder.ll_benefit_large.setLayoutParams(layoutParams_frame);

                                // The HOY tag shows only when the active-days string equals "HOY"
                                // with case ignored. Its 1dp border, spacer and text take the same
                                // color as the box.
                                if(restaurant.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")){

                                    RelativeLayout.LayoutParams layoutHoy = (RelativeLayout.LayoutParams) holder.ll_benefit_large_hoy.getLayoutParams();

                                    Drawable box_obj_hoy = ContextCompat.getDrawable(mActivity, R.drawable.box_hoy_benefit_large);
                                    LayerDrawable layer_obj_hoy = (LayerDrawable) box_obj_hoy;
                                    GradientDrawable shape_hoy = (GradientDrawable)layer_obj_hoy.findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                    shape_hoy.setStroke((int) UtilsDegusta.convertDpToPixel(1, mActivity), Color.parseColor("#E5193A"));
                                    holder.ll_benefit_large_hoy.setBackground(shape_hoy);
                                    holder.v_large_hoy_space.setBackgroundColor(Color.parseColor("#E5193A"));
                                    holder.tw_large_hoy.setTextColor(Color.parseColor("#E5193A"));

                                    holder.ll_benefit_large_hoy.setLayoutParams(layoutHoy);
                                    holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                }else{
                                    holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                }

                            } else if (restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("branded_2x1")) {
                                // Only the first element of the brand array is used. With a null
                                // or empty array, nothing in this branch is changed, but the large
                                // container is still made visible after the branches.
                                RV2_DiscountBenefitBrand brand = null;

                                if (restaurant.getServices().getReservation_details().getBrand() != null && restaurant.getServices().getReservation_details().getBrand().length > 0){
                                    brand = restaurant.getServices().getReservation_details().getBrand()[0];
                                }

                                if(brand != null){
                                    String img_url = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity, brand.getImg_name());

                                    PicassoCache.getPicassoInstance(mActivity)
                                            .load(img_url)
                                            .into(holder.iw_benefit_large);

                                    holder.iw_2x1_logo.setVisibility(View.VISIBLE);

                                    // mutate() gives this drawable its own state, so filling it
                                    // with the brand color does not carry over to other drawables
                                    // loaded from the same resource. Color.parseColor throws
                                    // IllegalArgumentException if the brand color string cannot be
                                    // parsed.
                                    Drawable box_obj = ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1).mutate();
                                    LayerDrawable layer_obj = (LayerDrawable) box_obj;
                                    GradientDrawable shape = (GradientDrawable)layer_obj.findDrawableByLayerId(R.id.item_shape_discount_layer);
                                    shape.setColor(Color.parseColor(brand.getColor()));
                                    holder.ll_benefit_large.setBackground(shape);

                                    holder.v_large_hoy_space.setBackgroundColor(Color.parseColor(brand.getColor()));
                                    holder.tw_large_hoy.setTextColor(Color.parseColor(brand.getColor()));

                                    // Brand layout: a 27x27dp image with a 5dp start margin,
                                    // inside an 80x44dp frame with no padding.
                                    LinearLayout.LayoutParams layoutParams_l = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                    int height_l = (int) UtilsDegusta.convertDpToPixel(27, mActivity);
                                    int width_l = (int) UtilsDegusta.convertDpToPixel(27, mActivity);
                                    layoutParams_l.width = width_l;
                                    layoutParams_l.height = height_l;
                                    layoutParams_l.setMarginStart((int) UtilsDegusta.convertDpToPixel(5, mActivity));
                                    holder.iw_benefit_large.setLayoutParams(layoutParams_l);


                                    RelativeLayout.LayoutParams layoutParams_frame = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                    int height_frame = (int) UtilsDegusta.convertDpToPixel(44, mActivity);
                                    int width_frame = (int) UtilsDegusta.convertDpToPixel(80, mActivity);
                                    layoutParams_frame.width = width_frame;
                                    layoutParams_frame.height = height_frame;
                                    holder.ll_benefit_large.setPadding(0,0,0,0);
                                    holder.ll_benefit_large.setLayoutParams(layoutParams_frame);

                                    if(restaurant.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")){

                                        RelativeLayout.LayoutParams layoutHoy = (RelativeLayout.LayoutParams) holder.ll_benefit_large_hoy.getLayoutParams();

                                        Drawable box_obj_hoy = ContextCompat.getDrawable(mActivity, R.drawable.box_hoy_benefit_large).mutate();
                                        LayerDrawable layer_obj_hoy = (LayerDrawable) box_obj_hoy;
                                        GradientDrawable shape_hoy = (GradientDrawable)layer_obj_hoy.findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                        shape_hoy.setStroke((int) UtilsDegusta.convertDpToPixel(1, mActivity), Color.parseColor(brand.getColor()));
                                        holder.ll_benefit_large_hoy.setBackground(shape_hoy);

                                        holder.ll_benefit_large_hoy.setLayoutParams(layoutHoy);
                                        holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                    }else{
                                        holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                    }
                                }
                            } else {

                                // Any other large benefit type makes the frame wrap its content
                                // with 7dp horizontal and 4dp vertical padding. The frame gets
                                // back the background captured in the holder's constructor,
                                // undoing the shape that a 2x1 binding may have set on this
                                // recycled holder.
                                int padding_vertical = (int) UtilsDegusta.convertDpToPixel(4, mActivity);
                                int padding_horizontal = (int) UtilsDegusta.convertDpToPixel(7, mActivity);

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                                holder.ll_benefit_large.setBackground(holder.ll_benefit_large_bg);
                                holder.ll_benefit_large.setPadding(padding_horizontal, padding_vertical, padding_horizontal, padding_vertical);
                                holder.ll_benefit_large.setLayoutParams(layoutParams);

                                // The image is reset to 62x27dp with no start margin, replacing
                                // the 60x52dp/-6dp or 27x27dp/5dp values left by the 2x1 branches.
                                LinearLayout.LayoutParams layoutParamsInner = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();

                                int height_l = (int) UtilsDegusta.convertDpToPixel(27, mActivity);
                                int width_l = (int) UtilsDegusta.convertDpToPixel(62, mActivity);

                                layoutParamsInner.width = width_l;
                                layoutParamsInner.height = height_l;
                                layoutParamsInner.setMarginStart(0);

                                holder.iw_benefit_large.setLayoutParams(layoutParamsInner);

                            }

                            holder.ll_discount_banistmo.setVisibility(View.GONE);

                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.VISIBLE);

                        }else{

                            // Small benefit badge: tw_benefit_desde_2 appears for only one type
                            // string. The icon URL comes from getUrlDiscountXXXHDPI and the text
                            // from the benefit description.
                            if (restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("connect_miles")) {
                                holder.tw_benefit_desde_2.setVisibility(View.VISIBLE);
                            } else {
                                holder.tw_benefit_desde_2.setVisibility(View.GONE);
                            }

                            holder.tw_benefit_description.setText(restaurant.getServices().getReservation_details().getDiscount_benefit_description());
                            String url = UtilsDegusta.getUrlDiscountXXXHDPI(mActivity, restaurant.getServices().getReservation_details().getMax_discount_benefit_type());
                            PicassoCache.getPicassoInstance(mActivity).load(url).into(holder.iw_benefit_icon);
                            holder.ll_discount_banistmo.setVisibility(View.GONE);

                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.VISIBLE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // When there is no positive maximum discount or benefit, every container of
                    // the newer badge set stays hidden.
                    holder.ll_discount_banistmo.setVisibility(View.GONE);

                    holder.ll_discount_2.setVisibility(View.GONE);
                    holder.ll_benefit_2.setVisibility(View.GONE);
                    holder.ll_benefit_large.setVisibility(View.GONE);
                }

            } else {

                // Older config (missing, or version 1.0 or lower): the newer containers are
                // hidden, and only ll_discount may show a percentage.
                holder.ll_discount_banistmo.setVisibility(View.GONE);

                holder.ll_discount_2.setVisibility(View.GONE);
                holder.ll_benefit_2.setVisibility(View.GONE);
                holder.ll_benefit_large.setVisibility(View.GONE);

                // The foodie discount applies only to a logged-in user whose user data has foodie
                // > 0; everyone else sees the reservation discount. Example: foodie 20 and
                // reservation 10 show "20%" to a foodie and "10%" to anyone else. With no positive
                // applicable discount the badge is INVISIBLE, which hides it but keeps its space
                // in the row.
                if (restaurant.getServices().getReservation_details().getFoodie_discount() > 0) {
                    // user logged in y foodie
                    if(sessionDg.isLoggedIn() && sessionDg.getUserInstance() != null && sessionDg.getUserInstance().getUser_data().getFoodie() > 0){
                        holder.tw_discount.setText(restaurant.getServices().getReservation_details().getFoodie_discount() + "%");
                        holder.ll_discount.setVisibility(View.VISIBLE);
                        // user not logged in o no foodie
                    }else{
                        if(restaurant.getServices().getReservation_details().getReservation_discount() > 0){

                            holder.tw_discount.setText(restaurant.getServices().getReservation_details().getReservation_discount() + "%");
                            holder.ll_discount.setVisibility(View.VISIBLE);
                        }else{
                            holder.ll_discount.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (restaurant.getServices().getReservation_details().getReservation_discount() > 0) {
                    holder.tw_discount.setText(restaurant.getServices().getReservation_details().getReservation_discount() + "%");
                    holder.ll_discount.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_discount.setVisibility(View.INVISIBLE);
                }

            }

            String cocina = "";

            // The food score shows only when a score object exists and its food value is positive;
            // a score of 8 renders as "8".
            if (restaurant.getScore() != null && restaurant.getScore().getFood() > 0) {
                holder.tw_prom_food.setText("" + restaurant.getScore().getFood());
                holder.tw_prom_food.setVisibility(View.VISIBLE);
            } else {
                holder.tw_prom_food.setVisibility(View.GONE);
            }

            // Cuisines are joined with ", ", so ["A", "B"] becomes "A, B". A null or empty array
            // leaves the string empty, and the label is hidden.
            if (restaurant.getCuisine() != null) {
                for (int j=0; j< restaurant.getCuisine().length; j++) {
                    cocina = cocina + (j == 0 ? restaurant.getCuisine()[j] : ", " + restaurant.getCuisine()[j]);
                }
            }

            if (!cocina.isEmpty()) {
                holder.tw_cocina.setText(cocina);
                holder.tw_cocina.setVisibility(View.VISIBLE);
            } else {
                holder.tw_cocina.setVisibility(View.GONE);
            }

            // When there is no badge, INVISIBLE rather than GONE keeps the badge's space in the
            // row.
            if (restaurant.getBest_restaurant() > 0) {
                String icon_best_rest_url = restaurant.getBestRestaurantIconAltUrl();
                PicassoCache.getPicassoInstance(mActivity).load(icon_best_rest_url)
                        .into(holder.iw_badge_best_rest);
                holder.iw_badge_best_rest.setVisibility(View.VISIBLE);
            } else {
                holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
            }

            // A null or empty URL is turned into null, because Picasso rejects an empty path but
            // accepts null and then only shows the placeholder. The picture is resized to 1200x800
            // and center-cropped.
            PicassoCache.getPicassoInstance(mActivity)
                    .load(picture_url_square == null || picture_url_square.isEmpty() ? null : picture_url_square)
                    .resize(1200, 800)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_gallery_wait)
                    .into(holder.iw_rest);

            // Taps open RestaurantActivity only when UtilsDegusta.isFirstClick() returns true; the
            // restaurant id is passed as the "id_restaurant" extra.
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UtilsDegusta.isFirstClick()) {
                        return;
                    }
                    Intent intent_rest = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                    intent_rest.putExtra("id_restaurant", restaurant.getId());
                    mActivity.startActivity(intent_rest);
                }
            });
        } else {
            holder.tw_rest_name.setText("");
            holder.tw_cocina.setVisibility(View.GONE);
            holder.tw_prom_food.setVisibility(View.GONE);
            holder.ll_discount.setVisibility(View.GONE);
            holder.ll_discount_banistmo.setVisibility(View.GONE);
            holder.ll_discount_2.setVisibility(View.GONE);
            holder.ll_benefit_2.setVisibility(View.GONE);
            holder.ll_benefit_large.setVisibility(View.GONE);
            holder.ll_benefit_large_hoy.setVisibility(View.GONE);
            holder.iw_2x1_logo.setVisibility(View.GONE);
            holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
            // Loading null clears the picture from the previous binding and shows the placeholder.
            // Removing the click listener stops the blank row from opening the restaurant last
            // bound to this holder.
            PicassoCache.getPicassoInstance(mActivity).load((String) null).placeholder(R.drawable.placeholder_gallery_wait).into(holder.iw_rest);
            holder.root_view.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // This count ignores the array's size; the modulo in onBindViewHolder turns it into a
        // repeating list.
        return Integer.MAX_VALUE;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected View root_view;
        protected ImageView iw_rest;
        protected TextView tw_rest_name, tw_cocina, tw_prom_food, tw_discount;
        protected LinearLayout ll_discount;

        protected View ll_discount_2, ll_benefit_2;
        protected TextView tw_discount_2, tw_discount_hasta_2;

        protected ImageView iw_benefit_icon;
        protected TextView tw_benefit_description;
        protected View ll_benefit_large;
        /**
         * Holds the frame's background as inflated from the layout, so the generic large-benefit
         * branch can restore it after a 2x1 branch has replaced it with a colored shape.
         */
        protected Drawable ll_benefit_large_bg;
        protected ImageView iw_benefit_large;
        protected TextView tw_benefit_desde_2;
        protected LinearLayout ll_benefit_large_hoy;

        protected LinearLayout ll_discount_banistmo;
        protected ImageView iw_discount_ban_icon;

        protected ImageView iw_badge_best_rest, iw_2x1_logo;

        protected View v_large_hoy_space;
        protected TextView tw_large_hoy;

        protected TextView tw_discount_banistmo;

        public ViewHolder(View item_view) {
            super(item_view);

            // The whole row is the click target here, not a child found by id.
            root_view = item_view;
            iw_rest = item_view.findViewById(R.id.iw_restaurant);
            tw_rest_name = item_view.findViewById(R.id.tw_rest_name);
            tw_cocina = item_view.findViewById(R.id.tw_cocina);
            tw_prom_food = item_view.findViewById(R.id.tw_prom_food);
            tw_discount = item_view.findViewById(R.id.tw_discount);
            ll_discount = item_view.findViewById(R.id.ll_discount);

            ll_discount_2 = item_view.findViewById(R.id.ll_discount_2);
            ll_benefit_2 = item_view.findViewById(R.id.ll_benefit_2);
            tw_discount_2 = item_view.findViewById(R.id.tw_discount_2);
            tw_discount_hasta_2 = item_view.findViewById(R.id.tw_discount_hasta_2);
            iw_benefit_icon = item_view.findViewById(R.id.iw_benefit_icon);
            tw_benefit_description = item_view.findViewById(R.id.tw_benefit_description);
            iw_benefit_large = item_view.findViewById(R.id.iw_benefit_large);
            ll_benefit_large = item_view.findViewById(R.id.ll_benefit_large);
            ll_benefit_large_bg = ll_benefit_large.getBackground();
            tw_benefit_desde_2 = item_view.findViewById(R.id.tw_benefit_desde_2);

            ll_benefit_large_hoy = item_view.findViewById(R.id.ll_benefit_large_hoy);
            ll_discount_banistmo = item_view.findViewById(R.id.ll_discount_banistmo);
            iw_discount_ban_icon = item_view.findViewById(R.id.iw_discount_ban_icon);
            iw_badge_best_rest = item_view.findViewById(R.id.iw_badge_best_rest);
            iw_2x1_logo = item_view.findViewById(R.id.iw_2x1_logo);
            v_large_hoy_space = item_view.findViewById(R.id.v_large_hoy_space);
            tw_large_hoy = item_view.findViewById(R.id.tw_large_hoy);

            tw_discount_banistmo = item_view.findViewById(R.id.tw_discount_banistmo);
        }

    }
}
