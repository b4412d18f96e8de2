/*
 * Shows a search screen with a text box that gives live suggestions, a list of the city's
 * predefined searches, and buttons that open result screens. onCreateView inflates the layout,
 * sets the city label and the predefined list, then calls populate_search_edittext to wire the
 * Enter key, the comment-search button and the text watcher. Each text change cancels the
 * TraerSuggest tasks held in colaSuggest and starts a new one. That task's onPostExecute rebuilds
 * the realResult container with restaurant, neighborhood, cuisine and dish rows. Every search path
 * serializes a ParamsSearchFilters with Gson into the arguments of a new ResultSearchFragment,
 * which replaces content_frame and is added to the back stack.
 */
package com.melbenia.degusta.android.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.activity.HomeActivity2;
import com.melbenia.degusta.android.activity.RestaurantActivity;
import com.melbenia.degusta.android.adapter.PredefinedSearchAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.PredefinedSearch;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends FragmentDegusta {
    /**
     * Root of the inflated layout, kept so populate_search_edittext, the suggest task and
     * onDestroyView can look up views or unbind them after onCreateView returns.
     */
    View main_view;

    public static String TAG = "SUGGEST_SEARCH_FRAGMENT";

    String name_city;
    String name_country;
    TextView toolbar_change_city;
    /**
     * Suggest tasks that have been started but have not yet delivered a result; the text watcher
     * cancels and empties it before adding each new task, and onPostExecute removes the finishing
     * task.
     */
    List<TraerSuggest> colaSuggest;
    SessionCiudad sessionCiudad;
    ImageView search_icon_back;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This id is later handed to ApiDegustaPrivate in TraerSuggest.doInBackground, so it must
        // be set before any suggest request runs.
        super.setFragment_id("SearchFragment");
        setHasOptionsMenu(true);
        // The action bar is hidden here, again in onResume and in onCreateView, so it stays hidden
        // when the user comes back from a pushed result screen or from the city-change activity.
        mActivity.hideActionBar();

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after returning from CambiarCiudadActivity or from the back stack, so
        // the action bar is hidden again each time.
        mActivity.hideActionBar();
    }

    @Override
    public void onDestroyView()
    {
        ((HomeActivity2)mActivity).hideSoftKeyboard();
        super.onDestroyView();
        // main_view is passed to unbindDrawables after super.onDestroyView, so the root view it
        // released is still referenced here.
        unbindDrawables(main_view);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        main_view = inflater.inflate(R.layout.fragment_search, container, false);

        HomeActivity2 homeActivity = (HomeActivity2)mActivity;

        // Ocultar Actionbar
        mActivity.hideActionBar();

        mActivity.login_city();
        // Missing session, city or country falls back to an empty string instead of a null. With
        // city "Lima" and country "Perú" the label reads "Lima, Perú"; with neither it reads ", ".
        name_city=mActivity.getSessionCiudad()==null || mActivity.getSessionCiudad().getCiudadInstance()==null?"":mActivity.getSessionCiudad().getCiudadInstance().getCity_display_name();
        name_country=mActivity.getSessionCiudad()==null || mActivity.getSessionCiudad().getPaisInstance()==null?"":mActivity.getSessionCiudad().getPaisInstance().getCountry_display_name();
        toolbar_change_city=(TextView) main_view.findViewById(R.id.toolbar_change_city);
        toolbar_change_city.setText(name_city+", "+name_country);

        // CopyOnWriteArrayList iterates over a snapshot, so the watcher can remove tasks inside
        // its for-each loop without a ConcurrentModificationException.
        colaSuggest = new CopyOnWriteArrayList<>();


        final EditText search_input=(EditText) main_view.findViewById(R.id.search_edittext);

        search_icon_back=(ImageView) main_view.findViewById(R.id.search_icon_back);

        search_icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click handler acts only when UtilsDegusta.isFirstClick() returns true.
                if(UtilsDegusta.isFirstClick()) {
                    mActivity.onBackPressed();
                }
            }});

        toolbar_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()) {
                    // Opens the city-change screen as a separate activity; on return, onResume
                    // runs again for this fragment.
                    Intent intent = new Intent(mActivity.getApplicationContext(),CambiarCiudadActivity.class);
                    startActivity(intent);
                }
            }});

        search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // post puts the call on the UI thread's message queue, so the keyboard is
                // requested after the current focus change has finished. The mActivity check
                // covers a detach that happens before the runnable runs.
                search_input.post(new Runnable() {
                    @Override
                    public void run() {
                        // This code will always run on the UI thread, therefore is safe to modify UI elements.
                        if (mActivity !=null) {
                            homeActivity.showSoftKeyboard(search_input);
                        }
                    }
                });
            }});
        // Requesting focus fires the listener above, which opens the keyboard as soon as the
        // screen appears.
        search_input.requestFocus();

        homeActivity.login_city();
        search_input.setHint("Cocina tailandesa, hamburguesas...");

        ListView listResult = (ListView)main_view.findViewById(R.id.listResult);

        sessionCiudad = new SessionCiudad(mActivity.getApplicationContext(),mActivity);
        // The predefined searches come from this new SessionCiudad's city instance and are kept in
        // busquedas_definidas, which the text watcher later reads to decide whether the
        // recommendations are shown.
        busquedas_definidas=sessionCiudad.getCiudadInstance().getPredefined_search();

        ArrayList<String> sugerencia = new ArrayList<String>();
        for(int i=0;i<busquedas_definidas.length;i++)
            sugerencia.add(busquedas_definidas[i].getSearch_name());

        // The adapter is set only when the city has at least one predefined search; otherwise the
        // list keeps no adapter and appears empty.
        if(sugerencia.size()>0) {
            PredefinedSearchAdapter adapter = new PredefinedSearchAdapter(mActivity, busquedas_definidas,sugerencia);
            listResult.setAdapter(adapter);
        }

        populate_search_edittext();

        return main_view;
    }

    /**
     * Predefined searches of the current city, filled in onCreateView before
     * populate_search_edittext reads them; null or empty hides the recommendation title.
     */
    PredefinedSearch[]  busquedas_definidas;

    /**
     * Wires the comment-search button, the Enter key and the text watcher to the views in
     * main_view. It must run after busquedas_definidas is set, because it reads that array
     * immediately to set the recommendation title's visibility.
     */
    public void populate_search_edittext()
    {
        final EditText buscar = (EditText)main_view.findViewById(R.id.search_edittext);
        final TextView tw_feed_back=(TextView)main_view.findViewById(R.id.tw_real_time_feedback);

        final View btn_search_in_comments=main_view.findViewById(R.id.btn_search_in_comments);

        // The button searches comments for the typed text. Unlike the Enter key it does not check
        // for empty text, but the watcher only makes it visible while the box is non-empty.
        btn_search_in_comments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cached filter is cleared first, so the result screen starts with no leftover
                // filters from an earlier search.
                ParamsFiltersModel.delete_cache_filter();
                String input_suggest=buscar.getText().toString();
                ParamsSearchFilters params_search = new ParamsSearchFilters();
                params_search.setSearch_type("comments");
                params_search.setQ(input_suggest);
                params_search.setSort("relevance");
                params_search.setLimit(20);
                Gson gson = new Gson();
                Bundle args = new Bundle();
                args.putString("search_json",gson.toJson(params_search));
                args.putString("search_type","comments_relevance");

                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                Fragment newFragment = new ResultSearchFragment();
                newFragment.setArguments(args);
                // commitAllowingStateLoss commits even after the activity has saved its state, so
                // the transaction may be lost if the activity is later restored from that state.
                // The back-stack entry lets the back button return to this search screen.
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, newFragment, ResultSearchFragment.TAG).addToBackStack(ResultSearchFragment.TAG).commitAllowingStateLoss();

            }
        });


        //Revisar enter
        buscar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String input_suggest=buscar.getText().toString();

                // Only the key-down of Enter on non-empty text starts a search, so one press opens
                // one result screen, not one for the down event and another for the up event.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)&&(!input_suggest.isEmpty()))
                {
                    ParamsFiltersModel.delete_cache_filter();

                    Gson gson = new Gson();
                    Bundle args = new Bundle();

                    ParamsSearchFilters params_search = new ParamsSearchFilters();
                    params_search.setSearch_type("restaurants");
                    params_search.setQ(input_suggest);
                    params_search.setSort("relevance");
                    params_search.setLimit(20);

                    args.putString("search_json",gson.toJson(params_search));
                    args.putString("search_type","restaurants_relevance");

                    // The Enter search asks for restaurants by relevance and also passes
                    // retry_comments = 1 to the result screen, which the comment-button search
                    // does not pass.
                    args.putInt("retry_comments",1);

                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    Fragment newFragment = new ResultSearchFragment();
                    newFragment.setArguments(args);
                    fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, newFragment, ResultSearchFragment.TAG).addToBackStack(ResultSearchFragment.TAG).commitAllowingStateLoss();



                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling for every key, Enter included.
                return false;
            }});



        final TextView recomendacion=(TextView)main_view.findViewById(R.id.recomendacion_title);
        final ListView listrecom = (ListView)main_view.findViewById(R.id.listResult);

        final LinearLayout realresult = (LinearLayout)main_view.findViewById(R.id.realResult);

        // Sets the title's first state before any typing: visible only when predefined searches
        // exist.
        if(busquedas_definidas!=null && busquedas_definidas.length>0) {
            recomendacion.setVisibility(View.VISIBLE);
        }
        else
        {
            recomendacion.setVisibility(View.GONE);
        }




        buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                if(buscar.getText().toString().isEmpty()) {

                    if(realresult!=null) {
                        realresult.removeAllViews();
                    }



                    if(recomendacion!=null && listrecom!=null) {

                        if(busquedas_definidas!=null && busquedas_definidas.length>0) {
                            recomendacion.setVisibility(View.VISIBLE);
                            listrecom.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            recomendacion.setVisibility(View.GONE);
                            listrecom.setVisibility(View.GONE);
                        }

                    }

                    tw_feed_back.setVisibility(View.INVISIBLE);
                    btn_search_in_comments.setVisibility(View.INVISIBLE);



                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {

                if(buscar.getText().toString().isEmpty()) {

                    if(recomendacion!=null && listrecom!=null) {
                        if(busquedas_definidas!=null && busquedas_definidas.length>0) {
                            recomendacion.setVisibility(View.VISIBLE);
                            listrecom.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            recomendacion.setVisibility(View.GONE);
                            listrecom.setVisibility(View.GONE);
                        }
                    }

                    tw_feed_back.setVisibility(View.INVISIBLE);
                    btn_search_in_comments.setVisibility(View.INVISIBLE);
                }
                else
                {
                    if(recomendacion!=null && listrecom!=null) {
                        recomendacion.setVisibility(View.GONE);
                        listrecom.setVisibility(View.GONE);
                    }



                    // Html.fromHtml turns the b tags into bold, so typing "pizza" shows "Buscar en
                    // comentarios : " followed by pizza in bold.
                    tw_feed_back.setText(Html.fromHtml("Buscar en comentarios : <b>"+buscar.getText().toString()+"</b>"));

                    tw_feed_back.setVisibility(View.VISIBLE);
                    btn_search_in_comments.setVisibility(View.VISIBLE);
                }



                // A new suggest task starts for every change that leaves the box non-empty. Typing
                // "p", "pi", "piz" starts three tasks, and each new one cancels the one before.
                if(!buscar.getText().toString().isEmpty()) {
                    // (Re)Load the results based on the query.
                    String input_suggest=buscar.getText().toString();
                    TraerSuggest suggest = new TraerSuggest(input_suggest);
                    // cancel(true) may interrupt a running doInBackground, and a cancelled task
                    // gets onCancelled instead of onPostExecute, so only the newest query can fill
                    // the result rows.
                    if (colaSuggest != null && colaSuggest.size()>0) {
                        // Cancel any in-flight suggest requests before queueing the new one.
                        for (TraerSuggest cancel_sug : colaSuggest) {
                            cancel_sug.cancel(true);
                            colaSuggest.remove(cancel_sug);
                        }
                    }
                    if (colaSuggest != null) {
                        colaSuggest.add(suggest);
                    }
                    // SERIAL_EXECUTOR runs tasks one at a time in submission order. The empty
                    // string argument is ignored, because doInBackground reads input_suggest,
                    // which was set in the constructor.
                    suggest.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
                }

                else
                {
                    // Clearing the box removes the suggestion rows at once, without waiting for
                    // any task.
                    if(realresult!=null) {
                        realresult.removeAllViews();
                    }

                }

            }

        });

    }



    /**
     * Fetches suggestions for one fixed query string off the UI thread and, back on the UI thread,
     * turns the JSON reply into clickable rows inside realResult.
     */
    class TraerSuggest extends AsyncTask<String, Integer, String> {

        String input_suggest;
        /**
         * Created in doInBackground, so it stays null if the task is cancelled before it runs;
         * onCancelled and onPostExecute both depend on it.
         */
        ApiDegustaPrivate apiRequest;

        public TraerSuggest(String input_suggest)
        {
            this.input_suggest=input_suggest;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
        }





        /**
         * Returns the response JSON as text, or null when call_suggest returns null. The string is
         * parsed again in onPostExecute on the UI thread.
         */
        protected String doInBackground(String... params)
        {
            apiRequest = new ApiDegustaPrivate(mActivity,fragment_id);
            apiRequest.setDont_show_errors(true);
            JSONObject response = apiRequest.call_suggest(input_suggest);

            String resp_consult="";
            if(response!=null) resp_consult=response.toString();
            else resp_consult=null;

            return resp_consult;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onCancelled runs on the UI thread, so abort is called on a new thread, which keeps
            // the UI thread free while the request is aborted. The null check covers a task
            // cancelled before doInBackground created apiRequest.
            if(apiRequest != null) {

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.v("cancel", "true");
                            apiRequest.abort();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }

        protected void onPostExecute(String result)
        {
            // The finished task leaves the queue first, so the watcher will not try to cancel it
            // later.
            colaSuggest.remove(this);

            final LinearLayout realresult = (LinearLayout)main_view.findViewById(R.id.realResult);
            final EditText buscar = (EditText)main_view.findViewById(R.id.search_edittext);

            // The box is read again here, not input_suggest. If the user cleared the box while the
            // request was in flight, the stale results are dropped instead of being shown.
            if(apiRequest.getRequest_code()!=200 || buscar==null || buscar.getText().toString().isEmpty()) //failed request or empty input
            {

                if(realresult!=null) {
                    realresult.removeAllViews();
                }

                return;
            }

            if(result!=null)Log.v("resp_suggest",result);

            JSONObject response = null;
            // A null result with status 200 leaves response null. The rows are then cleared below
            // and realResult is shown empty.
            if(result!=null) {
                try {
                    response = new JSONObject(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }

            final ListView listResult = (ListView)main_view.findViewById(R.id.listResult);
            final TextView recomendacion=(TextView)main_view.findViewById(R.id.recomendacion_title);


            // Old rows are removed before new ones are added, so each reply replaces the previous
            // list instead of adding to it.
            if(realresult!=null) {
                realresult.removeAllViews();
            }

            // The watcher only starts tasks for non-empty text, so tasks it creates take the else
            // branch; this branch shows the recommendations again instead of the rows.
            if(input_suggest.isEmpty()) {

                if(realresult!=null && recomendacion!=null && listResult!=null) {
                    recomendacion.setVisibility(View.VISIBLE);
                    listResult.setVisibility(View.VISIBLE);
                    realresult.setVisibility(View.GONE);
                }



            }
            else {


                if(recomendacion!=null && listResult!=null) {
                    recomendacion.setVisibility(View.GONE);
                    listResult.setVisibility(View.GONE);
                }

                // The inflater and click handlers below need the activity, so without it nothing
                // is rendered and realResult keeps its cleared state.
                if(mActivity ==null ) return;

                LayoutInflater inflater = LayoutInflater.from(mActivity);

                if(response !=null)
                {
                    try {


                        // getJSONArray throws when a key is missing. Since all four arrays are
                        // read before any row is built, a reply without, say, "dishes" shows no
                        // rows at all. A bad entry later in a loop stops rendering after the rows
                        // already added.
                        JSONArray restaurants = response.getJSONArray("restaurant");
                        JSONArray cuisines = response.getJSONArray("cuisine");
                        JSONArray neighborhoods = response.getJSONArray("neighborhood");
                        JSONArray dishes = response.getJSONArray("dishes");

                        // Rows are added in a fixed order: restaurants, then neighborhoods, then
                        // cuisines, then dishes.
                        if(restaurants!=null && restaurants.length()>0) {

                            for (int i = 0; i < restaurants.length(); i++) {
                                final View view = inflater.inflate(R.layout.layout_result_suggest_r, realresult, false);

                                final TextView tw_name_rest = (TextView) view.findViewById(R.id.tw_result_suggest_rest);
                                final String name_rest = restaurants.getJSONObject(i).getString("name");
                                // The id is captured as a final local so each row's click listener
                                // opens its own restaurant, not the one from the last loop pass.
                                final int id_restaurant = restaurants.getJSONObject(i).getInt("id");

                                tw_name_rest.setText(name_rest);
                                if(realresult!=null) {
                                    realresult.addView(view);

                                    view.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            if(UtilsDegusta.isFirstClick()) {
                                                // The restaurant is opened in a separate activity,
                                                // identified only by the int extra id_restaurant.
                                                Intent intent = new Intent(mActivity.getApplicationContext(), RestaurantActivity.class);
                                                intent.putExtra("id_restaurant", id_restaurant);

                                                startActivity(intent);
                                            }
                                        }

                                    });
                                }

                            }
                        }

                        if(neighborhoods!=null && neighborhoods.length()>0) {

                            for (int i = 0; i < neighborhoods.length(); i++) {
                                final View view = inflater.inflate(R.layout.layout_result_suggest_z, realresult, false);

                                final TextView tw_name_zone = (TextView) view.findViewById(R.id.tw_result_suggest_zone);
                                final String name_zone = neighborhoods.getJSONObject(i).getString("name");


                                tw_name_zone.setText(name_zone);
                                if(realresult!=null) {
                                    realresult.addView(view);
                                    view.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            if(UtilsDegusta.isFirstClick()) {

                                                // A neighborhood tap replaces the cached filter with
                                                // one holding only this neighborhood. It saves the
                                                // sort "food" and opens restaurant results with
                                                // limit 10.
                                                ParamsFiltersModel.delete_cache_filter();

                                                ParamsFiltersModel params_filters = new ParamsFiltersModel();
                                                String[] neighborhood = {name_zone};
                                                params_filters.setNeighborhood(neighborhood);
                                                ParamsFiltersModel.save_cache_filter(params_filters);


                                                ParamsSearchFilters params_search = new ParamsSearchFilters();
                                                params_search.setSearch_type("restaurants");
                                                params_search.setSort("food");
                                                params_search.setLimit(10);
                                                params_search.setParamsFiltersModel(params_filters);
                                                ParamsSearchFilters.save_sort("food");

                                                Gson gson = new Gson();
                                                Bundle args = new Bundle();
                                                args.putString("search_json",gson.toJson(params_search));

                                                args.putString("search_type","filter_search");
                                                args.putString("search_title",neighborhood[0]);
                                                // selected_filter_count is 1 because exactly one
                                                // filter value, the tapped neighborhood, was set.
                                                args.putInt("selected_filter_count",1);

                                                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                                                Fragment newFragment = new ResultSearchFragment();
                                                newFragment.setArguments(args);
                                                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, newFragment, ResultSearchFragment.TAG).addToBackStack(ResultSearchFragment.TAG).commitAllowingStateLoss();

                                            }
                                        }

                                    });
                                }

                            }
                        }

                        if(cuisines!=null && cuisines.length()>0) {

                            for (int i = 0; i < cuisines.length(); i++) {
                                final View view = inflater.inflate(R.layout.layout_result_suggest_c, realresult, false);

                                final TextView tw_name_cuisine = (TextView) view.findViewById(R.id.tw_result_suggest_cuisine);
                                final String name_cuisine = cuisines.getJSONObject(i).getString("name");

                                tw_name_cuisine.setText(name_cuisine);
                                if(realresult!=null) {
                                    realresult.addView(view);
                                    view.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            if(UtilsDegusta.isFirstClick()) {

                                                // Same flow as a neighborhood tap, but the
                                                // single-value filter is the tapped cuisine name.
                                                ParamsFiltersModel.delete_cache_filter();

                                                ParamsFiltersModel params_filters = new ParamsFiltersModel();
                                                String[] cuisine = {name_cuisine};
                                                params_filters.setCuisine(cuisine);
                                                ParamsFiltersModel.save_cache_filter(params_filters);


                                                ParamsSearchFilters params_search = new ParamsSearchFilters();
                                                params_search.setSearch_type("restaurants");
                                                params_search.setSort("food");
                                                params_search.setLimit(10);
                                                params_search.setParamsFiltersModel(params_filters);
                                                ParamsSearchFilters.save_sort("food");

                                                Gson gson = new Gson();
                                                Bundle args = new Bundle();
                                                args.putString("search_json",gson.toJson(params_search));

                                                args.putString("search_type","filter_search");
                                                // The tapped cuisine name is the screen title, and
                                                // the count of 1 matches the single cuisine in the
                                                // filter.
                                                args.putString("search_title",cuisine[0]);
                                                args.putInt("selected_filter_count",1);

                                                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                                                Fragment newFragment = new ResultSearchFragment();
                                                newFragment.setArguments(args);
                                                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, newFragment, ResultSearchFragment.TAG).addToBackStack(ResultSearchFragment.TAG).commitAllowingStateLoss();

                                            }
                                        }

                                    });
                                }

                            }
                        }

                        if(dishes!=null && dishes.length()>0) {

                            for (int i = 0; i < dishes.length(); i++) {
                                final View view = inflater.inflate(R.layout.layout_result_suggest_d, realresult, false);

                                final TextView tw_name_dish = (TextView) view.findViewById(R.id.tw_result_suggest_dish);
                                final String name_dish = dishes.getJSONObject(i).getString("name");

                                tw_name_dish.setText(name_dish);
                                if(realresult!=null) {
                                    realresult.addView(view);
                                    view.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            if(UtilsDegusta.isFirstClick()) {


                                                // A dish tap does not filter. It runs the same
                                                // comment search as the comment button, using the
                                                // dish name as the query, sorted by relevance with
                                                // limit 20.
                                                ParamsFiltersModel.delete_cache_filter();



                                                String input_suggest=name_dish;
                                                ParamsSearchFilters params_search = new ParamsSearchFilters();
                                                params_search.setSearch_type("comments");
                                                params_search.setQ(input_suggest);
                                                params_search.setSort("relevance");
                                                params_search.setLimit(20);
                                                Gson gson = new Gson();
                                                Bundle args = new Bundle();
                                                args.putString("search_json",gson.toJson(params_search));
                                                args.putString("search_type","comments_relevance");

                                                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                                                Fragment newFragment = new ResultSearchFragment();
                                                newFragment.setArguments(args);
                                                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, newFragment, ResultSearchFragment.TAG).addToBackStack(ResultSearchFragment.TAG).commitAllowingStateLoss();

                                            }
                                        }

                                    });
                                }

                            }
                        }


                    } catch (JSONException e) {
                    }
                }

                // realResult is made visible even when no rows were added, so an empty or null
                // reply shows an empty container, not the recommendations.
                if(realresult!=null) {
                    realresult.setVisibility(View.VISIBLE);
                }

            }



        }


    }

}
