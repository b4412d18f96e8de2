/*
 * Shows a full-screen dialog that lists the current city's establishment types as checkboxes and
 * pre-ticks the ones saved in the cached search filters. onCreateView builds the toolbar, reads
 * the cached selection and then fills the list, so the previous choices exist before the adapter
 * is created. Tapping the OK action joins the checked types, hands the list to the
 * FiltrosSearchDialog found by its tag, refreshes that dialog's summary text and closes this one.
 * The close icon dismisses without passing anything back.
 */
package com.melbenia.degusta.android.dialogFragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.activity.DegustaBaseActivity;
import com.melbenia.degusta.android.adapter.EstablecimientosChkBoxAdapter;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EstablecimientoFiltrosSearchDialog extends DialogFragment {

	/**
	 * Cast from the host in onCreate, so the host must be a DegustaBaseActivity; it is the context
	 * used for status bar colors.
	 */
	DegustaBaseActivity mActivity;
	/**
	 * Stays null when the city has no establishment types, which preparar_ok checks before reading
	 * the adapter.
	 */
	StickyListHeadersListView stickyList;
    /**
     * Types checked in the last saved filter; null when nothing is cached or reading the cache
     * throws, so nothing is pre-ticked.
     */
    String[] establecimientos_prev_checked;
    SessionCiudad sessionCiudad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
	    setHasOptionsMenu(true);
	    mActivity = (DegustaBaseActivity) getActivity();
	}

	@Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.dialog_fragment_establecimiento_filtros_search, container);
	     
		 // The window feature has to be requested before the dialog content is shown, so it is set
		 // while the view is being built.
		 getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		 set_title(view, "Tipo de establecimiento");
	     crear_toolbar(view);
	     // Must run before populate_establecimientos, because the adapter receives
	     // establecimientos_prev_checked when it is constructed.
	     preparar_saved_establecimientos();
	     populate_establecimientos(view);
	     
	     return view;
   }
	
	public void populate_establecimientos(View view){

		sessionCiudad = new SessionCiudad(getActivity().getApplicationContext(), getActivity());
		
		// With a null or empty type array no adapter is set and stickyList stays unassigned.
		if(sessionCiudad.getCiudadInstance().getEstablishment_types() != null && sessionCiudad.getCiudadInstance().getEstablishment_types().length > 0){

			String[] establishment_types = sessionCiudad.getCiudadInstance().getEstablishment_types();

			// Copies element by element into a new array, so the adapter holds its own array
			// object rather than the one kept by the city instance.
			String[] establecimientos = new String[establishment_types.length];

			for(int i = 0; i < establishment_types.length; i++){
				establecimientos[i] = establishment_types[i];
			}

			stickyList = (StickyListHeadersListView) view.findViewById(R.id.lw_establecimientos);

			EstablecimientosChkBoxAdapter adapter = new EstablecimientosChkBoxAdapter(getActivity(), establecimientos, establecimientos_prev_checked);
			stickyList.setAdapter(adapter);
		}

	}
	
	public void preparar_saved_establecimientos(){
		
		try{
			// Checking the key first avoids reading a missing entry; any exception from the cache
			// is printed and swallowed, leaving the previous selection null.
			if(Reservoir.contains(CacheKeys.FILTERS_SEARCH)){
				ParamsFiltersModel params_filters_model = Reservoir.get(CacheKeys.FILTERS_SEARCH, ParamsFiltersModel.class);
				
				if(params_filters_model != null)
					establecimientos_prev_checked = params_filters_model.getType();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	public void preparar_ok(){
		
		// Without a list (a city with no types) an empty selection is used, which leads to the
		// default label below.
		List<String> establecimientos_selected = (stickyList != null) ? ((EstablecimientosChkBoxAdapter) stickyList.getAdapter()).getEstablecimientos_selected() : new ArrayList<String>();
		String establecimientos_str = "";
		int contator = 0;
		// Joins names with ", " and no leading separator: for Bar and Cafe the counter is 0 then
		// 1, giving "Bar, Cafe".
		for(String establecimiento : establecimientos_selected){
			establecimientos_str += (contator == 0) ? establecimiento : ", " + establecimiento;
			contator++;
		}
		
		// If the parent filter dialog is not found by its tag, the selection is dropped and this
		// dialog still closes.
		FiltrosSearchDialog filtrosSearchDialog  = (FiltrosSearchDialog)getActivity().getSupportFragmentManager().findFragmentByTag(FiltrosSearchDialog.TAG);

		if(filtrosSearchDialog != null){
			
			filtrosSearchDialog.setEstablecimientos_selected(establecimientos_selected);
			// The selection is stored before prepare_filter_model runs, so the rebuilt filter
			// model includes it.
			filtrosSearchDialog.prepare_filter_model();

			// The summary label is only updated when the parent dialog currently has a view.
			if(filtrosSearchDialog.getView() != null){

				TextView tw_establecimiento_selected = (TextView) filtrosSearchDialog.getView().findViewById(R.id.tw_establecimiento_selected);

				// A non-empty selection is shown in blue; an empty one resets the label to the
				// gray default text.
				if(establecimientos_selected.size() > 0){
					tw_establecimiento_selected.setText(establecimientos_str);
					tw_establecimiento_selected.setTextColor(getResources().getColor(R.color.foodieblue));
				}else{
					tw_establecimiento_selected.setText("Todos los Lugares");
					tw_establecimiento_selected.setTextColor(getResources().getColor(R.color.text_gray));
				}

			}

		}
		
		dismiss();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() == null){
			return;
		}
	
		// Both dimensions fill the screen; the window size is applied here once the dialog window
		// exists.
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setLayout(width, height);
		getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);
		// Zero selects the environment-based default branch rather than a color resource.
		set_status_bar_color(0);
	}
	
	public void set_status_bar_color(int color){
	
		if (getDialog() == null){
			return;
		}
	
		Dialog dialog = getDialog();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
       	dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
       	
       	// A positive value is treated as a color resource id and clears the light status bar flag;
       	// zero or negative uses the default branch.
       	if(color > 0){
       		dialog.getWindow().getDecorView().setSystemUiVisibility(0);
    	    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, color));
		}else{
			
			SessionCommonPref session = new SessionCommonPref(mActivity);
			// Below Android M the default branch changes nothing beyond the two window flags set
			// above.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //If background light then set dark gray the status bar icons and info/number
				
				//Sandbox environment gets its own status bar color
				if(session.get_environment().equalsIgnoreCase("https://sandbox.foodguide.example/"))
	  	            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.tuscany_yellow));
				else
	  	            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
			}
		}
       	
 	}
	
	public void set_title(View view, String title){
	    TextView toolbar_title = (TextView) view.findViewById(R.id.toolbar_title_dialog);
	    toolbar_title.setText(title);
	 }
	
	 public void crear_toolbar(View view){
		 
		Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar_degusta_dialog);
	    mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon_black));
	    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	         dismiss();
	      }
	    });
	    
	    // Inflates the OK menu and replaces its item with a custom action view, so the click
	    // listener is attached to that view instead of going through menu callbacks.
	    try {
			mToolbar.inflateMenu(R.menu.ok_filtros);
			MenuItem item_ok = mToolbar.getMenu().findItem(R.id.btn_menu_ok);
			MenuItemCompat.setActionView(item_ok, R.layout.layout_menuitem_gancho_ok);
			
			View custom_view = MenuItemCompat.getActionView(item_ok);
			custom_view.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// preparar_ok runs only when UtilsDegusta.isFirstClick() returns true, which
	            	// filters repeated taps.
	            	if(UtilsDegusta.isFirstClick()){
	            		preparar_ok();
	            	}
	            }
	        });
			
		} catch (ClassCastException e) {
			// A ClassCastException during menu setup is printed and the dialog keeps showing
			// without the OK action wired.
			e.printStackTrace();
		}
	 }
	 
	
}
