/*
 * Builds one home-screen section that shows a horizontal carousel of restaurants from a single
 * list fetched in the background. init_populate inflates the layout, reads the first list's id
 * from the HomeSection, wires the title click and starts a CollectionTask. The task's
 * onPostExecute hides the spinner and passes the Lista to populate_collection, which fills the
 * RecyclerView or hides the section's content. refresh repeats only the fetch, with errors
 * suppressed, and reuses the views created by init_populate, so it must run after it. Both entry
 * points return an absolute cache expiry computed from the section's expires_in.
 */
package com.melbenia.degusta.android.customviews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.activity.ListaActivity;
import com.melbenia.degusta.android.adapter.AdapterHotDeals;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;
import com.melbenia.degusta.android.model.Lista;
import com.melbenia.degusta.android.model.RestaurantList;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class HomeSectionHotDeals {

    LayoutInflater inflater;
    View layout_hot_deals;
    LinearLayout container;
    HomeSection homeSection;
    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    /**
     * Id of the first list in the section. It stays 0 when the section has no lists, and 0
     * prevents both the fetch and the attaching of the layout.
     */
    int id_list=0;

    View main_holder;
    TextView tw_section_title;
    TextView tw_tag;
    CardLoading loading_hot_deals;
    RecyclerView recyclerViewHotDeals;
    TextView tw_ver_todos;

    AdapterHotDeals adapterHotDeals;

    public HomeSectionHotDeals(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity activity, BuscarHomeFragment2 fragment, HomeSection homeSection){
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = activity;
        this.fragment = fragment;
    }

    /**
     * Returns the value from get_expire_in even when nothing was fetched or attached.
     */
    public long init_populate(){

        layout_hot_deals = inflater.inflate(R.layout.home_section_hot_deals, container, false);

        //GET THIS LIST ID
        if(homeSection.getLists() != null && homeSection.getLists().length > 0){
            // Only the first list is used; any further lists in the section are ignored here.
            id_list = homeSection.getLists()[0].getId_list();
        }

        //INITS
        main_holder = layout_hot_deals.findViewById(R.id.main_holder);
        tw_section_title =layout_hot_deals.findViewById(R.id.tw_section_title);
        tw_tag =layout_hot_deals.findViewById(R.id.tw_tag);
        loading_hot_deals = layout_hot_deals.findViewById(R.id.loading_hot_deals);
        recyclerViewHotDeals = layout_hot_deals.findViewById(R.id.recyclerViewHotDeals);
        tw_ver_todos = layout_hot_deals.findViewById(R.id.tw_ver_todos);

        tw_section_title.setText(homeSection.getSection_title());

        if(!homeSection.getTag().isEmpty()){

            tw_tag.setText(homeSection.getTag());
            if(!homeSection.getTag_color().isEmpty()){
                // The tag colour is stored without the leading '#'. Color.parseColor throws
                // IllegalArgumentException when the resulting string is not a valid colour.
                tw_tag.getBackground().setColorFilter(Color.parseColor("#"+homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);
        }else {
            tw_tag.setVisibility(View.GONE);
        }

        tw_section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation happens only when UtilsDegusta.isFirstClick() returns true. The
                // id_list sent is the field's value at click time.
                if(UtilsDegusta.isFirstClick()) {
                    Intent intent_lista = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                    intent_lista.putExtra("id_list", id_list);
                    mActivity.startActivity(intent_lista);
                }
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewHotDeals.setLayoutManager(mLayoutManager);

        //Loging Ciudad
        mActivity.login_city();
        // The city id is passed to the task, so a logged-in city is required. Without one the
        // layout is never added to the container.
        if(mActivity.getSessionCiudad().isLoggedIn()) {
            int ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
            //fetch segun id_list
            if (id_list>0){
                // Passes false for dont_show_errors, so the first load lets the API client report
                // errors. refresh passes true.
                new CollectionTask(ciudad, id_list,mActivity, fragment, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                //Si tiene padre
                if(layout_hot_deals.getParent()!=null) {
                    ((ViewGroup) layout_hot_deals.getParent()).removeView(layout_hot_deals);
                }
                // The parent check just above prevents the IllegalStateException that addView
                // throws for a child that already has a parent. The section is attached only on
                // this path, which needs both a logged-in city and a positive list id.
                container.addView(layout_hot_deals);
            }


        }

        return get_expire_in();
    }

    /**
     * Starts a new fetch into the existing views with errors suppressed. It neither re-inflates
     * nor re-attaches the layout, so init_populate must have run first.
     */
    public long refresh(){

        //Loging Ciudad
        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn()) {
            int ciudad = mActivity.getSessionCiudad().getCiudadInstance().getId();
            //fetch segun id_list
            if (id_list>0){
                new CollectionTask(ciudad, id_list,mActivity, fragment,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

            }


        }

        return get_expire_in();
    }

    /**
     * Turns the section's expires_in into an absolute time by multiplying it by 1000 and adding it
     * to UtilsDegusta.get_actual_timestamp(). For example, expires_in 300 yields now + 300000. A
     * zero or negative expires_in gives 0.
     */
    private long get_expire_in(){

        long expires_in_cache = 0;

        if(homeSection.getExpires_in()>0){
            long seconds =  (long) (homeSection.getExpires_in()*1000);
            long expiretime = UtilsDegusta.get_actual_timestamp() + seconds;
            expires_in_cache = expiretime;
        }

        return expires_in_cache;
    }

    /**
     * Called from CollectionTask.onPostExecute on the main thread. The id_list parameter, not the
     * field, is what goes to the adapter and to the 'see all' intent.
     */
    public void populate_collection(final Lista lista, final int id_list){

        if(lista.getItems()!=null && lista.getItems().getRestaurants()!=null && lista.getItems().getRestaurants().length>0){

            RestaurantList restaurants[] =  lista.getItems().getRestaurants();

            adapterHotDeals = new AdapterHotDeals(mActivity, restaurants, id_list);
            recyclerViewHotDeals.setAdapter(adapterHotDeals);

            // The 'see all' link appears only when the first list's total count is greater than
            // the number of restaurants returned. For example, a count of 25 with 10 returned
            // shows it, and a count of 10 with 10 returned hides it.
            if(homeSection.getLists()!=null && homeSection.getLists()[0].getItems().getCount()>lista.getItems().getRestaurants().length ){

                tw_ver_todos.setVisibility(View.VISIBLE);
                tw_ver_todos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_lista = new Intent(mActivity.getApplicationContext(), ListaActivity.class);
                        intent_lista.putExtra("id_list", id_list);
                        mActivity.startActivity(intent_lista);
                    }
                });

            }else{
                tw_ver_todos.setVisibility(View.GONE);
            }
            main_holder.setVisibility(View.VISIBLE);
            recyclerViewHotDeals.setVisibility(View.VISIBLE);
        }else{
            // A missing or empty restaurant array hides the holder, the carousel and the title.
            // The inflated layout itself stays in the container.
            main_holder.setVisibility(View.GONE);
            recyclerViewHotDeals.setVisibility(View.GONE);
            tw_section_title.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches one list off the main thread and delivers it to populate_collection. The activity is
     * held weakly so that a pending task does not keep it alive. If it has been collected,
     * doInBackground returns null and nothing is populated.
     */
    class CollectionTask extends AsyncTask<String, Integer, Lista> {

        int id_ciudad;
        WeakReference<DegustaBaseActivity> weakActivty;
        Gson gson = new Gson();
        int id_list;
        ApiDegustaPrivate apiRequest;
        BuscarHomeFragment2 fragment;
        /**
         * When true, the API client is told not to display errors. refresh sets it and
         * init_populate does not.
         */
        boolean dont_show_errors;

        public CollectionTask(int id_ciudad, int id_list, DegustaBaseActivity activty, BuscarHomeFragment2 fragment, boolean dont_show_errors) {

            this.weakActivty = new WeakReference<DegustaBaseActivity>(activty);
            this.fragment = fragment;
            this.id_ciudad = id_ciudad;
            this.id_list = id_list;
            this.dont_show_errors = dont_show_errors;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Lista doInBackground(String... params) {

            Lista lista = null;

            DegustaBaseActivity activty = weakActivty.get();
            if(activty!=null){

                // Both the activity and the fragment's id are passed to the API client.
                apiRequest = new ApiDegustaPrivate(activty, fragment.getFragment_id());
                apiRequest.setShow_retry_banner(true);
                apiRequest.setDont_show_errors(dont_show_errors);
                JSONObject jobject = apiRequest.get_lista(id_list, true);

                String jresult = jobject != null ? jobject.toString() : null;

                //Convert to Lista object

                if (jresult != null && apiRequest.getRequest_code() == 200) {
                    // Parsing happens only for a non-null body with HTTP code 200. Any other
                    // response leaves lista null.
                    lista = gson.fromJson(jresult, Lista.class);

                    if(lista!=null){

                        try {

                            // Sets the parsed list to expire two minutes from now through
                            // CacheKeys. If this throws, the exception is printed and the list is
                            // still returned without an expiry.
                            long expiretime = CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES);
                            lista.setExpire_time(expiretime);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }

            }


            return lista;
        }


        @Override
        protected void onPostExecute(Lista lista) {

            // The spinner is hidden on every outcome, including a null result, so a failed fetch
            // does not leave it showing.
            loading_hot_deals.setVisibility(View.GONE); //HIDE LOADING
            if(lista!=null ) populate_collection(lista, id_list);

        }

    }

}
