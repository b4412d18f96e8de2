/*
 * Builds the search section of the experiences home screen. It shows a two-column grid of results,
 * a row of category shortcuts for the current city, a city label that opens a city picker, and an
 * optional button leading to the full results. init_populate resolves the session city against the
 * stored experiences config, fills the categories, wires the city label and starts the nested
 * RXSearchEngine. It then always adds the section to the container under a tag. The engine
 * searches on an IO thread and, on the main thread, fills the grid and decides on the button, or
 * removes the section by its tag on empty or failed results.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ExperienceResultSearchActivity;
import com.melbenia.degusta.android.adapter.ResultSearchExperienceFlatAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchExperiences;
import com.melbenia.degusta.android.dialogFragment.SelectCityExperiencesDialog;
import com.melbenia.degusta.android.fragment.ExperienciasHomeFragment;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.ConfigExperiencesModel;
import com.melbenia.degusta.android.model.HomeSectionExperience;
import com.melbenia.degusta.android.model.ResultSearchExperiences;
import com.melbenia.degusta.android.model.SearchParamsSectionExperiences;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ExpHomeSectionSearch {

    LayoutInflater inflater;
    /**
     * ll_categories holds the category tiles and is cleared and refilled by parse_categories.
     */
    LinearLayout container, ll_categories;
    HomeSectionExperience homeSection;
    DegustaBaseActivity mActivity;
    ExperienciasHomeFragment fragment;

    View main_view;
    int section_index;

    RecyclerView recyclerViewList;
    CardLoading loading_list;
    TextView tw_change_city;
    ButtonProxima btn_ver_mas_experiencias;
    /**
     * Both sessions are read on every lookup of the current city, its country and the experiences
     * config.
     */
    SessionCiudad sessionCiudad;
    SessionCommonPref sessionCommonPref;
    Gson gson = new Gson();

    public ExpHomeSectionSearch(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity,
                                ExperienciasHomeFragment fragment, HomeSectionExperience homeSection, int section_index) {
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = mActivity;
        this.fragment = fragment;
        this.section_index = section_index;
        this.sessionCiudad = new SessionCiudad(mActivity);
        this.sessionCommonPref = new SessionCommonPref(mActivity);
    }

    /**
     * Must be called on the main thread. The engine's callbacks are posted there and look the
     * section up by a tag that is only set at the end of this method.
     */
    public void init_populate(){
        main_view = inflater.inflate(R.layout.experiences_home_section_search, container, false);
        loading_list = (CardLoading) main_view.findViewById(R.id.loading_list);
        recyclerViewList = (RecyclerView) main_view.findViewById(R.id.recyclerViewList);
        ll_categories = (LinearLayout) main_view.findViewById(R.id.ll_categories);
        btn_ver_mas_experiencias = (ButtonProxima) main_view.findViewById(R.id.btn_ver_mas_experiencias);
        tw_change_city = (TextView) main_view.findViewById(R.id.tw_change_city);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2, GridLayoutManager.VERTICAL, false);
        recyclerViewList.setLayoutManager(gridLayoutManager);
        // Spacing of 20dp is converted to pixels for the two-column span.
        recyclerViewList.addItemDecoration(new GridSpacingItemDecoration(2, (int) UtilsDegusta.convertDpToPixel(20, mActivity), false));

        // Finds the config entry whose city id matches the session city. If there is no config or
        // no match, citie stays null and the label keeps its layout text.
        ConfigExperiencesModel.ExperienceCitie citie = null;
        if (sessionCommonPref.get_experiences_config() != null) {
            for (ConfigExperiencesModel.ExperienceCitie city_item: sessionCommonPref.get_experiences_config().getExperience_cities()) {
                if (city_item.getId_city() == sessionCiudad.getCiudadInstance().getId()) {
                    citie = city_item;
                    break;
                }
            }
        }

        // Must follow the findViewById calls, because it clears and fills ll_categories.
        parse_categories();

        if (citie != null) {
            // Label reads "<city friendly name>, <country display name>".
            tw_change_city.setText(citie.getCity_friendly_name() + ", " + sessionCiudad.getPaisInstance().getCountry_display_name());
        }
        tw_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCityExperiencesDialog newFragment = new SelectCityExperiencesDialog();
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, where commit would throw.
                mActivity.getSupportFragmentManager().beginTransaction()
                        .add(newFragment, "select_city_exp_dialog")
                        .commitAllowingStateLoss();
            }
        });

        // The view was inflated with attachToRoot false, so this only matters if it somehow has a
        // parent; addView would otherwise throw.
        if (main_view.getParent() != null) {
            ((ViewGroup) main_view.getParent()).removeView(main_view);
        }

        // Only the "search" engine issues a request and it uses the first search params entry, so
        // that array must not be empty.
        if (homeSection.getSection_engine() != null) {
            if (homeSection.getSection_engine().equalsIgnoreCase("search")) {
                RXSearchEngine searchEngine = new RXSearchEngine(mActivity, homeSection.getSearch_params()[0]);
                searchEngine.executeJob();
            } else if (homeSection.getSection_engine().equalsIgnoreCase("list")) {

            }
        }

        // Unlike the list section, this view is added whatever the engine. The tag is type plus
        // index, so type "search" at index 0 gives "search_0", the key that onNext and onError use
        // to remove it.
        main_view.setTag(homeSection.getSection_type() + "_" + section_index);
        container.addView(main_view);

    }

    /**
     * Repeats the city lookup from init_populate and rebuilds one tile per category of that city.
     */
    private void parse_categories() {
        ConfigExperiencesModel.ExperienceCitie citie = null;
        if (sessionCommonPref.get_experiences_config() != null) {
            for (ConfigExperiencesModel.ExperienceCitie city_item: sessionCommonPref.get_experiences_config().getExperience_cities()) {
                if (city_item.getId_city() == sessionCiudad.getCiudadInstance().getId()) {
                    citie = city_item;
                    break;
                }
            }
        }
        // Clearing first keeps repeated calls from stacking duplicate tiles.
        ll_categories.removeAllViews();
        // Tiles appear only when the city has at least two categories; with zero or one category
        // the row stays empty.
        if (citie != null && citie.getCategories() != null && citie.getCategories().length > 1) {
            for (final ConfigExperiencesModel.ConfigCat configCat : citie.getCategories()) {
                View view_layout = inflater.inflate(R.layout.layout_category_home_experiences, ll_categories, false);

                ImageView iw_category = (ImageView) view_layout.findViewById(R.id.iw_category);
                TextView tw_category_name = (TextView) view_layout.findViewById(R.id.tw_category_name);
                tw_category_name.setText(configCat.getName());

                // The icon URL is built from the CDN base and the category id, so id "7" loads
                // core_cdn + "custom/img/experiencias/categorias/icon-home-exp-7.png".
                String img_cat_path = sessionCommonPref.get_degusta_global_config().getCore_cdn() + "custom/img/experiencias/categorias/icon-home-exp-" + configCat.getId() + ".png";
                PicassoCache.getPicassoInstance(mActivity).load(img_cat_path).into(iw_category);
                iw_category.setVisibility(View.VISIBLE);

                // Each tile opens the results activity filtered to just its category. The params
                // travel as JSON in the "json_search_params" extra.
                view_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ParamsSearchExperiences paramsSearchExperiences = new ParamsSearchExperiences();
                        paramsSearchExperiences.setCategories(new String[]{configCat.getId()});
                        paramsSearchExperiences.setLimit(20);
                        Intent intent = new Intent(mActivity, ExperienceResultSearchActivity.class);
                        intent.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                        mActivity.startActivity(intent);
                    }
                });
                ll_categories.addView(view_layout);
            }
        }
    }

    /**
     * Does nothing before init_populate has assigned the loading card.
     */
    public void hide_list_loading(){
        if (loading_list != null) {
            loading_list.setVisibility(View.GONE);
        }
    }

    /**
     * Performs the section's search once and updates the grid, the more button and the loading
     * card, or removes the section.
     */
    public class RXSearchEngine {

        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();

        DegustaBaseActivity mActivity;
        SearchParamsSectionExperiences paramsSearchExperiences;

        public RXSearchEngine(DegustaBaseActivity mActivity, SearchParamsSectionExperiences paramsSearchExperiences) {
            this.mActivity = mActivity;
            this.paramsSearchExperiences = paramsSearchExperiences;
        }

        public void executeJob() {
            // Runs on Schedulers.io(). Exceptions thrown here, such as a JSONException from the
            // params, reach onError through Observable.create.
            Observable.create(new ObservableOnSubscribe<ResultSearchExperiences>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ResultSearchExperiences> emitter) throws Exception {
                    apiRequest = new ApiDegustaPrivate(mActivity);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    String json_response = null;
                    String json_params = gson.toJson(paramsSearchExperiences);
                    Log.v("search_params", json_params);
                    JSONObject r_search = apiRequest.search_experiences(new JSONObject(json_params));
                    if (r_search != null) {
                        json_response = r_search.toString();
                    }

                    ResultSearchExperiences resultSearchExperiences = null;
                    if (json_response != null) {
                        Log.v("r_experience_search", json_response);
                        // The body is parsed only when the request code is 200. A missing body or
                        // any other code leaves the result null.
                        if (apiRequest.getRequest_code() == 200) {
                            resultSearchExperiences = gson.fromJson(json_response, ResultSearchExperiences.class);
                        }
                    }

                    // A null result is turned into an explicit error, so onError removes the
                    // section. A parsed result is emitted followed by onComplete.
                    if (!emitter.isDisposed()) {
                        if (resultSearchExperiences != null) {
                            emitter.onNext(resultSearchExperiences);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("No search result"));
                        }
                    }

                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultSearchExperiences>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResultSearchExperiences resultSearchExperiences) {
                            // Count 0 removes the section by its tag, just like an error.
                            if (resultSearchExperiences != null && resultSearchExperiences.getCount() > 0) {
                                ArrayList experienceResultSearchList = new ArrayList<>();
                                if (resultSearchExperiences.getResults().length > 0) {
                                    experienceResultSearchList.addAll(Arrays.asList(resultSearchExperiences.getResults()));
                                }
                                // The adapter size is the number of results actually returned,
                                // which can be smaller than count.
                                ResultSearchExperienceFlatAdapter adapter = new ResultSearchExperienceFlatAdapter(mActivity, experienceResultSearchList, resultSearchExperiences.getResults().length);
                                recyclerViewList.setAdapter(adapter);
                                recyclerViewList.setVisibility(View.VISIBLE);

                                // The button appears only when the server reports more matches
                                // than were requested. With limit 6, count 15 shows it and count 6
                                // hides it.
                                if (resultSearchExperiences.getCount() > paramsSearchExperiences.getLimit()) {
                                    btn_ver_mas_experiencias.setText("Ver todas las experiencias");
                                    btn_ver_mas_experiencias.setVisibility(View.VISIBLE);
                                    // Reuses the same params object, so the full list opens with
                                    // the same filters as this section.
                                    btn_ver_mas_experiencias.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mActivity, ExperienceResultSearchActivity.class);
                                            intent.putExtra("json_search_params", gson.toJson(paramsSearchExperiences));
                                            mActivity.startActivity(intent);
                                        }
                                    });
                                } else {
                                    btn_ver_mas_experiencias.setVisibility(View.GONE);
                                }
                            } else {
                                //remove view
                                View view = container.findViewWithTag(homeSection.getSection_type() + "_" + section_index);
                                if(view != null) {
                                    container.removeView(view);
                                }
                            }

                            hide_list_loading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Covers network, parsing and null-result failures: the tagged section
                            // is removed and the loading card hidden.
                            View view = container.findViewWithTag(homeSection.getSection_type() + "_" + section_index);
                            if(view != null) {
                                container.removeView(view);
                            }
                            hide_list_loading();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

}
