/*
 * Builds one home-screen section of experiences. init_populate inflates a layout with a
 * background, an icon, an optional description and a horizontal list. When the section engine is
 * "search", it starts an RXSearchEngine job and adds the view to the container under a tag made
 * from the section type and index. The job sends the search request on an IO thread and hands the
 * parsed result to the main thread. There the adapter is filled and the "ver mas" button is set
 * up, or the tagged view is removed if there are no results or the request fails. The loading
 * indicator is hidden in each of these outcomes.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ExperienceResultSearchActivity;
import com.melbenia.degusta.android.activity.ExperienciasPricelessMActivity;
import com.melbenia.degusta.android.adapter.AdapterListHomeExperienceOld;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.fragment.ExperienciasHomeFragment;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSectionExperience;
import com.melbenia.degusta.android.model.ResultSearchExperiences;
import com.melbenia.degusta.android.model.SearchParamsSectionExperiences;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class ExpHomeSectionBranded {
    LayoutInflater inflater;
    LinearLayout container;
    HomeSectionExperience homeSection;
    /**
     * Loading indicator shown until the search result or an error arrives; it is assigned only in
     * init_populate.
     */
    CardLoading loading_list;
    DegustaBaseActivity mActivity;
    ExperienciasHomeFragment fragment;
    View layout_branded;
    RecyclerView recyclerViewList;
    ImageView iw_background;
    ImageView iw_section_icon;
    TextView tw_section_description;
    Button btn_ver_mas;
    /**
     * Together with the section type, this forms the view tag used to find and remove this section
     * later; for example, type "branded" and index 3 give "branded_3".
     */
    int section_index;

    /**
     * Only stores references; nothing is inflated or requested until init_populate is called.
     */
    public ExpHomeSectionBranded(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity, ExperienciasHomeFragment fragment, HomeSectionExperience homeSection, int section_index) {
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = mActivity;
        this.fragment = fragment;
        this.section_index = section_index;
    }

    public void init_populate(){

        // attachToRoot is false because the view is added to container by hand below, and only for
        // search sections.
        layout_branded = inflater.inflate(R.layout.experiences_home_section_branded, container, false);
        loading_list = (CardLoading) layout_branded.findViewById(R.id.loading_list);
        recyclerViewList = layout_branded.findViewById(R.id.recyclerViewList);
        iw_background = layout_branded.findViewById(R.id.iw_background);
        iw_section_icon =  layout_branded.findViewById(R.id.iw_section_icon);
        tw_section_description = layout_branded.findViewById(R.id.tw_section_description);
        btn_ver_mas = layout_branded.findViewById(R.id.btn_ver_mas);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        recyclerViewList.setLayoutManager(horizontalLayoutManager);

        // addView throws IllegalStateException for a view that already has a parent, so any parent
        // is detached first.
        if (layout_branded.getParent() != null) {
            ((ViewGroup)layout_branded.getParent()).removeView(layout_branded);
        }

        // GONE rather than INVISIBLE, so an empty description takes no space.
        if(!homeSection.getSection_description().isEmpty()) {
            tw_section_description.setText(homeSection.getSection_description());
            tw_section_description.setVisibility(View.VISIBLE);
        } else
            tw_section_description.setVisibility(View.GONE);

        // Both images load asynchronously through the shared Picasso instance, so they may appear
        // after the section is already shown.
        PicassoCache.getPicassoInstance(mActivity).load(homeSection.getBackground_img()).into(iw_background);
        PicassoCache.getPicassoInstance(mActivity).load(homeSection.getSection_icon()).into(iw_section_icon);

        // Only the "search" engine, matched ignoring case, starts a request, and it uses the first
        // entry of the search params.
        if (homeSection.getSection_engine() != null) {
            if (homeSection.getSection_engine().equalsIgnoreCase("search")){
                RXSearchEngine searchEngine = new RXSearchEngine(mActivity, homeSection.getSearch_params()[0]);
                searchEngine.executeJob();
            }

            if (homeSection.getSection_engine().equalsIgnoreCase("list")){

            }
        }

        // The add happens in the same call that starts the job. If init_populate runs on the main
        // thread, the result callback is posted and runs after this add, so its tag lookup can
        // find the view in order to remove it.
        if (homeSection.getSection_engine() != null && homeSection.getSection_engine().equalsIgnoreCase("search")) {
            layout_branded.setTag(homeSection.getSection_type() + "_" + section_index);
            container.addView(layout_branded);
        }
    }

    /**
     * Checks for null because loading_list is set only by init_populate.
     */
    public void hide_list_loading(){
        if(loading_list != null)
            loading_list.setVisibility(View.GONE);
    }

    /**
     * Shows the button only when the section does not ask to hide it and the list has more than
     * two items; for example, 3 results show it and 2 hide it. On click, a first banner with id
     * "experiencias-priceless" opens the custom experiences screen with its own params. Otherwise,
     * the generic search results screen opens with the first search params as JSON.
     */
    public void populate_ver_mas(int qty_list_items){
        if (homeSection.isHide_button())
            btn_ver_mas.setVisibility(View.GONE);
        else if (qty_list_items > 2 ) {
            btn_ver_mas.setVisibility(View.VISIBLE);
            btn_ver_mas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UtilsDegusta.isFirstClick()) {
                        Gson gson = new Gson();
                        // The checks run in order (null, then length, then id), so
                        // short-circuiting avoids indexing an empty banner array.
                        if (homeSection.getSection_banner() != null && homeSection.getSection_banner().length > 0 && homeSection.getSection_banner()[0].getId().equalsIgnoreCase("experiencias-priceless")) {
                            //Obtener parametros personalizados de busqueda
                            SearchParamsSectionExperiences searchParamsCustom = homeSection.getSearch_params()[0];
                            Intent i = new Intent(mActivity, ExperienciasPricelessMActivity.class);
                            if (searchParamsCustom != null) {
                                // Sort is set to "default" before the params are serialized into
                                // the extra.
                                searchParamsCustom.setSort("default");
                                i.putExtra("json_custom_search_params", gson.toJson(searchParamsCustom));
                            }
                            mActivity.startActivity(i);
                        } else {
                            // Without any search params the click starts nothing.
                            if (homeSection.getSearch_params() != null && homeSection.getSearch_params().length > 0){
                                Intent i = new Intent(mActivity, ExperienceResultSearchActivity.class);
                                i.putExtra("json_search_params", gson.toJson(homeSection.getSearch_params()[0]));
                                mActivity.startActivity(i);
                            }
                        }
                    }
                }
            });
        } else {
            btn_ver_mas.setVisibility(View.GONE);
        }
    }

    /**
     * Non-static inner class, so its callbacks can reach this section's list, container, tag data
     * and the button setup; each instance runs one search for one params object.
     */
    public class RXSearchEngine {
        DegustaBaseActivity mActivity;
        ApiDegustaPrivate apiRequest;
        SearchParamsSectionExperiences paramsSearchExperiences;
        /**
         * Used both to serialize the request params and to parse the response body.
         */
        Gson gson = new Gson();

        public RXSearchEngine(DegustaBaseActivity mActivity, SearchParamsSectionExperiences paramsSearchExperiences){
            this.mActivity = mActivity;
            this.paramsSearchExperiences = paramsSearchExperiences;
        }

        /**
         * The subscribe body runs on an IO scheduler thread, and results are observed on the
         * Android main thread so the views can be changed. In RxJava 2, a null passed to onNext is
         * turned into onError with a NullPointerException, so a request that yields no parsed
         * response ends up in onError.
         */
        public void executeJob() {
            Observable.create(new ObservableOnSubscribe<ResultSearchExperiences>() {
                @Override
                public void subscribe(ObservableEmitter<ResultSearchExperiences> emitter) throws Exception {
                    // The API client is created inside subscribe, so it is built on the IO thread
                    // for each job.
                    apiRequest = new ApiDegustaPrivate(mActivity);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);

                    // The params are round-tripped through Gson into a JSONObject, the argument
                    // type search_experiences takes.
                    String params = gson.toJson(paramsSearchExperiences);
                    Log.v("search_params", params);

                    JSONObject r_search_experiences = apiRequest.search_experiences(new JSONObject(params));

                    String json = null;
                    if (r_search_experiences != null) {
                        json = r_search_experiences.toString();
                    }

                    ResultSearchExperiences response = null;
                    if (json != null) {
                        Log.v("r_experience_search", json);
                        // The body is parsed only when the recorded status is 200; otherwise
                        // response stays null.
                        if (apiRequest.getRequest_code() == 200)
                            response = gson.fromJson(json, ResultSearchExperiences.class);
                    }

                    // Nothing is emitted once the subscription has been disposed.
                    if (!emitter.isDisposed()) {
                        emitter.onNext(response);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultSearchExperiences>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResultSearchExperiences response) {
                            // The list is filled only when getCount is above zero; the button
                            // decision uses the length of the results array.
                            if(response != null && response.getCount() > 0) {
                                AdapterListHomeExperienceOld adapterList = new AdapterListHomeExperienceOld(mActivity, response.getResults());
                                recyclerViewList.setAdapter(adapterList);
                                recyclerViewList.setVisibility(View.VISIBLE);
                                populate_ver_mas(response.getResults().length);
                            } else {
                                // With no results, the section is found by its tag and removed, so
                                // no empty section stays on the home screen.
                                View view = container.findViewWithTag(homeSection.getSection_type() + "_" + section_index);
                                if (view != null) {
                                    container.removeView(view);
                                }
                            }
                            // Runs after both branches, so the loader is hidden whether the list
                            // was filled or the section was removed.
                            hide_list_loading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors, including the null emission described above, are handled the
                            // same way as empty results.
                            View view = container.findViewWithTag(homeSection.getSection_type() + "_" + section_index);
                            if (view != null) {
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
