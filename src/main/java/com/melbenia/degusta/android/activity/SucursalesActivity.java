/*
 * Shows the branches of a restaurant group in a list and records analytics for the screen and for
 * phone calls. onCreate reads the restaurant and group ids from the launching intent, starts
 * SucursalesTask, and logs the screen view on a separate thread. The task takes the branch list
 * from the cache or, failing that, fetches it from the API. Back on the main thread it caches
 * fresh results, passes them to populate_sucursales and hides the spinner. phone_dialog dials a
 * branch and sends a tracking event, and phone_trigger_perm asks for the call permission on newer
 * Android versions.
 */
package com.melbenia.degusta.android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.SucursalesAdapter;
import com.melbenia.degusta.android.degustaSDK.ApiDegustaPrivate;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.melbenia.degusta.android.model.Sucursales;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SucursalesActivity extends DegustaBaseActivity {

	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 2;
	int id_restaurant, id_group;
	String name_rest = "";
    int id_ciudad = 0;
	ProgressBar loading;
	ListView lw_sucursales;
	SucursalesAdapter adapter;
    Restaurant restaurantCall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sucursales);
		baseCreate(savedInstanceState, "SucursalesActivity");
		if(getSupportActionBar()!=null){
			getSupportActionBar().setTitle("");
		}
		setActionbarTitle("Sucursales");
		alignTitleStart();
		activeDisplayBack();
		
		loading = (ProgressBar) this.findViewById(R.id.loading);
		lw_sucursales = (ListView) this.findViewById(R.id.lw_sucursales);
	
		// The ids must be read before the task is built at the next step, because the task copies
		// them in its constructor. With no extras both ids stay 0 and name_rest stays empty.
		Bundle extras = this.getIntent().getExtras();
		if(extras!=null){
			id_restaurant = extras.getInt("id_restaurant",0);
			name_rest = extras.getString("name_rest");
			id_group = extras.getInt("id_group", 0);
		}
		new SucursalesTask(id_group, id_restaurant, this).execute("");
		
		screen_sucursales();
		
	}
	
	/**
	 * Registra la pantalla de sucursales en Segment
	 */
	public void screen_sucursales(){
		// Runs off the main thread, so nothing on screen waits for login_city or the Segment call.
		new Thread(new Runnable() {		
			@Override
			public void run() {
                login_city();
                // The event is sent only when a session city exists. The country-specific key uses
                // the lowercased country name, so a country named "Chile" with restaurant 12 adds
                // "chile_id_rest" = "12".
                if(getSessionCiudad() != null  && getSessionCiudad().getCiudadInstance() != null){
                    Analytics.with(SucursalesActivity.this).screen("", "Sucursales",
                            new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                    .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                    .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                    .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                    .putValue("pais_id", getSessionCiudad().getPaisInstance().getId()+"")
                                    .putValue("nombre_restaurante", name_rest)
                                    .putValue("id_rest", id_restaurant+"")
                                    .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", id_restaurant + ""));
                }
			}
		}).start();
	}
	
	public void hide_main_progress(){
		loading.setVisibility(View.GONE);
	}
	
	/**
	 * Builds the list only when the response has a non-empty restaurant array. Any null level or
	 * an empty array leaves the list without an adapter, so it stays blank. The title becomes
	 * "Sucursales de " plus the group name only when that name is non-empty.
	 */
	public void populate_sucursales(Sucursales sucursales){
		if(sucursales != null){
			if(sucursales.getItems()!=null){
				if(sucursales.getItems().getRestaurants()!=null){
					if(sucursales.getItems().getRestaurants().length > 0){
						if(sucursales.getGroup_name() != null && !sucursales.getGroup_name().isEmpty())
							setActionbarTitle("Sucursales de "+sucursales.getGroup_name());
						List<Restaurant> lst_rests = Arrays.asList(sucursales.getItems().getRestaurants());
						adapter = new SucursalesAdapter(SucursalesActivity.this, lst_rests);
						lw_sucursales.setAdapter(adapter);
					}
				}
			}
		}
	}
	
	/**
	 * A call is placed only when the branch has a non-empty main phone, but the number actually
	 * dialled is the separate dial phone. The call is tracked right after dialling starts.
	 */
	public void phone_dialog(Restaurant restaurant){
		if(restaurant != null){
			if(restaurant.getContact_info().getMain_phone() != null && !restaurant.getContact_info().getMain_phone().isEmpty()){
				UtilsDegusta.make_dial(this, restaurant.getContact_info().getDial_phone());
				track_llamado(restaurant);
			}
		}
	}
	
	/**
	 * Sends the "Restaurante Llamado" event from a new thread, tagged with origin
	 * "lista_sucursales" and the branch's plan letter. Nothing is sent unless the session reports
	 * a login.
	 */
	public void track_llamado(final Restaurant restaurantCall){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(SucursalesActivity.this != null){
                    login_city();
					if(getSessionCiudad().isLoggedIn()){
                        Analytics.with(SucursalesActivity.this).track("Restaurante Llamado",
                                new Properties().putValue("ciudad", getSessionCiudad().getCiudadInstance().getName())
                                        .putValue("ciudad_id_ext", getSessionCiudad().getCiudadInstance().getId()+"")
                                        .putValue("ciudad_id_int", getSessionCiudad().getCiudadInstance().getId_city_int()+"")
                                        .putValue("nombre_restaurante", restaurantCall.getRestaurant_name())
                                        .putValue("pais", getSessionCiudad().getPaisInstance().getName())
                                        .putValue("pais_id", getSessionCiudad().getPaisInstance().getId() + "")
                                        .putValue("id_rest", restaurantCall.getId()+"")
                                        .putValue(getSessionCiudad().getPaisInstance().getName().toLowerCase() + "_id_rest", restaurantCall.getId()+"")
                                        .putValue("origen", "lista_sucursales")
                                        .putValue("plan", restaurantCall.getPlan_letter()));
					}
				}

				
			}
		}).start();
	}
	
	/**
	 * Stores the branch, then on Android 6.0 and later asks for CALL_PHONE if it is not yet
	 * granted. Below that version the permission is granted at install time, so nothing is
	 * requested.
	 */
	public void phone_trigger_perm(Restaurant restaurant){
		this.restaurantCall = restaurant;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.CALL_PHONE)
	                != PackageManager.PERMISSION_GRANTED) {

	            ActivityCompat.requestPermissions(this,
	                    new String[]{Manifest.permission.CALL_PHONE},
	                    MY_PERMISSIONS_REQUEST_CALL_PHONE);

	            
	        }
	    }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                
	            } else {

	            }
	            return;
	        }

	    }
	}
	

	
	/**
	 * Static, so it holds no hidden reference to the activity. The activity is reached only
	 * through weakActivty, and each callback skips its work when the activity has been collected.
	 */
	static class SucursalesTask extends AsyncTask<String, Integer, String>{

		WeakReference<SucursalesActivity> weakActivty;

		ApiDegustaPrivate apiRequest;
		int id_group, id_restaurant;
        Gson gson = new Gson();
		String key_cache_sucursales;
        /**
         * Set in doInBackground when the result came from the cache. onPostExecute reads it to
         * skip both the status check and the cache write.
         */
        boolean cached_sucursales = false;
		public SucursalesTask(int id_group, int id_restaurant, SucursalesActivity activity){
			this.weakActivty = new WeakReference<SucursalesActivity>(activity);
			this.id_group = id_group;
			this.id_restaurant = id_restaurant;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			SucursalesActivity activity = this.weakActivty.get();
			String resp = null;
			if(activity != null){
				apiRequest = new ApiDegustaPrivate(activity);
                // The key joins a constant prefix with both ids: restaurant 12 in group 3 gives
                // the prefix followed by "_12_3", so each pair of ids gets its own entry.
                key_cache_sucursales = CacheKeys.PHOTOS_USER_REST + "_" + id_restaurant + "_" + id_group;
                try{
                    Sucursales resp_c = Reservoir.get(key_cache_sucursales, Sucursales.class);
                    // A null or expired entry is deleted and an exception is thrown on purpose.
                    // That way every miss, including any error from the cache read itself, falls
                    // through to the API call in the catch block.
                    if(resp_c != null && !CacheKeys.is_expire(resp_c.getExpire_time())){
                        // The cached object is turned back into JSON so that both paths hand
                        // onPostExecute the same kind of string.
                        resp = gson.toJson(resp_c);
                        cached_sucursales = true;
                    }else{
                        Reservoir.delete(key_cache_sucursales);
                        throw new Exception();
                    }
                }catch (Exception e) {
                    // The request uses only id_group; id_restaurant appears only in the cache key.
                    JSONObject resp_api = apiRequest.get_subsidiaries(id_group);
                    if (resp_api != null) resp = resp_api.toString();
                }
			}
			// Null when the activity is gone or the API returned nothing; onPostExecute then only
			// hides the spinner.
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			SucursalesActivity activity = this.weakActivty.get();
			if(result == null && activity != null){
				activity.hide_main_progress();
			}
			if(result != null && activity != null){
				Log.v("resp_sucursales", result);
				//actualizamos la UI
				if(apiRequest.getRequest_code() == 200 || cached_sucursales == true){
					Sucursales sucursales = gson.fromJson(result, Sucursales.class);
                    if(sucursales != null && !cached_sucursales){
                        try{
                            // A result fresh from the API is stored with a two-minute expiry; a
                            // cached one keeps its original expiry. A failed write is only logged.
                            sucursales.setExpire_time(CacheKeys.get_expire_time(CacheKeys.TWO_MINUTES));
                            Reservoir.put(key_cache_sucursales, sucursales);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
					activity.populate_sucursales(sucursales);
				}
				activity.hide_main_progress();
			}
		}	
	}

}
