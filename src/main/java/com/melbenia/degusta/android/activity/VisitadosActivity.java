/*
 * Lists the restaurants marked as visited in the user's session, under a header with the current
 * city and a button that opens CambiarCiudadActivity. The list is built in onCreate by fill_list
 * and rebuilt whenever the ListReceiver gets ACTION_LIST_REFRESH. ACTION_LOADING only hides the
 * empty placeholder and shows the progress bar until a refresh arrives. The receiver is registered
 * in onCreate and unregistered in onDestroy. The Analytics screen event is sent from a worker
 * thread.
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
import com.melbenia.degusta.android.adapter.VisitadosAdapter;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

public class VisitadosActivity extends DegustaBaseActivity {

	/**
	 * Broadcast actions handled by ListReceiver; because the receiver is not exported, only
	 * broadcasts sent from inside this app reach it.
	 */
	public static final String ACTION_LIST_REFRESH = "visited.ACTION_LIST_REFRESH";
	public static final String ACTION_LOADING = "visited.ACTION_LOADING";
	/**
	 * Created and registered in onCreate and released in onDestroy; the two calls must stay paired
	 * or the receiver is left registered.
	 */
	private ListReceiver listReceiver;

	ListView listView;
	VisitadosAdapter adapter;
	int id_city_int;
	String name_city;
	List<Restaurant> restaurants;
	TextView tw_ciudad;
	View btn_change_city;
	View holder_no_elements;
	TextView tw_no_elements;
	ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitados);
		baseCreate(savedInstanceState,"VisitadosActivity");

		// Receivers para Updates de la lista
		IntentFilter filters = new IntentFilter();
		filters.addAction(ACTION_LIST_REFRESH);
		filters.addAction(ACTION_LOADING);
		// Registro de receivers
		this.listReceiver = new ListReceiver();
		ContextCompat.registerReceiver(this,this.listReceiver, filters, ContextCompat.RECEIVER_NOT_EXPORTED);

		if(getSupportActionBar()!=null) {
			getSupportActionBar().setTitle("");
		}

		setActionbarTitle("Visitados");
		alignTitleStart();
		activeDisplayBack();

		login_city();

		// Falls back to 0 and an empty name when there is no city session or no city in it, so the
		// labels show "No tienes visitados en " with nothing after it.
		id_city_int = (getSessionCiudad()!=null && getSessionCiudad().getCiudadInstance()!=null) ? getSessionCiudad().getCiudadInstance().getId_city_int() : 0;
		name_city = (getSessionCiudad()!=null && getSessionCiudad().getCiudadInstance()!=null) ? getSessionCiudad().getCiudadInstance().getName() : "";
		String name_country = (getSessionCiudad()!=null) ? getSessionCiudad().getPaisInstance().getCountry_display_name() : "";
		loading = findViewById(R.id.firstTimeLoading);
		holder_no_elements = findViewById(R.id.holder_no_elements);
		tw_no_elements = (TextView) findViewById(R.id.tw_no_elements);
		tw_no_elements.setText("No tienes visitados en "+ name_city);
		tw_ciudad = (TextView) findViewById(R.id.tw_ciudad_label);
		tw_ciudad.setText(name_city+", "+ name_country);
		btn_change_city = findViewById(R.id.btn_change_city);
		btn_change_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UtilsDegusta.isFirstClick()) {
					Intent intent = new Intent(getApplicationContext(), CambiarCiudadActivity.class);
					// The REOPEN extra "visitados" is passed to the city-change screen.
					intent.putExtra(CambiarCiudadActivity.REOPEN,"visitados");
					startActivity(intent);
				}
			}
		});

		listView = (ListView) findViewById(R.id.listVisitados);

		fill_list();

		// With no visited restaurants the list is hidden and the "no elements" holder is shown in
		// its place.
		if(restaurants!=null && restaurants.size()>0) {
			adapter = new VisitadosAdapter(this,restaurants);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			holder_no_elements.setVisibility(View.VISIBLE);
		}

		screen_visitados();
	}

	public void screen_visitados() {
		Thread screen_visitados = new Thread(new Runnable() {
			@Override
			public void run() {
				login_city();
				if(getSessionCiudad().isLoggedIn()) {
					Analytics.with(VisitadosActivity.this).screen("", "Perfil Visitados", new Properties()
							.putValue("ciudad",getSessionCiudad().getCiudadInstance().getName())
							.putValue("ciudad_id_ext",""+getSessionCiudad().getCiudadInstance().getId())
							.putValue("ciudad_id_int",""+getSessionCiudad().getCiudadInstance().getId_city_int())
							.putValue("pais",getSessionCiudad().getPaisInstance().getName())
							.putValue("pais_id",""+getSessionCiudad().getPaisInstance().getId())
					);
				}
			}
		});
		screen_visitados.start();

	}

	public void fill_list() {
		// After this method restaurants is never null: it is empty when the user is not logged in
		// or when favorites or their visited entry are missing.
		restaurants = new ArrayList<Restaurant>();
		init_session();

		// Each level of the chain is checked before it is used, because favorites and their
		// visited entry may be absent.
		if(getSessionDg().isLoggedIn() && getSessionDg().getFavorites() !=null && getSessionDg().getFavorites().getVisited() !=null) {
			Restaurant [] visitados_array = getSessionDg().getFavorites().getVisited().getRestaurants();

			if(visitados_array !=null && visitados_array.length>0){
				// Copies the session array into the list in the same order.
				for(int i = 0; i< visitados_array.length; i++) {
					restaurants.add(visitados_array[i]);
				}
			}
		}

	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can change views
	 * directly.
	 */
	class ListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals(ACTION_LIST_REFRESH)) {
				holder_no_elements.setVisibility(View.GONE);
				if(loading!=null) loading.setVisibility(View.GONE);
				// Drops the old adapter and list, so the rebuild reads the latest session data.
				adapter=null;
				restaurants=null;
				fill_list();
				if(restaurants!=null && restaurants.size()>0) {
					adapter = new VisitadosAdapter(VisitadosActivity.this,restaurants);
					listView.setVisibility(View.VISIBLE);
				} else {
					// On an empty result, an empty adapter is still set and the placeholder is
					// shown, replacing any rows left from before.
					restaurants = new ArrayList<Restaurant>();
					adapter = new VisitadosAdapter(VisitadosActivity.this,restaurants);
					listView.setVisibility(View.GONE);
					holder_no_elements.setVisibility(View.VISIBLE);
				}
				listView.setAdapter(adapter);
			}
			
			// Shows the progress bar and hides the placeholder; a later ACTION_LIST_REFRESH hides
			// the bar again.
			if(intent.getAction().equals(ACTION_LOADING)) {
				holder_no_elements.setVisibility(View.GONE);
				if(loading!=null) loading.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.listReceiver);
	}
}
