/*
 * Builds the home-screen cuisines section. init_populate inflates the layout, binds title and tag,
 * and makes the "see all" link swap CocinaFragment into content_frame. When a city session exists,
 * it also starts an RXCuisines job and adds the section to the container. RXCuisines fetches
 * cuisines on an io thread through ApiDegustaPrivate and parses them with Gson. Back on the main
 * thread it fills the horizontal RecyclerView through AdapterCuisines and hides the loading card.
 * init_populate returns an absolute expiry time derived from the section's expires_in, or 0 when
 * the section has none.
 */
package com.melbenia.degusta.android.customviews;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.adapter.AdapterCuisines;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.fragment.CocinaFragment;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;
import com.melbenia.degusta.android.model.ResultCuisines;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class HomeSectionCocinas {
    LinearLayout container;
    LayoutInflater inflater;
    HomeSection homeSection;
    View layout_cocinas;
    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    CardLoading loading_cocinas;
    TextView tw_section_title, tw_tag, tw_ver_todos;
    RecyclerView recyclerViewCocinas;

    public HomeSectionCocinas(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity activity, BuscarHomeFragment2 fragment, HomeSection homeSection) {
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = activity;
        this.fragment = fragment;
    }

    /**
     * The expiry from get_expire_in is returned even when no city is logged in and the section is
     * never added.
     */
    public long init_populate() {
        layout_cocinas = inflater.inflate(R.layout.home_section_cocinas, container, false);
        loading_cocinas = layout_cocinas.findViewById(R.id.loading_cocinas);
        tw_section_title = layout_cocinas.findViewById(R.id.tw_section_title);
        tw_tag = layout_cocinas.findViewById(R.id.tw_tag);
        recyclerViewCocinas = layout_cocinas.findViewById(R.id.recyclerViewCocinas);
        tw_ver_todos = layout_cocinas.findViewById(R.id.tw_ver_todos);

        tw_section_title.setText(homeSection.getSection_title());
        // Same tag rule as the other home sections: the tag shows only when non-empty, and its hex
        // colour gets a "#" prefix before Color.parseColor.
        if (!homeSection.getTag().isEmpty()){
            tw_tag.setText(homeSection.getTag());
            if (!homeSection.getTag_color().isEmpty()){
                tw_tag.getBackground().setColorFilter(Color.parseColor("#"+homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);
        }else{
            tw_tag.setVisibility(View.GONE);
        }

        tw_ver_todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsDegusta.isFirstClick()){
                    // Replace the current content with the cuisines fragment
                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    CocinaFragment fragment = new CocinaFragment();
                    // This replaces whatever is in content_frame and pushes the change onto the
                    // back stack under the same tag, so Back returns here. commitAllowingStateLoss
                    // also commits after the activity has saved its state, but then the change may
                    // be lost if the activity is restored.
                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, fragment, "FRAGMENT_COCINAS")
                            .addToBackStack("FRAGMENT_COCINAS")
                            .commitAllowingStateLoss(); // save the changes

                    // Tracking runs only on a tap that isFirstClick accepted, after the
                    // transaction is queued.
                    UtilsDegusta.track_explora_btn("Cocina", mActivity);
                }
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCocinas.setLayoutManager(mLayoutManager);

        // login_city runs before the session check, and isLoggedIn then decides the rest. If no
        // city session exists, no request is made and the section stays out of the container.
        mActivity.login_city();
        if (mActivity.getSessionCiudad().isLoggedIn()) {
            int id_ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
            // The request is asynchronous, so the section is added at once with its loading card
            // showing. The adapter is set later, when the result reaches onNext.
            RXCuisines rxCuisines = new RXCuisines(id_ciudad, mActivity, fragment, false);
            rxCuisines.executeJob();

            if (layout_cocinas.getParent() != null){
                ((ViewGroup)layout_cocinas.getParent()).removeView(layout_cocinas);
            }
            container.addView(layout_cocinas);
        }

        return get_expire_in();
    }

    /**
     * expires_in is multiplied by 1000 and added to UtilsDegusta.get_actual_timestamp(). For
     * example, 300 gives 300000 plus the current timestamp. Zero or a negative value returns 0.
     */
    private long get_expire_in() {
        long expires_in_time = 0;

        if (homeSection.getExpires_in() > 0) {
            expires_in_time = homeSection.getExpires_in() * 1000;
            expires_in_time += UtilsDegusta.get_actual_timestamp();
        }

        return expires_in_time;
    }

    /**
     * loading_cocinas is null until init_populate has run, so this guard lets the method be called
     * before then.
     */
    public void hide_list_loading() {
        if (loading_cocinas != null) {
            loading_cocinas.setVisibility(View.GONE);
        }
    }

    /**
     * This is an inner class, so its callbacks can reach the enclosing section's
     * recyclerViewCocinas and hide_list_loading.
     */
    public class RXCuisines {
        ApiDegustaPrivate apiRequest;
        DegustaBaseActivity mActivity;
        BuscarHomeFragment2 fragment;
        boolean dont_show_errors;
        Gson gson = new Gson();
        int id_ciudad, id_list;

        public RXCuisines(int id_ciudad, DegustaBaseActivity activity, BuscarHomeFragment2 fragment, boolean dont_show_errors) {
            this.mActivity = activity;
            this.fragment = fragment;
            this.id_ciudad = id_ciudad;
            this.id_list = id_list;
            this.dont_show_errors = dont_show_errors;
        }

        /**
         * The request body runs on Schedulers.io(). observeOn moves the callbacks to the main
         * thread, which the RecyclerView and visibility changes in onNext require.
         */
        public void executeJob() {
            Observable.create(new ObservableOnSubscribe<ResultCuisines>() {
                @Override
                public void subscribe(ObservableEmitter<ResultCuisines> emitter) throws Exception {
                    ResultCuisines result = null;

                    // With no activity, no request is made and result stays null.
                    if (mActivity != null) {
                        // Each run creates a new ApiDegustaPrivate for the fragment's id. The
                        // retry banner and rx mode are set before get_cuisines is called.
                        apiRequest = new ApiDegustaPrivate(mActivity, fragment.getFragment_id());
                        apiRequest.setShow_retry_banner(true);
                        apiRequest.setRx_java(true);
                        JSONObject r_cuisines = apiRequest.get_cuisines();
                        String result_string = null;

                        if (r_cuisines != null) {
                            result_string = r_cuisines.toString();
                        }

                        // Parsing happens only when a body exists and the request code is 200. Any
                        // other code leaves result null.
                        if (result_string != null && apiRequest.getRequest_code() == 200) {
                            result = gson.fromJson(result_string, ResultCuisines.class);
                        }
                    }

                    // The result is emitted only while the observer is still subscribed.
                    if (!emitter.isDisposed()) {
                        emitter.onNext(result);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultCuisines>() {
                        @Override
                        public void onSubscribe(Disposable d) {}

                        @Override
                        public void onNext(ResultCuisines result) {
                            // The adapter is created from the parsed list only when there is a
                            // result and an activity.
                            if (result != null && mActivity != null) {
                                AdapterCuisines adapterCuisines = new AdapterCuisines(mActivity, result.getCuisines());
                                recyclerViewCocinas.setAdapter(adapterCuisines);
                                recyclerViewCocinas.setVisibility(View.VISIBLE);
                            }
                            // The loading card is hidden after any delivered result, whether or
                            // not an adapter was set.
                            hide_list_loading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A null result is delivered as an error, so the loading card must be hidden here too
                            hide_list_loading();
                        }

                        @Override
                        public void onComplete() {}
                    });
        }
    }
}
