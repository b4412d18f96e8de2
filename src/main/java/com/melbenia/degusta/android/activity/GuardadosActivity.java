/*
 * Shows the saved (favorite) restaurants held in the user's session for the selected city, under a
 * header with city and country and a button to change city. onCreate registers a non-exported
 * receiver, reads the city session, fills the restaurants list through fill_list, and then either
 * binds a GuardadosAdapter or hides the list and shows an empty-state panel. ListReceiver handles
 * two in-app broadcasts: ACTION_LOADING shows a progress bar, and ACTION_LIST_REFRESH rebuilds the
 * list from the session and swaps in a new adapter. The screen view is reported to Segment on a
 * background thread, and the receiver is unregistered in onDestroy.
 */
package com.melbenia.degusta.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.GuardadosAdapter;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

public class GuardadosActivity extends DegustaBaseActivity {

    /**
     * Broadcast action that makes ListReceiver re-read the favorites from the session and replace
     * the adapter.
     */
    public static final String ACTION_LIST_REFRESH = "saved.ACTION_LIST_REFRESH";
    /**
     * Broadcast action that shows the progress bar and hides the empty-state panel; it does not
     * reload the list.
     */
    public static final String ACTION_LOADING = "visited.ACTION_LOADING";

    /**
     * Replaced by fill_list on create and on each refresh; it is set to null only for the moment
     * between clearing and refilling in ListReceiver.
     */
    List<Restaurant> restaurants;
    ListView listView;
    GuardadosAdapter adapter;

    View btn_change_city;
    String name_city;
    TextView tw_ciudad;

    View holder_no_elements;
    TextView tw_title, tw_no_elements;

    /**
     * Falls back to 0 when the session has no city.
     */
    int id_city_int;

    private ListReceiver listReceiver;
    ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guardados);
        baseCreate(savedInstanceState, "GuardadosActivity");

        // declare broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LIST_REFRESH);
        filter.addAction(ACTION_LOADING);
        listReceiver = new ListReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app; this registration
        // must stay matched by the unregisterReceiver call in onDestroy.
        ContextCompat.registerReceiver(this, listReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // top header
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        setActionbarTitle("Favoritos");
        alignTitleStart();
        activeDisplayBack();

        // defino elementos de ciudad, pais y cambiar ciudad
        login_city();
        // Both this line and the next fall back (0 and "") when the session or its city instance
        // is missing, so the header texts still build; with no city the title reads "¡Aún no
        // tienes Favoritos en !".
        id_city_int = getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null ? getSessionCiudad().getCiudadInstance().getId_city_int() : 0;
        name_city = getSessionCiudad() != null && getSessionCiudad().getCiudadInstance() != null ? getSessionCiudad().getCiudadInstance().getCity_display_name() : "";
        String name_country = "";
        if (getSessionCiudad() != null) {
            name_country = getSessionCiudad().getPaisInstance().getCountry_display_name();
        }
        loading = (ProgressBar) findViewById(R.id.firstTimeLoading);
        holder_no_elements = findViewById(R.id.holder_no_elements);
        tw_no_elements = (TextView) findViewById(R.id.tw_no_elements);
        tw_title = (TextView) findViewById(R.id.tw_title);
        tw_no_elements.setText("presiona en el icono del corazón en un restaurante para que quede guardado en esta sección");
        tw_title.setText("¡Aún no tienes Favoritos en " + name_city + "!");

        // change city
        tw_ciudad = (TextView) findViewById(R.id.tw_ciudad_label);
        tw_ciudad.setText(name_city + ", " + name_country);
        btn_change_city = findViewById(R.id.btn_change_city);
        btn_change_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFirstClick filters out repeated taps so a double tap does not open the city
                // picker twice.
                if (UtilsDegusta.isFirstClick()) {
                    Intent iHome = new Intent(getApplicationContext(), CambiarCiudadActivity.class);
                    iHome.putExtra(CambiarCiudadActivity.REOPEN, "guardados");
                    startActivity(iHome);
                }
            }
        });

        // lleno la lista
        listView = (ListView) findViewById(R.id.listGuardados);
        fill_list();
        // When the list is empty no adapter is set here at all; the ListView is hidden and the
        // empty-state holder shown instead.
        if (restaurants != null && restaurants.size() > 0) {
            adapter = new GuardadosAdapter(this, restaurants);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            holder_no_elements.setVisibility(View.VISIBLE);
        }

        // log screen
        screen_guardados();
    }

    ///////////////////////////////////////////////////////////////////////
    // segment
    ///////////////////////////////////////////////////////////////////////

    public void screen_guardados() {
        // Runs off the main thread: it refreshes the city session with login_city, and only when a
        // city is selected sends the "Perfil Guardados" screen with city and country names and
        // ids, the ids turned into strings.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // seteo session ciudad
                login_city();
                // si el usuario seleccionó ciudad
                if (getSessionCiudad().isLoggedIn()) {
                    Analytics.with(GuardadosActivity.this).screen("", "Perfil Guardados", new Properties()
                            .putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                            .putValue("ciudad_id_ext", "" + getSessionCiudad().getCiudadInstance().getId())
                            .putValue("ciudad_id_int", "" + getSessionCiudad().getCiudadInstance().getId_city_int())
                            .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                            .putValue("pais_id", "" + getSessionCiudad().getPaisInstance().getId())
                    );
                }
            }
        });
        t.start();
    }

    // llenar la lista 'restaurants'
    public void fill_list() {
        // Starts from a fresh list each call, so after this method restaurants is never null, only
        // empty when the session has nothing saved.
        restaurants = new ArrayList<>();

        // inicializo sesion
        init_session();

        // Every link of the session chain is checked because any may be absent; the saved
        // restaurants are then copied in array order.
        if (getSessionDg().isLoggedIn() && getSessionDg().getFavorites() != null && getSessionDg().getFavorites().getSaved() != null) {

            Restaurant[] r = getSessionDg().getFavorites().getSaved().getRestaurants();

            if (r != null && r.length > 0) {
                for (int i = 0; i < r.length; i++) {
                    restaurants.add(r[i]);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(listReceiver);
    }

    ///////////////////////////////////////////////////////////////////////
    // eventos
    ///////////////////////////////////////////////////////////////////////

    class ListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Refresh path: clears the old list and adapter, refills from the session, and sets an
            // adapter in both branches so the ListView never keeps stale rows from the previous
            // adapter.
            if (intent.getAction().equals(ACTION_LIST_REFRESH)) {
                holder_no_elements.setVisibility(View.GONE);
                if (loading != null) loading.setVisibility(View.GONE);
                adapter = null;
                restaurants = null;
                fill_list();
                if (restaurants != null && restaurants.size() > 0) {
                    adapter = new GuardadosAdapter(GuardadosActivity.this, restaurants);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    // An adapter over an empty list is still built, so the setAdapter call below
                    // replaces any earlier rows.
                    restaurants = new ArrayList<>();
                    adapter = new GuardadosAdapter(GuardadosActivity.this, restaurants);
                    listView.setVisibility(View.GONE);
                    holder_no_elements.setVisibility(View.VISIBLE);
                }
                listView.setAdapter(adapter);
            }

            // Only toggles visibility; the list stays as it is until an ACTION_LIST_REFRESH
            // arrives.
            if (intent.getAction().equals(ACTION_LOADING)) {
                holder_no_elements.setVisibility(View.GONE);
                if (loading != null) loading.setVisibility(View.VISIBLE);
            }

        }
    }

}
