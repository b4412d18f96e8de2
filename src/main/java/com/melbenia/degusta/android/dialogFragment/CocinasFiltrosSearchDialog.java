/*
 * Shows a full-screen dialog that lists the current city's cuisines as checkboxes and hands the
 * chosen ones back to the FiltrosSearchDialog found by its tag. onCreateView sets the title and
 * toolbar, reads the cached search filters into cocinas_prev_checked, and then builds the adapter
 * with that previous selection. The reading must come before populate_cocinas, or the list opens
 * with nothing pre-checked. The toolbar's OK view calls preparar_ok, which joins the selected
 * names, updates the parent dialog's filter model and summary text, and then dismisses.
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
import android.view.ViewGroup.LayoutParams;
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
import com.melbenia.degusta.android.adapter.CocinasCheckBoxAdapter;
import com.melbenia.degusta.android.degustaSDK.ParamsFiltersModel;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.SessionCiudad;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CocinasFiltrosSearchDialog extends DialogFragment{

    DegustaBaseActivity mActivity;
    StickyListHeadersListView stickyList;
    SessionCiudad sessionCiudad;

    /**
     * Cuisines checked in the last cached search, passed unchanged to the adapter; stays null when
     * no cached filters exist or reading them fails.
     */
    String[] cocinas_prev_checked;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOGFULL);
        setHasOptionsMenu(true);
        mActivity = (DegustaBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //noinspection ConstantConditions
      final View view = inflater.inflate(R.layout.dialogfragment_cocinas_filtros_search, container);
        // Drops the dialog's title bar; requestFeature only takes effect before the window content
        // is set, which DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        set_title(view,"Tipos de cocina");

        crear_toolbar(view);

        preparar_saved_cocinas();

        populate_cocinas(view);


        return view;

    }

    public void preparar_saved_cocinas(){
        // Any cache error is only printed, so the list still shows, just without pre-checked
        // items.
        try {
            if(Reservoir.contains(CacheKeys.FILTERS_SEARCH))
            {
                ParamsFiltersModel prev_filters=Reservoir.get(CacheKeys.FILTERS_SEARCH,ParamsFiltersModel.class);
                if(prev_filters!=null) {
                    cocinas_prev_checked = prev_filters.getCuisine();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void preparar_ok(){
    // The selection lives in the adapter set by populate_cocinas, so this relies on onCreateView
    // having run.
    List<String> sl_cocinas=  ((CocinasCheckBoxAdapter) stickyList.getAdapter()).getCocinas_selected();
        String cocinas_selected_str="";

        // t counts the names already written so only later names get a ", " prefix; for example
        // ["Italiana", "China"] gives "Italiana, China".
        int t=0;
        for (String s : sl_cocinas)
        {
            cocinas_selected_str += ((t != 0) ? ", " + s : s);
            t++;
        }


      // Finds the parent filters dialog by its tag; when it is not shown, the selection is dropped
      // but this dialog still closes.
      FiltrosSearchDialog filtrosSearchDialog=(  (FiltrosSearchDialog)getActivity().getSupportFragmentManager().findFragmentByTag(FiltrosSearchDialog.TAG));

        if(filtrosSearchDialog!=null){
            filtrosSearchDialog.setCocinas_selected(sl_cocinas);

            // Called after setCocinas_selected so the rebuilt filter model contains the new
            // selection.
            filtrosSearchDialog.prepare_filter_model();

            // The summary text is only updated when the parent dialog has a view.
            if(filtrosSearchDialog.getView()!=null) {
                TextView tw_cocinas= (TextView) filtrosSearchDialog.getView().findViewById(R.id.tw_cocinas_selected);

                // An empty selection shows the "all types" text in gray instead of an empty
                // string.
                if (sl_cocinas.size() > 0) {

                    tw_cocinas.setText(cocinas_selected_str);

                    int foodieblue_color = getResources().getColor(R.color.foodieblue);
                    tw_cocinas.setTextColor(foodieblue_color);
                } else {
                    tw_cocinas.setText("Todos los tipos de cocina");
                    int text_gray_color = getResources().getColor(R.color.text_gray);
                    tw_cocinas.setTextColor(text_gray_color);
                }
            }

        }


        dismiss();

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        // Both MATCH_PARENT, so the dialog covers the whole screen.
        int dialogWidth = LayoutParams.MATCH_PARENT;
        int dialogHeight = LayoutParams.MATCH_PARENT;

        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide_up);

        // Passing 0 takes the no-colour branch of set_status_bar_color.
        set_status_bar_color(0);

    }

    /**
     * A positive value is used as a colour resource id for the status bar. Zero or less gives a
     * light status bar that is white, or tuscany yellow in the sandbox environment. On API levels
     * below M, zero or less changes only the window flags.
     */
    public void set_status_bar_color(int color){
        if (getDialog() == null)
            return;

        Dialog dialog = getDialog();

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


        if(color >0){

            // Clearing the system UI flags removes the light-status-bar flag that the other branch
            // may have set.
            dialog.getWindow().getDecorView().setSystemUiVisibility(0);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, color));

        }else {//quitar color status bar
            SessionCommonPref sessionCommonPref =new SessionCommonPref(
                    mActivity
            );
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                // sandbox environment gets a distinct status bar color
                if(sessionCommonPref.get_environment().equalsIgnoreCase("https://sandbox.foodguide.example/")){
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.tuscany_yellow));
                } else {
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
                }

            }

        }
    }

    public void set_title(View v, String str){
        TextView tw_titulo=(TextView) v.findViewById(R.id.toolbar_title_dialog);
        tw_titulo.setText(str);
    }

    public void populate_cocinas(View v) {

        sessionCiudad=new SessionCiudad(getActivity().getApplicationContext(),getActivity());

              String[] cocinas= sessionCiudad.getCiudadInstance().getCuisines();

            String[] cocinas_string=new String[cocinas.length];


            // Copies the city's cuisines element by element, so the adapter gets its own array
            // rather than the city's array object.
            for(int i=0;i<cocinas.length;i++ ){
                     cocinas_string[i]=cocinas[i];
            }


            stickyList = (StickyListHeadersListView) v.findViewById(R.id.listCocinas);
            CocinasCheckBoxAdapter adapter = new CocinasCheckBoxAdapter(getActivity(), cocinas_string,cocinas_prev_checked);
            stickyList.setAdapter(adapter);

    }

    public void crear_toolbar(View v){

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar_degusta_dialog);
        // The close icon dismisses without applying anything; only the OK view applies the
        // selection.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.close_popup_icon_black));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.inflateMenu(R.menu.ok_filtros); //Menu
        MenuItem item_ok = toolbar.getMenu().findItem(R.id.btn_menu_ok);
        MenuItemCompat.setActionView(item_ok, R.layout.layout_menuitem_gancho_ok);
        View item_ok_view = MenuItemCompat.getActionView(item_ok);

        item_ok_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // preparar_ok runs only when UtilsDegusta.isFirstClick() returns true; otherwise
                // the tap does nothing and the dialog stays open.
                if(UtilsDegusta.isFirstClick()) {
                    preparar_ok();
                }
            }
        });

    }
}
