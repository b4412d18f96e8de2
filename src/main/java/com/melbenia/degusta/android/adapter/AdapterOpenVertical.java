/*
 * Binds an array of Restaurant entries into vertical list rows, each inflated from
 * layout_rest_open_vertical. onCreateViewHolder inflates a row, and ViewHolder looks up its child
 * views once. onBindViewHolder then fills the text, images, visibility and click handling for one
 * position. On each bind, the global config from SessionCommonPref picks one of two discount
 * displays. When reservations_system_version is above 1, the row shows a percentage discount, a
 * large benefit badge or a regular benefit. Otherwise it shows one percentage taken from the
 * foodie or reservation discount fields. Images load through the Picasso instance that
 * PicassoCache returns.
 */
package com.melbenia.degusta.android.adapter;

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
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_DiscountBenefitBrand;
import com.melbenia.degusta.android.model.Restaurant;
import com.squareup.picasso.NetworkPolicy;

/**
 * RecyclerView reuses holders, so the bind branches hide sibling containers as well as showing
 * their own. This keeps a badge bound for an earlier restaurant from showing on a reused row.
 */
public class AdapterOpenVertical extends RecyclerView.Adapter<AdapterOpenVertical.ViewHolder> {

    /**
     * Created once from the activity in the constructor and reused for every row inflated in
     * onCreateViewHolder.
     */
    private LayoutInflater inflater;
    /**
     * Serves as the Context for Picasso, drawable lookups and dp conversions, and starts
     * RestaurantActivity when a row is tapped.
     */
    private DegustaBaseActivity mActivity;
    /**
     * Read only on the older discount path, to check login state and the user's foodie flag.
     */
    SessionManager sessionDg;
    /**
     * Supplies the global config whose reservations system version chooses the discount display.
     * The bind reads it again for every row.
     */
    SessionCommonPref sessionCommonPref;

    /**
     * May be null, which gives zero rows. It may also hold null entries, which are bound as blank
     * rows.
     */
    Restaurant[] restaurants;

    /**
     * Both session helpers are built here from the same activity, so onBindViewHolder can use them
     * without null checks.
     */
    public AdapterOpenVertical(DegustaBaseActivity ctx, Restaurant[] restaurants) {
        inflater = LayoutInflater.from(ctx);
        this.mActivity = ctx;
        this.restaurants = restaurants;
        this.sessionDg = new SessionManager(ctx);
        this.sessionCommonPref = new SessionCommonPref(ctx);
    }

    /**
     * Only replaces the array reference. The rows redraw once the caller notifies the adapter of
     * the change.
     */
    public void setRestaurants(Restaurant[] restaurants) {
        this.restaurants = restaurants;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params for the RecyclerView,
        // while leaving the attaching to RecyclerView itself.
        View view = inflater.inflate(R.layout.layout_rest_open_vertical, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // Because a null array reports zero items, onBindViewHolder is not called while
        // restaurants is null.
        return restaurants != null ? restaurants.length : 0;
    }

    /**
     * Caches every child view reference at creation, so each bind avoids repeated findViewById
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected View root_view;
        protected ImageView iw_rest;
        protected TextView tw_rest_name,
                tw_zone,
                tw_prom_food,
                tw_discount,
                tw_rest_cuisine,
                tw_rest_price,
                tw_destacado,
                tw_today_reservation,
                tw_discount_2,
                tw_discount_hasta_2,
                tw_benefit_description,
                tw_benefit_desde_2,
                tw_large_hoy,
                tw_discount_banistmo;
        protected LinearLayout ll_discount, ll_discount_banistmo, ll_benefit_large_hoy;
        /**
         * Typed as View because the bind only changes their visibility, background, padding and
         * layout params. The bind casts ll_benefit_large's params to RelativeLayout.LayoutParams,
         * so that view must sit inside a RelativeLayout.
         */
        protected View ll_discount_2, ll_benefit_2, ll_benefit_large;
        protected ImageView iw_benefit_icon, iw_benefit_large, iw_discount_ban_icon, iw_badge_best_rest, iw_2x1_logo;
        protected View v_large_hoy_space;
        /**
         * Holds the background that ll_benefit_large had when inflated. The bind puts it back for
         * generic large benefits after a 2x1 branch has replaced it on the same holder.
         */
        protected Drawable ll_benefit_large_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            root_view = itemView.findViewById(R.id.root_view);
            iw_rest = (ImageView)itemView.findViewById(R.id.iw_rest);
            tw_rest_name = (TextView)itemView.findViewById(R.id.tw_rest_name);
            tw_zone = (TextView)itemView.findViewById(R.id.tw_rest_zone);

            tw_prom_food = (TextView)itemView.findViewById(R.id.tw_prom);
            tw_discount = (TextView)itemView.findViewById(R.id.tw_discount);
            tw_rest_cuisine = (TextView)itemView.findViewById(R.id.tw_rest_cuisine);
            tw_rest_price = (TextView)itemView.findViewById(R.id.tw_rest_price);
            tw_destacado = (TextView)itemView.findViewById(R.id.tw_destacado);
            tw_today_reservation = (TextView)itemView.findViewById(R.id.tw_reservas_hoy);

            ll_discount = (LinearLayout)itemView.findViewById(R.id.ll_discount);

            //DiscountV2Layout elements
            ll_discount_2 = itemView.findViewById(R.id.ll_discount_2);
            ll_benefit_2 = itemView.findViewById(R.id.ll_benefit_2);
            tw_discount_2 = (TextView)itemView.findViewById(R.id.tw_discount_2);
            tw_discount_hasta_2 = (TextView)itemView.findViewById(R.id.tw_discount_hasta_2);
            iw_benefit_icon = itemView.findViewById(R.id.iw_benefit_icon);
            tw_benefit_description = itemView.findViewById(R.id.tw_benefit_description);
            ll_benefit_large = itemView.findViewById(R.id.ll_benefit_large);
            // Captured here, before any bind can call setBackground on this view, so it always
            // holds the layout's own background.
            ll_benefit_large_bg = ll_benefit_large.getBackground();
            iw_benefit_large = itemView.findViewById(R.id.iw_benefit_large);
            tw_benefit_desde_2 = itemView.findViewById(R.id.tw_benefit_desde_2);
            ll_benefit_large_hoy = itemView.findViewById(R.id.ll_benefit_large_hoy);
            ll_discount_banistmo = itemView.findViewById(R.id.ll_discount_banistmo);
            iw_discount_ban_icon = itemView.findViewById(R.id.iw_discount_ban_icon);
            iw_badge_best_rest = itemView.findViewById(R.id.iw_badge_best_rest);
            iw_2x1_logo = itemView.findViewById(R.id.iw_2x1_logo);
            v_large_hoy_space = itemView.findViewById(R.id.v_large_hoy_space);
            tw_large_hoy = itemView.findViewById(R.id.tw_large_hoy);
            tw_discount_banistmo = itemView.findViewById(R.id.tw_discount_banistmo);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView passes a position within 0 to getItemCount()-1, so the index stays inside
        // the array.
        Restaurant current = restaurants[position];
        // The empty string marks "no picture". At the image load below it becomes null, so Picasso
        // shows the placeholder.
        String url_image = "";
        // Only the first picture is used as the row image. For example, pictures ["a.jpg","b.jpg"]
        // gives "a.jpg".
        if(current != null && current.getPictures().length > 0){
            url_image = current.getPictures()[0];
        }

        // A null entry blanks the row, so it keeps nothing from the holder's previous bind.
        if(current!=null){

            holder.tw_rest_name.setText(current.getRestaurant_name());

            // A missing score, or a food score of 0 or below, hides the label instead of showing
            // "0".
            if(current.getScore()!=null && current.getScore().getFood() > 0){
                // Concatenating with "" hands setText a String built from the score value.
                holder.tw_prom_food.setText(current.getScore().getFood() + "");
                holder.tw_prom_food.setVisibility(View.VISIBLE);
            }
            else{
                holder.tw_prom_food.setVisibility(View.GONE);
            }

            holder.tw_zone.setText(current.getContact_info().getNeighborhood());


            // The count picks the word form. For example, 1 gives "1 reserva para hoy", 3 gives "3
            // reservas para hoy", and 0 hides the label.
            if(current.getReservations_for_today() > 0){
                if(current.getReservations_for_today() > 1){
                    holder.tw_today_reservation.setText(current.getReservations_for_today() + " reservas para hoy");
                }
                else{
                    holder.tw_today_reservation.setText(current.getReservations_for_today() + " reserva para hoy");
                }
                holder.tw_today_reservation.setVisibility(View.VISIBLE);
            }
            else{
                holder.tw_today_reservation.setVisibility(View.GONE);
            }

            String szCuisine = "";
            // Joins the cuisines with ", " only between items. For example, ["A","B","C"] gives
            // "A, B, C", and an empty array gives "".
            for(int i=0;i<current.getCuisine().length;i++){
                szCuisine+=(i==0 ? current.getCuisine()[i] : ", " + current.getCuisine()[i]);
            }
            holder.tw_rest_cuisine.setText(szCuisine);
            // The formatted price text is set even when the label is hidden just below, and "" is
            // used when the score is missing.
            holder.tw_rest_price.setText(current.getScore() != null ? current.getScore().getFormatted_price() : "");

            // Visibility depends on the numeric price, not on the formatted text. A price of 0
            // hides the label even if the formatted string is non-empty.
            if(current.getScore() != null && current.getScore().getPrice() > 0){
                holder.tw_rest_price.setVisibility(View.VISIBLE);
            }
            else{
                holder.tw_rest_price.setVisibility(View.GONE);
            }

            // Any highlight value above 0 shows the featured label.
            if(current.getHighlight() > 0){
                holder.tw_destacado.setVisibility(View.VISIBLE);
            }
            else{
                holder.tw_destacado.setVisibility(View.GONE);
            }

            // if is using discount v2 system
            if(sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1){
                // The older single-percentage container is never used on this path.
                holder.ll_discount.setVisibility(View.GONE);

                //reset visibility layouts
                holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                holder.iw_2x1_logo.setVisibility(View.GONE);

                //Switch between discounts and benefits
                if(current.getServices().getReservation_details().getMax_discount_benefit() > 0){
                    //is discount
                    if(current.getServices().getReservation_details().getMax_is_discount() > 0){
                        // is discount banistmo or mastercard?
                        if(current.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("banistmo") || current.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")){
                            // For the first of the two types tested above, the alternate icon URL
                            // is kept. The second type replaces it with the standard URL on the
                            // next line.
                            String url = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity, current.getServices().getReservation_details().getMax_discount_benefit_type());
                            if(current.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")){
                                url = UtilsDegusta.getUrlDiscountXXXHDPI(mActivity, current.getServices().getReservation_details().getMax_discount_benefit_type());
                            }
                            PicassoCache.getPicassoInstance(mActivity).load(url)
                                    .into(holder.iw_discount_ban_icon);

                            // The maximum value is shown as a percentage. For example, 20 gives
                            // "20% OFF".
                            holder.tw_discount_banistmo.setText(current.getServices().getReservation_details().getMax_discount_benefit()+"% OFF");
                            holder.ll_discount_banistmo.setVisibility(View.VISIBLE);

                            //reset other discounts
                            holder.ll_discount_2.setVisibility(View.GONE);

                            //reset other benefits
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        }
                        else{
                            // Same format as above, for example 15 gives "15% OFF", shown in the
                            // generic discount container.
                            holder.tw_discount_2.setText(current.getServices().getReservation_details().getMax_discount_benefit()+"% OFF");
                            // The extra label appears only when the restaurant has more than one
                            // discount. With a single discount it is hidden, so a reused row
                            // doesn't keep it.
                            if(current.getServices().getReservation_details().getDiscount_count() > 1){
                                holder.tw_discount_hasta_2.setVisibility(View.VISIBLE);
                            }
                            else{
                                holder.tw_discount_hasta_2.setVisibility(View.GONE);
                            }

                            holder.ll_discount_2.setVisibility(View.VISIBLE);

                            //reset other discounts
                            holder.ll_discount_banistmo.setVisibility(View.GONE);

                            //reset other benefits
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        }

                    }
                    else{
                        //is benefit - Change according the display mode
                        if(current.getServices().getReservation_details().getDisplay_mode().equalsIgnoreCase("large")){
                            //large benefit
                            PicassoCache.getPicassoInstance(mActivity).load(UtilsDegusta.getUrlDiscountXXXHDPILarge(mActivity, current.getServices().getReservation_details().getMax_discount_benefit_type()))
                                    .into(holder.iw_benefit_large);

                            // In this branch the image is 60x52 dp with a -6 dp start margin,
                            // inside a 50x44 dp box with no padding. The box background is the
                            // round 2x1 shape filled with a fixed color.
                            if(current.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("degusta_2x1")) {
                                //setup background color
                                LayerDrawable layer = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1);
                                // Depends on red_box_round_2x1 being a LayerDrawable with a layer
                                // whose id is item_shape_discount_layer. Otherwise the casts fail
                                // or gshape is null.
                                GradientDrawable gshape = (GradientDrawable) layer
                                        .findDrawableByLayerId(R.id.item_shape_discount_layer);
                                gshape.setColor(Color.parseColor("#E5193A"));
                                holder.ll_benefit_large.setBackground(gshape);

                                //setup image layout params
                                LinearLayout.LayoutParams paramsLL = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                // convertDpToPixel returns a float, and the int cast truncates it.
                                // For example, 60 dp at a density of 2.75 gives 165 px.
                                paramsLL.width = (int) UtilsDegusta.convertDpToPixel(60f, mActivity);
                                paramsLL.height = (int) UtilsDegusta.convertDpToPixel(52f, mActivity);
                                // The negative margin makes the image start 6 dp before the
                                // container's content edge.
                                paramsLL.setMarginStart(-(int) UtilsDegusta.convertDpToPixel(6f, mActivity));
                                holder.iw_benefit_large.setLayoutParams(paramsLL);

                                //setup benefit layout params
                                RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                paramsRL.width = (int) UtilsDegusta.convertDpToPixel(50f, mActivity);
                                paramsRL.height = (int) UtilsDegusta.convertDpToPixel(44f, mActivity);
                                // The padding is cleared here. Only the generic large-benefit
                                // branch sets padding again, when a reused holder is bound to that
                                // case.
                                holder.ll_benefit_large.setPadding(0, 0, 0, 0);
                                holder.ll_benefit_large.setLayoutParams(paramsRL);

                                //setup hoy layout
                                if(current.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")){
                                    //hoy layout custom params
                                    RelativeLayout.LayoutParams paramsHoy = (RelativeLayout.LayoutParams) holder.ll_benefit_large_hoy.getLayoutParams();
                                    // The HOY box gets a 1 dp outline in the same fixed color,
                                    // which also tints the spacer and the label.
                                    LayerDrawable layerHoy = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.box_hoy_benefit_large);
                                    GradientDrawable gShapeHoy = (GradientDrawable) layerHoy.findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                    gShapeHoy.setStroke((int) UtilsDegusta.convertDpToPixel(1f, mActivity), Color.parseColor("#E5193A"));
                                    holder.ll_benefit_large_hoy.setBackground(gShapeHoy);
                                    holder.v_large_hoy_space.setBackgroundColor(Color.parseColor("#E5193A"));
                                    holder.tw_large_hoy.setTextColor(Color.parseColor("#E5193A"));
                                    // The same params object is set back unchanged, which makes
                                    // the view request a new layout pass.
                                    holder.ll_benefit_large_hoy.setLayoutParams(paramsHoy);

                                    holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                }
                                else{
                                    holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                }
                            }
                            else if(current.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("branded_2x1")){
                                //Logo layout
                                RV2_DiscountBenefitBrand obBrand = null;
                                // Only the first brand is used. With a null or empty brand array,
                                // obBrand stays null and the block below is skipped.
                                // ll_benefit_large is still made visible after this chain of
                                // branches.
                                if(current.getServices().getReservation_details().getBrand() != null && current.getServices().getReservation_details().getBrand().length > 0){
                                    obBrand = current.getServices().getReservation_details().getBrand()[0];
                                }
                                if(obBrand !=null){
                                    //icon image
                                    PicassoCache.getPicassoInstance(mActivity).load(UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity, obBrand.getImg_name()))
                                            .into(holder.iw_benefit_large);

                                    //visibility
                                    holder.iw_2x1_logo.setVisibility(View.VISIBLE);

                                    //setup logo background color
                                    LayerDrawable layer = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1).mutate();
                                    GradientDrawable gShape = (GradientDrawable) layer
                                            .findDrawableByLayerId(R.id.item_shape_discount_layer);
                                    // The brand color string must be a format Color.parseColor
                                    // accepts. Otherwise it throws IllegalArgumentException during
                                    // bind.
                                    gShape.setColor(Color.parseColor(obBrand.getColor()));
                                    holder.ll_benefit_large.setBackground(gShape);

                                    //set brand color - space
                                    holder.v_large_hoy_space.setBackgroundColor(Color.parseColor(obBrand.getColor()));

                                    //set brand color - hoy
                                    holder.tw_large_hoy.setTextColor(Color.parseColor(obBrand.getColor()));

                                    //setup image layout params
                                    LinearLayout.LayoutParams paramsLL = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                    // The brand icon is a 27x27 dp square with a +5 dp start
                                    // margin, inside an 80x44 dp box. The box is wider than in the
                                    // degusta_2x1 case to fit the 2x1 logo beside the icon.
                                    paramsLL.width = (int) UtilsDegusta.convertDpToPixel(27f, mActivity);
                                    paramsLL.height = (int) UtilsDegusta.convertDpToPixel(27f, mActivity);
                                    paramsLL.setMarginStart((int) UtilsDegusta.convertDpToPixel(5f, mActivity));
                                    holder.iw_benefit_large.setLayoutParams(paramsLL);

                                    //setup benefit layout params
                                    RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                    paramsRL.width = (int) UtilsDegusta.convertDpToPixel(80f, mActivity);
                                    paramsRL.height = (int) UtilsDegusta.convertDpToPixel(44f, mActivity);
                                    holder.ll_benefit_large.setPadding(0, 0, 0, 0);
                                    holder.ll_benefit_large.setLayoutParams(paramsRL);

                                    //setup hoy layout
                                    if(current.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")){
                                        //hoy layout custom background
                                        RelativeLayout.LayoutParams paramsHoy = (RelativeLayout.LayoutParams) holder.ll_benefit_large_hoy.getLayoutParams();
                                        LayerDrawable layerHoy = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.box_hoy_benefit_large).mutate();
                                        GradientDrawable gShapeHoy = (GradientDrawable) layerHoy.findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                        // The HOY box outline, spacer and label all take the
                                        // brand's color, so a single parseable color string styles
                                        // the whole badge.
                                        gShapeHoy.setStroke((int) UtilsDegusta.convertDpToPixel(1f, mActivity), Color.parseColor(obBrand.getColor()));
                                        holder.ll_benefit_large_hoy.setBackground(gShapeHoy);
                                        holder.ll_benefit_large_hoy.setLayoutParams(paramsHoy);

                                        holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                    }
                                }
                            }
                            else{
                                //other large benefits
                                int padding = (int) UtilsDegusta.convertDpToPixel(4f, mActivity);
                                int paddingLR = (int) UtilsDegusta.convertDpToPixel(7f, mActivity);

                                //setup benefit layout params
                                RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                paramsRL.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                paramsRL.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                // Putting back the saved inflated background and WRAP_CONTENT size
                                // undoes any 2x1 styling this holder got in an earlier bind.
                                holder.ll_benefit_large.setBackground(holder.ll_benefit_large_bg);
                                holder.ll_benefit_large.setPadding(paddingLR, padding, paddingLR, padding);
                                holder.ll_benefit_large.setLayoutParams(paramsRL);

                                //setup image layout params
                                LinearLayout.LayoutParams paramsLL = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                paramsLL.width = (int) UtilsDegusta.convertDpToPixel(60f, mActivity);
                                paramsLL.height = (int) UtilsDegusta.convertDpToPixel(25f, mActivity);
                                // The margin is reset to 0, undoing the -6 dp or +5 dp start
                                // margin that a 2x1 branch may have set on this reused image.
                                paramsLL.setMarginStart(0);
                                holder.iw_benefit_large.setLayoutParams(paramsLL);
                            }

                            // Shared by all three large-benefit cases: only the large container
                            // stays visible among the four discount and benefit containers.
                            holder.ll_discount_banistmo.setVisibility(View.GONE);
                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.VISIBLE);
                        }
                        else{
                            //check type of regular benefit
                            if(current.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("connect_miles")){
                                holder.tw_benefit_desde_2.setVisibility(View.VISIBLE);
                            }
                            else{
                                holder.tw_benefit_desde_2.setVisibility(View.GONE);
                            }

                            //Description
                            holder.tw_benefit_description.setText(current.getServices().getReservation_details().getDiscount_benefit_description());

                            //icon image
                            PicassoCache.getPicassoInstance(mActivity).load(UtilsDegusta.getUrlDiscountXXXHDPI(mActivity, current.getServices().getReservation_details().getMax_discount_benefit_type()))
                                    .into(holder.iw_benefit_icon);

                            // For a regular benefit, only ll_benefit_2 ends up visible among the
                            // four discount and benefit containers.
                            holder.ll_discount_banistmo.setVisibility(View.GONE);

                            //reset discounts
                            holder.ll_discount_2.setVisibility(View.GONE);

                            // The regular benefit container is shown here, and the large container
                            // is hidden next, so only one benefit style appears.
                            holder.ll_benefit_2.setVisibility(View.VISIBLE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        }
                    }
                }
                else{
                    //Hide from all
                    holder.ll_discount_banistmo.setVisibility(View.GONE);
                    // A maximum discount or benefit of 0 or below hides every discount and benefit
                    // container on this path.
                    holder.ll_discount_2.setVisibility(View.GONE);
                    holder.ll_benefit_2.setVisibility(View.GONE);
                    holder.ll_benefit_large.setVisibility(View.GONE);
                }
            }
            else{
                // All containers of the newer display are hidden first. This path then controls
                // only ll_discount.
                holder.ll_discount_banistmo.setVisibility(View.GONE);
                holder.ll_discount_2.setVisibility(View.GONE);
                holder.ll_benefit_2.setVisibility(View.GONE);
                holder.ll_benefit_large.setVisibility(View.GONE);

                //Discount System v1
                if(current.getServices().getReservation_details().getFoodie_discount() > 0){
                    // The foodie discount applies only to a logged-in user with a user instance
                    // and a foodie flag above 0. Otherwise the reservation discount is used. For
                    // example, foodie 15 and reservation 10 with a non-foodie user gives "10%".
                    if(sessionDg.isLoggedIn() && sessionDg.getUserInstance()!=null && sessionDg.getUserInstance().getUser_data().getFoodie() > 0){
                        holder.tw_discount.setText(current.getServices().getReservation_details().getFoodie_discount() + "%");
                        holder.ll_discount.setVisibility(View.VISIBLE);
                    }
                    else if(current.getServices().getReservation_details().getReservation_discount() > 0){
                        holder.tw_discount.setText(current.getServices().getReservation_details().getReservation_discount() + "%");
                        holder.ll_discount.setVisibility(View.VISIBLE);
                    }
                    else{
                        // INVISIBLE rather than GONE keeps the container's space, so row layout
                        // stays the same whether or not a discount shows.
                        holder.ll_discount.setVisibility(View.INVISIBLE);
                    }
                }
                else if(current.getServices().getReservation_details().getReservation_discount() > 0){
                    holder.tw_discount.setText(current.getServices().getReservation_details().getReservation_discount() + "%");
                    holder.ll_discount.setVisibility(View.VISIBLE);
                }
                else{
                    holder.ll_discount.setVisibility(View.INVISIBLE);
                }
            }

            // The badge loads only when best_restaurant is above 0. Otherwise INVISIBLE keeps its
            // space in the layout.
            if(current.getBest_restaurant()>0){
                PicassoCache.getPicassoInstance(mActivity).load(current.getBestRestaurantIconAltUrl())
                        .into(holder.iw_badge_best_rest);
                holder.iw_badge_best_rest.setVisibility(View.VISIBLE);
            }
            else{
                holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
            }

            // Passing null when there is no picture makes Picasso show the placeholder. On a
            // reused row, that replaces the image left from the previous bind.
            PicassoCache.getPicassoInstance(mActivity).load(url_image.isEmpty() ? null : url_image)
                    .placeholder(R.drawable.placeholder_no_foto_feed)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(holder.iw_rest);

            // A new listener is set on every bind and captures this bind's current. A reused row
            // therefore opens the restaurant it shows now.
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity starts only when UtilsDegusta.isFirstClick() returns true.
                    if(UtilsDegusta.isFirstClick()) {
                        // The Intent is built from the application context, but startActivity runs
                        // on the activity, so it launches within the activity's own task.
                        Intent i = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        // The restaurant id goes under the key "id_restaurant", which
                        // RestaurantActivity must read with the same key.
                        i.putExtra("id_restaurant", current.getId());
                        mActivity.startActivity(i);
                    }
                }
            });
        }
        else{
            // Text is cleared, and every optional view is hidden, so nothing from an earlier bind
            // of this holder stays on screen.
            holder.tw_rest_name.setText("");
            holder.tw_zone.setText("");
            holder.tw_rest_cuisine.setText("");
            holder.tw_prom_food.setVisibility(View.GONE);
            holder.tw_today_reservation.setVisibility(View.GONE);
            holder.tw_rest_price.setVisibility(View.GONE);
            holder.tw_destacado.setVisibility(View.GONE);
            holder.ll_discount.setVisibility(View.GONE);
            holder.ll_discount_banistmo.setVisibility(View.GONE);
            holder.ll_discount_2.setVisibility(View.GONE);
            holder.ll_benefit_2.setVisibility(View.GONE);
            holder.ll_benefit_large.setVisibility(View.GONE);
            // These two views are reset here as well, since on the non-null path only the newer
            // discount display resets them.
            holder.ll_benefit_large_hoy.setVisibility(View.GONE);
            holder.iw_2x1_logo.setVisibility(View.GONE);
            // INVISIBLE matches the non-null path, so a blank row keeps the same layout spacing.
            holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
            // The (String) cast picks Picasso's load(String) overload, since a bare null would
            // match several load overloads. The null load then shows the placeholder.
            PicassoCache.getPicassoInstance(mActivity).load((String) null).placeholder(R.drawable.placeholder_no_foto_feed).into(holder.iw_rest);
            // Removing the listener keeps a tap on a blank row from opening the restaurant that
            // this holder showed before.
            holder.root_view.setOnClickListener(null);
        }
    }

}
