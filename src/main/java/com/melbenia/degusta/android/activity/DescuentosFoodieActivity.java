/*
 * Shows an endlessly scrolling list of restaurants that have foodie discounts, sorted by discount,
 * ten per page. onCreate builds one shared search request and starts a BusquedaTotal task at
 * offset 0. Each task serializes that request, looks for an unexpired copy in the Reservoir cache
 * under a key made from the request's MD5 and the city id, and calls the search API when no copy
 * is found. onPostExecute appends the page's ads and then its results to the shared restaurants
 * list, stores next_page_index and last_request_count_rest, and refreshes the adapter. The scroll
 * listener uses next_page_index to fetch later pages, and the footer row hides itself once
 * last_request_count_rest is 0.
 */
package com.melbenia.degusta.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_RestaurantDiscountBenefit;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultSearch;
import com.melbenia.degusta.android.model.SearchCommentRestaurant;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DescuentosFoodieActivity extends DegustaBaseActivity {
    /**
     * Rows from every page loaded so far, ads included, in arrival order. It stays null until the
     * first response is handled, and the adapter reads it directly.
     */
    List<Restaurant> restaurants;
    HeaderFooterRecyclerViewAdapter adapter;
    /**
     * Number of results in the most recent page. A value of 0 tells the footer binder to hide the
     * loading spinner.
     */
    int last_request_count_rest;
    SessionManager sessionDg;
    ParamsSearchFilters paramsSearch;
    /**
     * Offset of the next page as reported by the server. Only a value greater than 0 lets the
     * scroll listener request another page.
     */
    int next_page_index;
    ProgressBar firstLoading;
    RecyclerView endless;

    /**
     * Sets up the toolbar and list, builds the search parameters, and either reuses an existing
     * adapter or starts loading the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_descuentos_exclusivos);
        baseCreate(savedInstanceState, "DescuentosFoodieActivity");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Descuentos exclusivos");
        alignTitleStart();
        activeDisplayBack();
        init_session();
        sessionDg = getSessionDg();

        firstLoading = (ProgressBar)findViewById(R.id.loading);
        final LinearLayoutManager llmRecent = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        endless = (RecyclerView) findViewById(R.id.listEndless);
        endless.setLayoutManager(llmRecent);

        // The only filter sent is foodie_discount, so the server returns only restaurants with
        // that kind of discount.
        ParamsFiltersModel paramsFiltersModel = new ParamsFiltersModel();
        paramsFiltersModel.setFoodie_discount(true);

        // This single object is shared by every page request; each BusquedaTotal overwrites only
        // its offset before serializing it.
        paramsSearch = new ParamsSearchFilters();
        paramsSearch.setSearch_type("restaurants");
        paramsSearch.setSort("discount");
        paramsSearch.setFilters(paramsFiltersModel);
        paramsSearch.setLimit(10);
        paramsSearch.setNo_ads(true);

        // The listener's page counters are ignored. Paging is driven entirely by next_page_index,
        // which onPostExecute updates.
        endless.setOnScrollListener(new EndlessRecyclerOnScrollListener(llmRecent) {
            // Overridden with an empty body, so scroll-state changes do nothing here.
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
            }

            // Called when the list nears its end. It fetches the next page if the server gave an
            // offset; otherwise it clears the result count so that the footer is rebound and
            // hidden.
            @Override
            public void onLoadMore(int current_page, int items_per_page) {
                if (next_page_index > 0) {
                    new BusquedaTotal(next_page_index).execute("");
                } else {
                    last_request_count_rest = 0;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // If an adapter or list already exists, it is attached at once and the spinner is hidden.
        // Otherwise the first page is requested at offset 0, and onPostExecute hides the spinner
        // later.
        if (adapter != null || restaurants != null) {
            firstLoading.setVisibility(View.GONE);
            endless.setAdapter(adapter);
        } else {
            new BusquedaTotal(0).execute("");
        }
    }

    /**
     * Fetches one page of search results for a fixed offset, from cache when possible and
     * otherwise from the network, then merges it into the shared list on the UI thread.
     */
    class BusquedaTotal extends AsyncTask<String, Integer, String> {
        ApiDegustaPrivate apiRequest;
        String key_cache;
        Gson gson = new Gson();
        /**
         * Set only when doInBackground returns a cached page. It lets onPostExecute accept the
         * result without an HTTP 200, and stops that page from being stored in the cache again.
         */
        boolean cached = false;
        int offset = 0;

        /**
         * The offset is fixed when the task is created. For example, BusquedaTotal(10) asks for
         * the page that starts at the eleventh result.
         */
        BusquedaTotal(int offset) {
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the search result as a JSON string, or null when the network call gives nothing
         * or the request JSON cannot be parsed.
         */
        @Override
        protected String doInBackground(String... args) {
            // This stays null if the API returns no object, and onPostExecute then parses nothing.
            String cache_content = null;

            apiRequest = new ApiDegustaPrivate(DescuentosFoodieActivity.this);
            //add next page index
            paramsSearch.setOffset(offset);

            // Serialized after the offset is set, so each page has its own JSON and therefore its
            // own cache key.
            final String json_send_search = gson.toJson(paramsSearch);
            if (json_send_search != null) {
                Log.v("json_send_search", json_send_search);
            }

            // Called before the city id is read for the cache key.
            login_city();

            // The key combines the MD5 of the request JSON with "_" and the city id. The same
            // search at offset 0 and offset 10, or in two different cities, therefore uses
            // separate cache entries.
            key_cache = UtilsDegusta.MD5(json_send_search) + "_" + getSessionCiudad().getCiudadInstance().getId();

            try {
                // A missing or expired entry is deleted and an exception is thrown on purpose, so
                // control drops into the catch block that queries the network.
                ResultSearch searchResult = Reservoir.get(key_cache, ResultSearch.class);

                if (searchResult == null || CacheKeys.is_expire(searchResult.getExpire_time())) {
                    Reservoir.delete(key_cache);
                    throw new Exception();
                }

                // The cached object is serialized back to JSON so that onPostExecute parses cached
                // and network results the same way.
                cache_content = gson.toJson(searchResult);
                cached = true;
                return cache_content;
            } catch (Exception e) {
                //search on net
                try {
                    // The request JSON is parsed again into a JSONObject for the API call. A
                    // JSONException here ends the method with null.
                    JSONObject obj = apiRequest.call_search(new JSONObject(json_send_search));
                    if (obj != null) {
                        cache_content = obj.toString();
                    }
                    return cache_content;
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread. It merges the page into restaurants, creates the adapter on first
         * success, and updates the paging state that the scroll listener and footer read.
         */
        @Override
        protected void onPostExecute(String json) {
            // Cleared first so that a failed or empty response leaves the count at 0, which hides
            // the footer.
            last_request_count_rest = 0;

            // Network results are accepted only with HTTP 200; cached results need no request
            // code. A null json makes Gson return null, which the null checks below handle.
            if (apiRequest.getRequest_code() == 200 || cached) {
                ResultSearch rSearch = gson.fromJson(json, ResultSearch.class);

                if (rSearch != null && rSearch.getResults() != null && rSearch.getResults().length > 0) {
                    // The paging offset is updated only when the page has results. An empty page
                    // leaves the previous value in place.
                    next_page_index = rSearch.getNext_page_offset();

                    try {
                        // Only a page fresh from the server is stored, with a two-minute expiry;
                        // a page read from cache keeps its original expiry.
                        if (!cached) {
                            rSearch.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache, rSearch);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (restaurants == null) {
                    restaurants = new ArrayList<Restaurant>();
                }

                // Ads are appended before this page's results, and each is flagged as an ad. Only
                // the final ad gets last_ad: with three ads, ct_index reaches 3 on the third and
                // only that one is flagged.
                if (rSearch != null && rSearch.getAds() != null) {
                    int ct_restaurants = rSearch.getAds().length;
                    int ct_index = 0;
                    for (Restaurant mRestaurant : rSearch.getAds()) {
                        ct_index++;
                        if (ct_index == ct_restaurants) {
                            mRestaurant.setLast_ad(true);
                        }
                        mRestaurant.setIs_ad(true);

                        try {
                            // Each ad is also cached on its own under RESTAURANT plus its id, with
                            // a fresh two-minute expiry. This happens even when the page itself
                            // came from cache.
                            mRestaurant.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(CacheKeys.RESTAURANT + mRestaurant.getId(), mRestaurant);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        restaurants.add(mRestaurant);
                    }
                }

                if (rSearch != null && rSearch.getResults() != null) {
                    // This count also controls the footer: a page with results keeps the spinner,
                    // and 0 hides it.
                    last_request_count_rest = rSearch.getResults().length;
                    for (int i = 0; i < last_request_count_rest; i++) {
                        Restaurant mRestaurant = rSearch.getResults()[i];

                        try {
                            // Results are cached one by one, the same way as ads, before being
                            // added to the list.
                            mRestaurant.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(CacheKeys.RESTAURANT + mRestaurant.getId(), mRestaurant);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        restaurants.add(mRestaurant);
                    }
                }

                // The adapter is created only after the list exists, so getItemCount never sees a
                // null restaurants. The inner adapter is wrapped so that a footer row can be shown
                // after the items.
                if (adapter == null) {
                    //init adapter
                    adapter = new HeaderFooterRecyclerViewAdapter(new ResultSearchAdapter(DescuentosFoodieActivity.this));
                    endless.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }

            // The first-load spinner is hidden whatever the outcome. When the server reports no
            // further page, the count is zeroed and the list refreshed so that the footer
            // disappears.
            firstLoading.setVisibility(View.GONE);
            if (next_page_index == 0 && adapter != null) {
                last_request_count_rest = 0;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds each restaurant to a search-result row and supplies the loading footer used by the
     * wrapping header/footer adapter.
     */
    class ResultSearchAdapter extends RecyclerView.Adapter<ResultSearchAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView {
        private LayoutInflater inflater;

        public ResultSearchAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The footer is the loading layout stretched to full width.
         */
        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View super_loading = inflater.inflate(R.layout.layout_super_loading, parent, false);
            super_loading.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(super_loading);
        }

        /**
         * Only hides the footer when the last page had no results. No branch here makes it visible
         * again.
         */
        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            View footer_loading = ((FootViewHolder) holder).footer_loading;

            if (last_request_count_rest == 0 && footer_loading != null) {
                footer_loading.setVisibility(View.GONE);
            }
        }

        public class FootViewHolder extends RecyclerView.ViewHolder {
            public View footer_loading;
            public FootViewHolder(View itemView) {
                super(itemView);
                footer_loading = itemView;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vGame = inflater.inflate(R.layout.item_search_result_normal_new, parent, false);
            ViewHolder viewHolder = new ViewHolder(vGame);
            return viewHolder;
        }

        /**
         * The row count comes straight from the shared list, which grows as pages arrive and is
         * then announced with notifyDataSetChanged.
         */
        @Override
        public int getItemCount() {
            return restaurants.size();
        }

        /**
         * Rows are recycled, so every optional view gets its visibility set on both branches.
         * Otherwise a reused row could keep another restaurant's labels or discount chips.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Restaurant actual_rest = restaurants.get(position);
            String s_cuisine = "";

            if (actual_rest.is_ad()) {
                holder.ad_title.setVisibility(View.VISIBLE);
            } else {
                holder.ad_title.setVisibility(View.GONE);
            }

            // Distance is shown only when it is positive; 0 hides it.
            if (actual_rest.getDistance() > 0) {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(actual_rest.getFormatted_distance());
            } else {
                holder.distance.setVisibility(View.GONE);
            }

            // The open-now tag is shown in upper case, and only when the hours object and a
            // non-empty tag both exist.
            if (actual_rest.getHours_in_spanish() != null
                    && actual_rest.getHours_in_spanish().getOpen_tag_for_search_results() != null
                    && !actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().isEmpty()) {
                holder.open_now.setText(actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().toUpperCase());
                holder.open_now.setVisibility(View.VISIBLE);
            } else {
                holder.open_now.setVisibility(View.GONE);
            }

            holder.name.setText(actual_rest.getRestaurant_name());

            if (actual_rest.getContact_info().getNeighborhood() != null && !actual_rest.getContact_info().getNeighborhood().isEmpty()) {
                holder.zone.setText(actual_rest.getContact_info().getNeighborhood());
                holder.zone.setVisibility(View.VISIBLE);
            } else {
                holder.zone.setVisibility(View.GONE);
            }

            // Cuisines are joined with " · ": ["Italiana", "Pizza"] becomes "Italiana · Pizza". An
            // empty array leaves the string empty, and the view is then made INVISIBLE so that it
            // keeps its space.
            for (int i = 0; i < actual_rest.getCuisine().length; i++) {
                s_cuisine += (i == 0) ? actual_rest.getCuisine()[i] : " · " + actual_rest.getCuisine()[i];
            }

            if (!s_cuisine.isEmpty()) {
                holder.cuisine.setText(s_cuisine);
                holder.cuisine.setVisibility(View.VISIBLE);
            } else {
                holder.cuisine.setVisibility(View.INVISIBLE);
            }

            holder.price.setText(actual_rest.getScore().getFormatted_price());
            holder.prom_food.setText("" + actual_rest.getScore().getFood());
            holder.prom_service.setText("" + actual_rest.getScore().getService());
            holder.prom_decor.setText("" + actual_rest.getScore().getDecor());

            // The price text is always set, but it is shown only when the numeric price is above
            // 0.
            if (actual_rest.getScore().getPrice() > 0) {
                holder.price.setVisibility(View.VISIBLE);
            } else {
                holder.price.setVisibility(View.GONE);
            }

            // The label is pluralized by count: 1 gives "1 comentario" and 5 gives "5
            // comentarios". With no reviews, the whole score block is hidden.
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

            // Today's reservations and the discount chips are considered only for restaurants with
            // online reservations. Otherwise both are hidden in the else branch.
            if (actual_rest.getServices().getReservation_details() != null
                    && actual_rest.getServices().getReservation_details().getOnline_reservation() > 0) {
                if (actual_rest.getReservations_for_today() > 0) {
                    holder.tw_reservas_hoy.setVisibility(View.VISIBLE);

                    if (actual_rest.getReservations_for_today() > 1) {
                        holder.tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reservas para hoy");
                    } else {
                        holder.tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reserva para hoy");
                    }
                } else {
                    holder.tw_reservas_hoy.setVisibility(View.GONE);
                }

                // Discount chips are built only when the global config exists and its reservation
                // system version is above 1.0. Icon URLs are built from its CDN base.
                if (sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1.0) {
                    String core_cdn = sessionCommonPref.get_degusta_global_config().getCore_cdn();
                    //set discounts
                    holder.holder_discounts.removeAllViews();

                    // The holder was emptied just before this, so chips from a recycled row are
                    // not added to.
                    if (actual_rest.getDiscounts() != null && actual_rest.getDiscounts().length > 0) {
                        // At most two discounts get full chips, and any others are summarized in
                        // one "+N" chip. With five discounts, chips are made for indices 0 and 1,
                        // restantes reaches 3, and the last pass adds a "+3" chip.
                        final int discount_max = 2;
                        int restantes = 0;
                        for (int k = 0; k < actual_rest.getDiscounts().length; k++) {
                            View item_discount = inflater.inflate(R.layout.item_discount_search_result, holder.holder_discounts, false);
                            // The background is mutated so that recoloring this chip does not
                            // change the shared drawable used by other chips.
                            LayerDrawable background_discount = (LayerDrawable) ContextCompat.getDrawable(DescuentosFoodieActivity.this, R.drawable.box_discount_search_result).mutate();
                            GradientDrawable shape_discount = (GradientDrawable) background_discount.findDrawableByLayerId(R.id.item_shape_discount_layer);

                            ImageView icon_discount = ((ImageView)item_discount.findViewById(R.id.iw_discount_icon));
                            TextView tw_percent = ((TextView)item_discount.findViewById(R.id.tw_discount_percent));
                            TextView tw_discount_today = ((TextView)item_discount.findViewById(R.id.tw_discount_today));
                            TextView tw_discount_plus = ((TextView)item_discount.findViewById(R.id.tw_discount_plus));
                            final View box_percent = item_discount.findViewById(R.id.box_discount_benefit);

                            if (k < discount_max) {
                                RV2_RestaurantDiscountBenefit discount_item = actual_rest.getDiscounts()[k];

                                // The discount's color is applied to the "today" label, the shape
                                // fill and a 1-pixel stroke, and only when a color string is
                                // present.
                                if (!discount_item.getDiscount_color().isEmpty() && shape_discount != null) {
                                    tw_discount_today.setTextColor(Color.parseColor(discount_item.getDiscount_color()));
                                    shape_discount.setColor(Color.parseColor(discount_item.getDiscount_color()));
                                    shape_discount.setStroke(1, Color.parseColor(discount_item.getDiscount_color()));
                                    box_percent.setBackground(shape_discount);
                                }
                                // The "today" label appears only when the active days value is
                                // "HOY", ignoring case.
                                if (discount_item.getActive_days().equalsIgnoreCase("HOY")) {
                                    tw_discount_today.setVisibility(View.VISIBLE);
                                } else {
                                    tw_discount_today.setVisibility(View.GONE);
                                }
                                // The icon is named by discount type with a ".alt.png" suffix,
                                // except for degusta_2x1 benefits, which use the plain ".png"
                                // icon.
                                String uriImageHolder = core_cdn + "custom/img/discounts_icons/xxhdpi/" + discount_item.getDiscount_type() + ".alt.png";
                                if (discount_item.getBenefit_type().equalsIgnoreCase("degusta_2x1")) {
                                    uriImageHolder = core_cdn + "custom/img/discounts_icons/xxhdpi/" + discount_item.getDiscount_type() + ".png";
                                }
                                PicassoCache.getPicassoInstance(DescuentosFoodieActivity.this).load(uriImageHolder).into(icon_discount);

                                // A positive percentage shows as, for example, "20% OFF".
                                // Otherwise restaurant_tour benefits show their button text, and
                                // all other benefits show their formatted description.
                                if (discount_item.getDiscount() > 0) {
                                    tw_percent.setText(discount_item.getDiscount() + "% OFF");
                                } else {
                                    if (discount_item.getBenefit_type().equalsIgnoreCase("restaurant_tour")) {
                                        tw_percent.setText(discount_item.getSearch_results_button_text());
                                    } else {
                                        tw_percent.setText(discount_item.getBenefit_formatted());
                                    }
                                }

                                tw_discount_plus.setVisibility(View.GONE);
                                box_percent.setVisibility(View.VISIBLE);

                                holder.holder_discounts.addView(item_discount);
                            } else {
                                restantes += 1;
                            }

                            // On the last discount, the view inflated for that index becomes the
                            // "+N" chip, with its percent box hidden. This only happens when at
                            // least one discount was left out.
                            if (k == actual_rest.getDiscounts().length - 1 && restantes > 0) {
                                tw_discount_plus.setText("+" + restantes);
                                tw_discount_plus.setVisibility(View.VISIBLE);
                                box_percent.setVisibility(View.GONE);

                                holder.holder_discounts.addView(item_discount);
                            }
                        }

                        holder.holder_discounts.setVisibility(View.VISIBLE);
                    } else {
                        //add no discount
                        View item_no_discount = inflater.inflate(R.layout.item_no_discount_search_result, holder.holder_discounts, false);
                        // With no discounts, a single "no discount" icon is shown instead.
                        ImageView icon_discount = ((ImageView)item_no_discount.findViewById(R.id.iw_no_discount));

                        String uriImageHolder = core_cdn + "custom/img/discounts_icons/xxhdpi/no_discount.alt.png";
                        PicassoCache.getPicassoInstance(DescuentosFoodieActivity.this).load(uriImageHolder).into(icon_discount);

                        holder.holder_discounts.addView(item_no_discount);
                        holder.holder_discounts.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Restaurants without online reservations show neither the reservation count nor
                // any discount chips.
                holder.tw_reservas_hoy.setVisibility(View.GONE);
                holder.holder_discounts.setVisibility(View.GONE);
            }

            //set comments
            final int ct_comments = actual_rest.getComments().length;
            // The ids of all of the restaurant's comments are collected here and later passed to
            // RestaurantActivity. A comment with empty highlighted text still contributes its id
            // but is not shown.
            final int[] restaurant_comments = new int[ct_comments];
            
            holder.comment_holder.removeAllViews();

            // Highlighted reviews are rendered from HTML, so the highlight markup becomes styled
            // text.
            if (actual_rest.getComments().length > 0) {
                for (int k = 0; k < actual_rest.getComments().length; k++) {
                    SearchCommentRestaurant mComment = actual_rest.getComments()[k];
                    restaurant_comments[k] = mComment.getId();

                    View item_comment = inflater.inflate(R.layout.item_search_result_comment, holder.comment_holder, false);
                    TextView tw_comment = ((TextView) item_comment.findViewById(R.id.tw_search_result_comment));

                    if (!mComment.getReview_with_highlights().isEmpty()) {
                        tw_comment.setText(Html.fromHtml(mComment.getReview_with_highlights()));
                        holder.comment_holder.addView(item_comment);
                    }
                }
            }

            // One listener is shared by the row and its four photos. The isFirstClick check guards
            // against launching the screen more than once.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //add click trigger activity
                    if (UtilsDegusta.isFirstClick()) {
                        Intent mRestaurantIntent = new Intent(DescuentosFoodieActivity.this, RestaurantActivity.class);
                        mRestaurantIntent.putExtra("id_restaurant", actual_rest.getId());
                        // The comment ids are added only when there are any, so RestaurantActivity
                        // gets no id_comments extra for a restaurant without comments.
                        if (restaurant_comments.length > 0) {
                            mRestaurantIntent.putExtra("id_comments", restaurant_comments);
                        }
                        startActivity(mRestaurantIntent);
                    }
                }
            };
            holder.mRootView.setOnClickListener(clickListener);

            //always add default
            PicassoCache.getPicassoInstance(DescuentosFoodieActivity.this).cancelRequest(holder.riv_search_foto_1);
            // All four photo loads are cancelled and the views reset to the placeholder. This
            // keeps a recycled row from showing the previous restaurant's photos, or having a late
            // load land in it.
            PicassoCache.getPicassoInstance(DescuentosFoodieActivity.this).cancelRequest(holder.riv_search_foto_2);
            PicassoCache.getPicassoInstance(DescuentosFoodieActivity.this).cancelRequest(holder.riv_search_foto_3);
            PicassoCache.getPicassoInstance(DescuentosFoodieActivity.this).cancelRequest(holder.riv_search_foto_4);
            holder.riv_search_foto_1.setImageDrawable(ContextCompat.getDrawable(DescuentosFoodieActivity.this, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_2.setImageDrawable(ContextCompat.getDrawable(DescuentosFoodieActivity.this, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_3.setImageDrawable(ContextCompat.getDrawable(DescuentosFoodieActivity.this, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_4.setImageDrawable(ContextCompat.getDrawable(DescuentosFoodieActivity.this, R.drawable.placeholder_search_photos));

            holder.riv_search_foto_1.setOnClickListener(clickListener);
            holder.riv_search_foto_2.setOnClickListener(clickListener);
            holder.riv_search_foto_3.setOnClickListener(clickListener);
            holder.riv_search_foto_4.setOnClickListener(clickListener);

            // Photos are loaded only when at least four preview URLs exist. An empty URL is
            // skipped and that slot keeps its placeholder.
            if (actual_rest.getPictures_preview() != null && actual_rest.getPictures_preview().length >= 4) {
                if (!actual_rest.getPictures_preview()[0].isEmpty()) {
                    PicassoCache.getPicassoInstance(DescuentosFoodieActivity.this).load(actual_rest.getPictures_preview()[0]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_1);
                }

                if (!actual_rest.getPictures_preview()[1].isEmpty()) {
                    PicassoCache.getPicassoInstance(DescuentosFoodieActivity.this).load(actual_rest.getPictures_preview()[1]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_2);
                }

                if (!actual_rest.getPictures_preview()[2].isEmpty()) {
                    PicassoCache.getPicassoInstance(DescuentosFoodieActivity.this).load(actual_rest.getPictures_preview()[2]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_3);
                }

                if (!actual_rest.getPictures_preview()[3].isEmpty()) {
                    PicassoCache.getPicassoInstance(DescuentosFoodieActivity.this).load(actual_rest.getPictures_preview()[3]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_4);
                }
            }
        }

        /**
         * Holds the row's subviews, looked up once per inflated row so that binding does not
         * repeat findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, zone, cuisine, price, prom_food, prom_service, prom_decor, reviews, open_now, distance, ad_title;
            ImageView riv_search_foto_1, riv_search_foto_2, riv_search_foto_3, riv_search_foto_4;
            LinearLayout comment_holder;
            TextView tw_reservas_hoy;
            LinearLayout ll_item_search_score;
            LinearLayout holder_discounts;
            View mRootView;

            public ViewHolder(View view) {
                super(view);
                mRootView = view;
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
                ad_title = (TextView)view.findViewById(R.id.tw_ad_title);

                comment_holder = (LinearLayout) view.findViewById(R.id.search_result_comments_holder);
                tw_reservas_hoy = (TextView) view.findViewById(R.id.tw_reservas_hoy);
                ll_item_search_score = (LinearLayout) view.findViewById(R.id.ll_item_search_score);

                riv_search_foto_1 = (ImageView) view.findViewById(R.id.riv_search_foto_1);
                riv_search_foto_2 = (ImageView) view.findViewById(R.id.riv_search_foto_2);
                riv_search_foto_3 = (ImageView) view.findViewById(R.id.riv_search_foto_3);
                riv_search_foto_4 = (ImageView) view.findViewById(R.id.riv_search_foto_4);
                holder_discounts = (LinearLayout) view.findViewById(R.id.holder_discounts);
            }
        }
    }
}
