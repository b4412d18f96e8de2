/*
 * Shows a city's restaurants as RecyclerView cards, with an optional header and a loading footer.
 * The header's title, text and image come from the list type given to the constructor. Each card
 * shows the restaurant's name, cuisines, zone, scores, reservations for today, a discount or
 * benefit badge and a main photo. Which badge layout a card uses depends on the reservation system
 * version in the global config. The footer's spinner is hidden once the caller sets the last
 * request count to 0, and tapping a card opens RestaurantActivity for that restaurant.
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
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Promotion;
import com.melbenia.degusta.android.model.RV2_DiscountBenefitBrand;
import com.melbenia.degusta.android.model.Restaurant;
import com.squareup.picasso.NetworkPolicy;

import java.util.List;

/**
 * Acts as the plain item adapter and also supplies the header and footer holders through the
 * HeaderRecyclerView and FooterRecyclerView interfaces. getItemCount counts only restaurants, so
 * the header and footer are not part of that count.
 */
public class RestaurantsFromNoListAdapter extends RecyclerView.Adapter<RestaurantsFromNoListAdapter.ViewHolder>
        implements HeaderFooterRecyclerViewAdapter.HeaderRecyclerView, HeaderFooterRecyclerViewAdapter.FooterRecyclerView {

    private LayoutInflater inflater;
    private Activity mActivity;

    SessionCommonPref sessionCommonPref;
    SessionManager sessionDg;

    /**
     * The list is held by reference and not copied, so changes the caller makes to it show up at
     * the next bind.
     */
    List<Restaurant> restaurants;

    Context context;
    /**
     * Compared as an exact, case-sensitive string in onBindHeaderView to choose the header
     * content. Any value other than "mastercard" or "nuevos_restaurantes" gets the
     * popular-restaurants header.
     */
    String type;
    /**
     * Pixel width given to the header view's layout params in onCreateHeaderViewHolder.
     */
    int width;
    int last_request_count;

    /**
     * Only swaps the reference and does not notify the RecyclerView. The caller must trigger a
     * refresh for the new rows to appear.
     */
    public void updateRestaurants(List<Restaurant> list) {
        restaurants = list;
    }

    /**
     * Cantidad de ultimos restaurantes solicitados.
     * 0 indica que no hay mas restaurantes por solicitar y se usa para ocultar el loading del footer.
     */
    public int getLast_request_count() {
        return last_request_count;
    }

    /**
     * Set this to 0 before the footer is bound to hide its loading spinner.
     */
    public void setLast_request_count(int last_request_count) {
        this.last_request_count = last_request_count;
    }


    /**
     * The context must be a DegustaBaseActivity, because it is cast to Activity and to
     * DegustaBaseActivity. Any other context fails with a ClassCastException here.
     */
    public RestaurantsFromNoListAdapter(Context context, List<Restaurant> restaurants, int width, String type) {
        this.inflater = LayoutInflater.from(context);
        this.mActivity = (Activity) context;
        this.context = context;
        this.restaurants = restaurants;
        this.width = width;
        this.type = type;

        // Global config preferences, read in each item bind to choose between reservation system
        // version 1 and later versions.
        sessionCommonPref = new SessionCommonPref(context);
        ((DegustaBaseActivity) mActivity).init_session();
        // Read only after init_session has run on the activity, so the session object is fetched
        // after that call.
        sessionDg = ((DegustaBaseActivity) mActivity).getSessionDg();
    }

    @Override
    public RestaurantsFromNoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One row layout is used for every restaurant, so viewType is ignored.
        View view = inflater.inflate(R.layout.layout_restaurant_from_list, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // The whole inflated view is the spinner that onBindFooterView may hide, and it spans the
        // full width.
        View view = inflater.inflate(R.layout.layout_super_loading, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FootViewHolder(view);
    }


    @Override
    public void onBindFooterView(RecyclerView.ViewHolder rcvh, int position) {
        FootViewHolder footViewHolder = (FootViewHolder) rcvh;
        View footer_loading = footViewHolder.footer_loading;
        // Hides the spinner only when the last request returned 0 restaurants, which marks the end
        // of the list.
        if((last_request_count == 0) && (footer_loading != null)) {
            footer_loading.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the footer root as footer_loading, so hiding it hides the whole footer.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {

        public View footer_loading;

        public FootViewHolder(View view) {
            super(view);
            this.footer_loading = view;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_header_lista, parent, false);
        // Uses the width passed to the constructor instead of MATCH_PARENT.
        view.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HeaderViewHolder(view);
    }


    /**
     * Fills the header from the list type and the stored city, then hides the title and shows only
     * the image and description.
     */
    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder rcvh, int position) {
        HeaderViewHolder header = (HeaderViewHolder) rcvh;
        SessionCiudad sessionCiudad = new SessionCiudad(mActivity);

        String title = "";
        String description = "";

        // The switch matches exact strings only. For example, "Nuevos_Restaurantes" skips the
        // second case and falls to default, where the case-insensitive check then picks the nuevos
        // background.
        switch (type) {
            case "mastercard":
                //TODO Usar una imagena local para el caso especial de mastercard

                if(sessionCiudad.getCiudadInstance().getMastercard() > 0 && sessionCiudad.getCiudadInstance().getPromotions() != null && sessionCiudad.getCiudadInstance().getPromotions().length > 0) {
                    // The header needs the city to have mastercard greater than 0 and a non-empty
                    // promotions array. Otherwise title and description stay null and the
                    // description view is hidden.
                    Promotion.PromotionsDetails promo = null;

                    // The first promotion that has mastercard details wins, and later ones are not
                    // looked at.
                    for (Promotion currentPromo : sessionCiudad.getCiudadInstance().getPromotions()) {
                        if(currentPromo.getMastercard() != null) {
                            promo = currentPromo.getMastercard();
                            break;
                        }
                    }

                    // The promotion's list picture is loaded into the header image. Title and
                    // description come from the same promotion.
                    if (promo != null) {
                        title = promo.getTitle();
                        description = promo.getDescription();

                        String urlLogoXXXHDPI = promo.getLogo_pix();
                        PicassoCache.getPicassoInstance(mActivity).load(promo.getList_pix()).into(header.iw_list);
                    } else {
                        title = null;
                        description = null;
                    }

                } else {
                    // A null description hides the description view below, and setText(null) on
                    // the title shows an empty string.
                    title = null;
                    description = null;
                }

                break;

            // The title only gains "Recomendados" when the city session is logged in and the
            // city's recommended_new count is above 0. Otherwise it stays "Restaurantes Nuevos".
            case "nuevos_restaurantes":
                //TODO Usar una imagena local para el caso especial de nuevos_restaurantes

                if(sessionCiudad.isLoggedIn() && sessionCiudad.getCiudadInstance().getRecommended_new() > 0) {
                    title = "Restaurantes Nuevos Recomendados";
                } else {
                    title = "Restaurantes Nuevos";
                }

                description = "Restaurantes recomendados que abrieron en el último año";

                String img_name = null;
                if(!type.equalsIgnoreCase("nuevos_restaurantes")) {
                    img_name = "populares_background.jpg";
                } else {
                    img_name = "nuevos_city_background.jpg";
                }

                // Background images are loaded from the app's assets under bg_fotos/ rather than
                // from the network.
                Drawable image = UtilsDegusta.get_assets_drawable(mActivity, "bg_fotos/" + img_name);
                header.iw_list.setImageDrawable(image);
                break;

            default:
                title = "Restaurantes Populares";
                description = "Considerando votos y reservas en los últimos 30 días";

                // Picks populares_background.jpg unless the type equals "nuevos_restaurantes"
                // ignoring case.
                String default_img_name = null;
                if(!type.equalsIgnoreCase("nuevos_restaurantes")) {
                    default_img_name = "populares_background.jpg";
                } else {
                    default_img_name = "nuevos_city_background.jpg";
                }

                Drawable default_image = UtilsDegusta.get_assets_drawable(mActivity, "bg_fotos/" + default_img_name);
                header.iw_list.setImageDrawable(default_image);
        }

        header.tw_title_list.setText(title);

        // Both null and "" hide the description, so no empty gap is left under the header image.
        if (description != null && !description.isEmpty()) {
            header.tw_description_list.setText(description);
            header.tw_description_list.setVisibility(View.VISIBLE);
        } else {
            header.tw_description_list.setVisibility(View.GONE);
        }

        // The title text is set above, but its view is hidden here. Only the image and description
        // remain visible in the header.
        header.tw_title_list.setVisibility(View.GONE);
        header.header_view.setVisibility(View.VISIBLE);

    }


    /**
     * Counts only restaurants. A null list throws here, so the constructor and updateRestaurants
     * need a non-null list.
     */
    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A null entry leaves the holder untouched, so it keeps whatever an earlier bind put
        // there.
        final Restaurant restaurant = restaurants.get(position);

        if(restaurant != null) {
            holder.tw_name_rest.setText(restaurant.getRestaurant_name());
            holder.tw_price.setText(restaurant.getScore().getFormatted_price());

            // The formatted price is always set, but it is shown only when the numeric price is
            // above 0.
            if(restaurant.getScore().getPrice() > 0) {
                holder.tw_price.setVisibility(View.VISIBLE);
            } else {
             holder.tw_price.setVisibility(View.GONE);
            }

            // Joins cuisines with ", ". For example, ["Italiana", "Pizza"] gives "Italiana,
            // Pizza", and a null or empty array gives "".
            String cuisine_str = "";

            if(restaurant.getCuisine() != null) {
                for (int i = 0; i < restaurant.getCuisine().length; i++) {
                    cuisine_str += (i == 0) ? restaurant.getCuisine()[i] : (", " + restaurant.getCuisine()[i]);
                }
            }

            if(!cuisine_str.isEmpty()) {
                holder.tw_cuisine.setText(cuisine_str);
                holder.tw_cuisine.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE instead of GONE keeps the row height steady when there are no
                // cuisines.
                holder.tw_cuisine.setText("");
                holder.tw_cuisine.setVisibility(View.INVISIBLE);
            }

            holder.tw_zone.setText(restaurant.getContact_info().getNeighborhood());
            // Prepending "" makes setText take a String. Passing an int would make TextView treat
            // the number as a resource id.
            holder.tw_prom_food.setText(""+restaurant.getScore().getFood());
            holder.tw_prom_service.setText(""+restaurant.getScore().getService());
            holder.tw_prom_decor.setText(""+restaurant.getScore().getDecor());
            holder.tw_reviews.setText(""+restaurant.getScore().getReviews());

            // The score block shows only when there is at least one review. With 0 reviews the
            // food, service and decor averages are hidden too.
            if(restaurant.getScore().getReviews() > 0) {
                holder.ll_list_item_score.setVisibility(View.VISIBLE);
            } else {
                holder.ll_list_item_score.setVisibility(View.GONE);
            }

            // The wording is singular for exactly 1 and plural above it. For example, 1 gives "1
            // reserva para hoy" and 3 gives "3 reservas para hoy".
            if(restaurant.getReservations_for_today() > 0) {
                if(restaurant.getReservations_for_today() > 1) {
                    holder.tw_reservas_hoy.setText(restaurant.getReservations_for_today() + " reservas para hoy");
                } else {
                    holder.tw_reservas_hoy.setText(restaurant.getReservations_for_today() + " reserva para hoy");
                }

                holder.tw_reservas_hoy.setVisibility(View.VISIBLE);
            } else {
                holder.tw_reservas_hoy.setVisibility(View.GONE);
            }

            //TODO ver si se puede reducir varias verificaciones debido a que hay secciones que son para sistema de reserva de version 1

            if ((sessionCommonPref.get_degusta_global_config() != null) && (sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1)) {
                // The version 1 views and the branded extras are hidden first. Because holders are
                // recycled, each branch below then shows only the views it needs.
                holder.holder_offer.setVisibility(View.GONE);
                holder.ll_discount_foodie.setVisibility(View.GONE);
                holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                holder.iw_2x1_logo.setVisibility(View.GONE);
                holder.ll_discount_banistmo.setVisibility(View.GONE);

                // A max_discount_benefit of 0 means the card shows no badge at all.
                if (restaurant.getServices().getReservation_details().getMax_discount_benefit() > 0) {

                    if (restaurant.getServices().getReservation_details().getMax_is_discount() > 0) { //1: es descuento

                        // The bank or card types "banistmo" and "mastercard", matched ignoring
                        // case, use the compact bank badge instead of the generic discount box.
                        if (restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("banistmo") ||
                                restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")) {

                            String url_image_banistmo = null;

                            // Starts from the alternate logo URL for the type. Mastercard then
                            // replaces it with the regular discount logo, while banistmo keeps the
                            // alternate one.
                            url_image_banistmo = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity, restaurant.getServices().getReservation_details().getMax_discount_benefit_type());

                            if (restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("mastercard")) {
                                url_image_banistmo = UtilsDegusta.getUrlDiscountXXXHDPI(mActivity, restaurant.getServices().getReservation_details().getMax_discount_benefit_type());
                            }

                            PicassoCache.getPicassoInstance(mActivity).load(url_image_banistmo).into(holder.iw_discount_ban_icon);
                            // The benefit value is shown as a percentage. For example, 20 becomes
                            // "20% OFF".
                            holder.tw_discount_banistmo.setText(restaurant.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");

                            holder.ll_discount_banistmo.setVisibility(View.VISIBLE);

                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.GONE);

                        } else {
                            // The generic discount box uses the same "N% OFF" text as the bank
                            // badge.
                            holder.tw_discount_2.setText(restaurant.getServices().getReservation_details().getMax_discount_benefit() + "% OFF");

                            // The extra "hasta" label shows only when the restaurant has more than
                            // one discount, since the number shown is then the maximum.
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

                    } else { //Los beneficios que no son descuentos
                        // Non-discount benefits use the large badge when display_mode is "large",
                        // ignoring case. Any other mode uses the normal benefit row.
                        if (restaurant.getServices().getReservation_details().getDisplay_mode().equalsIgnoreCase("large")) { //Benefit Mode Large

                            // This logo is loaded first for every large benefit. The branded_2x1
                            // case later loads the brand's own logo into the same view.
                            String urlLogoXXXHDPI = UtilsDegusta.getUrlDiscountXXXHDPILarge(mActivity, restaurant.getServices().getReservation_details().getMax_discount_benefit_type());

                            PicassoCache.getPicassoInstance(mActivity).load(urlLogoXXXHDPI).into(holder.iw_benefit_large);

                            // Each of the three large subcases rewrites the same sizes, padding
                            // and start margin. A recycled holder would otherwise keep the values
                            // from the last row it showed.
                            if (restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("degusta_2x1")) {

                                // The degusta 2x1 badge uses a fixed red fill on the discount
                                // layer of red_box_round_2x1.
                                Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1);
                                GradientDrawable shape = (GradientDrawable) ((LayerDrawable) drawable).findDrawableByLayerId(R.id.item_shape_discount_layer);
                                shape.setColor(Color.parseColor("#E5193A"));

                                holder.ll_benefit_large.setBackground(shape);

                                // A 60x52dp logo with a -6dp start margin inside a 50x44dp box, so
                                // the logo overflows the box edges.
                                LinearLayout.LayoutParams iw_benefit_large_layoutParams = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                iw_benefit_large_layoutParams.width = (int) UtilsDegusta.convertDpToPixel(60, mActivity);
                                iw_benefit_large_layoutParams.height = (int) UtilsDegusta.convertDpToPixel(52, mActivity);
                                iw_benefit_large_layoutParams.setMarginStart(-(int) UtilsDegusta.convertDpToPixel(6, mActivity));
                                holder.iw_benefit_large.setLayoutParams(iw_benefit_large_layoutParams);

                                RelativeLayout.LayoutParams ll_benefit_large_layoutParams = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                ll_benefit_large_layoutParams.width = (int) UtilsDegusta.convertDpToPixel(50, mActivity);
                                ll_benefit_large_layoutParams.height = (int) UtilsDegusta.convertDpToPixel(44, mActivity);
                                holder.ll_benefit_large.setPadding(0, 0, 0, 0);
                                holder.ll_benefit_large.setLayoutParams(ll_benefit_large_layoutParams);

                                // The "today" tag shows only when active_days is "HOY", ignoring
                                // case. It gets a 1dp outline, divider and text in the same red.
                                if (restaurant.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")) {

                                    RelativeLayout.LayoutParams ll_benefit_large_hoy_layoutParams = (RelativeLayout.LayoutParams) holder.ll_benefit_large_hoy.getLayoutParams();

                                    Drawable drawable_hoy = ContextCompat.getDrawable(mActivity, R.drawable.box_hoy_benefit_large);
                                    GradientDrawable shape_hoy = (GradientDrawable) ((LayerDrawable) drawable_hoy).findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                    shape_hoy.setStroke((int) UtilsDegusta.convertDpToPixel(1, mActivity), Color.parseColor("#E5193A"));
                                    holder.v_large_hoy_space.setBackgroundColor(Color.parseColor("#E5193A"));
                                    holder.tw_large_hoy.setTextColor(Color.parseColor("#E5193A"));

                                    holder.ll_benefit_large_hoy.setBackground(shape_hoy);
                                    holder.ll_benefit_large_hoy.setLayoutParams(ll_benefit_large_hoy_layoutParams);

                                    holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                } else {
                                    holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                }

                            } else if (restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("branded_2x1")) {

                                // Only the first brand in the array is used. With a null or empty
                                // array nothing in this subcase is set.
                                RV2_DiscountBenefitBrand brand_2x1 = null;

                                if ((restaurant.getServices().getReservation_details().getBrand() != null) &&
                                        (restaurant.getServices().getReservation_details().getBrand().length > 0)) {

                                    brand_2x1 = restaurant.getServices().getReservation_details().getBrand()[0];
                                }

                                if (brand_2x1 != null) {

                                    String img_name = brand_2x1.getImg_name();

                                    String urlBrandLogoXXXHDPI = UtilsDegusta.getUrlAltDiscountXXXHDPI(mActivity, img_name);

                                    PicassoCache.getPicassoInstance(mActivity).load(urlBrandLogoXXXHDPI).into(holder.iw_benefit_large);

                                    holder.iw_2x1_logo.setVisibility(View.VISIBLE);

                                    // mutate() gives this row its own drawable state, so setting
                                    // the brand color does not recolor other views that load the
                                    // same drawable.
                                    Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.red_box_round_2x1).mutate();
                                    GradientDrawable shape = (GradientDrawable) ((LayerDrawable) drawable).findDrawableByLayerId(R.id.item_shape_discount_layer);
                                    // The brand color must be a string that Color.parseColor
                                    // accepts, such as "#RRGGBB". Otherwise binding throws
                                    // IllegalArgumentException.
                                    shape.setColor(Color.parseColor(brand_2x1.getColor()));

                                    holder.ll_benefit_large.setBackground(shape);
                                    holder.v_large_hoy_space.setBackgroundColor(Color.parseColor(brand_2x1.getColor()));
                                    holder.tw_large_hoy.setTextColor(Color.parseColor(brand_2x1.getColor()));

                                    // The brand logo is 27x27dp with a 5dp start margin inside an
                                    // 80x44dp box, which leaves room for the 2x1 mark shown above.
                                    LinearLayout.LayoutParams iw_benefit_large_layoutParams = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                    iw_benefit_large_layoutParams.width = (int) UtilsDegusta.convertDpToPixel(27, mActivity);
                                    iw_benefit_large_layoutParams.height = (int) UtilsDegusta.convertDpToPixel(27, mActivity);
                                    iw_benefit_large_layoutParams.setMarginStart((int) UtilsDegusta.convertDpToPixel(5, mActivity));
                                    holder.iw_benefit_large.setLayoutParams(iw_benefit_large_layoutParams);

                                    RelativeLayout.LayoutParams ll_benefit_large_layoutParams = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                    ll_benefit_large_layoutParams.width = (int) UtilsDegusta.convertDpToPixel(80, mActivity);
                                    ll_benefit_large_layoutParams.height = (int) UtilsDegusta.convertDpToPixel(44, mActivity);
                                    holder.ll_benefit_large.setPadding(0, 0, 0, 0);
                                    holder.ll_benefit_large.setLayoutParams(ll_benefit_large_layoutParams);

                                    // Same rule as the degusta 2x1 tag, but the outline, divider
                                    // and text take the brand color instead of the fixed red.
                                    if (restaurant.getServices().getReservation_details().getDiscount_benefit_active_days().equalsIgnoreCase("HOY")) {

                                        RelativeLayout.LayoutParams ll_benefit_large_hoy_layoutParams = (RelativeLayout.LayoutParams) holder.ll_benefit_large_hoy.getLayoutParams();

                                        Drawable drawable_hoy = ContextCompat.getDrawable(mActivity, R.drawable.box_hoy_benefit_large).mutate();
                                        GradientDrawable shape_hoy = (GradientDrawable) ((LayerDrawable) drawable_hoy).findDrawableByLayerId(R.id.item_shape_hoy_layer);
                                        shape_hoy.setStroke((int) UtilsDegusta.convertDpToPixel(1, mActivity), Color.parseColor(brand_2x1.getColor()));

                                        holder.ll_benefit_large_hoy.setBackground(shape_hoy);
                                        holder.ll_benefit_large_hoy.setLayoutParams(ll_benefit_large_hoy_layoutParams);

                                        holder.ll_benefit_large_hoy.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.ll_benefit_large_hoy.setVisibility(View.GONE);
                                    }

                                }
                            } else {
                                // Any other large benefit wraps its content with 7dp side and 4dp
                                // top and bottom padding, and uses a 62x27dp logo with no start
                                // margin.
                                int padding = (int) UtilsDegusta.convertDpToPixel(4, mActivity);
                                int padding2 = (int) UtilsDegusta.convertDpToPixel(7, mActivity);

                                RelativeLayout.LayoutParams ll_benefit_large_layoutParams = (RelativeLayout.LayoutParams) holder.ll_benefit_large.getLayoutParams();
                                ll_benefit_large_layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                ll_benefit_large_layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                holder.ll_benefit_large.setPadding(padding2, padding, padding2, padding);
                                holder.ll_benefit_large.setLayoutParams(ll_benefit_large_layoutParams);

                                LinearLayout.LayoutParams iw_benefit_large_layoutParams = (LinearLayout.LayoutParams) holder.iw_benefit_large.getLayoutParams();
                                iw_benefit_large_layoutParams.width = (int) UtilsDegusta.convertDpToPixel(62, mActivity);
                                iw_benefit_large_layoutParams.height = (int) UtilsDegusta.convertDpToPixel(27, mActivity);
                                iw_benefit_large_layoutParams.setMarginStart(0);
                                holder.iw_benefit_large.setLayoutParams(iw_benefit_large_layoutParams);
                            }

                            // All large subcases end with only the large badge visible among the
                            // three badge containers.
                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.GONE);
                            holder.ll_benefit_large.setVisibility(View.VISIBLE);

                        } else { //Benefit Mode Normal

                            // The "desde" label shows only for connect_miles benefits.
                            if (restaurant.getServices().getReservation_details().getMax_discount_benefit_type().equalsIgnoreCase("connect_miles")) {
                                holder.tw_benefit_desde_2.setVisibility(View.VISIBLE);
                            } else {
                                holder.tw_benefit_desde_2.setVisibility(View.GONE);
                            }

                            // The benefit text comes from the restaurant, and the icon is chosen
                            // from the benefit type.
                            holder.tw_benefit_description.setText(restaurant.getServices().getReservation_details().getDiscount_benefit_description());

                            String urlLogoXXXHDPI = UtilsDegusta.getUrlDiscountXXXHDPI(context, restaurant.getServices().getReservation_details().getMax_discount_benefit_type());

                            PicassoCache.getPicassoInstance(context).load(urlLogoXXXHDPI).into(holder.iw_benefit_icon);

                            holder.ll_discount_2.setVisibility(View.GONE);
                            holder.ll_benefit_2.setVisibility(View.VISIBLE);
                            holder.ll_benefit_large.setVisibility(View.GONE);
                        }
                    }

                } else { //No hay benefit ni descuento
                    // With no benefit or discount, all three version 2 badge containers are
                    // hidden. The bank badge was already hidden above.
                    holder.ll_discount_2.setVisibility(View.GONE);
                    holder.ll_benefit_2.setVisibility(View.GONE);
                    holder.ll_benefit_large.setVisibility(View.GONE);
                }


            } else { //version 1 del sistema de reservas

                // Version 1, or a missing global config, uses only the single offer banner. The
                // version 2 containers are hidden.
                holder.ll_discount_2.setVisibility(View.GONE);
                holder.ll_benefit_2.setVisibility(View.GONE);

                // A foodie discount goes only to a logged-in user whose foodie flag is above 0.
                // Other users fall back to the reservation discount. For example, foodie 15 and
                // reservation 10 shows "15%" to a foodie user and "10%" to everyone else.
                if(restaurant.getServices().getReservation_details().getFoodie_discount() > 0) {

                    if(sessionDg.isLoggedIn() && (sessionDg.getUserInstance() != null) && (sessionDg.getUserInstance().getUser_data().getFoodie() > 0)) {
                        holder.tw_banner_offer.setText(restaurant.getServices().getReservation_details().getFoodie_discount() + "%");
                        holder.holder_offer.setVisibility(View.VISIBLE);
                    } else if(restaurant.getServices().getReservation_details().getReservation_discount() > 0) {
                        holder.tw_banner_offer.setText(restaurant.getServices().getReservation_details().getReservation_discount() + "%");
                        holder.holder_offer.setVisibility(View.VISIBLE);
                    } else {
                        holder.holder_offer.setVisibility(View.GONE);
                    }

                } else if(restaurant.getServices().getReservation_details().getReservation_discount() > 0) {
                    holder.tw_banner_offer.setText(restaurant.getServices().getReservation_details().getReservation_discount() + "%");
                    holder.holder_offer.setVisibility(View.VISIBLE);
                } else {
                    holder.holder_offer.setVisibility(View.GONE);
                }
            }

            // The best-restaurant badge loads the restaurant's alternate icon URL. When there is
            // no badge the view is made INVISIBLE, so the layout keeps its space.
            if(restaurant.getBest_restaurant() > 0) {
                String url_best_restaurant_icon = restaurant.getBestRestaurantIconAltUrl();

                PicassoCache.getPicassoInstance(mActivity).load(url_best_restaurant_icon).into(holder.iw_badge_best_rest);
                holder.iw_badge_best_rest.setVisibility(View.VISIBLE);
            } else {
                holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
            }

            // The old bitmap is cleared so a recycled row does not briefly show the previous
            // restaurant's photo while the new one loads.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.iw_img_main.setImageBitmap(null);

            // Loads the first picture resized to 600x600 and center-cropped; Picasso needs a
            // target size before centerCrop. The placeholder shows until the photo arrives, and
            // NetworkPolicy.NO_CACHE is passed so the photo is fetched from the network rather
            // than read back from the disk cache.
            PicassoCache.getPicassoInstance(mActivity)
                    .load(restaurant.getPicturePos(0))
                    .placeholder(R.drawable.placeholder_no_foto_feed)
                    .resize(600, 600)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .centerCrop().into(holder.iw_img_main);


            // A new listener is set on each bind, so a recycled row opens the restaurant it
            // currently shows. The id is read from the captured restaurant.
            holder.root_view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The activity opens only when UtilsDegusta.isFirstClick() returns true. The
                    // restaurant id goes in the "id_restaurant" extra.
                    if (UtilsDegusta.isFirstClick()) {
                        Intent intent = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        intent.putExtra("id_restaurant", restaurant.getId());
                        mActivity.startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * Holds the header root so onBindHeaderView can show it, plus the title, description and image
     * views.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View header_view;
        public TextView tw_title_list;
        public TextView tw_description_list;
        public ImageView iw_list;

        public HeaderViewHolder(View header_view) {
            super(header_view);
            this.header_view = header_view;

            tw_title_list = (TextView) header_view.findViewById(R.id.tw_title_list);
            tw_description_list = (TextView) header_view.findViewById(R.id.tw_description_list);
            iw_list = (ImageView) header_view.findViewById(R.id.iw_list);
        }
    }


    /**
     * Looks up every card view once when the holder is created, so each bind only changes text,
     * images and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected View root_view;
        protected ProgressBar progressBar;
        protected ImageView iw_img_main;

        protected TextView tw_banner_offer;
        protected TextView tw_name_rest;
        protected TextView tw_cuisine;
        protected TextView tw_price;
        protected TextView tw_zone;
        protected TextView tw_prom_food;
        protected TextView tw_prom_service;
        protected TextView tw_prom_decor;
        protected TextView tw_reviews;
        protected TextView tw_reservas_hoy;
        protected LinearLayout ll_list_item_score;

        protected View holder_offer;

        protected View ll_discount_2;
        protected View ll_benefit_2;

        protected TextView tw_discount_2;
        protected TextView tw_discount_hasta_2;

        protected ImageView iw_benefit_icon;
        protected TextView tw_benefit_description;
        protected View ll_discount_foodie;
        protected TextView tw_benefit_desde_2;

        protected View ll_benefit_large;
        protected ImageView iw_benefit_large;
        protected LinearLayout ll_benefit_large_hoy;

        protected ImageView iw_badge_best_rest;

        protected ImageView iw_2x1_logo;

        protected View v_large_hoy_space;
        protected TextView tw_large_hoy;

        protected LinearLayout ll_discount_banistmo;
        protected ImageView iw_discount_ban_icon;
        protected TextView tw_discount_banistmo;

        /**
         * Each id must exist in layout_restaurant_from_list. A missing id leaves its field null,
         * and binding that field then throws.
         */
        public ViewHolder(View view) {
            super(view);
            root_view = view;
            progressBar = (ProgressBar) view.findViewById(R.id.progressBarFoto);
            iw_img_main = (ImageView) view.findViewById(R.id.iw_img_main); //Encontrando la imagen main en la vista

            tw_banner_offer = (TextView) view.findViewById(R.id.tw_banner_offer);
            tw_name_rest = (TextView) view.findViewById(R.id.tw_name_rest);
            tw_cuisine = (TextView) view.findViewById(R.id.tw_cuisine);
            tw_price = (TextView) view.findViewById(R.id.tw_price);
            tw_zone = (TextView) view.findViewById(R.id.tw_zone);
            tw_prom_food = (TextView) view.findViewById(R.id.tw_prom_food);
            tw_prom_service = (TextView) view.findViewById(R.id.tw_prom_service);
            tw_prom_decor = (TextView) view.findViewById(R.id.tw_prom_decor);
            tw_reviews = (TextView) view.findViewById(R.id.tw_reviews);
            tw_reservas_hoy = (TextView) view.findViewById(R.id.tw_reservas_hoy);
            ll_list_item_score = (LinearLayout) view.findViewById(R.id.ll_list_item_score);

            holder_offer = view.findViewById(R.id.holder_offer);

            ll_discount_2 = view.findViewById(R.id.ll_discount_2);
            ll_benefit_2 = view.findViewById(R.id.ll_benefit_2);

            tw_discount_2 = (TextView) view.findViewById(R.id.tw_discount_2);
            tw_discount_hasta_2 = (TextView) view.findViewById(R.id.tw_discount_hasta_2);

            iw_benefit_icon = (ImageView) view.findViewById(R.id.iw_benefit_icon);
            tw_benefit_description = (TextView) view.findViewById(R.id.tw_benefit_description);
            ll_discount_foodie = view.findViewById(R.id.ll_discount_foodie);
            tw_benefit_desde_2 = (TextView) view.findViewById(R.id.tw_benefit_desde_2);

            ll_benefit_large = view.findViewById(R.id.ll_benefit_large);
            iw_benefit_large = (ImageView) view.findViewById(R.id.iw_benefit_large);
            ll_benefit_large_hoy = (LinearLayout) view.findViewById(R.id.ll_benefit_large_hoy);

            iw_badge_best_rest = (ImageView) view.findViewById(R.id.iw_badge_best_rest);

            iw_2x1_logo = (ImageView) view.findViewById(R.id.iw_2x1_logo);

            v_large_hoy_space = view.findViewById(R.id.v_large_hoy_space);
            tw_large_hoy = (TextView) view.findViewById(R.id.tw_large_hoy);

            ll_discount_banistmo = (LinearLayout) view.findViewById(R.id.ll_discount_banistmo);
            iw_discount_ban_icon = (ImageView) view.findViewById(R.id.iw_discount_ban_icon);
            tw_discount_banistmo = (TextView) view.findViewById(R.id.tw_discount_banistmo);
        }
    }
}
