/*
 * Builds one horizontally scrolling row of experiences on the experiences home screen from a
 * HomeSectionExperience and fills it with the results of a background search. init_populate
 * inflates and styles the row, then starts the nested RXSearchEngine for "search" sections and
 * adds the row to the container under a tag. The engine runs the API call on an IO thread and
 * delivers the parsed result on the main thread. There it either attaches an adapter or finds the
 * row again by its tag and removes it. hide_list_loading is called afterwards in both cases.
 */
package com.melbenia.degusta.android.customviews;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.adapter.AdapterListHomeExperience;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.fragment.ExperienciasHomeFragment;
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

import org.json.JSONObject;

public class ExpHomeSectionList {

    LayoutInflater inflater;
    LinearLayout container;
    HomeSectionExperience homeSection;
    DegustaBaseActivity mActivity;
    ExperienciasHomeFragment fragment;

    /**
     * Null until init_populate inflates it; the same view is later found again through its tag.
     */
    View layout_list;
    /**
     * Position of the section on the home screen. It picks the title style (0 means first section)
     * and makes the tag unique among sections of the same type.
     */
    int section_index;

    RecyclerView recyclerViewList;
    CardLoading loading_list;
    TextView tw_section_title, tw_first_section;

    public ExpHomeSectionList(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity,
                              ExperienciasHomeFragment fragment, HomeSectionExperience homeSection, int section_index) {
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = mActivity;
        this.fragment = fragment;
        this.section_index = section_index;
    }

    /**
     * Must run on the main thread, since it touches views and the search result is posted back
     * there after this method returns.
     */
    public void init_populate(){
        layout_list = inflater.inflate(R.layout.experiences_home_section_list, container, false);
        loading_list = (CardLoading) layout_list.findViewById(R.id.loading_list);
        recyclerViewList = (RecyclerView) layout_list.findViewById(R.id.recyclerViewList);

        tw_section_title = (TextView) layout_list.findViewById(R.id.tw_section_title);
        tw_first_section = (TextView) layout_list.findViewById(R.id.tw_first_section);

        // The first section gets a large centered title (32dip) and shows the extra first-section
        // label; every later section gets a 20dip start-aligned title with that label hidden.
        if (section_index == 0) {
            tw_first_section.setVisibility(View.VISIBLE);
            tw_section_title.setGravity(Gravity.CENTER_HORIZONTAL);
            tw_section_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        } else {
            tw_first_section.setVisibility(View.GONE);
            tw_section_title.setGravity(Gravity.START);
            tw_section_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }

        tw_section_title.setText(homeSection.getSection_title());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewList.setLayoutManager(linearLayoutManager);

        // With attachToRoot false the inflated view normally has no parent; detaching it anyway
        // keeps the later addView from throwing IllegalStateException.
        if (layout_list.getParent() != null) {
            ((ViewGroup) layout_list.getParent()).removeView(layout_list);
        }

        if (homeSection.getSection_engine() != null) {
            if (homeSection.getSection_engine().equalsIgnoreCase("search")) {
                // Only the first entry of the search params array is used, so a "search" section
                // needs at least one entry.
                RXSearchEngine searchEngine = new RXSearchEngine(mActivity, homeSection.getSearch_params()[0]);
                searchEngine.executeJob();
            } else if (homeSection.getSection_engine().equalsIgnoreCase("list")) {

            }
        }

        // Only "search" sections are tagged and added. The tag is type plus index, so type "list"
        // at index 3 gives "list_3". The search started above can't remove the row before this
        // line, because its callbacks are posted to the main thread and run only after this method
        // returns.
        if (homeSection.getSection_engine() != null && homeSection.getSection_engine().equalsIgnoreCase("search")){
            layout_list.setTag(homeSection.getSection_type() + "_" + section_index);
            container.addView(layout_list);
        }

    }

    /**
     * Does nothing if called before init_populate has found the loading card.
     */
    public void hide_list_loading(){
        if (loading_list != null) {
            loading_list.setVisibility(View.GONE);
        }
    }

    /**
     * Performs one experiences search for the enclosing section and updates or removes that
     * section's row with the outcome.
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
            // Runs on Schedulers.io(). Any exception thrown here, for example a JSONException,
            // reaches onError through Observable.create.
            Observable.create(new ObservableOnSubscribe<ResultSearchExperiences>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<ResultSearchExperiences> emitter) throws Exception {
                    apiRequest = new ApiDegustaPrivate(mActivity);
                    apiRequest.setShow_retry_banner(true);
                    apiRequest.setRx_java(true);
                    String json_response = null;
                    String json_params = gson.toJson(paramsSearchExperiences);
                    Log.v("search_params", json_params);
                    // The params object is serialized with Gson and re-parsed into a JSONObject so
                    // that the API helper receives plain JSON.
                    JSONObject r_search = apiRequest.search_experiences(new JSONObject(json_params));
                    if (r_search != null) {
                        json_response = r_search.toString();
                    }

                    // Stays null when there is no response or the status code is not 200. A null
                    // item is signalled as an error, and onError removes the section as for an empty one.
                    ResultSearchExperiences resultSearchExperiences = null;
                    if (json_response != null) {
                        Log.v("r_experience_search", json_response);
                        if (apiRequest.getRequest_code() == 200) {
                            resultSearchExperiences = gson.fromJson(json_response, ResultSearchExperiences.class);
                        }
                    }

                    if (!emitter.isDisposed()) {
                        emitter.onNext(resultSearchExperiences);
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
                            // A result with count 0 is treated like a failed search. The row is
                            // removed by its tag rather than by its field, matching the onError
                            // path.
                            if (resultSearchExperiences != null && resultSearchExperiences.getCount() > 0) {
                                AdapterListHomeExperience adapter = new AdapterListHomeExperience(mActivity, resultSearchExperiences.getResults(), "home_experiencias");
                                recyclerViewList.setAdapter(adapter);
                                recyclerViewList.setVisibility(View.VISIBLE);
                            } else {
                                //remove view
                                View view = container.findViewWithTag(homeSection.getSection_type() + "_" + section_index);
                                if(view != null) {
                                    container.removeView(view);
                                }
                            }

                            // Runs after either branch, so the loading card is hidden even when
                            // the row has already been removed.
                            hide_list_loading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Removes the row for network, parsing or null-result failures, then
                            // hides the loading card just as onNext does.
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
