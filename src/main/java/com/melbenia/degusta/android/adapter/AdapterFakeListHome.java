/*
 * Binds an array of Restaurant entries to a RecyclerView, one row per entry, all inflated from the
 * same layout. Each row shows the name, food score, neighborhood, today's reservation count, a
 * discount or benefit badge, a best-restaurant badge and a thumbnail, with images loaded through
 * PicassoCache. The badge group is chosen by the reservations system version in
 * SessionCommonPref's global config: above 1 picks one of four badge containers, otherwise the
 * older ll_discount percentage is used and may depend on SessionManager's login state. Because
 * rows are recycled, each bind sets the visibility of every badge view it reaches, and a null
 * entry resets the row to a blank, non-clickable state.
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
import com.squareup.picasso.NetworkPolicy;

/**
 * RecyclerView adapter whose rows reuse ViewHolder instances, so every view property changed in
 * one bind must be set again or reset in later binds.
 */
public class AdapterFakeListHome extends RecyclerView.Adapter<AdapterFakeListHome.ViewHolder> {
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    /**
     * The constructor casts the context to Activity, so a non-Activity context throws
     * ClassCastException at construction; this reference is used for image loading, drawables, dp
     * conversion and starting RestaurantActivity.
     */
    private Activity mActivity;
    /**
     * May be null, which yields zero rows, and may contain null entries, which are bound as blank
     * rows.
     */
    Restaurant[] restaurants;
    String type;
    Context context;
    /**
     * Read only in the legacy badge path, to decide whether the foodie discount applies to the
     * current user.
     */
    SessionManager sessionDg;
    boolean next_page;
    /**
     * Its global config is read again on every bind, so a config change affects rows bound after
     * it.
     */
    SessionCommonPref sessionCommonPref;
    /**
     * Builds both session helpers from the same context that supplies the inflater and the
     * Activity.
     */
    public AdapterFakeListHome(Context context, Restaurant[] restaurants, boolean next_page, String type) {
        inflater = LayoutInflater.from(context);
        mActivity = (Activity) context;
        this.context = context;
        this.restaurants = restaurants;
        sessionDg = new SessionManager(context);
        this.next_page = next_page;
        this.type = type;
        sessionCommonPref = new SessionCommonPref(context);
    }
    /**
     * Only swaps the array reference; the RecyclerView redraws only after the caller notifies the
     * adapter, and binds before that index into the new array.
     */
    public void setRestaurants(Restaurant[] restaurants) {
        this.restaurants = restaurants;
    }
    /**
     * Only stores the flag; nothing else in the adapter changes.
     */
    public void setNext_page(boolean next_page) {
        this.next_page = next_page;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = inflater.inflate(R.layout.layout_rest_popular_recom_home, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero items, so no bind runs until an array is set and the adapter
        // is notified.
        return ((restaurants != null) ? restaurants.length :  0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The position indexes the array directly, so the array must not shrink between a notify
        // and the binds that follow it.
        Restaurant rest = restaurants[position];
        // Read before the null check so the blank-row branch can still hand a (null) path to
        // Picasso.
        String thumbnail  = rest != null ? rest.getThumbnail() : null;
        if(rest!=null){
            holder.tw_rest_name.setText(rest.getRestaurant_name());
            // The score label is hidden when there is no score object or the food score is not
            // positive; a food score of 4 shows "4".
            if(rest.getScore() != null && rest.getScore().getFood() > 0){

                holder.tw_prom_food.setText(""+rest.getScore().getFood());
                holder.tw_prom_food.setVisibility(View.VISIBLE);
            }else{
                holder.tw_prom_food.setVisibility(View.GONE);
            }
            holder.tw_zone.setText(rest.getContact_info().getNeighborhood());

            // Singular or plural text by count: 1 gives "1 reserva para hoy", 3 gives "3 reservas
            // para hoy"; zero or less hides the label.
            if(rest.getReservations_for_today() > 0){
                if(rest.getReservations_for_today() > 1){
                    holder.tw_today_reservation.setText(rest.getReservations_for_today() + " reservas para hoy");
                }else{
                    holder.tw_today_reservation.setText(rest.getReservations_for_today() + " reserva para hoy");
                }
                holder.tw_today_reservation.setVisibility(View.VISIBLE);
            }else{
                holder.tw_today_reservation.setVisibility(View.GONE);
            }
            // A version above 1 selects the four newer badge containers; a missing config or a
            // version of 1 or less falls through to the older ll_discount badge.
            if( sessionCommonPref.get_degusta_global_config() != null  &&  sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1){

                // These are hidden up front because only some branches below turn them back
                // on.
                holder.ll_discount.setVisibility(View.GONE);
                holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                holder.iw_2x1_logo.setVisibility(View.GONE);
                // A positive max_discount_benefit is required for any badge; otherwise all four
                // containers are hidden further down.
                if(rest.getServices().getReservation_details().getMax_discount_benefit() > 0){
                    // A positive max_is_discount selects the percentage-discount containers; zero
                    // or less selects the benefit containers.
                    if(rest.getServices().getReservation_details().getMax_is_discount() > 0){//Tipo descuento.
                        // Two benefit types matched by name get their own container with an icon;
                        // the icon URL comes from getUrlAltDiscountXXXHDPI, except for the second
                        // name, which uses getUrlDiscountXXXHDPI instead.
                        if( rest.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("banistmo")
                                || rest.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")){//CASO ESPECIAL PARA LOS DESCTOS DE BANISTMO y mastercard
                            String url_ban_icon = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity , rest.getServices().getReservation_details().getMax_discount_benefit_type());
                            if( rest.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")){
                                url_ban_icon = UtilsDegusta.getUrlDiscountXXXHDPI(mActivity , rest.getServices().getReservation_details().getMax_discount_benefit_type());
                            }
                            PicassoCache.getPicassoInstance(mActivity).load(url_ban_icon).into(holder.iw_discount_ban_icon);

                            // A max_discount_benefit of 20 shows "20% OFF"; only this container is
                            // left visible among the four.
                            holder.tw_discount_banistmo.setText(rest.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");
                            holder.ll_discount_banistmo.setVisibility(View.VISIBLE);

                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        }else {
                            // Any other discount type uses the generic discount container with the
                            // same "N% OFF" text.
                            holder.tw_discount_2.setText( rest.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");

                            // The extra label is shown only when the restaurant has more than one
                            // discount, so the figure reads as the highest of several.
                            if(rest.getServices().getReservation_details().getDiscount_count() > 1){
                                holder.tw_discount_hasta_2.setVisibility(View.VISIBLE);
                            }else{
                                holder.tw_discount_hasta_2.setVisibility(View.GONE);
                            }

                            holder.ll_discount_2.setVisibility(View.VISIBLE);
                            holder.ll_discount_banistmo.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        }
                    }else{// Tipo beneficio, benefit.
                        // Display mode "large" shows the large benefit box, styled in one of three
                        // ways by benefit type; any other mode uses the small benefit container.
                        if( rest.getServices().getReservation_details().getDisplay_mode().equalsIgnoreCase("large")){//caso 2x1
                            String url = UtilsDegusta.getUrlDiscountXXXHDPILarge(mActivity , rest.getServices().getReservation_details().getMax_discount_benefit_type());
                            PicassoCache.getPicassoInstance(mActivity).load(url).into(holder.iw_benefit_large);

                            if( rest.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("degusta_2x1")){  //degusta

                                // mutate() gives this row its own drawable state, so recoloring
                                // does not change the shared resource seen by other rows; only the
                                // inner shape layer is used as the background.
                                LayerDrawable ly_drawable = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1).mutate();
                                GradientDrawable shape = (GradientDrawable) ly_drawable.findDrawableByLayerId(R.id.item_shape_discount_layer);
                                shape.setColor(Color.parseColor("#E5193A"));
                                holder.ll_benefit_large.setBackground(shape);
                                LinearLayout.LayoutParams layoutLogoParams = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                // The logo is 60x52dp with a -6dp start margin inside a 50x44dp
                                // box, so it spills past the box's leading edge.
                                layoutLogoParams.width = (int) UtilsDegusta.convertDpToPixel(60, mActivity);
                                layoutLogoParams.height = (int) UtilsDegusta.convertDpToPixel(52, mActivity);
                                layoutLogoParams.setMarginStart( -( (int) UtilsDegusta.convertDpToPixel(6, mActivity) ) );
                                holder.iw_benefit_large.setLayoutParams(layoutLogoParams);

                                // These size and padding changes stay on the recycled view, which
                                // is why the plain large case below resets width, height and
                                // padding.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                layoutParams.width  = ( (int) UtilsDegusta.convertDpToPixel(50, mActivity) );
                                layoutParams.height = ( (int) UtilsDegusta.convertDpToPixel(44, mActivity) );
                                holder.ll_benefit_large.setPadding(0,0,0,0);
                                holder.ll_benefit_large.setLayoutParams(layoutParams);

                                // The spacer and the "today" text take the same fixed color as the
                                // box.
                                holder.v_large_hoy_space.setBackgroundColor(Color.parseColor("#E5193A"));
                                holder.tw_large_hoy.setTextColor(Color.parseColor("#E5193A"));
                                // The "today" tag shows only when the active days value is "HOY",
                                // case-insensitively; it gets a 1dp stroke in the box's color.
                                if(rest.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")){
                                    RelativeLayout.LayoutParams layoutParams_hoy =  (RelativeLayout.LayoutParams) holder.ll_benefit_large_hoy.getLayoutParams();
                                    LayerDrawable ly_drawable_hoy = (LayerDrawable) ContextCompat.getDrawable(mActivity , R.drawable.box_hoy_benefit_large).mutate();
                                    GradientDrawable shape_hoy = (GradientDrawable) ly_drawable_hoy.findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                    shape_hoy.setStroke( (int) UtilsDegusta.convertDpToPixel(1, mActivity) , Color.parseColor("#E5193A"));
                                    holder.ll_benefit_large_hoy.setBackground(shape_hoy);
                                    // Re-applies the tag's existing layout params, which requests
                                    // a new layout pass for it.
                                    holder.ll_benefit_large_hoy.setLayoutParams(layoutParams_hoy);
                                    holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                }else{
                                    holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                }

                            }else if( rest.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("branded_2x1")){ //branded
                                // Only the first brand entry is used; a null or empty brand array
                                // leaves benefit_config null.
                                RV2_DiscountBenefitBrand benefit_config = null;
                                if( rest.getServices().getReservation_details().getBrand() != null && rest.getServices().getReservation_details().getBrand().length > 0){
                                    benefit_config = rest.getServices().getReservation_details().getBrand()[0];
                                }
                                // With no brand, this styling is skipped, but the box is still
                                // made visible below, keeping whatever image, background, sizes
                                // and "today" tag state it last had.
                                if( benefit_config != null){

                                    // The logo URL is derived from the brand's image name, not
                                    // from the benefit type.
                                    String url_alt = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity , benefit_config.getImg_name());
                                    PicassoCache.getPicassoInstance(mActivity).load(url_alt).into(holder.iw_benefit_large);
                                    holder.iw_2x1_logo.setVisibility(View.VISIBLE);

                                    LayerDrawable ly_drawable = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1).mutate();
                                    GradientDrawable shape = (GradientDrawable) ly_drawable.findDrawableByLayerId(R.id.item_shape_discount_layer);
                                    // Color.parseColor throws IllegalArgumentException if the
                                    // brand color string cannot be parsed, so the brand color must
                                    // be a valid color string.
                                    shape.setColor(Color.parseColor( benefit_config.getColor()  ));
                                    holder.ll_benefit_large.setBackground(shape);
                                    //space, title_insite, logo
                                    holder.v_large_hoy_space.setBackgroundColor(Color.parseColor( benefit_config.getColor() ));
                                    holder.tw_large_hoy.setTextColor(Color.parseColor( benefit_config.getColor() ));
                                    LinearLayout.LayoutParams layoutLogoParams = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                    // The branded logo is 27x27dp with a 5dp start margin, inside
                                    // an 80x44dp box.
                                    layoutLogoParams.width = (int) UtilsDegusta.convertDpToPixel(27, mActivity);
                                    layoutLogoParams.height = (int) UtilsDegusta.convertDpToPixel(27, mActivity);
                                    layoutLogoParams.setMarginStart( ( (int) UtilsDegusta.convertDpToPixel(5, mActivity) ) );
                                    holder.iw_benefit_large.setLayoutParams(layoutLogoParams);

                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                    layoutParams.width  = ( (int) UtilsDegusta.convertDpToPixel(80, mActivity) );
                                    layoutParams.height = ( (int) UtilsDegusta.convertDpToPixel(44, mActivity) );
                                    holder.ll_benefit_large.setPadding(0,0,0,0);
                                    holder.ll_benefit_large.setLayoutParams(layoutParams);


                                    // Same "today" tag logic as the other large case, but stroked
                                    // in the brand color.
                                    if(rest.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")){
                                        RelativeLayout.LayoutParams layoutParams_hoy =  (RelativeLayout.LayoutParams) holder.ll_benefit_large_hoy.getLayoutParams();
                                        LayerDrawable ly_drawable_hoy = (LayerDrawable) ContextCompat.getDrawable(mActivity , R.drawable.box_hoy_benefit_large).mutate();
                                        GradientDrawable shape_hoy = (GradientDrawable) ly_drawable_hoy.findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                        shape_hoy.setStroke( (int) UtilsDegusta.convertDpToPixel(1, mActivity) , Color.parseColor( benefit_config.getColor() ) );
                                        holder.ll_benefit_large_hoy.setBackground(shape_hoy);
                                        holder.ll_benefit_large_hoy.setLayoutParams(layoutParams_hoy);
                                        holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                    }else{
                                        holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                    }

                                }

                            }else{//rest normales

                                // Padding is 7dp horizontal and 4dp vertical around a wrap-content
                                // box, undoing the fixed sizes and zero padding set by the other
                                // two large cases.
                                int v_margin_pattern = (int) UtilsDegusta.convertDpToPixel(4, mActivity);
                                int h_margin_pattern = (int) UtilsDegusta.convertDpToPixel(7, mActivity);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                layoutParams.width  = ( RelativeLayout.LayoutParams.WRAP_CONTENT );
                                layoutParams.height = ( RelativeLayout.LayoutParams.WRAP_CONTENT );
                                holder.ll_benefit_large.setPadding(h_margin_pattern,v_margin_pattern,h_margin_pattern,v_margin_pattern);
                                holder.ll_benefit_large.setLayoutParams(layoutParams);
                                // Restores the background captured from the inflated layout,
                                // replacing any tinted shape left by an earlier bind.
                                holder.ll_benefit_large.setBackground(holder.bg_benefit_large);

                                // The logo is reset to 60x25dp with no start margin, clearing the
                                // negative or positive margins set by the other cases.
                                LinearLayout.LayoutParams layoutLogoParams = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                layoutLogoParams.width  = ( (int) UtilsDegusta.convertDpToPixel(60, mActivity) );
                                layoutLogoParams.height = ( (int) UtilsDegusta.convertDpToPixel(25, mActivity) );
                                layoutLogoParams.setMarginStart(0);
                                holder.iw_benefit_large.setLayoutParams(layoutLogoParams);
                            }
                            // Whichever large case ran, only the large box stays visible among the
                            // four containers.
                            holder.ll_discount_banistmo.setVisibility(View.GONE);
                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.VISIBLE);
                        }else{//caso normal
                            // One benefit type, matched by name, shows an extra prefix label;
                            // every other type hides it.
                            if( rest.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("connect_miles")){
                                holder.tw_benefit_desde_2.setVisibility(View.VISIBLE);
                            }else{
                                holder.tw_benefit_desde_2.setVisibility(View.GONE);
                            }
                            holder.tw_benefit_description.setText(rest.getServices().getReservation_details().getDiscount_benefit_description());
                            // The benefit icon URL is derived from the benefit type.
                            PicassoCache.getPicassoInstance(mActivity).load(UtilsDegusta.getUrlDiscountXXXHDPI(mActivity , rest.getServices().getReservation_details().getMax_discount_benefit_type())).into(holder.iw_benefit_icon);
                            holder.ll_discount_banistmo.setVisibility(View.GONE);
                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.VISIBLE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // No positive benefit value means no badge of the newer kind.
                    holder.ll_discount_banistmo.setVisibility(View.GONE);
                    holder.ll_discount_2.setVisibility(View.GONE);
                    holder.ll_benefit_2.setVisibility(View.GONE);
                    holder.ll_benefit_large.setVisibility(View.GONE);
                }
            }else{
                // Legacy path: the four newer containers are hidden and only ll_discount may be
                // shown.
                holder.ll_discount_banistmo.setVisibility(View.GONE);
                holder.ll_discount_2.setVisibility(View.GONE);
                holder.ll_benefit_2.setVisibility(View.GONE);
                holder.ll_benefit_large.setVisibility(View.GONE);
                // A positive foodie discount applies only to logged-in users whose foodie flag is
                // positive; everyone else falls back to the reservation discount. With foodie 30
                // and reservation 15, a foodie user sees "30%" and any other user sees "15%".
                if(rest.getServices().getReservation_details().getFoodie_discount() >0) {
                    if (sessionDg.isLoggedIn() && sessionDg.getUserInstance() != null
                            && sessionDg.getUserInstance().getUser_data().getFoodie() > 0) {
                        holder.tw_discount.setText(rest.getServices().getReservation_details().getFoodie_discount() + "%");
                        holder.ll_discount.setVisibility(View.VISIBLE);
                    } else if (rest.getServices().getReservation_details().getReservation_discount() > 0) {
                        holder.tw_discount.setText(rest.getServices().getReservation_details().getReservation_discount() + "%");
                        holder.ll_discount.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the badge's space, so rows line up
                        // whether or not they show a discount.
                        holder.ll_discount.setVisibility(View.INVISIBLE);
                    }
                }else if(rest.getServices().getReservation_details().getReservation_discount() >0){
                    holder.tw_discount.setText(rest.getServices().getReservation_details().getReservation_discount() + "%");
                    holder.ll_discount.setVisibility(View.VISIBLE);
                }else {
                    holder.ll_discount.setVisibility(View.INVISIBLE);
                }
            }

            // The best-restaurant badge is loaded from the restaurant's alt icon URL; when the
            // restaurant is not marked best, it is INVISIBLE, so it keeps its space.
            if( rest.getBest_restaurant() > 0 ) {
                PicassoCache.getPicassoInstance(mActivity).load(rest.getBestRestaurantIconAltUrl()).into(holder.iw_badge_best_rest);
                holder.iw_badge_best_rest.setVisibility(View.VISIBLE);
            }else{
                holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
            }
            // Picasso requires resize() before centerCrop(). NO_CACHE skips the disk cache on
            // load, so the thumbnail is fetched from the network. A null or empty thumbnail leaves
            // the placeholder in place.
            PicassoCache.getPicassoInstance(mActivity).load(thumbnail == null || thumbnail.isEmpty() ? null : thumbnail)
                    .placeholder(R.drawable.placeholder_no_foto_feed)
                    .resize(300, 300)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .centerCrop()
                    .into(holder.iw_rest);

            // Set again on every bind because holders are reused; the listener captures this
            // bind's restaurant.
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the restaurant only when UtilsDegusta.isFirstClick() returns true.
                    if( UtilsDegusta.isFirstClick() ){
                        Intent intent = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        // RestaurantActivity receives the restaurant under the "id_restaurant"
                        // extra key.
                        intent.putExtra("id_restaurant", rest.getId());
                        // Started from the Activity, so the new screen joins the current task.
                        mActivity.startActivity(intent);
                    }

                }
            });

        }else{
            // Blank row for a null entry: the texts are cleared and every optional view is hidden,
            // so nothing carries over from the restaurant last bound to this holder.
            holder.tw_rest_name.setText("");
            holder.tw_zone.setText("");
            holder.tw_prom_food.setVisibility(View.GONE);
            holder.tw_today_reservation.setVisibility(View.GONE);
            holder.ll_discount.setVisibility(View.GONE);
            holder.ll_discount_banistmo.setVisibility(View.GONE);
            holder.ll_discount_2.setVisibility(View.GONE);
            holder.ll_benefit_2.setVisibility(View.GONE);
            holder.ll_benefit_large.setVisibility(View.GONE);
            holder.ll_benefit_large_hoy.setVisibility(View.GONE);
            holder.iw_2x1_logo.setVisibility(View.GONE);
            holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
            // The thumbnail is null here, so Picasso shows the placeholder image.
            PicassoCache.getPicassoInstance(mActivity).load(thumbnail)
                    .placeholder(R.drawable.placeholder_no_foto_feed)
                    .into(holder.iw_rest);
            // Removes the previous listener so tapping a blank row cannot open a stale restaurant.
            holder.root_view.setOnClickListener(null);
        }

    }

    /**
     * Caches the row's child views once per inflated row, so binds do not repeat the view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        protected View root_view;
        protected ImageView iw_rest;
        protected TextView tw_rest_name;
        protected TextView tw_zone;
        protected TextView tw_prom_food;
        protected TextView tw_discount;
        protected TextView tw_today_reservation;
        protected LinearLayout ll_discount;
        protected View ll_discount_2;
        protected View ll_benefit_2;
        protected TextView tw_discount_2;
        protected TextView tw_discount_hasta_2;
        protected ImageView iw_benefit_icon;

        protected TextView tw_benefit_description;
        protected View ll_benefit_large;
        /**
         * The large box's original background from the layout, kept so that later binds can
         * restore it after tinted shapes have replaced it.
         */
        protected Drawable bg_benefit_large;
        protected ImageView iw_benefit_large;
        protected TextView  tw_benefit_desde_2;
        protected LinearLayout ll_benefit_large_hoy;

        protected LinearLayout ll_discount_banistmo;
        protected ImageView iw_discount_ban_icon;

        protected ImageView iw_badge_best_rest;

        protected ImageView iw_2x1_logo;
        protected View v_large_hoy_space;
        protected TextView tw_large_hoy;
        protected TextView tw_discount_banistmo;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in layout_rest_popular_recom_home; the casts throw
            // ClassCastException if the view types differ.
            this.root_view = itemView.findViewById(R.id.root_view);
            this.iw_rest = (ImageView) itemView.findViewById(R.id.iw_rest);
            this.tw_rest_name = (TextView) itemView.findViewById(R.id.tw_rest_name);
            this.tw_zone= (TextView) itemView.findViewById(R.id.tw_rest_zone);
            this.tw_prom_food= (TextView) itemView.findViewById(R.id.tw_prom);

            this.tw_discount= (TextView) itemView.findViewById(R.id.tw_discount);
            this.tw_today_reservation= (TextView) itemView.findViewById(R.id.tw_reservas_hoy);
            this.ll_discount = (LinearLayout) itemView.findViewById(R.id.ll_discount);

            this.ll_discount_2 = itemView.findViewById(R.id.ll_discount_2);
            this.ll_benefit_2 = itemView.findViewById(R.id.ll_benefit_2);
            this.tw_discount_2= (TextView) itemView.findViewById(R.id.tw_discount_2);
            this.tw_discount_hasta_2 = (TextView) itemView.findViewById(R.id.tw_discount_hasta_2);

            this.iw_benefit_icon = (ImageView) itemView.findViewById(R.id.iw_benefit_icon);
            this.tw_benefit_description= (TextView) itemView.findViewById(R.id.tw_benefit_description);

            ll_benefit_large = itemView.findViewById(R.id.ll_benefit_large);
            // Read here, before any bind replaces the background, so it holds the layout's own
            // drawable.
            bg_benefit_large = ll_benefit_large.getBackground();
            this.iw_benefit_large = (ImageView) itemView.findViewById(R.id.iw_benefit_large);
            this.tw_benefit_desde_2 = (TextView) itemView.findViewById(R.id.tw_benefit_desde_2);
            this.ll_benefit_large_hoy = (LinearLayout) itemView.findViewById(R.id.ll_benefit_large_hoy);

            ll_discount_banistmo = (LinearLayout) itemView.findViewById(R.id.ll_discount_banistmo);
            this.iw_discount_ban_icon = (ImageView) itemView.findViewById(R.id.iw_discount_ban_icon);
            iw_badge_best_rest = (ImageView) itemView.findViewById(R.id.iw_badge_best_rest);
            iw_2x1_logo = itemView.findViewById(R.id.iw_2x1_logo);
            v_large_hoy_space = itemView.findViewById(R.id.v_large_hoy_space);
            tw_large_hoy = itemView.findViewById(R.id.tw_large_hoy);
            this.tw_discount_banistmo= (TextView) itemView.findViewById(R.id.tw_discount_banistmo);

        }
    }

}
