/*
 * Shows a paged list of restaurants ranked within a price range and loads further pages as the
 * user scrolls. onCreateView reads the price bounds, title and sort from the arguments and wires a
 * RecyclerView to an endless-scroll listener. It starts the first RankingPreciosTask at offset 0
 * unless a list and adapter already exist. Each task tries the Reservoir cache and falls back to
 * the API, then appends the page to the shared restaurants list and sets next_page_index and
 * last_request_count_rest. ResultSearchAdapter, wrapped in HeaderFooterRecyclerViewAdapter, binds
 * one row per restaurant and reads last_request_count_rest to decide whether the loading footer
 * stays visible.
 */
package com.melbenia.degusta.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.SessionManager;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.RV2_RestaurantDiscountBenefit;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultSearch;
import com.melbenia.degusta.android.model.SearchCommentRestaurant;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResultPricesRankFragment extends FragmentDegusta {

    View main_view;
    RecyclerView endless;
    /**
     * Offset of the next page, copied from the server's next_page_offset after each non-empty
     * page. A value of 0 means no further page, so onLoadMore stops requesting and onPostExecute
     * hides the footer.
     */
    int next_page_index;
    /**
     * Number of restaurants in the most recent page. onBindFooterView hides the loading footer
     * when it is 0, so setting it to 0 and rebinding is how the end of the list is signalled.
     */
    int last_request_count_rest;
    SessionCommonPref sessionCommonPref;

    /**
     * Price bounds and sort come from the arguments and feed both the API request and the cache
     * key, so two rankings with different bounds never share cached pages.
     */
    int min_price;
    int max_price;
    String title_fragment;
    String sort;

    /**
     * Restaurants from every page loaded so far, in arrival order. It stays null until the first
     * task finishes and is created before the adapter, so getItemCount never sees null.
     */
    List<Restaurant> restaurants;
    /**
     * Footer-aware wrapper around ResultSearchAdapter. It is created once, on the first finished
     * task, and kept in the field so a recreated view can reattach it without reloading.
     */
    HeaderFooterRecyclerViewAdapter adapter;
    ProgressBar firstLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This id is handed to ApiDegustaPrivate in every request the task makes.
        super.setFragment_id("ResultPricesRankFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        main_view = inflater.inflate(R.layout.fragment_result_price_rank, container, false);

        mActivity.backButtonEnabled();
        mActivity.shouldDisplayHomeUp();

        /* get arguments */
        min_price = getArguments().getInt("min_price", 0);
        max_price = getArguments().getInt("max_price", 0);
        title_fragment = getArguments().getString("title", "");
        sort = getArguments().getString("sort", "food");

        /* set title */
        mActivity.setActionbarTitle(title_fragment);
        mActivity.alignTitleStart();

        /* init views */
        firstLoading = (ProgressBar) main_view.findViewById(R.id.firstTimeLoading);

        /* inicializar session */
        sessionCommonPref = new SessionCommonPref(mActivity);

        /* endless */
        final LinearLayoutManager llm = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        endless = (RecyclerView) main_view.findViewById(R.id.listEndless);
        endless.setLayoutManager(llm);
        // The listener decides when to call onLoadMore; this code only chooses between fetching
        // the next offset and marking the list as finished.
        endless.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int current_page, int total_items) {

                /* solo hago otro request si hay una pagina siguiente */
                if (next_page_index > 0) {
                    new RankingPreciosTask(min_price, max_price, next_page_index).execute("");
                } else {
                    /* se muestra que se llego a la ultima pagina */
                    last_request_count_rest = 0;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        /**
         * si adapter y restaurantes estan vacios es porque se acaba de abrir y actualizada en el oncreate y
         * la primera carga va automaticamente
         */
        if (adapter == null && restaurants == null) {
            new RankingPreciosTask(min_price, max_price, 0).execute("");
        } else {
            firstLoading.setVisibility(View.GONE);
            endless.setAdapter(adapter);
        }

        return main_view;
    }

    /**
     * Fetches one page for the given bounds and offset on a background thread and returns it as a
     * JSON string. It reads and writes the fragment's list, counters and adapter on the UI thread
     * in onPostExecute.
     */
    class RankingPreciosTask extends AsyncTask<String, Integer, String> {
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        int min;
        int max;
        int offset;
        /**
         * Built in doInBackground and reused in onPostExecute to store a fresh page under the same
         * key it was looked up with.
         */
        String key_cache;
        /**
         * True only when the page came from an unexpired cache entry. onPostExecute uses it to
         * accept the page without an HTTP 200 and to skip writing it back.
         */
        boolean cached;

        RankingPreciosTask(int min, int max, int offset){
            this.min = min;
            this.max = max;
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Created here, not in onPostExecute, because onPostExecute reads its request code
            // even on a cache hit, when no request was sent.
            apiRequest = new ApiDegustaPrivate(mActivity, fragment_id);

            // Runs before the cache key is built, and the key reads the city id from the
            // activity's session.
            mActivity.login_city();

            String response = null;

            // The key joins the prefix, city id, max, min, offset and sort, with max before min.
            // For example, city 5, min 20, max 40, offset 0 and sort "food" give RANK_PRICES_CACHE
            // + "_5_40_20_0_food".
            key_cache = CacheKeys.RANK_PRICES_CACHE + "_" + mActivity.getSessionCiudad().getCiudadInstance().getId() + "_" + max + "_" + min + "_" + offset + "_" + sort;

            // A missing entry, an expired entry, or any exception from Reservoir all land in the
            // catch block, which asks the API instead. An expired entry is deleted first. A cached
            // page is turned back into JSON, so onPostExecute parses both sources the same way.
            try {

                ResultSearch tmp = Reservoir.get(key_cache, ResultSearch.class);
                if(tmp != null && !CacheKeys.is_expire(tmp.getExpire_time())){
                    response = gson.toJson(tmp);
                    cached = true;
                } else {
                    Reservoir.delete(key_cache);
                    throw new Exception();
                }

            } catch (Exception e) {
                // When the API returns null the response stays null. Gson then parses it to null
                // and no rows are added.
                JSONObject response_e = apiRequest.get_restaraunt_price_rank(min, max, offset, sort);
                if (response_e != null)
                    response = response_e.toString();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            // Cleared first so that a failed or empty response leaves the footer in its finished
            // state.
            last_request_count_rest = 0;
            // A page is used either when the network call returned 200 or when it came from cache.
            // On any other outcome the list and adapter are left untouched and only the spinner is
            // hidden.
            if ((apiRequest.getRequest_code() == 200) || cached) {
                ResultSearch search_result = gson.fromJson(response, ResultSearch.class);

                if(search_result != null && search_result.getResults() != null && search_result.getResults().length > 0){
                    // Updated only for a page with at least one result; an empty page keeps the
                    // previous offset.
                    next_page_index = search_result.getNext_page_offset();

                    // Only a page fresh from the server is stored; a page read from cache keeps
                    // its original expiry.
                    try {
                        if (!cached) {
                            // A fresh page gets a two-minute expiry before it is stored. A failed
                            // write is only logged and does not stop the rows from being shown.
                            search_result.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache, search_result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (restaurants == null) {
                    restaurants = new ArrayList<>();
                }

                /* get restaurants */
                if (search_result != null && search_result.getResults() != null) {
                    // Set to the page size. Any non-zero count keeps the loading footer visible
                    // for the next bind.
                    last_request_count_rest = search_result.getResults().length;

                    for (int index = 0; index < last_request_count_rest; index++) {
                        Restaurant res = search_result.getResults()[index];

                        /* Cache */
                        try {
                            // Each restaurant is also cached on its own under RESTAURANT plus its
                            // id, with a two-minute expiry. A failure here is logged and the
                            // restaurant is still added to the list.
                            res.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(CacheKeys.RESTAURANT + res.getId(), res);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        /* add to list */
                        restaurants.add(res);
                    }
                }

                /* create adapter */
                if (adapter == null) {
                    // Only the first finished page creates and attaches the adapter. Later pages
                    // reuse it and just call notifyDataSetChanged.
                    adapter = new HeaderFooterRecyclerViewAdapter(new ResultSearchAdapter(mActivity));

                    endless.setAdapter(adapter);
                }

                adapter.notifyDataSetChanged();
            }

            /* se quita progress */
            firstLoading.setVisibility(View.GONE);

            /* main data laded */
            if(next_page_index == 0 && adapter != null){
                last_request_count_rest = 0;

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds rows from the fragment's restaurants list and supplies the loading footer that
     * HeaderFooterRecyclerViewAdapter places after the last row.
     */
    class ResultSearchAdapter extends RecyclerView.Adapter<ResultSearchAdapter.ViewHolder> implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView {

        private LayoutInflater inflater;
        SessionManager sessionDg;

        public ResultSearchAdapter(final Context context) {
            inflater = LayoutInflater.from(context);

            // init_session runs before getSessionDg so that the session is read only after it has
            // been set up.
            mActivity.init_session();
            sessionDg = mActivity.getSessionDg();

        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.layout_super_loading, parent, false);
            // The footer fills the row width and wraps its content height.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            FootViewHolder footViewHolder = new FootViewHolder(view);

            return footViewHolder;
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            FootViewHolder vh = (FootViewHolder) holder;

            View footer_loading = vh.footer_loading;

            /* si no hay ninguno significa que se termino de cargar */
            if (last_request_count_rest == 0 && footer_loading != null) {
                footer_loading.setVisibility(View.GONE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_search_result_normal_new, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Counts only restaurant rows; the wrapping adapter adds the footer on top of this
            // count.
            return restaurants.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Every view in the row is set on both branches of its condition where a branch
            // exists, because holders are recycled between restaurants.
            final Restaurant actual_rest = restaurants.get(position);

            if(actual_rest.is_ad()) {
                holder.ad_title.setVisibility(View.VISIBLE);
            } else {
                holder.ad_title.setVisibility(View.GONE);
            }

            /* distance */
            if(actual_rest.getDistance() > 0d){
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(actual_rest.getFormatted_distance());
            } else {
                holder.distance.setVisibility(View.GONE);
            }

            /* abierto/cerrado */
            if(actual_rest.getHours_in_spanish() != null && actual_rest.getHours_in_spanish().getOpen_tag_for_search_results() != null && !actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().isEmpty()){
                holder.open_now.setText(actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().toUpperCase());
                holder.open_now.setVisibility(View.VISIBLE);
            } else {
                holder.open_now.setVisibility(View.GONE);
            }

            /* nombre */
            holder.name.setText(actual_rest.getRestaurant_name());
            holder.zone.setText(actual_rest.getContact_info().getNeighborhood());

            /* cuisines */
            String cuisine_text = "";
            for(int index = 0; index < actual_rest.getCuisine().length; index++){
                cuisine_text += (index == 0) ? actual_rest.getCuisine()[index] : " · " + actual_rest.getCuisine()[index];
            }
            holder.cuisine.setText(cuisine_text);

            /* scores */
            holder.price.setText(actual_rest.getScore().getFormatted_price());
            holder.prom_food.setText(actual_rest.getScore().getFood() + "");
            holder.prom_service.setText(actual_rest.getScore().getService() + "");
            holder.prom_decor.setText(actual_rest.getScore().getDecor() + "");

            // The price text is always set but only shown when the price score is above 0.
            if(actual_rest.getScore().getPrice() > 0){
                holder.price.setVisibility(View.VISIBLE);
            } else {
                holder.price.setVisibility(View.GONE);
            }

            /* reviews or not reviews */
            if(actual_rest.getScore().getReviews() > 0){
                if(actual_rest.getScore().getReviews() > 1){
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

            /* reservation */
            if(actual_rest.getServices().getReservation_details() != null && actual_rest.getServices().getReservation_details().getOnline_reservation() > 0){
                if(actual_rest.getReservations_for_today() > 0){
                    holder.tw_reservas_hoy.setVisibility(View.VISIBLE);

                    if(actual_rest.getReservations_for_today() > 1) {
                        holder.tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reservas para hoy");
                    } else {
                        holder.tw_reservas_hoy.setText(actual_rest.getReservations_for_today() + " reserva para hoy");
                    }
                } else {
                    holder.tw_reservas_hoy.setVisibility(View.GONE);
                }

                // Discount boxes are built only when the global config exists and its reservations
                // system version is above 1. The CDN base from that config prefixes every icon URL
                // below.
                if(sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1) {
                    /* discounts */
                    String core_cdn = sessionCommonPref.get_degusta_global_config().getCore_cdn();
                    // Cleared before each bind, because a recycled holder still contains the
                    // previous restaurant's boxes.
                    holder.holder_discounts.removeAllViews();

                    if (actual_rest.getDiscounts() != null && actual_rest.getDiscounts().length > 0) {

                        /* contador para mostrar los beneficios mas de la cantidad */
                        int cont_alt = 0;

                        /* for para cargar los beneficios */
                        for (int d = 0; d < actual_rest.getDiscounts().length; d++) {

                            /* inflamos el xml */
                            View linearDiscount = inflater.inflate(R.layout.item_discount_search_result, holder.holder_discounts, false);
                            /* mutate para que el color de cada beneficio no se comparta entre cajas */
                            Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.box_discount_search_result).mutate();
                            LayerDrawable discount_layer = (LayerDrawable) drawable;
                            GradientDrawable discount_shape = (GradientDrawable) discount_layer.findDrawableByLayerId(R.id.item_shape_discount_layer);

                            /* elementos graficos */
                            ImageView iw_discount_icon = (ImageView) linearDiscount.findViewById(R.id.iw_discount_icon);
                            TextView tw_discount_desc = (TextView) linearDiscount.findViewById(R.id.tw_discount_percent);
                            TextView tw_discount_today = (TextView) linearDiscount.findViewById(R.id.tw_discount_today);
                            TextView tw_discount_plus = (TextView) linearDiscount.findViewById(R.id.tw_discount_plus);
                            View discount_box = linearDiscount.findViewById(R.id.box_discount_benefit);

                            /* solo mostramos los beneficios de la cantidad */
                            if (d < 2) {

                                /* Estilos por beneficio */
                                RV2_RestaurantDiscountBenefit benefit    = actual_rest.getDiscounts()[d];

                                // A non-empty colour string from the benefit, parsed with
                                // Color.parseColor, tints the today label and paints the shape's
                                // fill and its 1-pixel stroke. An empty colour keeps the
                                // drawable's default look.
                                if (!benefit.getDiscount_color().isEmpty() && discount_shape != null) {
                                    tw_discount_today.setTextColor(Color.parseColor(benefit.getDiscount_color()));

                                    discount_shape.setColor(Color.parseColor(benefit.getDiscount_color()));
                                    discount_shape.setStroke(1, Color.parseColor(benefit.getDiscount_color()));

                                    discount_box.setBackground(discount_shape);
                                }

                                /* hoy o un solo dia? */
                                if(benefit.getActive_days().equalsIgnoreCase("HOY")){
                                    tw_discount_today.setVisibility(View.VISIBLE);
                                } else {
                                    tw_discount_today.setVisibility(View.GONE);
                                }

                                /* icono */
                                String icon_url = core_cdn + "custom/img/discounts_icons/xxhdpi/" + benefit.getDiscount_type() + ".alt.png";

                                if (benefit.getBenefit_type().equalsIgnoreCase("degusta_2x1")) {
                                    icon_url = core_cdn + "custom/img/discounts_icons/xxhdpi/" + benefit.getDiscount_type() + ".png";
                                }
                                PicassoCache.getPicassoInstance(mActivity).load(icon_url).into(iw_discount_icon);

                                /* texto */
                                if (benefit.getDiscount() > 0) {
                                    tw_discount_desc.setText(benefit.getDiscount() + "% OFF");
                                } else {
                                    if (benefit.getBenefit_type().equalsIgnoreCase("restaurant_tour")) {
                                        tw_discount_desc.setText(benefit.getSearch_results_button_text());
                                    } else {
                                        tw_discount_desc.setText(benefit.getBenefit_formatted());
                                    }
                                }

                                /* ocultamos el tag de +x */
                                tw_discount_plus.setVisibility(View.GONE);

                                /* mostramos la caja del beneficio */
                                discount_box.setVisibility(View.VISIBLE);

                                /* Agregamos al parent */
                                holder.holder_discounts.addView(linearDiscount);
                            } else {
                                cont_alt++;
                            }

                            /* mostrar cantidad extra */
                            if (d == actual_rest.getDiscounts().length - 1 && cont_alt > 0) {
                                tw_discount_plus.setText("+" + cont_alt);
                                tw_discount_plus.setVisibility(View.VISIBLE);
                                discount_box.setVisibility(View.GONE);

                                holder.holder_discounts.addView(linearDiscount);
                            }
                        }

                        /* mostramos el holder con todos los beneficios (max 2) */
                        holder.holder_discounts.setVisibility(View.VISIBLE);
                    } else {

                        // With no discounts, one placeholder view shows the no_discount icon from
                        // the CDN.
                        View linearNoDiscount = inflater.inflate(R.layout.item_no_discount_search_result, holder.holder_discounts, false);
                        ImageView iw_no_discount = (ImageView) linearNoDiscount.findViewById(R.id.iw_no_discount);

                        String icon_url = core_cdn + "custom/img/discounts_icons/xxhdpi/no_discount.alt.png";
                        PicassoCache.getPicassoInstance(mActivity).load(icon_url).into(iw_no_discount);

                        holder.holder_discounts.addView(linearNoDiscount);
                        holder.holder_discounts.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Without online reservation both the reservations label and the discount area are
                // hidden.
                holder.tw_reservas_hoy.setVisibility(View.GONE);
                holder.holder_discounts.setVisibility(View.GONE);
            }

            /* comentarios */
            final int active_comments = actual_rest.getComments().length;
            final int[] ids_comments = new int[active_comments];
            holder.comment_holder.removeAllViews();
            if(active_comments > 0){
                for(int com_idx = 0; com_idx < active_comments; com_idx++){

                    SearchCommentRestaurant comment_item = actual_rest.getComments()[com_idx];

                    /* Guardamos id para pasar por extras en la vista del restaurante */
                    ids_comments[com_idx] = comment_item.getId();

                    /* Inflamos el xml */
                    View linearComment = inflater.inflate(R.layout.item_search_result_comment, holder.comment_holder, false);

                    /* TextView donde se cargara el comentario */
                    TextView tw_comment = linearComment.findViewById(R.id.tw_search_result_comment);

                    // Only comments with non-empty highlighted text are rendered. The text is
                    // parsed as HTML, so its markup shows as styling.
                    if(!comment_item.getReview_with_highlights().isEmpty()) {
                        tw_comment.setText(Html.fromHtml(comment_item.getReview_with_highlights()));

                        /* Anexo el comentario parseado al layout */
                        holder.comment_holder.addView(linearComment);
                    }
                }
            }

            /* restaurant page */

            View.OnClickListener o = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The activity starts only when UtilsDegusta.isFirstClick() returns true. The
                    // comment ids are attached only when the restaurant has at least one comment.
                    if(UtilsDegusta.isFirstClick()) {
                        Intent i = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        i.putExtra("id_restaurant", actual_rest.getId());

                        if(ids_comments.length > 0) {
                            i.putExtra("id_comments", ids_comments);
                        }

                        startActivity(i);
                    }
                }
            };

            /* click en el item */
            holder.mRootView.setOnClickListener(o);

            /* placeholders de las fotos */
            PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_1);
            PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_2);
            PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_3);
            PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_4);
            holder.riv_search_foto_1.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_2.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_3.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_4.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));

            holder.riv_search_foto_1.setOnClickListener(o);
            holder.riv_search_foto_2.setOnClickListener(o);
            holder.riv_search_foto_3.setOnClickListener(o);
            holder.riv_search_foto_4.setOnClickListener(o);

            // Photos load only when there are at least four previews. Fewer leaves all four
            // placeholders, and an empty URL leaves its own slot on the placeholder.
            if(actual_rest.getPictures_preview() != null && actual_rest.getPictures_preview().length >= 4){

                if(!actual_rest.getPictures_preview()[0].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[0]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_1);
                }

                if(!actual_rest.getPictures_preview()[1].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[1]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_2);
                }

                if(!actual_rest.getPictures_preview()[2].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[2]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_3);
                }

                if(!actual_rest.getPictures_preview()[3].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getPictures_preview()[3]).placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_4);
                }
            }


            // The promo line shows only for a non-null, non-empty promo string.
            if(actual_rest.getSimple_promo() != null && ! actual_rest.getSimple_promo().isEmpty()){
                holder.tw_simple_promo.setText(actual_rest.getSimple_promo());
                holder.tw_simple_promo.setVisibility(View.VISIBLE);
            } else {
                holder.tw_simple_promo.setVisibility(View.GONE);
            }
        }

        /**
         * Looks up each view of item_search_result_normal_new once, so binding does not search the
         * layout again for every row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            View mRootView;
            TextView name, zone, cuisine, price, prom_food, prom_service, prom_decor, reviews, ad_title;
            TextView open_now, distance;
            LinearLayout comment_holder;
            TextView tw_reservas_hoy;
            LinearLayout ll_item_search_score, holder_discounts;
            ImageView riv_search_foto_1, riv_search_foto_2, riv_search_foto_3, riv_search_foto_4;
            TextView tw_simple_promo;

            public ViewHolder(View itemView) {
                super(itemView);
                mRootView = itemView;

                name = (TextView) itemView.findViewById(R.id.tw_rest_name);
                zone = (TextView) itemView.findViewById(R.id.tw_rest_zone);
                cuisine = (TextView) itemView.findViewById(R.id.tw_rest_cuisine);
                price = (TextView) itemView.findViewById(R.id.tw_rest_price);
                prom_food = (TextView) itemView.findViewById(R.id.tw_prom_food);
                prom_service = (TextView) itemView.findViewById(R.id.tw_prom_service);
                prom_decor = (TextView) itemView.findViewById(R.id.tw_prom_decor);
                reviews = (TextView) itemView.findViewById(R.id.tw_reviews);
                open_now = (TextView) itemView.findViewById(R.id.tw_open_now);
                distance = (TextView) itemView.findViewById(R.id.tw_distance);
                ad_title = (TextView) itemView.findViewById(R.id.tw_ad_title);
                comment_holder = (LinearLayout) itemView.findViewById(R.id.search_result_comments_holder);
                tw_reservas_hoy = (TextView) itemView.findViewById(R.id.tw_reservas_hoy);
                ll_item_search_score = (LinearLayout) itemView.findViewById(R.id.ll_item_search_score);
                riv_search_foto_1 = (ImageView) itemView.findViewById(R.id.riv_search_foto_1);
                riv_search_foto_2 = (ImageView) itemView.findViewById(R.id.riv_search_foto_2);
                riv_search_foto_3 = (ImageView) itemView.findViewById(R.id.riv_search_foto_3);
                riv_search_foto_4 = (ImageView) itemView.findViewById(R.id.riv_search_foto_4);
                tw_simple_promo = (TextView) itemView.findViewById(R.id.tw_simple_promo);
                holder_discounts = (LinearLayout) itemView.findViewById(R.id.holder_discounts);

            }
        }

        /**
         * footer_loading is the whole inflated layout_super_loading view, so hiding it hides the
         * entire footer.
         */
        public class FootViewHolder extends RecyclerView.ViewHolder {
            public View footer_loading;

            public FootViewHolder(final View view) {
                super(view);
                this.footer_loading = view;
            }
        }
    }

}
