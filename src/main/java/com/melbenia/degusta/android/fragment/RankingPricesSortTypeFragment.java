/*
 * Builds a ranking screen for one score category (food, service or decor), split by the current
 * city's price ranges. onCreateView maps the Spanish category argument to an API sort key and
 * queues one GetRankPriceRest per price button on the serial executor. Each task fetches the
 * restaurants for its min–max range in the background and hands the parsed results to
 * populate_rank, which appends one section per range to holder_ranks. The fields fragment_type and
 * sort are set before any task starts and are read later by the tasks, the row scores and the
 * click handlers. The general button and each section's more link both replace content_frame with
 * ResultPricesRankFragment, passing a title, price bounds and the sort key.
 */
package com.melbenia.degusta.android.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Paises;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.ResultSearch;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

public class RankingPricesSortTypeFragment extends FragmentDegusta {

    /**
     * Root view inflated in onCreateView; every widget field below is looked up inside it.
     */
    View main_view;


    SessionCiudad sessionCiudad;


    /**
     * Receives one inflated section per price range that returned restaurants; populate_rank uses
     * its child count to tell whether any section has been shown yet.
     */
    LinearLayout holder_ranks;

    Button btn_rank_general;
    /**
     * Shown and hidden together with btn_rank_general by populate_rank.
     */
    View v_fake_rank_general;

    /**
     * Shown instead of the rankings when a completed request yields no restaurants while no
     * section exists yet.
     */
    TextView tw_soon;

    ProgressBar loading;

    /**
     * Lowercase Spanish category key, with "comida" as the default when there are no arguments. It
     * selects both the API sort key and the score shown on each row.
     */
    String fragment_type = "comida";

    /**
     * API sort key derived from fragment_type in onCreateView: "service", "food" or "decor". It
     * stays null when fragment_type matches none of the three cases, and then no ranking task is
     * started.
     */
    String sort;


    /**
     * sortType must be non-null because it is lowercased. Values other than servicio, comida or
     * ambiente, in any letter case, leave the screen without ranking requests.
     */
    public static RankingPricesSortTypeFragment newInstance(String sortType) {

        // Instantiate a new fragment
        RankingPricesSortTypeFragment fragment = new RankingPricesSortTypeFragment();


        // Save the parameters
        Bundle bundle = new Bundle();
        // Lowercasing lets "Comida" or "COMIDA" match the lowercase switch cases in onCreateView
        // and populate_rank.
        bundle.putString("fragment_type", sortType.toLowerCase());

        fragment.setArguments(bundle);

        return fragment;
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        if (getArguments() != null) {
            fragment_type = getArguments().getString("fragment_type");
        }

        main_view = inflater.inflate(R.layout.fragment_rank_precios_sort_type, container, false);

        loading = (ProgressBar) main_view.findViewById(R.id.loading);

        holder_ranks = (LinearLayout) main_view.findViewById(R.id.holder_ranks);

        btn_rank_general = (Button) main_view.findViewById(R.id.btn_rank_general);
        tw_soon = (TextView) main_view.findViewById(R.id.tw_soon);
        v_fake_rank_general = main_view.findViewById(R.id.v_fake_rank_general);

        mActivity.login_city();
        sessionCiudad = this.mActivity.getSessionCiudad();


        // Without at least one price button no task is queued, so no section is ever built.
        if (sessionCiudad != null && sessionCiudad.getCiudadInstance().getButtons_prices() != null && sessionCiudad.getCiudadInstance().getButtons_prices().length > 0) {
            Paises.Countries.Cities.ButtonPrices[] price_btns = sessionCiudad.getCiudadInstance().getButtons_prices();


            // Arrays.asList is backed by price_btns, so reversing the list also reverses the array
            // that the loops below iterate. For example, buttons [A, B, C] are requested, and
            // their sections appended, in the order C, B, A.
            List<Paises.Countries.Cities.ButtonPrices> list_btns = Arrays.asList(price_btns);
            Collections.reverse(list_btns);


            // Each case queues one task per button on SERIAL_EXECUTOR. Requests therefore run one
            // after another, and sections are appended in button order rather than in order of
            // network speed.
            switch (fragment_type) {
                case "servicio":
                    sort = "service";
                    for (final Paises.Countries.Cities.ButtonPrices btn_price : price_btns) {
                        new GetRankPriceRest("service", btn_price.getPrice_range_title(), btn_price.getMin(), btn_price.getMax()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");

                    }
                    break;

                case "comida":
                    sort = "food";
                    for (final Paises.Countries.Cities.ButtonPrices btn_price : price_btns) {
                        new GetRankPriceRest("food", btn_price.getPrice_range_title(), btn_price.getMin(), btn_price.getMax()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");

                    }
                    break;
                case "ambiente":
                    sort = "decor";
                    for (final Paises.Countries.Cities.ButtonPrices btn_price : price_btns) {
                        new GetRankPriceRest("decor", btn_price.getPrice_range_title(), btn_price.getMin(), btn_price.getMax()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");

                    }
                    break;
            }

        }

        // Html.fromHtml renders the small tag, so the parenthesised part appears in a smaller
        // size.
        btn_rank_general.setText(Html.fromHtml("Ranking General <small>(Todos los restaurantes)</small>"));

        btn_rank_general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();

                Fragment fragment = new ResultPricesRankFragment();

                Bundle bundle = new Bundle();
                // Example: fragment_type "comida" gives the title "Comida: Ranking general". Both
                // bounds are passed as 0 here, whereas each section's link passes its own range.
                bundle.putString("title", WordUtils.capitalize(fragment_type) + ": Ranking general");
                bundle.putInt("min_price", 0);
                bundle.putInt("max_price", 0);
                bundle.putString("sort", sort);
                fragment.setArguments(bundle);


                // addToBackStack lets back return to this ranking list. commitAllowingStateLoss
                // lets the commit go ahead even after the activity state has been saved.
                mFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_frame, fragment, "FRAGMENT_RESULT_RANK_PRICES")
                        .addToBackStack(null).commitAllowingStateLoss();


            }
        });


        return main_view;
    }

    /**
     * One background request per price range. It keeps its own title, bounds and a sort field that
     * shadows the fragment's field of the same name, so its result can be built into a matching
     * section.
     */
    public class GetRankPriceRest extends AsyncTask<String, Integer, String> {

        ApiDegustaPrivate apiRequest;

        Gson gson = new Gson();
        String title;
        String sort;
        int min, max;

        GetRankPriceRest(String sort, String title, int min, int max) {
            this.sort = sort;
            this.title = title;
            this.min = min;
            this.max = max;


        }


        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... params) {

            // Created on the worker thread. onPostExecute reads its request code only after this
            // method has returned, so the field is set by then.
            apiRequest = new ApiDegustaPrivate(mActivity, fragment_id);


            Log.v("min", "" + min);
            Log.v("max", "" + max);

            // A null JSON result becomes a null response, which onPostExecute treats as nothing to
            // show.
            JSONObject jsonResp = apiRequest.get_restaraunt_price_rank(sort, 5, min, max);
            return jsonResp != null ? jsonResp.toString() : null;
        }


        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Every finished task hides the spinner and reveals the general button, whatever its
            // outcome. populate_rank may hide the button again if no section exists.
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }

            if (btn_rank_general != null) {
                btn_rank_general.setVisibility(View.VISIBLE);
            }

            if (response != null) {
                Log.v("r_rank_prices", response);

                // Only a 200 response is parsed. Any other code leaves the screen as the
                // visibility changes above left it.
                if (apiRequest.getRequest_code() == 200) {

                    ResultSearch resultSearch = gson.fromJson(response, ResultSearch.class);

                    // The task's own bounds are passed along so that the section's more link can
                    // reopen the same range.
                    populate_rank(resultSearch.getResults(), title, sort, min, max);

                }

            }
        }
    }

    /**
     * Inflates one section for a price range and appends it to holder_ranks. A null or empty
     * restaurant list adds nothing and, when no section was added yet, switches the screen to
     * the tw_soon message instead.
     */
    public void populate_rank(final Restaurant[] restaurants, final String title_section, final String sort_title, final int min, final int max) {

        if (restaurants != null && restaurants.length > 0) {

            LayoutInflater layoutInflater = mActivity.getLayoutInflater();
            View view_price_rank = layoutInflater.inflate(R.layout.layout_section_prices_rank, holder_ranks, false);
            TextView tw_section_title = (TextView) view_price_rank.findViewById(R.id.tw_section_title);
            TextView tw_section_more = (TextView) view_price_rank.findViewById(R.id.tw_section_more);
            LinearLayout ll_section_restaurants = (LinearLayout) view_price_rank.findViewById(R.id.ll_section_restaurants);

            tw_section_title.setText(title_section);

            // Display position starts at 1 and rises after each row, so the first restaurant reads
            // "1".
            int i = 1;

            for (final Restaurant restaurant : restaurants) {
                View view_rest_item = layoutInflater.inflate(R.layout.layout_rank_price_restaurant, ll_section_restaurants, false);
                ImageView iw_rest = (ImageView) view_rest_item.findViewById(R.id.iw_rest);
                TextView tw_name_rest = (TextView) view_rest_item.findViewById(R.id.tw_name_rest);
                TextView tw_reviews = (TextView) view_rest_item.findViewById(R.id.tw_reviews);
                TextView tw_prom = (TextView) view_rest_item.findViewById(R.id.tw_prom);
                TextView tw_position = (TextView) view_rest_item.findViewById(R.id.tw_position);


                // A missing or empty thumbnail becomes a null path, so Picasso shows the
                // placeholder instead. Images are resized to 300 by 300 and centre-cropped.
                PicassoCache.getPicassoInstance(mActivity)
                        .load(restaurant.getThumbnail() == null || restaurant.getThumbnail().isEmpty() ? null : restaurant.getThumbnail())
                        .resize(300, 300)
                        .centerCrop()
                        .placeholder(R.drawable.placeholder_no_rest_picture)
                        .into(iw_rest);


                tw_position.setText("" + i);

                tw_name_rest.setText(restaurant.getRestaurant_name());
                tw_reviews.setText(restaurant.getScore().getReviews() + " Comentarios");

                // The shown score follows fragment_type, which matches the sort used for the
                // request. An unmatched type leaves tw_prom with its layout text.
                switch (fragment_type) {
                    case "servicio":
                        tw_prom.setText("" + restaurant.getScore().getService());
                        break;
                    case "comida":
                        tw_prom.setText("" + restaurant.getScore().getFood());
                        break;
                    case "ambiente":
                        tw_prom.setText("" + restaurant.getScore().getDecor());
                        break;
                }

                view_rest_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the restaurant activity with the restaurant's id, gated by
                        // UtilsDegusta.isFirstClick().
                        if (UtilsDegusta.isFirstClick()) {

                            Intent intent = new Intent(mActivity, RestaurantActivity.class);
                            intent.putExtra("id_restaurant", restaurant.getId());
                            mActivity.startActivity(intent);

                        }

                    }
                });


                ll_section_restaurants.addView(view_rest_item);

                i++;
            }


            tw_section_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {

                        final FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();

                        Fragment fragment = new ResultPricesRankFragment();

                        Bundle bundle = new Bundle();
                        // Example: fragment_type "ambiente" and section title T give "Ambiente:
                        // T". min, max and sort_title are the values the section was requested
                        // with.
                        bundle.putString("title", WordUtils.capitalize(fragment_type) + ": " + title_section);
                        bundle.putInt("min_price", min);
                        bundle.putInt("max_price", max);
                        bundle.putString("sort", sort_title);
                        fragment.setArguments(bundle);


                        mFragmentManager.beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .replace(R.id.content_frame, fragment, "FRAGMENT_RESULT_RANK_PRICES")
                                .addToBackStack(null).commitAllowingStateLoss();
                    }
                }
            });

            // Adding a section switches the screen to list mode. This also undoes an empty state
            // left earlier by a range that returned nothing.
            holder_ranks.addView(view_price_rank);
            holder_ranks.setVisibility(View.VISIBLE);
            btn_rank_general.setVisibility(View.VISIBLE);
            tw_soon.setVisibility(View.GONE);
            v_fake_rank_general.setVisibility(View.VISIBLE);


        } else if (holder_ranks.getChildCount() == 0) {
            // Reached only while no section exists, so an empty range arriving after a filled one
            // leaves the shown sections alone. Otherwise the tw_soon message replaces the list and
            // the general button.
            holder_ranks.setVisibility(View.GONE);
            btn_rank_general.setVisibility(View.GONE);
            v_fake_rank_general.setVisibility(View.GONE);
            tw_soon.setVisibility(View.VISIBLE);
        }
    }

}
