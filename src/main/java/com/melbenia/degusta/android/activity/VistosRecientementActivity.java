/*
 * Shows the restaurants recently viewed in the current city, read once in onCreate from
 * SessionVistos using the city id. A header shows the city and country display names, and a button
 * opens CambiarCiudadActivity with the REOPEN extra "vistos_recent". When there are no entries the
 * list is hidden and a placeholder naming the city is shown. The Analytics screen event is sent
 * from a worker thread after login_city.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.VistosAdapter;
import com.melbenia.degusta.android.lib.SessionVistos;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.VistosModel;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

public class VistosRecientementActivity extends DegustaBaseActivity {

	ListView listVistos;
	VistosAdapter adapter;
	SessionVistos sessionVistos;
	int id_city_int;
	String name_city;
	TextView tw_ciudad;
	View btn_change_city;
	View holder_no_elements;
	TextView tw_no_elements;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vistos_recientemente);
		baseCreate(savedInstanceState,"VistosRecientementActivity");
		if(getSupportActionBar()!=null) {
			getSupportActionBar().setTitle("");
		}

		setActionbarTitle("Vistos Recientemente");
		alignTitleStart();
		activeDisplayBack();

		login_city();

		// With no city session these fall back to 0 and empty strings, so the placeholder reads
		// "No hay vistos en ".
		id_city_int = (getSessionCiudad()!=null) ? getSessionCiudad().getCiudadInstance().getId_city_int() : 0;
		name_city = (getSessionCiudad()!=null) ? getSessionCiudad().getCiudadInstance().getCity_display_name() : "";
		String name_country = (getSessionCiudad()!=null) ? getSessionCiudad().getPaisInstance().getCountry_display_name() : "";

		holder_no_elements = findViewById(R.id.holder_no_elements);
		tw_no_elements = (TextView) findViewById(R.id.tw_no_elements);
		tw_no_elements.setText("No hay vistos en "+ name_city);
		tw_ciudad = (TextView) findViewById(R.id.tw_ciudad_label);
		tw_ciudad.setText(name_city+", "+ name_country);
		btn_change_city = findViewById(R.id.btn_change_city);
		btn_change_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UtilsDegusta.isFirstClick()) {
					Intent intent = new Intent(getApplicationContext(), CambiarCiudadActivity.class);
					intent.putExtra(CambiarCiudadActivity.REOPEN,"vistos_recent");
					startActivity(intent);
				}
			}
		});

		// Built with the application context plus this activity; it supplies the per-city list
		// read below.
		sessionVistos = new SessionVistos(getApplicationContext(),this);
		listVistos = (ListView) findViewById(R.id.listVistos);

		// Looks up the list by the city's getId value, not by id_city_int; with no city session
		// the model is null and the placeholder is shown.
		VistosModel vistosModel = (getSessionCiudad()!=null) ? sessionVistos.get_city_vistos(getSessionCiudad().getCiudadInstance().getId()) : null;
		// The list is shown only when the model exists and holds at least one restaurant;
		// otherwise the placeholder replaces it.
		if(vistosModel!=null && vistosModel.getRestaurantList()!=null && vistosModel.getRestaurantList().size()>0) {
			adapter = new VistosAdapter(this,vistosModel.getRestaurantList());
			listVistos.setAdapter(adapter);
		} else {
			listVistos.setVisibility(View.GONE);
			holder_no_elements.setVisibility(View.VISIBLE);
		}
		screen_vistos_recientemente();
	}

	public void screen_vistos_recientemente() {
		Thread screen_vistos_recientemente = new Thread(new Runnable() {
			@Override
			public void run() {
				login_city();
				// The null check on the session lets the event be skipped when no city session
				// exists.
				if(getSessionCiudad()!=null && getSessionCiudad().isLoggedIn()) {
					Analytics.with(VistosRecientementActivity.this).screen("", "Vistos Recientemente", new Properties()
							.putValue("ciudad",getSessionCiudad().getCiudadInstance().getName())
							.putValue("ciudad_id_ext",""+getSessionCiudad().getCiudadInstance().getId())
							.putValue("ciudad_id_int",""+getSessionCiudad().getCiudadInstance().getId_city_int())
							.putValue("pais",getSessionCiudad().getPaisInstance().getName())
							.putValue("pais_id",""+getSessionCiudad().getPaisInstance().getId())
					);
				}
			}
		});
		screen_vistos_recientemente.start();
	}

}
