/*
 * Shows a list of predefined searches, one row per search with an icon glyph and a title, and
 * turns a tap on a row's button into a full search. Row titles come from the adapter's string
 * list, while the PredefinedSearch array at the same position supplies the icon and every search
 * setting. On tap, the click handler does four things in order: it sends an analytics event on a
 * background thread, rebuilds the cached filters and sort from the search, adds the device
 * location when one is available, and opens ResultSearchFragment in the content frame with the
 * search packed into a Bundle. The context is cast to DegustaBaseActivity, Activity and
 * AppCompatActivity, so it must be all three.
 */
package com.melbenia.degusta.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.degustaSDK.ParamsLocationModel;
import com.melbenia.degusta.android.degustaSDK.ParamsPriceRange;
import com.melbenia.degusta.android.degustaSDK.ParamsSearchFilters;
import com.melbenia.degusta.android.fragment.ResultSearchFragment;
import com.melbenia.degusta.android.lib.GPSTracker;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Paises;
import com.melbenia.degusta.android.model.PredefinedSearch;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class PredefinedSearchAdapter extends ArrayAdapter<String> {
    Context context;
    /**
     * Parallel to the string list given to super: getView reads the same position from both, so
     * this array needs at least as many entries as that list.
     */
    PredefinedSearch[] predefinedSearches;
    Typeface awesomeFont;
    SessionCiudad sessionCiudad;

    public PredefinedSearchAdapter(@NonNull Context context, PredefinedSearch[] predefinedSearches, @NonNull List<String> objects) {
        super(context, R.layout.item_listview_predefinedsearch, objects);
        this.context = context;
        this.predefinedSearches = predefinedSearches;
        // The font is loaded once per adapter rather than once per row; the icon text only shows
        // as glyphs when this typeface is applied.
        awesomeFont = Typeface.createFromAsset(context.getAssets(), "fonts/Degusta.ttf");
        // The session is read once here and shared by the analytics call and every click handler;
        // this cast throws ClassCastException if the context is not a DegustaBaseActivity.
        this.sessionCiudad = ((DegustaBaseActivity)context).getSessionCiudad();

    }

    /**
     * Each call starts a new thread, so the click does not wait for the analytics call; the event
     * is sent only when a session exists and the user is logged in, otherwise nothing is tracked.
     */
    public void track_predefined_search(PredefinedSearch predefinedSearch){
        ///////SEGMENT
        final DegustaBaseActivity activity = (DegustaBaseActivity) context;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (activity!=null && sessionCiudad!=null && sessionCiudad.isLoggedIn()) {
                    Analytics.with(activity).track("Busqueda Predefinida",new Properties()
                            .putValue("ciudad",sessionCiudad.getCiudadInstance().getName())
                            .putValue("ciudad_id_ext",""+sessionCiudad.getCiudadInstance().getId())
                            .putValue("ciudad_id_int",""+sessionCiudad.getCiudadInstance().getId_city_int())
                            .putValue("pais",sessionCiudad.getPaisInstance().getName())
                            .putValue("pais_id",""+sessionCiudad.getPaisInstance().getId())
                            .putValue("nombre_busqueda", predefinedSearch.getSearch_name()));
                }
            }
        });
        thread.start();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final PredefinedSearch predefinedSearch = predefinedSearches[position];
        ListResultHolder holder = null;
        // A view is inflated and its two TextViews looked up only when there is no recycled view;
        // otherwise the holder stored in the view's tag is reused.
        if (convertView==null){
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_listview_predefinedsearch, parent, false);

            holder = new ListResultHolder();
            holder.imgIcon = (TextView) convertView.findViewById(R.id.icon_result);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.text_result);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ListResultHolder) convertView.getTag();
        }

        // The listener is set again on every bind because a recycled row may have shown another
        // position; each listener captures the predefinedSearch of the row it is bound to.
        convertView.findViewById(R.id.btn_holder_spredefined).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track_predefined_search(predefinedSearch);

                Gson gson = new Gson();
                Log.v("predifined_search",gson.toJson(predefinedSearch));

                // The cached filters are cleared first so no setting from an earlier search
                // survives; new values are saved further down, after the location step.
                ParamsFiltersModel.delete_cache_filter();
                ParamsSearchFilters paramsSearchFilters = new ParamsSearchFilters();
                ParamsFiltersModel paramsFiltersModel = new ParamsFiltersModel();
                paramsSearchFilters.setLimit(10);
                paramsSearchFilters.setSearch_type(predefinedSearch.getSearch_type());
                // q is set only when it holds text, so a null or empty query leaves the search
                // free-text-less.
                if (predefinedSearch.getQ()!=null && !predefinedSearch.getQ().isEmpty()){
                    paramsSearchFilters.setQ(predefinedSearch.getQ());
                }

                paramsSearchFilters.setSort(predefinedSearch.getSort());
                // Kept so the sort can be restored after the object is temporarily switched to
                // "food" below.
                final String original_sort = predefinedSearch.getSort();
                ParamsPriceRange paramsPriceRange = new ParamsPriceRange(predefinedSearch.getPrice_min(),predefinedSearch.getPrice_max());



                // The city's price buttons are scanned for one with the same min and max as this
                // search; a match copies its formatted label into the range and saves that button.
                // The loop does not stop, so if several buttons match, each is saved in turn and
                // the last one wins; with no match the range keeps only its raw min and max.
                if (sessionCiudad.getCiudadInstance()!=null && sessionCiudad.getCiudadInstance().getButtons_prices()!=null)
                    for (int i = 0; i < sessionCiudad.getCiudadInstance().getButtons_prices().length; i++) {
                        Paises.Countries.Cities.ButtonPrices buttonPrices = sessionCiudad.getCiudadInstance().getButtons_prices()[i];
                        if (buttonPrices.getMax() == predefinedSearch.getPrice_max() && buttonPrices.getMin() == predefinedSearch.getPrice_min()) {
                            paramsPriceRange.setPrice_formatted(buttonPrices.getPrice_formatted());
                            ParamsSearchFilters.save_price_range(buttonPrices);
                        }
                    }
                paramsSearchFilters.setPrice_range(paramsPriceRange);
                // Each flag counts as on only when its value is above zero, so 0 or a negative
                // value leaves that filter off.
                paramsFiltersModel.setParking(predefinedSearch.getParking()>0);
                paramsFiltersModel.setExecutive(predefinedSearch.getExecutive()>0);
                paramsFiltersModel.setDogfriendly(predefinedSearch.getDogfriendly()>0);
                paramsFiltersModel.setWifi(predefinedSearch.getWifi()>0);
                paramsFiltersModel.setDelivery(predefinedSearch.getDelivery()>0);
                paramsFiltersModel.setKosher(predefinedSearch.getKosher()>0);
                paramsFiltersModel.setBuffet(predefinedSearch.getBuffet()>0);
                paramsFiltersModel.setWheelchair(predefinedSearch.getWheelchair()>0);
                paramsFiltersModel.setOnline_reservation(predefinedSearch.getOnline_reservation()>0);
                paramsFiltersModel.setReservation_discount(predefinedSearch.getReservation_discount()>0);
                paramsFiltersModel.setFoodie_discount(predefinedSearch.getFoodie_discount()>0);
                paramsFiltersModel.setVale(predefinedSearch.getVale()>0);
                // The open-now filter uses the current time in the city's timezone, stored as a
                // timestamp string plus an hour text formatted with the city's locale.
                if (predefinedSearch.getOpen()>0) {
                    Calendar calendar = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
                    long timestamp = UtilsDegusta.date_to_timestamp(calendar.getTime());
                    paramsFiltersModel.setFormat_hour(UtilsDegusta.get_local_date_format(sessionCiudad.getCiudadInstance().getTimezone(),sessionCiudad.getCiudadInstance().getLocale()).format(calendar.getTime()));
                    paramsFiltersModel.setOpen(""+timestamp);
                }

                // Counts the type, neighborhood and cuisine arrays that are non-empty, then adds
                // the model's active filter count afterwards; for example, types and cuisines set
                // plus two active flags give 4. These arrays are read without a null check, so
                // they must be non-null.
                int number_filters = 0;
                if (predefinedSearch.getTypes().length>0){
                    paramsFiltersModel.setType(predefinedSearch.getTypes());
                    number_filters++;
                }
                if (predefinedSearch.getNeighborhoods().length>0){
                    paramsFiltersModel.setNeighborhood(predefinedSearch.getNeighborhoods());
                    number_filters++;
                }
                if (predefinedSearch.getCuisines().length>0){
                    paramsFiltersModel.setCuisine(predefinedSearch.getCuisines());
                    number_filters++;
                }

                /////GPS
                String longitude = null;
                String latitude = null;
                GPSTracker gpsTracker = new GPSTracker(context);
                // When the search requires the user's location, a zero coordinate aborts the tap
                // with a message and nothing opens. If location cannot be obtained at all, the
                // coordinates stay null and the search continues without them.
                if (predefinedSearch.getUser_location()>0){
                    if (gpsTracker.canGetLocation()){
                        latitude =  "" + gpsTracker.getLatitude();
                        longitude = "" + gpsTracker.getLongitude();
                        // The check compares the text form of a double, where zero prints as
                        // "0.0".
                        if (latitude.equals("0.0") || longitude.equals("0.0")){
                            UtilsDegusta.show_accept_msg((Activity) context,"Hubo un error al obtener tu posición actual por favor inténtalo mas tarde.");
                            return;
                        }
                    }
                }
                else
                if (gpsTracker.canGetLocation()){
                    latitude =  "" + gpsTracker.getLatitude();
                    longitude = "" + gpsTracker.getLongitude();
                    if (latitude.equals("0.0") || longitude.equals("0.0")){
                        longitude = null;
                        latitude = null;
                    }
                }
                if (longitude!=null && latitude!=null && !longitude.isEmpty() && !latitude.isEmpty()){
                    paramsSearchFilters.setUser_location(new ParamsLocationModel(latitude,longitude));
                }
                else {
                    // Without a location, distance sort becomes "food". This briefly changes the
                    // PredefinedSearch object itself, so its JSON and the saved sort carry the new
                    // value.
                    if (predefinedSearch.getSort().equalsIgnoreCase("distance")){
                        predefinedSearch.setSort("food");
                        paramsSearchFilters.setSort(predefinedSearch.getSort());
                    }
                }
                paramsSearchFilters.setParamsFiltersModel(paramsFiltersModel);
                number_filters+=paramsFiltersModel.actives_filters_count();

                // Saved after every change, so the cache holds the final filters and the sort,
                // which may be "food" rather than "distance".
                ParamsFiltersModel.save_cache_filter(paramsFiltersModel);
                ParamsSearchFilters.save_sort(predefinedSearch.getSort());

                Bundle bundle = new Bundle();
                bundle.putString("search_json",gson.toJson(paramsSearchFilters));
                bundle.putString("search_type","filter_search");
                bundle.putString("search_title",predefinedSearch.getSearch_name());
                // Includes the three array filters counted above plus the active count from the
                // filters model.
                bundle.putInt("selected_filter_count",number_filters);
                bundle.putBoolean("user_location",predefinedSearch.getUser_location()>0);
                bundle.putString("json_predefined_search",gson.toJson(predefinedSearch));
                // Restores the sort so the next tap on this row starts again from the search's own
                // value.
                predefinedSearch.setSort(original_sort);

                FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                Fragment fragment = new ResultSearchFragment();
                fragment.setArguments(bundle);
                // Replacing the content frame and adding to the back stack lets Back return to
                // this list. commitAllowingStateLoss still commits after the activity has saved
                // its state, but the change can then be lost on restore.
                fragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_frame,fragment,ResultSearchFragment.TAG)
                        .addToBackStack(ResultSearchFragment.TAG).commitAllowingStateLoss();
            }
        });

        // The title comes from the adapter's string list, not from the PredefinedSearch.
        holder.txtTitle.setText(getItem(position));

        // The icon is stored XML-escaped, so entities such as "&amp;" or numeric character
        // references are turned back into the characters they stand for before the icon font
        // renders them.
        String icon = StringEscapeUtils.unescapeXml(predefinedSearch.getAwesome_icon());
        holder.imgIcon.setText(icon);
        holder.imgIcon.setTypeface(awesomeFont);
        return convertView;
    }

    class ListResultHolder{
        TextView imgIcon;
        TextView txtTitle;
    }

}
