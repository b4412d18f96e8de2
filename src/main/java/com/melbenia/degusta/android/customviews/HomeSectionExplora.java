/*
 * Builds the home screen's explore section. The constructor stores the inflater, target container,
 * host activity and section data, and resolves the city session. init_populate then inflates the
 * layout, fills the title and optional coloured tag, wires eight buttons and attaches the view to
 * the container. Four buttons swap a fixed fragment (zone, cuisine, price ranking, discounts) into
 * content_frame. The other four build a PredefinedSearch, turn it into a Bundle and open a
 * ResultSearchFragment with it. Every click also records an analytics event under a fixed button
 * label, and the lunch and dinner clicks read the city session captured at construction.
 */
package com.melbenia.degusta.android.customviews;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.degustaSDK.ParamsScoreRange;
import com.melbenia.degusta.android.fragment.BuscarHomeFragment2;
import com.melbenia.degusta.android.fragment.CocinaFragment;
import com.melbenia.degusta.android.fragment.DescuentosFragment;
import com.melbenia.degusta.android.fragment.RankingPreciosFragment;
import com.melbenia.degusta.android.fragment.ResultSearchFragment;
import com.melbenia.degusta.android.fragment.ZonaFragment;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.HomeSection;
import com.melbenia.degusta.android.model.PredefinedSearch;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Not itself a View: it holds what is needed to inflate and wire the section, and the view it
 * produces is kept in layout_explora.
 */
public class HomeSectionExplora {

    DegustaBaseActivity mActivity;
    BuscarHomeFragment2 fragment;
    LayoutInflater inflater;
    LinearLayout container;
    HomeSection homeSection;

    /**
     * Stays null unless the activity reports a logged-in city session at construction time; the
     * lunch and dinner clicks read timezone, dinner time and reference price from it.
     */
    SessionCiudad sessionCiudad;

    TextView tw_section_title;
    TextView tw_tag;

    View btn_desayuno;
    View btn_almuerzo;
    View btn_cena;
    View btn_ver_todos;
    View btn_zona;
    View btn_cocina;
    View btn_ranking;
    View btn_descuento;

    View layout_explora;

    /**
     * login_city is called before the session is read so that the isLoggedIn check sees whatever
     * city that call loads.
     */
    public HomeSectionExplora(LayoutInflater inflater, LinearLayout container, DegustaBaseActivity mActivity, BuscarHomeFragment2 fragment, HomeSection homeSection){
        this.inflater = inflater;
        this.container = container;
        this.homeSection = homeSection;
        this.mActivity = mActivity;
        this.fragment = fragment;

        //Si la ciudad es nula, el metodo carga lo necesario
        mActivity.login_city();

        //Obtenemos la sesion de ciudad de la app
        if(mActivity.getSessionCiudad().isLoggedIn()){
            this.sessionCiudad = mActivity.getSessionCiudad();
        }

    }

    public void init_populate(){

        //Inflamos el layout de la seccion

        layout_explora = inflater.inflate(R.layout.home_section_explora, container, false);

        // These lookups rely on home_section_explora defining every id used here, since each
        // result is used without a null check.
        tw_section_title = (TextView) layout_explora.findViewById(R.id.tw_section_title);
        tw_tag = (TextView) layout_explora.findViewById(R.id.tw_tag);

        //Obtenemos las referencias a los sub botones de navegación
        btn_desayuno = layout_explora.findViewById(R.id.btn_desayuno);
        btn_almuerzo = layout_explora.findViewById(R.id.btn_almuerzo);
        btn_cena = layout_explora.findViewById(R.id.btn_cena);
        btn_ver_todos = layout_explora.findViewById(R.id.btn_ver_todos_nav);
        btn_zona = layout_explora.findViewById(R.id.btn_zona_nav);
        btn_cocina = layout_explora.findViewById(R.id.btn_cocina_nav);
        btn_ranking = layout_explora.findViewById(R.id.btn_ranking_nav);
        btn_descuento = layout_explora.findViewById(R.id.btn_descuento_nav);

        //Poblamos con el nombre de la sección
        tw_section_title.setText(homeSection.getSection_title());

        //Ver si la seccion tiene una etiqueta
        if(!homeSection.getTag().isEmpty()){
            // The tag colour is stored without a leading hash, so for example "E53935" becomes
            // "#E53935" for Color.parseColor, which throws IllegalArgumentException on a string
            // that is not a valid colour; SRC_OVER paints that colour over the tag's background
            // drawable. getTag and getTag_color are called directly, so the section must supply
            // non-null strings.
            tw_tag.setText(homeSection.getTag());

            //Si tambien tiene seteado el color se lo ponemos sobre el background de la etiqueta
            if(!homeSection.getTag_color().isEmpty()) tw_tag.getBackground().setColorFilter(Color.parseColor("#" + homeSection.getTag_color()), PorterDuff.Mode.SRC_OVER);

            //Y por supuesto que se tiene que ver
            tw_tag.setVisibility(TextView.VISIBLE);

        }else{
            //Si no tiene texto no tiene sentido mostrarla
            tw_tag.setVisibility(TextView.GONE);
        }

        //Acciones de los botones

        btn_zona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces whatever occupies content_frame with a new fragment and pushes the
                // transaction on the back stack, so Back returns to the home screen;
                // commitAllowingStateLoss lets the commit happen even after the activity has saved
                // its state, at the cost of that change not being restored.
                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.content_frame, new ZonaFragment(), "FRAGMENT_ZONA").addToBackStack(null).commitAllowingStateLoss();

                //Analytics
                UtilsDegusta.track_explora_btn("Zona", mActivity);

            }
        });

        btn_cocina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Unlike the zone, ranking and discount buttons, this back-stack entry is named
                // FRAGMENT_COCINAS, so it can be found or popped by that name.
                ft.replace(R.id.content_frame, new CocinaFragment(), "FRAGMENT_COCINAS").addToBackStack("FRAGMENT_COCINAS").commitAllowingStateLoss();

                //Analytics
                UtilsDegusta.track_explora_btn("Cocina", mActivity);
            }
        });

        btn_ranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.content_frame, new RankingPreciosFragment(), "FRAGMENT_RANKINGS_PRECIOS").addToBackStack(null).commitAllowingStateLoss();

                //Analytics
                UtilsDegusta.track_explora_btn("Ranking", mActivity);
            }
        });

        btn_descuento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.content_frame, new DescuentosFragment(), "FRAGMENT_DESCUENTOS").addToBackStack(null).commitAllowingStateLoss();

                //Analytics
                UtilsDegusta.track_explora_btn("Descuento", mActivity);

            }
        });

        btn_desayuno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Breakfast is a comments-type search for the text Desayunar among cafeteria
                // types, sorted by distance, with user_location set to 1 and no opening-time
                // filter.
                PredefinedSearch predefine_search = new PredefinedSearch();
                predefine_search.setSearch_name("Desayunar");
                predefine_search.setSearch_type("comments");
                predefine_search.setQ("Desayunar");
                predefine_search.setSort("distance");
                predefine_search.setUser_location(1);
                predefine_search.setTypes(new String[]{"cafeteria"});

                // The conversion may return null; in that case nothing is opened, but the
                // analytics event below is still sent.
                Bundle args = UtilsDegusta.predefined_search_to_search_bundle(predefine_search, mActivity);

                if(args != null) {

                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    // A fresh ResultSearchFragment receives the search through setArguments before
                    // being committed, and its back-stack entry is named by
                    // ResultSearchFragment.TAG so all search results share one entry name.
                    Fragment resultSearchFragment = new ResultSearchFragment();
                    resultSearchFragment.setArguments(args);

                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, resultSearchFragment, ResultSearchFragment.TAG)
                            .addToBackStack(ResultSearchFragment.TAG)
                            .commitAllowingStateLoss();

                }

                //Analytics
                UtilsDegusta.track_explora_btn("Desayuno", mActivity);

            }
        });

        btn_almuerzo.setOnClickListener(new View.OnClickListener() {

            // Lunch looks for restaurante types open at 13:01 local city time, sorted by food,
            // within the target circle and with a named no-result fallback.
            @Override
            public void onClick(View view) {

                //Obtenemos la hora local de la ciudad
                int hour_right_now = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone()).get(Calendar.HOUR_OF_DAY);

                //Instancia tiempo de referencia para las busquedas abiertas
                Calendar gregorianCalendar = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());

                //Evaluamos si la hora local ya pasó de las 18 (a partir de las 19)
                if(hour_right_now > 18){
                    //Si ya pasó la hora del almuerzo buscamos para mañana
                    gregorianCalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
                }

                // Worked example: at 20:30 local the hour is 20, so the calendar first moves to
                // tomorrow and then becomes 13:01:00; at 09:00 or at 15:00 it stays today at
                // 13:01:00, even though at 15:00 that time has already passed. The day is advanced
                // before the time is set so the date change is kept.
                gregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, 13);
                gregorianCalendar.set(GregorianCalendar.MINUTE, 1);
                gregorianCalendar.set(GregorianCalendar.SECOND, 0);

                long time_calculation = UtilsDegusta.date_to_timestamp(gregorianCalendar.getTime());

                PredefinedSearch predefine_search = new PredefinedSearch();
                predefine_search.setSearch_name("Almuerzo");
                predefine_search.setSearch_type("geographic");
                predefine_search.setSort("food");
                predefine_search.setUser_location(1);
                predefine_search.setOpen_timestamp(time_calculation);
                predefine_search.setTarget_circle(true);
                predefine_search.setNo_result_fallback("fallback_almuerzo");
                predefine_search.setTypes(new String[]{"restaurante"});

                Bundle args = UtilsDegusta.predefined_search_to_search_bundle(predefine_search, mActivity);

                if(args != null) {

                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    Fragment resultSearchFragment = new ResultSearchFragment();
                    resultSearchFragment.setArguments(args);

                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, resultSearchFragment, ResultSearchFragment.TAG)
                            .addToBackStack(ResultSearchFragment.TAG)
                            .commitAllowingStateLoss();

                }

                //Analytics
                UtilsDegusta.track_explora_btn("Almuerzo", mActivity);

            }
        });

        btn_cena.setOnClickListener(new View.OnClickListener() {
            // Dinner uses the city's own dinner hour and minute for today only: unlike lunch there
            // is no roll-over, so with a dinner time of 20:30 a click at 23:00 still searches for
            // places open at 20:30 today.
            @Override
            public void onClick(View v) {

                //Instancia tiempo de referencia para las busquedas abiertas
                Calendar gregorianCalendar = UtilsDegusta.get_local_calendar(sessionCiudad.getCiudadInstance().getTimezone());
                gregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, sessionCiudad.getCiudadInstance().getDinner_time_hour());
                gregorianCalendar.set(GregorianCalendar.MINUTE, sessionCiudad.getCiudadInstance().getDinner_time_minute());
                gregorianCalendar.set(GregorianCalendar.SECOND, 0);

                long time_calculation = UtilsDegusta.date_to_timestamp(gregorianCalendar.getTime());

                PredefinedSearch predefine_search = new PredefinedSearch();
                predefine_search.setSearch_name("Cena");
                predefine_search.setSearch_type("restaurants");
                predefine_search.setSort("random");
                predefine_search.setUser_location(1);
                predefine_search.setOpen_timestamp(time_calculation);
                // The minimum price is the city's low reference price, and the score range
                // requires food of at least 3.5 and decor of at least 4.0; no upper bounds are
                // set.
                predefine_search.setPrice_min(sessionCiudad.getCiudadInstance().getReference_price_low());
                ParamsScoreRange scoreRange = new ParamsScoreRange();
                scoreRange.setFood_min(3.5);
                scoreRange.setDecor_min(4.0);
                predefine_search.setScore_range(scoreRange);
                predefine_search.setTypes(new String[]{"restaurante"});

                Bundle args = UtilsDegusta.predefined_search_to_search_bundle(predefine_search, mActivity);

                if(args != null) {

                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    Fragment resultSearchFragment = new ResultSearchFragment();
                    resultSearchFragment.setArguments(args);

                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, resultSearchFragment, ResultSearchFragment.TAG)
                            .addToBackStack(ResultSearchFragment.TAG)
                            .commitAllowingStateLoss();

                }

                //Analytics
                UtilsDegusta.track_explora_btn("Cena", mActivity);

            }
        });

        btn_ver_todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // View all sets only name, type and sort, so no location, opening time, type or
                // price restriction is added here, unlike the three meal searches.
                PredefinedSearch predefine_search = new PredefinedSearch();
                predefine_search.setSearch_name("Ver todos");
                predefine_search.setSearch_type("restaurants");
                predefine_search.setSort("food");

                Bundle args = UtilsDegusta.predefined_search_to_search_bundle(predefine_search, mActivity);

                if(args != null) {

                    FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                    Fragment resultSearchFragment = new ResultSearchFragment();
                    resultSearchFragment.setArguments(args);

                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_frame, resultSearchFragment, ResultSearchFragment.TAG)
                            .addToBackStack(ResultSearchFragment.TAG)
                            .commitAllowingStateLoss();

                }

                //Analytics
                UtilsDegusta.track_explora_btn("Todos", mActivity);

            }
        });

        //Lo quitamos de un padre previo y lo agregamos al contenedor
        if(layout_explora.getParent() != null){
            ((ViewGroup) layout_explora.getParent()).removeView(layout_explora);
        }

        // addView throws IllegalStateException when the view already has a parent, hence the
        // detach above; each init_populate call inflates a new layout and appends it, so calling
        // it twice adds the section twice.
        container.addView(layout_explora);

    }

}
