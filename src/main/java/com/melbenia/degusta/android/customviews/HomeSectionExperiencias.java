package com.melbenia.degusta.android.customviews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;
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

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class HomeSectionExperiencias {

    View layout_experiencias;

    LayoutInflater inflater;
    LinearLayout container;
    LinearLayout section_title_holder;
    DegustaBaseActivity mActivity;

    BuscarHomeFragment2 fragment;

    HomeSection homeSection;

    private RecyclerView recyclerViewExperiences;
    private CardLoading loadingExperiences;

    TextView tw_section_title, tw_tag, tw_ver_todos;

    public HomeSectionExperiencias(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity, BuscarHomeFragment2 fragment, HomeSection homeSection) {
        this.inflater = inflater;
        this.container = container;
        this.mActivity = mActivity;
        this.fragment = fragment;
        this.homeSection = homeSection;
    }

    public long init_populate() {

        layout_experiencias = inflater.inflate(R.layout.home_section_experiencias, container, false);

        LinearLayoutManager layoutManagerExperiences = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);

        recyclerViewExperiences = layout_experiencias.findViewById(R.id.recyclerViewExperiences);

        recyclerViewExperiences.setLayoutManager(layoutManagerExperiences);

        loadingExperiences = layout_experiencias.findViewById(R.id.loadingExperiences);
        tw_section_title = layout_experiencias.findViewById(R.id.tw_section_title);
        tw_tag = layout_experiencias.findViewById(R.id.tw_tag);
        section_title_holder = layout_experiencias.findViewById(R.id.section_title_holder);
        tw_ver_todos = layout_experiencias.findViewById(R.id.tw_ver_todos);

        tw_section_title.setText(homeSection.getSection_title());

        // As in the other sections, tag and tag colour must be non-null, and the colour is hex
        // text without a leading '#'.
        if (!homeSection.getTag().isEmpty()){

            tw_tag.setText(homeSection.getTag());

            if (!homeSection.getTag_color().isEmpty()) {
                tw_tag.getBackground().setColorFilter(Color.parseColor("#" + homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }

            tw_tag.setVisibility(View.VISIBLE);

        } else {
            tw_tag.setVisibility(View.GONE);
        }

        // The broadcast is sent only when UtilsDegusta.isFirstClick() returns true. setPackage
        // limits delivery to this app, and id_item carries R.id.btn_experiencias so the receiver
        // knows which tab to select.
        tw_ver_todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UtilsDegusta.isFirstClick()) {
                    Intent intent = new Intent("HomeFragment.ACTION_MOVE_TAB");
                    intent.putExtra("id_item", R.id.btn_experiencias);
                    intent.setPackage(mActivity.getPackageName());
                    mActivity.sendBroadcast(intent);
                }

            }
        });

        // Starting the job before addView is harmless because results come back later on the main
        // thread, after this method has returned.
        RXExperiencias rxExperiencias = new RXExperiencias(mActivity, false);
        rxExperiencias.executeJob();

        if (layout_experiencias.getParent() != null) {

            ((ViewGroup) (layout_experiencias.getParent())).removeView(layout_experiencias);
        }

        container.addView(layout_experiencias);

        return get_expire_in();
    }

    /**
     * Must follow init_populate, because onNext calls setAdapter on recyclerViewExperiences, which
     * is null until then.
     */
    public long refresh() {

        RXExperiencias rxExperiencias = new RXExperiencias(mActivity, false);
        rxExperiencias.executeJob();
        return get_expire_in();

    }

    public class RXExperiencias {

        ApiDegustaPrivate apiRequest;

        WeakReference<DegustaBaseActivity> weakActivty;

        boolean dont_show_errors;

        SearchParamsSectionExperiences paramsSearchExperiences;

        Gson gson = new Gson();

        public RXExperiencias(DegustaBaseActivity mActivity, boolean dont_show_errors) {

            this.weakActivty = new WeakReference<DegustaBaseActivity>(mActivity);

            // Search parameters are fixed per job: at most 10 results in random order. They are
            // serialised by Gson and sent as a JSONObject.
            paramsSearchExperiences = new SearchParamsSectionExperiences();
            paramsSearchExperiences.setLimit(10);
            paramsSearchExperiences.setSort("random");


            this.dont_show_errors = dont_show_errors;
        }

        public void executeJob() {

            Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                    DegustaBaseActivity mActivity = weakActivty.get();
                    String response = null;

                    if (mActivity != null) {

                        // apiRequest is assigned here on the io thread and read on the main thread
                        // in onNext for its request code. That read is only reached after this
                        // assignment, because onNext follows emission.
                        apiRequest = new ApiDegustaPrivate(mActivity);

                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setRx_java(true);

                        JSONObject result = null;

                        // A JSONException from converting the Gson output would surface through
                        // onError, which only hides the loading card.
                        String paramsToJson = gson.toJson(paramsSearchExperiences);

                        JSONObject jsparams = new JSONObject(paramsToJson);

                        result = apiRequest.search_experiences(jsparams);

                        if (result != null) {

                            response = result.toString();

                        }

                    }

                    // Only onNext is signalled. A null response, whether from a cleared activity
                    // or an empty result, still reaches onNext and hides the loading card.
                    if (!emitter.isDisposed()) {
                        emitter.onNext(response);
                    }
                }
            });

            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String response) {

                    if (response != null) {

                        ResultSearchExperiences rxResponse;

                        // The activity is re-read on the main thread, and results are dropped if
                        // it has been collected or destroyed in the meantime.
                        DegustaBaseActivity activity = weakActivty.get();

                        if (activity != null && !activity.isDestroyed()) {

                            if (apiRequest.getRequest_code() == 200) {

                                rxResponse = gson.fromJson(response, ResultSearchExperiences.class);

                                if (rxResponse != null) {

                                    AdapterListHomeExperience adapter = new AdapterListHomeExperience(activity, rxResponse.getResults(), "home_degusta");

                                    recyclerViewExperiences.setAdapter(adapter);

                                    recyclerViewExperiences.setVisibility(View.VISIBLE);

                                }

                            }

                        }

                    }

                    hide_list_loading();
                }

                @Override
                public void onError(Throwable e) {
                    // The error is not logged here. The only effect is removing the loading card
                    // so it does not stay on screen.
                    hide_list_loading();
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    public void hide_list_loading() {
        if (loadingExperiences != null) {
            loadingExperiences.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 when expires_in is not positive. Otherwise it returns the current timestamp plus
     * expires_in × 1000; for example, 60 adds 60000.
     */
    private long get_expire_in(){

        long expire_time = 0;

        if (homeSection.getExpires_in()>0) {
            long expires_section_time = homeSection.getExpires_in() * 1000;
            expire_time = UtilsDegusta.get_actual_timestamp() + expires_section_time;
        }

        return expire_time;

    }

}
