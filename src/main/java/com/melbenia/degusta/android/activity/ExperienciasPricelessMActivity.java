/*
 * Shows a paged list of experiences for one banner section, under a toolbar that fades from
 * transparent to solid as the list scrolls. onCreate reads the banner data and optional search
 * parameters from JSON intent extras. If the banner data has search parameters, it starts
 * SearchExperiencesTask at once; otherwise GetMastercardSectionTask fetches the home sections, and
 * sectionObtained picks the section and starts the search. Each search result goes to
 * populateExperiences, which appends to list_result, stores next_page_offset and builds or
 * refreshes the adapter. On its first call it also binds the endless-scroll listener, which
 * requests further pages while the offset is positive.
 */
package com.melbenia.degusta.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.ExperiencePricelessAdapter;
import com.melbenia.degusta.android.customviews.CardLoading;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.EndlessRecyclerOnScrollListener;
import com.melbenia.degusta.android.lib.HeaderFooterRecyclerViewAdapter;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Experience;
import com.melbenia.degusta.android.model.HomeSection;
import com.melbenia.degusta.android.model.HomeSectionBannerExpData;
import com.melbenia.degusta.android.model.HomeSections;
import com.melbenia.degusta.android.model.ResultSearchExperiences;
import com.melbenia.degusta.android.model.SearchParamsSectionExperiences;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienciasPricelessMActivity extends DegustaBaseActivity {
    int mToolbarBackgroundColor;
    /**
     * Records which icon tint is applied ("white" or "black"), so the status bar and back button
     * are recoloured only when the scroll crosses a threshold, not on every scroll event.
     */
    String current_color_icons = "white";
    Toolbar toolbar_degusta;
    View v_status_bar_background;
    String title;
    /**
     * Stays 0 unless the session city is logged in.
     */
    int id_ciudad;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    CardLoading firstLoading;
    /**
     * Accumulates every loaded page; the same list instance is handed to the adapter.
     */
    ArrayList<Experience> list_result = new ArrayList<>();
    /**
     * Offset returned by the last response. It starts at 0, so the first search sends no offset,
     * and a response value of 0 is treated as meaning no more pages.
     */
    int next_page_offset;
    /**
     * Number of results in the last page, passed to the adapter and reset to 0 once paging ends.
     */
    int last_request_count_exp;
    HeaderFooterRecyclerViewAdapter adapter;
    HomeSectionBannerExpData homeSectionBannerExpData;

    /**
     * When present, used for every page instead of the banner's first search parameter set.
     */
    SearchParamsSectionExperiences customSearchParams;
    /**
     * Ensures the endless-scroll listener is added only once.
     */
    boolean endlessScrollBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiencias_priceless_mastercard);

        baseCreate(savedInstanceState, "ExperienciasPricelessMActivity");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title", "");
            String json_data = extras.getString("json_data", "");
            String json_custom_search_params = extras.getString("json_custom_search_params", "");
            Log.v("data_exp",json_data);
            Gson gson = new Gson();
            if (json_data != null && !json_data.isEmpty()) {

                homeSectionBannerExpData = gson.fromJson(json_data, HomeSectionBannerExpData.class);
            }

            if (json_custom_search_params != null && !json_custom_search_params.isEmpty()) {
                customSearchParams = gson.fromJson(json_custom_search_params, SearchParamsSectionExperiences.class);
            }


        }

        SessionCommonPref sessionCommonPref = new SessionCommonPref(this);
        // A stored environment equal to the sandbox URL gives a yellow toolbar colour; any other
        // value gives white.
        if (sessionCommonPref.get_environment().equalsIgnoreCase("https://sandbox.tasting-guide.example/")){
            mToolbarBackgroundColor = getResources().getColor(R.color.tuscany_yellow);
        }else {
            mToolbarBackgroundColor = getResources().getColor(R.color.white);
        }

        firstLoading = findViewById(R.id.firstTimeLoading);
        toolbar_degusta = findViewById(R.id.toolbar_degusta);
        v_status_bar_background = findViewById(R.id.v_status_bar_background);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        setActionbarTitle(title);

        // These calls set up the same state the scroll listener applies at offset 0: a transparent
        // toolbar, a hidden title and white icons.
        setAlphaToolbarTitle(0.0f);
        alignTitleStart();
        activeDisplayBack();
        set_status_bar_transparent();
        login_city();
        sessionCiudad = getSessionCiudad();
        if (sessionCiudad != null)
            if (sessionCiudad.isLoggedIn()) {
                id_ciudad = sessionCiudad.getCiudadInstance().getId();
            }
        changeBackButtonColor(R.color.white);

        if (recyclerView != null) {
            // Scroll offset in pixels at which the toolbar becomes fully opaque; for example,
            // 320dp is 960px at a density of 3.
            final int top_riv = (int) UtilsDegusta.convertDpToPixel(320, this);

            // Fades the toolbar in as the list scrolls past the header
            final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {

                    int scrollPosition = recyclerView.computeVerticalScrollOffset();
                    // Past the header, everything is opaque and the icons are dark; the early
                    // return skips the fade branch.
                    if (scrollPosition >= top_riv) {


                        UtilsDegusta.setBackgroundAlpha(toolbar_degusta, 1.0f, mToolbarBackgroundColor);
                        UtilsDegusta.setBackgroundAlpha(v_status_bar_background, 1.0f, mToolbarBackgroundColor);
                        setAlphaToolbarTitle(1.0f);

                        if (!current_color_icons.equalsIgnoreCase("black")) {
                            set_status_bar_color(0, true);
                            changeBackButtonColor(R.color.black);
                            current_color_icons = "black";
                        }

                        return;
                    } else {

                        // The ×100 and /100 cancel, so alpha is scrollPosition / top_riv. With
                        // top_riv 960 and a scroll of 480, alpha is 0.5, which is not above 0.5,
                        // so the icons stay white.
                        float alpha = scrollPosition * 100.0f / top_riv / 100.0f;

                        if (alpha > 0) {


                            UtilsDegusta.setBackgroundAlpha(toolbar_degusta, alpha, mToolbarBackgroundColor);
                            UtilsDegusta.setBackgroundAlpha(v_status_bar_background, alpha, mToolbarBackgroundColor);
                            setAlphaToolbarTitle(alpha);

                            // Icons switch to black only after the toolbar is more than half
                            // opaque, so they stay visible against the lighter background.
                            if (alpha > 0.5) {

                                if (!current_color_icons.equalsIgnoreCase("black")) {
                                    set_status_bar_color(0, true);
                                    changeBackButtonColor(R.color.black);
                                    current_color_icons = "black";
                                }

                            } else {
                                if (!current_color_icons.equalsIgnoreCase("white")) {

                                    set_status_bar_transparent();
                                    changeBackButtonColor(R.color.white);
                                    current_color_icons = "white";
                                }
                            }
                        } else {
                            UtilsDegusta.setBackgroundAlpha(toolbar_degusta, 0.0f, mToolbarBackgroundColor);
                            UtilsDegusta.setBackgroundAlpha(v_status_bar_background, 0.0f, mToolbarBackgroundColor);
                            setAlphaToolbarTitle(0.0f);

                            if (!current_color_icons.equalsIgnoreCase("white")) {

                                set_status_bar_transparent();
                                changeBackButtonColor(R.color.white);
                                current_color_icons = "white";
                            }

                        }


                    }

                }
            };

            // The scroll listener is attached only once the list is touched. Removing it before
            // adding it keeps it from being registered twice on repeated touches. Returning false
            // leaves the touch to the RecyclerView.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recyclerView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
                    recyclerView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
                    return false;
                }
            });


        }

        // If the extras carried banner data with search parameters, the custom search parameters,
        // or else its first set, are used directly. Otherwise the home sections are fetched to
        // find the section.
        if(homeSectionBannerExpData != null && homeSectionBannerExpData.getSearch_params() != null && homeSectionBannerExpData.getSearch_params().length > 0) {
            // next_page_offset is still 0 here, so this requests the first page. Custom parameters
            // take precedence over the banner's first set.
            new SearchExperiencesTask(id_ciudad, customSearchParams != null ? customSearchParams : homeSectionBannerExpData.getSearch_params()[0], this, next_page_offset).execute();

        }else{
            new GetMastercardSectionTask(id_ciudad,this).execute();
        }
    }

    /**
     * Must run after the first result so that layoutManager already drives a populated list;
     * populateExperiences calls it once.
     */
    void  bind_endless_scroll(){
        recyclerView.addOnScrollListener(  new EndlessRecyclerOnScrollListener(layoutManager) {


            @Override
            public void onLoadMore(int current_page,int count_items) {
                // A positive offset means another page exists; it is fetched with the same
                // parameter choice made for the first page.
                if(next_page_offset > 0) {
                    if(customSearchParams != null) {
                        new SearchExperiencesTask(id_ciudad, customSearchParams, ExperienciasPricelessMActivity.this, next_page_offset).execute();
                    }else
                        new SearchExperiencesTask(id_ciudad, homeSectionBannerExpData.getSearch_params()[0], ExperienciasPricelessMActivity.this, next_page_offset).execute();
                } else {
                    // No more pages. The count is zeroed, and the refresh is posted so that it
                    // runs after the current scroll callback, not inside it.
                    last_request_count_exp = 0;
                    if(adapter != null) {


                        recyclerView.post(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });


    }

    /**
     * Hides the first-load placeholder even when the result is null or empty.
     */
    public void populateExperiences(ResultSearchExperiences searchExperiences) {
        firstLoading.setVisibility(View.GONE);
        if (searchExperiences != null) {
            if (searchExperiences.getCount() > 0) {
                // For example, a page of 10 results with next_page_offset 10 sets the count to 10
                // and the next request's offset to 10.
                last_request_count_exp = searchExperiences.getResults().length;
                next_page_offset = searchExperiences.getNext_page_offset();
                if((searchExperiences.getResults().length > 0)) {
                    list_result.addAll(Arrays.asList(searchExperiences.getResults()));
                }

                // The first non-empty page creates the wrapped adapter. Later pages pass it the
                // updated count and the same list, then refresh it.
                if (adapter == null) {
                    adapter = new HeaderFooterRecyclerViewAdapter(new ExperiencePricelessAdapter(this, homeSectionBannerExpData, list_result, last_request_count_exp));
                    recyclerView.setAdapter(adapter);

                } else {
                    ((ExperiencePricelessAdapter) adapter.getAdaptee()).setLast_request_count_exp(last_request_count_exp);
                    ((ExperiencePricelessAdapter) adapter.getAdaptee()).setResults(list_result);
                    adapter.notifyDataSetChanged();
                }
                // On the last page (offset 0), the adapter is told the count is 0 right after
                // being given the real count.
                if (next_page_offset == 0 && adapter != null) {
                    last_request_count_exp = 0;

                    ((ExperiencePricelessAdapter) adapter.getAdaptee()).setLast_request_count_exp(last_request_count_exp);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Binding happens after the first response, even an empty one, so scroll paging cannot
        // start before the initial load finishes.
        if (!endlessScrollBound) {
            endlessScrollBound = true;
            bind_endless_scroll();
        }
    }

    /**
     * Uses the first section whose type is "banner_experiencia" and whose string is
     * "experiencias-priceless". Its data JSON replaces the banner data and its title replaces the
     * action bar title.
     */
    public void sectionObtained(HomeSections homeSections) {
        for (HomeSection section : homeSections.getSections()
        ) {
            if (section.getSection_type().equalsIgnoreCase("banner_experiencia") && section.getSection_string().equalsIgnoreCase("experiencias-priceless")) {
                Gson gson = new Gson();
                homeSectionBannerExpData = gson.fromJson(section.getData(), HomeSectionBannerExpData.class);
                title = section.getSection_title();
                this.setActionbarTitle(title);
                break;
            }
        }
        // Custom parameters win over the banner's first set, as in onCreate. Without either, the
        // activity finishes, since there is nothing to search.
        if (homeSectionBannerExpData != null && customSearchParams != null) {
            new SearchExperiencesTask(id_ciudad, customSearchParams, this, next_page_offset).execute();
        } else if (homeSectionBannerExpData != null && homeSectionBannerExpData.getSearch_params() != null && homeSectionBannerExpData.getSearch_params().length > 0) {
            new SearchExperiencesTask(id_ciudad, homeSectionBannerExpData.getSearch_params()[0], this, next_page_offset).execute();
        } else {
            // Without a matching section or search parameters there is nothing to show, so the
            // activity closes.
            finish();
        }
    }


    /**
     * Runs one search request off the main thread and delivers the parsed page to
     * populateExperiences. It holds the activity only weakly, so a destroyed activity yields no
     * callback.
     */
    static class SearchExperiencesTask extends AsyncTask<String, Integer, String> {

        WeakReference<ExperienciasPricelessMActivity> weakActivty;
        ApiDegustaPrivate apiRequest;
        Gson gson = new Gson();
        int id_ciudad;
        SearchParamsSectionExperiences paramsSearchExperiences;
        int next_page_offset;

        public SearchExperiencesTask(int id_ciudad, SearchParamsSectionExperiences paramsSearchExperiences, ExperienciasPricelessMActivity activity, int next_page_offset) {
            weakActivty = new WeakReference<>(activity);
            this.id_ciudad = id_ciudad;
            this.paramsSearchExperiences = paramsSearchExperiences;
            this.next_page_offset = next_page_offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ExperienciasPricelessMActivity activity = weakActivty.get();
            if (activity != null) {
                apiRequest = new ApiDegustaPrivate(activity);
                // This writes the offset into the passed parameter object, which is the same
                // instance reused for each page, so the offset stays set on it between requests.
                if (next_page_offset > 0) {
                    paramsSearchExperiences.setOffset(next_page_offset);
                }
                JSONObject response = null;
                try {
                    Log.i("params_exp",gson.toJson(paramsSearchExperiences));
                    // The parameters are serialised with Gson and re-parsed into a JSONObject for
                    // the API. A JSONException leaves the response null, so the task returns null
                    // and onPostExecute does nothing.
                    response = apiRequest.search_experiences(new JSONObject(gson.toJson(paramsSearchExperiences)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (response != null) {
                    return response.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            ExperienciasPricelessMActivity activity = weakActivty.get();
            if (result != null && activity != null) {
                Log.i("resp_price",result);
                // apiRequest is assigned only in doInBackground; a non-null result means it was
                // set. Responses with any code other than 200 are dropped without feedback.
                if (apiRequest.getRequest_code() == 200) {
                    Gson gson = new Gson();
                    ResultSearchExperiences experiences_section = gson.fromJson(result, ResultSearchExperiences.class);
                    activity.populateExperiences(experiences_section);
                }
            }
        }
    }


    /**
     * Fetches the home sections when the intent carried no usable search parameters, then hands
     * them to sectionObtained. Like the search task, it holds the activity weakly.
     */
    static class GetMastercardSectionTask extends AsyncTask<String, Integer, String> {

        WeakReference<ExperienciasPricelessMActivity> weakActivty;
        Gson gson = new Gson();
        ApiDegustaPrivate apiRequest;
        int id_ciudad;

        public GetMastercardSectionTask(int id_ciudad, ExperienciasPricelessMActivity activity) {
            weakActivty = new WeakReference<>(activity);
            this.id_ciudad = id_ciudad;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            ExperienciasPricelessMActivity activity = weakActivty.get();
            if (activity != null) {
                apiRequest = new ApiDegustaPrivate(activity);
                // A null response makes the task return null, so sectionObtained is never called
                // and the first-load placeholder stays visible.
                JSONObject response = apiRequest.get_home_sections();
                if (response != null) {
                    return response.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            ExperienciasPricelessMActivity activity = weakActivty.get();
            if (result != null && activity != null) {
                Log.i("resp",result);
                // Gson maps the whole home-sections response; only a 200 code reaches
                // sectionObtained.
                if (apiRequest.getRequest_code() == 200) {
                    activity.sectionObtained(gson.fromJson(result, HomeSections.class));
                }
            }
        }
    }

}
