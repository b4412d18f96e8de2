/*
 * Builds one landing-page section that shows a horizontal carousel of experiences fetched by a
 * search. init_populate inflates the layout, parses the section's JSON parameters into search
 * params, starts a background search when params were found, and attaches the layout to the
 * container. refresh reruns the same search using the params and views that init_populate stored,
 * so it must be called after init_populate. Both methods return an absolute expiry timestamp
 * derived from the section's expires_in. The inner RXExperiencias runs the API call on an IO
 * thread and fills the RecyclerView on the main thread.
 */
package com.melbenia.degusta.android.customviews;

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
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.LandingBranded;
import com.melbenia.degusta.android.model.ResultSearchExperiences;
import com.melbenia.degusta.android.model.SearchParamsSectionExperiences;
import com.melbenia.degusta.android.model.SectionParamsLandingBrand;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LandingBrandSectionExperiences {
    /**
     * Decodes the section_parameters JSON string in init_populate.
     */
    Gson gson = new Gson();

    View layout_experiencias;
    LayoutInflater inflater;
    LinearLayout container;
    DegustaBaseActivity mActivity;

    private RecyclerView recyclerViewExperiences;
    private CardLoading loadingExperiences;

    LandingBranded.Section homeSection;
    TextView tw_section_title;
    TextView tw_tag;
    LinearLayout section_title_holder;
    TextView tw_ver_todos;

    /**
     * Set only in init_populate, from the first search_params entry. It stays null when the
     * parameters are absent, empty or hold no entries, and then neither init_populate nor refresh
     * issues a request.
     */
    SearchParamsSectionExperiences paramsSearchExperiences;

    public LandingBrandSectionExperiences(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity, LandingBranded.Section homeSection) {
        this.inflater = inflater;
        this.container = container;
        this.mActivity = mActivity;
        this.homeSection = homeSection;
    }

    public long init_populate() {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // further down.
        layout_experiencias = inflater.inflate(R.layout.home_section_experiencias, this.container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewExperiences = (RecyclerView) layout_experiencias.findViewById(R.id.recyclerViewExperiences);
        recyclerViewExperiences.setLayoutManager(layoutManager);

        loadingExperiences = layout_experiencias.findViewById(R.id.loadingExperiences);

        tw_section_title = layout_experiencias.findViewById(R.id.tw_section_title);
        tw_tag = layout_experiencias.findViewById(R.id.tw_tag);
        section_title_holder = layout_experiencias.findViewById(R.id.section_title_holder);
        tw_ver_todos = (TextView) layout_experiencias.findViewById(R.id.tw_ver_todos);

        tw_section_title.setText(homeSection.getSection_title());
        // The title shows plain text here: compound drawables and their padding are cleared, and
        // the tag and "see all" views are hidden.
        tw_section_title.setCompoundDrawables(null, null, null, null);
        tw_section_title.setCompoundDrawablePadding(0);
        tw_tag.setVisibility(View.GONE);
        tw_ver_todos.setVisibility(View.GONE);

        if(this.homeSection.getSection_parameters() != null &&
                !this.homeSection.getSection_parameters().isEmpty()) {
            SectionParamsLandingBrand auxParams = gson.fromJson(this.homeSection.getSection_parameters(), SectionParamsLandingBrand.class);
            // Only index 0 is used; with three search_params entries the other two are ignored.
            if(auxParams != null && auxParams.getSearch_params() != null && auxParams.getSearch_params().length > 0) {
                paramsSearchExperiences = auxParams.getSearch_params()[0];
            }
        }

        if(paramsSearchExperiences != null) {
            RXExperiencias request = new RXExperiencias(mActivity, false);
            request.executeJob();
        }

        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // any previous parent gives the view up first.
        if(layout_experiencias.getParent() != null) {
            ((ViewGroup)layout_experiencias.getParent()).removeView(layout_experiencias);
        }
        this.container.addView(layout_experiencias);

        return get_expire_in();
    }

    public long refresh() {
        if(paramsSearchExperiences != null) {
            RXExperiencias request = new RXExperiencias(mActivity, false);
            request.executeJob();
        }

        return get_expire_in();
    }

    /**
     * Multiplies expires_in by 1000 and adds it to UtilsDegusta.get_actual_timestamp(), so 300
     * gives now + 300000. When expires_in is 0 or negative, the result is 0.
     */
    private long get_expire_in() {
        long result = 0;
        if(this.homeSection.getExpires_in() > 0) {
            result = (this.homeSection.getExpires_in() * 1000);
            result = UtilsDegusta.get_actual_timestamp() + result;
        }
        return result;
    }

    /**
     * Inner (non-static) class: it reads the outer paramsSearchExperiences and writes to the outer
     * recyclerViewExperiences and loading card.
     */
    public class RXExperiencias {
        /**
         * The background callback reads the activity through this weak reference. If the activity
         * has been collected, no request is made and a null result is emitted.
         */
        WeakReference<DegustaBaseActivity> weakActivty;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        boolean dont_show_errors;

        public RXExperiencias(DegustaBaseActivity mActivity, boolean dont_show_errors) {
            this.weakActivty = new WeakReference<>(mActivity);
            this.dont_show_errors = dont_show_errors;
        }

        public void executeJob() {
            // Runs on the IO thread. It serializes the search params to JSON, posts them through
            // search_experiences, and emits the response body as a string, or null when there is
            // no response.
            Observable<String> apiRXCall = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    DegustaBaseActivity mWeakActivity = weakActivty.get();
                    String result = null;
                    if(mWeakActivity != null) {
                        // Kept in a field because onNext, on the main thread, reads
                        // getRequest_code from this same instance.
                        apiRequest = new ApiDegustaPrivate(mWeakActivity);
                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setRx_java(true);

                        String json_params = gson.toJson(paramsSearchExperiences);
                        JSONObject res = apiRequest.search_experiences(new JSONObject(json_params));
                        if(res != null)
                            result = res.toString();
                    }

                    // Under RxJava 2, emitting null is delivered as a NullPointerException to
                    // onError, and that path also ends in hide_list_loading.
                    if(!e.isDisposed()) {
                        e.onNext(result);
                    }
                }
            });

            // The subscribe block runs on an IO thread, and the observer callbacks run on the
            // Android main thread, where touching views is allowed.
            apiRXCall.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String result) {
                            if(result != null && mActivity != null) {
                                // Only a 200 response fills the carousel. Any other code leaves
                                // the list as it was and only hides the loading card.
                                if(apiRequest.getRequest_code() == 200) {
                                    ResultSearchExperiences lista = gson.fromJson(result, ResultSearchExperiences.class);
                                    if(lista != null) {
                                        AdapterListHomeExperience adapter = new AdapterListHomeExperience(mActivity, lista.getResults(), "home_degusta");
                                        recyclerViewExperiences.setAdapter(adapter);
                                        recyclerViewExperiences.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The loading card is hidden after every emission, whether or not the
                            // list was filled.
                            hide_list_loading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hide_list_loading();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * The null check covers calls made before init_populate has looked up the loading card.
     */
    public void hide_list_loading() {
        if(this.loadingExperiences != null) {
            this.loadingExperiences.setVisibility(View.GONE);
        }
    }
}
