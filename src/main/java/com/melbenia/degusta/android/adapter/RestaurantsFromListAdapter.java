/*
 * Binds a list of restaurants, plus one header describing the list, into a RecyclerView. The
 * header is filled from the Lista given at construction. Each row is filled from one
 * RestaurantList entry: name, price, cuisines, neighbourhood, scores, today's reservations, a
 * best-restaurant badge and a main photo. The discount and benefit area has two layouts, chosen at
 * bind time from the reservations system version in the shared global config and from the list
 * type. Within the newer layout, nested checks pick one badge variant and hide the rest. Tapping a
 * row opens RestaurantActivity with that restaurant's id.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.ImageLoadedCallback;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Lista;
import com.melbenia.degusta.android.model.RV2_DiscountBenefitBrand;
import com.melbenia.degusta.android.model.RV2_RestaurantDiscountBenefit;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.RestaurantList;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class RestaurantsFromListAdapter  extends RecyclerView.Adapter<RestaurantsFromListAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.HeaderRecyclerView {
    private LayoutInflater inflater;
    Context context;
    /**
     * Each entry carries a Restaurant and its square picture URL, and the array length is the row
     * count. A null Restaurant produces a hidden row.
     */
    RestaurantList[] restaurants;
    /**
     * Used only as the header's layout width; rows take their size from their own layout.
     */
    int width;
    private Activity mActivity;
    Lista lista;
    /**
     * Read once from the global config at construction and used as the URL prefix for discount
     * icons on foodies lists.
     */
    String core_cdn;
    /**
     * Compared case-insensitively with "foodies" during binding to choose between the foodie
     * badges and the regular discount or benefit badges.
     */
    String list_type;
    SessionCommonPref sessionCommonPref;
    /**
     * Read only in the older reservations layout, to test whether the logged-in user is a foodie.
     */
    SessionManager sessionDg;




    /**
     * The context must be a DegustaBaseActivity, because it is cast to Activity and then to
     * DegustaBaseActivity; any other context throws ClassCastException here. The global config
     * must also be non-null at this point, since getCore_cdn is called on it without a check.
     */
    public RestaurantsFromListAdapter(Context c, RestaurantList[] r, int width, String list_type, Lista lista) {
        inflater = LayoutInflater.from(c);
        mActivity = (Activity)c;
        context = c;
        restaurants = r;
        this.width = width;
        this.list_type = list_type;
        this.lista = lista;
        sessionCommonPref = new SessionCommonPref(context);
        core_cdn = sessionCommonPref.get_degusta_global_config().getCore_cdn();
        ((DegustaBaseActivity)mActivity).init_session();
        sessionDg = ((DegustaBaseActivity)mActivity).getSessionDg();
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the row itself; inflating against the
        // parent still applies the layout's own LayoutParams.
        View v = inflater.inflate(R.layout.layout_restaurant_from_list, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public int getItemCount() {
        // Counts restaurant rows only and throws NullPointerException if the array is null. Null
        // entries in the array are still counted and bound as hidden rows.
        return restaurants.length;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_header_lista, parent, false);
        // Overrides the inflated params with the adapter's width and a wrap-content height, so the
        // header spans the width given at construction and is as tall as its content.
        v.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only when the holder came from onCreateHeaderViewHolder.
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.tw_title_list.setText(lista.getList_name());
        // A null or empty description hides the description view with GONE, so the title and image
        // close up without a blank gap.
        if(lista.getDescription() != null && !lista.getDescription().isEmpty()){
            headerViewHolder.tw_description_list.setText(lista.getDescription());
            headerViewHolder.tw_description_list.setVisibility(View.VISIBLE);
        }else{
            headerViewHolder.tw_description_list.setVisibility(View.GONE);
        }
        // The placeholder stays visible while the list picture loads, and it remains if the load
        // fails.
        Picasso.get().load(lista.getPicture_url()).placeholder(R.drawable.placeholder_no_foto_feed).into(headerViewHolder.iw_list);
        // Forced visible on each bind so the header appears even if its view was hidden earlier.
        headerViewHolder.header_view.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The restaurant and the photo URL come from the same entry; the photo URL is read even
        // for a null restaurant but only used when the restaurant is present.
        final Restaurant r = restaurants[position].getRestaurant();
        final String url_photo = restaurants[position].getPicture_url_square();
        // A row whose RestaurantList has no restaurant is hidden, so a recycled row shows and
        // opens nothing of its previous restaurant.
        if(r != null) {
            holder.root_view.setVisibility(View.VISIBLE);
            holder.tw_name_rest.setText(r.getRestaurant_name());
            holder.tw_price.setText(r.getScore().getFormatted_price());
            // The formatted price is always set, but it shows only when the numeric price is
            // positive; a zero price collapses the view with GONE.
            if (r.getScore().getPrice() > 0) {
                holder.tw_price.setVisibility(View.VISIBLE);
            } else {
                holder.tw_price.setVisibility(View.GONE);
            }

            // A positive limited-time value shows exactly one banner: the foodie variant on
            // foodies lists, the regular one otherwise. The other banner's visibility is left as
            // it was.
            if (r.getServices().getReservation_details().getLimited_time() > 0) {
                if(list_type.equalsIgnoreCase("foodies")){
                    holder.tw_banner_limit_time_foodie.setVisibility(View.VISIBLE);
                }else{
                    holder.tw_banner_limit_time.setVisibility(View.VISIBLE);
                }

            } else {
                holder.tw_banner_limit_time_foodie.setVisibility(View.GONE);
                holder.tw_banner_limit_time.setVisibility(View.GONE);
            }

            // Joins the cuisines with ", ", so ["Sushi", "Thai"] becomes "Sushi, Thai" and a
            // single entry has no separator. A null array leaves the string empty.
            String cuisine = "";
            if (r.getCuisine() != null) {
                for (int c = 0; c < r.getCuisine().length; c++) {
                    cuisine += (c == 0) ? r.getCuisine()[c] : ", " + r.getCuisine()[c];
                }
            }
            if (!cuisine.isEmpty()) {
                holder.tw_cuisine.setText(cuisine);
                holder.tw_cuisine.setVisibility(View.VISIBLE);
            } else {
                holder.tw_cuisine.setText("");
                // INVISIBLE rather than GONE keeps the cuisine line's height, so rows without
                // cuisines keep the same layout. The text is cleared so a recycled row does not
                // show the previous restaurant's cuisines.
                holder.tw_cuisine.setVisibility(View.INVISIBLE);
            }

            holder.tw_zone.setText(r.getContact_info().getNeighborhood());

            // The empty-string prefix turns the numeric scores into text for setText, so the value
            // is shown directly and not treated as a string resource id.
            holder.tw_prom_food.setText("" + r.getScore().getFood());
            holder.tw_prom_service.setText("" + r.getScore().getService());
            holder.tw_prom_decor.setText("" + r.getScore().getDecor());
            holder.tw_reviews.setText("" + r.getScore().getReviews());
            // The score block is hidden when there are no reviews, even though its four texts were
            // just set.
            if (r.getScore().getReviews() > 0) {
                holder.ll_list_item_score.setVisibility(View.VISIBLE);
            } else {
                holder.ll_list_item_score.setVisibility(View.GONE);
            }

            // Picks the singular or plural form by count: 1 gives "1 reserva para hoy" and 3 gives
            // "3 reservas para hoy". Zero or negative hides the line.
            if (r.getReservations_for_today() > 0) {
                if (r.getReservations_for_today() > 1) {
                    holder.tw_reservas_hoy.setText(r.getReservations_for_today() + " reservas para hoy");
                } else {
                    holder.tw_reservas_hoy.setText(r.getReservations_for_today() + " reserva para hoy");
                }
                holder.tw_reservas_hoy.setVisibility(View.VISIBLE);
            } else {
                holder.tw_reservas_hoy.setVisibility(View.GONE);
            }

            // Chooses the discount layout. A non-null global config with a reservations system
            // version above 1 uses the newer badge views; a null config or version 1 or lower
            // falls to the older single offer banner.
            if (sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1) {

                // The older layout's offer banner and the 2x1 extras are hidden first; later
                // branches turn on only the views they need.
                holder.holder_offer.setVisibility(View.GONE);
                holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                holder.iw_2x1_logo.setVisibility(View.GONE);

                // On foodies lists only the first discount from getDiscounts is shown; the regular
                // discount, benefit and large benefit badges are all hidden first.
                if(list_type.equalsIgnoreCase("foodies")){
                    holder.ll_discount_2.setVisibility(View.GONE);
                    holder.ll_benefit_2.setVisibility(View.GONE);
                    holder.ll_discount_foodie.setVisibility(View.GONE);
                    holder.ll_benefit_large.setVisibility(View.GONE);
                    if (r.getDiscounts() != null  && r.getDiscounts().length > 0) {
                        // Only the first discount is read; any further discounts are ignored.
                        final RV2_RestaurantDiscountBenefit d = r.getDiscounts()[0];
                        if(d.getDiscount() > 0){
                            // The icon URL is built as the core CDN prefix, then
                            // "custom/img/discounts_icons/xxhdpi/", then the discount type, then
                            // ".alt.png".
                            String url = core_cdn+"custom/img/discounts_icons/xxhdpi/"+d.getDiscount_type()+".alt.png";
                            PicassoCache.getPicassoInstance(mActivity).load(url).into(holder.iw_discount_icon);
                            // A discount of 15 is shown as "15% OFF".
                            holder.tw_discount_foodie.setText(d.getDiscount() + "% OFF");
                            // mutate gives this row its own drawable state, so recoloring the
                            // shape does not change other views that use the same resource.
                            Drawable myDrawable = ContextCompat.getDrawable(mActivity, R.drawable.box_round_discount).mutate();
                            LayerDrawable layerDrawable = (LayerDrawable) myDrawable;
                            GradientDrawable shapeDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_shape_discount_layer_f);
                            // The colour must be a string Color.parseColor accepts, or it throws
                            // IllegalArgumentException. An empty colour skips recoloring and
                            // leaves the row's previous background and banner colour.
                            if(!d.getDiscount_color().isEmpty() && shapeDrawable != null){
                                holder.tw_banner_limit_time_foodie.setTextColor(Color.parseColor(d.getDiscount_color()));
                                shapeDrawable.setColor(Color.parseColor(d.getDiscount_color()));
                                shapeDrawable.setStroke(1,Color.parseColor(d.getDiscount_color()));
                                holder.ll_discount_foodie.setBackground(shapeDrawable);
                            }
                            // Shown whenever the discount is positive, even if no colour was
                            // applied.
                            holder.ll_discount_foodie.setVisibility(View.VISIBLE);
                        }
                    }
                }else{

                    // Outside foodies lists the badge comes from the reservation details: a
                    // positive maximum selects a discount or a benefit, otherwise all badges are
                    // hidden.
                    holder.ll_discount_foodie.setVisibility(View.GONE);

                    if (r.getServices().getReservation_details().getMax_discount_benefit() > 0) {
                        // A positive max_is_discount means a percentage discount; zero or less
                        // means a benefit, shown as a large badge or as an icon with a
                        // description.
                        if (r.getServices().getReservation_details().getMax_is_discount() > 0) {
                            // These two benefit types get a dedicated discount badge with its own
                            // icon; every other discount type uses the generic badge with optional
                            // "hasta" text.
                            if (r.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("banistmo") || r.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")) {
                                String url_ban_icon_alt = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity, r.getServices().getReservation_details().getMax_discount_benefit_type());
                                // The second of the two types loads the regular icon URL, and the
                                // first loads the alternate icon URL.
                                String url_ban_icon = (r.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")) ? UtilsDegusta.getUrlDiscountXXXHDPI(mActivity, r.getServices().getReservation_details().getMax_discount_benefit_type()) : url_ban_icon_alt;
                                PicassoCache.getPicassoInstance(mActivity).load(url_ban_icon).into(holder.iw_discount_ban_icon);
                                // Shows the maximum percentage, for example 30 becomes "30% OFF".
                                holder.tw_discount_banistmo.setText(r.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");
                                holder.ll_discount_banistmo.setVisibility(View.VISIBLE);
                                holder.ll_discount_2.setVisibility(View.GONE);
                                holder.ll_benefit_2.setVisibility(View.GONE);
                                holder.ll_benefit_large.setVisibility(View.GONE);
                            } else {
                                holder.tw_discount_2.setText(r.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");
                                // The "hasta" label appears only when the restaurant has more than
                                // one discount, marking the shown percentage as the maximum.
                                if (r.getServices().getReservation_details().getDiscount_count() > 1) {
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
                            // BENEFIT
                            if (r.getServices().getReservation_details().getDisplay_mode().equalsIgnoreCase("large")) {
                                String url_icon = UtilsDegusta.getUrlDiscountXXXHDPILarge(mActivity, r.getServices().getReservation_details().getMax_discount_benefit_type());
                                PicassoCache.getPicassoInstance(mActivity).load(url_icon).into(holder.iw_benefit_large);

                                // A 2x1 benefit hides both time-limit banners and resizes the
                                // large badge. The image is 60x52 dp with a -6 dp start margin so
                                // it overhangs the 50x44 dp container.
                                if(r.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("degusta_2x1")){

                                    holder.tw_banner_limit_time_foodie.setVisibility(View.GONE);
                                    holder.tw_banner_limit_time.setVisibility(View.GONE);

                                    // This drawable is not mutated, so setColor changes the state
                                    // it shares with other instances loaded from this resource.
                                    Drawable myDrawable = ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1);
                                    LayerDrawable layerDrawable = (LayerDrawable) myDrawable;
                                    GradientDrawable shapeDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_shape_discount_layer);
                                    shapeDrawable.setColor(Color.parseColor("#E5193A"));
                                    holder.ll_benefit_large.setBackground(shapeDrawable);

                                    // The casts require iw_benefit_large to sit in a LinearLayout
                                    // and ll_benefit_large in a RelativeLayout in
                                    // layout_restaurant_from_list; a different parent type throws
                                    // ClassCastException.
                                    LinearLayout.LayoutParams params_img_benefit = (LinearLayout.LayoutParams)holder.iw_benefit_large.getLayoutParams();
                                    params_img_benefit.width = (int)UtilsDegusta.convertDpToPixel(60, mActivity);
                                    params_img_benefit.height = (int)UtilsDegusta.convertDpToPixel(52, mActivity);
                                    // The negative margin is converted from dp, so -6 dp is -6 px
                                    // at density 1.0 and -18 px at density 3.0.
                                    params_img_benefit.setMarginStart(-(int)UtilsDegusta.convertDpToPixel(6, mActivity));
                                    holder.iw_benefit_large.setLayoutParams(params_img_benefit);

                                    RelativeLayout.LayoutParams params_benefit = (RelativeLayout.LayoutParams)holder.ll_benefit_large.getLayoutParams();
                                    params_benefit.width = (int)UtilsDegusta.convertDpToPixel(50, mActivity);
                                    params_benefit.height = (int)UtilsDegusta.convertDpToPixel(44, mActivity);
                                    // Padding is cleared because the fixed 50x44 dp size already
                                    // frames the image; the generic branch below sets padding
                                    // again on recycled rows.
                                    holder.ll_benefit_large.setPadding(0,0,0,0);
                                    holder.ll_benefit_large.setLayoutParams(params_benefit);

                                    // The "today" badge is shown only when the active-days value
                                    // equals "HOY" (ignoring case), and it gets a 1 dp stroke in
                                    // the same colour as the badge.
                                    if(r.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")){

                                        RelativeLayout.LayoutParams params_benefit_hoy = (RelativeLayout.LayoutParams)holder.ll_benefit_large_hoy.getLayoutParams();

                                        Drawable hoyDrawable = ContextCompat.getDrawable(mActivity, R.drawable.box_hoy_benefit_large);
                                        LayerDrawable hoyLayerDrawable = (LayerDrawable) hoyDrawable;
                                        GradientDrawable hoyShapeDrawable = (GradientDrawable) hoyLayerDrawable.findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                        hoyShapeDrawable.setStroke((int)UtilsDegusta.convertDpToPixel(1, mActivity), Color.parseColor("#E5193A"));
                                        holder.v_large_hoy_space.setBackgroundColor(Color.parseColor("#E5193A"));
                                        holder.tw_large_hoy.setTextColor(Color.parseColor("#E5193A"));
                                        holder.ll_benefit_large_hoy.setBackground(hoyShapeDrawable);
                                        holder.ll_benefit_large_hoy.setLayoutParams(params_benefit_hoy);
                                        holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                    }else{
                                        holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                    }
                                }else if(r.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("branded_2x1")){

                                    // Only the first brand is used; a null or empty brand array
                                    // leaves mBrand null, and this branch then changes no view.
                                    RV2_DiscountBenefitBrand mBrand = null;
                                    if(r.getServices().getReservation_details().getBrand() != null && r.getServices().getReservation_details().getBrand().length > 0){
                                        mBrand = r.getServices().getReservation_details().getBrand()[0];
                                    }

                                    // With no brand, the large badge is still made visible below,
                                    // keeping whatever image and size the recycled row had before.
                                    if(mBrand != null){

                                        // The alternate icon URL is built from the brand's image
                                        // name, not from the benefit type.
                                        String url_img = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity, mBrand.getImg_name());

                                        PicassoCache.getPicassoInstance(mActivity).load(url_img).into(holder.iw_benefit_large);

                                        holder.iw_2x1_logo.setVisibility(View.VISIBLE);


                                        // Mutated, so colouring this badge with the brand colour
                                        // does not change other rows that use the same drawable.
                                        Drawable myDrawable = ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1).mutate();
                                        LayerDrawable layerDrawable = (LayerDrawable) myDrawable;
                                        GradientDrawable shapeDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_shape_discount_layer);
                                        // The brand colour must be parseable by Color.parseColor,
                                        // or binding throws IllegalArgumentException.
                                        shapeDrawable.setColor(Color.parseColor(mBrand.getColor()));
                                        holder.ll_benefit_large.setBackground(shapeDrawable);


                                        holder.v_large_hoy_space.setBackgroundColor(Color.parseColor(mBrand.getColor()));
                                        holder.tw_large_hoy.setTextColor(Color.parseColor(mBrand.getColor()));


                                        // The branded badge is wider (80x44 dp) than the plain 2x1
                                        // badge. It holds a 27x27 dp logo with a 5 dp start
                                        // margin, and the 2x1 logo view made visible above sits
                                        // beside it.
                                        LinearLayout.LayoutParams params_img_benefit = (LinearLayout.LayoutParams)holder.iw_benefit_large.getLayoutParams();
                                        params_img_benefit.width = (int)UtilsDegusta.convertDpToPixel(27, mActivity);
                                        params_img_benefit.height = (int)UtilsDegusta.convertDpToPixel(27, mActivity);
                                        params_img_benefit.setMarginStart((int)UtilsDegusta.convertDpToPixel(5, mActivity));
                                        holder.iw_benefit_large.setLayoutParams(params_img_benefit);

                                        RelativeLayout.LayoutParams params_benefit = (RelativeLayout.LayoutParams)holder.ll_benefit_large.getLayoutParams();
                                        params_benefit.width = (int)UtilsDegusta.convertDpToPixel(80, mActivity);
                                        params_benefit.height = (int)UtilsDegusta.convertDpToPixel(44, mActivity);
                                        holder.ll_benefit_large.setPadding(0,0,0,0);
                                        holder.ll_benefit_large.setLayoutParams(params_benefit);

                                        // Same "HOY" rule as the plain 2x1 badge, with the stroke
                                        // in the brand colour.
                                        if(r.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")){

                                            RelativeLayout.LayoutParams params_benefit_hoy = (RelativeLayout.LayoutParams)holder.ll_benefit_large_hoy.getLayoutParams();

                                            Drawable hoyDrawable = ContextCompat.getDrawable(mActivity, R.drawable.box_hoy_benefit_large).mutate();
                                            LayerDrawable hoyLayerDrawable = (LayerDrawable) hoyDrawable;
                                            GradientDrawable hoyShapeDrawable = (GradientDrawable) hoyLayerDrawable.findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                            hoyShapeDrawable.setStroke((int)UtilsDegusta.convertDpToPixel(1, mActivity), Color.parseColor(mBrand.getColor()));
                                            holder.ll_benefit_large_hoy.setBackground(hoyShapeDrawable);
                                            holder.ll_benefit_large_hoy.setLayoutParams(params_benefit_hoy);
                                            holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                        }else{
                                            holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                        }

                                    }

                                }else{
                                    // For other large benefits the container wraps its content
                                    // with 7 dp horizontal and 4 dp vertical padding. Sizes and
                                    // margin are reset here because a recycled row may carry the
                                    // 2x1 values.
                                    int heightPadding = (int)UtilsDegusta.convertDpToPixel(4, mActivity);
                                    int widthPadding = (int)UtilsDegusta.convertDpToPixel(7, mActivity);

                                    RelativeLayout.LayoutParams params_benefit = (RelativeLayout.LayoutParams)holder.ll_benefit_large.getLayoutParams();
                                    params_benefit.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                    params_benefit.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                    holder.ll_benefit_large.setPadding(widthPadding,heightPadding,widthPadding,heightPadding);
                                    holder.ll_benefit_large.setLayoutParams(params_benefit);

                                    LinearLayout.LayoutParams params_img_benefit = (LinearLayout.LayoutParams)holder.iw_benefit_large.getLayoutParams();
                                    params_img_benefit.width = (int)UtilsDegusta.convertDpToPixel(62, mActivity);
                                    params_img_benefit.height = (int)UtilsDegusta.convertDpToPixel(27, mActivity);
                                    params_img_benefit.setMarginStart(0);
                                    holder.iw_benefit_large.setLayoutParams(params_img_benefit);
                                }

                                // Every large-mode branch ends here, showing only the large badge
                                // among the four badge containers.
                                holder.ll_discount_2.setVisibility(View.GONE);
                                holder.ll_benefit_2.setVisibility(View.GONE);
                                holder.ll_discount_banistmo.setVisibility(View.GONE);
                                holder.ll_benefit_large.setVisibility(View.VISIBLE);
                            } else {

                                // The "desde" label shows only for the connect_miles benefit type.
                                if (r.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("connect_miles")) {
                                    holder.tw_benefit_desde_2.setVisibility(View.VISIBLE);
                                } else {
                                    holder.tw_benefit_desde_2.setVisibility(View.GONE);
                                }

                                holder.tw_benefit_description.setText(r.getServices().getReservation_details().getDiscount_benefit_description());

                                // The small benefit icon is loaded through the plain context
                                // rather than the activity.
                                String url_icon = UtilsDegusta.getUrlDiscountXXXHDPI(context, r.getServices().getReservation_details().getMax_discount_benefit_type());
                                PicassoCache.getPicassoInstance(context).load(url_icon).into(holder.iw_benefit_icon);

                                holder.ll_discount_2.setVisibility(View.GONE);
                                holder.ll_benefit_2.setVisibility(View.VISIBLE);
                                holder.ll_discount_banistmo.setVisibility(View.GONE);
                                holder.ll_benefit_large.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        // NO HAY BENEFICIO NI DESC
                        holder.ll_discount_banistmo.setVisibility(View.GONE);
                        holder.ll_discount_2.setVisibility(View.GONE);
                        holder.ll_benefit_2.setVisibility(View.GONE);
                        holder.ll_benefit_large.setVisibility(View.GONE);
                    }
                }



            } else {
                // Older layout: the newer badge views are hidden, and a single offer banner shows
                // one percentage.
                holder.ll_discount_2.setVisibility(View.GONE);
                holder.ll_benefit_2.setVisibility(View.GONE);
                holder.ll_discount_foodie.setVisibility(View.GONE);

                // The foodie discount is shown only when the user is logged in, has a user
                // instance and has a positive foodie flag. Otherwise the reservation discount is
                // used if positive. Example: foodie 20 and reservation 10 show "20%" to a foodie
                // user and "10%" to anyone else.
                if (r.getServices().getReservation_details().getFoodie_discount() > 0) {
                    if ((sessionDg.isLoggedIn() && sessionDg.getUserInstance() != null && sessionDg.getUserInstance().getUser_data().getFoodie() > 0)) {
                        holder.tw_banner_offer.setText(r.getServices().getReservation_details().getFoodie_discount() + "%");
                        holder.holder_offer.setVisibility(View.VISIBLE);
                    } else if (r.getServices().getReservation_details().getReservation_discount() > 0) {
                        holder.tw_banner_offer.setText(r.getServices().getReservation_details().getReservation_discount() + "%");
                        holder.holder_offer.setVisibility(View.VISIBLE);
                    } else {
                        holder.holder_offer.setVisibility(View.GONE);
                    }
                } else if (r.getServices().getReservation_details().getReservation_discount() > 0) {
                    holder.tw_banner_offer.setText(r.getServices().getReservation_details().getReservation_discount() + "%");
                    holder.holder_offer.setVisibility(View.VISIBLE);
                } else {
                    holder.holder_offer.setVisibility(View.GONE);
                }
            }

            // A positive best-restaurant value shows the badge from its alternate icon URL.
            // Otherwise the badge is INVISIBLE, keeping its space.
            if (r.getBest_restaurant() > 0) {
                PicassoCache.getPicassoInstance(mActivity).load(r.getBestRestaurantIconAltUrl()).into(holder.iw_badge_best_rest);
                holder.iw_badge_best_rest.setVisibility(View.VISIBLE);
            } else {
                holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
            }

            // The spinner is shown and the old bitmap cleared first, so a recycled row shows
            // neither the previous photo nor a stale finished state while the new image loads.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.iw_img_main.setImageBitmap(null);
            // The photo is resized to 600x600 px and center-cropped. NO_CACHE makes Picasso skip
            // its HTTP disk cache for this request.
            PicassoCache.getPicassoInstance(mActivity).load(url_photo).resize(600, 600).networkPolicy(NetworkPolicy.NO_CACHE).centerCrop().into(holder.iw_img_main, new ImageLoadedCallback(holder.progressBar) {
                @Override
                public void onSuccess() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // On failure the URL is removed from Picasso's memory cache, then retryPhoto
                    // makes one more attempt with a changed URL.
                    super.onError(e);
                    PicassoCache.getPicassoInstance(mActivity).invalidate(url_photo);
                    retryPhoto(holder, url_photo);

                }
            });


            // A new listener is set on each bind, replacing the one for the row's previous
            // restaurant; it captures this bind's restaurant.
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The restaurant opens only when isFirstClick returns true; the id is passed
                    // under the extra key "id_restaurant".
                    if(UtilsDegusta.isFirstClick()) {
                        Intent home = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        home.putExtra("id_restaurant", r.getId());
                        mActivity.startActivity(home);

                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the row's height, so the list does not collapse
            // around an entry with no restaurant.
            holder.root_view.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Reloads the main photo after a failed load. The attempt appends "?t=" plus the current
     * millis, so the request URL differs from the first one, for example "<url>?t=<millis>". A
     * failure invalidates the base URL and is not retried again.
     */
    public void retryPhoto( final ViewHolder holder, final String url ){
        // Same size, crop and cache policy as the first load; only the URL differs, by the
        // timestamp query.
        PicassoCache.getPicassoInstance(mActivity).load(url+"?t="+System.currentTimeMillis()).resize(600, 600).centerCrop().networkPolicy(NetworkPolicy.NO_CACHE).into(holder.iw_img_main, new ImageLoadedCallback(holder.progressBar) {
            @Override
            public void onSuccess() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Only the base URL is invalidated, not the timestamped one that was actually
                // requested.
                PicassoCache.getPicassoInstance(mActivity).invalidate(url);
            }
        });
    }


    /**
     * Looks up every row view once when the row is inflated, so binding only sets values and
     * visibility; each id must exist in layout_restaurant_from_list or the matching field is null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected View root_view;
        protected ProgressBar progressBar;
        protected ImageView iw_img_main;
        /**
         * The regular time-limit banner and the offer banner are the older layout's views; the
         * rest hold the row's basic details.
         */
        protected TextView tw_banner_limit_time, tw_banner_offer, tw_name_rest, tw_cuisine, tw_price, tw_zone, tw_prom_food, tw_prom_service, tw_prom_decor, tw_reviews, tw_reservas_hoy;
        protected LinearLayout ll_list_item_score;
        protected View holder_offer;

        protected View ll_discount_2;
        protected View ll_benefit_2;

        protected TextView tw_discount_2;
        protected TextView tw_discount_hasta_2;
        protected ImageView iw_benefit_icon;
        protected TextView tw_benefit_description;
        ImageView iw_discount_icon;
        TextView tw_discount_foodie;
        LinearLayout ll_discount_foodie;
        TextView tw_banner_limit_time_foodie;
        protected TextView tw_benefit_desde_2;

        /**
         * The large benefit container; binding resizes it and its image per benefit type, so its
         * size depends on the last bind.
         */
        protected View ll_benefit_large;
        protected ImageView iw_benefit_large;
        protected LinearLayout ll_benefit_large_hoy;

        protected ImageView iw_badge_best_rest;

        protected ImageView iw_2x1_logo;

        protected View v_large_hoy_space;
        protected TextView tw_large_hoy;

        /**
         * The container for the two named discount types, with its own icon and "% OFF" text.
         */
        protected LinearLayout ll_discount_banistmo;
        protected ImageView iw_discount_ban_icon;
        protected TextView tw_discount_banistmo;


        /**
         * The casts require each id to match the expected widget type in the layout, or
         * construction throws ClassCastException.
         */
        public ViewHolder(View v) {
            super(v);
            root_view = v;
            progressBar = (ProgressBar) v.findViewById(R.id.progressBarFoto);
            iw_img_main = (ImageView) v.findViewById(R.id.iw_img_main);
            tw_banner_limit_time = (TextView) v.findViewById(R.id.tw_banner_limit_time);
            tw_banner_offer = (TextView) v.findViewById(R.id.tw_banner_offer);
            tw_name_rest = (TextView) v.findViewById(R.id.tw_name_rest);
            tw_cuisine = (TextView) v.findViewById(R.id.tw_cuisine);
            tw_price = (TextView) v.findViewById(R.id.tw_price);
            tw_zone = (TextView) v.findViewById(R.id.tw_zone);
            tw_prom_food = (TextView) v.findViewById(R.id.tw_prom_food);
            tw_prom_service = (TextView) v.findViewById(R.id.tw_prom_service);
            tw_prom_decor = (TextView) v.findViewById(R.id.tw_prom_decor);
            tw_reviews = (TextView) v.findViewById(R.id.tw_reviews);
            tw_reservas_hoy = (TextView) v.findViewById(R.id.tw_reservas_hoy);
            ll_list_item_score = (LinearLayout) v.findViewById(R.id.ll_list_item_score);
            holder_offer = v.findViewById(R.id.holder_offer);

            ll_discount_2 = v.findViewById(R.id.ll_discount_2);
            ll_benefit_2 = v.findViewById(R.id.ll_benefit_2);

            tw_discount_2 = (TextView) v.findViewById(R.id.tw_discount_2);
            tw_discount_hasta_2 = (TextView) v.findViewById(R.id.tw_discount_hasta_2);
            iw_benefit_icon = (ImageView) v.findViewById(R.id.iw_benefit_icon);
            tw_benefit_description = (TextView) v.findViewById(R.id.tw_benefit_description);

            iw_discount_icon = (ImageView) v.findViewById(R.id.iw_discount_icon);
            tw_discount_foodie = (TextView) v.findViewById(R.id.tw_discount_foodie);
            ll_discount_foodie = (LinearLayout) v.findViewById(R.id.ll_discount_foodie);
            tw_banner_limit_time_foodie = (TextView) v.findViewById(R.id.tw_banner_limit_time_foodie);

            tw_benefit_desde_2 = (TextView) v.findViewById(R.id.tw_benefit_desde_2);

            ll_benefit_large = v.findViewById(R.id.ll_benefit_large);
            iw_benefit_large = (ImageView) v.findViewById(R.id.iw_benefit_large);
            ll_benefit_large_hoy =  (LinearLayout) v.findViewById(R.id.ll_benefit_large_hoy);

            iw_badge_best_rest = (ImageView) v.findViewById(R.id.iw_badge_best_rest);

            iw_2x1_logo = (ImageView) v.findViewById(R.id.iw_2x1_logo);

            v_large_hoy_space = v.findViewById(R.id.v_large_hoy_space);
            tw_large_hoy = (TextView) v.findViewById(R.id.tw_large_hoy);

            ll_discount_banistmo =  (LinearLayout) v.findViewById(R.id.ll_discount_banistmo);
            iw_discount_ban_icon =  (ImageView) v.findViewById(R.id.iw_discount_ban_icon);
            tw_discount_banistmo =  (TextView) v.findViewById(R.id.tw_discount_banistmo);


        }
    }


    /**
     * Holds the header's title, description and picture views; header_view is the inflated root,
     * which onBindHeaderView makes visible.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView tw_title_list;
        public TextView tw_description_list;
        public ImageView iw_list;
        public View header_view;


        /**
         * The ids must exist in layout_header_lista; a missing id leaves the field null, and
         * binding would then throw NullPointerException.
         */
        public HeaderViewHolder(View view) {
            super(view);
            header_view = view;

            tw_title_list = (TextView) view.findViewById(R.id.tw_title_list);
            tw_description_list = (TextView) view.findViewById(R.id.tw_description_list);
            iw_list = (ImageView) view.findViewById(R.id.iw_list);


        }
    }


}
