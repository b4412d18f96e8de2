/*
 * Shows the recommended dishes of one restaurant and lets the user recommend another dish by name.
 * onCreate first reads the intent extras into the three fields, and populate_view, the send
 * handler and the analytics thread all read those fields afterwards. Sending a dish checks a list
 * of (restaurant id, dish name) pairs kept by SessionLikePlato and refuses exact repeats.
 * Otherwise it appends the pair, saves the whole list back and starts RecommendedDishTask. The
 * Analytics screen event runs on a separate thread so it stays off the UI thread.
 */
package com.melbenia.degusta.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.melbenia.degusta.android.AsyncTask.RecommendedDishTask;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.PlatoRecomendadosAdapter;
import com.melbenia.degusta.android.lib.SessionLikePlato;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.DishesRestaurant;
import com.melbenia.degusta.android.model.RecommendDishSession;
import com.melbenia.degusta.android.model.SessionModelRecommendDish;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

public class VerMasPlatosActivity extends DegustaBaseActivity {

	/**
	 * Restaurant data taken from the intent extras by get_dishes_data; all three keep their
	 * defaults (null, null, 0) when the intent has no extras.
	 */
	String name_rest;
	DishesRestaurant resultDishes;
	int id_restaurant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ver_mas_platos);
		baseCreate(savedInstanceState, "VerMasPlatosActivity");
		if(getSupportActionBar()!=null) {
			getSupportActionBar().setTitle("");
		}
		alignTitleStart();
		activeDisplayBack();
		setActionbarTitle("Platos recomendados");
		// Must run before populate_view, event_recommend_dish and screen_platos, because they all
		// read the fields this call fills.
		get_dishes_data();
		populate_view();
		event_recommend_dish();
		screen_platos();
	}

	public void get_dishes_data() {
		Bundle extras = getIntent().getExtras();
		if(extras!=null) {
			String json_result = extras.getString("dishes_data");
			Gson gson = new Gson();
			// Gson returns null when the "dishes_data" extra is absent, and populate_view then
			// leaves the list without an adapter.
			resultDishes = gson.fromJson(json_result, DishesRestaurant.class);
			name_rest = extras.getString("name_rest");
			// getInt gives 0 when the key is missing, and the send handler treats an id of 0 or
			// less as invalid.
			id_restaurant = extras.getInt("id_restaurant");
		}
	}

	public void populate_view() {
		if(name_rest!=null && !name_rest.isEmpty()) {

		}
		// The adapter gets the whole parsed DishesRestaurant plus the restaurant id.
		if(resultDishes!=null) {
			ListView listView =(ListView) findViewById(R.id.listview_plato_recomendado);
			PlatoRecomendadosAdapter dish_adapter = new PlatoRecomendadosAdapter(this,resultDishes,id_restaurant);
			listView.setAdapter(dish_adapter);
		}
	}

	public void screen_platos() {
		// Runs login_city and the session lookups on a worker thread, so the screen event does not
		// hold up onCreate.
		Thread screen_platos = new Thread(new Runnable() {
			@Override
			public void run() {
				login_city();
				if(getSessionCiudad().isLoggedIn()) {
					// The last property key is built from the country name, so a country named
					// "Peru" gives the key "peru_id_rest" with the restaurant id as its value.
					Analytics.with(VerMasPlatosActivity.this).screen("", "Platos Recomendados", new Properties()
							.putValue("ciudad",getSessionCiudad().getCiudadInstance().getName())
							.putValue("ciudad_id_ext",""+ getSessionCiudad().getCiudadInstance().getId())
							.putValue("ciudad_id_int",""+ getSessionCiudad().getCiudadInstance().getId_city_int())
							.putValue("pais",getSessionCiudad().getPaisInstance().getName())
							.putValue("pais_id",""+ getSessionCiudad().getPaisInstance().getId())
							.putValue("nombre_restaurante",name_rest)
							.putValue("id_rest",""+id_restaurant)
							.putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase()+"_id_rest",""+id_restaurant)
					);
				}
			}
		});
		screen_platos.start();

	}

	public void event_recommend_dish() {
		final EditText name_dish = (EditText) findViewById(R.id.edittext_name_dish);
		final Button btn_send_dish = (Button) findViewById(R.id.btn_send_dish);

		// The button's enabled state follows the field: any non-empty text enables it and an empty
		// field disables it.
		name_dish.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(name_dish.getText().toString().isEmpty()) {
					btn_send_dish.setEnabled(false);
				} else {
					btn_send_dish.setEnabled(true);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btn_send_dish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is acted on only when UtilsDegusta.isFirstClick() returns true and the
				// button is currently enabled.
				if(UtilsDegusta.isFirstClick() && btn_send_dish.isEnabled()) {

					// An empty name and a missing restaurant id both lead to the same message.
					if(name_dish.getText()==null || name_dish.getText().toString().isEmpty() || id_restaurant<=0) {
						UtilsDegusta.show_accept_msg(actual_activity,"Debe escribir el nombre del plato.");
					} else {

						SessionLikePlato sessionLikePlato = new SessionLikePlato(actual_activity,actual_activity);
						SessionModelRecommendDish modelRecommendDish = sessionLikePlato.getRecommendedByUser();
						// Stays null when nothing has been stored yet, and the list is then
						// created at the add step.
						List<RecommendDishSession> list_session = null;
						if(modelRecommendDish!=null) {
							list_session = sessionLikePlato.getRecommendedByUser().getSessions();
						}

						RecommendDishSession new_session = new RecommendDishSession();
						new_session.setId_restaurant(id_restaurant);
						new_session.setName_dish(name_dish.getText().toString());

						boolean dish_inside = false;
						if(list_session!=null) {
							for(RecommendDishSession session : list_session) {
								// Matches need the exact same restaurant id and a case-sensitive
								// equal name, so "Ceviche" and "ceviche" count as two different
								// dishes.
								if(session.getName_dish().equals(new_session.getName_dish()) && session.getId_restaurant()==new_session.getId_restaurant()) {
									dish_inside=true;
									break;
								}
							}

						}

						if(dish_inside) {
							// Ya ha recomendado este plato
							UtilsDegusta.show_accept_msg(actual_activity,"Ya recomendaste este plato");
						} else {

							if(list_session==null) {
								list_session = new ArrayList<RecommendDishSession>();
							}

							// The new model holds every stored pair plus the new one, and it
							// replaces what was saved before.
							list_session.add(new_session);
							SessionModelRecommendDish new_model = new SessionModelRecommendDish();
							new_model.setSessions(list_session);


							sessionLikePlato.createRecommendedDishSession(new_model);

							new RecommendedDishTask(id_restaurant,name_dish.getText().toString(),actual_activity).execute("");


						}

						// Clears the field in both the duplicate and the new case; clearing fires
						// onTextChanged, which disables the button again.
						name_dish.setText("");
						actual_activity.hideSoftKeyboard();

					}
				}
			}
		});

	}

}
