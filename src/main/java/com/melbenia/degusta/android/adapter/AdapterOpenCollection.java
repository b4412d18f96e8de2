/*
 * Shows a scrolling list of restaurant cards, one for each entry of a RestaurantList array, all
 * inflated from a single row layout. onCreateViewHolder inflates a card and the nested ViewHolder
 * finds its child views once. onBindViewHolder then fills the card from the entry's Restaurant and
 * square thumbnail: name, food score, neighborhood, today's reservation count, one discount or
 * benefit badge, the best-restaurant badge, the photo, and a tap that opens RestaurantActivity.
 * The badge layout depends on the reservations system version in the shared global config and, in
 * the older mode, on the logged-in user's data from SessionManager. setRestaurantsList only swaps
 * the array, so the caller must notify the adapter before the list redraws.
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
import com.melbenia.degusta.android.model.RestaurantList;
import com.squareup.picasso.NetworkPolicy;

/**
 * Keeps no per-row state of its own: each card's look is worked out again at bind time from its
 * array entry and the two session stores.
 */
public class AdapterOpenCollection extends RecyclerView.Adapter<AdapterOpenCollection.ViewHolder> {

    /**
     * Built once from the activity in the constructor and reused for every card inflation.
     */
    private LayoutInflater inflater;
    /**
     * Serves as the Context for image loading, drawable lookups and dp conversion, and is the
     * activity that starts RestaurantActivity when a card is tapped.
     */
    private DegustaBaseActivity mActivity;
    /**
     * May be null, which getItemCount treats as an empty list; a non-null array must hold no null
     * entries, because onBindViewHolder calls getRestaurant on each entry without checking it.
     */
    RestaurantList [] restaurants;

    int id_list;
    String name_list, list_type;

    /**
     * Supplies the login state and user data that decide, in the older discount mode, whether the
     * foodie discount is shown.
     */
    SessionManager sessionDg;
    /**
     * Supplies the global config whose reservations system version picks the badge mode; it is
     * read again on every bind, so a config change affects cards bound after it.
     */
    SessionCommonPref sessionCommonPref;

  /**
   * Both session helpers are created here, once per adapter, from the same activity that later
   * serves as the Context for every card.
   */
  public AdapterOpenCollection(DegustaBaseActivity mActivity, RestaurantList [] restaurants, int id_list, String name_list,String list_type) {
        this.inflater = LayoutInflater.from(mActivity);
        this.mActivity = mActivity;
        this.restaurants = restaurants;
        this.id_list = id_list;
        this.name_list = name_list;
        this.list_type = list_type;
        sessionDg = new SessionManager(mActivity);
        sessionCommonPref = new SessionCommonPref(mActivity);
    }

    /**
     * Replaces only the reference; nothing is redrawn until the caller notifies the adapter, and
     * the rules for the constructor's array apply here too.
     */
    public void setRestaurantsList(RestaurantList [] restaurants){
        this.restaurants = restaurants;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the root's layout params resolve against it.
        View view = inflater.inflate(R.layout.layout_rest_popular_recom_home, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero items, so the list shows empty instead of failing.
        return (restaurants != null)?restaurants.length:0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // RecyclerView reuses holders, so every view touched in this method must be set on every
        // path, or a row shows state left over from the restaurant bound to it before. An entry
        // that carries no restaurant blanks the row.
        final Restaurant restaurant = restaurants[position].getRestaurant();
        // The thumbnail comes from the list entry, not from the Restaurant, and is read even when
        // the restaurant is null, though only the filled branch uses it.
        String thumbnail_url_square = restaurants[position].getThumbnail_url_square();

        // Only a non-null restaurant fills the card; the else branch at the end blanks every view
        // this branch can change.
        if(restaurant != null) {

            holder.tw_rest_name.setText(restaurant.getRestaurant_name());
            // The score shows only when it exists and is above zero, so a food score of 0 hides
            // the label instead of printing "0".
            if (restaurant.getScore() != null && restaurant.getScore().getFood() > 0) {
                holder.tw_prom_food.setText(restaurant.getScore().getFood() + "");
                holder.tw_prom_food.setVisibility(View.VISIBLE);
            } else {
                holder.tw_prom_food.setVisibility(View.GONE);
            }
            // This assumes every restaurant has contact info, because the neighborhood is read
            // from it with no null check.
            holder.tw_zone.setText(restaurant.getContact_info().getNeighborhood());


            // Zero or a negative count hides the label; otherwise the wording follows the count,
            // so 1 gives "1 reserva para hoy" and 3 gives "3 reservas para hoy".
            if (restaurant.getReservations_for_today() > 0) {
                String today_reservations = restaurant.getReservations_for_today() > 1 ?
                        restaurant.getReservations_for_today() + " reservas para hoy" :
                        restaurant.getReservations_for_today() + " reserva para hoy";
                holder.tw_today_reservation.setText(today_reservations);
                holder.tw_today_reservation.setVisibility(View.VISIBLE);
            } else {
                holder.tw_today_reservation.setVisibility(View.GONE);
            }

            //Para el nuevo modo por tipo de beneficio
            if(sessionCommonPref.get_degusta_global_config()!=null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1.0) {
                //Verificando si hay descuento
                holder.ll_discount.setVisibility(View.GONE);
                // These badges are hidden up front, along with ll_discount just above, so that
                // only the branches below that need them show them again and a reused holder keeps
                // none from an earlier restaurant.
                holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                holder.iw_2x1_logo.setVisibility(View.GONE);
                // A maximum benefit above zero means there is a badge to show; zero or less falls
                // to the else at the end, which hides all four badge blocks. This assumes services
                // and reservation details are non-null.
                if (restaurant.getServices().getReservation_details().getMax_discount_benefit() > 0) {
                    // A positive max_is_discount selects the percentage-discount blocks; otherwise
                    // the benefit is shown as an image badge or a described benefit.
                    if(restaurant.getServices().getReservation_details().getMax_is_discount() > 0) {
                        // Two specific benefit types use the icon-plus-percentage block
                        // ll_discount_banistmo; any other percentage discount goes to
                        // ll_discount_2. A null type string would throw here.
                        if (restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("banistmo") || restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")) {

                            // The alternate icon URL is the default, and one of the two types
                            // swaps it just below for the URL from getUrlDiscountXXXHDPI.
                            String urlDiscount = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity, restaurant.getServices().getReservation_details().getMax_discount_benefit_type());
                            if (restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")) {
                                urlDiscount = UtilsDegusta.getUrlDiscountXXXHDPI(mActivity, restaurant.getServices().getReservation_details().getMax_discount_benefit_type());
                            }

                            // Picasso loads asynchronously, and a new into() on the same ImageView
                            // replaces any request still pending from the holder's earlier
                            // binding.
                            PicassoCache.getPicassoInstance(mActivity).load(urlDiscount).into(holder.iw_discount_ban_icon);

                            // For example, a maximum benefit of 20 shows "20% OFF".
                            holder.tw_discount_banistmo.setText(restaurant.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");
                            // Exactly one of the four badge blocks stays visible; every branch of
                            // this mode sets all four explicitly.
                            holder.ll_discount_banistmo.setVisibility(View.VISIBLE);
                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        } else {
                            holder.tw_discount_2.setText(restaurant.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");
                            // The extra label appears only when more than one discount exists;
                            // with one or none it is hidden.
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
                    }else {
                        // Display mode "large" (any case) selects the image badge
                        // ll_benefit_large; any other mode shows ll_benefit_2 with a text
                        // description. This assumes a non-null display mode.
                        if(restaurant.getServices().getReservation_details().getDisplay_mode().equalsIgnoreCase("large")){
                            // This base large icon is loaded for every large type; the branded
                            // branch below loads a brand image into the same view, and that later
                            // request replaces this one.
                            String urlDiscountLargeIcon = UtilsDegusta.getUrlDiscountXXXHDPILarge(mActivity,restaurant.getServices().getReservation_details().getMax_discount_benefit_type());
                            PicassoCache.getPicassoInstance(mActivity).load(urlDiscountLargeIcon).into(holder.iw_benefit_large);
                            // Each of the three large sub-branches sets the frame background, size
                            // and padding and the icon size and margin again, because a reused
                            // holder may still carry the sizes another type left on it.
                            if(restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("degusta_2x1")){

                                // The layered resource is opened only to pull out its shape layer
                                // by id; that inner GradientDrawable, recolored with a fixed
                                // color, becomes the frame background instead of the whole layer
                                // list.
                                LayerDrawable mLayerDrawable = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1);
                                // Get the drawable for changing it color from layer by id
                                GradientDrawable mGradientDrawable = (GradientDrawable) mLayerDrawable.findDrawableByLayerId(R.id.item_shape_discount_layer);
                                // Set Color of shape
                                mGradientDrawable.setColor(Color.parseColor("#E5193A"));

                                //Asignando drawable al linear layout
                                holder.ll_benefit_large.setBackground(mGradientDrawable);

                                //Asignando layout al icono del beneficio
                                LinearLayout.LayoutParams ll_iw_params = (LinearLayout.LayoutParams)  holder.iw_benefit_large.getLayoutParams();
                                // The icon is 60x52 dp with a start margin of -6 dp, so it
                                // overhangs the frame's start edge; dp values are truncated to
                                // whole pixels by the int cast.
                                ll_iw_params.width = (int) UtilsDegusta.convertDpToPixel(60,mActivity);
                                ll_iw_params.height = (int) UtilsDegusta.convertDpToPixel(52,mActivity);
                                //Aplicando valores de margenes para el icono del beneficio
                                ll_iw_params.setMarginStart(-(int)UtilsDegusta.convertDpToPixel(6, mActivity));
                                // The params object is changed in place, and setLayoutParams
                                // applies it and requests a new layout.
                                holder.iw_benefit_large.setLayoutParams(ll_iw_params);

                                //Asignando layout al frame del beneficio
                                RelativeLayout.LayoutParams ll_params = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                // The frame is 50x44 dp, smaller than the icon inside it.
                                ll_params.width = (int) UtilsDegusta.convertDpToPixel(50,mActivity);
                                ll_params.height = (int) UtilsDegusta.convertDpToPixel(44,mActivity);

                                //Asignando padding para el fram del beneficio
                                holder.ll_benefit_large.setPadding(0, 0, 0, 0);

                                holder.ll_benefit_large.setLayoutParams(ll_params);

                                // The today tag shows only when the active-days value equals "HOY"
                                // ignoring case; it is styled with the same fixed color as the
                                // badge, and any other value hides it.
                                if(restaurant.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")){
                                    //Asignando layout al frame del layout hoy para descuentos de imagenes
                                    RelativeLayout.LayoutParams ll_params_hoy = (RelativeLayout.LayoutParams) holder.ll_benefit_large_hoy.getLayoutParams();

                                    // The shape layer taken from this resource gets a 1 dp stroke
                                    // and becomes the tag's background.
                                    LayerDrawable mLayerDrawable_hoy = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.box_hoy_benefit_large);
                                    // Get the drawable for changing it color from layer by id
                                    GradientDrawable mGradientDrawable_hoy = (GradientDrawable) mLayerDrawable_hoy.findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                    mGradientDrawable_hoy.setStroke((int)UtilsDegusta.convertDpToPixel(1, mActivity), Color.parseColor("#E5193A"));//border and border color
                                    // The tag's spacer and text use the same fixed color as its
                                    // border, so all three match.
                                    holder.v_large_hoy_space.setBackgroundColor(Color.parseColor("#E5193A"));
                                    holder.tw_large_hoy.setTextColor(Color.parseColor("#E5193A"));
                                    //Asignando drawable al frame del texto HOY
                                    holder.ll_benefit_large_hoy.setBackground(mGradientDrawable_hoy);

                                    // The params are applied again unchanged, which only requests
                                    // a relayout of the tag.
                                    holder.ll_benefit_large_hoy.setLayoutParams(ll_params_hoy);

                                    holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                }else {
                                    holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                }
                            } else if(restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("branded_2x1")){
                                // The first brand in the array is used; a null or empty brand
                                // array gives null.
                                RV2_DiscountBenefitBrand sel_brand = (restaurant.getServices().getReservation_details().getBrand()!=null && restaurant.getServices().getReservation_details().getBrand().length > 0)?restaurant.getServices().getReservation_details().getBrand()[0]:null;
                                // With no brand, the base icon loaded above stays and none of the
                                // brand styling below runs.
                                if(sel_brand!=null){
                                    // The brand image URL is built from the brand's image name
                                    // through the alternate-URL helper.
                                    String urlDiscountLargeBrand = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity,sel_brand.getImg_name());
                                    PicassoCache.getPicassoInstance(mActivity).load(urlDiscountLargeBrand).into(holder.iw_benefit_large);
                                    // The 2x1 logo is shown only in this branch; it was hidden at
                                    // the start of this mode.
                                    holder.iw_2x1_logo.setVisibility(View.VISIBLE);

                                    // mutate() gives this drawable its own state, so setting the
                                    // brand color on it does not change other drawables loaded
                                    // from the same resource.
                                    LayerDrawable mLayerDrawable = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1).mutate();
                                    // Get the drawable for changing it color from layer by id
                                    GradientDrawable mGradientDrawable = (GradientDrawable) mLayerDrawable.findDrawableByLayerId(R.id.item_shape_discount_layer);
                                    // Set Color of shape
                                    mGradientDrawable.setColor(Color.parseColor(sel_brand.getColor()));

                                    //Asignando drawable al linear layout
                                    holder.ll_benefit_large.setBackground(mGradientDrawable);

                                    // These colors are set before the HOY check, so the spacer and
                                    // text carry the brand color whether or not the tag ends up
                                    // shown.
                                    holder.v_large_hoy_space.setBackgroundColor(Color.parseColor(sel_brand.getColor()));
                                    holder.tw_large_hoy.setTextColor(Color.parseColor(sel_brand.getColor()));

                                    //Asignando layout al icono del beneficio
                                    LinearLayout.LayoutParams ll_iw_params = (LinearLayout.LayoutParams)  holder.iw_benefit_large.getLayoutParams();
                                    // A 27x27 dp icon with a 5 dp start margin sits inside an
                                    // 80x44 dp frame.
                                    ll_iw_params.width = (int) UtilsDegusta.convertDpToPixel(27,mActivity);
                                    ll_iw_params.height = (int) UtilsDegusta.convertDpToPixel(27,mActivity);
                                    //Aplicando valores de margenes para el icono del beneficio
                                    ll_iw_params.setMarginStart((int)UtilsDegusta.convertDpToPixel(5, mActivity));
                                    holder.iw_benefit_large.setLayoutParams(ll_iw_params);

                                    //Asignando layout al frame del beneficio
                                    RelativeLayout.LayoutParams ll_params = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                    // The frame is 80 dp wide here, compared with 50 dp in the
                                    // other 2x1 branch.
                                    ll_params.width = (int) UtilsDegusta.convertDpToPixel(80,mActivity);
                                    ll_params.height = (int) UtilsDegusta.convertDpToPixel(44,mActivity);

                                    //Asignando padding para el fram del beneficio
                                    holder.ll_benefit_large.setPadding(0, 0, 0, 0);

                                    holder.ll_benefit_large.setLayoutParams(ll_params);

                                    // Same rule as the other 2x1 branch, but the tag's stroke uses
                                    // the brand color instead of the fixed one.
                                    if(restaurant.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")){
                                        //Asignando layout al frame del layout hoy para descuentos de imagenes
                                        RelativeLayout.LayoutParams ll_params_hoy = (RelativeLayout.LayoutParams) holder.ll_benefit_large_hoy.getLayoutParams();

                                        LayerDrawable mLayerDrawable_hoy = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.box_hoy_benefit_large).mutate();
                                        // Get the drawable for changing it color from layer by id
                                        GradientDrawable mGradientDrawable_hoy = (GradientDrawable) mLayerDrawable_hoy.findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                        // The stroke is 1 dp wide in the brand color.
                                        mGradientDrawable_hoy.setStroke((int)UtilsDegusta.convertDpToPixel(1, mActivity), Color.parseColor(sel_brand.getColor()));//border and border color
                                        //Asignando drawable al frame del texto HOY
                                        holder.ll_benefit_large_hoy.setBackground(mGradientDrawable_hoy);

                                        holder.ll_benefit_large_hoy.setLayoutParams(ll_params_hoy);

                                        holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                    }else {
                                        holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Any other large type goes back to the default look: a frame that
                                // wraps its content with 7 dp horizontal and 4 dp vertical
                                // padding, the background saved when the holder was created, and a
                                // 60x25 dp icon with no margin. These values undo whatever a 2x1
                                // bind left on the views.
                                int padding_hm = (int) UtilsDegusta.convertDpToPixel(7,mActivity);
                                int padding_vm = (int) UtilsDegusta.convertDpToPixel(4,mActivity);

                                RelativeLayout.LayoutParams ll_params = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                ll_params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                ll_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                                // Restores the background saved in the ViewHolder constructor,
                                // replacing any shape a 2x1 bind set.
                                holder.ll_benefit_large.setBackground(holder.benefit_large_default_bg);
                                holder.ll_benefit_large.setPadding(padding_hm, padding_vm, padding_hm, padding_vm);

                                holder.ll_benefit_large.setLayoutParams(ll_params);

                                LinearLayout.LayoutParams ll_iw_params = (LinearLayout.LayoutParams)  holder.iw_benefit_large.getLayoutParams();
                                ll_iw_params.width = (int) UtilsDegusta.convertDpToPixel(60,mActivity);
                                ll_iw_params.height = (int) UtilsDegusta.convertDpToPixel(25,mActivity);
                                //Aplicando valores de margenes para el icono del beneficio
                                ll_iw_params.setMarginStart(0);
                                holder.iw_benefit_large.setLayoutParams(ll_iw_params);


                            }
                            // After any large type, only ll_benefit_large is left visible.
                            holder.ll_discount_banistmo.setVisibility(View.GONE);
                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.VISIBLE);

                        }else {
                            // One specific benefit type shows the extra label tw_benefit_desde_2;
                            // every other type hides it.
                            if(restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("connect_miles")){
                                holder.tw_benefit_desde_2.setVisibility(View.VISIBLE);
                            }else {
                                holder.tw_benefit_desde_2.setVisibility(View.GONE);
                            }

                            // The text comes straight from the reservation details; its icon is
                            // loaded through the non-alternate URL helper.
                            holder.tw_benefit_description.setText(restaurant.getServices().getReservation_details().getDiscount_benefit_description());

                            String urlDiscount = UtilsDegusta.getUrlDiscountXXXHDPI(mActivity,restaurant.getServices().getReservation_details().getMax_discount_benefit_type());
                            PicassoCache.getPicassoInstance(mActivity).load(urlDiscount).into(holder.iw_benefit_icon);

                            holder.ll_discount_banistmo.setVisibility(View.GONE);
                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.VISIBLE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        }
                    }

                }else{
                    // No benefit to show, so all four badge blocks are hidden.
                    holder.ll_discount_banistmo.setVisibility(View.GONE);
                    holder.ll_discount_2.setVisibility(View.GONE);
                    holder.ll_benefit_2.setVisibility(View.GONE);
                    holder.ll_benefit_large.setVisibility(View.GONE);
                }
            }else {
                //Verificando si hay descuento
                holder.ll_discount_banistmo.setVisibility(View.GONE);
                // Along with the block above, these hide the newer-mode blocks, so ll_discount is
                // the only badge this mode sets.
                holder.ll_discount_2.setVisibility(View.GONE);
                holder.ll_benefit_2.setVisibility(View.GONE);
                holder.ll_benefit_large.setVisibility(View.GONE);
                // A foodie discount is shown only to a logged-in user whose foodie value is above
                // zero; anyone else falls back to the reservation discount. If neither applies the
                // badge is INVISIBLE, so it keeps its space. For example, foodie 15 and
                // reservation 10 show "15%" to a foodie user and "10%" to others, while foodie 15
                // and reservation 0 leave a non-foodie user with no badge.
                if (restaurant.getServices().getReservation_details().getFoodie_discount() > 0) {
                    if (sessionDg.isLoggedIn() && sessionDg.getUserInstance() != null && sessionDg.getUserInstance().getUser_data().getFoodie() > 0) {
                        String discount = restaurant.getServices().getReservation_details().getFoodie_discount() + "%";
                        holder.tw_discount.setText(discount);
                        holder.ll_discount.setVisibility(View.VISIBLE);
                    }else if (restaurant.getServices().getReservation_details().getReservation_discount() > 0) {
                        String discount = restaurant.getServices().getReservation_details().getReservation_discount() + "%";
                        holder.tw_discount.setText(discount);
                        holder.ll_discount.setVisibility(View.VISIBLE);
                    } else {
                        holder.ll_discount.setVisibility(View.INVISIBLE);
                    }
                } else if (restaurant.getServices().getReservation_details().getReservation_discount() > 0) {
                    // There is no foodie discount here, so the reservation discount is shown to
                    // everyone when it is above zero.
                    String discount = restaurant.getServices().getReservation_details().getReservation_discount() + "%";
                    holder.tw_discount.setText(discount);
                    holder.ll_discount.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_discount.setVisibility(View.INVISIBLE);
                }
            }



            // A best-restaurant value above zero loads the badge from the restaurant's alternate
            // icon URL; otherwise the badge is INVISIBLE and keeps its layout space.
            if (restaurant.getBest_restaurant() > 0) {
                String urlBestRestIcon = restaurant.getBestRestaurantIconAltUrl();
                PicassoCache.getPicassoInstance(mActivity).load(urlBestRestIcon).into(holder.iw_badge_best_rest);
                holder.iw_badge_best_rest.setVisibility(View.VISIBLE);
            } else {
                holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
            }




            // A null or empty thumbnail becomes load(null), which shows the placeholder. Otherwise
            // the image is resized to 300x300 pixels and center-cropped to fill the square.
            // NO_CACHE skips the disk cache lookup, so the image is fetched again from the
            // network.
            PicassoCache.getPicassoInstance(mActivity).load(thumbnail_url_square == null || thumbnail_url_square.isEmpty() ? null : thumbnail_url_square)
                    .placeholder(R.drawable.placeholder_no_foto_feed)
                    .resize(300, 300)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .centerCrop()
                    .into(holder.iw_rest);


            // The listener is set again on every bind so that it holds the current final
            // restaurant and not the one a reused holder was bound to before.
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity opens only when UtilsDegusta.isFirstClick() returns true.
                    if(UtilsDegusta.isFirstClick()) {
                        // The intent is started from the activity, so no new-task flag is needed
                        // even though it is built with the application context.
                        Intent myIntent = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        // RestaurantActivity receives the restaurant id under the key
                        // "id_restaurant".
                        myIntent.putExtra("id_restaurant", restaurant.getId());
                        mActivity.startActivity(myIntent);
                    }
                }
            });
        } else {
            // The blank branch clears every view the filled branch can change, so a reused row
            // shows nothing from its earlier restaurant.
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
            // Loading a null path with a placeholder shows the placeholder and replaces any photo
            // request still pending for this view.
            PicassoCache.getPicassoInstance(mActivity).load((String) null).placeholder(R.drawable.placeholder_no_foto_feed).into(holder.iw_rest);
            // Removing the listener stops a tap on a blank row from opening the restaurant that
            // was bound to it before.
            holder.root_view.setOnClickListener(null);
        }
    }

    /**
     * Looks up each child view once, when the card is created, so binds reuse the references. As
     * an inner class it holds a reference to the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected View root_view;
        protected ImageView iw_rest;
        protected TextView tw_rest_name;
        protected TextView tw_zone;
        protected TextView tw_prom_food;
        protected TextView tw_discount;
        protected TextView tw_today_reservation;
        protected LinearLayout ll_discount;
        /**
         * These two are typed only as View because the bind code changes nothing but their
         * visibility.
         */
        protected View ll_discount_2;
        protected View ll_benefit_2;
        protected TextView tw_discount_2;
        protected TextView tw_discount_hasta_2;
        protected ImageView iw_benefit_icon;
        protected TextView tw_benefit_description;
        protected View ll_benefit_large;
        protected ImageView iw_benefit_large;
        protected TextView tw_benefit_desde_2;
        protected LinearLayout ll_benefit_large_hoy;
        protected LinearLayout ll_discount_banistmo;
        protected ImageView iw_discount_ban_icon;
        protected ImageView iw_badge_best_rest;
        protected ImageView iw_2x1_logo;

        protected View v_large_hoy_space;
        protected TextView tw_large_hoy;

        protected TextView tw_discount_banistmo;
        /**
         * This is the row layout's own background for the large badge, saved before any bind
         * changes it, so the default large branch can restore it.
         */
        protected Drawable benefit_large_default_bg;


        /**
         * Each cast assumes the matching id in the layout is of that widget type; a mismatch
         * throws ClassCastException when a holder is created.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            root_view = itemView.findViewById(R.id.root_view);
            iw_rest = (ImageView) itemView.findViewById(R.id.iw_rest);
            tw_rest_name = (TextView) itemView.findViewById(R.id.tw_rest_name);
            tw_zone = (TextView) itemView.findViewById(R.id.tw_rest_zone);
            tw_prom_food = (TextView) itemView.findViewById(R.id.tw_prom);
            tw_discount = (TextView) itemView.findViewById(R.id.tw_discount);
            tw_today_reservation = (TextView) itemView.findViewById(R.id.tw_reservas_hoy);
            ll_discount = (LinearLayout) itemView.findViewById(R.id.ll_discount);
            ll_discount_2 = itemView.findViewById(R.id.ll_discount_2);
            ll_benefit_2 = itemView.findViewById(R.id.ll_benefit_2);
            tw_discount_2 = (TextView) itemView.findViewById(R.id.tw_discount_2);
            tw_discount_hasta_2 = (TextView) itemView.findViewById(R.id.tw_discount_hasta_2);

            iw_benefit_icon = (ImageView) itemView.findViewById(R.id.iw_benefit_icon);
            tw_benefit_description = (TextView) itemView.findViewById(R.id.tw_benefit_description);
            ll_benefit_large = itemView.findViewById(R.id.ll_benefit_large);
            iw_benefit_large = (ImageView) itemView.findViewById(R.id.iw_benefit_large);
            tw_benefit_desde_2 = (TextView) itemView.findViewById(R.id.tw_benefit_desde_2);
            ll_benefit_large_hoy = (LinearLayout) itemView.findViewById(R.id.ll_benefit_large_hoy);

            ll_discount_banistmo = (LinearLayout) itemView.findViewById(R.id.ll_discount_banistmo);
            iw_discount_ban_icon = (ImageView) itemView.findViewById(R.id.iw_discount_ban_icon);
            tw_discount_banistmo = (TextView) itemView.findViewById(R.id.tw_discount_banistmo);
            // This has to run after ll_benefit_large is found above, and it captures the
            // background as inflated, before any bind replaces it.
            benefit_large_default_bg = ll_benefit_large.getBackground();


            iw_badge_best_rest = (ImageView) itemView.findViewById(R.id.iw_badge_best_rest);
            iw_2x1_logo = (ImageView) itemView.findViewById(R.id.iw_2x1_logo);

            v_large_hoy_space = itemView.findViewById(R.id.v_large_hoy_space);
            tw_large_hoy = (TextView) itemView.findViewById(R.id.tw_large_hoy);



        }
    }

}
