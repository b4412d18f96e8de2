/*
 * Builds the "recently viewed" home section. init_populate inflates and labels it, attaches it to
 * the container at once, and starts VistosTask on the thread-pool executor when a city is logged
 * in. The task reads that city's recently viewed restaurants from SessionVistos in the background.
 * onPostExecute then hides the loading card and either fills the horizontal list or hides
 * holder_section. init_populate returns an expiry timestamp computed like the other refreshable
 * sections.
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
import com.melbenia.degusta.android.activity.VistosRecientementActivity;
import com.melbenia.degusta.android.adapter.VistosRecientementeAdapter;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.lib.SessionVistos;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;
import com.melbenia.degusta.android.model.Restaurant;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeSectionVistosReciente {


    LayoutInflater inflater;
    LinearLayout container;
    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    View layout_vistos;

    HomeSection homeSection;

    /**
     * Hidden when no restaurants come back; the inflated layout itself stays in the container.
     */
    View holder_section;

    TextView tw_section_title;
    TextView tw_tag;

    CardLoading loading_vistos;
    RecyclerView recyclerViewVistosReciente;
    VistosRecientementeAdapter adapter;

    public HomeSectionVistosReciente(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity, BuscarHomeFragment2 fragment, HomeSection section) {
        this.inflater = inflater;
        this.container = container;
        this.mActivity = mActivity;
        this.fragment = fragment;
        this.homeSection = section;
    }

    public long init_populate(){

        layout_vistos = inflater.inflate(R.layout.home_section_vistos_recientemente,container,false);

        LinearLayoutManager layoutManageVistosReciente=
                new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);

        holder_section = layout_vistos.findViewById(R.id.holder_section);

        tw_section_title = (TextView)layout_vistos.findViewById(R.id.tw_section_title);
        tw_tag = (TextView)layout_vistos.findViewById(R.id.tw_tag);
        loading_vistos = (CardLoading)layout_vistos.findViewById(R.id.loading_vistos);

        recyclerViewVistosReciente=(RecyclerView) layout_vistos.findViewById(R.id.recyclerViewVistosReciente);
        recyclerViewVistosReciente.setLayoutManager(layoutManageVistosReciente);

        tw_section_title.setText(homeSection.getSection_title());

        // Opens the full recently-viewed screen only when UtilsDegusta.isFirstClick() returns
        // true.
        tw_section_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UtilsDegusta.isFirstClick()){
                    Intent iGoToVistos = new Intent(mActivity, VistosRecientementActivity.class);
                    mActivity.startActivity(iGoToVistos);

                }
            }
        });

        // getTag() must not be null. A colour "3366FF" is parsed as "#3366FF", and an unparsable
        // string throws from Color.parseColor.
        if(!homeSection.getTag().isEmpty()){
            tw_tag.setText(homeSection.getTag());
            if(!homeSection.getTag_color().isEmpty()) {
                tw_tag.getBackground().setColorFilter(Color.parseColor("#" + homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);
            }
            tw_tag.setVisibility(View.VISIBLE);

        }else{
            tw_tag.setVisibility(View.GONE);
        }

        // login_city() loads the session city first. Without a logged-in city no task starts, so
        // the loading card is not hidden by this code.
        mActivity.login_city();
        if(mActivity.getSessionCiudad().isLoggedIn()) {
            int id_ciudad_objetivo = mActivity.getSessionCiudad().getCiudadInstance().getId();
            // THREAD_POOL_EXECUTOR lets this task run in parallel rather than on AsyncTask's
            // default serial executor. The "" argument is ignored by doInBackground.
            new VistosTask(id_ciudad_objetivo, mActivity, fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

        // Needed because addView throws IllegalStateException if the view already has a parent.
        if(layout_vistos.getParent()!=null) {
            ((ViewGroup) layout_vistos.getParent()).removeView(layout_vistos);
        }

        container.addView(layout_vistos);

        return get_expire_in();

    }

    /**
     * Converts a positive expires_in to a timestamp by multiplying by 1000 and adding the current
     * timestamp, so 60 adds 60000. Zero or less returns 0.
     */
    private long get_expire_in(){

        long expire_at_timestamp = 0;

        if(homeSection.getExpires_in()>0) {
            long long_expire_in = homeSection.getExpires_in()*1000;
            expire_at_timestamp = UtilsDegusta.get_actual_timestamp() + long_expire_in;
        }

        return expire_at_timestamp;

    }

    /**
     * Non-static, so onPostExecute writes straight into the outer section's views and adapter
     * field.
     */
    class VistosTask extends AsyncTask<String, Integer, List<Restaurant>> {

        WeakReference<DegustaBaseActivity> weakActivty;
        BuscarHomeFragment2 fragment;
        int id_ciudad;

        /**
         * The activity is held weakly; the fragment and city id are kept as given.
         */
        public  VistosTask(int id_ciudad, DegustaBaseActivity activity, BuscarHomeFragment2 fragment){
            weakActivty = new WeakReference<>(activity);
            this.fragment = fragment;
            this.id_ciudad = id_ciudad;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected List<Restaurant> doInBackground(String... strings) {

            DegustaBaseActivity activity = weakActivty.get();
            SessionVistos session_vistos = new SessionVistos(activity, activity);
            // Reads only the recently viewed list stored for the city captured when the task was
            // created.
            List<Restaurant> vistos = session_vistos.get_city_vistos(id_ciudad).getRestaurantList();

            return vistos;

        }

        @Override
        protected void onPostExecute(List<Restaurant> result) {

            // Runs on the main thread and hides the placeholder before deciding what to show, so
            // it disappears whether or not there are results.
            loading_vistos.setVisibility(View.GONE);

            if(result != null && result.size()>0) {

                adapter = new VistosRecientementeAdapter(mActivity, result);
                recyclerViewVistosReciente.setAdapter(adapter);
                recyclerViewVistosReciente.setVisibility(View.VISIBLE);

                holder_section.setVisibility(View.VISIBLE);

            }else{

                // A null or empty list hides the section's holder instead of removing the layout.
                holder_section.setVisibility(View.GONE);

            }

        }
    }

}
