/*
 * Renders restaurant search results as RecyclerView rows, and supplies a header spacer and a
 * loading footer through the HeaderFooterRecyclerViewAdapter callbacks it implements.
 * onCreateViewHolder inflates a row whose ViewHolder caches its child views and the row's default
 * top margin and background. onBindViewHolder fills that row from the Restaurant at the same
 * position: ad flag, distance, opening tag, cuisine, scores, reservations, discount chips,
 * highlighted comments, best-restaurant badge, four preview photos and promo text. Because rows
 * are recycled, binding resets or rebuilds the parts it touches, clearing dynamic child views and
 * cancelling pending image loads. Tapping a row or any of its photos opens RestaurantActivity with
 * that restaurant's id.
 */
package com.melbenia.degusta.android.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_RestaurantDiscountBenefit;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.SearchCommentRestaurant;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class ResultSearchCercanosAdapter extends RecyclerView.Adapter<ResultSearchCercanosAdapter.ViewHolder>
        implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView, HeaderFooterRecyclerViewAdapter.HeaderRecyclerView {

    /**
     * The activity is the context for inflation, drawables, Picasso image loads and starting
     * RestaurantActivity.
     */
    DegustaBaseActivity mActivity;
    /**
     * The constructor keeps the caller's list reference rather than a copy, so later binds read
     * whatever the caller has put in it; getItemCount tolerates null.
     */
    private List<Restaurant> restaurants; //Contiene info de la query actual
    private LayoutInflater inflater;
    /**
     * Size the caller reports for the latest request; it starts at 0, and onBindFooterView hides
     * the loading view while it is 0.
     */
    private int last_request_count_rest;
    SessionManager sessionDg;
    /**
     * Read on every bind to decide whether discount chips are drawn and which CDN base their icon
     * URLs use.
     */
    SessionCommonPref sessionCommonPref;

    /**
     * Read only in onBindFooterView, so a new value takes effect the next time the footer is
     * bound.
     */
    public void setLast_request_count_rest(int last_request_count_rest) {
        this.last_request_count_rest = last_request_count_rest;
    }

    public ResultSearchCercanosAdapter(DegustaBaseActivity mActivity, List<Restaurant> rest) {
        this.mActivity = mActivity;
        inflater = LayoutInflater.from(mActivity);
        // Runs before getSessionDg is read below, so sessionDg takes the session as it stands
        // after this call.
        this.mActivity.init_session(); //si la session (objeto) se removio, la inicializa nuevamente

        this.restaurants = rest;
        this.sessionDg = mActivity.getSessionDg();
        sessionCommonPref = new SessionCommonPref(mActivity);
    }

    @Override
    public int getItemCount() {
        // Counts restaurant rows only; header and footer views come through the separate header
        // and footer callbacks.
        return (restaurants != null ? restaurants.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {

        View footer_loading = inflater.inflate(R.layout.layout_super_loading, parent, false);
        // AbsListView.LayoutParams with MATCH_PARENT width and WRAP_CONTENT height make the footer
        // span the full width and take its content's height.
        AbsListView.LayoutParams productsViewHolderParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footer_loading.setLayoutParams(productsViewHolderParams);

        return new FootViewHolder(footer_loading);
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        try {

            FootViewHolder footHolder = (FootViewHolder) holder;
            View footer_loading = footHolder.footer_loading;

            // The loading view is only ever hidden here, and only while the reported count is 0.
            if (this.last_request_count_rest == 0) {
                if (footer_loading != null) {
                    footer_loading.setVisibility(View.GONE);
                }

            }

        } catch (ClassCastException e) {
            // The cast fails when a holder not made by onCreateFooterViewHolder reaches this
            // method; the exception goes to Crashlytics instead of crashing the list.
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    /**
     * The header carries no data, so there is nothing to bind.
     */
    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View space_header = inflater.inflate(R.layout.layout_space_header_cercanos, parent, false);
        // The height is 0 dp converted by UtilsDegusta.convertDpToPixel and truncated to int, so
        // the header is only a spacer of that height.
        AbsListView.LayoutParams productsViewHolderParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, (int) (UtilsDegusta.convertDpToPixel(0, mActivity)));
        space_header.setLayoutParams(productsViewHolderParams);

        return new HeadViewHolder(space_header);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row RecyclerView layout params,
        // which the ViewHolder constructor needs to read the default top margin.
        View itemView = inflater.inflate(R.layout.item_search_result_normal_new, parent, false);

        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //margen superius en el primer elemento
        if (position == 0) {
            // Both branches set margin and background because rows are recycled: a holder first
            // bound at position 0 would otherwise keep the zero margin and special background when
            // reused further down.
            RecyclerView.LayoutParams lps = (RecyclerView.LayoutParams) holder.mRootView.getLayoutParams();
            lps.topMargin = 0;
            holder.mRootView.setLayoutParams(lps);

            //Aplicamos el fondo
            holder.mRootView.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.border_bottom_grisborde3_bgwhite));
        } else {
            // Restores the values captured from the freshly inflated layout in the ViewHolder
            // constructor.
            RecyclerView.LayoutParams lps = (RecyclerView.LayoutParams) holder.mRootView.getLayoutParams();
            lps.topMargin = holder.defaultTopMargin;
            holder.mRootView.setLayoutParams(lps);
            holder.mRootView.setBackground(holder.defaultBackground);
        }

        // Hides the row and stops binding when the position is past the list end, e.g. a list of 3
        // with position 3.
        if(restaurants.size() <= position)
        {
            holder.mRootView.setVisibility(View.GONE);
            return;
        }

        final Restaurant actual_rest = restaurants.get(position);
        // A null entry stops binding after the margin and background step.
        if (actual_rest == null) return;

        //Mostrar la bandera de Publicidad

        if (actual_rest.is_ad()) {
            holder.ad_title.setVisibility(View.VISIBLE);
        } else {
            holder.ad_title.setVisibility(View.GONE);
        }

        //mostrar distancia
        if(actual_rest.getDistance() > 0.00) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(actual_rest.getFormatted_distance());
        } else {
            holder.distance.setVisibility(View.GONE);
        }

        //Mostrar estado del restaurante
        if (actual_rest.getHours_in_spanish() != null && actual_rest.getHours_in_spanish().getOpen_tag_for_search_results() != null && !actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().isEmpty()) {
            // The tag shows only when the hours object, its search tag and a non-empty tag all
            // exist, and it is shown upper-cased.
            holder.open_now.setText((actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().toUpperCase()));
            holder.open_now.setVisibility(View.VISIBLE);
        } else {
            holder.open_now.setVisibility(View.GONE);
        }

        holder.name.setText(actual_rest.getRestaurant_name());
        // getContact_info is dereferenced without a check, so each bound restaurant needs contact
        // info; only a null or empty neighborhood hides the zone label.
        if(actual_rest.getContact_info().getNeighborhood()!=null && !actual_rest.getContact_info().getNeighborhood().isEmpty()) {
            holder.zone.setText(actual_rest.getContact_info().getNeighborhood());
            holder.zone.setVisibility(View.VISIBLE);
        } else {
            holder.zone.setVisibility(View.GONE);
        }

        String formatted_cuisine = "";

        // Joins cuisine names with a spaced middle dot: [Italiana, Pizza] gives Italiana · Pizza,
        // and a single entry gives just that name.
        for (int j = 0; j < actual_rest.getCuisine().length; j++) {
            formatted_cuisine += ((j == 0) ? (actual_rest.getCuisine()[j]) : (" \u00b7 " + actual_rest.getCuisine()[j]));
        }

        if (!formatted_cuisine.isEmpty()) {
            holder.cuisine.setText(formatted_cuisine);
            holder.cuisine.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the cuisine line's space in the layout when the
            // array is empty.
            holder.cuisine.setVisibility(View.INVISIBLE);
        }


        holder.price.setText(actual_rest.getScore().getFormatted_price());
        // Concatenating with an empty string turns each score into text, so the String overload of
        // setText is called.
        holder.prom_food.setText("" + actual_rest.getScore().getFood());
        holder.prom_service.setText("" + actual_rest.getScore().getService());
        holder.prom_decor.setText("" + actual_rest.getScore().getDecor());

        // The formatted price text is always set above, but the label shows only when the numeric
        // price is above 0.
        if (actual_rest.getScore().getPrice() > 0) {

            holder.price.setVisibility(View.VISIBLE);
        } else {
            holder.price.setVisibility(View.GONE);
        }

        // Zero reviews hide the whole score block and make the review label INVISIBLE; otherwise
        // the label is pluralised: 1 gives 1 comentario, 3 gives 3 comentarios.
        if (actual_rest.getScore().getReviews() > 0) {

            if (actual_rest.getScore().getReviews() > 1) {
                holder.reviews.setText(actual_rest.getScore().getReviews() + " comentarios");
            } else {
                holder.reviews.setText(actual_rest.getScore().getReviews() + " comentario");
            }

            holder.ll_item_search_score.setVisibility(View.VISIBLE);
            holder.reviews.setVisibility(View.VISIBLE);
        } else {
            holder.ll_item_search_score.setVisibility(View.GONE);
            holder.reviews.setVisibility(View.INVISIBLE);
        }

        //Notificar reservas pacibles
        if ((actual_rest.getServices().getReservation_details() != null) && (actual_rest.getServices().getReservation_details().getOnline_reservation() > 0)) {
            //Mostrar info sobre los descuentos disponibles hoy y reservas para hoy
            //Mostrar las reservas disponibles que aun resten por hoy
            if (actual_rest.getReservations_for_today() > 0) {
                // Same pluralisation for today's remaining reservations: 1 gives 1 reserva para
                // hoy, 2 gives 2 reservas para hoy, and 0 hides the label.
                holder.tw_reservas_hoy.setVisibility(View.VISIBLE);
                if (actual_rest.getReservations_for_today() > 1) {
                    holder.tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reservas para hoy");
                } else {
                    holder.tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reserva para hoy");
                }

            } else {
                holder.tw_reservas_hoy.setVisibility(View.GONE);
            }

            //Mostrar las etiquetas (chips) de los descuentos disponibles hoy
            if (this.sessionCommonPref.get_degusta_global_config() != null && this.sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1) {
                //settear el core_cdn
                String core_cdn = this.sessionCommonPref.get_degusta_global_config().getCore_cdn();
                // Chips are rebuilt on every bind; without clearing, a recycled row would pile up
                // chips from earlier restaurants. This block runs only when the global config
                // exists and its reservations system version is above 1.
                holder.holder_discounts.removeAllViews();

                // At most this many full discount chips are shown; the rest are counted into one
                // trailing +N chip.
                int maximun_benefits_view = 2;

                if (actual_rest.getDiscounts() != null && actual_rest.getDiscounts().length > 0) {
                    //Mostrar 2 beneficios
                    int discounts_benefits_no_showed = 0;

                    // With 5 discounts: t = 0 and 1 add full chips, t = 2, 3 and 4 raise the
                    // hidden count to 3, and at t = 4 that pass's chip is added as a +3 chip with
                    // its discount box hidden. With 2 or fewer discounts the count stays 0 and no
                    // +N chip appears.
                    for (int t = 0; t < actual_rest.getDiscounts().length; t++) {
                        final View chip_view = inflater.inflate(R.layout.item_discount_search_result, holder.holder_discounts, false);

                        // mutate gives this chip its own drawable state, so the colour set below
                        // does not change the shared drawable that other chips use.
                        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.box_discount_search_result).mutate();
                        LayerDrawable discount_chip_background = (LayerDrawable) drawable;
                        // When the layer id is not found this is null, the colour step is skipped
                        // and the chip keeps its layout's background.
                        GradientDrawable midShape = (GradientDrawable) discount_chip_background.findDrawableByLayerId(R.id.item_shape_discount_layer);

                        ImageView discount_icon = chip_view.findViewById(R.id.iw_discount_icon);

                        TextView discount_percent = chip_view.findViewById(R.id.tw_discount_percent);
                        TextView discount_tw_today = chip_view.findViewById(R.id.tw_discount_today);
                        TextView discount_tw_plus = chip_view.findViewById(R.id.tw_discount_plus);

                        View discount_box = chip_view.findViewById(R.id.box_discount_benefit);

                        if (t < maximun_benefits_view) {
                            final RV2_RestaurantDiscountBenefit discount_detail = actual_rest.getDiscounts()[t];
                            // Color.parseColor throws IllegalArgumentException on a string it
                            // cannot parse, so a non-empty colour must be a valid colour string
                            // such as #RRGGBB.
                            if (!discount_detail.getDiscount_color().isEmpty() && midShape != null) {
                                discount_tw_today.setTextColor(Color.parseColor(discount_detail.getDiscount_color()));
                                midShape.setColor(Color.parseColor(discount_detail.getDiscount_color()));
                                midShape.setStroke(1, Color.parseColor(discount_detail.getDiscount_color()));
                                discount_box.setBackground(midShape);
                            }

                            // The today label appears only when active days equal HOY, compared
                            // without regard to case.
                            if (discount_detail.getActive_days().equalsIgnoreCase("HOY")) {
                                discount_tw_today.setVisibility(View.VISIBLE);
                            } else {
                                discount_tw_today.setVisibility(View.GONE);
                            }

                            // Icon URLs build on the CDN base: by default the discount type plus
                            // .alt.png, degusta_2x1 uses the plain .png, and branded_2x1 with at
                            // least one brand uses the first brand's image name instead.
                            String discount_icon_url = core_cdn + "custom/img/discounts_icons/xxhdpi/" + discount_detail.getDiscount_type() + ".alt.png";

                            if (discount_detail.getBenefit_type().equalsIgnoreCase("degusta_2x1")) {
                                discount_icon_url = core_cdn + "custom/img/discounts_icons/xxhdpi/" + discount_detail.getDiscount_type() + ".png";
                            }

                            if (discount_detail.getBenefit_type().equalsIgnoreCase("branded_2x1") && discount_detail.getBrand() != null && discount_detail.getBrand().length > 0) {
                                discount_icon_url = core_cdn + "custom/img/discounts_icons/xxhdpi/" + discount_detail.getBrand()[0].getImg_name() + ".alt.png";
                            }

                            // Loaded asynchronously through the Picasso instance from
                            // PicassoCache.
                            PicassoCache.getPicassoInstance(mActivity).load(discount_icon_url).into(discount_icon);

                            // Label priority: a positive percentage wins, e.g. 20 gives 20% OFF;
                            // then restaurant_tour uses its button text; otherwise the model's
                            // pre-formatted benefit text.
                            if (discount_detail.getDiscount() > 0) {
                                discount_percent.setText(discount_detail.getDiscount() + "% OFF");
                            } else if (discount_detail.getBenefit_type().equalsIgnoreCase("restaurant_tour")) {
                                discount_percent.setText(discount_detail.getSearch_results_button_text());
                            } else {
                                discount_percent.setText(discount_detail.getBenefit_formatted());
                            }


                            // Full chips never show the +N label.
                            discount_tw_plus.setVisibility(View.GONE);
                            discount_box.setVisibility(View.VISIBLE);

                            holder.holder_discounts.addView(chip_view);
                        } else {
                            discounts_benefits_no_showed++;
                        }

                        // A positive hidden count means t has already reached 2, so when this runs
                        // the pass went through the else branch and this chip was not yet added.
                        if (t == actual_rest.getDiscounts().length - 1 && discounts_benefits_no_showed > 0) {
                            discount_tw_plus.setText("+" + discounts_benefits_no_showed);
                            discount_tw_plus.setVisibility(View.VISIBLE);
                            discount_box.setVisibility(View.GONE);
                            holder.holder_discounts.addView(chip_view);
                        }
                    }

                    holder.holder_discounts.setVisibility(View.VISIBLE);
                } else {
                    //Asignar al restaurante "No hay descuentos disponibles ahora"
                    final View chip_view = inflater.inflate(R.layout.item_no_discount_search_result, holder.holder_discounts, false);
                    // With no discounts one placeholder chip is shown, its icon being the
                    // no_discount image from the CDN.
                    ImageView discount_icon = (ImageView) chip_view.findViewById(R.id.iw_no_discount);
                    String discount_icon_url = core_cdn + "custom/img/discounts_icons/xxhdpi/no_discount.alt.png";
                    PicassoCache.getPicassoInstance(mActivity).load(discount_icon_url).into(discount_icon);

                    holder.holder_discounts.addView(chip_view);
                    holder.holder_discounts.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without online reservation both the today label and the chip row are hidden.
            holder.tw_reservas_hoy.setVisibility(View.GONE);
            holder.holder_discounts.setVisibility(View.GONE);
        }

        // getComments is read without a null check, so each restaurant needs a comments array,
        // which may be empty.
        final int amount_comments = actual_rest.getComments().length;
        // Cleared before re-adding so a recycled row does not keep comments from the restaurant it
        // showed before.
        holder.comment_holder.removeAllViews();
        if (amount_comments > 0) {
            for (int c = 0; c < amount_comments; c++) {
                final SearchCommentRestaurant comment_item = actual_rest.getComments()[c];
                final View comment_layout = inflater.inflate(R.layout.item_search_result_comment, holder.comment_holder, false);

                //Busqueda del textiview
                TextView tw_comment = (TextView) comment_layout.findViewById(R.id.tw_search_result_comment);
                // Entries with empty highlighted text are skipped; the rest go through
                // Html.fromHtml so the markup in the highlights shows as styling.
                if (!comment_item.getReview_with_highlights().isEmpty()) {
                    tw_comment.setText(Html.fromHtml(comment_item.getReview_with_highlights()));
                    holder.comment_holder.addView(comment_layout);
                }

            }
        }

        if (actual_rest.getBest_restaurant() > 0) {
            PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getBestRestaurantIconAltUrl()).into(holder.iw_badge_best_rest);
            holder.iw_badge_best_rest.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space when the restaurant has no best-restaurant flag.
            holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
        }

        // A new listener is made on each bind and captures this row's restaurant, so a recycled
        // row opens the restaurant it currently shows.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the screen only when UtilsDegusta.isFirstClick returns true, passing the
                // id under the extra key id_restaurant.
                if (UtilsDegusta.isFirstClick()) {
                    Intent goToRest = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                    goToRest.putExtra("id_restaurant", actual_rest.getId());
                    mActivity.startActivity(goToRest);
                }
            }


        };

        holder.mRootView.setOnClickListener(onClickListener); //click sobre el view completo

        // Cancelling first keeps an image still loading for the row's previous restaurant from
        // landing here; the placeholders set next clear the old pictures.
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_1);
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_2);
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_3);
        PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_4);
        holder.riv_search_foto_1.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
        holder.riv_search_foto_2.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
        holder.riv_search_foto_3.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
        holder.riv_search_foto_4.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));

        // The photos share the row listener, so tapping any of them also opens the restaurant.
        holder.riv_search_foto_1.setOnClickListener(onClickListener);
        holder.riv_search_foto_2.setOnClickListener(onClickListener);
        holder.riv_search_foto_3.setOnClickListener(onClickListener);
        holder.riv_search_foto_4.setOnClickListener(onClickListener);


        // Photos load only when at least four preview URLs exist; with fewer, all four slots keep
        // the placeholder. An empty URL also leaves its slot on the placeholder, and entries must
        // be non-null because isEmpty is called on them.
        if (actual_rest.getPictures_preview() != null && actual_rest.getPictures_preview().length >= 4) {
            if (!actual_rest.getPictures_preview()[0].isEmpty()) {
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[0]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_1);
            }
            if (!actual_rest.getPictures_preview()[1].isEmpty()) {
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[1]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_2);
            }
            if (!actual_rest.getPictures_preview()[2].isEmpty()) {
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[2]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_3);
            }
            if (!actual_rest.getPictures_preview()[3].isEmpty()) {
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[3]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_4);
            }
        }

        //promo text
        if (actual_rest.getSimple_promo() != null && !actual_rest.getSimple_promo().isEmpty()) {
            // Promo text shows when present and non-empty; otherwise the label is hidden.
            holder.tw_simple_promo.setText(actual_rest.getSimple_promo());
            holder.tw_simple_promo.setVisibility(View.VISIBLE);
        } else {
            holder.tw_simple_promo.setVisibility(View.GONE);
        }

    }


/////////////////////////////////////////////////////////////////////////////////////////
//VIEW HOLDER
/////////////////////////////////////////////////////////////////////////////////////////

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root of the inflated row; it takes the click listener and the margin, background and
         * visibility changes.
         */
        View mRootView;
        TextView name;
        TextView zone;
        TextView cuisine;
        TextView price;
        TextView prom_food;
        TextView prom_service;
        TextView prom_decor;
        TextView reviews;
        TextView open_now;
        TextView distance;
        TextView ad_title;
        LinearLayout comment_holder;
        TextView tw_reservas_hoy;

        //Fotos (1,2,3,4)
        LinearLayout ll_item_search_score;
        ImageView riv_search_foto_1;
        ImageView riv_search_foto_2;
        ImageView riv_search_foto_3;
        ImageView riv_search_foto_4;

        TextView tw_simple_promo;
        ImageView iw_badge_best_rest;
        LinearLayout holder_discounts;

        /**
         * Top margin and background of the freshly inflated row, kept so rows bound at positions
         * other than 0 can restore what a position-0 bind changed.
         */
        int defaultTopMargin;
        Drawable defaultBackground;

        public ViewHolder(View view) {
            super(view);
            mRootView = view;
            // The cast needs margin layout params, which the row has because onCreateViewHolder
            // inflates it against the RecyclerView parent.
            defaultTopMargin = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
            defaultBackground = view.getBackground();
            name = (TextView) view.findViewById(R.id.tw_rest_name);
            zone = (TextView) view.findViewById(R.id.tw_rest_zone);
            cuisine = (TextView) view.findViewById(R.id.tw_rest_cuisine);
            price = (TextView) view.findViewById(R.id.tw_rest_price);
            prom_food = (TextView) view.findViewById(R.id.tw_prom_food);
            prom_service = (TextView) view.findViewById(R.id.tw_prom_service);
            prom_decor = (TextView) view.findViewById(R.id.tw_prom_decor);
            reviews = (TextView) view.findViewById(R.id.tw_reviews);
            open_now = (TextView) view.findViewById(R.id.tw_open_now);
            distance = (TextView) view.findViewById(R.id.tw_distance);
            ad_title = (TextView) view.findViewById(R.id.tw_ad_title);
            comment_holder = (LinearLayout) view.findViewById(R.id.search_result_comments_holder);
            tw_reservas_hoy = (TextView) view.findViewById(R.id.tw_reservas_hoy);
            ll_item_search_score = (LinearLayout) view.findViewById(R.id.ll_item_search_score);

            riv_search_foto_1 = (ImageView) view.findViewById(R.id.riv_search_foto_1);
            riv_search_foto_2 = (ImageView) view.findViewById(R.id.riv_search_foto_2);
            riv_search_foto_3 = (ImageView) view.findViewById(R.id.riv_search_foto_3);
            riv_search_foto_4 = (ImageView) view.findViewById(R.id.riv_search_foto_4);

            tw_simple_promo = (TextView) view.findViewById(R.id.tw_simple_promo);
            iw_badge_best_rest = (ImageView) view.findViewById(R.id.iw_badge_best_rest);

            holder_discounts = (LinearLayout) view.findViewById(R.id.holder_discounts);
        }
    }

    /**
     * Holds the header spacer view and no other state.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        public View space_header;

        public HeadViewHolder(View view) {
            super(view);
            space_header = view;

        }
    }

    /**
     * Holds the footer loading view so onBindFooterView can hide it.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        public View footer_loading;

        public FootViewHolder(View view) {
            super(view);
            footer_loading = view;
        }

    }

}
