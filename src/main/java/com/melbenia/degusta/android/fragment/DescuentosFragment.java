/*
 * Shows a paged list of restaurants with discounts for the session's current city. If the city has
 * no online reservation, it shows a "proximamente" screen with a back button instead. The
 * fragment's view creation starts a DescuentosTask for offset 0. Each later page is requested from
 * the scroll listener's onLoadMore using the offset the previous response returned. Each
 * DescuentosTask reads a page from the Reservoir cache or from the API, keeps only restaurants
 * whose discounts apply to the current user, and appends them to the shared restaurants list that
 * ResultSearchAdapter renders inside a footer-wrapping adapter. An options-menu toggle switches to
 * the sorted ordering by clearing that shared state and reloading from offset 0.
 */
package com.melbenia.degusta.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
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
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The restaurants list, next_page_index, last_request_count_rest and adapter are fields shared by
 * the view setup, the menu toggle, every DescuentosTask and the adapter, all on the main thread
 * except doInBackground. These fields live on the fragment rather than the view, so they can
 * outlive a recreated view.
 */
public class DescuentosFragment extends FragmentDegusta {
    View main_view;
    RecyclerView endless;
    LinearLayoutManager layoutManager;
    /**
     * Accumulates the filtered restaurants of every page loaded so far. It stays null until the
     * first task's onPostExecute creates it, and the menu toggle clears it in place rather than
     * replacing it.
     */
    List<Restaurant> restaurants;
    ProgressBar firstLoading;
    /**
     * Offset of the next page as reported by the last non-empty response. A value of 0 means no
     * further page is requested: onLoadMore then only hides the footer.
     */
    int next_page_index;
    HeaderFooterRecyclerViewAdapter adapter;
    /**
     * Number of raw results in the last response, before filtering. The footer binding hides the
     * loading footer once this is 0, so every path that ends paging resets it to 0 before
     * notifying the adapter.
     */
    int last_request_count_rest;
    SessionCommonPref sessionCommonPref;

    /**
     * True when the sorted ordering is active. It changes both the cache key suffix and the flag
     * sent to apiRequest.get_descuentos, so sorted and unsorted pages never share cache entries.
     */
    boolean order_discount_selected = false;
    MenuItem btn_order_discount;


    /**
     * setHasOptionsMenu(true) is what makes the framework call onCreateOptionsMenu and route item
     * clicks to onOptionsItemSelected for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setFragment_id("DescuentosFragment");
        setHasOptionsMenu(true);
    }

    /**
     * Refreshes the city session first, because the choice between the discount list and the
     * "proximamente" layout depends on the city's online_reservation value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        sessionCommonPref = new SessionCommonPref(mActivity);
        mActivity.login_city();
        // Any positive online_reservation value selects the discount list. Zero or less inflates
        // fragment_proximamente, and endless, layoutManager and firstLoading are then never set.
        if (mActivity.getSessionCiudad().getCiudadInstance().getOnline_reservation()>0) {

            main_view = inflater.inflate(R.layout.fragment_descuentos, container, false);
            mActivity.backButtonEnabled();
            mActivity.shouldDisplayHomeUp();
            mActivity.setActionbarTitle("Descuentos");
            mActivity.alignTitleStart();

            firstLoading = (ProgressBar) main_view.findViewById(R.id.firstTimeLoading);
            layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
            endless = (RecyclerView) main_view.findViewById(R.id.listEndless);
            endless.setLayoutManager(layoutManager);
            // Paging works by starting one new DescuentosTask for the stored offset each time
            // onLoadMore is called. onScrollStateChanged is overridden as empty.
            endless.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {
                }

                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                    // When next_page_index is 0, the last page has been reached. Zeroing the count
                    // and notifying the adapter rebinds the footer, which then hides the loading
                    // indicator.
                    if (next_page_index > 0) {
                        new DescuentosTask(next_page_index).execute("");
                    } else {
                        last_request_count_rest = 0;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            // On the first creation, both fields are null, so the first page is fetched. When the
            // fragment instance kept its data from an earlier view, the existing adapter is
            // reattached to the new RecyclerView without a request, and the spinner is hidden.
            if (adapter == null && restaurants == null) {
                new DescuentosTask(0).execute("");
            } else {
                firstLoading.setVisibility(View.GONE);
                endless.setAdapter(adapter);
            }
        }else {
            main_view = inflater.inflate(R.layout.fragment_proximamente, container, false);
            mActivity.backButtonEnabled();
            mActivity.shouldDisplayHomeUp();
            mActivity.setActionbarTitle("Descuentos");
            mActivity.alignTitleStart();
            Button btn_back = (Button) main_view.findViewById(R.id.btn_volver);
            btn_back.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(UtilsDegusta.isFirstClick()) {
                        mActivity.onBackPressed();
                    }
                }
            });
        }
        // Runs in both branches, so the screen event is sent whether the list or the
        // "proximamente" layout is shown.
        screen_descuento();
        return main_view;
    }

    /**
     * Sends an analytics screen event named "Listado Descuentos" from a separate thread, with the
     * city name and both city ids, plus the country name and id, as string properties. The event
     * is sent only if the city session reports being logged in after login_city() runs on that
     * thread.
     */
    public void screen_descuento(){
        Thread tread = new Thread(new Runnable() {
            @Override
            public void run() {
                mActivity.login_city();

                if (mActivity.getSessionCiudad().isLoggedIn()) {
                    Analytics.with(mActivity).screen("", "Listado Descuentos", new Properties()
                            .putValue("ciudad", mActivity.getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", mActivity.getSessionCiudad().getCiudadInstance().getId() + "")
                            .putValue("ciudad_id_int", mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() + "")
                            .putValue("pais", mActivity.getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", mActivity.getSessionCiudad().getPaisInstance().getId() + ""));

                }
            }
        });
        tread.start();
    }



    /**
     * The menu item gets a custom action view, and a custom action view receives the taps itself.
     * The click listener therefore forwards them to onOptionsItemSelected, so tapping the view and
     * selecting the item run the same code.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_order_discount, menu);
        btn_order_discount = menu.findItem(R.id.btn_order_discount);
        btn_order_discount.setActionView(R.layout.layout_menuitem_order_discount);
        MenuItemCompat.getActionView(btn_order_discount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(btn_order_discount);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Flips the sort flag and restyles the action view's text to match. When selected, it gets
     * skyblue text and the selected background; otherwise it gets text_gray2 and the plain
     * background. If the menu or its action view does not exist yet, only the flag changes.
     */
    public void toggle_btn_order(){
        order_discount_selected = !order_discount_selected;
        if (btn_order_discount != null && btn_order_discount.getActionView() != null) {
            TextView tw_order_discount = (TextView) btn_order_discount.getActionView().findViewById(R.id.tw_order_discount);
            if (order_discount_selected) {
                tw_order_discount.setTextColor(ContextCompat.getColor(mActivity, R.color.skyblue));
                // setCompoundDrawableTintList exists only from API 23 (Build.VERSION_CODES.M). On
                // older devices the icon keeps its default tint while the text color and
                // background still change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tw_order_discount.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.skyblue)));
                }
                tw_order_discount.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.btn_order_discount_selected));
            } else {
                tw_order_discount.setTextColor(ContextCompat.getColor(mActivity, R.color.text_gray2));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tw_order_discount.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.text_gray2)));
                }
                tw_order_discount.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.btn_order_discount));
            }
        }
    }

    /**
     * Re-sorting restarts the list from scratch with the opposite ordering. The adapter is dropped
     * so that onPostExecute builds and attaches a new one for the first page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.btn_order_discount:
                // endless is null when the "proximamente" layout was shown, so the tap is consumed
                // and the flag is not toggled.
                if (endless == null) {
                    return true;
                }
                // The flag must be toggled before the task below starts, because doInBackground
                // reads it to build the cache key and the API request.
                toggle_btn_order();
                if (restaurants != null) {
                    restaurants.clear();
                }
                adapter = null;
                next_page_index = 0;
                last_request_count_rest = 0;

                // A new listener replaces the old one, so paging starts again with a listener
                // created for the reset list. Its onLoadMore logic is the same as the one
                // installed in onCreateView.
                endless.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                    @Override
                    public void onScrollStateChanged(RecyclerView view, int scrollState) {
                    }

                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {

                        if (next_page_index > 0) {
                            new DescuentosTask(next_page_index).execute("");
                        } else {
                            last_request_count_rest = 0;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                // The spinner is shown again until the first page of the new ordering arrives, and
                // onPostExecute hides it.
                firstLoading.setVisibility(View.VISIBLE);
                new DescuentosTask(0).execute("");

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads one page at the given offset. doInBackground returns it as a JSON string, either
     * re-serialized from the cache or taken from the API response. onPostExecute parses the page,
     * updates the paging fields, caches the results and appends the filtered restaurants to the
     * list.
     */
    class DescuentosTask extends AsyncTask<String, Integer, String> {
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        /**
         * Built in doInBackground and reused in onPostExecute, so the page is stored back under
         * the same key it was looked up with.
         */
        String key_cache;
        int offset;
        /**
         * Set only when a cache hit produced the output. onPostExecute accepts the page on this
         * flag alone, without checking the request code, and skips re-storing the page.
         */
        boolean cached;

        DescuentosTask(int offset) {
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // A new apiRequest is created for each task, because onPostExecute reads its request
            // code to decide whether the network result is usable.
            apiRequest = new ApiDegustaPrivate(mActivity, fragment_id);
            mActivity.login_city();

            if(order_discount_selected){
                // The key combines the discount prefix, the city id and the offset, with "_sortd"
                // added for the sorted ordering. For example, city 7 at offset 20, sorted, gives
                // prefix + "_7_20_sortd", and unsorted drops the suffix.
                key_cache = CacheKeys.DISCOUNT_RESTAURANTS+"_"+mActivity.getSessionCiudad().getCiudadInstance().getId()+"_"+offset+"_sortd";
            }else{
                key_cache = CacheKeys.DISCOUNT_RESTAURANTS+"_"+mActivity.getSessionCiudad().getCiudadInstance().getId()+"_"+offset;
            }

            String output = null;
            try {
                // A missing or expired entry is deleted and then an exception is thrown on
                // purpose, so the catch block below handles the network fallback. Any exception
                // from Reservoir itself lands in the same fallback.
                ResultSearch obj = Reservoir.get(key_cache, ResultSearch.class);
                if (obj == null || CacheKeys.is_expire(obj.getExpire_time())) {
                    Reservoir.delete(key_cache);
                    throw new Exception();
                } else {
                    output = gson.toJson(obj);
                    cached = true;
                }
            } catch (Exception e) {

                // Network path. If get_descuentos returns null, output stays null and this method
                // returns null.
                JSONObject json = apiRequest.get_descuentos(offset, order_discount_selected);
                if (json != null) {
                    output = json.toString();
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(String output) {
            // Reset before parsing, so a rejected response leaves the count at 0 and the footer is
            // hidden on the next bind.
            last_request_count_rest = 0;
            // A network page is accepted only with a 200 request code. A cached page is accepted
            // because of the cached flag alone.
            if (apiRequest.getRequest_code()==200 || cached) {
                ResultSearch obj = gson.fromJson(output, ResultSearch.class);
                // A non-empty page moves the offset forward to the server-given next_page_offset.
                if (obj != null && obj.getResults() != null && obj.getResults().length > 0) {
                    next_page_index = obj.getNext_page_offset();
                    try {
                        // Only a page fresh from the server is stored, with a two-minute expiry;
                        // a page read from the cache keeps its original expiry.
                        if (!cached) {
                            obj.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache, obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (offset > 0) {
                    next_page_index = 0;
                } else {
                    // With no results on the first page, the list is hidden and the
                    // "proximamente" view is added on top.
                    endless.setVisibility(View.GONE);
                    LayoutInflater layoutInflater = mActivity.getLayoutInflater();
                    RelativeLayout main_descuentos = (RelativeLayout) main_view.findViewById(R.id.main_descuentos);
                    View view = layoutInflater.inflate(R.layout.fragment_proximamente, main_descuentos, false);
                    main_descuentos.addView(view);

                    Button btn_back = (Button) view.findViewById(R.id.btn_volver);
                    btn_back.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if(UtilsDegusta.isFirstClick()) {
                                mActivity.onBackPressed();
                            }
                        }
                    });
                }
                // Created lazily here, so getItemCount can rely on the list existing by the time
                // the adapter is built a few lines below.
                if (restaurants == null) {
                    restaurants = new ArrayList<>();
                }
                if (obj != null && obj.getResults() != null) {
                    // The raw result count drives the footer's visibility, even if the filter
                    // below adds fewer restaurants, or none, to the list.
                    last_request_count_rest = obj.getResults().length;


                    for (int i = 0; i < last_request_count_rest; i++) {
                        Restaurant tmp_rest = obj.getResults()[i];
                        try {
                            // Each restaurant is also cached on its own under RESTAURANT + id with
                            // a two-minute expiry. A cache failure is only printed and does not
                            // stop the restaurant from being listed.
                            tmp_rest.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(CacheKeys.RESTAURANT + tmp_rest.getId(), tmp_rest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SessionManager sessionDg = mActivity.getSessionDg();
                        // The filter keeps a restaurant if it has a reservation discount. A
                        // restaurant with only a foodie discount is kept only for a logged-in user
                        // with user data whose foodie value is positive. For example,
                        // foodie_discount 10 with reservation_discount 0 is shown only to such a
                        // user, while reservation_discount 15 is shown to everyone.
                        if(tmp_rest.getServices().getReservation_details().getFoodie_discount() > 0 ) {
                            if(sessionDg.isLoggedIn() && sessionDg.getUserInstance() != null && sessionDg.getUserInstance().getUser_data() != null) {
                                if (sessionDg.getUserInstance().getUser_data().getFoodie() > 0 ) {
                                    restaurants.add(tmp_rest);
                                }else if(tmp_rest.getServices().getReservation_details().getReservation_discount() > 0 ){
                                    restaurants.add(tmp_rest);
                                }
                            }else if(tmp_rest.getServices().getReservation_details().getReservation_discount() > 0 ){
                                restaurants.add(tmp_rest);
                            }
                        }else if(tmp_rest.getServices().getReservation_details().getReservation_discount() > 0 ){
                            restaurants.add(tmp_rest);
                        }
                    }
                }
                // The adapter is built once per list, either on the first page or after a re-sort.
                // Later pages only notify the existing adapter, because they append to the same
                // restaurants list.
                if (adapter == null) {
                    adapter = new HeaderFooterRecyclerViewAdapter(new ResultSearchAdapter(mActivity));
                    endless.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
            // The spinner is hidden on every outcome, including a rejected response.
            firstLoading.setVisibility(View.GONE);
            // After the last page, this notify rebinds the footer with a count of 0 so that it is
            // hidden. That includes the case where a page was just appended.
            if (next_page_index == 0 && adapter != null) {
                last_request_count_rest = 0;
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Renders the shared restaurants list as search-result cards. The footer methods are called by
     * the wrapping HeaderFooterRecyclerViewAdapter to show a loading row after the items.
     */
    class ResultSearchAdapter extends RecyclerView.Adapter<ResultSearchAdapter.ViewHolder>
            implements HeaderFooterRecyclerViewAdapter.FooterRecyclerView {

        private LayoutInflater inflater;
        SessionManager sessionDg;

        /**
         * init_session() runs before the session is fetched, so sessionDg refers to the
         * initialized session.
         */
        public ResultSearchAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mActivity.init_session();
            sessionDg = mActivity.getSessionDg();
        }

        /**
         * The footer is the loading layout, set to full width and wrapped height.
         */
        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View footer_loading = inflater.inflate(R.layout.layout_super_loading, parent, false);
            footer_loading.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(footer_loading);
        }

        /**
         * The footer is only ever hidden here, once the last request count is 0. While the count
         * is positive, its visibility is left as it is.
         */
        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            final View footer_loading = ((FootViewHolder) holder).footer_loading;

            if (last_request_count_rest == 0) {
                if (footer_loading != null) {
                    footer_loading.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_search_result_normal_new, parent, false);
            return new ViewHolder(view);
        }

        /**
         * restaurants is not null here, because onPostExecute creates the list before it creates
         * this adapter.
         */
        @Override
        public int getItemCount() {
            return restaurants.size();
        }

        /**
         * Holders are recycled, so every optional part of the card is set explicitly to visible or
         * hidden, and the container views are emptied before they are refilled. Otherwise, a
         * previous restaurant's data would show through.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Restaurant actual_rest = restaurants.get(position);

            if (actual_rest.is_ad()) {
                holder.ad_title.setVisibility(View.VISIBLE);
            } else {
                holder.ad_title.setVisibility(View.GONE);
            }

            if (actual_rest.getDistance() > 0) {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(actual_rest.getFormatted_distance());
            } else {
                holder.distance.setVisibility(View.GONE);
            }

            //Open now
            if(actual_rest.getHours_in_spanish()!=null && actual_rest.getHours_in_spanish().getOpen_tag_for_search_results()!=null && !actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().isEmpty()){
                holder.open_now.setText(actual_rest.getHours_in_spanish().getOpen_tag_for_search_results().toUpperCase());
                holder.open_now.setVisibility(View.VISIBLE);

            }else{
                holder.open_now.setVisibility(View.GONE);
            }

            //Nombre restaurant
            holder.name.setText(actual_rest.getRestaurant_name());

            //Zona
            if (actual_rest.getContact_info().getNeighborhood() != null && !actual_rest.getContact_info().getNeighborhood().isEmpty()) {
                holder.zone.setText(actual_rest.getContact_info().getNeighborhood());
                holder.zone.setVisibility(View.VISIBLE);
            } else {
                holder.zone.setVisibility(View.GONE);
            }

            //Cocinas
            String cuisine = "";
            // The cuisines are joined with " · ". For example, ["Italiana", "Pizza"] becomes
            // "Italiana · Pizza". With an empty array the string stays empty, and the view is made
            // INVISIBLE, so it keeps its space in the layout.
            for (int i = 0; i < actual_rest.getCuisine().length; i++) {
                cuisine += (i == 0) ? actual_rest.getCuisine()[i] : " · " + actual_rest.getCuisine()[i];
            }
            if (!cuisine.isEmpty()) {
                holder.cuisine.setText(cuisine);
                holder.cuisine.setVisibility(View.VISIBLE);
            } else {
                holder.cuisine.setVisibility(View.INVISIBLE);
            }

            //Precio
            holder.price.setText(actual_rest.getScore().getFormatted_price());

            //Puntuacion
            holder.prom_food.setText(actual_rest.getScore().getFood() + "");
            holder.prom_service.setText(actual_rest.getScore().getService() + "");
            holder.prom_decor.setText(actual_rest.getScore().getDecor() + "");
            if (actual_rest.getScore().getPrice() > 0) {
                holder.price.setVisibility(View.VISIBLE);
            } else {
                holder.price.setVisibility(View.GONE);
            }

            // More than one review uses the plural label. With zero reviews, the whole score row
            // is hidden and the review text is made invisible.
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

            //Search Reservas para hoy
            if (actual_rest.getServices().getReservation_details() != null && actual_rest.getServices().getReservation_details().getOnline_reservation() > 0) {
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
                // The discount chips are rebuilt only when the global config exists and reports a
                // reservations system version above 1. Otherwise, holder_discounts is left
                // untouched.
                if (sessionCommonPref.get_degusta_global_config() != null && sessionCommonPref.get_degusta_global_config().getReservations_system_version() > 1) {


                    String cdn_core_url = sessionCommonPref.get_degusta_global_config().getCore_cdn();

                    // This empties the container before adding chips, since a recycled holder
                    // still contains the previous restaurant's chips.
                    holder.holder_discounts.removeAllViews();
                    if (actual_rest.getDiscounts() != null && actual_rest.getDiscounts().length > 0) {
                        // Counts the discounts that get no card of their own. For example, 4
                        // discounts show 2 cards plus a "+2" card.
                        int hidden_discounts_counter = 0;
                        for (int i = 0; i < actual_rest.getDiscounts().length; i++) {

                            View discount_info_cards = inflater.inflate(R.layout.item_discount_search_result, holder.holder_discounts, false);

                            // mutate() gives this chip its own copy of the drawable state. Without
                            // it, setting the color would change every other use of the same
                            // resource.
                            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(mActivity, R.drawable.box_discount_search_result).mutate();
                            GradientDrawable shapeDrawable_active = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_shape_discount_layer);

                            ImageView iw_discount_icon = (ImageView) discount_info_cards.findViewById(R.id.iw_discount_icon);
                            TextView tw_discount_percent = (TextView) discount_info_cards.findViewById(R.id.tw_discount_percent);
                            TextView tw_discount_today = (TextView) discount_info_cards.findViewById(R.id.tw_discount_today);
                            TextView tw_discount_plus = (TextView) discount_info_cards.findViewById(R.id.tw_discount_plus);
                            View box_discount_benefit = discount_info_cards.findViewById(R.id.box_discount_benefit);

                            // Only the first two discounts get a card; the rest are counted in a "+N" card
                            if (i < 2) {

                                RV2_RestaurantDiscountBenefit discount_benefit = actual_rest.getDiscounts()[i];

                                // The discount's color string is parsed with Color.parseColor for
                                // the "today" text, the fill and the 1px stroke. An empty color
                                // keeps the drawable's defaults, and so does a missing shape
                                // layer.
                                if (!discount_benefit.getDiscount_color().isEmpty()) {
                                    if(shapeDrawable_active!=null){
                                        tw_discount_today.setTextColor(Color.parseColor(discount_benefit.getDiscount_color()));
                                        shapeDrawable_active.setColor(Color.parseColor(discount_benefit.getDiscount_color()));
                                        shapeDrawable_active.setStroke(1, Color.parseColor(discount_benefit.getDiscount_color()));
                                        box_discount_benefit.setBackground(shapeDrawable_active);
                                    }
                                }

                                if (discount_benefit.getActive_days().equalsIgnoreCase("HOY")) {
                                    tw_discount_today.setVisibility(View.VISIBLE);
                                } else {
                                    tw_discount_today.setVisibility(View.GONE);
                                }

                                // The icon URL is built from the CDN base and the discount type,
                                // with ".alt.png" by default. The degusta_2x1 benefit type
                                // switches it to the plain ".png" variant.
                                String discount_icon_url = cdn_core_url + "custom/img/discounts_icons/xxhdpi/" + discount_benefit.getDiscount_type() + ".alt.png";

                                if (discount_benefit.getBenefit_type().equalsIgnoreCase("degusta_2x1")) {
                                    discount_icon_url = cdn_core_url + "custom/img/discounts_icons/xxhdpi/" + discount_benefit.getDiscount_type() + ".png";
                                }

                                if (discount_benefit.getBenefit_type().equalsIgnoreCase("degusta_2x1")) {
                                    discount_icon_url = cdn_core_url + "custom/img/discounts_icons/xxhdpi/" + discount_benefit.getDiscount_type() + ".png";
                                }

                                PicassoCache.getPicassoInstance(mActivity).load(discount_icon_url).into(iw_discount_icon);

                                // The label chooses a positive percentage as "N% OFF" first. Next,
                                // the restaurant_tour benefit uses its button text. Anything else
                                // uses the preformatted benefit text.
                                if (discount_benefit.getDiscount() > 0) {

                                    tw_discount_percent.setText(discount_benefit.getDiscount() + "% OFF");
                                } else if (discount_benefit.getBenefit_type().equalsIgnoreCase("restaurant_tour")) {

                                    tw_discount_percent.setText(discount_benefit.getSearch_results_button_text());
                                } else {

                                    tw_discount_percent.setText(discount_benefit.getBenefit_formatted());
                                }
                                tw_discount_plus.setVisibility(View.GONE);
                                box_discount_benefit.setVisibility(View.VISIBLE);
                                holder.holder_discounts.addView(discount_info_cards);
                            } else {
                                hidden_discounts_counter++;
                            }
                            // On the last discount with hidden ones, the card inflated in this
                            // iteration becomes the "+N" card, with the benefit box hidden. For
                            // example, 3 discounts give the counter 1 at i = 2, so the card reads
                            // "+1".
                            if (i == (actual_rest.getDiscounts().length - 1) && hidden_discounts_counter > 0) {
                                tw_discount_plus.setText("+" + hidden_discounts_counter);
                                tw_discount_plus.setVisibility(View.VISIBLE);
                                box_discount_benefit.setVisibility(View.GONE);
                                holder.holder_discounts.addView(discount_info_cards);
                            }
                        }
                        holder.holder_discounts.setVisibility(View.VISIBLE);
                    } else {
                        // With no discounts, a single placeholder chip with the no_discount icon
                        // from the CDN is shown instead.
                        View no_discounts = inflater.inflate(R.layout.item_no_discount_search_result, holder.holder_discounts, false);
                        ImageView iw_no_discount = (ImageView) no_discounts.findViewById(R.id.iw_no_discount);

                        String url_no_discounts = cdn_core_url + "custom/img/discounts_icons/xxhdpi/no_discount.alt.png";
                        PicassoCache.getPicassoInstance(mActivity).load(url_no_discounts).into(iw_no_discount);
                        holder.holder_discounts.addView(no_discounts);
                        holder.holder_discounts.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.tw_reservas_hoy.setVisibility(View.GONE);
                holder.holder_discounts.setVisibility(View.GONE);
            }

            //Comentario
            int[] ids_comments = new int[actual_rest.getComments().length];
            holder.comment_holder.removeAllViews();
            if (actual_rest.getComments().length > 0) {
                for (int i = 0; i < actual_rest.getComments().length; i++) {
                    SearchCommentRestaurant actual_comment = actual_rest.getComments()[i];
                    ids_comments[i] = actual_comment.getId();
                    View search_result_comment = inflater.inflate(R.layout.item_search_result_comment, holder.comment_holder, false);
                    TextView tw_comment = (TextView) search_result_comment.findViewById(R.id.tw_search_result_comment);
                    // Only comments with non-empty highlighted text are shown, rendered as HTML so
                    // their highlight markup takes effect.
                    if (!actual_comment.getReview_with_highlights().isEmpty()) {
                        tw_comment.setText(Html.fromHtml(actual_comment.getReview_with_highlights()));
                        holder.comment_holder.addView(search_result_comment);
                    }
                }
            }

            if (actual_rest.getBest_restaurant() > 0) {
                PicassoCache.getPicassoInstance(mActivity).load(actual_rest.getBestRestaurantIconAltUrl()).into(holder.iw_badge_best_rest);
                holder.iw_badge_best_rest.setVisibility(View.VISIBLE);
            } else {
                holder.iw_badge_best_rest.setVisibility(View.INVISIBLE);
            }

            // Opens RestaurantActivity with the restaurant id, and with the comment ids when there
            // are any. The activity starts only when UtilsDegusta.isFirstClick() returns true. The
            // card and all four photos share this listener.
            final View.OnClickListener rest_onclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {

                        Intent intent = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                        intent.putExtra("id_restaurant", actual_rest.getId());

                        if (ids_comments.length > 0) {
                            intent.putExtra("id_comments", ids_comments);
                        }
                        startActivity(intent);
                    }
                }
            };
            holder.mRootView.setOnClickListener(rest_onclick);

            // Pending image loads on the recycled views are cancelled and placeholders are set, so
            // a slow load for the previous restaurant cannot land on this card.
            PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_1);
            PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_2);
            PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_3);
            PicassoCache.getPicassoInstance(mActivity).cancelRequest(holder.riv_search_foto_4);
            holder.riv_search_foto_1.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_2.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_3.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_4.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.placeholder_search_photos));
            holder.riv_search_foto_1.setOnClickListener(rest_onclick);
            holder.riv_search_foto_2.setOnClickListener(rest_onclick);
            holder.riv_search_foto_3.setOnClickListener(rest_onclick);
            holder.riv_search_foto_4.setOnClickListener(rest_onclick);
            // Photos load only when at least four previews exist. With fewer, all four slots keep
            // the placeholder, and an empty URL leaves its slot on the placeholder.
            if (actual_rest.getPictures_preview() != null && actual_rest.getPictures_preview().length >= 4) {
                if (!actual_rest.getPictures_preview()[0].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity).
                            load(actual_rest.getPictures_preview()[0]).
                            placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_1);
                }
                if (!actual_rest.getPictures_preview()[1].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity).
                            load(actual_rest.getPictures_preview()[1]).
                            placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_2);

                }
                if (!actual_rest.getPictures_preview()[2].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity).
                            load(actual_rest.getPictures_preview()[2]).
                            placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_3);

                }
                if (!actual_rest.getPictures_preview()[3].isEmpty()) {
                    PicassoCache.getPicassoInstance(mActivity).
                            load(actual_rest.getPictures_preview()[3]).
                            placeholder(R.drawable.placeholder_search_photos).into(holder.riv_search_foto_4);

                }
            }

            // The promo label is shown only for a non-null, non-empty simple_promo.
            if (actual_rest.getSimple_promo() != null && !actual_rest.getSimple_promo().isEmpty()) {
                holder.tw_simple_promo.setText(actual_rest.getSimple_promo());
                holder.tw_simple_promo.setVisibility(View.VISIBLE);
            } else {
                holder.tw_simple_promo.setVisibility(View.GONE);
            }


        }

        /**
         * Looks up every view of the result card once, so onBindViewHolder does not search the
         * layout on each bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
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
            LinearLayout ll_item_search_score;
            ImageView riv_search_foto_1;
            ImageView riv_search_foto_2;
            ImageView riv_search_foto_3;
            ImageView riv_search_foto_4;
            TextView tw_simple_promo;
            ImageView iw_badge_best_rest;
            LinearLayout holder_discounts;

            public ViewHolder(View v) {
                super(v);
                mRootView = v;
                name = (TextView) v.findViewById(R.id.tw_rest_name);
                zone = (TextView) v.findViewById(R.id.tw_rest_zone);
                cuisine = (TextView) v.findViewById(R.id.tw_rest_cuisine);
                price = (TextView) v.findViewById(R.id.tw_rest_price);
                prom_food = (TextView) v.findViewById(R.id.tw_prom_food);
                prom_service = (TextView) v.findViewById(R.id.tw_prom_service);
                prom_decor = (TextView) v.findViewById(R.id.tw_prom_decor);
                reviews = (TextView) v.findViewById(R.id.tw_reviews);
                open_now = (TextView) v.findViewById(R.id.tw_open_now);
                distance = (TextView) v.findViewById(R.id.tw_distance);
                ad_title = (TextView) v.findViewById(R.id.tw_ad_title);
                comment_holder = (LinearLayout) v.findViewById(R.id.search_result_comments_holder);
                tw_reservas_hoy = (TextView) v.findViewById(R.id.tw_reservas_hoy);
                ll_item_search_score = (LinearLayout) v.findViewById(R.id.ll_item_search_score);
                riv_search_foto_1 = (ImageView) v.findViewById(R.id.riv_search_foto_1);
                riv_search_foto_2 = (ImageView) v.findViewById(R.id.riv_search_foto_2);
                riv_search_foto_3 = (ImageView) v.findViewById(R.id.riv_search_foto_3);
                riv_search_foto_4 = (ImageView) v.findViewById(R.id.riv_search_foto_4);
                tw_simple_promo = (TextView) v.findViewById(R.id.tw_simple_promo);
                iw_badge_best_rest = (ImageView) v.findViewById(R.id.iw_badge_best_rest);
                holder_discounts = (LinearLayout) v.findViewById(R.id.holder_discounts);

            }
        }

        /**
         * The whole inflated loading layout is the footer view, so onBindFooterView hides it
         * directly.
         */
        public class FootViewHolder extends RecyclerView.ViewHolder {
            public View footer_loading;

            public FootViewHolder(View v) {
                super(v);
                footer_loading = v;
            }
        }
    }
}
