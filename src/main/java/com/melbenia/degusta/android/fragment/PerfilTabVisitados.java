/*
 * Lists the restaurants the signed-in user marked as visited, read from the favorites in the
 * activity's session, with a button that shows the current city and country and opens the city
 * picker. onCreateView recomputes the city and country names on every call, but builds the views
 * and the list only on the first call because main_view is cached. fill_list rebuilds restaurants
 * from the session, and then either the list or the empty layout is shown.
 */
package com.melbenia.degusta.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.CambiarCiudadActivity;
import com.melbenia.degusta.android.adapter.VisitadosAdapter;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;

import java.util.ArrayList;
import java.util.List;

public class PerfilTabVisitados extends FragmentDegusta {


    public PerfilTabVisitados() {
    }

    List<Restaurant> restaurants;
    VisitadosAdapter adapter;
    ListView listView;
    LinearLayout ll_empty_visited;
    View main_view;
    TextView btn_change_city;
    int id_city_int;
    String name_city, name_country;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity.login_city();

        // Falls back to 0 and empty names when there is no city or country session; with no
        // country, the button reads "Lima, ".
        id_city_int = mActivity.getSessionCiudad() != null && mActivity.getSessionCiudad().getCiudadInstance() != null ? mActivity.getSessionCiudad().getCiudadInstance().getId_city_int() : 0;
        name_city = mActivity.getSessionCiudad() != null && mActivity.getSessionCiudad().getCiudadInstance() != null ? mActivity.getSessionCiudad().getCiudadInstance().getCity_display_name() : "";
        name_country = mActivity.getSessionCiudad() != null && mActivity.getSessionCiudad().getPaisInstance() != null ? mActivity.getSessionCiudad().getPaisInstance().getCountry_display_name() : "";

        // Because the view is cached, later calls recompute the names but do not update the button
        // text.
        if (main_view == null) {

            main_view = inflater.inflate(R.layout.fragment_perfil_tab_visitados, container, false);

            listView = main_view.findViewById(R.id.listVisitados);

            ll_empty_visited = main_view.findViewById(R.id.ll_empty_visited);

            btn_change_city = main_view.findViewById(R.id.btn_change_city);
            btn_change_city.setText(name_city + ", " + name_country);
            btn_change_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (UtilsDegusta.isFirstClick()) {
                        Intent intent = new Intent(mActivity, CambiarCiudadActivity.class);
                        startActivity(intent);
                    }
                }
            });


            fill_list();

            // Not being logged in and having no visited restaurants both lead to the empty layout.
            if (restaurants != null && restaurants.size() > 0) {

                adapter = new VisitadosAdapter(mActivity, restaurants);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                ll_empty_visited.setVisibility(View.GONE);

            } else {
                listView.setVisibility(View.GONE);
                ll_empty_visited.setVisibility(View.VISIBLE);

            }

        }

        return main_view;
    }

    /**
     * Always starts from a new empty list; it adds entries only when logged in and both favorites
     * and visited are non-null. init_session runs before the session is read.
     */
    public void fill_list() {

        restaurants = new ArrayList<>();
        mActivity.init_session();
        if (mActivity.getSessionDg().isLoggedIn() && mActivity.getSessionDg().getFavorites() != null && mActivity.getSessionDg().getFavorites().getVisited() != null) {

            Restaurant[] losVisitados = mActivity.getSessionDg().getFavorites().getVisited().getRestaurants();
            if (losVisitados != null && losVisitados.length > 0) {
                for (int i = 0; i < losVisitados.length; i++) {
                    restaurants.add(losVisitados[i]);
                }
            }
        }


    }





}
